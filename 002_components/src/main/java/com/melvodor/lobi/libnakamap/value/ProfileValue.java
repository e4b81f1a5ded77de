package com.melvodor.lobi.libnakamap.value;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's profile as the server gives it: the user, and the user's rankings, each with
 * ranking{id,name,icon} and order{rank} (no rank when the user is not ranked).
 */
public class ProfileValue {

    private final UserValue mUser;

    private final JSONArray mRankings;

    public ProfileValue(JSONObject json) {
        mUser = new UserValue(json.optJSONObject("user"));
        final JSONArray rankings = json.optJSONArray("rankings");
        mRankings = rankings == null ? new JSONArray() : rankings;
    }

    public UserValue getUserValue() {
        return mUser;
    }

    public JSONArray getRankings() {
        return mRankings;
    }
}
