/*
 * Runs when the user confirms deleting an item from the item menu. A folder (type 1) is checked
 * first: the live cards, subfolders and files directly inside it are counted. A non-empty folder
 * gets a second warning dialog, whose yes goes through DeleteAllConfirmListener; an empty one is
 * deleted at once. Files (types 4 and 5) and every other type go straight to a DeleteItemsTask,
 * with codes 3 and 2 respectively.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import com.calbetro.safebox.utils.FileItem;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.utils.VibrationHelper;

final class DeleteItemClickListener implements
		android.content.DialogInterface.OnClickListener {

	final ItemMenuListener parent;
	private final FileItem item;

	DeleteItemClickListener(ItemMenuListener itemMenuListener, FileItem file) {
		parent = itemMenuListener;
		item = file;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (this.item.getType() == 1) {
			long folderId = this.item.getId();
			Logger.logIfEnabled("SafeboxFolder.getCardsAndFilesAndSubFoldersCountInFolder(): folderId="
					+ folderId);

			Cursor cursor;
			// Each count skips rows marked isdeleted, so a folder that holds only deleted items
			// counts as empty.
			cursor = SafeboxDatabase
					.getDatabase()
					.rawQuery(
							"select count(*) from safebox_cards where isdeleted=0 and folder_id=?",
							new String[] { String.valueOf(folderId) });
			// A count(*) query always returns exactly one row, so moveToFirst always finds a value
			// to read.
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();

			cursor = SafeboxDatabase
					.getDatabase()
					.rawQuery(
							"select count(*) from safebox_folders where isdeleted=0 and parent_id=?",
							new String[] { String.valueOf(folderId) });
			cursor.moveToFirst();
			int count1 = cursor.getInt(0);
			cursor.close();

			cursor = SafeboxDatabase
					.getDatabase()
					.rawQuery(
							"select count(*) from safebox_files where isdeleted=0 and folder_id=?",
							new String[] { String.valueOf(folderId) });
			cursor.moveToFirst();
			int count2 = cursor.getInt(0);
			cursor.close();

			// Example: 2 cards, 0 subfolders and 1 file give 3, which brings up the confirmation
			// dialog.
			int itemsCount = count + count1 + count2;
			if (itemsCount > 0) {
				VibrationHelper
						.vibratePattern(parent.activity.getApplicationContext());
				parent.activity.dialogBuilder = new AlertDialog.Builder(
						parent.activity);
				parent.activity.dialogBuilder
						.setTitle("Удаление всего содержимого")
						.setIcon(R.drawable.ic_dialog_exclamation_circle_red)
						.setMessage(
								parent.activity.getResources().getString(
										R.string.are_you_sure_to_detele)
										+ " папку '" + this.item.getName()
										+ "' со всем её содержимым?")
						.setPositiveButton(R.string.yes,
								new DeleteAllConfirmListener(this,
										this.item))
						.setNegativeButton(R.string.no, null).show();
			} else {
				// Code 1 is the same folder deletion that the confirmation path runs.
				new DeleteItemsTask(
						parent.activity,
						parent.activity,
						1, this.item.getId())
						.execute();
			}
		} else {
			if (this.item.getType() == 4
					|| this.item.getType() == 5) {
				new DeleteItemsTask(
						parent.activity,
						parent.activity,
						3, this.item.getId())
						.execute();
			} else {
				new DeleteItemsTask(
						parent.activity,
						parent.activity,
						2, this.item.getId())
						.execute();
			}
		}
	}
}
