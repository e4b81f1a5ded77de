package com.melvodor.lobi.libnakamap.value;

import org.json.JSONObject;

import java.util.List;

/**
 * A topic of the community's root category, read from the server's topic JSON: type ("group",
 * "groups" or "ad_communities"), title, description and its groups (group JSON objects under
 * "groups").
 */
public class TopicsValue {

    private final JSONObject mJson;

    public TopicsValue(JSONObject json) {
        mJson = json;
    }

    public String getType() {
        return mJson.optString("type");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public String getDescription() {
        return mJson.optString("description");
    }

    public List<GroupDetailValue> getGroups() {
        return GroupDetailValue.listOf(mJson.optJSONArray("groups"));
    }
}
