/*
 * Opens the icon picker dialog, after a short vibration, when the anchor view's icon is tapped.
 */
package com.calbetro.safebox.utils;

import android.view.View;

import com.calbetro.utils.VibrationHelper;

final class IconClickListener implements View.OnClickListener {

	IconClickListener(IconPicker owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		VibrationHelper.vibrateShort(owner.context);
		owner.show();
	}
	
	final IconPicker owner;
}
