/*
 * Keeps custom icons as encrypted files in the icons dir, each listed by a safebox_icons row that
 * holds its encrypted file UUID and an MD5 of the plain bytes. storeIcon deduplicates by that hash
 * and returns the row id. readThumbnail takes a negated row id, finds the file through the row's
 * UUID, strips the header and decrypts. applyIcon shows either such an icon or a built-in resource
 * by the same signed-id rule the picker uses. Instances only carry an id and a decoded bitmap.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.calbetro.safebox.R;
import com.calbetro.utils.CryptoAes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public final class IconStore {

	private int iconId = 0;
	private Bitmap thumbnail = null;
	
	public IconStore(int id) {
		iconId = id;
	}

	/**
	 * With destinationDir null, iconData is plain: it is hashed as is and encrypted before being
	 * written to the icons dir. With a directory, iconData is already encrypted: it is decrypted
	 * for the hash and written unchanged. Either way the hash covers the plain bytes, so the same
	 * image matches one row. Returns an existing row's id, the new row id, or 0 if the file write
	 * fails.
	 */
	public static int storeIcon(byte[] iconData, File destinationDir) {
		long now = System.currentTimeMillis();
		// checking hash
		String iconHash = CryptoAes.md5Hex(destinationDir == null ? iconData : SafeboxDatabase.getCipher().decryptBytes(iconData));
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("safebox_icons");
		query.appendWhere("hash='" + iconHash + "'");
		Cursor c = query.query(SafeboxDatabase.getDatabase(), null, null, null, 
				null, null, null);
		Integer iconId = null;
		if (c.moveToFirst()) {
			iconId = c.getInt(c.getColumnIndex("_id"));
		}
		c.close();
		int result = 0;
		if (iconId != null) {
			result = iconId;
		} else {
			// The file is named by the plain UUID, but the row keeps it only encrypted, so
			// readThumbnail must decrypt it to find the file.
			UUID iconUUID = UUID.randomUUID();
			if (writeIconFile(iconUUID, destinationDir == null ? SafeboxDatabase.getCipher().encryptBytes(iconData) : iconData, destinationDir)) {
				ContentValues insertValues = new ContentValues();
				insertValues.put("uuid", SafeboxDatabase.getCipher().encryptString(
						iconUUID.toString()));
				insertValues.put("hash", iconHash);
				insertValues.put("created", now);
				insertValues.put("modified", now);
				SafeboxDatabase.getDatabase().insert("safebox_icons", "uuid", 
						insertValues);
				
				// Reads back the id SQLite assigned to the row just inserted on this connection.
				Cursor idQuery = SafeboxDatabase.getDatabase().rawQuery("SELECT last_insert_rowid();", null);
				idQuery.moveToFirst();
			    result = idQuery.getInt(0);
			    idQuery.close();
			}
		}
		return result;
	}
	
	public static Cursor queryIcons(boolean withDelete) {
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("safebox_icons");
		Cursor cursor = query.query(SafeboxDatabase.getDatabase(), 
				null, withDelete ? null : "isdeleted=0", null, null, null, null);
		// Returns null rather than an empty cursor; a returned cursor is already on its first row.
		// withDelete false leaves out rows with isdeleted set.
		if (!cursor.moveToFirst()) {
			cursor.close();
			cursor = null;
		}
		return cursor;
	}
	
	public int getIconId() {
		return iconId;
	}
	
	public void setThumbnail(byte[] thumbnailData) {
		if (thumbnailData != null && thumbnailData.length > 0) {
			thumbnail = BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length);
		} else {
			thumbnail = null;
		}
	}
	
	public Bitmap getThumbnail() {
		return thumbnail;
	}
	
	public static void applyIcon(ImageView imageView, int selectedIconId) {
		if (selectedIconId < 0) {
			Bitmap selectedBitmap = null;
			byte[] iconData = readThumbnail(selectedIconId);
			if (iconData != null && iconData.length > 0) {
				selectedBitmap = BitmapFactory.decodeByteArray(iconData,
						0, iconData.length);
			}
			if (selectedBitmap != null) {
				// Opaque bitmaps get the frame background; bitmaps with alpha get none.
				if (!selectedBitmap.hasAlpha()) {
					imageView.setBackgroundResource(R.drawable.image_frame);
				} else {
					imageView.setBackgroundDrawable(null);
				}
				imageView.setImageBitmap(selectedBitmap);
			} else {
				imageView.setBackgroundDrawable(null);
				imageView.setImageResource(AppSettings.iconResIds[0]);
			}
		} else {
			// Built-in ids past the end of iconResIds fall back to entry 0.
			int id = selectedIconId;
			if (id >= AppSettings.iconResIds.length) {
				id = 0;
			}
			imageView.setBackgroundDrawable(null);
			imageView.setImageResource(AppSettings.iconResIds[id]);
		}
	}
	
	/**
	 * Writes the fixed header string, then the data. An empty array writes nothing yet returns
	 * true, and a stream error returns false.
	 */
	private static boolean writeIconFile(UUID iconUUID, byte[] iconData, File destinationDir) {
		File iconFile = new File(destinationDir == null ? AppSettings
				.getDbIconsDir() : destinationDir, iconUUID.toString());
		Logger.logIfEnabled("SafeboxIcon: save(): length=" + iconData.length
				+ ", iconFile=" + iconFile);
		if (iconData != null && iconData.length > 0) {
			FileOutputStream destinationStream = null;
			try {
				destinationStream = new FileOutputStream(iconFile);
				destinationStream.write("[com.calbetro.SafeBox Encrypted Icon]"
						.getBytes());
				destinationStream.write(iconData);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (destinationStream != null) {
						destinationStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;	
	}

	/**
	 * Only negative ids are looked up; any other id returns null. Example: -5 reads row 5,
	 * decrypts its UUID to name the file, skips the header and decrypts the rest. A missing row,
	 * file or UUID leaves data null before the final decrypt, and a read error returns null.
	 */
	public static byte[] readThumbnail(int iconId) {
		byte[] data = null;
		if (iconId < 0) {
			Logger.logIfEnabled("SafeboxIcon: readThumbnail(): iconId="
					+ iconId);
			int absId = Math.abs(iconId);
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables("safebox_icons");
			query.appendWhere("_id=" + absId);
			Cursor cursor = query.query(SafeboxDatabase.getDatabase(), null,
					null, null, null, null, null);
			Cursor iconCursor = null;
			if (cursor.moveToFirst()) {
				iconCursor = cursor;
			} else {
				cursor.close();
			}
			if (iconCursor != null) {
				byte[] encryptedUUID = iconCursor.getBlob(iconCursor
						.getColumnIndex("uuid"));
				String uuid = SafeboxDatabase.getCipher().decryptToString(
						encryptedUUID);
				if (uuid != null) {
					try {
						File iconFile = new File(AppSettings.getDbIconsDir(),
								uuid);
						if (iconFile.exists()) {
							// Uses the same getBytes() conversion as writeIconFile, so the skipped
							// length matches the written header.
							int headerLength = "[com.calbetro.SafeBox Encrypted Icon]"
									.getBytes().length;
							FileInputStream iconStream = new FileInputStream(
									iconFile);
							byte[] fileData;
							try {
								iconStream.skip(headerLength);
								fileData = new byte[(int) iconFile.length()
										- headerLength];
								iconStream.read(fileData);
							} finally {
								iconStream.close();
							}
							data = fileData;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					} finally {
						iconCursor.close();
					}
				} else {
					iconCursor.close();
				}
			}
			data = SafeboxDatabase.getCipher().decryptBytes(data);
		}
		return data;
	}	
}
