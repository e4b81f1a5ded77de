/*
 * Fills itself with the user's token, type and origin from the owning RankingRunnable's range and
 * origin values, and cursor and limit as the decimal text of its offset and limit.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.libnakamap.value.UserValue;

import java.util.HashMap;

class TrackingParams extends HashMap {
    TrackingParams(ClickTrackCallback owner, UserValue user) {
        this.owner = owner;
        this.user = user;
        put("token", this.user.getToken());
        put("type", owner.owner.range.getValue());
        put("origin", owner.owner.origin.getValue());
        put("cursor", String.valueOf(owner.owner.offset));
        put("limit", String.valueOf(owner.owner.limit));
    }

    final ClickTrackCallback owner;
    final UserValue user;
}
