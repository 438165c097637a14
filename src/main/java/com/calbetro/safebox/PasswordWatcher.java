/*
 * Watches the lock screen's password field. When auto-login on the right password is enabled, it
 * closes the lock screen as soon as the typed text matches the password.
 */
package com.calbetro.safebox;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.utils.IconToast;

final class PasswordWatcher implements TextWatcher {
	final SafeboxLockActivity activity;
	
	PasswordWatcher(final SafeboxLockActivity activity) {
		this.activity = activity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	public void onTextChanged(CharSequence s, int start, int before, int count){}
	@Override
	public void afterTextChanged(Editable s) {
		// The check runs after every edit, so a match unlocks without a confirm button. Empty text
		// is skipped and never checked.
		if(AppSettings.isAutologinOnRightPass()) {
			if(s.length()>0) {
				if(SafeboxLockActivity.checkPassword(s.toString())) {
					IconToast.showInfo(activity, R.string.password_ok_safe_opened);
					activity.finish();
				}
			}
		}
	}
}
