/*
 * Closes the owning dialog, then calls onConfirm, the same call the confirmation constructor makes
 * when the template is missing.
 */
package com.calbetro.safebox.utils;

import android.view.View;

final class SelectAnotherClickListener implements View.OnClickListener {
	
	final TemplateSelectorDialog owner;
	
	SelectAnotherClickListener(TemplateSelectorDialog templateSelectorDialog) {
		this.owner = templateSelectorDialog;
	}

	@Override
	public final void onClick(View v) {
	    owner.dialog.dismiss();
	    owner.callback.onConfirm();
	}
 
}
