package com.melvodor.lobi.ads;

import com.melvodor.lobi.ServerTestCase;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import standin.server.RankingCalls;
import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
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

    @Test
    public void callsRefreshTheTokenFirstAndARefusedRefreshKeepsIt() throws Exception {
        signup("Alice");
        final String token = AccountDatastore.getCurrentUser().getToken();
        final Result result = new Result();
        AdApiClient.trackAdClick("ad-1", result);
        assertEquals(0, result.await().code);
        assertEquals(token, TransactionDatastore.getKKValue("kKLRDBAccountKey1", "token"));

        server.on("POST", "oauth/access_token", request -> {
            throw new StandInServer.Refusal(400, "refused");
        });
        final Result refused = new Result();
        AdApiClient.trackAdClick("ad-2", refused);
        assertEquals(102, refused.await().code);
        assertEquals(token, TransactionDatastore.getKKValue("kKLRDBAccountKey1", "token"));
        assertEquals(1, RankingCalls.of(server).clicks.size());
    }

    @Test
    public void aChunkedUploadSendsThePartFromTheOffset() throws Exception {
        signup("Alice");
        final UserValue alice = AccountDatastore.getCurrentUser();
        final File file = File.createTempFile("icon", ".png");
        try {
            Files.write(file.toPath(), new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
            final Result result = new Result();
            ApiRequest.request(1, ApiUrls.getApiUrl("1/me/icon"), Collections.singletonMap("token", alice.getToken()),
                    Collections.singletonMap("icon", file), 2, 3, 10, new ApiRequest.DefaultCallback() {
                        @Override
                        public void onResult2(int res, JSONObject data) {
                            result.onResult(res, data);
                        }
                    });
            assertEquals(0, result.await().code);
        } finally {
            file.delete();
        }
        try (InputStream icon = new URL(server.users.get(alice.getUid()).icon).openStream()) {
            assertArrayEquals(new byte[] {2, 3, 4}, icon.readAllBytes());
        }
    }
}
