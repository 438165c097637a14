/*
 * Reacts to a change of the date delimiter preference by showing the matching title as its
 * summary, passing the new delimiter to the settings activity so it can update its date formats,
 * and marking the activity's result OK.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.preference.Preference;

final class DateDelimiterChangeListener implements Preference.OnPreferenceChangeListener {
    final SafeboxSettingsActivity activity;

    DateDelimiterChangeListener(SafeboxSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(activity.getResources().getStringArray(R.array.date_delimiter_title)[SafeboxSettingsActivity.indexOfOrDefault(activity.getResources().getStringArray(R.array.date_delimiter), (String) newValue, 0)]);
        activity.updateDateFormats((String) newValue);
        activity.setResult(Activity.RESULT_OK);
        return true;
    }
}
