/*
 * Alert callback that finishes the password-change activity once the user confirms a failed
 * change.
 */
package com.calbetro.safebox;

import com.calbetro.utils.ConfirmCallback;

final class FinishOnConfirm implements ConfirmCallback {
	final ChangePasswordTask task;

	FinishOnConfirm(ChangePasswordTask task) {
		this.task = task;
	}

	@Override
	public final void onConfirmed() {
		task.activity.finish();
	}

}
