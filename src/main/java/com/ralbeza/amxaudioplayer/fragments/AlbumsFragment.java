/*
 * Shows the device's audio albums in a grid, read from the MediaStore albums table, with one entry
 * per distinct title and a "song"/"songs" count label. Loading follows the fragment's visibility.
 * If the fragment is already resumed, setUserVisibleHint loads at once; otherwise it sets flags so
 * that onCreateView loads once the views exist. album_list_data_main holds the full list and
 * currentAlbumList holds what the grid shows, which filterList can narrow, so a tap reads the
 * album from the list actually on screen. LoadAllAlbums runs the same query on a background thread
 * behind a progress dialog and updates the views in onPostExecute.
 */
package com.ralbeza.amxaudioplayer.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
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
import com.ralbeza.amxaudioplayer.adapter.AlbumAdapter_Sub;
import com.ralbeza.amxaudioplayer.objects.AlbumListData;
import com.ralbeza.amxaudioplayer.subactivity.AlbumDetailsActivity;
import com.ralbeza.amxaudioplayer.util.Constant;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {

    /**
     * Full, deduplicated album list from the last load that returned rows. Each such load clears
     * and refills it, and filterList always searches this list rather than a filtered one.
     */
    private ArrayList<AlbumListData> album_list_data_main = new ArrayList<AlbumListData>();
    /**
     * The list behind the grid right now: either album_list_data_main or a filtered copy. The
     * click listener indexes it with the grid position, so it is replaced whenever the grid's
     * adapter is.
     */
    private ArrayList<AlbumListData> currentAlbumList;
    /**
     * Adapter over the full list; filteredAdapter holds the one built for the latest filter
     * result.
     */
    private ArrayAdapter<AlbumListData> adapter;
    private ArrayAdapter<AlbumListData> filteredAdapter;
    private TextView tvNoResult, text2;
    private ImageView imgNosongsIcon;

    private GridView gridView;

    /**
     * Set by setUserVisibleHint. fragmentVisible true with fragmentResume false means the tab
     * became visible before the fragment resumed, so onCreateView must do the load.
     * fragmentOnCreated records that a visible hint has arrived at least once.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * Created on first use and reused by later loads.
     */
    private ProgressDialog mSpinner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_albums, container, false);

        // A fragment restored after a rotation skips the pager's getItem, which sets this field.
        PlayerLibraryMainActivity.albumFrag = this;
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        tvNoResult = (TextView) rootView.findViewById(R.id.text1);
        text2 = (TextView) rootView.findViewById(R.id.text2);
        imgNosongsIcon = (ImageView) rootView.findViewById(R.id.imgNosongsIcon);

        gridView.requestFocus();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // While the activity's menu is open, a tap only closes it; otherwise the tap opens
                // the album's detail screen.
                if (((PlayerLibraryMainActivity) getActivity()).isMenuVisible()) {
                    ((PlayerLibraryMainActivity) getActivity()).setMenuVisibility();
                } else {
                    Intent albumIntent = new Intent(getActivity(),
                            AlbumDetailsActivity.class);
                    // SINGLE_TOP reuses an AlbumDetailsActivity already at the top of the stack
                    // instead of starting another.
                    albumIntent
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // Title and art come from currentAlbumList, so after filtering, position 0 is
                    // the first match rather than the first album overall.
                    albumIntent.putExtra(Constant.ALBUM_NAME,
                            currentAlbumList.get(position).getAlbum_title());
                    albumIntent.putExtra(Constant.ALBUM_ART, currentAlbumList
                            .get(position).getAlbumArt());
                    startActivity(albumIntent);
                }
            }
        });

        gridView.setTextFilterEnabled(true);


        // Load here only when the visible hint came before the fragment resumed; when it came
        // after, setUserVisibleHint has already loaded. Any exception is printed and the inflated
        // views stay as they are.
        if (!fragmentResume && fragmentVisible) {
            try {
                updatealbumlist();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible and resumed means the views exist, so reload now and clear fragmentVisible so
        // that onCreateView does not load a second time.
        if (isVisibleToUser && isResumed()) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            updatealbumlist();
        } else if (isVisibleToUser) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }


    /**
     * Queries MediaStore albums on the calling thread, rebuilds album_list_data_main and shows
     * either the grid or the empty-state views. A cursor with no rows clears and redraws nothing,
     * so the previous list stays on screen; a null cursor only shows a toast.
     */
    private void updatealbumlist() {
        String[] columns = new String[]{
                BaseColumns._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };

        // sort order : ascending order (a-z and 1-9)
        String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
        String selection = null;
        String[] selectionArgs = null;

        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, columns, selection,
                selectionArgs, sortOrder);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                album_list_data_main.clear();

                do {
                    int temp_id = cursor.getInt(cursor
                            .getColumnIndex(BaseColumns._ID));
                    String temp_album_title = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                    String temp_album_art = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    int no_of_songs = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));


                    // Keeps the first row for each exact, case-sensitive title. A later album with
                    // the same title, such as a second "Greatest Hits" by another artist, is
                    // dropped along with its id and art. The scan is linear per row, so a load
                    // grows quadratically with the number of albums.
                    boolean isExist = false;
                    for (int i = 0; i < album_list_data_main.size(); i++) {
                        if (album_list_data_main.get(i).getAlbum_title().equals(temp_album_title)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {

                        // The label is built from the count: 1 gives "1 song", 12 gives "12 songs"
                        // and 0 gives "0 songs".
                        if (no_of_songs == 1) {
                            album_list_data_main.add(new AlbumListData(temp_id,
                                    temp_album_title, temp_album_art, no_of_songs + " song"));
                        } else {
                            album_list_data_main.add(new AlbumListData(temp_id,
                                    temp_album_title, temp_album_art, no_of_songs + " songs"));
                        }
                    }
                } while (cursor.moveToNext());

                // Points the grid back at the full list, which drops any filter in effect.
                currentAlbumList = album_list_data_main;

                if (currentAlbumList.size() < 1) {
                    gridView.setVisibility(View.GONE);
                    tvNoResult.setVisibility(View.VISIBLE);
                    tvNoResult.setText("There is no album in this List");
                    text2.setVisibility(View.VISIBLE);
                    imgNosongsIcon.setVisibility(View.VISIBLE);
                } else {
                    gridView.setVisibility(View.VISIBLE);
                    tvNoResult.setVisibility(View.GONE);
                    text2.setVisibility(View.GONE);
                    imgNosongsIcon.setVisibility(View.GONE);

                    // Initializing Adapter
                    adapter = new AlbumAdapter_Sub(getActivity(),
                            R.layout.rowitem_albumlist_main, album_list_data_main);

                    gridView.setAdapter(adapter);

                    gridView.setScrollingCacheEnabled(true);

                }
            }
            // Reached on both the empty and non-empty paths once the cursor is non-null.
            cursor.close();
        } else {
            Toast.makeText(getActivity(), "No songs are available",
                    Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Case-insensitive substring search of album titles over the full list. For example, "ro"
     * keeps "Rock Hits" and "Euro Pop", and an empty query keeps every album. Matches replace
     * currentAlbumList and get a fresh adapter. With no match, the empty-state views show while
     * currentAlbumList keeps its previous contents.
     */
    public void filterList(CharSequence charSequence) {
        int textlength = charSequence.length();
        ArrayList<AlbumListData> tempArrayList = new ArrayList<AlbumListData>();
        for (AlbumListData c : album_list_data_main) {
            // A title shorter than the query cannot contain it, so this only skips the lowercase
            // comparison for such titles; with the query "ro", a one-letter title is skipped here.
            if (textlength <= c.getAlbum_title().length()) {
                if (c.getAlbum_title().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    tempArrayList.add(c);
                }
            }
        }
        if (tempArrayList.size() < 1) {
            gridView.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            imgNosongsIcon.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            imgNosongsIcon.setVisibility(View.GONE);
            currentAlbumList = tempArrayList;
            // Initializing Adapter

            filteredAdapter = new AlbumAdapter_Sub(getActivity(),
                    R.layout.rowitem_albumlist_main, tempArrayList);

            // Set Adapter
            gridView.setSmoothScrollbarEnabled(true);

            gridView.setAdapter(filteredAdapter);
        }
    }

    /**
     * Shows the progress dialog before starting LoadAllAlbums, whose onPostExecute dismisses it.
     * Both calls belong on the UI thread.
     */
    private void loadAlbumsAsync() {
        if (mSpinner == null) {
            mSpinner = new ProgressDialog(getActivity(), R.style.CustomProgressDialog);
        }
        mSpinner.show();
        new LoadAllAlbums().execute();
    }


    /**
     * Runs the album query off the UI thread and applies the result to the views on it.
     */
    private class LoadAllAlbums extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            String[] columns = new String[]{
                    BaseColumns._ID,
                    MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Albums.ALBUM_ART,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS
            };

            // sort order : ascending order (a-z and 1-9)
            String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
            String selection = null;
            String[] selectionArgs = null;

            Cursor cursor = getActivity().getContentResolver().query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, columns, selection,
                    selectionArgs, sortOrder);


            // A null or empty cursor leaves album_list_data_main as it was; onPostExecute still
            // runs and redisplays that earlier list.
            if (cursor != null && cursor.moveToFirst()) {
                //Loop
                album_list_data_main.clear();

                do {
                    int temp_id = cursor.getInt(cursor
                            .getColumnIndex(BaseColumns._ID));
                    String temp_album_title = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                    String temp_album_art = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    int no_of_songs = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));


                    // Same first-title-wins deduplication and singular/plural label rule as
                    // updatealbumlist.
                    boolean isExist = false;
                    for (int i = 0; i < album_list_data_main.size(); i++) {
                        if (album_list_data_main.get(i).getAlbum_title().equals(temp_album_title)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {

                        if (no_of_songs == 1) {
                            album_list_data_main.add(new AlbumListData(temp_id,
                                    temp_album_title, temp_album_art, no_of_songs + " song"));
                        } else {
                            album_list_data_main.add(new AlbumListData(temp_id,
                                    temp_album_title, temp_album_art, no_of_songs + " songs"));
                        }
                    }

                } while (cursor.moveToNext());


            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the UI thread after doInBackground returns, so the views can be changed
            // here.
            currentAlbumList = album_list_data_main;

            if (currentAlbumList.size() < 1) {
                gridView.setVisibility(View.GONE);
                tvNoResult.setVisibility(View.VISIBLE);
                tvNoResult.setText("There is no album in this List");
                text2.setVisibility(View.VISIBLE);
                imgNosongsIcon.setVisibility(View.VISIBLE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                tvNoResult.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                imgNosongsIcon.setVisibility(View.GONE);

                // Initializing Adapter
                adapter = new AlbumAdapter_Sub(getActivity(),
                        R.layout.rowitem_albumlist_main, album_list_data_main);

                gridView.setAdapter(adapter);

                gridView.setScrollingCacheEnabled(true);


            }

            // Dismissed after the views are updated, in either branch.
            if (mSpinner != null && mSpinner.isShowing()) {
                mSpinner.dismiss();
            }
        }
    }


}
