/*
 * Handles the yes button of the template delete prompt. If any active cards still use the
 * template, it vibrates and asks a second, stronger confirmation, whose yes button goes to
 * DeleteTemplateContentsConfirmListener. Otherwise it deletes the template at once and reloads the
 * list.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.FileItem;
import com.calbetro.safebox.utils.Template;
import com.calbetro.utils.VibrationHelper;

final class DeleteTemplateConfirmListener implements DialogInterface.OnClickListener {
	private final FileItem template;
	final TemplateMenuListener parent;
	
	DeleteTemplateConfirmListener(TemplateMenuListener parent, FileItem template) {
		this.parent = parent;
		this.template = template;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// One active card is enough to require the second prompt; its no button passes null, so it
		// only closes that prompt and nothing is deleted.
		if (Card.countActiveCards((long) this.template.getId()) > 0) {
			VibrationHelper.vibratePattern(this.parent.activity.getApplicationContext());
			// The new builder replaces whatever the activity's sortDialogBuilder field held
			// before.
			this.parent.activity.sortDialogBuilder = new AlertDialog.Builder(this.parent.activity);
			this.parent.activity.sortDialogBuilder
			        .setTitle("Удаление всего содержимого")
			        .setIcon(R.drawable.ic_dialog_exclamation_circle_red)
			        .setMessage(
			                this.parent.activity.getResources().getString(R.string.are_you_sure_to_detele) + " шаблон '" + this.template.getName()
			                        + "'? Будут удалены ВСЕ КАРТОЧКИ, созданные на основе этого шаблона!").setPositiveButton(R.string.yes,
			                new DeleteTemplateContentsConfirmListener(this, this.template)).setNegativeButton(R.string.no, null).show();
		} else {
			Template.deleteTemplate((long) this.template.getId());
			this.parent.activity.reloadTemplates();
		}
	}
}
