/*
 * Holds one card's ids, icon, title and description, and reads and writes cards in the
 * safebox_cards table, joining safebox_values where a card's total stored size and latest change
 * time are needed. Title and description are encrypted with SafeboxDatabase's cipher when written
 * from a Card and decrypted when read back into one or compared. Most reads skip rows whose
 * isdeleted is set, and deleteCard marks a card deleted while it removes the card's value rows and
 * shortcut files. Methods that return a Cursor have already moved it to the first row, and the
 * caller must close it.
 */
package com.calbetro.safebox.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

public final class Card {
    /**
     * Row id, 0 until setId is called or the card is loaded by getCard; insertCard returns the new
     * id instead of storing it here.
     */
    private int    id          = 0;
    private int    folderId    = 0;
    private int    groupId     = 0;
    private int    iconId      = 0;
    private String title       = "";
    private String description = "";

    /**
     * Builds an unsaved card with id 0, icon 0 and empty title and description, ready to be filled
     * and passed to insertCard.
     */
    public Card(int groupId, int folderId) {
        this.groupId = groupId;
        this.folderId = folderId;
    }

    /**
     * Used by getCard with already decrypted text; the parameter order puts groupId before
     * folderId.
     */
    private Card(int id, int groupId, int folderId, int iconId, String title, String description) {
        this.id = id;
        this.groupId = groupId;
        this.folderId = folderId;
        this.iconId = iconId;
        this.title = title;
        this.description = description;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getGroupId() {
        return groupId;
    }

    public final void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final int getFolderId() {
        return folderId;
    }

    public final int getIconId() {
        return iconId;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Encrypts title and description, stamps both timestamps, inserts the row and returns the new
     * rowid; the card object itself is not updated with that id.
     */
    public static int insertCard(Card card) {
        int folderId = card.getFolderId();
        int groupId = card.getGroupId();
        int iconId = card.getIconId();
        String title = card.getTitle();
        String description = card.getDescription();

        // created and modified get the same value, in milliseconds since the epoch.
        Long created = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put("folder_id", folderId);
        values.put("group_id", groupId);
        values.put("icon_id", iconId);
        values.put("title", SafeboxDatabase.getCipher().encryptString(title));
        values.put("description", SafeboxDatabase.getCipher().encryptString(description));
        values.put("created", created);
        values.put("modified", created);

        // insertOrThrow raises SQLException on failure, so the rowid query below only runs after a
        // row was really added.
        SafeboxDatabase.getDatabase().insertOrThrow("safebox_cards", "group_id", values);

        // last_insert_rowid() gives the rowid of the most recent successful insert on this
        // connection, here the row just added.
        Cursor cursor = SafeboxDatabase.getDatabase().rawQuery("SELECT last_insert_rowid();", null);
        cursor.moveToFirst();
        int insertId = cursor.getInt(0);
        cursor.close();

        return insertId;
    }

    // the last column sums the stored lengths of the card and its values as "size"
    private static String[] cardProjection = new String[] { "card._id _id", "folder_id", "group_id", "icon_id", "thumbnail", "title", "description", "created", "MAX(CASE WHEN value.modified ISNULL THEN card.modified ELSE MAX(card.modified, value.modified) END) modified",
                                           "card.isdeleted isdeleted", "LENGTH(card._id)"
                                                                            + "+LENGTH(CASE WHEN card.folder_id ISNULL THEN 0 ELSE card.folder_id END)"
                                                                            + "+LENGTH(CASE WHEN card.icon_id ISNULL THEN 0 ELSE card.icon_id END)"
                                                                            + "+LENGTH(CASE WHEN card.group_id ISNULL THEN 0 ELSE card.group_id END)"
                                                                            + "+LENGTH(CASE WHEN card.title ISNULL THEN 0 ELSE card.title END)"
                                                                            + "+LENGTH(CASE WHEN card.description ISNULL THEN 0 ELSE card.description END)"
                                                                            + "+LENGTH(CASE WHEN card.created ISNULL THEN 0 ELSE card.created END)"
                                                                            + "+LENGTH(CASE WHEN card.modified ISNULL THEN 0 ELSE card.modified END)"
                                                                            + "+LENGTH(card.isdeleted)"
                                                                            + "+ (CASE WHEN value._id ISNULL THEN 0"
                                                                            + " ELSE SUM(LENGTH(value._id)+LENGTH(value.card_id)+LENGTH(value.item_id)+LENGTH(value.value)+LENGTH(value.modified)+LENGTH(value.isdeleted))"
                                                                            + " END)"
                                                                            + " size"
                                           };

    /**
     * Returns one row for a live card: the card columns plus modified and size, which are
     * aggregated over its value rows. modified is the latest of the card's and any value's
     * timestamp; for example, a card modified at 100 with values at 90 and 150 gives 150, and a
     * card with no values keeps 100. A deleted or unknown id gives an empty cursor.
     */
    public static Cursor getCardCursor(long cardId) {
        Logger.logIfEnabled("SafeboxCard.getCard(): cardId=" + cardId);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The left join keeps cards that have no value rows, with NULL value columns that the CASE
        // branches in the projection test for.
        qb.setTables("safebox_cards card left join safebox_values value on value.card_id=card._id");
        qb.appendWhere("card.isdeleted=0 and card._id=?");

        // In size, a non-null column adds the length of its stored form and a NULL one adds 1, the
        // length of 0; for example an _id of 12 adds 2, and the value rows add their summed
        // lengths.
        String projection[] = cardProjection;
        // GROUP BY card._id folds the one-row-per-value join back into a single row per card, over
        // which SUM and MAX aggregate.
        Cursor cursor = qb.query(SafeboxDatabase.getDatabase(), projection, null, new String[] { String.valueOf(cardId) }, "card._id", null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Writes a row exactly as given, including _id, isdeleted and both timestamps; title and
     * description are stored as the supplied bytes without encryption, so they must already be in
     * the cipher's form for later reads to decrypt them.
     */
    public static void insertCardRow(int _id, int folderId, int groupId, int iconId, byte[] title, byte[] description, long created, long modified, int isdeleted) {
        ContentValues values = new ContentValues();
        values.put("_id", _id);
        values.put("folder_id", folderId);
        values.put("group_id", groupId);
        values.put("icon_id", iconId);
        values.put("title", title);
        values.put("description", description);
        values.put("created", created);
        values.put("modified", modified);
        values.put("isdeleted", isdeleted);

        // Unlike insertOrThrow, insert reports failure by returning -1 rather than throwing.
        SafeboxDatabase.getDatabase().insert("safebox_cards", "group_id", values);
    }

    /**
     * Changes only folder_id and the modified time; an unknown id matches no row and raises
     * nothing.
     */
    public static void moveCard(long cardId, int folderId) {
        Long modified = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put("folder_id", folderId);
        values.put("modified", modified);

        SafeboxDatabase.getDatabase().update("safebox_cards", values, "_id=?", new String[] { String.valueOf(cardId) });
    }

    /**
     * Counts only rows in the group whose isdeleted is 0.
     */
    public static int countActiveCards(long groupId) {
        Cursor cursor = SafeboxDatabase.getDatabase().rawQuery("select count(*) from safebox_cards where isdeleted=0 and group_id=?", new String[] { String.valueOf(groupId) });
        cursor.moveToFirst();
        int cardsCount = cursor.getInt(0);
        cursor.close();

        return cardsCount;
    }

    /**
     * Rewrites folder, icon, title and description only when at least one differs from the stored
     * row, so saving an unchanged card keeps its old modified time; groupId is not written. For
     * example, a stored icon 3 and a new icon 7 with everything else equal sets allEquals to
     * false, and all five columns are rewritten with a fresh timestamp.
     */
    public static void updateCard(Card card) {
        int cardId = card.id;
        int folderId = card.folderId;
        int iconId = card.iconId;
        String title = card.title;
        String description = card.description;

        Long modified = System.currentTimeMillis();

        boolean allEquals = true;

        // Reads the stored row through getCardCursor, so the card must exist and not be deleted
        // for these column reads to find a row.
        Cursor cursor = getCardCursor(cardId);
        int oldFolderId = cursor.getInt(cursor.getColumnIndex("folder_id"));
        int oldIconId = cursor.getInt(cursor.getColumnIndex("icon_id"));
        // Stored text is decrypted so the comparison below is made on plaintext.
        String oldTitle = SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("title")));
        String oldDescription = SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("description")));
        cursor.close();

        if (!(oldFolderId == folderId && oldIconId == iconId && oldTitle.equals(title) && oldDescription.equals(description))) {
            allEquals = false;
        }

        if (!allEquals) {
            Logger.logIfEnabled("SafeboxCard.updateCard() cardId=" + cardId);

            ContentValues values = new ContentValues();
            values.put("folder_id", folderId);
            values.put("icon_id", iconId);
            values.put("title", SafeboxDatabase.getCipher().encryptString(title));
            values.put("description", SafeboxDatabase.getCipher().encryptString(description));
            values.put("modified", modified);

            SafeboxDatabase.getDatabase().update("safebox_cards", values, "_id=?", new String[] { String.valueOf(cardId) });
        }
    }

