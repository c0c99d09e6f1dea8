/*
 * Shows a list of albums, each row with its title, its song count and cover art that is decoded
 * off the UI thread, plus a collapsible action panel to play the album, add it to a playlist or
 * delete it. The panel's open or closed state lives on each AlbumListData, and expandedItemPos
 * remembers the single open row. Every action turns an album title into tracks through
 * loadSelectedAlbum, which queries MediaStore by album name. Play hands the list to
 * playerMainActivity, add opens dialogs that end in TrackInsert, and delete confirms and then runs
 * AlbumTrackDelete. The add dialog's playlist list is filled by PrepairList, whose onPostExecute
 * attaches the adapter to the dialog's ListView.
 */
package com.ralbeza.amxaudioplayer.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.amxaudioplayer.objects.AlbumListData;
import com.ralbeza.amxaudioplayer.objects.PlaylistListData;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.playerMainActivity;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.Constant;
import com.ralbeza.amxaudioplayer.util.DBHelper;
import com.ralbeza.amxaudioplayer.util.RoundRectCornerImageView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Array adapter over AlbumListData rows; the list given to the constructor is both passed to the
 * superclass and kept in album_list_data_sub, so removals and sets on that field, followed by
 * notifyDataSetChanged, change what the list shows.
 */
public class AlbumAdapter_Sub extends ArrayAdapter<AlbumListData> {

    /**
     * Same list object the superclass holds; positions passed to click listeners and dialogs index
     * into it.
     */
    private List<AlbumListData> album_list_data_sub;
    /**
     * Used for inflating rows, loading fonts from assets, querying the content resolver, building
     * dialogs and starting the player activity.
     */
    private Context _context;

