package com.melvodor.lobi.libnakamap.datastore;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvodor.lobi.libnakamap.value.CategoryValue;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.sdk.LobiCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's key-value store, kept in the app's storage: plain values, and values under two keys
 * (a table and a key).
 */
public class TransactionDatastore {

    public static void setKKValue(String key1, String key2, Object value) {
        write(preferences("kk_" + key1).edit(), key2, value).commit();
    }

    public static Object getKKValue(String key1, String key2) {
        return getKKValue(key1, key2, null);
    }

    public static Object getKKValue(String key1, String key2, Object defaultValue) {
        return read(preferences("kk_" + key1), key2, defaultValue);
    }

    public static Map getKKValues(String key1) {
        return preferences("kk_" + key1).getAll();
    }

    public static void setValue(String key, Object value) {
        write(preferences("values").edit(), key, value).commit();
    }

    public static Object getValue(String key) {
        return read(preferences("values"), key, null);
    }

    public static void deleteValue(String key) {
        preferences("values").edit().remove(key).commit();
    }

    /**
     * Keeps the group's detail for the user (by the user's uid), under the group's uid.
     */
    public static void setGroupDetail(GroupDetailValue detail, String userUid) {
        setKKValue("group_details_" + userUid, detail.getUid(), detail.toJSON().toString());
    }

    public static GroupDetailValue getGroupDetail(String groupUid, String userUid) {
        final JSONObject json = json(getKKValue("group_details_" + userUid, groupUid));
        return json == null ? null : new GroupDetailValue(json);
    }

    /**
     * Every group detail kept for the user.
     */
    public static List<GroupDetailValue> getGroupDetails(String userUid) {
        final List<GroupDetailValue> details = new ArrayList<GroupDetailValue>();
        for (Object stored : getKKValues("group_details_" + userUid).values()) {
            details.add(new GroupDetailValue(json(stored)));
        }
        return details;
    }

    /**
     * Keeps the category for the user (by the user's uid), under the category's type.
     */
    public static void setCategory(CategoryValue category, String userUid) {
        setKKValue("categories_" + userUid, category.getType(), category.toJSON().toString());
    }

    public static void deleteCategories(String type, String userUid) {
        preferences("kk_categories_" + userUid).edit().remove(type).commit();
    }

    /**
     * The user's category of that type, or null when none is kept.
     */
    public static CategoryValue getCategory(String type, String userUid) {
        final JSONObject json = json(getKKValue("categories_" + userUid, type));
        return json == null ? null : new CategoryValue(json);
    }

    private static JSONObject json(Object stored) {
        try {
            return stored == null ? null : new JSONObject((String) stored);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps an app that an ad sent the user to install, under its package, with the ad's name,
     * the client id of the game that sent it and whether it is installed.
     */
    public static void setAdWaitingApp(String name, String packageName, String clientId, boolean installed) {
        try {
            setKKValue("kKLRDBAdWaitingAppKey1", packageName,
                    new JSONObject().put("name", name).put("client_id", clientId).put("installed", installed).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static SharedPreferences preferences(String name) {
        return LobiCore.sharedInstance().getContext().getSharedPreferences("lobi_" + name, Context.MODE_PRIVATE);
    }

    static Object read(SharedPreferences preferences, String key, Object defaultValue) {
        final Object value = preferences.getAll().get(key);
        return value == null ? defaultValue : value;
    }

    static SharedPreferences.Editor write(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Integer) {
            return editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            return editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            return editor.putBoolean(key, (Boolean) value);
        }
        return editor.putString(key, value == null ? null : value.toString());
    }
}
