/*
 * When the overwrite question is dismissed without an answer, this vibrates briefly and finishes
 * the activity, the same outcome as answering No.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class OverwriteCancelListener implements android.content.DialogInterface.OnCancelListener {
    final BackupOkClickListener owner;

    OverwriteCancelListener(BackupOkClickListener okListener) {
        owner = okListener;
    }


    @Override
    public final void onCancel(DialogInterface dialog) {
        VibrationHelper.vibrateShort(owner.owner.activity.getApplicationContext());
        owner.owner.activity.finish();
    }
}
