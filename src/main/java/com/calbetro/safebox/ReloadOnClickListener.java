package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

/**
 * Button handler that only closes the dialog and shows the welcome screen again. It changes no
 * settings.
 */
final class ReloadOnClickListener implements DialogInterface.OnClickListener {
    final SafeboxActivity activity;

    ReloadOnClickListener(SafeboxActivity paramSafeboxActivity) {
        activity = paramSafeboxActivity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface,
                              int paramInt) {
        VibrationHelper.vibrateShort(activity);
        paramDialogInterface.dismiss();
        activity.showWelcome();
    }
}
