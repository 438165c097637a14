/*
 * Confirms an overwrite after a rename. It vibrates, closes the question and hands the already
 * chosen target file to the view activity's restoreFile.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

import java.io.File;

final class FileViewOverwriteConfirmListener implements DialogInterface.OnClickListener {

	final RenameOkListener parent;
	private final File file;

	FileViewOverwriteConfirmListener(RenameOkListener parent, File file) {
		this.parent = parent;
		this.file = file;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The activity is reached through two parent links: the RenameOkListener, then that
		// listener's own parent.
		VibrationHelper.vibrateShort(parent.parent.activity.getApplicationContext());
		dialog.dismiss();
		// Overwrite confirmed: restoreFile receives the same path the no-conflict branch would
		// use.
		parent.parent.activity.restoreFile(file);
	}
}
