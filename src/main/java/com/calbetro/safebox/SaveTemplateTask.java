/*
 * Writes the edited template, its item rows and its pending deletions to the encrypted database
 * off the UI thread. doInBackground runs saveTemplate, which reads titles and rows straight from
 * the activity's views and validates them. It then inserts or updates the group row, inserts or
 * updates each item in screen order, and marks removed items and their values deleted. Progress
 * updates show a progress dialog, and onPostExecute closes it and either reports the code or
 * finishes the editor; a template id or row tag of 0 means not yet stored.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.Template;
import com.calbetro.utils.IconToast;

/**
 * Saves the edited template on a background thread. Result codes: 0 saved, 1 empty template title,
 * 2 an empty item title, 3 a save that failed or was only partly written.
 */
final class SaveTemplateTask extends AsyncTask {
	private Context context;
	private ProgressDialog progressDialog;
	
	final SafeboxTemplateEditActivity activity;

	public SaveTemplateTask(SafeboxTemplateEditActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
		this.progressDialog = new ProgressDialog(this.context);
		// Back presses can't close the dialog while the save runs; it is first shown by
		// onProgressUpdate, not here.
		this.progressDialog.setCancelable(false);
	}

	/**
	 * Both validation checks run before anything is written, so codes 1 and 2 leave the database
	 * untouched.
	 */
	private Integer saveTemplate() {
		// publishProgress passes the message to onProgressUpdate on the UI thread, which shows the
		// dialog.
		publishProgress(new String[] { activity.getResources().getString(R.string.save_in_progress) });
		
		// The on-screen title and description are copied into the template object first, so the
		// check and the writes below use the current text.
		activity.template.setTitle(((EditText) activity.findViewById(R.id.group_title)).getText().toString());
		activity.template.setDescription(((EditText) activity.findViewById(R.id.group_description)).getText()
		        .toString());
	
		// Only an empty title fails here; a title of just spaces passes.
		if (TextUtils.isEmpty(activity.template.getTitle())) {
			return 1;
		}
	
		// First pass over the rows: with three rows and the second title blank, the result is 2
		// and no row is written.
		for (int i = 0; i < activity.itemsLayout.getChildCount(); i++) {
			View view = activity.itemsLayout.getChildAt(i);
			EditText titleEditText = (EditText) view.findViewById(R.id.item_title);
			final String title = titleEditText.getText().toString();
			if (TextUtils.isEmpty(title)) {
				return 2;
			}
		}
	
		// Set when a single item fails, so the loop can go on saving the remaining items but the
		// result is still 3.
		boolean itemFailed = false;
		try {
			// save group info
			if (activity.template.getId() == 0) {
				// Id 0 means a new template: a group row is inserted with encrypted title and
				// description and equal created and modified times.
				Template template = activity.template;
				final int iconId = template.getIconId();
				final String title = template.getTitle();
				final String description = template.getDescription();
				final Long date = System.currentTimeMillis();
				ContentValues initialValues = new ContentValues();
				initialValues.put("icon_id", iconId);
				initialValues.put("title", SafeboxDatabase.getCipher().encryptString(title));
				initialValues.put("description", SafeboxDatabase.getCipher().encryptString(description));
				initialValues.put("created", date);
				initialValues.put("modified", date);
				// insertOrThrow throws on failure, and the outer catch turns that into code 3
				// before any item is written.
				SafeboxDatabase.getDatabase().insertOrThrow("safebox_groups", "icon_id", initialValues);
				// last_insert_rowid() gives the id of the row just inserted on this connection.
				// Storing it in the template gives the items below their group id and makes a
				// repeated save update instead of insert.
				Cursor c = SafeboxDatabase.getDatabase().rawQuery("SELECT last_insert_rowid();", null);
				c.moveToFirst();
				final int id = c.getInt(0);
				c.close();
				template.setId(id);
			} else {
				// Existing template: the stored row is read and decrypted, and the group row is
				// rewritten with a new modified time only when icon, title or description differ.
				Template template = activity.template;
				final int groupId = template.getId();
				final int iconId = template.getIconId();
				final String title = template.getTitle();
				final String description = template.getDescription();
				final Long date = System.currentTimeMillis();
				// compare values with db values, and update if needed
				Cursor c = Template.getTemplateCursor(groupId);
				// No moveToFirst is called here, so getTemplateCursor must return the cursor
				// already on the row.
				final int dbIconId = c.getInt(c.getColumnIndex("icon_id"));
				final String dbTitle = SafeboxDatabase.getCipher().decryptToString(c.getBlob(c.getColumnIndex("title")));
				final String dbDescription = SafeboxDatabase.getCipher().decryptToString(
				        c.getBlob(c.getColumnIndex("description")));
				c.close();
				if (dbIconId != iconId || !dbTitle.equals(title) || !dbDescription.equals(description)) {
					Logger.logIfEnabled("SafeboxTemplate.updateTemplate() groupId=" + groupId);
					ContentValues updateValues = new ContentValues();
					updateValues.put("icon_id", iconId);
					updateValues.put("title", SafeboxDatabase.getCipher().encryptString(title));
					updateValues.put("description", SafeboxDatabase.getCipher().encryptString(description));
					updateValues.put("modified", date);
					SafeboxDatabase.getDatabase().update("safebox_groups", updateValues, "_id=?",
					        new String[] { String.valueOf(groupId) });
				}
			}
		
			// update fields
			for (int i = 0; i < activity.itemsLayout.getChildCount(); i++) {
				// The sequence is the row's current screen position, so reordering is saved as new
				// sequence values; a row moved to the top gets 0.
				final int sequence = i;
				View view = activity.itemsLayout.getChildAt(i);
				EditText titleEditText = (EditText) view.findViewById(R.id.item_title);
				final String title = titleEditText.getText().toString();
				Spinner valueType = (Spinner) view.findViewById(R.id.item_type);
				// Spinner positions start at 0 but stored types start at 1, so position 2 is
				// stored as type 3.
				final int type = valueType.getSelectedItemPosition() + 1;
				// The row's tag holds its database id, 0 if not yet saved, and the hide button's
				// tag holds the visibility value; both are parsed from their string form.
				final int id = Integer.valueOf(view.getTag().toString());
				final int visibility = Integer.valueOf(view.findViewById(R.id.hide_item_button).getTag().toString());
	
				// A failure on one item is printed and the loop continues with the next item; the
				// save then reports 3.
				try {
					if (id == 0) {
						final int groupId = activity.template.getId();
						final Long date = System.currentTimeMillis();
						ContentValues initialValues = new ContentValues();
						initialValues.put("group_id", groupId);
						initialValues.put("sequence", sequence);
						initialValues.put("title", SafeboxDatabase.getCipher().encryptString(title));
						initialValues.put("type", type);
						initialValues.put("visibility", visibility);
						initialValues.put("created", date);
						initialValues.put("modified", date);
	
						// The new row id goes into the tag, so saving again after a failure updates
						// this item instead of adding it twice.
						view.setTag((int) SafeboxDatabase.getDatabase().insertOrThrow("safebox_items", "group_id", initialValues));
					} else {
						final Long date = System.currentTimeMillis();
						// compare values with db values, and update if needed
						SQLiteQueryBuilder query = new SQLiteQueryBuilder();
						query.setTables("safebox_items");
						query.appendWhere("_id=" + id);
						Cursor c = query.query(SafeboxDatabase.getDatabase(), null, null, null, null, null, null);
						// If no row has this id, reading the columns throws, and the inner catch
						// counts it as a failed item.
						c.moveToFirst();
	
						final int dbSequence = c.getInt(c.getColumnIndex("sequence"));
						final String dbTitle = SafeboxDatabase.getCipher().decryptToString(c.getBlob(c.getColumnIndex("title")));
						final int dbType = c.getInt(c.getColumnIndex("type"));
						final int dbVisibility = c.getInt(c.getColumnIndex("visibility"));
						c.close();
	
						// Only changed columns go into updateValues; if none changed, nothing is
						// written and modified keeps its old time.
						ContentValues updateValues = new ContentValues();
	                    if (dbSequence != sequence) {
	                        updateValues.put("sequence", sequence);
	                    }
	
	                    if (!dbTitle.equals(title)) {
	                        updateValues.put("title", SafeboxDatabase.getCipher().encryptString(title));
	                    }
	
	                    if (dbType != type) {
	                        updateValues.put("type", type);
	                    }
	
	                    if (dbVisibility != visibility) {
	                        updateValues.put("visibility", visibility);
	                    }
	
	                    // A row that only moved from position 3 to 1 gets an update of sequence
	                    // and modified alone.
	                    if (updateValues.size() > 0) {
	                        Logger.logIfEnabled("SafeboxTemplate.updateItem() itemId=" + id);
	                        updateValues.put("modified", date);
	                        SafeboxDatabase.getDatabase().update("safebox_items", updateValues, "_id=?", new String[]{Long.toString(id)});
	                    }
					}
				} catch (Exception e) {
					e.printStackTrace();
					itemFailed = true;
				}
			}
	
			// удаляем отмеченные поля
			for (int i = 0; i < activity.items.size(); i++) {
				// activity.items holds the ids of rows removed in the editor. Each one is marked
				// deleted with a new modified time rather than removed from the table.
				long itemId = ((Integer) activity.items.get(i)).intValue();
				final Long date = System.currentTimeMillis();

				Logger.logIfEnabled("SafeboxTemplate.deleteItem() itemId=" + itemId);
	
				ContentValues updateValues = new ContentValues();
				updateValues.clear();
				updateValues.put("modified", date);
				updateValues.put("isdeleted", 1);
				SafeboxDatabase.getDatabase().update("safebox_items", updateValues, "_id=?", new String[] { Long.toString(itemId) });
	
	            // The values are rebuilt to mark every stored value of that item in safebox_values
	            // as deleted, matched by item_id.
	            updateValues.clear();
				updateValues.put("modified", date);
				updateValues.put("isdeleted", 1);
				SafeboxDatabase.getDatabase().update("safebox_values", updateValues, "item_id=?", new String[] { Long.toString(itemId) });
			}
		} catch (Exception e) {
			// A failure outside the per-item block, in the group row or the deletions, stops the
			// rest and returns 3. Rows already written stay written.
			e.printStackTrace();
			return 3;
		}
		
		// The result is 3 if any single item failed even though the others were saved, and 0
		// otherwise.
		return itemFailed ? 3 : 0;
	}
	
