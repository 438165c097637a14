/*
 * Handles the cancel button: it vibrates briefly, empties the stored clipboard, hides the panel
 * and then calls the panel's callback onCancel, if a callback is set.
 */
package com.calbetro.safebox.utils;

import android.view.View;

import com.calbetro.utils.VibrationHelper;

final class ClipboardCancelListener implements View.OnClickListener {
    final ClipboardPanel panel;

    ClipboardCancelListener(ClipboardPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        VibrationHelper.vibrateShort(panel.context);
        panel.clearClipboard();
        panel.hide();
        if (panel.listener != null) {
            panel.listener.onCancel();
        }
    }
}
