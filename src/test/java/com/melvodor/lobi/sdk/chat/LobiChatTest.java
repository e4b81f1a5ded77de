/*
 * Tests LobiChat entry points, most of which start RootActivity with a "path" extra that then
 * routes to a chat or group-list screen. The flows covered are creating a one-on-one chat, opening
 * or peeking at a group, sending a message before and after the terms are accepted, invitation
 * URLs, app links and the group-list tabs. routed() runs RootActivity on an intent and returns
 * what it started in turn. Chat screens load their data asynchronously, so title and membership
 * checks go through waitFor.
 */
package com.melvodor.lobi.sdk.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.sdk.activity.RootActivity;
import com.melvodor.lobi.sdk.chat.activity.ChatActivity;
import com.melvodor.lobi.sdk.chat.activity.group.GroupListActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.ChatCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LobiChatTest extends ChatTestCase {

    /**
     * Checks that the intent targets RootActivity and carries the given path.
     */
    private static void assertRoot(Intent intent, String path) {
        assertEquals(RootActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("path"));
    }

    @Test
    public void create1on1OpensTheChatThenReportsTheCreationReply() throws Exception {
        // Creates a group holding Bob (u-2) and Alice. The reply JSON carries the new group's uid.
        Result created = call(r -> LobiChat.create1on1GroupWithUserExternalId("u-2", r));
        assertEquals(0, created.code);
        ChatCalls.Group group = chats().groups.get(created.json.getString("uid"));
        assertTrue(group.members.containsKey(bob.uid) && group.members.containsKey(alice.uid));

        // Besides replying, the call opened the chat route for the new group, identified by its
        // uid in "gid".
        Intent opened = started();
        assertRoot(opened, "/grouplist/chat");
        assertEquals(group.uid, opened.getStringExtra("gid"));
        // The group detail survives a trip through a parcel, as between processes.
        Parcel parcel = Parcel.obtain();
        opened.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or createFromParcel would read
        // past the written data.
        parcel.setDataPosition(0);
        // The copy is retargeted at ChatActivity so the chat screen can be launched directly from
        // it.
        Intent copy = Intent.CREATOR.createFromParcel(parcel).setClass(RuntimeEnvironment.getApplication(), ChatActivity.class);
        GroupDetailValue detail = copy.getParcelableExtra("GroupDetailValue");
        // The one-on-one group's name joins the members' names, so Alice and Bob give "Alice,
        // Bob".
        assertEquals("Alice, Bob", detail.getName());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, copy).setup().get();
        waitFor(() -> "Alice, Bob".equals(title(chat)));

        // A second request for the same user returns the existing group's uid, and the server
        // still has only one group.
        assertEquals(group.uid, call(r -> LobiChat.create1on1GroupWithUserExternalId("u-2", r)).json.getString("uid"));
        assertEquals(1, chats().groups.size());
    }

    @Test
    public void create1on1ReportsAReplyWithoutUidAndAFailedFetch() throws Exception {
        // The callback is driven directly with code 0 and a reply without a uid. It reports 101
        // and passes the reply through unchanged.
        Result noUid = call(r -> new Create1on1Callback(r).onResult(0, new JSONObject("{\"name\":\"x\"}")));
        assertEquals(101, noUid.code);
        assertEquals("x", noUid.json.getString("name"));

        // With a uid the server does not know, the group fetch that follows fails, and its 102 and
        // message are what the caller sees.
        Result failed = call(r -> new Create1on1Callback(r).onResult(0, new JSONObject("{\"uid\":\"gone\"}")));
        assertEquals(102, failed.code);
        assertEquals("no such group", failed.json.getJSONArray("error").getString(0));
    }

    /** Runs RootActivity on the intent the SDK started, and gives what it started in turn. */
    private static Intent routed(Intent root) throws Exception {
        // RootActivity must finish itself once it has routed the intent.
        assertTrue(Robolectric.buildActivity(RootActivity.class, root).setup().get().isFinishing());
        return started();
    }

    private static ChatActivity chat(Intent intent) {
        // Fails early if routing reached some other screen.
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void openAndPeekReachTheChatThroughTheChatModule() throws Exception {
        ChatCalls.Group guild = group("g-1", "Guild", bob);
        // Opening by external id starts the chat route with target_join_group_exid. The chat
        // screen then joins Alice to Bob's group.
        LobiChat.openChatWithGroupExternalId("g-1", "Guild");
        Intent open = started();
        assertRoot(open, "/grouplist/chat");
        assertEquals("g-1", open.getStringExtra("target_join_group_exid"));
        ChatActivity joined = chat(routed(open));
        waitFor(() -> "Guild".equals(title(joined)) && guild.members.containsKey(alice.uid));

        ChatCalls.Group byId = group("g-2", "Raid", bob);
        // This takes the same route through RootActivity and ends with Alice joined to the Raid
        // group.
        LobiChat.openChatWithGroupID("g-2");
        ChatActivity joinedById = chat(routed(started()));
        waitFor(() -> "Raid".equals(title(joinedById)) && byId.members.containsKey(alice.uid));

        ChatCalls.Group lounge = group("g-3", "Lounge", bob);
        // Peeking uses target_peek_group_exid instead. The chat opens, but Alice is never added to
        // the group.
        LobiChat.peekChatWithGroupExternalId("g-3");
        Intent peek = started();
        assertEquals("g-3", peek.getStringExtra("target_peek_group_exid"));
        ChatActivity peeked = chat(routed(peek));
        waitFor(() -> "Lounge".equals(title(peeked)));
        assertFalse(lounge.members.containsKey(alice.uid));
    }

    @Test
    public void aMessageWaitsAsPendingBeforeTheTermsAreAccepted() throws Exception {
        // The terms have not been accepted, so the message and external id only ride along as
        // pending extras and the server is not contacted.
        LobiChat.openChatWithGroupExternalIdWithMessage("g-1", "hi");
        Intent pending = started();
        assertRoot(pending, "/grouplist/chat");
        assertEquals("g-1", pending.getStringExtra("pending_group_ex_id"));
        assertEquals("hi", pending.getStringExtra("pending_message"));
        assertTrue(chats().groups.isEmpty());
    }

    @Test
    public void aMessageAfterTheTermsJoinsCachesAndOpensTheEditor() throws Exception {
        ChatCalls.Group group = group("g-1", "Guild", bob);
        // With the terms flag stored, the SDK joins straight away instead of deferring.
        AccountDatastore.setValue("hasAcceptedTermsOfUse", true);
        LobiChat.openChatWithGroupExternalIdWithMessage("g-1", "hi");

        Intent edit = started();
        // This starts ChatActivity directly, not RootActivity, on the edit path, with the message
        // and the group's detail attached.
        assertEquals(ChatActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("/grouplist/chat/edit", edit.getStringExtra("path"));
        assertEquals(group.uid, edit.getStringExtra("gid"));
        assertEquals("hi", edit.getStringExtra("EXTRA_MESSAGE"));
        assertEquals("Guild", ((GroupDetailValue) edit.getParcelableExtra("EXTRA_GROUP_DETAIL_VALUE")).getName());
        assertTrue(group.members.containsKey(alice.uid));
        // The joined group's detail is cached locally, keyed by group uid and user uid.
        assertEquals("Guild", TransactionDatastore.getGroupDetail(group.uid, alice.uid).getName());

        // An unknown id without a name is refused (400): the group list opens with the flag.
        LobiChat.openChatWithGroupExternalIdWithMessage("g-2", "hi");
        Intent list = started();
        assertRoot(list, "/grouplist");
        // The group list route carries a flag telling the list that the external id could not be
        // opened.
        assertTrue(list.getBooleanExtra("tried_to_open_invalid_group_exid_without_name", false));
    }

    @Test
    public void showInvitationOpensOnlyInvitationUrls() throws Exception {
        // Returns true for an invitation URL.
        assertTrue(LobiChat.showInvitation("https://lobi.co/invite/abc"));
        // "/" and "/invitation" belong to the larger program: the router starts nothing for them.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With a trailing slash the URL is not treated as an invitation. It returns false and
        // hands the URL to a plain VIEW intent.
        assertFalse(LobiChat.showInvitation("https://lobi.co/invite/abc/"));
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://lobi.co/invite/abc/", view.getDataString());
    }

    @Test
    public void anAppLinkBeforeAListenerIsCachedAndDeliveredOnce() throws Exception {
        LobiChat.setAppLinkListener(null);
        // With no listener set, the link is kept in the transaction store under
        // "applinkDataCache".
        LobiChat.onAppLink("a b");
        assertEquals("a b", TransactionDatastore.getValue("applinkDataCache"));

        List<String> links = new ArrayList<String>();
        LobiChat.setAppLinkListener(links::add);
        // Setting the listener delivers the cached link and clears the cache, so the second
        // setting does not deliver it again.
        LobiChat.setAppLinkListener(links::add);
        assertNull(TransactionDatastore.getValue("applinkDataCache"));
        // With a listener set, new links skip the cache and go straight to it.
        LobiChat.onAppLink("c");
        assertEquals(Arrays.asList("a b", "c"), links);
    }

    @Test
    public void anAppLinkThroughRootActivityReachesTheListener() throws Exception {
        List<String> links = new ArrayList<String>();
        LobiChat.setAppLinkListener(links::add);
        // An open Unity game activity, which the app link should bring back to the front.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        try {
            // The link's path "/app/a%20b" is percent-decoded, so the listener receives "a b".
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nakamapapp-client-id://app/a%20b"));
            assertTrue(Robolectric.buildActivity(RootActivity.class, link).setup().get().isFinishing());
            assertEquals(Arrays.asList("a b"), links);
            // The game's Unity activity comes back to the front.
            Intent front = shadowOf(game).getNextStartedActivity();
            assertEquals(UnityPlayerActivity.class.getName(), front.getComponent().getClassName());
            // The game is reordered to the front rather than started anew.
            assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        } finally {
            // Clears the static UnityPlayer.currentActivity so it does not carry into other tests.
            UnityPlayer.currentActivity = null;
        }

        // A link of another scheme is dropped: nothing is routed or delivered.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("nakamapapp-other://app/c"));
        // RootActivity still finishes even though it drops the link.
        assertTrue(Robolectric.buildActivity(RootActivity.class, other).setup().get().isFinishing());
        assertEquals(Arrays.asList("a b"), links);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theGroupListOpensOnTheTabAsked() throws Exception {
        LobiChat.presentGroupList();
        // The default list goes through RootActivity and opens without the private-tab flag.
        Intent list = routed(started());
        assertEquals(GroupListActivity.class.getName(), list.getComponent().getClassName());
        assertFalse(list.getBooleanExtra("open_private_tab", false));

        LobiChat.presentGroupListWithGroupListType(LobiChat.GroupListType.Private);
        // The Private type starts GroupListActivity directly, skipping RootActivity, with
        // open_private_tab set to true.
        Intent privateTab = started();
        assertEquals(GroupListActivity.class.getName(), privateTab.getComponent().getClassName());
        assertTrue(privateTab.getBooleanExtra("open_private_tab", false));
    }
}
