/*
 * Robolectric tests for the main-menu popup and its adapter. The first test shows the popup from a
 * live activity and checks its animation style, its three rows and which row is checked for the id
 * it was given, then taps a row and checks that the popup closes and that an activity starts with
 * the path "/community". The second test builds the adapter on its own and checks how a row binds
 * icon, label and badge, and that it binds again when reused as a convertView.
 */
package com.melvodor.lobi.libnakamap.components;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuPopupListTest {

    /**
     * Built through setup(), so the activity is created, started and resumed before use. JUnit
     * makes a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showPopupListWindowShowsTheMainMenuAndATapRoutesItsPath() {
        LobiCore.setup(RuntimeEnvironment.getApplication(), "client-id");
        // The activity's content frame is the view the popup is shown against.
        final View anchor = activity.findViewById(android.R.id.content);
        // The third argument marks the ranking entry as the current screen. The loop below shows
        // that this is the row at index 1.
        final ListPopupWindow popup = MainMenuPopupList.showPopupListWindow(activity, anchor, R.id.lobi_popup_menu_ranking);
        assertTrue(popup.isShowing());
        assertEquals(R.style.lobi_Animation_PopupWindow, popup.getAnimationStyle());
        // The popup's own ListView serves as the parent for getView and as the target of the
        // simulated tap.
        final ListView list = (ListView) popup.getContentView().findViewById(R.id.lobi_popup_list);
        assertEquals(3, popup.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter build a new row on each pass. Each row's
            // content slot 0 is a Checkable.
            final ListRow row = (ListRow) popup.getAdapter().getView(i, null, list);
            // Only index 1 is checked. Rows 0 and 2 must be unchecked, so no row other than the
            // current one may show as selected.
            assertEquals(i == 1, ((Checkable) row.getContent(0)).isChecked());
        }

        // The view is null and the position and id are both 2, which runs the list's item-click
        // listener as a tap on the third row.
        list.performItemClick(null, 2, 2);
        assertFalse(popup.isShowing());
        // Robolectric records activities started from the application context. This reads the
        // intent the tap produced.
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("/community", started.getStringExtra(PathRouter.EXTRA_PATH));
    }

    @Test
    public void theAdaptersRowsShowIconLabelAndNewBadge() {
        final MainMenuPopupList.Adapter adapter = new MainMenuPopupList.Adapter(activity);
        // The final boolean of an Item controls the new badge: true here, false for the second
        // item.
        adapter.add(new MainMenuPopupList.Item(R.drawable.lobi_menu_home, "Home", 1, true));
        adapter.add(new MainMenuPopupList.Item(R.drawable.lobi_menu_ranking, "Ranking", 2, false));

        // Neither convertView nor parent is given, so the row is inflated fresh.
        final ListRow row = (ListRow) adapter.getView(0, null, null);
        assertEquals("Home", ((TextView) row.findViewById(R.id.lobi_line_0)).getText());
        // Robolectric's drawable shadow reports which resource the background was made from. This
        // ties the icon to the item's drawable id.
        assertEquals(R.drawable.lobi_menu_home, shadowOf(row.getContent(0).getBackground()).getCreatedFromResId());
        // Content slot 2 is the badge, visible for an item created with true.
        assertEquals(View.VISIBLE, row.getContent(2).getVisibility());

        // The first row is passed back as convertView. The adapter must return that same object
        // and rebind every part of it, or stale Home data would show.
        assertSame(row, adapter.getView(1, row, null));
        assertEquals("Ranking", ((TextView) row.findViewById(R.id.lobi_line_0)).getText());
        assertEquals(R.drawable.lobi_menu_ranking, shadowOf(row.getContent(0).getBackground()).getCreatedFromResId());
        // A false badge flag gives INVISIBLE rather than GONE, so the badge keeps its place in the
        // row's layout.
        assertEquals(View.INVISIBLE, row.getContent(2).getVisibility());
    }
}
