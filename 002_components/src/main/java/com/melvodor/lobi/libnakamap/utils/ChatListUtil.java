package com.melvodor.lobi.libnakamap.utils;

import org.json.JSONObject;

public class ChatListUtil {

    /**
     * The analytics token of a group's join conditions (an authorized group has one); empty when
     * there is none.
     */
    public static String getAnalyticsToken(JSONObject joinConditions) {
        return joinConditions == null ? "" : joinConditions.optString("analytics_token");
    }
}
