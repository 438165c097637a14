/*
 * Drives backup, restore and reset of an unlocked safe through the preferences screen, the backup
 * screen and the background BackupTask and RestoreTask, then checks both the dialogs the user sees
 * and the database rows and files left behind. Every test starts from the safe built in setUp,
 * which holds one stored encrypted attachment, its safebox_files row and one icon. rows()
 * snapshots the backed-up tables as sorted strings, so a state can be compared before and after an
 * operation. backup() and restore() run the tasks directly and poll until their callbacks report a
 * code. Dialogs are reached through the latest-dialog shadows, so each step must act on the dialog
 * just opened.
 */
package com.calbetro.safebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.BackupTask;
import com.calbetro.safebox.utils.IconStore;
import com.calbetro.safebox.utils.RestoreTask;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.utils.CryptoAes;
import com.calbetro.utils.FileEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Backup, restore and reset, from the preferences screen of an unlocked safe. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * The tables rows() reads; a restore is only compared on these, so a table left out here goes
     * unchecked.
     */
    private static final String[] TABLES = {"safebox_folders", "safebox_groups", "safebox_items", "safebox_cards",
            "safebox_values", "safebox_files", "safebox_icons"};

    /**
     * The stored file written in setUp; tests overwrite its bytes or check that it still exists to
     * see what a restore or a failed import does to stored files.
     */
    private File attachment;
    /**
     * Written by the RestoreTask callback and polled by restore(); it is a field because the
     * lambda assigns it. The value -1 means no answer yet.
     */
    private int result;

    @Before
    public void setUp() throws Exception {
        // Must run first: the cipher, the stored-files directory and the tables used below all
        // belong to the safe it creates.
        TestSafe.create();
        // A stored file as the app keeps it (header, then the encrypted bytes), its row, and an icon.
        CryptoAes cipher = SafeboxDatabase.getCipher();
        // The random UUID is both the file's name on disk and, encrypted, one column of the row
        // below, which ties the row to the file.
        UUID uuid = UUID.randomUUID();
        attachment = new File(AppSettings.getDbFilesDir(), uuid.toString());
        try (FileOutputStream out = new FileOutputStream(attachment)) {
            out.write("[com.calbetro.SafeBox Encrypted File]".getBytes());
            out.write(cipher.encryptBytes("attached text".getBytes()));
        }
        // Every text column is stored encrypted with the safe's cipher, while the plain numbers go
        // in unchanged; the encrypted "13" equals the length of the plaintext "attached text".
        SafeboxFile.insertFull(7, 1, 0, cipher.encryptString("text/plain"), cipher.encryptString("doc"), cipher.encryptString("d"),
                cipher.encryptString(""), cipher.encryptString("doc.txt"), cipher.encryptString("13"), cipher.encryptString("1"),
                cipher.encryptString(uuid.toString()), 1L, 2L, 0);
        // storeIcon gives a positive id on success; the assert stops setup at once if the icon
        // cannot be stored, instead of letting later icon counts fail.
        assertTrue(IconStore.storeIcon(new byte[] {1, 2, 3, 4, 5}, null) > 0);
    }

    private static SafeboxPreferencesActivity prefs() {
        // setup() takes the activity through create, start and resume, so its preference screen
        // and click listeners exist when click() runs.
        return Robolectric.buildActivity(SafeboxPreferencesActivity.class).setup().get();
    }

    private static void click(SafeboxPreferencesActivity prefs, String key) {
        Preference preference = prefs.getPreferenceScreen().findPreference(key);
        // Calls the click listener directly rather than tapping a list row; a preference without a
        // listener would throw here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static SafeboxBackupActivity backupScreen(Intent intent) {
        return Robolectric.buildActivity(SafeboxBackupActivity.class, intent).setup().get();
    }

    private static AlertDialog alert() {
        // The most recently shown AlertDialog anywhere in the test, so helpers must be called in
        // the order the dialogs open.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Yes on the latest question; the click reaches its listener through the main looper. */
    private static void yes() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The always-true condition only gives the main looper a turn, so the queued click is
        // handled before the caller goes on.
        TestSafe.waitFor(() -> true);
    }

    /** The popup's title and message once background work has brought it up. */
    private static String popup() {
        // Waits until a dialog exists, is showing and has the popup title view, so a question or
        // progress dialog still on screen is not taken for the result popup.
        TestSafe.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.popup_title) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // Title and message are joined as "title: message" so each test checks both with one
        // string.
        return ((TextView) d.findViewById(R.id.popup_title)).getText() + ": " + ((TextView) d.findViewById(R.id.popup_message)).getText();
    }

    private static File backup(String name) {
        File file = new File(AppSettings.getBackupDir(), name);
        // A one-element array lets the lambda write the code; -1 means not finished, since the
        // wait below ends only on a non-negative code.
        int[] code = {-1};
        // The task is hosted by a bare Activity, so no backup screen or dialog takes part; only
        // the code passed to the callback is used.
        new BackupTask(Robolectric.buildActivity(Activity.class).setup().get(), file, true, (c, s) -> code[0] = c).execute();
        TestSafe.waitFor(() -> code[0] >= 0);
        // Only code 0 counts as success; any other code fails the calling test before the file is
        // used.
        assertEquals(0, code[0]);
        return file;
    }

    private int restore(File file) {
        // Reset before each run so a code left from an earlier restore cannot end the wait at
        // once.
        result = -1;
        new RestoreTask(Robolectric.buildActivity(Activity.class).setup().get(), file, code -> result = code).execute();
        TestSafe.waitFor(() -> result >= 0);
        return result;
    }

    /** Every row of the backed-up tables, blobs as hex, sorted. */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (String table : TABLES) {
            // SELECT * keeps every column, so any changed, missing or extra value makes two
            // snapshots differ.
            try (Cursor c = SafeboxDatabase.getDatabase().rawQuery("SELECT * FROM " + table, null)) {
                while (c.moveToNext()) {
                    StringBuilder row = new StringBuilder(table);
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        // Encrypted columns are blobs and are written as hex so they compare as
                        // text; other types go through getString.
                        row.append('|').append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? CryptoAes.bytesToHex(c.getBlob(i)) : c.getString(i));
                    }
                    rows.add(row.toString());
                }
            }
        }
        // Sorting makes the comparison ignore row order, so only the set of rows counts.
        Collections.sort(rows);
        return rows;
    }

    private static byte[] iconFile() throws Exception {
        // Takes the first entry of the icons directory; this is only meaningful while exactly one
        // icon file exists, because listFiles gives no fixed order.
        return Files.readAllBytes(AppSettings.getDbIconsDir().listFiles()[0].toPath());
    }

    @Test
    public void createBackupFromThePreferences() throws Exception {
        SafeboxPreferencesActivity prefs = prefs();
        click(prefs, "create_backup");
        // The preference starts the backup screen for a result. The same intent is used again
        // below, both to open a second backup screen and to deliver the result.
        Intent intent = shadowOf(prefs).getNextStartedActivityForResult().intent;
        SafeboxBackupActivity screen = backupScreen(intent);
        // The first alert is the folder question, showing the backup directory as a canonical
        // path.
        assertEquals(AppSettings.getBackupDir().getCanonicalPath(), ((TextView) alert().findViewById(R.id.path)).getText().toString());
        // Accepts that folder; the next alert asks for the file name.
        alert().findViewById(R.id.ok_button).performClick();

        EditText name = alert().findViewById(R.id.filename);
        // The default name is "Safebox", today as yyyyMMdd, "-DBv", the schema version and ".sbb",
        // so schema version 5 gives a name ending in "-DBv5.sbb".
        String expected = "Safebox" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-DBv" + SafeboxDatabase.getSchemaVersion() + ".sbb";
        assertEquals(expected, name.getText().toString());
        alert().findViewById(R.id.ok_button).performClick();
        assertEquals(screen.getString(R.string.backup_completed) + ": " + screen.getString(R.string.backup_file_created)
                + ":\n" + new File(AppSettings.getBackupDir().getCanonicalFile(), expected), popup());
        File file = new File(AppSettings.getBackupDir(), expected);
        try (FileInputStream in = new FileInputStream(file)) {
            // A backup begins with a 33-byte text header; exactly that many bytes are read and
            // compared.
            byte[] magic = new byte[33];
            in.read(magic);
            assertEquals("[com.example.SafeBox Backup File]", new String(magic));
        }
        // Closing the result popup ends the screen with RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // Once it gets the result, the preferences screen shows the file's modification time,
        // formatted by AppSettings, at the end of the create_backup summary.
        shadowOf(prefs).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getPreferenceScreen().findPreference("create_backup").getSummary().toString()
                .endsWith(AppSettings.formatDateTime(new Date(file.lastModified()))));

        // The same name again: the overwrite question, and yes writes it anew.
        ShadowDialog.reset();
        // The dialogs were cleared just before, so alert() below reaches the new screen's dialogs
        // and not the old ones.
        backupScreen(intent);
        alert().findViewById(R.id.ok_button).performClick();
        // The same folder and the same default name, so the file already exists and the overwrite
        // question comes next.
        alert().findViewById(R.id.ok_button).performClick();
        assertEquals(screen.getString(R.string.backup_overwrite_question), shadowOf(alert()).getMessage().toString());
        // The file is cut to 5 bytes before answering, so a length over 5 afterwards shows that
        // yes really wrote it again.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(5);
        }
        yes();
        // Called only to wait until the backup has finished before the length is read.
        popup();
        assertTrue(file.length() > 5);
    }

    @Test
    public void failedBackupSaysWhy() throws Exception {
        // A stray file in the stored-files directory whose name is no UUID; with it present the
        // backup ends in the unknown-error popup.
        Files.write(new File(AppSettings.getDbFilesDir(), "not-a-uuid").toPath(), new byte[] {1});
        // Mode 1 opens the screen at the backup dialogs; the two ok clicks below accept the folder
        // and the name.
        SafeboxBackupActivity screen = backupScreen(new Intent().putExtra("mode", 1));
        alert().findViewById(R.id.ok_button).performClick();
        alert().findViewById(R.id.ok_button).performClick();
        assertEquals(screen.getString(R.string.backup_not_created) + ": " + screen.getString(R.string.unknown_error), popup());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // A failed backup closes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void restoreGivesBackTheStateAtBackupTime() throws Exception {
        // The rows, the attachment bytes and the icon file are all captured before the backup, so
        // the restore has to bring back each of them.
        List<String> before = rows();
        byte[] attached = Files.readAllBytes(attachment.toPath());
        byte[] icon = iconFile();
        backup("round.sbb");

        // Four changes after the backup: one folder row deleted, every card title overwritten, the
        // attachment's bytes replaced and a second icon added. The assert shows they really
        // changed the rows.
        SafeboxDatabase.getDatabase().execSQL("DELETE FROM safebox_folders WHERE _id=(SELECT MIN(_id) FROM safebox_folders)");
        SafeboxDatabase.getDatabase().execSQL("UPDATE safebox_cards SET title=X'00'");
        Files.write(attachment.toPath(), new byte[] {9});
        IconStore.storeIcon(new byte[] {6, 7}, null);
        assertNotEquals(before, rows());

        SafeboxPreferencesActivity prefs = prefs();
        click(prefs, "restore_backup");
        // Restore starts the backup screen without asking for a result, so its intent comes from
        // getNextStartedActivity.
        SafeboxBackupActivity screen = backupScreen(shadowOf(prefs).getNextStartedActivity());
        ListView list = alert().findViewById(R.id.files_list);
        int position = 0;
        while (!((FileEntry) list.getAdapter().getItem(position)).name.equals("round.sbb")) position++;
        list.performItemClick(null, position, 0);
        // The confirmation question ends with the chosen file's name.
        assertTrue(shadowOf(alert()).getMessage().toString().endsWith(" round.sbb?"));
        yes();

        // Success shows up as the screen starting the next activity, so the wait polls for that
        // instead of for a popup.
        TestSafe.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(screen.getString(R.string.restore_completed), TestSafe.toast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SafeboxActivity.class.getName(), next.getComponent().getClassName());
        // The next activity is SafeboxActivity with FLAG_ACTIVITY_CLEAR_TOP alone, and the cipher
        // is no longer ready, so after a restore the safe has to be opened again.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertFalse(SafeboxDatabase.isCipherReady());

        // The rows and the attachment bytes match the backup again, only one icon file is left
        // (the one added later is gone) and the original password still opens the safe.
        assertEquals(before, rows());
        assertArrayEquals(attached, Files.readAllBytes(attachment.toPath()));
        assertEquals(1, AppSettings.getDbIconsDir().list().length);
        assertArrayEquals(icon, iconFile());
        assertTrue(SafeboxActivity.checkPassword(TestSafe.PASSWORD));
    }

    @Test
    public void backupOfAnotherPasswordIsRefusedWithCode2() {
        // The current check record is saved and then replaced by one made for another password. A
        // backup is taken and the original record is put back, so the backup holds a foreign
        // password check while the live safe does not.
        byte[] check = SafeboxDatabase.getInitChecksum();
        SafeboxDatabase.insertInitRecord(SafeboxDatabase.createCryptedCheck("another"));
        File file = backup("other.sbb");
        SafeboxDatabase.insertInitRecord(check);
        List<String> before = rows();
        // Code 2 is the refusal for that mismatch; the rows and the stored file must be left
        // untouched.
        assertEquals(2, restore(file));
        assertEquals(before, rows());
        assertTrue(attachment.exists());
    }

    @Test
    public void fileThatIsNoBackupIsRefusedWithCode1() throws Exception {
        File file = new File(AppSettings.getBackupDir(), "junk.sbb");
        // The leading text differs from the real 33-byte header, so the file is not recognized and
        // restore answers with code 1.
        Files.write(file.toPath(), "[com.example.SafeBox Backup Fil] not a backup".getBytes());
        List<String> before = rows();
        assertEquals(1, restore(file));
        assertEquals(before, rows());

        // As the user sees it: the refusal popup, then the screen closes.
        SafeboxBackupActivity screen = backupScreen(new Intent().putExtra("mode", 2));
        // onFileSelected skips the chooser list and goes straight to the confirmation question.
        new RestoreFileChooserListener(screen).onFileSelected(file);
        yes();
        assertEquals(screen.getString(R.string.restore_unsuccessful) + ": " + screen.getString(R.string.unknown_backup_file_format), popup());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // After the refusal popup is closed, the screen finishes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void plainXmlImportRestoresTheDatabase() throws Exception {
        List<String> before = rows();
        File sbb = backup("plain.sbb");
        // The database part of a backup, unpacked: the older plain-XML form.
        File xml = new File(AppSettings.getBackupDir(), "plain.xml");
        try (FileInputStream in = new FileInputStream(sbb)) {
            // Skips the 33-byte header and then 1 and 4 more bytes, where the gzip stream is
            // expected to start; the rest unpacks to the XML.
            in.skip(33 + 1 + 4);
            Files.copy(new GZIPInputStream(in), xml.toPath());
        }
        // Cut short, it fails: the failure popup, and the safe and its stored files stay as they were.
        File cut = new File(AppSettings.getBackupDir(), "cut.xml");
        // Only the first 500 characters are kept, so the XML is cut off; the import then reports
        // an incompatible backup version rather than an unknown format.
        Files.write(cut.toPath(), new String(Files.readAllBytes(xml.toPath())).substring(0, 500).getBytes());
        SafeboxBackupActivity failed = backupScreen(new Intent().putExtra("mode", 2));
        new RestoreFileChooserListener(failed).onFileSelected(cut);
        yes();
        assertEquals(failed.getString(R.string.restore_unsuccessful) + ": " + failed.getString(R.string.incompatible_backup_version), popup());
        // The failed import leaves every row and the stored file as they were.
        assertEquals(before, rows());
        assertTrue(attachment.exists());

        // These changes come after the backup, so a successful import can be seen to undo them.
        SafeboxDatabase.getDatabase().execSQL("UPDATE safebox_cards SET title=X'00'");
        SafeboxDatabase.getDatabase().execSQL("DELETE FROM safebox_groups WHERE _id=1");

        SafeboxBackupActivity screen = backupScreen(new Intent().putExtra("mode", 2));
        new RestoreFileChooserListener(screen).onFileSelected(xml);
        yes();
        TestSafe.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(screen.getString(R.string.restore_completed), TestSafe.toast());
        List<String> after = rows();
        // The plain form holds no stored files or icons, and its folders keep no template.
        for (String table : new String[] {"safebox_groups", "safebox_items", "safebox_cards", "safebox_values"}) {
            // Compared table by table as sorted arrays, so equality means the very same rows in
            // each of the four tables.
            assertEquals(before.stream().filter(r -> r.startsWith(table + "|")).toArray(),
                    after.stream().filter(r -> r.startsWith(table + "|")).toArray());
        }
    }

    @Test
    public void resetEmptiesTheSafeAndGoesBackToFirstRun() {
        SafeboxPreferencesActivity prefs = prefs();
        // Reset asks twice. Each yes() answers the latest alert, so seeing the second message
        // proves the first yes led to it.
        click(prefs, "reset_database");
        assertEquals(prefs.getString(R.string.are_your_sure_to_reset_database), shadowOf(alert()).getMessage().toString());
        yes();
        assertEquals(prefs.getString(R.string.are_your_really_want_to_reset_database), shadowOf(alert()).getMessage().toString());
        yes();
        // The reset runs in the background and is finished once the preferences screen starts the
        // next activity.
        TestSafe.waitFor(() -> shadowOf(prefs).peekNextStartedActivity() != null);

        Intent next = shadowOf(prefs).getNextStartedActivity();
        assertEquals(SafeboxActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        // Afterwards no backed-up table has a row, checkDatabase is false and both the
        // stored-files and the icons directories are empty.
        assertEquals(Collections.emptyList(), rows());
        assertFalse(SafeboxDatabase.checkDatabase());
        assertEquals(0, AppSettings.getDbFilesDir().list().length);
        assertEquals(0, AppSettings.getDbIconsDir().list().length);

        // The market reminder is hidden, then SafeboxActivity is built from the same intent; with
        // the database reset it must ask SafeboxInitActivity for a result.
        AppSettings.hideMarketReminder();
        SafeboxActivity start = Robolectric.buildActivity(SafeboxActivity.class, next).setup().get();
        assertEquals(SafeboxInitActivity.class.getName(),
                shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
