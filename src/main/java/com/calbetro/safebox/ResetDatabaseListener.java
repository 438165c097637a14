/*
 * First step of the database reset chain. After the initial dialog is accepted, it closes that
 * dialog and shows a second, stronger warning. The warning's yes button hands on to
 * ResetDatabaseConfirmListener, and its no button hands on to ResetDatabaseCancelListener. Both
 * reach the activity through this object's controller.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class ResetDatabaseListener implements DialogInterface.OnClickListener {
    final ResetDatabasePreferenceListener controller;

    ResetDatabaseListener(ResetDatabasePreferenceListener controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VibrationHelper.vibrateShort(controller.activity.getApplicationContext());
        dialog.dismiss();
        new AlertDialog.Builder(controller.activity)
                .setTitle(controller.activity.getResources().getString(R.string.need_to_make_sure))
                .setIcon(R.drawable.ic_dialog_exclamation_circle_red)
                .setMessage(controller.activity.getResources().getString(R.string.are_your_really_want_to_reset_database))
                .setPositiveButton(R.string.yes, new ResetDatabaseConfirmListener(this))
                .setNegativeButton(R.string.no, new ResetDatabaseCancelListener(this))
                .show();
        // The vibration pattern runs after show(), so it accompanies the second warning as it
        // appears.
        VibrationHelper.vibratePattern(controller.activity.getApplicationContext());
    }
}
