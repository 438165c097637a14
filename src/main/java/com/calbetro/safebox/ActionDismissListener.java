/*
 * Dialog button handler that gives a short vibration, closes the clicked dialog and then sends the
 * activity back to its welcome screen through showWelcome.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class ActionDismissListener implements DialogInterface.OnClickListener {
	final SafeboxActivity activity;
	
	ActionDismissListener(SafeboxActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VibrationHelper.vibrateShort(this.activity);
		dialog.dismiss();
		this.activity.showWelcome();
	}
}
