/*
 * Creates and empties safebox_init, which holds a version number, a checksum blob and timestamps.
 * Both insertInitRecord methods in SafeboxDatabase call clearTable first, so the table keeps a
 * single row.
 */
package com.calbetro.safebox.utils;

import android.provider.BaseColumns;

public final class SafeboxInitTable implements BaseColumns {

    public static void createTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxInitTable.create()");
            SafeboxDatabase.getDatabase().execSQL(
                    "create table safebox_init ("
                            +"version integer,"
                            +"checksum blob,"
                            +"created integer,"
                            +"modified integer"
                            +");");
        }
    }

    public static void clearTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxInitTable.empty()");
            // The table has no autoincrement key, so clearing it needs no sqlite_sequence reset.
            SafeboxDatabase.getDatabase().delete("safebox_init", null, null);
        }
    }

}
