/*
 * Handles a choice in the card sort dialog: the dialog closes, the chosen position is saved as the
 * card sort order, and the activity shows its files again.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.AppSettings;

final class CardSortChoiceListener implements DialogInterface.OnClickListener
{
	final SafeboxCardViewActivity activity;

	CardSortChoiceListener(final SafeboxCardViewActivity base)
	{
		activity = base;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// The index of the chosen option is stored as the sort order before the list is redrawn.
		AppSettings.setCardsSortOrder(which);
		this.activity.showFiles();
	}
}
