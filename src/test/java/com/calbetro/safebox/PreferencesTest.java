/*
 * Drives the preferences, settings, lock, change-password, donate and provider screens inside
 * Robolectric and checks both what each screen shows and the lasting effects on AppSettings, the
 * alarm manager, the database and stored files. Each test first prepares app state through
 * TestSafe, builds an activity, and then acts on it with the helpers at the top. Those helpers
 * find list rows by preference key, tap them and idle the main looper, so posted work such as
 * dialogs and activity starts has happened before any assertion. Started activities are read from
 * a shadow queue, so each tap that starts one must be followed by exactly one read.
 */
package com.calbetro.safebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.IconStore;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.utils.CryptoAes;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Preferences, settings, auto-lock, change password, donate screen and the provider. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /**
     * Password the change-password test switches to; afterwards the old TestSafe password must
     * fail and this one must pass.
     */
    private static final String NEW_PASSWORD = "changed2";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The list row of the entry with this key, bound as the screen shows it, and its position. */
    private static int position(PreferenceActivity activity, String key) {
        // Scans the adapter the screen shows rather than the preference tree, so an entry that is
        // removed or not added for the current mode is reported as missing.
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item is cast to Preference; a header or any other item type in the
            // list would throw ClassCastException here instead of being skipped.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) return i;
        }
        throw new AssertionError("no entry " + key);
    }

    /** Taps the entry with this key. */
    private static void click(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        int i = position(activity, key);
        // A fresh row is bound with a null convertView and passed to performItemClick, which
        // routes the tap through the list's item listener just as a real tap would. The looper is
        // then idled so that posted dialogs and activity starts exist before the caller inspects
        // them.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        ShadowLooper.idleMainLooper();
    }

    /** Taps a list setting and picks the entry at index in its dialog. */
    private static void choose(PreferenceActivity activity, String key, int index) {
        click(activity, key);
        // The latest alert dialog is assumed to be the one the tapped list setting just opened;
        // index counts from zero over its entries.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    private static String summary(PreferenceActivity activity, String key) {
        // Throws NullPointerException if the entry is absent or has no summary, which fails the
        // test just as an assertion would.
        return activity.findPreference(key).getSummary().toString();
    }

    private static void assertMail(Intent chooser) {
        // The started intent is a chooser; the real mail intent is carried inside it under
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
    }

    private static String started(ShadowActivity shadow) {
        // getNextStartedActivity removes the head of the shadow's queue, so calling it twice after
        // one tap reads an older start or null.
        return shadow.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void preferencesShowEachEntryAndStartItsJob() {
        TestSafe.create();
        SafeboxPreferencesActivity prefs = Robolectric.buildActivity(SafeboxPreferencesActivity.class).setup().get();
        ListView list = prefs.getListView();
        for (String key : new String[] {"app_version", "send_email_to_author", "payable_version", "settings",
                "change_password", "create_backup", "restore_backup", "reset_database"}) {
            android.view.View row = list.getAdapter().getView(position(prefs, key), null, list);
            // Every listed row must carry an icon and show the same title as its preference, which
            // checks the row binding and not only the preference data.
            assertNotNull(key, ((ImageView) row.findViewById(R.id.icon)).getDrawable());
            assertEquals(prefs.findPreference(key).getTitle(), ((TextView) row.findViewById(android.R.id.title)).getText());
        }
        assertEquals(AppSettings.getDbDir().toString(), summary(prefs, "path_to_database"));
        assertEquals(AppSettings.getBackupDir().toString(), summary(prefs, "path_to_backup"));
        // The version summary must end with the database version tag in brackets.
        assertTrue(summary(prefs, "app_version").endsWith("(DB v6)"));

        ShadowActivity shadow = shadowOf(prefs);
        click(prefs, "payable_version");
        // The pro-version entry opens a market link for the paid package rather than an activity
        // inside the app.
        assertEquals("market://details?id=com.example.safeboxpro", shadow.getNextStartedActivity().getDataString());
        click(prefs, "send_email_to_author");
        assertMail(shadow.getNextStartedActivity());
        click(prefs, "settings");
        assertEquals(SafeboxSettingsActivity.class.getName(), started(shadow));
        click(prefs, "change_password");
        assertEquals(SafeboxChngpassActivity.class.getName(), started(shadow));
        click(prefs, "create_backup");
        // Backup and restore start the same target and differ only by the integer "mode" extra: 1
        // for create, 2 for restore.
        assertEquals(1, shadow.getNextStartedActivity().getIntExtra("mode", 0));
        click(prefs, "restore_backup");
        assertEquals(2, shadow.getNextStartedActivity().getIntExtra("mode", 0));
        // Reset does not act straight away; it only opens a confirmation dialog whose title is the
        // reset string.
        click(prefs, "reset_database");
        assertEquals(prefs.getString(R.string.database_reset),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        click(prefs, "app_version");
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(Html.fromHtml(prefs.getString(R.string.about_dialog_text)).toString(),
                ((TextView) about.findViewById(R.id.text)).getText().toString());
        // Credits opens a second dialog on top of the about dialog. Its OK button closes only that
        // dialog, and the about dialog stays visible until send is pressed.
        about.findViewById(R.id.credits_button).performClick();
        Dialog credits = ShadowDialog.getLatestDialog();
        credits.findViewById(R.id.ok_button).performClick();
        assertFalse(credits.isShowing());
        assertTrue(about.isShowing());
        about.findViewById(R.id.send_button).performClick();
        assertFalse(about.isShowing());
        assertMail(shadow.getNextStartedActivity());
    }

    @Test
    public void beforeTheSafeIsOpenOnlyTheStartupEntriesShow() {
        TestSafe.host();
        SafeboxPreferencesActivity prefs = Robolectric.buildActivity(SafeboxPreferencesActivity.class).setup().get();
        // With the safe only hosted and not opened, the entries that need the safe's password must
        // be absent from the tree, not merely disabled.
        assertNull(prefs.findPreference("change_password"));
        assertNull(prefs.findPreference("create_backup"));
        assertNull(prefs.findPreference("restore_backup")); // a restore needs the safe's password
        assertEquals(AppSettings.getDbDir().toString(), summary(prefs, "path_to_database"));
    }

    @Test
    public void settingsShowDefaultsAndTheAppUsesTheNewValuesOnLeaving() {
        TestSafe.host();
        ActivityController<SafeboxSettingsActivity> controller = Robolectric.buildActivity(SafeboxSettingsActivity.class).setup();
        SafeboxSettingsActivity settings = controller.get();
        String[] checks = {"folders_first", "vibrating", "close_confirm", "show_folder_path", "show_clipboard",
                "show_folder_up", "hide_security_dialogs", "numeric_keyboard_on_login", "autologin_on_right_pass"};
        // The hide_security_dialogs checkbox stores the inverse of isShowSecurityDialogs, so its
        // default is compared with the negated getter.
        boolean[] defaults = {AppSettings.isFoldersFirst(), AppSettings.isVibrating(), AppSettings.isCloseConfirm(),
                AppSettings.isShowFolderPath(), AppSettings.isShowClipboard(), AppSettings.isShowFolderUp(),
                !AppSettings.isShowSecurityDialogs(), AppSettings.isNumericKeyboardOnLogin(), AppSettings.isAutologinOnRightPass()};
        for (int i = 0; i < checks.length; i++) {
            assertEquals(checks[i], defaults[i], ((CheckBoxPreference) settings.findPreference(checks[i])).isChecked());
        }
        // The summary strings come from the default-locale resources; a one-minute default matches
        // the 60 seconds checked in the last test.
        assertEquals("After 1 minute", summary(settings, "autolock_timeout"));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), summary(settings, "date_format"));
        assertEquals("Dot (.)", summary(settings, "date_delimiter"));
        assertNull(settings.findPreference("send_logs")); // not a debug build
        assertEquals("Goes up one folder", summary(settings, "folder_back_button"));
        assertTrue(summary(settings, "folder_item_time_show").startsWith("Creation time "));
        assertTrue(summary(settings, "text_fields_collapsing").endsWith(" Over 10 lines"));

        // The picks are indexes into each list: delimiter 1 gives the slash, format 2 gives the
        // year-first pattern, timeout 3 gives five minutes, and time-show 1 gives modification
        // time.
        choose(settings, "date_delimiter", 1);
        choose(settings, "date_format", 2);
        choose(settings, "autolock_timeout", 3);
        choose(settings, "folder_item_time_show", 1);
        // Tapping a checkbox entry toggles it, so the numeric login keyboard goes from its default
        // to the opposite value.
        click(settings, "numeric_keyboard_on_login");
        assertEquals("Slash (/)", summary(settings, "date_delimiter"));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), summary(settings, "date_format"));
        assertEquals("After 5 minutes", summary(settings, "autolock_timeout"));
        assertTrue(summary(settings, "folder_item_time_show").startsWith("Modification time "));

        // The new values are checked only after the settings screen is torn down, which is when
        // the app is expected to apply them to AppSettings.
        controller.pause().stop().destroy();
        Date date = new Date(0);
        // Epoch date in the picked year-first format with the slash, followed by hours and
        // minutes: the date-time form adds the time after the chosen date pattern.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date), AppSettings.formatDateTime(date));
        assertEquals(1, AppSettings.getFolderItemTimeShow().intValue());
        SafeboxDelayLocker.startLockTimer(app());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Five minutes is 300000 ms, so the lock alarm must fire that long after the current
        // elapsed-realtime clock.
        assertEquals(SystemClock.elapsedRealtime() + 300000, alarms.getNextScheduledAlarm().getTriggerAtMs());
        SafeboxLockActivity lock = Robolectric.buildActivity(SafeboxLockActivity.class).setup().get();
        // The lock screen reads the toggled setting and asks for a numeric password.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) lock.findViewById(R.id.password)).getInputType());
    }

    @Test
    public void sendLogsOnADebugBuildMailsTheLogcatDump() throws Exception {
        // The package is marked debuggable before the settings screen is built, because the
        // send_logs entry is only added on a debuggable build (compare the null check in the
        // settings test).
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        TestSafe.create();
        SafeboxSettingsActivity settings = Robolectric.buildActivity(SafeboxSettingsActivity.class).setup().get();
        click(settings, "send_logs");
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Logs are written gzip-compressed into the app directory and attached by file URI.
        File log = new File(AppSettings.getAppDir(), "safebox.log.gz");
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(log))) {
            // The dump must contain the trace line written when sendLogs runs, so it was captured
            // after the tap.
            assertTrue(new String(in.readAllBytes()).contains(">> SafeboxSettingsActivity.sendLogs()"));
        }
        // Feeding back a result for the chooser request is what makes the screen show the finished
        // toast.
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(settings.getString(R.string.send_logs_finished), TestSafe.toast());
    }

    @Test
    public void autolockOpensTheLockScreenWhichUnlocksOrClosesTheSafe() {
        TestSafe.create();
        ActivityController<SafeboxFoldersListActivity> folders = Robolectric.buildActivity(SafeboxFoldersListActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Pausing the folders screen schedules the autolock alarm one default timeout (60000 ms)
        // ahead; resuming cancels it, leaving no alarms.
        folders.pause();
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        folders.resume();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        folders.pause();
        // The alarm is fired while the screen is paused again; after idling, the folders activity
        // must have started the lock screen.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        Intent lockIntent = shadowOf(folders.get()).getNextStartedActivity();
        assertEquals(SafeboxLockActivity.class.getName(), lockIntent.getComponent().getClassName());

        SafeboxLockActivity lock = Robolectric.buildActivity(SafeboxLockActivity.class, lockIntent).setup().get();
        EditText password = lock.findViewById(R.id.password);
        // A wrong password shows a toast and keeps the lock screen open; only the right one
        // finishes it.
        password.setText("wrong");
        lock.findViewById(R.id.unlock_button).performClick();
        assertEquals(lock.getString(R.string.incorrect_password), TestSafe.toast());
        assertFalse(lock.isFinishing());
        password.setText(TestSafe.PASSWORD);
        lock.findViewById(R.id.unlock_button).performClick();
        assertTrue(lock.isFinishing());

        // A second lock screen is built from the same intent to test the other exit, back followed
        // by confirming closing the safe.
        SafeboxLockActivity second = Robolectric.buildActivity(SafeboxLockActivity.class, lockIntent).setup().get();
        second.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(second.getString(R.string.are_you_sure_to_close_safe_instead_of_unlock), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
        Intent close = shadowOf(second).getNextStartedActivity();
        assertEquals(SafeboxActivity.class.getName(), close.getComponent().getClassName());
        // Closing goes through SafeboxActivity with finishFlag set instead of only finishing the
        // lock screen.
        assertTrue(close.getBooleanExtra("finishFlag", false));
    }

    @Test
    public void changePasswordReencryptsRowsFilesAndIcons() throws Exception {
        TestSafe.create();
        SafeboxChngpassActivity activity = Robolectric.buildActivity(SafeboxChngpassActivity.class).setup().get();
        byte[] icon = "icon bytes".getBytes();
        // An icon and an encrypted attachment are stored under the old password first, so the
        // change must re-encrypt them as well.
        int iconId = IconStore.storeIcon(icon, null);
        File plain = new File(AppSettings.getTempDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write("attached text".getBytes());
        }
        SafeboxFile file = new SafeboxFile(plain, 0);
        new SaveFileTask(activity, file, null, null).execute();
        // SaveFileTask runs off the main thread; the file gets a positive id only once it is
        // stored.
        TestSafe.waitFor(() -> file.getFileId() > 0);

        EditText current = activity.findViewById(R.id.curr_password);
        EditText new1 = activity.findViewById(R.id.new_password1);
        EditText new2 = activity.findViewById(R.id.new_password2);
        current.setText("wrong");
        // Each failed save checks one rule in turn: wrong current password, empty new password,
        // then two new passwords that differ.
        activity.findViewById(R.id.topbar_save_button).performClick();
        assertEquals(activity.getString(R.string.current_password_incorrect), TestSafe.toast());
        current.setText(TestSafe.PASSWORD);
        activity.findViewById(R.id.topbar_save_button).performClick();
        assertEquals(activity.getString(R.string.new_password_can_not_to_be_empty), TestSafe.toast());
        new1.setText(NEW_PASSWORD);
        new2.setText("other");
        activity.findViewById(R.id.topbar_save_button).performClick();
        assertEquals(activity.getString(R.string.new_passwords_not_equal), TestSafe.toast());
        new2.setText(NEW_PASSWORD);
        activity.findViewById(R.id.topbar_save_button).performClick();
        // The change runs in the background; the test waits until an activity has been started,
        // then expects a return to SafeboxActivity.
        TestSafe.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SafeboxActivity.class.getName(), started(shadowOf(activity)));
        assertEquals(activity.getString(R.string.password_changed), TestSafe.toast());

        assertFalse(SafeboxActivity.checkPassword(TestSafe.PASSWORD));
        assertTrue(SafeboxActivity.checkPassword(NEW_PASSWORD));
        // Setting the new password makes getCipher use the key from it, so every title in these
        // four tables must decrypt with that key.
        SafeboxDatabase.setPassword(NEW_PASSWORD);
        CryptoAes cipher = SafeboxDatabase.getCipher();
        for (String table : new String[] {"safebox_folders", "safebox_groups", "safebox_cards", "safebox_items"}) {
            try (Cursor rows = SafeboxDatabase.rawQuery("select title from " + table)) {
                while (rows.moveToNext()) assertNotNull(table, cipher.decryptToString(rows.getBlob(0)));
            }
        }
        // The thumbnail is read back by the negated id that storeIcon returned and must match the
        // original bytes.
        assertArrayEquals(icon, IconStore.readThumbnail(-iconId));
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(AppSettings.getDbFilesDir(), file.getFileUuid().toString())))) {
            // Each stored file begins with a fixed ASCII header, so its character count equals its
            // byte count and can simply be skipped.
            in.skipBytes("[com.calbetro.SafeBox Encrypted File]".length());
            byte[] len = new byte[4];
            in.readFully(len);
            // Only the low two bytes of the four-byte length are read, little-endian; for example
            // 0x10, 0x01 give 16 + 256 = 272 bytes. The single block read here therefore holds the
            // whole short text.
            byte[] block = new byte[(len[0] & 0xff) | (len[1] & 0xff) << 8];
            in.readFully(block);
            assertEquals("attached text", new String(cipher.decryptWithLength(block, block.length)));
        }
    }

    @Test
    public void donateCancelWithDontShowAgainHidesTheReminder() {
        TestSafe.host();
        SafeboxDonateActivity donate = Robolectric.buildActivity(SafeboxDonateActivity.class,
                new Intent(app(), SafeboxDonateActivity.class)).setup().get();
        assertEquals(Html.fromHtml(donate.getString(R.string.donate_text)).toString(),
                ((TextView) donate.findViewById(R.id.text)).getText().toString());
        // Checking "don't show again" before cancelling is what makes cancel store hide_donate in
        // the default shared preferences.
        donate.findViewById(R.id.dont_show_again).performClick();
        donate.findViewById(R.id.cancel_button).performClick();
        assertTrue(donate.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("hide_donate", false));
    }

    @Test
    public void providerGivesTheAppDirectoryAndRefusesOtherUris() {
        TestSafe.host();
        // The provider answers the dbpath URI with one row whose dbpath column holds the app
        // directory, not the database directory.
        try (Cursor c = app().getContentResolver().query(Uri.parse("content://com.example.safebox.provider/dbpath"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(AppSettings.getAppDir().toString(), c.getString(c.getColumnIndex("dbpath")));
        }
        try {
            app().getContentResolver().query(Uri.parse("content://com.example.safebox.provider/other"), null, null, null, null);
            // Reached only if the query returned normally; the AssertionError is not caught
            // because only IllegalArgumentException is expected.
            throw new AssertionError("accepted another URI");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void datesFollowFormatAndDelimiterSizesAndLockDefault() {
        TestSafe.host();
        assertEquals(60, AppSettings.getAutolockTimeout().intValue());
        // The stored format uses '?' between fields, and each '?' is replaced by the stored
        // delimiter when formatting; initVars must run afterwards because AppSettings caches the
        // values.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("date_format", "yyyy?MM?dd").putString("date_delimiter", "-").commit();
        AppSettings.initVars();
        Date date = new Date(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(date), AppSettings.formatDate(date));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date), AppSettings.formatDateTime(date));
        // 1024 is still shown in bytes, 1536 shows as 1.5K, and 1048577 (one byte over 1024 ×
        // 1024) shows as 1.0M with one decimal.
        assertEquals("1024b", AppSettings.formatSize(1024));
        assertEquals("1.5K", AppSettings.formatSize(1536));
        assertEquals("1.0M", AppSettings.formatSize(1048577));
    }
}
