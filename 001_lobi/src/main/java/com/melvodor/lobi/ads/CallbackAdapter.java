package com.melvodor.lobi.ads;

import org.json.JSONObject;

class CallbackAdapter extends ApiRequest.DefaultCallback {
    CallbackAdapter(NonceRunnable owner) {
        this.owner = owner;
    }

    public void onResponse(int statusCode, JSONObject jsonBody) {
        this.owner.callback.onResponse(statusCode, jsonBody);
    }

    final NonceRunnable owner;
}
