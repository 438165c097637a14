/*
 * Starts a feedback email straight from the preferences screen, without opening the About dialog.
 * Returning false lets default click handling still run.
 */
package com.calbetro.safebox;

import android.preference.Preference;

final class SendFeedbackPreferenceListener implements Preference.OnPreferenceClickListener {
	final SafeboxPreferencesActivity activity;

	SendFeedbackPreferenceListener(final SafeboxPreferencesActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		SafeboxPreferencesActivity.sendEmailToAuthor(activity);
		return false;
	}
}
