/*
 * Holds a user's fields, read once from server JSON, and carries them between components: toJSON
 * writes the same keys the constructor reads, and the Parcelable pair sends that JSON as one
 * string and parses it back into a new instance.
 */
package com.melvodor.lobi.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the game as the server gives it: uid, name, icon and, for an account of this device,
 * its token, whether it is the default account and the game it belongs to ("app").
 */
public class UserValue implements Parcelable {

    private final String mUid;

    private final String mToken;

    private final String mName;

    private final String mIcon;

    private final boolean mDefault;

    private final JSONObject mApp;

    /**
     * Missing keys give empty strings and false, and mApp is null when "app" is absent or is not a
     * JSON object.
     */
    public UserValue(JSONObject json) {
        mUid = json.optString("uid");
        mToken = json.optString("token");
        mName = json.optString("name");
        mIcon = json.optString("icon");
        mDefault = json.optBoolean("default");
        mApp = json.optJSONObject("app");
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public boolean isDefault() {
        return mDefault;
    }

    /**
     * An absent app falls back to an empty JSONObject, so callers always get an AppValue, never
     * null.
     */
    public AppValue getApp() {
        return new AppValue(mApp == null ? new JSONObject() : mApp);
    }

    public JSONObject toJSON() {
        final JSONObject json = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so a user without an app is
            // written without "app" and reads back with mApp null again.
            json.put("uid", mUid).put("token", mToken).put("name", mName).put("icon", mIcon).put("default", mDefault).put("app", mApp);
        } catch (JSONException e) {
            // A JSONException here would mean the fields could not be written at all, which is a
            // programming error rather than bad input.
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only this one string is written, so any field added must also go through toJSON and the
        // constructor to survive parcelling.
        dest.writeString(toJSON().toString());
    }

    public static final Parcelable.Creator<UserValue> CREATOR = new Parcelable.Creator<UserValue>() {
        @Override
        public UserValue createFromParcel(Parcel source) {
            try {
                return new UserValue(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public UserValue[] newArray(int size) {
            return new UserValue[size];
        }
    };
}
