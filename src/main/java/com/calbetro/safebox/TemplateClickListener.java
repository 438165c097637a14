/*
 * When tapped, opens the template selector on the folder's current template, passing true as its
 * third argument, and sends the outcome to TemplateItemCallback.
 */
package com.calbetro.safebox;

import android.view.View;

import com.calbetro.safebox.utils.TemplateSelectorDialog;

final class TemplateClickListener implements View.OnClickListener {

	TemplateClickListener(SafeboxFolderEditActivity act) {
		activity = act;
	}

	final SafeboxFolderEditActivity activity;

	@Override
	public final void onClick(View v) {
		new TemplateSelectorDialog(
				activity,
				activity.folder.getTemplateId(),
				true,
				new TemplateItemCallback(this));
	}

}
