package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.AppSettings;

final class TextSizeChoiceListener implements DialogInterface.OnClickListener {
	final SafeboxTexteditorActivity activity;
	
	TextSizeChoiceListener(SafeboxTexteditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int button_no) {
		dialog.dismiss();
		AppSettings.setTextEditFontSize(button_no);
		// The size is read back from settings instead of using button_no directly, so the editor
		// gets the stored value.
		activity.editText.setTextSize(AppSettings.getTextEditFontSize());
	}
}
