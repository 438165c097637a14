/*
 * Handles No to the overwrite question by vibrating and finishing the activity. No backup is
 * written, and the file-name dialog, already dismissed, is not shown again.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class OverwriteDeclineListener implements android.content.DialogInterface.OnClickListener {
    final BackupOkClickListener owner;

    OverwriteDeclineListener(BackupOkClickListener okListener) {
        owner = okListener;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VibrationHelper.vibrateShort(owner.owner.activity.getApplicationContext());
        owner.owner.activity.finish();
    }
}
