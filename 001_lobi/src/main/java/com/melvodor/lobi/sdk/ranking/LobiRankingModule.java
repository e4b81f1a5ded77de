package com.melvodor.lobi.sdk.ranking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melvodor.lobi.ads.QueryUtil;
import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.value.ProfileValue;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.activity.RootActivity;
import com.melvodor.lobi.sdk.ranking.activity.RankingActivity;
import com.melvodor.lobi.sdk.ranking.profile.ProfileRankingView;

import java.util.Map;

/**
 * Hooks the ranking feature into the host app. It registers "/ranking" with PathRouter so that
 * path opens RankingActivity, and builds the profile ranking section through ProfileRankingView.
 * It also claims incoming VIEW intents whose scheme is "nakamapapp-" plus the client ID and whose
 * host is "external_bind", and sends them to the ranking screen.
 */
public class LobiRankingModule {

	public static String versionName() {
		return "5.3.1";
	}

	public static void registerPath() {
		PathRouter.registerPath(PATH_RANKING, RankingActivity.class);
	}

	public static void getProfileView(ProfileValue i_profileValue, Fragment i_fragment, Context context, boolean i_mine, String i_uid) {
		new ProfileRankingView(i_profileValue, i_fragment, context, i_mine, i_uid);
	}

	public static boolean overrideRouting(RootActivity activity, Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri == null) {
				return false;
			}
			// The scheme must match exactly; with client ID abc only nakamapapp-abc URIs pass, and
			// any other scheme returns false and leaves the intent for other handlers.
			if (!("nakamapapp-" + LobiCore.sharedInstance().getClientId())
					.equals(uri.getScheme())) {
				return false;
			}
			String host = uri.getHost();
			Map<String, String> query = QueryUtil.parseQuery(uri);
			if ("external_bind".equals(host)) {
				if (query.containsKey("error") || query.containsKey("service")) {
				}
				Bundle bundle = new Bundle();
				bundle.putString("path", PATH_RANKING);
				// Once the bind callback is claimed, the user lands on the ranking screen whatever
				// query values came back.
				PathRouter.startPath(bundle);
				return true;
			}
		}
		return false;
	}

	private static final String PATH_RANKING = "/ranking";
}
