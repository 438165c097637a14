/*
 * Asks for confirmation before a database reset. The yes button goes to ResetDatabaseListener and
 * the no button to FinishActivityListener, and both are given this listener. Nothing is reset
 * until the user answers.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.preference.Preference;

final class ResetDatabasePreferenceListener implements Preference.OnPreferenceClickListener {
	final SafeboxPreferencesActivity activity;

	ResetDatabasePreferenceListener(final SafeboxPreferencesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		new AlertDialog.Builder(activity)
		.setTitle(activity.getResources().getString(R.string.database_reset))
		.setIcon(R.drawable.ic_dialog_database_reset)
		.setMessage(activity.getResources().getString(R.string.are_your_sure_to_reset_database)) 
		.setPositiveButton(R.string.yes, new ResetDatabaseListener(this))
		.setNegativeButton(R.string.no, new FinishActivityListener(this))
		.show();
		// Returning false leaves the preference's default click handling in place.
		return false;
	}
}
