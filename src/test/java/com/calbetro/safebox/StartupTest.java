/*
 * Drives SafeboxActivity from a launcher intent through what a user meets on start. That covers
 * the reminder about the payable version, the welcome dialog for a first run in the default or a
 * chosen directory, and setting the first password in SafeboxInitActivity. It also covers
 * unlocking an existing safe, including pending upgrades of an old one. Most tests start from
 * TestSafe.host() or TestSafe.create(), click through dialogs with launch, latestAlert and press,
 * and read the outcome from AppSettings, SafeboxDatabase, toasts and the intents the shadow
 * activity records as started.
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.Template;
import com.calbetro.utils.CryptoAes;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Launch, first run and unlock, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Sends the same action and category a launcher sends and runs the full setup, so the first
     * dialog can be read as soon as this returns.
     */
    private static SafeboxActivity launch() {
        return Robolectric.buildActivity(SafeboxActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /**
     * Returns whichever alert was shown last, so it must be called after the click that opens the
     * dialog wanted, never kept across dialogs.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks a button of the newest alert, then calls waitFor with a condition that always holds,
     * so the wait ends at its first check without awaiting any particular result.
     */
    private static void press(int button) {
        latestAlert().getButton(button).performClick();
        TestSafe.waitFor(() -> true);
    }

    /**
     * The positive button of the reminder must open a market details page with ACTION_VIEW and
     * finish the launcher activity.
     */
    @Test
    public void freeVersionRemindsOfThePayableOne() {
        TestSafe.host();
        SafeboxActivity activity = launch();
        AlertDialog reminder = latestAlert();
        assertEquals(activity.getString(R.string.use_payable_version), shadowOf(reminder).getTitle().toString());
        assertEquals(activity.getString(R.string.get_payable), reminder.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        press(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("market://details?id="));
        assertTrue(activity.isFinishing());
    }

    /**
     * Negative and neutral both lead to the welcome, but only neutral stores the hidden flag, and
     * the third launch shows this by opening straight on the welcome title.
     */
    @Test
    public void notNowAndForgetItGoOnToTheWelcome() {
        TestSafe.host();
        SafeboxActivity activity = launch();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.app_dir_init), shadowOf(latestAlert()).getTitle().toString());
        assertFalse(AppSettings.isMarketReminderHidden());

        launch();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(AppSettings.isMarketReminderHidden());

        activity = launch();
        assertEquals(activity.getString(R.string.app_dir_init), shadowOf(latestAlert()).getTitle().toString());
    }

    /**
     * With the reminder hidden, the welcome comes first, and its go button creates the database
     * file before SafeboxInitActivity is started for a result.
     */
    @Test
    public void firstRunCreatesAndSeedsTheSafe() {
        TestSafe.host();
        AppSettings.hideMarketReminder();
        SafeboxActivity activity = launch();
        latestAlert().findViewById(R.id.first_run_go_button).performClick();
        TestSafe.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertTrue(SafeboxDatabase.getDatabaseFile().exists());
        assertEquals(SafeboxInitActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Robolectric only records the started intent, so the init activity is built here by hand,
        // and its result is handed back to the launcher by hand further down.
        SafeboxInitActivity init = Robolectric.buildActivity(SafeboxInitActivity.class).setup().get();
        EditText pass1 = init.findViewById(R.id.password1);
        EditText pass2 = init.findViewById(R.id.password2);
        init.findViewById(R.id.topbar_init_button).performClick();
        // An empty pair is refused first; a mismatched pair is refused too and both fields are
        // cleared, so the user must retype both.
        assertEquals(init.getString(R.string.new_password_can_not_to_be_empty), TestSafe.toast());
        pass1.setText("one");
        pass2.setText("two");
        init.findViewById(R.id.topbar_init_button).performClick();
        assertEquals(init.getString(R.string.new_passwords_not_equal), TestSafe.toast());
        assertEquals("", pass1.getText().toString());
        assertEquals("", pass2.getText().toString());

        pass1.setText(TestSafe.PASSWORD);
        pass2.setText(TestSafe.PASSWORD);
        init.findViewById(R.id.topbar_init_button).performClick();
        // The OK dialog appears only after the save has done its work, hence the wait; its OK
        // opens the folders list and sets RESULT_OK.
        TestSafe.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals(SafeboxFoldersListActivity.class.getName(),
                shadowOf(init).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(init).getResultCode());
        // Passing that result back makes the launcher show the password field.
        shadowOf(activity).receiveResult(new Intent(activity, SafeboxInitActivity.class), Activity.RESULT_OK, null);
        assertNotNull(activity.findViewById(R.id.password)); // what the user finds on leaving the safe

        assertTrue(SafeboxActivity.checkPassword(TestSafe.PASSWORD));
        // The new database comes seeded: group 1 has an encrypted title that decrypts to non-empty
        // text, and at least one folder row exists.
        try (Cursor groups = SafeboxDatabase.getDatabase().rawQuery("SELECT title FROM safebox_groups WHERE _id=1", null);
             Cursor folders = SafeboxDatabase.getDatabase().rawQuery("SELECT title FROM safebox_folders", null)) {
            assertTrue(groups.moveToFirst());
            assertFalse(SafeboxDatabase.getCipher().decryptToString(groups.getBlob(0)).isEmpty());
            assertTrue(folders.getCount() > 0);
        }
    }

    /**
     * After the enhanced button and its confirmation, the path field is visible, and a path typed
     * there becomes the new directory, with the database at DB/safebox.db beneath it.
     */
    @Test
    public void enhancedFirstRunCreatesElsewhere() {
        TestSafe.host();
        AppSettings.hideMarketReminder();
        SafeboxActivity activity = launch();
        Dialog welcome = latestAlert();
        welcome.findViewById(R.id.first_run_enhanced_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        EditText path = welcome.findViewById(R.id.enhanced_create_app_dir_path_textview);
        assertEquals(View.VISIBLE, path.getVisibility());
        File custom = new File(Environment.getExternalStorageDirectory(), "custom");
        path.setText(custom.toString());
        welcome.findViewById(R.id.enhanced_new_button).performClick();
        TestSafe.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertTrue(new File(custom, "DB/safebox.db").exists());
    }

    @Test
    public void enhancedFirstRunOpensAnExistingDirectory() {
        // A safe in the default place, while the settings point elsewhere: open it with the chooser.
        TestSafe.create();
        AppSettings.hideMarketReminder();
        AppSettings.setAppDir(new File(Environment.getExternalStorageDirectory(), "elsewhere"));
        // host runs only after the app directory points elsewhere, so this launch finds no
        // database there and opens on the welcome rather than the password screen.
        TestSafe.host();
        SafeboxActivity second = launch();
        Dialog welcome = latestAlert();
        welcome.findViewById(R.id.first_run_enhanced_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // picking the folder that holds that safe as a new place is refused, and the field keeps its path
        EditText path = welcome.findViewById(R.id.enhanced_create_app_dir_path_textview);
        path.performClick();
        // OK in the picker tries the field's current path, the directory that already holds the
        // database, so it is refused with a toast and the field keeps AppSettings' directory.
        latestAlert().findViewById(R.id.ok_button).performClick();
        assertEquals(second.getString(R.string.app_dir_or_file_already_exists), TestSafe.toast());
        assertEquals(AppSettings.getAppDir().toString(), path.getText().toString());
        path.setText("");
        path.performClick(); // an empty path still opens the picker
        assertEquals(second.getString(R.string.where_to_place_app_dir), shadowOf(latestAlert()).getTitle().toString());
        latestAlert().findViewById(R.id.cancel_button).performClick();
        welcome.findViewById(R.id.enhanced_open_button).performClick();
        // Open with OK adopts the existing directory: the password screen follows, and AppSettings
        // now names mySafebox under external storage.
        latestAlert().findViewById(R.id.ok_button).performClick();
        TestSafe.waitFor(() -> second.findViewById(R.id.password) != null);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "mySafebox"), AppSettings.getAppDir());
    }

    /**
     * A wrong password shows a toast, clears the field and starts nothing; the right one starts
     * the folders list.
     */
    @Test
    public void unlockChecksThePassword() {
        TestSafe.create();
        AppSettings.hideMarketReminder();
        SafeboxActivity activity = launch();
        EditText password = activity.findViewById(R.id.password);
        password.setText("wrong");
        activity.findViewById(R.id.topbar_enter_button).performClick();
        assertEquals(activity.getString(R.string.incorrect_password), TestSafe.toast());
        assertEquals("", password.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        password.setText(TestSafe.PASSWORD);
        activity.findViewById(R.id.topbar_enter_button).performClick();
        assertEquals(SafeboxFoldersListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Launches, enters the password and waits for the folders list to be started. */
    private static void unlockOpensTheFoldersList() {
        SafeboxActivity activity = launch();
        ((EditText) activity.findViewById(R.id.password)).setText(TestSafe.PASSWORD);
        activity.findViewById(R.id.topbar_enter_button).performClick();
        // Unlocking may run work such as an upgrade before the list starts, so the test waits
        // until an intent is recorded before checking which one.
        TestSafe.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SafeboxFoldersListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A stored upgradeV4V5 pref is handled on unlock, and it is gone by the time the folders list
     * has started.
     */
    @Test
    public void unlockRunsAPendingUpgradeFirst() {
        TestSafe.create();
        AppSettings.hideMarketReminder();
        AppSettings.putStringPref("upgradeV4V5", "1");
        unlockOpensTheFoldersList();
        assertNull(AppSettings.getStringPref("upgradeV4V5"));
    }

    @Test
    public void unlockUpgradesAVersion1Safe() {
        // A version-1 safe: templates and cards only, without the later tables and columns.
        TestSafe.create();
        AppSettings.hideMarketReminder();
        // Indexes are dropped before the columns they cover because SQLite will not drop an
        // indexed column; setVersion(1) then marks the file as old.
        for (String sql : new String[] {"DROP TABLE safebox_folders", "DROP TABLE safebox_files", "DROP TABLE safebox_icons",
                "DROP INDEX safebox_values_card_id", "DROP INDEX safebox_values_item_id",
                "DROP INDEX safebox_cards_folder_id", "ALTER TABLE safebox_cards DROP COLUMN folder_id",
                "ALTER TABLE safebox_cards DROP COLUMN thumbnail", "ALTER TABLE safebox_groups DROP COLUMN thumbnail"}) {
            SafeboxDatabase.getDatabase().execSQL(sql);
        }
        SafeboxDatabase.getDatabase().setVersion(1);
        TestSafe.host();
        unlockOpensTheFoldersList();
        // Unlock must bring the file to the current schema version, and the folders list must then
        // show one row per live group as getGroups(false) counts them.
        assertEquals(SafeboxDatabase.getSchemaVersion(), SafeboxDatabase.getDatabase().getVersion());
        SafeboxFoldersListActivity list = Robolectric.buildActivity(SafeboxFoldersListActivity.class).setup().get();
        try (Cursor groups = Template.getGroups(false)) {
            assertEquals(groups.getCount(), list.getListAdapter().getCount());
        }
    }

    /**
     * Only the exact password passes; other text, an empty string and null all return false
     * without throwing.
     */
    @Test
    public void passwordCheck() {
        TestSafe.create();
        assertTrue(SafeboxActivity.checkPassword(TestSafe.PASSWORD));
        assertFalse(SafeboxActivity.checkPassword("other"));
        assertFalse(SafeboxActivity.checkPassword(""));
        assertFalse(SafeboxActivity.checkPassword(null));
    }

    /**
     * Needs no database, since the cipher is built from a plain key. Non-ASCII text survives the
     * round trip. encryptWithLength(block, 5) seals the first five of the nine bytes, so
     * decrypting the whole sealed array gives {1,2,3,4,5}, and the hex conversion returns the same
     * upper-case text.
     */
    @Test
    public void cipherRoundTrips() {
        CryptoAes cipher = new CryptoAes("key");
        assertEquals("Zürich 1", cipher.decryptToString(cipher.encryptString("Zürich 1")));

        byte[] block = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        byte[] sealed = cipher.encryptWithLength(block, 5);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, cipher.decryptWithLength(sealed, sealed.length));
        assertEquals("0AFF", CryptoAes.bytesToHex(CryptoAes.hexToBytes("0AFF")));
    }
}
