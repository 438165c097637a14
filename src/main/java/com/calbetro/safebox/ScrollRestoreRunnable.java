/*
 * Restores the list's saved scroll position for the current folder from scrollState, using keys
 * made of "index" and "top" plus the folder id, then makes the list visible. Both values default
 * to 0.
 */
package com.calbetro.safebox;

import android.widget.ListView;

final class ScrollRestoreRunnable implements Runnable {

	final SafeboxFoldersListActivity activity;

	ScrollRestoreRunnable(SafeboxFoldersListActivity act) {
		activity = act;
	}
	
	@Override
	public final void run() {
		activity.getListView().setSelectionFromTop(activity.scrollState.getInt("index" + activity.currentFolder.getFolderId(), 0),
											   activity.scrollState.getInt("top" + activity.currentFolder.getFolderId(),   0));
		activity.getListView().setVisibility(ListView.VISIBLE);
	}

}
