/*
 * Lets the user pick tracks from the device's MediaStore audio library and add them to a playlist
 * whose id and name come from the launching Intent. LoadSongs queries the library off the main
 * thread, leaving out titles passed in songsIds, and fills track_list_data. AddSongsAdapter shows
 * that same list, and each TrackListData visible flag is the selection state that select-all, the
 * row circles, setAddActive and the insert task all read. TrackInsertDilaog writes every selected
 * track through DBHelper and then asks the user to keep or undo the inserts.
 */
package com.ralbeza.amxaudioplayer.subactivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.util.DBHelper;
import com.ralbeza.amxaudioplayer.util.MyTextView;
import com.ralbeza.amxaudioplayer.util.Ultils;

import java.util.ArrayList;

public class AddSongActivity extends Activity{

    private ListView listview_add_songs;
    private ImageView back;
    private AddSongsAdapter adapter;
    private TextView tvSelectAll;
    private TextView tvAdd;
    private ImageView imgAdd;
    private ImageView imgSlectAll;
    ArrayList<TrackListData> currentTrackList;
    /**
     * Passed straight to the ArrayAdapter, so changing an element's visible flag and calling
     * notifyDataSetChanged is enough to redraw its row.
     */
    private ArrayList<TrackListData> track_list_data;
    /**
     * Gets one false per loaded track and is handed to the adapter, but selection itself is read
     * from each TrackListData, not from this list.
     */
    ArrayList<Boolean> booleanArray = null;
    SparseBooleanArray mChecked = new SparseBooleanArray();
    /**
     * Titles to leave out of the library query, filled from the songsIds extra and used as the
     * arguments of a NOT IN clause on TITLE.
     */
    private String[] songTitles;
    /**
     * Playlist that every insert and delete targets, and 0 when the extra is absent because
     * Bundle.getInt defaults to 0.
     */
    public int playlistId;
    private String playlistName;
    ArrayList<String> slectedSong;
    private ImageView imgCircleSelect;
    private LinearLayout liAddingSongs;
    LinearLayout liSlectAll;
    ArrayList<String> AddsongsIDs;