    /**
     * Returns every column of every row with this group_id, deleted rows included, without the
     * joined size and modified aggregates.
     */
    public static Cursor getCardsInGroup(long groupId) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("safebox_cards");
        qb.appendWhere("group_id=" + groupId);

        Cursor cursor = qb.query(SafeboxDatabase.getDatabase(), null, null, null, null, null, null);

        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Returns the decrypted card, a blank Card(0, 0) with id 0 when no live row matches, or null
     * if reading or decrypting throws; the cursor is closed in every case.
     */
    public static Card getCard(int cardId) {
        Cursor cursor = null;

        Logger.logIfEnabled("SafeboxCard.getCardObj(): cardId=" + cardId);

        Card card = null;
        try {
            cursor = getCardCursor(cardId);

            // getCardCursor already moved to the first row; calling it again returns false on an
            // empty result, which selects the blank card.
            if (cursor.moveToFirst()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                int group_id = cursor.getInt(cursor.getColumnIndex("group_id"));
                int folder_id = cursor.getInt(cursor.getColumnIndex("folder_id"));
                int icon_id = cursor.getInt(cursor.getColumnIndex("icon_id"));
                String title = SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("title")));
                String description = SafeboxDatabase.getCipher().decryptToString(cursor.getBlob(cursor.getColumnIndex("description")));
                card = new Card(_id, group_id, folder_id, icon_id, title, description);
            } else {
                card = new Card(0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return card;
    }

    /**
     * Same joined, per-card aggregated rows as getCardCursor, for every live card in the folder.
     */
    public static Cursor getCardsInFolder(long folderId) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("safebox_cards card left join safebox_values value on value.card_id=card._id");
        qb.appendWhere("card.folder_id=? and card.isdeleted=0 ");

        String projection[] = cardProjection;
        Cursor cursor = qb.query(SafeboxDatabase.getDatabase(), projection, null, new String[] { String.valueOf(folderId) }, "card._id", null, null);

        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Returns only the _id of each live card in the group.
     */
    public static Cursor getGroupCardIds(long groupId) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("safebox_cards");
        qb.appendWhere("group_id=" + groupId);

        String projection[] = new String[] { "_id" };
        // SQLiteQueryBuilder joins this isdeleted=0 selection to the appended group_id condition
        // with AND.
        Cursor cursor = qb.query(SafeboxDatabase.getDatabase(), projection, "isdeleted=0", null, null, null, null);

        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Returns only the _id of each live card in the folder; isdeleted=0 is ANDed with the folder
     * condition.
     */
    public static Cursor getFolderCardIds(long folderId) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("safebox_cards");
        qb.appendWhere("folder_id=" + folderId);

        String projection[] = new String[] { "_id" };
        Cursor cursor = qb.query(SafeboxDatabase.getDatabase(), projection, "isdeleted=0", null, null, null, null);

        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Joined, aggregated rows for every live card, with no group or folder filter.
     */
    public static Cursor getAllCards() {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("safebox_cards card left join safebox_values value on value.card_id=card._id");
        qb.appendWhere("card.isdeleted=0 ");

        String projection[] = cardProjection;
        Cursor cursor = qb.query(SafeboxDatabase.getDatabase(), projection, null, null, "card._id", null, null);

        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Marks the card deleted rather than removing its row: title and description are blanked,
     * isdeleted is set to 1 and modified is stamped. The card's value rows are deleted outright,
     * then each file returned by SafeboxFile.queryShortcuts for this card is removed through
     * SafeboxFile.deleteFile.
     */
    public static void deleteCard(long cardId) {
        Long modified = System.currentTimeMillis();
        Logger.logIfEnabled("SafeboxCard.deleteCard() cardId=" + cardId);

        ContentValues values = new ContentValues();
        values.put("title", "");
        values.put("description", "");
        values.put("modified", modified);
        values.put("isdeleted", 1);

        SafeboxDatabase.getDatabase().update("safebox_cards", values, "_id=?", new String[] { Long.toString(cardId) });

        SafeboxDatabase.getDatabase().delete("safebox_values", "card_id=?", new String[] { Long.toString(cardId) });

        Cursor cursor = SafeboxFile.queryShortcuts(cardId);
        // Runs getCount times and reads _id before each moveToNext, so it relies on the cursor
        // starting on its first row.
        for (int i = 0; i < cursor.getCount(); i++) {
            SafeboxFile.deleteFile(cursor.getInt(cursor.getColumnIndex("_id")));
            cursor.moveToNext();
        }
        cursor.close();
    }
}
