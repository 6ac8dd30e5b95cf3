/*
 * Exposes the four tables of DatabaseHelper's database through content URIs under the
 * com.solnotra.ceramah.MyProvider authority. Each table is reachable as a collection and as a
 * single row by numeric id. Queries accept both forms, while insert, update and delete accept only
 * collection URIs and throw SQLException for anything else. Each write notifies observers, and
 * each query cursor watches its own URI so that later writes mark it changed. UriContract holds
 * the collection URIs callers pass in.
 */
package com.solnotra.ceramah;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

public class MyProvider extends ContentProvider {
    /**
     * Odd codes match a whole table and the next even code matches the same table with a trailing
     * numeric segment. "#" matches only digits, so the id appended in query is always a number.
     */
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.solnotra.ceramah.MyProvider", "catalog", 1);
        uriMatcher.addURI("com.solnotra.ceramah.MyProvider", "catalog/#", 2);
        uriMatcher.addURI("com.solnotra.ceramah.MyProvider", "ustadz", 3);
        uriMatcher.addURI("com.solnotra.ceramah.MyProvider", "ustadz/#", 4);
        uriMatcher.addURI("com.solnotra.ceramah.MyProvider", "url", 5);
        uriMatcher.addURI("com.solnotra.ceramah.MyProvider", "url/#", 6);
        uriMatcher.addURI("com.solnotra.ceramah.MyProvider", "download_queue", 7);
        uriMatcher.addURI("com.solnotra.ceramah.MyProvider", "download_queue/#", 8);
    }

    private DatabaseHelper dbHelper = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        int deleted = 0;
        switch (match) {
            case 1:
                deleted = dbHelper.getWritableDatabase().delete("catalog",
                        selection, selectionArgs);
                break;
            case 3:
                deleted = dbHelper.getWritableDatabase().delete("ustadz",
                        selection, selectionArgs);
                break;
            case 5:
                deleted = dbHelper.getWritableDatabase().delete("url",
                        selection, selectionArgs);
                break;
            case 7:
                deleted = dbHelper.getWritableDatabase().delete("download_queue",
                        selection, selectionArgs);
                break;
            default:
                // Single-row URIs such as catalog/5 land here, so deletes must use the table URI
                // with a selection.
                throw new SQLException("Failed to delete row into " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        Uri insertedUri = null;
        long ins;
        switch (match) {
            case 1:
                // replace first removes any row whose primary key collides with the new values, so
                // sending a catalog entry again overwrites it instead of failing.
                ins = dbHelper.getWritableDatabase().replace("catalog",
                        "key", values);
                // replace returns the new row id, or -1 when the write fails. Only a positive id
                // yields a URI, and a null URI throws below.
                if (ins > 0)
                    insertedUri = ContentUris.withAppendedId(UriContract.CATALOG_URI, ins);
                break;
            case 3:
                ins = dbHelper.getWritableDatabase().replace("ustadz",
                        "id_ustadz", values);
                if (ins > 0)
                    insertedUri = ContentUris.withAppendedId(UriContract.USTADZ_URI, ins);
                break;
            case 5:
                ins = dbHelper.getWritableDatabase().replace("url",
                        "id_url", values);
                if (ins > 0)
                    insertedUri = ContentUris.withAppendedId(UriContract.URL_URI, ins);
                break;
            case 7:
                // download_queue has no unique column, so replace never collides there and each
                // call adds another row.
                ins = dbHelper.getWritableDatabase().replace("download_queue",
                        "download_id", values);
                if (ins > 0)
                    insertedUri = ContentUris.withAppendedId(UriContract.DOWNLOAD_QUEUE_URI, ins);
                break;
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }
        if (insertedUri == null)
            throw new SQLException("Failed to insert row into " + uri);
        // Only the new row's URI is notified; observers watching descendants of the table URI,
        // such as query cursors, receive it too.
        getContext().getContentResolver().notifyChange(insertedUri, null);
        return insertedUri;
    }

    @Override
    public boolean onCreate() {
        dbHelper = DatabaseHelper.getInstance(getContext());
        // getInstance never returns null here, so this returns true whenever the helper is
        // obtained.
        return (dbHelper != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Single-row URIs add their id filter, then fall through to set the table
        switch (uriMatcher.match(uri)) {
            case 2:
                // For example, catalog/7 filters with key=7 before falling through.
                // SQLiteQueryBuilder joins this filter with any caller selection using AND.
                builder.appendWhere("key=" + uri.getLastPathSegment());
            case 1:
                builder.setTables("catalog");
                break;
            case 4:
                builder.appendWhere("id_ustadz=" + uri.getLastPathSegment());
            case 3:
                builder.setTables("ustadz");
                break;
            case 6:
                builder.appendWhere("id_url=" + uri.getLastPathSegment());
            case 5:
                builder.setTables("url");
                break;
            case 8:
                builder.appendWhere("download_id=" + uri.getLastPathSegment());
            case 7:
                builder.setTables("download_queue");
                break;
            default:
                break;
        }

        Cursor cursor = builder.query(dbHelper.getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches the URI it was queried with, so a later write that notifies that URI
        // or a child of it marks the cursor changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        int affected = 0;
        switch (match) {
            case 1:
                affected = dbHelper.getWritableDatabase().update("catalog", values,
                        selection, selectionArgs);
                break;
            case 3:
                affected = dbHelper.getWritableDatabase().update("ustadz", values,
                        selection, selectionArgs);
                break;
            case 5:
                affected = dbHelper.getWritableDatabase().update("url", values,
                        selection, selectionArgs);
                break;
            case 7:
                affected = dbHelper.getWritableDatabase().update("download_queue", values,
                        selection, selectionArgs);
                break;
            default:
                throw new SQLException("Failed to update row into " + uri);
        }
        // Like delete, update notifies the table URI whatever the number of affected rows.
        getContext().getContentResolver().notifyChange(uri, null);
        return affected;
    }

    /**
     * Lists only collection URIs; a single-row URI is built by appending an id, as insert does
     * with ContentUris.
     */
    public static final class UriContract implements BaseColumns {
        public static final Uri CATALOG_URI = Uri.parse("content://com.solnotra.ceramah.MyProvider/catalog");
        public static final Uri USTADZ_URI = Uri.parse("content://com.solnotra.ceramah.MyProvider/ustadz");
        public static final Uri URL_URI = Uri.parse("content://com.solnotra.ceramah.MyProvider/url");
        public static final Uri DOWNLOAD_QUEUE_URI = Uri.parse("content://com.solnotra.ceramah.MyProvider/download_queue");
    }
}
