/*
 * Creates and empties the safebox_cards table through the shared handle from
 * SafeboxDatabase.getDatabase(). Both methods do nothing when that handle is null, so the database
 * must be opened first. A card row carries folder and group ids, an icon id, blob columns for
 * thumbnail, title and description, a latitude and longitude pair, two timestamps and a
 * soft-delete flag.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.provider.BaseColumns;

public final class SafeboxCardsTable implements BaseColumns {

    /**
     * Builds the table plus four single-column indexes on folder_id, group_id, created and
     * modified. The statements have no "if not exists", so calling this on a database that already
     * has the table makes execSQL throw.
     */
    public static void createTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxCardsTable.create()");
            SafeboxDatabase.getDatabase().execSQL(
                    "create table safebox_cards (_id integer primary key autoincrement,"
                            +"folder_id integer,"
                            +"group_id integer,"
                            +"icon_id integer,"
                            +"thumbnail blob,"
                            +"title blob,"
                            +"description blob,"
                            +"latitude real,"
                            +"longitude real,"
                            +"created integer,"
                            +"modified integer,"
                            +"isdeleted integer not null default 0"
                            +");");
            SafeboxDatabase.getDatabase().execSQL(
                    "create index safebox_cards_folder_id on safebox_cards (folder_id);");
            SafeboxDatabase.getDatabase().execSQL(
                    "create index safebox_cards_group_id on safebox_cards (group_id);");
            SafeboxDatabase.getDatabase().execSQL(
                    "create index safebox_cards_created on safebox_cards (created);");
            SafeboxDatabase.getDatabase().execSQL(
                    "create index safebox_cards_modified on safebox_cards (modified);");
        }
    }

    public static void clearTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxCardsTable.empty()");
            // Deletes every row, then sets this table's sqlite_sequence row to 1, so the next card
            // gets id 2. If the table has never had an insert there is no sequence row and the
            // update changes nothing.
            SafeboxDatabase.getDatabase().delete("safebox_cards", null, null);
            final ContentValues values = new ContentValues();
            values.put("seq", 1);
            SafeboxDatabase.getDatabase().update("sqlite_sequence", values,
                    "name=?", new String[]{"safebox_cards"});
        }
    }

}
