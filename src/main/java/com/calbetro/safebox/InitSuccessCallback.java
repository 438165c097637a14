package com.calbetro.safebox;

import android.app.Activity;
import android.content.Intent;

import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.utils.ConfirmCallback;

final class InitSuccessCallback implements ConfirmCallback {
	final InitResultHandler handler;
    private final String password;
    
	InitSuccessCallback(InitResultHandler initResultHandler, String password) {
		this.handler = initResultHandler;
		this.password = password;
	}

	@Override
	public final void onConfirmed() {
		// set the password
		SafeboxDatabase.setPassword(this.password);
		// Activate safebox
		handler.activity.startActivity(new Intent(handler.activity, SafeboxFoldersListActivity.class));
		// RESULT_OK tells the caller that initialization finished. Finishing
		// removes the init screen from the back stack.
		handler.activity.setResult(Activity.RESULT_OK);
		handler.activity.finish();
	}
}
