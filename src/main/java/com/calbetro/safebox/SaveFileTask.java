/*
 * Encrypts a plain source file into the database's files directory and records it, in the
 * background behind a cancelable progress dialog. The output starts with a text marker, followed
 * by blocks, each with a 4-byte little-endian length and the bytes from the cipher's
 * encryptWithLength. A source with file id 0 is encrypted and inserted, after any target file is
 * deleted; any other source is only updated in the database. Cancelling the dialog sets a flag
 * that the worker polls; the result code 0, 8 or 9 reaches the listener on the UI thread.
 */
package com.calbetro.safebox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class SaveFileTask extends AsyncTask<Object, String, Integer> {

	private SafeboxFile source;
	private SafeboxFile target;
	
	private ProgressDialog progressDialog;
	
	Context context;
	
	private File tempFile;
	
	private SaveResultListener listener = null;
	
	/**
	 * Set by SaveCancelListener on the UI thread and read by the background loop; once set, the
	 * task returns 8 whatever result holds.
	 */
	boolean cancelled = false;
	
	// 0: success, 9: error, 8: cancelled by the user
	private int result = 0;
	
	/**
	 * onStart runs here in the constructor, so the listener is notified before execute is even
	 * called.
	 */
	public SaveFileTask(Context context, SafeboxFile source, SafeboxFile target, 
			SaveResultListener listener) {
		this.context = context; 
		this.source = source;
		this.target = target;
		this.listener = listener;
		progressDialog = new ProgressDialog(this.context);
		// Cancelable so the back key cancels the dialog, which triggers the listener set in
		// onPreExecute.
		progressDialog.setCancelable(true);
		if (this.listener != null) {
			listener.onStart();
		} 
	}

	private int encryptFile() {
		FileOutputStream fos = null;
		FileInputStream fis = null;
		Logger.logIfEnabled("SaveFileAsyncTask.EncryptFile()");
		// The temp file is named after the source's UUID, so it is the encrypted copy that later
		// lives in the files directory.
		tempFile = new File(AppSettings.getDbFilesDir(), source.getFileUuid().toString());
		try {
			tempFile.createNewFile();
			fis = new FileInputStream(source.getFile());
			fos = new FileOutputStream(tempFile);
			// The marker comes before the first length prefix.
			fos.write("[com.calbetro.SafeBox Encrypted File]".getBytes());
			// Plaintext is read in 1 MiB chunks; a chunk can be shorter, and only readCount bytes
			// are encrypted.
			byte[] plainBuf = new byte[1048576];
			byte[] encBuf;
			long processedBytes = 0;
			while (!cancelled) {
				int readCount = fis.read(plainBuf);
				Logger.logIfEnabled("SaveFileAsyncTask.EncryptFile() readCount=" + readCount);
				// read returns -1 at end of file, which ends the loop; the cancel flag is
				// rechecked after each slow step so a cancel stops between writes.
				if (readCount <= 0 || cancelled) {
					break;
				}
				encBuf = SafeboxDatabase.getCipher().encryptWithLength(plainBuf, readCount);
				if (cancelled) {
					break;
				}
				// Block length, little-endian
				byte[] bsize = new byte[]{
						(byte) (encBuf.length & 0xff),
						(byte) ((encBuf.length >>> 8) & 0xff),
						(byte) ((encBuf.length >>> 16) & 0xff),
						(byte) ((encBuf.length >>> 24) & 0xff)
						};
				Logger.logIfEnabled("SaveFileAsyncTask.EncryptFile() encBytes.length=" + encBuf.length);
				fos.write(bsize);
				if (cancelled) {
					break;
				}
				fos.write(encBuf);
				processedBytes += readCount;
				// Based on plaintext bytes read, e.g. after the first 1 MiB of a 3 MiB file this
				// gives 33.
				int percent = (int) (processedBytes 
					/ (float)source.getFileSize() * 100.0f);
				Logger.logIfEnabled(
						"SaveFileAsyncTask.EncryptFile(): publishProgress(" + percent + ")");
				publishProgress(new StringBuilder().append(context.getString(R.string.save_in_progress))
						.append("\n(").append(context.getString(R.string.encryption).toLowerCase()).append(" ")
						.append(percent).append("%)").toString());
			}
		} catch (Exception e) {
			// Any I/O or cipher failure sets result to 9 but does not stop later steps such as
			// closing the streams.
			result = 9;
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				result = 9;
				e.printStackTrace();
			}
		}
		// A partial or failed output is removed here; a cancel after this point is handled in
		// doInBackground.
		if (cancelled || result != 0) {
			tempFile.delete();
		}
		return result;
	}

	@Override
	protected final Integer doInBackground(Object... params) {
		Logger.logIfEnabled("SaveFileAsyncTask.doInBackground()");
	
		publishProgress(context.getString(R.string.save_in_progress));

		if (!cancelled) {
			// Id 0 takes the encrypt-and-insert path; any other id skips encryption and only
			// updates the record.
			if (source.getFileId() == 0) {
				// 1. Create the encrypted file
				if (!cancelled) {
				    encryptFile();
				    // 2. On success delete the replaced file and save the encrypted file to the DB
				    if (!cancelled) {
						// The replaced target is deleted only after the encryption succeeded, so a
						// failed save leaves it in place.
						if (result == 0 && target != null) {
						    publishProgress(new StringBuilder().append(context.getString(R.string.save_in_progress))
						    		.append("\n").append(context.getString(R.string.deletion).toLowerCase()).toString());
						    SafeboxFile.deleteFile(target.getFileId());
						}
						if (result == 0) {
							SafeboxFile.insertFile(source);
						}
				    } else {
						// Cancelled just after encryption: the finished temp file is not recorded.
						tempFile.delete();
				    }
				}
			} else {
				SafeboxFile.updateFile(source);
			}
		}
	    // Cancellation takes precedence over result, so the listener sees 8 even if encryption had
	    // failed.
	    return !cancelled ? result : 8;
	}

	@Override
	protected final void onPostExecute(Integer result) {
		Logger.logIfEnabled("SaveFileAsyncTask.onPostExecute()");
		progressDialog.dismiss();
		if (listener != null) {
			listener.onFinished(result);
		}
	}

	@Override
	protected final void onPreExecute() {
		Logger.logIfEnabled("SaveFileAsyncTask.onPreExecute()");
		// Set up here rather than in the constructor; the dialog cannot report a cancel before
		// execute is called.
		progressDialog.setOnCancelListener(new SaveCancelListener(this));
	}

	@Override
	protected final void onProgressUpdate(final String... values) {
		Logger.logIfEnabled("SaveFileAsyncTask.onProgressUpdate()");
		// After a cancel the dialog is not shown or updated again, so a late progress message
		// cannot reopen it.
		if (!cancelled) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			progressDialog.setMessage(values[0]);
		}
	}
}
