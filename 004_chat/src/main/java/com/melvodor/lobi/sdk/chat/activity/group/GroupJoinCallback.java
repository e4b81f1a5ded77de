/*
 * Handles the server's reply to a group-join request. It closes the progress dialog that the click
 * listener opened. When the reply carries a group, it requests that group's details using the
 * user's token and the returned uid. It passes itself and the listener's activity to
 * GetGroupCallback.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import android.content.Context;

import com.melvodor.lobi.libnakamap.components.CustomProgressDialog;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;

import java.util.HashMap;
import java.util.Map;

class GroupJoinCallback extends CoreAPI.DefaultAPICallback {
    final CustomProgressDialog progressDialog;
    final GroupJoinClickListener clickListener;
    GroupJoinCallback(
            GroupJoinClickListener clickListener,
            Context context,
            CustomProgressDialog progressDialog) {
        super(context);
        this.clickListener = clickListener;
        this.progressDialog = progressDialog;
        setProgress(progressDialog);
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the reply belongs to the postGroupJoinWithGroupUidV2 request started in
        // GroupJoinClickListener. Any other reply type throws ClassCastException here.
        APIRes.PostGroupJoinWithGroupUid body =
            (APIRes.PostGroupJoinWithGroupUid) response;
        super.onResponse(body);

        progressDialog.dismiss();
        // If the reply has no group, nothing more is fetched, but the dialog has already been
        // closed.
        if (body.group != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", clickListener.user.getToken());
            params.put("uid", body.group.getUid());
            CoreAPI.getGroup(params,
                    new GetGroupCallback(this,
                        clickListener.owner.outer.activity));
        }
    }
}
