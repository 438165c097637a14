package com.calbetro.safebox.utils;

/**
 * Receives a chosen color together with an HTML string.
 */
public interface ResultCallback {
    public void onResult(int color, String html);
}
