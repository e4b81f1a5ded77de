/*
 * Fetches the public groups tree one page at a time and forwards each result or error to the
 * caller's callback. The next-page cursor, guarded by lock, is read by loadNextPage and advanced
 * only when a response arrives. So the caller waits for the callback before asking for the next
 * page; asking sooner requests the same page again.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.text.TextUtils;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.DebugAssert;

import java.util.HashMap;

class PublicGroupsTreeLoader {

    private final CoreAPI.DefaultAPICallback callback;

    private final Object lock = new Object();

    /**
     * Cursor for the next request: null or empty asks for the first page, and "-1" means there are
     * no more pages.
     */
    private String nextPage = null;

    PublicGroupsTreeLoader(CoreAPI.DefaultAPICallback cb) {
        DebugAssert.assertNotNull(cb);
        callback = cb;
    }

    public void setPage(String page) {
        synchronized (lock) {
            nextPage = page;
        }
    }

    /**
     * Returns false without sending a request once the end marker is reached. A non-empty parent
     * limits the tree to that category.
     */
    boolean loadNextPage(String parent) {
        final String page;
        synchronized (lock) {
            if ("-1".equals(nextPage)) {
                return false;
            }
            page = nextPage;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", AccountDatastore.getCurrentUser().getToken());
        if (!TextUtils.isEmpty(page)) {
            params.put("page", page);
        }
        if (!TextUtils.isEmpty(parent)) {
            params.put("category", parent);
        }

        CoreAPI.getPublicGroupsTree(params, treeCallback);
        return true;
    }

    private CoreAPI.DefaultAPICallback treeCallback = new CoreAPI.DefaultAPICallback(null) {

        public void onTreeResult(APIRes.GetPublicGroupsTree result) {
            DebugAssert.assertNotNull(result);
            synchronized (lock) {
                // Stored before the result is forwarded, so a loadNextPage call made from inside
                // the callback already sees the new page.
                nextPage = result.publicCategory.getNextPage();
            }

            callback.onResponse(result);
        }

        @Override
        public void onError(int code, String message) {
            callback.onError(code, message);
        }

        @Override
        public void onError(Throwable error) {
            callback.onError(error);
        }

        @Override
        public void onResponse(Object o) {
            onTreeResult((APIRes.GetPublicGroupsTree) o);
        }
    };

}
