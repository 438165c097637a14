/*
 * Confirmation callback that finishes the backup activity once the user acknowledges the message
 * shown.
 */
package com.calbetro.safebox;

import com.calbetro.utils.ConfirmCallback;

final class BackupFinishCallback implements ConfirmCallback {
    final SafeboxBackupActivity activity;

    BackupFinishCallback(SafeboxBackupActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onConfirmed() {
        activity.finish();
    }
}
