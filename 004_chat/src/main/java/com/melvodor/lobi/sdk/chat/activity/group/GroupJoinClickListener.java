/*
 * Runs when the user confirms joining a group from a dialog. It closes that dialog, shows a
 * loading dialog and posts a join request with the current user's token and the group's uid.
 * GroupJoinCallback receives the reply. It gets this listener so it can reach the same user and
 * activity through the owner, and it dismisses the same progress dialog. The group field supplies
 * the uid for the request.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import android.view.View;

import com.melvodor.lobi.ui.fragment.RefreshableFragment;
import com.melvodor.lobi.libnakamap.components.CustomDialog;
import com.melvodor.lobi.libnakamap.components.CustomProgressDialog;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.chat.R;

import java.util.HashMap;
import java.util.Map;

class GroupJoinClickListener implements View.OnClickListener {
    final GroupListFragment.GroupItemClickListener owner;
    final CustomDialog dialog;
    final UserValue user;
    final GroupDetailValue group;
    final GroupItem item;

    GroupJoinClickListener(GroupListFragment.GroupItemClickListener owner,
            CustomDialog dialog,
            UserValue user,
            GroupDetailValue group,
            GroupItem item) {
        this.owner = owner;
        this.dialog = dialog;
        this.user = user;
        this.group = group;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", user.getToken());
        params.put("uid", group.getUid());

        // The progress dialog is created for each click, so every join attempt owns its own
        // dialog, and its callback dismisses it.
        CustomProgressDialog pd = new CustomProgressDialog(owner.outer.activity);
        pd.setMessage(owner.outer.activity.getString(R.string.lobi_loading_loading));

        GroupJoinCallback cb = new GroupJoinCallback(
                this,
                owner.outer.activity,
                pd);
        // The dialog is shown before the request starts, so it is already on screen when
        // GroupJoinCallback.onResponse dismisses it.
        pd.show();
        CoreAPI.postGroupJoinWithGroupUidV2(params, cb);
    }
}
