/*
 * Click handler for the app-directory dialog that takes the typed path as the new app directory,
 * unless the expected database file already exists under its DB folder. On success it stores the
 * directory in settings, closes the dialog and lets the activity prepare the app.
 */
package com.calbetro.safebox;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.utils.IconToast;
import com.calbetro.utils.VibrationHelper;

final class CreateAppDirConfirmListener implements View.OnClickListener {
	private final Dialog dialog;
	private final EditText pathInput;
	
	final SafeboxActivity activity;
	
	CreateAppDirConfirmListener(SafeboxActivity activity, EditText pathInput, Dialog dialog) {
		this.activity = activity;
		this.pathInput = pathInput;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		VibrationHelper.vibrateShort(this.activity);
		File dbDir = new File(this.pathInput.getText().toString());
		// For the input /sdcard/box, the file checked is /sdcard/box/DB/ followed by the database
		// file's name.
		File dbFile = new File(dbDir.toString() + "/DB/" + SafeboxDatabase.getDatabaseFile().getName());
		if (dbFile.exists()) {
			IconToast.showErrorLong(this.activity, R.string.app_dir_or_file_already_exists);
		} else {
			AppSettings.setAppDir(dbDir);
			this.dialog.dismiss();
			this.activity.prepareApp();
		}
	}
}
