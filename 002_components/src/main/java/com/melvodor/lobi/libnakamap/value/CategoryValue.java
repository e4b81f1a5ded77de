package com.melvodor.lobi.libnakamap.value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One category of the user's group list, read from the server's category JSON: its type
 * ("private" or "public") and its groups (group JSON objects under "groups").
 */
public class CategoryValue {

    private final JSONObject mJson;

    public CategoryValue(JSONObject json) {
        mJson = json;
    }

    public String getType() {
        return mJson.optString("type");
    }

    public List<GroupDetailValue> getGroupDetails() {
        return GroupDetailValue.listOf(mJson.optJSONArray("groups"));
    }

    public JSONObject toJSON() {
        return mJson;
    }

    /**
     * A copy of a category with other groups.
     */
    public static class Builder {

        private final JSONObject mJson;

        public Builder(CategoryValue category) {
            try {
                mJson = new JSONObject(category.toJSON().toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public void setGroupDetails(List<GroupDetailValue> details) {
            final JSONArray groups = new JSONArray();
            for (GroupDetailValue detail : details) {
                groups.put(detail.toJSON());
            }
            try {
                mJson.put("groups", groups);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public CategoryValue build() {
            return new CategoryValue(mJson);
        }
    }
}
