/*
 * Displays one stored card, chosen by the id in the launching intent. showCard fills the header
 * and adds one row for each template item whose decrypted value is not empty. showFiles lists the
 * files filed under this card and leaves out any file that is currently in the clipboard. Hidden
 * values show "****" until showInvisibleItem reveals them from the value view's tag. cardSize and
 * filesSize are shared by both lists, and each refresh ends with updateSize to show their sum.
 * Results from the editor and file screens reload the matching list, and the lock timer starts on
 * pause and stops on resume.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.ActionMessage;
import com.calbetro.safebox.utils.ClipboardPanel;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.FileItem;
import com.calbetro.safebox.utils.FolderAdapter;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.safebox.utils.IconStore;
import com.calbetro.safebox.utils.Template;
import com.calbetro.utils.FileSelector;
import com.calbetro.utils.ActionMenu;
import com.calbetro.utils.VibrationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Shows one card: its template items, then the files attached to it. Request codes are 1 for the
 * card editor, 2 for file view, edit or attach, and 3 for the share chooser. Any change made here sets
 * RESULT_OK for the caller.
 */
public class SafeboxCardViewActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds one row per shown item. showCard empties it before rebuilding, so a reload never
	 * duplicates rows.
	 */
	LinearLayout itemsLayout;
	AlertDialog.Builder alertBuilder;
	ImageButton visibilityButton;
    String[] tagNames = new String[0];
    String[] tagValues = new String[0];
    /**
     * Read from the "cardId" intent extra, default 0. It is used in every card and file query.
     * Attach passes it negated as folderId, so card 12 is sent as -12.
     */
    public int cardId = 0;
    /**
     * Set by showCard from the card row's group_id column. It selects the template title and the
     * item list.
     */
    public int groupId;
    
	private View filesView;
	private LinearLayout filesLayout;
	/**
	 * Backing list of fileAdapter, so the adapter sees every change showFiles makes. Its size
	 * decides whether the sort menu item is visible.
	 */
	private ArrayList<FileItem> files;
    private FolderAdapter fileAdapter;
	/**
	 * Taken from the card row's size column. updateSize adds filesSize to it.
	 */
	private long cardSize = 0;
	/**
	 * Sum of the sizes of the files currently listed. showFiles resets it to 0 before adding them
	 * up again.
	 */
	private long filesSize = 0;

    ClipboardPanel clipboardPanel = null;

    /**
     * While true, onPause does not start the auto-lock. It is set only while the share chooser is
     * open through request 3.
     */
    boolean keepUnlocked = false;

    /**
     * Reveals every row in the items layout. Rows that are already revealed are skipped inside
     * showInvisibleItem, so calling this twice is harmless.
     */
    private void showAllInvisible() {
    	Logger.logIfEnabled("SafeboxCardViewActivity.showAllInvisible()");

    	LinearLayout itemsLayout = (LinearLayout)findViewById(R.id.items_layout);
    	for(int i = 0; i< itemsLayout.getChildCount(); i++)
    		showInvisibleItem(itemsLayout.getChildAt(i));
    }
    
    /**
     * A visible invisible-icon marks a masked row. The masked text is replaced by the real value
     * kept in the value view's tag, and the icon is hidden so a second call does nothing. showText
     * then applies collapsing, which it skips for masked rows.
     */
    final void showInvisibleItem(final View item){
		Logger.logIfEnabled("SafeboxCardViewActivity.showInvisibleItem()");
		
		if (item.findViewById(R.id.item_invisible_icon).getVisibility() == ImageView.VISIBLE) {
			((TextView)item.findViewById(R.id.item_value)).setText(item.findViewById(R.id.item_value).getTag().toString());
			item.findViewById(R.id.item_invisible_icon).setVisibility(ImageView.GONE);

			showText(item);
		}
    }

    /**
     * Long-press menu for an attached file. Item ids 6 (cut), 1 (edit) and 2 (delete) are handed,
     * together with the file, to CardMenuListener.
     */
    void showFileMenu(final FileItem file) {
    	VibrationHelper.vibrateShort(getApplicationContext());

    	ActionMenu menu = new ActionMenu(this);
    	menu.addItem(getResources(), R.string.cut, R.drawable.ic_menu_cut, 6);
    	menu.addItem(getResources(), R.string.edit, R.drawable.ic_menu_edit, 1);
    	menu.addItem(getResources(), R.string.delete, R.drawable.ic_menu_trash, 2);
    	// While a cut file sits in the clipboard, showFiles leaves it out of the list.
    	menu.setCallback(new CardMenuListener(this, file));
    	menu.buildDialog(file.getName()).show();
    }

    /**
     * Opens a directory chooser titled from resources. The chosen directory goes to
     * SaveFileCallback together with name and text.
     */
    void selectDirectory(final String name, final String text) {
    	new FileSelector(this, getResources().getString(R.string.select_directory), new SaveFileCallback(this, name, text), null);
    }

    /**
     * Request code 1. On RESULT_OK, onActivityResult reloads the card.
     */
    private void openEditor() {
    	startActivityForResult(new Intent(this, SafeboxCardEditActivity.class).putExtra("cardId", cardId), 1);
    }
    
    /**
     * Collapses long type-2 values to the line limit from AppSettings. For example, with a limit
     * of 3 and a value laid out on 5 lines, the view is capped at 3 lines and the expand control
     * is shown. A limit of 0 turns collapsing off. getLineCount is only meaningful after layout,
     * which is why showAllTexts runs from a layout listener.
     */
    final void showText(final View item) {
		Logger.logIfEnabled("SafeboxCardViewActivity.showText() itemId=" + item.getTag(R.id.tag_id).toString());

    	// tag_type was stored as an Integer, so it is read back through toString.
    	if (Integer.valueOf(item.getTag(R.id.tag_type).toString()) != 2) return;
		// A masked row shows only "****", so its line count says nothing about the real value.
		if (item.findViewById(R.id.item_invisible_icon).getVisibility() == ImageView.VISIBLE) return;
		
		final TextView itemValue = (TextView)item.findViewById(R.id.item_value);

		if (AppSettings.getTextFieldsCollapsing()>0 && itemValue.getLineCount()>AppSettings.getTextFieldsCollapsing()) {
			final View view = item.findViewById(R.id.expand_view);
			view.setVisibility(View.VISIBLE);
			itemValue.setMaxLines(AppSettings.getTextFieldsCollapsing());

			ImageButton expandButton = (ImageButton)item.findViewById(R.id.expand_button);
			expandButton.setOnClickListener(new ExpandClickListener(this, view, itemValue));
		}
    }
    
    /**
     * Steps run in this order: card row, then template title, then items. The template and item
     * queries need the groupId read from the card row.
     */
    private void showCard() {
    	Logger.logIfEnabled("SafeboxCardViewActivity.showCard(): cardId=" + cardId);

    	Cursor cursor = Card.getCardCursor(cardId);

        // groupId must be set here, before any template query below.
        groupId = cursor.getInt(cursor.getColumnIndex("group_id"));

        ((TextView)findViewById(R.id.card_created)).setText(AppSettings.formatDateTime(new Date(cursor.getLong(cursor.getColumnIndex("created")))));
        ((TextView)findViewById(R.id.card_modified)).setText(AppSettings.formatDateTime(new Date(cursor.getLong(cursor.getColumnIndex("modified")))));

        cardSize = cursor.getLong(cursor.getColumnIndex("size"));
		int iconId = cursor.getInt(cursor.getColumnIndex("icon_id"));
		IconStore.applyIcon((ImageView)findViewById(R.id.card_icon), iconId);
        ((TextView)findViewById(R.id.card_title)).setText(SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("title"))));

        String description = SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("description")));
        // An empty description hides its view, so no blank line is left.
        if (TextUtils.isEmpty(description)) {
        	((TextView)findViewById(R.id.card_description)).setVisibility(View.GONE);
        } else {
        	((TextView)findViewById(R.id.card_description)).setText(description);
        	((TextView)findViewById(R.id.card_description)).setVisibility(View.VISIBLE);
        }

        cursor.close();
        
        // Show template
        cursor = Template.getTemplateCursor(groupId);
        String template = SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("title")));

        ((TextView)findViewById(R.id.topbar_title)).setText(template);
        ((TextView)findViewById(R.id.card_template)).setText(template);
        cursor.close();

        // Clearing first lets this method run again after the editor returns without stacking old
        // rows.
        itemsLayout.removeAllViews();

        // Show items
        cursor = Template.getItems(groupId, false);
        
        // Tracks the last row added so its divider can be hidden after the loop.
        View lastItem = null;
        for(int i = 0; i < cursor.getCount(); i++) {
        	int itemId = cursor.getInt(cursor.getColumnIndex("_id"));

        	// The value is null when this card has no value stored for the item.
        	byte[] value = Template.getValue(cardId, itemId);
        	String itemValue = "";
        	if (value != null) {
        		itemValue = SafeboxDatabase.getCipher().decryptToString(value);
			}
        	
        	// Items with no value or empty text get no row. The cursor must advance before
        	// continue, or the loop would read the same row again.
        	if (value == null || TextUtils.isEmpty(itemValue)) {
            	cursor.moveToNext();
            	continue;
        	}

    		LayoutInflater factory = LayoutInflater.from(this);
        	lastItem = factory.inflate(R.layout.safebox_card_view_item, itemsLayout, false);
        	
        	String title = SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("title")));
        	((TextView)lastItem.findViewById(R.id.item_title)).setText(title);

        	int type = cursor.getInt(cursor.getColumnIndex("type"));
        	int visibility = cursor.getInt(cursor.getColumnIndex("visibility"));
        	
        	// showText reads these tags later to find the row's id and type.
        	lastItem.setTag(R.id.tag_id, itemId);
        	lastItem.setTag(R.id.tag_type, type);

        	TextView itemValueView = (TextView)lastItem.findViewById(R.id.item_value);
        	View invisibleIcon = lastItem.findViewById(R.id.item_invisible_icon);
        	View phoneIcon = lastItem.findViewById(R.id.item_phone_icon);
        	View uriIcon = lastItem.findViewById(R.id.item_uri_icon);
        	
        	// Type 2 is shown in monospace. Type 4 holds a millisecond timestamp as text and is
        	// shown formatted as a date. Type 6 shows the phone icon and type 5 the uri icon. The
        	// date is formatted before masking, so a revealed hidden date also appears formatted.
        	if (type == 2) {
        		itemValueView.setTypeface(Typeface.MONOSPACE);
        	} else if (type == 4) {
        		Date date = new Date(Long.valueOf(itemValue));
        		itemValue = AppSettings.formatDate(date);
        	} else if (type == 6) {
        		phoneIcon.setVisibility(View.VISIBLE);
        	} else if (type == 5) {
        		uriIcon.setVisibility(View.VISIBLE);
        	}
        	
        	// Hidden values are masked until unlocked, the real value is kept in the tag
        	if (visibility == 0) {
        		itemValueView.setText("****");
        		// The tag keeps the display form of the value, which showInvisibleItem restores.
        		itemValueView.setTag(itemValue);
        		invisibleIcon.setVisibility(View.VISIBLE);
        	} else {
        		invisibleIcon.setVisibility(View.GONE);
            	itemValueView.setText(itemValue);
        	}
        	
        	// The listener keeps the title, so each row's menu has its own title.
        	lastItem.setOnClickListener(new ItemMenuClickListener(this, title));

        	itemsLayout.addView(lastItem);
        	
        	// Advances at the end of each pass that built a row; skipped items advance in the
        	// branch above.
        	cursor.moveToNext();
        }

        cursor.close();

        // lastItem stays null when every item was empty, and then no divider is touched.
        if (lastItem != null) {
        	lastItem.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        // On the first call from onCreate, filesSize is still 0, so only cardSize is shown until
        // showFiles runs.
        updateSize();

        // Line counts are known only after layout
        // One-shot: the listener is removed after the first pass, so showAllTexts runs once per
        // showCard.
        itemsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnceLayoutListener(this));
    }

    /**
     * Rebuilds the file rows under the card. When the folder query returns no rows, the section is
     * hidden instead.
     */
    final void showFiles() {
    	Logger.logIfEnabled("SafeboxCardViewActivity.showFiles(): cardId=" + cardId);

        filesLayout.removeAllViews();

        // Reset so the sum only covers files listed in this pass.
        filesSize = 0;

        Cursor cursor = SafeboxFile.queryByShortcutFolder(cardId);
        if (cursor.getCount()>0) {
        	filesView.setVisibility(View.VISIBLE);

        	// Clear old files from array

        	for (FileItem file : files) {
        		if (file.getThumbnail() != null)
        			file.getThumbnail().recycle();
        	}
        	
        	System.gc();
        	
			files.clear();

			// Set again on every refresh, so an order picked in the sort dialog takes effect here.
			fileAdapter.setSortMode(AppSettings.getCardsSortOrder());

            // Read once and compared to each row. The matching file stays hidden while it waits to
            // be pasted.
            ActionMessage clipboardFile = ClipboardPanel.readClipboard();

            cursor.close();
            cursor = SafeboxFile.queryByShortcutFolder(cardId);

        	cursor.moveToFirst();
        	for(int i = 0; i < cursor.getCount(); i++) {
        		int nodeId = cursor.getInt(cursor.getColumnIndex("_id"));

                // A file that is in the clipboard is not listed
                if (clipboardFile.getId() != nodeId) {
                    // The size column plus the decrypted file_size text parsed as an int. For
                    // example, size 120 and file_size "4096" give 4216.
                    long fileSize = cursor.getLong(cursor.getColumnIndex("size")) + Integer.valueOf(SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("file_size"))));
                    files.add(new FileItem(
                            5,
                            nodeId,
                            cursor.getInt(cursor.getColumnIndex("icon_id")),
                            SafeboxDatabase.getCipher().decryptBytes(cursor.getBlob(cursor.getColumnIndex("thumbnail"))),
                            SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("title"))),
                            SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("description"))),
                            fileSize,
                            cursor.getLong(cursor.getColumnIndex("created")),
                            cursor.getLong(cursor.getColumnIndex("modified"))
                    ));

                    // Only listed files are counted, so a file in the clipboard does not count
                    // toward the card size.
                    filesSize += fileSize;
                }

        		cursor.moveToNext();
        	}

			cursor.close();

            // Sorts the shared list in place, so fileAdapter.getItem(i) returns items in the
            // chosen order.
            Collections.sort(files, fileAdapter.comparator);

	    	for(int i = 0; i < fileAdapter.getCount(); i++) {
	    		final FileItem file = ((FileItem)fileAdapter.getItem(i));

	    		// A new row is built for each file with no view reuse, because rows go straight
	    		// into a LinearLayout.
	    		View row = fileAdapter.getView(i, null, null);

	    		row.setBackgroundResource(R.drawable.listitem_selector);

    	    	row.setOnClickListener(new FileOpenClickListener(this, file));
    	    	
				row.setOnLongClickListener(new FileLongClickListener(this, file));
	    		
	    		// The file icon is hidden on every row in this list.
	    		row.findViewById(R.id.file_icon).setVisibility(View.GONE);
	    		filesLayout.addView(row);
	    	}
        } else {
        	filesView.setVisibility(View.GONE);
        	files.clear();
        	cursor.close();
        }
        
		updateSize();
    }

	private void updateSize() {
    	((TextView)findViewById(R.id.card_size)).setText(AppSettings.formatSize(cardSize + filesSize));
	}

    /**
     * Runs once after each showCard layout pass, when line counts are known.
     */
    void showAllTexts() {
    	Logger.logIfEnabled("SafeboxCardViewActivity.showAllTexts()");

    	LinearLayout itemsLayout = (LinearLayout)findViewById(R.id.items_layout);
    	for(int i = 0; i< itemsLayout.getChildCount(); i++)
    		showText(itemsLayout.getChildAt(i));
    }

    /**
     * Request 1 reloads the card and request 2 reloads the files, each only on RESULT_OK. Request
     * 3 clears keepUnlocked whatever the result, so the next pause starts the lock timer again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Logger.logIfEnabled("SafeboxCardViewActivity.onActivityResult");
    	
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);

            // If showCard throws, the stack trace is printed and the screen keeps whatever was
            // built before the failure.
            try {
				showCard();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            showFiles();
		}

		if (requestCode == 3) {
            keepUnlocked = false;
		}
    }

	@Override
	public void onClick(View v) {
        VibrationHelper.vibrateShort(getApplicationContext());

        Logger.logIfEnabled("SafeboxCardViewActivity.onClick()");

		// Top bar: the visibility button reveals all hidden values, and the edit button opens the
		// editor.
		switch (v.getId()) {
	    case R.id.topbar_visibility_button:
	    	showAllInvisible();
	        break;
	    case R.id.topbar_edit_button:
	    	openEditor();
	    	break;
		}
	}

	/**
	 * AppSettings state is restored first so that everything after it sees the saved settings.
	 * Setup runs inside one try, and an exception is only printed.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppSettings.restoreState(this, savedInstanceState);

        setContentView(R.layout.safebox_card_view);

        cardId = getIntent().getIntExtra("cardId", 0);

		Logger.logIfEnabled("SafeboxCardViewActivity.onCreate(): cardId=" + cardId);

		try {
			// On paste, a cut file (type 4 or 5) moves into this card.
			clipboardPanel = new ClipboardPanel(getApplicationContext(), findViewById(R.id.clipboard_panel), new CardViewCallback(this), new int[] { 4, 5 });

			cardId = getIntent().getIntExtra("cardId", 0);

            visibilityButton = (ImageButton)findViewById(R.id.topbar_visibility_button);
            visibilityButton.setOnClickListener(this);
            ((ImageButton)findViewById(R.id.topbar_edit_button)).setOnClickListener(this);

	        itemsLayout = (LinearLayout) findViewById(R.id.items_layout);

			filesView = findViewById(R.id.files_view);
			filesLayout = (LinearLayout)findViewById(R.id.files_layout);

            // The list must exist before the adapter that wraps it and before showFiles fills it.
            files = new ArrayList<FileItem>();
            fileAdapter = new FolderAdapter(this, files, AppSettings.getCardsSortOrder());

            // showCard runs first and shows cardSize alone. showFiles then adds filesSize and
            // updates the label again.
            showCard();

            showFiles();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.safebox_cardview_menu, menu);
	    return true;
	}
	
	@Override
	protected void onDestroy() {
	    Logger.logIfEnabled("SafeboxCardViewActivity.onDestroy()");

		// Only when closed: the system destroying this screen in the background keeps the lock timer.
		if (isFinishing())
			SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
	    
		super.onDestroy();		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        VibrationHelper.vibrateShort(getApplicationContext());

		switch (item.getItemId()) {
	    case R.id.edit:
	    	openEditor();
	        return true;
	    case R.id.attach:
	    	// Request code 2, the same code used for file view and edit, so a result here also
	    	// reloads the files.
	    	startActivityForResult(new Intent(this, SafeboxFileEditActivity.class).putExtra("folderId", -cardId), 2);
	        return true;
	    case R.id.unlock:
	    	showAllInvisible();
	        return true;
	    case R.id.sort:
	    	
	    	// Single-choice dialog preselected with the current sort order. The choice is handled
	    	// by CardSortChoiceListener.
	    	AlertDialog.Builder sortMenuBuilder = new AlertDialog.Builder(this);
	    	String[] itemsArray = getResources().getStringArray(R.array.safebox_listsort);

	    	sortMenuBuilder.setTitle(R.string.sort);
	    	sortMenuBuilder.setSingleChoiceItems(itemsArray, AppSettings.getCardsSortOrder(), new CardSortChoiceListener(this));

    	    sortMenuBuilder.show();
    	    
	        return true;
	    default:
	        // Unhandled items return false so the framework can handle them.
	        return false;
		}
	}

	@Override
	protected void onPause() {
	    Logger.logIfEnabled("SafeboxCardViewActivity.onPause()");

		// Starts the auto-lock timer on leaving, unless the share chooser opened from here is in
		// front.
		if (!keepUnlocked)
			SafeboxDelayLocker.startLockTimer(getApplicationContext());

	    super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Sort is offered only when at least one file is listed. A file held in the clipboard does
		// not count.
		if (files.size()>0) {
	        menu.findItem(R.id.sort).setVisible(true);
		} else {
	        menu.findItem(R.id.sort).setVisible(false);				
		}
		
	    return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Cancels any lock timer started on pause. The clipboard panel is refreshed when the clipboard
	 * holds an item with a positive id, and hidden otherwise.
	 */
	@Override
	protected void onResume() {
	    Logger.logIfEnabled("SafeboxCardViewActivity.onResume()");

		SafeboxDelayLocker.cancelLockTimer(getApplicationContext());

		if (ClipboardPanel.readClipboard().getId()>0) {
			clipboardPanel.refresh();
		} else {
			clipboardPanel.hide();
		}

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    Logger.logIfEnabled("SafeboxCardViewActivity.onSaveInstanceState()");

		// Saves the AppSettings state that onCreate restores.
		AppSettings.saveState(outState);

	    super.onSaveInstanceState(outState);
	}
}
