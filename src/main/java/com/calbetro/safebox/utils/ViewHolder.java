/*
 * Caches the child views of one folder row, so FolderAdapter.getView looks them up once per
 * inflated view and reuses them through the row's tag.
 */
package com.calbetro.safebox.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {

	ImageView folderIcon;
	ImageView fileIcon;
	ImageView pathIconFolder;
	ImageView pathIconCard;
	ImageView attachIcon;
	ImageView icon;
	ImageView iconInFolder;
	View sizeTimeView;
	TextView sizeView;
	TextView timeView;
	TextView titleView;
	TextView descriptionView;
	View folderPathContainer;
	TextView folderPathText;
	View dividerView;

	ViewHolder() {
	}

}
