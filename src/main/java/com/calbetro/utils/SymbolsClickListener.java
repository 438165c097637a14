/*
 * Click listener that makes its PasswordGenerator produce a new password; the clicked view itself
 * is never read.
 */
package com.calbetro.utils;

import android.view.View;

final class SymbolsClickListener implements android.view.View.OnClickListener {

	SymbolsClickListener(PasswordGenerator passwordGenerator) {
		owner = passwordGenerator;
	}

	@Override
	public final void onClick(View v) {
		owner.generatePassword();
	}

	final PasswordGenerator owner;
}
