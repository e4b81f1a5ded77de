package com.melvodor.lobi.libnakamap.cache;

/**
 * The SDK's caches: the group lists and group details that TransactionDatastore keeps.
 */
public class CacheManager {

    /**
     * Called when a screen that fills the caches stops. TransactionDatastore writes each value
     * through to storage as it is set, so no write is left to start here.
     */
    public static void startSyncCache() {
    }
}
