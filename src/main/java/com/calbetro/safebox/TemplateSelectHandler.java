package com.calbetro.safebox;

import android.content.Intent;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.ItemCallback;
import com.calbetro.utils.VibrationHelper;

/**
 * Opens the card editor for a new card: cardId 0, the chosen template id as groupId, and the
 * current folder. Request code 1 identifies the result.
 */
final class TemplateSelectHandler implements ItemCallback {
	final SafeboxFoldersListActivity activity;
	
    TemplateSelectHandler(final SafeboxFoldersListActivity activity) {
    	super();
    	this.activity = activity;
    }

    @Override
    public final void onAction() {
    }

    @Override
	public final void onTemplateSelected(int templateId) {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
		Logger.logIfEnabled("SafeboxTemplateSelector.onTemplateSelected() folderId="+activity.currentFolder.getFolderId()+" groupId="+templateId);
		activity.startActivityForResult(new Intent(activity, SafeboxCardEditActivity.class).putExtra("cardId", 0).putExtra("groupId", templateId).putExtra("folderId", activity.currentFolder.getFolderId()), 1);
	}
}
