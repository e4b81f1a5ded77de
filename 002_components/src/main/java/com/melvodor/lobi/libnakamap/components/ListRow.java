package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.lobi.sdk.R;

/**
 * A list row of three content areas side by side (0 left, 1 the rest of the width, 2 right) in
 * the row's clickable area, @id/lobi_list_row_area. Children declared inside the row in a layout
 * fill areas 0, 1 and 2 in order.
 */
public class ListRow extends FrameLayout {

    private final ViewGroup mArea;

    public ListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArea = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lobi_list_row, this, false);
        addView(mArea);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < 3 && getChildCount() > 1; i++) {
            final View child = getChildAt(1);
            removeViewAt(1);
            getContentArea(i).addView(child);
        }
    }

    public FrameLayout getContentArea(int index) {
        return (FrameLayout) mArea.getChildAt(index);
    }

    /**
     * The view in the area, or null when the area is empty.
     */
    public View getContent(int index) {
        return getContentArea(index).getChildAt(0);
    }

    /**
     * Replaces what the area shows with the layout.
     */
    public void setContent(int index, int layoutId) {
        final FrameLayout area = getContentArea(index);
        area.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, area, true);
    }

    /**
     * One line of text, @id/lobi_line_0.
     */
    public static class OneLine extends LinearLayout {

        private static final int[] LINE_IDS = {R.id.lobi_line_0, R.id.lobi_line_1};

        public OneLine(Context context, AttributeSet attrs) {
            this(context, attrs, 1);
        }

        OneLine(Context context, AttributeSet attrs, int lines) {
            super(context, attrs);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_VERTICAL);
            for (int i = 0; i < lines; i++) {
                final TextView line = new TextView(context);
                line.setId(LINE_IDS[i]);
                line.setSingleLine();
                line.setTextSize(i == 0 ? 16 : 13);
                line.setTextColor(getResources().getColor(i == 0 ? R.color.lobi_list_line_0 : R.color.lobi_list_line_1));
                addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        public void setText(int index, String text) {
            getTextView(index).setText(text);
        }

        public TextView getTextView(int index) {
            return (TextView) getChildAt(index);
        }
    }

    /**
     * Two lines of text, @id/lobi_line_0 over @id/lobi_line_1.
     */
    public static class TwoLine extends OneLine {

        public TwoLine(Context context, AttributeSet attrs) {
            super(context, attrs, 2);
        }

        public void setVisibility(int index, int visibility) {
            getTextView(index).setVisibility(visibility);
        }
    }
}
