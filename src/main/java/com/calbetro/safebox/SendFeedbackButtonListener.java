/*
 * Handles the About dialog's send button. It closes the dialog first, then starts a feedback email
 * through the preferences activity that the About listener holds.
 */
package com.calbetro.safebox;

import android.app.Dialog;
import android.view.View;

final class SendFeedbackButtonListener implements View.OnClickListener {
	final AboutPreferenceListener listener;
	private final Dialog dialog;
	
	SendFeedbackButtonListener(final AboutPreferenceListener listener, final Dialog dialog) {
		super();
    	this.listener = listener;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		SafeboxPreferencesActivity.sendEmailToAuthor(listener.activity);
	}
}
