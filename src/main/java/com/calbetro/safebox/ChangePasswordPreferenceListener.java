/*
 * Starts the password-change screen when its preference is clicked. No result is requested, and
 * returning false lets the preference's default click handling continue.
 */
package com.calbetro.safebox;

import android.content.Intent;
import android.preference.Preference;

final class ChangePasswordPreferenceListener implements Preference.OnPreferenceClickListener {
	final SafeboxPreferencesActivity activity;
	
	ChangePasswordPreferenceListener(final SafeboxPreferencesActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(activity, SafeboxChngpassActivity.class));
		return false;
	}
}
