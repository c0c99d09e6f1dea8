/*
 * Asks the user to confirm removing a song from a playlist, taking "song_id" and "playlist_id"
 * from the arguments. On confirm, the RemoveFav task deletes the row off the UI thread and, once
 * done, calls refreshAdapter on the FavouriteActivity captured in onAttach; the dialog is
 * dismissed right away without waiting for the task.
 */
package com.ralbeza.amxaudioplayer.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.subactivity.FavouriteActivity;

/**
 * @description
 * This class is used to show custom dialog for Remove Song from Favourite.
 */

public class RemoveSongDialog extends DialogFragment {
    TextView text_Delete_dialog;
    FavouriteActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_remove_song_dialog, container, false);
        text_Delete_dialog = (TextView) rootView.findViewById(R.id.text_Delete_dialog);
        text_Delete_dialog.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf"));
        final Bundle bundle = getArguments();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Button btOk = (Button) rootView.findViewById(R.id.song_btn_ok);
        Button btCancel = (Button) rootView.findViewById(R.id.song_btn_Cancel);


        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids are read when the button is pressed; a missing key reads as 0.
                new RemoveFav(bundle.getInt("song_id"), bundle.getInt("playlist_id"), getActivity().getApplicationContext()).execute();
                getDialog().dismiss();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes FavouriteActivity the only host this dialog can attach to; any other
        // activity throws ClassCastException here.
        mActivity = (FavouriteActivity) activity;
    }

    /**
     * Declared as an inner class so onPostExecute can reach the enclosing dialog's mActivity.
     */
    public class RemoveFav extends AsyncTask<Void, Void, Void> {
        private DBHelper mydb;

        private Integer songId;
        private Context context;
        private int playListId;

        /**
         * songId receives the song_id argument. The caller passes the application context, which
         * outlives the dismissed dialog.
         */
        public RemoveFav(Integer songId, int playListId, Context context) {
            this.songId = songId;
            this.playListId = playListId;
            this.context = context;
            mydb = DBHelper.getInstance(context);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs on a background thread so the database delete doesn't block the UI.
            mydb.deleteSong(songId, playListId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the activity's adapter can be refreshed here
            // once the row is gone.
            mActivity.refreshAdapter();
        }
    }
}
