/*
 * Ends the owning activity when its dialog is cancelled instead of answered through a button, so
 * no screen is left behind it.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    final SafeboxActivity activity;

    ExitOnCancelListener(SafeboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
