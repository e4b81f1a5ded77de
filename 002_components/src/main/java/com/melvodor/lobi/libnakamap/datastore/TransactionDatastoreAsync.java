package com.melvodor.lobi.libnakamap.datastore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads of the datastore off the caller's thread, one at a time, each answered on the reading
 * thread through DatastoreAsyncCallback.onResponse.
 */
public class TransactionDatastoreAsync {

    private static final ExecutorService READER = Executors.newSingleThreadExecutor();

    /**
     * Answers with the user's kept category of that type; nothing is answered while none is kept.
     */
    public static void getCategory(final String type, final String userUid, final DatastoreAsyncCallback callback) {
        READER.execute(new Runnable() {
            @Override
            public void run() {
                final Object category = TransactionDatastore.getCategory(type, userUid);
                if (category != null) {
                    callback.onResponse(category);
                }
            }
        });
    }
}
