/*
 * Starts the lock screen over the folders list on every broadcast it is registered for, whatever
 * the intent holds.
 */
package com.calbetro.safebox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbetro.safebox.utils.Logger;

final class LockReceiver extends BroadcastReceiver {
	final SafeboxFoldersListActivity activity;
	
	LockReceiver(final SafeboxFoldersListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Logger.logIfEnabled("SafeboxFoldersListActivity.LockReceiver.onReceive()");
		// Locking the app
		activity.startActivity(new Intent(activity, SafeboxLockActivity.class));
	}
}
