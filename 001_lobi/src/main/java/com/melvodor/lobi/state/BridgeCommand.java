/*
 * Turns a nakamapbridge URL from the web view into a numeric command code, an optional parameter
 * map and an optional javascript: URL to run back in the page. The host names the action; any
 * other scheme or an unknown action leaves code 0 with no params or script. Some actions act
 * during parse: clicked starts click tracking, copy writes the clipboard, and storage_set writes
 * the JavaScript storage group that storage_retrive reads back. Replies call helper.bridge.call
 * with the action name and the page's referrer joined by @.
 */
package com.melvodor.lobi.state;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;

import com.melvodor.lobi.ads.AdApiClient;
import com.melvodor.lobi.ads.QueryUtil;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.LobiCoreAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "nakamapbridge://"を解析する
 */
public class BridgeCommand {
    /**
     * Maps action names to command codes; state_changed is 15 and user_profile 16, so the codes do
     * not follow listing order.
     */
    private static final Map commandCodes = new HashMap() {
        {
            put("check_installed", 1);
            put("install", 2);
            put("install_or_launch", 3);
            put("clicked", 4);
            put("back", 5);
            put("copy", 6);
            put("state_changed", 15);
            put("storage_set", 7);
            put("storage_retrive", 8);
            put("close", 9);
            put("bind", 10);
            put("update_profile_icon", 11);
            put("update_profile_name", 12);
            put("open_url", 13);
            put("close_loading", 14);
            put("user_profile", 16);
        }
    };

    private int command;
    private Map params;
    private String script;

    public final static BridgeCommand parse(final String url) {
        final Uri uri = Uri.parse(url);
        final BridgeCommand cmd = new BridgeCommand();
        cmd.command = 0;

        final String scheme = uri.getScheme();
        final String action = uri.getHost();
        if ("nakamapbridge".equals(scheme)) {
            // A linear scan that takes the code of the entry equal to the host; a null host
            // matches none.
            for (Object e : commandCodes.entrySet()) {
                final Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)e;
                if (entry.getKey().equals(action)) {
                    cmd.command = entry.getValue();
                    break;
                }
            }

            // Codes 5, 10 and 14 do no work here and leave params and script null, so callers act
            // on the code alone.
            switch (cmd.command) {
            case 1:  // check_installed
                cmd.script = buildCheckInstalledScript(uri);
                break;

            case 2:  // install
                cmd.params = QueryUtil.parseQuery(uri);
                break;

            case 3:  // install_or_launch
                cmd.params = QueryUtil.parseQuery(uri);
                break;

            case 4: {  // clicked
                final Map params = QueryUtil.parseQuery(uri);
                final String adId = (String) params.get("ad_id");
                if (adId != null && adId.length() != 0) {
                    // The result is discarded; tracking runs on the executor and parse does not
                    // wait for it.
                    AdApiClient.trackAdClick(adId, new LobiCoreAPI.APICallback() {
                        public void onResult(int statusCode, JSONObject response) {
                        }
                    });
                }
                break;
            }
            case 5:  // back
            	break;
            case 6: {  // copy
                // copy text to clipboard
                final Map params = QueryUtil.parseQuery(uri);
                final String text = (String) params.get("text");
                // A query without text passes null as the clipboard text.
                copyToClipboard(LobiCore.sharedInstance().getContext(), text);
                break;
            }
            case 7:  // storage_set
                // This is only a side effect; the command returns no params or script.
                storeStorageValue(uri);
                break;

            case 8:  // storage_retrive
                cmd.script = buildStorageUpdateScript(uri);
                break;

            case 9: // close
                cmd.params = QueryUtil.parseQuery(uri);
                break;

            case 10:  // bind
                break;

            case 11: { // update_profile_icon
                final Map params = QueryUtil.parseQuery(uri);
                // String.valueOf turns a missing referrer into the text null, which gives
                // updated_profile@null.
                cmd.script = String.format("javascript:helper.bridge.call(\"updated_profile@%s\")", toScriptStringContent(String.valueOf(params.get("referrer"))));
                break;
            }
            case 12: {  // update_profile_name
                final Map params = QueryUtil.parseQuery(uri);
                cmd.script = String.format("javascript:helper.bridge.call(\"updated_profile@%s\")", toScriptStringContent(String.valueOf(params.get("referrer"))));
                // Unlike the icon update, the name update also returns its parsed params.
                cmd.params = params;
                break;
            }
            case 13: // open_url
                cmd.params = QueryUtil.parseQuery(uri);
            	break;
            
            case 15: // state_changed
                cmd.params =  QueryUtil.parseQuery(uri);
                break;

            case 16: // user_profile
                cmd.params =  QueryUtil.parseQuery(uri);
                break;
            }
        }

