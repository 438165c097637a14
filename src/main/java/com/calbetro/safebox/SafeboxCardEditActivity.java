/*
 * Edits a single card. onCreate either loads an existing card by id or builds a new one in the
 * given group and folder, taking its starting icon from the group's template. It then inflates one
 * row per template item, decrypts any stored value and sets the field up according to the item
 * type. Each row keeps its item id, type and visibility as view tags, and the password menu reads
 * the type back from the focused row. Child screens report back through onActivityResult: request
 * 1 fills a pending text field and request 2 sets the card icon. The lock timer starts on pause
 * unless returningFromEditor is set, and is cancelled on resume.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.IconPicker;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.safebox.utils.Template;
import com.calbetro.utils.IconToast;
import com.calbetro.utils.PasswordGenerator;
import com.calbetro.utils.VibrationHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SafeboxCardEditActivity extends Activity implements View.OnClickListener {
	/**
	 * The card being edited; it is loaded or created in onCreate and receives icon changes from
	 * request 2.
	 */
	Card card = null;
	/**
	 * Field waiting for text from request 1; it is cleared once filled so that a later result
	 * cannot overwrite it.
	 */
	EditText pendingTextField = null;
	LinearLayout itemsLayout;
	IconPicker headerIcon;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logIfEnabled("SafeboxCardEditActivity.onActivityResult() requestCode=" + requestCode
				+ " resultCode=" + resultCode);

		// The text extra is only read on RESULT_OK, so a cancelled result leaves the field and
		// pendingTextField as they were.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (pendingTextField != null) {
					pendingTextField.setText(data.getExtras().getString("text"));
					pendingTextField = null;
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK)
				card.setIconId(headerIcon.handleResult(data));
		}

		// Reset on every result, whatever its code, so the next onPause starts the lock timer
		// again.
		returningFromEditor = false;
	}

	@Override
	public void onClick(View v) {
		VibrationHelper.vibrateShort(getApplicationContext());
		Logger.logIfEnabled("SafeboxCardEditActivity.onClick()");
		switch (v.getId()) {
		case R.id.topbar_save_button:
			new SaveCardTask(this, this).execute();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppSettings.restoreState(this, savedInstanceState);
		setContentView(R.layout.safebox_card_edit);

		// Missing extras default to 0, and cardId 0 means a new card.
		int folderId = getIntent().getIntExtra("folderId", 0);
		int groupId = getIntent().getIntExtra("groupId", 0);
		int cardId = getIntent().getIntExtra("cardId", 0);
		Logger.logIfEnabled("SafeboxCardEditActivity.onCreate(): " + "folderId=" + folderId + " groupId=" + groupId
				+ " cardId=" + cardId);

		Cursor items = null;
		try {
			if (cardId == 0) {
				((TextView) this.findViewById(R.id.topbar_title)).setText(R.string.new_card);
			} else {
				((TextView) this.findViewById(R.id.topbar_title)).setText(R.string.change_card);
			}
			((ImageButton) this.findViewById(R.id.topbar_save_button)).setOnClickListener(this);
			if (cardId > 0) {
				card = Card.getCard(cardId);
			} else {
				card = new Card(groupId, folderId);

				// A new card takes its icon from its group's template cursor, which is closed
				// straight after reading.
				Cursor c = Template.getTemplateCursor(card.getGroupId());
				card.setIconId(c.getInt(c.getColumnIndex("icon_id")));
				c.close();
			}
			((EditText) findViewById(R.id.card_title)).setText(card.getTitle());
			((EditText) findViewById(R.id.card_description)).setText(card.getDescription());
			headerIcon = new IconPicker(this, findViewById(R.id.header_icon_layout), card.getIconId(), new CardIconSelectorListener(this));
			
			itemsLayout = (LinearLayout) this.findViewById(R.id.items_layout);
			// The cursor is also kept in items so that the catch block can close it if a row fails
			// partway.
			Cursor c = items = Template.getItems(card.getGroupId(), false);
			// Reads getCount rows and advances with moveToNext at the end of each pass.
			for (int i = 0; i < c.getCount(); i++) {
				View layout = LayoutInflater.from(this).inflate(R.layout.safebox_card_edit_item, itemsLayout, false);
				int id = c.getInt(c.getColumnIndex("_id"));
				// The id, type and visibility tags travel with the row view, so the item can be
				// identified later without the cursor.
				layout.setTag(R.id.tag_id, Integer.valueOf(id));
				((TextView) layout.findViewById(R.id.item_title)).setText(SafeboxDatabase.getCipher().decryptToString(
						c.getBlob(c.getColumnIndex("title"))));
				int type = c.getInt(c.getColumnIndex("type"));
				layout.setTag(R.id.tag_type, Integer.valueOf(type));
				int visibility = c.getInt(c.getColumnIndex("visibility"));
				layout.setTag(R.id.tag_visibility, Integer.valueOf(visibility));

				EditText tf = ((EditText) layout.findViewById(R.id.item_value));

				tf.setOnFocusChangeListener(new FocusTrackingListener(this, layout));

				// Only rows whose visibility is 0 get the password generator button.
				if (visibility == 0) {
					ImageButton ib = ((ImageButton) layout.findViewById(R.id.passgen_button));
					ib.setVisibility(View.VISIBLE);
					ib.setOnClickListener(new InsertPasswordClickListener(this, layout));
				}

				byte[] value = null;

				// A new card has no stored values, so its fields start empty.
				if (card.getId() > 0) {
					value = Template.getValue(card.getId(), id);
				}

				// Each type gets its own text, input type and buttons. A type outside 1 to 6
				// leaves the field empty with its default input settings.
				if (type == 3) {
					tf.setText((value == null) ? "" : SafeboxDatabase.getCipher().decryptToString(value));
					tf.setInputType(InputType.TYPE_CLASS_PHONE);
				} else if (type == 4) {
					String dateTag = (value == null) ? "" : SafeboxDatabase.getCipher().decryptToString(value);
					tf.setTag(dateTag);

					if (!TextUtils.isEmpty(dateTag)) {
						Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
						// The tag holds the stored value as epoch milliseconds, read in GMT. A
						// non-numeric value throws here, and the catch below closes the editor.
						cal.setTimeInMillis(Long.valueOf(tf.getTag().toString()));
						tf.setText(AppSettings.formatDate(cal.getTime()));
					}

					// TYPE_NULL keeps the keyboard away, so the date is chosen only through the
					// calendar button. The same filters are passed to that button's listener.
					tf.setInputType(InputType.TYPE_NULL);
					InputFilter[] filters = new InputFilter[] { new ItemValueInputFilter(this) };
					tf.setFilters(filters);

					ImageButton ib = ((ImageButton) layout.findViewById(R.id.calendar_button));
					ib.setVisibility(View.VISIBLE);
					ib.setOnClickListener(new DatePickerClickListener(this, tf, filters));
				} else if (type == 6) {
					tf.setText((value == null) ? "" : SafeboxDatabase.getCipher().decryptToString(value));
					tf.setInputType(InputType.TYPE_CLASS_PHONE);
				} else if (type == 5) {
					tf.setText((value == null) ? "" : SafeboxDatabase.getCipher().decryptToString(value));
					tf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
				} else if (type == 2) {
					tf.setText((value == null) ? "" : SafeboxDatabase.getCipher().decryptToString(value));
					tf.setGravity(Gravity.TOP);
					tf.setTypeface(Typeface.MONOSPACE);
					
					// A setting of 0 or less leaves multi-line text uncapped; for example, 5
					// limits the field to five visible lines.
					if (AppSettings.getTextFieldsCollapsing() > 0) {
						tf.setMaxLines(AppSettings.getTextFieldsCollapsing());
					}

					ImageButton ib;

					ib = ((ImageButton) layout.findViewById(R.id.load_button));
					ib.setVisibility(View.VISIBLE);
					ib.setOnClickListener(new TextFileBrowseClickListener(this, tf));

					((ImageButton) layout.findViewById(R.id.editor_button)).setOnClickListener(new TextEditorClickListener(this, tf));

					// The watcher is given the row layout, so text changes can affect that row's
					// editor button.
					tf.addTextChangedListener(new EditorButtonTextWatcher(this, tf, layout));
				} else if (type == 1) {
					tf.setText((value == null) ? "" : SafeboxDatabase.getCipher().decryptToString(value));
					tf.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				itemsLayout.addView(layout);
				c.moveToNext();
			}
			c.close();
			
			// Registered only after every row has been added, so the listener sees the complete
			// list.
			itemsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new EditorButtonLayoutListener(this));
		} catch (Exception e) {
			e.printStackTrace();
			// A half-built card must not be saved: the editor closes with an error instead.
			if (items != null) items.close();
			// The error toast is shown before finish, because the screen cannot be used.
			IconToast.showError(this, R.string.unknown_error);
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.safebox_cardedit_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Logger.logIfEnabled("SafeboxCardEditActivity.onDestroy()");
		// Only when closed: the system destroying this screen in the background keeps the lock timer.
		if (isFinishing())
			SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
		// headerIcon is still null if onCreate failed before the picker was built.
		if (headerIcon != null)
			headerIcon.clearCache();
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		VibrationHelper.vibrateShort(getApplicationContext());
		switch (item.getItemId()) {
		case R.id.passgen:
			// The focused row's type tag is parsed back from its string form; with no focused row
			// the type is null.
			Integer type = (focusedView != null) ? Integer.valueOf(focusedView.getTag(R.id.tag_type).toString()) : null;
			// Only text types 1 and 2 can take an inserted password. For example, a focused date
			// row (type 4) sends the password to the clipboard instead.
			boolean insert = (type != null && (type != null && (type.intValue() == 2 || type.intValue() == 1)));
			new PasswordGenerator(this, (insert) ? R.string.insert : R.string.to_clipboard, new PasswordSelectionListener(this, insert));
			return true;
		case R.id.save:
			new SaveCardTask(this, this).execute();
			return true;
		default:
			return false;
		}

	}
	
	/**
	 * While true, onPause does not start the lock timer; onActivityResult sets it back to false.
	 */
	boolean returningFromEditor = false;
	/**
	 * Row whose field has focus, read by the password menu.
	 */
	View focusedView = null;

	@Override
	protected void onPause() {
		Logger.logIfEnabled("SafeboxCardEditActivity.onPause()");

		// Leaving the screen for any other reason arms the delayed lock.
		if (!returningFromEditor) {
			SafeboxDelayLocker.startLockTimer(getApplicationContext());
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.logIfEnabled("SafeboxCardEditActivity.onResume()");
		// Returning to the screen disarms any lock armed in onPause.
		SafeboxDelayLocker.cancelLockTimer(getApplicationContext());
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.logIfEnabled("SafeboxCardEditActivity.onSaveInstanceState()");
		// Pairs with AppSettings.restoreState in onCreate, so settings survive the activity being
		// recreated.
		AppSettings.saveState(outState);
		super.onSaveInstanceState(outState);
	}
}
