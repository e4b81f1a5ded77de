/*
 * Runs after AdApiClient.refreshIfLoggedIn: a nonzero code goes to the caller, while 0 sends a GET
 * to the rankings URL and hands the outcome to UserRankingResultCallback.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCoreAPI;

import java.util.Map;

import org.json.JSONObject;

class UserRankingCallback implements LobiCoreAPI.APICallback {

    final UserRankingRunnable parent;

    UserRankingCallback(UserRankingRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(int result, JSONObject data) {
        if (result != 0) {
            parent.callback.onResult(result, data);
            return;
        }

        UserValue user = AccountDatastore.getCurrentUser();
        Map params = ApiRequest.commonParams();
        params.putAll(new TokenParams(this, user));
        // The same map goes into the query string and in as params; only the query reaches the
        // server, because this is a GET.
        ApiRequest.request(0, ApiUrls.getRankingsUrl() + "?" + QueryUtil.buildQuery(params), params,
                new UserRankingResultCallback(this));
    }
}
