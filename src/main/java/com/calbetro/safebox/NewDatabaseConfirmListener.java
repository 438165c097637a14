/*
 * Asks for a second confirmation before starting over with a new database. A tap vibrates and
 * opens a warning dialog. Its yes button goes to FirstRunListener together with the originating
 * dialog, and its no button goes to DismissDialogListener.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.calbetro.utils.VibrationHelper;

final class NewDatabaseConfirmListener implements View.OnClickListener {
    final SafeboxActivity activity;
    /**
     * The earlier dialog, which is passed through to FirstRunListener.
     */
    private final Dialog dialog;

    NewDatabaseConfirmListener(SafeboxActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        VibrationHelper.vibrateShort(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_dialog_warning_triangle_magenta);
        builder.setTitle(R.string.confirmation);
        builder.setMessage(R.string.are_you_sure_to_use_newdb_enhanced);
        builder.setPositiveButton(R.string.yes, new FirstRunListener(this, dialog));
        builder.setNegativeButton(R.string.no, new DismissDialogListener(this));
        builder.show();
    }
}
