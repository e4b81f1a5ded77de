package com.melvodor.lobi.sdk.ranking.activity;

import com.melvodor.lobi.sdk.LobiCoreAPI;

import org.json.JSONObject;

/**
 * Reacts to a ranking update: a nonzero result shows an error alert on the client's activity,
 * while zero reloads the page by calling loadRequest on the UI thread.
 */
class RankingReloadCallback implements LobiCoreAPI.APICallback {

	RankingReloadCallback(final RankingWebViewClient i_client) {
		outer = i_client;
	}

	@Override
	public void onResult(final int i_result, final JSONObject i_json) {
		if (i_result != 0) {
			RankingActivity.showErrorAlert(outer.outer);
			return;
		}
	
		outer.outer.runOnUiThread(new Runnable() {
	
			@Override
			public void run() {
				outer.outer.loadRequest();

			}
		});
	}

	final RankingWebViewClient outer;
}
