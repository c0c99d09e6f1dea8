/*
 * Stores user playlists in a local SQLite database through one shared helper. playlist_table holds
 * each playlist's id and name. playlist_song holds one row per song per playlist, tied to its
 * playlist by playlist_id and identified by the song_id and trackID pair. Callers get the helper
 * from getInstance, and every method then reaches the database through that single instance. The
 * insert methods refuse a row already present for the same playlist and id pair, getPlaylistSongs
 * also refills a shared title list that getSongTitles reads, and deleting a playlist also removes
 * its song rows.
 */
package com.ralbeza.amxaudioplayer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbeza.amxaudioplayer.objects.PlaylistListData;
import com.ralbeza.amxaudioplayer.objects.TrackListData;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {
    public static final String ID = "_id";
    public static final  String SONG_ID = "song_id";
    /**
     * The single shared helper, set once by getInstance and used by every query method in place of
     * this; the private constructor is called only from getInstance, so it is always the same
     * object as this.
     */
    private static DBHelper sInstance;
    public static final String PLAYLIST_ID = "playlist_id";
    public static final String DATABASE_NAME = "MaxxPlaylists.db";

    public static final String TRACKS_TABLE_NAME = "playlist_song";
    public static final String TRACKS_ID = "trackID";
    public static final String TRACKS_COLUMN_TITLE = "trackTitle";
    public static final String TRACKS_COLUMN_ALBUM = "trackAlbum";
    public static final String TRACKS_COLUMN_ARTIST = "trackArtist";
    public static final String TRACKS_COLUMN_PATH = "trackPath";
    public static final String TRACKS_COLUMN_DURATION = "trackDuration";
    public static final String TRACKS_COLUMN_EXTENSION = "trackExtension";
    public static final String TRACKS_COLUMN_TRACK_URI = "trackUri";

    public static final String PLAYLIST_TABLE = "playlist_table";
    public static final String PLAYLIST_NAME = "playlist_name";

private ArrayList<String> songTitles;
    private HashMap hp;

    private DBHelper(Context context) {
        // Schema version 1; raising this number makes onUpgrade run, which drops both tables.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per song per playlist: _id is the row key, song_id and trackID name the song,
        // and playlist_id holds a playlist_table _id with no foreign key declared; duration and
        // the other text fields are stored exactly as passed in.
        db.execSQL("create table "+TRACKS_TABLE_NAME +" (" +
                ID + " integer primary key autoincrement," +
                SONG_ID + " integer,"+TRACKS_ID+" integer, " + TRACKS_COLUMN_TITLE + " text," +
                TRACKS_COLUMN_ALBUM + " text,"+ TRACKS_COLUMN_ARTIST +" text,"+TRACKS_COLUMN_PATH+" text,"+TRACKS_COLUMN_DURATION+" text,"+
                TRACKS_COLUMN_EXTENSION+" text,"+PLAYLIST_ID+" integer,"+TRACKS_COLUMN_TRACK_URI+" text)"
        );

        // Playlist names are not declared unique here; insertPlayList checks for an existing name
        // before it inserts.
        db.execSQL(
                "create table "+PLAYLIST_TABLE+" (" +
                        ID + " integer primary key autoincrement," +
                        PLAYLIST_NAME + " text)"
        );

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: both tables are dropped and onCreate rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS playlist_song");
        db.execSQL("DROP TABLE IF EXISTS playlist_table");
        onCreate(db);
    }

    /**
     * Synchronized, so two threads making the first call at the same moment still end up sharing
     * one instance; later calls return the same object.
     */
    public static synchronized DBHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Adds a song to a playlist unless contains finds a row with the same playlist, song_id and
     * trackID. Returns true once db.insert has been called, and false for a duplicate or when an
     * exception is caught; for example, inserting song 5, track 2 into playlist 3 twice returns
     * true and then false.
     */
    public boolean insertSongs(int song_id,int track_id  , int playlists_id ,String title, String album, String artist,String path,
                               String duration,String extension,String trackuri) {
        boolean isInsert=false;

        try{
            if (!contains(playlists_id,song_id,track_id)) {

                SQLiteDatabase db = sInstance.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put(SONG_ID, song_id);
                contentValues.put(TRACKS_ID,track_id);
                contentValues.put(TRACKS_COLUMN_TITLE, title);
                contentValues.put(TRACKS_COLUMN_ALBUM, album);
                contentValues.put(TRACKS_COLUMN_ARTIST, artist);
                contentValues.put(TRACKS_COLUMN_PATH, path);
                contentValues.put(TRACKS_COLUMN_DURATION, duration);
                contentValues.put(TRACKS_COLUMN_EXTENSION, extension);
                contentValues.put(PLAYLIST_ID, playlists_id);
                contentValues.put(TRACKS_COLUMN_TRACK_URI, trackuri);
                db.insert(TRACKS_TABLE_NAME, null, contentValues);
                isInsert=true;
            }else {
                isInsert=false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }



        return isInsert;
    }

    /**
     * Same duplicate check, row layout and return values as insertSongs.
     */
    public boolean insertAlbumSongs(int song_id,int track_id  , int playlists_id ,String title, String album, String artist,String path,
                               String duration,String extension,String trackuri) {
        boolean isInsert=false;

        try{
            if (!contains(playlists_id,song_id,track_id)) {

                SQLiteDatabase db = sInstance.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put(SONG_ID, song_id);
                contentValues.put(TRACKS_ID,track_id);
                contentValues.put(TRACKS_COLUMN_TITLE, title);
                contentValues.put(TRACKS_COLUMN_ALBUM, album);
                contentValues.put(TRACKS_COLUMN_ARTIST, artist);
                contentValues.put(TRACKS_COLUMN_PATH, path);
                contentValues.put(TRACKS_COLUMN_DURATION, duration);
                contentValues.put(TRACKS_COLUMN_EXTENSION, extension);
                contentValues.put(PLAYLIST_ID, playlists_id);
                contentValues.put(TRACKS_COLUMN_TRACK_URI, trackuri);
                db.insert(TRACKS_TABLE_NAME, null, contentValues);
                isInsert=true;
            }else {
                isInsert=false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }



        return isInsert;
    }

    /**
     * Sets the title on every row with this song_id and trackID, in all playlists at once. Returns
     * false only when an exception is caught, so matching zero rows still returns true.
     */
    public boolean updateSong(int song_id , int track_id ,String title) {
        boolean isUpdate=true;

        try{
        SQLiteDatabase db = sInstance.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TRACKS_COLUMN_TITLE, title);

        String[] whereArgs = new String[]{song_id + "", track_id + ""};
        db.update(TRACKS_TABLE_NAME, contentValues, SONG_ID + "=? AND " + TRACKS_ID + "=?", whereArgs);
        }catch (Exception e){
            e.printStackTrace();
            isUpdate=false;
        }


        return isUpdate;
    }
    /**
     * Removes rows with this song_id and trackID from every playlist. Returns true once the
     * statement has run; any exception is swallowed and gives false, and a null id makes toString
     * throw inside the try, which also gives false.
     */
    public boolean deleteSong (Integer id ,Integer track_id,Integer temp_id) {

boolean isDelete=false;
        try{
        SQLiteDatabase db = sInstance.getWritableDatabase();
        final String query="DELETE FROM " + TRACKS_TABLE_NAME + " WHERE "+SONG_ID+" = "+id.toString()+" AND "+TRACKS_ID+"="+track_id;
        db.execSQL(query);
            isDelete=true;
}catch (Exception e){

        }

        return isDelete;
    }

    /**
     * Creates a playlist only when no row has exactly this name, and returns false for a name
     * already taken. SQLite's default = comparison is case-sensitive, so two names that differ
     * only in case are both created.
     */
    public boolean insertPlayList(String name){

        SQLiteDatabase db = sInstance.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + PLAYLIST_TABLE + " where " +
                PLAYLIST_NAME + "=?", new String[]{String.valueOf(name)});
        if (res.getCount() > 0) {
            res.close();
            return false;
        }
        res.close();
        db = sInstance.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PLAYLIST_NAME, name);
        db.insert(PLAYLIST_TABLE, null, contentValues);

        return true;
    }

    /**
     * Returns the _id of the first playlist with this name, or 0 when none matches; AUTOINCREMENT
     * ids start at 1, so 0 never names a real playlist.
     */
    public int getPlayListId(String name){

        SQLiteDatabase db = sInstance.getReadableDatabase();
        int id=0;
        Cursor res = db.rawQuery("select * from " + PLAYLIST_TABLE + " where " +
                PLAYLIST_NAME + "=?", new String[]{String.valueOf(name)});
        if (res.getCount() > 0) {
            res.moveToFirst();
            id=Integer.parseInt(res.getString(res.getColumnIndex(DBHelper.ID)));
            res.close();
        }else {
            res.close();
        }

        return id;
    }



    /**
     * Returns an open cursor over the playlist_song row with this _id; the caller must close it.
     */
    public Cursor getData(int id) {
        SQLiteDatabase db = sInstance.getReadableDatabase();
        return db.rawQuery("select * from " + TRACKS_TABLE_NAME + " where " + ID + "=" + id + "", null);
    }

    /**
     * Counts song rows across all playlists, so a song that is in two playlists counts twice.
     */
    public int numberOfRows() {
        SQLiteDatabase db = sInstance.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, TRACKS_TABLE_NAME);
    }

    /**
     * Removes the song from playlist 1 only, matching on song_id whatever its trackID.
     */
    public void deleteSong (Integer id) {
        SQLiteDatabase db = sInstance.getWritableDatabase();
        final String query="DELETE FROM " + TRACKS_TABLE_NAME + " WHERE "+SONG_ID+" = "+id.toString()+" AND "+PLAYLIST_ID+"=1";
        db.execSQL(query);
    }
    /**
     * Removes every row with this song_id from the given playlist, whatever its trackID.
     */
    public void deleteSong (Integer id ,Integer playlist_id) {
        SQLiteDatabase db = sInstance.getWritableDatabase();
        final String query="DELETE FROM " + TRACKS_TABLE_NAME + " WHERE "+SONG_ID+" = "+id.toString()+" AND "+PLAYLIST_ID+"="+playlist_id;
        db.execSQL(query);
    }

    /**
     * Reads every playlist_song row into TrackListData, so a song in several playlists appears
     * once per playlist. Integer.parseInt needs song_id and trackID to be non-NULL; rows written
     * by insertSongs always set both.
     */
    public ArrayList getAllSongs() {
        final ArrayList<TrackListData> track_list_data= new ArrayList<TrackListData>();

        SQLiteDatabase db = sInstance.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TRACKS_TABLE_NAME, null);

        // moveToFirst is false on an empty table, which leaves the returned list empty.
        if (res.moveToFirst()) {
            do {  track_list_data.add(new TrackListData(Integer.parseInt(res.getString(res.getColumnIndex(DBHelper.SONG_ID))),
                    Integer.parseInt(res.getString(res.getColumnIndex(DBHelper.TRACKS_ID))),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_TITLE)),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_ARTIST)),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_ALBUM)),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_PATH)),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_DURATION)),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_EXTENSION)),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_TRACK_URI))));

            } while (res.moveToNext());
        }
        res.close();




        return track_list_data;
    }

    /**
     * Returns one playlist's songs. It also refills songTitles in the same order, so getSongTitles
     * reflects only the latest call.
     */
    public ArrayList<TrackListData> getPlaylistSongs(int id) {
        // Created on first use, so getSongTitles returns null until this method has run once.
        if(songTitles == null)
            songTitles = new ArrayList<String>();
        songTitles.clear();
        final ArrayList<TrackListData> track_list_data= new ArrayList<TrackListData>();

        SQLiteDatabase db = sInstance.getReadableDatabase();
        // The query has no ORDER BY, so rows come in whatever order SQLite returns; both lists
        // follow that same cursor order.
        Cursor res = db.rawQuery("select * from " + TRACKS_TABLE_NAME +" where "+PLAYLIST_ID+"="+id, null);

        if (res.moveToFirst()) {
            do {  track_list_data.add(new TrackListData(Integer.parseInt(res.getString(res.getColumnIndex(DBHelper.SONG_ID))),
                    Integer.parseInt(res.getString(res.getColumnIndex(DBHelper.TRACKS_ID))),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_TITLE)),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_ARTIST)),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_ALBUM)),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_PATH)),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_DURATION)),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_EXTENSION)),
                    res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_TRACK_URI))));
                songTitles.add(res.getString(res.getColumnIndex(DBHelper.TRACKS_COLUMN_TITLE)));
            } while (res.moveToNext());
        }
        res.close();
        return track_list_data;
    }

    /**
     * True when playlist pid already has a row with song id sid and track id tid; insertSongs and
     * insertAlbumSongs use it to skip duplicates.
     */
    public boolean contains(int pid,int sid,int tid) {
        SQLiteDatabase db = sInstance.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TRACKS_TABLE_NAME + " where playlist_id="+pid+" and "+TRACKS_ID+"="+tid+" and song_id="+sid+"", null);
        boolean found = res != null && res.getCount() > 0;
        res.close();
        return found;
    }

    /**
     * Returns the live list, not a copy: the next getPlaylistSongs call clears and refills this
     * same object.
     */
    public ArrayList<String> getSongTitles() {
        return songTitles;
    }

    /**
     * Lists every playlist as an id and a name; an empty table gives an empty list, because the
     * second moveToFirst is then false.
     */
    public ArrayList<PlaylistListData> getAllPlayList() {
        SQLiteDatabase db = sInstance.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + PLAYLIST_TABLE, null);
        res.moveToFirst();
        final ArrayList<PlaylistListData> playlists = new ArrayList<PlaylistListData>();

        if (res.moveToFirst()) {
            do {  playlists.add(new PlaylistListData(Integer.parseInt(res.getString(res.getColumnIndex(DBHelper.ID))),
                    res.getString(res.getColumnIndex(DBHelper.PLAYLIST_NAME))));
            } while (res.moveToNext());
        }
        res.close();

        return playlists;
    }

    /**
     * Playlist 1 is never deleted here. For any other id, the playlist row is deleted first and
     * then all of its song rows, as two separate statements.
     */
    public void deletePlaylist (int pId)
    {
        if(pId!=1){
        SQLiteDatabase db = sInstance.getWritableDatabase();
        final String query="DELETE FROM " + PLAYLIST_TABLE + " WHERE "+ID+" = "+String.valueOf(pId);
        db.execSQL(query);
        final String querySong="DELETE FROM " + TRACKS_TABLE_NAME + " WHERE "+PLAYLIST_ID+" = "+String.valueOf(pId);
        db.execSQL(querySong);}
    }

}
