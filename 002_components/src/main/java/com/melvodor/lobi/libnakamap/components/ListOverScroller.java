package com.melvodor.lobi.libnakamap.components;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Pull to refresh for a list whose header is a PullDownOverScrollComponent: a drag down from the
 * top of the list opens the header by half the distance dragged instead of scrolling. On release
 * the header springs back, and the spring-back listener runs when the header had opened as far as
 * its refresh distance.
 */
public class ListOverScroller implements View.OnTouchListener {

    public interface OnPullDownListener {
        void onPullDown(int deltaY);
    }

    public interface OnSpringBackListener {
        void onSpringBack();
    }

    private final ListView mListView;

    private final PullDownOverScrollComponent mComponent;

    private OnPullDownListener mPullDownListener;

    private OnSpringBackListener mSpringBackListener;

    /** Where the drag was when the list was at its top; -1 while it is not. */
    private float mStartY = -1;

    private int mDeltaY;

    public ListOverScroller(ListView listView, PullDownOverScrollComponent component) {
        mListView = listView;
        mComponent = component;
        listView.setOnTouchListener(this);
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mPullDownListener = listener;
    }

    public void setOnSpringBackListener(OnSpringBackListener listener) {
        mSpringBackListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final boolean pulling = mDeltaY > 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mStartY < 0 && isAtTop()) {
                    mStartY = event.getY();
                }
                if (mStartY >= 0) {
                    pull((int) Math.max(0, (event.getY() - mStartY) / 2));
                }
                return mDeltaY > 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final boolean refresh = mDeltaY >= mComponent.getRefreshDistance();
                mStartY = -1;
                pull(0);
                if (refresh && mSpringBackListener != null) {
                    mSpringBackListener.onSpringBack();
                }
                return pulling;
            default:
                return pulling;
        }
    }

    private boolean isAtTop() {
        return mListView.getFirstVisiblePosition() == 0
                && (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
    }

    private void pull(int deltaY) {
        mDeltaY = deltaY;
        mComponent.setPullDistance(deltaY);
        mListView.getParent().requestDisallowInterceptTouchEvent(deltaY > 0);
        if (mPullDownListener != null) {
            mPullDownListener.onPullDown(deltaY);
        }
    }
}
