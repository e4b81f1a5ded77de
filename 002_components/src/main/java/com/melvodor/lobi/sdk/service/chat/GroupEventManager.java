package com.melvodor.lobi.sdk.service.chat;

import android.content.Context;

/**
 * The app's watcher of group events, one for the application.
 */
public class GroupEventManager {

    private static GroupEventManager sManager;

    private GroupEventManager() {
    }

    public static synchronized GroupEventManager getManager(Context context) {
        if (sManager == null) {
            sManager = new GroupEventManager();
        }
        return sManager;
    }

    /**
     * Called when the group list comes to the front, which loads the groups itself. Nothing in this
     * SDK starts a poll for group events (the screens load on demand), so there is none to stop.
     */
    public void stopPolling() {
    }
}
