/*
 * Creates and empties the safebox_folders table, where each row points to a parent_id and carries
 * an icon, a template id, a thumbnail and title and description blobs. Both methods go through
 * SafeboxDatabase's shared handle and skip their work when it is null.
 */
package com.calbetro.safebox.utils;

import android.provider.BaseColumns;

public final class SafeboxFoldersTable implements BaseColumns {

    public static void createTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxFoldersTable.create()");
            // A fresh table gets template_id and thumbnail at once, while upgraded files gain them
            // in later steps. No index is created.
            SafeboxDatabase.getDatabase().execSQL(
                    "create table safebox_folders (_id integer primary key autoincrement,"
                            +"parent_id integer,"
                            +"icon_id integer,"
                            +"template_id integer not null default 0,"
                            +"thumbnail blob,"
                            +"title blob,"
                            +"description blob,"
                            +"created integer,"
                            +"modified integer,"
                            +"isdeleted integer not null default 0"
                            +");");
        }
    }

    public static void clearTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxFoldersTable.empty()");
            // Only rows are removed, and the autoincrement counter in sqlite_sequence is left as
            // it was, so new ids continue after the highest one used.
            SafeboxDatabase.getDatabase().delete("safebox_folders", null, null);
        }
    }

}
