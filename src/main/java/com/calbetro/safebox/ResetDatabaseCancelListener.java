/*
 * Handles the no answer of the final reset confirmation. It vibrates, closes the dialog and
 * finishes the settings activity, so declining the reset also leaves the screen.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class ResetDatabaseCancelListener implements DialogInterface.OnClickListener {
    final ResetDatabaseListener resetListener;

    ResetDatabaseCancelListener(ResetDatabaseListener resetListener) {
        this.resetListener = resetListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VibrationHelper.vibrateShort(resetListener.controller.activity.getApplicationContext());
        dialog.dismiss();
        resetListener.controller.activity.finish();
    }
}
