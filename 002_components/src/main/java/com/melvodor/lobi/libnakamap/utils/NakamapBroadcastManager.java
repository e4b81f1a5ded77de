/*
 * Registers and unregisters receivers for broadcasts that stay inside the app. Each getInstance
 * call makes a new wrapper, but LocalBroadcastManager.getInstance returns one manager per process,
 * so all wrappers share the same registrations.
 */
package com.melvodor.lobi.libnakamap.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The SDK's broadcasts inside the app: hands on to the support library's LocalBroadcastManager.
 */
public class NakamapBroadcastManager {

    private final LocalBroadcastManager mManager;

    private NakamapBroadcastManager(LocalBroadcastManager manager) {
        mManager = manager;
    }

    /**
     * A receiver registered through one wrapper can be unregistered through another.
     */
    public static NakamapBroadcastManager getInstance(Context context) {
        return new NakamapBroadcastManager(LocalBroadcastManager.getInstance(context));
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mManager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mManager.unregisterReceiver(receiver);
    }
}
