/*
 * Writes a full backup of the safe's data to one file on a worker thread and reports progress and
 * an integer result code. backup() first streams an XML description of the database into a
 * gzip-compressed temporary file, made of the init row, groups with their template items, cards
 * and values, then folders, files and icons. It then builds the final backup file from a magic
 * header, the compressed XML as a length-prefixed section, and two sections holding the raw
 * contents of the stored data files and icon files keyed by UUID. Progress strings from
 * publishProgress drive a non-cancelable ProgressDialog on the UI thread. onPostExecute dismisses
 * the dialog and passes the code and the backup path to the callback.
 */
package com.calbetro.safebox.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;

import com.calbetro.safebox.R;
import com.calbetro.utils.CryptoAes;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * Raw AsyncTask, so params, progress and result are all typed as Object. Progress values are
 * always String arrays and the result is always an Integer.
 */
final public class BackupTask extends AsyncTask {
    /**
     * Used for the dialog and for looking up localized progress text on the worker thread.
     */
    private Context context;
    /**
     * Optional; when null the result code is simply dropped after the dialog is dismissed.
     */
    private ResultCallback listener = null;
    /**
     * Target of the backup. Its toString() is what the listener receives as the path.
     */
    private File backupFile;
    private ProgressDialog progressDialog;
    /**
     * When true, an existing backup file is deleted first. When false and the file already exists,
     * createNewFile fails and backup() returns 2.
     */
    private boolean overwrite = false;

