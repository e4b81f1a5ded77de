package com.melvodor.lobi.sdk.ranking.activity;

import android.widget.Toast;

import com.melvodor.lobi.sdk.LobiCoreAPI;

import java.util.Locale;

import org.json.JSONObject;

class WebUrlLoadCallback implements LobiCoreAPI.APICallback {

	WebUrlLoadCallback(final RankingActivity$13 i_activity$3) {
		outer = i_activity$3;
	}

	@Override
	public void onResult(final int i_result, final JSONObject i_json) {
		// The indicator is hidden before the result is checked, so it goes away on both success
		// and failure.
		outer.this$0.hideIndicator();
	
		// On failure the toast is posted to the UI thread and the URL is not loaded.
		if (i_result != 0) {
			String os;
			if (Locale.getDefault() == Locale.JAPAN) {
				os = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
			} else {
				os = "update failed";
			}
			final String errorMessage = os;
			outer.this$0.runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					Toast.makeText(outer.this$0, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
	
		outer.this$0.mWebView.loadUrl(outer.val$b);
	}

	final RankingActivity$13 outer;
}
