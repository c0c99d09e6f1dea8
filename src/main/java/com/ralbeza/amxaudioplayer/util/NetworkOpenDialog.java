/*
 * Dialog that asks for a stream address and starts playing it. On OK with non-empty text, it wraps
 * the address in a one-track TrackListData list, launches playerMainActivity with that list at
 * position 0, and dismisses itself; Cancel only dismisses.
 */
package com.ralbeza.amxaudioplayer.util;

import android.app.DialogFragment;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.playerMainActivity;

import java.util.ArrayList;

public class NetworkOpenDialog extends DialogFragment {

    playerMainActivity mActivity;
    MediaMetadataRetriever metaRetriver;

    Uri uri;
    String addr,title;

    private ArrayList<TrackListData> network_list_data = new ArrayList<TrackListData>();

    public NetworkOpenDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.network_stream_dialog_layout, container, false);
        getArguments();


        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        final EditText network_url=(EditText) rootView.findViewById(R.id.et_network_url);
        Button btOk=(Button)rootView.findViewById(R.id.btn_stream_ok);
        Button btCancel=(Button)rootView.findViewById(R.id.btn_stream_cancel);

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(network_url.getText().length()>0){
                    addr = String.valueOf(network_url.getText());
                    // The title is the text after the last slash, so a/b/song.mp3 gives song.mp3;
                    // text with no slash is used whole, and a trailing slash gives an empty title.
                    title=addr.substring(addr.lastIndexOf("/")+1);


                    // The address goes in the path argument, the same position where DBHelper
                    // passes TRACKS_COLUMN_PATH.
                    network_list_data.add(new TrackListData(1,1,title,
                            "Unknown Artist", "Unknown Album", addr, "0",".mp3","null"));
                    Intent send_intent = new Intent(getActivity(), playerMainActivity.class);
                    send_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The extras use keys from Constant; SONG_POSITION 0 points at the single
                    // entry just added.
                    send_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, network_list_data);
                    send_intent.putExtra(Constant.SONG_POSITION, 0);
                    send_intent.putExtra(Constant.FROM_SERVICE, false);
                    startActivity(send_intent);
                    getDialog().dismiss();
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
