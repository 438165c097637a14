/*
 * Carries out the choice made in the action menu for one file on the card screen. Action 1 opens
 * the file editor, action 2 asks for confirmation before a delete, and action 6 puts the file on
 * the clipboard panel and refreshes the list. Every action first gives a short vibration, and any
 * other action value does nothing more.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.calbetro.safebox.utils.ActionMessage;
import com.calbetro.safebox.utils.FileItem;
import com.calbetro.utils.ActionMenuCallback;
import com.calbetro.utils.VibrationHelper;

final class CardMenuListener implements ActionMenuCallback
{
	final SafeboxCardViewActivity activity;
	private final FileItem file;

	CardMenuListener(final SafeboxCardViewActivity base, final FileItem file)
	{
		this.activity = base;
		this.file = file;
	}

	@Override
	public void onAction(int action)
	{
		VibrationHelper.vibrateShort(this.activity.getApplicationContext());

		switch (action)
		{
		case 1:
			// Request code 2 is the same one FileOpenClickListener uses, so the activity gets the
			// same result code back from both the viewer and the editor.
			this.activity.startActivityForResult(
				new Intent(this.activity, SafeboxFileEditActivity.class)
						.putExtra("fileId", this.file.getId()), 2);
			break;
		case 2:
			// The builder is kept on the activity. Only "yes" deletes, through
			// DeleteConfirmListener, and the "no" button just closes the dialog.
			this.activity.alertBuilder = new AlertDialog.Builder(this.activity);
			this.activity.alertBuilder.setTitle(R.string.delete_file);
			this.activity.alertBuilder.setIcon(R.drawable.ic_dialog_question)
					.setMessage(
						this.activity.getResources().getString(R.string.are_you_sure_to_detele)
								+ " '" + this.file.getName() + "'?")
					.setPositiveButton(R.string.yes, new DeleteConfirmListener(this, this.file))
					.setNegativeButton(R.string.no, null).show();
			break;
		case 6:
			// The clipboard entry keeps only the file type and id; CardViewCallback.onPaste later
			// reads them back.
			this.activity.clipboardPanel.storeClipboard(new ActionMessage(this.file.getType(), this.file.getId()));
			this.activity.setResult(Activity.RESULT_OK);
			this.activity.showFiles();
		}
	}
}
