/*
 * Passes the click request's status and body unchanged to the callback given to trackAdClick,
 * which it reaches through its owning AdCheckCallback.
 */
package com.melvodor.lobi.ads;

import org.json.JSONObject;

class AdResponseHandler extends ApiRequest.DefaultCallback {
    AdResponseHandler(final AdCheckCallback owner) {
        this.owner = owner;
    }

    public void onResult2(final int statusCode, final JSONObject jsonBody) {
        this.owner.owner.callback.onResult(statusCode, jsonBody);
    }

    final AdCheckCallback owner;
}
