package com.melvodor.lobi.libnakamap.utils;

import android.view.View;
import android.widget.ListView;

public class ViewUtils {

    public static View findViewById(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Turns off the glow a list draws when it is pulled past its ends.
     */
    public static void hideOverscrollEdge(ListView listView) {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
