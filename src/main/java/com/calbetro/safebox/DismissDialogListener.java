/*
 * Button handler that only vibrates briefly and closes its dialog; the owner is used solely to
 * reach the activity as the vibration context.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final NewDatabaseConfirmListener owner;
	
	DismissDialogListener(NewDatabaseConfirmListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VibrationHelper.vibrateShort(this.owner.activity);
		dialog.dismiss();
	}
}
