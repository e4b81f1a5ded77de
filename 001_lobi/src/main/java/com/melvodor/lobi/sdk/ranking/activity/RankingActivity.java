/*
 * Hosts a web-based ranking page inside a WebView and supplies the native actions that page asks
 * for. On creation it reads any deep-link intent, sets up the WebView with JavaScript and the
 * shared user agent, and makes sure a user token exists, signing up first if needed. It then loads
 * a URL whose query string is built from the user, the install state and the intent extras.
 * RankingWebViewClient turns page navigations into bridge commands and calls back here for gallery
 * picks, name changes, binding, install tracking and app launches. mRequestGalleryJsArgs carries a
 * JavaScript URL from a gallery request through to onActivityResult, and mProgress holds the one
 * loading dialog.
 */
package com.melvodor.lobi.sdk.ranking.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.melvodor.lobi.ads.AdApiClient;
import com.melvodor.lobi.ads.ApiUrls;
import com.melvodor.lobi.ads.QueryUtil;
import com.melvodor.lobi.libnakamap.PathRoutedActivity;
import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.components.MenuDrawer;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.APIUtil;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.ranking.R;
import com.melvodor.lobi.sdk.utils.SDKBridge;
import com.melvodor.lobi.state.AdPlatformInfo;
import com.melvodor.lobi.state.InstallState;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class RankingActivity extends PathRoutedActivity {

	public static final String PATH_RANKING = "/ranking";

	/**
	 * Read only in loadRequest: PAGE_AD_RECOMMEND adds path "/recommends", and any other value
	 * leaves path unset.
	 */
	public static final String EXTRA_PAGE = "EXTRA_PAGE";
	public static final int PAGE_RANKING_LIST = 0;
	public static final int PAGE_AD_RECOMMEND = 1;

	/**
	 * Mapped to the ranking_type query parameter, defaulting to TYPE_ALL; a value outside 0..3
	 * sends no ranking_type at all.
	 */
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	public static final int TYPE_TODAY = 0;
	public static final int TYPE_WEEK = 1;
	public static final int TYPE_LAST_WEEK = 2;
	public static final int TYPE_ALL = 3;

	/**
	 * When present this overrides any path chosen from EXTRA_PAGE, e.g. id "42" sends path
	 * "/ranking?id=42".
	 */
	public static final String EXTRA_RANKING_ID = "EXTRA_RANKING_ID";

	/**
	 * RankingWebViewClient starts the image picker with this code, and onActivityResult acts only
	 * on results carrying it.
	 */
	static final int REQUEST_GALLERY = 1001;

	/**
	 * JavaScript URL from the page's gallery command, stored before the picker opens and loaded
	 * only after a successful icon upload; the failure paths that show a toast clear it so it
	 * cannot run later.
	 */
	String mRequestGalleryJsArgs = null;
	private DrawerLayout mDrawerLayout;
	private String mTitle = "";

	/**
	 * Set in onCreate; the web client passes it to the profile lookup callback.
	 */
	Context mContext;
	WebView mWebView = null;
	private ProgressDialog mProgress = null;
	/**
	 * Created at field initialisation and holding this activity, so bridge commands can reach the
	 * methods and fields below.
	 */
	private WebViewClient mWebViewClient = new RankingWebViewClient(this);

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the layout is set because it only reads the launching intent, shows toasts
		// and stores the bound flag.
		handleIntent();

		setContentView(R.layout.lobi_ranking_activity);

		this.mWebView = (WebView) findViewById(R.id.lobi_apps_webview);
		this.mWebView.setWebViewClient(this.mWebViewClient);
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		this.mWebView.setWebChromeClient(new WebChromeClient());
		this.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// The app cache gets a directory, but LOAD_NO_CACHE makes each page load come from the
		// network.
		this.mWebView.getSettings().setAppCachePath(this.getCacheDir().getAbsolutePath());
		this.mWebView.getSettings().setAppCacheEnabled(true);
		this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.mWebView.getSettings().setUserAgentString(APIUtil.getUserAgent());

		// Calls loadRequest only after the WebView is fully configured, either straight away or
		// once signup succeeds.
		this.signupIfNecessary();

		// The title and drawer must be assigned before setupActionBar, because setBackableState
		// reads both of them.
		this.mTitle = getResources().getString(R.string.lobi_sdk_menu_ranking);
		this.mDrawerLayout = MenuDrawer.setMenuDrawer(this, (DrawerLayout) findViewById(R.id.drawer_layout), (ViewGroup) findViewById(R.id.content_frame));
		this.mContext = this;
		setupActionBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only gallery results are handled; other request codes, and results that are not
		// RESULT_OK, change nothing.
		switch (requestCode) {
			case REQUEST_GALLERY:
				if (resultCode == RESULT_OK) {
					InputStream in = null;
					OutputStream out = null;
					File image = null;
					boolean needDelete = false;
					Cursor cursor = null;
					try {
						// Asks the media store for a real file path; a provider without one
						// returns null, and the stream is then copied instead.
						String[] columns = {MediaStore.Images.Media.DATA};
						ContentResolver resolver = getContentResolver();
						cursor = resolver.query(data.getData(), columns, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							String path = cursor.getString(0);
							// With no file path the content is copied into a cache file so that
							// updateUserIcon gets a File.
							if (path == null) {
								in = getInputStreamFromUri(this, data.getData());
								if (in == null) {
									boolean isJapanese = Locale.JAPAN.equals(Locale.getDefault());
									Toast.makeText(this, isJapanese ? "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"  : "Can't open image", Toast.LENGTH_SHORT).show();
									this.mRequestGalleryJsArgs = null;
									return;
								}

								// A plain file sitting where the cache directory belongs is
								// deleted first, so mkdir can then create the directory.
								File cacheDir = new File(this.getCacheDir(), "lobi-ranking");
								if (!cacheDir.isDirectory()) {
									cacheDir.delete();
								}

								if (!cacheDir.exists()) {
									cacheDir.mkdir();
								}
								// A random UUID name keeps this copy apart from any earlier copies
								// still in the directory.
								image = new File(cacheDir, UUID.randomUUID().toString());
								out = new FileOutputStream(image);
								byte[] buff = new byte[4096];
								int size = 0;
								// Copies in 4096-byte chunks until read returns -1 at end of
								// stream.
								while (-1 != (size = in.read(buff))) {
									out.write(buff, 0, size);
								}

								// Only this temporary copy is marked for deletion; a file reached
								// through a media store path is never deleted.
								needDelete = true;

								// Closed and nulled here so the finally block does not close them
								// a second time.
								in.close();
								in = null;
								out.close();
								out = null;
							} else {
								image = new File(path);
							}

							if (image.exists()) {
								// Final copies are needed so the anonymous callback can use them.
								final boolean deleteAfterUpload = needDelete;
								final File uploadedImage = image;
								showIndicator();
								LobiCoreAPI.updateUserIcon(image, new LobiCoreAPI.APICallback() {
									@Override
									public void onResult(int statusCode, JSONObject response) {
										hideIndicator();

										if (deleteAfterUpload) {
											uploadedImage.delete();
										}

										// A non-zero status is a failed upload: show a toast and
										// drop the pending script.
										if (statusCode != 0) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													boolean isJapanese = Locale.JAPAN.equals(Locale.getDefault());
													Toast.makeText(RankingActivity.this, isJapanese ? "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" : "update failed", Toast.LENGTH_SHORT).show();
												}
											});
											mRequestGalleryJsArgs = null;
											return;
										}
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// On success the saved script runs so the page can
												// react to the new icon.
												if (mRequestGalleryJsArgs != null) {
													mWebView.loadUrl(mRequestGalleryJsArgs);
													mRequestGalleryJsArgs = null;
												}
											}
										});
									}
								});
							} else {
								boolean isJapanese = Locale.JAPAN.equals(Locale.getDefault());
								Toast.makeText(this, isJapanese ? "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" : "Can't open image", Toast.LENGTH_SHORT).show();
								this.mRequestGalleryJsArgs = null;
							}
						}
					} catch (FileNotFoundException e) {
						boolean isJapanese = Locale.JAPAN.equals(Locale.getDefault());
						Toast.makeText(this, isJapanese ? "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"  : "Can't open image", Toast.LENGTH_SHORT).show();
						this.mRequestGalleryJsArgs = null;
					} catch (IOException e) {
						boolean isJapanese = Locale.JAPAN.equals(Locale.getDefault());
						Toast.makeText(this, isJapanese ? "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"  : "Can't open image", Toast.LENGTH_SHORT).show();
						this.mRequestGalleryJsArgs = null;
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {}
						}
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {}
						}
						if (cursor != null) {
							cursor.close();
						}
					}
				}
		}
	}

	/**
	 * A user with a non-empty token loads the page at once. Otherwise it signs up under the
	 * account name from AdPlatformInfo and shows the indicator. A failed signup ends in the
	 * connection alert, which finishes the activity.
	 */
	private void signupIfNecessary() {
		UserValue user = AccountDatastore.getCurrentUser();
		if (user != null && user.getToken().length() != 0) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadRequest();
				}
			});
			return;
		}

		AdPlatformInfo info = AdPlatformInfo.getInstance();
		this.showIndicator();
		LobiCoreAPI.signupWithBaseName(info.getAccountName(), new LobiCoreAPI.APICallback() {
			@Override
			public void onResult(int statusCode, JSONObject response) {
				if (statusCode != 0) {
					RankingActivity.showErrorAlert(RankingActivity.this);
					return;
				}

				RankingActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadRequest();
					}
				});
			}
		});
	}

	/**
	 * Starts in the menu (non-backable) state and adds a close button that finishes the activity.
	 */
	private void setupActionBar() {
		this.setBackableState(false, false);

		ActionBar actionBar = (ActionBar) findViewById(R.id.lobi_action_bar);
		ActionBar.Button close = new ActionBar.Button(this);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RankingActivity.this.finish();
			}
		});
		close.setIconImage(R.drawable.lobi_action_bar_close_selector);
		actionBar.addActionBarButtonWithSeparator(close);
	}

	/**
	 * In the backable state the back button asks the page's JavaScript bridge to go back through
	 * its own history, rather than using WebView.goBack. The menu state re-enables the drawer.
	 * Both branches call onResume directly to reapply the content alpha and the selected menu
	 * item.
	 */
	public void setBackableState(boolean isBackable, boolean animate) {
		ActionBar actionBar = (ActionBar) findViewById(R.id.lobi_action_bar);
		if (isBackable) {
			MenuDrawer.disableMenuDrawer(this.mDrawerLayout);
			ActionBar.BackableContent content = new ActionBar.BackableContent(this);
			actionBar.setContent(content);
			content.setText(this.mTitle);
			content.setOnBackButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RankingActivity.this.mWebView.loadUrl("javascript:helper.bridge.call(\"history:back\")");
				}
			});
			this.onResume();
			return;
		}
		if (!isBackable) {
			MenuDrawer.enableMenuDrawer(this.mDrawerLayout);
			ActionBar.MenuContent content = new ActionBar.MenuContent(this);
			actionBar.setContent(content);
			content.setText(this.mTitle);
			content.setOnMenuButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RankingActivity.this.mDrawerLayout.openDrawer(Gravity.START);
				}
			});
			this.onResume();
		}
	}

	/**
	 * setAlpha exists only from Honeycomb on, so older versions skip restoring full opacity; the
	 * ranking entry is then marked in the drawer menu.
	 */
	@Override
	public void onResume() {
		super.onResume();

		final ViewGroup content = (ViewGroup) findViewById(R.id.content_frame);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			content.setAlpha(1f);
		}
		MenuDrawer.setMenuItems(this.mDrawerLayout, R.id.lobi_popup_menu_ranking);
	}

	/**
	 * Needs a user with a non-empty token, and shows the closing error alert otherwise. The
	 * double-brace map reads user and installState from the enclosing method, so both must stay
	 * effectively final. For example, intent extras page 1, no ranking id and type 1 give path
	 * "/recommends" and ranking_type "week", plus the fixed version, platform and install fields.
	 */
	final void loadRequest() {
		UserValue user = AccountDatastore.getCurrentUser();
		InstallState installState = InstallState.getInstance();
		if (user ==null || user.getToken().length() == 0) {
			RankingActivity.showErrorAlert(this);
			return;
		}

		Map<String, String> params = new HashMap<String, String>() {{
			put("version", "4");
			put("platform", "android");
			put("token", user.getToken());
			put("lang", Locale.getDefault().getLanguage());
			put("install_id", installState.getInstallId());
			put("host_version", AdPlatformInfo.getAppVersion());
			put("bound", installState.isBound() ? "true" : "false");

			final Intent intent = getIntent();
			int page = intent.getIntExtra(EXTRA_PAGE, PAGE_RANKING_LIST);
			switch (page) {
				case PAGE_AD_RECOMMEND:
					put("path", "/recommends");
					break;

				default:
					break;
			}

			String rankingId = intent.getStringExtra(EXTRA_RANKING_ID);
			if (rankingId != null) {
				put("path", String.format("/ranking?id=%s", rankingId));
			}

			int type = intent.getIntExtra(EXTRA_TYPE, TYPE_ALL);
			switch (type) {
				case TYPE_TODAY:
					put("ranking_type", "today");
					break;

				case TYPE_WEEK:
					put("ranking_type", "week");
					break;

				case TYPE_LAST_WEEK:
					put("ranking_type", "last_week");
					break;

				case TYPE_ALL:
					put("ranking_type", "all");
					break;
			}
		}};
		// Ad platform parameters are added to the same map before it is turned into the query
		// string.
		AdApiClient.addAdPlatformParams(params);

		// The assembled URL is passed through ApiUrls.applyServerSetting before it is loaded.
		String url = ApiUrls.applyServerSetting(String.format("https://%s/ranking/?%s", "ranking.example", QueryUtil.buildQuery(params)));
		this.mWebView.loadUrl(url);
	}

	/**
	 * Uses the page-supplied "title" when params has one, else the built-in title. OK sends the
	 * typed name to updateUserName, and WebUrlLoadCallback gets the page script to run; Cancel
	 * does nothing.
	 */
	final void showChangeNameAlert(String script, Map<String, String> params) {
		String title = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		if (params != null) {
			title = params.get("title") == null ? title : params.get("title");
		}
		String cancel = getString(android.R.string.cancel);
		String ok = getString(android.R.string.ok);
		final EditText editText = new EditText(this);
		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editText.setMaxLines(1);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setView(editText);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = editText.getText().toString();
				showIndicator();
				LobiCoreAPI.updateUserName(name, new WebUrlLoadCallback(RankingActivity.this, script));
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Acts only on ACTION_VIEW intents whose scheme is the fixed prefix plus the client id. For
	 * host "bind", the "finished" path segment stores the bound flag and an "error" query shows
	 * that message as a toast. For host "external_bind" only the "error" query shows a toast.
	 * Every other case returns without effect.
	 */
	private void handleIntent() {
		final Intent intent = this.getIntent();
		final String action = intent.getAction();
		if (!Intent.ACTION_VIEW.equals(action)) {
			return;
		}

		final Uri uri = intent.getData();

		Log.v("nakamap-sdk", "intent-filter: " + uri);

		final AdPlatformInfo adInfo = AdPlatformInfo.getInstance();
		final String scheme = "nakamapapp-" + adInfo.getClientId();

		if (!scheme.equals(uri.getScheme())) {
			return;
		}

		final String host = uri.getHost();

		final Map<String, String> queryParams = QueryUtil.parseQuery(uri);

		if ("bind".equals(host)) {
			if ("finished".equals(uri.getLastPathSegment())) {
				TransactionDatastore.setKKValue("kKLRDBPropertyKey1", "bound", "1");
				return;
			}
			if (queryParams.containsKey("error")) {
				Toast.makeText(this, queryParams.get("error"), Toast.LENGTH_SHORT).show();
				return;
			}
		} else if ("external_bind".equals(host)) {
			if (queryParams.containsKey("error")) {
				Toast.makeText(this, queryParams.get("error"), Toast.LENGTH_SHORT).show();
				return;
			}

			if (queryParams.containsKey("service")) {
				return;
			}
		}
		return;
	}

	/**
	 * Starts binding in the companion native app when SDKBridge finds it installed, and otherwise
	 * shows its download dialog.
	 */
	final void bind() {
		final PackageManager pm = this.getPackageManager();
		if (SDKBridge.checkIfNakamapNativeAppInstalled(pm)) {
			SDKBridge.startBindingToNativeApp(this);
		} else {
			SDKBridge.showDownloadDialogForMenu(this);
		}
	}

	/**
	 * Records the app as awaiting install, with the client id, unless the package is already
	 * installed; the bridge passes the ad id as name.
	 */
	public static void startInstallation(String name, String pkg) {
		if (AdPlatformInfo.isPackageInstalled(pkg)) {
			return;
		}
		AdPlatformInfo info = AdPlatformInfo.getInstance();
		TransactionDatastore.setAdWaitingApp(name, pkg, info.getClientId(), false);
	}

	/**
	 * Scans all launcher activities and launches the first one whose package matches
	 * case-insensitively. If none matches, or any exception is thrown, it opens the package's
	 * store page instead.
	 */
	public static void startApplication(Context context, String packageName) {
		try {
			Intent checkIntent = new Intent("android.intent.action.MAIN");
			checkIntent.addCategory("android.intent.category.LAUNCHER");
			checkIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			List<?> l = context.getPackageManager().queryIntentActivities(checkIntent, 0);
			Iterator<?> i = l.iterator();
			while (i.hasNext()) {
				ResolveInfo ri = (ResolveInfo) i.next();
				if (!ri.activityInfo.packageName.equalsIgnoreCase(packageName)) {
					continue;
				}
				launchComponent(context, ri.activityInfo.packageName, ri.activityInfo.name);
				return;
			}

			showInMarket(context, packageName);
		} catch (Exception e) {
			showInMarket(context, packageName);
		}
	}

	private static void launchComponent(Context context, String packageName, String className) {
		Intent i = new Intent("android.intent.action.MAIN");
		i.addCategory("android.intent.category.LAUNCHER");
		i.setComponent(new ComponentName(packageName, className));
		// FLAG_ACTIVITY_NEW_TASK lets this start work even when context is not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	private static void showInMarket(Context context, String packageName) {
		String url = String.format("market://details?id=%s", packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Posts to the UI thread so API callbacks can call it. The alert cannot be cancelled, and its
	 * OK button finishes the activity. The built-in message is kept for a Japanese locale and
	 * replaced by an English one otherwise.
	 */
	static void showErrorAlert(final Activity activity)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String message = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
				if (!Locale.JAPAN.equals(Locale.getDefault())) {
					message = "Connection error";
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setMessage(message);
				dialog.setCancelable(false);
				dialog.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Keeps at most one dialog: while mProgress is set, further calls do nothing. Because the
	 * dialog can be cancelled, mProgress stays set after the user dismisses it until hideIndicator
	 * clears it.
	 */
	final void showIndicator() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (RankingActivity.this.mProgress == null) {
					RankingActivity.this.mProgress = new ProgressDialog(RankingActivity.this);
					RankingActivity.this.mProgress.setMessage("loading...");
					RankingActivity.this.mProgress.setCancelable(true);
					RankingActivity.this.mProgress.show();
				}
			}
		});
	}

	/**
	 * Always clears the reference, even when the dialog is no longer showing, so the next
	 * showIndicator can create a new one.
	 */
	final void hideIndicator() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (RankingActivity.this.mProgress != null && RankingActivity.this.mProgress.isShowing()) {
					RankingActivity.this.mProgress.dismiss();
				}
				RankingActivity.this.mProgress = null;
			}
		});
	}

	/**
	 * A URI without a scheme is read as a plain file path; any other URI is opened through the
	 * ContentResolver.
	 */
	public static InputStream getInputStreamFromUri(Context context, Uri uri) throws FileNotFoundException {
		if (uri.getScheme() == null) {
			return new FileInputStream(uri.getPath());
		}

		ContentResolver resolver = context.getContentResolver();
		return resolver.openInputStream(uri);
	}
}
