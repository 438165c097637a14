package com.calbetro.safebox;

import android.app.Activity;
import android.content.Intent;

/**
 * Runs after the original file has been destroyed following a save: unlocks the edit activity,
 * returns RESULT_OK with the saved file's id under "newFileId" and finishes the activity.
 */
final class SaveDoneListener implements TaskDoneListener {

	final SaveFileListener parent;

	SaveDoneListener(SaveFileListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onDone() {
		parent.activity.locked = false;
		parent.activity.setResult(Activity.RESULT_OK, new Intent()
			.putExtra("newFileId", 
					parent.activity.file.getFileId()));
		parent.activity.finish();
	}
}
