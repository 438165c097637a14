/*
 * Gives a short vibration when the icon picker's dialog is cancelled, for example by the back key,
 * and does nothing else.
 */
package com.calbetro.safebox.utils;

import android.content.DialogInterface;

import com.calbetro.utils.VibrationHelper;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	DialogCancelListener(IconPicker owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		VibrationHelper.vibrateShort(owner.context);
	}

	final IconPicker owner;
}
