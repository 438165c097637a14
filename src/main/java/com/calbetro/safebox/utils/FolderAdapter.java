/*
 * Renders FileItem rows for a folder list and holds the sort order used to order them. getView
 * inflates safebox_folder_item once per recycled row and caches its child views in a ViewHolder
 * tag. It then switches visibility and content by the item's type. The public comparator reads
 * sortMode from this adapter on every comparison, so setSortMode changes what the next sort
 * produces without touching the list itself.
 */
package com.calbetro.safebox.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetro.safebox.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public final class FolderAdapter extends ArrayAdapter {

	/**
	 * Built in the field initializer with this adapter, so each comparison sees the current
	 * sortMode.
	 */
	public Comparator comparator = new FolderComparator(this);
	private Context context;
	private LayoutInflater inflater;
	private int layoutResId;
	private ArrayList items;
	/**
	 * Package-private so FolderComparator can read it; values 1 to 7 pick a key and direction, and
	 * any other value sorts by name ascending.
	 */
	int sortMode;

	public FolderAdapter(Context context, ArrayList items, int sortMode) {
		super(context, R.layout.safebox_folder_item, items);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		layoutResId = R.layout.safebox_folder_item;
		this.items = items;
		this.sortMode = sortMode;

	}

	/**
	 * Only stores the mode; the list is neither re-sorted nor redrawn here.
	 */
	public final void setSortMode(final int sortMode) {
		this.sortMode = sortMode;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		FileItem item = (FileItem)items.get(position);
		// Rows are recycled, so every branch below must set each view's visibility explicitly; a
		// view left untouched keeps whatever the previous item showed.
		if(convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.folderIcon = (ImageView)convertView.findViewById(R.id.folder_icon);
			holder.fileIcon = (ImageView)convertView.findViewById(R.id.file_icon);
			holder.pathIconFolder = (ImageView)convertView.findViewById(R.id.path_icon_folder);
			holder.pathIconCard = (ImageView)convertView.findViewById(R.id.path_icon_card);
			holder.attachIcon = (ImageView)convertView.findViewById(R.id.attach_icon);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.iconInFolder = (ImageView)convertView.findViewById(R.id.icon_in_folder);
			holder.sizeTimeView = convertView.findViewById(R.id.size_time);
			holder.sizeView = (TextView)convertView.findViewById(R.id.size);
			holder.timeView = (TextView)convertView.findViewById(R.id.time);
			holder.titleView = (TextView)convertView.findViewById(R.id.title);
			holder.descriptionView = (TextView)convertView.findViewById(R.id.description);
			holder.folderPathContainer = convertView.findViewById(R.id.folder_path_view);
			holder.folderPathText = (TextView)convertView.findViewById(R.id.folder_path);
			holder.dividerView = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Type 0 is the level-up row: a fixed title, the up arrow drawn inside the folder icon,
		// and no size or time.
		if(item.getType() == 0) {
			holder.titleView.setText(". .");
			holder.descriptionView.setText(R.string.folder_level_up);
			holder.fileIcon.setVisibility(View.GONE);
			holder.attachIcon.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
			holder.folderIcon.setVisibility(View.VISIBLE);
			holder.iconInFolder.setVisibility(View.VISIBLE);
			holder.iconInFolder.setImageResource(R.drawable.up);
			holder.iconInFolder.setBackgroundDrawable(null);
			holder.sizeTimeView.setVisibility(View.GONE);
		} else {
			holder.titleView.setText(item.getName());
			holder.descriptionView.setText(item.getDescription());
			// Size and time show unless the setting is 0 or the item is type 6; setting 1 picks
			// the modified time and any other non-zero value the created time.
			if(AppSettings.getFolderItemTimeShow().intValue() != 0 && item.getType() != 6) {
				long val = AppSettings.getFolderItemTimeShow().intValue() == 1 ? item.getModifiedTime() : item.getCreatedTime();
				if(holder.sizeTimeView.getVisibility() == View.GONE)
					holder.sizeTimeView.setVisibility(View.VISIBLE);
				holder.timeView.setText(AppSettings.formatDateTime(new Date(val)));
				holder.sizeView.setText(AppSettings.formatSize(item.getSize()));
			} else {
				holder.sizeTimeView.setVisibility(View.GONE);
			}
			// Type 1 draws its icon inside the folder frame and hides the size figure, while the
			// time may still show.
			if(item.getType() == 1) {
				holder.sizeView.setVisibility(View.GONE);
				holder.fileIcon.setVisibility(View.GONE);
				holder.attachIcon.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
				holder.folderIcon.setVisibility(View.VISIBLE);
				holder.iconInFolder.setVisibility(View.VISIBLE);
				IconStore.applyIcon(holder.iconInFolder, item.getIconId());
			} else {
				// Types 4 and 5 add the file badge, type 3 the attachment badge, and every type
				// here uses the plain icon view.
				if(item.getType() == 4 || item.getType() == 5) {
					holder.sizeView.setVisibility(View.VISIBLE);
					holder.fileIcon.setVisibility(View.VISIBLE);
					holder.attachIcon.setVisibility(View.GONE);
				} else {
					holder.sizeView.setVisibility(View.VISIBLE);
					holder.fileIcon.setVisibility(View.GONE);
					if(item.getType() == 3)
						holder.attachIcon.setVisibility(View.VISIBLE);
					else
						holder.attachIcon.setVisibility(View.GONE);
				}
				holder.folderIcon.setVisibility(View.GONE);
				holder.iconInFolder.setVisibility(View.GONE);
				holder.icon.setVisibility(View.VISIBLE);
				IconStore.applyIcon(holder.icon, item.getIconId());
			}
			// Rows of types 2 to 5 that have a path swap the divider for a path line, marked with
			// the card icon for type 5 and the folder icon otherwise; the early return skips the
			// reset below.
			if(item.getPath() != null && (item.getType() == 2 || item.getType() == 3 || item.getType() == 4 || item.getType() == 5)) {
				holder.folderPathContainer.setVisibility(View.VISIBLE);
				holder.dividerView.setVisibility(View.GONE);
				holder.folderPathText.setText(item.getPath());
				if(item.getType() == 5) {
					holder.pathIconFolder.setVisibility(View.GONE);
					holder.pathIconCard.setVisibility(View.VISIBLE);
				} else {
					holder.pathIconFolder.setVisibility(View.VISIBLE);
					holder.pathIconCard.setVisibility(View.GONE);
				}
				return convertView;
			}
		}
		// All other rows, type 0 included, reach here to hide the path line and restore the
		// divider.
		holder.folderPathContainer.setVisibility(View.GONE);
		holder.dividerView.setVisibility(View.VISIBLE);
		return convertView;
	}
}
