/*
 * Dismisses the credits dialog given at construction when its OK button is pressed. The About
 * dialog under it is left open.
 */
package com.calbetro.safebox;

import android.app.Dialog;
import android.view.View;

final class CreditsOkButtonListener implements View.OnClickListener {
	final CreditsButtonListener creditsListener;
	private final Dialog dialog;
	
	CreditsOkButtonListener(final CreditsButtonListener listener, final Dialog dialog) {
		super();
    	this.creditsListener = listener;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
