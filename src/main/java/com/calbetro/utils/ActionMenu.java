/*
 * Builds a list-style alert dialog of labelled actions. Items go into one adapter, buildDialog
 * wraps that adapter in an AlertDialog, and a click listener maps the chosen row back to its
 * action id for the registered callback. The icon is read when the dialog is built, so setPlusIcon
 * must come before buildDialog. The callback is read only when a row is clicked.
 */
package com.calbetro.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.calbetro.safebox.R;

public final class ActionMenu implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * The adapter is created once here and lives as long as this menu, so every later addItem
     * lands in the list that buildDialog hands to the dialog.
     */
    public ActionMenu(Context context) {
        this.context = context;
        adapter = new ActionMenuAdapter(this, this.context);
    }

    ActionMenuAdapter adapter       = null;

    Context           context       = null;
    private Integer   icon          = null;

    ActionMenuCallback callback      = null;

    /**
     * title becomes the dialog title. An icon appears only after setPlusIcon.
     */
    public final AlertDialog buildDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        if (icon != null) builder.setIcon(icon);

        builder.setTitle(title);

        // ActionMenuClickListener reads callback at click time, so a callback set after the dialog
        // is built still receives the action.
        builder.setAdapter(adapter, new ActionMenuClickListener(this));

        builder.setInverseBackgroundForced(true);

        AlertDialog menu = builder.create();

        menu.setOnCancelListener(this);
        menu.setOnDismissListener(this);

        return menu;
    }

    public final void setPlusIcon() {
        icon = R.drawable.ic_dialog_plus;
    }

    public final void addItem(Resources resources, int titleId, int iconId, final int actId) {
        adapter.addItem(new ActionMenuItem(this, resources, titleId, iconId, actId));
    }

    public final void addItem(Resources resources, CharSequence label, int iconId, final int actId) {
        adapter.addItem(new ActionMenuItem(this, resources, label, iconId, actId));
    }

    public final void setCallback(ActionMenuCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
