/*
 * Handles the menu for one listed item and dispatches on item type: 1 is a folder, 4 and 5 are
 * files, and anything else opens the card editor. Action 1 opens the matching editor with request
 * code 1. Action 2 asks for delete confirmation and hands a yes to DeleteItemClickListener. Action
 * 6 puts the item on the clipboard panel.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.content.Intent;

import com.calbetro.safebox.utils.ActionMessage;
import com.calbetro.safebox.utils.FileItem;
import com.calbetro.utils.ActionMenuCallback;
import com.calbetro.utils.VibrationHelper;

final class ItemMenuListener implements ActionMenuCallback {

	private final FileItem item;
	final SafeboxFoldersListActivity activity;

	ItemMenuListener(SafeboxFoldersListActivity act, FileItem file) {
		activity = act;
		item = file;
	}

	@Override
	public final void onAction(int id) {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
		switch (id) {
		case 1:
			if (item.getType() == 1) {
				// The item's id, passed as folderId, selects the folder to edit; parentId is the
				// folder currently shown.
				activity.startActivityForResult(
						new Intent(activity, SafeboxFolderEditActivity.class)
								.putExtra("parentId",
										activity.currentFolder.getFolderId())
								.putExtra("folderId", item.getId()),
						1);
			} else {
				if (item.getType() == 4
						|| item.getType() == 5) {
					activity.startActivityForResult(new Intent(activity,
							SafeboxFileEditActivity.class).putExtra("fileId",
							item.getId()),
							1);
				} else {
					activity.startActivityForResult(
							new Intent(activity, SafeboxCardEditActivity.class)
									.putExtra("cardId", item.getId())
									.putExtra("folderId",
											activity.currentFolder.getFolderId()),
							1);
				}
			}
			break;
		case 2:
			// A fresh builder is stored on the activity each time; DeleteItemClickListener reuses
			// that field for its follow-up dialog.
			activity.dialogBuilder = new AlertDialog.Builder(activity);
			if (item.getType() == 1) {
				activity.dialogBuilder.setTitle(R.string.delete_folder);
			} else {
				if (item.getType() == 4
						|| item.getType() == 5) {
					activity.dialogBuilder.setTitle(R.string.delete_file);
				} else {
					activity.dialogBuilder.setTitle(R.string.delete_card);
				}
			}
			activity.dialogBuilder
					.setIcon(R.drawable.ic_dialog_question)
					.setMessage(
							activity.getResources().getString(
									R.string.are_you_sure_to_detele)
									+ " '" + item.getName() + "'?")
					.setPositiveButton(R.string.yes,
							new DeleteItemClickListener(this, item))
					.setNegativeButton(R.string.no, null).show();
			break;
		case 6:
			// Only type and id are stored, and the paste in ClipboardActionListener moves the item
			// using just these two values.
			activity.clipboardPanel.storeClipboard(new ActionMessage(item.getType(), item
					.getId()));
			activity.showFoldersList(activity.currentFolder.getFolderId());
			break;
		}
	}
}
