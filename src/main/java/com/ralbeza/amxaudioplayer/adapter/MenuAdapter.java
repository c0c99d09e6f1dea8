package com.ralbeza.amxaudioplayer.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.MenuData;
import com.ralbeza.amxaudioplayer.R;

import java.util.ArrayList;

/**
 * Rows of the pull-down navigation menu: an icon and a label. The hosts measure rows through
 * getView with a reused view, so getView reuses convertView.
 */
public class MenuAdapter extends ArrayAdapter<MenuData> {
    private Activity activity;

    public MenuAdapter(Activity activity, ArrayList<MenuData> list) {
        super(activity, R.layout.rowitem_menu, list);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.rowitem_menu, parent, false);
        }
        MenuData item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.imgMenuIcon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.txtMenuTitle)).setText(item.getTitle());
        return convertView;
    }
}
