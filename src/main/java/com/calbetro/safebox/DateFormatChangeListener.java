/*
 * Shows a preview of a newly chosen date format as the preference summary and marks the settings
 * activity's result OK.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.Preference;

import java.text.SimpleDateFormat;
import java.util.Date;

final class DateFormatChangeListener implements Preference.OnPreferenceChangeListener {
    final SafeboxSettingsActivity activity;

    DateFormatChangeListener(SafeboxSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Each ? in the chosen pattern is replaced by the current date_delimiter value before
        // today's date is formatted, so with delimiter "." a pattern dd?MM?yyyy previews as
        // day.month.year.
        preference.setSummary((new SimpleDateFormat(newValue.toString().replaceAll("\\?", ((ListPreference) activity.preferenceScreen.findPreference("date_delimiter")).getValue()))).format(new Date()));
        activity.setResult(Activity.RESULT_OK);
        return true;
    }
}
