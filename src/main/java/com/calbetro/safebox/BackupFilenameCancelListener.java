/*
 * Runs when the backup file-name dialog is cancelled without a button, for example with the back
 * key. It vibrates briefly and ends the backup activity.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class BackupFilenameCancelListener implements android.content.DialogInterface.OnCancelListener {
    final BackupFileChooserListener owner;

    BackupFilenameCancelListener(BackupFileChooserListener chooserListener) {
        owner = chooserListener;
    }


    @Override
    public final void onCancel(DialogInterface dialog) {
        VibrationHelper.vibrateShort(owner.activity.getApplicationContext());
        owner.activity.finish();
    }
}
