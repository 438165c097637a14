/*
 * Handles Yes to the overwrite question. It vibrates, closes the dialog, then runs BackupTask on
 * the existing file with the overwrite flag true and reports through
 * OverwriteBackupResultCallback.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.BackupTask;
import com.calbetro.utils.VibrationHelper;

import java.io.File;

final class OverwriteConfirmListener implements android.content.DialogInterface.OnClickListener {
    final BackupOkClickListener owner;
    /**
     * Target file, which BackupOkClickListener has already found to exist.
     */
    private final File file;

    OverwriteConfirmListener(BackupOkClickListener okListener, File file) {
        owner = okListener;
        this.file = file;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VibrationHelper.vibrateShort(owner.owner.activity.getApplicationContext());
        dialog.dismiss();
        (new BackupTask(owner.owner.activity, file, true, new OverwriteBackupResultCallback(this))).execute(new Void[0]);
    }
}
