package com.calbetro.utils;

import android.view.View;

final class OptionsCancelListener implements android.view.View.OnClickListener {

	OptionsCancelListener(PasswordGenerator passwordGenerator) {
		owner = passwordGenerator;
	}

	@Override
	public final void onClick(View v) {
		owner.generatePassword();
	}

	final PasswordGenerator owner;
}
