/*
 * Creates and empties the safebox_groups table through SafeboxDatabase's shared handle, skipping
 * its work when that handle is null. The log lines call it the templates table, and
 * SafeboxDBUpgrader reaches these rows through Template.getGroups.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.provider.BaseColumns;

public final class SafeboxGroupsTable implements BaseColumns {

    public static void createTable() {
        if (SafeboxDatabase.getDatabase() != null) {
            Logger.logIfEnabled("SafeboxTemplatesTable.create()");
            // Rows here have no folder or parent column; cards and items point to them through
            // their group_id.
            SafeboxDatabase.getDatabase().execSQL(
                    "create table safebox_groups (_id integer primary key autoincrement,"
                            +"icon_id integer,"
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
            Logger.logIfEnabled("SafeboxTemplatesTable.empty()");
            // After every row is deleted, the sequence counter is reset to 1, so the next group
            // gets id 2.
            SafeboxDatabase.getDatabase().delete("safebox_groups", null, null);
            final ContentValues values = new ContentValues();
            values.put("seq", 1);
            SafeboxDatabase.getDatabase().update("sqlite_sequence", values,
                    "name=?", new String[]{"safebox_groups"});
        }
    }

}
