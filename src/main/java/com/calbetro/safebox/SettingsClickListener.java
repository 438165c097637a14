/*
 * Sends the logs through SafeboxSettingsActivity when its preference is clicked, and returns false
 * so the click is reported as not consumed.
 */
package com.calbetro.safebox;

import android.preference.Preference;

final class SettingsClickListener implements Preference.OnPreferenceClickListener {
    final SafeboxSettingsActivity activity;

    SettingsClickListener(SafeboxSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SafeboxSettingsActivity.sendLogs(activity);
        return false;
    }
}
