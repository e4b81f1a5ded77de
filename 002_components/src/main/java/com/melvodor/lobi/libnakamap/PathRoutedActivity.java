/*
 * Ties the activity's lifetime to PathRouter over the local broadcast manager: on create it
 * registers a router event receiver and broadcasts ACTIVITY_ONCREATE with the path from its launch
 * intent, and on destroy it unregisters that receiver and has the router drop the same path.
 */
package com.melvodor.lobi.libnakamap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.components.PathRouterEventReceiver;

/**
 * A screen that PathRouter opens: it listens to the router's broadcasts through its receiver and
 * tells the router when it is created.
 */
public class PathRoutedActivity extends FragmentActivity {

    private PathRouterEventReceiver mPathRouterEventReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses that need their own receiver call the two-argument onCreate instead, so each
        // activity keeps exactly one receiver.
        onCreate(savedInstanceState, new PathRouterEventReceiver(this));
    }

    protected void onCreate(Bundle savedInstanceState, PathRouterEventReceiver receiver) {
        super.onCreate(savedInstanceState);
        // Kept so that onDestroy unregisters the same receiver instance that was registered here.
        mPathRouterEventReceiver = receiver;
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(receiver, receiver.createFilter());
        final Intent created = new Intent(PathRouter.ACTIVITY_ONCREATE);
        // The path comes from the launch intent and is sent as is, null when the intent has no
        // EXTRA_PATH.
        created.putExtra(PathRouter.EXTRA_PATH, getIntent().getStringExtra(PathRouter.EXTRA_PATH));
        manager.sendBroadcast(created);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPathRouterEventReceiver);
        // Reads the path from the launch intent again, so the path removed is the one onCreate
        // announced.
        PathRouter.removePath(getIntent().getStringExtra(PathRouter.EXTRA_PATH));
        super.onDestroy();
    }
}
