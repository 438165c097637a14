/*
 * Edits one stored file entry, or builds a new one, inside a folder. onCreate reads the "folderId"
 * and "fileId" extras, loads the entry or starts an empty one, fills the form and, for a new
 * entry, opens the attach menu at once. A picked file comes back through onActivityResult as
 * request 1 and replaces the file field, while an icon choice comes back as request 2. Saving goes
 * through confirmSave, which may ask first, then saveFile, which checks the form and hands the
 * entry to SaveFileTask. The lock timer starts in onPause unless skipLock is set, and is cancelled
 * in onResume and when the activity finishes.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.IconPicker;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.safebox.utils.SafeboxFile;
import com.calbetro.utils.ActionMenu;
import com.calbetro.utils.IconToast;
import com.calbetro.utils.PopupDialogs;
import com.calbetro.utils.VibrationHelper;

import java.io.File;
import java.util.Date;

public class SafeboxFileEditActivity extends Activity implements View.OnClickListener {
	/**
	 * While true, onBackPressed ignores the back key.
	 */
	boolean locked = false;
	/**
	 * Comes from the "folderId" extra, but is replaced by the stored entry's folder when an
	 * existing entry is loaded.
	 */
	int folderId;
	/**
	 * Zero or less builds a new entry; a positive id is loaded from storage.
	 */
	private int fileId;
	IconPicker headerIcon = null;
	
	private TextView titleView;
	private LinearLayout detailsView;
	private File tempFile = null;
	
	SafeboxFile file = null;
	/**
	 * Set only when an existing entry is loaded, so null marks a new entry in confirmSave.
	 */
	private SafeboxFile originalFile = null;

	/**
	 * When true, onPause leaves the lock timer off; onActivityResult resets it after every result.
	 */
	boolean skipLock = false;
	
	// A picker is about to cover this screen: no lock timer on the way out.
	static void skipLockForPicker(SafeboxFileEditActivity activity) {
		activity.skipLock = true;
	}

	/**
	 * Offers two sources with item ids 1 and 9; the choice is handled by SourceSelectorCallback.
	 */
	private void showAttachMenu() {
		ActionMenu menu = new ActionMenu(this);
		menu.addItem(getResources(), R.string.image_from_gallery, R.drawable.ic_menu_image, 1);
		menu.addItem(getResources(), R.string.select_other_file, R.drawable.ic_menu_file, 9);
		menu.setCallback(new SourceSelectorCallback(this));
		AlertDialog dlg = menu.buildDialog(getApplicationContext().getResources().getString(R.string.select_file));
		dlg.show();
	}
	
	/**
	 * An empty title or an entry without a sized attachment only shows a warning and returns.
	 * Title and description are copied onto the entry only after both checks pass, so a rejected
	 * save leaves the entry as it was.
	 */
	final void saveFile(boolean keepOriginal) {
		String fileTitle = ((EditText) findViewById(R.id.file_title)).getText().toString();
		String fileDescription = ((EditText) findViewById(R.id.file_description)).getText().toString();
		
		if( TextUtils.isEmpty(fileTitle) ) {
			IconToast.showWarning(this,R.string.forget_to_specify_file_name);
			return;
		}
		if( !file.hasSize() ) {
			IconToast.showWarning(this,R.string.forget_to_select_file);
			return;
		}
		file.setTitle(fileTitle);
		file.setDescription(fileDescription);
		
		// keepOriginal goes to SaveFileListener, not to the task; the task gets both the edited
		// entry and the loaded original.
		SaveFileTask saveTask = new SaveFileTask(this, file, originalFile, new SaveFileListener(this, keepOriginal));

		saveTask.execute();
	}
	
	private void confirmSave() {
		// if new file created OR loaded file has been changed
		if( (originalFile == null && file.hasSize()) || (originalFile != null && !originalFile.equals(file)) ) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.destroy_file)
			.setIcon(R.drawable.ic_dialog_question)
			.setMessage(R.string.destroy_file_question)
			.setPositiveButton(R.string.yes, new FileEditConfirmListener(this))
			.setNegativeButton(R.string.no, new FileEditCancelListener(this))
			.show();
		} else {
			// A new entry without attachment, or an unchanged one, goes straight to saveFile,
			// whose checks still apply.
			saveFile(false);
		}
	}

	
	/**
	 * Fills the detail panel from the current entry; called after loading and after each file
	 * pick.
	 */
	final void showFileDetails() {
		TextView resolutionView = (TextView) findViewById( R.id.file_resolution );
		if( file.hasSize() ) {
			detailsView.setVisibility(LinearLayout.VISIBLE);
			// A title the user has already typed is kept; only an empty one takes the file name.
			if( titleView.getText().toString().equals("") )
				titleView.setText(file.getFileName());
			((ImageView) findViewById( R.id.file_type_icon )).setImageResource( SafeboxFile.getMimeIcon( file.getMimeType() ) );
			((TextView) findViewById( R.id.file_name )).setText( file.getFileName() );
			((TextView) findViewById( R.id.file_mimetype )).setText( file.getMimeType() );
			((TextView) findViewById( R.id.file_size )).setText( file.getFormattedSize() );
			((TextView) findViewById( R.id.file_time )).setText( AppSettings.formatDateTime( new Date(file.getFileTime()) ) );
			((TextView) findViewById( R.id.file_uuid )).setText( file.getFileUuid().toString() );
			String origDir = file.getOriginalDir();
			// The directory row is shown only for a known original directory and is never hidden
			// again here.
			if( origDir != null ) {
				TextView fileDir = (TextView) findViewById( R.id.file_dir );
				fileDir.setVisibility(TextView.VISIBLE);
				fileDir.setText( origDir );
			}
		} else {
			// Without an attachment both the details and the resolution row are hidden; with one,
			// the resolution row is left as it was.
			detailsView.setVisibility(LinearLayout.GONE);
			resolutionView.setVisibility(LinearLayout.GONE);
		}
		// Runs in both branches, so the header icon always follows the entry's icon.
		headerIcon.setIcon(file.getIconId());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logIfEnabled("SafeboxFileEditActivity.onActivityResult() requestCode=" + requestCode + " resultCode=" + resultCode);
		switch (requestCode) {
		// Request 1 is the file pick; only a RESULT_OK result is read.
		case 1:
			if( resultCode == RESULT_OK ) {
				// Column 1 of the first row is taken as the file path.
				// Read once and closed here, so it is not left to the activity to manage.
				Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
				if (cursor.moveToFirst()) {
					// The new entry takes the current folderId, which for a loaded entry is its
					// stored folder.
					file = new SafeboxFile(new File(cursor.getString(1)), folderId);
					showFileDetails();
				}
				cursor.close();
				// Checks whichever entry file now holds: if the cursor had no row, the previous
				// entry stays, so a new entry without attachment still gets this alert.
				if( !file.hasSize() ) {
					PopupDialogs.showAlert(this, R.string.error, R.string.cant_read_file_for_load, null);
				}
			}
			break;
		// Request 2 is the icon picker; the chosen icon id is stored on the entry.
		case 2:
			if( resultCode == RESULT_OK ) {
				file.setIconId(headerIcon.handleResult(data));
			}
			break;
		}
		// Cleared for every request and result, so the next onPause arms the lock timer again.
		skipLock = false;
	}

	@Override
	public void onBackPressed() {
		if( !locked )
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		VibrationHelper.vibrateShort(this.getApplicationContext());
		Logger.logIfEnabled("SafeboxFileEditActivity.onClick()");
		switch( v.getId() ) {
		case R.id.topbar_save_button:
			confirmSave();
			break;
		case R.id.topbar_attach_button:
			showAttachMenu();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Settings state is restored before the layout is built and before anything reads
		// settings.
		AppSettings.restoreState(this, savedInstanceState);
		
		setContentView(R.layout.safebox_file_edit);
		
		// Both extras default to 0, which the checks below treat as a new entry.
		folderId = getIntent().getIntExtra("folderId", 0);
		fileId = getIntent().getIntExtra("fileId", 0);

		Logger.logIfEnabled("SafeboxFileEditActivity.onCreate(): folderId=" + folderId + " fileId=" + fileId);

		try {
			if (fileId == 0)
				((TextView) findViewById(R.id.topbar_title)).setText(R.string.new_file);
			else
				((TextView) findViewById(R.id.topbar_title)).setText(R.string.file_modify);
				
			// The picker starts on icon 0; the entry's own icon is applied afterwards by
			// showFileDetails.
			headerIcon = new IconPicker(this, findViewById(R.id.header_icon_layout), 0, new IconSelectorCallback(this));
			titleView = (TextView) findViewById( R.id.file_title );
			detailsView = (LinearLayout) findViewById( R.id.file_details_view );
			
			((ImageButton) findViewById( R.id.topbar_attach_button )).setOnClickListener( this );
			((ImageButton) findViewById( R.id.topbar_save_button )).setOnClickListener( this );
	
			if( fileId > 0 ) {
				file = SafeboxFile.loadFile(fileId);
				this.folderId = file.getFolderId();
				originalFile = file;
			} else {
				file = new SafeboxFile(this.folderId);
				// New entries start with the clip icon, looked up by its position in AppSettings.
				file.setIconId(AppSettings.indexOfIcon(R.drawable.icons_clip));
			}
			
			titleView.setText(file.getTitle());
			((TextView) findViewById( R.id.file_description )).setText(file.getDescription());
			showFileDetails();
			// A new entry has no attachment yet, so the source menu opens without waiting for a
			// tap.
			if( fileId <= 0 ) {
				showAttachMenu();
			}
		} catch( Exception e ) {
			// The entry could not be loaded (e.g. a stale id): say so and close the editor.
			e.printStackTrace();
			IconToast.showError(this, R.string.cant_read_file_from_db);
			finish();
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.safebox_fileedit_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Logger.logIfEnabled("SafeboxFileEditActivity.onDestroy()");
		// A configuration change destroys without finishing; the lock timer is left running then.
		if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(this.getApplicationContext());

		// Removes any leftover temporary copy from disk.
		if( tempFile != null && tempFile.exists() )
			tempFile.delete();// delete tempfile
		headerIcon.clearCache();
		System.gc();
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		VibrationHelper.vibrateShort(this.getApplicationContext());
		switch( item.getItemId() ) {
		case R.id.save:
			confirmSave();
			break;
		case R.id.attach:
			showAttachMenu();
			break;
		default:
			// Unknown items return false so the framework can handle them.
			return false;
		}
		return true;
	}



	@Override
	protected void onPause() {
		Logger.logIfEnabled("SafeboxFileEditActivity.onPause()");
		// Leaving the screen arms the lock timer, except while a picker started from here is in
		// front.
		if( !skipLock )
			SafeboxDelayLocker.startLockTimer(this.getApplicationContext());
		super.onPause();
	}

    @Override
	protected void onResume() {
    	Logger.logIfEnabled("SafeboxFileEditActivity.onResume()");
    	// Coming back within the delay cancels the pending lock.
    	SafeboxDelayLocker.cancelLockTimer(this.getApplicationContext());
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		Logger.logIfEnabled("SafeboxFileEditActivity.onSaveInstanceState()");
		// Settings state is stored with the instance state, matching the restoreState call in
		// onCreate.
		AppSettings.saveState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}


}
