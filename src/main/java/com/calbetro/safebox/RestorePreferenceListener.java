/*
 * Opens the backup screen in mode 2, for restoring, when the preference is clicked. Unlike backup,
 * it uses startActivity, so no result comes back.
 */
package com.calbetro.safebox;

import android.content.Intent;
import android.preference.Preference;

final class RestorePreferenceListener implements Preference.OnPreferenceClickListener {
	final SafeboxPreferencesActivity activity;
	
	RestorePreferenceListener(final SafeboxPreferencesActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(activity, SafeboxBackupActivity.class).putExtra("mode", 2));
		return false;
	}
}
