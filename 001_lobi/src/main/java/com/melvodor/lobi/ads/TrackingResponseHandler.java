/*
 * Passes the ranking request's status and body unchanged to the callback of the RankingRunnable
 * behind its owning ClickTrackCallback.
 */
package com.melvodor.lobi.ads;

import org.json.JSONObject;

class TrackingResponseHandler extends ApiRequest.DefaultCallback {
    TrackingResponseHandler(ClickTrackCallback owner) {
        this.owner = owner;
    }

    public void onResult2(int statusCode, JSONObject jsonBody) {
        this.owner.owner.callback.onResult(statusCode, jsonBody);
    }

    final ClickTrackCallback owner;
}
