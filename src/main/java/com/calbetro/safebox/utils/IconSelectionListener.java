package com.calbetro.safebox.utils;

/**
 * IconPicker callbacks: onSelected gets the chosen icon id, and onCropChosen gets the source
 * picked from the load menu.
 */
public interface IconSelectionListener {

	void onSelected(int iconId);

	void onCropChosen(boolean isCrop);

}
