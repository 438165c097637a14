/*
 * Creates and empties safebox_values, where each row stores one value blob for a pair of card_id
 * and item_id, plus a modified time and a soft-delete flag. Both methods act only while
 * SafeboxDatabase's handle is non-null.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.provider.BaseColumns;

public final class SafeboxValuesTable implements BaseColumns  {

    public static void createTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxValuesTable.create()");
            SafeboxDatabase.getDatabase().execSQL(
                    "create table safebox_values (_id integer primary key autoincrement,"
                            +"card_id integer,"
                            +"item_id integer,"
                            +"value blob,"
                            +"modified integer,"
                            +"isdeleted integer not null default 0"
                            +");");
            // These index names match those the v2→v3 step creates, so upgraded and fresh
            // databases have the same indexes.
            SafeboxDatabase.getDatabase().execSQL(
                    "create index safebox_values_card_id on safebox_values (card_id);");
            SafeboxDatabase.getDatabase().execSQL(
                    "create index safebox_values_item_id on safebox_values (item_id);");
        }
    }

    public static void clearTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxValuesTable.empty()");
            // The sequence row is reset to 1, so the next value row gets id 2.
            SafeboxDatabase.getDatabase().delete("safebox_values", null, null);
            final ContentValues values = new ContentValues();
            values.put("seq", 1);
            SafeboxDatabase.getDatabase().update("sqlite_sequence", values,
                    "name=?", new String[]{"safebox_values"});
        }
    }

}
