/*
 * Handles the upgrade preference. When AppSettings.enabled is set, it returns to SafeboxActivity
 * and asks it to run the payable flow; otherwise it opens the store listing through a market URI.
 */
package com.calbetro.safebox;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.calbetro.safebox.utils.AppSettings;

final class ProUpgradePreferenceListener implements Preference.OnPreferenceClickListener {
	final SafeboxPreferencesActivity activity;
	
	ProUpgradePreferenceListener(final SafeboxPreferencesActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		if(AppSettings.enabled) {
			Intent intent = new Intent(activity.getApplicationContext(), SafeboxActivity.class).putExtra("finishFlag", true).putExtra("runPayable", true);
			// CLEAR_TOP reuses a SafeboxActivity already in the task and closes the activities
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		} else {
			activity.startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse("market://details?id=com.example.safeboxpro")));
		}
		return false;
	}
}
