/*
 * Lists every audio item in the device's external MediaStore in a grid, sorted by title, and
 * passes that list to the main activity. updatetracklist queries and converts the rows on the main
 * thread, builds the adapter, and switches between the grid and an empty-state view.
 * currentTrackList holds the rows on screen. That is the full list after a load or the matches
 * after filterList, and taps, long presses and PrepairList all read it. While the fragment is
 * resumed, a broadcast receiver redraws the rows on each player state change. Loading starts from
 * onCreateView or setUserVisibleHint, depending on which runs once the fragment is visible.
 */
package com.ralbeza.amxaudioplayer.fragments;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.amxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.adapter.TrackAdapter;
import com.ralbeza.amxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.amxaudioplayer.objects.PlaylistListData;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.util.AppManager;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.DBHelper;
import com.ralbeza.amxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.amxaudioplayer.util.Util;

import java.util.ArrayList;

public class SongFragment extends Fragment {

    /**
     * Fragment class to display Track List for selecting and loading.
     */
    private ArrayAdapter<TrackListData> adapter;
    private ArrayAdapter<TrackListData> filteredAdapter;
    private GridView gridView;
    /**
     * Reused across loads and cleared at the start of each one. As a result, currentTrackList,
     * which points at this same list after a load, sees the new contents.
     */
    private ArrayList<TrackListData> track_list_data = new ArrayList<TrackListData>();
    private ArrayList<PlaylistListData> playlists;
    ImageView imgNosongsIcon;

    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;

