package com.melvodor.lobi.libnakamap.value;

import org.json.JSONObject;

/**
 * The game an account belongs to, read from the account's "app" object: its name.
 */
public class AppValue {

    private final JSONObject mJson;

    public AppValue(JSONObject json) {
        mJson = json;
    }

    public String getName() {
        return mJson.optString("name");
    }
}
