/*
 * Puts a notifications button on an action bar, fills it from the server and opens a popup of the
 * messages. The button's tag holds the last fetched JSONArray: show writes it and openPopup reads
 * it. setupActionBarNotifications has to run before getNotifications or openPopup, because both
 * find the button by its id in the bar.
 */
package com.melvodor.lobi.libnakamap.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.components.ListPopupWindow;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.sdk.R;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The notifications button of a screen's action bar: it tells how many unread notifications the
 * server has for the current user, and a tap opens them in a popup.
 */
public class NotificationUtil {

    public static ActionBar.TextButton setupActionBarNotifications(final Context context, final ActionBar actionBar) {
        final ActionBar.TextButton button = new ActionBar.TextButton(context);
        button.setId(R.id.lobi_action_bar_notifications);
        button.setIconImage(R.drawable.lobi_icn_notifications);
        // Starting with an empty array means the tag is set and the label shows 0 before any
        // fetch, and a tap before a fetch opens an empty list.
        show(context, button, new JSONArray());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopup(context, actionBar);
            }
        });
        actionBar.addActionBarButtonWithSeparator(button);
        return button;
    }

    /**
     * Fetches the notifications into the bar's button.
     */
    public static void getNotifications(final Context context, final ActionBar actionBar) {
        final Map<String, String> params = new HashMap<String, String>();
        // The request is made with the current user's token.
        params.put("token", AccountDatastore.getCurrentUser().getToken());
        CoreAPI.getNotifications(params, new CoreAPI.DefaultAPICallback(context) {
            @Override
            public void onResponse(Object response) {
                final JSONArray notifications = ((APIRes.GetNotifications) response).notifications;
                // The button is updated through runOnUiThread, because views must be changed on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(context, (ActionBar.TextButton) actionBar.findViewById(R.id.lobi_action_bar_notifications), notifications);
                    }
                });
            }
        });
    }

    /**
     * Opens the messages of the notifications last fetched under the bar's button.
     */
    public static void openPopup(Context context, ActionBar actionBar) {
        final View button = actionBar.findViewById(R.id.lobi_action_bar_notifications);
        final JSONArray notifications = (JSONArray) button.getTag();
        final ArrayAdapter<String> messages = new ArrayAdapter<String>(context, R.layout.lobi_notification_item);
        for (int i = 0; i < notifications.length(); i++) {
            // A notification without a message adds an empty line, since optString gives "" for a
            // missing key.
            messages.add(notifications.optJSONObject(i).optString("message"));
        }
        // The context has to be an Activity, or this cast fails.
        final ListPopupWindow popup = new ListPopupWindow((Activity) context);
        popup.setLayoutId(R.layout.lobi_popup_menu);
        popup.setAdapter(messages);
        popup.showAsDropDown(button);
    }

    private static void show(Context context, ActionBar.TextButton button, JSONArray notifications) {
        button.setTag(notifications);
        // The count in the label is the array's length; for example, three notifications format
        // lobi_notifications with 3.
        button.setText(context.getString(R.string.lobi_notifications, notifications.length()));
    }
}
