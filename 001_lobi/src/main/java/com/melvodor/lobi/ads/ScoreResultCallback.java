/*
 * Last step of a score post: passes the POST's code and data unchanged to ScoreRunnable's
 * callback, four parents up.
 */
package com.melvodor.lobi.ads;

import org.json.JSONObject;

class ScoreResultCallback extends ApiRequest.DefaultCallback {

    final ScoreSubmitCallback parent;

    ScoreResultCallback(ScoreSubmitCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult2(int result, JSONObject data) {
        parent.parent.parent.parent.callback.onResult(result, data);
    }

}
