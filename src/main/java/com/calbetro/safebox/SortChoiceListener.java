/*
 * Saves the position chosen in the sort dialog as the folders sort order, then redraws the current
 * folder's list so the new order shows at once.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.AppSettings;

final class SortChoiceListener implements
		android.content.DialogInterface.OnClickListener {

	final SafeboxFoldersListActivity activity;

	SortChoiceListener(SafeboxFoldersListActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AppSettings.setFoldersSortOrder(which);
		activity.showFoldersList(activity.currentFolder.getFolderId());
	}
}
