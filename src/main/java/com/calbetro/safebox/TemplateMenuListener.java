/*
 * Handles the action menu of one template in the list: item 1 opens the editor for it, and item 2
 * asks whether to delete it. The editor gets the template id as groupId and is started with
 * request code 1, so the list activity receives its result. In the delete prompt, yes goes to
 * DeleteTemplateConfirmListener and no only closes the prompt; any other item id just vibrates.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.content.Intent;

import com.calbetro.safebox.utils.FileItem;
import com.calbetro.utils.ActionMenuCallback;
import com.calbetro.utils.VibrationHelper;

final class TemplateMenuListener implements ActionMenuCallback {
	private final FileItem template;
	
	final SafeboxTemplatesListActivity activity;

	TemplateMenuListener(SafeboxTemplatesListActivity activity, FileItem template) {
		this.activity = activity;
		this.template = template;
	}

	@Override
    public final void onAction(int itemId) {
		VibrationHelper.vibrateShort(activity.getApplicationContext());
		switch (itemId) {
			case 1:
				activity.startActivityForResult(new Intent(activity, SafeboxTemplateEditActivity.class).putExtra("groupId", this.template.getId()), 1);
				break;
			case 2:
				activity.sortDialogBuilder = new AlertDialog.Builder(activity);
				activity.sortDialogBuilder.setTitle("Удаление шаблона")
				        .setIcon(R.drawable.ic_dialog_question)
				        .setMessage(activity.getResources().getString(R.string.are_you_sure_to_detele) + " '" + this.template.getName() + "'?")
				        .setPositiveButton(R.string.yes, new DeleteTemplateConfirmListener(this, this.template))
				        .setNegativeButton(R.string.no, null).show();
				break;
		}
    }
}
