/*
 * Supplies the icon picker grid. Built-in icons come first, with ids equal to their index in
 * AppSettings.iconResIds, then user icons from IconStore.queryIcons with negative ids. getView
 * draws built-ins from resources and user icons from thumbnails that are loaded lazily and cached
 * on their IconStore entries. loadBitmap shares that cache, and recycleBitmaps frees it.
 */
package com.calbetro.safebox.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calbetro.safebox.R;

import java.util.ArrayList;

public final class GalleryImageAdapter extends BaseAdapter {

	public GalleryImageAdapter(Context context) {
		items = new ArrayList();
		Logger.logIfEnabled("SafeboxGalleryImageAdapter.SafeboxGalleryImageAdapter()");
		this.context = context;
		for(int i = 0; i < AppSettings.iconResIds.length; i++)
			items.add(new IconStore(i));

		// user icons are stored with negated ids
		Cursor cursor = IconStore.queryIcons(false);
		if(cursor != null) {
			for(int j = 0; j < cursor.getCount(); j++) {
				items.add(new IconStore(-cursor.getInt(cursor.getColumnIndex("_id"))));
				cursor.moveToNext();
			}

			cursor.close();
		}
		TypedArray typedarray = this.context.obtainStyledAttributes(com.calbetro.safebox.StyleAttributes.androidAttrs);
		typedarray.recycle();
	}

	/**
	 * Falls back to position 0, the first built-in icon, when no entry has the id.
	 */
	public final int findPositionById(int id) {
		for(int j = 0; j < items.size(); j++)
			if(((IconStore)items.get(j)).getIconId() == id)
				return j;

		return 0;
	}

	/**
	 * Recycled bitmaps stay attached to their entries and are not reloaded, so this belongs at the
	 * end of the adapter's use.
	 */
	public final void recycleBitmaps() {
		for(int i = 0; i < items.size(); i++)
			if(((IconStore)items.get(i)).getThumbnail() != null)
				((IconStore)items.get(i)).getThumbnail().recycle();

	}

	/**
	 * Returns null when the id is absent; otherwise reads the thumbnail on first request and
	 * reuses it on later calls.
	 */
	public final Bitmap loadBitmap(int iconId) {
		Bitmap bitmap;
		bitmap = null;
		for(int j = 0; j < items.size(); j++) {
			if(((IconStore)items.get(j)).getIconId() != iconId)
				continue;
			if(((IconStore)items.get(j)).getThumbnail() == null)
				((IconStore)items.get(j)).setThumbnail(IconStore.readThumbnail(iconId));
			bitmap = ((IconStore)items.get(j)).getThumbnail();
			break;
		}

		return bitmap;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The icon id itself, negative for user icons.
		return ((IconStore)items.get(position)).getIconId();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		IconStore icon = (IconStore)items.get(position);
		ImageView imageview;
		if(convertView == null) {
			imageview = new ImageView(context);
			// 70 by 70 raw pixels, since AbsListView.LayoutParams takes pixel sizes.
			imageview.setLayoutParams(new AbsListView.LayoutParams(70, 70));
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			imageview.setBackgroundResource(R.drawable.image_gallery_frame);
		} else {
			imageview = (ImageView)convertView;
		}
		// Negative ids are user icons with thumbnails; non-negative ids index the built-in
		// resource array and must stay below its length.
		if(icon.getIconId() < 0) {
			if(icon.getIconId() < 0 && icon.getThumbnail() == null)
				icon.setThumbnail(IconStore.readThumbnail(icon.getIconId()));
			if(icon.getThumbnail() != null)
				imageview.setImageBitmap(icon.getThumbnail());
		} else {
			imageview.setImageResource(AppSettings.iconResIds[icon.getIconId()]);
		}
		return imageview;
	}

	private Context context;
	private ArrayList items;
}
