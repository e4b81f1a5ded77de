/*
 * Base for chat tests. Before each test it signs up Alice as the current user and adds Bob (u-2)
 * and Carol (u-3) to the server. Helpers create server groups that carry an external id, switch
 * the SDK's current user to any server user, run an asynchronous SDK call to completion, and read
 * the title shown by a chat screen.
 */
package com.melvodor.lobi.sdk.chat;

import android.app.Activity;
import android.widget.TextView;

import com.melvodor.lobi.ServerTestCase;
import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;

import org.json.JSONObject;
import org.junit.Before;

import standin.server.ChatCalls;
import standin.server.StandInServer.User;

/**
 * Alice signed in; Bob (u-2) and Carol (u-3) on the server with external ids.
 */
public abstract class ChatTestCase extends ServerTestCase {

    protected User alice;
    protected User bob;
    protected User carol;

    @Before
    public void users() throws Exception {
        signup("Alice");
        // The server's own record for the signed-up user, so tests can compare membership and
        // leadership by identity with assertSame.
        alice = server.users.get(AccountDatastore.getCurrentUser().getUid());
        bob = server.seedUser("Bob", "u-2");
        carol = server.seedUser("Carol", "u-3");
    }

    protected ChatCalls chats() {
        return ChatCalls.of(server);
    }

    protected ChatCalls.Group group(String exId, String name, User leader) {
        // The server creates the group without an external id, and it is set on the returned
        // record afterwards so that SDK calls by external id can find it.
        ChatCalls.Group group = chats().create(name, leader);
        group.exId = exId;
        return group;
    }

    protected void actAs(User user) throws Exception {
        // Replaces the stored user with the server user's JSON plus its token, so every later SDK
        // request is made as that user. The server's data is left untouched.
        AccountDatastore.setCurrentUser(new UserValue(new JSONObject(user.toJson()).put("token", user.token)));
    }

    public interface Call {
        void run(Result result) throws Exception;
    }

    /**
     * A new Result per call. await blocks until the callback fires, so the returned Result is
     * complete.
     */
    protected Result call(Call call) throws Exception {
        Result result = new Result();
        call.run(result);
        return result.await();
    }

    /** The title in the chat screen's action bar. */
    protected static String title(Activity chat) {
        ActionBar bar = (ActionBar) chat.findViewById(R.id.lobi_action_bar);
        // The action bar's content is a BackableContent, and its child at index 1 is the title
        // TextView. A layout change there would break every title check.
        return ((TextView) ((ActionBar.BackableContent) bar.getContent()).getChildAt(1)).getText().toString();
    }
}
