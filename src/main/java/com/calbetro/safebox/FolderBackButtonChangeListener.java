/*
 * Keeps the folder back-button preference's summary in step with its value by showing the title at
 * the index indexOfOrDefault gives for the new value (with 0 as its last argument). Unlike the
 * date listeners, it does not set the activity result.
 */
package com.calbetro.safebox;

import android.preference.Preference;

final class FolderBackButtonChangeListener implements Preference.OnPreferenceChangeListener {
    final SafeboxSettingsActivity activity;

    FolderBackButtonChangeListener(SafeboxSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(activity.getResources().getStringArray(R.array.folder_back_button_titles)[SafeboxSettingsActivity.indexOfOrDefault(activity.getResources().getStringArray(R.array.folder_back_button_values), (String) newValue, 0)]);
        return true;
    }
}
