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
		// Credits open in a second dialog over the about dialog, which stays open. It uses the
		// same theme and blur, and back closes it.
		final Dialog dialog2 = new Dialog(listener.activity, R.style.AboutDialogTheme);
		dialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dialog2.setContentView(R.layout.credits);
		Button button2 = (Button) dialog2.findViewById(R.id.ok_button);
		button2.setOnClickListener(new CreditsOkButtonListener(this,dialog2));
		dialog2.setCancelable(true);
		dialog2.show();
	}
}
