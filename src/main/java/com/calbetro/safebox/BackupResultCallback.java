/*
 * Passes a finished new-file backup's error code and file name to
 * SafeboxBackupActivity.showBackupResult. It reaches the activity through the OK listener and then
 * the chooser listener.
 */
package com.calbetro.safebox;

import com.calbetro.safebox.utils.ResultCallback;

final class BackupResultCallback implements ResultCallback {
    final BackupOkClickListener owner;

    BackupResultCallback(BackupOkClickListener okListener) {
        owner = okListener;
    }


    @Override
    public final void onResult(int errorCode, String fileName) {
        SafeboxBackupActivity.showBackupResult(owner.owner.activity, errorCode, fileName);
    }
}
