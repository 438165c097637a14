/*
 * Turns RestoreTask's result into the next screen: a result of zero or less counts as success, and
 * a positive result as failure with a specific alert.
 */
package com.calbetro.safebox;

import android.content.Intent;

import com.calbetro.safebox.utils.RestoreCallback;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.utils.IconToast;
import com.calbetro.utils.PopupDialogs;

/**
 * Receives RestoreTask's result code through RestoreCallback.onResult.
 */
final class RestoreResultListener implements RestoreCallback {
    final RestoreConfirmListener owner;

    RestoreResultListener(RestoreConfirmListener confirmListener) {
        owner = confirmListener;
    }


    @Override
    public final void onResult(int result) {
        // On success the database cipher is released before the toast, and SafeboxActivity is
        // reopened with CLEAR_TOP.
        if (result <= 0) {
            SafeboxDatabase.getCipher().release();
            IconToast.showInfo(owner.owner.activity.getApplicationContext(), R.string.restore_completed);
            owner.owner.activity.startActivity((new Intent(owner.owner.activity, SafeboxActivity.class)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            // Code 1 maps to the unknown-backup-format text and 2 to the wrong-password text. Any
            // other positive code, such as 3, keeps the unknown-error text.
            int messageId = R.string.unknown_error;
            if (result == 1) {
                messageId = R.string.unknown_backup_file_format;
            } else if (result == 2) {
                messageId = R.string.wrong_backup_pass;
            }
            // Acknowledging the alert finishes the activity through RestoreFailedCallback.
            PopupDialogs.showAlert(owner.owner.activity, R.string.restore_unsuccessful, messageId, new RestoreFailedCallback(this));
        }
    }
}
