/*
 * Runs after the user confirms the initialization-failed alert and opens the folders list. Unlike
 * the success path, it sets no password and leaves the init screen open.
 */
package com.calbetro.safebox;

import android.content.Intent;

import com.calbetro.utils.ConfirmCallback;

final class InitFailureCallback implements ConfirmCallback {
	final InitResultHandler handler;

	InitFailureCallback(InitResultHandler initResultHandler) {
		this.handler = initResultHandler;
	}

	@Override
	public final void onConfirmed() {
		// After the error message, open the folders list
		handler.activity.startActivity(new Intent(handler.activity, SafeboxFoldersListActivity.class));
	}
}
