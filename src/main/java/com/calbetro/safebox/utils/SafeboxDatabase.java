/*
 * Holds the process-wide SQLite handle, cipher and password for the safebox store and brings the
 * on-disk file to schema version 6. openWithPassword opens or creates the file under
 * AppSettings.getDbDir(), then either builds all eight tables on a fresh file or steps an older
 * one forward one version at a time, and finally builds the AES cipher from the password. The
 * table helper classes read the handle through getDatabase(), so they act only after it is opened
 * and skip their work once close() clears it. safebox_init keeps a row with a checksum blob, a
 * version and timestamps, read back through checkDatabase, getInitChecksum and queryInitRow.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.calbetro.utils.CryptoAes;

import java.io.File;
import java.util.UUID;

public final class SafeboxDatabase {

    /**
     * Set from AppSettings.getDbDir() on each openAndMigrate; the file path is built from it by
     * string concatenation.
     */
    private static File databaseDir = null;
    /**
     * Built by setPassword and shared with every class that encrypts or decrypts column values;
     * null until a password is set.
     */
    private static CryptoAes cipher = null;
    private static String password = null;

    /**
     * Target value for SQLite's user_version. openAndMigrate upgrades any lower stored version
     * step by step to this value, so raising it needs a matching upgrade step and matching
     * createTable changes.
     */
    public static int getSchemaVersion() {
        return 6;
    }

    /**
     * Package-visible, so classes in this package can use it directly; null while closed.
     */
    static SQLiteDatabase database = null;

    /**
     * Opens and migrates before setting the password, so the schema exists before any cipher is
     * built; a wrong password is not detected here.
     */
    public static void openWithPassword(String strPassword) {
        SafeboxDatabase.openAndMigrate();
        SafeboxDatabase.setPassword(strPassword);
    }

    /**
     * Replaces any existing init row with a version 0 row whose created and modified both hold the
     * current time. The insert uses the handle directly, so the database must be open.
     */
    public static void insertInitRecord(byte[] checksum) {
        Logger.logIfEnabled("SafeboxDatabase.initDatabase()");
        Long dt = System.currentTimeMillis();
        SafeboxInitTable.clearTable();
        ContentValues values = new ContentValues();
        values.put("version", 0);
        values.put("checksum", checksum);
        values.put("created", dt);
        values.put("modified", dt);
        database.insert("safebox_init", "checksum", values);
    }

    /**
     * Same replacement as above, but with version and timestamps supplied by the caller.
     */
    public static void insertInitRecord(byte[] checksum, int version, long created, long modified) {
        Logger.logIfEnabled("SafeboxDatabase.initDatabase()");
        SafeboxInitTable.clearTable();
        ContentValues values = new ContentValues();
        values.put("version", version);
        values.put("checksum", checksum);
        values.put("created", created);
        values.put("modified", modified);
        database.insert("safebox_init", "checksum", values);
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Each call builds a new cipher; rows encrypted under an earlier password are not re-encrypted
     * here.
     */
    public static void setPassword(String strPassword) {
        password = strPassword;
        cipher = new CryptoAes(strPassword);
    }

    public static Cursor rawQuery(String sqlquery) {
        return database.rawQuery(sqlquery, null);
    }

    /**
     * Builds the path from AppSettings.getDbDir() each time, whether or not the database is open.
     */
    public static File getDatabaseFile() {
        return new File( AppSettings.getDbDir() + "/safebox.db" );
    }

    public static void openAndMigrate() {
        databaseDir = AppSettings.getDbDir();

        // Reuses an already open handle, so a second call only re-checks the version.
        if (database == null) {
            database = SQLiteDatabase.openDatabase( databaseDir + "/safebox.db",
                    null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
            Logger.logIfEnabled(
                    "SafeboxDatabase.open(" + databaseDir + "/safebox.db) version=" + database.getVersion());
        }

        // A user_version of 0 marks a file SQLite has just created, so the full current schema is
        // built and the version set to 6 at once, skipping every upgrade step.
        if (database.getVersion() == 0) {
            Logger.logIfEnabled(
                    "SafeboxDatabase.CreateDB(): Creating structure of Safebox database, version " + SafeboxDatabase.getSchemaVersion());
            SafeboxInitTable.createTable();
            SafeboxFoldersTable.createTable();
            SafeboxGroupsTable.createTable();
            SafeboxCardsTable.createTable();
            SafeboxItemsTable.createTable();
            SafeboxValuesTable.createTable();
            SafeboxFilesTable.createTable();
            SafeboxIconsTable.createTable();

            database.setVersion(SafeboxDatabase.getSchemaVersion());

        } else if (database.getVersion() != SafeboxDatabase.getSchemaVersion()) {
            // Each step below runs in its own transaction and advances this local version only
            // when its statements succeed. The next step tests that local value, so a failed step
            // stops the chain. For a stored version of 3, the steps 3→4, 4→5 and 5→6 run and 6 is
            // written.
            int version = database.getVersion();
            // Applies only to a stored version of 1. It moves the database to 2 so the 2→3 step
            // follows.
            if (version == 1) {
                final int newVersion = 2;
                final String versionUpgrade = "Upgrading Safebox database from v" + version + " to v" +
                        SafeboxDatabase.getSchemaVersion();
                Logger.logIfEnabled(versionUpgrade);
                database.beginTransaction();
                try {
                    // Cards get a folder_id copied from group_id, and folders are seeded from the
                    // groups table with the same ids and parent 0, so each existing group becomes
                    // a top-level folder.
                    database.execSQL("alter table safebox_cards add column folder_id integer;");
                    database.execSQL("update safebox_cards set folder_id=group_id;");
                    database.execSQL("create index safebox_cards_folder_id on safebox_cards (folder_id);");

                    database.execSQL("create table safebox_folders (_id integer primary key autoincrement, " +
                            "parent_id integer, icon_id integer, title blob, description blob, " +
                            "created integer, modified integer, isdeleted integer not null default 0);");

                    database.execSQL("insert into safebox_folders (_id, parent_id, icon_id, title, description, " +
                            "created, modified, isdeleted) select _id, 0, icon_id, title, description, " +
                            "created, modified, isdeleted from safebox_groups;");

                    // On any exception the transaction is left unmarked, so endTransaction rolls
                    // the step back and version stays 1, which skips every later step.
                    database.setTransactionSuccessful();
                    version = newVersion;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                database.endTransaction();
            }
            if (version == 2) {
                final int newVersion = 3;
                final String versionUpgrade = "Upgrading Safebox database from v" + version + " to v" +
                        SafeboxDatabase.getSchemaVersion();
                Logger.logIfEnabled(versionUpgrade);
                database.beginTransaction();
                try {
                    // Index names move from the items table to the values table; the drops use "if
                    // exists", so a file without them still upgrades.
                    database.execSQL("drop index if exists safebox_items_card_id;");
                    database.execSQL("drop index if exists safebox_items_item_id;");
                    database.execSQL("create index safebox_values_card_id on safebox_values (card_id);");
                    database.execSQL("create index safebox_values_item_id on safebox_values (item_id);");
                    database.execSQL("create table safebox_files (_id integer primary key autoincrement,"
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
                            +" file_uuid blob,"
                            +"created integer,"
                            +"modified integer,"
                            +"isdeleted integer not null default 0"
                            +");");
                    database.execSQL("create index safebox_files_folder_id on safebox_files (folder_id);");
                    database.setTransactionSuccessful();
                    version = newVersion;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                database.endTransaction();
            }
            if (version == 3) {
                final int newVersion = 4;
                final String versionUpgrade = "Upgrading Safebox database from v" + version + " to v" +
                        SafeboxDatabase.getSchemaVersion();
                Logger.logIfEnabled(versionUpgrade);
                database.beginTransaction();
                try {
                    // Adds the thumbnail blob column to folders, cards and groups; files got one
                    // when their table was created in the previous step.
                    database.execSQL("alter table safebox_folders add column thumbnail blob;");
                    database.execSQL("alter table safebox_cards add column thumbnail blob;");
                    database.execSQL("alter table safebox_groups add column thumbnail blob;");
                    database.setTransactionSuccessful();
                    version = newVersion;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                database.endTransaction();
            }
            if (version == 4) {
                final int newVersion = 5;
                final String versionUpgrade = "Upgrading Safebox database from v" + version + " to v" +
                        SafeboxDatabase.getSchemaVersion();
                Logger.logIfEnabled(versionUpgrade);
                database.beginTransaction();
                try {
                    database.execSQL("create table if not exists safebox_icons (_id integer primary key autoincrement,"
                            +"uuid blob,"
                            +"hash text,"
                            +"created integer,"
                            +"modified integer,"
                            +"isdeleted integer not null default 0"
                            +");");
                    database.execSQL("create index if not exists safebox_icons_hash on safebox_icons (hash);");
                    // Sets the preference that SafeboxDBUpgrader checks. The thumbnail move needs
                    // the cipher, which openWithPassword sets only after this method returns.
                    AppSettings.putStringPref("upgradeV4V5", "true");
                    database.setTransactionSuccessful();
                    version = newVersion;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                database.endTransaction();
            }
            if (version == 5) {
                final int newVersion = 6;
                final String versionUpgrade = "Upgrading Safebox database from v" + version + " to v" +
                        SafeboxDatabase.getSchemaVersion();
                Logger.logIfEnabled(versionUpgrade);
                database.beginTransaction();
                try {
                    // Existing folders get template_id 0 through the column default, the same
                    // default a freshly created folders table uses.
                    database.execSQL("alter table safebox_folders add column template_id integer not null default 0;");
                    database.setTransactionSuccessful();
                    version = newVersion;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                database.endTransaction();
            }
            // Writes whichever version the chain reached, which is below 6 if a step failed.
            database.setVersion(version);
        }
    }

    /**
     * Builds a check value from a random UUID: its 32 lowercase hex characters without dashes,
     * followed by their 32-character lowercase MD5 hex, 64 characters in all. The result is
     * encrypted with a cipher built from the given password. Returns null when that cipher is not
     * initialized or encryption throws.
     */
    public static byte[] createCryptedCheck(String strPassword) {
        String uuid = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");
        CryptoAes aes = new CryptoAes(strPassword);
        final String md5Hex = CryptoAes.md5Hex(uuid.getBytes()).toLowerCase();
        Logger.logIfEnabled(
                "SafeboxDatabase.getCryptedCheck(): uuid+Md5=" + uuid.concat(md5Hex));
        if (aes.isInitialized()) {
            try {
                return aes.encryptString(uuid.concat(md5Hex));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Nulls the handle after closing, so isOpen, getDatabase and the table helpers see the closed
     * state and the next openAndMigrate opens a new one.
     */
    public static void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public static String getPassword() {
        return password;
    }

    /**
     * False before setPassword, and also when the cipher it built reports itself uninitialized.
     */
    public static boolean isCipherReady() {
        return SafeboxDatabase.cipher != null && cipher.isInitialized();
    }

    public static CryptoAes getCipher() {
        return cipher;
    }

    /**
     * Empties the rows of every table but keeps the schema and user_version. The folders and init
     * tables get no sqlite_sequence reset, because their clearTable methods do none.
     */
    public static void truncate() {
        Logger.logIfEnabled("SafeboxDatabase.truncate()");
        SafeboxInitTable.clearTable();
        SafeboxFoldersTable.clearTable();
        SafeboxGroupsTable.clearTable();
        SafeboxItemsTable.clearTable();
        SafeboxCardsTable.clearTable();
        SafeboxValuesTable.clearTable();
        SafeboxFilesTable.clearTable();
        SafeboxIconsTable.clearTable();
    }

    /**
     * Deletes each entry in the files and icons directories, one level deep. The return value of
     * delete is ignored, so an entry that cannot be removed is skipped silently.
     */
    public static void clearFiles() {
        Logger.logIfEnabled("SafeboxDatabase.clearFiles()");
        String[] list = AppSettings.getDbFilesDir().list();
        int i;
        for( i=0; i < list.length; i++)
            new File(AppSettings.getDbFilesDir(), list[i]).delete();
        list = AppSettings.getDbIconsDir().list();
        for( i=0; i < list.length; i++)
            new File(AppSettings.getDbIconsDir(), list[i]).delete();
    }

    /**
     * True when safebox_init holds at least one row; the cursor is closed on both branches.
     */
    public static boolean checkDatabase() {
        Logger.logIfEnabled("SafeboxDatabase.checkDatabase()");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("safebox_init");
        Cursor cursor = qb.query(database, null, null, null, null, null, null);
        boolean result;
        if (cursor.getCount() <= 0) {
            cursor.close();
            result = false;
        } else {
            cursor.close();
            result = true;
        }
        return result;
    }

    /**
     * Returns the checksum blob of the first init row, or null when the table is empty.
     */
    public static byte[] getInitChecksum() {
        byte[] result = null;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("safebox_init");
        Cursor cursor = qb.query(database, null, null, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getBlob(cursor.getColumnIndex("checksum"));
            cursor.close();
        } else {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns the open cursor already moved to its first row, and the caller must close it. On an
     * empty table moveToFirst leaves it with no current row.
     */
    public static Cursor queryInitRow() {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("safebox_init");
        Cursor cursor = qb.query(database, null, null, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

}
