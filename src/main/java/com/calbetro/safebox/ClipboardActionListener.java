/*
 * Carries out a paste from the clipboard panel into the folder the activity shows. For action 1 it
 * moves the item named in the message: folders by rewriting parent_id and modified directly in
 * safebox_folders, types 4 and 5 through SafeboxFile.moveToFolder, and any other type through
 * Card.moveCard. Whether the paste happens or is cancelled, the list is redrawn for the current
 * folder.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.content.ContentValues;

import com.calbetro.safebox.utils.ActionMessage;
import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.ClipboardCallback;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxFile;

final class ClipboardActionListener implements ClipboardCallback {

	final SafeboxFoldersListActivity activity;

	ClipboardActionListener(SafeboxFoldersListActivity act) {
		activity = act;
	}

	@Override
	public final void onPaste(ActionMessage msg) {
		// Other action codes move nothing but still refresh the list and set RESULT_OK.
		if (msg.getAction() == 1) {
			if (msg.getType() == 1) {
				int folderId = msg.getId();
				int destFolderId = activity.currentFolder.getFolderId();
				Logger.logIfEnabled("SafeboxFolder.moveFolderToFolder(): folderId="
						+ folderId + ", destFolderId="
						+ destFolderId);
				// The moved folder's modified column is stamped with the time of the paste.
				Long time = System.currentTimeMillis();
				ContentValues values = new ContentValues();
				values.put("parent_id", destFolderId);
				values.put("modified", time);
				SafeboxDatabase.getDatabase().update("safebox_folders", values,
						"_id=?", new String[] { String.valueOf(folderId) });
			} else if (msg.getType() == 4
					|| msg.getType() == 5) {
				SafeboxFile.moveToFolder(msg.getId(),
						activity.currentFolder.getFolderId());
			} else {
				Card.moveCard(msg.getId(),
						activity.currentFolder.getFolderId());
			}
		}
		activity.showFoldersList(activity.currentFolder.getFolderId());
		activity.setResult(Activity.RESULT_OK);
	}

	@Override
	public final void onCancel() {
		activity.showFoldersList(activity.currentFolder.getFolderId());
	}
}
