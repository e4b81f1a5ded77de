/*
 * Checks the screens LobiRanking opens: presentRanking starts a RootActivity, which routes to a
 * RankingActivity whose WebView loads the ranking page. The page URL carries the user's token, the
 * install id, the range and an optional path for one ranking. Without a user, the screen signs up
 * first and only then loads. A failed signup ends in a connection-error dialog.
 */
package com.melvodor.lobi.sdk.ranking;

import android.net.Uri;
import android.widget.Checkable;
import android.widget.ListView;
import android.webkit.WebView;

import com.melvodor.lobi.ServerTestCase;
import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.components.ListRow;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.sdk.activity.RootActivity;
import com.melvodor.lobi.sdk.ranking.activity.RankingActivity;
import com.melvodor.lobi.state.InstallState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LobiRankingTest extends ServerTestCase {

    /** Runs the call, then the RootActivity it starts, then the ranking screen that one routes to. */
    private RankingActivity present(Runnable call) throws Exception {
        call.run();
        Robolectric.buildActivity(RootActivity.class, started()).create();
        return Robolectric.buildActivity(RankingActivity.class, started()).setup().get();
    }

    private static Uri page(RankingActivity activity) throws Exception {
        final WebView web = (WebView) activity.findViewById(R.id.lobi_apps_webview);
        // Waits for the first load, because the URL is only built once the user is known.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return Uri.parse(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void presentRankingOpensTheRankingPageWithTheMenu() throws Exception {
        signup("Alice");
        final RankingActivity activity = present(() -> LobiRanking.presentRanking("stage1"));
        final Uri page = page(activity);
        // Only scheme, authority and path are compared here, so the query parameters can be
        // checked one at a time.
        assertEquals(server.url() + "/ranking/", page.getScheme() + "://" + page.getEncodedAuthority() + page.getPath());
        assertEquals(AccountDatastore.getCurrentUser().getToken(), page.getQueryParameter("token"));
        assertEquals(InstallState.getInstance().getInstallId(), page.getQueryParameter("install_id"));
        assertEquals("all", page.getQueryParameter("ranking_type"));
        assertEquals("/ranking?id=stage1", page.getQueryParameter("path"));

        final ActionBar bar = (ActionBar) activity.findViewById(R.id.lobi_action_bar);
        assertTrue(bar.getContent() instanceof ActionBar.MenuContent);
        final ListView menu = (ListView) activity.findViewById(R.id.lobi_menu_drawer_list);
        // The drawer menu has three rows, and only the second row's checkable content is checked.
        for (int i = 0; i < 3; i++) {
            final ListRow row = (ListRow) menu.getChildAt(i);
            assertEquals(i == 1, ((Checkable) row.getContent(0)).isChecked());
        }
        assertEquals("Ranking", ((ListRow.OneLine) ((ListRow) menu.getChildAt(1)).getContent(1)).getTextView(0).getText());
        // The action bar's third child closes the screen.
        bar.getChildAt(2).performClick();
        assertTrue(activity.isFinishing());

        // Without a ranking id the page gets no path parameter.
        assertNull(page(present(LobiRanking::presentRanking)).getQueryParameter("path"));
    }

    @Test
    public void withoutAUserTheScreenSignsUpThenLoads() throws Exception {
        final Uri page = page(present(LobiRanking::presentRanking));
        // The single server user is the one the screen created, and its token is the one on the
        // page.
        assertEquals(1, server.users.size());
        assertEquals(AccountDatastore.getCurrentUser().getToken(), page.getQueryParameter("token"));
    }

    @Test
    public void aFailedSignupShowsTheConnectionError() throws Exception {
        server.stop();
        // With the server stopped the signup fails, and the screen ends in an alert whose message
        // is "Connection error".
        present(LobiRanking::presentRanking);
        waitFor(() -> "Connection error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
