/*
 * Drives the attached-file screens, the file chooser and the text editor through Robolectric, with
 * TestSafe.create or TestSafe.host run at the start of each test. Small helpers click buttons on
 * the latest alert dialog, pick chooser rows by name and save a start folder in preferences. On
 * top of them, attach and export walk the whole flow from choosing a file to writing it back out.
 * The tests check payload bytes on disk against the stored-file header, the result codes of
 * BackupTask and RestoreTask, toasts, the chooser's listing order and the editor's size limit.
 */
package com.calbetro.safebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.BackupTask;
import com.calbetro.safebox.utils.RestoreTask;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.utils.FileEntry;
import com.calbetro.utils.FileSelector;
import com.calbetro.utils.FileSelectorCallback;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Attached files: attach, view, open elsewhere, export, edit, delete; the chooser; the text editor. */
@RunWith(RobolectricTestRunner.class)
public class AttachedFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These are the bytes every stored payload must start with; the attach test compares them with
     * the start of the file on disk.
     */
    private static final byte[] HEADER = "[com.calbetro.SafeBox Encrypted File]".getBytes();

    /**
     * The latest AlertDialog shown is treated by every helper as the one on screen, so a helper
     * must run after the dialog it needs has opened.
     */
    private static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        alert().getButton(button).performClick();
        TestSafe.waitFor(() -> true);
    }

    private static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestSafe.waitFor(() -> true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Names are read from the adapter in row order, so comparisons also check the order: ".."
     * first, then folders, then files.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((FileEntry) list.getAdapter().getItem(i)).name);
        return out;
    }

    /** Taps (or long-presses) the named row of a chooser. */
    private static void choose(ListView list, String name, boolean longPress) {
        // Example: ".." in the list [.., sub, a.txt] gives index 0. A name that is not listed
        // fails the test with "<name> not listed" before any click.
        int i = names(list).indexOf(name);
        assertTrue(name + " not listed", i >= 0);
        // A long press calls the listener directly, with a null view and both the position and the
        // id set to the index.
        if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        else list.performItemClick(null, i, i);
        TestSafe.waitFor(() -> true);
    }

    private static ListView chooser() {
        return alert().findViewById(R.id.files_list);
    }

    private static void rememberFolder(File dir) {
        // commit writes synchronously, so the folder is saved before the chooser opens and reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("fileselector_root_folder", dir.getPath()).commit();
    }

    /**
     * Writes the bytes, replacing any existing file of that name, and returns the file.
     */
    private static File write(File dir, String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    /** "+" → file: picks f with the chooser, saves with its name as title; returns the new id. */
    private static int attach(File f, boolean destroyOriginal) {
        // The chooser opens in the file's own folder, so the row can be picked by its bare name.
        rememberFolder(f.getParentFile());
        SafeboxFileEditActivity edit = Robolectric.buildActivity(SafeboxFileEditActivity.class,
                new Intent().putExtra("folderId", 1)).setup().get();
        // Item 1 of the source question opens the file chooser. Item 0 starts the gallery pick, as
        // the gallery test shows.
        shadowOf(alert()).clickOnItem(1);
        choose(chooser(), f.getName(), false);
        assertEquals(f.getName(), text(edit, R.id.file_title));
        edit.findViewById(R.id.topbar_save_button).performClick();
        // The question after saving decides the original's fate: the positive button destroys it
        // and the negative button keeps it.
        press(destroyOriginal ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        TestSafe.waitFor(edit::isFinishing);
        // A result intent without newFileId makes this 0.
        return shadowOf(edit).getResultIntent().getIntExtra("newFileId", 0);
    }

    /**
     * Builds and fully sets up the view screen for the given id. A deleted id makes it finish at
     * once, as the delete test shows.
     */
    private static SafeboxFileViewActivity view(int id) {
        return Robolectric.buildActivity(SafeboxFileViewActivity.class, new Intent().putExtra("fileId", id)).setup().get();
    }

    /** Restore from the view into the subfolder "out" of the original folder; answers yes to an overwrite; checks the toast. */
    private static File export(int id, int toast) {
        SafeboxFileViewActivity view = view(id);
        view.findViewById(R.id.topbar_restore_button).performClick();
        // Pressing the positive button of the first dialog opens the folder chooser, which must
        // list a subfolder named out.
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog dirChooser = alert();
        choose(chooser(), "out", false);
        click(dirChooser, R.id.ok_button);
        AlertDialog nameDialog = alert();
        // The target is read from the name field before OK is clicked, because the overwrite
        // question only appears when that file already exists.
        File out = new File(view.file.getOriginalDir(), "out/" + ((EditText) nameDialog.findViewById(R.id.filename)).getText());
        boolean exists = out.exists();
        click(nameDialog, R.id.ok_button);
        if (exists) {
            assertEquals(view.getString(R.string.file_overwrite_question), shadowOf(alert()).getMessage().toString());
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // The export counts as done once the view's locked flag is false; only then is the toast
        // read.
        TestSafe.waitFor(() -> !view.locked);
        assertEquals(view.getString(toast), TestSafe.toast());
        return out;
    }

    @Test
    public void attachEncryptsInBlocksAndExportGivesTheSameBytes() throws Exception {
        TestSafe.create();
        Random random = new Random(6);
        // Two sizes make the full round trip: 1000 bytes and 1536 × 1024 = 1572864 bytes. The
        // fixed seed 6 makes the data repeatable.
        for (int size : new int[] {1000, 1536 * 1024}) {
            byte[] data = new byte[size];
            random.nextBytes(data);
            File src = write(tmp.newFolder(), "data.bin", data);
            int id = attach(src, false);
            assertTrue(src.exists());

            SafeboxFile stored = SafeboxFile.loadFile(id);
            assertEquals(1, stored.getFolderId());
            assertEquals(size, stored.getFileSize());
            // Only the leading HEADER bytes are compared here; the content is checked later
            // through export.
            byte[] payload = Files.readAllBytes(new File(AppSettings.getDbFilesDir(), stored.getFileUuid().toString()).toPath());
            assertArrayEquals(HEADER, Arrays.copyOf(payload, HEADER.length));

            new File(src.getParentFile(), "out").mkdir();
            // Writing a data.bin into out beforehand forces the overwrite question, which export
            // answers with yes.
            write(new File(src.getParentFile(), "out"), "data.bin", "old".getBytes());
            assertArrayEquals(data, Files.readAllBytes(export(id, R.string.file_successfully_created).toPath()));
        }
    }

    @Test
    public void exportOfAStoredFileCutShortSaysItCantBeRead() throws Exception {
        TestSafe.create();
        File src = write(tmp.newFolder(), "data.bin", new byte[1000]);
        new File(src.getParentFile(), "out").mkdir();
        int id = attach(src, false);
        File payload = new File(AppSettings.getDbFilesDir(), SafeboxFile.loadFile(id).getFileUuid().toString());
        // The stored payload loses its last 10 bytes, and the export must then fail with
        // cant_read_file_from_db.
        Files.write(payload.toPath(), Arrays.copyOf(Files.readAllBytes(payload.toPath()), (int) payload.length() - 10));
        export(id, R.string.cant_read_file_from_db);
    }

    @Test
    public void restoreOfABackupCutShortLeavesTheAttachedFilesReadable() throws Exception {
        TestSafe.create();
        byte[] data = new byte[20000];
        new Random(12).nextBytes(data);
        File src = write(tmp.newFolder(), "scan.bin", data);
        new File(src.getParentFile(), "out").mkdir();
        int id = attach(src, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File backup = new File(AppSettings.getBackupDir(), "cut.sbb");
        int[] code = {-1};
        // Only the code from BackupTask is kept, and -1 marks it as not yet reported.
        new BackupTask(activity, backup, true, (c, s) -> code[0] = c).execute();
        TestSafe.waitFor(() -> code[0] >= 0);
        byte[] whole = Files.readAllBytes(backup.toPath());
        Files.write(backup.toPath(), Arrays.copyOf(whole, whole.length - 10000)); // cut inside the file section
        code[0] = -1;
        new RestoreTask(activity, backup, c -> code[0] = c).execute();
        TestSafe.waitFor(() -> code[0] >= 0);
        // With 20000 bytes stored, cutting 10000 makes readFully run out inside the file section,
        // which RestoreTask reports as 3.
        assertEquals(3, code[0]);
        // The export still gives the original bytes, so the failed restore left the stored file
        // and its row in place.
        assertArrayEquals(data, Files.readAllBytes(export(id, R.string.file_successfully_created).toPath()));
    }

    @Test
    public void attachCanDestroyTheOriginalAndWarnsOfAMissingTitleOrFile() throws Exception {
        TestSafe.create();
        File src = write(tmp.newFolder(), "secret.txt", "plain".getBytes());
        // Answering yes removes the source file once the attach has succeeded.
        assertTrue(SafeboxFile.loadFile(attach(src, true)) != null);
        assertFalse(src.exists());

        SafeboxFileEditActivity edit = Robolectric.buildActivity(SafeboxFileEditActivity.class).setup().get();
        // The source question that opens with the screen is dismissed, so the save runs with
        // neither a title nor a file.
        alert().dismiss();
        edit.findViewById(R.id.topbar_save_button).performClick();
        // The missing title is reported first. Only once a title is set does the missing file get
        // its own toast, and the screen stays open.
        assertEquals(edit.getString(R.string.forget_to_specify_file_name), TestSafe.toast());
        ((EditText) edit.findViewById(R.id.file_title)).setText("title");
        edit.findViewById(R.id.topbar_save_button).performClick();
        assertEquals(edit.getString(R.string.forget_to_select_file), TestSafe.toast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void viewShowsTheDetailsAndOpensATempCopyInAnotherApp() throws Exception {
        TestSafe.create();
        // The png mapping is added to the shadowed MIME map so that the view can show image/png.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File png = new File(tmp.newFolder(), "pic.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] data = Files.readAllBytes(png.toPath());
        SafeboxFileViewActivity view = view(attach(png, false));

        assertEquals("pic.png", text(view, R.id.file_title));
        assertEquals("pic.png", text(view, R.id.file_name));
        assertEquals("image/png", text(view, R.id.file_mimetype));
        assertEquals(AppSettings.formatSize(data.length), text(view, R.id.file_size));
        assertEquals(view.file.getFileUuid().toString(), text(view, R.id.file_uuid));
        // A 40 × 30 image has 1200 pixels, which is 0.0012 megapixels and shows as 0.0 with one
        // decimal.
        assertEquals("40x30 (0.0Mpx)", text(view, R.id.file_resolution));
        assertEquals(png.getParent(), text(view, R.id.file_dir));
        assertEquals(AppSettings.formatSize(view.file.getTotalSize()), text(view, R.id.occupied_space));

        view.findViewById(R.id.topbar_view_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestSafe.waitFor(() -> !view.locked);
        // The opened copy must hold the original plain bytes, not the stored payload with its
        // header.
        ShadowActivity.IntentForResult open = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, open.intent.getAction());
        assertEquals("image/png", open.intent.getType());
        File temp = new File(open.intent.getData().getPath());
        assertEquals(AppSettings.getTempDir().getAbsolutePath(), temp.getParent());
        assertTrue(temp.getName().endsWith(".png"));
        assertArrayEquals(data, Files.readAllBytes(temp.toPath()));

        // When the other app returns, the view drops tempFile and deletes the copy.
        shadowOf(view).receiveResult(open.intent, Activity.RESULT_OK, null);
        TestSafe.waitFor(() -> view.tempFile == null);
        assertFalse(temp.exists());
    }

    @Test
    public void editFromTheViewThenDeleteMarksTheRowAndRemovesThePayload() throws Exception {
        TestSafe.create();
        int id = attach(write(tmp.newFolder(), "a.bin", new byte[] {1, 2, 3}), false);
        SafeboxFileViewActivity view = view(id);
        view.findViewById(R.id.topbar_edit_button).performClick();
        // The edit screen is started for a result, and that result is fed back to the view by hand
        // below.
        Intent editIntent = shadowOf(view).getNextStartedActivityForResult().intent;
        SafeboxFileEditActivity edit = Robolectric.buildActivity(SafeboxFileEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.file_title)).setText("renamed");
        ((EditText) edit.findViewById(R.id.file_description)).setText("about it");
        edit.findViewById(R.id.topbar_save_button).performClick();
        TestSafe.waitFor(edit::isFinishing);
        shadowOf(view).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("renamed", text(view, R.id.file_title));
        assertEquals("about it", text(view, R.id.file_description));

        File payload = new File(AppSettings.getDbFilesDir(), view.file.getFileUuid().toString());
        assertTrue(payload.exists());
        SafeboxFile.deleteFile(id);
        assertNull(SafeboxFile.loadFile(id));
        assertFalse(payload.exists());
        // The raw query reads the row directly, because loadFile returns null for it now.
        Cursor c = SafeboxDatabase.getDatabase().rawQuery("SELECT isdeleted FROM safebox_files WHERE _id=?", new String[] {String.valueOf(id)});
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();

        // The deleted entry can't be viewed or edited any more: both screens say so and close.
        view = view(id);
        assertTrue(view.isFinishing());
        assertEquals(view.getString(R.string.cant_read_file_from_db), TestSafe.toast());
        // Reusing the old edit intent shows that the edit screen also refuses the deleted id.
        edit = Robolectric.buildActivity(SafeboxFileEditActivity.class, editIntent).setup().get();
        assertTrue(edit.isFinishing());
    }

    /** The gallery: one row for the path the uri names, _data in column 1, as a database cursor. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // An in-memory database builds the cursor, so the path can be bound as a parameter.
            return SQLiteDatabase.create(null).rawQuery("SELECT 1 AS _id, ? AS _data", new String[] {uri.getPath()});
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void imageFromTheGalleryIsAttachedAndLeavesNoClosedCursorToRequery() throws Exception {
        TestSafe.create();
        File png = write(tmp.newFolder(), "pic.png", new byte[] {1, 2, 3});
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        SafeboxFileEditActivity edit = Robolectric.buildActivity(SafeboxFileEditActivity.class, new Intent().putExtra("folderId", 1)).setup().get();
        shadowOf(alert()).clickOnItem(0);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The uri's path is the file's own path, and Gallery hands it back as _data.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + png.getPath())));
        assertEquals("pic.png", text(edit, R.id.file_title));
        // A device requeries the cursors an activity manages when it comes back to the screen, and a
        // closed one then throws; the host keeps the list without requerying, so the list is checked.
        for (Cursor c : shadowOf(edit).getManagedCursors()) assertFalse(c.isClosed());
    }

    @Test
    public void destroyFileTaskLeavesNoFile() throws Exception {
        TestSafe.create();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File root = tmp.newFolder();
        // The tree has a top-level file and a file inside a subfolder, so the task has to clear
        // nested entries too.
        write(root, "one", new byte[10000]);
        File sub = new File(root, "sub");
        sub.mkdir();
        File inner = write(sub, "two", new byte[] {7});
        boolean[] done = new boolean[1];
        // The task gets the folder and its current names, and done is set by its completion
        // callback.
        new DestroyFileTask(activity, root, root.list(), () -> done[0] = true).execute();
        TestSafe.waitFor(() -> done[0]);
        assertEquals(0, root.list().length);
        assertFalse(inner.exists());
    }

    @Test
    public void chooserBrowsesRemembersRenamesAndDeletes() throws Exception {
        TestSafe.host();
        File dir = tmp.newFolder("docs");
        new File(dir, "sub").mkdir();
        write(dir, "a.txt", new byte[1]);
        // b.bin is written only to check that the filter hides it.
        write(dir, "e.txt", new byte[1]);
        write(dir, "b.bin", new byte[1]);
        rememberFolder(dir);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File[] got = new File[1];
        FileSelectorCallback callback = new FileSelectorCallback() {
            public void onCancelled() {
            }

            public void onFileSelected(File file) {
                got[0] = file;
            }
        };

        // The last argument is a name filter: only names ending in .txt are shown, so b.bin is
        // absent while folders and .. stay.
        new FileSelector(activity, "pick", callback, null, ".+\\.txt$");
        AlertDialog dialog = alert();
        ListView list = chooser();
        assertEquals(Arrays.asList("..", "sub", "a.txt", "e.txt"), names(list));
        choose(list, "..", false);
        // After "..", the path label shows the canonical parent folder, and choosing docs goes
        // back in.
        assertEquals(dir.getParentFile().getCanonicalPath(), ((TextView) dialog.findViewById(R.id.path)).getText().toString());
        choose(list, "docs", false);

        choose(list, "a.txt", true);
        // In the long-press menu, item 0 renames and item 1 deletes.
        shadowOf(alert()).clickOnItem(0);
        AlertDialog rename = alert();
        EditText name = rename.findViewById(R.id.filename);
        assertEquals("a.txt", name.getText().toString());
        name.setText("c.txt");
        click(rename, R.id.ok_button);
        assertTrue(new File(dir, "c.txt").exists());
        // The list is refreshed after the rename, with c.txt in place of a.txt.
        assertEquals(Arrays.asList("..", "sub", "c.txt", "e.txt"), names(list));
        choose(list, "c.txt", true);
        shadowOf(alert()).clickOnItem(1);
        assertFalse(new File(dir, "c.txt").exists());
        assertEquals(Arrays.asList("..", "sub", "e.txt"), names(list));

        choose(list, "e.txt", false);
        // A short tap on a file passes the canonical file to onFileSelected.
        assertEquals(new File(dir, "e.txt").getCanonicalFile(), got[0]);

        // Without the filter argument only .. and folders are listed. OK returns the folder now
        // shown, and that folder is also saved as the start folder.
        new FileSelector(activity, "dir", callback, null);
        dialog = alert();
        assertEquals(Arrays.asList("..", "sub"), names(chooser()));
        choose(chooser(), "sub", false);
        click(dialog, R.id.ok_button);
        assertEquals(new File(dir, "sub").getCanonicalFile(), got[0]);
        assertEquals(got[0].getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("fileselector_root_folder", null));
    }

    @Test
    public void chooserKeepsAFolderItCannotDelete() throws Exception {
        TestSafe.host();
        File full = tmp.newFolder("docs", "full");
        write(full, "a.txt", new byte[1]);
        rememberFolder(full.getParentFile());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null callback is enough here because this test only deletes and never picks.
        new FileSelector(activity, "dir", null, null);
        ListView list = chooser();
        choose(list, "full", true);
        // The folder full still holds a.txt, so the delete cannot remove it.
        shadowOf(alert()).clickOnItem(1);
        assertTrue(full.exists());
        assertEquals(activity.getString(R.string.unknown_error), TestSafe.toast());
        assertEquals(Arrays.asList("..", "full"), names(list));
    }

    @Test
    public void textEditorSizesWrapsLoadsATextFileUpToTheLimitAndHandsTheTextBack() throws Exception {
        TestSafe.host();
        File dir = tmp.newFolder();
        // 204800 bytes equals the load limit and loads, while 204801 is one byte over and is
        // refused with file_size_too_large.
        byte[] limit = new byte[204800];
        Arrays.fill(limit, (byte) 'a');
        write(dir, "limit.txt", limit);
        write(dir, "over.txt", new byte[204801]);
        rememberFolder(dir);
        SafeboxTexteditorActivity editor = Robolectric.buildActivity(SafeboxTexteditorActivity.class,
                new Intent().putExtra("text", "first").putExtra("mode", 1)).setup().get();
        assertEquals("first", editor.editText.getText().toString());

        editor.findViewById(R.id.topbar_size_button).performClick();
        // Size choice 0 is saved as the font size index and applied from the first entry of
        // textedit_font_sizes.
        shadowOf(alert()).clickOnItem(0);
        assertEquals(0, AppSettings.getTextEditFontSizeIndex().intValue());
        assertEquals(Float.parseFloat(editor.getResources().getStringArray(R.array.textedit_font_sizes)[0]),
                editor.editText.getTextSize(), 0.01f);

        // Wrapping starts on, and the wrap button turns horizontal scrolling on.
        assertFalse(editor.editText.getHorizontallyScrolling());
        editor.findViewById(R.id.topbar_wrap_button).performClick();
        assertTrue(editor.editText.getHorizontallyScrolling());

        shadowOf(editor).clickMenuItem(R.id.load_to_field);
        choose(chooser(), "over.txt", false);
        assertEquals(editor.getString(R.string.file_size_too_large),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_message)).getText().toString());
        // The refused file leaves the earlier text in place.
        assertEquals("first", editor.editText.getText().toString());
        shadowOf(editor).clickMenuItem(R.id.load_to_field);
        choose(chooser(), "limit.txt", false);
        assertEquals(new String(limit), editor.editText.getText().toString());

        editor.findViewById(R.id.topbar_ok_button).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // OK finishes with RESULT_OK and hands the current text back in the text extra.
        assertEquals(new String(limit), shadowOf(editor).getResultIntent().getStringExtra("text"));
    }
}
