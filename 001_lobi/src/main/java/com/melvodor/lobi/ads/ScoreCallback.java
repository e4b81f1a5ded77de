/*
 * Second step of a score post: after AdApiClient.refreshIfLoggedIn, a nonzero code goes straight
 * to the caller's callback, while 0 queues fetchTokenInfo with a NonceCallback.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.sdk.LobiCoreAPI;

import org.json.JSONObject;

class ScoreCallback implements LobiCoreAPI.APICallback {

    final ScoreRunnable parent;

    ScoreCallback(ScoreRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(int result, JSONObject data) {
        if (result != 0) {
            parent.callback.onResult(result, data);
            return;
        }

        ApiRequest.fetchTokenInfo(new NonceCallback(this));
    }

}
