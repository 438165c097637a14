/*
 * Handles a dialog button press with a short vibration, dismisses the dialog, hides the market
 * reminder through AppSettings and returns the activity to its welcome screen.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.utils.VibrationHelper;

final class RestoreDbClickListener implements DialogInterface.OnClickListener {
    final SafeboxActivity activity;

    RestoreDbClickListener(SafeboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        VibrationHelper.vibrateShort(activity);
        dialog.dismiss();
        // Hidden before showWelcome so the welcome screen reads the updated setting.
        AppSettings.hideMarketReminder();
        activity.showWelcome();
    }
}
