package com.melvodor.lobi.libnakamap.cache;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.APISync;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.GroupValueUtils;
import com.melvodor.lobi.libnakamap.utils.Log;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.UserValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's caches: the group lists and group details that TransactionDatastore keeps.
 */
public class CacheManager {

    /**
     * Off the UI thread, brings the group details kept for the current user up to date from the
     * server, so that the screens that show them offline show them current. A detail the server
     * does not give keeps its kept form.
     */
    public static void startSyncCache() {
        final UserValue user = AccountDatastore.getCurrentUser();
        CoreAPI.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                for (GroupDetailValue detail : TransactionDatastore.getGroupDetails(user.getUid())) {
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("token", user.getToken());
                    params.put("uid", detail.getUid());
                    try {
                        TransactionDatastore.setGroupDetail(
                                GroupValueUtils.updateGroupDetailValue(detail, APISync.getGroupV2(params).group), user.getUid());
                    } catch (APISync.APISyncException e) {
                        Log.w("CacheManager", "group " + detail.getUid() + " kept as it was: " + e.getMessage());
                    }
                }
            }
        });
    }
}
