/*
 * Shows one stored file entry read-only and offers three actions: view it in another app, restore
 * it to a directory, or edit it. showFile loads the entry by id and fills every view; it runs on
 * create and again when the editor returns a new id as request 1. External viewing copies the
 * attachment to a temporary file through CopyFileTask, and when the viewer returns as request 2
 * that copy is removed by DestroyFileTask. Restoring asks for a directory with FileSelector and
 * copies the attachment there through CopyFileTask. The temporary file's path survives recreation
 * through the saved instance state, and the lock timer starts in onPause unless skipLock is set.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.IconStore;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.utils.FileSelector;
import com.calbetro.utils.IconToast;
import com.calbetro.utils.VibrationHelper;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class SafeboxFileViewActivity extends Activity implements View.OnClickListener {
	/**
	 * While true, onBackPressed ignores the back key.
	 */
	boolean locked = false;
	SafeboxFile file;
	
	private Bitmap thumbnail = null;
	/**
	 * The temporary copy made for external viewing; replaced on each view and deleted on request-2
	 * results and in onDestroy.
	 */
	public File tempFile = null;
	
	/**
	 * Set by tempFileCreated while the viewer is in front; cleared when the viewer returns.
	 */
	boolean skipLock = false;
		
    private void confirmRestore() {
    	// With security dialogs turned off the directory choice opens at once; otherwise the user
    	// confirms first.
    	if( AppSettings.isShowSecurityDialogs() ) {
    		new AlertDialog.Builder(this)
    	       .setTitle(R.string.restore_file)
    	       .setIcon(R.drawable.ic_dialog_question_red)
    	       .setMessage(R.string.restore_file_question)
    	       .setPositiveButton(R.string.yes, new FileViewOkListener(this))
    	       .setNegativeButton(R.string.no, null)
    	       .show();
    	} else {
    		chooseRestoreDirectory();
    	}
    }
    
	private void showFile(int fileId) {
		// Any failure here propagates to the caller; onCreate turns it into an error toast and
		// closes the screen.
		file = SafeboxFile.loadFile(fileId);
		Logger.logIfEnabled("SafeboxFileViewActivity.showFile(): fileId=" + file.getFileId());

		((ImageButton) findViewById( R.id.topbar_view_button )).setVisibility(ImageButton.VISIBLE);

		((TextView) findViewById( R.id.file_title )).setText(file.getTitle());
		((TextView) findViewById( R.id.file_description )).setText(file.getDescription());
		((ImageView) findViewById( R.id.file_type_icon )).setImageResource( SafeboxFile.getMimeIcon( file.getMimeType() ) );
		((TextView) findViewById( R.id.file_name )).setText( file.getFileName() );
		((TextView) findViewById( R.id.file_mimetype )).setText( file.getMimeType() );
		((TextView) findViewById( R.id.file_size )).setText( AppSettings.formatSize( file.getFileSize() ) );
		((TextView) findViewById( R.id.file_time )).setText( AppSettings.formatDateTime( new Date(file.getFileTime()) ) );
		((TextView) findViewById( R.id.file_uuid )).setText( file.getFileUuid().toString() );

		TextView resolutionView = (TextView) findViewById( R.id.file_resolution );
		// Matches MIME types starting with "image/": "image/png" shows the resolution row,
		// "application/pdf" hides it.
		if( file.getMimeType().matches("^image/.*") ) {
			resolutionView.setVisibility(LinearLayout.VISIBLE);
			resolutionView.setText(file.getResolution());
		} else {
			resolutionView.setVisibility(LinearLayout.GONE);
		}
		ImageView v = (ImageView) findViewById(R.id.file_icon);
		IconStore.applyIcon(v, file.getIconId());
		
		String origDir = file.getOriginalDir();
		
		// The directory row is only ever shown here; after a reload it keeps its earlier state
		// when the new entry has no original directory.
		if( origDir != null ) {
			TextView fileDir = (TextView) findViewById( R.id.file_dir );
			fileDir.setVisibility(TextView.VISIBLE);
			fileDir.setText( origDir );
		}
		
		((TextView) findViewById(R.id.file_created)).setText(AppSettings.formatDateTime(new Date(file.getCreated())));
		((TextView) findViewById(R.id.file_modified)).setText(AppSettings.formatDateTime(new Date(file.getModified())));
		((TextView) findViewById(R.id.occupied_space)).setText(AppSettings.formatSize(file.getTotalSize()));
	}

	// Copy the attachment to the chosen target
	final void restoreFile(File target) {
		// The task gets the progress text, the stored entry and the target, and CreateFileListener
		// is given the same target.
		new CopyFileTask(this, getResources().getString(R.string.restore_in_progress), file, target,
				new CreateFileListener(this, target)).execute();
	}
	
	final void chooseRestoreDirectory() {
		// Without a known original directory the selector gets null as its starting point.
		String origDir = file.getOriginalDir();
		new FileSelector(this, getResources().getString(R.string.select_directory), 
				new RenameDialogCallback(this), origDir == null ? null : new File(origDir));
	}		
	
	private void confirmExternalView() {
		// Same rule as restore: with security dialogs off the copy starts without asking.
		if( AppSettings.isShowSecurityDialogs() ) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.view_file)
		    .setIcon(R.drawable.ic_dialog_question_red)
		    .setMessage(R.string.external_view_file_question)
		    .setPositiveButton(R.string.yes, new FileViewActionListener(this))
		    .setNegativeButton(R.string.no, null)
		    .show();
		} else {
			openExternally();
		}
	}
	
	// The viewer is about to cover this screen: no lock timer on the way out.
	final void tempFileCreated() {
		skipLock = true;
	}

	// Create temp file and save attachment to temp file
	final void openExternally() {
		// Only one temporary copy exists at a time: the previous one is deleted, then a new name
		// is made from a random UUID, a dot and the extension taken from the stored file name.
		if( tempFile != null && tempFile.exists() ) // destroy old tempfile
			tempFile.delete();
		// create new tempfile
		tempFile = new File(AppSettings.getTempDir(), UUID.randomUUID().toString().concat(".").concat(SafeboxFile.getFileExtension(file.getFileName())));
		// ViewFileListener receives control when the copy is done.
		CopyFileTask copyTask = new CopyFileTask(this, getResources().getString(R.string.tempfile_creation_for_external_view_in_progress), file, 
				tempFile, new ViewFileListener(this));
		copyTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logIfEnabled("SafeboxFileViewActivity.onActivityResult");
		switch (requestCode) {
		// Request 1 is the edit screen; on RESULT_OK the id in "newFileId" is shown and RESULT_OK
		// is passed on to this screen's caller.
		case 1:
			if( resultCode == RESULT_OK ) {
				showFile(data.getIntExtra("newFileId", 0));
				setResult(RESULT_OK);
			}
			break;
		case 2:
			// Request 2 is the external viewer; skipLock is cleared and the temporary copy
			// destroyed whatever the result code.
			skipLock = false;
			if( tempFile != null ) {
				DestroyFileTask destroyTask = new DestroyFileTask(this, R.string.destroying_in_progress,
						tempFile, new FileViewClearListener(this));
				destroyTask.execute();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if( !locked )
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		VibrationHelper.vibrateShort(this.getApplicationContext());
		Logger.logIfEnabled("SafeboxFileViewActivity.onClick()");
		switch( v.getId() ) {
		case R.id.topbar_view_button:
			confirmExternalView();
			break;
		case R.id.topbar_restore_button:
			confirmRestore();
			break;
		case R.id.topbar_edit_button:
			// Request 1 carries the current entry id to the editor; its result is handled in
			// onActivityResult.
			this.startActivityForResult(new Intent(this, SafeboxFileEditActivity.class).putExtra("fileId", file.getFileId()),
					1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppSettings.restoreState(this, savedInstanceState);
		
		setContentView(R.layout.safebox_file_view);
		
		int fileId = getIntent().getIntExtra("fileId", 0);
		Logger.logIfEnabled("SafeboxFileViewActivity.onCreate(): fileId=" + fileId);
		
		// Restores the temporary file path so a copy made before recreation can still be cleaned
		// up.
		if( savedInstanceState != null && savedInstanceState.getString("tempFile") != null )
			tempFile = new File(savedInstanceState.getString("tempFile"));

		// A file that can't be loaded (e.g. a stale id) is reported and the screen closes.
		try {
			// Listeners are attached only after the entry loaded; on failure the screen finishes
			// without them.
			showFile(fileId);
			
			((ImageButton) findViewById( R.id.topbar_view_button )).setOnClickListener( this );
			((ImageButton) findViewById( R.id.topbar_restore_button )).setOnClickListener( this );
			((ImageButton) findViewById( R.id.topbar_edit_button )).setOnClickListener( this );
			
		} catch( Exception e ) {
			e.printStackTrace();
			IconToast.showError(this, R.string.cant_read_file_from_db);
			finish();
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.safebox_fileview_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Logger.logIfEnabled("SafeboxFileViewActivity.onDestroy()");
		// The lock timer is cancelled only when really finishing, not on a configuration change.
		if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(this.getApplicationContext());

		if( thumbnail != null )
			thumbnail.recycle();
		// Deletes the temporary copy if no viewer result removed it first.
		if( tempFile != null && tempFile.exists() )
			tempFile.delete();
		
		System.gc();
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		VibrationHelper.vibrateShort(this.getApplicationContext());
		// Stays false for unknown items so the framework can handle them.
		boolean retValue = false;
		switch( item.getItemId() ) {
		case R.id.view_file:
			confirmExternalView();
			retValue = true;
			break;
		case R.id.restore_file:
			confirmRestore();
			retValue = true;
			break;
		case R.id.edit_file:
			this.startActivityForResult(new Intent(this, SafeboxFileEditActivity.class).putExtra("fileId", file.getFileId()), 
					1);
			retValue = true;
			break;
		}
		return retValue;
	}



	@Override
	protected void onPause() {
		Logger.logIfEnabled("SafeboxFileViewActivity.onPause()");
		// Leaving arms the lock timer, except while the external viewer is in front.
		if( !skipLock )
			SafeboxDelayLocker.startLockTimer(this.getApplicationContext());
		super.onPause();
	}

    @Override
	protected void onResume() {
    	Logger.logIfEnabled("SafeboxFileViewActivity.onResume()");
    	// Returning within the delay cancels the pending lock.
    	SafeboxDelayLocker.cancelLockTimer(this.getApplicationContext());
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		Logger.logIfEnabled("SafeboxFileViewActivity.onSaveInstanceState()");
		// The path is kept so onCreate can restore it after recreation.
		if( tempFile != null )
			savedInstanceState.putString("tempFile", tempFile.getAbsolutePath());
		AppSettings.saveState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

}
