/*
 * Receives the init thread's result on the UI thread and closes the init screen's progress dialog.
 * It then shows either the initialized popup or a failure alert, each with a callback that runs
 * when the user confirms.
 */
package com.calbetro.safebox;

import android.os.Handler;
import android.os.Message;

import com.calbetro.utils.PopupDialogs;

final class InitResultHandler extends Handler {
	final SafeboxInitActivity activity;
	
    InitResultHandler(SafeboxInitActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
    public final void handleMessage(Message msg) {
		// After init thread has done execution we will come here
		if ( msg.arg1 < 0 )
		{
			activity.progressDialog.dismiss();
    		String password = msg.getData().getString("password");
    		// -1 is success and passes the password on. Any other negative value, such as -2, is
    		// treated as failure; non-negative values never reach here.
    		if( msg.arg1 == -1 ) {
        		PopupDialogs.showInitialized(activity, new InitSuccessCallback(this, password));
            } else {
           		PopupDialogs.showAlert(activity, R.string.initialization_unsuccessful, R.string.initialization_unsuccess_explain, new InitFailureCallback(this));
           }
		}
	}
}
