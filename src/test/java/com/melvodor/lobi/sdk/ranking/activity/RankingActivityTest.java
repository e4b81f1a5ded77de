package com.melvodor.lobi.sdk.ranking.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.EditText;

import com.melvodor.lobi.ServerTestCase;
import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.profile.ProfileActivity;
import com.melvodor.lobi.sdk.ranking.R;
import com.melvodor.lobi.sdk.utils.SDKBridge;
import com.melvodor.lobi.state.InstallState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.RankingCalls;
import standin.server.StandInServer.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

public class RankingActivityTest extends ServerTestCase {

    /**
     * The answer the page gets once a profile change requested with referrer "me" has gone
     * through.
     */
    private static final String UPDATED = "javascript:helper.bridge.call(\"updated_profile@me\")";

    private RankingActivity activity;

    private WebView web;

    @Before
    public void open() throws Exception {
        signup("Alice");
        activity = open(new Intent().putExtra("path", "/ranking"));
    }

    /**
     * Keeps web pointing at the newly opened screen's WebView, so run and loaded act on that
     * screen.
     */
    private RankingActivity open(Intent intent) {
        final RankingActivity opened = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
        web = (WebView) opened.findViewById(R.id.lobi_apps_webview);
        return opened;
    }

    /** The page's command, as the WebView hands it to the page's client. */
    private boolean run(String command) {
        // Returns the client's verdict: true when the URL was taken as a command instead of
        // loaded.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nakamapbridge://" + command);
    }

    private String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private void install(String packageName) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static String token() {
        return AccountDatastore.getCurrentUser().getToken();
    }

