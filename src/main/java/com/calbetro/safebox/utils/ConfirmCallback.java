package com.calbetro.safebox.utils;

/**
 * Notified on confirmation, either plainly or with the chosen template id.
 */
public interface ConfirmCallback {
    public void onConfirm();

    public void onTemplateConfirmed(int templateId);
}
