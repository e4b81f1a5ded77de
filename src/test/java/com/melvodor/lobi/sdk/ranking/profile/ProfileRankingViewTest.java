/*
 * Checks how a user's profile screen shows rankings, working against the test server. The test has
 * Bob and Alice score, then opens Alice's profile and reads the ranking rows. It then clicks a row
 * and the "See more" row and inspects the intents they start.
 */
package com.melvodor.lobi.sdk.ranking.profile;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.lobi.ServerTestCase;
import com.melvodor.lobi.libnakamap.components.ListRow;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.sdk.profile.ProfileActivity;
import com.melvodor.lobi.sdk.ranking.LobiRankingAPI;
import com.melvodor.lobi.sdk.ranking.R;
import com.melvodor.lobi.sdk.ranking.activity.RankingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ProfileRankingViewTest extends ServerTestCase {

    /**
     * Sends one score through LobiRankingAPI and blocks on the test's Result until the reply
     * arrives. Any reply code other than 0 fails the test at once, so later assertions never run
     * on a missing score.
     */
    private void send(String ranking, long score) throws Exception {
        final Result result = new Result();
        LobiRankingAPI.sendRanking(ranking, score, result);
        assertEquals(0, result.await().code);
    }

    /**
     * Joins one row's name and rank texts with a space. For Alice's second-place stage2 row this
     * gives "stage2 Rank 2".
     */
    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.lobi_ranking_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.lobi_ranking_rank)).getText();
    }

    @Test
    public void theProfileShowsThreeRankingsWithTheirRanksAndSeeMore() throws Exception {
        signup("Bob");
        // Bob's 500 on stage2 comes first, so Alice's 100 there ranks 2, while her scores on
        // stage1, stage3 and stage4 rank 1.
        send("stage2", 500);
        signup("Alice");
        for (String ranking : new String[] {"stage1", "stage2", "stage3", "stage4"}) {
            send(ranking, 100);
        }
        // Alice signed up last, so the profile opened is hers.
        final Intent intent = new Intent().putExtra(ProfileActivity.EXTRA_TARGET_USER, AccountDatastore.getCurrentUser());
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

        final LinearLayout list = (LinearLayout) profile.findViewById(R.id.lobi_profile_profile_cover_content_ranking_list);
        // Rows appear only after the server replies, so the test waits for the first row before
        // counting.
        waitFor(() -> list.getChildCount() > 0);
        // Alice is in four rankings but only three rows are expected, with the "See more" row
        // visible for the rest.
        assertEquals(3, list.getChildCount());
        assertEquals("stage2 Rank 2", row(list.getChildAt(0)));
        assertEquals("stage1 Rank 1", row(list.getChildAt(1)));
        assertEquals("stage3 Rank 1", row(list.getChildAt(2)));
        final ListRow more = (ListRow) profile.findViewById(R.id.lobi_profile_profile_cover_content_ranking_area_read_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("See more", ((ListRow.OneLine) more.getContent(1)).getTextView(0).getText());

        // Clicking a row should start RankingActivity with that row's ranking id.
        list.getChildAt(0).performClick();
        final Intent ranking = started();
        assertEquals(RankingActivity.class.getName(), ranking.getComponent().getClassName());
        assertEquals("stage2", ranking.getStringExtra("EXTRA_RANKING_ID"));
        // The click is made on the row's inner lobi_list_row_area. The intent it starts carries
        // the "/ranking" path and no ranking id.
        more.findViewById(R.id.lobi_list_row_area).performClick();
        final Intent all = started();
        assertEquals("/ranking", all.getStringExtra("path"));
        assertNull(all.getStringExtra("EXTRA_RANKING_ID"));
    }
}
