/*
 * Keeps a reference to the TemplateSelectorDialog it was made for, although onCancel reads nothing
 * from it.
 */
package com.calbetro.safebox.utils;

import android.content.DialogInterface;

/**
 * Back or an outside tap on the confirm dialog does nothing, so no callback fires.
 */
final class ConfirmDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final TemplateSelectorDialog owner;
	
	ConfirmDialogCancelListener(TemplateSelectorDialog templateSelectorDialog) {
		this.owner = templateSelectorDialog;
	}

	 @Override
	 public final void onCancel(DialogInterface dialog) {
	 }
}
