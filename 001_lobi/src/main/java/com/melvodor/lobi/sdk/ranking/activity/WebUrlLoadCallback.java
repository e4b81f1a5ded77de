package com.melvodor.lobi.sdk.ranking.activity;

import android.widget.Toast;

import com.melvodor.lobi.sdk.LobiCoreAPI;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Finishes a request that must succeed before a URL is shown in the ranking WebView. It always
 * hides the activity's indicator first. On a nonzero result it shows a short toast, in Japanese or
 * English by locale, and stops. On success it loads the stored url in the activity's WebView.
 */
class WebUrlLoadCallback implements LobiCoreAPI.APICallback {

	WebUrlLoadCallback(final RankingActivity i_activity, final String i_url) {
		outer = i_activity; url = i_url;
	}

	@Override
	public void onResult(final int i_result, final JSONObject i_json) {
		// Hidden before the result check so the indicator goes away on both success and failure.
		outer.hideIndicator();
	
		if (i_result != 0) {
			final String errorMessage;
			// Locale.equals needs language and country to match, so only ja_JP picks the first
			// message; plain ja or other regions get the English text.
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				errorMessage = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
			} else {
				errorMessage = "update failed";
			}
			// The toast is posted to the UI thread, in the same way as the WebView load below.
			outer.runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					Toast.makeText(outer, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
	
		// The WebView takes calls on the UI thread only.
		outer.runOnUiThread(new Runnable() {
	
			@Override
			public void run() {
				outer.mWebView.loadUrl(url);
			}
		});
	}

	final RankingActivity outer;
	final String url;
}
