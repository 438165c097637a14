/*
 * Opens the settings screen under request code 2, so the preferences activity gets its result.
 * Returning true marks the click as handled.
 */
package com.calbetro.safebox;

import android.content.Intent;
import android.preference.Preference;

final class SettingsPreferenceListener implements Preference.OnPreferenceClickListener {
	final SafeboxPreferencesActivity activity;
	
	SettingsPreferenceListener(final SafeboxPreferencesActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		activity.startActivityForResult(new Intent(activity, SafeboxSettingsActivity.class), 2);
		return true;
	}
}
