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

/**
 * Restores one stored file by decrypting it into outputFile on a background thread. Result codes:
 * 2 the stored file can't be read or decrypted (also after a caught exception), 1 outputFile can't
 * be replaced, 9 cancelled, 0 otherwise.
 */
public final class CopyFileTask extends AsyncTask<Void, String, Integer> {
	private String fileName;
	private File outputFile;
	Context context;
	private SafeboxFile fileInfo;
	private ProgressDialog progressDialog;
	private FileTaskListener listener = null;
	boolean cancelled = false;

	public CopyFileTask(Context context, 
			String fileName, 
			SafeboxFile fileInfo,
			File outputFile,
			FileTaskListener listener) {
		this.context = context;
		this.fileName = fileName;
		this.fileInfo = fileInfo;
		this.outputFile = outputFile;
		this.listener = listener;
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setCancelable(true);
		// onStarted() fires when the task is built, not when it is executed.
		if (this.listener != null) {
			this.listener.onStarted();
		}
	}

	@Override
	protected final void onProgressUpdate(String... progress) {
		// A late update after cancel must not bring the dismissed dialog back.
		if (!cancelled) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			progressDialog.setMessage(progress[0]);
		}
	}

	@Override
	protected final void onPostExecute(Integer result) {
		Logger.logIfEnabled("FileRestoreAsyncTask.onPostExecute()");
		progressDialog.dismiss();
		if (this.listener != null) {
			this.listener.onFinished(result);
		}
	}

	@Override
	protected final void onPreExecute() {
		Logger.logIfEnabled("FileRestoreAsyncTask.onPreExecute()");
		// The dialog is cancelable, so dismissing it sets the cancelled flag that the copy loop
		// polls.
		progressDialog.setOnCancelListener(new CopyFileCancelListener(this));
	}

	@Override
	protected final Integer doInBackground(Void... params) {
		return restoreFile();
	}

	/**
	 * Stored layout: a signature header, then repeated blocks of a 4-byte little-endian length
	 * followed by that many encrypted bytes.
	 */
	private Integer restoreFile() {
		@SuppressWarnings("resource")
		FileInputStream in = null;
		FileOutputStream out = null;

		int percent = 0;
		long processedBytes = 0;
		byte[] blockLenBytes = new byte[4];
		byte[] encryptedBlock = null;

		publishProgress(fileName);

		Logger.logIfEnabled("FileRestoreAsyncTask.doInBackground(): mSaveToFile="
				+ outputFile.toString());

		try {
			File oldfile = new File(AppSettings.getDbFilesDir(),
					fileInfo.getFileUuid().toString());
			if (!oldfile.canRead()) {
				return 2;
			} else {
				if (!outputFile.exists() || outputFile.delete()) {
					// всё ок, либо файл не существует и его не надо удалять, либо
					// удалили

					if (outputFile.createNewFile()) {
						// всё ок, новый файл создан

						try {
							in = new FileInputStream(oldfile);
							out = new FileOutputStream(outputFile);

							// The header length is the signature's byte count, 37 for this ASCII
							// text.
							in.skip("[com.calbetro.SafeBox Encrypted File]".getBytes().length);
							Logger.logIfEnabled("FileRestoreAsyncTask.doInBackground(): skipped "
									+ "[com.calbetro.SafeBox Encrypted File]".getBytes().length
									+ " signature bytes");

							while (!cancelled) {
								// читаем длину следующего блока
								int readBytesCount = in.read(blockLenBytes);

								Logger.logIfEnabled("FileRestoreAsyncTask.doInBackground(): blockLenBytes readBytesCount="
										+ readBytesCount);

								// At end of stream read() returns -1, which ends the loop.
								if (readBytesCount > 0) {
									// длина блока хранится в порядке little-endian;
									// &0xff to convert to an unsigned
									// byte - otherwise 1st byte that is bigger
									// than 127 would be a negative number
									int blockLen = blockLenBytes[0] & 0xFF
											| (blockLenBytes[1] & 0xFF) << 8
											| (blockLenBytes[2] & 0xFF) << 16
											| (blockLenBytes[3] & 0xFF) << 24;

									Logger.logIfEnabled("FileRestoreAsyncTask.doInBackground(): blockLen="
											+ blockLen);

									// Cancel is checked between every read, decrypt and write, so
									// a cancelled copy keeps only the blocks already written.
									if (cancelled) {
										break;
									}

									if (encryptedBlock == null
											|| encryptedBlock.length != blockLen) {
										// если длина блока не поменялась, то
										// байтики
										// переразмещать не нужно
										encryptedBlock = new byte[blockLen];
									}

									// Only the bytes actually read are decrypted, so a short read
									// never takes stale buffer bytes along.
									readBytesCount = in.read(encryptedBlock, 0,
											blockLen);

									Logger.logIfEnabled("FileRestoreAsyncTask.doInBackground(): readBytesCount="
											+ readBytesCount);

									if (readBytesCount > 0) {
										if (cancelled) {
											break;
										}

										byte[] decryptedBlock = SafeboxDatabase.getCipher().decryptWithLength(
												encryptedBlock, readBytesCount);

										Logger.logIfEnabled("FileRestoreAsyncTask.doInBackground(): decrypted");

										if (cancelled) {
											break;
										}

										out.write(decryptedBlock);

										Logger.logIfEnabled("FileRestoreAsyncTask.doInBackground(): written");

										processedBytes += decryptedBlock.length;
										// Percent of the stored total size, e.g. 2048 of 8192
										// decrypted bytes gives 25.
										percent = (int) ((float) processedBytes
												/ fileInfo.getTotalSize() * 100.0f);

										Logger.logIfEnabled("FileRestoreAsyncTask.doInBackground(): publishProgress("
												+ percent + ")");

										publishProgress(fileName
												+ "\n("
												+ context.getResources().getString(
														R.string.decryption)
														.toLowerCase() + " "
												+ percent + "%" + ")");
									} else {
										break;
									}
								} else {
									// выходим из цикла, если больше нечего читать
									break;
								}
							}
						} finally {
							if (in != null) {
								in.close();
							}
							if (out != null) {
								out.close();
							}
						}
					} else {
						return 1;
					}
				} else {
					return 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}

		Logger.logIfEnabled("FileRestoreAsyncTask.doInBackground(): "
				+ (cancelled ? "cancelled" : "finished"));

		return (cancelled ? 9 : 0);
	}
}
