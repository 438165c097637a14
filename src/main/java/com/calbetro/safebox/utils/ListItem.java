/*
 * Holds one row's data for TemplateListAdapter. The adapter reads the getters while binding a row
 * and fills the thumbnail lazily through setThumbnail.
 */
package com.calbetro.safebox.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One row of the template chooser: a group's id, icon, decrypted title and description, and its
 * custom thumbnail once loaded.
 */
public final class ListItem {
	/**
	 * This id is the value findPositionById matches. An iconId below zero makes the adapter look
	 * for a custom thumbnail.
	 */
	private int id;
	private int iconId;
	private String title;
	private String description;
	private Bitmap thumbnail = null;

	public ListItem(TemplateSelectorDialog owner, int id, int iconId, String title, String description) {
		this.owner = owner;
		this.id = id;
		this.iconId = iconId;
		this.title = title;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public int getIconId() {
		return iconId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setThumbnail(byte[] thumbnailData) {
		// A null array, an empty array, or bytes BitmapFactory cannot decode all leave the
		// thumbnail null. The adapter then tries again on the next bind.
		if (thumbnailData != null && thumbnailData.length > 0) {
			thumbnail = BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length);
		} else {
			thumbnail = null;
		}
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	final TemplateSelectorDialog owner;
}
