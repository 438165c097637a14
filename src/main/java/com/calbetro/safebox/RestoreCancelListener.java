/*
 * Finishes the activity when the restore confirmation is cancelled without a button. Unlike the
 * Yes and No handlers, it does not vibrate.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

final class RestoreCancelListener implements android.content.DialogInterface.OnCancelListener {
    final RestoreFileChooserListener owner;

    RestoreCancelListener(RestoreFileChooserListener chooserListener) {
        owner = chooserListener;
    }


    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.activity.finish();
    }
}
