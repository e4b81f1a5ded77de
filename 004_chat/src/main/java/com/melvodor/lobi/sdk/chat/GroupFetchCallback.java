/*
 * Finishes the 1on1 flow started by Create1on1Callback. A fetched group is converted to a
 * GroupDetailValue and its chat screen is opened. Only then does the caller hear status 0, and it
 * gets the creation reply kept from the first step, not the fetch reply. A failed fetch reports
 * 102 instead.
 */
package com.melvodor.lobi.sdk.chat;

import android.content.Context;
import android.os.Bundle;

import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.GroupValueUtils;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.sdk.activity.RootActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GroupFetchCallback extends CoreAPI.DefaultAPICallback {
    final Create1on1Callback parentCallback;
    final JSONObject originalResponse;

    GroupFetchCallback(Create1on1Callback parentCallback, Context context, final JSONObject originalResponse) {
        super(context);
        this.parentCallback = parentCallback;
        this.originalResponse = originalResponse;
    }

    public void onGroupFetched(APIRes.GetGroup group) {
        final GroupDetailValue groupDetailValue = GroupValueUtils.convertToGroupDetailValue(group.group);

        final Bundle bundle = new Bundle();
        bundle.putString("gid", groupDetailValue.getUid());
        bundle.putParcelable("GroupDetailValue", groupDetailValue);
        RootActivity.startActivity("/grouplist/chat", bundle);

        parentCallback.callback.onResult(0, originalResponse);
    }

    @Override
    public void onError(int stateCode, String message) {
        try {
            JSONObject obj = new JSONObject();
            // The error message goes into a JSONArray under "error". If building that object
            // throws, the caller still gets 102, with null in place of the object.
            obj.put("error", new JSONArray(new ErrorMessageList(this, message)));
            parentCallback.callback.onResult(102, obj);
        } catch (JSONException e) {
            e.printStackTrace();
            parentCallback.callback.onResult(102, null);
        }
    }

    @Override
    public void onResponse(Object obj) {
        // The fetch result arrives untyped and is cast to APIRes.GetGroup before use.
        onGroupFetched((APIRes.GetGroup)obj);
    }
}
