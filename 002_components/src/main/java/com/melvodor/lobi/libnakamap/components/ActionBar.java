package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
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
     * Adds the button at the end of the bar, after a thin separator.
     */
    public void addActionBarButtonWithSeparator(ActionBar.Button button) {
        final View separator = new View(getContext());
        separator.setBackgroundColor(getResources().getColor(R.color.lobi_action_bar_separator));
        addView(separator, new LayoutParams(dp(1), LayoutParams.MATCH_PARENT));
        addView(button, new LayoutParams(dp(56), LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes every button and separator; the content stays.
     */
    public void removeAllActionBarButton() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != mContent) {
                removeViewAt(i);
            }
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * A button of the bar: an icon whose drawable follows the button's pressed state.
     */
    public static class Button extends LinearLayout {

        final ImageView mIcon;

        public Button(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            setClickable(true);
            mIcon = new ImageView(context);
            mIcon.setDuplicateParentStateEnabled(true);
            addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public void setIconImage(int resId) {
            mIcon.setImageResource(resId);
        }
    }

    /**
     * A button with its icon on top of a text.
     */
    public static class TextButton extends Button {

        private final TextView mText;

        public TextButton(Context context) {
            super(context);
            mText = new TextView(context);
            mText.setTextColor(getResources().getColor(R.color.lobi_action_bar_text));
            mText.setTextSize(10);
            addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public void setText(String text) {
            mText.setText(text);
        }

        public void hideTopImage() {
            mIcon.setVisibility(GONE);
        }
    }

    /**
     * A content of a button and a title: the button first, then the title.
     */
    static class ButtonAndTitle extends LinearLayout {

        final android.widget.Button mButton;

        private final TextView mTitle;

        ButtonAndTitle(Context context, AttributeSet attrs, int buttonText) {
            super(context, attrs);
            setGravity(Gravity.CENTER_VERTICAL);
            mButton = addButton(buttonText);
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

        final android.widget.Button addButton(int text) {
            final android.widget.Button button = new android.widget.Button(getContext());
            button.setText(text);
            button.setTextColor(getResources().getColor(R.color.lobi_button_text));
            button.setBackgroundResource(R.drawable.lobi_button);
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            return button;
        }
    }

    /**
     * A back control and a title.
     */
    public static class BackableContent extends ButtonAndTitle {

        public BackableContent(Context context) {
            this(context, null);
        }

        public BackableContent(Context context, AttributeSet attrs) {
            super(context, attrs, R.string.lobi_back);
        }

        public void setOnBackButtonClickListener(View.OnClickListener listener) {
            mButton.setOnClickListener(listener);
        }
    }

    /**
     * A menu button, with a mark that tells of something new in the menu, and a title.
     */
    public static class MenuButtonContent extends ButtonAndTitle {

        private final ImageView mNewMark;

        public MenuButtonContent(Context context, AttributeSet attrs) {
            super(context, attrs, R.string.lobi_menu);
            mNewMark = new ImageView(context);
            mNewMark.setImageResource(R.drawable.lobi_icn_new);
            mNewMark.setVisibility(GONE);
            addView(mNewMark, 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public void setOnMenuButtonClickListener(View.OnClickListener listener) {
            mButton.setOnClickListener(listener);
        }

        public void setNewMarkForMenuActionButton() {
            mNewMark.setVisibility(VISIBLE);
        }
    }

    /**
     * The menu button and a title.
     */
    public static class MenuContent extends MenuButtonContent {

        public MenuContent(Context context) {
            this(context, null);
        }

        public MenuContent(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * The menu button, a title and the account button (@id/lobi_action_bar_account) with a notice
     * mark on it.
     */
    public static class SelectAccountContent extends MenuButtonContent {

        private final View mNotice;

        public SelectAccountContent(Context context, AttributeSet attrs) {
            super(context, attrs);
            addButton(R.string.lobi_account).setId(R.id.lobi_action_bar_account);
            mNotice = new View(context);
            mNotice.setBackgroundColor(getResources().getColor(R.color.lobi_notice));
            mNotice.setVisibility(GONE);
            final int size = (int) (8 * getResources().getDisplayMetrics().density);
            final LayoutParams params = new LayoutParams(size, size);
            params.gravity = Gravity.TOP;
            addView(mNotice, params);
        }

        public void setNoticeVisibility(int visibility) {
            mNotice.setVisibility(visibility);
        }
    }
}
