/*
 * Lists the device's audio artists in a grid from the MediaStore artists table. Null or empty
 * names are skipped, one entry is kept per trimmed name, and each is labeled with its track count.
 * Loading follows the fragment's visibility: setUserVisibleHint loads at once when the fragment is
 * already resumed, and otherwise onCreateView loads after inflating. artist_list_data_main holds
 * the full list and currentArtistList what the grid shows after filterList narrows it; a tap opens
 * ArtistDetailsActivity for the tapped entry of the shown list. updateartistdetails loads on the
 * calling thread and LoadAllArtists loads on a background thread, both behind a progress dialog,
 * with artistNamesList as scratch space for deduplication during one load.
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
import com.ralbeza.amxaudioplayer.adapter.ArtistAdapter_Sub;
import com.ralbeza.amxaudioplayer.objects.ArtistModel;
import com.ralbeza.amxaudioplayer.subactivity.ArtistDetailsActivity;
import com.ralbeza.amxaudioplayer.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class ArtistFragment extends Fragment {


    /**
     * Full artist list from the last load that returned rows. filterList searches this list, never
     * the filtered one.
     */
    private ArrayList<ArtistModel> artist_list_data_main = new ArrayList<ArtistModel>();
    /**
     * The list behind the grid. The click listener reads the tapped position from it, so it is
     * swapped together with the adapter.
     */
    ArrayList<ArtistModel> currentArtistList;
    ArrayAdapter<ArtistModel> adapter;
    ArrayAdapter<ArtistModel> filteredAdapter;
    private TextView tvNoResult, text2;
    private ImageView imgNosongsIcon;

    GridView gridView;

    private String adUnitID;
    /**
     * Set by setUserVisibleHint. fragmentVisible true with fragmentResume false tells onCreateView
     * to do the load, because the tab became visible before the fragment resumed.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    private ProgressDialog mSpinner;

    /**
     * Trimmed names already seen in the current load, used only for deduplication. It is cleared
     * before and after each pass so that names never carry over between loads.
     */
    private List<String> artistNamesList = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_artists, container, false);

        // A fragment restored after a rotation skips the pager's getItem, which sets this field.
        PlayerLibraryMainActivity.artistFrag = this;
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        tvNoResult = (TextView) rootView.findViewById(R.id.text1);
        text2 = (TextView) rootView.findViewById(R.id.text2);
        imgNosongsIcon = (ImageView) rootView.findViewById(R.id.imgNosongsIcon);

        gridView.requestFocus();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // While the activity's menu is open, a tap only closes it.
                if (((PlayerLibraryMainActivity) getActivity()).isMenuVisible()) {
                    ((PlayerLibraryMainActivity) getActivity()).setMenuVisibility();
                } else {

                    Intent artistIntent = new Intent(getActivity(),
                            ArtistDetailsActivity.class);
                    artistIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Sends the name as stored in the model, untrimmed, taken from the list
                    // currently shown.
                    artistIntent.putExtra(Constant.ARTIST_NAME, currentArtistList
                            .get(position).getArtistName());
                    startActivity(artistIntent);
                }

            }
        });

        // Load only when the visible hint came before the fragment resumed. On failure the trace
        // is printed and the spinner is dismissed if showing, so it is not left on screen.
        if (!fragmentResume && fragmentVisible) {
            try {

                updateartistdetails();
            } catch (Exception e) {
                e.printStackTrace();
                if (mSpinner != null && mSpinner.isShowing()) {
                    mSpinner.dismiss();
                }
            }
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            // Already resumed: refresh the list right away; otherwise onCreateView loads it
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;

            updateartistdetails();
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
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Loads artists on the calling thread between showing and dismissing the progress dialog. A
     * cursor with no rows leaves the previous list and views unchanged, and a null cursor only
     * shows a toast; the dialog is dismissed in all three cases.
     */
    private void updateartistdetails() {

        if (mSpinner == null) {
            mSpinner = new ProgressDialog(getActivity(), R.style.CustomProgressDialog);
        }

        mSpinner.show();

        // Cleared first so that names from a previous load do not hide artists in this one.
        artistNamesList.clear();

        String[] columns = new String[]{
                BaseColumns._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
        };


        // sort order : ascending order (a-z and 1-9)
        String sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";
        String selection = null;
        String[] selectionArgs = null;

        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, columns, selection,
                selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                artist_list_data_main.clear();
                do {
                    int temp_id = cursor.getInt(cursor
                            .getColumnIndex(BaseColumns._ID));
                    String temp_artist = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                    int no_of_tracks = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));


                    // Null and empty names are skipped. A name of only spaces passes this check
                    // and is deduplicated as "".
                    if (temp_artist != null && !temp_artist.equals("")) {
                        // Deduplication compares trimmed names while the model keeps the original.
                        // For example, with "Adele" and then "Adele ", the second is dropped and
                        // the first keeps its exact spelling. The check is case-sensitive, so
                        // "adele" would get its own entry.
                        if (!artistNamesList.contains(temp_artist.trim())) {
                            artistNamesList.add(temp_artist.trim());


                            // The label is built from the count: 1 gives "1 song", 7 gives "7
                            // songs".
                            if (no_of_tracks == 1) {
                                artist_list_data_main.add(new ArtistModel(
                                        temp_id, temp_artist, no_of_tracks + " song"));

                            } else {
                                artist_list_data_main.add(new ArtistModel(
                                        temp_id, temp_artist, no_of_tracks + " songs"));
                            }
                        }
                    }

                } while (cursor.moveToNext());

                artistNamesList.clear();

                // Shows the full list again, discarding any active filter.
                currentArtistList = artist_list_data_main;

                if (currentArtistList.size() < 1) {
                    gridView.setVisibility(View.GONE);
                    tvNoResult.setVisibility(View.VISIBLE);
                    text2.setVisibility(View.VISIBLE);
                    imgNosongsIcon.setVisibility(View.VISIBLE);
                } else {

                    gridView.setVisibility(View.VISIBLE);
                    tvNoResult.setVisibility(View.GONE);
                    text2.setVisibility(View.GONE);
                    imgNosongsIcon.setVisibility(View.GONE);

                    adapter = new ArtistAdapter_Sub(getActivity(),
                            R.layout.rowitem_artistlist_main, artist_list_data_main);

                    gridView.setAdapter(adapter);
                }
            }
            // Reached on both the empty and non-empty paths once the cursor is non-null.
            cursor.close();
        } else {
            Toast.makeText(getActivity(), "No songs are available",
                    Toast.LENGTH_SHORT).show();
        }

        if (mSpinner != null && mSpinner.isShowing()) {
            mSpinner.dismiss();
        }

    }


    /**
     * Case-insensitive substring search of artist names over the full list. For example, "ad"
     * keeps "Adele" and "Bradley", and an empty query keeps everyone. With no match, the empty
     * state shows the artist message and currentArtistList keeps its previous contents.
     */
    public void filterList(CharSequence charSequence) {
        int textlength = charSequence.length();
        ArrayList<ArtistModel> tempArrayList = new ArrayList<ArtistModel>();
        for (ArtistModel c : artist_list_data_main) {
            // A name shorter than the query cannot contain it, so it is skipped before the
            // lowercase comparison.
            if (textlength <= c.getArtistName().length()) {
                if (c.getArtistName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    tempArrayList.add(c);
                }
            }
        }
        if (tempArrayList.size() < 1) {
            gridView.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            imgNosongsIcon.setVisibility(View.VISIBLE);
            // The message is set only here; the load paths leave tvNoResult's text as it is.
            tvNoResult.setText("There is no Artist in this List");
        } else {

            gridView.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            imgNosongsIcon.setVisibility(View.GONE);

            currentArtistList = tempArrayList;
            // Initializing Adapter
            filteredAdapter = new ArtistAdapter_Sub(getActivity(),
                    R.layout.rowitem_artistlist_main, tempArrayList);

            // Set Adapter
            gridView.setSmoothScrollbarEnabled(true);
            gridView.setAdapter(filteredAdapter);

        }
    }

    /**
     * Shows the progress dialog before starting LoadAllArtists, whose onPostExecute dismisses it.
     */
    private void loadArtistsAsync() {
        if (mSpinner == null) {
            mSpinner = new ProgressDialog(getActivity(), R.style.CustomProgressDialog);
        }

        mSpinner.show();

        new LoadAllArtists().execute();
    }


    /**
     * Same query and deduplication as updateartistdetails, split so that the cursor work runs off
     * the UI thread and the view updates run on it.
     */
    private class LoadAllArtists extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Cleared at the start of the background pass so that deduplication starts empty.
            artistNamesList.clear();

            String[] columns = new String[]{
                    BaseColumns._ID,
                    MediaStore.Audio.Artists.ARTIST,
                    MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
            };


            // sort order : ascending order (a-z and 1-9)
            String sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";
            String selection = null;
            String[] selectionArgs = null;

            Cursor cursor = getActivity().getContentResolver().query(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, columns, selection,
                    selectionArgs, sortOrder);

            // A null or empty cursor keeps the earlier artist_list_data_main; onPostExecute still
            // runs and shows that list.
            if (cursor != null && cursor.moveToFirst()) {
                artist_list_data_main.clear();
                do {
                    int temp_id = cursor.getInt(cursor
                            .getColumnIndex(BaseColumns._ID));
                    String temp_artist = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                    int no_of_tracks = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));

                    // Same skip rule for null or empty names and same trimmed, case-sensitive
                    // deduplication as the synchronous load.
                    if (temp_artist != null && !temp_artist.equals("")) {
                        if (!artistNamesList.contains(temp_artist.trim())) {
                            artistNamesList.add(temp_artist.trim());


                            if (no_of_tracks == 1) {
                                artist_list_data_main.add(new ArtistModel(
                                        temp_id, temp_artist, no_of_tracks + " song"));

                            } else {
                                artist_list_data_main.add(new ArtistModel(
                                        temp_id, temp_artist, no_of_tracks + " songs"));
                            }
                        }
                    }

                } while (cursor.moveToNext());

                artistNamesList.clear();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground returns; the set is normally already
            // empty here.
            artistNamesList.clear();
            currentArtistList = artist_list_data_main;

            if (currentArtistList.size() < 1) {
                gridView.setVisibility(View.GONE);
                tvNoResult.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                imgNosongsIcon.setVisibility(View.VISIBLE);
            } else {

                gridView.setVisibility(View.VISIBLE);
                tvNoResult.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                imgNosongsIcon.setVisibility(View.GONE);

                adapter = new ArtistAdapter_Sub(getActivity(),
                        R.layout.rowitem_artistlist_main, artist_list_data_main);

                gridView.setAdapter(adapter);
            }

            // Dismissed after the views are updated, whichever branch ran.
            if (mSpinner != null && mSpinner.isShowing()) {
                mSpinner.dismiss();
            }
        }
    }
}
