/*
 * Passes the ranking request's code and data unchanged to the callback stored in
 * UserRankingRunnable, two parents up.
 */
package com.melvodor.lobi.ads;

import org.json.JSONObject;

class UserRankingResultCallback extends ApiRequest.DefaultCallback {

    final UserRankingCallback parent;

    UserRankingResultCallback(UserRankingCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult2(int result, JSONObject data) {
        parent.parent.callback.onResult(result, data);
    }

}
