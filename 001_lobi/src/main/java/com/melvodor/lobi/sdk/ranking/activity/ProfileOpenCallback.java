package com.melvodor.lobi.sdk.ranking.activity;

import android.content.Context;
import android.os.Bundle;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;

/**
 * Turns a user lookup response into a profile screen: onResponse casts the result to GetUserV2,
 * and openProfile routes "/profile" through PathRouter with that user's value under
 * "EXTRA_TARGET_USER".
 */
class ProfileOpenCallback extends CoreAPI.DefaultAPICallback {

	ProfileOpenCallback(final RankingWebViewClient i_client, final Context i_context) {
		super(i_context);
		outer = i_client;
	}

	public void openProfile(final APIRes.GetUserV2 i_user) {
		final Bundle args = new Bundle();
		args.putString("path", "/profile");
		args.putParcelable("EXTRA_TARGET_USER", i_user.profileValue.getUserValue());
		PathRouter.startPath(args);
	}

	@Override
	public void onResponse(final Object i_response) {
		// The cast assumes the request paired with this callback returns GetUserV2; any other
		// response type throws ClassCastException.
		openProfile((APIRes.GetUserV2) i_response);
	}

	final RankingWebViewClient outer;
}