    public AlbumAdapter_Sub(Context context, int textViewResourceId,
                            ArrayList<AlbumListData> props) {
        super(context, textViewResourceId, props);
        album_list_data_sub = props;
        _context = context;

    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position);
    }


    /**
     * Dialog widgets held in fields are reassigned each time a dialog is built, so they always
     * refer to the most recently shown dialog.
     */
    Button btOk, btCancel;
    EditText etPlaylistName;
    TrackListData td;
    String key;
    boolean isCheck = false;
    /**
     * Set by customDialogShow and read later by PrepairList.onPostExecute, which attaches the
     * playlist adapter to it.
     */
    ListView listDialog;
    TextView tvNewPlayList, tvAddFav, tvChoose;
    public static TrackListData addToPlayList = null;
    ArrayList<TrackListData> fav_list_data;
    LayoutInflater mInflater = null;
    /**
     * Filled by DatabaseLoad with the song ids of playlist 1 as string keys, for example id 42
     * becomes "42" mapped to true.
     */
    private HashMap<String,Boolean> FavlistMapBoolean_current= new HashMap<String,Boolean>();

    /**
     * View-holder binding: a new row is inflated and its children looked up once, with the holder
     * stored as the view's tag, while a recycled row reuses its tag; after that every bind resets
     * texts, art, panel visibility and click listeners for this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            // The inflater is fetched from the system service whenever a new row has to be
            // inflated.
            mInflater = ((LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            convertView = mInflater.inflate(R.layout.rowitem_albumlist_main,
                    null);
            holder.text_album_title = (TextView) convertView
                    .findViewById(R.id.text_album_title);

            // The typeface is created from the asset file again for each inflated row, once for
            // the title and once for the song count.
            holder.text_album_title.setTypeface(Typeface
                    .createFromAsset(_context.getAssets(), "Roboto-Light.ttf"));
            holder.text_album_songs = (TextView) convertView
                    .findViewById(R.id.text_album_songs);
            holder.text_album_songs.setTypeface(Typeface
                    .createFromAsset(_context.getAssets(), "Roboto-Light.ttf"));
            holder.liMoreAlbum = (LinearLayout) convertView
                    .findViewById(R.id.liMoreAlbum);

            holder.liViewListAlbum = (LinearLayout) convertView
                    .findViewById(R.id.liViewListAlbum);
            holder.liPlayAlbum = (LinearLayout) convertView
                    .findViewById(R.id.liPlayAlbum);
            holder.liAddSongsAlbum = (LinearLayout) convertView
                    .findViewById(R.id.liAddSongsAlbum);
            holder.liDeleteAlbum = (LinearLayout) convertView
                    .findViewById(R.id.liDeleteAlbum);

            // Hidden as a default; the bind below sets the real visibility from the row's model.
            holder.liViewListAlbum.setVisibility(View.GONE);

            holder.imgView = (RoundRectCornerImageView) convertView
                    .findViewById(R.id.image_album_art);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder finalHolder = holder;

        // The model and position are captured by the listeners below, so each click acts on the
        // album this row showed when it was last bound.
        final AlbumListData modal = album_list_data_sub.get(position);
        // ImageDetail is the single parameter for createBitmap, carrying the album id and the
        // target view together.
        ImageDetail img = new ImageDetail();
        img.setId(modal.getId());
        img.setIv(holder.imgView);
        // A new decode starts on every bind. The view is tagged with the album it now shows, so a
        // slow task whose view has since been reused leaves that view alone.
        holder.imgView.setTag(modal.getId());
        // execute() queues the decode on AsyncTask's shared executor, so decodes started while
        // scrolling run one after another.
        new createBitmap().execute(img);
        holder.text_album_title.setText(modal.getAlbum_title());
        holder.text_album_songs.setText(modal.getNo_of_songs());

        // Visibility comes from the model on every bind, so a recycled view does not keep the
        // panel state of the row it showed before.
        if (modal.isCollasped()) {
            holder.liViewListAlbum.setVisibility(View.VISIBLE);
        } else {
            holder.liViewListAlbum.setVisibility(View.GONE);
        }

        // Accordion toggle: with row 2 open, tapping row 5's button clears row 2's flag, sets row
        // 5's, stores expandedItemPos = 5 and redraws both; tapping row 5 again closes it and
        // stores -1.
        holder.liMoreAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (modal.isCollasped()) {
                    modal.setIsCollasped(false);
                    // The list already holds this same object, so set replaces the entry with
                    // itself.
                    album_list_data_sub.set(position, modal);
                    expandedItemPos = -1;

                } else {
                    // -1 means no panel is open, so there is nothing to close first.
                    if (expandedItemPos != -1) {
                        AlbumListData oldModal = album_list_data_sub
                                .get(expandedItemPos);
                        oldModal.setIsCollasped(false);
                        album_list_data_sub.set(expandedItemPos, oldModal);

                    }
                    modal.setIsCollasped(true);
                    album_list_data_sub.set(position, modal);
                    expandedItemPos = position;
                }
                // The flags only take effect when getView runs again for the affected rows.
                notifyDataSetChanged();

            }
        });

        holder.liPlayAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The MediaStore query runs on the UI thread inside the click handler.
                ArrayList<TrackListData> track_list_data = loadSelectedAlbum(album_list_data_sub.get(position).getAlbum_title());
                // An album with no matching media rows, or whose rows were all skipped, shows a
                // toast instead of starting the player.
                if(track_list_data.size()>0){
                    Intent intentProjectMain = new Intent(_context, playerMainActivity.class);
                    intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The player gets the whole album as the song list, starts at index 0, and is
                    // told it was not opened from the service.
                    intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, track_list_data);
                    intentProjectMain.putExtra(Constant.FROM_SERVICE,false);
                    intentProjectMain.putExtra(Constant.SONG_POSITION, 0);
                    _context.startActivity(intentProjectMain);

                }else{
                    Toast.makeText(_context,"No Album!!!",Toast.LENGTH_LONG).show();
                }
                // Collapses this row's panel in place by hiding the view directly, without a list
                // redraw.
                modal.setIsCollasped(false);
                finalHolder.liViewListAlbum.setVisibility(View.GONE);
            }
        });
        holder.liAddSongsAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The position is passed on so the dialogs can read the album title when the user
                // picks a target.
                customDialogShow(position);
                modal.setIsCollasped(false);
                finalHolder.liViewListAlbum.setVisibility(View.GONE);
            }
        });
        holder.liDeleteAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Only asks for confirmation here; the row is removed from the list if the user
                // confirms.
                customDeleteDialog(position);
                finalHolder.liViewListAlbum.setVisibility(View.GONE);
            }
        });

        return convertView;
    }

    /**
     * Confirmation dialog for removing an album; confirming starts the background delete, then
     * drops the row from the list and redraws, and cancelling only closes the dialog.
     */
    public void customDeleteDialog(final int delPosition) {

        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_delete_song_dialog);

        TextView text_Delete_dialog = (TextView) dialog
                .findViewById(R.id.text_Delete_dialog);
        text_Delete_dialog.setTypeface(Typeface.createFromAsset(
                _context.getAssets(), "Roboto-Light.ttf"));

        text_Delete_dialog
                .setText("Do you really want to delete this Album from the list ?");

        Button btnDeleteSong = (Button) dialog.findViewById(R.id.btnDeleteSong);
        Button btnDeleteCancel = (Button) dialog
                .findViewById(R.id.btnDeleteCancel);

        btnDeleteSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is read before remove on the next line; reversed, the index would
                // point at the following album and that album's tracks would be deleted.
                new AlbumTrackDelete(_context,album_list_data_sub.get(delPosition).getAlbum_title()).execute();
                album_list_data_sub.remove(delPosition);
                // Every row after the removed one moves up by one, so a stored index could name a
                // different album; it is reset to "none open".
                expandedItemPos = -1;
                notifyDataSetChanged();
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
     * Add-to-playlist dialog with three exits: a new playlist leads to customPlayDialog, a list
     * item inserts into that playlist's id and name, and the favourites entry inserts into
     * playlist id 1 under the name "Favorite".
     */
    public void customDialogShow(final int favPosition) {

        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_to_new);
        // Stored in a field so PrepairList can set its adapter once the playlists are loaded.
        listDialog = (ListView) dialog.findViewById(R.id.listDialog);
        tvChoose = (TextView) dialog.findViewById(R.id.tvChoose);
        tvChoose.setTypeface(Typeface.createFromAsset(_context.getAssets(),
                "Roboto-Light.ttf"));
        tvAddFav = (TextView) dialog.findViewById(R.id.tvfavList);
        tvAddFav.setTypeface(Typeface.createFromAsset(_context.getAssets(),
                "Roboto-Light.ttf"));
        tvNewPlayList = (TextView) dialog.findViewById(R.id.tvNewPlayList);
        tvNewPlayList.setTypeface(Typeface.createFromAsset(_context.getAssets(),
                "Roboto-Light.ttf"));

        tvNewPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second dialog is shown first and then this one closes; the album position
                // goes with it.
                customPlayDialog(favPosition);
                dialog.dismiss();
            }
        });
        listDialog
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int i, long l) {

                        // Index i matches _listDataHeader because DialogistAdapter is built from
                        // that same list.
                        new TrackInsert(_context,album_list_data_sub.get(favPosition).getAlbum_title(),_listDataHeader.get(i).getId(),_listDataHeader.get(i).getName()).execute();
                        dialog.dismiss();

                    }
                });

        tvAddFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playlist id 1 is the same id that DatabaseLoad reads as the favourites list.
                new TrackInsert(_context,album_list_data_sub.get(favPosition).getAlbum_title(),1,"Favorite").execute();
                dialog.dismiss();
            }
        });

        // Started after the listeners are set; the dialog opens with an empty list until the
        // task's onPostExecute attaches the adapter.
        new PrepairList().execute();

        dialog.show();

    }

    /**
     * Creates a playlist from the typed name and then adds the album's tracks to it. An empty name
     * makes OK do nothing, and a name that insertPlayList rejects shows a toast and keeps the
     * dialog open so another name can be typed.
     */
    public void customPlayDialog(final int position) {

        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_playlist_dialog);
        // The field is read inside the OK listener, so it has to be assigned before the listener
        // can run.
        etPlaylistName = (EditText) dialog.findViewById(R.id.etPlaylistName);
        etPlaylistName.setTypeface(Typeface.createFromAsset(_context
                .getAssets(), "Roboto-Light.ttf"));
        Button btOk = (Button) dialog.findViewById(R.id.btOk);
        btOk.setTypeface(Typeface.createFromAsset(_context.getAssets(),
                "Roboto-Light.ttf"));
        btCancel = (Button) dialog.findViewById(R.id.btCancel);
        btCancel.setTypeface(Typeface.createFromAsset(_context.getAssets(),
                "Roboto-Light.ttf"));
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etPlaylistName.getText().length() > 0) {

                    DBHelper db = DBHelper.getInstance(_context);
                    boolean result=db.insertPlayList(etPlaylistName.getText().toString());
                    if(!result){
                        Toast.makeText(_context,"This Playlist Already existed.",Toast.LENGTH_SHORT).show();
                    }else{
                        // An id of 0 is treated as not found: no tracks are inserted, but the
                        // dialog still closes.
                        int _id=db.getPlayListId(etPlaylistName.getText().toString());
                        if(_id!=0){
                            new TrackInsert(_context,album_list_data_sub.get(position).getAlbum_title(),_id,etPlaylistName.getText().toString()).execute();
                        }
                        dialog.dismiss();
                    }

                }
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Caches a row's child views and is stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        RoundRectCornerImageView imgView;
        TextView text_album_title, text_album_songs, tvAddFav, tvNewPlayList;
        ImageView imgMoreArtist;
        public int position;
        LinearLayout liMoreAlbum, liViewListAlbum, liPlayAlbum,
                liAddSongsAlbum, liDeleteAlbum;

    }

    /**
     * Index of the row whose panel is open, or -1 when none is; written by the toggle and reset by
     * delete.
     */
    int expandedItemPos = -1;
    /**
     * Replaced with a new adapter every time PrepairList finishes.
     */
    DialogistAdapter dialogistAdapter = null;

    /**
     * Pairs an album id with the view its cover should go into, since AsyncTask.execute takes the
     * two as one parameter.
     */
    class ImageDetail {

        int id;
        ImageView iv;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public ImageView getIv() {
            return iv;
        }

        public void setIv(ImageView iv) {
            this.iv = iv;
        }
    }

    /**
     * Builds the MediaStore album-art content URI by appending the album id, opens it through the
     * content resolver and decodes a subsampled bitmap. An album with no art makes openInputStream
     * throw; that and any other exception are printed and the method returns null, which callers
     * turn into the placeholder image.
     */
    private Bitmap getTrackImage(long album_id) {

        Bitmap artwork = null;

        try {
            Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");

            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ContentResolver res = _context.getContentResolver();
            InputStream in = res.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A subsampled decode keeps each list thumbnail far smaller in memory than the full
            // cover.
            options.inSampleSize = 6;
            artwork = BitmapFactory.decodeStream(in, null, options);
            in.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

        return artwork;
    }

    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        private ViewHolder mHolder;
        private int mPosition;
        private long album_id;

        public ThumbnailTask(int position, ViewHolder holder, long albumid) {
            mPosition = position;
            mHolder = holder;
            album_id = albumid;

        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            return getTrackImage(album_id);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Make sure we set the correct bitmap to the correct ImageView
            // In case it has been recycled already
            if (mHolder.position == mPosition) {

                mHolder.imgView.setImageBitmap(bitmap);
                if (bitmap == null) {

                    mHolder.imgView
                            .setImageResource(R.drawable.no_album_art);
                } else {
                    mHolder.imgView.setImageBitmap(bitmap);
                }

            }
        }
    }

    /**
     * Removes the row at index from the shared list and redraws; an index out of range makes
     * remove throw IndexOutOfBoundsException.
     */
    public void deleteSongs(int id, int index){

        album_list_data_sub.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Returns a new list with the named album's tracks. Both the play click on the UI thread and
     * the insert and delete tasks in the background call this, so each caller gets its own list.
     */
    private ArrayList<TrackListData> loadSelectedAlbum(String recd_name) {
        ArrayList<TrackListData> track_list_data = new ArrayList<TrackListData>();
        String[] column_songs = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION};

        // The album name is bound as a selection argument, so titles with quotes need no escaping;
        // the match is on the exact stored name.
        String where = MediaStore.Audio.Media.ALBUM + "=?";
        String whereVal[] = {recd_name};
        String orderBy = MediaStore.Audio.Media.TITLE;

        Cursor cursor_songs = _context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                column_songs, where, whereVal, orderBy);

        // An empty result makes moveToFirst return false and the method returns an empty list.
        if (cursor_songs.moveToFirst()) {

            do {
                // Each row is parsed inside its own try: a path without a dot makes lastIndexOf
                // return -1 and substring throw, and that track is dropped while the loop goes on.
                try {
                    // Rows whose duration is null are skipped and never added.
                    if (cursor_songs.getString(cursor_songs
                            .getColumnIndex(MediaStore.Audio.Media.DURATION)) != null) {
                        long temp_dur = Long
                                .parseLong(cursor_songs.getString(cursor_songs
                                        .getColumnIndex(MediaStore.Audio.Media.DURATION)));
                        int temp_id = cursor_songs.getInt(cursor_songs
                                .getColumnIndex(MediaStore.Audio.Media._ID));
                        int temp_album_id = cursor_songs.getInt(cursor_songs
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        String temp_title = cursor_songs.getString(cursor_songs
                                .getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String temp_artist = cursor_songs.getString(cursor_songs
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String temp_album = cursor_songs.getString(cursor_songs
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        String temp_path = cursor_songs.getString(cursor_songs
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                        // Worked example: a duration of 215000 ms gives 215 s, which is 35 s and 3
                        // min, and formats as "03:35"; from one hour on the hour leads, as in
                        // "01:02:05".
                        long second = (temp_dur / 1000) % 60;
                        long minute = (temp_dur / (1000 * 60)) % 60;
                        // Hours wrap at 24, so a 25-hour recording shows as "01:00:00".
                        long hour = (temp_dur / (1000 * 60 * 60)) % 24;

                        String temp_duration = hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second)
                                : String.format("%02d:%02d", minute, second);

                        // The extension keeps its dot, so "/music/a.mp3" gives ".mp3".
                        String temp_extension = temp_path
                                .substring(temp_path.lastIndexOf("."));

                        // The art URI is built the same way as in getTrackImage and stored as a
                        // string on each track.
                        Uri sArtworkUri = Uri
                                .parse("content://media/external/audio/albumart");

                        Uri uri = ContentUris.withAppendedId(sArtworkUri,
                                temp_album_id);
                        String temp_albumArtUri = uri.toString();
                        track_list_data.add(new TrackListData(temp_id,
                                temp_album_id, temp_title, temp_artist,
                                temp_album, temp_path, temp_duration,
                                temp_extension, temp_albumArtUri));
                    }

                } catch (Exception e) {

                }

            } while (cursor_songs.moveToNext());
        }
        cursor_songs.close();
        return track_list_data;
    }

    /**
     * The target view and album id are stored in doInBackground and read in onPostExecute.
     * AsyncTask runs onPostExecute after doInBackground, on the UI thread.
     */
    private class createBitmap extends AsyncTask<ImageDetail, Void, Bitmap> {
        ImageView iv = null;
        int id;

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A view rebound to another album since this task started no longer carries this id as
            // its tag, so the result is dropped.
            if (!iv.getTag().equals(id)) {
                return;
            }
            // A null result, meaning no art or a failed decode, shows the no_album_art drawable.
            if (result != null) {
                iv.setImageBitmap(result);
            } else {
                iv.setImageResource(R.drawable.no_album_art);
            }

        }

        @Override
        protected Bitmap doInBackground(ImageDetail... params) {
            ImageDetail img = params[0];
            iv = img.getIv();
            id = img.getId();
            // The list entry's id is used as the album id in the album-art URI.
            return getTrackImage(img.getId());
        }

    }

    /**
     * Written by prepairPlaylist on a worker thread and read on the UI thread by
     * PrepairList.onPostExecute and by the dialog's item clicks.
     */
    private ArrayList<PlaylistListData> _listDataHeader;

    /**
     * Loads every playlist and drops the first element, so the dialog list starts from the second;
     * favourites are offered separately through tvAddFav. An empty result would make remove(0)
     * throw.
     */
    public void prepairPlaylist() {

        DBHelper db = DBHelper.getInstance(_context);
        _listDataHeader = db.getAllPlayList();
        _listDataHeader.remove(0);

    }

    /**
     * Reads the playlists off the UI thread, then builds DialogistAdapter on the UI thread and
     * sets it on whichever listDialog was shown last.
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

            dialogistAdapter = new DialogistAdapter(_context,
                    _listDataHeader);
            listDialog.setAdapter(dialogistAdapter);

        }
    }

    /**
     * Adds every track of the named album to a playlist: the album is queried from MediaStore in
     * the background and each track is passed to insertAlbumSongs. count holds how many calls
     * returned true, so ten tracks with four returning false toast "6 song added to" and the
     * playlist name, and zero gives the "Already been added" message.
     */
    public class TrackInsert
            extends AsyncTask<Void, Void, Void> {
        private DBHelper mydb;
        Context context;
        String albumName;int playlistid;String playlistname;
        int count=0;
        public TrackInsert(Context cnxt,String albumName,int playlistid,String playlistname) {
            this.albumName=albumName;
            context = cnxt;
            this.playlistid=playlistid;
            this.playlistname=playlistname;
            // The helper is fetched when the task is constructed, which is on the UI thread for
            // every caller in this class.
            mydb = DBHelper.getInstance(context);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<TrackListData> track_list_data = loadSelectedAlbum(albumName);
            // Logs the track count at error level on every run.
            Log.e("Album size====>>",""+track_list_data.size());
            for (TrackListData modal:track_list_data) {
                boolean inserted=mydb.insertAlbumSongs(
                        modal.getSong_id(),
                        modal.getAlbum_id(),
                        playlistid,
                        modal.getTitle(),
                        modal.getAlbum(),
                        modal.getArtist(),
                        modal.getPath(),
                        modal.getDuration(),
                        modal.getExtension(),
                        modal.getAlbumArt());


                if(inserted){
                    count++;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String msg;
            if(count==0){
                msg = "Already been added "+playlistname;
            }else{
                msg = count+" song added to "+playlistname;
            }
            Toast.makeText(context,msg,Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Deletes every track of the named album: for each one it removes the MediaStore row by id,
     * deletes the file if it exists, deletes the database record, and removes the track from the
     * player service's static list. count counts only files actually deleted, so the toast reports
     * whether any file was removed.
     */
    private class AlbumTrackDelete extends AsyncTask<Void, Void, Void> {
        int count=0;
        String albumName;
        Context context;
        private DBHelper mydb;
        public AlbumTrackDelete(Context cnxt,String albumName) {
            this.albumName=albumName;
            context = cnxt;
            mydb = DBHelper.getInstance(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<TrackListData> track_list_data = loadSelectedAlbum(albumName);
            Log.e("Album size====>>",""+track_list_data.size());
            for (TrackListData modal:track_list_data) {
                int song_id = modal.getSong_id();

                // song_id is an int, so the selection string holds only digits after the equals
                // sign.
                _context.getContentResolver()
                        .delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Media._ID + " =" + song_id,
                                null);
                String deletedPath = modal.getPath();
                File file = new File(deletedPath);
                boolean deleted = false;
                // A missing file leaves deleted false, so it adds nothing to count.
                if (file.exists()) {
                    deleted = file.delete();

                }
                // Database and service-list failures are swallowed so the loop still goes on to
                // the next track.
                try {
                    mydb.deleteSong(modal.getSong_id(), modal.getAlbum_id(),0);
                } catch (Exception e) {
                }

                try {
                    // Above KitKat the list lives in AudioPlayerService, otherwise in
                    // AudioPlayerServiceBelowLevel; contains and remove match tracks through
                    // TrackListData.equals.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (AudioPlayerService.tracks.contains(modal)) {
                            AudioPlayerService.tracks.remove(modal);
                        }
                    } else {
                        if (AudioPlayerServiceBelowLevel.tracks.contains(modal)) {
                            AudioPlayerServiceBelowLevel.tracks.remove(modal);
                        }
                    }
                } catch (Exception e) {
                }
                if(deleted) {
                    count++;
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String msg;
            if(count==0){
                msg = "No album deleted";
            }else{
                msg = "Album has deleted";
            }
            Toast.makeText(context,msg,Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Loads playlist 1's songs in the background, then marks each song id in
     * FavlistMapBoolean_current and redraws the list.
     */
    public class DatabaseLoad extends
            AsyncTask<Void, Void, ArrayList<TrackListData>> {
        private DBHelper mydb;
        Context context;

        public DatabaseLoad(Context cnxt) {
            context = cnxt;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The helper is obtained in onPreExecute on the UI thread, so it is set before
            // doInBackground uses it.
            mydb = DBHelper.getInstance(context);
        }

        @Override
        protected ArrayList<TrackListData> doInBackground(Void... voids) {
            return mydb.getPlaylistSongs(1);

        }

        @Override
        protected void onPostExecute(ArrayList<TrackListData> trackListDatas) {
            super.onPostExecute(trackListDatas);
            fav_list_data = trackListDatas;
            // An empty result adds no keys; existing keys are never removed here, so the map only
            // grows across runs.
            if (fav_list_data.size() >= 1) {
                for (TrackListData c : fav_list_data) {

                    FavlistMapBoolean_current.put(c.getSong_id()+"",true);
                }

            }
            notifyDataSetChanged();
        }
    }
}
