/*
 * Represents a card template and holds the static database helpers for it. A template is a row of
 * safebox_groups, its fields are safebox_items rows linked by group_id, and per-card field data
 * lives in safebox_values keyed by card_id and item_id. Titles, descriptions and values are stored
 * as byte blobs, and getTemplate decrypts title and description with the database cipher. The
 * cursor helpers return cursors already on the first row and leave them for the caller to close,
 * while getValue and getTemplate close their own.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

public final class Template {
	private int id =         0;
	private int iconId =     0;
	private String title =       "";
	private String description = "";
	
	public Template() { }
	
	private Template(int aId, int aIconId, String aTitle, String aDescription) {
	   this.id =          aId;
	   this.iconId =      aIconId;
	   this.title =       aTitle;
	   this.description = aDescription;
	}
	
	/**
	 * Rows are ordered by sequence. The appendWhere clause and the isdeleted selection are joined
	 * with AND, so showDeleted=false hides deleted fields of the group. The caller owns the
	 * returned cursor, which is on its first row or empty.
	 */
	public static Cursor getItems(int groupId, boolean showDeleted) {
		Logger.logIfEnabled("SafeboxTemplate.getItems(): groupId=" + groupId);
		
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();
		q.setTables("safebox_items");
		q.appendWhere("group_id=" + groupId);
		
		Cursor c = q.query(SafeboxDatabase.getDatabase(), 
				           null, 
				           (!showDeleted) ? "isdeleted=0" : null, 
				            null, null, null, 
				            "sequence asc");

		c.moveToFirst();
		
		return c;
	}
	
	/**
	 * No ORDER BY, because titles are encrypted blobs; TemplateSelectorDialog sorts them after
	 * decrypting.
	 */
	public static Cursor getGroups(boolean showDeleted) {
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();
		q.setTables("safebox_groups");
		
		Cursor c = q.query(SafeboxDatabase.getDatabase(), 
				           null, (!showDeleted) ? "isdeleted=0" : null, 
				           null, null, null, null);

		c.moveToFirst();
		
		return c;
	}
	
	/**
	 * Every column is put, so the second insert argument, which SQLite's insert uses only for an
	 * empty row, has no effect; the row id or -1 that insert returns is dropped.
	 */
	public static void insertItem(int id, int group_id, int sequence, byte[] title, 
			                      int type, int visibility, long created, long modified, int isdeleted) {		
		
		ContentValues values = new ContentValues();
		values.put("_id",        id);
		values.put("group_id",   group_id);
		values.put("sequence",   sequence);
		values.put("title",      title);
		values.put("type",       type);
		values.put("visibility", visibility);
		values.put("created",    created);
		values.put("modified",   modified);
		values.put("isdeleted",  isdeleted);
				
		SafeboxDatabase.getDatabase().insert("safebox_items", "group_id", values);
	}
	
	public static void insertValue(int card_Id, int item_Id, byte[] value, long modified, int isdeleted) {		
		
		ContentValues values = new ContentValues();
		values.put("card_id",    card_Id);
		values.put("item_id",    item_Id);
		values.put("value",      value);
		values.put("modified",   modified);
		values.put("isdeleted",  isdeleted);
				
		SafeboxDatabase.getDatabase().insert("safebox_values", "value", values);
	}

	public static void insertGroup(int id, int icon_id, byte[] title, byte[] description, long created, long modified, int isdeleted) {		
		
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("icon_id", icon_id);
		values.put("title", title);
		values.put("description", description);
		values.put("created", created);
		values.put("modified", modified);
		values.put("isdeleted", isdeleted);
				
		SafeboxDatabase.getDatabase().insert("safebox_groups", "icon_id", values);
	}
	
	/**
	 * The group row is only marked deleted with a new modified time, its item rows are removed
	 * outright, and then each card of the group goes through Card.deleteCard.
	 */
	public static void deleteTemplate(long group_id) {	  
		long modified = System.currentTimeMillis();

		Logger.logIfEnabled("SafeboxTemplate.deleteTemplate() groupId=" + group_id);
		
		ContentValues values = new ContentValues();
		// обновляем группу
		values.clear();
		values.put("modified",  modified);
		values.put("isdeleted", 1);
		
		SafeboxDatabase.getDatabase().update("safebox_groups", values, "_id=?", 
				new String[] { Long.toString(group_id) } );
		
		SafeboxDatabase.getDatabase().delete("safebox_items", "group_id=?", 
				new String[] { Long.toString(group_id) } );
		
		// пробегаем по карточкам и их полям
		
		Cursor cards = Card.getGroupCardIds(group_id);
		
		// Steps through the cursor once per row, reading _id at the current position before
		// advancing.
		for(int i = 0; i < cards.getCount(); i++) {
			long card_id = cards.getLong(cards.getColumnIndex("_id"));
			
			Card.deleteCard(card_id);
			
			cards.moveToNext();
		}
		
		cards.close();
	}
	
	/**
	 * Returns the first non-deleted value blob for this card and item, or null when there is none;
	 * the blob is returned as stored, not decrypted.
	 */
	public static byte[] getValue(int card_id, int item_id) {
		byte[] result = null;

		SQLiteQueryBuilder q = new SQLiteQueryBuilder();
		
		q.setTables("safebox_values");
		
		Cursor cv = q.query(SafeboxDatabase.getDatabase(), null, "isdeleted=0 and card_id=? and item_id=?", 
					        new String[] { String.valueOf(card_id), String.valueOf(item_id) }, 
					        null, null, null);
		
		if(cv.getCount() > 0) {		
			cv.moveToFirst();
			
			result = cv.getBlob(cv.getColumnIndex("value"));
		}
		
		cv.close();

		return result;
	}
	
	/**
	 * Returns null when no row has this id, and also when reading or decrypting throws, since the
	 * exception is only printed; the cursor is closed in every case. isdeleted is not checked, so
	 * a template marked deleted is still returned.
	 */
	public static Template getTemplate(int id) {
		Template a = null;
		
		Cursor c = null;
		
		Logger.logIfEnabled("SafeboxTemplate.getTemplateObj(): templateId=" + id);
		
		try {
			SQLiteQueryBuilder q = new SQLiteQueryBuilder();
			q.setTables("safebox_groups");
			q.appendWhere("_id=" + id);				
				
			c = q.query(SafeboxDatabase.getDatabase(), null, null, null, null, null, null);
				
			if(c.moveToFirst()) {
				a = new Template(c.getInt(c.getColumnIndex("_id")), 
                                         c.getInt(c.getColumnIndex("icon_id")),
                                         SafeboxDatabase.getCipher().decryptToString(c.getBlob(c.getColumnIndex("title"))),
                                         SafeboxDatabase.getCipher().decryptToString(c.getBlob(c.getColumnIndex("description")))
                                        );
			}
		} catch(Exception e ) {
	  		e.printStackTrace();
	  	} finally {
	  		if(c != null) c.close();
	  	}
		
		return a;
	}
	
	/**
	 * Same lookup as getTemplate, but returns the raw cursor with encrypted blobs, on its first
	 * row; the caller must close it.
	 */
	public static Cursor getTemplateCursor(int id) {
		Logger.logIfEnabled("SafeboxTemplate.getTemplate(): templateId=" + id);
		
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();
		q.setTables("safebox_groups");
		q.appendWhere("_id=" + id);				
			
		Cursor c = q.query(SafeboxDatabase.getDatabase(), null, null, null, null, null, null);
		
		// возвращаем на первую позицию
		
		c.moveToFirst();
		
		return c;
	}
	
	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}
	public final void setTitle(String title) {
		this.title = title;
	}

	public final int getIconId() {
		return iconId;
	}

	public final void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getTitle() {
		return title;
	}

	public final String getDescription() {
		return description;
	}
}
