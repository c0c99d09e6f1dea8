/*
 * Inflates a row or reuses the one passed in, shows the playlist's name, and wires the delete
 * control to a confirmation dialog for that playlist's id.
 */
package com.ralbeza.amxaudioplayer.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.objects.PlaylistListData;
import com.ralbeza.amxaudioplayer.util.RemovePlaylistDialog;

import java.util.ArrayList;

/**
 * Rows of the playlist tab: the name and a delete control that asks through
 * RemovePlaylistDialog. "Favorite" (id 1) cannot be deleted, so it has no control.
 */
public class PlayListAdapter extends ArrayAdapter<PlaylistListData> {
    private Activity activity;

    public PlayListAdapter(Activity activity, ArrayList<PlaylistListData> list) {
        super(activity, R.layout.rowitem_playlist, list);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.rowitem_playlist, parent, false);
        }
        final PlaylistListData item = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtPlaylistName)).setText(item.getName());
        View delete = convertView.findViewById(R.id.imgDeletePlaylist);
        // Both branches set the visibility because a reused row may come from Favorite or from
        // another playlist.
        delete.setVisibility(item.getId() == 1 ? View.GONE : View.VISIBLE);
        // The listener is replaced on each bind and captures this bind's item, so a reused row
        // deletes the playlist it now shows.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id goes into the fragment's arguments, which are kept if the dialog is
                // recreated, e.g. on rotation.
                Bundle args = new Bundle();
                args.putInt("playlist_id", item.getId());
                RemovePlaylistDialog dialog = new RemovePlaylistDialog();
                dialog.setArguments(args);
                dialog.show(activity.getFragmentManager(), "Remove Playlist");
            }
        });
        return convertView;
    }
}
