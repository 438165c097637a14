package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.IconToast;

/**
 * When the save progress dialog is cancelled, shows a warning toast and sets the task's cancelled
 * flag, which the background loop checks between steps.
 */
final class SaveCancelListener implements DialogInterface.OnCancelListener {

	final SaveFileTask task;

	SaveCancelListener(SaveFileTask task) {
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		IconToast.showWarning(task.context, R.string.cancelled);
		task.cancelled = true;
	}
}
