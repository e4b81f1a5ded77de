/*
 * Resolves paths to activity classes and starts them. It keeps two static collections under the
 * class lock: a map from path to class, filled by registerPath, and a stack of started paths.
 * startPath finds the activity for the path or its nearest registered ancestor, pushes the path
 * and starts the activity with the bundle as extras. removePathsGreaterThan pops descendant paths
 * and broadcasts them locally so that PathRouterEventReceivers finish their activities. removePath
 * drops a closed screen's path. A path must be registered before it is started.
 */
package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.melvodor.lobi.sdk.LobiCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes a path ("/grouplist/chat") to the activity registered for it or for its nearest
 * registered ancestor ("/grouplist"); the bundle travels with the intent. It keeps the stack of
 * the paths it has opened.
 */
public class PathRouter {

    public static final String ACTIVITY_ONCREATE = "com.melvodor.lobi.libnakamap.components.PathRouter.ACTIVITY_ONCREATE";

    public static final String REMOVE_PATHS = "com.melvodor.lobi.libnakamap.components.PathRouter.REMOVE_PATHS";

    public static final String EXTRA_PATH = "path";

    public static final String EXTRA_PATHS = "paths";

    private static final String TAG = "PathRouter";

    private static final Map<String, Class<?>> sPaths = new HashMap<String, Class<?>>();

    private static final ArrayList<String> sStack = new ArrayList<String>();

    public static synchronized void registerPath(String path, Class<?> activity) {
        sPaths.put(path, activity);
    }

    public static void startPath(String path) {
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PATH, path);
        startPath(bundle);
    }

    public static void startPath(Bundle bundle) {
        final String path = bundle.getString(EXTRA_PATH);
        final Class<?> activity = findActivity(path);
        if (activity == null) {
            Log.w(TAG, "no screen for path " + path);
            return;
        }
        // The context is LobiCore's, not an activity's, which is why FLAG_ACTIVITY_NEW_TASK is
        // added before starting.
        final Context context = LobiCore.sharedInstance().getContext();
        final Intent intent = new Intent(context, activity);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        synchronized (PathRouter.class) {
            // The path is pushed before the activity starts, so it is already on the stack when
            // the new screen is created.
            sStack.add(path);
        }
        context.startActivity(intent);
    }

    /**
     * Closes every open path below the given one ("/" closes all but the root).
     */
    public static void removePathsGreaterThan(String path) {
        // Example: "/grouplist" gives the prefix "/grouplist/". That removes "/grouplist/chat" but
        // keeps "/grouplist" and "/grouplistx". "/" matches every path except "/" itself.
        final String prefix = path.endsWith("/") ? path : path + "/";
        final ArrayList<String> removed = new ArrayList<String>();
        synchronized (PathRouter.class) {
            // The loop walks from the top down, so removing an index does not shift the entries
            // still to be checked. The removed list therefore holds paths top first.
            for (int i = sStack.size() - 1; i >= 0; i--) {
                if (sStack.get(i).startsWith(prefix) && !sStack.get(i).equals(path)) {
                    removed.add(sStack.remove(i));
                }
            }
        }
        // The broadcast goes out even when nothing was removed, with an empty list, and it is sent
        // outside the lock.
        final Intent intent = new Intent(REMOVE_PATHS);
        intent.putStringArrayListExtra(EXTRA_PATHS, removed);
        LocalBroadcastManager.getInstance(LobiCore.sharedInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * A routed screen has closed: its path leaves the stack.
     */
    public static synchronized void removePath(String path) {
        // lastIndexOf drops only the most recent entry when the same path was opened more than
        // once.
        final int index = sStack.lastIndexOf(path);
        if (index >= 0) {
            sStack.remove(index);
        }
    }

    private static synchronized Class<?> findActivity(String path) {
        // Example: "/grouplist/chat" is tried, then "/grouplist", then "/", then the search ends
        // with null. A path without a slash, or "/" itself, is tried once before the search stops.
        // A null path returns null at once.
        String candidate = path;
        while (candidate != null) {
            if (sPaths.containsKey(candidate)) {
                return sPaths.get(candidate);
            }
            final int slash = candidate.lastIndexOf('/');
            if (slash > 0) {
                candidate = candidate.substring(0, slash);
            } else {
                candidate = slash == 0 && candidate.length() > 1 ? "/" : null;
            }
        }
        return null;
    }
}
