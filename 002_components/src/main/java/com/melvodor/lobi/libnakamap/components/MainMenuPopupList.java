/*
 * Builds and shows a drop-down popup list of main-menu entries, and defines the row adapter, item
 * data, view holder and checkable icon it uses. showPopupListWindow wires the list to an adapter
 * from MenuDrawer, and a tap dismisses the popup and routes to the path at the same index. Adapter
 * inflates each row once, sets up its margins and text color, and caches its child views in an
 * ItemHolder stored as the row's tag. Recycled rows are then only refilled from an Item.
 * CheckableIcon adds a checked or pressed entry to its drawable state.
 */
package com.melvodor.lobi.libnakamap.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.sdk.R;

public class MainMenuPopupList {

    public static final ListPopupWindow showPopupListWindow(final Activity activity, final View anchor, final int defaultFocus) {
        final ListPopupWindow listPopup = new ListPopupWindow(activity);
        listPopup.setLayoutId(R.layout.lobi_popup_menu);
        listPopup.setAnimationStyle(R.style.lobi_Animation_PopupWindow);
        final ListView list = (ListView) listPopup.getContentView().findViewById(R.id.lobi_popup_list);
        // The default focus value is kept as the list's tag before the list is handed to
        // createAdapter on the next line.
        list.setTag(defaultFocus);
        listPopup.setAdapter(MenuDrawer.createAdapter(activity, list));
        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listPopup.dismiss();
                // The clicked position indexes PATHS directly, so the adapter's entries must be in
                // the same order as PATHS.
                PathRouter.startPath(MenuDrawer.PATHS[position]);
            }
        });
        // The popup is shown only after its adapter and click listener are in place.
        listPopup.showAsDropDown(anchor);
        return listPopup;
    }

    public static class Adapter extends ArrayAdapter<MainMenuPopupList.Item> {

        private final LayoutInflater mLayoutInflater;
        private final int mIconLeftMargin;

        public Adapter(final Context context) {
            // Resource id 0 is passed because getView inflates its own layout rather than using
            // ArrayAdapter's.
            super(context, 0);
            mLayoutInflater = LayoutInflater.from(context);
            final Resources res = context.getResources();
            // Read once here so each new row reuses the pixel value instead of looking it up
            // again.
            mIconLeftMargin =
                    res
                        .getDimensionPixelSize(R.dimen.lobi_main_menu_popup_icon_left_margin);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ListRow listRow;
            // Margins, text color and the holder are set only on a freshly inflated row, because a
            // recycled row already carries them.
            if (convertView == null) {
                listRow = (ListRow)
                        mLayoutInflater.inflate(R.layout.lobi_popup_menu_item, null, false);
                final ItemHolder itemHolder = new ItemHolder(listRow);

                // The left area (index 0) and right area (index 2) get the same margin value, on
                // opposite sides, so both edges are inset equally.
                FrameLayout contentLeftArea = (FrameLayout) listRow.getContentArea(0);
                LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) contentLeftArea.getLayoutParams();
                leftParams.leftMargin = mIconLeftMargin;
                contentLeftArea.setLayoutParams(leftParams);

                FrameLayout contentRightArea = (FrameLayout) listRow.getContentArea(2);
                LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) contentRightArea.getLayoutParams();
                rightParams.rightMargin = mIconLeftMargin;
                contentRightArea.setLayoutParams(rightParams);

                itemHolder.label.setTextColor(getContext().getResources().getColorStateList(R.color.lobi_popup_menu_text_color));

                listRow.setTag(itemHolder);
            } else {
                listRow = (ListRow) convertView;
            }

            final Item item = getItem(position);
            final ItemHolder itemHolder = (ItemHolder) listRow.getTag();
            itemHolder.icon.setBackgroundResource(item.icon);
            itemHolder.label.setText(item.label);
            // INVISIBLE rather than GONE keeps the badge's space, so the label does not shift
            // between new and old items.
            itemHolder.newIcon.setVisibility(item.isNew ? View.VISIBLE : View.INVISIBLE);

            return listRow;
        }

    }

    /**
     * Immutable row data; icon is a resource id applied as the icon's background, and id is not
     * read in this file.
     */
    public static class Item {
        public final int icon;
        public final String label;
        public final int id;
        public final boolean isNew;

        public Item(final int icon, final String label, final int id, boolean isNew) {
            this.icon = icon;
            this.label = label;
            this.id = id;
            this.isNew = isNew;
        }
    }

    /**
     * Looks up the row's child views once so getView can refill a recycled row without searching
     * again. Content 0 is the icon, content 1 holds the label line, and content 2 is the new
     * badge.
     */
    public static class ItemHolder {
        final CheckableIcon icon;
        final TextView label;
        final ImageView newIcon;

        ItemHolder(final ListRow listRow) {
            icon = (CheckableIcon) listRow.getContent(0);
            final ListRow.OneLine contentArea =
                    (ListRow.OneLine) listRow.getContent(1);
            label = (TextView) contentArea.findViewById(R.id.lobi_line_0);

            newIcon = (ImageView) listRow.getContent(2);
            // The badge image is fixed per row, so it is set once here and only its visibility
            // changes later.
            newIcon.setImageResource(R.drawable.lobi_icn_new);
        }
    }

    public static class CheckableIcon extends ImageView implements Checkable {

        private static final int[] CHECKED_STATE = {
            android.R.attr.state_checked
        };
        private static final int[] PRESSED_STATE = {
            android.R.attr.state_pressed
        };

        private boolean mIsChecked = false;

        public CheckableIcon(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public int[] onCreateDrawableState(final int extraSpace) {
            // Checked wins over pressed, and only one state is merged. The super call asks for one
            // extra slot, which mergeDrawableStates fills.
            if (isChecked()) {
                final int[] drawableState =
                        super.onCreateDrawableState(extraSpace + 1);
                mergeDrawableStates(drawableState, CHECKED_STATE);
                return drawableState;
            } else if (isPressed()) {
                final int[] drawableState =
                        super.onCreateDrawableState(extraSpace + 1);
                mergeDrawableStates(drawableState, PRESSED_STATE);
                return drawableState;
            } else {
                return super.onCreateDrawableState(extraSpace);
            }
        }

        @Override
        public boolean isChecked() {
            return mIsChecked;
        }

        @Override
        public void setChecked(final boolean isChecked) {
            mIsChecked = isChecked;
            // Rebuilds the drawable state, so the icon's drawable shows the new checked value
            // right away.
            refreshDrawableState();
        }

        @Override
        public void toggle() {
            setChecked(!mIsChecked);
        }

    }

    private static final int STAMP_STORE_INDEX = -1;
}
