package com.calbetro.safebox;

import com.calbetro.utils.ConfirmCallback;

/**
 * -1 is RESULT_OK, so the caller sees success when the activity closes.
 */
final class ResultOkFinishCallback implements ConfirmCallback {
    final SafeboxBackupActivity activity;

    ResultOkFinishCallback(SafeboxBackupActivity safeboxbackupactivity) {
        activity = safeboxbackupactivity;
    }


    @Override
    public final void onConfirmed() {
        activity.setResult(-1);
        activity.finish();
    }
}
