/*
 * Runs when the user confirms a delete in the dialog from CardMenuListener. It removes the file by
 * id, sets RESULT_OK and redraws the card's file list.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.content.DialogInterface;

import com.calbetro.safebox.utils.FileItem;
import com.calbetro.safebox.utils.SafeboxFile;

final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final CardMenuListener parent;
	private final FileItem file;

	DeleteConfirmListener(final CardMenuListener parent, final FileItem file)
	{
		this.parent = parent;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The dialog is closed before the delete, so it is already gone even if the list redraw
		// takes time.
		dialog.dismiss();
		SafeboxFile.deleteFile(file.getId());
		this.parent.activity.setResult(Activity.RESULT_OK);
		this.parent.activity.showFiles();
	}
}
