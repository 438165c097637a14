/*
 * Opens the credits dialog from the About dialog's credits button, on top of the About dialog,
 * which stays open. The credits OK button gets a listener that closes only the credits dialog.
 */
package com.calbetro.safebox;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

final class CreditsButtonListener implements View.OnClickListener {
	final AboutPreferenceListener listener;
	
	CreditsButtonListener(final AboutPreferenceListener listener) {
		super();
		this.listener = listener;
	}
	
	@Override
	public final void onClick(View v) {
		final Dialog dialog = new Dialog(listener.activity, R.style.AboutDialogTheme);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dialog.setContentView(R.layout.credits);
		Button button = (Button) dialog.findViewById(R.id.ok_button);
		button.setOnClickListener(new CreditsOkButtonListener(this,dialog));
		dialog.setCancelable(true);
		dialog.show();
	}
}
