/*
 * Watches the password field and, when auto-login on the right password is enabled in settings,
 * calls openSafe as soon as the typed text passes checkPassword. The check runs after every edit,
 * so the last correct character opens it without a button press; empty text is never checked.
 */
package com.calbetro.safebox;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.utils.IconToast;

final class PasswordTextWatcher implements TextWatcher {
	final SafeboxActivity activity;
	
	PasswordTextWatcher(SafeboxActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		Logger.logIfEnabled("SafeboxActivity.afterTextChanged()");
		if (AppSettings.isAutologinOnRightPass()) {
			if (s.length() > 0) {
				if (SafeboxActivity.checkPassword(s.toString())) {
					IconToast.showInfo(this.activity, R.string.password_ok_safe_opened);
					this.activity.openSafe(s.toString());
				}
			}
		}
    }

	@Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
    }

	@Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
}
