/*
 * Selects the current icon's grid position. requestFocusFromTouch leaves touch mode, where a grid
 * draws no selection, and the position is set again after it.
 */
package com.calbetro.safebox.utils;

final class ScrollToSelectionTask implements Runnable {

	ScrollToSelectionTask(IconPicker owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		int pos = ((GalleryImageAdapter)owner.grid.getAdapter()).findPositionById(owner.iconId);
		owner.grid.setSelection(pos);
		owner.grid.requestFocusFromTouch();
		owner.grid.setSelection(pos);		
	}

	final IconPicker owner;
}
