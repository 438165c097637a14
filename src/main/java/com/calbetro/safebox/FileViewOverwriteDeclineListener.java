/*
 * Declines an overwrite. It vibrates and closes the question without calling the activity, so
 * restoreFile is not run and the existing target file is left as it is.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class FileViewOverwriteDeclineListener implements DialogInterface.OnClickListener {
	
	final RenameOkListener parent;

	FileViewOverwriteDeclineListener(RenameOkListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Declining the overwrite ends the rename; the file-name dialog is not reopened.
		VibrationHelper.vibrateShort(parent.parent.activity.getApplicationContext());
		dialog.dismiss();
	}
}
