/*
 * Holds its PasswordGenerator as a stored field only, and reads nothing from it when the
 * generator's dialog is cancelled.
 */
package com.calbetro.utils;

import android.content.DialogInterface;

final class GeneratorCancelListener implements android.content.DialogInterface.OnCancelListener {

	GeneratorCancelListener(PasswordGenerator passwordGenerator) {
		owner = passwordGenerator;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// the callback is not invoked on cancel
	}

	final PasswordGenerator owner;
}
