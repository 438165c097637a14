/*
 * Receives the clipboard message taken on paste, or a cancel notice.
 */
package com.calbetro.safebox.utils;

public interface ClipboardCallback {
    public void onPaste(ActionMessage cb);

    public void onCancel();
}
