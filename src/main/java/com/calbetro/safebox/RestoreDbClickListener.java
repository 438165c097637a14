package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.utils.VibrationHelper;

/**
 * Works like the clear handler, but hides the market reminder instead of the payable one before
 * showing the welcome screen.
 */
final class RestoreDbClickListener implements DialogInterface.OnClickListener {
    final SafeboxActivity activity;

    RestoreDbClickListener(SafeboxActivity paramSafeboxActivity) {
        activity = paramSafeboxActivity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface,
                              int paramInt) {
        VibrationHelper.vibrateShort(activity);
        paramDialogInterface.dismiss();
        AppSettings.hideMarketReminder();
        activity.showWelcome();
    }
}
