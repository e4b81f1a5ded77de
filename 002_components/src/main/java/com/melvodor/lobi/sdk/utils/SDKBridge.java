package com.melvodor.lobi.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.R;

/**
 * What the SDK's screens do with the native app: binding the game's account to it, and offering
 * to install it.
 */
public class SDKBridge {

    public static final String NATIVE_APP_PACKAGE = "com.melvodor.lobi.app";

    /**
     * The native app binds the account of the client id and token, and comes back to the game at
     * nakamapapp-(client id)://bind/finished (or with ?error=... when it could not).
     */
    public static final String ACTION_BIND = NATIVE_APP_PACKAGE + ".BIND";

    public static boolean checkIfNakamapNativeAppInstalled(PackageManager pm) {
        try {
            pm.getPackageInfo(NATIVE_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startBindingToNativeApp(Activity activity) {
        final Intent intent = new Intent(ACTION_BIND);
        intent.setPackage(NATIVE_APP_PACKAGE);
        intent.putExtra("client_id", LobiCore.sharedInstance().getClientId());
        intent.putExtra("token", AccountDatastore.getCurrentUser().getToken());
        activity.startActivity(intent);
    }

    /**
     * Asks whether to install the native app, and opens its store page on yes.
     */
    public static void showDownloadDialogForMenu(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.lobi_native_app_download_message)
                .setPositiveButton(R.string.lobi_native_app_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + NATIVE_APP_PACKAGE)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
