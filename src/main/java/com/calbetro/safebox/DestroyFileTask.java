/*
 * Overwrites files with a marker and random bytes and then deletes them, in the background behind
 * a non-cancelable progress dialog. It runs in one of two modes: a single target file or
 * directory, or a list of names resolved under a root directory with percent progress. Directories
 * are emptied by erasing each direct entry and then removed. When the work ends, the dialog is
 * dismissed and the optional listener's onDone runs on the UI thread.
 */
package com.calbetro.safebox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calbetro.safebox.utils.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Random;

public final class DestroyFileTask extends
		AsyncTask<Void, String, Integer> {
	private File root = null;

	private File target = null;

	private String[] names = new String[] {};

	private TaskDoneListener listener = null;

	private Context context;

	private String message;

	private ProgressDialog progressDialog;

	/**
	 * Single-target mode: root stays null and names stays empty, so doInBackground runs once on
	 * the given target.
	 */
	public DestroyFileTask(Context context, int messageResourceId,
			File target, TaskDoneListener listener) {
		this.context = context;
		this.message = this.context.getResources().getString(messageResourceId);
		this.target = target;
		this.listener = listener;
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(false);
	}

	/**
	 * Multi-target mode: each entry of names is resolved against root, and the progress message
	 * always uses the clean-in-progress string.
	 */
	public DestroyFileTask(Context context, File root, String[] names,
			TaskDoneListener listener) {
		this.context = context;
		message = this.context.getResources().getString(R.string.clean_in_progress);
		this.root = root;
		this.names = names;
		this.listener = listener;
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(false);
	}

	// Overwrites the file contents with a marker and random bytes, then deletes it
	private static void eraseFile(File file) {
		Logger.logIfEnabled("SafeboxFileEditActivity.DestroyFileAsyncTask().eraseFile: " + file.toString());
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(file, "rw");
			long fileLength = randomAccessFile.length();
			byte[] buf = new byte[8192];
			Random random = new Random(System.currentTimeMillis());
			random.nextBytes(buf);
			// The marker goes at the start of the buffer, so every 8192-byte chunk written starts
			// with it and the rest is random.
			int startLength = "[com.calbetro.SafeBox Deleted File]".getBytes().length;
			System.arraycopy("[com.calbetro.SafeBox Deleted File]".getBytes(), 0, buf, 0, startLength);
			randomAccessFile.seek(0);
			// Writes whole buffers until the last partial one, e.g. a 20000-byte file gets 8192,
			// 8192 and then 3616 bytes; a zero-length file gets one zero-byte write.
			do {
				long remaining = fileLength - randomAccessFile.getFilePointer();
				randomAccessFile.write(buf, 0, remaining < 8192 ? (int)remaining : 8192);
			} while (randomAccessFile.getFilePointer() < fileLength);
			// The file is closed before deletion; the finally block closes it again, which
			// RandomAccessFile accepts.
			randomAccessFile.close();
			file.delete();				
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final Integer doInBackground(Void... params) {
		publishProgress(message);
		int i = -1;
		// Starts at -1 so the first pass uses index 0; with an empty names array the loop
		// condition i < -1 fails after one pass.
		do {
			++i;
			// In multi-target mode target is replaced on each pass; a null or empty names array
			// keeps the constructor's target.
			if (root != null && names != null && names.length > 0) {
				target = new File(root, names[i]);
			}
			// Paths that do not exist are skipped without error.
			if (target.exists() && target.isFile() && !target.isDirectory()) {
				DestroyFileTask.eraseFile(target);
			} else if (target.exists() && !target.isFile()
					&& target.isDirectory()) {
				// Only direct entries are passed to eraseFile; the directory itself is deleted
				// afterwards.
				for (String fname : target.list()) {
					DestroyFileTask.eraseFile(new File(target, fname));
				}
				target.delete();
			}
			// Percent is (i + 1) / names.length, e.g. with 3 names the passes report 33%, 66% and
			// 100%.
			if (root != null) {
				publishProgress(message
						+ String.format("\n%d%%", (int) ((float) (i + 1)
								/ names.length * 100.0f)));
			}
		} while (i < names.length - 1);
		return 0;
	}

	@Override
	protected final void onPostExecute(Integer result) {
		progressDialog.dismiss();
		// The listener is optional; the dialog is dismissed either way.
		if (listener != null) {
			listener.onDone();
		}
	}

	@Override
	protected final void onPreExecute() {
		// Nothing to do
	}

	@Override
	protected final void onProgressUpdate(String... values) {
		// The dialog is shown lazily by the first progress update, which doInBackground publishes
		// straight away.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setMessage(values[0]);
	}
}
