package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of a screen's tabs. A page that handles a drag itself (a list pulled down) asks it
 * with requestDisallowInterceptTouchEvent not to take the drag as a page swipe.
 */
public class InterceptableViewPager extends ViewPager {

    public InterceptableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
