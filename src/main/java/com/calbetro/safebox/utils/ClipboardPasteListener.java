/*
 * Handles the paste button: it vibrates briefly, reads the stored message, empties the slot and
 * passes the message to the panel's callback; reading first matters because clearing resets it.
 */
package com.calbetro.safebox.utils;

import android.view.View;

import com.calbetro.utils.VibrationHelper;

final class ClipboardPasteListener implements View.OnClickListener {
    final ClipboardPanel panel;

    ClipboardPasteListener(ClipboardPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        VibrationHelper.vibrateShort(panel.context);
        ActionMessage cb = ClipboardPanel.readClipboard();
        panel.clearClipboard();
        if (panel.listener != null) {
            panel.listener.onPaste(cb);
        }
    }

}
