/*
 * Shows a confirmation dialog for deleting the playlist whose id the caller put in the arguments
 * under "playlist_id". Confirming deletes it through the shared DBHelper instance, refreshes the
 * main activity's static playlist fragment and then dismisses; cancelling only dismisses.
 */
package com.ralbeza.amxaudioplayer.util;

import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.ralbeza.amxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.amxaudioplayer.R;

/**
 * @description
 * This class is used to show custom dialog for Remove Playlist.
 */

public class RemovePlaylistDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_remove_playlist_dialog, container, false);
        final Bundle bundle = getArguments();
        // Must run before the dialog's content view is set, as window features can't be requested
        // afterwards.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Button btOk = (Button) rootView.findViewById(R.id.playlist_btn_Ok);
        btOk.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "calibri.ttf"));
        Button btCancel = (Button) rootView.findViewById(R.id.playlist_btn_Cancel);
        btCancel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "calibri.ttf"));


        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBHelper db = DBHelper.getInstance(getActivity());
                // getInt yields 0 when the key is absent, so a caller that skips the argument
                // targets id 0.
                db.deletePlaylist(bundle.getInt("playlist_id"));
                // Refreshed after the delete so the list no longer shows the removed playlist.
                PlayerLibraryMainActivity.playlistFrag.refreshList();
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
}
