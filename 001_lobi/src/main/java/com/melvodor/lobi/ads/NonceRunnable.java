/*
 * Sends a GET to the ping URL; the map holds only lang and error_flavor, and since a GET has no
 * body, no parameters are sent.
 */
package com.melvodor.lobi.ads;

import java.util.Map;

final class NonceRunnable implements Runnable {

    final ApiRequest.ResultCallback callback;

    NonceRunnable(ApiRequest.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Map params = ApiRequest.commonParams();
        ApiRequest.request(0, ApiUrls.getPingUrl(), params, new CallbackAdapter(this));
    }
}
