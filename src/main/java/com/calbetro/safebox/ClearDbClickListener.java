/*
 * Handles a dialog button press with a short vibration, then dismisses the dialog, hides the
 * payable reminder through AppSettings and sends the activity back to its welcome screen.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.utils.VibrationHelper;

final class ClearDbClickListener implements DialogInterface.OnClickListener {
    final SafeboxActivity activity;

    ClearDbClickListener(SafeboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        VibrationHelper.vibrateShort(activity);
        dialog.dismiss();
        // Runs after dismiss so the reminder flag is stored before showWelcome redraws the screen.
        AppSettings.hidePayableReminder();
        activity.showWelcome();
    }
}
