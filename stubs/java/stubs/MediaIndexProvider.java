// Stand-in for the phone's media index (MediaStore's provider, a part of the device): a
// ContentProvider for the "media" authority over an in-memory SQLite table of audio rows, with
// the columns that Helper.scanDeviceForMp3Files asks for and is_music. A run gives it its rows
// through insert(); query() runs the caller's projection, selection and order on them.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaIndexProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT,"
                + " _data TEXT, _display_name TEXT, duration INTEGER, is_music INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so every content URI reads this one audio table, unlike MediaStore,
        // which picks the table from the URI.
        return database.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, database.insert("audio", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/audio";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always throws here, unlike MediaStore, which deletes the matching rows.
        throw new UnsupportedOperationException("The media index stand-in only adds rows");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media index stand-in only adds rows");
    }
}
