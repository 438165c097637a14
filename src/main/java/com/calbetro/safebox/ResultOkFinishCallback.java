package com.calbetro.safebox;

import android.app.Activity;

import com.calbetro.utils.ConfirmCallback;

/**
 * Sets RESULT_OK, so the caller sees success when the activity closes.
 */
final class ResultOkFinishCallback implements ConfirmCallback {
    final SafeboxBackupActivity activity;

    ResultOkFinishCallback(SafeboxBackupActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onConfirmed() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
