/*
 * Robolectric tests that drive the folder list, the folder editor and the search screen against a
 * new safe, built by TestSafe.create() before each activity starts. The helpers click rows,
 * long-press menus and dialog items, read visible names back from list adapters, and check stored
 * state by querying SafeboxDatabase directly, decrypting titles with its cipher. The dialog
 * helpers act on the most recent AlertDialog, so each must run right after the action that shows
 * its dialog. Tests that write rows straight to the database call showFoldersList(0) afterwards,
 * because the list only reflects data it has reloaded.
 */
package com.calbetro.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbetro.safebox.utils.ActionMessage;
import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.ClipboardPanel;
import com.calbetro.safebox.utils.FileItem;
import com.calbetro.safebox.utils.FolderAdapter;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.safebox.utils.SafeboxSuggestionProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Folders list, folder edit, new card, clipboard, delete and search, from the unlocked safe. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    /**
     * Root entries in the default name order. This is the baseline that names() must return for a
     * freshly created safe, and several tests compare against it.
     */
    private static final List<String> ROOT = Arrays.asList("Bank cards", "Documents", "E-mail", "Internet", "Notes");

    /**
     * The safe is created before the activity is built, so the first list load already sees its
     * folders; setup() takes the activity through create, start and resume.
     */
    private static SafeboxFoldersListActivity open() {
        TestSafe.create();
        return Robolectric.buildActivity(SafeboxFoldersListActivity.class).setup().get();
    }

    /**
     * Whatever dialog was shown last, so callers must use it before anything else opens a dialog.
     */
    private static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void yes() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this only gives TestSafe.waitFor one pass to let the
        // click's work settle before the test reads results.
        TestSafe.waitFor(() -> true);
    }

    /**
     * Skips type 0 items, which are the ". ." up row inside a folder. Inside Internet, an adapter
     * holding [". .", "Forums"] therefore gives just ["Forums"].
     */
    private static List<String> names(ListActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getListAdapter().getCount(); i++) {
            FileItem item = (FileItem) a.getListAdapter().getItem(i);
            if (item.getType() != 0) names.add(item.getName());
        }
        return names;
    }

    /**
     * Returns the adapter position, counting the up row, so it can be passed straight to tap(). A
     * missing name fails the test with that name instead of returning -1.
     */
    private static int row(ListActivity a, String name) {
        for (int i = 0; i < a.getListAdapter().getCount(); i++) {
            if (name.equals(((FileItem) a.getListAdapter().getItem(i)).getName())) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    private static void tap(ListActivity a, int position) {
        ListView lv = a.getListView();
        // A real row view comes from the adapter so the click listener gets a view; the position
        // is also passed as the row id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        TestSafe.waitFor(() -> true);
    }

    /** Long-press on a row, then the menu entry at index. */
    private static void longPress(ListActivity a, String name, int index) {
        ListView lv = a.getListView();
        int position = row(a, name);
        View view = lv.getAdapter().getView(position, null, lv);
        // The activity is called with a null menu; the entries it offers appear in an alert list,
        // which is why the item is then picked from alert().
        a.onCreateContextMenu(null, lv, new AdapterView.AdapterContextMenuInfo(view, position, position));
        shadowOf(alert()).clickOnItem(index);
        TestSafe.waitFor(() -> true);
    }

    private static void menu(Activity a, int buttonId, int index) {
        // The button opens a list dialog, and index picks its entry; for the add button, 0 is a
        // new folder and 1 is a new card.
        a.findViewById(buttonId).performClick();
        shadowOf(alert()).clickOnItem(index);
        TestSafe.waitFor(() -> true);
    }

    private static int folderId(String title) {
        // Titles are stored encrypted, so they cannot be matched in SQL. Every non-deleted folder
        // is read and decrypted until one equals title.
        Cursor c = SafeboxDatabase.getDatabase().rawQuery("select _id, title from safebox_folders where isdeleted=0", null);
        try {
            while (c.moveToNext()) {
                if (title.equals(SafeboxDatabase.getCipher().decryptToString(c.getBlob(1)))) return c.getInt(0);
            }
        } finally {
            // Runs on the early return as well, so the cursor is always closed.
            c.close();
        }
        throw new AssertionError(title);
    }

    private static long column(String table, String column, int id) {
        // Table and column come only from this test's literals; the id is bound as a parameter.
        // The row must exist, because the moveToFirst result is not checked before getLong.
        Cursor c = SafeboxDatabase.getDatabase().rawQuery("select " + column + " from " + table + " where _id=?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        long value = c.getLong(0);
        c.close();
        return value;
    }

    /**
     * Creates a card with an empty description in folderId (0 is the root) and returns the id from
     * Card.insertCard.
     */
    private static int card(String title, int folderId) {
        Card card = new Card(1, folderId);
        card.setTitle(title);
        card.setDescription("");
        return Card.insertCard(card);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void browseOpensFoldersGoesUpAndBackAtTheRootClosesTheSafe() throws Exception {
        SafeboxFoldersListActivity a = open();
        assertEquals(ROOT, names(a));
        // the time shown is the one the setting asks for: created by default
        ContentValues times = new ContentValues();
        times.put("created", 1000000000000L);
        times.put("modified", 1600000000000L);
        SafeboxDatabase.getDatabase().update("safebox_folders", times, "_id=?", new String[]{String.valueOf(folderId("Notes"))});
        // The row was changed behind the adapter's back, so the root is reloaded before the row
        // view is built.
        a.showFoldersList(0);
        ListView lv = a.getListView();
        View notes = lv.getAdapter().getView(row(a, "Notes"), null, lv);
        assertEquals(AppSettings.formatDateTime(new Date(1000000000000L)), ((TextView) notes.findViewById(R.id.time)).getText().toString());

        tap(a, row(a, "Internet"));
        assertEquals("Internet", text(a, R.id.topbar_title));
        assertEquals("/ Internet", text(a, R.id.folder_path));
        assertEquals(View.VISIBLE, a.findViewById(R.id.folder_path_view).getVisibility());
        // Position 0 inside a folder is the up row, which returns to the root list.
        tap(a, 0); // ". ."
        assertEquals(ROOT, names(a));
        tap(a, row(a, "Internet"));
        // Back inside a folder returns to the root (id 0) rather than closing anything.
        a.onBackPressed();
        assertEquals(0, a.currentFolder.getFolderId());

        // A plain file in the temp dir shows that closing the safe wipes that dir.
        File temp = new File(AppSettings.getTempDir(), "opened.txt");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write("plain".getBytes());
        }
        // Back at the root asks before closing; after yes the activity finishes, the file is gone
        // and the main activity is started with finishFlag set.
        a.onBackPressed();
        assertEquals(a.getString(R.string.are_you_sure_to_close_safe), shadowOf(alert()).getMessage().toString());
        yes();
        TestSafe.waitFor(a::isFinishing);
        assertFalse(temp.exists());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(SafeboxActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("finishFlag", false));
    }

    @Test
    public void sortOrderIsKeptAndFoldersStayOnTop() {
        SafeboxFoldersListActivity a = open();
        // A root card shows whether folders stay above cards under each order.
        card("Aaa", 0);
        shadowOf(a).clickMenuItem(R.id.sort);
        // Index 1 is stored as sort order 1. Folders reverse but still come before the card "Aaa".
        shadowOf(alert()).clickOnItem(1); // name Z-A
        assertEquals(1, AppSettings.getFoldersSortOrder().intValue());
        assertEquals(Arrays.asList("Notes", "Internet", "E-mail", "Documents", "Bank cards", "Aaa"), names(a));
        shadowOf(a).clickMenuItem(R.id.sort);
        shadowOf(alert()).clickOnItem(0);
        // With A-Z restored, "Aaa" still comes sixth, after the five folders.
        assertEquals("Aaa", names(a).get(5));
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("folders_first", false).commit();
        // The preference is read when the list loads, so a reload is needed. With folders no
        // longer first, "Aaa" sorts ahead of "Bank cards".
        a.showFoldersList(0);
        assertEquals("Aaa", names(a).get(0));
    }

    @Test
    public void upRowStaysFirstWhenFoldersAreSortedWithTheRest() throws Exception {
        SafeboxFoldersListActivity a = open();
        int internet = folderId("Internet");
        ContentValues sub = new ContentValues();
        sub.put("parent_id", internet);
        // A raw insert must supply an encrypted title, as folderId() decrypts every title.
        sub.put("title", SafeboxDatabase.getCipher().encryptString("Forums"));
        SafeboxDatabase.getDatabase().insert("safebox_folders", null, sub);
        card("Mail", internet);
        File doc = new File(AppSettings.getTempDir(), "keys.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("1".getBytes());
        }
        // A positive second argument puts the file in that folder; seed() passes a negated card id
        // to attach a file to a card instead.
        SafeboxFile keys = new SafeboxFile(doc, internet);
        keys.setTitle("Keys");
        SafeboxFile.insertFile(keys);
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("folders_first", false).commit();
        shadowOf(a).clickMenuItem(R.id.sort);
        shadowOf(alert()).clickOnItem(1); // name Z-A
        tap(a, row(a, "Internet"));
        // With folders mixed in and Z-A, the order is Mail, Keys, Forums: the subfolder sorts last
        // by name, and the up row stays at position 0 regardless.
        assertEquals(Arrays.asList("Mail", "Keys", "Forums"), names(a));
        assertEquals(0, ((FileItem) a.getListAdapter().getItem(0)).getType()); // ". ."
    }

    @Test
    public void comparatorHasTheEightOrdersOfTheSortList() {
        FileItem a = new FileItem(2, 1, 0, null, "apple", "", 30L, 100L, 500L);
        FileItem b = new FileItem(2, 2, 0, null, "Banana", "", 20L, 200L, 400L);
        FileItem c = new FileItem(2, 3, 0, null, "cherry", "", 10L, 300L, 600L);
        // None of the expected orders equals this starting order, so no mode can pass without
        // sorting.
        ArrayList<FileItem> items = new ArrayList<>(Arrays.asList(b, c, a));
        FolderAdapter adapter = new FolderAdapter(RuntimeEnvironment.getApplication(), items, 0);
        // Mode 0 compares names without case: "Banana" falls between "apple" and "cherry". Modes 2
        // and 3 follow the last constructor value (400, 500, 600 gives b, a, c), 4 and 5 the one
        // before it, and 6 and 7 the seventh value (10, 20, 30 gives c, b, a).
        FileItem[][] expected = {{a, b, c}, {c, b, a}, {b, a, c}, {c, a, b}, {a, b, c}, {c, b, a}, {c, b, a}, {a, b, c}};
        // Ties the mode count to the labels the sort dialog shows, so a new label without a mode
        // fails here.
        assertEquals(expected.length, RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.safebox_listsort).length);
        for (int mode = 0; mode < expected.length; mode++) {
            adapter.setSortMode(mode);
            items.sort(adapter.comparator);
            assertEquals("mode " + mode, Arrays.asList(expected[mode]), items);
        }
    }

    @Test
    public void newFolderIsCheckedSavedEncryptedAndOpened() {
        SafeboxFoldersListActivity a = open();
        int internet = folderId("Internet");
        tap(a, row(a, "Internet"));
        menu(a, R.id.topbar_add_button, 0);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // A new folder's parent is the folder currently open.
        assertEquals(internet, request.getIntExtra("parentId", -1));
        SafeboxFolderEditActivity e = Robolectric.buildActivity(SafeboxFolderEditActivity.class, request).setup().get();

        // Saving with no title shows a toast and keeps the editor open.
        e.findViewById(R.id.topbar_save_button).performClick();
        TestSafe.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(e.getString(R.string.forget_to_specify_folder_title), TestSafe.toast());
        assertFalse(e.isFinishing());

        e.findViewById(R.id.icon).performClick();
        GridView grid = alert().findViewById(R.id.grid);
        // The grid's item id, not its position, is what gets stored as icon_id.
        int icon = (int) grid.getAdapter().getItemId(7);
        grid.performItemClick(null, 7, icon);
        e.findViewById(R.id.template_select_layout).performClick();
        ListView templates = alert().findViewById(R.id.templates_list);
        // Templates are listed by title, so position 0 is "Bank card", stored below as template_id
        // 2.
        templates.performItemClick(null, 0, 0); // "Bank card", first by title
        assertEquals("Bank card", text(e, R.id.template_title));
        ((EditText) e.findViewById(R.id.folder_title)).setText("Shops");
        ((EditText) e.findViewById(R.id.folder_description)).setText("online");
        e.findViewById(R.id.topbar_save_button).performClick();
        TestSafe.waitFor(e::isFinishing);

        Intent result = shadowOf(e).getResultIntent();
        int id = result.getIntExtra("newId", 0);
        Cursor c = SafeboxDatabase.getDatabase().rawQuery("select title, parent_id, icon_id, template_id from safebox_folders where _id=?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        // The stored blob must differ from the plain bytes yet decrypt back to "Shops".
        assertFalse(Arrays.equals("Shops".getBytes(), c.getBlob(0)));
        assertEquals("Shops", SafeboxDatabase.getCipher().decryptToString(c.getBlob(0)));
        assertEquals(Arrays.asList(internet, icon, 2), Arrays.asList(c.getInt(1), c.getInt(2), c.getInt(3)));
        c.close();
        // Returning the result with newId makes the list open the new folder.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(id, a.currentFolder.getFolderId());
        assertEquals("Shops", text(a, R.id.topbar_title));
    }

    @Test
    public void editFolderChangesIt() {
        SafeboxFoldersListActivity a = open();
        // Context menu index 1 edits the folder.
        longPress(a, "Notes", 1);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        SafeboxFolderEditActivity e = Robolectric.buildActivity(SafeboxFolderEditActivity.class, request).setup().get();
        assertEquals("Notes", text(e, R.id.folder_title));
        ((EditText) e.findViewById(R.id.folder_title)).setText("Diary");
        e.findViewById(R.id.topbar_save_button).performClick();
        TestSafe.waitFor(e::isFinishing);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        // The renamed folder is re-sorted: "Diary" falls between "Bank cards" and "Documents".
        assertEquals(Arrays.asList("Bank cards", "Diary", "Documents", "E-mail", "Internet"), names(a));

        // the safe can no longer be read: a save says so and keeps the editor, a new editor closes
        SafeboxFolderEditActivity f = Robolectric.buildActivity(SafeboxFolderEditActivity.class, request).setup().get();
        // The database closes after this editor has loaded, so only the save meets it.
        SafeboxDatabase.close();
        f.findViewById(R.id.topbar_save_button).performClick();
        TestSafe.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(f.getString(R.string.unknown_error), TestSafe.toast());
        assertFalse(f.isFinishing());
        // An editor started while the database is closed finishes during setup; destroy then ends
        // the controller.
        ActivityController<SafeboxFolderEditActivity> g = Robolectric.buildActivity(SafeboxFolderEditActivity.class, request).setup();
        assertTrue(g.get().isFinishing());
        g.destroy();
    }

    @Test
    public void newIntentOpensTheFolderItAsksFor() {
        TestSafe.create();
        ActivityController<SafeboxFoldersListActivity> c = Robolectric.buildActivity(SafeboxFoldersListActivity.class).setup();
        // The folderId extra reaches the running instance through onNewIntent, and that folder
        // opens without a new activity.
        c.pause().newIntent(new Intent(c.get(), SafeboxFoldersListActivity.class).putExtra("folderId", folderId("Internet"))).resume();
        assertEquals("Internet", text(c.get(), R.id.topbar_title));
    }

    @Test
    public void newCardAsksForATemplateOrConfirmsTheFoldersOne() {
        SafeboxFoldersListActivity a = open();
        // At the root, the first template in the list gives groupId 2 and folderId 0.
        menu(a, R.id.topbar_add_button, 1); // root has no default template: the list
        ListView templates = alert().findViewById(R.id.templates_list);
        templates.performItemClick(null, 0, 0);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SafeboxCardEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Arrays.asList(2, 0), Arrays.asList(edit.getIntExtra("groupId", -1), edit.getIntExtra("folderId", -1)));

        tap(a, row(a, "Internet"));
        menu(a, R.id.topbar_add_button, 1);
        // Internet has a default template, so a confirm dialog names it ("Web login"); selecting
        // it gives groupId 1 in that folder.
        assertEquals("Web login", ((TextView) alert().findViewById(R.id.template_title)).getText().toString());
        alert().findViewById(R.id.select_button).performClick();
        edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(1, folderId("Internet")), Arrays.asList(edit.getIntExtra("groupId", -1), edit.getIntExtra("folderId", -1)));
    }

    @Test
    public void cutAndPasteMovesAndCancelPutsBack() {
        SafeboxFoldersListActivity a = open();
        int notes = folderId("Notes");
        int note = card("Shopping", 0);
        a.showFoldersList(0);
        // Index 0 cuts: the item leaves the list and the panel shows it.
        longPress(a, "Notes", 0);
        assertFalse(names(a).contains("Notes"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.clipboard_panel).getVisibility());
        assertEquals("Notes", text(a, R.id.clipboard_title));
        // The cut survives as ActionMessage JSON in preferences; type 1 with the folder's id marks
        // a folder.
        ActionMessage stored = new ActionMessage(PreferenceManager.getDefaultSharedPreferences(a).getString("folders_clipboard", ""));
        assertEquals(Arrays.asList(1, notes), Arrays.asList(stored.getType(), stored.getId()));

        tap(a, row(a, "Internet"));
        // Pasting inside Internet moves Notes there, updates its parent_id and hides the panel.
        a.findViewById(R.id.clipboard_paste_button).performClick();
        assertEquals(Arrays.asList("Notes"), names(a));
        assertEquals(folderId("Internet"), column("safebox_folders", "parent_id", notes));
        assertEquals(View.GONE, a.findViewById(R.id.clipboard_panel).getVisibility());

        a.onBackPressed();
        longPress(a, "Shopping", 0);
        assertFalse(names(a).contains("Shopping"));
        // Cancel puts the cut card back in the list; its folder_id was never changed, so it stays
        // 0.
        a.findViewById(R.id.clipboard_cancel_button).performClick();
        assertTrue(names(a).contains("Shopping"));
        assertEquals(0, column("safebox_cards", "folder_id", note));
    }

    @Test
    public void deleteAsksTwiceForAFullFolderAndMarksItAllDeleted() {
        SafeboxFoldersListActivity a = open();
        int notes = folderId("Notes");
        ContentValues sub = new ContentValues();
        sub.put("parent_id", notes);
        sub.put("title", SafeboxDatabase.getCipher().encryptString("Old"));
        // insert returns the new row id, cast here to an int id.
        int inner = (int) SafeboxDatabase.getDatabase().insert("safebox_folders", null, sub);
        int deep = card("Deep", inner);
        int loose = card("Loose", 0);
        a.showFoldersList(0);

        // Index 2 deletes. A folder holding a subfolder and a card asks a second question before
        // deleting.
        longPress(a, "Notes", 2);
        AlertDialog first = alert();
        yes();
        assertNotEquals(first, alert()); // a second question, for a folder with contents
        yes();
        TestSafe.waitFor(() -> !names(a).contains("Notes"));
        // Deleting is soft: the folder, its subfolder and the nested card all get isdeleted set to
        // 1.
        assertEquals(Arrays.asList(1L, 1L, 1L), Arrays.asList(column("safebox_folders", "isdeleted", notes),
                column("safebox_folders", "isdeleted", inner), column("safebox_cards", "isdeleted", deep)));

        // A lone card needs only one confirmation.
        longPress(a, "Loose", 2);
        yes();
        TestSafe.waitFor(() -> !names(a).contains("Loose"));
        assertEquals(1L, column("safebox_cards", "isdeleted", loose));
        assertEquals(Arrays.asList("Bank cards", "Documents", "E-mail", "Internet"), names(a));
    }

    @Test
    public void actionMessageRoundTripsThroughJson() {
        // The two-argument constructor leaves action at 1, and the JSON keeps type, id and action.
        ActionMessage m = new ActionMessage(new ActionMessage(4, 17).toJson());
        assertTrue(m.isValid());
        assertEquals(Arrays.asList(4, 17, 1), Arrays.asList(m.getType(), m.getId(), m.getAction()));
        // Text that is not JSON gives an invalid message rather than an exception.
        assertFalse(new ActionMessage("not json").isValid());
    }

    /**
     * The suggestion provider's history; count() on it shows whether a query was recorded.
     */
    private static final Uri RECENT = Uri.parse("content://com.calbetro.safebox.utils.SafeboxSuggestionProvider/suggestions");

    /** Runs a search and waits for its progress dialog to come and go and the query to be recorded. */
    private static SafeboxSearchActivity search(String query) {
        // Captured first so the wait needs a new progress dialog, not one left over from an
        // earlier search.
        Dialog before = ShadowDialog.getLatestDialog();
        SafeboxSearchActivity s = Robolectric.buildActivity(SafeboxSearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
        TestSafe.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing()
                && count(s, RECENT) > 0);
        return s;
    }

    private static Intent started(Activity a, Class<?> type) {
        Intent intent;
        do {
            // Skips started intents that are left over from earlier actions until one targets
            // type.
            intent = shadowOf(a).getNextStartedActivity();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Cards by title and by value, a file by its name on a card; "a.c" is literal. */
    private static int[] seed() throws Exception {
        TestSafe.create();
        // Registered so a search can record its query in history.
        Robolectric.setupContentProvider(SafeboxSuggestionProvider.class, "com.calbetro.safebox.utils.SafeboxSuggestionProvider");
        int notes = folderId("Notes");
        int pin = card("My BANK pin", notes);
        int mail = card("Mail", 0);
        ContentValues value = new ContentValues();
        value.put("card_id", mail);
        value.put("item_id", 1);
        value.put("value", SafeboxDatabase.getCipher().encryptString("banker@example.com"));
        SafeboxDatabase.getDatabase().insert("safebox_values", null, value);
        card("abc", 0);
        card("a.c", 0);
        File doc = new File(AppSettings.getTempDir(), "bankstatement.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("1".getBytes());
        }
        // The negated card id attaches the file to the pin card, so it is found by its file name;
        // its path shows the card in brackets.
        SafeboxFile statement = new SafeboxFile(doc, -pin);
        statement.setTitle("Statement");
        SafeboxFile.insertFile(statement);
        return new int[]{notes, pin};
    }

    @Test
    public void searchFindsDecryptedTextSortsAndKeepsHistory() throws Exception {
        seed();
        SafeboxSearchActivity s = search("Bank");
        // Matches ignore case and include decrypted field values, so Mail is found through its
        // stored address; results sort by name by default.
        assertEquals(Arrays.asList("Mail", "My BANK pin", "Statement"), names(s));
        FileItem file = s.results.get(2);
        // Type 5 is the file on a card; its path adds the card title after the folder path.
        assertEquals(Arrays.asList(5, "/ Notes [ My BANK pin ]"), Arrays.asList(file.getType(), file.getPath()));
        assertEquals("/ Notes", s.results.get(1).getPath());

        shadowOf(s).clickMenuItem(R.id.sort);
        // Index 1 reverses the order and is stored as the search sort order.
        shadowOf(alert()).clickOnItem(1);
        TestSafe.waitFor(() -> "Statement".equals(names(s).get(0)));
        assertEquals(1, AppSettings.getSearchSortOrder().intValue());

        assertEquals(1, count(s, RECENT));
        // Clear removes every recorded query.
        shadowOf(s).clickMenuItem(R.id.clear);
        TestSafe.waitFor(() -> count(s, RECENT) == 0);

        // "ABC" matches only "abc": case is ignored and the query is not a pattern.
        assertEquals(Arrays.asList("abc"), names(search("ABC")));
        assertEquals(Arrays.asList("a.c"), names(search("a.c")));
    }

    private static int count(Activity a, Uri uri) {
        // The provider's cursor; its row count is the number of recorded queries.
        Cursor c = a.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void searchCancelClearsACutFromElsewhereAndPutsBackItsOwn() throws Exception {
        seed();
        SafeboxFoldersListActivity a = Robolectric.buildActivity(SafeboxFoldersListActivity.class).setup().get();
        // A cut made in the folder list also shows in the search screen's panel.
        longPress(a, "abc", 0); // cut
        SafeboxSearchActivity s = search("bank");
        assertEquals("abc", text(s, R.id.clipboard_title));
        // Cancel there clears the stored cut (id 0) and leaves the results unchanged, since "abc"
        // is not one of them.
        s.findViewById(R.id.clipboard_cancel_button).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.clipboard_panel).getVisibility());
        assertEquals(0, ClipboardPanel.readClipboard().getId());
        assertEquals(Arrays.asList("Mail", "My BANK pin", "Statement"), names(s));

        // Cutting a result removes it from the list; cancel puts it back in place.
        longPress(s, "Mail", 2); // cut, held out of these results
        s.findViewById(R.id.clipboard_cancel_button).performClick();
        assertEquals(Arrays.asList("Mail", "My BANK pin", "Statement"), names(s));
    }

    @Test
    public void searchResultMenuCutsOpensAndDeletes() throws Exception {
        int[] ids = seed();
        SafeboxSearchActivity s = search("bank");
        // Index 0 opens the card view for result, passing its card id.
        longPress(s, "My BANK pin", 0); // card: open card, open folder, cut, delete
        Intent view = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(SafeboxCardViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(ids[1], view.getIntExtra("cardId", 0));

        longPress(s, "Statement", 2); // file on a card: open file, open card, open folder, ...
        // Opening the folder is a plain start; the card view started earlier is skipped.
        Intent folder = started(s, SafeboxFoldersListActivity.class);
        assertEquals(ids[0], folder.getIntExtra("folderId", 0));

        // A fresh search replaces the activity whose intents were just consumed.
        s = search("bank");
        longPress(s, "Mail", 2);
        assertFalse(names(s).contains("Mail"));
        assertEquals("Mail", text(s, R.id.clipboard_title));

        // Index 3 on a card asks once, then marks the card deleted and drops it from the results.
        longPress(s, "My BANK pin", 3);
        yes();
        SafeboxSearchActivity found = s;
        TestSafe.waitFor(() -> !names(found).contains("My BANK pin"));
        assertEquals(1L, column("safebox_cards", "isdeleted", ids[1]));
    }
}
