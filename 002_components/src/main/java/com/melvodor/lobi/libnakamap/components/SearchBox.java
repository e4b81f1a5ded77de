/*
 * A padded, coloured FrameLayout holding one single-line UIEditText that fills its width. Callers
 * use getEditText to read the query or attach a listener.
 */
package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melvodor.lobi.sdk.R;

/**
 * A search field on a bar of its own.
 */
public class SearchBox extends FrameLayout {

    private final UIEditText mEditText;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.lobi_search_box_background));
        // Eight density-independent pixels are converted to pixels, so a density of 2.0 gives 16
        // px on each side.
        final int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // The inner field is built with null attributes, so none of the box's XML attributes reach
        // it.
        mEditText = new UIEditText(context, null);
        mEditText.setHint(R.string.lobi_search);
        mEditText.setSingleLine();
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public UIEditText getEditText() {
        return mEditText;
    }
}
