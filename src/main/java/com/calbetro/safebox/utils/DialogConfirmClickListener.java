/*
 * Confirms the owner dialog: dismisses it, then calls onAction on the owner's listener, which must
 * be set.
 */
package com.calbetro.safebox.utils;

import android.view.View;

final class DialogConfirmClickListener implements View.OnClickListener {
    final TemplateSelectorDialog owner;

    DialogConfirmClickListener(TemplateSelectorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.dialog.dismiss();
        owner.listener.onAction();
    }

}
