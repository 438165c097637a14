package com.calbetro.safebox;

import android.app.AlertDialog;
import android.view.View;

import com.calbetro.utils.VibrationHelper;

/**
 * Cancel button of the rename dialog that RenameDialogCallback builds: vibrates through the
 * owner's activity and closes the dialog without renaming.
 */
final class RenameCancelListener implements View.OnClickListener {

	final RenameDialogCallback parent;
	private final AlertDialog dialog;

	RenameCancelListener(RenameDialogCallback parent, AlertDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		VibrationHelper.vibrateShort(parent.activity.getApplicationContext());
		dialog.dismiss();
	}
}
