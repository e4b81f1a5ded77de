/*
 * STAND-IN for the SDK's ad screens, whose ad service cannot be had: startFromMenu hands the path
 * to PathRouter, which logs it and starts nothing, as no ad screen is registered. Compiled with
 * the SDK.
 */
package com.melvodor.lobi.sdk.activity.ad;

import com.melvodor.lobi.libnakamap.components.PathRouter;

public class AdBaseActivity {

    public static void startFromMenu(String path) {
        PathRouter.startPath(path);
    }
}
