/*
 * Handles a group returned by the API: it removes the clicked invitation from the list adapter on
 * the UI thread, caches the group's details under the clicking user's uid, then clears routes
 * above the root and opens that group's chat.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import android.content.Context;
import android.os.Bundle;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.GroupValueUtils;
import com.melvodor.lobi.libnakamap.value.GroupValue;

class GetGroupCallback extends CoreAPI.DefaultAPICallback {
	final GroupJoinCallback parent;

	GetGroupCallback(GroupJoinCallback parent, Context context) {
		super(context);
		this.parent = parent;
	}

	public void onGroupLoaded(APIRes.GetGroup result) {
		// This calls DefaultAPICallback's handler, not the override below, so there is no
		// recursion.
		super.onResponse(result);
		runOnUiThread(new Runnable() {
			public void run() {
				// removeItem only acts on invited entries; anything else in the list is left as
				// is.
				parent.clickListener.owner.outer.adapter.removeItem(parent.clickListener.item);
			}
		});
		GroupValue group = result.group;
		TransactionDatastore.setGroupDetail(GroupValueUtils.convertToGroupDetailValue(group), parent.clickListener.user.getUid());
		Bundle bundle = new Bundle();
		bundle.putString("path", "/grouplist/chat");
		bundle.putParcelable("GroupDetailValue", GroupValueUtils.convertToGroupDetailValue(group));
		bundle.putString("gid", group.getUid());
		bundle.putString("streamHost", group.getStreamHost());
		PathRouter.removePathsGreaterThan("/");
		PathRouter.startPath(bundle);
	}

	@Override
	public void onResponse(Object obj) {
		// Any response that is not a GetGroup throws ClassCastException here.
		onGroupLoaded((APIRes.GetGroup) obj);
	}
}
