/*
 * Builds the SDK's main menu as a ListView and places it in a DrawerLayout at the start edge. The
 * rows come from three parallel arrays, and a tap closes the drawer and sends the matching entry
 * of PATHS to PathRouter. setMenuDrawer must run before setMenuItems, because setMenuItems finds
 * the list by its id. setMenuItems stores the checked id as the list's tag and redraws, and
 * getView compares each row's id with that tag. The two lock methods only control whether the
 * drawer can be opened.
 */
package com.melvodor.lobi.libnakamap.components;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

import com.melvodor.lobi.sdk.R;

/**
 * The main menu in a screen's drawer: home (the group list), ranking and community, as
 * MainMenuPopupList items. A tap routes the item's path; setMenuItems checks the item of the screen.
 */
public class MenuDrawer {

    /**
     * IDS, ICONS, LABELS and PATHS are parallel arrays: index i of each describes the same row.
     * They must keep the same length and order, because the click handler uses the row position
     * directly as the index into PATHS.
     */
    private static final int[] IDS = {
        R.id.lobi_popup_menu_home, R.id.lobi_popup_menu_ranking, R.id.lobi_popup_menu_community,
    };

    private static final int[] ICONS = {
        R.drawable.lobi_menu_home, R.drawable.lobi_menu_ranking, R.drawable.lobi_menu_community,
    };

    private static final int[] LABELS = {
        R.string.lobi_sdk_menu_home, R.string.lobi_sdk_menu_ranking, R.string.lobi_sdk_menu_community,
    };

    static final String[] PATHS = {"/grouplist", "/ranking", "/community"};

    /**
     * Puts the menu into the drawer; the content dims while the drawer slides open.
     */
    public static DrawerLayout setMenuDrawer(final Activity activity, final DrawerLayout drawer, final ViewGroup content) {
        final ListView list = new ListView(activity);
        // The id is how setMenuItems later finds this list with findViewById on the drawer.
        list.setId(R.id.lobi_menu_drawer_list);
        list.setBackgroundColor(activity.getResources().getColor(R.color.lobi_menu_drawer_background));
        // The list itself is handed to the adapter so that getView can read its tag, which is the
        // id of the checked item.
        list.setAdapter(createAdapter(activity, list));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer.closeDrawers();
                // The position picks the path, so the second row routes "/ranking".
                PathRouter.startPath(PATHS[position]);
            }
        });
        // The layout gravity START makes DrawerLayout treat the list as its leading-edge drawer,
        // with a width taken from a dimension resource.
        drawer.addView(list, new DrawerLayout.LayoutParams(
                activity.getResources().getDimensionPixelSize(R.dimen.lobi_menu_drawer_width),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // slideOffset runs from 0 (closed) to 1 (open), so the content's alpha runs from 1
                // down to 0.5. Half open (0.5) gives 0.75.
                content.setAlpha(1 - slideOffset / 2);
            }
        });
        return drawer;
    }

    /**
     * The menu's items; the item whose id is the list's tag shows checked.
     */
    static MainMenuPopupList.Adapter createAdapter(final Activity activity, final ListView list) {
        final MainMenuPopupList.Adapter adapter = new MainMenuPopupList.Adapter(activity) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // This cast assumes the base adapter's rows are ListRows whose content 0 is
                // Checkable. Integer.valueOf boxes the id so that equals can match the Integer tag
                // set by setMenuItems. Before setMenuItems has run the tag is null, so no row is
                // checked.
                final ListRow row = (ListRow) super.getView(position, convertView, parent);
                ((Checkable) row.getContent(0)).setChecked(Integer.valueOf(getItem(position).id).equals(list.getTag()));
                return row;
            }
        };
        for (int i = 0; i < IDS.length; i++) {
            // Every item is added unchecked; its checked state is set each time getView draws it.
            adapter.add(new MainMenuPopupList.Item(ICONS[i], activity.getString(LABELS[i]), IDS[i], false));
        }
        return adapter;
    }

    public static void disableMenuDrawer(DrawerLayout drawer) {
        // LOCKED_CLOSED stops the user from opening the drawer; enableMenuDrawer unlocks it again.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public static void enableMenuDrawer(DrawerLayout drawer) {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Checks the item with the id and unchecks the others.
     */
    public static void setMenuItems(DrawerLayout drawer, int id) {
        // This requires that setMenuDrawer has added the list to this drawer; otherwise
        // findViewById gives null and the next line throws.
        final ListView list = (ListView) drawer.findViewById(R.id.lobi_menu_drawer_list);
        // Storing the id as a boxed Integer matches the comparison in getView; notifying the
        // adapter then redraws every row with its new checked state.
        list.setTag(id);
        ((MainMenuPopupList.Adapter) list.getAdapter()).notifyDataSetChanged();
    }
}
