/*
 * Creates and empties the safebox_items table, where each row belongs to a group and has a
 * sequence number, a title blob, a type and a visibility value. Creation adds indexes on group_id,
 * created and modified. Both methods need SafeboxDatabase's handle to be non-null.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.provider.BaseColumns;

public final class SafeboxItemsTable implements BaseColumns  {

    public static void createTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxItemsTable.create()");
            // Stored values live in safebox_values, which links back to these rows through
            // item_id.
            SafeboxDatabase.getDatabase().execSQL(
                    "create table safebox_items (_id integer primary key autoincrement,"
                            +"group_id integer,"
                            +"sequence integer,"
                            +"title blob,"
                            +"type integer,"
                            +"visibility integer,"
                            +"created integer,"
                            +"modified integer,"
                            +"isdeleted integer not null default 0"
                            +");");
            // The v2→v3 step in SafeboxDatabase drops indexes named for card_id and item_id; the
            // three created here have other names and are not touched by it.
            SafeboxDatabase.getDatabase().execSQL(
                    "create index safebox_items_group_id on safebox_items (group_id);");
            SafeboxDatabase.getDatabase().execSQL(
                    "create index safebox_items_created on safebox_items (created);");
            SafeboxDatabase.getDatabase().execSQL(
                    "create index safebox_items_modified on safebox_items (modified);");
        }
    }

    public static void clearTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxItemsTable.empty()");
            // The sequence row is reset to 1, so the next item gets id 2.
            SafeboxDatabase.getDatabase().delete("safebox_items", null, null);
            final ContentValues values = new ContentValues();
            values.put("seq", 1);
            SafeboxDatabase.getDatabase().update("sqlite_sequence", values,
                    "name=?", new String[]{"safebox_items"});
        }
    }

}
