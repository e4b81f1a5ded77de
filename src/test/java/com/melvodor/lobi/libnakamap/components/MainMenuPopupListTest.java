package com.melvodor.lobi.libnakamap.components;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuPopupListTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showPopupListWindowBuildsThePopupOnItsLayout() {
        final ListPopupWindow popup = MainMenuPopupList.showPopupListWindow(activity, null, 0);
        assertTrue(popup.getContentView().findViewById(R.id.lobi_popup_list) instanceof ListView);
        assertEquals(R.style.lobi_Animation_PopupWindow, popup.getAnimationStyle());
    }

    @Test
    public void theAdaptersRowsShowIconLabelAndNewBadge() {
        final MainMenuPopupList.Adapter adapter = new MainMenuPopupList.Adapter(activity);
        adapter.add(new MainMenuPopupList.Item(R.drawable.lobi_menu_home, "Home", 1, true));
        adapter.add(new MainMenuPopupList.Item(R.drawable.lobi_menu_ranking, "Ranking", 2, false));

        final ListRow row = (ListRow) adapter.getView(0, null, null);
        assertEquals("Home", ((TextView) row.findViewById(R.id.lobi_line_0)).getText());
        assertEquals(R.drawable.lobi_menu_home, shadowOf(row.getContent(0).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row.getContent(2).getVisibility());

        assertSame(row, adapter.getView(1, row, null));
        assertEquals("Ranking", ((TextView) row.findViewById(R.id.lobi_line_0)).getText());
        assertEquals(R.drawable.lobi_menu_ranking, shadowOf(row.getContent(0).getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, row.getContent(2).getVisibility());
    }
}
