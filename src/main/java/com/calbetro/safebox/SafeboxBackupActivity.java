/*
 * Backup screen whose job comes from the "mode" extra: 1 opens a file selector for where to save a
 * backup, 2 opens one limited to names ending in .sbb for restoring, and any other value finishes.
 * A restore runs on a BackupRestoreThread that reports to RestoreHandler while a non-cancelable
 * spinner shows; showBackupResult turns a backup error code into an alert or a success message.
 * The lock timer starts on pause and is cancelled on resume and when finishing, and AppSettings
 * state is saved and restored across recreation.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import java.io.File;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.utils.FileSelector;
import com.calbetro.utils.PopupDialogs;

public class SafeboxBackupActivity extends Activity {
	/**
	 * Zero when the extra is absent; only 1 and 2 lead anywhere other than finish.
	 */
	private int mode = 0;

	private File appDir = null;
	private File backupDir = null;

	private BackupRestoreThread restoreTask;

	ProgressDialog progressDialog;

	final Handler handler = new RestoreHandler(this);

	/**
	 * Positive codes are errors: 1 means the file exists, 2 the file could not be created, 3 the
	 * directory could not be created, any other positive code is unknown; zero or less shows
	 * success with the file name on a new line.
	 */
	static void showBackupResult(SafeboxBackupActivity activity, int errorCode, String fileName) {
		if (errorCode > 0) {
			int messageId = R.string.unknown_error;
			if (errorCode == 1) {
				messageId = R.string.backup_file_already_exists;
			} else if (errorCode == 2) {
				messageId = R.string.cant_create_backup_file;
			} else if (errorCode == 3) {
				messageId = R.string.cant_create_backup_files_dir;
			}
			PopupDialogs.showAlert(activity, R.string.backup_not_created, messageId, new BackupFinishCallback(activity));
		} else {
			PopupDialogs.showInfo(activity, activity.getResources().getString(R.string.backup_completed),
					activity.getResources().getString(R.string.backup_file_created) + ":\n" + fileName, new ResultOkFinishCallback(activity));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before the app and backup directories are read below.
		AppSettings.restoreState(this, savedInstanceState);

		setContentView(R.layout.backup);

		mode = getIntent().getIntExtra("mode", 0);

		appDir = AppSettings.getAppDir();
		backupDir = AppSettings.getBackupDir();

		Logger.logIfEnabled("SafeboxBackupActivity.onCreate() mMode=" + mode);

		if (mode == 1) {
			((TextView) findViewById(R.id.topbar_title)).setText(R.string.backup_creation);

			new FileSelector(this, getString(R.string.where_to_save_backup), new BackupFileChooserListener(this), AppSettings.getBackupDir());
		} else if (mode == 2) {
			((TextView) findViewById(R.id.topbar_title)).setText(R.string.restore_backup);

			new FileSelector(this, getString(R.string.restore_backup_from_where), new RestoreFileChooserListener(this), AppSettings.getBackupDir(), ".+\\.(sbb)$");
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		SafeboxDelayLocker.startLockTimer(getApplicationContext());

		super.onPause();
	}

	@Override
	protected void onResume() {
		SafeboxDelayLocker.cancelLockTimer(getApplicationContext());

		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		Logger.logIfEnabled("SafeboxBackupActivity.onDestroy()");

		// Cancelling only when finishing means a destroy for recreation leaves a timer started by
		// onPause running.
		if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(getApplicationContext());

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.logIfEnabled("SafeboxBackupActivity.onSaveInstanceState()");

		AppSettings.saveState(outState);

		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Does nothing unless both directories were read and the file exists; progressDialog stays
	 * package-visible for the handler.
	 */
	public final void restoreBackup(File backupFile) {
		if (appDir != null && backupDir != null && backupFile.exists()) {
			progressDialog = new ProgressDialog(SafeboxBackupActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getResources().getString(R.string.restore_in_progress));
			progressDialog.show();

			restoreTask = new BackupRestoreThread(this, handler);
			// file must be set before start() so the thread sees it.
			restoreTask.file = backupFile;
			Logger.logIfEnabled("SafeboxBackupActivity.restoreStructure() bak file: " + restoreTask.file);
			restoreTask.start();
		}
	}
}
