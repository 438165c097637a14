package com.calbetro.safebox;

/**
 * Clears the view activity's tempFile reference once a cleanup task reports completion.
 */
final class FileViewClearListener implements TaskDoneListener {

	final SafeboxFileViewActivity activity;

	FileViewClearListener(SafeboxFileViewActivity baseActivity) {
		activity = baseActivity;
	}

	@Override
	public final void onDone() {
		activity.tempFile = null;
	}
}
