/*
 * Handles the yes answer of the final reset confirmation. It closes the dialog and runs
 * ResetDbTask on the settings activity, with a ResetRestartListener that reopens the main screen
 * when the reset completes.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class ResetDatabaseConfirmListener implements DialogInterface.OnClickListener {
    final ResetDatabaseListener resetListener;

    ResetDatabaseConfirmListener(ResetDatabaseListener resetListener) {
        this.resetListener = resetListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VibrationHelper.vibrateShort(resetListener.controller.activity.getApplicationContext());
        dialog.dismiss();
        new ResetDbTask(resetListener.controller.activity, new ResetRestartListener(this)).execute(new Void[0]);
    }
}
