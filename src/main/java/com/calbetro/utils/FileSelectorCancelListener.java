/*
 * Passes a cancelled chooser dialog on to the callback held by its FileSelector, so the caller
 * learns that no file was chosen.
 */
package com.calbetro.utils;

import android.content.DialogInterface;

/**
 * Fires only on Back or a touch outside, not on dismiss(), and reports onCancelled.
 */
final class FileSelectorCancelListener implements DialogInterface.OnCancelListener {

    FileSelectorCancelListener(FileSelector owner) {
        this.owner = owner;
    }

    final FileSelector owner;

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.callback.onCancelled();
    }
}
