/*
 * Keeps the device's accounts as a JSON array string under "users" and the current uid under
 * "current_uid", in the "account" preferences from TransactionDatastore. Each read parses the
 * array again into new UserValue objects, and setCurrentUser rewrites the whole array. getValue
 * and setValue keep other keys in the same preferences through TransactionDatastore's typed read
 * and write, so they must avoid these two keys.
 */
package com.melvodor.lobi.libnakamap.datastore;

import android.content.SharedPreferences;

import com.melvodor.lobi.libnakamap.value.UserValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts of this device and the current one, kept in the app's storage.
 */
public class AccountDatastore {

    private static final String USERS = "users";

    private static final String CURRENT_UID = "current_uid";

    public static synchronized UserValue getCurrentUser() {
        // With no stored uid, or a uid that is not among the users, no user matches and the method
        // returns null.
        final String uid = preferences().getString(CURRENT_UID, null);
        for (UserValue user : getUsers()) {
            if (user.getUid().equals(uid)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Stores the user (replacing the stored one with its uid) and makes it the current user.
     */
    public static synchronized void setCurrentUser(UserValue user) {
        // The new user goes first and stored users with the same uid are skipped. After this call
        // the current user heads the list and each uid appears once.
        final JSONArray users = new JSONArray();
        users.put(user.toJSON());
        for (UserValue stored : getUsers()) {
            if (!stored.getUid().equals(user.getUid())) {
                users.put(stored.toJSON());
            }
        }
        // Both keys change in one edit, and commit writes them before returning.
        preferences().edit().putString(USERS, users.toString()).putString(CURRENT_UID, user.getUid()).commit();
    }

    public static synchronized List<UserValue> getUsers() {
        final List<UserValue> users = new ArrayList<UserValue>();
        try {
            // A missing key parses as "[]" and gives an empty list; stored text that is not a
            // valid array of objects becomes an IllegalStateException.
            final JSONArray array = new JSONArray(preferences().getString(USERS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                users.add(new UserValue(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return users;
    }

    public static Object getValue(String key, Object defaultValue) {
        return TransactionDatastore.read(preferences(), key, defaultValue);
    }

    public static void setValue(String key, Object value) {
        TransactionDatastore.write(preferences().edit(), key, value).commit();
    }

    private static SharedPreferences preferences() {
        return TransactionDatastore.preferences("account");
    }
}
