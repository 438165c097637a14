package com.calbetro.safebox.utils;

/**
 * Notified when an item action fires. onActionIndex carries a template id.
 */
public interface ItemCallback {
    public void onAction();

    public void onActionIndex(int templateId);
}
