/*
 * Fills itself at construction with the user's token, the ad id from the owning
 * TrackClickRunnable, platform android and the SDK version; because it is copied over the common
 * parameters, these entries win on equal keys.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.state.InstallState;

import java.util.HashMap;

class AdRequestParams extends HashMap {
    AdRequestParams(final AdCheckCallback owner, final UserValue user, final InstallState installInfo) {
        this.owner = owner;
        this.user = user;
        this.installInfo = installInfo;
        put("token", this.user.getToken());
        put("ad_id", this.owner.owner.adId);
        put("platform", "android");
        put("version", this.installInfo.getSdkVersion());
    }

    final AdCheckCallback owner;
    final UserValue user;
    final InstallState installInfo;
}
