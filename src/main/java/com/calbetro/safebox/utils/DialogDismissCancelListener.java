/*
 * Cancel listener for the owner dialog that does nothing, so cancelling the dialog calls no
 * callback.
 */
package com.calbetro.safebox.utils;

import android.content.DialogInterface;

final class DialogDismissCancelListener implements DialogInterface.OnCancelListener {
    final TemplateSelectorDialog owner;

    DialogDismissCancelListener(TemplateSelectorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
