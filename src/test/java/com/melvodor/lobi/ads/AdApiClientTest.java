package com.melvodor.lobi.ads;

import com.melvodor.lobi.ServerTestCase;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;

import org.junit.Test;

import standin.server.RankingCalls;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

public class AdApiClientTest extends ServerTestCase {

    @Test
    public void trackAdClickIsRecordedForTheUser() throws Exception {
        signup("Alice");
        final Result result = new Result();
        AdApiClient.trackAdClick("ad-1", result);
        assertEquals(0, result.await().code);

        assertEquals(StandInServer.json("uid", AccountDatastore.getCurrentUser().getUid(), "ad_id", "ad-1"),
                RankingCalls.of(server).clicks.get(0));
        assertEquals(1, RankingCalls.of(server).clicks.size());
    }
}
