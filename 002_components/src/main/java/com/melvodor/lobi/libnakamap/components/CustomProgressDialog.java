package com.melvodor.lobi.libnakamap.components;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The SDK's "please wait" dialog: a spinner and a message, shown while a call runs.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        setCancelable(false);
    }
}
