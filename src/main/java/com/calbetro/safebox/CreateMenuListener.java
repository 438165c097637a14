/*
 * Handles the create menu of the folders list. Action 3 opens the folder editor for a new child of
 * the current folder, action 5 opens the file editor for that folder, and action 4 starts card
 * creation. Both editors start with request code 1.
 */
package com.calbetro.safebox;

import android.content.Intent;

import com.calbetro.safebox.utils.TemplateSelectorDialog;
import com.calbetro.utils.ActionMenuCallback;
import com.calbetro.utils.VibrationHelper;

final class CreateMenuListener implements ActionMenuCallback {

	final SafeboxFoldersListActivity activity;

	CreateMenuListener(SafeboxFoldersListActivity act) {
		activity = act;
	}

	@Override
	public final void onAction(int id) {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
		switch (id) {
		case 3:
			activity.startActivityForResult(
							new Intent(activity, SafeboxFolderEditActivity.class)
								.putExtra("parentId", activity.currentFolder.getFolderId()),
							1);
			break;
		case 5:
			activity.startActivityForResult(
					new Intent(activity, SafeboxFileEditActivity.class)
					.putExtra("folderId", activity.currentFolder.getFolderId()),
					1);
			break;
		case 4:
			// A folder with no template yet (id 0) gets the general template selector; otherwise
			// the dialog opens on the folder's own template and reports through
			// CreateCardCallback.
			if (activity.currentFolder.getTemplateId() == 0) {
				SafeboxFoldersListActivity.showTemplateSelector(activity);
			} else {
				new TemplateSelectorDialog(
						activity,
						activity.currentFolder.getTemplateId(),
						new CreateCardCallback(this)
				);
			}
			break;
		}
	}
}
