/*
 * Handles the source menu on the file-edit screen. Every action first triggers a short vibration.
 * Action 1 calls skipLockForPicker and starts the gallery image picker with request code 1. Action
 * 9 opens a FileSelector titled with the select_file string and a FileLoadCallback. Any other id
 * does nothing beyond the vibration.
 */
package com.calbetro.safebox;

import android.content.Intent;
import android.provider.MediaStore;

import com.calbetro.utils.ActionMenuCallback;
import com.calbetro.utils.FileSelector;
import com.calbetro.utils.VibrationHelper;

final class SourceSelectorCallback implements ActionMenuCallback {
	final SafeboxFileEditActivity activity;

	SourceSelectorCallback(SafeboxFileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAction(int actionId) {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
		Intent intent = null;
		switch (actionId) {
		case 1:
			// pick an image from the gallery
			SafeboxFileEditActivity.skipLockForPicker(activity);
			intent = new Intent(Intent.ACTION_PICK);
			// The directory MIME type with the external images URI asks ACTION_PICK for a list of
			// images to choose from.
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
			activity.startActivityForResult(intent, 1);
			break;
		case 9:
			// pick any file from storage
			new FileSelector(activity, activity.getResources().getString(R.string.select_file), new FileLoadCallback(this), null, ".*");
			break;
		}
	}

}
