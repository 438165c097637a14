/*
 * Handles OK in the rename dialog. It dismisses the dialog and builds the destination from the
 * chosen directory and the typed name. If that path exists, a yes/no dialog asks whether to
 * overwrite and hands the choice to the overwrite confirm or decline listeners; otherwise the
 * activity restores to the new path directly.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.calbetro.utils.VibrationHelper;

import java.io.File;

final class RenameOkListener implements View.OnClickListener {

	final RenameDialogCallback parent;
	private final AlertDialog dialog;
	private final File file;
	private final View layout;

	RenameOkListener(RenameDialogCallback parent, AlertDialog dialog, File file,
			View layout) {
		this.parent = parent;
		this.dialog = dialog;
		this.file = file;
		this.layout = layout;
	}

	@Override
	public final void onClick(View view) {
		VibrationHelper.vibrateShort(parent.activity.getApplicationContext());
		dialog.dismiss();
		// The field's text is joined to the chosen directory as a child path, so an empty name
		// resolves to the directory itself, which exists and so leads to the overwrite question.
		final File newFileName = new File(file, ((EditText) layout
				.findViewById(R.id.filename)).getText().toString());
		if (newFileName.exists()) {
			new AlertDialog.Builder(parent.activity)
					.setTitle(R.string.file_exists)
					.setIcon(R.drawable.ic_dialog_question)
					.setMessage(R.string.file_overwrite_question)
					.setPositiveButton(R.string.yes,
							new FileViewOverwriteConfirmListener(this, newFileName))
					.setNegativeButton(R.string.no,
							new FileViewOverwriteDeclineListener(this)).show();
		} else {
			// No collision: restore goes ahead without asking.
			parent.activity.restoreFile(newFileName);
		}
	}
}