    @Test
    public void pageCommandsAnswerThePage() throws Exception {
        install("com.example.game");
        final String ads = "[{\"ad_id\":\"a1\",\"package\":\"com.example.game\"},{\"ad_id\":\"a2\",\"package\":\"com.example.other\"}]";
        assertTrue(run("check_installed?referrer=r1&ads=" + Uri.encode(ads)));
        // Each ad in the list is answered with whether its package is installed, under the
        // referrer given as "r1".
        assertEquals("javascript:helper.bridge.call(\"check_installed@r1\", "
                + "[{\"ad_id\":\"a1\",\"is_installed\":true},{\"ad_id\":\"a2\",\"is_installed\":false}])", loaded());
        // The stored value is URL-decoded, so "v%201" is kept as "v 1".
        run("storage_set?key=k1&value=v%201");
        run("storage_retrive?referrer=r2");
        // Retrieving answers with every stored key under "storage_update" and the caller's
        // referrer.
        assertEquals("javascript:helper.bridge.call(\"storage_update@r2\", {\"k1\" : \"v 1\"})", loaded());

        run("copy?text=hello");
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText());
        shadowOf(web).setCanGoBack(true);
        // back makes the WebView go back once, because it reports a page to go back to.
        run("back");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        run("clicked?ad_id=a9");
        // The click is posted to the server in the background, so the test waits for it before
        // reading it.
        waitFor(() -> RankingCalls.of(server).clicks.size() == 1);
        assertEquals("a9", RankingCalls.of(server).clicks.get(0).get("ad_id"));
        // Ordinary web URLs are not taken as commands, and the WebView loads them itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/"));
    }

    @Test
    public void linkCommandsOpenTheirLinks() throws Exception {
        run("install?ad_id=a1&package=com.example.other&link_url=/apps/1");
        // A relative link_url is opened on the server, with the user's token added as a query
        // parameter.
        assertEquals(server.url() + "/apps/1?token=" + token(), started().getDataString());
        // The ad is stored as waiting, keyed by package, whether or not a link_url was given.
        assertTrue(((String) TransactionDatastore.getKKValue("kKRMGJLzDvxpxdpFrrTri4", "com.example.other")).contains("\"a1\""));
        run("install?ad_id=a2&package=com.example.more");
        assertTrue(((String) TransactionDatastore.getKKValue("kKRMGJLzDvxpxdpFrrTri4", "com.example.more")).contains("\"a2\""));

        run("install_or_launch?package=com.example.other&link_url=" + Uri.encode("market://details?id=com.example.other"));
        // The package is not installed, so its link_url is opened as it is.
        assertEquals("market://details?id=com.example.other", started().getDataString());
        install("com.example.game");
        final ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.game";
        launcher.activityInfo.name = "com.example.game.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        run("install_or_launch?package=com.example.game&link_url=x");
        // Once the package is installed and has a launcher activity, that activity is started and
        // the link is ignored.
        assertEquals("com.example.game.Main", started().getComponent().getClassName());

        run("open_url?url=" + Uri.encode("https://example.com/news"));
        assertEquals("https://example.com/news", started().getDataString());
        run("install_or_launch?package=com.example.more");
        run("open_url?url=");
        // A package that is neither installed nor given a link, and an empty url, start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeFinishesOrWithAnExpiredTokenSignsUpAgainAndReloads() throws Exception {
        run("close?token_expired=true");
        // An expired token brings a new signup under the same name and a reload with the new
        // token, and the screen stays open.
        waitFor(() -> loaded().contains(token()) && server.users.size() == 2);
        assertEquals("Alice", AccountDatastore.getCurrentUser().getName());
        assertFalse(activity.isFinishing());
        run("close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindOffersTheNativeAppOrStartsBindingWithIt() throws Exception {
        run("bind");
        // Without the native app, bind asks first, and agreeing opens its store page.
        getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=" + SDKBridge.NATIVE_APP_PACKAGE, started().getDataString());
        install(SDKBridge.NATIVE_APP_PACKAGE);
        run("bind");
        // With the native app installed, bind goes straight to it with the bind action and the
        // user's token.
        final Intent bind = started();
        assertEquals(SDKBridge.ACTION_BIND, bind.getAction());
        assertEquals(SDKBridge.NATIVE_APP_PACKAGE, bind.getPackage());
        assertEquals(token(), bind.getStringExtra("token"));
    }

    @Test
    public void updateProfileIconUploadsThePickedImageThenAnswers() throws Exception {
        run("update_profile_icon?referrer=me");
        // A pick the gallery gives no cursor for changes nothing.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.gallery/gone")));
        // The first pick got no cursor and changed nothing, so the command can simply be sent
        // again.
        run("update_profile_icon?referrer=me");
        final Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        final File image = new File(activity.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3});
        }
        final Uri picked = Uri.parse("content://com.example.gallery/1");
        // The gallery's cursor gives the image file's path for any column, which is what the
        // upload reads.
        shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return image.getPath(); }
            @Override public void close() { }
        });
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> UPDATED.equals(loaded()));
        final User alice = server.users.get(AccountDatastore.getCurrentUser().getUid());
        // The server stores the uploaded icon under the user's uid.
        assertEquals(server.url() + "/icons/" + alice.uid, alice.icon);
    }

    @Test
    public void updateProfileNameChangesTheNameThenAnswersOrTellsOfTheFailure() throws Exception {
        final String page = loaded();
        run("update_profile_name?referrer=me&title=Your%20name");
        // The title parameter becomes the name dialog's title.
        assertEquals("Your name", shadowOf(getLatestAlertDialog()).getTitle());
        // Submitting the dialog untouched fails with an "update failed" toast, and no answer is
        // loaded into the page.
        getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "update failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(page, loaded());

        run("update_profile_name?referrer=me");
        ((EditText) shadowOf(getLatestAlertDialog()).getView()).setText("Alice B");
        getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> UPDATED.equals(loaded()));
        // A typed name is saved on the server before the page gets its answer.
        assertEquals("Alice B", server.users.get(AccountDatastore.getCurrentUser().getUid()).name);
    }

    @Test
    public void closeLoadingHidesTheIndicatorAndStateChangedSwitchesTheBar() throws Exception {
        activity.showIndicator();
        waitFor(() -> getLatestAlertDialog().isShowing());
        run("close_loading");
        waitFor(() -> !getLatestAlertDialog().isShowing());

        final ActionBar bar = (ActionBar) activity.findViewById(R.id.lobi_action_bar);
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // While the page can go back, the drawer stays locked closed and the bar switches to back
        // mode.
        run("state_changed?can_go_back=true");
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        ((ActionBar.BackableContent) bar.getContent()).getChildAt(0).performClick();
        // The bar's back button asks the page to go back in its own history instead of leaving the
        // screen.
        assertEquals("javascript:helper.bridge.call(\"history:back\")", loaded());
        run("state_changed?can_go_back=false");
        // When the page can no longer go back, the menu bar returns and the drawer unlocks.
        assertTrue(bar.getContent() instanceof ActionBar.MenuContent);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void userProfileOpensTheProfileOfTheUser() throws Exception {
        run("user_profile?uid=" + server.createUser("Bob").uid);
        final Intent profile = started();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the user the uid names, loaded from the server.
        assertEquals("Bob", ((UserValue) profile.getParcelableExtra(ProfileActivity.EXTRA_TARGET_USER)).getName());
    }

    @Test
    public void theBindFinishedLinkStoresTheBoundFlag() throws Exception {
        // Opening the screen through the bind-finished link records the bound flag. The page it
        // loads then carries bound=true.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("nakamapapp-client-id://bind/finished")));
        assertTrue(InstallState.getInstance().isBound());
        assertEquals("true", Uri.parse(loaded()).getQueryParameter("bound"));
    }
}
