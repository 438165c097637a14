/*
 * Creates and empties the safebox_files table through SafeboxDatabase's shared handle, doing
 * nothing when that handle is null. A file row keeps its folder, an icon id and a thumbnail. It
 * also has blob columns for mime type, title, description and parameters, and for the name, size,
 * time and uuid of the stored file.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.provider.BaseColumns;

public final class SafeboxFilesTable implements BaseColumns {

    public static void createTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxFilesTable.create()");
            // This definition matches the one the v2→v3 step in SafeboxDatabase builds, so fresh
            // and upgraded databases share one layout; only folder_id is indexed.
            SafeboxDatabase.getDatabase().execSQL(
                    "create table safebox_files (_id integer primary key autoincrement,"
                            +"folder_id integer,"
                            +"icon_id integer,"
                            +"thumbnail blob,"
                            +"mime_type blob,"
                            +"title blob,"
                            +"description blob,"
                            +"parameters blob,"
                            +"file_name blob,"
                            +"file_size blob,"
                            +"file_time blob,"
                            +"file_uuid blob,"
                            +"created integer,"
                            +"modified integer,"
                            +"isdeleted integer not null default 0"
                            +");");
            SafeboxDatabase.getDatabase().execSQL(
                    "create index safebox_files_folder_id on safebox_files (folder_id);");
        }
    }

    public static void clearTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxFilesTable.empty()");
            // Removing rows leaves stored files on disk; SafeboxDatabase.clearFiles deletes those.
            // The sequence row is set to 1, so the next file gets id 2.
            SafeboxDatabase.getDatabase().delete("safebox_files", null, null);
            final ContentValues values = new ContentValues();
            values.put("seq", 1);
            SafeboxDatabase.getDatabase().update("sqlite_sequence", values,
                    "name=?", new String[]{"safebox_files"});
        }
    }

}
