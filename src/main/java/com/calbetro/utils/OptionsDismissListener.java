package com.calbetro.utils;

import android.content.DialogInterface;

final class OptionsDismissListener implements android.content.DialogInterface.OnCancelListener {

	OptionsDismissListener(PasswordGenerator passwordGenerator) {
		owner = passwordGenerator;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// the callback is read but not invoked on cancel
		StringCallback callback = owner.callback;
	}

	final PasswordGenerator owner;
}
