/*
 * Receives the folder picked in the file selector and accepts it only if it contains an existing
 * app directory. If it does, it saves that directory in settings, closes the dialog and lets the
 * activity prepare the app; otherwise it shows an error and the dialog stays open.
 */
package com.calbetro.safebox;

import android.app.Dialog;

import java.io.File;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.utils.FileSelectorCallback;
import com.calbetro.utils.IconToast;

final class OpenAppDirSelectedCallback implements FileSelectorCallback {
	private final Dialog dialog;
	final OpenAppDirClickListener parent;
	
	OpenAppDirSelectedCallback(OpenAppDirClickListener parent, Dialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public final void onCancelled() {
        // do nothing
    }
	
	@Override
	public final void onFileSelected(File file) {
		// Picking /sdcard means checking /sdcard/mySafebox/DB/ plus the database file's name.
		File appDir = new File(file.toString() + "/mySafebox");
		File dbFile = new File(appDir.toString() + "/DB/" + SafeboxDatabase.getDatabaseFile().getName());
		Logger.logIfEnabled("SafeboxActivity.init() open exist app dir appDir=" + appDir.toString() + " " + dbFile.toString());
		if (dbFile.exists()) {
			AppSettings.setAppDir(appDir);
			this.dialog.dismiss();
			this.parent.activity.prepareApp();
		} else {
			IconToast.showErrorLong(this.parent.activity, R.string.no_app_dir_in_selected_path);
		}
	}
}
