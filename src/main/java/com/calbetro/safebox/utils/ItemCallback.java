package com.calbetro.safebox.utils;

/**
 * Notified when an item action fires. onTemplateSelected carries a template id.
 */
public interface ItemCallback {
    public void onAction();

    public void onTemplateSelected(int templateId);
}
