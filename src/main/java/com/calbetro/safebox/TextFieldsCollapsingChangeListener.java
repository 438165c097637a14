/*
 * Updates the summary of the text field collapsing preference to a fixed lead text followed by the
 * lower-cased title of the chosen value, then accepts the change.
 */
package com.calbetro.safebox;

import android.preference.Preference;

final class TextFieldsCollapsingChangeListener implements Preference.OnPreferenceChangeListener {
    final SafeboxSettingsActivity activity;

    TextFieldsCollapsingChangeListener(SafeboxSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Unlike the other summary listeners, this one calls indexOfOrDefault with 3 instead of 0
        // as its last argument.
        preference.setSummary(
                (new StringBuilder())
                        .append(activity.getResources().getString(R.string.text_fields_collapsing_settings_summary))
                        .append(" ")
                        .append(activity.getResources().getStringArray(R.array.text_fields_collapsing_titles)[SafeboxSettingsActivity.indexOfOrDefault(activity.getResources().getStringArray(R.array.text_fields_collapsing_values), (String) newValue, 3)].toLowerCase()).toString()
        );
        return true;
    }
}
