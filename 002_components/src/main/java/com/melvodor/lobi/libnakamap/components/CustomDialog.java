/*
 * Builds a dialog from the lobi_custom_dialog layout with the platform title bar removed.
 * createTextDialog fills the message view, and setTitle and the button setters each find a view in
 * that layout by id, fill it and make it visible. Every setter therefore depends on the layout
 * holding these ids.
 */
package com.melvodor.lobi.libnakamap.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melvodor.lobi.sdk.R;

/**
 * A small dialog with a message, an optional title and up to three buttons (positive, negative,
 * cancel); a button shows once it is set, and its listener decides whether the dialog closes.
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Context context) {
        super(context);
        // The window feature has to be requested before setContentView, and the layout's own title
        // view takes the place of the platform title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lobi_custom_dialog);
    }

    public static CustomDialog createTextDialog(Context context, String message) {
        final CustomDialog dialog = new CustomDialog(context);
        ((TextView) dialog.findViewById(R.id.lobi_custom_dialog_message)).setText(message);
        return dialog;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog's title so that the text goes into the layout's title view instead of
        // the removed window title.
        final TextView view = (TextView) findViewById(R.id.lobi_custom_dialog_title);
        view.setText(title);
        view.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(R.id.lobi_custom_dialog_positive, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(R.id.lobi_custom_dialog_negative, text, listener);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        setButton(R.id.lobi_custom_dialog_cancel, text, listener);
    }

    /**
     * The three button setters share this; calling it again for the same id replaces that button's
     * text and listener.
     */
    private void setButton(int id, String text, View.OnClickListener listener) {
        final Button button = (Button) findViewById(id);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
