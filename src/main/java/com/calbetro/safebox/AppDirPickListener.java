/*
 * Checks a folder picked in the file selector as a home for the app's data. If the folder is
 * usable, it writes the folder's mySafebox subpath into the path field; otherwise it shows an
 * error toast.
 */
package com.calbetro.safebox;

import android.widget.EditText;

import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.utils.FileSelectorCallback;
import com.calbetro.utils.IconToast;

import java.io.File;

final class AppDirPickListener implements FileSelectorCallback {
	final AppDirButtonListener parentListener;
	private final EditText pathField;
	
	AppDirPickListener(final AppDirButtonListener parentListener, final EditText pathField) {
		this.parentListener = parentListener;
		this.pathField = pathField;
	}
	
	@Override
	public final void onCancelled() {
	}

	@Override
	public final void onFileSelected(File fl) {
		boolean result = true;
		File dir = new File(fl.toString()+"/mySafebox");
		File db_dir = new File(dir.toString()+"/DB");
		File db = new File(dir.toString()+"/DB/"+SafeboxDatabase.getDatabaseFile().getName());
        // An existing database file under mySafebox/DB is rejected outright, so an existing safe
        // is never picked up as a new app folder.
        if(db.exists()) {
        	IconToast.showErrorLong(parentListener.activity, R.string.app_dir_or_file_already_exists);
        	return;
        } else if(!dir.isDirectory()) {
        	// check that the directory can be created
			if(!dir.mkdir()) result = false;
			else dir.delete();
        } else if(!db_dir.isDirectory()) {
			// This is the same probe one level down: when mySafebox exists, DB is created and then
			// removed to prove it can be made. If both folders exist but no database file does,
			// the path is accepted without probing.
			if(!db_dir.mkdir()) result = false;
			else db_dir.delete();
        }
		if(result) pathField.setText(dir.toString());
		else IconToast.showErrorLong(parentListener.activity, R.string.cant_use_this_path_for_app_dir);
	}
}
