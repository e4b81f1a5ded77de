/*
 * Process-wide install state: a random install id kept in the kKLRDBPropertyKey1 group of
 * TransactionDatastore, a fixed SDK version, and login and bound checks read fresh from the
 * datastores on each call.
 */
package com.melvodor.lobi.state;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;

import java.util.UUID;

public class InstallState {
    private String mInstallId;

    /**
     * Built when the class is first used, which reads or writes the datastore at that moment.
     */
    private static InstallState sInstallState = new InstallState();

    private InstallState() {
        mInstallId = loadOrCreateInstallId();
    }

    public static final InstallState getInstance() {
        return sInstallState;
    }

    public final String getSdkVersion() {
        return "5.0.0";
    }

    public final String getInstallId() {
        return mInstallId;
    }

    public boolean isLoggedIn() {
        UserValue user = AccountDatastore.getCurrentUser();
        if(user == null){
            return false;
        }
        return true;
    }

    public final boolean isBound() {
        String bound = (String) TransactionDatastore.getKKValue(
                "kKLRDBPropertyKey1", 
                "bound",
                "");
        // Any non-empty bound value counts as bound; when it is absent, the default empty string
        // gives false.
        return !bound.equals("");
    }

    private String loadOrCreateInstallId() {
        String installId = (String) TransactionDatastore.getKKValue("kKLRDBPropertyKey1", "install_id", "");

        // An empty id means none was stored, so a new UUID is made and saved, and later runs reuse
        // it.
        if (installId.length() == 0) {
            installId = UUID.randomUUID().toString();
            TransactionDatastore.setKKValue("kKLRDBPropertyKey1", "install_id", installId);
        }

        return installId;
    }
}
