package com.calbetro.safebox.utils;

/**
 * IconPicker callbacks: onIconIdSelected gets the chosen icon id, and onCropChosen gets the source
 * picked from the load menu.
 */
public interface IconSelectionListener {

	void onIconIdSelected(int iconId);

	void onCropChosen(boolean isCrop);

}
