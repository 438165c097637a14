/*
 * Handles a tap on a template field's delete button. It vibrates briefly, then opens a
 * confirmation dialog that names the field by the text in its title box. The yes button starts the
 * animated removal through DeleteFieldConfirmListener, and the no button only closes the dialog.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.calbetro.utils.VibrationHelper;

final class DeleteFieldClickListener implements View.OnClickListener {
    final SafeboxTemplateEditActivity activity;
    private final View view;

    DeleteFieldClickListener(SafeboxTemplateEditActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        // The builder is stored on the activity and replaces any earlier one.
        activity.dialogBuilder = new AlertDialog.Builder(activity);
        activity.dialogBuilder.setTitle("Удаление поля").setMessage(activity.getResources().getString(R.string.are_you_sure_to_detele).concat(" поле \"").concat(((EditText) view.findViewById(R.id.item_title)).getText().toString()).concat("\"?"))
                .setPositiveButton(R.string.yes, new DeleteFieldConfirmListener(this, view))
                .setNegativeButton(R.string.no, null)
                .show();


    }
}
