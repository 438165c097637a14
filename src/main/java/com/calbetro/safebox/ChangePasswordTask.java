/*
 * Re-encrypts the whole safebox from the old password to the new one on a background thread and
 * reports the outcome on the UI thread. recryptDatabase decrypts each encrypted column of the
 * groups, items, cards, values, folders, files and icons tables with oldCipher and writes it back
 * encrypted with newCipher, all inside one database transaction. recryptFile and recryptIcon
 * meanwhile write re-encrypted copies of stored files and icons into fresh temp directories. Only
 * after every table succeeds are the copies renamed over the originals and the transaction ended;
 * a failure rolls back and deletes the copies. Progress text goes through publishProgress to
 * onProgressUpdate, and onPostExecute turns the 0/1 result into a toast or an alert.
 */
package com.calbetro.safebox;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.EditText;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.utils.CryptoAes;
import com.calbetro.utils.IconToast;
import com.calbetro.utils.PopupDialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Raw AsyncTask, so parameters, progress values and result are all typed Object; every progress
 * value is a one-element String[] and the result is an Integer, which onProgressUpdate and
 * onPostExecute cast back.
 */
final class ChangePasswordTask extends AsyncTask {
	private ProgressDialog progressDialog;
	private Context context;
	/**
	 * oldCipher decrypts existing data and newCipher encrypts the replacement; both are built from
	 * the constructor's passwords and checked with isInitialized before anything is changed.
	 */
	private CryptoAes oldCipher;
	private CryptoAes newCipher;
	/**
	 * Plaintext byte count of all non-deleted stored files, summed from their decrypted file_size
	 * values before any file is copied; the denominator of the file percentage.
	 */
	private long totalBytes = 0;

	/**
	 * Plaintext bytes recrypted so far, increased after each block written by recryptFile.
	 */
	private long doneBytes = 0;

	/**
	 * String.format pattern with one %d for the percentage, set before the files phase and again
	 * before the icons phase.
	 */
	private String progressFormat;
	final SafeboxChngpassActivity activity;

	public ChangePasswordTask(SafeboxChngpassActivity p_activity, Context p_context, String p_oldPassword, String p_newPassword) {
		super();
		activity = p_activity;
		context = p_context;
		oldCipher = new CryptoAes(p_oldPassword);
		newCipher = new CryptoAes(p_newPassword);
		// The dialog is only created here; it appears on the first progress update, and
		// setCancelable(false) keeps the user from dismissing it while the work runs.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
	}

