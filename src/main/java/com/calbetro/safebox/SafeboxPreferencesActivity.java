/*
 * Builds the settings screen, choosing the full preference set when the database cipher is ready
 * and the startup set otherwise. onCreate looks up each known entry by key and, if that entry
 * exists in the loaded set, gives it an icon, a summary and a click listener. The lifecycle
 * methods share the lock timer: it starts on pause, is cancelled on resume, and is cancelled on
 * destroy once the activity is finishing. The awaitingResult flag suppresses the timer while an
 * external mail app is open; it is set in sendEmailToAuthor and cleared when that request's result
 * arrives in onActivityResult.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.utils.IconPreferenceScreen;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

public class SafeboxPreferencesActivity extends PreferenceActivity {
    /**
     * Request codes that onActivityResult switches on; only the mail code is started in this
     * class.
     */
    final static int REQUEST_CODE_CREATE_BACKUP = 1;
    final static int REQUEST_CODE_RESTORE_BACKUP = 2;
    final static int REQUEST_CODE_SEND_EMAIL = 3;

    private PreferenceScreen preferenceScreen;
    /**
     * When true, onPause skips starting the lock timer.
     */
    boolean awaitingResult = false;

    /**
     * Updates the backup entry's summary with the modification time of the first backup file after
     * filtering and sorting. If there are no matching files, the summary is left as it is. Any
     * exception, including one from a missing directory listing, is printed and otherwise ignored.
     */
    private void setLastBackupDatetime() {
        Logger.logIfEnabled("SafeboxPreferencesActivity.setLastBackupDatetime()");
        IconPreferenceScreen createBackupScreen = (IconPreferenceScreen) preferenceScreen.findPreference("create_backup");
        if (null != createBackupScreen) {
            try {
                File backupDir = AppSettings.getBackupDir();
                String[] files = backupDir.list(new BackupFileFilter(this));
                if (files.length > 0) {
                    // The comparator decides which file lands at index 0 and therefore whose
                    // timestamp is shown.
                    Arrays.sort(files, new FileDateComparator(this, backupDir));
                    createBackupScreen.setSummary("Последняя от "+
                            AppSettings.formatDateTime(new Date(new File(backupDir, files[0]).lastModified()))); 
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens a chooser for sending mail, with the device model in the body and the result routed
     * back under REQUEST_CODE_SEND_EMAIL.
     */
    static void sendEmailToAuthor(SafeboxPreferencesActivity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse("mailto:support@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "О Сейфе");
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n"+Build.MODEL+"\n\n");
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.send_letter)), REQUEST_CODE_SEND_EMAIL);
        // keeps the lock timer from starting while the mail app is open
        activity.awaitingResult = true;
    }
    
    /**
     * After a successful backup or restore, the backup summary is refreshed. A restore also sets
     * RESULT_OK so that the caller of this activity learns that the data changed. Any result for
     * the mail request, successful or not, re-enables the lock timer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logIfEnabled("SafeboxPreferencesActivity.onActivityResult() "+
                "requestCode="+requestCode+" resultCode="+resultCode);
        switch (requestCode) {
        case REQUEST_CODE_CREATE_BACKUP:
            if (Activity.RESULT_OK == resultCode) {
                setLastBackupDatetime();
            }
            break;
        case REQUEST_CODE_RESTORE_BACKUP:
            if (Activity.RESULT_OK == resultCode) {
                setLastBackupDatetime();
                setResult(RESULT_OK);
            }
            break;
        case REQUEST_CODE_SEND_EMAIL:
            awaitingResult = false;
            break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppSettings.restoreState(this, savedInstanceState);

        Logger.logIfEnabled("PreferenceActivity onCreate()");
        // Cipher readiness decides which preference set is loaded, so every lookup below tolerates
        // a missing key.
        if (SafeboxDatabase.isCipherReady())
            addPreferencesFromResource(R.xml.safebox_preferences);
        else
            addPreferencesFromResource(R.xml.safebox_startup_preferences);
        preferenceScreen = getPreferenceScreen();
        
        IconPreferenceScreen appVersionScreen = (IconPreferenceScreen) preferenceScreen.findPreference("app_version");
        if (null != appVersionScreen) {
            appVersionScreen.setIcon(getResources().getDrawable(R.drawable.ic_button_safebox));
            try {
                // The summary combines the package version name with the database schema version;
                // if the package lookup fails, the summary stays unset.
                appVersionScreen.setSummary("Версия "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName+
                        "  (DB v"+SafeboxDatabase.getSchemaVersion()+")");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            appVersionScreen.setOnPreferenceClickListener(new AboutPreferenceListener(this));
        }
        IconPreferenceScreen sendMailScreen = (IconPreferenceScreen) preferenceScreen.findPreference("send_email_to_author");
        if (null != sendMailScreen) {
            sendMailScreen.setIcon(getResources().getDrawable(R.drawable.ic_button_mail));
            sendMailScreen.setOnPreferenceClickListener(new SendFeedbackPreferenceListener(this));
        }

        IconPreferenceScreen upgradePro = (IconPreferenceScreen) preferenceScreen.findPreference("payable_version");
        if (null != upgradePro) {
            // The flag chooses the title, summary and icon of the upgrade entry; the click
            // listener is attached in both cases.
            if (AppSettings.enabled) {
                upgradePro.setTitle(R.string.payable_version_open_title);
                upgradePro.setSummary(R.string.payable_version_open_summary);
                upgradePro.setIcon(getResources().getDrawable(R.drawable.ic_button_safebox_plus));
            } else
                upgradePro.setIcon(getResources().getDrawable(R.drawable.ic_button_wallet_plus));
            upgradePro.setOnPreferenceClickListener(new ProUpgradePreferenceListener(this));
        }

        IconPreferenceScreen setSettingsScreen = (IconPreferenceScreen) preferenceScreen.findPreference("settings");
        if (null != setSettingsScreen) {
            setSettingsScreen.setIcon(getResources().getDrawable(R.drawable.ic_button_settings));
            setSettingsScreen.setOnPreferenceClickListener(new SettingsPreferenceListener(this));
        }
        IconPreferenceScreen changePassScreen = (IconPreferenceScreen) preferenceScreen.findPreference("change_password");
        if (null != changePassScreen) {
            changePassScreen.setIcon(getResources().getDrawable(R.drawable.ic_button_keys));
            changePassScreen.setOnPreferenceClickListener(new ChangePasswordPreferenceListener(this));
        }

        IconPreferenceScreen createBackupScreen = (IconPreferenceScreen) preferenceScreen.findPreference("create_backup");
        if (null != createBackupScreen) {
            createBackupScreen.setIcon(getResources().getDrawable(R.drawable.ic_button_save));
            createBackupScreen.setOnPreferenceClickListener(new BackupPreferenceListener(this));
        }
        IconPreferenceScreen restoreBackupScreen = (IconPreferenceScreen) preferenceScreen.findPreference("restore_backup");
        if (null != restoreBackupScreen) {
            restoreBackupScreen.setIcon(getResources().getDrawable(R.drawable.ic_button_restore));
            restoreBackupScreen.setOnPreferenceClickListener(new RestorePreferenceListener(this));
        }

        IconPreferenceScreen resetDatabaseScreen = (IconPreferenceScreen) preferenceScreen.findPreference("reset_database");
        if (null != resetDatabaseScreen) {
            resetDatabaseScreen.setIcon(getResources().getDrawable(R.drawable.ic_button_database_reset));
            resetDatabaseScreen.setOnPreferenceClickListener(new ResetDatabasePreferenceListener(this));
        }

        PreferenceScreen databaseFileScreen = (PreferenceScreen) preferenceScreen.findPreference("path_to_database");
        if (null != databaseFileScreen) {
            databaseFileScreen.setSummary(AppSettings.getDbDir().toString());
        }
        PreferenceScreen backupFileScreen = (PreferenceScreen) preferenceScreen.findPreference("path_to_backup");
        if (null != backupFileScreen) {
            backupFileScreen.setSummary(AppSettings.getBackupDir().toString());
            // Only called when the backup path entry exists, so the last-backup summary is filled
            // in from the start.
            setLastBackupDatetime();
        }
    }
    
    @Override
    protected void onDestroy() {
        Logger.logIfEnabled("SafeboxPreferencesActivity.onDestroy()");
        // Cancels the timer only on a real finish, not on a configuration change, because a
        // recreated activity will start it again on pause.
        if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // Skipped while the mail app is open, so the user is not locked out on return.
        if (!awaitingResult) {
            SafeboxDelayLocker.startLockTimer(getApplicationContext());
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // Returning to this screen before the timer fires stops the pending lock.
        SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
        super.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Logger.logIfEnabled("SafeboxPreferencesActivity.onSaveInstanceState()");
        AppSettings.saveState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);    
    }
}
