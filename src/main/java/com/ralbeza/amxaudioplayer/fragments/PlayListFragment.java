/*
 * Shows the playlists stored in the app database as a list and routes each row tap one of two
 * ways. If the shared static addToPlayList holds a track, the tap writes that track into the
 * chosen playlist on a background task and then opens the playlist screen; otherwise it opens the
 * playlist screen straight away. PrepairList loads the playlists off the main thread, and it is
 * started from onCreateView, setUserVisibleHint or refreshList. The three flags make sure the load
 * runs once the fragment is visible, whether the visibility hint comes before or after the view is
 * created. While the activity reports its menu as visible, taps only close the menu.
 */
package com.ralbeza.amxaudioplayer.fragments;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.adapter.PlayListAdapter;
import com.ralbeza.amxaudioplayer.objects.PlaylistListData;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.subactivity.FavouriteActivity;
import com.ralbeza.amxaudioplayer.util.CreatePlaylistDialog;
import com.ralbeza.amxaudioplayer.util.DBHelper;

import java.util.ArrayList;

public class PlayListFragment extends Fragment {

    /**
     * Fragment class to display Play List for selecting and loading.
     */
    private PlayListAdapter adapter = null;
    /**
     * Track waiting to be added to a playlist. It is static, so every instance of this fragment
     * shares it. While it is non-null, the next row tap inserts it instead of opening the
     * playlist.
     */
    public static TrackListData addToPlayList = null;
    ListView lvPlaylist;
    private ProgressDialog mSpinner;
    /**
     * fragmentResume is set when the visibility hint arrived after the fragment was resumed and
     * the load already started. fragmentVisible is set when the hint arrived earlier, so the load
     * must wait for onCreateView.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;

    /**
     * Filled on the background thread by prepairPlaylist and read on the main thread in
     * onPostExecute and by row taps. Row positions index into it.
     */
    private ArrayList<PlaylistListData> playlists;
    private TextView tvAddList;
    FragmentManager fm;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_playlist,
                container, false);

        // A fragment restored after a rotation skips the pager's getItem, which sets this field.
        PlayerLibraryMainActivity.playlistFrag = this;
        // The framework (non-support) FragmentManager, which showCreatePlaylistDialog passes to
        // CreatePlaylistDialog.
        fm = getActivity().getFragmentManager();
        lvPlaylist = (ListView) rootView.findViewById(R.id.lvPlaylist);
        tvAddList = (TextView) rootView.findViewById(R.id.tvAddList);
        tvAddList.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf"));
        tvAddList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A tap while the menu is visible only closes the menu, so creating a playlist
                // needs a second tap.
                if (((PlayerLibraryMainActivity) getActivity()).isMenuVisible()) {
                    ((PlayerLibraryMainActivity) getActivity()).setMenuVisibility();
                } else {
                    showCreatePlaylistDialog();
                }
            }
        });
        lvPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                if (((PlayerLibraryMainActivity) getActivity()).isMenuVisible()) {
                    ((PlayerLibraryMainActivity) getActivity()).setMenuVisibility();
                } else {
                    if (addToPlayList != null) {
                        // Maps the row and the pending track into TrackInsert: the playlist's name
                        // and id, plus the track's song id, album id (stored as trackId), title,
                        // album, artist, path, duration, extension and album-art URI.
                        new TrackInsert(playlists.get(position).getName(), addToPlayList.getSong_id(), addToPlayList.getAlbum_id(), playlists.get(position).getId(), addToPlayList.getTitle(), addToPlayList.getAlbum(), addToPlayList.getArtist(), addToPlayList.getPath(), addToPlayList.getDuration(), addToPlayList.getExtension(), addToPlayList.getAlbumArt()).execute();
                        // Cleared at once so the next tap on any row opens a playlist rather than
                        // inserting the same track again.
                        addToPlayList = null;
                    } else {
                        Intent intent = new Intent(getActivity(),
                                FavouriteActivity.class);
                        intent.putExtra("playlist_id",
                                playlists.get(position).getId());
                        intent.putExtra("playlist_name",
                                playlists.get(position).getName());
                        startActivity(intent);
                    }

                }


            }

        });
        // Loads here only when the hint said visible before the view existed. When fragmentResume
        // is set, setUserVisibleHint has already started the load.
        if (!fragmentResume && fragmentVisible) {
            try {
                new PrepairList().execute();
            } catch (Exception e) {
            }
        }
        return rootView;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visible and resumed: load now. Visible but not yet resumed: only record it so
        // onCreateView loads once the view exists. Hidden after an earlier visible hint: clear
        // both flags.
        if (isVisibleToUser && isResumed()) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            new PrepairList().execute();
        } else if (isVisibleToUser) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;

        }
    }

    public void showCreatePlaylistDialog() {
        CreatePlaylistDialog createPlaylistDialog = new CreatePlaylistDialog();
        createPlaylistDialog.show(fm, "Dialog");
    }

    public void refreshList() {
        new PrepairList().execute();
    }

    /**
     * Reads the playlists in doInBackground and touches views only in onPostExecute, which runs on
     * the main thread.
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
            // A fragment left or recreated before the load finished has no activity to show it.
            if (!isAdded()) {
                return;
            }
            // A new adapter is built on every load, so each refresh replaces the whole list.
            adapter = new PlayListAdapter(getActivity(), playlists);
            lvPlaylist.setAdapter(adapter);
        }
    }

    public void prepairPlaylist() {

        DBHelper mydb;
        mydb = DBHelper.getInstance(getActivity());
        playlists = mydb.getAllPlayList();


    }

    /**
     * Inserts one track into a playlist in the background, then opens that playlist if the
     * fragment is still attached.
     */
    public class TrackInsert extends AsyncTask<Void, Void, Void> {
        private DBHelper mydb;
        private Integer songId;
        private Integer trackId;
        private Integer playlistId;
        private String playlistName;

        private String title_name;
        private String uri;
        private String album;
        private String artist;
        private String duration;
        private String extension;
        private String path;


        /**
         * The DBHelper is fetched here, on the caller's thread, while getActivity still returns
         * the attached activity.
         */
        public TrackInsert(String _playlistName, Integer _songId, Integer _trackId, Integer _playlistId, String _title_name, String _album, String _artist, String _path, String _duration, String _extension,
                           String _uri) {
            songId = _songId;
            trackId = _trackId;
            title_name = _title_name;
            album = _album;
            artist = _artist;
            path = _path;
            uri = _uri;
            duration = _duration;
            extension = _extension;
            playlistId = _playlistId;
            playlistName = _playlistName;
            mydb = DBHelper.getInstance(getActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The insert runs off the main thread and completes even if the fragment is detached
            // meanwhile.
            mydb.insertSongs(songId, trackId, playlistId, title_name, album, artist, path, duration, extension, uri);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // When detached, the track is already stored and only opening the playlist is skipped.
            if (!isAdded()) {
                return;
            }
            // Opens the playlist with the same two extras that a plain row tap uses.
            Intent intent = new Intent(getActivity(),
                    FavouriteActivity.class);
            intent.putExtra("playlist_id",
                    playlistId);
            intent.putExtra("playlist_name",
                    playlistName);
            startActivity(intent);

        }
    }
}
