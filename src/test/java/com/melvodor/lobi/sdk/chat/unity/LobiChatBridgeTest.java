package com.melvodor.lobi.sdk.chat.unity;

import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.sdk.chat.ChatTestCase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import standin.server.ChatCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LobiChatBridgeTest extends ChatTestCase {

    @Before
    public void clearMessages() {
        UnityPlayer.messages.clear();
    }

    /** The one message sent to Unity, once it is sent. */
    private static String message() throws Exception {
        waitFor(() -> !UnityPlayer.messages.isEmpty());
        // The short pause gives a late second message time to land, so the size check can catch a
        // call that reports twice.
        Thread.sleep(50);
        assertEquals(1, UnityPlayer.messages.size());
        return UnityPlayer.messages.get(0);
    }

    @Test
    public void createGroupWithExternalIdSendsTheCallbackIdAndResult() throws Exception {
        LobiChatBridge.createGroupWithExternalId("Obj", "OnDone", "cb-1", "g-1", "Guild");
        assertEquals("Obj.OnDone {\"id\":\"cb-1\",\"result\":0}", message());
        assertEquals("Guild", chats().find("g-1").name);
    }

    @Test
    public void aRefusalSendsTheServersMessage() throws Exception {
        group("g-1", "Guild", bob).members.put(alice.uid, alice);
        LobiChatBridge.kickUserWithExternalId("Obj", "OnDone", "cb-2", "g-1", "u-2");
        // A refused kick reports result 102, with the server's refusal text as the only entry of
        // the error list.
        assertEquals("Obj.OnDone {\"id\":\"cb-2\",\"result\":102,\"error\":[\"only the leader can do this\"]}", message());
    }

    @Test
    public void askUnlockStampSendsTheReply() throws Exception {
        LobiChatBridge.askUnlockStamp("Obj", "OnDone", "cb-3", "s-1");
        assertEquals("Obj.OnDone {\"id\":\"cb-3\",\"result\":0,\"response\":{\"stamp_id\":\"s-1\",\"unlocked\":false}}", message());
    }

    @Test
    public void externalIdsAreSplitOnBareCommas() throws Exception {
        ChatCalls.Group group = group("g-1", "Guild", alice);
        LobiChatBridge.addGroupMembersWithExternalIds("Obj", "OnDone", "cb-4", "g-1", "u-2,u-3,");
        assertEquals("Obj.OnDone {\"id\":\"cb-4\",\"result\":0}", message());
        // The trailing comma adds no empty id: u-2 and u-3 add bob and carol after alice, in that
        // order.
        assertEquals(Arrays.asList(alice, bob, carol), Arrays.asList(group.members.values().toArray()));

        // " u-3" is not trimmed, so no such user is found and nothing is added.
        UnityPlayer.messages.clear();
        LobiChatBridge.addFriendsWithExternalIds("Obj", "OnDone", "cb-5", "u-2, u-3");
        // The missing user is reported by its untrimmed id, which leaves two spaces in the message
        // text.
        assertTrue(message().contains("no user with external id  u-3"));
        assertNull(chats().friends.get(alice.uid));
    }

    @Test
    public void createGroupWithGroupExIdSendsNoMessage() throws Exception {
        LobiChatBridge.createGroupWithGroupExId("Obj", "OnDone", "cb-6", "g-1", "Guild");
        assertEquals("g-1", started().getStringExtra("target_join_group_exid"));
        // The call only starts an activity carrying the group exid, and the pause lets any late
        // message show up before the empty check.
        Thread.sleep(100);
        assertEquals(Collections.emptyList(), UnityPlayer.messages);
    }

    @Test
    public void setAppLinkListenerSendsTheRawLinkData() throws Exception {
        TransactionDatastore.setValue("applinkDataCache", "a b");
        LobiChatBridge.setAppLinkListener("Obj", "OnLink", "cb-7");
        // Link data goes out as the bare cached string, with no JSON wrapping and no callback id.
        assertEquals("Obj.OnLink a b", message());
    }
}
