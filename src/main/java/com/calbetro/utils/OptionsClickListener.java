/*
 * Handles a choice in the password length list. The chosen entry is parsed to an int and stored as
 * the length field's tag, then the label and the password are refreshed through the outer owner.
 */
package com.calbetro.utils;

import android.content.DialogInterface;

final class OptionsClickListener implements android.content.DialogInterface.OnClickListener {

	OptionsClickListener(LengthFieldClickListener lengthFieldClickListener) {
		owner = lengthFieldClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		int passwordLength = Integer.valueOf(owner.owner.lengthValues[which]).intValue();
		owner.owner.lengthField.setTag(Integer.valueOf(passwordLength));
		owner.owner.updateLengthLabel();
		owner.owner.generatePassword();
	}

	final LengthFieldClickListener owner;
}
