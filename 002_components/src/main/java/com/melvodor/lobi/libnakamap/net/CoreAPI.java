package com.melvodor.lobi.libnakamap.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melvodor.lobi.ads.ApiRequest;
import com.melvodor.lobi.ads.ApiUrls;
import com.melvodor.lobi.ads.QueryUtil;
import com.melvodor.lobi.libnakamap.components.CustomProgressDialog;
import com.melvodor.lobi.libnakamap.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The core's group and chat calls. Each runs on the shared request threads; its callback gets the
 * reply as the APIRes type of the call, or onError with the HTTP status of a refusal (ApiRequest's
 * code when no status came back: 100 network, 101 body) and the server's message.
 */
public class CoreAPI {

    private static final String TAG = "CoreAPI";

    /**
     * Receives one call's result on a request thread. With a context, an error's message is also
     * shown to the user; with a progress dialog, the dialog is dismissed when the call ends.
     */
    public static class DefaultAPICallback {

        private final Context mContext;

        private CustomProgressDialog mProgress;

        public DefaultAPICallback(Context context) {
            mContext = context;
        }

        public void setProgress(CustomProgressDialog progress) {
            mProgress = progress;
        }

        void end() {
            final CustomProgressDialog progress = mProgress;
            if (progress != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
            }
        }

        public void onResponse(Object response) {
        }

        public void onError(int code, final String message) {
            Log.w(TAG, "error " + code + ": " + message);
            if (mContext != null && message != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        /**
         * A failure without a status: reported as ApiRequest's body error, 101.
         */
        public void onError(Throwable error) {
            onError(101, String.valueOf(error));
        }

        public void runOnUiThread(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** token, uid: the user's profile */
    public static void getUserV2(Map<String, String> params, DefaultAPICallback callback) {
        call(0, "1/user/" + params.get("uid"), params, null, APIRes.GetUserV2.class, callback);
    }

    /** token, uid */
    public static void getGroup(Map<String, String> params, DefaultAPICallback callback) {
        call(0, "1/group/" + params.get("uid"), params, null, APIRes.GetGroup.class, callback);
    }

    /** token, group_ex_id */
    public static void getGroupWithExIdV2(Map<String, String> params, DefaultAPICallback callback) {
        call(0, "1/ex_group", params, null, APIRes.GetGroup.class, callback);
    }

    /** token, group_ex_id, name (makes the group when the id is new) */
    public static void postGroupJoinWithExId(Map<String, String> params, DefaultAPICallback callback) {
        call(1, "1/ex_group/join", params, null, APIRes.PostGroupJoinWithExId.class, callback);
    }

    /** token, uid */
    public static void postGroupJoinWithGroupUidV2(Map<String, String> params, DefaultAPICallback callback) {
        call(1, "1/group/" + params.get("uid") + "/join", params, null, APIRes.PostGroupJoinWithGroupUid.class, callback);
    }

    /** token, uid; reading a group's chats marks them read for a member */
    public static void getChats(Map<String, String> params, DefaultAPICallback callback) {
        call(0, "1/group/" + params.get("uid") + "/chats", params, null, APIRes.GetChats.class, callback);
    }

    /** token, uid, message; an image file under "image" */
    public static void postChat(Map<String, String> params, Map<String, File> files, DefaultAPICallback callback) {
        call(1, "1/group/" + params.get("uid") + "/chats", params, files, APIRes.PostChat.class, callback);
    }

    /** token, category (the root without it), page (the first without it) */
    public static void getPublicGroupsTree(Map<String, String> params, DefaultAPICallback callback) {
        call(0, "1/public_groups/tree", params, null, APIRes.GetPublicGroupsTree.class, callback);
    }

    /** token, q, category (every public group without it) */
    public static void getPublicGroupsSearch(Map<String, String> params, DefaultAPICallback callback) {
        call(0, "1/public_groups/search", params, null, APIRes.GetPublicGroupsSearch.class, callback);
    }

    /** token: the user's unread notifications */
    public static void getNotifications(Map<String, String> params, DefaultAPICallback callback) {
        call(0, "1/me/notifications", params, null, APIRes.GetNotifications.class, callback);
    }

    public static ExecutorService getExecutorService() {
        return ApiRequest.executor;
    }

    /**
     * Sends one request on the request threads (0 GET, with the params in the query; 1 POST).
     */
    public static void send(final int method, final String path, final Map<String, String> params,
            final Map<String, File> files, final ApiRequest.ResponseCallback callback) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                request(method, path, params, files, callback);
            }
        });
    }

    /**
     * Sends one request on the calling thread; the callback has its answer when this returns.
     */
    static void request(int method, String path, Map<String, String> params, Map<String, File> files,
            ApiRequest.ResponseCallback callback) {
        final String url = ApiUrls.getApiUrl(path);
        ApiRequest.request(method, method == 0 ? url + "?" + QueryUtil.buildQuery(params) : url, params, files, callback);
    }

    private static void call(int method, String path, Map<String, String> params, Map<String, File> files,
            final Class<?> reply, final DefaultAPICallback callback) {
        send(method, path, params, files, answer(reply, callback));
    }

    /**
     * Hands a reply to the callback as the given APIRes type, or its refusal to onError.
     */
    static ApiRequest.ResponseCallback answer(final Class<?> reply, final DefaultAPICallback callback) {
        return new ApiRequest.DefaultCallback() {
            private int mStatus;

            @Override
            public void onStatus(int status) {
                mStatus = status;
            }

            @Override
            public void onResult2(int res, JSONObject data) {
                callback.end();
                if (res != 0) {
                    final JSONArray error = data == null ? null : data.optJSONArray("error");
                    callback.onError(mStatus != 0 ? mStatus : res, error == null ? null : error.optString(0));
                    return;
                }
                final Object response;
                try {
                    response = reply.getConstructor(JSONObject.class).newInstance(data);
                } catch (ReflectiveOperationException e) {
                    // A reply without the fields its type reads.
                    callback.onError(e.getCause() != null ? e.getCause() : e);
                    return;
                }
                callback.onResponse(response);
            }
        };
    }
}
