package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvodor.lobi.sdk.R;

/**
 * The header of a list that is pulled down to refresh: closed until the list is pulled, it then
 * opens by the distance pulled and shows the hint and the last update. A spinner on top shows
 * while the list refreshes.
 */
public class PullDownOverScrollComponent extends LinearLayout {

    private final ProgressBar mProgress;

    private final LinearLayout mPullArea;

    private final TextView mUpdate;

    public PullDownOverScrollComponent(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mPullArea = new LinearLayout(context);
        mPullArea.setOrientation(VERTICAL);
        mPullArea.setGravity(Gravity.CENTER);
        final TextView hint = new TextView(context);
        hint.setText(R.string.lobi_pull_to_refresh);
        mPullArea.addView(hint);
        mUpdate = new TextView(context);
        mPullArea.addView(mUpdate);
        addView(mPullArea, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public TextView getUpdateTextView() {
        return mUpdate;
    }

    /**
     * The distance a release refreshes from.
     */
    public int getRefreshDistance() {
        return (int) (64 * getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the header by the distance pulled; 0 closes it.
     */
    public void setPullDistance(int distance) {
        mPullArea.getLayoutParams().height = distance;
        mPullArea.requestLayout();
    }

    public void setRefreshing(boolean refreshing) {
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
    }
}
