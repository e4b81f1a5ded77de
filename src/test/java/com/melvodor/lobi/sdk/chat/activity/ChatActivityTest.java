/*
 * Drives ChatActivity under Robolectric against server-side groups from chats(), covering each way
 * the screen opens: the static start helpers, an intent with a pending group, and an intent naming
 * a group uid. It also checks what the opened screen shows and sends. Each test seeds a group and
 * its chats on the server, opens the activity, and waits until the list or title matches that
 * state. It then asserts on both the views and the server's group record, its members map and
 * chats list, so a change that only updates the screen is caught.
 */
package com.melvodor.lobi.sdk.chat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.utils.TutorialUtil;
import com.melvodor.lobi.sdk.chat.ChatTestCase;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.service.chat.GroupEventManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.ChatCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends ChatTestCase {

    /**
     * setup() takes the activity through create, start and resume, so views can be looked up as
     * soon as this returns.
     */
    private static ChatActivity open(Intent intent) {
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Extras come in key, value pairs, so the count must be even: intent("path", PATH, "gid", uid)
     * puts two extras, and an odd count indexes past the end.
     */
    private static Intent intent(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private static ListView list(ChatActivity chat) {
        return (ListView) chat.findViewById(R.id.lobi_chat_list);
    }

    /** The message shown in the list's row. */
    private static String row(ChatActivity chat, int position) {
        // Asks the adapter for a new row with no recycled view, so the text comes from the
        // adapter's data whether or not that position is laid out.
        View row = list(chat).getAdapter().getView(position, null, list(chat));
        return ((TextView) row.findViewById(R.id.lobi_chat_message)).getText().toString();
    }

    private ChatCalls.Group withChat(ChatCalls.Group group, String message) throws Exception {
        // Appends a chat by bob directly to the server's group, so the activity can only see it by
        // fetching; the group is returned so calls nest inside group(...).
        group.chats.add(new ChatCalls.Chat(bob, message, null, 1));
        return group;
    }

    @Test
    public void startCreateChatActivityJoinsByExternalIdAndOpensTheChat() throws Exception {
        ChatActivity.startCreateChatActivity("g-1", "Guild");
        ChatActivity chat = open(started());
        // Joining by external id must add alice as a server-side member and hide the join button.
        waitFor(() -> "Guild".equals(title(chat)));
        ChatCalls.Group group = chats().find("g-1");
        assertTrue(group.members.containsKey(alice.uid));
        assertEquals(View.GONE, chat.findViewById(R.id.lobi_chat_join).getVisibility());
    }

    @Test
    public void startPeekChatActivityShowsTheGroupWithoutJoining() throws Exception {
        ChatCalls.Group group = withChat(group("g-1", "Guild", bob), "hello");
        ChatActivity.startPeekChatActivity("g-1");
        ChatActivity chat = open(started());
        waitFor(() -> list(chat).getCount() == 1);
        assertEquals("Guild", title(chat));
        assertEquals("hello", row(chat, 0));
        // Peeking shows the title and messages but leaves the server's membership untouched.
        assertFalse(group.members.containsKey(alice.uid));

        // An external id with no group must end in a toast naming that id instead of a chat.
        ChatActivity.startPeekChatActivity("g-9");
        open(started());
        waitFor(() -> "no group with external id g-9".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPendingGroupOpensAsAPeekWithTheMessageInTheInput() throws Exception {
        ChatCalls.Group group = group("g-1", "Guild", bob);
        // The pending extras open the group by external id as a peek and prefill the input with
        // the pending message.
        ChatActivity chat = open(intent("path", ChatActivity.PATH, "pending_group_ex_id", "g-1", "pending_message", "hi"));
        waitFor(() -> "Guild".equals(title(chat)));
        assertEquals("hi", ((EditText) chat.findViewById(R.id.lobi_chat_input)).getText().toString());
        assertFalse(group.members.containsKey(alice.uid));
    }

    @Test
    public void theChatShowsTheGroupsMessagesAndPostsANewOne() throws Exception {
        ChatCalls.Group group = withChat(group("g-1", "Guild", bob), "hello");
        // Alice is made a member first, so the chat opens as joined with a working input.
        group.members.put(alice.uid, alice);
        ChatActivity chat = open(intent("path", ChatActivity.PATH, "gid", group.uid));
        waitFor(() -> list(chat).getCount() == 1);
        assertEquals("hello", row(chat, 0));

        EditText input = (EditText) chat.findViewById(R.id.lobi_chat_input);
        input.setText("hi Bob");
        chat.findViewById(R.id.lobi_chat_send).performClick();
        // The sent text must appear as row 1, as the server's second chat and as an emptied input,
        // all three.
        waitFor(() -> list(chat).getCount() == 2);
        assertEquals("hi Bob", row(chat, 1));
        assertEquals("hi Bob", group.chats.get(1).message);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void whileInFrontTheChatPollsTheGroupsNewChats() throws Exception {
        ChatCalls.Group group = withChat(group("g-1", "Guild", bob), "hello");
        group.members.put(alice.uid, alice);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                intent("path", ChatActivity.PATH, "gid", group.uid)).setup();
        waitFor(() -> list(controller.get()).getCount() == 1);
        withChat(group, "again");
        // Advancing the main looper by one POLL_INTERVAL lets the scheduled poll run, which
        // fetches the chat "again" and gives two rows.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(GroupEventManager.POLL_INTERVAL));
        waitFor(() -> list(controller.get()).getCount() == 2);

        // Once paused, polling must stop: two more intervals, a real sleep for any request already
        // in flight, and a final wait still leave two rows.
        controller.pause();
        withChat(group, "unseen");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2 * GroupEventManager.POLL_INTERVAL));
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(2, list(controller.get()).getCount());
    }

    @Test
    public void aPublicGroupNotJoinedShowsAJoinButton() throws Exception {
        ChatCalls.Group group = group("g-1", "Plaza", bob);
        // A Public group that alice is not a member of must offer the join button.
        group.type = "Public";
        ChatActivity chat = open(intent("path", ChatActivity.PATH, "gid", group.uid));
        View join = chat.findViewById(R.id.lobi_chat_join);
        waitFor(() -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        waitFor(() -> join.getVisibility() == View.GONE);
        assertTrue(group.members.containsKey(alice.uid));
        // Joining a public group also marks the JOINED_PUBLIC_GROUP tutorial as shown.
        assertTrue(TutorialUtil.getIsShownForNewUser("JOINED_PUBLIC_GROUP"));
    }
}
