/*
 * Inflates the add_to layout as the dialog's content, hides the dialog title bar, and keeps the
 * dialog's two text views in package-private fields.
 */
package com.ralbeza.amxaudioplayer.util;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.R;

public class AddListDialog extends DialogFragment {
    TextView tvAddFav,tvNewPlayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** Inflating the layout for the dialog */
        View rootView = inflater.inflate(R.layout.add_to, container, false);

        /** Turning off the title bar of the dialog */
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The lookups run on rootView because the fragment's own view is not set until
        // onCreateView returns.
        tvAddFav = (TextView) rootView.findViewById(R.id.tvfavList);
        tvNewPlayList = (TextView) rootView.findViewById(R.id.tvNewPlayList);


        return rootView;
    }
}
