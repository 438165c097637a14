package com.calbetro.safebox.utils;

/**
 * Receives a result code together with a file path.
 */
public interface ResultCallback {
    public void onResult(int result, String path);
}
