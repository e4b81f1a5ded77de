package com.melvodor.lobi.libnakamap.net;

import android.os.Build;

import com.melvodor.lobi.state.InstallState;

/**
 * What the SDK tells servers about itself.
 */
public class APIUtil {

    /**
     * The user agent of the SDK's web pages: the device's Android release and model, and the
     * SDK's version.
     */
    public static String getUserAgent() {
        return String.format("Mozilla/5.0 (Linux; Android %s; %s) lobi-sdk/%s", Build.VERSION.RELEASE, Build.MODEL,
                InstallState.getInstance().getSdkVersion());
    }
}
