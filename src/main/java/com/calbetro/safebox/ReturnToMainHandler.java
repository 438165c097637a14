/*
 * When a task reports it is done, closes the folders list and brings SafeboxActivity to the top
 * with finishFlag, clearing any activities above it.
 */
package com.calbetro.safebox;

import android.content.Intent;

final class ReturnToMainHandler implements TaskDoneListener {
	final SafeboxFoldersListActivity activity;

    ReturnToMainHandler(final SafeboxFoldersListActivity activity) {
		super();
		this.activity = activity;
    }

    @Override
    public final void onDone() {
		activity.finish();
		Intent intent = new Intent(activity.getApplicationContext(), SafeboxActivity.class).putExtra("finishFlag", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
}
