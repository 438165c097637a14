/*
 * Maps a clicked dialog row to its item through the owner's adapter and passes that item's action
 * id, not the position, to the callback if one is set.
 */
package com.calbetro.utils;

import android.content.DialogInterface;

final class ActionMenuClickListener implements DialogInterface.OnClickListener {

    ActionMenuClickListener(ActionMenu owner) {
        this.owner = owner;
    }

    final ActionMenu owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActionMenuItem item = (ActionMenuItem) owner.adapter.getItem(which);
        if (owner.callback != null) owner.callback.onAction(item.id);
    }
}
