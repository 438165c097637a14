/*
 * Handles a choice in the template sort dialog. It closes the dialog, saves the chosen position as
 * the groups sort order and makes the activity reload its template list.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.AppSettings;

final class TemplateSortChoiceListener implements DialogInterface.OnClickListener {
	final SafeboxTemplatesListActivity activity;
	
	TemplateSortChoiceListener(SafeboxTemplatesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// The chosen list position is stored as the sort order, and the list is reloaded to apply
		// it.
		AppSettings.setGroupsSortOrder(which);

		activity.reloadTemplates();
	}
}
