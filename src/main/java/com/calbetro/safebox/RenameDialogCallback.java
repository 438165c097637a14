/*
 * Once a destination is chosen in a file selector, builds a dialog where the user types the file
 * name to restore under. The chosen path is shown as a label, and the name field starts with the
 * view activity's current file name. The dialog's own buttons get RenameCancelListener and
 * RenameOkListener; the OK listener keeps the chosen File and the layout so it can read the edited
 * name later.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calbetro.utils.FileSelectorCallback;
import com.calbetro.utils.VibrationHelper;

import java.io.File;

final class RenameDialogCallback implements FileSelectorCallback {

	final SafeboxFileViewActivity activity;
	
	RenameDialogCallback(SafeboxFileViewActivity safeboxFileViewActivity) {
		this.activity = safeboxFileViewActivity;
	}

	@Override
	public final void onCancelled() {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
	}

	@Override
	public final void onFileSelected(final File file) {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
		// The layout is inflated without a parent because AlertDialog.setView attaches it.
		View layout = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.input_filename, null);
		((TextView) layout.findViewById(R.id.path)).setText(file.getPath());
		EditText fname = ((EditText) layout.findViewById(R.id.filename));
		// Defaults to the current name, so accepting without editing restores under the original
		// name.
		fname.setText(activity.file.getFileName());
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.create();
		dialog.setTitle(R.string.file_name);
		dialog.setView(layout);
		
		((Button) layout.findViewById(R.id.cancel_button))
				.setOnClickListener(new RenameCancelListener(this, dialog));

		((Button) layout.findViewById(R.id.ok_button))
			.setOnClickListener(new RenameOkListener(this, dialog, file, layout));
		dialog.show();
	}

}
