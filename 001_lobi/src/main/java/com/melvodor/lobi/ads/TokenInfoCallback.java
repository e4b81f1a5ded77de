/*
 * Forwards the token-info request's code and data unchanged to TokenInfoRunnable's callback, which
 * in a score post is a NonceCallback.
 */
package com.melvodor.lobi.ads;

import org.json.JSONObject;

class TokenInfoCallback extends ApiRequest.DefaultCallback {

    final TokenInfoRunnable parent;

    TokenInfoCallback(TokenInfoRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onResult2(int result, JSONObject data) {
        parent.callback.onResult(result, data);
    }

}
