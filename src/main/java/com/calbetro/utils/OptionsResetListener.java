package com.calbetro.utils;

import android.view.View;

final class OptionsResetListener implements android.view.View.OnClickListener {

	OptionsResetListener(PasswordGenerator passwordGenerator) {
		owner = passwordGenerator;
	}

	@Override
	public final void onClick(View v) {
		owner.generatePassword();
	}

	final PasswordGenerator owner;
}
