/*
 * Yes handler of the second delete prompt: after a short vibration it closes the prompt, deletes
 * the template by id and reloads the template list. It reaches the list activity through its
 * parent's parent, the TemplateMenuListener that began the delete.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.FileItem;
import com.calbetro.safebox.utils.Template;
import com.calbetro.utils.VibrationHelper;

final class DeleteTemplateContentsConfirmListener implements DialogInterface.OnClickListener {
	private final FileItem template;
	final DeleteTemplateConfirmListener parent;
	
	DeleteTemplateContentsConfirmListener(DeleteTemplateConfirmListener parent, FileItem template) {
		this.parent = parent;
		this.template = template;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VibrationHelper.vibrateShort(this.parent.parent.activity.getApplicationContext());
		dialog.dismiss();
		Template.deleteTemplate((long) this.template.getId());
		this.parent.parent.activity.reloadTemplates();
	}
}
