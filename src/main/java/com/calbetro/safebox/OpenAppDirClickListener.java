/*
 * Click handler for the open button: after a short vibration it creates a FileSelector rooted at
 * external storage and titled with the select-app-dir string. The chosen folder and the dialog are
 * passed on to OpenAppDirSelectedCallback.
 */
package com.calbetro.safebox;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import com.calbetro.utils.FileSelector;
import com.calbetro.utils.VibrationHelper;

final class OpenAppDirClickListener implements View.OnClickListener {
	private final Dialog dialog;
	
	final SafeboxActivity activity;
	
	OpenAppDirClickListener(SafeboxActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		VibrationHelper.vibrateShort(this.activity);
		new FileSelector(this.activity, this.activity.getString(R.string.select_app_dir), new OpenAppDirSelectedCallback(this, this.dialog),
				Environment.getExternalStorageDirectory());
	}
}
