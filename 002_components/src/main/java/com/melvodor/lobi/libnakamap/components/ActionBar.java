package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.lobi.sdk.R;

/**
 * The bar at the top of the SDK's screens: a content (a title, a back control, ...) that takes the
 * width the buttons leave, then the buttons. A child declared inside the bar in a layout becomes
 * its content.
 */
public class ActionBar extends LinearLayout {

    private View mContent;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            setContent(getChildAt(0));
        }
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        removeView(content);
        mContent = content;
        addView(content, 0, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public View getContent() {
        return mContent;
    }

    /**
     * A back control and a title.
     */
    public static class BackableContent extends LinearLayout {

        private final Button mBack;

        private final TextView mTitle;

        public BackableContent(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            mBack = new Button(context);
            mBack.setText(R.string.lobi_back);
            mBack.setTextColor(getResources().getColor(R.color.lobi_button_text));
            mBack.setBackgroundResource(R.drawable.lobi_button);
            addView(mBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mTitle = new TextView(context);
            mTitle.setTextColor(getResources().getColor(R.color.lobi_action_bar_text));
            mTitle.setTextSize(18);
            mTitle.setSingleLine();
            mTitle.setPadding(16, 0, 16, 0);
            addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        public void setText(String text) {
            mTitle.setText(text);
        }

        public void setText(int resId) {
            mTitle.setText(resId);
        }

        public void setOnBackButtonClickListener(View.OnClickListener listener) {
            mBack.setOnClickListener(listener);
        }
    }
}
