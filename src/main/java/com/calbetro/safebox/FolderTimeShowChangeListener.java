/*
 * Rewrites the summary of the folder item time display preference as the chosen title followed by
 * a fixed suffix, and marks the settings activity's result OK.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.preference.Preference;

final class FolderTimeShowChangeListener implements Preference.OnPreferenceChangeListener {
    final SafeboxSettingsActivity activity;

    FolderTimeShowChangeListener(SafeboxSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value is parsed as an integer and used directly as an index into the titles
        // array, so a value of "2" picks the third title. A non-numeric value throws
        // NumberFormatException.
        preference.setSummary(
                (new StringBuilder())
                        .append(activity.getResources().getStringArray(R.array.folder_item_time_show_titles)[Integer.valueOf((String) newValue)])
                        .append(" ")
                        .append(activity.getResources().getString(R.string.folder_item_time_show_settings_summary)).toString()
        );
        activity.setResult(Activity.RESULT_OK);
        return true;
    }
}
