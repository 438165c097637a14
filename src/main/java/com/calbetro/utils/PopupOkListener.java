/*
 * Closes its popup when OK is pressed, then runs the callback if one was given; with a null
 * callback it only closes.
 */
package com.calbetro.utils;

import android.app.Dialog;
import android.view.View;

final class PopupOkListener implements android.view.View.OnClickListener {

	PopupOkListener(PopupDialogs popupDialogs, Dialog dialog, ConfirmCallback callback) {
		owner = popupDialogs;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public final void onClick(View v) {
		// Dismissed first, so the callback runs with the popup already closing.
		dialog.dismiss();
		if(callback != null)
			callback.onConfirmed();
	}

	final PopupDialogs owner;
	private final Dialog dialog;
	private final ConfirmCallback callback;
}
