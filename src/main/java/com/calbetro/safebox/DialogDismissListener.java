/*
 * Gives a short vibration, then closes the dialog whose button was pressed. The lock activity is
 * used only as the context for the vibration.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	final SafeboxLockActivity activity;
	
	DialogDismissListener(final SafeboxLockActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
		dialog.dismiss();
	}
}
