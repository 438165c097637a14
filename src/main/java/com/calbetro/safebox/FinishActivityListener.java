/*
 * Dialog button handler that vibrates briefly, closes the dialog and finishes the activity held by
 * the reset-database preference listener, which leaves that settings screen.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    final ResetDatabasePreferenceListener controller;

    FinishActivityListener(ResetDatabasePreferenceListener controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VibrationHelper.vibrateShort(controller.activity.getApplicationContext());
        dialog.dismiss();
        controller.activity.finish();
    }
}
