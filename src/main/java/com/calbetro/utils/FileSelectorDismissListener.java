package com.calbetro.utils;

import android.content.DialogInterface;

/**
 * Fires only on Back or a touch outside, not on dismiss(), and reports onCancelled.
 */
final class FileSelectorDismissListener implements DialogInterface.OnCancelListener {

    FileSelectorDismissListener(FileSelector owner) {
        this.owner = owner;
    }

    final FileSelector owner;

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.callback.onCancelled();
    }
}
