package com.melvodor.lobi.libnakamap.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.melvodor.lobi.libnakamap.components.CustomDialog;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.sdk.R;

/**
 * The hints and the flags that tell what the user has seen or done, kept in the datastore: once
 * for the device, and for the current user (the ...ForNewUser reads, so an account new to the
 * device starts without them).
 */
public class TutorialUtil {

    public static boolean getIsShown(String key) {
        return Boolean.TRUE.equals(TransactionDatastore.getValue(key));
    }

    public static boolean getIsShownForNewUser(String key) {
        return Boolean.TRUE.equals(TransactionDatastore.getKKValue(key, AccountDatastore.getCurrentUser().getUid()));
    }

    public static void setIsShown(String key) {
        TransactionDatastore.setValue(key, true);
        TransactionDatastore.setKKValue(key, AccountDatastore.getCurrentUser().getUid(), true);
    }

    public static class CommonTutorial {

        /**
         * One hint: a small popup with its text and an OK button; it closes on OK, Back or a tap
         * outside, and then calls its listener.
         */
        public static class Tutorial {

            public interface OnDismissListener {
                void onDismiss();
            }

            private final CustomDialog mDialog;

            Tutorial(Activity activity, int text) {
                mDialog = CustomDialog.createTextDialog(activity, activity.getString(text));
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelButton(activity.getString(R.string.lobi_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
            }

            public void setOnDismissListener(final OnDismissListener listener) {
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDismiss();
                    }
                });
            }

            public void display() {
                mDialog.show();
            }
        }
    }

    public static class TutorialPrivateGroup {
        public static CommonTutorial.Tutorial build(Activity activity) {
            return new CommonTutorial.Tutorial(activity, R.string.lobi_tutorial_private_group);
        }
    }

    public static class TutorialPublicGroup {
        public static CommonTutorial.Tutorial build(Activity activity) {
            return new CommonTutorial.Tutorial(activity, R.string.lobi_tutorial_public_group);
        }
    }

    public static class TutorialAccountSwitch {
        public static CommonTutorial.Tutorial build(Activity activity) {
            return new CommonTutorial.Tutorial(activity, R.string.lobi_tutorial_account_switch);
        }
    }

    /**
     * The hint on the community's search button, shown after the group list's hints.
     */
    public static class TutorialCommunity {
        public static CommonTutorial.Tutorial build(Activity activity) {
            return new CommonTutorial.Tutorial(activity, R.string.lobi_tutorial_community);
        }
    }
}
