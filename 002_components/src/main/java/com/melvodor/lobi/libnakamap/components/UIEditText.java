/*
 * Wraps EditText with a TextWatcher registered once in the constructor. Its onTextChanged is
 * forwarded to a single replaceable listener, with the field itself added as the first argument.
 * The before and after callbacks do nothing.
 */
package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field that tells one listener of each change of its text.
 */
public class UIEditText extends EditText {

    public interface OnTextChangedListener {
        void onTextChanged(UIEditText editText, CharSequence s, int start, int before, int count);
    }

    /**
     * Only one listener is held: setting another replaces it, and null stops forwarding. It is
     * read at each change, so it can be set at any time.
     */
    private OnTextChangedListener mListener;

    public UIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    // Passing the field lets one listener serve several fields. The count
                    // characters from start have just replaced before old characters.
                    mListener.onTextChanged(UIEditText.this, s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        mListener = listener;
    }
}
