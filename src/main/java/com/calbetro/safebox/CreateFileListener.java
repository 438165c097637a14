/*
 * Reacts to the lifecycle of a file-creation task on the view activity. It locks the activity at
 * start and shows a toast chosen by the result code when done. On cancellation (9) it starts a
 * DestroyFileTask on the same file and leaves the lock held until CreateCleanupListener releases
 * it; on any other code it unlocks at once.
 */
package com.calbetro.safebox;

import java.io.File;

import com.calbetro.utils.IconToast;

final class CreateFileListener implements FileTaskListener {
	final SafeboxFileViewActivity activity;
	/**
	 * The file that the creation task writes; it is only used here to erase the partial output
	 * after a cancel.
	 */
	private final File file;
	
	CreateFileListener(SafeboxFileViewActivity baseActivity, File file) {
		this.activity = baseActivity;
		this.file = file;
	}
	
	@Override
	public final void onStarted() {
		// Holds the lock for the whole task, so it has to be cleared on every path through
		// onFinished.
		activity.locked = true;
	}
	
	// 1: can't create the file, 2: can't read it from the DB, 9: cancelled by the user
	@Override
	public final void onFinished(int result) {
		if (result == 1) {
			IconToast.showErrorLong(activity, R.string.cant_create_file);
		} else if (result == 2) {
			IconToast.showErrorLong(activity, R.string.cant_read_file_from_db);
		} else if (result == 9) {
			IconToast.showWarning(activity, R.string.file_creation_cancelled_by_user);
		} else {
			// Any code other than 1, 2 or 9, including 0, counts as success.
			IconToast.showInfo(activity, R.string.file_successfully_created);
		}

		// Cancellation erases the partial file in the background; unlocking here would let the
		// user act before cleanup ends, so the lock is handed to the cleanup listener.
		if (result == 9) {
			new DestroyFileTask(
					activity, 
					R.string.clean_in_progress, 
					file, 
					new CreateCleanupListener(this))
					.execute();
		} else {
			activity.locked = false;	
		}
	}
}
