/*
 * Applies a tapped grid item's id as the picker's icon, closing the dialog first.
 */
package com.calbetro.safebox.utils;

import android.view.View;
import android.widget.AdapterView;

import com.calbetro.utils.VibrationHelper;

final class GridItemClickListener implements AdapterView.OnItemClickListener {

	GridItemClickListener(IconPicker owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		VibrationHelper.vibrateShort(owner.context);
		owner.dialog.dismiss();
		owner.setIcon((int)owner.grid.getAdapter().getItemId(position));
		// Reports the value setIcon stored, so an out-of-range built-in id arrives as 0.
		owner.listener.onIconIdSelected(owner.iconId);
	}

	final IconPicker owner;
	
}
