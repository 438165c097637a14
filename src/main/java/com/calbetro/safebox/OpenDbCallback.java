/*
 * Callback that OpenDbAsyncTask invokes on the UI thread once the database open ends.
 */
package com.calbetro.safebox;

public interface OpenDbCallback {
    void onComplete();
}
