package com.calbetro.safebox;

import android.content.Intent;
import android.net.Uri;

import com.calbetro.utils.IconToast;
import com.calbetro.utils.PopupDialogs;

/**
 * Handles the end of a task that decrypts a file to the view activity's tempFile for viewing. On
 * success it marks the temp file created and asks another app to show it by MIME type. On cancel
 * (9) it starts a DestroyFileTask on the temp file and leaves the activity locked until
 * ViewCleanupListener runs; any other code shows an error and unlocks.
 */
final class ViewFileListener implements FileTaskListener {
	
	final SafeboxFileViewActivity activity;

	ViewFileListener(SafeboxFileViewActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public final void onStarted() {
		activity.locked = true;
	}

	// 0: success, 9: cancelled by the user
	@Override
	public final void onFinished(int result) {
		if (result == 0) {
			// The activity is told about the temp file before it is handed to the viewer.
			activity.tempFileCreated();
			try {
				// Request code 2 is what the activity gets back in onActivityResult when the
				// viewer returns.
				activity
						.startActivityForResult(
								new Intent(Intent.ACTION_VIEW)
										.setDataAndType(
												Uri.fromFile(activity.tempFile),
												activity.file.getMimeType()),
								2);
			} catch (Exception e) {
				// No app for this MIME type raises ActivityNotFoundException; a warning popup is
				// shown and the code below still unlocks.
				e.printStackTrace();
				PopupDialogs.showWarning(activity, 
						R.string.no_app_found_for_view);
			}
		} else if (result == 9) {
			IconToast.showWarning(activity, R.string.file_view_cancelled_by_user);
		} else {
			IconToast.showError(activity, R.string.cant_create_file);
		}

		// A cancel can leave a partial temp file, so it is erased before the lock is released.
		if (result == 9) {
			new DestroyFileTask(
					activity, 
					R.string.clean_in_progress, 
					activity.tempFile, 
					new ViewCleanupListener(this)).execute();
		} else {
			activity.locked = false;
		}
	}
}
