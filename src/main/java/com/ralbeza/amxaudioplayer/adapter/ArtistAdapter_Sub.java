/*
 * Shows artists in a list where each row has a collapsible action panel for playing all of the
 * artist's songs, adding them to a playlist, or deleting them. Each action first reads the
 * artist's tracks from MediaStore through loadSelectedArtist. Play calls it on the UI thread,
 * while TrackInsert and ArtistTrackDelete call it inside AsyncTasks. The backing list
 * artist_list_data_sub and expandedItemPos together keep track of which single row is open.
 * PrepairList fills _listDataHeader for the add-to-playlist dialog, and DatabaseLoad fills the
 * favorites map once at construction. The context must be an Activity, and for playback it must be
 * a PlayerLibraryMainActivity, because both are cast without checks.
 */
package com.ralbeza.amxaudioplayer.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.amxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.amxaudioplayer.objects.ArtistModel;
import com.ralbeza.amxaudioplayer.objects.PlaylistListData;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.DBHelper;
import com.ralbeza.amxaudioplayer.util.PlayerPref;
import com.ralbeza.amxaudioplayer.util.RoundRectCornerImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Array adapter over ArtistModel rows, each inflated from rowitem_artistlist_main and bound
 * through a ViewHolder kept in the row view's tag.
 */
public class ArtistAdapter_Sub extends ArrayAdapter<ArtistModel> {

    /**
     * Same list instance handed to the superclass, so the set and remove calls made here change
     * what the adapter shows once notifyDataSetChanged runs.
     */
    private ArrayList<ArtistModel> artist_list_data_sub;
    private Context _context;
    boolean isCheck = false;
    PlayerPref playerPref;
    FragmentManager fm;
    public static TrackListData addToPlayList = null;
    String key;
    TrackListData td;
    LayoutInflater mInflater = null;
    /**
     * Song ids of playlist 1, stored as strings mapped to true; DatabaseLoad fills it after
     * construction.
     */
    private HashMap<String, Boolean> FavlistMapBoolean_current
            = new HashMap<String, Boolean>();

    DialogistAdapter dialogistAdapter = null;
    /**
     * Index of the one row whose action panel is open, or -1 when none is; the liMore handler
     * reads and updates it, and a delete resets it.
     */
    int expandedItemPos = -1;
    /**
     * Playlists from the database minus the first entry; positions in the dialog list index
     * straight into it, because PrepairList gives this same list to DialogistAdapter.
     */
    private ArrayList<PlaylistListData> _listDataHeader;
    private ArrayList<TrackListData> fav_list_data;
    LinearLayout liRingtone, liMore, liDelete, liAddSongs, liRename;
    ListView listDialog;
    TextView tvChoose, tvAddFav, tvNewPlayList;
    EditText etPlaylistName;
    Button btOk, btCancel;

    /**
     * Gets the FragmentManager by casting the context to Activity, so any other Context fails
     * here; the favorites load started below finishes later on the UI thread.
     */
    public ArtistAdapter_Sub(Context context, int resource, ArrayList<ArtistModel>
            objects) {
        super(context, resource, objects);
        artist_list_data_sub = objects;
        _context = context;
        playerPref = new PlayerPref(_context);
        new DatabaseLoad(_context).execute();
        fm = ((Activity) _context).getFragmentManager();
    }


    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Reuses the holder from a recycled view and rebinds name, song count and panel visibility on
     * every call. The listeners are attached again each time so that their captured position and
     * modal belong to the row being shown now.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            holder.position = position;
            mInflater = (LayoutInflater) _context.getSystemService(_context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.rowitem_artistlist_main, null);
            holder.tv = (TextView) convertView.findViewById(R.id.text_artist_title);
            holder.tv.setTypeface(Typeface.createFromAsset(_context.getAssets(), "Roboto-Light.ttf"));
            holder.text_artist_songs = (TextView) convertView.findViewById(R.id.text_artist_songs);
            holder.text_artist_songs.setTypeface(Typeface.createFromAsset(_context.getAssets(), "Roboto-Light.ttf"));
            holder.imgView = (RoundRectCornerImageView) convertView.findViewById(R.id.image_artist);
            holder.liAddSongs = (LinearLayout) convertView.findViewById(R.id.liAddSongs);
            holder.liPlay = (LinearLayout) convertView.findViewById(R.id.liPlay);
            holder.liDelete = (LinearLayout) convertView.findViewById(R.id.liDelete);
            holder.liMore = (LinearLayout) convertView.findViewById(R.id.liMore);
            holder.imgMoreArtist = (ImageView) convertView.findViewById(R.id.imgMoreArtist);
            holder.liViewListArtist = (LinearLayout) convertView.findViewById(R.id.liViewListArtist);
            // Hidden when the view is created; the isCollasped branch below sets the real state on
            // every bind, which matters because a recycled view keeps the visibility of its
            // previous row.
            holder.liViewListArtist.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The model is fetched by position at bind time; the listeners below capture this exact
        // object.
        final ArtistModel modal = artist_list_data_sub.get(position);

