/*
 * A map with a single "token" entry that the caller adds to the common params; the user must be
 * non-null, because its token is read at construction.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.libnakamap.value.UserValue;

import java.util.HashMap;

@SuppressWarnings("unchecked")
class TokenOnlyParams extends HashMap {

    final TokenInfoRunnable parent;
    final UserValue user;

    TokenOnlyParams(TokenInfoRunnable parent, UserValue user) {
        this.parent = parent;
        this.user = user;
        put("token", user.getToken());
    }

}
