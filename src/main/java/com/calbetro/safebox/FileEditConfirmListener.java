package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

/**
 * On a click in the edit activity's dialog, vibrates briefly, dismisses the dialog and calls the
 * activity's saveFile with true.
 */
final class FileEditConfirmListener implements DialogInterface.OnClickListener {

	final SafeboxFileEditActivity activity;
	
	FileEditConfirmListener(SafeboxFileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
		dialog.dismiss();
		activity.saveFile(true);
	}
}
