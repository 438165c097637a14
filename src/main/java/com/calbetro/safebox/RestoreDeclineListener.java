/*
 * Handles No to the restore question. After a short vibration it dismisses the dialog and finishes
 * the activity without starting any restore.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class RestoreDeclineListener implements android.content.DialogInterface.OnClickListener {
    final RestoreFileChooserListener owner;

    RestoreDeclineListener(RestoreFileChooserListener chooserListener) {
        owner = chooserListener;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VibrationHelper.vibrateShort(owner.activity);
        dialog.dismiss();
        owner.activity.finish();
    }
}
