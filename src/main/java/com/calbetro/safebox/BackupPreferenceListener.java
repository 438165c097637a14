/*
 * Opens the backup screen in mode 1 when the backup preference is clicked. Request code 1 sends
 * the result back to the preferences activity.
 */
package com.calbetro.safebox;

import android.content.Intent;
import android.preference.Preference;

final class BackupPreferenceListener implements Preference.OnPreferenceClickListener {
	final SafeboxPreferencesActivity activity;
	
	BackupPreferenceListener(final SafeboxPreferencesActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		activity.startActivityForResult(new Intent(activity, SafeboxBackupActivity.class).putExtra("mode", 1), 1);
		return false;
	}
}
