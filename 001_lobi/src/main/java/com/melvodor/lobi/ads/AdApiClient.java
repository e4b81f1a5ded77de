/*
 * Refreshes the stored access token against the auth URL and starts ad click tracking, both off
 * the calling thread through ApiRequest.executor. A click goes through TrackClickRunnable, then
 * refreshIfLoggedIn, then AdCheckCallback, which sends the click only after a status 0 result. The
 * caller's callback finally gets the last status and body. The new token and refresh time are
 * written under the kKLRDBAccountKey1 group of TransactionDatastore.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.state.AdPlatformInfo;
import com.melvodor.lobi.state.InstallState;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdApiClient {
    public static void refreshIfLoggedIn(LobiCoreAPI.APICallback callback) {
        if (InstallState.getInstance().isLoggedIn()) {
            refreshAsync(callback);
        } else {
            // Without a current user the callback gets status 0 and a null body at once, on the
            // calling thread, and no request is made.
            callback.onResult(0, null);
        }
    }

    public static final void refreshAsync(final LobiCoreAPI.APICallback callback) {
        ApiRequest.executor.execute(new Runnable() {
            @Override
            public void run() {
                refreshAccessToken(callback);
            }
        });
    }

    public static final void refreshAccessToken(final LobiCoreAPI.APICallback callback) {
        final UserValue user = AccountDatastore.getCurrentUser();

        final Map initialParams = ApiRequest.commonParams();
        // The refresh-grant fields are copied over the common parameters and replace any entry
        // with the same name.
        initialParams.putAll(new HashMap() {
            {
                put("refresh_token", user.getToken());
                put("grant_type", "refresh_token");
            }
        });

        ApiRequest.request(1, ApiUrls.getAuthUrl(), initialParams, new ApiRequest.DefaultCallback() {
            public void onResult2(int statusCode, JSONObject jsonBody) {
                // A failed call has no body, and an error body no token: the stored token stays.
                final String token = jsonBody == null ? null : jsonBody.optString("access_token", null);
                if (token != null) {
                    TransactionDatastore.setKKValue("kKLRDBAccountKey1",
                            "token",
                            token);
                    // Stored as milliseconds since the epoch, in decimal text.
                    TransactionDatastore.setKKValue("kKLRDBAccountKey1", 
                            "lastRefreshedDate", String.valueOf(System.currentTimeMillis()));
                }

                // Reached on success and on failure alike, after any token has been stored.
                callback.onResult(statusCode, jsonBody);
            }
        });
    }

    public static void trackAdClick(final String adId, final LobiCoreAPI.APICallback callback) {
        ApiRequest.executor.execute(new TrackClickRunnable(callback, adId));
    }

    public static void addAdPlatformParams(final Map params) {
        final AdPlatformInfo adPlatformInfo = AdPlatformInfo.getInstance();
        // Both values must be non-null and non-empty; otherwise params is left unchanged.
        if (adPlatformInfo.getAdPlatform() != null && adPlatformInfo.getAdPlatform().length() > 0 
                && adPlatformInfo.getAdPlatformId() != null && adPlatformInfo.getAdPlatformId().length() > 0) {
            params.put("ad_platform", adPlatformInfo.getAdPlatform());
            params.put("ad_platform_id", adPlatformInfo.getAdPlatformId());
        }
    }
}