	/**
	 * Returns 0 when every table and file was re-encrypted and the transaction ended normally, and
	 * 1 when a cipher is not initialized or anything inside throws an Exception, which is only
	 * printed.
	 */
	private Integer recryptDatabase() {
		String l_prefix = activity.getResources().getString(R.string.password_change_in_progress) + "\n";
		publishProgress(new String[] { l_prefix + "..." });
		// If either cipher failed to initialize, nothing is touched and 1 is returned.
		if (oldCipher.isInitialized() && newCipher.isInitialized()) {
			try {
				// Both temp directories get random UUID names under the temp dir; recrypted copies
				// go there first, so the live files keep their old encryption until all table
				// updates have succeeded.
				File l_newFilesDir = new File(AppSettings.getTempDir(), UUID.randomUUID().toString());
				File l_newIconsDir = new File(AppSettings.getTempDir(), UUID.randomUUID().toString());
				// One timestamp, written to the modified column of safebox_init.
				Long l_modified = System.currentTimeMillis();
				ContentValues l_cv = new ContentValues();
				Cursor l_dbCursor = null;
				SQLiteDatabase l_db = SafeboxDatabase.getDatabase();
				// Every update below stays pending until setTransactionSuccessful is followed by
				// endTransaction; ending without the success mark rolls all tables back.
				l_db.beginTransaction();
				Logger.logIfEnabled("SafeboxChngpassActivity.ChngpassThread(): db.beginTransaction()");
				try {
					l_newFilesDir.mkdir();
					l_newIconsDir.mkdir();
					// The check value is built from the text of the new_password1 field, not from
					// the constructor argument, and the checksum column is written only when the
					// returned array is non-empty; the update has no where clause, so it applies
					// to every row of safebox_init.
					byte[] l_checksum = SafeboxDatabase.createCryptedCheck(((EditText) activity.findViewById(R.id.new_password1)).getText().toString());
					l_cv.clear();
					if (l_checksum.length > 0)
						l_cv.put("checksum", l_checksum);
					l_cv.put("modified", l_modified);
					l_db.update("safebox_init", l_cv, null, null);
					Logger.logIfEnabled("SafeboxChngpassActivity.ChngpassThread(): InitTable updated");
					// GroupsTable
					publishProgress(new String[] { l_prefix + activity.getResources().getString(R.string.templates) });
					// Each table loop follows the same pattern: move to the first row, step
					// getCount times, re-encrypt only non-null non-empty blobs, and update the row
					// only if at least one column was put, so rows whose columns are all empty are
					// left untouched.
					l_dbCursor = SafeboxDatabase.rawQuery("select _id, title, description from safebox_groups");
					l_dbCursor.moveToFirst();
					for (int i = 0; i < l_dbCursor.getCount(); i++) {
						int l_id = l_dbCursor.getInt(l_dbCursor.getColumnIndex("_id"));
						byte[] l_title = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("title"));
						byte[] l_description = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("description"));
						l_cv.clear();
						if (l_title != null && l_title.length > 0)
							l_cv.put("title", newCipher.encryptBytes(oldCipher.decryptBytes(l_title)));
						if (l_description != null && l_description.length > 0)
							l_cv.put("description", newCipher.encryptBytes(oldCipher.decryptBytes(l_description)));
						if (l_cv.size() > 0)
							l_db.update("safebox_groups", l_cv, "_id=?", new String[] { String.valueOf(l_id) });
						l_dbCursor.moveToNext();
					}
					l_dbCursor.close();
					Logger.logIfEnabled("SafeboxChngpassActivity.ChngpassThread(): GroupsTable updated");
					// ItemsTable
					l_dbCursor = SafeboxDatabase.rawQuery("select _id, title from safebox_items");
					l_dbCursor.moveToFirst();
					for (int i = 0; i < l_dbCursor.getCount(); i++) {
						int l_id = l_dbCursor.getInt(l_dbCursor.getColumnIndex("_id"));
						byte[] l_title = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("title"));
						l_cv.clear();
						if (l_title != null && l_title.length > 0)
							l_cv.put("title", newCipher.encryptBytes(oldCipher.decryptBytes(l_title)));
						if (l_cv.size() > 0)
							l_db.update("safebox_items", l_cv, "_id=?", new String[] { String.valueOf(l_id) });
						l_dbCursor.moveToNext();
					}
					l_dbCursor.close();
					Logger.logIfEnabled("SafeboxChngpassActivity.ChngpassThread(): ItemsTable updated");
					// CardsTable
					publishProgress(new String[] { l_prefix + activity.getResources().getString(R.string.cards) });
					l_dbCursor = SafeboxDatabase.rawQuery("select _id, title, description from safebox_cards");
					l_dbCursor.moveToFirst();
					for (int i = 0; i < l_dbCursor.getCount(); i++) {
						int l_id = l_dbCursor.getInt(l_dbCursor.getColumnIndex("_id"));
						byte[] l_title = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("title"));
						byte[] l_description = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("description"));
						l_cv.clear();
						if (l_title != null && l_title.length > 0)
							l_cv.put("title", newCipher.encryptBytes(oldCipher.decryptBytes(l_title)));
						if (l_description != null && l_description.length > 0)
							l_cv.put("description", newCipher.encryptBytes(oldCipher.decryptBytes(l_description)));
						if (l_cv.size() > 0)
							l_db.update("safebox_cards", l_cv, "_id=?", new String[] { String.valueOf(l_id) });
						l_dbCursor.moveToNext();
					}
					l_dbCursor.close();
					Logger.logIfEnabled("SafeboxChngpassActivity.ChngpassThread(): CardsTable updated");
					// ValuesTable
					l_dbCursor = SafeboxDatabase.rawQuery("select _id, value from safebox_values");
					l_dbCursor.moveToFirst();
					for (int i = 0; i < l_dbCursor.getCount(); i++) {
						int l_id = l_dbCursor.getInt(l_dbCursor.getColumnIndex("_id"));
						byte[] l_value = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("value"));
						l_cv.clear();
						if (l_value != null && l_value.length > 0)
							l_cv.put("value", newCipher.encryptBytes(oldCipher.decryptBytes(l_value)));
						if (l_cv.size() > 0)
							l_db.update("safebox_values", l_cv, "_id=?", new String[] { String.valueOf(l_id) });
						l_dbCursor.moveToNext();
					}
					l_dbCursor.close();
					Logger.logIfEnabled("SafeboxChngpassActivity.ChngpassThread(): ValuesTable updated");
					// FoldersTable
					publishProgress(new String[] { l_prefix + activity.getResources().getString(R.string.folders) });
					l_dbCursor = SafeboxDatabase.rawQuery("select _id, title, description from safebox_folders");
					l_dbCursor.moveToFirst();
					for (int i = 0; i < l_dbCursor.getCount(); i++) {
						int l_id = l_dbCursor.getInt(l_dbCursor.getColumnIndex("_id"));
						byte[] l_title = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("title"));
						byte[] l_description = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("description"));
						l_cv.clear();
						if (l_title != null && l_title.length > 0)
							l_cv.put("title", newCipher.encryptBytes(oldCipher.decryptBytes(l_title)));
						if (l_description != null && l_description.length > 0)
							l_cv.put("description", newCipher.encryptBytes(oldCipher.decryptBytes(l_description)));
						if (l_cv.size() > 0)
							l_db.update("safebox_folders", l_cv, "_id=?", new String[] { String.valueOf(l_id) });
						l_dbCursor.moveToNext();
					}
					l_dbCursor.close();
					Logger.logIfEnabled("SafeboxChngpassActivity.ChngpassThread(): FoldersTable updated");
					// Files Table
					publishProgress(new String[] { l_prefix + activity.getResources().getString(R.string.files) });
					// %d takes the percentage and %% prints a literal percent sign, so 25 is shown
					// as the files label followed by "25% ...".
					progressFormat = l_prefix + activity.getResources().getString(R.string.files) + " %d%% ...";
					// totalBytes of all not deleted files
					l_dbCursor = SafeboxDatabase.rawQuery("select file_size from safebox_files where isdeleted=0");
					l_dbCursor.moveToFirst();
					for (int i = 0; i < l_dbCursor.getCount(); i++) {
						byte[] l_fileSize = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("file_size"));
						if (l_fileSize != null && l_fileSize.length > 0)
							totalBytes += Integer.valueOf(oldCipher.decryptToString(l_fileSize));
						l_dbCursor.moveToNext();
					}
					l_dbCursor.close();
					// Second pass over all rows, deleted or not: every encrypted column is
					// re-encrypted, but file content is copied only for rows with isdeleted=0.
					l_dbCursor = SafeboxDatabase.rawQuery("select _id, title, description, mime_type, parameters, file_name, file_size, file_time, file_uuid, isdeleted from safebox_files");
					l_dbCursor.moveToFirst();
					for (int i = 0; i < l_dbCursor.getCount(); i++) {
						int l_id = l_dbCursor.getInt(l_dbCursor.getColumnIndex("_id"));
						int l_isDeleted = l_dbCursor.getInt(l_dbCursor.getColumnIndex("isdeleted"));
						byte[] l_title = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("title"));
						byte[] l_description = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("description"));
						byte[] l_mimeType = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("mime_type"));
						byte[] l_parameters = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("parameters"));
						byte[] l_fileName = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("file_name"));
						byte[] l_fileSize = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("file_size"));
						byte[] l_fileTime = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("file_time"));
						byte[] l_fileUuid = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("file_uuid"));
						l_cv.clear();
						if (l_title != null && l_title.length > 0)
							l_cv.put("title", newCipher.encryptBytes(oldCipher.decryptBytes(l_title)));
						if (l_description != null && l_description.length > 0)
							l_cv.put("description", newCipher.encryptBytes(oldCipher.decryptBytes(l_description)));
						if (l_mimeType != null && l_mimeType.length > 0)
							l_cv.put("mime_type", newCipher.encryptBytes(oldCipher.decryptBytes(l_mimeType)));
						if (l_parameters != null && l_parameters.length > 0)
							l_cv.put("parameters", newCipher.encryptBytes(oldCipher.decryptBytes(l_parameters)));
						if (l_fileName != null && l_fileName.length > 0)
							l_cv.put("file_name", newCipher.encryptBytes(oldCipher.decryptBytes(l_fileName)));
						if (l_fileSize != null && l_fileSize.length > 0)
							l_cv.put("file_size", newCipher.encryptBytes(oldCipher.decryptBytes(l_fileSize)));
						if (l_fileTime != null && l_fileTime.length > 0)
							l_cv.put("file_time", newCipher.encryptBytes(oldCipher.decryptBytes(l_fileTime)));
						if (l_fileUuid != null && l_fileUuid.length > 0) {
							// The decrypted UUID is the file's name on disk; the same plain name
							// is used in the temp dir, so the later rename lands on the original
							// path.
							String l_strFileUuid = oldCipher.decryptToString(l_fileUuid);
							File l_srcFile = new File(AppSettings.getDbFilesDir(), l_strFileUuid);
							if (l_isDeleted == 0) {
								if (l_srcFile.exists())
									recryptFile(l_srcFile, new File(l_newFilesDir, l_strFileUuid));
								else
									Logger.logDebug("SafeboxChngpassActivity.ChngpassThread(): File '" + l_srcFile.toString() + "' not exist!");
							}
							// Encrypted from the already decrypted string, for deleted rows as
							// well as live ones.
							l_cv.put("file_uuid", newCipher.encryptBytes(l_strFileUuid.getBytes()));
						}
						if (l_cv.size() > 0)
							l_db.update("safebox_files", l_cv, "_id=?", new String[] { String.valueOf(l_id) });
						l_dbCursor.moveToNext();
					}
					l_dbCursor.close();
					Logger.logIfEnabled("SafeboxChngpassActivity.ChngpassThread(): FoldersTable updated");
					// Icons Table
					publishProgress(new String[] { l_prefix + activity.getResources().getString(R.string.icons) });
					progressFormat = l_prefix + activity.getResources().getString(R.string.icons) + " %d%% ...";
					// Icons follow the files pattern, but each one is recrypted in one piece by
					// recryptIcon, which publishes no percentage.
					l_dbCursor = SafeboxDatabase.rawQuery("select _id, uuid, isdeleted from safebox_icons");
					l_dbCursor.moveToFirst();
					for (int i = 0; i < l_dbCursor.getCount(); i++) {
						int l_id = l_dbCursor.getInt(l_dbCursor.getColumnIndex("_id"));
						int l_isDeleted = l_dbCursor.getInt(l_dbCursor.getColumnIndex("isdeleted"));
						byte[] l_uuid = l_dbCursor.getBlob(l_dbCursor.getColumnIndex("uuid"));
						l_cv.clear();
						if (l_uuid != null && l_uuid.length > 0) {
							String l_strUuid = oldCipher.decryptToString(l_uuid);
							File l_srcFile = new File(AppSettings.getDbIconsDir(), l_strUuid);
							if (l_isDeleted == 0)
								if (l_srcFile.exists())
									recryptIcon(l_srcFile, new File(l_newIconsDir, l_strUuid));
								else
									Logger.logDebug("SafeboxChngpassActivity.ChngpassThread(): Icon file '" + l_srcFile.toString() + "' not exist!");
							l_cv.put("uuid", newCipher.encryptBytes(l_strUuid.getBytes()));
						}
						if (l_cv.size() > 0)
							l_db.update("safebox_icons", l_cv, "_id=?", new String[] { String.valueOf(l_id) });
						l_dbCursor.moveToNext();
					}
					l_dbCursor.close();
					Logger.logIfEnabled("SafeboxChngpassActivity.ChngpassThread(): FoldersTable updated");
					// finish
					publishProgress(new String[] { l_prefix + activity.getResources().getString(R.string.finishing) + "..." });
					// Marks the transaction for commit; it actually takes effect at
					// endTransaction, after the recrypted files have been moved.
					l_db.setTransactionSuccessful();
				}
				catch (Throwable e) {
					// roll back and drop the recrypted temp data
					if (l_dbCursor != null)
						l_dbCursor.close();
					// Ending the transaction without setTransactionSuccessful rolls back every
					// update made above.
					l_db.endTransaction();
					// The temp copies are removed, so the originals, still encrypted with the old
					// password, stay consistent with the rolled-back tables.
					if (l_newFilesDir.exists()) {
						for (String l_filename : l_newFilesDir.list())
							new File(l_newFilesDir, l_filename).delete();
						l_newFilesDir.delete();
					}
					if (l_newIconsDir.exists()) {
						for (String l_filename : l_newIconsDir.list())
							new File(l_newIconsDir, l_filename).delete();
						l_newIconsDir.delete();
					}
					// Rethrown to the outer catch, which turns it into result 1.
					throw e;
				}
				// temp data to original
				Logger.logIfEnabled("SafeboxChngpassActivity.ChngpassThread(): Moving recrypted files & icons");
				// renameTo replaces each original with its recrypted copy of the same name; any
				// copy still left in the temp dirs afterwards is deleted below.
				for (String l_filename : l_newFilesDir.list())
					new File(l_newFilesDir, l_filename).renameTo(new File(AppSettings.getDbFilesDir(), l_filename));
				for (String l_filename : l_newIconsDir.list())
					new File(l_newIconsDir, l_filename).renameTo(new File(AppSettings.getDbIconsDir(), l_filename));
				if (l_dbCursor != null)
					l_dbCursor.close();
				// Commits the table updates now that the recrypted files are in place.
				l_db.endTransaction();
				if (l_newFilesDir.exists()) {
					// clear temp files
					for (String l_filename : l_newFilesDir.list())
						new File(l_newFilesDir, l_filename).delete();
					l_newFilesDir.delete();
				}
				if (l_newIconsDir.exists()) {
					// clear temp icons
					for (String l_filename : l_newIconsDir.list())
						new File(l_newIconsDir, l_filename).delete();
					l_newIconsDir.delete();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				return 1;
			}
		}
		else
			return 1;
		return 0;
	}

	/**
	 * Copies one stored file block by block and throws IOException if the source is missing or the
	 * destination already exists. The header marker is skipped in the source and written unchanged
	 * to the destination, then each length-prefixed block is decrypted with oldCipher,
	 * re-encrypted with newCipher and written with its new length.
	 */
	private void recryptFile(File p_srcFile, File p_dstFile) throws IOException {
		String l_message;
		int l_readBytesCount;
		byte[] l_bufBytes = null;
		FileInputStream srcFile = null;
		l_message = "SafeboxChngpassActivity.recryptFile(): srcFile=" + p_srcFile + " dstFile=" + p_dstFile;
		Logger.logIfEnabled(l_message);
		if (!p_srcFile.exists())
			throw new IOException("recryptFile: srcFile does not exists");
		// createNewFile returns false when the file already exists, so copying into an existing
		// temp name fails instead of overwriting it.
		if (!p_dstFile.createNewFile())
			throw new IOException("recryptFile: cant create new dstFile");
		FileOutputStream dstFile = null;
		try {
			srcFile = new FileInputStream(p_srcFile);
			dstFile = new FileOutputStream(p_dstFile);
			srcFile.skip("[com.calbetro.SafeBox Encrypted File]".getBytes().length);
			dstFile.write("[com.calbetro.SafeBox Encrypted File]".getBytes());
			byte[] l_lenBytes = new byte[4];
			byte[] l_bytesLen = new byte[4];
			// each block: 4-byte little-endian length followed by the encrypted bytes
			while (true) {
				// A result of 0 or -1 (end of stream) ends the block loop.
				l_readBytesCount = srcFile.read(l_bytesLen);
				l_message = "SafeboxChngpassActivity.recryptFile(): readBytesCount=" + l_readBytesCount;
				Logger.logIfEnabled(l_message);
				if (l_readBytesCount <= 0)
					break;
				// Little-endian length: bytes {0x10, 0x02, 0x00, 0x00} give 0x10 | 0x02<<8 = 528.
				int l_blockLen = (l_bytesLen[0] & 0xff) | ((l_bytesLen[1] & 0xff) << 8) | ((l_bytesLen[2] & 0xff) << 16) | ((l_bytesLen[3] & 0xff) << 24);
				l_message = "SafeboxChngpassActivity.recryptFile(): blockLen=" + l_blockLen;
				Logger.logIfEnabled(l_message);
				// The buffer is reused while consecutive blocks have the same length, so a file of
				// equal-sized blocks allocates it only once.
				if ((l_bufBytes == null) || (l_bufBytes.length != l_blockLen))
					l_bufBytes = new byte[l_blockLen];
				l_readBytesCount = srcFile.read(l_bufBytes, 0, l_blockLen);
				l_message = "SafeboxChngpassActivity.recryptFile(): readBytesCount=" + l_readBytesCount;
				Logger.logIfEnabled(l_message);
				if (l_readBytesCount <= 0)
					break;
				byte[] l_decBytes = oldCipher.decryptWithLength(l_bufBytes, l_blockLen);
				l_message = "SafeboxChngpassActivity.recryptFile(): decryptedBytes.length=" + l_decBytes.length;
				Logger.logIfEnabled(l_message);
				byte[] l_encBytes = newCipher.encryptBytes(l_decBytes);
				// The new length is written in the same little-endian layout, because the
				// re-encrypted block can differ in size from the old one.
				l_lenBytes[0] = (byte) (l_encBytes.length & 0xff);
				l_lenBytes[1] = (byte) ((l_encBytes.length >>> 8) & 0xff);
				l_lenBytes[2] = (byte) ((l_encBytes.length >>> 16) & 0xff);
				l_lenBytes[3] = (byte) ((l_encBytes.length >>> 24) & 0xff);
				l_message = "SafeboxChngpassActivity.recryptFile(): encBytes.length=" + l_encBytes.length;
				Logger.logIfEnabled(l_message);
				dstFile.write(l_lenBytes);
				dstFile.write(l_encBytes);
				// Progress counts plaintext bytes to match totalBytes; for example, 250 of 1000
				// done gives (int)(0.25f * 100) = 25.
				doneBytes += l_decBytes.length;
				publishProgress(new String[] { String.format(progressFormat, (int) ((float) doneBytes / (float) totalBytes * 100)) });
			}
		}
		finally {
			if (srcFile != null)
				srcFile.close();
			if (dstFile != null)
				dstFile.close();
			System.gc();
		}
	}

	/**
	 * Recrypts an icon as a single block: everything after the header is read into memory,
	 * decrypted with oldCipher, re-encrypted with newCipher and written after a copy of the
	 * header.
	 */
	private void recryptIcon(File p_srcFile, File p_dstFile) throws IOException {
		String l_message;
		FileInputStream srcFile = null;
		l_message = "SafeboxChngpassActivity.recryptIcon(): srcFile=" + p_srcFile + " dstFile=" + p_dstFile;
		Logger.logIfEnabled(l_message);
		if (!p_srcFile.exists())
			throw new IOException("recryptIcon: srcFile does not exists");
		if (!p_dstFile.createNewFile())
			throw new IOException("recryptIcon: cant create new dstFile");
		// Length of the encrypted body: a file of N bytes gives N minus the header's byte length.
		int l_size = (int) p_srcFile.length() - "[com.calbetro.SafeBox Encrypted Icon]".getBytes().length;
		byte[] l_bytesSrc = new byte[l_size];
		FileOutputStream dstFile = null;
		try {
			srcFile = new FileInputStream(p_srcFile);
			dstFile = new FileOutputStream(p_dstFile);
			srcFile.skip("[com.calbetro.SafeBox Encrypted Icon]".getBytes().length);
			dstFile.write("[com.calbetro.SafeBox Encrypted Icon]".getBytes());
			// icons are encrypted as a single block
			srcFile.read(l_bytesSrc);
			dstFile.write(newCipher.encryptBytes(oldCipher.decryptBytes(l_bytesSrc)));
		}
		finally {
			if (srcFile != null)
				srcFile.close();
			if (dstFile != null)
				dstFile.close();
			System.gc();
		}
	}

	@Override
	protected final Object doInBackground(Object[] p_params) {
		return recryptDatabase();
	}

	@Override
	protected final void onPostExecute(Object p_result) {
		Integer l_errorCode = (Integer) p_result;

		super.onPostExecute(l_errorCode);
		progressDialog.dismiss();
		// A code above 0 shows an alert whose confirm callback finishes the activity; 0 shows a
		// toast and starts SafeboxActivity with FLAG_ACTIVITY_CLEAR_TOP.
		if (l_errorCode.intValue() > 0)
			PopupDialogs.showAlert(activity, R.string.restore_unsuccessful, R.string.password_was_not_changed_db_unchanged, new FinishOnConfirm(this));
		else {
			IconToast.showInfo(activity.getApplicationContext(), R.string.password_changed);
			activity.startActivity(new Intent(activity, SafeboxActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(Object[] p_params) {
		// The cast holds because each publishProgress call passes a String[] itself as the varargs
		// array.
		String[] l_values = (String[]) p_params;

		super.onProgressUpdate(l_values);
		// The first update shows the dialog; later updates only replace its message.
		if (!progressDialog.isShowing())
			progressDialog.show();
		progressDialog.setMessage(l_values[0]);
	}

}