	@Override
	protected final Object doInBackground(Object... objects) {
		// Runs on a worker thread; the returned Integer is handed to onPostExecute on the UI
		// thread.
		return saveTemplate();
	}
	
	@Override
    protected final void onPostExecute(Object result) {
		Integer r = (Integer) result;
		super.onPostExecute(r);
		
		// End the "Saving..." progress dialog.
        this.progressDialog.dismiss();
        
        // Codes 1 to 3 keep the editor open so the user can correct the input or save again. Any
        // other result finishes it.
        if (r == 1) {
			IconToast.showWarning(this.context, R.string.forget_to_specify_template_title);
		} else if (r == 2) {
			IconToast.showWarning(this.context, R.string.field_name_cant_be_empty);
		} else if (r == 3) {
			IconToast.showError(this.context, R.string.unknown_error);
		} else {
			// Finish activity when saving template is complete.
	        activity.setResult(Activity.RESULT_OK);
	        activity.finish();
		}
    }
	
	@Override
    protected final void onPreExecute() {
		// The progress dialog is not shown here but on the first progress update.
		super.onPreExecute();
    }
	
	@Override
	protected final void onProgressUpdate (Object... objects) {
		// saveTemplate only publishes string arrays, so this cast holds; the first element is the
		// message.
		String[] values = (String[]) objects;
		super.onProgressUpdate(values);
	
		// Start the "Saving..." progress dialog.
		if (!this.progressDialog.isShowing()) {
			// show() is called only once, so later progress updates just change the message.
			this.progressDialog.show();
		}
		
		this.progressDialog.setMessage(values[0]);
	}
}
