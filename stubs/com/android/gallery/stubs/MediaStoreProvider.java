package com.android.gallery.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for Android's media store provider (authority "media"), which Robolectric lacks: keeps
 * the rows of the pictures and the videos (_id, _data, datetaken, _size) in an SQLite database in
 * memory and answers the queries of the viewer and of ShadowMediaScannerConnection. The start and
 * the tests install it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider
{
    private SQLiteDatabase database;

    @Override
    public boolean onCreate()
    {
        database = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"})
            database.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, datetaken INTEGER, _size INTEGER)");
        return true;
    }

    /**
     * content://media/external/images/media or .../video/media: the table is the second segment;
     * a fifth segment is the _id of one row.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if (uri.getPathSegments().size() > 3)
        {
            // An _id URI replaces the caller's selection here, unlike Android's media provider,
            // which keeps the caller's selection and adds the _id condition to it.
            selection = "_id = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return database.query(uri.getPathSegments().get(1), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long id = database.insertWithOnConflict(uri.getPathSegments().get(1), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return database.delete(uri.getPathSegments().get(1), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // Android's media provider accepts updates; this stub always throws.
        throw new UnsupportedOperationException("nothing updates the media store");
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
