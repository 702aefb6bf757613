package com.ix47.renvonix.Database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.ix47.renvonix.Utilities.Log;

/**
 * Routes every call through Provider's UriMatcher to a table name and then forwards it to the
 * single LotusDatabase instance. Each method throws IllegalArgumentException for a URI the matcher
 * does not know. A single-row URI selects by SQLite's rowid, which the tables' Id (errorlog's _Id)
 * stands for.
 */
public class LotusContentProvider extends ContentProvider
{
    /**
     * The instance of the LotusDatabase. Database gets initialised in the onCreate()
     * method.
     */
    private LotusDatabase lotusDatabase;

    /**
     * Empty constructor, the provider is set up in onCreate().
     */
    public LotusContentProvider()
    {

    }

    @Override
    public boolean onCreate() {
        lotusDatabase = LotusDatabase.getInstance(getContext());
        return lotusDatabase != null;
    }

    @Override
    public String getType(Uri uri) {
        int key = Provider.getUriMatcher().match(uri);
        if(key == UriMatcher.NO_MATCH)
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        else
            return Provider.getMimeType(key);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int uriType = Provider.getUriMatcher().match(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String table = Provider.getTableName(uriType);

        if (Provider.isSingleRow(uriType)) {
            String id = uri.getPathSegments().get(1);
            selection = "rowid = " + id;
        }

        int databaseResponse = lotusDatabase.delete(table, selection, selectionArgs);
        // Observers of the URI are notified after the delete has run.
        getContext().getContentResolver().notifyChange(uri, null);
        return databaseResponse;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int uriType = Provider.getUriMatcher().match(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String table = Provider.getTableName(uriType);

        if (Provider.isSingleRow(uriType)) {
            String id = uri.getPathSegments().get(1);
            selection = "rowid = " + id;
        }

        int databaseResponse = lotusDatabase.update(table, values, selection, selectionArgs);
        // The notification is sent even when update reports 0 rows or -1.
        getContext().getContentResolver().notifyChange(uri, null);
        return databaseResponse;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        int uriType = Provider.getUriMatcher().match(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String table = Provider.getTableName(uriType);

        if (Provider.isSingleRow(uriType)) {
            String id = uri.getPathSegments().get(1);
            selection = "rowid = " + id;
        }

        Cursor cursor = lotusDatabase.query(table, projection, selection, selectionArgs, sortOrder);
        Log.d(cursor.getCount() + " rows");
        return cursor;

    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int uriType = Provider.getUriMatcher().match(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String table = Provider.getTableName(uriType);
        long databaseResponse = lotusDatabase.insert(values, table);
        // LotusDatabase.insert returns 0 when the insert fails: the caller then gets null and no
        // observer is notified. Otherwise a new row 12 in .../day gives .../day/12.
        if (databaseResponse == 0)
            return null;
        Uri newUri = ContentUris.withAppendedId(uri, databaseResponse);

        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }
}