    /**
     * One progress dialog shared by LoadSongs and TrackInsertDilaog, each showing it in
     * onPreExecute and dismissing it in onPostExecute.
     */
    private ProgressDialog mSpinner;
    boolean isAllSelected = false;
    /**
     * Select-all state, which flips on each tap of liSlectAll and is not updated when rows are
     * toggled one by one.
     */
    boolean isCheck=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_songs);
        // The theme must provide an action bar, since getActionBar returns null otherwise and the
        // calls below need it.
        ActionBar actionBar = getActionBar();
        mSpinner = new ProgressDialog(AddSongActivity.this);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.custom_title);

        MyTextView appTitile= (MyTextView) findViewById(R.id.textViewheader);
        appTitile.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Light.ttf"));
        appTitile.setText("Add Songs");
        back = (ImageView) findViewById(R.id.imgBack);
        back.setVisibility(View.VISIBLE);
        listview_add_songs = (ListView)findViewById(R.id.listview_add_songs);
        booleanArray=new ArrayList<>();
        tvSelectAll = (TextView)findViewById(R.id.tvSelectAll);
        tvAdd = (TextView)findViewById(R.id.tvAdd);
        imgAdd = (ImageView)findViewById(R.id.imgAdd);
        imgSlectAll = (ImageView)findViewById(R.id.imgSlectAll);
        liAddingSongs = (LinearLayout)findViewById(R.id.liAddingSongs);
        liSlectAll = (LinearLayout)findViewById(R.id.liSlectAll);



        slectedSong=new ArrayList<String>();
        track_list_data=new ArrayList<TrackListData>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // songsIds is optional, and when it is absent or empty LoadSongs lists every track.
            if (bundle.containsKey("songsIds")) {
                songTitles = bundle.getStringArray("songsIds");
            }
            playlistId=(bundle.getInt("playlistId"));
            playlistName=bundle.getString("playlistName");
        }

        liAddingSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task on each tap, because an AsyncTask instance can be executed only once.
                new TrackInsertDilaog().execute();
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Selects or clears every loaded track and switches the select-all and add controls
        // between their white (active) and grey (inactive) looks to match.
        liSlectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!isCheck) {
                        isCheck = true;

                        liAddingSongs.setClickable(true);
                        imgSlectAll.setBackgroundResource(R.drawable.circle_select);
                        tvSelectAll.setTextColor(Color.WHITE);
                        imgAdd.setBackgroundResource(R.drawable.addto_list);
                        tvAdd.setTextColor(Color.WHITE);
                        for (int k = 0; k < track_list_data.size(); k++) {
                            TrackListData modal = track_list_data.get(k);
                            modal.setVisible(true);
                        }
                    } else {

                        isCheck = false;
                        liAddingSongs.setClickable(false);
                        imgSlectAll.setBackgroundResource(R.drawable.circle_blank);
                        tvSelectAll.setTextColor(Color.parseColor("#5e5e5e"));
                        imgAdd.setBackgroundResource(R.drawable.plus_add);
                        tvAdd.setTextColor(Color.parseColor("#5e5e5e"));
                        for (int k = 0; k < track_list_data.size(); k++) {
                            TrackListData modal = track_list_data.get(k);
                            modal.setVisible(false);
                        }

                    }

                    // adapter stays null until LoadSongs finds at least one track, so a tap before
                    // then throws here and the catch ignores it, while the flags set above still
                    // hold.
                    adapter.notifyDataSetChanged();
                }catch (Exception e){


          }
            }
        });





        new LoadSongs(AddSongActivity.this).execute();



    }


    /**
     * Called after each single-row toggle so the add control is clickable and white only while at
     * least one track is selected.
     */
    private void setAddActive(){

        if(isAnyValueTrue()){
            liAddingSongs.setClickable(true);
            imgAdd.setBackgroundResource(R.drawable.addto_list);
            tvAdd.setTextColor(Color.WHITE);
        }else {
            liAddingSongs.setClickable(false);
            imgAdd.setBackgroundResource(R.drawable.plus_add);
            tvAdd.setTextColor(Color.parseColor("#5e5e5e"));

        }

    }



    /**
     * Returns true at the first track whose visible flag is set, and an empty list gives false;
     * the else branch never changes the result because the loop stops at the first true.
     */
    public boolean isAnyValueTrue() {
        boolean anySelected = false;
        for (TrackListData modal : track_list_data) {
            if (modal.isVisible()) {
                anySelected = true;
                break;
            } else {
                anySelected = false;
            }
        }
        return anySelected;
    }


    /**
     * Fills track_list_data from the external audio MediaStore in doInBackground, then on the main
     * thread either attaches the adapter or shows the empty-library dialog.
     */
    public class LoadSongs extends AsyncTask<Void, Void, Void> {
        Context context;
        public LoadSongs(Context cnxt) {
            context = cnxt;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            String[] columns = { MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.ALBUM_ID,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.ARTIST,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DURATION };
            Cursor cursor;
            // Builds one "?" per excluded title so the titles go in as selection arguments: for
            // three titles the loop gives "(?,?,?," and cutting at the last comma plus ")" gives
            // "(?,?,?)".
            if (songTitles != null && songTitles.length > 0) {
                String placeholders = "(";
                for (int k = 0; k < songTitles.length; k++) {
                    placeholders += "?,";
                }
                placeholders = placeholders.substring(0, placeholders.lastIndexOf(','));
                placeholders += ")";
                String selection=MediaStore.Audio.Media.TITLE+" NOT IN "+placeholders;
             cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection, songTitles, null);

            }else {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            }
            // The list is cleared only when the query returned at least one row, so a null or
            // empty cursor leaves it as it was.
            if (cursor != null && cursor.moveToFirst()) {
                track_list_data.clear();
                do {
                    // An exception while reading a row skips just that row, for example a null or
                    // unparsable duration, or a path with no dot where lastIndexOf gives -1 and
                    // substring throws.
                    try {
                        if (MediaStore.Audio.AudioColumns.DURATION != null) {
                            int temp_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                            long temp_dur = Long.parseLong(cursor.getString(cursor.getColumnIndex(AudioColumns.DURATION)));
                            int temp_album_id = cursor.getInt(cursor.getColumnIndex(AudioColumns.ALBUM_ID));
                            String temp_title = cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE));
                            String temp_artist = cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST));
                            String temp_album = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM));
                            String temp_path = cursor.getString(cursor.getColumnIndex(AudioColumns.DATA));
                            // Converts milliseconds to mm:ss, or hh:mm:ss from one hour. For
                            // example, 185000 ms gives "03:05" and 4200000 ms gives "01:10:00".
                            long second = (temp_dur / 1000) % 60;
                            long minute = (temp_dur / (60 * 1000)) % 60;
                            long hours = (temp_dur / (60 * 60 * 1000)) % 24;
                            String temp_duration = hours > 0 ? String.format("%02d:%02d:%02d", hours, minute, second)
                                    : String.format("%02d:%02d", minute, second);
                            // Keeps the dot, so a path ending in "a.mp3" gives ".mp3".
                            String temp_extension = temp_path.substring(temp_path.lastIndexOf("."));
                            // The row's art URI is this base with the album id appended as the
                            // last path segment, for example 42 for album id 42.
                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                            Uri uri = ContentUris.withAppendedId(sArtworkUri, temp_album_id);
                            String temp_albumArtUri = uri.toString();


                            track_list_data.add(new TrackListData(temp_id, temp_album_id, temp_title, temp_artist, temp_album, temp_path, temp_duration,temp_extension,temp_albumArtUri));
                            booleanArray.add(false);

                        }
                    } catch (Exception e) {

                    }
                } while (cursor.moveToNext());
            }
            // Closed whether or not any rows were read.
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void trackListDatas) {
            super.onPostExecute(trackListDatas);
            // currentTrackList is the same object as track_list_data, not a copy.
            currentTrackList=track_list_data;
            // An empty result shows the activity-level dialog with 0, whose only button closes the
            // activity, and no adapter is set.
            if (currentTrackList.size()<1){
                showCustomDialog(0);
            } else {
                adapter = new AddSongsAdapter(context, R.layout.rowitem_add_list, (booleanArray));
                listview_add_songs.setSmoothScrollbarEnabled(true);
                listview_add_songs.setAdapter(adapter);
            }
            mSpinner.dismiss();

        }
    }


    /**
     * Binds each TrackListData to a row with title, artist and a selection circle, reading
     * track_list_data directly since the ArrayAdapter was built on that same list.
     */
    private class AddSongsAdapter extends ArrayAdapter<TrackListData> {
    private Context _context;
    Activity activity;
    private ArrayList<Boolean> booleanArray = null;
    boolean isSelectAll = false;

    public AddSongsAdapter(Context context, int resource, ArrayList<Boolean> arr) {
        super(context, resource, track_list_data);
        this._context = context;
        this.booleanArray = arr;
    }
    @Override
    public int getViewTypeCount() {
        return 1;
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final Holder holder;
        // Inflates a row and caches its views in a Holder only when there is no view to reuse;
        // recycled rows take the Holder from their tag.
        if (convertView == null) {
            holder = new Holder();
            holder.position = position;
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rowitem_add_list, null);
            holder.tvSongTit = (TextView)convertView.findViewById(R.id.tvSongTit);
            holder.tvSongTit.setTypeface(Typeface.createFromAsset(_context.getAssets(),"Roboto-Light.ttf"));
            holder.tvSongArtist= (TextView)convertView.findViewById(R.id.tvSongArtist);
            holder.tvSongArtist.setTypeface(Typeface.createFromAsset(_context.getAssets(),"Roboto-Light.ttf"));
            holder.imgCircleSelect= (ImageView) convertView.findViewById(R.id.imgCircleSelect);
            convertView.setTag(holder);
            holder.tvSongTit.setTypeface(Typeface.createFromAsset(_context.getAssets(),"Roboto-Light.ttf"));
            holder.tvSongArtist.setTypeface(Typeface.createFromAsset(_context.getAssets(),"Roboto-Light.ttf"));
        } else {
            holder = (Holder) convertView.getTag();
        }
            // Text, circle image and click listener are set again on every call because a recycled
            // row may still show another track.
            final TrackListData modal = track_list_data.get(position);
            holder.tvSongTit.setText(modal.getTitle());
            holder.tvSongArtist.setText(modal.getArtist());
        if (modal.isVisible()) {
            holder.imgCircleSelect.setBackgroundResource(R.drawable.circle_select);
        } else {
            holder.imgCircleSelect.setBackgroundResource(R.drawable.circle_blank);
        }


        // The listener captures this call's modal and position, so it is replaced on each bind; a
        // tap flips the track's flag, redraws the list and refreshes the add control through
        // setAddActive.
        holder.imgCircleSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (modal.isVisible()) {
                        modal.setVisible(false);
                    } else {
                        modal.setVisible(true);
                    }
                    // Stores the same object back, since the flag was already changed on it.
                    track_list_data.set(position, modal);
                    notifyDataSetChanged();
                    setAddActive();
                } catch (Exception e) {

                }
            }
        });

        holder.position = position;

        return (convertView);
    }
    class Holder {
        TextView tvSongTit;
        TextView tvSongArtist;
        ImageView imgCircleSelect;
        int position;
    }
}

    /**
     * Inserts the selected tracks into playlistId off the main thread, counts the inserts DBHelper
     * reports as successful, then shows a dialog that keeps them or removes them again.
     */
    public class TrackInsertDilaog extends AsyncTask<Void,Void,Integer>{
        private int songId;
        private int trackId;
        private String title;
        private String album;
        private String artist;
        private String path;
        private String duration;
        private String extension;
        private DBHelper mydb;
        private String uri;

        /**
         * Constructor used by the add control; the fields below are filled for each track inside
         * doInBackground.
         */
        public TrackInsertDilaog() {
            mydb = DBHelper.getInstance(AddSongActivity.this);
        }

        /**
         * Any values passed here are overwritten for each selected track in doInBackground before
         * they are used.
         */
        public TrackInsertDilaog(String playlistName, Integer songId, Integer trackId, Integer playlistId,String title, String album, String artist,String duration,String extension,String uri) {
            this.songId = songId;
            this.trackId = trackId;
            this.title = title;
            this.album = album;
            this.artist = artist;
            this.uri=uri;
            this.duration=duration;
            this.extension=extension;
            mydb = DBHelper.getInstance(AddSongActivity.this);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner.show();
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            int kk;
            int count=0;
            // Only tracks with the visible flag set are inserted, with the album id passed as
            // trackId, and a false result is not counted: five selected with one failed insert
            // gives 4.
            for (kk = 0; kk < track_list_data.size(); kk++) {
                TrackListData modal = track_list_data.get(kk);
                if (modal.isVisible()) {
                    songId=modal.getSong_id();
                    trackId=modal.getAlbum_id();
                    title=modal.getTitle();
                    album=modal.getAlbum();
                    artist=modal.getArtist();
                    path=modal.getPath();
                    duration=modal.getDuration();
                    extension=modal.getExtension();
                    uri=modal.getAlbumArt();
                    boolean isinsert = mydb.insertSongs(songId, trackId, playlistId, title, album, artist, path, duration, extension, uri);
                    if (isinsert){
                        count++;
                    }
                }
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            mSpinner.dismiss();
            showCustomDialog(count);
        }


        /**
         * Reports the count. btnDeleteSong keeps the inserts and sets Ultils.isSongAddedToPlaylist
         * true, while btnCancelSong deletes the selected songs from playlistId and sets it false.
         * Both buttons close the activity, and Back can't dismiss the dialog.
         */
        private void showCustomDialog(final int count) {
            final Dialog dialog = new Dialog(AddSongActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_message_dialog);
            dialog.setCancelable(false);
            TextView text_Delete_dialog=(TextView)dialog.findViewById(R.id.text_Delete_dialog);
            text_Delete_dialog.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Light.ttf"));
            if(count==0){
                text_Delete_dialog.setText("No songs are available to add to " + playlistName + " playlist.");
            }else {
                text_Delete_dialog.setText(count + " song(s) has been added to " + playlistName + " playlist.");
            }
            Button btnDeleteSong=(Button)dialog.findViewById(R.id.btnDeleteSong);
            Button btnCancelSong=(Button)dialog.findViewById(R.id.btnCancelSong);

            btnCancelSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by current selection, not by insert result, so a track whose insert
                    // failed is still passed to deleteSong.
                    for (int kk = 0; kk < track_list_data.size(); kk++) {
                        TrackListData modal = track_list_data.get(kk);
                        if (modal.isVisible()) {
                           mydb.deleteSong(modal.getSong_id(),playlistId);
                        }
                    }
                    Ultils.isSongAddedToPlaylist=false;
                    dialog.dismiss();
                    finish();
                }
            });
            btnDeleteSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ultils.isSongAddedToPlaylist=true;
                    finish();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Version reached from LoadSongs when nothing was loaded; with count 0 it hides the cancel
     * button, so the only choice sets Ultils.isSongAddedToPlaylist true and closes the activity.
     */
    private void showCustomDialog(final int count) {
        final Dialog dialog = new Dialog(AddSongActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_message_dialog);
        dialog.setCancelable(false);
        TextView text_Delete_dialog=(TextView)dialog.findViewById(R.id.text_Delete_dialog);
        text_Delete_dialog.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Light.ttf"));
        Button btnDeleteSong=(Button)dialog.findViewById(R.id.btnDeleteSong);
        Button btnCancelSong=(Button)dialog.findViewById(R.id.btnCancelSong);

        if(count==0){
            text_Delete_dialog.setText("No songs are available to add to " + playlistName + " playlist.");
            btnCancelSong.setVisibility(View.GONE);
        }else {
            text_Delete_dialog.setText(count + " song(s) has been added to " + playlistName + " playlist.");
        }
        btnDeleteSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ultils.isSongAddedToPlaylist=true;
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
