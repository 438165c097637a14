package com.calbetro.safebox;

import android.content.DialogInterface;

import com.calbetro.safebox.utils.AppSettings;

final class TextSizeChoiceListener implements DialogInterface.OnClickListener {
	final SafeboxTexteditorActivity activity;
	
	TextSizeChoiceListener(SafeboxTexteditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AppSettings.setTextEditFontSize(which);
		// The size is read back from settings instead of using which directly, so the editor
		// gets the stored value.
		activity.editText.setTextSize(AppSettings.getTextEditFontSize());
	}
}
