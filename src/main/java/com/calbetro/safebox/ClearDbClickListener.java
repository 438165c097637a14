package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.utils.VibrationHelper;

/**
 * Button handler that hides the payable reminder and takes the user back to the welcome screen.
 */
final class ClearDbClickListener implements DialogInterface.OnClickListener {
    final SafeboxActivity activity;

    ClearDbClickListener(SafeboxActivity paramSafeboxActivity) {
        activity = paramSafeboxActivity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface,
                              int paramInt) {
        VibrationHelper.vibrateShort(activity);
        // The dialog is closed before any settings change or screen switch.
        paramDialogInterface.dismiss();
        AppSettings.hidePayableReminder();
        activity.showWelcome();
    }
}
