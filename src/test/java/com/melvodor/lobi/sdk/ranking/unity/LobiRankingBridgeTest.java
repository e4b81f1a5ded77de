/*
 * Checks the Unity bridge for rankings. Each bridge call is expected to queue exactly one line in
 * UnityPlayer.messages, addressed to the given object and method and carrying JSON. That JSON
 * holds the request id, a result code, and either a response or an error. message() waits for that
 * line, checks its framing and id, and removes it, so each call's reply is read before the next
 * call is made.
 */
package com.melvodor.lobi.sdk.ranking.unity;

import com.melvodor.lobi.ServerTestCase;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LobiRankingBridgeTest extends ServerTestCase {

    @Before
    public void clearMessages() {
        // UnityPlayer.messages is static and shared across tests, so it is emptied first;
        // otherwise message() could read a reply left over from an earlier test.
        UnityPlayer.messages.clear();
    }

    /** Waits for the one message the call sends back and gives its JSON. */
    private static JSONObject message() throws Exception {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !UnityPlayer.messages.isEmpty();
            }
        });
        // A second queued line would mean one call answered twice, so the count must be exactly 1.
        assertEquals(1, UnityPlayer.messages.size());
        final String line = UnityPlayer.messages.remove(0);
        // The expected line is the object name, a dot, the method name and a space, followed by
        // the JSON.
        assertTrue(line, line.startsWith("Obj.Method {"));
        final JSONObject message = new JSONObject(line.substring("Obj.Method ".length()));
        assertEquals("req-1", message.getString("id"));
        return message;
    }

    @Test
    public void eachCallSendsOneMessageWithTheRequestIdAndResult() throws Exception {
        signup("Alice");
        final String uid = AccountDatastore.getCurrentUser().getUid();

        LobiRankingBridge.sendRanking("Obj", "Method", "req-1", "stage1", 1200);
        final JSONObject sent = message();
        assertEquals(0, sent.getInt("result"));
        // A sent score answers with result 0 and carries no "response" key at all.
        assertFalse(sent.has("response"));

        LobiRankingBridge.getRanking("Obj", "Method", "req-1", "stage1", 2, 0, 0, 10);
        final JSONObject ranking = message();
        assertEquals(0, ranking.getInt("result"));
        // The first entry's score must be the 1200 sent just before.
        assertEquals(1200, ranking.getJSONObject("response").getJSONArray("entries").getJSONObject(0).getLong("score"));

        LobiRankingBridge.getRankingList("Obj", "Method", "req-1", 1);
        final JSONObject list = message();
        assertEquals(1, list.getJSONObject("response").getJSONArray("rankings").getJSONObject(0)
                .getJSONObject("order").getInt("rank"));

        // With range 3, Alice's ranking is still listed, but its "order" has no "rank" key.
        LobiRankingBridge.getRankingListWithUid("Obj", "Method", "req-1", 3, uid);
        final JSONObject lastWeek = message();
        assertEquals(0, lastWeek.getInt("result"));
        assertFalse(lastWeek.getJSONObject("response").getJSONArray("rankings").getJSONObject(0)
                .getJSONObject("order").has("rank"));
    }

    @Test
    public void refusalSendsTheServersError() throws Exception {
        // No user has signed up yet, so the server refuses. The bridge passes on code 102 with the
        // server's message as the first element of "error".
        LobiRankingBridge.getRankingList("Obj", "Method", "req-1", 1);
        final JSONObject noUser = message();
        assertEquals(102, noUser.getInt("result"));
        assertEquals("token not set", noUser.getJSONArray("error").getString(0));

        signup("Alice");
        LobiRankingBridge.getRanking("Obj", "Method", "req-1", "no-such-stage", 2, 0, 0, 10);
        final JSONObject message = message();
        assertEquals(102, message.getInt("result"));
        assertEquals("no such ranking", message.getJSONArray("error").getString(0));
    }

    @Test
    public void rangeOutOfBoundsThrowsBeforeAnyRequest() throws Exception {
        signup("Alice");
        final AtomicInteger requests = new AtomicInteger();
        // Every GET of 1/rankings bumps the counter, so the count shows how many requests reached
        // the server.
        server.on("GET", "1/rankings", request -> StandInServer.json("hits", requests.incrementAndGet()));
        try {
            // Range 4 must throw ArrayIndexOutOfBoundsException synchronously, so no reply is
            // queued and no request is made.
            LobiRankingBridge.getRankingList("Obj", "Method", "req-1", 4);
            fail("range 4 was taken");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        LobiRankingBridge.getRankingList("Obj", "Method", "req-1", 3);
        // The range-3 call's reply is consumed so that its single request is counted. The count of
        // 1 then shows that the range-4 call sent nothing.
        message();
        assertEquals(1, requests.get());
    }
}
