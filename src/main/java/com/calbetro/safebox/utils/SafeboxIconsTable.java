/*
 * Creates and empties the safebox_icons table, which SafeboxDatabase also creates, with
 * if-not-exists guards, in the v4→v5 step. Each row holds a uuid blob and a text hash with
 * timestamps and a soft-delete flag. Both methods need the shared handle to be non-null.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.provider.BaseColumns;

public final class SafeboxIconsTable implements BaseColumns {

    public static void createTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxIconsTable.create()");
            SafeboxDatabase.getDatabase().execSQL(
                    "create table safebox_icons (_id integer primary key autoincrement,"
                            +"uuid blob,"
                            +"hash text,"
                            +"created integer,"
                            +"modified integer,"
                            +"isdeleted integer not null default 0"
                            +");");
            // The index name matches the one the upgrade step creates, so fresh and upgraded
            // databases share it.
            SafeboxDatabase.getDatabase().execSQL(
                    "create index safebox_icons_hash on safebox_icons (hash);");
        }
    }

    public static void clearTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxIconsTable.empty()");
            // Deletes rows only; the icons directory is emptied separately by
            // SafeboxDatabase.clearFiles. The sequence reset to 1 makes the next icon id 2.
            SafeboxDatabase.getDatabase().delete("safebox_icons", null, null);
            final ContentValues values = new ContentValues();
            values.put("seq", 1);
            SafeboxDatabase.getDatabase().update("sqlite_sequence", values,
                    "name=?", new String[]{"safebox_icons"});
        }
    }

}