        // A name equal to "<unknown>", ignoring case, is displayed as "Unknown Artist"; every
        // other name is shown as stored.
        if (modal.getArtistName().equalsIgnoreCase("<unknown>")) {
            holder.tv.setText("Unknown Artist");
        } else {
            holder.tv.setText(modal.getArtistName());
        }
        holder.text_artist_songs.setText(modal.getNo_of_songs());


        // isCollasped() being true means the action panel is shown.
        if (modal.isCollasped()) {

            holder.liViewListArtist.setVisibility(View.VISIBLE);

        } else {

            holder.liViewListArtist.setVisibility(View.GONE);

        }

        // Only one row can be expanded at a time
        holder.liMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // A tap on the open row closes it and clears expandedItemPos. Otherwise the row
                // recorded in expandedItemPos is closed first and this one opened; for example,
                // with row 2 open, tapping row 5 closes 2, opens 5 and sets expandedItemPos to 5.
                if (modal.isCollasped()) {

                    modal.setIsCollasped(false);
                    artist_list_data_sub.set(position, modal);
                    expandedItemPos = -1;

                } else {
                    if (expandedItemPos != -1) {

                        ArtistModel oldModal = artist_list_data_sub.get(expandedItemPos);
                        oldModal.setIsCollasped(false);
                        artist_list_data_sub.set(expandedItemPos, oldModal);
                    }
                    modal.setIsCollasped(true);
                    artist_list_data_sub.set(position, modal);
                    expandedItemPos = position;
                }

