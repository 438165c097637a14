/*
 * Callback from template selection when creating a card in the current folder. Confirming reopens
 * the template selector. Picking a template stores it as the folder's template and opens the card
 * editor for a new card (cardId 0), passing that template as groupId, the folder id, and request
 * code 1.
 */
package com.calbetro.safebox;

import android.content.Intent;

import com.calbetro.safebox.utils.ConfirmCallback;
import com.calbetro.utils.VibrationHelper;

final class CreateCardCallback implements ConfirmCallback {

	final CreateMenuListener parent;

	CreateCardCallback(CreateMenuListener createMenuListener) {
		parent = createMenuListener;
	}

	@Override
	public final void onConfirm() {
		SafeboxFoldersListActivity.showTemplateSelector(parent.activity);
	}

	@Override
	public final void onTemplateConfirmed(int templateId) {
		VibrationHelper.vibrateShort(parent.activity.getApplicationContext());
		parent.activity.currentFolder.setTemplateId(templateId);
		parent.activity.startActivityForResult((new Intent(parent.activity,
				SafeboxCardEditActivity.class)).putExtra("cardId", 0)
				.putExtra("groupId", templateId)
				.putExtra("folderId", parent.activity.currentFolder.getFolderId()),
				1);
	}
}
