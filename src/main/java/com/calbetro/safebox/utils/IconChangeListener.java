package com.calbetro.safebox.utils;

/**
 * Callback interface with a single method that receives an icon id.
 */
public interface IconChangeListener {

	void onSelected(int iconId);

}
