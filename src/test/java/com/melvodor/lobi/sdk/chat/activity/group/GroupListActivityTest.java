/*
 * Drives GroupListActivity, a pager holding a private GroupListFragment tab and a
 * PublicGroupListFragment tab, against server groups from chats(). Most tests enter through
 * LobiChat.presentGroupList(), RootActivity and the path router, as an app would. Tests read a
 * tab's rows as GroupItems after its header views, tap rows and the footer, and answer dialogs by
 * button id. Routes to paths with no screen are checked through PathRouter's log lines. Other
 * tests cover the action bar's notification and account popups, pull to refresh, the kept list
 * when the server is stopped, and local broadcasts that refresh or switch account. The tutorial
 * dialogs after joining a public group are covered as well.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.components.PullDownOverScrollComponent;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.utils.TutorialUtil;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.activity.RootActivity;
import com.melvodor.lobi.sdk.chat.ChatTestCase;
import com.melvodor.lobi.sdk.chat.LobiChat;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.chat.activity.ChatActivity;
import com.melvodor.lobi.sdk.chat.activity.community.CommunityActivity;
import com.melvodor.lobi.sdk.chat.activity.community.PublicGroupListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.server.ChatCalls;
import standin.server.StandInServer.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupListActivityTest extends ChatTestCase {

    private static GroupListActivity open(Intent intent) throws Exception {
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
        // Waits until both tab fragments have views, so later tab() calls on the returned activity
        // do not return null.
        waitFor(() -> tab(list, GroupListFragment.class) != null && tab(list, PublicGroupListFragment.class) != null);
        return list;
    }

    /** LobiChat.presentGroupList() through RootActivity and the router. */
    private static GroupListActivity present() throws Exception {
        LobiChat.presentGroupList();
        // Creating RootActivity with the presented intent routes on, and the next started() is the
        // group list's own intent.
        Robolectric.buildActivity(RootActivity.class, started()).create();
        return open(started());
    }

    /** The tab's fragment that shows. */
    private static ListView tab(GroupListActivity list, Class<?> type) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            // The first fragment of the type that already has a view; null if none does yet.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return (ListView) fragment.getView().findViewById(R.id.lobi_group_list);
            }
        }
        return null;
    }

    private static List<GroupItem> items(ListView tab) {
        List<GroupItem> items = new ArrayList<>();
        // Starts after the header rows, so items(tab).get(0) is the first group row.
        for (int i = tab.getHeaderViewsCount(); i < tab.getCount(); i++) {
            items.add((GroupItem) tab.getItemAtPosition(i));
        }
        return items;
    }

    private static String names(ListView tab) {
        StringBuilder names = new StringBuilder();
        for (GroupItem item : items(tab)) {
            names.append(item.group.getName()).append(' ');
        }
        // trim drops the trailing space, and a tab with no groups gives "".
        return names.toString().trim();
    }

    private static void tap(ListView tab, int item) {
        int position = tab.getHeaderViewsCount() + item;
        tab.performItemClick(tab.getAdapter().getView(position, null, tab), position, position);
    }

    /** Every text under the view. */
    private static String texts(View view) {
        // Depth first: a TextView adds its text and a space, a ViewGroup adds its children's texts
        // in order, and any other view adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        // Clicks the button with this id in the latest dialog.
        dialog().findViewById(button).performClick();
    }

    private static String loggedRoutes() {
        return ShadowLog.getLogsForTag("PathRouter").toString();
    }

    /**
     * A group alice created, holding one chat by bob at lastChatAt with alice's read time set to
     * readAt; a readAt below lastChatAt leaves it unread.
     */
    private ChatCalls.Group group(String name, long lastChatAt, long readAt) {
        ChatCalls.Group group = chats().create(name, alice);
        group.chats.add(new ChatCalls.Chat(bob, "hi", null, lastChatAt));
        group.lastReadAt.put(alice.uid, readAt);
        return group;
    }

    private UserValue stored(User user) throws Exception {
        // Builds a stored account from the user's server JSON plus its token and an app named
        // "<name>'s game", which the bar later shows.
        return new UserValue(new JSONObject(user.toJson()).put("token", user.token)
                .put("app", new JSONObject().put("name", user.name + "'s game")));
    }

    @Test
    public void theGroupListOpensWithItsBarAndOnThePublicTab() throws Exception {
        chats().seedNotification(alice, "Welcome");
        GroupListActivity list = present();
        ActionBar bar = (ActionBar) list.findViewById(R.id.lobi_action_bar);
        // One seeded notification must show as "1 new" in the bar.
        waitFor(() -> texts(bar).contains("1 new"));
        assertTrue(texts(bar.getContent()).contains("Alice"));
        // The plain presented list opens on page 1, the public tab, with that tab marked selected.
        assertEquals(1, list.mViewPager.getCurrentItem());
        assertTrue(((ViewGroup) list.findViewById(R.id.lobi_sample_fixed_tab)).getChildAt(1).isSelected());
        list.mNotificationActionBarButton.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Welcome", ((ListView) popup.findViewById(com.melvodor.lobi.sdk.R.id.lobi_popup_list)).getItemAtPosition(0));

        // The bar's last child closes the list.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertTrue(list.isFinishing());

        TutorialUtil.setIsShown("JOINED_PUBLIC_GROUP");
        LobiChat.presentGroupListWithGroupListType(LobiChat.GroupListType.Private);
        // Presenting with GroupListType.Private opens on page 0.
        assertEquals(0, open(started()).mViewPager.getCurrentItem());
    }

    @Test
    public void thePrivateTabListsInvitationsFirstThenTheNewestChatsWithUnreadMarks() throws Exception {
        group("Old", 100, 0);
        group("Read", 300, 300);
        group("Unread", 200, 100);
        chats().seedInvitation(chats().create("Invited", bob), bob, alice);
        ListView tab = tab(present(), GroupListFragment.class);
        // The invitation comes first, then groups by newest chat: Read at 300, Unread at 200, Old
        // at 100.
        waitFor(() -> "Invited Read Unread Old".equals(names(tab)));
        assertEquals("Bob", items(tab).get(0).inviterName);
        // The invitation row has no mark (GONE), Read is caught up (INVISIBLE, which keeps the
        // space), and Unread and Old have unread chats (VISIBLE).
        int[] marks = {View.GONE, View.INVISIBLE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < marks.length; i++) {
            View row = tab.getAdapter().getView(tab.getHeaderViewsCount() + i, null, tab);
            assertEquals(marks[i], row.findViewById(R.id.lobi_group_alert).getVisibility());
        }
        // Unread and Old make two unread groups, so alice's UNREAD_PRIVATE_CHATS_COUNT must reach
        // 2.
        waitFor(() -> Integer.valueOf(2).equals(TransactionDatastore.getKKValue("UNREAD_PRIVATE_CHATS_COUNT", alice.uid)));
    }

    @Test
    public void groupsLoadInPagesAreKeptAndShowFromTheKeptListWithoutTheServer() throws Exception {
        for (int i = 0; i < 45; i++) {
            // Times 1000 to 1044 put Group 44 first; all 45 arriving shows every page was fetched.
            group("Group " + i, 1000 + i, 0);
        }
        ListView tab = tab(present(), GroupListFragment.class);
        waitFor(() -> items(tab).size() == 45);
        assertEquals("Group 44", items(tab).get(0).group.getName());

        // With the server stopped, a second list still shows all 45, so they come from what the
        // first one kept.
        server.stop();
        ListView offline = tab(present(), GroupListFragment.class);
        waitFor(() -> items(offline).size() == 45);
    }

    @Test
    public void aPullPastTheRefreshDistanceReloadsAndKeepsTheTime() throws Exception {
        ListView tab = tab(present(), GroupListFragment.class);
        settle();
        chats().create("New", alice);
        // Child 0 is the pull component, whose refresh distance sets the two pulls: exactly the
        // distance, then twice it.
        int distance = ((PullDownOverScrollComponent) tab.getChildAt(0)).getRefreshDistance();
        for (int pulled : new int[] {distance, 2 * distance}) {
            // down on the header row, a move the list takes over, then the pull from there
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            int[] ys = {10, 50, 50, 50 + pulled, 50 + pulled};
            for (int i = 0; i < ys.length; i++) {
                tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, ys[i], 0));
            }
            // A pull of exactly the distance must not refresh; only one beyond it stores
            // LAST_GROUPS_REFRESH_AT.
            assertEquals(pulled > distance, TransactionDatastore.getKKValue("LAST_GROUPS_REFRESH_AT", alice.uid) != null);
        }
        // The reload picks up the group created after the first load.
        waitFor(() -> "New".equals(names(tab)));
    }

    @Test
    public void leavingTheGroupListBringsTheKeptGroupDetailsUpToDate() throws Exception {
        ChatCalls.Group group = chats().create("Old name", bob);
        // The kept detail holds the old name while the server's group is renamed.
        TransactionDatastore.setGroupDetail(new GroupDetailValue(new JSONObject().put("uid", group.uid).put("name", "Old name")), alice.uid);
        group.name = "New name";
        LobiChat.presentGroupList();
        Robolectric.buildActivity(RootActivity.class, started()).create();
        // Pausing and stopping the list must bring the kept detail up to the server's new name.
        Robolectric.buildActivity(GroupListActivity.class, started()).setup().pause().stop();
        waitFor(() -> "New name".equals(TransactionDatastore.getGroupDetail(group.uid, alice.uid).getName()));
    }

    @Test
    public void withoutGroupsTheEmptyViewShows() throws Exception {
        GroupListActivity list = present();
        // The empty view is a sibling of the list inside the list's parent.
        View empty = ((View) tab(list, GroupListFragment.class).getParent()).findViewById(R.id.lobi_group_list_no_groups);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTapOpensTheChatAndAnInvitationAsksToJoin() throws Exception {
        ChatCalls.Group mine = group("Mine", 100, 0);
        ChatCalls.Group invited = chats().create("Invited", bob);
        chats().seedInvitation(invited, bob, alice);
        ListView tab = tab(present(), GroupListFragment.class);
        waitFor(() -> items(tab).size() == 2);
        // Item 1 is Mine, since the invitation always heads the list.
        tap(tab, 1);
        Intent chat = started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(mine.uid, chat.getStringExtra("gid"));

        // Negative and cancel each close the invitation dialog, and neither joins.
        for (int button : new int[] {com.melvodor.lobi.sdk.R.id.lobi_custom_dialog_negative, com.melvodor.lobi.sdk.R.id.lobi_custom_dialog_cancel}) {
            tap(tab, 0);
            assertTrue(texts(dialog().getWindow().getDecorView()).contains("Bob invited you to Invited."));
            press(button);
            assertFalse(dialog().isShowing());
        }
        assertFalse(invited.members.containsKey(alice.uid));

        // With the group gone from the server, accepting shows a progress dialog that closes when
        // the join fails; the group is then restored.
        chats().groups.remove(invited.uid);
        tap(tab, 0);
        press(com.melvodor.lobi.sdk.R.id.lobi_custom_dialog_positive);
        Dialog progress = dialog();
        waitFor(() -> !progress.isShowing());
        chats().groups.put(invited.uid, invited);

        tap(tab, 0);
        press(com.melvodor.lobi.sdk.R.id.lobi_custom_dialog_positive);
        // Accepting with the group present joins, opens its chat and leaves only Mine in the
        // private tab.
        Intent joined = started();
        assertEquals(invited.uid, joined.getStringExtra("gid"));
        assertTrue(invited.members.containsKey(alice.uid));
        assertEquals("Mine", names(tab));
    }

    @Test
    public void theCreateGroupHeaderRoutesNew() throws Exception {
        ListView tab = tab(present(), GroupListFragment.class);
        // Child 1 is the create-group header after the pull component; /new has no screen, so only
        // the router log shows the route.
        tab.getChildAt(1).performClick();
        assertTrue(loggedRoutes().contains("no screen for path /new"));
    }

    @Test
    public void theFooterInvitesOnThePrivateTabAndSearchesOnThePublicTab() throws Exception {
        GroupListActivity list = present();
        View footer = list.findViewById(R.id.lobi_group_list_footer_container);
        ((ViewGroup) list.findViewById(R.id.lobi_sample_fixed_tab)).getChildAt(0).performClick();
        footer.performClick();
        assertTrue(loggedRoutes().contains("no screen for path /invitation"));

        ((ViewGroup) list.findViewById(R.id.lobi_sample_fixed_tab)).getChildAt(1).performClick();
        footer.performClick();
        assertEquals(CommunityActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void thePublicTabListsTheJoinedPublicGroupsAndATapOpensOne() throws Exception {
        ChatCalls.Group plaza = chats().seedPublicGroup(chats().root, "Plaza", "", bob);
        plaza.members.put(alice.uid, alice);
        chats().seedPublicGroup(chats().root, "Elsewhere", "", bob);
        ListView tab = tab(present(), PublicGroupListFragment.class);
        // Only public groups alice is a member of are listed, so Elsewhere is left out.
        waitFor(() -> "Plaza".equals(names(tab)));
        tap(tab, 0);
        Intent chat = started();
        assertEquals(plaza.uid, chat.getStringExtra("gid"));
        assertEquals("Public", chat.getStringExtra("type"));
    }

    @Test
    public void choosingAnAccountSwitchesToItAndReloadsBothTabs() throws Exception {
        UserValue me = AccountDatastore.getCurrentUser();
        // Storing bob then restoring alice's record leaves two stored accounts, alice current.
        AccountDatastore.setCurrentUser(stored(bob));
        AccountDatastore.setCurrentUser(me);
        TransactionDatastore.setKKValue("UNREAD_PRIVATE_CHATS_COUNT", bob.uid, 2);
        chats().create("Bob's", bob);
        GroupListActivity list = present();
        ViewGroup content = (ViewGroup) ((ActionBar) list.findViewById(R.id.lobi_action_bar)).getContent();
        // With bob's unread count set to 2, the last item of the bar content is visible.
        assertEquals(View.VISIBLE, content.getChildAt(content.getChildCount() - 1).getVisibility());
        ListView accounts = (ListView) list.mUserAccountPopupWindow.getContentView().findViewById(com.melvodor.lobi.sdk.R.id.lobi_popup_list);
        assertEquals(3, accounts.getCount());
        // The popup lists three entries, and position 1 switches to bob.
        accounts.performItemClick(null, 1, 1);
        assertEquals(bob.uid, AccountDatastore.getCurrentUser().getUid());
        assertTrue(texts(list.findViewById(R.id.lobi_action_bar)).contains("Bob's game"));
        waitFor(() -> "Bob's".equals(names(tab(list, GroupListFragment.class))));
        // The pager shows the new pages, and the old ones are gone.
        assertTrue(list.mAdapter.getFragment(0).isAdded() && list.mAdapter.getFragment(1).isAdded());
        assertEquals(2, list.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theRefreshBroadcastReloadsTheTabsAndTheAccountChangeOneSwitches() throws Exception {
        GroupListActivity list = present();
        settle();
        chats().create("New", alice);
        // ACTION_REFRESH through the local broadcast manager reloads the tabs and picks up the
        // group created after the first load.
        LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent(GroupListActivity.ACTION_REFRESH));
        waitFor(() -> "New".equals(names(tab(list, GroupListFragment.class))));

        AccountDatastore.setCurrentUser(stored(bob));
        // After bob becomes current, the account change broadcast reloads with bob's groups, none
        // here, and his app name in the bar.
        LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent("com.melvodor.lobi.libnakamap.activity.group.ON_ACCOUNT_CHANGE"));
        waitFor(() -> names(tab(list, GroupListFragment.class)).isEmpty());
        assertTrue(texts(list.findViewById(R.id.lobi_action_bar)).contains("Bob's game"));
    }

    @Test
    public void afterJoiningAPublicGroupThePopularDialogShowsOnceThenTheHintsInOrder() throws Exception {
        // With JOINED_PUBLIC_GROUP marked as shown, opening the list starts the dialog chain.
        TutorialUtil.setIsShown("JOINED_PUBLIC_GROUP");
        ActivityController<GroupListActivity> controller = Robolectric.buildActivity(GroupListActivity.class,
                new Intent().putExtra("path", "/grouplist")).setup();
        String[] shown = {"Popular groups", "Private:", "Public:", "Switch between", "Search finds"};
        // Dialogs come in this order, each closed by cancel; INTRO_HINT_CHAIN_SHOWN is set only
        // once the last, the search hint, is showing.
        for (String text : shown) {
            assertTrue(text, texts(dialog().getWindow().getDecorView()).contains(text));
            assertEquals(text.startsWith("Search"), TutorialUtil.getIsShown("INTRO_HINT_CHAIN_SHOWN"));
            press(com.melvodor.lobi.sdk.R.id.lobi_custom_dialog_cancel);
            waitFor(() -> true);
        }
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A pause and resume after the chain must show no dialog again.
        controller.pause().resume();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
