/*
 * Holds the user-ranking GET fields: token, type from the range's value, and uid only when a user
 * id was given, so a null id sends no uid.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.libnakamap.value.UserValue;

import java.util.HashMap;

@SuppressWarnings("unchecked")
class TokenParams extends HashMap {

    final UserRankingCallback parent;
    final UserValue user;

    TokenParams(UserRankingCallback parent, UserValue user) {
        this.parent = parent;
        this.user = user;
        put("token", user.getToken());
        put("type", parent.parent.range.getValue());
        if (parent.parent.userId != null) {
            put("uid", parent.parent.userId);
        }
    }
}
