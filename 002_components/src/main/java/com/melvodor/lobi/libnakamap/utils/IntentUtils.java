package com.melvodor.lobi.libnakamap.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.melvodor.lobi.libnakamap.components.PathRouter;

public class IntentUtils {

    /**
     * Opens the community at the category a link names (its last path segment, as in
     * https://web.example/public_groups_tree/<category id>), from where Back climbs to its parents.
     */
    public static void startPublicGroupsTree(Context context, Uri uri) {
        final Bundle bundle = new Bundle();
        bundle.putString(PathRouter.EXTRA_PATH, "/community");
        bundle.putString("categoryId", uri.getLastPathSegment());
        bundle.putBoolean("loadParentValue", true);
        PathRouter.startPath(bundle);
    }
}
