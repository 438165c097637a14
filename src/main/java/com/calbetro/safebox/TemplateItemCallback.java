/*
 * Applies the template selector's result to the folder being edited and refreshes its template
 * display. onAction clears the template to 0; onTemplateSelected vibrates briefly and stores the
 * picked id. Both then redraw from the stored value.
 */
package com.calbetro.safebox;

import com.calbetro.safebox.utils.ItemCallback;
import com.calbetro.utils.VibrationHelper;

final class TemplateItemCallback implements ItemCallback {

	TemplateItemCallback(TemplateClickListener clickListener) {
		holder = clickListener;
	}

	final TemplateClickListener holder;

	@Override
	public final void onAction() {
		holder.activity.folder.setTemplateId(0);
		holder.activity.showTemplate(holder.activity.folder.getTemplateId());
	}

	@Override
	public final void onTemplateSelected(int templateId) {
		VibrationHelper.vibrateShort(holder.activity.getApplicationContext());
		holder.activity.folder.setTemplateId(templateId);
		holder.activity.showTemplate(holder.activity.folder.getTemplateId());
	}

}
