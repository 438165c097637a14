/*
 * Read-only content provider that answers one URI with one row holding the app directory path. The
 * static matcher maps that path to code 1, and query builds an in-memory cursor for it. Other URIs
 * make query throw. Delete, insert, update and getType do nothing.
 */
package com.calbetro.safebox.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class SafeboxProvider extends ContentProvider {
    /**
     * NO_MATCH is what match() returns for an unknown URI, which lands in the default branch and
     * throws.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.example.safebox.provider", "dbpath", 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // No rows are ever removed, so 0 is reported for every request.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // AppSettings is set up here because a provider can be created before any activity, and
        // query needs getAppDir.
        AppSettings.init(getContext());
        Logger.logDebug("SafeboxProvider.onCreate()");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.logDebug("SafeboxProvider.query() uri=" + uri.toString());
        switch (uriMatcher.match(uri)) {
            case 1:
                // MatrixCursor keeps the row in memory, so no database is opened to answer the
                // query.
                MatrixCursor matrixcursor = new MatrixCursor(new String[] {
                        "_id", "dbpath"
                });
                // The single row is always _id 1 plus the current directory, whatever projection,
                // selection or sort order was passed.
                matrixcursor.addRow(new Object[] { Integer.valueOf(1), AppSettings.getAppDir() });
                return matrixcursor;

            default:
                throw new IllegalArgumentException("(SafeboxProvider) Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
