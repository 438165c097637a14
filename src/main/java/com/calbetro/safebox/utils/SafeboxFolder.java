/*
 * Models a folder row of safebox_folders, with title and description stored encrypted and ids,
 * timestamps and isdeleted kept plain. Folders form a tree through parent_id. getFolderName treats
 * a parent of 0 or less as the root and reads a negative id as a negated card id. deleteFolder
 * walks the tree depth first: it soft-deletes the child folders, then this folder's cards and
 * files, and only then marks the folder itself. Every cursor-returning method hands back a cursor
 * already moved to its first row.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

public final class SafeboxFolder {

	private int folderId;
	private int parentId;
    private int iconId;
    private int templateId;
	private String title;
    private String description;
    
    /**
     * Creates an unsaved folder with id 0 under the given parent.
     */
    public SafeboxFolder(int parentFolderId) {
    	folderId = 0;
    	parentId = -1;
    	iconId = 0;
    	templateId = 0;
        title = "";
        description = "";
        
        parentId = parentFolderId;
    }
    
    private SafeboxFolder(int folderId, int parentId, int iconId, int templateId, String title, String description) {
    	this.folderId = 0;
    	this.parentId = -1;
    	this.iconId = 0;
    	this.templateId = 0;
        this.title = "";
        this.description = "";

    	this.folderId = folderId;
    	this.parentId = parentId;
    	this.iconId = iconId;
    	this.templateId = templateId;
        this.title = title;
        this.description = description;
    }
    
    /**
     * A null projection returns all columns. When getDeleted is true, soft-deleted folders are
     * included.
     */
    public static Cursor queryFolders(boolean getDeleted) {
		Logger.logIfEnabled("SafeboxFolder.getFolders(): deleted="+getDeleted);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables( "safebox_folders" );
		Cursor cursor = builder.query(SafeboxDatabase.getDatabase(), null, !getDeleted ? "isdeleted=0" : null, null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Unlike queryFolders(false), this does not filter on isdeleted.
	 */
	public static Cursor queryFolder(int folderId) {
		Logger.logIfEnabled("SafeboxFolder.getFolder(): folderId="+folderId);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("safebox_folders");
		builder.appendWhere("_id="+folderId);
		Cursor cursor = builder.query(SafeboxDatabase.getDatabase(), null, null, null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}
	
	/**
	 * Stores title and description bytes unchanged. loadFolder decrypts them, so they are expected
	 * in encrypted form.
	 */
	public static void insertFolder(int folderId, int parentId, int iconId, int templateId, byte[] title, byte[] description, long createTime, long modifyTime, int isDeleted) {
		Logger.logIfEnabled("SafeboxFolder.addFolder(): <params>");

		ContentValues values = new ContentValues();
		values.put("_id", folderId);
		values.put("parent_id", parentId);
        values.put("icon_id", iconId);
        values.put("template_id", templateId);
        values.put("title", title);
        values.put("description", description);
        values.put("created", createTime);
        values.put("modified", modifyTime);
        values.put("isdeleted", isDeleted);

        SafeboxDatabase.getDatabase().insert("safebox_folders", "icon_id", values);
	}
	
	/**
	 * A missing id yields a placeholder with id 0, parent -1 and empty text. An exception, such as
	 * a failed decryption, leaves the result null. Soft-deleted rows are still loaded.
	 */
	public static SafeboxFolder loadFolder(int folderId) {
    	Logger.logIfEnabled("SafeboxFolder.getFolderObj(): folderId="+folderId);

    	SafeboxFolder folder = null;
    	Cursor cursor = null;

    	try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("safebox_folders");
			builder.appendWhere("_id="+folderId);
			cursor = builder.query(SafeboxDatabase.getDatabase(), null, null, null, null, null, null);
			folder = (cursor.moveToFirst()
					? new SafeboxFolder(
							cursor.getInt(cursor.getColumnIndex("_id")),
							cursor.getInt(cursor.getColumnIndex("parent_id")),
							cursor.getInt(cursor.getColumnIndex("icon_id")),
							cursor.getInt(cursor.getColumnIndex("template_id")),
							SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("title"))),
							SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("description")))
							)
					: new SafeboxFolder(-1)
			);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return folder;
	}
	
	public static void deleteFolder(int folderId) {
        long modifyTime = System.currentTimeMillis();
        
        Logger.logIfEnabled("SafeboxFolder.deleteFolder() folderId="+folderId);

        ContentValues values = new ContentValues();

        // recursive deleting
        String foldersToClear[] = SafeboxFolder.getChildFolderIds(folderId);
        for(String id : foldersToClear) {
        	deleteFolder(Integer.valueOf(id));
        }
        
        // clear folder's cards
        Cursor cursor = Card.getFolderCardIds(folderId);
		// The cursor is already on its first row, so the loop reads and then advances getCount()
		// times.
		for( int idx=0; idx<cursor.getCount(); idx++ ) {
            Card.deleteCard(cursor.getLong(cursor.getColumnIndex("_id")));
            cursor.moveToNext();
        }
		cursor.close();
		
        // clear folder's files
        cursor = SafeboxFile.queryByFolderId(folderId);
        for( int idx=0; idx<cursor.getCount(); idx++ ) {
          SafeboxFile.deleteFile(cursor.getInt(cursor.getColumnIndex("_id")));
          cursor.moveToNext();
        }
        cursor.close();

        values.clear();
        // Only modified and isdeleted change; the encrypted title and description stay in the row.
        values.put("modified", modifyTime);
        values.put("isdeleted", 1);
        SafeboxDatabase.getDatabase().update("safebox_folders", values, "_id=?", new String[]{String.valueOf(folderId)});
    }

	/**
	 * Builds a path by recursing up through the parents. For example, folder 3 "Work" under folder
	 * 1 "Docs" at the root gives "/ Docs / Work". A card id of -5 whose card sits in folder 3
	 * gives "/ Docs / Work [ title ]". Any id of 0 gives "/".
	 */
	public static String getFolderName(final int folderId) {
		String out = "";
		Logger.logIfEnabled("SafeboxFolder.getFolderName(): folderId="+folderId);

		final boolean isCard = folderId < 0;
		
		if(isCard) {
			final int cardId = -folderId;
			Card card = Card.getCard(cardId);
			out = getFolderName(card.getFolderId()) + " [ " + card.getTitle() + " ]"; 
		} else {
			if(folderId > 0) {
				final SafeboxFolder folder = loadFolder(folderId);

				if(folder.parentId > 0 ) {
					out = getFolderName(folder.parentId) + " / " + folder.title;
				} else {
					out = "/ " + folder.title;
				}
			} else {
				out = "/";
			}
		}
		
		return out;
	}
	
	/**
	 * Collects the ids of the direct non-deleted children as strings, and deleteFolder parses them
	 * back with Integer.valueOf.
	 */
	private static String[] getChildFolderIds(final int parentId) {
        Logger.logIfEnabled("SafeboxFolder.getChildFolderIds(): parentId="+parentId);
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables( "safebox_folders" );
		Cursor cursor = builder.query(SafeboxDatabase.getDatabase(), new String[] { "_id" }, "isdeleted=0 and parent_id=?", new String[] { String.valueOf(parentId) } , null, null, null);
		cursor.moveToFirst();
		final String []ids = new String[cursor.getCount()];
		for( int idx=0; idx<ids.length; idx++ ) {
			ids[idx] = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
			cursor.moveToNext();
		}
		cursor.close();
		return ids;
	}
	
	public final int getFolderId() {
		return folderId;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public final int getParentId() {
		return parentId;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public final int getIconId() {
		return iconId;
	}

	public final int getTemplateId() {
		return templateId;
	}

	public final String getTitle() {
		return title;
	}

	public final String getDescription() {
		return description;
	}
}
