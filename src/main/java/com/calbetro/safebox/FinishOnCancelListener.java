/*
 * Finishes the owning activity when its dialog is cancelled rather than answered, so the user
 * leaves that screen entirely.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final SafeboxActivity activity;

    FinishOnCancelListener(SafeboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
