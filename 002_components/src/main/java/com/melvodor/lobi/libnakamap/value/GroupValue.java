package com.melvodor.lobi.libnakamap.value;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group as the server's group replies give it: the fields of GroupDetailValue, and its members
 * (user JSON objects under "members"), and in the fuller reply its join conditions (an object
 * under "join_conditions": type, and analytics_token for an authorized group).
 */
public class GroupValue {

    private final JSONObject mJson;

    public GroupValue(JSONObject json) {
        mJson = json;
    }

    public String getUid() {
        return mJson.optString("uid");
    }

    public String getName() {
        return mJson.optString("name");
    }

    public String getStreamHost() {
        return mJson.optString("stream_host");
    }

    public List<UserValue> getMembers() {
        final List<UserValue> members = new ArrayList<UserValue>();
        final JSONArray array = mJson.optJSONArray("members");
        for (int i = 0; array != null && i < array.length(); i++) {
            members.add(new UserValue(array.optJSONObject(i)));
        }
        return members;
    }

    public JSONObject getJoinConditions() {
        return mJson.optJSONObject("join_conditions");
    }

    public JSONObject toJSON() {
        return mJson;
    }
}
