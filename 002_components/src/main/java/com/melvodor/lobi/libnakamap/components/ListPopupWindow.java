package com.melvodor.lobi.libnakamap.components;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvodor.lobi.sdk.R;

/**
 * A popup that shows a list. Its content is the layout given to setLayoutId, which holds the list
 * as @id/lobi_popup_list; a touch outside the popup closes it.
 */
public class ListPopupWindow extends PopupWindow {

    private final Activity mActivity;

    private ListView mList;

    private ListAdapter mAdapter;

    public ListPopupWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setLayoutId(int layoutId) {
        final View content = mActivity.getLayoutInflater().inflate(layoutId, null);
        mList = (ListView) content.findViewById(R.id.lobi_popup_list);
        setContentView(content);
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mList.setAdapter(adapter);
    }

    /**
     * The adapter given to setAdapter (the list wraps it when it has a footer).
     */
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void addFooter(View footer) {
        mList.addFooterView(footer);
    }
}
