package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A section of a screen: its children one under another, over the section's image.
 */
public class SectionView extends LinearLayout {

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the image behind the section; null clears it.
     */
    public void setImage(Drawable image) {
        setBackgroundDrawable(image);
    }
}
