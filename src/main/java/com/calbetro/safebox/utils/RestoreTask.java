/*
 * Runs the restore off the main thread in a fixed order: header check, gzipped XML description,
 * password check, then the two binary sections copied into staging folders beside the live ones.
 * Only after both are staged does one database transaction empty the tables, refill them from the
 * XML, clear the stored files and move the staged entries in. The progress dialog is built in the
 * constructor, shown on the first progress message and dismissed in onPostExecute just before the
 * listener gets the code. Each helper reads the stream in the order the sections follow one
 * another, so the calls cannot be reordered.
 */
package com.calbetro.safebox.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.calbetro.safebox.R;
import com.calbetro.utils.CryptoAes;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Restores a backup written by BackupTask, replacing the whole database, the stored files and the
 * icons. The result code goes to the listener: 0 done, 1 not a backup file, 2 the open safe's
 * password cannot read the backup's check record, 3 any other failure.
 */
public final class RestoreTask extends AsyncTask<Void, String, Integer> {
    private final Context context;
    private final File backupFile;
    private final RestoreCallback listener;
    /**
     * The dialog is not cancelable, so Back cannot close it while the restore runs; onPostExecute
     * is what dismisses it.
     */
    private final ProgressDialog progressDialog;

    public RestoreTask(Context context, File backupFile, RestoreCallback listener) {
        this.context = context;
        this.backupFile = backupFile;
        this.listener = listener;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Nothing shows the dialog before this point, so the publishProgress call at the start of
        // doInBackground is what makes it appear.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.setMessage(progress[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        progressDialog.dismiss();
        Logger.logIfEnabled("RestoreTask.onPostExecute() result=" + result);
        // With no listener, the result is only logged.
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        publishProgress(context.getString(R.string.restore_in_progress));
        DataInputStream in = null;
        // The staging folders exist before the stream opens, so the finally block below removes
        // them on every exit, including the early returns of 1 and 2.
        File filesStaging = staging(AppSettings.getDbFilesDir());
        File iconsStaging = staging(AppSettings.getDbIconsDir());
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(backupFile)));
            // Same magic and section marker as BackupTask writes.
            byte[] magic = "[com.example.SafeBox Backup File]".getBytes();
            // Example: with a magic of N bytes, N + 1 bytes are read and the last one must be 1. A
            // short read, a different prefix or a different marker byte all give result 1.
            byte[] head = new byte[magic.length + 1];
            if (in.read(head) != head.length || !Arrays.equals(Arrays.copyOf(head, magic.length), magic) || head[magic.length] != 0x01) {
                return 1;
            }
            // The length is a little-endian int. A negative value throws
            // NegativeArraySizeException and a short stream makes readFully throw, and both end as
            // result 3.
            byte[] xml = new byte[readInt(in)];
            in.readFully(xml);
            Element root;
            try {
                // Any gzip or XML error here counts as not a backup (1) rather than as another
                // failure (3).
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new GZIPInputStream(new ByteArrayInputStream(xml))).getDocumentElement();
            } catch (Exception e) {
                return 1;
            }
            if (!root.getNodeName().equals("Safebox")) {
                return 1;
            }

            // The check record is tested before anything is staged, so a backup made under another
            // password is refused with 2 and nothing past the XML is read.
            byte[] check = hex(root, "Check");
            if (!isReadable(check)) {
                return 2;
            }

            // Both sections are read whole into the staging folders before anything is replaced,
            // so a backup cut short leaves the rows, the stored files and the icons as they were.
            restoreFiles(in, 0x02, filesStaging, "[com.calbetro.SafeBox Encrypted File]");
            restoreFiles(in, 0x03, iconsStaging, "[com.calbetro.SafeBox Encrypted Icon]");

            // endTransaction without setTransactionSuccessful rolls back the truncate and all the
            // inserts, so any exception inside this block leaves the old rows in place.
            SafeboxDatabase.getDatabase().beginTransaction();
            try {
                SafeboxDatabase.truncate();
                restoreRows(root);
                // A missing Version, Created or Modified attribute makes the parse throw, which
                // ends as result 3 with the transaction rolled back.
                SafeboxDatabase.insertInitRecord(check, Integer.parseInt(root.getAttribute("Version")),
                        Long.parseLong(root.getAttribute("Created")), Long.parseLong(root.getAttribute("Modified")));

                // The stored files are cleared before the staged ones are renamed into the live
                // folders. Both steps sit in the same try, so a failed rename also reaches
                // endTransaction without success.
                SafeboxDatabase.clearFiles();
                moveFiles(filesStaging, AppSettings.getDbFilesDir());
                moveFiles(iconsStaging, AppSettings.getDbIconsDir());

                SafeboxDatabase.getDatabase().setTransactionSuccessful();
            } finally {
                SafeboxDatabase.getDatabase().endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a successful restore the staging folders are already empty. After a failure
            // they still hold the staged entries, which are dropped here.
            deleteDir(filesStaging);
            deleteDir(iconsStaging);
        }
        return 0;
    }

    /** A folder beside dir, emptied of what an earlier restore may have left, for the backup's entries. */
    private static File staging(File dir) {
        // Example: a folder named files gets a sibling folder named files.restore.
        File staging = new File(dir.getPath() + ".restore");
        deleteDir(staging);
        staging.mkdirs();
        return staging;
    }

    private static void deleteDir(File dir) {
        // Only the direct entries are deleted, then the folder itself. A missing folder gives a
        // null list, so only the final delete runs.
        String[] list = dir.list();
        for (int i = 0; list != null && i < list.length; i++) new File(dir, list[i]).delete();
        dir.delete();
    }

    private static void moveFiles(File from, File to) throws IOException {
        // Entries are moved one at a time with renameTo. The first failure throws, and any entries
        // moved before it stay in the target folder.
        for (String name : from.list()) {
            if (!new File(from, name).renameTo(new File(to, name))) throw new IOException("can't move " + name);
        }
    }

    /** True when the open safe's cipher decrypts the check record to a uuid followed by its MD5. */
    private static boolean isReadable(byte[] check) {
        try {
            String s = SafeboxDatabase.getCipher().decryptToString(check);
            // Example: a 64-character plaintext passes when its last 32 characters equal the
            // lowercase MD5 hex of its first 32. A text shorter than 32 characters throws inside
            // substring and is caught as false.
            return s != null && s.substring(32).equals(CryptoAes.md5Hex(s.substring(0, 32).getBytes()).toLowerCase());
        } catch (Exception e) {
            return false;
        }
    }

    private static void restoreRows(Element root) {
        // For each group, its item rows go in first, then each card's value rows followed by that
        // card's row, and the group's own row goes in last.
        for (Element group : children(root, "Groups", "Group")) {
            int groupId = num(group, "Id");
            for (Element item : children(group, "Items", "Item")) {
                Template.insertItem(num(item, "Id"), groupId, num(item, "Sequence"), hex(item, "Title"), num(item, "Type"),
                        num(item, "Visibility"), time(item, "Created"), time(item, "Modified"), num(item, "Deleted"));
            }
            for (Element card : children(group, "Cards", "Card")) {
                int cardId = num(card, "Id");
                for (Element value : children(card, "Values", "Value")) {
                    Template.insertValue(cardId, num(value, "ItemId"), bytes(value.getTextContent().trim()),
                            time(value, "Modified"), num(value, "Deleted"));
                }
                Card.insertCardRow(cardId, num(card, "FolderId"), groupId, num(card, "IconId"), hex(card, "Title"),
                        hex(card, "Description"), time(card, "Created"), time(card, "Modified"), num(card, "Deleted"));
            }
            Template.insertGroup(groupId, num(group, "IconId"), hex(group, "Title"), hex(group, "Description"),
                    time(group, "Created"), time(group, "Modified"), num(group, "Deleted"));
        }
        for (Element folder : children(root, "Folders", "Folder")) {
            SafeboxFolder.insertFolder(num(folder, "Id"), num(folder, "ParentId"), num(folder, "IconId"), num(folder, "TemplateId"),
                    hex(folder, "Title"), hex(folder, "Description"), time(folder, "Created"), time(folder, "Modified"), num(folder, "Deleted"));
        }
        for (Element file : children(root, "Files", "File")) {
            // A file marked deleted is restored from its Id and FileUUID alone. Any other file
            // carries all of its columns.
            if (num(file, "Deleted") == 1) {
                SafeboxFile.insertDeleted(num(file, "Id"), hex(file, "FileUUID"));
            } else {
                SafeboxFile.insertFull(num(file, "Id"), num(file, "FolderId"), num(file, "IconId"), hex(file, "MimeType"),
                        hex(file, "Title"), hex(file, "Description"), hex(file, "Parameters"), hex(file, "FileName"),
                        hex(file, "FileSize"), hex(file, "FileTime"), hex(file, "FileUUID"), time(file, "Created"),
                        time(file, "Modified"), num(file, "Deleted"));
            }
        }
        for (Element icon : children(root, "Icons", "Icon")) {
            // Icon rows are inserted straight into safebox_icons. HASH is stored as its trimmed
            // text, not decoded from hex the way UUID is.
            ContentValues values = new ContentValues();
            values.put("_id", num(icon, "Id"));
            values.put("uuid", hex(icon, "UUID"));
            values.put("hash", text(icon, "HASH"));
            values.put("created", time(icon, "Created"));
            values.put("modified", time(icon, "Modified"));
            values.put("isdeleted", num(icon, "Deleted"));
            SafeboxDatabase.getDatabase().insert("safebox_icons", "uuid", values);
        }
    }

    /**
     * Reads one section as BackupTask writes it: its marker, a count, then per entry the UUID
     * halves (least significant first), a length and the data. Each entry is written back under
     * its UUID with the stored-file header in front.
     */
    private static void restoreFiles(DataInputStream in, int section, File dir, String header) throws Exception {
        // A wrong section byte, for example the icons marker where files are expected, throws and
        // ends the restore as result 3.
        if (in.readByte() != section) {
            throw new IllegalStateException("section " + section + " expected");
        }
        int count = readInt(in);
        for (int i = 0; i < count; i++) {
            // The UUID constructor takes the high half first, so the two halves are passed in the
            // opposite order to the one they were read in.
            long lsb = readLong(in);
            long msb = readLong(in);
            byte[] data = new byte[readInt(in)];
            in.readFully(data);
            // An entry whose UUID is already in the staging folder replaces the earlier file of
            // that name.
            FileOutputStream out = new FileOutputStream(new File(dir, new UUID(msb, lsb).toString()));
            try {
                out.write(header.getBytes());
                out.write(data);
            } finally {
                out.close();
            }
        }
    }

    private static int readInt(DataInputStream in) throws Exception {
        byte[] b = new byte[4];
        in.readFully(b);
        // Example: the bytes 01 00 00 00 give 1, and 00 01 00 00 give 256.
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static long readLong(DataInputStream in) throws Exception {
        byte[] b = new byte[8];
        // Works like readInt over eight bytes. A stream that ends early makes readFully throw
        // EOFException.
        in.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    /** The elements named child directly under the element named list directly under parent. */
    private static List<Element> children(Element parent, String list, String child) {
        List<Element> result = new ArrayList<Element>();
        // Every list element with that name is scanned, so two Groups elements give one combined
        // list. Whitespace text nodes never match a name and are skipped.
        for (Node l = parent.getFirstChild(); l != null; l = l.getNextSibling()) {
            if (l.getNodeName().equals(list)) {
                for (Node c = l.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c.getNodeName().equals(child)) result.add((Element) c);
                }
            }
        }
        return result;
    }

    /** Text of the first direct child element of that name, or "" when there is none. */
    private static String text(Element parent, String name) {
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeName().equals(name)) return c.getTextContent().trim();
        }
        return "";
    }

    private static byte[] hex(Element parent, String name) {
        return bytes(text(parent, name));
    }

    /** BackupTask writes a null blob as empty text, so empty text gives null back. */
    private static byte[] bytes(String hex) {
        return hex.length() == 0 ? null : CryptoAes.hexToBytes(hex);
    }

    private static int num(Element e, String attribute) {
        // A missing attribute makes the parse throw, and doInBackground turns that into result 3.
        return Integer.parseInt(e.getAttribute(attribute));
    }

    private static long time(Element e, String attribute) {
        return Long.parseLong(e.getAttribute(attribute));
    }
}
