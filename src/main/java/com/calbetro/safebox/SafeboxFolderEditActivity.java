/*
 * Creates a folder or edits a stored one, depending on whether the "folderId" extra is above zero.
 * A new top-level folder starts with the folder icon, while a new subfolder copies its parent's
 * icon and template. onCreate then fills the form, sets up the header IconPicker and a template
 * row whose clicks go to TemplateClickListener, and showTemplate renders the current template. The
 * save button runs SaveFolderTask; an icon choice returns as request 2 and is stored on the
 * folder.
 */
package com.calbetro.safebox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.IconPicker;
import com.calbetro.safebox.utils.IconStore;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDelayLocker;
import com.calbetro.safebox.utils.SafeboxFolder;
import com.calbetro.safebox.utils.Template;
import com.calbetro.utils.VibrationHelper;

/**
 * Creates a folder when "folderId" is 0 and edits the stored folder otherwise.
 */
public class SafeboxFolderEditActivity extends Activity implements View.OnClickListener {
	/**
	 * Stays null when onCreate fails before the folder is built.
	 */
	SafeboxFolder folder = null;
	/**
	 * Bitmap decoded from a template's stored thumbnail; recycled in onDestroy.
	 */
	private Bitmap thumbnail = null;
	IconPicker headerIcon;
	/**
	 * Set by skipLockForPicker; onActivityResult clears it after any result.
	 */
	boolean skipLock = false;

	@Override
	public void onClick(View v) {
	    VibrationHelper.vibrateShort(this.getApplicationContext());
		Logger.logIfEnabled("SafeboxFolderEditActivity.onClick()");
		switch( v.getId() ) {
		case R.id.topbar_save_button:
			new SaveFolderTask(this,this).execute();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logIfEnabled("SafeboxFolderEditActivity.onActivityResult() requestCode=" + requestCode + " resultCode=" + resultCode);
		// Only request 2, the icon picker, is handled; any other result only clears skipLock.
		if( requestCode == 2 ) {
			if( resultCode == RESULT_OK ) {
				int iconId = headerIcon.handleResult(data);
				folder.setIconId(iconId);
				Logger.logIfEnabled("SafeboxFolderEditActivity.onActivityResult(REQUEST_SELECT_THUMB) iconId=" + iconId);
			}
		}
		skipLock = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppSettings.restoreState(this, savedInstanceState);
		
		setContentView(R.layout.safebox_folder_edit);
		
		// Both extras default to 0: folderId 0 means a new folder, parentId 0 a top-level one.
		int folderId = getIntent().getIntExtra("folderId", 0);
		int parentId = getIntent().getIntExtra("parentId", 0);
		
		Logger.logIfEnabled("SafeboxFolderEditActivity.onCreate(): folderId=" + folderId + " parentId=" + parentId);

		try {
			if (folderId == 0)
				((TextView) findViewById(R.id.topbar_title)).setText(R.string.new_folder);
			else
				((TextView) findViewById(R.id.topbar_title)).setText(R.string.change_folder);

			((ImageButton) findViewById( R.id.topbar_save_button )).setOnClickListener( this );
	
			// Any id above zero is loaded; zero or a negative id builds a new folder under
			// parentId.
			if( folderId > 0 ) {
				folder = SafeboxFolder.loadFolder(folderId);
			} else {
				folder = new SafeboxFolder(parentId);
				if( parentId == 0 )
					folder.setIconId( AppSettings.indexOfIcon(R.drawable.icons_folder) );
				else { // Inherit icon and template from parent folder
					// The parent is loaded from storage; if that fails, the catch below closes the
					// screen.
					SafeboxFolder parent = SafeboxFolder.loadFolder(parentId);
					folder.setIconId(parent.getIconId());
					folder.setTemplateId(parent.getTemplateId());
				}
			}
			
			((EditText) findViewById( R.id.folder_title )).setText(folder.getTitle());
			((EditText) findViewById( R.id.folder_description )).setText(folder.getDescription());
			
			// Built after the folder is known so the picker starts on the folder's icon, whether
			// loaded or inherited.
			headerIcon = new IconPicker(this, findViewById(R.id.header_icon_layout), folder.getIconId(),
					new FolderHeaderIconListener(this));
			((LinearLayout) findViewById( R.id.template_select_layout )).setOnClickListener(new TemplateClickListener(this));
			showTemplate(folder.getTemplateId());
		} catch( Exception e ) {
			e.printStackTrace();
			// Without the folder there is nothing to edit.
			finish();
		}
    }

	@Override
	protected void onDestroy() {
		Logger.logIfEnabled("SafeboxFolderEditActivity.onDestroy()");
		if (isFinishing()) SafeboxDelayLocker.cancelLockTimer(this.getApplicationContext());
		// headerIcon is null when onCreate failed before building it.
		if( headerIcon != null )
			headerIcon.clearCache();
		if( thumbnail != null )
			thumbnail.recycle();
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Leaving arms the lock timer, except while the icon picker is in front.
		if( !skipLock )
			SafeboxDelayLocker.startLockTimer(this.getApplicationContext());
		super.onPause();
	}
	
    @Override
	protected void onResume() {
		SafeboxDelayLocker.cancelLockTimer(this.getApplicationContext());
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		Logger.logIfEnabled("SafeboxFolderEditActivity.onSaveInstanceState()");
		AppSettings.saveState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Keeps the lock timer off while the icon picker is in front; onActivityResult clears it.
	 */
	final void skipLockForPicker() {
		skipLock = true;
	}

	/**
	 * Shows the chosen template, or a "not set" entry when the id matches none.
	 */
	final void showTemplate(int templateId) {
		Logger.logIfEnabled("SafeboxFolderEditActivity.ShowTemplate() templateId=" + templateId);
		Template template = Template.getTemplate(templateId);
		ImageView iconView = (ImageView) findViewById( R.id.template_icon );
		TextView templateTitle = (TextView) findViewById( R.id.template_title );
		TextView templateDescription = (TextView) findViewById( R.id.template_description );
		if( template == null ) {
			iconView.setImageResource(R.drawable.ic_menu_template);
			templateTitle.setText(R.string.not_set);
			((TextView) findViewById( R.id.template_description )).setText( R.string.default_template_not_set );
		} else {
			templateTitle.setText( template.getTitle() );
			templateDescription.setText( template.getDescription() );
			// Negative ids refer to stored thumbnails; zero and above index
			// AppSettings.iconResIds, so iconId 3 shows iconResIds[3].
			int iconId = template.getIconId();
			// A stored thumbnail is read from IconStore; when none is found the first built-in
			// icon is shown.
			if( iconId < 0 ) {
				byte[] bytes = IconStore.readThumbnail(iconId);
				if( bytes != null ) {
					// The decoded bitmap is kept in thumbnail so onDestroy can recycle it.
					thumbnail = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
					iconView.setImageBitmap( thumbnail );
				} else
					iconView.setImageResource( AppSettings.iconResIds[0] ); // set first icon if absent
			} else
				iconView.setImageResource( AppSettings.iconResIds[iconId] );
		}
	}

}
