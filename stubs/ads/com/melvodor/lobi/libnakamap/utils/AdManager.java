/*
 * STAND-IN for the SDK's ad manager, whose ad service cannot be had: there are no recommended ads
 * to update, so updateAdRecommend leaves the screen as it is. Compiled with the SDK.
 */
package com.melvodor.lobi.libnakamap.utils;

import android.app.Activity;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void updateAdRecommend(Activity activity) {
    }
}
