package com.melvodor.lobi.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * A page of a pager whose content can be loaded again: refresh() reloads it (its activity's REFRESH
 * broadcast reaches it so), and onPageSelected tells it that its page came to the front.
 */
public abstract class RefreshableFragment extends Fragment {

    public abstract void refresh();

    public abstract void onPageSelected(int position);
}
