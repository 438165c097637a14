package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

/**
 * On a click in the view activity's dialog, vibrates briefly, dismisses the dialog and starts the
 * activity's choice of a restore directory.
 */
final class FileViewOkListener implements DialogInterface.OnClickListener {

	final SafeboxFileViewActivity activity;
	
	FileViewOkListener(SafeboxFileViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
		dialog.dismiss();
		activity.chooseRestoreDirectory();
	}
}
