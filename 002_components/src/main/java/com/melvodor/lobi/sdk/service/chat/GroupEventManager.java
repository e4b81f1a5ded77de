package com.melvodor.lobi.sdk.service.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's watcher of group events, one for the application: while a chat screen is open it
 * polls, every POLL_INTERVAL milliseconds on the UI thread, through the screen's listener, which
 * loads the group's new chats.
 */
public class GroupEventManager {

    public static final long POLL_INTERVAL = 5000;

    public interface Listener {
        void onPoll();
    }

    private static GroupEventManager sManager;

    private Handler mHandler;

    private Runnable mPoll;

    private GroupEventManager() {
    }

    public static synchronized GroupEventManager getManager(Context context) {
        if (sManager == null) {
            sManager = new GroupEventManager();
        }
        return sManager;
    }

    /**
     * Polls through the listener instead of any listener polled before.
     */
    public synchronized void startPolling(final Listener listener) {
        stopPolling();
        final Handler handler = mHandler = new Handler(Looper.getMainLooper());
        mPoll = new Runnable() {
            @Override
            public void run() {
                listener.onPoll();
                handler.postDelayed(this, POLL_INTERVAL);
            }
        };
        handler.postDelayed(mPoll, POLL_INTERVAL);
    }

    public synchronized void stopPolling() {
        if (mPoll != null) {
            mHandler.removeCallbacks(mPoll);
            mPoll = null;
        }
    }
}
