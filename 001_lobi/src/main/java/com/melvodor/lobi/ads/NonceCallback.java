/*
 * Handles the token-info step of a score post: a nonzero code goes to ScoreRunnable's callback;
 * otherwise it reads "nonce" and queues the ping that ScoreSubmitCallback handles.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.sdk.LobiCoreAPI;

import org.json.JSONObject;

class NonceCallback implements LobiCoreAPI.APICallback {

    final ScoreCallback parent;

    NonceCallback(ScoreCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(int result, JSONObject data) {
        if (result != 0) {
            parent.parent.callback.onResult(result, data);
            return;
        }

        String nonce = data.optString("nonce");
        ApiRequest.callFetchNonce(new ScoreSubmitCallback(this, nonce));
    }

}
