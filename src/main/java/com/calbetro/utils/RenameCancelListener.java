/*
 * Closes the rename dialog and leaves both the file and the selector's list unchanged.
 */
package com.calbetro.utils;

import android.app.AlertDialog;
import android.view.View;

final class RenameCancelListener implements View.OnClickListener {

    RenameCancelListener(FileMenuActionListener owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    final FileMenuActionListener owner;

    private final AlertDialog    dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
