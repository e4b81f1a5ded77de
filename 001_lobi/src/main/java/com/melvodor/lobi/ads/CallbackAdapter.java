/*
 * Forwards each result unchanged to onResult2 on the callback held by its owning NonceRunnable.
 */
package com.melvodor.lobi.ads;

import org.json.JSONObject;

class CallbackAdapter extends ApiRequest.DefaultCallback {
    CallbackAdapter(NonceRunnable owner) {
        this.owner = owner;
    }

    public void onResult2(int statusCode, JSONObject jsonBody) {
        this.owner.callback.onResult2(statusCode, jsonBody);
    }

    final NonceRunnable owner;
}
