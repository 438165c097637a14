package com.calbetro.utils;

import android.view.View;

final class OptionsCloseListener implements android.view.View.OnClickListener {

	OptionsCloseListener(PasswordGenerator passwordGenerator) {
		owner = passwordGenerator;
	}

	@Override
	public final void onClick(View v) {
		owner.generatePassword();
	}

	final PasswordGenerator owner;
}
