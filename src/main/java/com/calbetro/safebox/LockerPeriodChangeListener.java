/*
 * Shows the title of the chosen locker period as the preference summary and accepts the change.
 * The title is taken at the index that indexOfOrDefault returns for the new value among the period
 * values, with 0 as its last argument.
 */
package com.calbetro.safebox;

import android.preference.Preference;

final class LockerPeriodChangeListener implements Preference.OnPreferenceChangeListener {
    final SafeboxSettingsActivity activity;

    LockerPeriodChangeListener(SafeboxSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(activity.getResources().getStringArray(R.array.locker_periods_title)[SafeboxSettingsActivity.indexOfOrDefault(activity.getResources().getStringArray(R.array.locker_periods), (String) newValue, 0)]);
        return true;
    }
}
