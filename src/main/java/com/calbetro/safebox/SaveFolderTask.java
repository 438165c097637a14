/*
 * Runs the save on a background thread and reports the outcome as a result code: 1 when the title
 * is empty, 2 when the database work throws, and 0 on success. The form's title and description
 * are copied into the activity's folder before the check. Both are encrypted with the shared
 * cipher before they are written.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxFolder;
import com.calbetro.utils.IconToast;

/**
 * Saves the folder being edited, inserting it when its id is 0 and updating it otherwise, then
 * finishes the activity; a failed save keeps it open.
 */
final class SaveFolderTask extends AsyncTask<Object, String, Integer> {
	
	final SafeboxFolderEditActivity activity;

	private Context context;
	private ProgressDialog progressDialog;
	private int savedId = 0;

	public SaveFolderTask(SafeboxFolderEditActivity act, Context context) {
		super();
		this.activity = act;
		this.context = context;
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setCancelable(false);
	}

	private Integer saveFolder() {
		// Publishing first makes the non-cancellable progress dialog appear on the UI thread
		// before any database work starts.
		publishProgress(activity.getResources().getString(R.string.save_in_progress));
		activity.folder.setTitle(((EditText) activity.findViewById(R.id.folder_title)).getText().toString());
		activity.folder.setDescription(((EditText) activity.findViewById(R.id.folder_description)).getText().toString());
		// The check runs after the fields are copied, so the typed text stays on the folder even
		// when the save is refused.
		if (TextUtils.isEmpty(activity.folder.getTitle())) {
			return 1;
		}
		try {
			if(activity.folder.getFolderId() == 0) {
				SafeboxFolder folder = activity.folder;
				int parentId = folder.getParentId();
				int iconId = folder.getIconId();
				int templateId = folder.getTemplateId();
				String title = folder.getTitle();
				String description = folder.getDescription();
				Logger.logIfEnabled("SafeboxFolder.addFolder(): <params>");
				Long time = System.currentTimeMillis();
				ContentValues values = new ContentValues();
				values.put("parent_id", parentId);
				values.put("icon_id", iconId);
				values.put("template_id", templateId);
				values.put("title", SafeboxDatabase.getCipher().encryptString(title));
				values.put("description", SafeboxDatabase.getCipher().encryptString(description));
				values.put("created", time);
				values.put("modified", time);
				// insertOrThrow turns a failed insert into an exception, which the catch maps to
				// result 2.
				SafeboxDatabase.getDatabase().insertOrThrow("safebox_folders", "icon_id", values);
				// last_insert_rowid on the same database connection gives the _id of the row just
				// inserted.
				Cursor cursor = SafeboxDatabase.getDatabase().rawQuery("SELECT last_insert_rowid();", null);
				cursor.moveToFirst();
				int newId = cursor.getInt(0);
				cursor.close();
				savedId = newId;
			} else {
				SafeboxFolder folder = activity.folder;
				int folderId = folder.getFolderId();
				int parentId = folder.getParentId();
				int iconId = folder.getIconId();
				int templateId = folder.getTemplateId();
				String title = folder.getTitle();
				String description = folder.getDescription();
				Logger.logIfEnabled("SafeboxFolder.updateFolder(): <params>");
				Long time = System.currentTimeMillis();
				// The stored title and description are decrypted so they can be compared with the
				// plain text from the form.
				Cursor cursor = SafeboxFolder.queryFolder(folderId);
				int oldIconId = cursor.getInt(cursor.getColumnIndex("icon_id"));
				int oldTemplateId = cursor.getInt(cursor.getColumnIndex("template_id"));
				int oldParentId = cursor.getInt(cursor.getColumnIndex("parent_id"));
				String oldTitle = SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("title")));
				String oldDescription = SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("description")));
				cursor.close();
				// сохраняем только если что-то изменилось
				if (oldParentId != parentId || oldIconId != iconId || oldTemplateId != templateId
						|| !oldTitle.equals(title) || !oldDescription.equals(description)) {
					Logger.logIfEnabled("SafeboxFolder.updateFolder() folderId=" + folderId);
					ContentValues values = new ContentValues();
					values.put("parent_id", parentId);
					values.put("icon_id", iconId);
					values.put("template_id", templateId);
					values.put("title", SafeboxDatabase.getCipher().encryptString(title));
					values.put("description", SafeboxDatabase.getCipher().encryptString(description));
					values.put("modified", time);
					SafeboxDatabase.getDatabase().update("safebox_folders", values,
							"_id=?", new String[] { String.valueOf(folderId) });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		return 0;
	}

	@Override
	protected final Integer doInBackground(Object... params) {
		return saveFolder();
	}

	@Override
	protected final void onPostExecute(Integer result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		// Result 1 keeps the editor open so a title can be entered.
		if(result == 1) {
			IconToast.showWarning(context, R.string.forget_to_specify_folder_title);
		} else if(result == 2) {
			// The save failed: the editor stays open with what was entered.
			IconToast.showError(context, R.string.unknown_error);
		} else {
			// Reached for result 0. newId is 0 after an update, because savedId is only set on
			// insert.
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("newId", this.savedId));
			activity.finish();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
		// The dialog is shown on the first progress message only; later messages just change its
		// text.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setMessage(progress[0]);
	}
}
