/*
 * Intercepts each URL the ranking WebView navigates to and parses it as a BridgeCommand. Command 0
 * lets the WebView load the URL normally; every other command is consumed and dispatched to the
 * owning RankingActivity. These commands run JavaScript URLs, open external links, track and
 * launch apps, pick a gallery image, rename the user, bind, sign up again when a token expires,
 * switch the back state and fetch profiles. Load errors show the activity's connection alert,
 * which finishes it.
 */
package com.melvodor.lobi.sdk.ranking.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.state.AdPlatformInfo;
import com.melvodor.lobi.state.BridgeCommand;

import java.util.HashMap;
import java.util.Map;

class RankingWebViewClient extends WebViewClient {
	final RankingActivity outer;

	RankingWebViewClient(RankingActivity outer) {
		super();
		this.outer = outer;
	}

	@Override
	public void onPageFinished(WebView view, String url) {}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (this.shouldOverrideUrlLoading(view, url)) {
			return;
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		RankingActivity.showErrorAlert(this.outer);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every command counts as handled except 0, so only plain navigations reach the WebView.
		boolean handled = true;
		BridgeCommand cmd = BridgeCommand.parse(url);
		switch (cmd.getCommand()) {
			case 0: {
				handled = false;
				break;
			}

			case 1: {
				if (cmd.getScript() != null) {
					view.loadUrl(cmd.getScript());
				}
				break;
			}

			case 2: {
				if (cmd.getParams() == null) {
					break;
				}
				String adId = cmd.getParams().get("ad_id");
				String pkg = cmd.getParams().get("package");
				String linkUrl = cmd.getParams().get("link_url");
				if (adId != null && pkg != null) {
					outer.startInstallation(adId, pkg);
				}
				if (linkUrl == null) {
					break;
				}

				UserValue user = AccountDatastore.getCurrentUser();
				Uri uri = Uri.parse(linkUrl);
				if (uri.isRelative()) {
					uri = Uri.parse(view.getUrl());
					linkUrl = String.format("%s://%s%s?token=%s", uri.getScheme(), uri.getEncodedAuthority(), linkUrl, user.getToken());
					uri = Uri.parse(linkUrl);
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				this.outer.startActivity(intent);
				break;
			}

			case 3: {
				if (cmd.getParams() == null) {
					break;
				}
				String pkg = cmd.getParams().get("package");
				String linkUrl = cmd.getParams().get("link_url");
				// An installed package is launched directly; otherwise link_url, if given, is
				// opened with ACTION_VIEW.
				if (AdPlatformInfo.isPackageInstalled(pkg)) {
					outer.startApplication(this.outer, pkg);
				} else if (linkUrl != null) {
					Uri uri = Uri.parse(linkUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					this.outer.startActivity(intent);
				}
				break;
			}

			case 5: {
				view.goBack();
				break;
			}

			case 13: {
				String linkUrl = cmd.getParams().get("url");
				if (linkUrl == null || linkUrl.length() == 0) {
					break;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
				this.outer.startActivity(intent);
				break;
			}

			case 8: {
				view.loadUrl(cmd.getScript());
				break;
			}

			case 11: {
				// The script is stored before the picker opens so onActivityResult can run it
				// after the upload succeeds.
				this.outer.mRequestGalleryJsArgs = cmd.getScript();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				this.outer.startActivityForResult(intent, RankingActivity.REQUEST_GALLERY);
				break;
			}

			case 12: {
				this.outer.showChangeNameAlert(cmd.getScript(), cmd.getParams());
				break;
			}

			case 10: {
				this.outer.bind();
				break;
			}

			case 9: {
				// If token_expired is "true", it signs up again under the current user's name, or
				// the account name when that is empty, and RankingReloadCallback takes over. Any
				// other value closes the activity.
				String expired = cmd.getParams().get("token_expired");
				if (expired != null && expired.equals("true")) {
					UserValue user = AccountDatastore.getCurrentUser();
					String name = user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : AdPlatformInfo.getInstance().getAccountName();
					this.outer.showIndicator();
					LobiCoreAPI.signupWithBaseName(name, new RankingReloadCallback(this));
					break;
				}
				this.outer.finish();
				break;
			}

			case 14: {
				this.outer.hideIndicator();
				break;
			}

			case 15: {
				// Only the exact string "true" makes the action bar backable.
				boolean canGoBack = cmd.getParams().get("can_go_back").equals("true");
				this.outer.setBackableState(canGoBack, false);
				break;
			}

			case 16: {
				String uid = cmd.getParams().get("uid");
				Map<String, String> params = new HashMap<String, String>();
				// The profile lookup is sent with the current token and the page-given uid, and
				// ProfileOpenCallback gets the activity context.
				params.put("token", AccountDatastore.getCurrentUser().getToken());
				params.put("uid", uid);
				CoreAPI.getUserV2(params, new ProfileOpenCallback(this, outer.mContext));
				break;
			}

			default: {
				break;
			}
		}
		return handled;
	}
}
