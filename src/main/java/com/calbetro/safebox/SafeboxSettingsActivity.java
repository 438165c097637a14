/*
 * Builds the settings screen from a preference resource and prepares each list preference. Each
 * one gets a default value, a fallback choice when nothing is stored, a summary showing the
 * current choice, and its own change listener. Date-format entries are shown as today's date
 * rendered with the chosen delimiter in place of each "?" placeholder. In debuggable builds a
 * send-logs entry dumps logcat into a gzip file and offers it through a chooser. The sendingLogs
 * flag stops onPause from starting the lock timer while the chooser covers the screen, and
 * onActivityResult clears the flag again.
 */
package com.calbetro.safebox;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.utils.IconToast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class SafeboxSettingsActivity extends PreferenceActivity {

    PreferenceScreen preferenceScreen;

    /**
     * Set only after the chooser has been launched, and cleared when request code 1 comes back;
     * while it is true, onPause does not start the lock timer.
     */
    boolean sendingLogs = false;

    // Dumps logcat into a gzip file and offers to send it by e-mail
    static void sendLogs(SafeboxSettingsActivity activity) {
        Logger.logIfEnabled("SafeboxSettingsActivity.sendLogs()");
        IconToast.showInfo(activity, R.string.send_logs_in_progress);

        try {
            File logFile = new File(AppSettings.getAppDir(), "safebox.log.gz");
            // Any previous archive is removed first, so when logcat yields nothing no older file
            // is left in the app directory.
            if (logFile.exists()) logFile.delete();

            StringBuilder log = new StringBuilder();

            Logger.logIfEnabled("SafeboxSettingsActivity.sendLogs() execute '" + "logcat -d" + "'");
            // The -d option makes logcat dump its current buffer and exit, so the read loop below
            // ends at end of stream instead of waiting for new lines.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line);
                // readLine strips line endings, so the platform separator is appended again to
                // keep one log entry per line.
                log.append(System.getProperty("line.separator"));
            }
            reader.close();
            process.destroy();

            Logger.logIfEnabled("SafeboxSettingsActivity.sendLogs() read " + log.length() + " bytes");

            // With empty output no file is written and no chooser opens, so sendingLogs stays
            // false and the lock timer behaves as usual.
            if (log.length() > 0) {
                Logger.logIfEnabled("SafeboxSettingsActivity.sendLogs() write logs to file '" + logFile.toString() + "'");

                GZIPOutputStream out = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(logFile)));
                // getBytes uses the platform default charset.
                out.write(log.toString().getBytes());
                out.flush();
                // Closing writes the gzip trailer; the archive is only complete after this call.
                out.close();

                if (logFile.exists()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "\u0416\u0443\u0440\u043d\u0430\u043b \u0421\u0435\u0439\u0444\u0430");
                    intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MODEL + "\n\n");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
                    // Request code 1 is the value onActivityResult matches to clear sendingLogs.
                    activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.send_letter)), 1);
                    activity.sendingLogs = true;
                }
            }
        } catch (IOException e) {
            // An I/O failure is printed and shown, and sendingLogs stays false.
            e.printStackTrace();
            IconToast.showError(activity, R.string.cant_create_file);
        }
    }

    /**
     * Only the displayed entries of the list are replaced; the values the preference stores keep
     * their "?" placeholders. For example, a pattern "dd?MM?yyyy" with the delimiter "." becomes
     * "dd.MM.yyyy" and is shown as the current day in that form.
     */
    final void updateDateFormats(String dateDelimiter) {
        ListPreference pref = (ListPreference)preferenceScreen.findPreference("date_format");

        String[] formats = getResources().getStringArray(R.array.date_formats);

        CharSequence[] values = new CharSequence[formats.length];

        for (int i = 0; i < formats.length; i++) {

            // The ? is escaped because replaceAll takes a regular expression, so each literal ? is
            // swapped for the delimiter.
            SimpleDateFormat format = new SimpleDateFormat(formats[i].toString().replaceAll("\\?", dateDelimiter));
            values[i] = format.format(new Date());
        }

        pref.setEntries(values);
        // The summary formats the currently stored pattern the same way, so it needs a non-null
        // stored value.
        pref.setSummary(new SimpleDateFormat(pref.getValue().replaceAll("\\?", dateDelimiter)).format(new Date()));
    }

    /**
     * Returns the index of the first element equal to item, or defaultValue when none matches.
     * Searching ["a","b"] for "c" with default 1 returns 1. The elements must be non-null, because
     * equals is called on each of them.
     */
    static int indexOfOrDefault(String[] array, String item, int defaultValue) {
        for(int i = 0; i < array.length; i++) {
            if (array[i].equals(item)) return i;
        }

        return defaultValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logIfEnabled("SafeboxSettingsActivity.onActivityResult() requestCode=" + requestCode + " resultCode=" + resultCode);
        // Only request code 1 (the log chooser) is handled, and the result code is ignored, so a
        // cancelled chooser also clears the flag and shows the finished message.
        switch (requestCode) {
            case 1:
                sendingLogs = false;
                IconToast.showInfo(this, R.string.send_logs_finished);
                break;
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring saved app state comes first, because the summaries below read values through
        // AppSettings.
        AppSettings.restoreState(this, savedInstanceState);

        Logger.logIfEnabled("SafeboxSettingsActivity.onCreate()");
        addPreferencesFromResource(R.xml.safebox_settings);

        preferenceScreen = getPreferenceScreen();

        // Prepare locker period rules
        ListPreference pref = (ListPreference)preferenceScreen.findPreference("autolock_timeout");

        pref.setDefaultValue(getResources().getStringArray(R.array.locker_periods)[1]);
        // When nothing is stored yet, the second period (index 1) becomes the value, matching the
        // default set above.
        if (TextUtils.isEmpty(pref.getValue())) pref.setValueIndex(1);

        String[] values = getResources().getStringArray(R.array.locker_periods);
        String label = AppSettings.getAutolockTimeout().toString();
        // A stored timeout that matches none of the values falls back to index 1, so the title
        // lookup always uses an index that exists in the values array.
        int index = indexOfOrDefault(values, label, 1);
        pref.setSummary(getResources().getStringArray(R.array.locker_periods_title)[index]);

        pref.setOnPreferenceChangeListener(new LockerPeriodChangeListener(this));

        // Prepare date formats
        pref = (ListPreference)preferenceScreen.findPreference("date_format");

        pref.setDefaultValue(getResources().getStringArray(R.array.date_formats)[0]);

        // Entries and summary are built with the delimiter currently saved in settings.
        updateDateFormats(AppSettings.getDateDelimiter());

        if (TextUtils.isEmpty(pref.getValue())) pref.setValueIndex(0);

        pref.setOnPreferenceChangeListener(new DateFormatChangeListener(this));

        // Prepare date delimiters
        pref = (ListPreference)preferenceScreen.findPreference("date_delimiter");

        pref.setDefaultValue(getResources().getStringArray(R.array.date_delimiter)[0]);
        if (TextUtils.isEmpty(pref.getValue())) pref.setValueIndex(0);
        // The summary title is looked up by the stored delimiter's position in the values array,
        // falling back to the first title.
        pref.setSummary(getResources().getStringArray(R.array.date_delimiter_title)[indexOfOrDefault(getResources().getStringArray(R.array.date_delimiter), AppSettings.getDateDelimiter(), 0)]);

        pref.setOnPreferenceChangeListener(new DateDelimiterChangeListener(this));

        // Prepare folder show options
        pref = (ListPreference)preferenceScreen.findPreference("folder_item_time_show");

        pref.setDefaultValue(getResources().getStringArray(R.array.folder_item_time_show_values)[2]);
        if (TextUtils.isEmpty(pref.getValue())) pref.setValueIndex(2);

        // The stored int indexes the titles array directly, with no fallback, so it must lie
        // within that array.
        pref.setSummary(getResources().getStringArray(R.array.folder_item_time_show_titles)[AppSettings.getFolderItemTimeShow()] + " " + getResources().getString(R.string.folder_item_time_show_settings_summary));

        pref.setOnPreferenceChangeListener(new FolderTimeShowChangeListener(this));

        // Prepare folder back button options
        pref = (ListPreference)preferenceScreen.findPreference("folder_back_button");

        pref.setDefaultValue(getResources().getStringArray(R.array.folder_back_button_values)[0]);
        if (TextUtils.isEmpty(pref.getValue())) pref.setValueIndex(0);

        pref.setSummary(getResources().getStringArray(R.array.folder_back_button_titles)[indexOfOrDefault(getResources().getStringArray(R.array.folder_back_button_values), AppSettings.getFolderBackButton().toString(), 0)]);

        pref.setOnPreferenceChangeListener(new FolderBackButtonChangeListener(this));

        // Prepare text fields collapsing preferences
        pref = (ListPreference)preferenceScreen.findPreference("text_fields_collapsing");

        pref.setDefaultValue(getResources().getStringArray(R.array.text_fields_collapsing_values)[3]);
        // Unlike the other lists, no value is forced here when nothing is stored; only the summary
        // falls back to index 3.
        pref.setSummary(getResources().getString(R.string.text_fields_collapsing_settings_summary) + " " + getResources().getStringArray(R.array.text_fields_collapsing_titles)[indexOfOrDefault(getResources().getStringArray(R.array.text_fields_collapsing_values), AppSettings.getTextFieldsCollapsing().toString(), 3)]);

        pref.setOnPreferenceChangeListener(new TextFieldsCollapsingChangeListener(this));

        // Hide debug options for published versions
        if (!AppSettings.isDebuggable()) {
            // Builds that are not debuggable lose the whole debug category; otherwise the
            // send-logs entry gets a click handler if it exists.
            preferenceScreen.removePreference((PreferenceCategory)findPreference("debug"));
        } else {
            PreferenceScreen p = (PreferenceScreen)preferenceScreen.findPreference("send_logs");
            if (p != null) {
                p.setOnPreferenceClickListener(new SettingsClickListener(this));
            }
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logIfEnabled("SafeboxSettingsActivity.onDestroy()");

        // The timer is cancelled only when the activity is really closing, not when it is being
        // recreated.
        if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(this.getApplicationContext());

        // AppSettings variables are reset on every destroy, including recreation.
        AppSettings.initVars();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Skipped while the log chooser is open, so returning from the chooser does not hit the
        // lock.
        if (!sendingLogs) SafeboxDelayLocker.startLockTimer(this.getApplicationContext());

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Cancelled before super.onResume, so any timer started when the screen was left is
        // stopped on return.
        SafeboxDelayLocker.cancelLockTimer(this.getApplicationContext());

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logIfEnabled("SafeboxSettingsActivity.onSaveInstanceState()");
        AppSettings.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
