/*
 * Closes the owning dialog and reports the template id fixed at construction through
 * onTemplateConfirmed.
 */
package com.calbetro.safebox.utils;

import android.view.View;

final class SelectTemplateClickListener implements View.OnClickListener {
	
	final TemplateSelectorDialog owner;
	
	/**
	 * Set from the templateId the confirmation constructor was given.
	 */
	private final int templateId;
	
	SelectTemplateClickListener(TemplateSelectorDialog templateSelectorDialog, int templateId) {
		this.owner = templateSelectorDialog;
		this.templateId = templateId;
	}

	@Override
	public final void onClick(View v) {
	    owner.dialog.dismiss();
	    owner.callback.onTemplateConfirmed(templateId);
	}
 
}
