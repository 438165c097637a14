/*
 * Handles the Cancel button of the backup file-name dialog. After a short vibration it dismisses
 * the dialog and finishes the backup activity, so no backup file is written.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.view.View;

import com.calbetro.utils.VibrationHelper;

final class BackupCancelClickListener implements android.view.View.OnClickListener {
    final BackupFileChooserListener owner;
    private final AlertDialog dialog;

    BackupCancelClickListener(BackupFileChooserListener chooserListener, AlertDialog dialog) {
        owner = chooserListener;
        this.dialog = dialog;
    }


    @Override
    public final void onClick(View view) {
        VibrationHelper.vibrateShort(owner.activity.getApplicationContext());
        dialog.dismiss();
        owner.activity.finish();
    }
}
