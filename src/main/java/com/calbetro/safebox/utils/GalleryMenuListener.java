/*
 * Maps the load menu's action ids to the picker listener's crop choice: 1 means a plain gallery
 * pick and 2 means pick and crop.
 */
package com.calbetro.safebox.utils;

import com.calbetro.utils.ActionMenuCallback;
import com.calbetro.utils.VibrationHelper;

final class GalleryMenuListener implements ActionMenuCallback {

	GalleryMenuListener(LoadButtonListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAction(int action) {
		VibrationHelper.vibrateShort(owner.owner.context);

		// Any other action id only vibrates.
		switch (action) {
		case 1:
			owner.owner.listener.onCropChosen(false);
			break;
		case 2:
			owner.owner.listener.onCropChosen(true);
		}
	}
	
	final LoadButtonListener owner;

}
