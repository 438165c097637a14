/*
 * Confirmation handler that first asks the activity to finish and then closes the shared database,
 * in that order.
 */
package com.calbetro.safebox;

import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.utils.ConfirmCallback;

final class ActivityFinishCallback implements ConfirmCallback {
	final SafeboxActivity activity;
	
	ActivityFinishCallback(SafeboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onConfirmed() {
        this.activity.finish();
        SafeboxDatabase.close();
    }
}
