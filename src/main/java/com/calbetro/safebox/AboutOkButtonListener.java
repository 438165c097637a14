/*
 * Closes the About dialog when its OK button is pressed. The dialog dismissed is the one handed in
 * at construction.
 */
package com.calbetro.safebox;

import android.app.Dialog;
import android.view.View;

final class AboutOkButtonListener implements View.OnClickListener {
	final AboutPreferenceListener listener;
	private final Dialog dialog;
	
	AboutOkButtonListener(final AboutPreferenceListener listener, final Dialog dialog) {
		super();
    	this.listener = listener;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
