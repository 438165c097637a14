/*
 * Confirms deleting a folder together with its contents: on yes it dismisses the dialog and runs a
 * DeleteItemsTask with code 1 and the folder's id. It reaches the activity through
 * DeleteItemClickListener's ItemMenuListener.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.FileItem;

final class DeleteAllConfirmListener implements
		android.content.DialogInterface.OnClickListener {

	private final FileItem item;
	final DeleteItemClickListener parent;

	DeleteAllConfirmListener(DeleteItemClickListener parentListener, FileItem file) {
		parent = parentListener;
		item = file;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		new DeleteItemsTask(parent.parent.activity, parent.parent.activity,
				1, this.item.getId()).execute();
	}

}
