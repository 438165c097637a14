/*
 * Dialog button handler that vibrates briefly and dismisses the dialog without doing anything
 * else, unlike ConfirmCloseListener, which also calls clearTemp.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class CancelCloseListener implements DialogInterface.OnClickListener {

	final SafeboxFoldersListActivity activity;

	CancelCloseListener(SafeboxFoldersListActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VibrationHelper.vibrateShort(activity);
		dialog.dismiss();
	}
}
