/*
 * Handles the cancel button of the file-name dialog that SaveFileCallback builds: it gives a short
 * vibration and closes that dialog without writing anything.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.view.View;

import com.calbetro.utils.VibrationHelper;

final class CancelClickListener implements View.OnClickListener
{
	/**
	 * The callback that created the dialog; the activity used for the vibration context is reached
	 * through it.
	 */
	final SaveFileCallback parent;
	private final AlertDialog dialog;

	CancelClickListener(final SaveFileCallback parent, final AlertDialog dialog)
	{
		this.parent = parent;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		VibrationHelper.vibrateShort(this.parent.activity.getApplicationContext());
		this.dialog.dismiss();
	}
}
