/*
 * Dialog button handler for confirming: it vibrates briefly, dismisses the dialog and only then
 * calls clearTemp on the folders list activity.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class ConfirmCloseListener implements DialogInterface.OnClickListener {

	final SafeboxFoldersListActivity activity;

	ConfirmCloseListener(SafeboxFoldersListActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VibrationHelper.vibrateShort(activity);
		dialog.dismiss();
		activity.clearTemp();
	}
}
