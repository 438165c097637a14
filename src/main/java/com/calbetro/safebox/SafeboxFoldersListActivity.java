/*
 * Shows the contents of one safebox folder: its subfolders, cards and files, read from the
 * encrypted database, decrypted, and fed to a FolderAdapter through the shared folderItems list.
 * Every move between folders goes through showFoldersList, which saves the scroll position of the
 * folder being left, rebuilds the list with readFoldersList and posts a ScrollRestoreRunnable.
 * These moves come from item clicks, back presses, activity results and onResume. An item whose
 * type and id match what is cut to the clipboard panel is left out of the list. A lock timer
 * starts in onPause and is cancelled in onResume and onDestroy.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.FileItem;
import com.calbetro.safebox.utils.FolderAdapter;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.utils.VibrationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SafeboxFoldersListActivity extends ListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    AlertDialog.Builder dialogBuilder;
    /**
     * Holds the item cut by the user; readClipboard gives the type and id that readFoldersList
     * uses to leave that item out of the list.
     */
    com.calbetro.safebox.utils.ClipboardPanel clipboardPanel = null;
    /**
     * The folder being shown; readFoldersList replaces it on each move, and showFoldersList reads
     * its id before that happens.
     */
    com.calbetro.safebox.utils.SafeboxFolder currentFolder = null;
    /**
     * Per-folder scroll positions held only in memory, under the keys "index" plus folder id and
     * "top" plus folder id.
     */
    Bundle scrollState = null;
    private BroadcastReceiver lockReceiver = null;
    private FolderAdapter adapter;
    /**
     * The same list instance is handed to the adapter in onCreate, so it is cleared and refilled
     * in place rather than replaced.
     */
    private ArrayList folderItems;
    private TextView pathText;
    private View pathContainer;
    private View contentLayout;

    private void showCreateMenu() {
        com.calbetro.utils.ActionMenu createMenu = new com.calbetro.utils.ActionMenu(this);
        createMenu.setPlusIcon();
        // The numbers 3, 4 and 5 tag the folder, card and file entries for CreateMenuListener.
        createMenu.addItem(getResources(), R.string.create_folder, R.drawable.ic_menu_folder_add, 3);
        createMenu.addItem(getResources(), R.string.create_card, R.drawable.ic_menu_card_add, 4);
        createMenu.addItem(getResources(), R.string.create_file, R.drawable.ic_menu_file_add, 5);
        createMenu.setCallback(new CreateMenuListener(this));
        createMenu.buildDialog(getResources().getString(R.string.create)).show();
    }

    final void showFoldersList(int folderId) {
        Logger.logIfEnabled("SafeboxFoldersListActivity.showFoldersList(): folderId=" + folderId);
        // The key uses the id of the folder being left, so it must be written before
        // readFoldersList replaces currentFolder. For example, leaving folder 7 with item 12 at
        // the top stores index7 = 12.
        scrollState.putInt("index" + currentFolder.getFolderId(), getListView().getFirstVisiblePosition());
        // Pixel offset of the first visible row, or 0 when the list has no rows.
        scrollState.putInt("top" + currentFolder.getFolderId(), getListView().getChildAt(0) != null ? getListView().getChildAt(0).getTop() : 0);
        readFoldersList(folderId);
        // The list is hidden while its data changes; the restore is posted so it runs on a later
        // UI-thread pass, after notifyDataSetChanged.
        getListView().setVisibility(View.INVISIBLE);
        getListView().destroyDrawingCache();
        ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
        contentLayout.post(new ScrollRestoreRunnable(this));
    }

    /**
     * If the temp directory is missing or empty, the activity finishes and SafeboxActivity is
     * brought back with finishFlag and FLAG_ACTIVITY_CLEAR_TOP. Otherwise DestroyFileTask handles
     * every entry in the directory, and ReturnToMainHandler then takes over.
     */
    final void clearTemp() {
        Logger.logIfEnabled("SafeboxFoldersListActivity.ClearTemp()");
        File tempDir = com.calbetro.safebox.utils.AppSettings.getTempDir();
        if (tempDir == null || tempDir.list().length <= 0) {
            finish();
            startActivity(new Intent(getApplicationContext(), SafeboxActivity.class).putExtra("finishFlag", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            new DestroyFileTask(this, com.calbetro.safebox.utils.AppSettings.getTempDir(), com.calbetro.safebox.utils.AppSettings.getTempDir().list(), new ReturnToMainHandler(this)).execute();
        }
    }

    /**
     * Rebuilds folderItems in a fixed order: subfolders, then cards, then files. With
     * folders-first on, the subfolder group is sorted on its own and the cards and files are
     * sorted together, so subfolders stay on top. With it off, the whole list is sorted once at
     * the end.
     */
    private void readFoldersList(int folderId) {
        Logger.logIfEnabled("SafeboxFoldersListActivity.readFoldersList(): folderId=" + folderId);
        currentFolder = com.calbetro.safebox.utils.SafeboxFolder.loadFolder(folderId);

        if (currentFolder.getFolderId() == 0) {
            ((TextView) findViewById(R.id.topbar_title)).setText(getResources().getString(R.string.safebox_title));
        } else {
            ((TextView) findViewById(R.id.topbar_title)).setText(currentFolder.getTitle());
        }
        // Thumbnails of the outgoing items are recycled before the list is cleared, because those
        // FileItems are dropped and their bitmaps are not drawn again.
        Bitmap bitmap;
        for (FileItem fileItem : (ArrayList<FileItem>) folderItems) {
            if ((bitmap = fileItem.getThumbnail()) != null) {
                bitmap.recycle();
            }
        }
        System.gc();
        this.folderItems.clear();
        // The path bar appears only inside a subfolder and only when the setting is on; at the
        // root it is hidden.
        if (currentFolder.getFolderId() > 0 && com.calbetro.safebox.utils.AppSettings.isShowFolderPath()) {
            if (this.pathContainer.getVisibility() == View.GONE) {
                this.pathContainer.setVisibility(View.VISIBLE);
            }
            pathText.setText(com.calbetro.safebox.utils.SafeboxFolder.getFolderName(currentFolder.getFolderId()));

        } else if (this.pathContainer.getVisibility() == View.VISIBLE) {
            this.pathContainer.setVisibility(View.GONE);
        }

        // The sort mode is read from settings on every rebuild, so a change made in preferences
        // takes effect on the next load.
        adapter.setSortMode(com.calbetro.safebox.utils.AppSettings.getFoldersSortOrder());

        ArrayList fileItems = new ArrayList();
        // Read once, then used by all three loops below.
        com.calbetro.safebox.utils.ActionMessage clipData = clipboardPanel.readClipboard();
        int parentId = currentFolder.getFolderId();
        Logger.logIfEnabled("SafeboxFolder.getChildFolders(): parentId=" + parentId);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("safebox_folders");
        // Selects rows that are not deleted and whose parent_id equals the current folder; the id
        // is bound as a string argument.
        Cursor c = queryBuilder.query(com.calbetro.safebox.utils.SafeboxDatabase.getDatabase(), null, "isdeleted=0 and parent_id=?",
                new String[]{String.valueOf(parentId)}, null, null, null);
        c.moveToFirst();
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            int id = c.getInt(c.getColumnIndex("_id"));
            // skip the folder that is currently cut to the clipboard
            if (clipData.getType() != 1 || clipData.getId() != id) {
                // Thumbnail, title and description are stored encrypted and decrypted row by row;
                // a folder's size is passed as 0.
                fileItems.add(new FileItem(1, id,
                        c.getInt(c.getColumnIndex("icon_id")), com.calbetro.safebox.utils.SafeboxDatabase.getCipher().decryptBytes(c.getBlob(c.getColumnIndex("thumbnail"))),
                        com.calbetro.safebox.utils.SafeboxDatabase.getCipher().decryptToString(c.getBlob(c.getColumnIndex("title"))),
                        com.calbetro.safebox.utils.SafeboxDatabase.getCipher().decryptToString(c.getBlob(c.getColumnIndex("description"))),
                        0L, c.getLong(c.getColumnIndex("created")), c.getLong(c.getColumnIndex("modified"))
                ));
            }
            c.moveToNext();
        }

        c.close();
        // sort result
        if (com.calbetro.safebox.utils.AppSettings.isFoldersFirst()) {
            // Sorting the subfolders alone keeps them ahead of the cards and files added later.
            Collections.sort(fileItems, adapter.comparator);
        }
        this.folderItems.addAll(fileItems);
        // The same temporary list is reused for cards and files, so it must be empty before they
        // are added.
        fileItems.clear();

        c = com.calbetro.safebox.utils.Card.getCardsInFolder(currentFolder.getFolderId());
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            int id = c.getInt(c.getColumnIndex("_id"));
            // A card is left out only when the clipboard type is 2 or 3 and its id equals this
            // card's id. For example, clip type 3 with id 5 hides card 5, but clip type 4 with id
            // 5 does not.
            if (clipData.getType() != 2 &&
                    clipData.getType() != 3 || clipData.getId() != id) {

                // Files linked to this card, found by passing the card id as the shortcut folder.
                Cursor shortcuts = com.calbetro.safebox.utils.SafeboxFile.queryByShortcutFolder(id);
                int fileCount = 0;
                long fileSize = 0L;
                while (fileCount < shortcuts.getCount()) {
                    // Each linked row adds its plain size column plus its decrypted file_size text
                    // parsed as an Integer; text that is not a number throws
                    // NumberFormatException.
                    fileSize += shortcuts.getLong(shortcuts.getColumnIndex("size")) + Integer.valueOf(com.calbetro.safebox.utils.SafeboxDatabase.getCipher().decryptToString(shortcuts.getBlob(shortcuts.getColumnIndex("file_size")))).intValue();
                    fileCount++;
                    shortcuts.moveToNext();
                }


                // The card becomes type 3 when its linked files add up to more than 0 and type 2
                // otherwise. Its listed size is that total plus the card's own size. For example,
                // one link with size 100 and file_size "20" on a card of size 10 gives type 3 and
                // size 130.
                fileItems.add(new FileItem(
                        fileSize > 0L ? 3 : 2, id,
                        c.getInt(c.getColumnIndex("icon_id")), com.calbetro.safebox.utils.SafeboxDatabase.getCipher().decryptBytes(c.getBlob(c.getColumnIndex("thumbnail"))),
                        com.calbetro.safebox.utils.SafeboxDatabase.getCipher().decryptToString(c.getBlob(c.getColumnIndex("title"))),
                        com.calbetro.safebox.utils.SafeboxDatabase.getCipher().decryptToString(c.getBlob(c.getColumnIndex("description"))),
                        fileSize + c.getLong(c.getColumnIndex("size")),
                        c.getLong(c.getColumnIndex("created")), c.getLong(c.getColumnIndex("modified"))
                ));

                shortcuts.close();
            }
            c.moveToNext();
        }

        c.close();

        // Files in this folder become type 4 items, with size worked out the same way as for
        // linked files.
        c = com.calbetro.safebox.utils.SafeboxFile.queryByFolder(currentFolder.getFolderId());
        c.moveToFirst();

        for (int i = 0; i < c.getCount(); i++) {
            int id = c.getInt(c.getColumnIndex("_id"));
            if (clipData.getType() != 4 ||
                    clipData.getId() != id) {
                fileItems.add(new FileItem(4, id,
                        c.getInt(c.getColumnIndex("icon_id")), com.calbetro.safebox.utils.SafeboxDatabase.getCipher().decryptBytes(c.getBlob(c.getColumnIndex("thumbnail"))),
                        com.calbetro.safebox.utils.SafeboxDatabase.getCipher().decryptToString(c.getBlob(c.getColumnIndex("title"))),
                        com.calbetro.safebox.utils.SafeboxDatabase.getCipher().decryptToString(c.getBlob(c.getColumnIndex("description"))),
                        (c.getLong(c.getColumnIndex("size"))) + Integer.valueOf(com.calbetro.safebox.utils.SafeboxDatabase.getCipher().decryptToString(c.getBlob(c.getColumnIndex("file_size")))).intValue(),
                        c.getLong(c.getColumnIndex("created")), c.getLong(c.getColumnIndex("modified"))
                ));
            }
            c.moveToNext();
        }


        c.close();

        // Cards and files are sorted as one group.
        if (com.calbetro.safebox.utils.AppSettings.isFoldersFirst()) {
            Collections.sort(fileItems, adapter.comparator);
        }

        this.folderItems.addAll(fileItems);
        // With folders-first off, the whole list is sorted together, so subfolders mix with cards
        // and files.
        if (!com.calbetro.safebox.utils.AppSettings.isFoldersFirst()) Collections.sort(folderItems, adapter.comparator);
        // "up" entry at the top of a subfolder
        if (currentFolder.getFolderId() > 0 && com.calbetro.safebox.utils.AppSettings.isShowFolderUp()) {
            // Type 0 with id 0 is the "up" entry. It is inserted at index 0, after the lists are
            // filled and sorted.
            this.folderItems.add(0, new FileItem(0, 0, 0, null, "", "", 0L, 0L, 0L));
        }

    }

    static void showTemplateSelector(SafeboxFoldersListActivity activity) {
        // Opens the template selector with the current folder's template id.
        new com.calbetro.safebox.utils.TemplateSelectorDialog(activity, activity.currentFolder.getTemplateId(), false, new TemplateSelectHandler(activity));
    }

    /**
     * Request code 1 is used by the file viewer, the card viewer and preferences. A result with a
     * positive newId opens that folder; any other result reloads the current folder. The clipboard
     * panel is refreshed afterwards.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.logIfEnabled("SafeboxFoldersListActivity.onActivityResult() requestCode=" + requestCode + " resultCode=" + resultCode);
        if (requestCode == 1) {
            if (data != null) {
                int folderId;
                if ((folderId = data.getIntExtra("newId", 0)) > 0) {
                    showFoldersList(folderId);
                } else
                    showFoldersList(currentFolder.getFolderId());
            } else
                showFoldersList(currentFolder.getFolderId());
            clipboardPanel.refresh();
        }

    }

    public void onBackPressed() {
        // Inside a subfolder, and when the folder back-button setting is 0, Back moves up to the
        // parent. Otherwise it leaves the safe, asking first when close confirmation is on.
        if (currentFolder.getFolderId() > 0 && com.calbetro.safebox.utils.AppSettings.getFolderBackButton().intValue() == 0) {
            showFoldersList(currentFolder.getParentId());
        } else if (com.calbetro.safebox.utils.AppSettings.isCloseConfirm()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setIcon(R.drawable.ic_dialog_question);
            builder.setTitle(R.string.confirmation);
            builder.setMessage(R.string.are_you_sure_to_close_safe);
            builder.setPositiveButton(R.string.yes, new ConfirmCloseListener(this));
            builder.setNegativeButton(R.string.no, new CancelCloseListener(this));
            builder.show();
        } else
            clearTemp();
    }

    /**
     * Every click vibrates first, then the add button opens the create menu and the search button
     * starts a search.
     */
    public void onClick(View view) {
        Logger.logIfEnabled("SafeboxFoldersListActivity.onClick()");
        VibrationHelper.vibrateShort(getApplicationContext());
        switch (view.getId()) {
            case R.id.topbar_add_button:
                showCreateMenu();
                break;
            case R.id.topbar_search_button:
                onSearchRequested();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved settings are restored before any layout or database access.
        AppSettings.restoreState(this, savedInstanceState);
        setContentView(R.layout.safebox_folder);
        Logger.logIfEnabled("SafeboxFoldersListActivity.onCreate()");
        // With no folderId extra this opens folder 0, the root.
        currentFolder = com.calbetro.safebox.utils.SafeboxFolder.loadFolder(getIntent().getIntExtra("folderId", 0));

        scrollState = new Bundle();
        try {
            clipboardPanel = new com.calbetro.safebox.utils.ClipboardPanel(getApplicationContext(), findViewById(R.id.clipboard_panel), new ClipboardActionListener(this), null);

            this.contentLayout = findViewById(R.id.folder_layout);
            this.pathText = (TextView) findViewById(R.id.folder_path);
            this.pathContainer = findViewById(R.id.folder_path_view);

            ((ImageButton) findViewById(R.id.topbar_add_button)).setOnClickListener(this);
            ((ImageButton) findViewById(R.id.topbar_search_button)).setOnClickListener(this);

            // Must exist before the adapter is built, because the adapter keeps this list.
            this.folderItems = new ArrayList();

            this.adapter = new FolderAdapter(this, this.folderItems, com.calbetro.safebox.utils.AppSettings.getFoldersSortOrder());


            setListAdapter(this.adapter);

            getListView().setOnItemClickListener(this);
            getListView().setDivider(null);
            getListView().setOnCreateContextMenuListener(this);

            // Registered once for the LOCKNOW action and unregistered in onDestroy.
            if (this.lockReceiver == null) {
                this.lockReceiver = new LockReceiver(this);
                registerReceiver(this.lockReceiver, new IntentFilter("com.calbetro.safebox.LOCKNOW"));
            }

            // Starts each activity instance with an empty clipboard.
            clipboardPanel.clearClipboard();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        VibrationHelper.vibrateShort(getApplicationContext());
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        FileItem fileItem = (FileItem) this.folderItems.get(info.position);
        // The up entry (type 0) gets no menu. Other items get cut, edit and delete, tagged 6, 1
        // and 2, and ItemMenuListener receives the chosen item.
        if (fileItem.getType() != 0) {
            com.calbetro.utils.ActionMenu actionMenu = new com.calbetro.utils.ActionMenu(this);
            actionMenu.addItem(getResources(), R.string.cut, R.drawable.ic_menu_cut, 6);
            actionMenu.addItem(getResources(), R.string.edit, R.drawable.ic_menu_edit, 1);
            actionMenu.addItem(getResources(), R.string.delete, R.drawable.ic_menu_trash, 2);

            actionMenu.setCallback(new ItemMenuListener(this, fileItem));
            actionMenu.buildDialog(fileItem.getName()).show();
        }
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.safebox_folder_menu, menu);
        return true;
    }

    protected void onDestroy() {
        Logger.logIfEnabled("SafeboxFoldersListActivity.onDestroy()");
        // Cancels the lock timer, drops the receiver and recycles every thumbnail still held by
        // the list.
        SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
        if (this.lockReceiver != null)
            unregisterReceiver(this.lockReceiver);
        for (FileItem fileItem : (ArrayList<FileItem>) folderItems) {
            if (fileItem.getThumbnail() != null)
                fileItem.getThumbnail().recycle();
        }
        System.gc();
        super.onDestroy();
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        VibrationHelper.vibrateShort(getApplicationContext());
        Logger.logIfEnabled("SafeboxFoldersListActivity.onItemClick() type=" + ((FileItem) this.folderItems.get(position)).getType() + " mFolderId=" + currentFolder.getFolderId());
        // Type 0 moves up, but only inside a subfolder. Type 1 opens that folder, types 4 and 5
        // open the file viewer, and any other type opens the card viewer. Viewers use request code
        // 1, so onActivityResult reloads the list when they return.
        if (((FileItem) this.folderItems.get(position)).getType() == 0) {
            if (currentFolder.getFolderId() > 0)
                showFoldersList(currentFolder.getParentId());
        } else if (((FileItem) this.folderItems.get(position)).getType() == 1) {
            showFoldersList(((FileItem) this.folderItems.get(position)).getId());
        } else if (((FileItem) this.folderItems.get(position)).getType() == 4 || ((FileItem) this.folderItems.get(position)).getType() == 5) {
            startActivityForResult(new Intent(this, SafeboxFileViewActivity.class).putExtra("fileId", ((FileItem) this.folderItems.get(position)).getId()), 1);
        } else {
            startActivityForResult(new Intent(this, SafeboxCardViewActivity.class).putExtra("cardId", ((FileItem) this.folderItems.get(position)).getId()), 1);
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logIfEnabled("SafeboxFoldersListActivity.onNewIntent()");
        // Only the folder is swapped here; the list itself is rebuilt by showFoldersList in
        // onResume.
        currentFolder = com.calbetro.safebox.utils.SafeboxFolder.loadFolder(intent.getIntExtra("folderId", 0));
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        VibrationHelper.vibrateShort(getApplicationContext());
        switch (menuItem.getItemId()) {
            case R.id.sort:
                AlertDialog.Builder sortDialog = new AlertDialog.Builder(this);
                CharSequence[] sortOrder = getResources().getStringArray(R.array.safebox_listsort);
                sortDialog.setTitle(R.string.sort);
                // The sort dialog preselects the current order, and SortChoiceListener handles the
                // choice.
                sortDialog.setSingleChoiceItems(sortOrder, com.calbetro.safebox.utils.AppSettings.getFoldersSortOrder().intValue(), new SortChoiceListener(this));
                sortDialog.show();
                return true;
            case R.id.settings:
                startActivityForResult(new Intent(this, SafeboxPreferencesActivity.class), 1);
                return true;
            case R.id.add:
                showCreateMenu();
                return true;
            case R.id.templates:
                startActivity(new Intent(this, SafeboxTemplatesListActivity.class));
                return true;
        }
        return false;
    }

    protected void onPause() {
        Logger.logIfEnabled("SafeboxFoldersListActivity.onPause()");
        // Starts the lock timer, which onResume cancels if the user comes back.
        SafeboxDelayLocker.startLockTimer(getApplicationContext());
        super.onPause();
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    protected void onResume() {
        Logger.logIfEnabled("SafeboxFoldersListActivity.onResume()");
        // The panel is shown only while a positive clip id is held.
        if (clipboardPanel.readClipboard().getId() > 0) {
            clipboardPanel.refresh();
        } else {
            clipboardPanel.hide();
        }
        SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
        // The list is rebuilt on every resume, so changes made in other screens show up.
        showFoldersList(currentFolder.getFolderId());

        super.onResume();
    }

    protected void onSaveInstanceState(Bundle outState) {
        Logger.logIfEnabled("SafeboxFoldersListActivity.onSaveInstanceState()");
        // Paired with restoreState in onCreate.
        AppSettings.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    public boolean onSearchRequested() {
        // Starts a search with an empty app-data bundle.
        startSearch(null, false, new Bundle(), false);
        return true;
    }

}