                // Rebinds every visible row, so the row that was closed elsewhere in the list also
                // hides its panel.
                notifyDataSetChanged();

            }
        });

        // Final copy of the holder so the anonymous listeners and the thread below can reach its
        // views.
        final ViewHolder finalHolder = holder;


        holder.liAddSongs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                artist_list_data_sub.get(position);

                // Opens the add-to-playlist dialog, then closes this row through the model and the
                // view directly, without calling notifyDataSetChanged.
                customDialogShow(position);
                modal.setIsCollasped(false);
                finalHolder.liViewListArtist.setVisibility(View.GONE);
            }
        });

        holder.liDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Deletion goes through a confirmation dialog; nothing is removed until its delete
                // button is pressed.
                customDeleteDialog(position);

            }
        });

        holder.liPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The artist is looked up by position when the click happens, not when the row was
                // bound.
                ArrayList<TrackListData> trac_list_data = loadSelectedArtist(artist_list_data_sub.get(position).getArtistName());
                // loadSelectedArtist runs on the UI thread here and returns a new list. An empty
                // result shows a toast instead of starting playback; otherwise playback starts at
                // index 0.
                if (trac_list_data.size() >= 1) {
                    ((PlayerLibraryMainActivity) _context).setTrackListData(trac_list_data, 0);
                } else {
                    Toast.makeText(_context, "No song!!!", Toast.LENGTH_LONG).show();
                }
                modal.setIsCollasped(false);

                finalHolder.liViewListArtist.setVisibility(View.GONE);

            }
        });

        // The worker thread only posts back to the UI thread, so every row ends up with the
        // no_album_art image.
        new Thread(new Runnable() {

            @Override
            public void run() {
                setImage(finalHolder.imgView);
            }
        }).start();


        return convertView;

    }

    //	Set Image of ImageView
    private void setImage(final ImageView imageView) {
        ((Activity) _context).runOnUiThread(new Runnable() {
            public void run() {
                imageView.setImageResource(R.drawable.no_album_art);

            }
        });
    }


    /**
     * Views of one row, cached in the row's tag; position is set only when the view is first
     * created and is not updated when the view is reused.
     */
    class ViewHolder {
        int position;
        TextView tv;
        RoundRectCornerImageView imgView;
        LinearLayout liAddSongs, liPlay, liDelete, liMore, liViewListArtist;
        TextView text_artist_songs;
        ImageView imgMoreArtist;
    }

    /**
     * Confirmation dialog for deleting the artist at delPosition; the cancel button only dismisses
     * the dialog.
     */
    public void customDeleteDialog(final int delPosition) {

        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_delete_song_dialog);
        final TextView text_Delete_dialog = (TextView) dialog.findViewById(R.id.text_Delete_dialog);
        text_Delete_dialog.setTypeface(Typeface.createFromAsset(_context.getAssets(), "calibri.ttf"));
        text_Delete_dialog.setText("Do you really want to delete this Artist from the list ?");
        Button btnDeleteSong = (Button) dialog.findViewById(R.id.btnDeleteSong);
        Button btnDeleteCancel = (Button) dialog.findViewById(R.id.btnDeleteCancel);

        btnDeleteSong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                deleteArtist(delPosition);
                dialog.dismiss();
            }
        });
        btnDeleteCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Reads the artist name for the background delete before removing the entry, because the
     * removal shifts later indexes. The row disappears at once, while the media and file deletion
     * continues in ArtistTrackDelete. Any exception here, such as a stale index, is printed and
     * swallowed.
     */
    private void deleteArtist(int delPosition) {

        try {
            new ArtistTrackDelete(_context, artist_list_data_sub.get(delPosition).getArtistName()).execute();
            artist_list_data_sub.remove(delPosition);
            // Cleared because removal shifts indexes, so the stored position could point at a
            // different row.
            expandedItemPos = -1;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add-to-playlist chooser with three paths: "new playlist" opens customPlayDialog, a list item
     * inserts into that playlist's id, and the favorites entry inserts into id 1. The dialog is
     * shown right away, and the list fills once PrepairList finishes.
     */
    public void customDialogShow(final int favPosition) {
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_to_new);
        listDialog = (ListView) dialog.findViewById(R.id.listDialog);
        tvChoose = (TextView) dialog.findViewById(R.id.tvChoose);
        tvChoose.setTypeface(Typeface.createFromAsset(_context.getAssets(), "Roboto-Light.ttf"));
        tvAddFav = (TextView) dialog.findViewById(R.id.tvfavList);
        tvAddFav.setTypeface(Typeface.createFromAsset(_context.getAssets(), "Roboto-Light.ttf"));
        tvNewPlayList = (TextView) dialog.findViewById(R.id.tvNewPlayList);
        tvNewPlayList.setTypeface(Typeface.createFromAsset(_context.getAssets(), "Roboto-Light.ttf"));


        tvNewPlayList.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                customPlayDialog(favPosition);
                dialog.dismiss();
            }
        });

        listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Playlist id and name come from _listDataHeader at the tapped index, and the
                // artist from favPosition captured when the dialog opened.
                new TrackInsert(_context, _listDataHeader.get(position).getId(), artist_list_data_sub.get(favPosition).getArtistName(), _listDataHeader.get(position).getName()).execute();

                dialog.dismiss();
            }
        });
        tvAddFav.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Log.e("PlayListId==>", "1");

                // Playlist id 1 is the favorites list
                new TrackInsert(_context, 1, artist_list_data_sub.get(favPosition).getArtistName(), "Favorite").execute();

                dialog.dismiss();
            }
        });

        // Loads playlists off the UI thread; its onPostExecute attaches the adapter to listDialog.
        new PrepairList().execute();


        dialog.show();
    }

    /**
     * Creates a playlist named by the user and adds the artist's tracks to it. An empty name does
     * nothing, and a name already in use shows a toast and keeps the dialog open. Otherwise the
     * new id is looked up by name; an id of 0 skips the insert but still dismisses the dialog.
     */
    public void customPlayDialog(final int position) {
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_playlist_dialog);
        etPlaylistName = (EditText) dialog.findViewById(R.id.etPlaylistName);
        etPlaylistName.setTypeface(Typeface.createFromAsset(_context.getAssets(), "Roboto-Light.ttf"));
        Button btOk = (Button) dialog.findViewById(R.id.btOk);
        btOk.setTypeface(Typeface.createFromAsset(_context.getAssets(), "Roboto-Light.ttf"));
        btCancel = (Button) dialog.findViewById(R.id.btCancel);
        btCancel.setTypeface(Typeface.createFromAsset(_context.getAssets(), "Roboto-Light.ttf"));
        btOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (etPlaylistName.getText().length() > 0) {
                    DBHelper mydb = DBHelper.getInstance(_context);
                    boolean result = mydb.insertPlayList(etPlaylistName.getText().toString());
                    if (!result) {
                        Toast.makeText(_context, "This Playlist Already existed.", Toast.LENGTH_SHORT).show();
                    } else {
                        // insertPlayList only reports success, so the new playlist's id has to be
                        // fetched again by name.
                        int _id = mydb.getPlayListId(etPlaylistName.getText().toString());
                        if (_id != 0) {
                            new TrackInsert(_context, _id, artist_list_data_sub.get(position).getArtistName(), etPlaylistName.getText().toString()).execute();
                        }
                        dialog.dismiss();
                    }
                }
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Runs on the PrepairList background thread and replaces _listDataHeader with a fresh list
     * from DBHelper.
     */
    public void prepairPlaylist() {
        DBHelper mydb = DBHelper.getInstance(_context);
        _listDataHeader = mydb.getAllPlayList();
        // Drop the first entry (favorites), which has its own button
        _listDataHeader.remove(0);

    }

    public void setTrackData(TrackListData td) {
        this.td = td;
    }

    /**
     * Queries MediaStore for songs whose ARTIST equals recd_artist exactly, ordered by title. Each
     * row with a duration is turned into a TrackListData unless the clip is short. An exception on
     * a row drops only that row.
     */
    private ArrayList<TrackListData> loadSelectedArtist(String recd_artist) {

        // Play, TrackInsert and ArtistTrackDelete call this on different threads, so each call
        // fills and returns its own list.
        ArrayList<TrackListData> trac_list_data = new ArrayList<TrackListData>();

        int temp_id, temp_album_id;
        String temp_title, temp_artist, temp_album, temp_path, temp_duration, temp_extension, temp_albumArtUri;
        long temp_dur, second, minute, hour;


        String[] column_songs = {

                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };

        // The artist name is bound through the "?" placeholder, so quotes or other SQL characters
        // in a name need no escaping.
        String where = MediaStore.Audio.Media.ARTIST + "=?";
        String whereVal[] = {recd_artist};

        String orderBy = MediaStore.Audio.Media.TITLE;


        Cursor cursor_songs = _context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, column_songs, where, whereVal, orderBy);


        // An empty result makes moveToFirst false, so the method returns an empty list.
        if (cursor_songs.moveToFirst()) {
            do {


                try {

                    if (cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.Media.DURATION)) != null) {
                        temp_dur = Long.parseLong(cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                        temp_id = cursor_songs.getInt(cursor_songs.getColumnIndex(MediaStore.Audio.Media._ID));
                        temp_album_id = cursor_songs.getInt(cursor_songs.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        temp_title = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        temp_artist = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        temp_album = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        temp_path = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.Media.DATA));


                        // Example: 185000 ms gives second = 185 % 60 = 5 and minute = 3, shown as
                        // "03:05". From one hour on the hour leads, so 3725000 ms (1 h 2 min 5 s)
                        // is shown as "01:02:05".
                        second = (temp_dur / 1000) % 60;
                        minute = (temp_dur / (1000 * 60)) % 60;
                        // Hours wrap at 24, so 90000000 ms (25 h) gives hour 1 and shows as
                        // "01:00:00".
                        hour = (temp_dur / (1000 * 60 * 60)) % 24;
                        temp_duration = hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second)
                                : String.format("%02d:%02d", minute, second);
                        // Keeps the dot, so "/music/song.mp3" gives ".mp3"; a path with no dot
                        // makes substring(-1) throw, and the catch below drops that row.
                        temp_extension = temp_path.substring(temp_path.lastIndexOf("."));


                        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                        Uri uri = ContentUris.withAppendedId(sArtworkUri, temp_album_id);
                        temp_albumArtUri = uri.toString();


                        // Skip very short clips
                        if (second > 10 || minute >= 1) {
                            trac_list_data.add(new TrackListData(
                                    temp_id, temp_album_id, temp_title, temp_artist, temp_album, temp_path, temp_duration, temp_extension, temp_albumArtUri));
                        }
                    }
                } catch (Exception e) {
                }
            }
            while (cursor_songs.moveToNext());
        }
        // Closed after the loop finishes; the list returned belongs only to this call.
        cursor_songs.close();
        return trac_list_data;
    }


    /**
     * Loads playlists on a background thread, then binds DialogistAdapter on the UI thread to
     * listDialog, which refers to the most recently opened chooser dialog.
     */
    private class PrepairList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            prepairPlaylist();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialogistAdapter = new DialogistAdapter(_context, _listDataHeader);
            listDialog.setAdapter(dialogistAdapter);

        }
    }

    /**
     * Adds all of an artist's tracks to one playlist in the background, counting the inserts that
     * report success, then shows a toast with the result.
     */
    public class TrackInsert extends AsyncTask<Void, Void, Void> {


        private Context context;

        private DBHelper mydb;
        String artistName;
        int playlistid;
        String playlistName;
        int count=0;

        public TrackInsert(Context cnxt, int playlistid, String artistName, String playlistname) {
            this.artistName = artistName;
            this.playlistid = playlistid;
            this.context = cnxt;
            this.playlistName = playlistname;

            mydb = DBHelper.getInstance(context);
        }


        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<TrackListData> trac_list_data = loadSelectedArtist(artistName);


            for (TrackListData modal : trac_list_data) {

                // Each track is inserted on its own; a false return leaves count unchanged, and
                // the loop goes on with the next track.
                boolean inserted = mydb.insertAlbumSongs(modal.getSong_id(),
                        modal.getAlbum_id(),
                        playlistid,
                        modal.getTitle(),
                        modal.getAlbum(),
                        modal.getArtist(),
                        modal.getPath(),
                        modal.getDuration(),
                        modal.getExtension(),
                        modal.getAlbumArt());

               if(inserted)
               {
                   count = count+1;
               }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String msg;
            // Zero successful inserts gives the "Already been added" message; three, for example,
            // gives "3 song added to Favorite".
            if (count == 0) {
                msg = "Already been added "+playlistName;
            } else {
                msg = count + " song added to "+playlistName;
            }
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Loads the songs of playlist 1 in the background and, on the UI thread, records their ids in
     * FavlistMapBoolean_current before redrawing the list.
     */
    public class DatabaseLoad extends AsyncTask<Void, Void, ArrayList<TrackListData>> {

        private DBHelper mydb;
        Context context;

        public DatabaseLoad(Context cnxt) {
            this.context = cnxt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The DBHelper instance is fetched on the UI thread before doInBackground runs.
            mydb = DBHelper.getInstance(context);
        }

        @Override
        protected ArrayList<TrackListData> doInBackground(Void... params) {
            return mydb.getPlaylistSongs(1);
        }

        @Override
        protected void onPostExecute(ArrayList<TrackListData> trackListDatas) {
            super.onPostExecute(trackListDatas);
            fav_list_data = trackListDatas;
            if (fav_list_data.size() >= 1) {
                for (TrackListData c : fav_list_data) {
                    // Keys are song ids turned into strings, so id 42 is stored as "42".
                    FavlistMapBoolean_current.put("" + c.getSong_id(), true);
                }

            }
            notifyDataSetChanged();
        }
    }

    /**
     * For each track of the artist, deletes the MediaStore row and the file on disk, removes the
     * song through DBHelper, and drops it from the player service's static track list; the toast
     * reports whether any file was deleted.
     */
    private class ArtistTrackDelete extends AsyncTask<Void, Void, Void> {

        int count = 0;
        String artistName;
        Context context;
        private DBHelper mydb;


        public ArtistTrackDelete(Context cnxt, String artistName) {
           this.artistName=artistName;
            this.context=cnxt;


            mydb = DBHelper.getInstance(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The track list is read once, before the loop deletes the MediaStore rows it came
            // from, so the loop works from that earlier list.
            ArrayList<TrackListData> trac_list_data = loadSelectedArtist(artistName);
            for(TrackListData modal : trac_list_data) {
                int song_id = modal.getSong_id();
                // The numeric id is placed into the selection string directly, so no selection
                // arguments are passed.
                _context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + " =" + song_id, null);
                String deletedPath = modal.getPath();
                boolean deleted = false;
                File file = new File(deletedPath);
                if(file.exists()) {
                    deleted = file.delete();
                }
                try {
                    // Exceptions from the database delete are ignored so that one failing track
                    // does not stop the rest.
                    mydb.deleteSong(modal.getSong_id(), modal.getAlbum_id(), 0);
                } catch (Exception e) {
                }

                try {
                    // SDK levels above KITKAT use AudioPlayerService's list, and lower levels use
                    // AudioPlayerServiceBelowLevel's; any exception here is ignored.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (AudioPlayerService.tracks.contains(modal)) {
                            AudioPlayerService.tracks.remove(modal);
                        }
                    } else {
                        if (AudioPlayerServiceBelowLevel.tracks.contains(modal)) {
                            AudioPlayerServiceBelowLevel.tracks.remove(modal);
                        }
                    }
                }catch (Exception e)
                {
                }

                // Only file deletions are counted. An artist whose three files are already missing
                // still loses its MediaStore and database rows, but count stays 0, so the toast
                // reads "No artist deleted".
                if(deleted)
                {
                    count = count+1;
                }


            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            String msg;
            if (count == 0) {
                msg = "No artist deleted";
            } else {
                msg = "Artist has deleted";
            }
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

        }
    }


}
