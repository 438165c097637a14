/*
 * Dialog button handler that switches the first-run dialog from its intro view to the view for
 * creating or opening an app directory. It closes the clicked dialog, which is a different one
 * from the first-run dialog held in the field, and then changes which views inside the held dialog
 * are shown. Both screens live in one layout, and only visibility decides which one the user sees.
 */
package com.calbetro.safebox;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.calbetro.utils.VibrationHelper;

final class FirstRunListener implements DialogInterface.OnClickListener {
	private final Dialog dialog;
	final NewDatabaseConfirmListener owner;
	
	FirstRunListener(NewDatabaseConfirmListener owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dlg, int which) {
		VibrationHelper.vibrateShort(this.owner.activity);
		dlg.dismiss();
		
		// The five intro views are set to GONE so they take no space, then the nine views of the
		// create and open sections are made visible. The result is the same however often this
		// runs.
		this.dialog.findViewById(R.id.first_run_title_textview).setVisibility(View.GONE);
		this.dialog.findViewById(R.id.first_run_summary_textview).setVisibility(View.GONE);
		this.dialog.findViewById(R.id.first_run_go_button).setVisibility(View.GONE);
		this.dialog.findViewById(R.id.first_run_enhanced_button).setVisibility(View.GONE);
		this.dialog.findViewById(R.id.first_run_enhanced_textview).setVisibility(View.GONE);
		this.dialog.findViewById(R.id.enhanced_create_app_dir_title_textview).setVisibility(View.VISIBLE);
		this.dialog.findViewById(R.id.enhanced_create_app_dir_summary_textview).setVisibility(View.VISIBLE);
		this.dialog.findViewById(R.id.enhanced_create_app_dir_comment_textview).setVisibility(View.VISIBLE);
		this.dialog.findViewById(R.id.enhanced_create_app_dir_path_textview).setVisibility(View.VISIBLE);
		this.dialog.findViewById(R.id.enhanced_new_button).setVisibility(View.VISIBLE);
		this.dialog.findViewById(R.id.enhanced_new_button_divider_view).setVisibility(View.VISIBLE);
		this.dialog.findViewById(R.id.enhanced_open_app_dir_title_textview).setVisibility(View.VISIBLE);
		this.dialog.findViewById(R.id.enhanced_open_app_dir_summary_textview).setVisibility(View.VISIBLE);
		this.dialog.findViewById(R.id.enhanced_open_button).setVisibility(View.VISIBLE);
	}
}
