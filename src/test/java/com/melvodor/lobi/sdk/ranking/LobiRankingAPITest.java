package com.melvodor.lobi.sdk.ranking;

import com.melvodor.lobi.ServerTestCase;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import standin.server.RankingCalls;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class LobiRankingAPITest extends ServerTestCase {

    /**
     * Sends one score for the current user and waits for the callback's Result.
     */
    private Result send(String key, long score) throws Exception {
        final Result result = new Result();
        LobiRankingAPI.sendRanking(key, score, result);
        return result.await();
    }

    /**
     * Reads one page of the "stage1" ranking and fails the test unless the code is 0. The cursor
     * and limit pick the page, counted from the top or from the current user.
     */
    private JSONArray entries(LobiRankingAPI.Range range, LobiRankingAPI.CursorOrigin origin, int cursor, int limit)
            throws Exception {
        final Result result = new Result();
        LobiRankingAPI.getRanking("stage1", range, origin, cursor, limit, result);
        assertEquals(0, result.await().code);
        return result.json.getJSONArray("entries");
    }

    /**
     * Compacts each entry to rank, name and score with no separators, joined by spaces: a 1200
     * score at rank 1 for Alice gives "1Alice1200". Trimming drops the last space, so an empty
     * array gives "".
     */
    private static String names(JSONArray entries) throws Exception {
        final StringBuilder names = new StringBuilder();
        for (int i = 0; i < entries.length(); i++) {
            final JSONObject entry = entries.getJSONObject(i);
            names.append(entry.getInt("rank")).append(entry.getString("name")).append(entry.getLong("score")).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void sentScoreShowsInTheRanking() throws Exception {
        signup("Alice");
        final Result sent = send("stage1", 1200);
        assertEquals(0, sent.code);
        // The send reply already carries the user's new rank in its "order" object.
        assertEquals(1, sent.json.getJSONObject("order").getInt("rank"));

        final JSONArray entries = entries(LobiRankingAPI.Range.All, LobiRankingAPI.CursorOrigin.Top, 0, 10);
        assertEquals("1Alice1200", names(entries));
        assertEquals(AccountDatastore.getCurrentUser().getUid(), entries.getJSONObject(0).getString("uid"));
    }

    @Test
    public void sendWithoutAUserReportsAndMakesNoRequest() throws Exception {
        final Result result = new Result();
        LobiRankingAPI.sendRanking("stage1", 1200, result);
        // With no signed-in user the callback answers exactly once, with 102 and "token not set".
        // The empty nonce set shows that no nonce was ever requested.
        assertEquals(1, result.calls);
        assertEquals(102, result.code);
        assertEquals("token not set", result.json.getJSONArray("error").getString(0));
        assertTrue(RankingCalls.of(server).nonces.isEmpty());
    }

    @Test
    public void reusedNonceIsRefused() throws Exception {
        signup("Alice");
        send("stage1", 100);
        // Takes the nonce the first send used, and the override makes every later nonce request
        // hand it out again.
        final String used = RankingCalls.of(server).usedNonces.iterator().next();
        server.on("GET", "1/nonce", request -> StandInServer.json("nonce", used));

        final Result again = send("stage1", 900);
        assertEquals(102, again.code);
        assertEquals("nonce was already used", again.json.getJSONArray("error").getString(0));
        // The refused send leaves the stored score at 100, not 900.
        assertEquals("1Alice100", names(entries(LobiRankingAPI.Range.All, LobiRankingAPI.CursorOrigin.Top, 0, 10)));
    }

    @Test
    public void rankingIsOrderedByBestScoreFromTopOrSelfAndPaged() throws Exception {
        signup("Alice");
        send("stage1", 300);
        // Alice's later 50 does not replace her 300: each user's best score is the one ranked.
        send("stage1", 50);
        signup("Bob");
        send("stage1", 100);
        signup("Carol");
        send("stage1", 200);

        assertEquals("1Alice300 2Carol200 3Bob100",
                names(entries(LobiRankingAPI.Range.All, LobiRankingAPI.CursorOrigin.Top, 0, 10)));
        // From Self the page starts at the current user, Carol, at rank 2, so Alice above her is
        // left out.
        assertEquals("2Carol200 3Bob100",
                names(entries(LobiRankingAPI.Range.Today, LobiRankingAPI.CursorOrigin.Self, 0, 10)));
        // Cursor 1 with limit 1 skips the top entry and returns only the second.
        assertEquals("2Carol200",
                names(entries(LobiRankingAPI.Range.Week, LobiRankingAPI.CursorOrigin.Top, 1, 1)));
        // Every score was just sent, so last week's ranking has no entries.
        assertEquals("", names(entries(LobiRankingAPI.Range.LastWeek, LobiRankingAPI.CursorOrigin.Top, 0, 10)));
    }

    @Test
    public void rankingListGivesTheUsersStandingInEachRanking() throws Exception {
        signup("Alice");
        send("stage1", 300);
        final String alice = AccountDatastore.getCurrentUser().getUid();
        signup("Bob");
        send("stage1", 100);
        send("stage2", 5);

        final Result mine = new Result();
        // Without a uid the list is for the current user, Bob, with one entry per ranking: stage1,
        // then stage2.
        LobiRankingAPI.getRankingList(LobiRankingAPI.Range.Week, mine);
        final JSONArray rankings = mine.await().json.getJSONArray("rankings");
        assertEquals(2, rankings.length());
        assertEquals("stage1", rankings.getJSONObject(0).getJSONObject("ranking").getString("id"));
        assertEquals(2, rankings.getJSONObject(0).getJSONObject("order").getInt("rank"));
        assertEquals(100, rankings.getJSONObject(0).getJSONObject("order").getLong("score"));

        final Result hers = new Result();
        // Passing Alice's uid gives her standing: rank 1 with 300 in stage1.
        LobiRankingAPI.getRankingList(LobiRankingAPI.Range.Week, alice, hers);
        final JSONArray herRankings = hers.await().json.getJSONArray("rankings");
        assertEquals(1, herRankings.getJSONObject(0).getJSONObject("order").getInt("rank"));
        assertEquals(300, herRankings.getJSONObject(0).getJSONObject("order").getLong("score"));
        // Not ranked in stage2: no rank, which the profile shows as none.
        assertEquals(0, herRankings.getJSONObject(1).getJSONObject("order").optInt("rank", 0));
    }

    @Test
    public void failuresAlongTheScoreChainReachTheCaller() throws Exception {
        signup("Alice");
        // The ping step throws on the server, which surfaces as 101.
        server.on("GET", "1/ping", request -> {
            throw new IllegalStateException("broken");
        });
        assertEquals(101, send("stage1", 1).code);

        // A nonce reply that is not JSON also gives 101.
        server.on("GET", "1/nonce", request -> "not json".getBytes());
        assertEquals(101, send("stage1", 1).code);

        final HttpServer bodiless = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bodiless.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        bodiless.start();
        System.setProperty("lobi.server", "http://127.0.0.1:" + bodiless.getAddress().getPort());
        try {
            assertEquals(101, send("stage1", 1).code);
        } finally {
            bodiless.stop(0);
            System.setProperty("lobi.server", server.url());
        }

        // With no server listening the code changes to 100, which sets a failed connection apart
        // from a bad reply.
        server.stop();
        assertEquals(100, send("stage1", 1).code);
    }

    @Test
    public void refusedTokenGives102AndSignsUpAgain() throws Exception {
        signup("Alice");
        final String uid = AccountDatastore.getCurrentUser().getUid();
        server.on("GET", "1/rankings", request -> {
            // Every ranking-list request is refused with 401 from here on.
            throw new StandInServer.Refusal(401, "invalid token");
        });

        final Result result = new Result();
        LobiRankingAPI.getRankingList(LobiRankingAPI.Range.All, result);
        assertEquals(102, result.await().code);
        // The client adds a full stop to the server's refusal text.
        assertEquals("invalid token.", result.json.getJSONArray("error").getString(0));
        // After the refusal a new signup runs in the background. The test waits until the current
        // uid changes, then checks that a second user exists with the same name.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !uid.equals(AccountDatastore.getCurrentUser().getUid());
            }
        });
        assertEquals(2, server.users.size());
        assertEquals("Alice", AccountDatastore.getCurrentUser().getName());
    }
}
