/*
 * Replaces the picker dialog with a two-item menu, plain gallery pick or pick and crop.
 * GalleryMenuListener forwards the chosen item to the picker's listener.
 */
package com.calbetro.safebox.utils;

import android.app.AlertDialog;
import android.view.View;

import com.calbetro.safebox.R;
import com.calbetro.utils.ActionMenu;
import com.calbetro.utils.VibrationHelper;

final class LoadButtonListener implements View.OnClickListener {

	LoadButtonListener(IconPicker owner) {
		this.owner = owner;
	}
	
	@Override

	public void onClick(View v) {
		VibrationHelper.vibrateShort(owner.context);
		owner.dialog.dismiss();

		// Action ids 1 and 2 must match the cases GalleryMenuListener switches on.
		ActionMenu menu = new ActionMenu(owner.context);
		menu.addItem(owner.context.getResources(), R.string.select_from_gallery,
				R.drawable.ic_menu_image, 1);
		menu.addItem(owner.context.getResources(), R.string.select_and_crop,
				R.drawable.ic_menu_image_crop, 2);
		menu.setCallback(new GalleryMenuListener(this));
		AlertDialog galleryDialog = menu.buildDialog(owner.context.getString(
				R.string.select_image));
		galleryDialog.show();
	}

	final IconPicker owner;
	
}
