/*
 * Result sink for the overwrite path. It follows three owner links, from the confirm listener to
 * the OK listener to the chooser listener, to find the activity that shows the outcome.
 */
package com.calbetro.safebox;

import com.calbetro.safebox.utils.ResultCallback;

/**
 * Forwards the overwrite backup's result code and message unchanged to
 * SafeboxBackupActivity.showBackupResult.
 */
final class OverwriteBackupResultCallback implements ResultCallback {
    final OverwriteConfirmListener owner;

    OverwriteBackupResultCallback(OverwriteConfirmListener confirmListener) {
        owner = confirmListener;
    }


    @Override
    public final void onResult(int errorCode, String fileName) {
        SafeboxBackupActivity.showBackupResult(owner.owner.owner.activity, errorCode, fileName);
    }
}
