/*
 * Sends the activity back to its welcome screen when a dialog is cancelled, rather than closing
 * the activity.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

final class ReloadOnCancelListener implements DialogInterface.OnCancelListener {
    final SafeboxActivity activity;

    ReloadOnCancelListener(SafeboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showWelcome();
    }
}
