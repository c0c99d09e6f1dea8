/*
 * Binds a list of tracks to rows that show title, artist, duration, album art and a VU meter for
 * the song that is playing, and gives each row a fold-out action panel. getView fills each
 * recycled row through a Holder. It keeps at most one panel open by using expandedItemPos together
 * with each item's isCollasped flag. The panel's actions run from there: remove shows
 * RemoveSongDialog, rename goes through customRenameTitleDialog and then TrackUpdate, and ringtone
 * goes through customRingtoneDialog and then setRingtone. The context passed in must be an
 * Activity, and the remove action also needs it to be a FavouriteActivity.
 */
package com.ralbeza.amxaudioplayer.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.objects.PlaylistListData;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.subactivity.FavouriteActivity;
import com.ralbeza.amxaudioplayer.util.DBHelper;
import com.ralbeza.amxaudioplayer.util.PlayerPref;
import com.ralbeza.amxaudioplayer.util.RemoveSongDialog;
import com.ralbeza.amxaudioplayer.util.RoundRectCornerImageView;
import com.example.ajeet.vumeterlibrary.VuMeterView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavouriteAdapter extends ArrayAdapter<TrackListData> {
    private List<TrackListData> track_list_data;
    private Context _context;
    private ArrayList<PlaylistListData> _listDataHeader;

    private HashMap<String, Boolean> FavlistMapBoolean_current = new HashMap<String, Boolean>();
    Button btOk;
    Button btCancel;
    Button btnDeleteCancel;
    boolean isCheck = false;
    EditText etPlaylistName;
    Button btnDeleteSong;
    FragmentManager fm;
    RingtoneManager ringtoneManager;
    ListView listDialog;
    TrackListData td;
    public static TrackListData addToPlayList = null;
    TextView tvAddFav;
    TextView tvNewPlayList;
    TextView tvChoose;
    DialogistAdapter dialogistAdapter = null;
    TextView text_Delete_dialog;
    /**
     * Index of the row whose action panel is open, or -1 when none is open.
     */
    int expandedItemPos = -1;
    String key;
    PlayerPref playerPref;
    /**
     * The cast to Activity is needed to reach the FragmentManager that shows RemoveSongDialog, so
     * any other context type throws ClassCastException here. The same list is handed to the
     * superclass and kept as track_list_data, so set() calls in getView change the adapter's own
     * data.
     */
    public FavouriteAdapter(Context context, int textViewResourceId,ArrayList<TrackListData> objects) {
        super(context, textViewResourceId, objects);
        track_list_data=objects;
        _context=context;
        fm = ((Activity) context).getFragmentManager();
        playerPref = new PlayerPref(_context);
    }


    /**
     * Deletes the song with this id from playlist 1 through DBHelper on a background thread.
     * Nothing is posted back to the UI when it finishes.
     */
    public class TrackDelete extends AsyncTask<Void, Void, Void> {

        private  Context context;
        private DBHelper mydb;
        private Integer songId;
        public TrackDelete(Integer songId, Context cntx)
        {
            this.songId = songId;
            this.context =  cntx;
            mydb = DBHelper.getInstance(this.context);
        }
        protected Void doInBackground(Void... unused) {

            mydb.deleteSong(songId);
            return null;
        }
    }
    /**
     * Writes a new title to the app database through DBHelper.updateSong off the UI thread. The
     * boolean result is kept only in isUpdated and nothing is posted back to the UI.
     * customRenameTitleDialog passes the album id in the trackid slot.
     */
    private class TrackUpdate extends AsyncTask<Void, Void, Void> {
        private boolean isUpdated= false;
        private  Context context;
        private int songid;
        private int playlistid;
        private String title;
        private DBHelper mydb;
        private  int trackid;
        public TrackUpdate(Context cntx, String title,int songid, int trackid)
        {
            context =  cntx;
            this.songid = songid;
            this.trackid = trackid;
            this.title = title;
            mydb = DBHelper.getInstance(this.context);
        }
        protected Void doInBackground(Void... unused) {
            isUpdated = mydb.updateSong(this.songid,this.trackid,this.title);

            return null;
        }
    }

    /**
     * Uses the view-holder pattern: the layout is inflated and its views are looked up only when
     * no recycled view is given. Every bind resets the text, meter, panel visibility, listeners
     * and art, so a recycled row shows none of its previous item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rowitem_custom_favlist, null);
            holder.tvTitle = ((TextView)convertView.findViewById(R.id.text_song_title));
            holder.tvTitle.setTypeface(Typeface.createFromAsset(_context.getAssets(),
                    "Roboto-Light.ttf"));
            holder.tvArtist = ((TextView)convertView.findViewById(R.id.text_song_artist));
            holder.tvArtist.setTypeface(Typeface.createFromAsset(_context.getAssets(),
                    "Roboto-Light.ttf"));
            holder.tvDuration = ((TextView)convertView.findViewById(R.id.text_song_duration));
            holder.tvDuration.setTypeface(Typeface.createFromAsset(_context.getAssets(),
                    "Roboto-Light.ttf"));
            holder.vuMeterView=(VuMeterView) convertView.findViewById(R.id.vumeterView);
            holder.imgView = ((RoundRectCornerImageView)convertView.findViewById(R.id.image_album_art));
            holder.ivFav=((ImageView)convertView.findViewById(R.id.ivFav));
            holder.liViewList=(LinearLayout)convertView.findViewById(R.id.liViewList);
            holder.liViewList.setVisibility(View.GONE);
            holder.liRemoveSongs=(LinearLayout)convertView.findViewById(R.id.liRemoveSongs);
            holder.liRingtone=(LinearLayout)convertView.findViewById(R.id.liRingtone);
            holder.liRename=(LinearLayout)convertView.findViewById(R.id.liRename);
            holder.liMore=(LinearLayout)convertView.findViewById(R.id.liMore);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // The recycled row's old listener is cleared here and then replaced below with one
            // bound to the new position.
            holder.liMore.setOnClickListener(null);
        }
        holder.tvTitle.setText(track_list_data.get(position).getTitle());
        holder.tvArtist.setText(track_list_data.get(position).getArtist());
        holder.tvDuration.setText(track_list_data.get(position).getDuration());
        // The meter shows only on the row whose song id matches the id saved in PlayerPref. It
        // animates while isPlay() is true and is paused otherwise. Every other row hides it, so a
        // recycled view never carries the meter over.
        if(playerPref.getPlaySongId()==track_list_data.get(position).getSong_id()){
            holder.vuMeterView.setVisibility(View.VISIBLE);;
            if(playerPref.isPlay()){
                holder.vuMeterView.resume(true);
            }else {
                holder.vuMeterView.pause();
            }
        }else{
            holder.vuMeterView.setVisibility(View.GONE);;
        }
        final TrackListData modal = track_list_data.get(position);
        // Panel visibility has to be set from the item's flag on every bind, because the view may
        // last have shown a different item.
        if (modal.isCollasped()) {

            holder.liViewList.setVisibility(View.VISIBLE);
        } else {
            holder.liViewList.setVisibility(View.GONE);
        }
        holder.liMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If this row is open, tapping closes it and clears expandedItemPos. Otherwise it
                // first closes the row that was open, then opens this one. Example: row 2 is open
                // and row 5 is tapped, so row 2's flag becomes false, row 5's becomes true and
                // expandedItemPos becomes 5. Tapping row 5 again sets its flag false and
                // expandedItemPos back to -1.
                if (modal.isCollasped()) {
                    modal.setIsCollasped(false);
                    track_list_data.set(position, modal);
                    expandedItemPos = -1;
                } else {
                    if (expandedItemPos != -1) {
                        TrackListData oldModal = track_list_data.get(expandedItemPos);
                        oldModal.setIsCollasped(false);
                        track_list_data.set(expandedItemPos, oldModal);
                    }
                    modal.setIsCollasped(true);
                    track_list_data.set(position, modal);
                    expandedItemPos = position;
                }
                // Redraws every visible row so the row that was open before also hides its panel.
                notifyDataSetChanged();
            }
        });
        key = "" + track_list_data.get(position).getSong_id();
        holder.liRemoveSongs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The playlist id is read from the hosting FavouriteActivity. The song and
                // playlist ids reach the dialog through its argument bundle.
                FavouriteActivity favouriteActivity = (FavouriteActivity) _context;
                RemoveSongDialog remove_song = new RemoveSongDialog();
                Bundle b = new Bundle();
                b.putInt("song_id", track_list_data.get(position).getSong_id());
                b.putInt("playlist_id", favouriteActivity.playlistId);
                remove_song.setArguments(b);
                remove_song.show(fm, "Remove Song");

                // Closes the panel directly on this holder without a data-set refresh. The same
                // happens after rename and ringtone.
                modal.setIsCollasped(false);
                holder.liViewList.setVisibility(View.GONE);
            }
        });
        holder.liRename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customRenameTitleDialog(position);
                modal.setIsCollasped(false);
                holder.liViewList.setVisibility(View.GONE);
            }
        });
        holder.liRingtone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackListData td = track_list_data.get(position);
                customRingtoneDialog(position);
                modal.setIsCollasped(false);
                holder.liViewList.setVisibility(View.GONE);
            }
        });
        // Album art is decoded on the UI thread each time a row is bound. A null result falls back
        // to the placeholder drawable.
        Bitmap bmap = getTrackImage(track_list_data.get(position).getAlbum_id());
        if (bmap == null) {
            holder.imgView.setImageResource(R.drawable.no_album_art);
        } else
            holder.imgView.setImageBitmap(bmap);


        return convertView;
    }


    /**
     * Caches one row's child views, stored as the row view's tag so a recycled row skips
     * findViewById.
     */
    public class Holder{
        TextView tvTitle;
        TextView tvArtist;
        TextView tvDuration;
        RoundRectCornerImageView imgView;
        VuMeterView vuMeterView;
        ImageView imgMore;
        ImageView ivFav;
        LinearLayout liViewList;
        LinearLayout liRemoveSongs;
        LinearLayout liRename;
        LinearLayout liRingtone;
        LinearLayout liMore;
    }
    /**
     * On Android 6.0 (API 23, M) and later, if the app still lacks permission to write system
     * settings, the Set button opens that settings screen for this package and leaves the dialog
     * open. After granting, the user taps Set again. Older versions set the ringtone right away
     * and close the dialog.
     */
    public void customRingtoneDialog(final int ringPosition){
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_ringtone_dialog);
        TextView text_Ringtone_dialog = (TextView) dialog.findViewById(R.id.text_Ringtone_dialog);
        text_Ringtone_dialog.setTypeface(Typeface.createFromAsset(_context.getAssets(),
                "Roboto-Light.ttf"));
        final Button btnSetRingtone = (Button) dialog.findViewById(R.id.btnSetRingtone);
        final Button btnRingCancel = (Button) dialog.findViewById(R.id.btnRingCancel);
        btnSetRingtone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Changing the ringtone needs the write-settings permission granted by the user
                    if (!Settings.System.canWrite(_context)) {
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        settingsIntent.setData(Uri.parse("package:" + _context.getPackageName()));
                        // This starts an activity from a context that may not be an activity's
                        // task, so NEW_TASK is added.
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        _context.startActivity(settingsIntent);
                    }else {
                        setRingtone(ringPosition);
                        dialog.dismiss();
                    }
                }else {
                    setRingtone(ringPosition);
                    dialog.dismiss();
                }
            }
        });
        btnRingCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Parses the row's stored path string as a Uri and saves it as the default phone ringtone. Any
     * exception is printed, and the user gets a failure toast instead of the success one.
     */
    private void setRingtone(int ringPosition) {
        Uri newUri = Uri.parse(track_list_data.get(ringPosition).getPath());
        try {
            RingtoneManager.setActualDefaultRingtoneUri(_context, RingtoneManager.TYPE_RINGTONE, newUri);
            Ringtone rt = RingtoneManager.getRingtone(_context, newUri);
            Toast.makeText(_context,"Ringtone is set successfully",Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(_context,"Ringtone is not set ",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Changes only the song's title metadata and leaves the audio file's name as it is. Empty
     * input shows a toast and keeps the dialog open.
     */
    public void customRenameTitleDialog(final int position){
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_rename_dialog);
        final EditText etRenameSong   = (EditText)dialog.findViewById(R.id.etRenameSong);
        etRenameSong.setTypeface(Typeface.createFromAsset(_context.getAssets(),
                "Roboto-Light.ttf"));
        final Button btnRename = (Button) dialog.findViewById(R.id.btnRename);
        final Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
        final TrackListData model = track_list_data.get(position);
        Uri newUri = Uri.parse(Uri.encode(model.getTitle()));
        String albumart = newUri.getPath().toString();

        btnRename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String newValue = etRenameSong.getText().toString();
                if(newValue.length() >0){
                    ContentResolver resolver = _context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.clear();
                    values.put(MediaStore.Audio.AudioColumns.TITLE, newValue);
                    // Targets the MediaStore row for this song by appending its song id to the
                    // external audio content URI.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, model.getSong_id());
                    long updatedRows = resolver.update(uri, values, null, null);

                    // The in-memory item is updated as well, so the list shows the new title at
                    // once without reloading from MediaStore.
                    model.setTitle(newValue);
                    notifyDataSetChanged();
                    new TrackUpdate(_context, newValue,model.getSong_id(),model.getAlbum_id()).execute();
                    dialog.dismiss();
                }else
                    Toast.makeText(_context,"Please enter the name",Toast.LENGTH_SHORT).show();
            }
        });
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Renames the audio file on disk. The base name between the last '/' and the last '.' is
     * replaced with the entered text, and the extension is kept. The dialog closes whether or not
     * the rename worked.
     */
    public void customRenameDialog(final int position){
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_rename_dialog);
        final EditText etRenameSong   = (EditText)dialog.findViewById(R.id.etRenameSong);
        final Button btnRename = (Button) dialog.findViewById(R.id.btnRename);
        final Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
        Uri newUri = Uri.parse("content://media/external/audio/albumart "+track_list_data.get(position).getTitle());
        String albumart = newUri.getPath().toString();
        String[] parts = albumart.split(" ");
        String path = parts[0];
        String trackId = parts[1];
        btnRename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String newValue = etRenameSong.getText().toString();
                String oldpath = track_list_data.get(position).getPath();
                File file = new File(oldpath);
                StringBuilder newpathbuild = new StringBuilder(oldpath);
                // Example: "/music/a/song.mp3" gives startindex 9 and endindex 13. Replacing
                // "song" with "tune" gives "/music/a/tune.mp3".
                int startindex = oldpath.lastIndexOf("/")+1;
                int endindex = oldpath.lastIndexOf(".");
                newpathbuild.replace(startindex,endindex, newValue);
                File latestname = new File(newpathbuild.toString());
                boolean success = file.renameTo(latestname);
                // Title and path are updated in the list only if File.renameTo reports success, so
                // a failed rename leaves the item unchanged.
                if(success){
                    track_list_data.get(position).setTitle(newValue);
                    track_list_data.get(position).setPath(latestname.getPath());
                    notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Builds the album-art content URI by appending the album id, then decodes the stream into a
     * Bitmap. Any exception is caught, for example when the album has no art and the stream cannot
     * be opened, and null is returned so getView shows the placeholder.
     */
    private Bitmap getTrackImage(long album_id) {
        Bitmap artwork = null;
        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
            ContentResolver res = _context.getContentResolver();
            InputStream in = res.openInputStream(uri);
            artwork = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return artwork;

    }
}
