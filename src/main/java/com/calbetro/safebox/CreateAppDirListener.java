/*
 * Click handler that accepts the typed path as the app directory and starts app preparation. It
 * first rejects the path with a long error toast if the database file already sits in its DB
 * folder.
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

final class CreateAppDirListener implements View.OnClickListener {
	private final Dialog dialog;
	private final EditText pathInput;
	
	final SafeboxActivity activity;
	
	CreateAppDirListener(SafeboxActivity activity, EditText pathInput, Dialog dialog) {
		this.activity = activity;
		this.pathInput = pathInput;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		VibrationHelper.vibrateShort(this.activity);
		File dbDir = new File(this.pathInput.getText().toString());
		File dbFile = new File(dbDir.toString() + "/DB/" + SafeboxDatabase.getDatabaseFile().getName());
		// An existing database file counts as a conflict: the setting is left unchanged and the
		// dialog stays open for another path.
		if (dbFile.exists()) {
			IconToast.showErrorLong(this.activity, R.string.app_dir_or_file_already_exists);
		} else {
			AppSettings.setAppDir(dbDir);
			this.dialog.dismiss();
			this.activity.prepareApp();
		}
	}
}
