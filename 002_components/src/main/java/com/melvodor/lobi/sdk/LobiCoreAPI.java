package com.melvodor.lobi.sdk;

import com.melvodor.lobi.ads.ApiRequest;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.value.UserValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The account calls. Each runs on the shared request executor; the callback gets the codes that
 * ApiRequest.request documents: 0 success, 100 network, 101 server or body, 102 refused.
 */
public class LobiCoreAPI {

    public interface APICallback {

        void onResult(int code, JSONObject response);
    }

    /**
     * Creates an account on the server under the given name and stores it as the current, default
     * user.
     */
    public static void signupWithBaseName(final String baseName, final APICallback callback) {
        LobiCore.assertSetup();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("name", baseName);
        params.put("client_id", LobiCore.sharedInstance().getClientId());
        post("1/signup", params, null, new JSONObject(), callback);
    }

    /**
     * Returns true, after reporting the error to callback, when no user is signed in.
     */
    public static boolean callbackErrorIfCurrentUserNotSet(APICallback callback) {
        return !ApiRequest.ensureLoggedIn(callback);
    }

    public static void updateUserName(final String name, final APICallback callback) {
        final Map<String, String> params = currentUserParams(callback);
        if (params != null) {
            params.put("name", name);
            post("1/me/name", params, null, AccountDatastore.getCurrentUser().toJSON(), callback);
        }
    }

    public static void updateUserIcon(final File icon, final APICallback callback) {
        final Map<String, String> params = currentUserParams(callback);
        if (params != null) {
            final Map<String, File> files = new HashMap<String, File>();
            files.put("icon", icon);
            post("1/me/icon", params, files, AccountDatastore.getCurrentUser().toJSON(), callback);
        }
    }

    /**
     * The current user's token as request parameters, or null after reporting that no user is
     * signed in.
     */
    private static Map<String, String> currentUserParams(final APICallback callback) {
        LobiCore.assertSetup();
        if (callbackErrorIfCurrentUserNotSet(callback)) {
            return null;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", AccountDatastore.getCurrentUser().getToken());
        return params;
    }

    /**
     * Posts, and on success stores the reply's user fields over the given stored fields as the
     * current user.
     */
    private static void post(final String path, final Map<String, String> params, final Map<String, File> files,
            final JSONObject stored, final APICallback callback) {
        CoreAPI.send(1, path, params, files, new ApiRequest.DefaultCallback() {
            @Override
            public void onResult2(int res, JSONObject data) {
                if (res == 0) {
                    try {
                        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                            final String key = keys.next();
                            stored.put(key, data.get(key));
                        }
                        if (!stored.has("default")) {
                            stored.put("default", true);
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    AccountDatastore.setCurrentUser(new UserValue(stored));
                }
                callback.onResult(res, data);
            }
        });
    }
}
