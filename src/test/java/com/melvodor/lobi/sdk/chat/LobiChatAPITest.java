/*
 * Exercises LobiChatAPI calls by external id against the test server's chat state, then checks the
 * server's records directly instead of the replies alone. These cover groups (join, fetch, update,
 * delete, members, leader), friends, stamps, unread counts and posting with an image. Codes are 0
 * for success, 101 for a failure with no JSON, and 102 for a refusal whose message is in the JSON
 * "error" array. Requests run as whichever user actAs last set, Alice by default.
 */
package com.melvodor.lobi.sdk.chat;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.server.ChatCalls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LobiChatAPITest extends ChatTestCase {

    /**
     * Returns the first message in the server's error array.
     */
    private static String error(Result result) throws Exception {
        return result.json.getJSONArray("error").getString(0);
    }

    @Test
    public void joinAndFetchByExternalIdReportOnlyZeroOr101() throws Exception {
        // Joining an unknown external id with a name creates the group, with the caller, Alice, as
        // leader. This call reports only a code, so json stays null even on success.
        Result joined = call(r -> LobiChatAPI.postGroupJoinWithExId("g-1", "Guild", r));
        assertEquals(0, joined.code);
        assertNull(joined.json);
        ChatCalls.Group group = chats().find("g-1");
        assertEquals("Guild", group.name);
        assertSame(alice, group.leader);

        // An unknown id without a name is refused by the server (400).
        Result refused = call(r -> LobiChatAPI.postGroupJoinWithExId("g-2", null, r));
        // A 400 from the server becomes 101 with no JSON, and no group is created.
        assertEquals(101, refused.code);
        assertNull(refused.json);
        assertNull(chats().find("g-2"));

        Result fetched = call(r -> LobiChatAPI.fetchGroupWithExternalId("g-1", r));
        assertEquals(0, fetched.code);
        assertNull(fetched.json);
        // Fetching an id that does not exist also gives 101, so a caller cannot tell these
        // failures apart by code.
        assertEquals(101, call(r -> LobiChatAPI.fetchGroupWithExternalId("g-2", r)).code);
    }

    @Test
    public void updateChangesTheNameAndDescription() throws Exception {
        ChatCalls.Group group = group("g-1", "Guild", alice);
        // Both fields change on the server's record that the local group variable points to.
        assertEquals(0, call(r -> LobiChatAPI.updateGroupWithExternalId("g-1", "Knights", "We ride", r)).code);
        assertEquals("Knights", group.name);
        assertEquals("We ride", group.description);
    }

    @Test
    public void onlyTheLeaderDeletesAndARefusalCarriesTheServersMessage() throws Exception {
        // Alice leads and Bob is a member, so Bob's delete must be refused.
        group("g-1", "Guild", alice).members.put(bob.uid, bob);
        actAs(bob);
        Result refused = call(r -> LobiChatAPI.deleteGroupWithExternalId("g-1", r));
        // The refusal comes back as 102 carrying the server's text, and the group is still there.
        assertEquals(102, refused.code);
        assertEquals("only the leader can do this", error(refused));
        assertTrue(chats().find("g-1") != null);

        actAs(alice);
        assertEquals(0, call(r -> LobiChatAPI.deleteGroupWithExternalId("g-1", r)).code);
        assertNull(chats().find("g-1"));
    }

    @Test
    public void joinThenPart() throws Exception {
        ChatCalls.Group group = group("g-1", "Guild", bob);
        // A null second argument is accepted. Alice joins a group led by Bob.
        assertEquals(0, call(r -> LobiChatAPI.joinGroupWithExternalId("g-1", null, r)).code);
        assertTrue(group.members.containsKey(alice.uid));
        assertEquals(0, call(r -> LobiChatAPI.partGroupWithExternalId("g-1", r)).code);
        assertFalse(group.members.containsKey(alice.uid));
    }

    @Test
    public void theLeaderAddsKicksAndHandsOverLeadership() throws Exception {
        ChatCalls.Group group = group("g-1", "Guild", alice);
        assertEquals(0, call(r -> LobiChatAPI.addGroupMembersWithExternalIds("g-1", Arrays.asList("u-2", "u-3"), r)).code);
        // Requires members to iterate in the order they joined: the leader first, then the ids in
        // list order.
        assertEquals(Arrays.asList(alice, bob, carol), Arrays.asList(group.members.values().toArray()));
        assertEquals(0, call(r -> LobiChatAPI.kickUserWithExternalId("g-1", "u-3", r)).code);
        assertFalse(group.members.containsKey(carol.uid));
        // After the handover Alice is no longer leader, so her kick of Bob below is refused with
        // 102 and Bob stays.
        assertEquals(0, call(r -> LobiChatAPI.changeLeaderWithExternalId("g-1", "u-2", r)).code);
        assertSame(bob, group.leader);

        Result refused = call(r -> LobiChatAPI.kickUserWithExternalId("g-1", "u-2", r));
        assertEquals(102, refused.code);
        assertEquals("only the leader can do this", error(refused));
        assertTrue(group.members.containsKey(bob.uid));
    }

    @Test
    public void friendsAreAddedAndRemovedByExternalId() throws Exception {
        assertEquals(0, call(r -> LobiChatAPI.addFriendsWithExternalIds(Arrays.asList("u-2", "u-3"), r)).code);
        // The server keeps friends per user, keyed by Alice's uid, and both ids are added.
        assertEquals(2, chats().friends.get(alice.uid).size());
        Result removed = call(r -> LobiChatAPI.removeFriendWithExternalId("u-2", r));
        assertEquals(0, removed.code);
        // The reply to a removal lists the friends that remain, which here is only Carol.
        assertEquals("Carol", removed.json.getJSONArray("friends").getJSONObject(0).getString("name"));
        assertEquals(1, chats().friends.get(alice.uid).size());
    }

    @Test
    public void aStampIsLockedUntilUnlocked() throws Exception {
        Result asked = call(r -> LobiChatAPI.askUnlockStamp("s-1", r));
        assertEquals(0, asked.code);
        // The reply's "unlocked" flag is false until unlockStamp succeeds for the same stamp id.
        assertFalse(asked.json.getBoolean("unlocked"));
        assertEquals(0, call(r -> LobiChatAPI.unlockStamp("s-1", r)).code);
        assertTrue(call(r -> LobiChatAPI.askUnlockStamp("s-1", r)).json.getBoolean("unlocked"));
    }

    @Test
    public void unreadCountsPerGroupAndOverAllGroups() throws Exception {
        // Both groups are led by Bob and include Alice, so Bob's posts count as unread for her.
        group("g-1", "Guild", bob).members.put(alice.uid, alice);
        group("g-2", "Party", bob).members.put(alice.uid, alice);
        actAs(bob);
        // Bob posts twice to g-1 and once to g-2. Alice's counts are then 2 for g-1 and 3 across
        // all her groups.
        for (String groupExId : new String[] { "g-1", "g-1", "g-2" }) {
            assertEquals(0, call(r -> LobiChatAPI.postChatWithGroupExternalId(groupExId, "hi", null, r)).code);
        }
        actAs(alice);
        Result one = call(r -> LobiChatAPI.getUnreadGroupCount("g-1", r));
        assertEquals(0, one.code);
        assertEquals(2, one.json.getInt("count"));
        Result all = call(r -> LobiChatAPI.getUnreadGroupCount(r));
        assertEquals(0, all.code);
        assertEquals(3, all.json.getInt("count"));
    }

    @Test
    public void postChatSendsTheImageWhenTheFileExists() throws Exception {
        ChatCalls.Group group = group("g-1", "Guild", alice);
        // A real file holding three bytes, deleted when the JVM exits.
        File image = File.createTempFile("shot", ".png");
        image.deleteOnExit();
        Files.write(image.toPath(), new byte[] { 1, 2, 3 });
        assertEquals(0, call(r -> LobiChatAPI.postChatWithGroupExternalId("g-1", "look", image, r)).code);
        // A path that does not exist still posts the text and sends no image, so a missing file is
        // not an error.
        assertEquals(0, call(r -> LobiChatAPI.postChatWithGroupExternalId("g-1", "text", new File(image + ".none"), r)).code);

        // Server chats keep their post order: index 0 is the post with the image.
        assertEquals("look", group.chats.get(0).message);
        assertArrayEquals(new byte[] { 1, 2, 3 }, group.chats.get(0).image);
        assertEquals("text", group.chats.get(1).message);
        assertNull(group.chats.get(1).image);
    }
}
