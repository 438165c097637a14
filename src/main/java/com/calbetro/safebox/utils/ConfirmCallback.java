package com.calbetro.safebox.utils;

/**
 * Notified on confirmation, either plainly or with the chosen index.
 */
public interface ConfirmCallback {
    public void onConfirm();

    public void onConfirmIndex(int i);
}
