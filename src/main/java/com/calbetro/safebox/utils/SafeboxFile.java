/*
 * Models one stored file of the safebox and maps it to rows of the safebox_files table. An
 * instance is built either from a file on disk, which fills in mime type, size, time, a fresh UUID
 * and JSON parameters, or from a decrypted row through loadFile. Text fields, and also the size
 * and time, are encrypted through SafeboxDatabase.getCipher() before writing and decrypted on
 * reading. Ids, folder_id, timestamps and isdeleted stay plain. Deletion is soft: the row keeps
 * its _id and gets isdeleted=1, and every query except queryFiles(true) filters on isdeleted=0. A
 * negative folder_id marks a file attached to a card instead of a folder.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import com.calbetro.safebox.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public final class SafeboxFile {
    /**
     * Projection shared by queryFiles, loadFile, queryByFolder and queryByShortcutFolder. The last
     * entry is an SQL expression aliased as size that adds up the stored lengths of the listed
     * columns. Each NULL is replaced by 0 before LENGTH, so a NULL column still counts as one
     * character. The thumbnail, created, modified and isdeleted columns are not part of the sum.
     */
    private static String []columns = { "_id", "folder_id", "icon_id", "thumbnail", "mime_type", "title", "description", "parameters", "file_name", "file_size", "file_time", "file_uuid", "created", "modified", "isdeleted", "LENGTH(CASE WHEN _id ISNULL THEN 0 ELSE _id END)+LENGTH(CASE WHEN folder_id ISNULL THEN 0 ELSE folder_id END)+LENGTH(CASE WHEN icon_id ISNULL THEN 0 ELSE icon_id END)+LENGTH(CASE WHEN mime_type ISNULL THEN 0 ELSE mime_type END)+LENGTH(CASE WHEN title ISNULL THEN 0 ELSE title END)+LENGTH(CASE WHEN description ISNULL THEN 0 ELSE description END)+LENGTH(CASE WHEN parameters ISNULL THEN 0 ELSE parameters END)+LENGTH(CASE WHEN file_name ISNULL THEN 0 ELSE file_name END)+LENGTH(CASE WHEN file_size ISNULL THEN 0 ELSE file_size END)+LENGTH(CASE WHEN file_time ISNULL THEN 0 ELSE file_time END)+LENGTH(CASE WHEN file_uuid ISNULL THEN 0 ELSE file_uuid END) "+" size"};
    /**
     * Row id, 0 until insertFile writes back the generated id.
     */
    private int fileId;
    /**
     * Set only by the constructor that takes a File, and only when that file exists and is
     * readable.
     */
    private File file;
    /**
     * A positive value is a folder id; a negative value is a negated card id written by
     * moveToShortcut.
     */
    private int folderId;
    private int iconId;
    private String mimeType;
	private String title;
    private String description;
	/**
	 * JSON text whose keys originalDir, width and height are read by getOriginalDir and
	 * getResolution.
	 */
	private String parameters;
	private String fileName;
	/**
	 * -1 means no size is known, which is what hasSize() tests.
	 */
	private long fileSize;
	private long fileTime;
	private UUID fileUuid;
	/**
	 * Filled only by loadFile: the metadata length from the size column plus the decrypted file
	 * size.
	 */
	private long totalSize;
    private long created;
    private long modified;

	/**
	 * Creates a blank entry for the given folder with no backing file, so hasSize() is false.
	 */
	public SafeboxFile(int parentFolderId) {
		file = null;
		fileId = 0;
		folderId = -1;
		iconId = 0;
		title = "";
		description = "";
		mimeType = "";
		parameters = "{}";
		fileName = null;
		fileSize = -1;
		fileTime = -1;
		fileUuid = null;
		totalSize = 0;

		folderId = parentFolderId;
	}

    /**
     * Used only by loadFile with decrypted column values. UUID.fromString throws
     * IllegalArgumentException if the stored uuid text is malformed.
     */
    private SafeboxFile(int fileId, int folderId, int iconId, String title, String description, String mimeType, String parameters, String fileName, long fileSize, long fileTime, String fileUuid) {
		file = null;
		this.fileId = 0;
		this.folderId = -1;
		this.iconId = 0;
		this.title = "";
		this.description = "";
		this.mimeType = "";
		this.parameters = "{}";
		this.fileName = null;
		this.fileSize = -1;
		this.fileTime = -1;
		this.fileUuid = null;
		totalSize = 0;

    	this.fileId = fileId;
    	this.folderId = folderId;
    	this.iconId = iconId;
        this.title = title;
        this.description = description;
    	this.mimeType = mimeType;
		this.parameters = parameters;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileTime = fileTime;
		this.fileUuid = UUID.fromString(fileUuid);
	}
    
	/**
	 * If the file is missing or unreadable this returns early with the defaults: file null,
	 * folderId -1, fileSize -1 and fileUuid null. Check hasSize() or getFile() before calling
	 * insertFile, which dereferences fileUuid.
	 */
	public SafeboxFile(File file, int parentFolderId) {
		this.file = null;
		fileId = 0;
		folderId = -1;
		iconId = 0;
		title = "";
		description = "";
		mimeType = "";
		parameters = "{}";
		fileName = null;
		fileSize = -1;
		fileTime = -1;
		fileUuid = null;
		totalSize = 0;

		if(!file.exists() || !file.canRead()) return;
		
		folderId = parentFolderId;
		this.file = file;
		iconId = 0;
		// The path is lowercased first, so "/sdcard/Photo.JPG" gives the extension "jpg". An
		// unknown extension yields null and falls back to application/octet-stream.
		String newMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(SafeboxFile.getFileExtension(file.toString().toLowerCase(Locale.ENGLISH)));
		if( null == newMimeType ) {
			mimeType = "application/octet-stream";
		}
		else {
			mimeType = newMimeType;
		}

		fileName = file.getName();
		fileSize = file.length();
		fileTime = file.lastModified();
		// This random UUID names the stored copy: deleteFile later removes the file with this name
		// from AppSettings.getDbFilesDir().
		fileUuid = UUID.randomUUID();

        Logger.logIfEnabled("SafeboxFile(file): mMimeType=" + mimeType);
		FileInputStream fs = null;
		try {
			try {
				JSONObject json = new JSONObject();
				if(file.getParent() != null) {
					json.put("originalDir", file.getParent());
				}

				if(mimeType.matches("^image/.+")) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true; // read only the image dimensions
				    // A stream is opened only for images, and the inner finally closes it even
				    // when decoding throws.
				    fs = new FileInputStream(file);
				    BitmapFactory.decodeStream(fs, null, options);

				    json.put("width", options.outWidth);
				    json.put("height", options.outHeight);
				}

	            // The icon is stored as an index from AppSettings.indexOfIcon, not as the raw
	            // drawable resource id. Types other than audio, video, image and text keep the
	            // install icon.
	            int defaultIcon = R.drawable.icons_install;
				if(mimeType.matches("^audio/.*")) {
					defaultIcon = R.drawable.icons_headphones;
				} else if(mimeType.matches("^video/.*")) {
					defaultIcon = R.drawable.icons_videocamera;
				} else if(mimeType.matches("^image/.*")) {
					defaultIcon = R.drawable.icons_image;
				} else if(mimeType.matches("^text/.*")) {
					defaultIcon = R.drawable.icons_text;
				}
				this.iconId = AppSettings.indexOfIcon(defaultIcon);

			    // This is reached only if every JSON step succeeded. On an exception, parameters
			    // stays "{}" and iconId stays 0, while the mime type, name, size, time and UUID
			    // set above are kept.
			    parameters = json.toString();
			} finally {
				if(null != fs) fs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts a new row and writes the generated id back into file.fileId. Numbers are encrypted as
	 * decimal strings, for example 2048 becomes the encrypted text "2048". file.fileUuid must be
	 * non-null.
	 */
	public static int insertFile(SafeboxFile file) {
		long createTime,modifyTime;
		// A new row starts with created equal to modified.
		createTime = modifyTime = System.currentTimeMillis();
		
		Logger.logIfEnabled("SafeboxFile.addFile() fileUUID=" + file.fileUuid.toString());

		ContentValues values = new ContentValues();
		values.put("folder_id", file.folderId);
		values.put("icon_id", file.iconId);
		values.put("mime_type", SafeboxDatabase.getCipher().encryptString(file.mimeType));
		values.put("title", SafeboxDatabase.getCipher().encryptString(file.title));
		values.put("description", SafeboxDatabase.getCipher().encryptString(file.description));
		values.put("parameters", SafeboxDatabase.getCipher().encryptString(file.parameters));
		values.put("file_name", SafeboxDatabase.getCipher().encryptString(file.fileName));
		values.put("file_size", SafeboxDatabase.getCipher().encryptString(String.valueOf(file.fileSize)));
		values.put("file_time", SafeboxDatabase.getCipher().encryptString(String.valueOf(file.fileTime)));
		values.put("file_uuid", SafeboxDatabase.getCipher().encryptString(file.fileUuid.toString()));
		values.put("created", createTime);
		values.put("modified", modifyTime);
		
		// The generated _id is read back with last_insert_rowid() on the same database object
		// right after the insert.
		SafeboxDatabase.getDatabase().insert("safebox_files", "icon_id", values);
		Cursor cur = SafeboxDatabase.getDatabase().rawQuery("SELECT last_insert_rowid();", null);
		cur.moveToFirst();
		int insertId = cur.getInt(0);
		cur.close();
		file.fileId = insertId;
		return insertId;
	}

	/**
	 * Returns only the _id column of non-deleted files in a folder, already moved to the first
	 * row. SafeboxFolder.deleteFolder walks it getCount() times.
	 */
	public static Cursor queryByFolderId(long folderId) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables( "safebox_files" );
		builder.appendWhere("folder_id="+folderId);
		Cursor cursor = builder.query(SafeboxDatabase.getDatabase(), new String[] {"_id"}, "isdeleted=0", null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * When includeDeleted is true, soft-deleted rows are returned too, with their content columns
	 * as deleteFile left them.
	 */
	public static Cursor queryFiles(boolean includeDeleted) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables( "safebox_files" );
		Cursor cursor = builder.query(SafeboxDatabase.getDatabase(), columns, !includeDeleted ? "isdeleted=0" : null, null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Writes the byte arrays unchanged along with an explicit _id. loadFile decrypts these
	 * columns, so they are expected already in the cipher's encrypted form.
	 */
	public static void insertFull(int fileId, int folderId, int iconId, byte[] mimeType, byte[] title, byte[] desc, byte[] params, byte[] fileName, byte[] fileSize, byte[] fileTime, byte[] fileUuid, long created, long modified, int isDeleted) {
        Logger.logIfEnabled("SafeboxFile.addFile(full) fileId=" + fileId);

        ContentValues values = new ContentValues();
        values.put("_id",fileId);
        values.put("folder_id",folderId);
        values.put("icon_id",iconId);
        values.put("mime_type",mimeType);
        values.put("title",title);
        values.put("description",desc);
        values.put("parameters",params);
        values.put("file_name",fileName);
        values.put("file_size",fileSize);
        values.put("file_time",fileTime);
        values.put("file_uuid",fileUuid);
        values.put("created",created);
        values.put("modified",modified);
        values.put("isdeleted",isDeleted);

        SafeboxDatabase.getDatabase().insert("safebox_files", "icon_id", values);
    }

	/**
	 * Writes a row that holds only the given _id, file_uuid and isdeleted=1.
	 */
	public static void insertDeleted(int fileId, byte[] fileUuid) {
		Logger.logIfEnabled("SafeboxFile.addFile(deleted) fileId=" + fileId);

		ContentValues values = new ContentValues();
		values.put("_id",fileId);
		values.put("file_uuid",fileUuid);
		values.put("isdeleted",1);

		SafeboxDatabase.getDatabase().insert("safebox_files", "icon_id", values);
	}

    /**
     * Only folder_id and modified change; the file content and its stored copy are untouched.
     */
    public static void moveToFolder(long fileId, int folderId) {
    	long modifyTime = System.currentTimeMillis();
    	
        ContentValues values = new ContentValues();
        values.put("folder_id", folderId);
        values.put("modified", modifyTime);
    	SafeboxDatabase.getDatabase().update("safebox_files", values, "_id=?", new String[]{String.valueOf(fileId)});
    }

	/**
	 * Negates the card id the same way moveToShortcut does, so card 5 matches folder_id=-5.
	 * Returns only _id.
	 */
	public static Cursor queryShortcuts(long cardId) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables( "safebox_files" );
		builder.appendWhere("folder_id="+(-cardId));
		Cursor cursor = builder.query(SafeboxDatabase.getDatabase(), new String[] {"_id"}, "isdeleted=0", null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}
	
	/**
	 * Looks up the UUID first so the stored copy can be removed, then clears every content column,
	 * sets created and modified to now, and marks the row deleted while keeping its _id.
	 */
	public static void deleteFile(final int fileId) {
        long modifyTime = System.currentTimeMillis();

		SafeboxFile file = SafeboxFile.loadFile(fileId);
		File f = new File(AppSettings.getDbFilesDir(), file.fileUuid.toString());
		f.delete();

		Logger.logIfEnabled("SafeboxFile.deleteFile() " + f.toString());
		ContentValues values = new ContentValues();
		values.putNull("mime_type");
		values.putNull("title");
		values.putNull("description");
		values.putNull("parameters");
		values.putNull("file_name");
		values.putNull("file_size");
		values.putNull("file_time");
		values.putNull("file_uuid");
		values.put("created",modifyTime);
		values.put("modified",modifyTime);
		values.put("isdeleted",1);
		SafeboxDatabase.getDatabase().update("safebox_files", values, "_id=?", new String[]{Long.toString(fileId)});
    }

	/**
	 * Stores the negated card id. queryShortcuts and queryByShortcutFolder negate again to find
	 * these rows.
	 */
	public static void moveToShortcut(long fileId, int cardId) {
		long modifyTime = System.currentTimeMillis();
		
		ContentValues values = new ContentValues();
		values.put("folder_id", -cardId);
		values.put("modified", modifyTime);
		SafeboxDatabase.getDatabase().update("safebox_files", values, "_id=?", new String[]{String.valueOf(fileId)});
	}
	
	public static void updateFile(SafeboxFile file) {
		long modifyTime = System.currentTimeMillis();
		
    	// The stored row is compared against file so an unchanged edit leaves "modified" untouched.
    	// Only icon, title and description are ever written.
    	SafeboxFile src = SafeboxFile.loadFile(file.fileId);
    	
    	if(src.iconId != file.iconId || !src.title.equals(file.title) || !src.description.equals(file.description)) {
    		Logger.logIfEnabled("SafeboxFile.updateFile() fileId=" + file.fileId);

    		ContentValues values = new ContentValues();
	        // icon_id stays plain, while title and description are encrypted as in insertFile.
	        values.put("icon_id", file.iconId);
	        values.put("title", SafeboxDatabase.getCipher().encryptString(file.title));
	        values.put("description", SafeboxDatabase.getCipher().encryptString(file.description));
	        values.put("modified", modifyTime);
	    	SafeboxDatabase.getDatabase().update("safebox_files", values, "_id=?", new String[]{String.valueOf(file.fileId)});
    	}
	}

	/**
	 * Returns null when no row has this id or the row is soft-deleted. Both size and time are
	 * decrypted as text and parsed with Long.valueOf.
	 */
	public static SafeboxFile loadFile(final int fileId) {
		Logger.logIfEnabled("SafeboxFile.getFile() fileId=" + fileId);

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables( "safebox_files" );
		Cursor cursor = builder.query(SafeboxDatabase.getDatabase(), columns, "_id=? and isdeleted=0", new String[]{String.valueOf(fileId)}, null, null, null);

		SafeboxFile file = null;
		if(cursor.moveToFirst()) {
			file = new SafeboxFile(
				cursor.getInt(cursor.getColumnIndex("_id")),
				cursor.getInt(cursor.getColumnIndex("folder_id")),
				cursor.getInt(cursor.getColumnIndex("icon_id")),
				SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("title"))),
				SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("description"))),
				SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("mime_type"))),
				SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("parameters"))),
				SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("file_name"))),
				Long.valueOf(SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("file_size")))),
				Long.valueOf(SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("file_time")))),
				SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("file_uuid")))
			);
			// Example: a size column of 180 and a decrypted file_size of "2048" give a totalSize
			// of 2228.
			file.totalSize = cursor.getLong(cursor.getColumnIndex("size")) + Long.valueOf(SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("file_size"))));
			file.created = cursor.getLong(cursor.getColumnIndex("created"));
			file.modified = cursor.getLong(cursor.getColumnIndex("modified"));
		}
		cursor.close();
		return file;
	}
	
	/**
	 * Takes the text after the last dot, so "a.tar.gz" gives "gz", "name." gives "" and a name
	 * without a dot gives null.
	 */
	public static String getFileExtension(final String name) {
		String ext = null;
		final int dotPos = name.lastIndexOf(".");
        if(dotPos >=0 ) ext = name.substring(dotPos+1).toLowerCase(Locale.ENGLISH);
		return ext;
	}

	/**
	 * Chooses among the ic_mime_* drawables by the type prefix; this set is separate from the
	 * icons the File constructor picks.
	 */
	public static int getMimeIcon(String mimeType) {
		if(mimeType.matches("^audio/.*")) {
    		return R.drawable.ic_mime_audio;
    	} else if(mimeType.matches("^video/.*")) {
    		return R.drawable.ic_mime_video;
    	} else if(mimeType.matches("^image/.*")) {
    		return R.drawable.ic_mime_image;
    	} else if(mimeType.matches("^text/.*")) {
    		return R.drawable.ic_mime_text;
    	} else {
    		return R.drawable.ic_mime_application;
    	}
	}

	/**
	 * Like queryByFolderId, but returns the full projection instead of _id only.
	 */
	public static Cursor queryByFolder(final int folderId) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables( "safebox_files" );
		builder.appendWhere("folder_id="+folderId);
		Cursor cursor = builder.query(SafeboxDatabase.getDatabase(), columns, "isdeleted=0", null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Full projection for files attached to a card, found by the negated card id.
	 */
	public static Cursor queryByShortcutFolder(final int cardId) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables( "safebox_files" );
		builder.appendWhere("folder_id="+(-cardId));
		Cursor cursor = builder.query(SafeboxDatabase.getDatabase(), columns, "isdeleted=0", null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public static Cursor queryAll() {
		return queryFiles(false);
	}

	public final int getFolderId() {
		return folderId;
	}

	public final int getIconId() {
		return iconId;
	}

	public final void setIconId(int iconId) {
		this.iconId = iconId;
	}

    public final String getTitle() {
		return title;
	}

    public final void setTitle(String title) {
		this.title = title;
	}

    public final boolean hasSize() {
		return fileSize >= 0;
	}

    public final File getFile() {
		return file;
	}

    public final String getDescription() {
		return description;
	}

    public final void setDescription(String description) {
		this.description = description;
	}

    public final String getMimeType() {
		return mimeType;
	}

    public final int getFileId() {
		return fileId;
	}

    public final String getFileName() {
		return fileName;
	}

    public final long getFileSize() {
		return fileSize;
	}

    /**
     * Divides by 1024 and keeps two decimals: 1536 bytes gives "1.50Kb", and an unknown size of -1
     * gives "-0.00Kb".
     */
    public final String getFormattedSize() {
		return String.format(Locale.ENGLISH,"%.2fKb", fileSize/1024.0f);
	}
    
    public final long getFileTime() {
		return fileTime;
	}

    public final long getTotalSize() {
		return totalSize;
	}

    public final long getCreated() {
		return created;
	}

    public final long getModified() {
		return modified;
	}

    public final UUID getFileUuid() {
		return fileUuid;
	}

	/**
	 * Width 4000 and height 3000 give "4000x3000 (12.0Mpx)". Missing keys default to 0 and give
	 * "0x0 (0.0Mpx)". Unparsable JSON returns "".
	 */
	public final String getResolution() {
		String out = "";
		if(!parameters.equals("")) {
			try {
				JSONObject json = new JSONObject(parameters);
				int width = json.optInt("width", 0);
				int height = json.optInt("height", 0);
				out = String.format(Locale.ENGLISH,"%dx%d (%.1fMpx)",width, height, (float)(width*height)/1000000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return out;
	}

	/**
	 * Returns null when the key is absent or the JSON cannot be parsed.
	 */
	public final String getOriginalDir() {
		String out = null;
		try {
			JSONObject json = new JSONObject(parameters);
			out = json.optString("originalDir", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}
}
