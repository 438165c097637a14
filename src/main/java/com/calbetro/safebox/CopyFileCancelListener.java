/*
 * Handles cancellation of a CopyFileTask's progress dialog: it shows a warning toast and sets the
 * task's cancelled flag, which the copy loop checks between its steps.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.IconToast;

final class CopyFileCancelListener implements android.content.DialogInterface.OnCancelListener {

	CopyFileCancelListener(CopyFileTask copyFileTask) {
		task = copyFileTask;
	}

	final CopyFileTask task;

	@Override
	public final void onCancel(DialogInterface dialog) {
		IconToast.showWarning(task.context,  R.string.cancelled);
		task.cancelled = true;
	}

}
