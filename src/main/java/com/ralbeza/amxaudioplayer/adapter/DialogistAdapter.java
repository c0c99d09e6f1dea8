package com.ralbeza.amxaudioplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.objects.PlaylistListData;

import java.util.ArrayList;

/**
 * Playlist names in the "add to" dialog. Row i shows the list's item i, which the dialog's click
 * handler reads back by position.
 */
public class DialogistAdapter extends ArrayAdapter<PlaylistListData> {

    public DialogistAdapter(Context context, ArrayList<PlaylistListData> list) {
        super(context, R.layout.rowitem_dialog_playlist, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.rowitem_dialog_playlist, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtPlaylistName)).setText(getItem(position).getName());
        return convertView;
    }
}
