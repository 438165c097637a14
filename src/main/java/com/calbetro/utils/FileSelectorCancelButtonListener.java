/*
 * Closes the selector dialog, then tells the callback the selection was cancelled; callback must
 * not be null.
 */
package com.calbetro.utils;

import android.view.View;

final class FileSelectorCancelButtonListener implements View.OnClickListener {

    FileSelectorCancelButtonListener(FileSelector owner) {
        this.owner = owner;
    }

    final FileSelector owner;

    @Override
    public final void onClick(View v) {
        owner.dialog.dismiss();
        owner.callback.onCancelled();
    }

}