    public BackupTask(Context mContext, File mFile, boolean mOverwrite, ResultCallback mListener) {
        this.context = mContext;
        this.backupFile = mFile;
        this.overwrite = mOverwrite;
        this.listener = mListener;

        // Built here but only shown on the first progress update. setCancelable(false) keeps the
        // user from dismissing it by pressing back while the backup runs.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final void onProgressUpdate(Object... progress) {
        // The cast succeeds because every publishProgress call passes a String[], which becomes
        // the varargs array as is and reaches this method unchanged.
        super.onProgressUpdate((String[]) progress);

        // The first progress message shows the dialog, and later messages only replace its text.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // Only the first element is used. Each call builds a single string of the title, a newline
        // and the current step.
        progressDialog.setMessage((String) progress[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // dismiss() runs whatever the code was. Results are 0 for success, 2 when the backup or
        // temp file cannot be created, and 4 for any exception.
        super.onPostExecute((Integer) result);
        progressDialog.dismiss();
        if (listener != null) {
            listener.onResult((Integer) result, backupFile.toString());
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Params are ignored. All inputs come from the constructor fields and the static stores.
        return backup();
    }

    /**
     * Backup all data
     */
    private Integer backup() {
        // Создаем бекап данных.

        String progressTitle = context.getResources().getString(R.string.backup_in_progress);
        progressTitle += "\n";
        // Every later message starts with this title and newline, so the dialog keeps the same
        // first line while the second line changes.
        publishProgress(new String[]{progressTitle + "..."});
        try {
            // Удалим текущий бекап файл, если было указано
            if (overwrite) {
                if (backupFile.exists()) {
                    publishProgress(new String[]{progressTitle + context.getResources().getString(R.string.delete_existed_backup) + "..."});
                    // The delete result is not checked. If the file is still there, createNewFile
                    // below returns false and the method returns 2.
                    backupFile.delete();
                }
            }

            GZIPOutputStream outGzipStream = null;
            // The random UUID name keeps this run's compressed XML apart from other files in the
            // temp dir. The exists/delete step clears any leftover with the same name.
            File tempFile = new File(AppSettings.getTempDir(), UUID.randomUUID().toString());
            if (tempFile.exists()) {
                tempFile.delete();
            }

            // createNewFile returns false when the file already exists, so without overwrite an
            // existing backup is never replaced and the code is 2.
            if (!backupFile.createNewFile()) {
                return 2;
            }
            if (!tempFile.createNewFile()) {
                return 2;
            }

            try {
                // Создаем временный файл сжатого потока
                outGzipStream = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));

                // The init row is read in place without moveToFirst, so this relies on the cursor
                // already being on its row. Its checksum, created and modified values go into the
                // root element and the Check element.
                Cursor c = SafeboxDatabase.queryInitRow();

                String checkValue = CryptoAes.bytesToHex(c.getBlob(c.getColumnIndex("checksum")));
                long createdDT = c.getLong(c.getColumnIndex("created"));
                long modifiedDT = c.getLong(c.getColumnIndex("modified"));
                c.close();

                // getBytes() uses the platform default charset, which on Android is UTF-8,
                // matching the declaration. Every write in this block goes through gzip to the
                // temp file, not to the backup file.
                outGzipStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\r\n".getBytes());
                // The schema version and the two millisecond timestamps become attributes of the
                // root Safebox element. All child sections follow in a fixed order: Check, Groups,
                // Folders, Files, Icons.
                outGzipStream.write(("<Safebox Version=\"" + SafeboxDatabase.getSchemaVersion() + "\" " +
                        "Created=\"" + String.valueOf(createdDT) + "\" " +
                        "Modified=\"" + String.valueOf(modifiedDT) + "\"" +
                        ">\r\n"
                ).getBytes());
                outGzipStream.write(("  <Check>" + checkValue + "</Check>\r\n").getBytes());

                outGzipStream.write(("  <Groups>\r\n").getBytes());
                publishProgress(new String[]{progressTitle + context.getResources().getString(R.string.templates) + "..."});
                // Each group loop reads the current row before moveToNext, so it relies on the
                // cursor starting on its first row. The same pattern holds for the folder, file
                // and icon loops.
                Cursor cGroups = Template.getGroups(true);
                for (int i = 0; i < cGroups.getCount(); i++) {
                    int groupId = cGroups.getInt(cGroups.getColumnIndex("_id"));
                    int groupIconId = cGroups.getInt(cGroups.getColumnIndex("icon_id"));
                    // Blob columns are turned into text with CryptoAes.bytesToHex before being
                    // embedded, so only that text appears inside the XML elements. Integer and
                    // long columns are written as decimal attributes.
                    String groupTitle = CryptoAes.bytesToHex(cGroups.getBlob(cGroups.getColumnIndex("title")));
                    String groupDesc = CryptoAes.bytesToHex(cGroups.getBlob(cGroups.getColumnIndex("description")));
                    long groupCreated = cGroups.getLong(cGroups.getColumnIndex("created"));
                    long groupModified = cGroups.getLong(cGroups.getColumnIndex("modified"));
                    int groupIsDeleted = cGroups.getInt(cGroups.getColumnIndex("isdeleted"));

                    outGzipStream.write(("    <Group Id=\"" + groupId + "\" " +
                            "IconId=\"" + groupIconId + "\" " +
                            "Created=\"" + groupCreated + "\" " +
                            "Modified=\"" + groupModified + "\" " +
                            "Deleted=\"" + String.valueOf(groupIsDeleted) + "\"" +
                            ">\r\n"
                    ).getBytes());

                    outGzipStream.write(("      <Title>" + groupTitle + "</Title>\r\n").getBytes());
                    outGzipStream.write(("      <Description>" + groupDesc + "</Description>\r\n").getBytes());

                    outGzipStream.write(("      <Items>\r\n").getBytes());
                    // This cursor is used twice per group: first to list the template items, then
                    // rewound once per card to look up that card's value for each item. It is
                    // closed only after the card loop.
                    Cursor cItems = Template.getItems(groupId, true);
                    for (int n = 0; n < cItems.getCount(); n++) {
                        int itemId = cItems.getInt(cItems.getColumnIndex("_id"));
                        int itemSequence = cItems.getInt(cItems.getColumnIndex("sequence"));
                        String itemTitle = CryptoAes.bytesToHex(cItems.getBlob(cItems.getColumnIndex("title")));
                        int itemType = cItems.getInt(cItems.getColumnIndex("type"));
                        int itemVisibility = cItems.getInt(cItems.getColumnIndex("visibility"));

                        long itemCreated = cItems.getLong(cItems.getColumnIndex("created"));
                        long itemModified = cItems.getLong(cItems.getColumnIndex("modified"));
                        int itemIsDeleted = cItems.getInt(cItems.getColumnIndex("isdeleted"));

                        // Example: an item with id 5, sequence 2, type 1, visibility 0 and no
                        // deletion gives Id="5" Sequence="2" Type="1" Visibility="0" Created=…
                        // Modified=… Deleted="0".
                        outGzipStream.write(("        <Item Id=\"" + itemId + "\" " +
                                "Sequence=\"" + itemSequence + "\" " +
                                "Type=\"" + String.valueOf(itemType) + "\" " +
                                "Visibility=\"" + String.valueOf(itemVisibility) + "\" " +
                                "Created=\"" + itemCreated + "\" " +
                                "Modified=\"" + itemModified + "\" " +
                                "Deleted=\"" + String.valueOf(itemIsDeleted) + "\"" +
                                ">\r\n"
                        ).getBytes());

                        outGzipStream.write(("          <Title>" + itemTitle + "</Title>\r\n").getBytes());

                        outGzipStream.write(("        </Item>\r\n").getBytes());

                        cItems.moveToNext();
                    }
                    outGzipStream.write(("      </Items>\r\n").getBytes());

                    outGzipStream.write(("      <Cards>\r\n").getBytes());
                    // Posted once per group, so with several groups the dialog returns to the
                    // cards message each time.
                    publishProgress(new String[]{progressTitle + context.getResources().getString(R.string.cards) + "..."});
                    // Cards are fetched per group id, so each card appears inside the Cards
                    // element of its group.
                    Cursor cCards = Card.getCardsInGroup(groupId);
                    for (int j = 0; j < cCards.getCount(); j++) {
                        int cardId = cCards.getInt(cCards.getColumnIndex("_id"));
                        int folderId = cCards.getInt(cCards.getColumnIndex("folder_id"));
                        int cardIconId = cCards.getInt(cCards.getColumnIndex("icon_id"));
                        String cardTitle = CryptoAes.bytesToHex(cCards.getBlob(cCards.getColumnIndex("title")));
                        String cardDesc = CryptoAes.bytesToHex(cCards.getBlob(cCards.getColumnIndex("description")));
                        long cardCreated = cCards.getLong(cCards.getColumnIndex("created"));
                        long cardModified = cCards.getLong(cCards.getColumnIndex("modified"));
                        int cardIsDeleted = cCards.getInt(cCards.getColumnIndex("isdeleted"));

                        outGzipStream.write(("        <Card Id=\"" + cardId + "\" " +
                                "FolderId=\"" + folderId + "\" " +
                                "IconId=\"" + cardIconId + "\" " +
                                "Created=\"" + cardCreated + "\" " +
                                "Modified=\"" + cardModified + "\" " +
                                "Deleted=\"" + String.valueOf(cardIsDeleted) + "\"" +
                                ">\r\n"
                        ).getBytes());

                        outGzipStream.write(("          <Title>" + cardTitle + "</Title>\r\n").getBytes());
                        outGzipStream.write(("          <Description>" + cardDesc + "</Description>\r\n").getBytes());

                        outGzipStream.write(("          <Values>\r\n").getBytes());
                        // Rewinds the shared item cursor left at the end by the item loop, so each
                        // card walks all template items again.
                        cItems.moveToFirst();
                        for (int n = 0; n < cItems.getCount(); n++) {
                            int itemId = cItems.getInt(cItems.getColumnIndex("_id"));

                            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                            qb.setTables("safebox_values");

                            // Runs one query per card and item pair, so a group with 3 items and
                            // 10 cards makes 30 queries. Because of the isdeleted=0 filter, the
                            // Deleted attribute written below is always 0.
                            Cursor cValues = qb.query(SafeboxDatabase.getDatabase(), null,
                                    "isdeleted=0 and card_id=? and item_id=?",
                                    new String[]{String.valueOf(cardId), String.valueOf(itemId)},
                                    null, null, null);
                            cValues.moveToFirst();
                            // Items with no live value for this card produce no Value element.
                            // When several rows match, only the first is written.
                            if (cValues.getCount() > 0) {
                                long valueModified = cValues.getLong(cValues.getColumnIndex("modified"));
                                String value = CryptoAes.bytesToHex(cValues.getBlob(cValues.getColumnIndex("value")));
                                int valueIsDeleted = cValues.getInt(cValues.getColumnIndex("isdeleted"));

                                outGzipStream.write(("            <Value ItemId=\"" + itemId + "\" " +
                                        "Modified=\"" + valueModified + "\" " +
                                        "Deleted=\"" + String.valueOf(valueIsDeleted) + "\"" +
                                        ">" +
                                        value +
                                        "</Value>\r\n"
                                ).getBytes());
                            }
                            cValues.close();

                            // Advances the item cursor and keeps it in step with n, so itemId
                            // stays in line with the template order.
                            cItems.moveToNext();
                        }
                        outGzipStream.write(("          </Values>\r\n").getBytes());

                        outGzipStream.write(("        </Card>\r\n").getBytes());

                        cCards.moveToNext();
                    }
                    cCards.close();
                    // Closed here because it has been walked again for every card. Closing it
                    // earlier would break the Values loop.
                    cItems.close();

                    outGzipStream.write(("      </Cards>\r\n").getBytes());

                    outGzipStream.write(("    </Group>\r\n").getBytes());

                    cGroups.moveToNext();
                }
                cGroups.close();
                outGzipStream.write(("  </Groups>\r\n").getBytes());

                outGzipStream.write(("  <Folders>\r\n").getBytes());
                publishProgress(new String[]{progressTitle + context.getResources().getString(R.string.folders) + "..."});
                // Folders are written flat, each with its ParentId and TemplateId, so any nesting
                // has to be rebuilt from those ids.
                Cursor cFolders = SafeboxFolder.queryFolders(true);
                for (int i = 0; i < cFolders.getCount(); i++) {
                    int folderId = cFolders.getInt(cFolders.getColumnIndex("_id"));
                    int folderParentId = cFolders.getInt(cFolders.getColumnIndex("parent_id"));
                    int folderIconId = cFolders.getInt(cFolders.getColumnIndex("icon_id"));
                    int folderTemplateId = cFolders.getInt(cFolders.getColumnIndex("template_id"));
                    String folderTitle = CryptoAes.bytesToHex(cFolders.getBlob(cFolders.getColumnIndex("title")));
                    String folderDesc = CryptoAes.bytesToHex(cFolders.getBlob(cFolders.getColumnIndex("description")));
                    long folderCreated = cFolders.getLong(cFolders.getColumnIndex("created"));
                    long folderModified = cFolders.getLong(cFolders.getColumnIndex("modified"));
                    int folderIsDeleted = cFolders.getInt(cFolders.getColumnIndex("isdeleted"));

                    outGzipStream.write(("    <Folder Id=\"" + folderId + "\" " +
                            "ParentId=\"" + folderParentId + "\" " +
                            "IconId=\"" + folderIconId + "\" " +
                            "TemplateId=\"" + folderTemplateId + "\" " +
                            "Created=\"" + folderCreated + "\" " +
                            "Modified=\"" + folderModified + "\" " +
                            "Deleted=\"" + String.valueOf(folderIsDeleted) + "\"" +
                            ">\r\n"
                    ).getBytes());

                    outGzipStream.write(("      <Title>" + folderTitle + "</Title>\r\n").getBytes());
                    outGzipStream.write(("      <Description>" + folderDesc + "</Description>\r\n").getBytes());

                    outGzipStream.write(("    </Folder>\r\n").getBytes());

                    cFolders.moveToNext();
                }
                cFolders.close();
                outGzipStream.write(("  </Folders>\r\n").getBytes());

                outGzipStream.write(("  <Files>\r\n").getBytes());
                publishProgress(new String[]{progressTitle + context.getResources().getString(R.string.files) + "..."});
                // All file columns except the id, folder, icon and timestamps are blobs and go out
                // as bytesToHex text.
                Cursor cFiles = SafeboxFile.queryFiles(true);
                for (int i = 0; i < cFiles.getCount(); i++) {
                    int fileId = cFiles.getInt(cFiles.getColumnIndex("_id"));
                    int fileFolderId = cFiles.getInt(cFiles.getColumnIndex("folder_id"));
                    int fileIconId = cFiles.getInt(cFiles.getColumnIndex("icon_id"));
                    String fileMimeType = CryptoAes.bytesToHex(cFiles.getBlob(cFiles.getColumnIndex("mime_type")));
                    String fileTitle = CryptoAes.bytesToHex(cFiles.getBlob(cFiles.getColumnIndex("title")));
                    String fileDesc = CryptoAes.bytesToHex(cFiles.getBlob(cFiles.getColumnIndex("description")));
                    String fileParams = CryptoAes.bytesToHex(cFiles.getBlob(cFiles.getColumnIndex("parameters")));
                    String fileFileName = CryptoAes.bytesToHex(cFiles.getBlob(cFiles.getColumnIndex("file_name")));
                    String fileFileSize = CryptoAes.bytesToHex(cFiles.getBlob(cFiles.getColumnIndex("file_size")));
                    String fileFileTime = CryptoAes.bytesToHex(cFiles.getBlob(cFiles.getColumnIndex("file_time")));
                    String fileFileUUID = CryptoAes.bytesToHex(cFiles.getBlob(cFiles.getColumnIndex("file_uuid")));
                    long fileCreated = cFiles.getLong(cFiles.getColumnIndex("created"));
                    long fileModified = cFiles.getLong(cFiles.getColumnIndex("modified"));
                    int fileIsDeleted = cFiles.getInt(cFiles.getColumnIndex("isdeleted"));

                    // A row with isdeleted exactly 1 writes only its id, the Deleted flag and its
                    // FileUUID. Any other value takes the full branch below.
                    if (fileIsDeleted == 1) {
                        outGzipStream.write(("    <File Id=\"" + fileId + "\" " +
                                "Deleted=\"" + fileIsDeleted + "\"" +
                                ">\r\n"
                        ).getBytes());

                        outGzipStream.write(("      <FileUUID>" + fileFileUUID + "</FileUUID>\r\n").getBytes());

                        outGzipStream.write(("    </File>\r\n").getBytes());
                    } else {
                        outGzipStream.write(("    <File Id=\"" + fileId + "\" " +
                                "FolderId=\"" + fileFolderId + "\" " +
                                "IconId=\"" + fileIconId + "\" " +
                                "Created=\"" + fileCreated + "\" " +
                                "Modified=\"" + fileModified + "\" " +
                                "Deleted=\"" + String.valueOf(fileIsDeleted) + "\"" +
                                ">\r\n"
                        ).getBytes());

                        outGzipStream.write(("      <Title>" + fileTitle + "</Title>\r\n").getBytes());

                        outGzipStream.write(("      <Description>" + fileDesc + "</Description>\r\n").getBytes());

                        outGzipStream.write(("      <MimeType>" + fileMimeType + "</MimeType>\r\n").getBytes());
                        outGzipStream.write(("      <Parameters>" + fileParams + "</Parameters>\r\n").getBytes());
                        outGzipStream.write(("      <FileName>" + fileFileName + "</FileName>\r\n").getBytes());
                        outGzipStream.write(("      <FileSize>" + fileFileSize + "</FileSize>\r\n").getBytes());
                        outGzipStream.write(("      <FileTime>" + fileFileTime + "</FileTime>\r\n").getBytes());
                        outGzipStream.write(("      <FileUUID>" + fileFileUUID + "</FileUUID>\r\n").getBytes());

                        outGzipStream.write(("    </File>\r\n").getBytes());
                    }

                    cFiles.moveToNext();
                }
                cFiles.close();
                outGzipStream.write(("  </Files>\r\n").getBytes());

                outGzipStream.write(("  <Icons>\r\n").getBytes());
                publishProgress(new String[]{progressTitle + context.getResources().getString(R.string.icons) + "..."});
                // This store may return null. In that case the Icons element is written empty
                // rather than failing.
                Cursor cIcons = IconStore.queryIcons(true);
                if (cIcons != null) {
                    for (int i = 0; i < cIcons.getCount(); i++) {
                        int iconId = cIcons.getInt(cIcons.getColumnIndex("_id"));
                        String iconUUID = CryptoAes.bytesToHex(cIcons.getBlob(cIcons.getColumnIndex("uuid")));
                        // The hash is read as a plain string and written as is, unlike the other
                        // text fields, which pass through bytesToHex.
                        String iconHASH = cIcons.getString(cIcons.getColumnIndex("hash"));

                        long iconCreated = cIcons.getLong(cIcons.getColumnIndex("created"));
                        long iconModified = cIcons.getLong(cIcons.getColumnIndex("modified"));
                        int iconIsDeleted = cIcons.getInt(cIcons.getColumnIndex("isdeleted"));

                        outGzipStream.write(("    <Icon Id=\"" + iconId + "\" " +
                                "Created=\"" + iconCreated + "\" " +
                                "Modified=\"" + iconModified + "\" " +
                                "Deleted=\"" + String.valueOf(iconIsDeleted) + "\"" +
                                ">\r\n"
                        ).getBytes());

                        outGzipStream.write(("      <UUID>" + iconUUID + "</UUID>\r\n").getBytes());
                        outGzipStream.write(("      <HASH>" + iconHASH + "</HASH>\r\n").getBytes());

                        outGzipStream.write(("    </Icon>\r\n").getBytes());

                        cIcons.moveToNext();
                    }
                    cIcons.close();
                }
                outGzipStream.write(("  </Icons>\r\n").getBytes());

                outGzipStream.write(("</Safebox>\r\n").getBytes());
            } finally {
                // Closing the gzip stream writes its trailer. The temp file's size is only final
                // after this, and the length prefix below depends on that size.
                if (outGzipStream != null) {
                    outGzipStream.flush();
                    outGzipStream.close();
                }
            }

            // После закрытия сжатого потока скопируем его в файл бекапа, при этом запишем все остальные
            // данные - идентификатор файла, данные о других файлах и т.д.

            // Magic:          [33 bytes] backup file header string
            // Section:        [1 byte] 0x01
            // Compressed XML: [4 bytes] contains length of payload data
            // Data:           [XXX bytes of payload data]
            // Section:        [1 byte] 0x02
            // DB Files:       [4 byte] number
            //     ( [8 byte] UUID.LSB , [8 byte] UUID.MSB ) ->
            //     [4 byte] length of payload data -> [XXX bytes of payload data]
            // Section:        [1 byte] 0x03
            // Icons Files:    [4 byte] number
            //     ( [8 byte] UUID.LSB , [8 byte] UUID.MSB ) ->
            //     [4 byte] length of payload data -> [XXX bytes of payload data]

            long fileHeaderLen = "[com.calbetro.SafeBox Encrypted File]".getBytes().length;
            // These header lengths are skipped at the start of each stored file, so only the data
            // after the header goes into the backup. Each string is 37 bytes.
            long iconHeaderLen = "[com.calbetro.SafeBox Encrypted Icon]".getBytes().length;

            // Holds the magic string from the layout comment above. It is rewound before writing
            // because put() left its position at the end.
            ByteBuffer bb = ByteBuffer.allocateDirect("[com.example.SafeBox Backup File]".getBytes().length);
            bb.put("[com.example.SafeBox Backup File]".getBytes());

            // Every multi-byte number in the container uses little-endian order. Example: a length
            // of 963 (0x3C3) is stored as the bytes C3 03 00 00.
            ByteBuffer bbByte = ByteBuffer.allocate(1);
            ByteBuffer bbInt = ByteBuffer.allocateDirect(4).order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer bbLong = ByteBuffer.allocateDirect(8).order(ByteOrder.LITTLE_ENDIAN);

            FileChannel outChannel = null;
            FileChannel inChannel = null;

            try {
                // Opening a FileOutputStream truncates the file that createNewFile made, and all
                // later sections are written through this one channel in sequence.
                outChannel = new FileOutputStream(backupFile).getChannel();

                // Magic
                bb.rewind();
                outChannel.write(bb);

                // Format
                bbByte.clear();
                // Each section marker and number goes through the same pattern of clear, put,
                // rewind and write. Without the rewind, write() would see no remaining bytes and
                // write nothing.
                bbByte.put((byte)0x01).rewind();
                outChannel.write(bbByte);

                // Copy compressed data
                inChannel = new FileInputStream(tempFile).getChannel();
                bbInt.clear();
                // The int cast keeps only the low 32 bits of the size, so this prefix describes
                // the compressed XML exactly only while it is under 2 GiB.
                bbInt.putInt((int)inChannel.size()).rewind();
                outChannel.write(bbInt);

                // Write Data
                outChannel.transferFrom(inChannel, outChannel.position(), inChannel.size());
                // transferFrom does not move the output channel's position, so it is advanced by
                // hand. Otherwise the next section marker would overwrite the copied data.
                outChannel.position(outChannel.position() + inChannel.size());

                inChannel.close();

                // Delete temp file
                tempFile.delete();

                // DB Files
                bbByte.clear();
                bbByte.put((byte)0x02).rewind();
                outChannel.write(bbByte);

                // Each name in the data files directory has to parse as a UUID. A null list or a
                // name that does not parse throws, which the outer catch turns into code 4.
                String[] dbFiles = AppSettings.getDbFilesDir().list();
                bbInt.clear();
                // The count is written before any entry, so a reader can loop exactly that many
                // times over UUID, length and data records.
                bbInt.putInt(dbFiles.length).rewind();
                outChannel.write(bbInt);
                for (int i = 0; i< dbFiles.length; i++) {
                    // The percentage is computed before file i is copied. Example: i=3 of 10 shows
                    // " 3 из 10 (30%)", and the first file always shows 0%.
                    publishProgress(new String[]{progressTitle + context.getResources().getString(R.string.files) + String.format(" %d из %d (%d%%)", i, dbFiles.length, (int)((float)i/(float)dbFiles.length*100))});

                    // Write file UUID
                    UUID uuid = UUID.fromString(dbFiles[i]);
                    bbLong.clear();
                    // The least significant half is written first and the most significant half
                    // second, each as 8 little-endian bytes, as the layout comment lists.
                    bbLong.putLong(uuid.getLeastSignificantBits()).rewind();
                    outChannel.write(bbLong);
                    bbLong.clear();
                    bbLong.putLong(uuid.getMostSignificantBits()).rewind();
                    outChannel.write(bbLong);

                    // Copy file data
                    inChannel = new FileInputStream(new File(AppSettings.getDbFilesDir(), dbFiles[i])).getChannel();
                    // transferFrom reads from the source's current position, so seeking past the
                    // stored file's header leaves the header out of the backup.
                    inChannel.position(fileHeaderLen);

                    bbInt.clear();
                    // Example: a 1000-byte stored file with its 37-byte header gives a length of
                    // 963, followed by 963 bytes of data.
                    bbInt.putInt((int)(inChannel.size() - fileHeaderLen)).rewind();
                    outChannel.write(bbInt);

                    // The count equals the length written just above, so the prefix and the copied
                    // bytes agree. This holds only when the file is at least as long as its
                    // header.
                    outChannel.transferFrom(inChannel, outChannel.position(), inChannel.size() - fileHeaderLen);
                    // Advances past the data just copied, for the same reason as after the XML
                    // section.
                    outChannel.position(outChannel.position() + inChannel.size() - fileHeaderLen);

                    inChannel.close();
                }

                // Write ICONS files
                bbByte.clear();
                bbByte.put((byte)0x03).rewind();
                outChannel.write(bbByte);

                String[] iconFiles = AppSettings.getDbIconsDir().list();
                bbInt.clear();
                bbInt.putInt(iconFiles.length).rewind();
                outChannel.write(bbInt);
                for (int i = 0; i< iconFiles.length; i++) {
                    publishProgress(new String[]{progressTitle + context.getResources().getString(R.string.icons) + String.format(" %d из %d (%d%%)", i, iconFiles.length, (int)((float)i/(float)iconFiles.length*100))});

                    // Write file UUID
                    UUID uuid = UUID.fromString(iconFiles[i]);
                    bbLong.clear();
                    bbLong.putLong(uuid.getLeastSignificantBits()).rewind();
                    outChannel.write(bbLong);
                    bbLong.clear();
                    bbLong.putLong(uuid.getMostSignificantBits()).rewind();
                    outChannel.write(bbLong);

                    // Copy file data
                    inChannel = new FileInputStream(new File(AppSettings.getDbIconsDir(), iconFiles[i])).getChannel();
                    inChannel.position(iconHeaderLen);

                    bbInt.clear();
                    // Same scheme as the data files, but using the icon header length, so each
                    // icon entry holds only the bytes after that header.
                    bbInt.putInt((int)(inChannel.size() - iconHeaderLen)).rewind();
                    outChannel.write(bbInt);

                    outChannel.transferFrom(inChannel, outChannel.position(), inChannel.size() - iconHeaderLen);
                    outChannel.position(outChannel.position() + inChannel.size() - iconHeaderLen);

                    inChannel.close();
                }
            } finally {
                // Closes an input channel left open when an exception interrupts a copy. The ones
                // closed normally in the loops are skipped by the isOpen check.
                if (inChannel != null && inChannel.isOpen()) inChannel.close();
                if (outChannel != null) outChannel.close();

                // Normally the temp file is already deleted after its copy. This covers a failure
                // during the container writes that happens before that point.
                if (tempFile.exists()) tempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in either phase, including I/O errors, bad file names or missing
            // columns, becomes code 4. A partly written backup file can be left in place.
            return 4;
        }

        // Reached only when every section has been written and both channels are closed.
        return 0;
    }
}
