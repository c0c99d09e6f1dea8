package com.ralbeza.amxaudioplayer.util;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralbeza.amxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.fragments.PlayListFragment;
import com.ralbeza.amxaudioplayer.objects.TrackListData;

/**
 * Shows the add-to-playlist and share actions for a single track.
 */
public class SongOperationDialog extends DialogFragment {
    TrackListData track;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_dialog_song_operation, container, false);

        // The track comes back from the arguments also when the dialog is recreated after a
        // rotation or a process restore.
        track = getArguments().getParcelable("track");
        getDialog().setTitle(track.getTitle());
        Button btAddToPlaylist = (Button) rootView.findViewById(R.id.btAddToPlaylist);
        Button btShare = (Button) rootView.findViewById(R.id.btShare);
        btAddToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayListFragment.addToPlayList = track;
                // The cast requires PlayerLibraryMainActivity to be the host. The track is stored
                // in the static field above before the tab switch.
                PlayerLibraryMainActivity mainActivity = (PlayerLibraryMainActivity) getActivity();
                mainActivity.switchToPlaylistTab();
                getDialog().dismiss();
            }
        });

        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareAudio(getActivity(), track.getPath());
                getDialog().dismiss();
            }
        });

        return rootView;
    }

    /**
     * Must be called before the dialog is shown. It keeps the track in the arguments, which
     * onCreateView reads for the title, and both buttons use it.
     */
    public void setTrackData(TrackListData track) {
        this.track = track;
        Bundle args = new Bundle();
        args.putParcelable("track", track);
        setArguments(args);
    }
}
