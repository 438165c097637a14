/*
 * Closes the backup activity once the user acknowledges the incompatible-backup-version alert
 * raised by RestoreHandler.
 */
package com.calbetro.safebox;

import com.calbetro.utils.ConfirmCallback;

final class IncompatibleBackupCallback implements ConfirmCallback {
    final RestoreHandler restoreHandler;

    IncompatibleBackupCallback(RestoreHandler handler) {
        restoreHandler = handler;
    }


    @Override
    public final void onConfirmed() {
        restoreHandler.activity.finish();
    }
}
