/*
 * STAND-IN for the SDK's ad view, whose ad service cannot be had: an empty view that takes no
 * space, so the layouts that hold an ad slot still inflate. Compiled with the SDK.
 */
package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdComponent extends View {

    public AdComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
