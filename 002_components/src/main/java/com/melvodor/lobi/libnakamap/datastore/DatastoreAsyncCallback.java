package com.melvodor.lobi.libnakamap.datastore;

/**
 * Receives a value that the datastore read off the caller's thread.
 */
public interface DatastoreAsyncCallback {

    void onResponse(Object value);
}