        return cmd;
    }

    public int getCommand() {
        return command;
    }

    /**
     * Null for commands whose case sets no params.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public String getScript() {
        return script;
    }

    /**
     * Answers check_installed: ads holds a JSON array of objects with ad_id and package, and each
     * object yields its ad_id with is_installed for its package.
     */
    private final static String buildCheckInstalledScript(final Uri uri) {
        final Map params = QueryUtil.parseQuery(uri);
        final String referrer = toScriptStringContent(params.get("referrer") != null ? (String) params.get("referrer") : "");
        // Uri.decode runs over a value that parseQuery has already decoded.
        final String ads = Uri.decode((String) params.get("ads"));

        try {
            final JSONArray results = new JSONArray();

            final JSONArray ary = new JSONArray(ads);
            final int length = ary.length();
            for (int i = 0; i < length; i++) {
                // Entries that are not JSON objects are skipped.
                final JSONObject obj = ary.optJSONObject(i);
                if (obj != null) {
                    final String packageAdid = obj.optString("ad_id");
                    final String packageName = obj.optString("package");
                    if (packageAdid != null && packageName != null) {
                        final JSONObject result = new JSONObject();
                        result.put("ad_id", packageAdid);
                        result.put("is_installed", AdPlatformInfo.isPackageInstalled(packageName));
                        results.put(result);
                    }
                }
            }
            if (results.length() > 0) {
                // For one installed package this produces a call like check_installed@ref,
                // [{"ad_id":"a1","is_installed":true}], with key order as JSONObject writes it.
                return String.format("javascript:helper.bridge.call(\"check_installed@%s\", %s)", referrer, escapePercent(results.toString()));
            }

            // No entries, or an empty ads array, still answers with an empty list.
            return String.format("javascript:helper.bridge.call(\"check_installed@%s\", [])", referrer);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on a JSONException, such as when ads does not parse as a JSON array; the command
        // then has no script.
        return null;
    }

    /**
     * Answers storage_retrive with every stored pair as an object literal whose keys and values
     * are JSON-quoted, such as {"k" : "v"}; an empty store gives {}.
     */
    private final static String buildStorageUpdateScript(final Uri uri) {
        final Map params = QueryUtil.parseQuery(uri);
        final String referrer = toScriptStringContent(params.get("referrer") != null ? (String) params.get("referrer") : "");

        final Map values = TransactionDatastore.getKKValues("kKLRDBJavaScriptStorageKey1");

        final StringBuffer buffer = new StringBuffer();

        for (Object object : values.entrySet()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) object;
            buffer.append(String.format("%s : %s,", JSONObject.quote(entry.getKey()), JSONObject.quote(entry.getValue())));
        }
        if (buffer.length() >= 1) {
            // Drops the trailing comma after the last pair.
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return String.format("javascript:helper.bridge.call(\"storage_update@%s\", {%s})", referrer, escapePercent(buffer.toString()));
    }

    /**
     * JSON-quotes the text and strips the outer quotes so it can sit inside a script string: a"b
     * becomes a\"b.
     */
    private static String toScriptStringContent(final String text) {
        final String quoted = JSONObject.quote(text);
        return escapePercent(quoted.substring(1, quoted.length() - 1));
    }

    private static String escapePercent(final String text) {
        return text.replace("%", "\\u0025");
    }

    private final static void storeStorageValue(final Uri uri) {
        // Uses the same decoding as the other parsers, so key and value arrive decoded.
        final Map params = QueryUtil.parseQuery(uri, true);
        final String key = (String) params.get("key");
        final String value = (String) params.get("value");
        // A missing key or value stores nothing.
        if (key != null && value != null) {
            TransactionDatastore.setKKValue("kKLRDBJavaScriptStorageKey1", 
                    key, 
                    value);
        }
    }

    @SuppressLint("NewApi")
    public static void copyToClipboard(final Context context, final String str) {
        // Below API 11 the older text clipboard is used; later versions get a plain-text ClipData
        // labelled lobi.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            final ClipboardManager cb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cb.setText(str);
        }
        else {
            final android.content.ClipboardManager cb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cb.setPrimaryClip(ClipData.newPlainText("lobi", str));
        }
    }
}
