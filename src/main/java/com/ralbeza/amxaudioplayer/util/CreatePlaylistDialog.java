/*
 * Builds its own layout in onCreateView: a name field with OK and Cancel buttons, all set in
 * Roboto-Light. OK asks DBHelper to insert the name; on success it refreshes the playlist fragment
 * held by PlayerLibraryMainActivity and closes. Cancel only closes.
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
import android.widget.EditText;
import android.widget.Toast;

import com.ralbeza.amxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.amxaudioplayer.R;

/**
 * Asks for a name and creates an empty playlist, then refreshes the playlist tab. As in the
 * adapters' new-playlist dialogs, an empty name is ignored and an existing name shows a toast;
 * in both cases the dialog stays open.
 */
public class CreatePlaylistDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_create_playlist_dialog, container, false);
        // The dialog's content is set only after onCreateView returns, so the title bar can still
        // be removed here; requesting a window feature after the content is set throws.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
        final EditText etPlaylistName = (EditText) rootView.findViewById(R.id.etPlaylistName);
        etPlaylistName.setTypeface(typeface);
        Button btOk = (Button) rootView.findViewById(R.id.btOk);
        btOk.setTypeface(typeface);
        Button btCancel = (Button) rootView.findViewById(R.id.btCancel);
        btCancel.setTypeface(typeface);

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing, and the dialog stays open for another try.
                if (etPlaylistName.getText().length() > 0) {
                    // A false result is taken to mean the name is already in use.
                    boolean result = DBHelper.getInstance(getActivity())
                            .insertPlayList(etPlaylistName.getText().toString());
                    if (!result) {
                        Toast.makeText(getActivity(), "This Playlist Already existed.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The fragment is read from a static field, so the playlist tab must have
                        // been created before OK is pressed.
                        PlayerLibraryMainActivity.playlistFrag.refreshList();
                        getDialog().dismiss();
                    }
                }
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
