/*
 * Exercises template handling on a safe created fresh before each test. It covers the templates
 * list with its sort and settings menu, the editor with its field rows, deleting templates with
 * and without cards, and the template chooser used from the folder editor and the new-card flow.
 * Helpers read rows back through the safe's cipher, so assertions compare decrypted titles.
 * items() flattens a template into "title/type/visibility" strings, which tests compare with the
 * editor's rows. Editor row actions animate, so tests call settle after moves and deletions, and
 * they reset toasts before saves whose outcome is read from a toast.
 */
package com.calbetro.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.FileItem;
import com.calbetro.safebox.utils.ItemCallback;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.Template;
import com.calbetro.safebox.utils.TemplateSelectorDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Templates: the list, the editor, deleting, and the template chooser. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    /**
     * Every test starts from a newly created safe with its seeded templates, such as Note and Web
     * login, which the tests look up by title.
     */
    @Before
    public void setUp() {
        TestSafe.create();
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Lets the row animations end and what they post run. */
    private static void settle() {
        // Three passes of 600 ms, 1.8 s of looper time in all, so callbacks posted when an
        // animation ends get a pass after it.
        for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /**
     * Both helpers use the cipher of the open database, so they work only after setUp has created
     * it.
     */
    private static String plain(byte[] blob) {
        return SafeboxDatabase.getCipher().decryptToString(blob);
    }

    private static byte[] cipher(String s) {
        return SafeboxDatabase.getCipher().encryptString(s);
    }

    /**
     * Reads names from the adapter in shown order, so sort checks see exactly what the list
     * displays.
     */
    private static List<String> names(SafeboxTemplatesListActivity list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((FileItem) adapter.getItem(i)).getName());
        return names;
    }

    /**
     * Counts isdeleted=0 in plain SQL, apart from the app's own queries, because deleted templates
     * keep their rows.
     */
    private static int liveGroups() {
        Cursor c = SafeboxDatabase.getDatabase().rawQuery("select count(*) from safebox_groups where isdeleted=0", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** The live items of a group, in stored order: "title/type/visibility". */
    private static List<String> items(int groupId) {
        List<String> rows = new ArrayList<>();
        // Rows are read before any move, so the cursor from getItems must already sit on its first
        // row; type and visibility stay raw ints, as in "A/1/0".
        Cursor c = Template.getItems(groupId, false);
        for (int i = 0; i < c.getCount(); i++, c.moveToNext()) {
            rows.add(plain(c.getBlob(c.getColumnIndex("title"))) + "/" + c.getInt(c.getColumnIndex("type")) + "/"
                    + c.getInt(c.getColumnIndex("visibility")));
        }
        c.close();
        return rows;
    }

    /**
     * Decrypts each live title in turn and returns 0 when none matches, which tests use to show
     * that a template was deleted.
     */
    private static int groupId(String title) {
        Cursor c = Template.getGroups(false);
        try {
            for (int i = 0; i < c.getCount(); i++, c.moveToNext()) {
                if (title.equals(plain(c.getBlob(c.getColumnIndex("title"))))) return c.getInt(c.getColumnIndex("_id"));
            }
        } finally {
            c.close();
        }
        return 0;
    }

    private static SafeboxTemplatesListActivity openList() {
        return Robolectric.buildActivity(SafeboxTemplatesListActivity.class).setup().get();
    }

    /** Taps the template row with this title and picks menu entry i (0 edit, 1 delete). */
    private static void tapTemplate(SafeboxTemplatesListActivity list, String title, int entry) {
        // Position comes from the shown names, so a title not in the list gives -1; the row is
        // clicked without a view, and the menu entry is picked by index.
        int position = names(list).indexOf(title);
        list.getListView().performItemClick(null, position, position);
        shadowOf(alert()).clickOnItem(entry);
        ShadowLooper.idleMainLooper();
    }

    private static SafeboxTemplateEditActivity openEditor(Intent intent) {
        return Robolectric.buildActivity(SafeboxTemplateEditActivity.class, intent).setup().get();
    }

    private static View row(SafeboxTemplateEditActivity editor, int i) {
        // Rows are addressed by position in itemsLayout, so every index shifts after an insert,
        // move or delete.
        return editor.itemsLayout.getChildAt(i);
    }

    private static EditText rowTitle(SafeboxTemplateEditActivity editor, int i) {
        return (EditText) row(editor, i).findViewById(R.id.item_title);
    }

    private static void press(SafeboxTemplateEditActivity editor, int i, int button) {
        row(editor, i).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns once the editor finishes or any toast exists; an older toast would end the wait at
     * once, hence the ShadowToast.reset calls before later saves.
     */
    private static void save(SafeboxTemplateEditActivity editor) {
        editor.findViewById(R.id.topbar_save_button).performClick();
        TestSafe.waitFor(() -> editor.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    /**
     * Live groups are shown once each, in case-insensitive title order; entry 1 of the eight sort
     * choices stores order 1 and reverses the list.
     */
    @Test
    public void listShowsLiveTemplatesSortsAndOpensSettings() {
        SafeboxTemplatesListActivity list = openList();
        List<String> shown = names(list);
        assertEquals(liveGroups(), shown.size());
        List<String> sorted = new ArrayList<>(shown);
        sorted.sort(String::compareToIgnoreCase);
        assertEquals(sorted, shown);

        shadowOf(list).clickMenuItem(R.id.sort);
        assertEquals(8, alert().getListView().getAdapter().getCount());
        shadowOf(alert()).clickOnItem(1);
        assertEquals(1, (int) AppSettings.getGroupsSortOrder());
        sorted.sort((a, b) -> b.compareToIgnoreCase(a));
        assertEquals(sorted, names(list));

        shadowOf(list).clickMenuItem(R.id.settings);
        assertEquals(SafeboxPreferencesActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createTemplateWithFieldsAddedInsertedMovedHiddenAndDeleted() {
        SafeboxTemplatesListActivity list = openList();
        list.findViewById(R.id.topbar_add_button).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        // A new template is requested with groupId 0.
        assertEquals(0, add.getIntExtra("groupId", -1));
        SafeboxTemplateEditActivity editor = openEditor(add);

        // A save without a title is refused and the editor stays open.
        save(editor);
        assertEquals(editor.getString(R.string.forget_to_specify_template_title), TestSafe.toast());
        assertFalse(editor.isFinishing());

        ((EditText) editor.findViewById(R.id.group_title)).setText("Wifi");
        ((EditText) editor.findViewById(R.id.group_description)).setText("Network key");
        // Three empty rows are added; with only A and B titled, the save is refused for the empty
        // third.
        for (int i = 0; i < 3; i++) editor.findViewById(R.id.add_field_button).performClick();
        rowTitle(editor, 0).setText("A");
        rowTitle(editor, 1).setText("B");
        ShadowToast.reset();
        save(editor);
        assertEquals(editor.getString(R.string.field_name_cant_be_empty), TestSafe.toast());
        // Spinner position 5 is stored as type 6, one above the position, as "C/6/1" below
        // confirms.
        rowTitle(editor, 2).setText("C");
        ((Spinner) row(editor, 2).findViewById(R.id.item_type)).setSelection(5);

        press(editor, 2, R.id.insert_item_button);      // A B _ C
        rowTitle(editor, 2).setText("X");
        press(editor, 0, R.id.hide_item_button);        // A hidden
        press(editor, 3, R.id.up_item_button);          // A B C X
        settle();
        press(editor, 0, R.id.down_item_button);        // B A C X
        settle();
        press(editor, 0, R.id.delete_item_button);      // asks about B
        assertTrue(shadowOf(alert()).getMessage().toString().contains("\"B\""));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();                                       // A C X

        ShadowToast.reset();
        save(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        int id = groupId("Wifi");
        assertEquals("Network key", Template.getTemplate(id).getDescription());
        // A was hidden, so its visibility is 0 while C and X keep 1; X keeps spinner position 0
        // and so has type 1.
        assertEquals(List.of("A/1/0", "C/6/1", "X/1/1"), items(id));

        // The list refreshes only on the editor's result, which Robolectric does not deliver by
        // itself.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        assertTrue(names(list).contains("Wifi"));
    }

    /**
     * A card holding a value for the first item makes that item's deletion reach stored data.
     */
    @Test
    public void editTemplateSavesChangesOrderAndDeletions() {
        int web = groupId("Web login");
        List<String> before = items(web);
        Cursor c = Template.getItems(web, false);
        int firstItem = c.getInt(c.getColumnIndex("_id"));
        c.close();
        int card = Card.insertCard(new Card(web, 1));
        Template.insertValue(card, firstItem, cipher("me"), 1L, 0);

        SafeboxTemplatesListActivity list = openList();
        tapTemplate(list, "Web login", 0);
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(web, edit.getIntExtra("groupId", 0));
        SafeboxTemplateEditActivity editor = openEditor(edit);

        // One row per live item: the spinner position is the type minus one, and the hide button's
        // tag holds the visibility as text.
        assertEquals(before.size(), editor.itemsLayout.getChildCount());
        for (int i = 0; i < before.size(); i++) {
            String[] stored = before.get(i).split("/");
            assertEquals(stored[0], rowTitle(editor, i).getText().toString());
            assertEquals(Integer.parseInt(stored[1]) - 1, ((Spinner) row(editor, i).findViewById(R.id.item_type)).getSelectedItemPosition());
            assertEquals(stored[2], row(editor, i).findViewById(R.id.hide_item_button).getTag());
        }

        // For items i0 i1 i2 i3, deleting row 0 and then moving the new row 1 up gives i2 i1 i3,
        // and row 0, now i2, is renamed.
        press(editor, 0, R.id.delete_item_button);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        press(editor, 1, R.id.up_item_button);
        settle();
        rowTitle(editor, 0).setText("Renamed");
        save(editor);
        assertTrue(editor.isFinishing());

        // Rebuilds that order from the stored strings: subList drops i0, remove(1) takes i2 and
        // add puts it first, and then the title is swapped while "/type/visibility" is kept.
        List<String> expected = new ArrayList<>(before.subList(1, before.size()));
        expected.add(0, expected.remove(1));
        expected.set(0, "Renamed" + expected.get(0).substring(expected.get(0).indexOf('/')));
        assertEquals(expected, items(web));
        // The deleted item keeps its row with isdeleted 1, while the card's value for it is gone.
        Cursor item = SafeboxDatabase.getDatabase().rawQuery("select isdeleted from safebox_items where _id=?", new String[] {"" + firstItem});
        item.moveToFirst();
        assertEquals(1, item.getInt(0));
        item.close();
        assertNull(Template.getValue(card, firstItem));
    }

    @Test
    public void failedSaveKeepsTheEditorOpenAndSaysSo() {
        int web = groupId("Web login");
        SafeboxTemplateEditActivity editor = openEditor(new Intent().putExtra("groupId", web));
        // A write the database refuses, as on a full disk.
        SafeboxDatabase.getDatabase().execSQL("create trigger full before update on safebox_groups begin select raise(abort, 'full'); end");
        ((EditText) editor.findViewById(R.id.group_title)).setText("Web");
        // The trigger aborts every update of safebox_groups, so the title change fails; the editor
        // must stay open and show unknown_error.
        save(editor);
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.unknown_error), TestSafe.toast());

        // Dropping the first trigger lets the group update pass, so the second failure comes only
        // from inserting the new PIN field.
        SafeboxDatabase.getDatabase().execSQL("drop trigger full");
        SafeboxDatabase.getDatabase().execSQL("create trigger full before insert on safebox_items begin select raise(abort, 'full'); end");
        editor.findViewById(R.id.add_field_button).performClick();
        rowTitle(editor, editor.itemsLayout.getChildCount() - 1).setText("PIN");
        ShadowToast.reset();
        save(editor);
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.unknown_error), TestSafe.toast());
    }

    @Test
    public void editorForAMissingTemplateClosesAndIsDestroyedCleanly() {
        // groupId 9999 names no template, so create alone must already finish the editor, and
        // destroying it from that state must not throw.
        ActivityController<SafeboxTemplateEditActivity> editor = Robolectric.buildActivity(SafeboxTemplateEditActivity.class,
                new Intent().putExtra("groupId", 9999)).create();
        assertTrue(editor.get().isFinishing());
        editor.destroy();
    }

    @Test
    public void deleteTemplateAsksAndAsksAgainWhenCardsUseIt() {
        // Note has no cards and goes after one confirmation. Web login has a card, so its first
        // confirmation leads to a second dialog, and the template stays listed until that one is
        // accepted, after which none of its cards is active.
        int note = groupId("Note");
        int web = groupId("Web login");
        Card.insertCard(new Card(web, 1));
        SafeboxTemplatesListActivity list = openList();

        tapTemplate(list, "Note", 1);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(names(list).contains("Note"));
        assertEquals(0, groupId("Note"));
        // groupId no longer finds Note, but getTemplate still reads its row.
        assertEquals(note, Template.getTemplate(note).getId()); // the row stays, marked deleted

        tapTemplate(list, "Web login", 1);
        AlertDialog first = alert();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog second = alert();
        assertTrue(second != first && second.isShowing());
        assertTrue(names(list).contains("Web login"));
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(names(list).contains("Web login"));
        assertEquals(0, Card.countActiveCards(web));
    }

    @Test
    public void folderEditorChooserListsByTitleHighlightsAndTakesAway() {
        SafeboxFolderEditActivity folder = Robolectric.buildActivity(SafeboxFolderEditActivity.class,
                new Intent().putExtra("folderId", 1)).setup().get();
        int current = folder.folder.getTemplateId();
        assertTrue(current > 0);
        folder.findViewById(R.id.template_select_layout).performClick();
        AlertDialog chooser = alert();
        ListView rows = (ListView) chooser.findViewById(R.id.templates_list);
        ListAdapter adapter = rows.getAdapter();
        List<String> titles = new ArrayList<>();
        int highlighted = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, rows);
            titles.add(((TextView) v.findViewById(R.id.title)).getText().toString());
            // The chooser marks the folder's current template by giving its row a background,
            // which is how the test finds it.
            if (v.findViewById(R.id.root).getBackground() != null) highlighted = i;
        }
        assertEquals(liveGroups(), titles.size());
        assertEquals(Template.getTemplate(current).getTitle(), titles.get(highlighted));

        // Takes the next row, wrapping: with five rows and row 4 highlighted it picks row 0, so
        // the choice differs from the current template.
        int pick = (highlighted + 1) % titles.size();
        shadowOf(rows).performItemClick(pick);
        assertFalse(chooser.isShowing());
        assertEquals(groupId(titles.get(pick)), folder.folder.getTemplateId());
        assertEquals(titles.get(pick), ((TextView) folder.findViewById(R.id.template_title)).getText().toString());

        // Once a template is set, the chooser offers take_away, which resets the id to 0 and the
        // label to not_set.
        folder.findViewById(R.id.template_select_layout).performClick();
        View takeAway = alert().findViewById(R.id.take_away_button);
        assertEquals(View.VISIBLE, takeAway.getVisibility());
        takeAway.performClick();
        assertEquals(0, folder.folder.getTemplateId());
        assertEquals(folder.getString(R.string.not_set), ((TextView) folder.findViewById(R.id.template_title)).getText().toString());
    }

    @Test
    public void chooserListIsInTitleOrderIgnoringCase() {
        // Titles are inserted directly so the order is known: "Alpha" comes right before "alpha2",
        // its prefix once case is ignored, and both come before "beta".
        Template.insertGroup(100, 0, cipher("beta"), cipher(""), 1L, 1L, 0);
        Template.insertGroup(101, 0, cipher("Alpha"), cipher(""), 1L, 1L, 0);
        Template.insertGroup(102, 0, cipher("alpha2"), cipher(""), 1L, 1L, 0);
        // A one-element array lets the anonymous callback record the choice; it receives the group
        // id, 100 for beta, not the row position.
        int[] picked = {0};
        SafeboxTemplatesListActivity host = openList();
        new TemplateSelectorDialog(host, 0, false, new ItemCallback() {
            public void onAction() { }
            public void onTemplateSelected(int i) { picked[0] = i; }
        });
        ListView rows = (ListView) alert().findViewById(R.id.templates_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.title)).getText().toString());
        }
        List<String> sorted = new ArrayList<>(titles);
        sorted.sort(String::compareToIgnoreCase);
        assertEquals(sorted, titles);
        int beta = titles.indexOf("beta");
        assertEquals(titles.indexOf("alpha2") - 1, titles.indexOf("Alpha"));
        shadowOf(rows).performItemClick(beta);
        assertEquals(100, picked[0]);
    }

    @Test
    public void confirmFormSelectsTheFoldersTemplateOrAnotherAndNewCardsGetItsFields() {
        SafeboxFoldersListActivity folders = Robolectric.buildActivity(SafeboxFoldersListActivity.class,
                new Intent().putExtra("folderId", 1)).setup().get();
        int own = folders.currentFolder.getTemplateId();
        // Entry 1 of the add menu asks for confirmation and names the folder's template;
        // select_button starts the card editor with that groupId, and the new card gets one field
        // per live item.
        folders.findViewById(R.id.topbar_add_button).performClick();
        shadowOf(alert()).clickOnItem(1);                // create card
        AlertDialog confirm = alert();
        assertEquals(Template.getTemplate(own).getTitle(),
                ((TextView) confirm.findViewById(R.id.template_title)).getText().toString());
        confirm.findViewById(R.id.select_button).performClick();
        assertFalse(confirm.isShowing());
        Intent card = shadowOf(folders).getNextStartedActivityForResult().intent;
        assertEquals(own, card.getIntExtra("groupId", 0));
        SafeboxCardEditActivity editor = Robolectric.buildActivity(SafeboxCardEditActivity.class, card).setup().get();
        LinearLayout fields = (LinearLayout) editor.findViewById(R.id.items_layout);
        assertEquals(items(own).size(), fields.getChildCount());
        assertEquals(items(own).get(0).split("/")[0],
                ((TextView) fields.getChildAt(0).findViewById(R.id.item_title)).getText().toString());

        folders.findViewById(R.id.topbar_add_button).performClick();
        shadowOf(alert()).clickOnItem(1);
        // select_another_button replaces the confirmation with the chooser list, and picking Note
        // starts the card editor with Note's id.
        alert().findViewById(R.id.select_another_button).performClick();
        ListView rows = (ListView) alert().findViewById(R.id.templates_list);
        assertNotNull(rows);
        int note = groupId("Note");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("Note".equals(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.title)).getText().toString())) {
                shadowOf(rows).performItemClick(i);
            }
        }
        assertEquals(note, shadowOf(folders).getNextStartedActivityForResult().intent.getIntExtra("groupId", 0));
    }

    @Test
    public void groupAndItemsRoundTripThroughTheCipher() {
        byte[] title = cipher("Passport");
        Template.insertGroup(200, 7, title, cipher("Papers"), 1L, 2L, 0);
        Template.insertItem(300, 200, 1, cipher("Second"), 3, 0, 1L, 1L, 0);
        Template.insertItem(301, 200, 0, cipher("First"), 4, 1, 1L, 1L, 0);
        Template.insertItem(302, 200, 2, cipher("Gone"), 1, 1, 1L, 1L, 1);
        // The stored title blob must not contain the plain text.
        assertFalse(new String(title).contains("Passport"));

        Template t = Template.getTemplate(200);
        assertEquals("Passport", t.getTitle());
        assertEquals("Papers", t.getDescription());
        assertEquals(7, t.getIconId());
        // Items come back ordered by their third value, so First (0) precedes Second (1) despite
        // its higher id, and Gone, stored with a final 1, is left out.
        assertEquals(List.of("First/4/1", "Second/3/0"), items(200));
    }
}