    private ProgressDialog mSpinner;
    private TextView tvNoResult;
    private TextView text2;
    /**
     * Either the same object as track_list_data or a new filtered list. Positions from grid taps
     * and long presses index into it.
     */
    private ArrayList<TrackListData> currentTrackList;
    private ArrayList<TrackListData> tempArrayList;
    FragmentManager fm;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_tracks,
                container, false);
        // A fragment restored after a rotation skips the pager's getItem, which sets this field.
        PlayerLibraryMainActivity.songFrag = this;
        fm = getActivity().getFragmentManager();
        tvNoResult = (TextView) rootView.findViewById(R.id.text1);
        text2 = (TextView) rootView.findViewById(R.id.text2);
        imgNosongsIcon = (ImageView) rootView.findViewById(R.id.imgNosongsIcon);
        gridView = (GridView) rootView.findViewById(R.id.gridView);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (((PlayerLibraryMainActivity) getActivity()).isMenuVisible()) {

                    ((PlayerLibraryMainActivity) getActivity()).setMenuVisibility();

                } else {
                    // Positions refer to currentTrackList, the rows on screen (the filtered list
                    // after a matching search).
                    ((PlayerLibraryMainActivity) getActivity()).setTrackListData(currentTrackList, position);

                }

            }

        });
        // A long press shares the file at that row's path. It returns true to mark the long press
        // as consumed.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int pos, long id) {
                Util.shareAudio(getActivity(), currentTrackList.get(pos).getPath());
                return true;
            }
        });

        gridView.setTextFilterEnabled(true);

        // Loads only when the visible hint came before the view existed. Otherwise
        // setUserVisibleHint has already loaded, or will load once the fragment is resumed.
        if (!fragmentResume && fragmentVisible) {
            try {
                updatetracklist();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rootView;
    }

    /**
     * Unlike the playlist screen, the load here runs synchronously on the calling thread as soon
     * as the fragment is both visible and resumed.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            updatetracklist();

        } else if (isVisibleToUser) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;

        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Redraws the rows on each player broadcast. The adapter stays null until the first load that
     * finds songs.
     */
    private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The receiver is unregistered while paused, so this redraw catches up on any state change
        // missed in the meantime.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        IntentFilter intentFilter = new IntentFilter();
        // Listens for action names from AudioPlayerService on versions above KitKat, and from
        // AudioPlayerServiceBelowLevel on KitKat and below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            intentFilter.addAction(AudioPlayerService.ON_COMPLETE);
            intentFilter.addAction(AudioPlayerService.ON_PAUSE);
            intentFilter.addAction(AudioPlayerService.ON_PLAY);
            intentFilter.addAction(AudioPlayerService.ON_BUFFER_START);
            intentFilter.addAction(AudioPlayerService.ON_BUFFER_END);
            getActivity().registerReceiver(playerStateReceiver, intentFilter);

        } else {
            intentFilter.addAction(AudioPlayerServiceBelowLevel.ON_COMPLETE);
            intentFilter.addAction(AudioPlayerServiceBelowLevel.ON_PAUSE);
            intentFilter.addAction(AudioPlayerServiceBelowLevel.ON_PLAY);
            intentFilter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_START);
            intentFilter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_END);
            getActivity().registerReceiver(playerStateReceiver, intentFilter);
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration made in onResume. Unregistering a receiver that is not
        // registered throws, so the two calls must stay paired.
        getActivity().unregisterReceiver(playerStateReceiver);

    }

    private AppManager appManager;

    private void updatetracklist() {
        String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION };
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        // Only the seven projected columns are read. A null cursor leaves the previous contents of
        // track_list_data in place and shows a toast.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, sortOrder);

        if (cursor != null) {
            // Cleared for every result, so an empty one shows that no songs are left.
            track_list_data.clear();
            if (cursor.moveToFirst()) {
                do {
                    // Any row that throws while being read is skipped silently. For example, a
                    // null DURATION makes parseLong throw, and a path with no dot makes
                    // substring(-1) throw.
                    try {
                        if (MediaStore.Audio.Media.DURATION != null) {
                            int temp_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                            long temp_dur = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                            int temp_album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            String temp_title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            String temp_artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            String temp_album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                            String temp_path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            // 225500 ms gives second 45 and minute 3, shown as "03:45". From one
                            // hour on the hour leads, so 3725000 ms displays "01:02:05".
                            long second = (temp_dur / 1000) % 60;
                            long minute = (temp_dur / (1000 * 60)) % 60;
                            long hour = (temp_dur / (1000 * 60 * 60)) % 24;
                            String temp_duration = hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second)
                                    : String.format("%02d:%02d", minute, second);
                            // The extension keeps its dot: "/music/song.mp3" gives ".mp3".
                            String temp_extension = temp_path.substring(temp_path.lastIndexOf("."));
                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                            Uri uri = ContentUris.withAppendedId(sArtworkUri, temp_album_id);
                            String temp_albumArtUri = uri.toString();
                            track_list_data.add(new TrackListData(temp_id, temp_album_id, temp_title, temp_artist, temp_album, temp_path, temp_duration, temp_extension, temp_albumArtUri));
                        }
                    } catch (Exception ex) {
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            Toast.makeText(getActivity(), "No songs are available", Toast.LENGTH_SHORT).show();
        }
        // Resets the view to the full list, dropping any active filter.
        currentTrackList = track_list_data;
        // With no rows, the empty-state views are shown and the activity is not given a list.
        if (currentTrackList.size() < 1) {
            gridView.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            imgNosongsIcon.setVisibility(View.VISIBLE);
        } else {
            ((PlayerLibraryMainActivity) getActivity()).setTrackListData(track_list_data);
            gridView.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            imgNosongsIcon.setVisibility(View.GONE);
            // A new adapter is built on every load, bound to the same reused track_list_data.
            adapter = new TrackAdapter(getActivity(), R.layout.rowitem_tracklist, track_list_data);
            gridView.setSmoothScrollbarEnabled(true);
            gridView.setAdapter(adapter);
        }

    }

    /**
     * Keeps tracks whose title contains the query, ignoring case. For example, "lov" matches both
     * "Love Me" and "Glove". Titles shorter than the query are skipped up front because they
     * cannot contain it, and an empty query matches every track.
     */
    public void filterList(CharSequence cs) {
        int textlength = cs.length();
        tempArrayList = new ArrayList<TrackListData>();
        for (TrackListData c : track_list_data) {
            if (textlength <= c.getTitle().length()) {
                if (c.getTitle().toLowerCase().contains(cs.toString().toLowerCase())) {
                    tempArrayList.add(c);

                }
            }

        }
        // With no match, the grid is hidden but currentTrackList keeps the rows it held before.
        if (tempArrayList.size() < 1) {
            gridView.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            imgNosongsIcon.setVisibility(View.VISIBLE);
            tvNoResult.setText("There is no songs in this List");
            isSearchedListPopulated = false;
        } else {
            gridView.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            imgNosongsIcon.setVisibility(View.GONE);
            // From here on, taps and long presses index the filtered list.
            currentTrackList = tempArrayList;
            isSearchedListPopulated = true;
            filteredAdapter = new TrackAdapter(getActivity(), R.layout.rowitem_tracklist, tempArrayList);
            gridView.setSmoothScrollbarEnabled(true);
            gridView.setAdapter(filteredAdapter);
        }
    }

    /**
     * Set true by a filter that found matches and false by one that found none. filterList is the
     * only method that writes it.
     */
    private boolean isSearchedListPopulated = false;

    public void refreshList() {
        new PrepairList().execute();
    }

    /**
     * onPostExecute rebuilds the adapter from currentTrackList, so a refresh keeps the filtered
     * rows while a filter is active.
     */
    private class PrepairList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            prepairPlaylist();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            adapter = new TrackAdapter(getActivity(), R.layout.rowitem_tracklist, currentTrackList);
            gridView.setAdapter(adapter);
        }
    }

    public void prepairPlaylist() {

        DBHelper mydb;
        // Only obtains the shared DBHelper instance for the current activity.
        mydb = DBHelper.getInstance(getActivity());


    }
}
