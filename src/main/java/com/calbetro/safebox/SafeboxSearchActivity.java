/*
 * Runs a search over the safebox's encrypted cards, card values and files, then shows matching
 * entries as a sortable list. An incoming search intent saves the query as a recent suggestion,
 * compiles it into a literal case-insensitive pattern and starts a SearchTask. The static doSearch
 * decrypts each candidate row, tests it against that pattern and refills the results list behind
 * resultAdapter. Tapping a result opens a card or file viewer for result code 1, and a successful
 * return reruns the search. A lock timer starts on pause and is cancelled on resume, or on destroy
 * when the activity is finishing.
 */
package com.calbetro.safebox;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.ActionMessage;
import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.ClipboardPanel;
import com.calbetro.safebox.utils.FileItem;
import com.calbetro.safebox.utils.FolderAdapter;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.safebox.utils.SafeboxFolder;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.utils.ActionMenu;
import com.calbetro.utils.VibrationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class SafeboxSearchActivity extends ListActivity implements View.OnClickListener, AdapterView.OnItemClickListener  {
    ClipboardPanel clipboardPanel = null;
    /**
     * Set by doSearch to the result matching the clipboard entry, which is then dropped from the
     * list; reset to null at the start of each search.
     */
    FileItem selectedResult = null;
    AlertDialog.Builder builder;
    /**
     * Created in onCreate and passed to resultAdapter; doSearch clears and refills it in place
     * rather than reassigning it.
     */
    ArrayList<FileItem> results;
    FolderAdapter resultAdapter;
    String searchQuery = "";
    /**
     * Built from searchQuery in handleIntent; doSearch needs it, so a search must not start before
     * an ACTION_SEARCH intent has been handled.
     */
    Pattern queryPattern;

    /**
     * Intents with any other action are ignored, so the previous query and results stay as they
     * were.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Logger.logIfEnabled("SafeboxSearchActivity.handleIntent() query=" + query);
            searchQuery = query;
            // Mode 1 and this authority must match the ones used to clear history in
            // onOptionsItemSelected, or the clear would target a different store.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    "com.calbetro.safebox.utils.SafeboxSuggestionProvider", 1);
            suggestions.saveRecentQuery(searchQuery, null);

            // Quoting makes the query literal: "a.b" matches only the text "a.b", not "axb".
            // CASE_INSENSITIVE with find() makes "bank" match anywhere in "My Bank PIN".
            queryPattern = Pattern.compile(Pattern.quote(searchQuery), Pattern.CASE_INSENSITIVE);

            new SearchTask(this, this).execute();
        }
    }

    /**
     * Linear scan over a raw list whose elements are cast to FileItem. It is true only when one
     * item matches both type and id, and false for an empty list.
     */
    static boolean containsItem(ArrayList items, int itemType, int itemId) {
        boolean found = false;

        for (int i = 0; i < items.size(); ++i) {
            if (((FileItem)items.get(i)).getType() == itemType && ((FileItem)items.get(i)).getId() == itemId) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Builds the whole result set in a local list in three passes (card text, card values, file
     * text). It sorts that list with the adapter's comparator, drops the clipboard item and only
     * then swaps the contents into activity.results.
     */
    static void doSearch(SafeboxSearchActivity activity) {
        Logger.logIfEnabled("SafeboxSearchActivity.doSearch() searchQuery=" + activity.searchQuery);
        activity.selectedResult = null;
        // The sort mode is set before the comparator is used at the end, so a sort order changed
        // in settings applies to this run.
        activity.resultAdapter.setSortMode(AppSettings.getSearchSortOrder());
        ArrayList items = new ArrayList();

        // cards whose title or description match
        Cursor cards = Card.getAllCards();
        cards.moveToFirst();
        Logger.logIfEnabled("SafeboxSearchActivity.doSearch() total cards found: " + cards.getCount());
        for (int i = 0; i < cards.getCount(); i++) {
            // Title and description are stored encrypted, so every card is decrypted and matched
            // in memory rather than filtered in SQL.
            String title = SafeboxDatabase.getCipher().decryptToString(cards.getBlob(cards.getColumnIndex("title")));
            String description = SafeboxDatabase.getCipher().decryptToString(cards.getBlob(cards.getColumnIndex("description")));
            if (activity.queryPattern.matcher(title).find() || activity.queryPattern.matcher(description).find()) {
                int cardId = cards.getInt(cards.getColumnIndex("_id"));
                Cursor files = SafeboxFile.queryByShortcutFolder(cardId);
                long filesSize = 0L;
                // Adds each attached file's size column and its decrypted, integer-parsed
                // file_size. For example, size 100 and file_size "2048" add 2148. A decrypted
                // file_size that is not an integer makes Integer.valueOf throw
                // NumberFormatException.
                for (int j = 0; j < files.getCount(); j++) {
                    filesSize = files.getLong(files.getColumnIndex("size"))
                            + Integer.valueOf(SafeboxDatabase.getCipher()
                            .decryptToString(files.getBlob(files.getColumnIndex("file_size")))).intValue() + filesSize;
                    files.moveToNext();
                }
                files.close();
                // The type is 3 when the attached files add up to more than zero, otherwise 2. The
                // shown size is the card's own size plus those files.
                items.add(new FileItem(filesSize > 0L ? 3 : 2, cardId,
                        cards.getInt(cards.getColumnIndex("icon_id")),
                        SafeboxDatabase.getCipher().decryptBytes(cards.getBlob(cards.getColumnIndex("thumbnail"))), title, description,
                        filesSize + cards.getLong(cards.getColumnIndex("size")),
                        cards.getLong(cards.getColumnIndex("created")),
                        cards.getLong(cards.getColumnIndex("modified")),
                        SafeboxFolder.getFolderName(cards.getInt(cards.getColumnIndex("folder_id")))));
            }
            cards.moveToNext();
        }
        cards.close();

        // cards having a matching value, unless already found
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("safebox_values");
        // Only value rows with isdeleted=0 are read. Each still-matching row yields at most one
        // card entry.
        Cursor values = queryBuilder.query(SafeboxDatabase.getDatabase(), null, "isdeleted=0", null, null, null, null);
        values.moveToFirst();
        values.moveToFirst();
        Logger.logIfEnabled("SafeboxSearchActivity.doSearch() total items found: " + values.getCount());
        for (int i = 0; i < values.getCount(); i++) {
            int cardId = values.getInt(values.getColumnIndex("card_id"));
            String value = SafeboxDatabase.getCipher().decryptToString(values.getBlob(values.getColumnIndex("value")));
            // A card already added by the first pass, as type 2 or 3, is skipped. So is a card
            // added earlier in this pass, so a card with several matching values appears once.
            if (activity.queryPattern.matcher(value).find() && !containsItem(items, 2, cardId) && !containsItem(items, 3, cardId)) {
                Cursor files = SafeboxFile.queryByShortcutFolder(cardId);
                long filesSize = 0L;
                for (int j = 0; j < files.getCount(); j++) {
                    filesSize = files.getLong(files.getColumnIndex("size"))
                            + Integer.valueOf(SafeboxDatabase.getCipher()
                            .decryptToString(files.getBlob(files.getColumnIndex("file_size")))).intValue() + filesSize;
                    files.moveToNext();
                }
                files.close();
                // Value rows carry only card_id, so the card's title, description, icon and
                // thumbnail are loaded separately for the entry.
                Cursor card = Card.getCardCursor(cardId);
                String title = SafeboxDatabase.getCipher().decryptToString(card.getBlob(card.getColumnIndex("title")));
                String description = SafeboxDatabase.getCipher().decryptToString(card.getBlob(card.getColumnIndex("description")));
                items.add(new FileItem(filesSize > 0L ? 3 : 2, cardId,
                        card.getInt(card.getColumnIndex("icon_id")),
                        SafeboxDatabase.getCipher().decryptBytes(card.getBlob(card.getColumnIndex("thumbnail"))), title, description,
                        filesSize + card.getLong(card.getColumnIndex("size")),
                        card.getLong(card.getColumnIndex("created")),
                        card.getLong(card.getColumnIndex("modified")),
                        SafeboxFolder.getFolderName(card.getInt(card.getColumnIndex("folder_id")))));
                card.close();
            }
            values.moveToNext();
        }
        values.close();

        // files whose title, description or file name match
        Cursor files = SafeboxFile.queryFiles(false);
        files.moveToFirst();
        Logger.logIfEnabled("SafeboxSearchActivity.doSearch() total files found: " + files.getCount());
        for (int i = 0; i < files.getCount(); i++) {
            String title = SafeboxDatabase.getCipher().decryptToString(files.getBlob(files.getColumnIndex("title")));
            String description = SafeboxDatabase.getCipher().decryptToString(files.getBlob(files.getColumnIndex("description")));
            String fileName = SafeboxDatabase.getCipher().decryptToString(files.getBlob(files.getColumnIndex("file_name")));
            if (activity.queryPattern.matcher(title).find() || activity.queryPattern.matcher(description).find()
                    || activity.queryPattern.matcher(fileName).find()) {
                int folderId = files.getInt(files.getColumnIndex("folder_id"));
                // The type is 4 for a non-negative folder_id and 5 for a negative one. As in the
                // card passes, the size is the size column plus the decrypted file_size.
                items.add(new FileItem(folderId >= 0 ? 4 : 5, files.getInt(files.getColumnIndex("_id")),
                        files.getInt(files.getColumnIndex("icon_id")),
                        SafeboxDatabase.getCipher().decryptBytes(files.getBlob(files.getColumnIndex("thumbnail"))), title, description,
                        files.getLong(files.getColumnIndex("size"))
                        + Integer.valueOf(SafeboxDatabase.getCipher()
                        .decryptToString(files.getBlob(files.getColumnIndex("file_size")))).intValue(),
                        files.getLong(files.getColumnIndex("created")),
                        files.getLong(files.getColumnIndex("modified")), SafeboxFolder.getFolderName(folderId)));
            }
            files.moveToNext();
        }
        files.close();

        // Sorting happens before the clipboard item is removed, so the removal does not disturb
        // the order of the rest.
        Collections.sort(items, activity.resultAdapter.comparator);

        // the item held in the clipboard is left out of the results
        ActionMessage clipboard = activity.clipboardPanel.readClipboard();
        if (clipboard.isValid()) {
            Logger.logIfEnabled("SafeboxSearchActivity.doSearch() fc.getIsValid()=" + clipboard.isValid());
            // The loop does not break: when several entries share the clipboard's id and type, the
            // last one is the one removed.
            for (FileItem item : (ArrayList<FileItem>) items) {
                if (item.getId() == clipboard.getId() && item.getType() == clipboard.getType()) {
                    activity.selectedResult = item;
                }
            }
            if (activity.selectedResult != null) {
                items.remove(activity.selectedResult);
            }
        }
        activity.results.clear();
        activity.results.addAll(items);
        Logger.logIfEnabled("SafeboxSearchActivity.doSearch() finished");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logIfEnabled("SafeboxSearchActivity.onActivityResult");

        // Request code 1 is used for both the card and file viewers in onItemClick. Only an OK
        // result triggers a new search, to pick up changes made there.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                new SearchTask(this, this).execute();
            }
        }
    }

	@Override
	public void onClick(View view) {
        VibrationHelper.vibrateShort(getApplicationContext());

    	Logger.logIfEnabled("SafeboxSearchActivity.onClick()");

        switch (view.getId()) {
        case R.id.topbar_search_button:
	        onSearchRequested();
            break;
        }
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings are restored before anything reads AppSettings.getSearchSortOrder below.
        AppSettings.restoreState(this, savedInstanceState);

    	setContentView(R.layout.safebox_search);

        Logger.logIfEnabled("SafeboxSearchActivity.onCreate()");

        // The panel must exist before the search runs, because doSearch reads the clipboard
        // through it.
        clipboardPanel = new ClipboardPanel(getApplicationContext(), findViewById(R.id.clipboard_panel), new SearchResultsCallback(this), new int[0]);

        results = new ArrayList<FileItem>();
        resultAdapter = new FolderAdapter(this, results, AppSettings.getSearchSortOrder());
        this.setListAdapter(resultAdapter);

        getListView().setOnItemClickListener(this);
        getListView().setDivider(null);
        getListView().setOnCreateContextMenuListener(this);

        ImageButton searchButton = (ImageButton) findViewById(R.id.topbar_search_button);
        searchButton.setOnClickListener(this);

        // Runs last, after the list and adapter are set up, because the search fills results
        // through them.
        handleIntent(getIntent());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        VibrationHelper.vibrateShort(getApplicationContext());

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position indexes results directly, which holds because the list has no header
        // views.
        FileItem item = results.get(info.position);

        ActionMenu actionMenu = new ActionMenu(this);
        // The action ids are 5 for open file, 4 for open card, then 3, 1 and 2 for every type. A
        // type-4 file gets open file, open folder, cut and delete; a type-5 file gets all five.
        if (item.getType() == 4 || item.getType() == 5) {
            actionMenu.addItem(getResources(), R.string.open_file, R.drawable.ic_menu_file, 5); 
        }
        
        if (item.getType() == 2 || item.getType() == 3 || item.getType() == 5) {
            actionMenu.addItem(getResources(), R.string.open_card, R.drawable.ic_menu_card, 4); 
        }
        
        actionMenu.addItem(getResources(), R.string.open_folder, R.drawable.ic_menu_folder, 3); 

        actionMenu.addItem(getResources(), R.string.cut, R.drawable.ic_menu_cut, 1);

        actionMenu.addItem(getResources(), R.string.delete, R.drawable.ic_menu_trash, 2);

        actionMenu.setCallback(new SearchContextMenuListener(this, item, info));

        AlertDialog dlg = actionMenu.buildDialog(item.getName());
        dlg.show();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.safebox_search_menu, menu);
        return true;
	}

    @Override
    protected void onDestroy() {
        Logger.logIfEnabled("SafeboxSearchActivity.onDestroy()");

    	// Cancels the timer only when the activity is really closing, so a rotation or other
    	// recreation leaves the timer started in onPause running.
    	if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(getApplicationContext());

        super.onDestroy();
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        VibrationHelper.vibrateShort(getApplicationContext());

        final FileItem result = results.get(position);
        
        // Types 2 and 3 are cards and open the card viewer by cardId; every other type opens the
        // file viewer by fileId.
        if (result.getType() == 2 || result.getType() == 3) {
            startActivityForResult(new Intent(
            		this,
            		SafeboxCardViewActivity.class
            		).putExtra("cardId", result.getId()),
            		1
            );
        } else {
            startActivityForResult(new Intent(
            		this,
            		SafeboxFileViewActivity.class
            		).putExtra("fileId", result.getId()),
            		1
            );
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logIfEnabled("SafeboxSearchActivity.onNewIntent");

        // Replacing the stored intent keeps getIntent in step with the latest search.
        setIntent(intent);
        handleIntent(intent);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        VibrationHelper.vibrateShort(getApplicationContext());

	    switch (item.getItemId()) {
	        case R.id.sort:
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);

	            String[] options = getResources().getStringArray(R.array.safebox_listsort);

	            builder.setTitle(R.string.sort);
	            // Preselects the current search sort order; the chosen option is handled by
	            // SearchRefreshListener.
	            builder.setSingleChoiceItems(options, AppSettings.getSearchSortOrder(), new SearchRefreshListener(this));

	            builder.show();
	            break;
	        case R.id.clear:
	        	SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.calbetro.safebox.utils.SafeboxSuggestionProvider", 1);
	        	suggestions.clearHistory();
		        break;
	    }
	    
	    // Returns true for every item id, including ones this switch does not handle.
	    return true;
	}
	
	@Override
	protected void onPause() {
    	// Starts the delayed lock whenever the screen is left; onResume cancels it when the user
    	// comes back.
    	SafeboxDelayLocker.startLockTimer(getApplicationContext());
		super.onPause();
	}

	@Override
	protected void onResume() {
        Logger.logIfEnabled("SafeboxSearchActivity.onResume()");
        
    	SafeboxDelayLocker.cancelLockTimer(getApplicationContext());

        // A clipboard id above zero counts as holding an entry, so the panel is refreshed;
        // otherwise the panel is hidden.
        if (clipboardPanel.readClipboard().getId() > 0) {
        	clipboardPanel.refresh();
        } else {
        	clipboardPanel.hide();
        }

        super.onResume();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logIfEnabled("SafeboxSearchActivity.onSaveInstanceState()");

        // Pairs with AppSettings.restoreState in onCreate, so the same settings come back after
        // the activity is recreated.
        AppSettings.saveState(outState);
        
        super.onSaveInstanceState(outState);
    }
}
