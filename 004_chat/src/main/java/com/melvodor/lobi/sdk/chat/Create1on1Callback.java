/*
 * Handles the reply to a 1on1 group creation request. It reads the group's id from the reply's
 * "uid" field and, if present, fetches that group with the current user's token, passing the
 * caller's callback and the reply on to GroupFetchCallback.
 */
package com.melvodor.lobi.sdk.chat;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.sdk.LobiCoreAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Create1on1Callback implements LobiCoreAPI.APICallback {
    final LobiCoreAPI.APICallback callback;

    Create1on1Callback(LobiCoreAPI.APICallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onResult(int statusCode, JSONObject jsonObject) {
        String gid = null;
        try {
            // getString throws when "uid" is absent, which leaves gid null, so the caller gets 101
            // with the unchanged reply.
            gid = jsonObject.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (gid == null) {
            callback.onResult(101, jsonObject);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AccountDatastore.getCurrentUser().getToken());
        params.put("uid", gid);
        CoreAPI.getGroup(params, new GroupFetchCallback(this, null, jsonObject));
    }
}
