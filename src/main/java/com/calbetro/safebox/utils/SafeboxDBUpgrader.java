/*
 * Finishes the v4 to v5 schema step by moving thumbnails held in database rows into the icon
 * store, driven by the "upgradeV4V5" preference that the migration in SafeboxDatabase sets.
 * check() reports whether that flag is set, and run() performs the move only when it is. The
 * private worker walks folders, cards, files and groups in turn, decrypting each thumbnail with
 * the shared cipher before storing it. All row updates share one transaction, so the database must
 * be open and the cipher set before run() is called.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.database.Cursor;

public final class SafeboxDBUpgrader {

    /**
     * True when an upgrade is pending, meaning the "upgradeV4V5" preference is set.
     */
    public static boolean check() {
        return AppSettings.getStringPref("upgradeV4V5") != null;
    }

    /**
     * Short-circuits: with no flag the worker is skipped and true is returned, otherwise the
     * worker's success decides the result.
     */
    public static boolean run() {
        Logger.logIfEnabled("SafeboxDBUpgrader.run()");
        return AppSettings.getStringPref("upgradeV4V5") == null || SafeboxDBUpgrader.upgradeV4V5();
    }

    // Moves stored thumbnails into the icon store and clears the thumbnail columns
    private static boolean upgradeV4V5() {
        Logger.logIfEnabled("SafeboxDBUpgrader.upgradeV4V5()");
        // Stays true unless an exception is caught; each catch below sets it to false.
        boolean result = true;

        Cursor cursor = null;
        // The outer try turns any failure into a false result. The inner one closes the cursor and
        // ends the transaction before rethrowing, so work done before setTransactionSuccessful is
        // rolled back.
        try {
            SafeboxDatabase.getDatabase().beginTransaction();
            try {
                // One ContentValues is reused for every update and cleared before each use, so no
                // column from an earlier row carries into the next.
                ContentValues values = new ContentValues();

                cursor = SafeboxFolder.queryFolders(false);
                if (cursor != null) {
                    for ( int i = 0; i < cursor.getCount(); i++ ) {
                        final int col = cursor.getColumnIndex("thumbnail");
                        final byte[] thumb = cursor.getBlob(col);
                        Logger.logIfEnabled("SafeboxDBUpgrader.upgradeV4V5() i=" + i + " Folders thumb=" + thumb);
                        if ( thumb != null && thumb.length > 0 ) {
                            // The stored thumbnail is encrypted, so it is decrypted with the
                            // shared cipher before IconStore.storeIcon. The returned id is saved
                            // negated in icon_id, e.g. store id 7 becomes -7.
                            Integer icon_id = IconStore.storeIcon(SafeboxDatabase.getCipher().decryptBytes(thumb), null);
                            values.clear();
                            values.put("icon_id", -icon_id);
                            SafeboxDatabase.getDatabase().update("safebox_folders", values,
                                    "_id=?", new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
                        }
                        cursor.moveToNext();
                    }
                }

                if (cursor != null) cursor.close();
                // The same move runs for cards, with the folder cursor closed first so only one
                // cursor is open at a time.
                cursor = Card.getAllCards();
                if (cursor != null) {
                    for ( int i = 0; i < cursor.getCount(); i++ ) {
                        final int col = cursor.getColumnIndex("thumbnail");
                        final byte[] thumb = cursor.getBlob(col);
                        Logger.logIfEnabled("SafeboxDBUpgrader.upgradeV4V5() i=" + i + " Cards thumb=" + thumb);
                        if ( thumb != null && thumb.length > 0 ) {
                            Integer icon_id = IconStore.storeIcon(SafeboxDatabase.getCipher().decryptBytes(thumb), null);
                            values.clear();
                            values.put("icon_id", -icon_id);
                            SafeboxDatabase.getDatabase().update("safebox_cards", values,
                                    "_id=?", new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
                        }
                        cursor.moveToNext();
                    }
                }

                if (cursor != null) cursor.close();
                // Files differ: a thumbnail is moved only when the row's current icon_id is
                // negative. A file with icon_id 3 keeps it even if it has a thumbnail, while one
                // with -1 gets the new negated store id.
                cursor = SafeboxFile.queryAll();
                if (cursor != null) {
                    for ( int i = 0; i < cursor.getCount(); i++ ) {
                        final int col_icon = cursor.getColumnIndex("icon_id");
                        final int icon_id = cursor.getInt(col_icon);
                        final int col = cursor.getColumnIndex("thumbnail");
                        final byte[] thumb = cursor.getBlob(col);
                        Logger.logIfEnabled("SafeboxDBUpgrader.upgradeV4V5() i=" + i + " Files thumb=" + thumb);
                        if ( icon_id < 0 && thumb != null && thumb.length > 0 ) {
                            Integer iconId = IconStore.storeIcon(SafeboxDatabase.getCipher().decryptBytes(thumb), null);
                            values.clear();
                            values.put("icon_id", -iconId);
                            SafeboxDatabase.getDatabase().update("safebox_files", values,
                                    "_id=?", new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
                        }
                        cursor.moveToNext();
                    }
                }

                if (cursor != null) cursor.close();
                // Groups are read through Template.getGroups and written back to safebox_groups.
                cursor = Template.getGroups(false);
                if (cursor != null) {
                    for ( int i = 0; i < cursor.getCount(); i++ ) {
                        final int col = cursor.getColumnIndex("thumbnail");
                        final byte[] thumb = cursor.getBlob(col);
                        Logger.logIfEnabled("SafeboxDBUpgrader.upgradeV4V5() i=" + i + " Templates thumb=" + thumb);
                        if ( thumb != null && thumb.length > 0 ) {
                            Integer icon_id = IconStore.storeIcon(SafeboxDatabase.getCipher().decryptBytes(thumb), null);
                            values.clear();
                            values.put("icon_id", -icon_id);
                            SafeboxDatabase.getDatabase().update("safebox_groups", values,
                                    "_id=?", new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
                        }
                        cursor.moveToNext();
                    }
                }

                // After every row has been visited, the thumbnail column is set to null in all
                // four tables, one update each, inside the same transaction.
                values.clear();
                values.putNull("thumbnail");
                SafeboxDatabase.getDatabase().update("safebox_folders", values, null, null);
                SafeboxDatabase.getDatabase().update("safebox_cards", values, null, null);
                SafeboxDatabase.getDatabase().update("safebox_files", values, null, null);
                SafeboxDatabase.getDatabase().update("safebox_groups", values, null, null);

                // The flag is cleared before the commit. As a preference it lies outside the
                // database transaction, so a rollback does not restore it by itself.
                AppSettings.putStringPref("upgradeV4V5", null);

                SafeboxDatabase.getDatabase().setTransactionSuccessful();
            } catch (Throwable t) {
                if (cursor != null) cursor.close();
                SafeboxDatabase.getDatabase().endTransaction();
                throw t;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            return result;
        }

        // The commit happens in endTransaction, so it runs outside the inner try and a commit
        // error is caught apart from errors during the move.
        try {
            if (cursor != null) cursor.close();
            SafeboxDatabase.getDatabase().endTransaction();
        } catch (Exception e) {
            // The commit failed, so the move is undone: the flag is set again for the next run.
            AppSettings.putStringPref("upgradeV4V5", "true");
            result = false;
            e.printStackTrace();
        }

        return result;
    }

}
