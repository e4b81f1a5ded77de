/*
 * Tests LobiCoreAPI against the server that ServerTestCase runs, where LobiCore is already set up
 * with the client id "client-id". Results arrive through a callback object whose code is 0 on
 * success, 100 when the server cannot be reached and 102 for an error the server reports, with the
 * message in the JSON "error" array. Signing up stores the server's user locally, and later calls
 * depend on that stored user and its token.
 */
package com.melvodor.lobi.sdk;

import com.melvodor.lobi.ServerTestCase;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LobiCoreAPITest extends ServerTestCase {

    @Test
    public void setupKeepsTheApplicationAndClientId() {
        // assertSetup returns quietly here because the base class has set up LobiCore. Without
        // setup it throws IllegalStateException.
        LobiCore.assertSetup();
        assertEquals("client-id", LobiCore.sharedInstance().getClientId());
        assertSame(RuntimeEnvironment.getApplication(), LobiCore.sharedInstance().getContext());
    }

    @Test
    public void signupStoresTheServersUserAsCurrentAndDefault() throws Exception {
        assertFalse(LobiCore.isSignedIn());
        // The signup helper from the base class returns the finished result. Code 0 means the
        // server accepted it.
        assertEquals(0, signup("Alice").code);

        final UserValue user = AccountDatastore.getCurrentUser();
        assertEquals("Alice", user.getName());
        assertTrue(user.isDefault());
        assertTrue(server.users.containsKey(user.getUid()));
        assertEquals("Alice", server.users.get(user.getUid()).name);
        // The token the SDK stores must be non-empty and equal to the one the server issued.
        assertTrue(user.getToken().length() > 0);
        assertEquals(user.getToken(), server.users.get(user.getUid()).token);
        // A new read from the app's storage gives the same user.
        assertEquals(user.toJSON().toString(), AccountDatastore.getCurrentUser().toJSON().toString());
        assertTrue(LobiCore.isSignedIn());
    }

    @Test
    public void signupWithTheServerStoppedGivesNetworkError() throws Exception {
        // With no server listening, signup fails with code 100 and leaves no current user stored.
        server.stop();
        assertEquals(100, signup("Alice").code);
        assertNull(AccountDatastore.getCurrentUser());
    }

    @Test
    public void callbackErrorIfCurrentUserNotSetReportsOnlyWithoutAUser() throws Exception {
        final Result result = new Result();
        // With no stored user, the method returns true and has already called back with 102 and
        // "token not set". Callers stop at a true return.
        assertTrue(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(result));
        assertEquals(102, result.code);
        assertEquals("token not set", result.json.getJSONArray("error").getString(0));

        signup("Alice");
        final Result none = new Result();
        assertFalse(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(none));
        // Once a user exists, the method returns false and never touches the callback. The calls
        // field counts how many times it fired.
        assertEquals(0, none.calls);
    }

    @Test
    public void updateUserNameChangesTheServerAndStoredUser() throws Exception {
        signup("Alice");
        final String token = AccountDatastore.getCurrentUser().getToken();
        final Result result = new Result();
        LobiCoreAPI.updateUserName("Bob", result);
        // updateUserName reports asynchronously, and await blocks until the callback has run.
        assertEquals(0, result.await().code);

        final UserValue user = AccountDatastore.getCurrentUser();
        assertEquals("Bob", user.getName());
        // Renaming keeps the same token, so the stored session survives the update.
        assertEquals(token, user.getToken());
        assertEquals("Bob", server.users.get(user.getUid()).name);
    }

    @Test
    public void emptyUserNameIsRefusedByTheServer() throws Exception {
        signup("Alice");
        final Result result = new Result();
        LobiCoreAPI.updateUserName("", result);
        // The server refuses an empty name with 102. The stored user keeps its old name, so
        // nothing is written locally on failure.
        assertEquals(102, result.await().code);
        assertEquals("name is required", result.json.getJSONArray("error").getString(0));
        assertEquals("Alice", AccountDatastore.getCurrentUser().getName());
    }
}
