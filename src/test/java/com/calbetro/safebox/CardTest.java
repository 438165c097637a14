/*
 * Exercises the card screens of an unlocked safe: the editor builds one row per template item, the
 * viewer shows the stored values masked or in full, and both work on values kept encrypted in
 * safebox_values. Helpers build the edit and view activities from intents carrying cardId, groupId
 * and folderId, reach rows of items_layout by index, and read stored values back through Template
 * and the cipher, so each test checks the screen and the database together. Row menus, the
 * password generator and the file chooser are driven through the latest alert, so every step acts
 * on the dialog just opened. Saving is asynchronous, so save() polls until the editor has
 * finished.
 */
package com.calbetro.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.ClipboardPanel;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.safebox.utils.Template;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Card edit, the password generator, card view and the card's files. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
    @Before
    public void safe() {
        // Every test gets a new safe; the group numbers used below (1 web login, 2 bank, 5 the
        // date example) refer to its templates.
        TestSafe.create();
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the entry of the latest action menu whose id is actId. */
    private static void menu(int actId) {
        // The adapter's item ids are the action ids, so the entry is found by id rather than by
        // position and clicked with that id.
        ListView list = alert().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItemId(i) == actId) {
                list.performItemClick(null, i, actId);
                // Gives the main looper a turn so the chosen action has run before the test goes
                // on.
                TestSafe.waitFor(() -> true);
                return;
            }
        // Reached only when no entry carries the id, so a missing action fails the test with its
        // id.
        throw new AssertionError("no menu entry " + actId);
    }

    private static SafeboxCardEditActivity editor(int cardId, int groupId) {
        // folderId is always 0. A cardId of 0 means a new card of groupId, while a non-zero cardId
        // opens that stored card.
        Intent i = new Intent().putExtra("cardId", cardId).putExtra("groupId", groupId).putExtra("folderId", 0);
        return Robolectric.buildActivity(SafeboxCardEditActivity.class, i).setup().get();
    }

    private static SafeboxCardViewActivity viewer(int cardId) {
        return Robolectric.buildActivity(SafeboxCardViewActivity.class, new Intent().putExtra("cardId", cardId)).setup().get();
    }

    private static View row(Activity a, int i) {
        // Rows are the children of items_layout in template order; the viewer leaves out items
        // with no value, so its indices can differ from the editor's.
        return ((LinearLayout) a.findViewById(R.id.items_layout)).getChildAt(i);
    }

    private static EditText field(Activity a, int i) {
        return (EditText) row(a, i).findViewById(R.id.item_value);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int save(SafeboxCardEditActivity e) {
        e.findViewById(R.id.topbar_save_button).performClick();
        // Polls until the editor finishes, checks RESULT_OK and returns the card id, which the
        // save has set on e.card.
        TestSafe.waitFor(e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        return e.card.getId();
    }

    private static int itemId(int groupId, int n) {
        // move(n) is relative to the cursor's current row, and callers pass 0 for the first item
        // of the group.
        Cursor c = Template.getItems(groupId, false);
        c.move(n);
        int id = c.getInt(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    private static String stored(int cardId, int groupId, int n) {
        byte[] v = Template.getValue(cardId, itemId(groupId, n));
        // Null when the card has no value row for that item, as happens for a row left empty in
        // the editor.
        return v == null ? null : SafeboxDatabase.getCipher().decryptToString(v);
    }

    /** A "Web login" card (group 1: login, hidden password, site, notes) saved through the editor. */
    private static int webLogin(String title, String... values) {
        // A new card of group 1.
        SafeboxCardEditActivity e = editor(0, 1);
        ((EditText) e.findViewById(R.id.card_title)).setText(title);
        // Values fill the rows from the first; with fewer values the remaining rows stay empty and
        // are not stored.
        for (int i = 0; i < values.length; i++) field(e, i).setText(values[i]);
        return save(e);
    }

    @Test
    public void createCardFromTemplate() throws Exception {
        SafeboxCardEditActivity e = editor(0, 1);
        assertEquals(e.getString(R.string.new_card), text(e.getWindow().getDecorView(), R.id.topbar_title));
        // Group 1 has four rows. Only the hidden password row, index 1, has a generator button,
        // and the site row, index 2, takes URI input.
        assertEquals(4, ((LinearLayout) e.findViewById(R.id.items_layout)).getChildCount());
        assertEquals("Password", text(row(e, 1), R.id.item_title));
        assertEquals(View.VISIBLE, row(e, 1).findViewById(R.id.passgen_button).getVisibility());
        assertEquals(View.GONE, row(e, 0).findViewById(R.id.passgen_button).getVisibility());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, field(e, 2).getInputType());

        // Multi-line: a .txt through the chooser, then the text editor and back.
        File dir = new File(AppSettings.getAppDir(), "texts");
        dir.mkdirs();
        Files.write(new File(dir, "note.txt").toPath(), "line 1\nline 2".getBytes());
        // The file chooser starts at fileselector_root_folder, which is set to the directory just
        // written.
        PreferenceManager.getDefaultSharedPreferences(e).edit().putString("fileselector_root_folder", dir.getPath()).commit();
        row(e, 3).findViewById(R.id.load_button).performClick();
        ((ListView) alert().findViewById(R.id.files_list)).performItemClick(null, 1, 1); // ".." then note.txt
        // Loading puts the file's text into the notes row unchanged, newline included.
        assertEquals("line 1\nline 2", field(e, 3).getText().toString());
        row(e, 3).findViewById(R.id.editor_button).performClick();
        Intent ed = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(SafeboxTexteditorActivity.class.getName(), ed.getComponent().getClassName());
        assertEquals("line 1\nline 2", ed.getStringExtra("text"));
        // The text editor's result replaces the row's value, and that is what row 3 stores.
        shadowOf(e).receiveResult(ed, Activity.RESULT_OK, new Intent().putExtra("text", "edited notes"));

        // Icon from the grid.
        e.findViewById(R.id.icon).performClick();
        GridView grid = alert().findViewById(R.id.grid);
        // The id of grid cell 7 is the icon id the saved card must carry.
        int icon = (int) grid.getAdapter().getItemId(7);
        grid.performItemClick(null, 7, icon);

        // No title: a warning, nothing stored.
        e.findViewById(R.id.topbar_save_button).performClick();
        // The warning comes as a toast; the card id stays 0, so nothing was inserted.
        TestSafe.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(e.getString(R.string.forget_to_specify_card_title), TestSafe.toast());
        assertFalse(e.isFinishing());
        assertEquals(0, e.card.getId());

        ((EditText) e.findViewById(R.id.card_title)).setText("Mail");
        ((EditText) e.findViewById(R.id.card_description)).setText("work");
        field(e, 0).setText("me");
        field(e, 1).setText("pw");
        // Row 2 stays empty, so stored() gives null for it below.
        int id = save(e);
        Card card = Card.getCard(id);
        assertEquals(Arrays.asList("Mail", "work", 1, 0, icon),
                Arrays.asList(card.getTitle(), card.getDescription(), card.getGroupId(), card.getFolderId(), card.getIconId()));
        assertEquals(Arrays.asList("me", "pw", null, "edited notes"),
                Arrays.asList(stored(id, 1, 0), stored(id, 1, 1), stored(id, 1, 2), stored(id, 1, 3)));
    }

    @Test
    public void numberPhoneAndDateRows() {
        SafeboxCardEditActivity bank = editor(0, 2); // number, holder, valid thru, CVV, PIN, phone, notes
        assertEquals(InputType.TYPE_CLASS_PHONE, field(bank, 0).getInputType());
        assertEquals(InputType.TYPE_CLASS_PHONE, field(bank, 5).getInputType());
        // The CVV row, index 3, also has a generator button.
        assertEquals(View.VISIBLE, row(bank, 3).findViewById(R.id.passgen_button).getVisibility());

        SafeboxCardEditActivity e = editor(0, 5); // number, issued by, issue date, expiry date, notes
        EditText date = field(e, 2);
        assertEquals(View.VISIBLE, row(e, 2).findViewById(R.id.calendar_button).getVisibility());
        // Typed text is refused, so the date can only come from the picker.
        date.getText().insert(0, "2020");
        assertEquals("", date.getText().toString());
        row(e, 2).findViewById(R.id.calendar_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 0, 15);
        // updateDate takes a 0-based month, so 0 is January.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSafe.waitFor(() -> true);
        long millis = 1579046400000L; // 2020-01-15 00:00 GMT
        // The field shows AppSettings.formatDate of the chosen day.
        assertEquals(AppSettings.formatDate(new java.util.Date(millis)), date.getText().toString());
        date.getText().delete(0, 3); // the filter keeps typing and deleting out
        assertEquals(AppSettings.formatDate(new java.util.Date(millis)), date.getText().toString());
        ((EditText) e.findViewById(R.id.card_title)).setText("Passport");
        int id = save(e);
        // The day is stored as the decimal text of its millis; the expiry row was never set and
        // has no stored value.
        assertEquals(String.valueOf(millis), stored(id, 5, 2));
        assertNull(stored(id, 5, 3));
    }

    @Test
    public void iconFromTheGalleryGoesToTheIconStore() throws Exception {
        File png = new File(AppSettings.getAppDir(), "pic.png");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(100, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, "png", png);
        GalleryProvider.path = png.getPath();
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery");

        SafeboxCardEditActivity e = editor(0, 1);
        e.findViewById(R.id.icon).performClick();
        alert().findViewById(R.id.load_button).performClick();
        menu(1); // from the gallery, no crop
        Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Handing the chosen uri back stores the image as an icon. A gallery icon gets a negative
        // id whose absolute value is its safebox_icons row id, as the count query checks.
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        assertTrue(e.card.getIconId() < 0);
        Cursor c = SafeboxDatabase.getDatabase().rawQuery("select count(*) from safebox_icons where _id=?", new String[]{String.valueOf(-e.card.getIconId())});
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    /** A gallery with one image whose path is in column 1, as the media store gives it. */
    public static class GalleryProvider extends android.content.ContentProvider {
        /**
         * Read by query(); it must be set before the provider is queried.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores all arguments and gives one row whose _data column holds path.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"_id", "_data"});
            c.addRow(new Object[]{1, path});
            return c;
        }
        /**
         * The remaining operations change nothing and report no result.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void editCardKeepsUntouchedValues() {
        int id = webLogin("Shop", "me", "pw", "shop.example", "old");
        // The UPDATE goes through rawQuery and moveToFirst steps it before the cursor closes; all
        // four values of the card now have modified=1.
        Cursor c = SafeboxDatabase.getDatabase().rawQuery("update safebox_values set modified=1 where card_id=?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        c.close();

        SafeboxCardEditActivity e = editor(id, 0);
        assertEquals(e.getString(R.string.change_card), text(e.getWindow().getDecorView(), R.id.topbar_title));
        assertEquals("Shop", ((EditText) e.findViewById(R.id.card_title)).getText().toString());
        assertEquals(Arrays.asList("me", "pw", "shop.example", "old"), Arrays.asList(field(e, 0).getText().toString(),
                field(e, 1).getText().toString(), field(e, 2).getText().toString(), field(e, 3).getText().toString()));
        field(e, 1).setText("new pw");
        // Saving an existing card keeps its id.
        assertEquals(id, save(e));

        assertEquals(Arrays.asList("me", "new pw", "shop.example", "old"),
                Arrays.asList(stored(id, 1, 0), stored(id, 1, 1), stored(id, 1, 2), stored(id, 1, 3)));
        // Three of the four values still have modified=1, so only the changed password value was
        // written again and the untouched ones were kept as they were.
        c = SafeboxDatabase.getDatabase().rawQuery("select item_id from safebox_values where card_id=? and modified=1", new String[]{String.valueOf(id)});
        assertEquals(3, c.getCount());
        c.close();
        // Editing did not add a second card to group 1.
        assertEquals(1, Card.countActiveCards(1));
    }

    private static String pw(AlertDialog g) {
        // The generated password as shown in the generator dialog.
        return text(g.getWindow().getDecorView(), R.id.password);
    }

    @Test
    public void passwordGeneratorInsertsOrCopiesAndKeepsOptions() {
        SafeboxCardEditActivity e = editor(0, 1);
        // With a value row focused, the generator's button reads Insert and puts the password into
        // that row.
        field(e, 0).requestFocus();
        shadowOf(e).clickMenuItem(R.id.passgen);
        AlertDialog g = alert();
        assertEquals(e.getString(R.string.insert), ((TextView) g.findViewById(R.id.ok_button)).getText().toString());
        // The default length is 8.
        assertEquals(8, pw(g).length());
        g.findViewById(R.id.uppercase).performClick(); // off
        g.findViewById(R.id.sybmols).performClick(); // on
        g.findViewById(R.id.length).performClick();
        // Length entry 4 is 12 characters. With uppercase off and symbols on, only the generator's
        // lowercase, digit and symbol characters may appear.
        alert().getListView().performItemClick(null, 4, 4); // "12"
        String first = pw(g);
        assertTrue(first, first.matches("[wertyupkjhgfdsazxcvbnm23456789!@#$%&*()+=?:/.]{12}"));
        g.findViewById(R.id.refresh).performClick();
        String second = pw(g);
        // Refresh draws a new password with the same options.
        assertNotEquals(first, second);
        g.findViewById(R.id.ok_button).performClick();
        assertEquals(second, field(e, 0).getText().toString());

        // No text row has focus: the password is copied; the options are the ones chosen above.
        e.findViewById(R.id.card_title).requestFocus();
        shadowOf(e).clickMenuItem(R.id.passgen);
        g = alert();
        assertEquals(e.getString(R.string.to_clipboard), ((TextView) g.findViewById(R.id.ok_button)).getText().toString());
        // The options persist between openings: uppercase is still off, symbols still on and the
        // length still 12.
        assertFalse(((CheckBox) g.findViewById(R.id.uppercase)).isChecked());
        assertTrue(((CheckBox) g.findViewById(R.id.sybmols)).isChecked());
        String copied = pw(g);
        assertEquals(12, copied.length());
        g.findViewById(R.id.ok_button).performClick();
        ClipboardManager cm = (ClipboardManager) e.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(copied, cm.getPrimaryClip().getItemAt(0).getText().toString());

        // A hidden row's own button inserts into that row.
        row(e, 1).findViewById(R.id.passgen_button).performClick();
        // The row's own button inserts into that row even though another field may have had focus.
        String own = pw(alert());
        alert().findViewById(R.id.ok_button).performClick();
        assertEquals(own, field(e, 1).getText().toString());
    }

    @Test
    public void passwordUsesOnlyTheCheckedSetsAndTheLength() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The generator opens its dialog when constructed; the callback is left empty because only
        // the dialog is read.
        new com.calbetro.utils.PasswordGenerator(a, R.string.insert, s -> { });
        AlertDialog g = alert();
        // Symbols are off by default, so one click makes all four sets active.
        g.findViewById(R.id.sybmols).performClick(); // all four sets
        // For each of the first nine length choices the password has that length, contains at
        // least one character of every set, and has no character outside their union.
        for (int i = 0; i < 9; i++) {
            g.findViewById(R.id.length).performClick();
            String n = alert().getListView().getAdapter().getItem(i).toString();
            alert().getListView().performItemClick(null, i, i);
            String p = pw(g);
            assertEquals(Integer.parseInt(n), p.length());
            String all = "";
            for (String set : new String[]{"WERTYUPLKJHGFDSAZXCVBNM", "wertyupkjhgfdsazxcvbnm", "23456789", "!@#$%&*()+=?:/."}) {
                assertTrue(p, p.chars().anyMatch(ch -> set.indexOf(ch) >= 0));
                all += set;
            }
            for (char ch : p.toCharArray()) assertTrue(p, all.indexOf(ch) >= 0);
        }
        // With only digits left the password is 32 digits: the length picked last in the loop,
        // entry 8, stays.
        g.findViewById(R.id.uppercase).performClick();
        g.findViewById(R.id.lowercase).performClick();
        g.findViewById(R.id.sybmols).performClick();
        assertTrue(pw(g).matches("[23456789]{32}"));
        g.findViewById(R.id.numbers).performClick();
        // With no set checked the password is empty.
        assertEquals("", pw(g));
    }

    @Test
    public void cardRoundTripThroughTheCipher() {
        // Group 1 and folder 7, as read back below.
        Card card = new Card(1, 7);
        card.setTitle("Bank");
        card.setDescription("main");
        card.setIconId(3);
        int id = Card.insertCard(card);
        Cursor c = Card.getCardCursor(id);
        byte[] raw = c.getBlob(c.getColumnIndex("title"));
        long modified = c.getLong(c.getColumnIndex("modified"));
        c.close();
        // The stored title blob does not contain the plain text.
        assertFalse(new String(raw).contains("Bank"));
        Card read = Card.getCard(id);
        assertEquals(Arrays.asList(id, "Bank", "main", 3, 1, 7),
                Arrays.asList(read.getId(), read.getTitle(), read.getDescription(), read.getIconId(), read.getGroupId(), read.getFolderId()));

        Card.updateCard(read); // nothing changed: nothing written
        c = Card.getCardCursor(id);
        assertEquals(modified, c.getLong(c.getColumnIndex("modified")));
        c.close();
        // After a real change, updateCard writes the new title.
        read.setTitle("Bank 2");
        Card.updateCard(read);
        assertEquals("Bank 2", Card.getCard(id).getTitle());
    }

    private static String notes(int lines) {
        StringBuilder b = new StringBuilder("line 1");
        for (int i = 2; i <= lines; i++) b.append("\nline ").append(i);
        return b.toString();
    }

    @Test
    public void datesShowThePickedDayWestOfGreenwich() {
        TimeZone zone = TimeZone.getDefault();
        // New York is behind GMT, so the stored midnight GMT of the 15th falls on the evening of
        // the 14th there; the shown day must still be the 15th.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            AppSettings.initVars(); // the formats of a process started in that zone
            SafeboxCardEditActivity e = editor(0, 5);
            row(e, 2).findViewById(R.id.calendar_button).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2028, 0, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSafe.waitFor(() -> true);
            assertEquals("15.01.2028", field(e, 2).getText().toString());
            ((EditText) e.findViewById(R.id.card_title)).setText("Passport");
            int id = save(e);
            // The stored millis are midnight GMT of the picked day whatever the zone.
            assertEquals("1831507200000", stored(id, 5, 2)); // midnight GMT, as before
            assertEquals("15.01.2028", text(row(viewer(id), 0), R.id.item_value));
            SafeboxCardEditActivity again = editor(id, 5);
            assertEquals("15.01.2028", field(again, 2).getText().toString());
            row(again, 2).findViewById(R.id.calendar_button).performClick();
            // Reopening the picker from the stored value selects day 15 again.
            assertEquals(15, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getDayOfMonth());
        } finally {
            // Restored in finally so a failing assert does not leave other tests in the New York
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void editorClosesOrStaysWithAnErrorWhenTheCardCannotBeLoadedOrStored() {
        int id = webLogin("Shop", "me", "pw", "", "a note");
        // The notes field is made a date in the template editor; its stored text is no date.
        SafeboxTemplateEditActivity t = Robolectric.buildActivity(SafeboxTemplateEditActivity.class, new Intent().putExtra("groupId", 1)).setup().get();
        ((Spinner) t.itemsLayout.getChildAt(3).findViewById(R.id.item_type)).setSelection(3);
        t.findViewById(R.id.topbar_save_button).performClick();
        TestSafe.waitFor(t::isFinishing);
        SafeboxCardEditActivity e = editor(id, 1);
        // The stored notes text cannot be read as a date, so the editor finishes at once with the
        // unknown-error toast.
        assertTrue(e.isFinishing());
        assertEquals(e.getString(R.string.unknown_error), TestSafe.toast());
        // A new card of a template that is not there: closing must not crash.
        Robolectric.buildActivity(SafeboxCardEditActivity.class, new Intent().putExtra("groupId", 99)).setup().destroy();

        // The card is deleted while its editor is open: the save is refused, no value stored.
        int other = webLogin("Other", "you");
        // The editor loads the card before it is deleted, so only the save meets the missing card.
        SafeboxCardEditActivity open = editor(other, 1);
        Card.deleteCard(other);
        field(open, 1).setText("pw");
        // Earlier toasts are cleared so the wait only sees the one from this save.
        ShadowToast.reset();
        open.findViewById(R.id.topbar_save_button).performClick();
        TestSafe.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(open.getString(R.string.unknown_error), TestSafe.toast());
        // The refused save keeps the editor open and stores no password value.
        assertFalse(open.isFinishing());
        assertNull(stored(other, 1, 1));
    }

    @Test
    public void viewCardMasksAndCollapses() {
        int id = webLogin("Shop", "me", "pw", "", notes(12));
        SafeboxCardViewActivity v = viewer(id);
        // No description was given, so its view is gone; the title, the template name and the top
        // bar title are checked in one list.
        assertEquals(Arrays.asList("Shop", "Web login", "Web login", View.GONE),
                Arrays.asList(text(v.getWindow().getDecorView(), R.id.card_title), text(v.getWindow().getDecorView(), R.id.card_template),
                        text(v.getWindow().getDecorView(), R.id.topbar_title), v.findViewById(R.id.card_description).getVisibility()));
        // The created and modified times are both shown.
        assertFalse(text(v.getWindow().getDecorView(), R.id.card_created).isEmpty());
        assertFalse(text(v.getWindow().getDecorView(), R.id.card_modified).isEmpty());
        assertEquals(3, v.itemsLayout.getChildCount()); // the empty site gets no row
        // "pw" has two characters yet shows four asterisks, so the mask does not give away the
        // length.
        assertEquals("****", text(row(v, 1), R.id.item_value));
        assertEquals(View.VISIBLE, row(v, 1).findViewById(R.id.item_invisible_icon).getVisibility());

        TextView notes = (TextView) row(v, 2).findViewById(R.id.item_value);
        assertEquals(View.VISIBLE, row(v, 2).findViewById(R.id.expand_view).getVisibility());
        // The existing comment names the setting behind the 10-line limit.
        assertEquals(10, notes.getMaxLines()); // text_fields_collapsing
        // Expanding shows all 12 lines and hides the expand control.
        row(v, 2).findViewById(R.id.expand_button).performClick();
        assertEquals(12, notes.getMaxLines());
        assertEquals(View.GONE, row(v, 2).findViewById(R.id.expand_view).getVisibility());

        // The top bar button reveals hidden values, and on a fresh viewer the unlock menu item
        // does the same.
        v.findViewById(R.id.topbar_visibility_button).performClick();
        assertEquals("pw", text(row(v, 1), R.id.item_value));
        SafeboxCardViewActivity again = viewer(id);
        shadowOf(again).clickMenuItem(R.id.unlock);
        assertEquals("pw", text(row(again, 1), R.id.item_value));
    }

    @Test
    public void rowMenusCopyShareOpenCallAndSave() throws Exception {
        int id = webLogin("Shop", "me", "pw", "shop.example", "a\nb");
        SafeboxCardViewActivity v = viewer(id);
        ClipboardManager cm = (ClipboardManager) v.getSystemService(Context.CLIPBOARD_SERVICE);
        row(v, 1).performClick(); // hidden: copies the real value
        menu(100);
        assertEquals("pw", cm.getPrimaryClip().getItemAt(0).getText().toString());
        row(v, 1).performClick();
        // Action 200 shows the hidden value in place.
        menu(200);
        assertEquals("pw", text(row(v, 1), R.id.item_value));

        row(v, 0).performClick();
        menu(700);
        // Sharing starts a chooser for a result, wrapping a text intent with the value.
        // keepUnlocked is true while it is open and false once the result comes back.
        Intent share = shadowOf(v).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("me", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(v.keepUnlocked);
        shadowOf(v).receiveResult(share, Activity.RESULT_CANCELED, null);
        assertFalse(v.keepUnlocked);

        row(v, 2).performClick();
        menu(400);
        assertEquals("http://shop.example", shadowOf(v).getNextStartedActivity().getDataString());

        File dir = new File(AppSettings.getAppDir(), "out");
        dir.mkdirs();
        // The save dialog starts at fileselector_root_folder, set to the output directory.
        PreferenceManager.getDefaultSharedPreferences(v).edit().putString("fileselector_root_folder", dir.getPath()).commit();
        row(v, 3).performClick();
        menu(500);
        alert().findViewById(R.id.ok_button).performClick(); // this directory
        AlertDialog name = alert();
        // The default name is the card title, " - ", the item title and ".txt".
        assertEquals("Shop - Notes.txt", ((EditText) name.findViewById(R.id.filename)).getText().toString());
        name.findViewById(R.id.ok_button).performClick();
        // The file holds the value exactly, newline included.
        assertEquals("a\nb", new String(Files.readAllBytes(new File(dir, "Shop - Notes.txt").toPath())));

        SafeboxCardEditActivity e = editor(0, 2);
        ((EditText) e.findViewById(R.id.card_title)).setText("Bank");
        // Only the phone row has a value, so it is viewer row 0; menu id 301 dials 456, the second
        // of the two numbers separated by "; ".
        field(e, 5).setText("123; 456");
        SafeboxCardViewActivity bank = viewer(save(e));
        row(bank, 0).performClick();
        menu(301);
        assertEquals("tel:456", shadowOf(bank).getNextStartedActivity().getDataString());
    }

    private static int attach(int cardId, String title, int bytes) throws Exception {
        File f = new File(AppSettings.getAppDir(), title + ".bin");
        // The file holds the given number of zero bytes, so its size differs per attachment.
        Files.write(f.toPath(), new byte[bytes]);
        // The file is linked with the negated card id; insertFile gives back the new file id.
        SafeboxFile file = new SafeboxFile(f, -cardId);
        file.setTitle(title);
        return SafeboxFile.insertFile(file);
    }

    private static List<String> files(SafeboxCardViewActivity v) {
        LinearLayout rows = v.findViewById(R.id.files_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) out.add(text(rows.getChildAt(i), R.id.title));
        return out;
    }

    private static View file(SafeboxCardViewActivity v, int i) {
        return ((LinearLayout) v.findViewById(R.id.files_layout)).getChildAt(i);
    }

    @Test
    public void cardFilesSortOpenCutPasteAndDelete() throws Exception {
        int id = webLogin("Shop", "me");
        int other = webLogin("Other", "you");
        int a = attach(id, "alpha", 100);
        attach(id, "beta", 2000);
        SafeboxCardViewActivity v = viewer(id);
        assertEquals(View.VISIBLE, v.findViewById(R.id.files_view).getVisibility());
        assertEquals(Arrays.asList("alpha", "beta"), files(v));
        // Each file row shows a size text.
        assertFalse(text(file(v, 1), R.id.size).isEmpty());

        shadowOf(v).clickMenuItem(R.id.sort);
        // Entry 1 of the sort dialog, name Z-A, is saved as sort order 1 and re-sorts the list.
        alert().getListView().performItemClick(null, 1, 1); // name Z-A
        assertEquals(1, AppSettings.getCardsSortOrder().intValue());
        assertEquals(Arrays.asList("beta", "alpha"), files(v));

        // After sorting, alpha is at index 1, and a tap opens it in the file viewer by its id.
        file(v, 1).performClick();
        Intent open = shadowOf(v).getNextStartedActivity();
        assertEquals(SafeboxFileViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(a, open.getIntExtra("fileId", 0));

        file(v, 1).performLongClick();
        // Long-press entry 1 opens the file editor.
        menu(1);
        assertEquals(SafeboxFileEditActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());

        file(v, 1).performLongClick();
        menu(6); // cut
        assertEquals(a, ClipboardPanel.readClipboard().getId());
        // Cut removes the file from this card's list and keeps it on the clipboard, and another
        // card's viewer then shows the paste panel.
        assertEquals(Arrays.asList("beta"), files(v));
        SafeboxCardViewActivity there = viewer(other);
        assertEquals(View.VISIBLE, there.findViewById(R.id.clipboard_panel).getVisibility());
        there.findViewById(R.id.clipboard_paste_button).performClick();
        assertEquals(Arrays.asList("alpha"), files(there));
        // Paste moves the file to that card, empties the clipboard (id 0) and sets RESULT_OK.
        assertEquals(0, ClipboardPanel.readClipboard().getId());
        assertEquals(Activity.RESULT_OK, shadowOf(there).getResultCode());

        file(v, 0).performLongClick();
        menu(2);
        // Entry 2 deletes after a confirmation. With no file left the files view is gone and no
        // row is linked to the card.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSafe.waitFor(() -> true);
        assertEquals(View.GONE, v.findViewById(R.id.files_view).getVisibility());
        Cursor c = SafeboxFile.queryByShortcutFolder(id);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void editFromTheViewShowsTheChanges() {
        int id = webLogin("Shop", "me");
        SafeboxCardViewActivity v = viewer(id);
        v.findViewById(R.id.topbar_edit_button).performClick();
        Intent request = shadowOf(v).getNextStartedActivityForResult().intent;
        // The edit request carries the viewed card's id.
        assertEquals(id, request.getIntExtra("cardId", 0));
        SafeboxCardEditActivity e = Robolectric.buildActivity(SafeboxCardEditActivity.class, request).setup().get();
        ((EditText) e.findViewById(R.id.card_title)).setText("Shop 2");
        field(e, 3).setText("new note");
        save(e);
        // Delivering RESULT_OK reloads the viewer. The notes value is viewer row 1 because the
        // empty password and site rows get no row, and the viewer in turn reports RESULT_OK.
        shadowOf(v).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("Shop 2", text(v.getWindow().getDecorView(), R.id.card_title));
        assertEquals("new note", text(row(v, 1), R.id.item_value));
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());

        // The edit menu item starts the same editor.
        shadowOf(v).clickMenuItem(R.id.edit);
        assertEquals(SafeboxCardEditActivity.class.getName(), shadowOf(v).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void cardScreensDestroyedInTheBackgroundKeepTheLockTimer() {
        int id = webLogin("Shop", "me");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (Class<? extends Activity> screen : Arrays.asList(SafeboxCardViewActivity.class, SafeboxCardEditActivity.class)) {
            // Each screen is taken through pause, stop and destroy, and an alarm must still be
            // scheduled afterwards.
            Robolectric.buildActivity(screen, new Intent().putExtra("cardId", id)).setup().pause().stop().destroy();
            assertFalse(screen.getSimpleName(), alarms.getScheduledAlarms().isEmpty());
        }
    }
}
