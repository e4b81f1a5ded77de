/*
 * Final request of a score post: a nonzero code goes to the caller, otherwise it reads "date" from
 * the ping response and POSTs the signed score to the ranking key's URL.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;

import java.util.Map;

import org.json.JSONObject;

class ScoreSubmitCallback implements ApiRequest.ResultCallback {

    final NonceCallback parent;
    final String nonce;

    ScoreSubmitCallback(NonceCallback parent, String nonce) {
        this.parent = parent;
        this.nonce = nonce;
    }

    @Override
    public void onResult2(int result, JSONObject data) {
        if (result != 0) {
            parent.parent.parent.callback.onResult(result, data);

        } else {
            // optString gives "" when "date" is absent, and that empty string is then both sent
            // and signed.
            String date = data.optString("date");
            UserValue user = AccountDatastore.getCurrentUser();
            Map params = ApiRequest.commonParams();
            params.putAll(new ScoreParams(this, user, date));
            ApiRequest.request(1, ApiUrls.getRankingScoreUrl(parent.parent.parent.rankingKey), params, new ScoreResultCallback(this));
        }
    }
}
