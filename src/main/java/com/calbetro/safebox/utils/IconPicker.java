/*
 * Lets the user choose an icon, either a built-in resource or a stored custom thumbnail, and shows
 * it in an anchor view's image. The constructor builds the dialog and wires the helper listeners,
 * which reach back into the package-private fields; tapping the anchor's icon calls show(). Icon
 * ids are signed: zero or positive indexes AppSettings.iconResIds, and negative is a negated
 * IconStore row id. For gallery images, createPickIntent builds the pick request and handleResult
 * turns the returned Intent into a stored thumbnail; both share one temp file for cropped output.
 */
package com.calbetro.safebox.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.calbetro.safebox.DestroyFileTask;
import com.calbetro.safebox.R;

import java.io.File;
import java.util.UUID;

public final class IconPicker {

	Context context;
	AlertDialog dialog;
	int iconId;
	IconSelectionListener listener;
	GridView grid;
	
	private View anchorView;
	private File tempFile = null;
	
	public IconPicker(Context aContext, View anchorV, int aIconId, IconSelectionListener aListener) {
		this.context = aContext;
		this.anchorView = anchorV;
		this.iconId = aIconId;
		this.listener = aListener;
		// Random name under the temp dir; a crop request writes its output here, and handleResult
		// reads it if present.
		tempFile = new File(AppSettings.getTempDir(), UUID.randomUUID().toString());
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.safebox_icon_selector, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setTitle(R.string.select_icon);
		builder.setIcon(R.drawable.ic_dialog_image);
		Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new CancelButtonListener(this));
		Button loadButton = (Button) layout.findViewById(R.id.load_button);
		loadButton.setOnClickListener(new LoadButtonListener(this));
		grid = (GridView) layout.findViewById(R.id.grid);
		grid.setAdapter(new GalleryImageAdapter(context));
		grid.setOnItemClickListener(new GridItemClickListener(this));
		// Needs the grid's adapter already set, because setIcon reads bitmaps from it for negative
		// ids.
		setIcon(iconId);
		dialog = builder.create();
		dialog.setOnCancelListener(new DialogCancelListener(this));
	    anchorV.findViewById(R.id.icon).setOnClickListener(new IconClickListener(this));		
	}
	
	public int handleResult(Intent data) {
		byte[] thumbnail = null;
		// A crop request writes this file; once its thumbnail is read, the file is destroyed.
		if (tempFile.exists()) {
			thumbnail = ThumbnailLoader.loadThumbnail(tempFile);
			DestroyFileTask task = new DestroyFileTask(context, R.string.destroying_in_progress, tempFile, null);
			task.execute();
		} else {
			// Without a crop file, the returned content URI is queried and its column 1 is used as
			// the image file path.
			Cursor c = context.getContentResolver().query(data.getData(), null, null, null, null);
			if (c != null && c.moveToFirst()) {
				thumbnail = ThumbnailLoader.loadThumbnail(new File(c.getString(1)));
			}
			if (c != null) {
				c.close();
			}
		}
		int newIconId = 0;
		if (thumbnail != null) {
			// Negates the row id, so row 7 becomes icon -7; a failed store gives 0, which selects
			// built-in icon 0. The adapter is rebuilt so the grid lists the new icon.
			newIconId = -IconStore.storeIcon(thumbnail, null);
			grid.setAdapter(new GalleryImageAdapter(context));
			setIcon(newIconId);
		}
		return newIconId;
	}

	public Intent createPickIntent(boolean isCrop) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
		if (isCrop) {
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		}
		return intent;
	}

	public void show() {
		// Queued, so the scroll runs after dialog.show() in this call.
		grid.post(new ScrollToSelectionTask(this));
		dialog.show();
	}

	public void setIcon(int iconId) {
		Logger.logIfEnabled("SafeboxIconSelector.setIcon(" + iconId + ")");
		// Negative ids load from the adapter and fall back to built-in image 0 while keeping the
		// negative id. Built-in indexes past the end become 0; for example, 12 with 10 resources
		// is stored as 0.
		if (iconId < 0) {
			Bitmap selectedBitmap = ((GalleryImageAdapter)grid.getAdapter()).loadBitmap(iconId);
			if (selectedBitmap != null) {
				((ImageView)anchorView.findViewById(R.id.icon)).setImageBitmap(selectedBitmap);
			} else {
				((ImageView)anchorView.findViewById(R.id.icon)).setImageResource(AppSettings.iconResIds[0]);
			}
		} else {
			if (iconId >= AppSettings.iconResIds.length) {
				iconId = 0;
			}
			((ImageView)anchorView.findViewById(R.id.icon)).setImageResource(AppSettings.iconResIds[iconId]);
		}
		Logger.logIfEnabled("SafeboxIconSelector.setIcon() = " + iconId);
		this.iconId = iconId;		
	}
	
	public void clearCache() {
		((GalleryImageAdapter)grid.getAdapter()).recycleBitmaps();
	}
}
