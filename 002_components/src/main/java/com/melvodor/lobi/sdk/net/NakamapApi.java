package com.melvodor.lobi.sdk.net;

import android.text.TextUtils;

import com.melvodor.lobi.ads.ApiRequest;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.sdk.LobiCoreAPI;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat calls by external ids, as the current user. The callback gets ApiRequest's codes (0
 * success, 100 network, 101 server or body, 102 refused with {"error":[message]}) and the reply.
 */
public class NakamapApi {

    /** Replies the group (uid, name, members, ...); the same group each time for the same pair. */
    public static void create1on1GroupWithUserExternalId(String userExId, LobiCoreAPI.APICallback callback) {
        request(1, "1/1on1", null, callback, "user_ex_id", userExId);
    }

    public static void updateGroupWithExternalID(String groupExId, String name, String description, LobiCoreAPI.APICallback callback) {
        request(1, "1/ex_group/update", null, callback, "group_ex_id", groupExId, "name", name, "description", description);
    }

    public static void deleteGroupWithExternalID(String groupExId, LobiCoreAPI.APICallback callback) {
        request(1, "1/ex_group/delete", null, callback, "group_ex_id", groupExId);
    }

    public static void joinGroupWithExternalID(String groupExId, String name, LobiCoreAPI.APICallback callback) {
        request(1, "1/ex_group/join", null, callback, "group_ex_id", groupExId, "name", name);
    }

    public static void partGroupWithExternalID(String groupExId, LobiCoreAPI.APICallback callback) {
        request(1, "1/ex_group/part", null, callback, "group_ex_id", groupExId);
    }

    public static void addUsersWithExternalIDs(String groupExId, List<String> userExIds, LobiCoreAPI.APICallback callback) {
        request(1, "1/ex_group/members", null, callback, "group_ex_id", groupExId, "user_ex_ids", TextUtils.join(",", userExIds));
    }

    public static void kickUserWithExternalID(String groupExId, String userExId, LobiCoreAPI.APICallback callback) {
        request(1, "1/ex_group/kick", null, callback, "group_ex_id", groupExId, "user_ex_id", userExId);
    }

    public static void changeLeaderWithExternalID(String groupExId, String userExId, LobiCoreAPI.APICallback callback) {
        request(1, "1/ex_group/leader", null, callback, "group_ex_id", groupExId, "user_ex_id", userExId);
    }

    public static void addFriendsWithExternalIDs(List<String> userExIds, LobiCoreAPI.APICallback callback) {
        request(1, "1/me/friends", null, callback, "user_ex_ids", TextUtils.join(",", userExIds));
    }

    public static void removeFriendWithExternalID(String userExId, LobiCoreAPI.APICallback callback) {
        request(1, "1/me/friends/remove", null, callback, "user_ex_id", userExId);
    }

    public static void unlockStamp(String stampId, LobiCoreAPI.APICallback callback) {
        request(1, "1/me/stamps/unlock", null, callback, "stamp_id", stampId);
    }

    /** Replies {"stamp_id": id, "unlocked": whether it is unlocked for the user}. */
    public static void askStampUnlocked(String stampId, LobiCoreAPI.APICallback callback) {
        request(0, "1/me/stamps", null, callback, "stamp_id", stampId);
    }

    /** Replies {"count": the user's unread chats in the group}. */
    public static void getUnreadChatCountWithExternalID(String groupExId, LobiCoreAPI.APICallback callback) {
        request(0, "1/ex_group/unread", null, callback, "group_ex_id", groupExId);
    }

    /**
     * Posts the text, with the image when the file exists (a path to no file posts the text
     * alone).
     */
    public static void postChatWithGroupExternalId(String groupExId, String message, File image, LobiCoreAPI.APICallback callback) {
        Map<String, File> files = null;
        if (image != null && image.isFile()) {
            files = new HashMap<String, File>();
            files.put("image", image);
        }
        request(1, "1/ex_group/chats", files, callback, "group_ex_id", groupExId, "message", message);
    }

    /**
     * Sends the current user's token and the given fields (a null value is left out) to the API
     * path, 0 GET or 1 POST, and hands the result to callback.
     */
    public static void request(int method, String path, Map<String, File> files, final LobiCoreAPI.APICallback callback,
            String... fields) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", AccountDatastore.getCurrentUser().getToken());
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                params.put(fields[i], fields[i + 1]);
            }
        }
        CoreAPI.send(method, path, params, files, new ApiRequest.DefaultCallback() {
            @Override
            public void onResult2(int res, JSONObject data) {
                callback.onResult(res, data);
            }
        });
    }
}
