/*
 * Reacts to the outcome of a SaveFileTask on the edit activity. onStart locks the activity; on
 * success it either destroys the source file first (when deleteOriginal is set) and lets
 * SaveDoneListener finish, or finishes straight away with the new file id. Cancel (8) and any
 * other failure show a message and unlock.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.content.Intent;

import com.calbetro.utils.IconToast;

final class SaveFileListener implements SaveResultListener {

	final SafeboxFileEditActivity activity;
	private final boolean deleteOriginal;

	SaveFileListener(SafeboxFileEditActivity activity, boolean deleteOriginal) {
		this.activity = activity;
		this.deleteOriginal = deleteOriginal;
	}

	@Override
	public final void onStart() {
		activity.locked = true;
	}

	@Override
	public final void onFinished(int result) {
		if (result == 0) {
			// The lock stays held while the original is destroyed; SaveDoneListener releases it.
			if (deleteOriginal) {
				new DestroyFileTask(activity, 
						R.string.destroying_in_progress, 
						activity.file.getFile(), 
						new SaveDoneListener(this))
						.execute();
			} else {
				// Returns the id of activity.file after the save, and the caller reads it under
				// "newFileId".
				activity.setResult(Activity.RESULT_OK, new Intent()
					.putExtra("newFileId", 
							activity.file.getFileId()));
				activity.finish();
			}
		} else if (result == 8) {
			// 8: cancelled by the user
			IconToast.showWarning(activity, R.string.file_save_cancelled_by_user);
			activity.locked = false;
		} else {
			IconToast.showErrorMessageLong(
					activity, 
					activity.getString(R.string.cant_save_file) + "\n" 
					+ activity.getString(R.string.unknown_error));
			activity.locked = false;
		}			
	}
}
