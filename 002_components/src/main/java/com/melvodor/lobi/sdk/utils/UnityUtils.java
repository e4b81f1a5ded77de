package com.melvodor.lobi.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.melvodor.lobi.sdk.LobiCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the Unity bridges share: the setup check and the JSON messages sent back through Unity's
 * UnitySendMessage. Unity is reached by class name, so the SDK runs without it.
 */
public class UnityUtils {

    private static final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";

    private static final String TAG = "UnityUtils";

    public static void checkSetup() {
        LobiCore.assertSetup();
    }

    /**
     * {"id": requestId, "result": result}
     */
    public static String defaultSuccessMessage(String requestId, int result) {
        return message(requestId, result, null, null);
    }

    /**
     * {"id": requestId, "result": result, "response": the reply}
     */
    public static String successMessage(String requestId, int result, JSONObject json) {
        return message(requestId, result, "response", json);
    }

    /**
     * {"id": requestId, "result": result, "error": the reply's error}
     */
    public static String errorMessage(String requestId, int result, JSONObject json) {
        return message(requestId, result, "error", json == null ? null : json.opt("error"));
    }

    private static String message(String requestId, int result, String key, Object value) {
        final JSONObject message = new JSONObject();
        try {
            message.put("id", requestId);
            message.put("result", result);
            if (key != null) {
                message.put(key, value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return message.toString();
    }

    public static void unitySendMessage(String objectName, String methodName, String message) {
        try {
            Class.forName(UNITY_PLAYER).getMethod("UnitySendMessage", String.class, String.class, String.class)
                    .invoke(null, objectName, methodName, message);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "not a Unity game: " + objectName + "." + methodName + " " + message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Brings the game's Unity activity back to the front.
     */
    public static void startUnityPlayerActivity() {
        final Activity activity;
        try {
            activity = (Activity) Class.forName(UNITY_PLAYER).getField("currentActivity").get(null);
        } catch (ClassNotFoundException e) {
            return;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (activity != null) {
            final Intent intent = new Intent(activity, activity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }
}
