/*
 * Closes the owning confirmation dialog without calling any callback.
 */
package com.calbetro.safebox.utils;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	
	final TemplateSelectorDialog owner;
	
	CancelClickListener(TemplateSelectorDialog templateSelectorDialog) {
		this.owner = templateSelectorDialog;
	}

	@Override
	public final void onClick(View v) {
	    owner.dialog.dismiss();
	}
 
}
