package com.calbetro.utils;

import android.view.View;

final class OptionsConfirmListener implements android.view.View.OnClickListener {

	OptionsConfirmListener(PasswordGenerator passwordGenerator) {
		owner = passwordGenerator;
	}

	@Override
	public final void onClick(View v) {
		owner.generatePassword();
	}

	final PasswordGenerator owner;
}
