/*
 * Each routed activity registers one of these receivers with the filter from createFilter. On
 * REMOVE_PATHS, the receiver finishes the activity when the path it was started with is in the
 * broadcast's list. createFilter calls the overridable addActions, so a subclass adds actions
 * there and should call super to keep REMOVE_PATHS.
 */
package com.melvodor.lobi.libnakamap.components;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * Receives the router's broadcasts for one routed activity: the activity finishes when its path
 * is removed. Subclasses add further actions.
 */
public class PathRouterEventReceiver extends BroadcastReceiver {

    private final Activity mActivity;

    public PathRouterEventReceiver(Activity activity) {
        mActivity = activity;
    }

    protected void addActions(IntentFilter filter) {
        filter.addAction(PathRouter.REMOVE_PATHS);
    }

    public IntentFilter createFilter() {
        final IntentFilter filter = new IntentFilter();
        addActions(filter);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PathRouter.REMOVE_PATHS.equals(intent.getAction())) {
            final ArrayList<String> removed = intent.getStringArrayListExtra(PathRouter.EXTRA_PATHS);
            // The activity's path is the EXTRA_PATH that PathRouter.startPath put into its intent.
            // The match is exact, so removing "/grouplist/chat" does not finish the "/grouplist"
            // screen.
            if (removed != null && removed.contains(mActivity.getIntent().getStringExtra(PathRouter.EXTRA_PATH))) {
                mActivity.finish();
            }
        }
    }
}
