/*
 * On a click of a file row, gives a short vibration and opens the file viewer for that file's id.
 */
package com.calbetro.safebox;

import android.content.Intent;
import android.view.View;

import com.calbetro.safebox.utils.FileItem;
import com.calbetro.utils.VibrationHelper;

final class FileOpenClickListener implements View.OnClickListener
{
	final SafeboxCardViewActivity activity;
	private final FileItem file;

	FileOpenClickListener(final SafeboxCardViewActivity base, final FileItem file)
	{
		activity = base;
		this.file = file;
	}

	@Override
	public void onClick(View v)
	{
		VibrationHelper.vibrateShort(this.activity.getApplicationContext());

		// Request code 2 matches the edit action in CardMenuListener, so both come back to the
		// same result handling.
		this.activity.startActivityForResult(
			new Intent(this.activity, SafeboxFileViewActivity.class)
					.putExtra("fileId", this.file.getId()), 2);
	}
}
