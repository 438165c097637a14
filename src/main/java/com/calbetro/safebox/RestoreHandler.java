/*
 * Handles restore progress messages and reads arg1 as a status. Negative values end the restore
 * and close the progress dialog. -1 shows a completion toast and returns to SafeboxActivity with
 * CLEAR_TOP, and -2 shows an incompatible-version alert that finishes the activity when
 * acknowledged. Other negative values only close the dialog, and non-negative values are ignored.
 */
package com.calbetro.safebox;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calbetro.utils.IconToast;
import com.calbetro.utils.PopupDialogs;

final class RestoreHandler extends Handler {
    final SafeboxBackupActivity activity;

    RestoreHandler(SafeboxBackupActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void handleMessage(Message msg) {
        if (msg.arg1 < 0) {
            activity.progressDialog.dismiss();
            if (msg.arg1 == -1) {
                IconToast.showInfo(activity.getApplicationContext(), R.string.restore_completed);
                activity.startActivity((new Intent(activity, SafeboxActivity.class)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else if (msg.arg1 == -2) {
                PopupDialogs.showAlert(activity, R.string.restore_unsuccessful, R.string.incompatible_backup_version, new IncompatibleBackupCallback(this));
            }
        }
    }
}
