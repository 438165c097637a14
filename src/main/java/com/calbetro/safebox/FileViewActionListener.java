/*
 * On a click in the view activity's dialog, vibrates briefly, dismisses the dialog and asks the
 * activity to open the file externally.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class FileViewActionListener implements DialogInterface.OnClickListener {

	final SafeboxFileViewActivity activity;

	FileViewActionListener(SafeboxFileViewActivity safeboxFileViewActivity) {
		this.activity = safeboxFileViewActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
		dialog.dismiss();
		activity.openExternally();
	}
}
