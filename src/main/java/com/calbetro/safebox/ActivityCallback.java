/*
 * Completion hook for opening the database: once the open finishes, it asks the activity to check
 * the database.
 */
package com.calbetro.safebox;

final class ActivityCallback implements OpenDbCallback {
	final SafeboxActivity activity;
	
	ActivityCallback(SafeboxActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onComplete() {
		activity.checkDatabase();
	}
}
