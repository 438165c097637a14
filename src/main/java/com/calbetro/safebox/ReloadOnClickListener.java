/*
 * Handles a dialog button press by giving a short vibration, closing the dialog and reloading the
 * activity's welcome screen.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class ReloadOnClickListener implements DialogInterface.OnClickListener {
    final SafeboxActivity activity;

    ReloadOnClickListener(SafeboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        VibrationHelper.vibrateShort(activity);
        dialog.dismiss();
        activity.showWelcome();
    }
}
