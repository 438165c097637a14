/*
 * On a long press of a file row, opens that file's action menu through the activity.
 */
package com.calbetro.safebox;

import android.view.View;

import com.calbetro.safebox.utils.FileItem;

final class FileLongClickListener implements View.OnLongClickListener
{
	final SafeboxCardViewActivity activity;
	private final FileItem file;

	FileLongClickListener(final SafeboxCardViewActivity base, final FileItem file)
	{
		this.activity = base;
		this.file = file;
	}

	@Override
	public boolean onLongClick(View v)
	{
		this.activity.showFileMenu(this.file);
		// Returning true consumes the long press, so no ordinary click is delivered after it.
		return true;
	}
}
