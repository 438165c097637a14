/*
 * Closes the owner's dialog on click without calling its listener, unlike
 * DialogConfirmClickListener, which also calls onAction.
 */
package com.calbetro.safebox.utils;

import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    final TemplateSelectorDialog owner;

    DialogDismissClickListener(TemplateSelectorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.dialog.dismiss();
    }
}
