/*
 * Process-wide holder of ad platform values, which AdApiClient.addAdPlatformParams reads, plus
 * package manager lookups for the app's version name and for whether another package is installed.
 */
package com.melvodor.lobi.state;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melvodor.lobi.sdk.LobiCore;

public class AdPlatformInfo {
    private static AdPlatformInfo sAdPlatformInfo = new AdPlatformInfo();

    private String mVersion;
    private String mAccountName = "アカウント名";

    private String mAdPlatform = null;
    /**
     * Sent together with mAdPlatform, and only when both are non-empty.
     */
    private String mAdPlatformId = null;

    public static AdPlatformInfo getInstance() {
        return sAdPlatformInfo;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public String getAdPlatform() {
        return mAdPlatform;
    }

    public String getAdPlatformId() {
        return mAdPlatformId;
    }

    public String getClientId() {
        return LobiCore.sharedInstance().getClientId();
    }

    public static String getAppVersion() {
        final Context context = LobiCore.sharedInstance().getContext();
        // Stays the empty string when the package manager cannot find this app's own package.
        String version = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 
                    PackageManager.GET_ACTIVITIES);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static boolean isPackageInstalled(String packageName) {
        final Context context = LobiCore.sharedInstance().getContext();
        PackageManager pm = context.getPackageManager();
        // Only a NameNotFoundException gives false; a successful lookup gives true.
        boolean result = true;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }
}
