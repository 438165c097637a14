/*
 * Closes the icon picker's dialog after a short vibration when cancel is clicked, without
 * notifying the picker's listener.
 */
package com.calbetro.safebox.utils;

import android.view.View;

import com.calbetro.utils.VibrationHelper;

final class CancelButtonListener implements View.OnClickListener {

	CancelButtonListener(IconPicker owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		VibrationHelper.vibrateShort(owner.context);
		owner.dialog.dismiss();
	}

	final IconPicker owner;
}
