/*
 * Opens a folder picker when its button is tapped. The picker starts next to the path typed in the
 * field, and the choice goes to AppDirPickListener, which gets this listener and the same field.
 */
package com.calbetro.safebox;

import android.view.View;
import android.widget.EditText;

import com.calbetro.utils.FileSelector;
import com.calbetro.utils.VibrationHelper;

import java.io.File;

final class AppDirButtonListener implements View.OnClickListener {

	/**
	 * Read on each tap, so the picker starts from whatever the user last typed.
	 */
	private final EditText pathField;

	AppDirButtonListener(SafeboxActivity act, EditText edit) {
		activity = act;
		pathField = edit;
	}

	final SafeboxActivity activity;

	@Override
	public final void onClick(View v) {
		VibrationHelper.vibrateShort(activity);
		File selectedFile = new File(pathField.getText().toString());
		// With no folder above the path, FileSelector opens its last remembered folder.
		File startDir = selectedFile.getParentFile();
		new FileSelector(activity,
				activity.getString(R.string.where_to_place_app_dir),
				new AppDirPickListener(this, pathField),
				startDir);
	}

}
