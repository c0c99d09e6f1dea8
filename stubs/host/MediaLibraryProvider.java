// Stand-in for the device's MediaStore audio library (authority "media"): an in-memory SQLite
// table of tracks, with albums and artists derived from it. It holds no album art.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The music library the app reads through MediaStore.Audio. Host runs register it with
 * Robolectric.setupContentProvider(MediaLibraryProvider.class, "media") and add tracks with
 * insert() on MediaStore.Audio.Media.EXTERNAL_CONTENT_URI (title, artist, album, _data,
 * duration, mime_type). Album and artist ids are given out by name.
 */
public class MediaLibraryProvider extends ContentProvider {

    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ARTISTS = 4;

    private static final String ALBUMS_TABLE = "(SELECT album_id AS _id, album, NULL AS album_art,"
            + " COUNT(*) AS numsongs, artist FROM audio GROUP BY album_id)";
    private static final String ARTISTS_TABLE = "(SELECT artist_id AS _id, artist,"
            + " COUNT(*) AS number_of_tracks, COUNT(DISTINCT album_id) AS number_of_albums"
            + " FROM audio GROUP BY artist_id)";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new LibraryDb(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        String table = match == ALBUMS ? ALBUMS_TABLE : match == ARTISTS ? ARTISTS_TABLE : "audio";
        return helper.getReadableDatabase().query(table, projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        row.put("album_id", idFor(db, "album", "album_id", row));
        row.put("artist_id", idFor(db, "artist", "artist_id", row));
        return ContentUris.withAppendedId(uri, db.insert("audio", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("audio", values, where(uri, selection),
                args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("audio", where(uri, selection),
                args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Adds "_id=?" to the caller's selection for .../media/<id>. */
    private static String where(Uri uri, String selection) {
        if (MATCHER.match(uri) != MEDIA_ID) {
            return selection;
        }
        return DatabaseUtils.concatenateWhere(selection, "_id=?");
    }

    /** Adds the id of .../media/<id> to the caller's selection arguments. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != MEDIA_ID) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{uri.getLastPathSegment()});
    }

    /**
     * Id of the album or artist named in row: the existing id for a known name, else the next
     * one. A missing name is stored as "<unknown>", as MediaStore does.
     */
    private static long idFor(SQLiteDatabase db, String nameColumn, String idColumn,
            ContentValues row) {
        if (row.getAsString(nameColumn) == null) {
            row.put(nameColumn, "<unknown>");
        }
        String[] name = {row.getAsString(nameColumn)};
        long known = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + idColumn
                + "), 0) FROM audio WHERE " + nameColumn + "=?", name);
        if (known > 0) {
            return known;
        }
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + idColumn + "), 0) + 1"
                + " FROM audio", null);
    }

    /** In-memory database with the one audio table. */
    private static class LibraryDb extends SQLiteOpenHelper {

        LibraryDb(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " title TEXT, artist TEXT, album TEXT, duration INTEGER, mime_type TEXT,"
                    + " album_id INTEGER, artist_id INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
