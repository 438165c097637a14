/*
 * Holds one row of a folder listing: kind, id, icon id, an optional decoded thumbnail, name,
 * description, size, two timestamps and an optional path. Every constructor funnels into
 * setFields, and no setter exists afterwards.
 */
package com.calbetro.safebox.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class FileItem {

	private int type;
	private int id;
	private int iconId;
	private Bitmap thumbnail = null;
	private String name;
	private String description;
	private long size;
	private long modifiedTime;
	private long createdTime;
	private String path = null;

	/**
	 * Times arrive here as created then modified, while setFields takes modified then created.
	 * Each call passes them in swapped order so each lands in its own field, and any new
	 * constructor must keep that swap.
	 */
	public FileItem(int type, int id, int iconId, byte thumbnailBytes[], String name, String description, long size, long createdTime, long modifiedTime) {
		setFields(type, id, iconId, thumbnailBytes, name, description, size, modifiedTime, createdTime, null);
	}

	public FileItem(int type, int id, int iconId, byte thumbnailBytes[], String name, String description, long size, long createdTime, long modifiedTime, String path) {
		setFields(type, id, iconId, thumbnailBytes, name, description, size, modifiedTime, createdTime, path);
	}

	/**
	 * Short form for type 6 rows, with size and both times 0 and no path.
	 */
	public FileItem(int id, int iconId, byte thumbnailBytes[], String name, String description) {
		setFields(6, id, iconId, thumbnailBytes, name, description, 0L, 0L, 0L, null);
	}

	private void setFields(int type, int id, int iconId, byte thumbnailBytes[], String name, String description, long size, long modifiedTime, long createdTime, String path) {
		this.type = type;
		this.id = id;
		this.iconId = iconId;
		// A null array leaves thumbnail null, and bytes that BitmapFactory cannot decode also give
		// null, so getThumbnail may return null either way.
		if(thumbnailBytes != null)
			this.thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
		this.name = name;
		this.description = description;
		this.size = size;
		this.modifiedTime = modifiedTime;
		this.createdTime = createdTime;
		this.path = path;
	}

	public final int getType() {
		return type;
	}

	public final int getId() {
		return id;
	}

	public final int getIconId() {
		return iconId;
	}

	public final Bitmap getThumbnail() {
		return thumbnail;
	}

	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}

	public final long getSize() {
		return size;
	}

	public final long getModifiedTime() {
		return modifiedTime;
	}

	public final long getCreatedTime() {
		return createdTime;
	}

	public final String getPath() {
		return path;
	}

}
