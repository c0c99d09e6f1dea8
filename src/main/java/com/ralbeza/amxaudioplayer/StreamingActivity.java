package com.ralbeza.amxaudioplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralbeza.amxaudioplayer.util.NetworkOpenDialog;

/**
 * Screen of the "Network stream" menu entry. It has no layout of its own: it shows the URL dialog
 * and finishes when the dialog goes away (stream started, cancelled or dismissed), so no empty
 * screen is left behind.
 */
public class StreamingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            new StreamDialog().show(getFragmentManager(), "Network Stream");
        }
    }

    /**
     * NetworkOpenDialog that also finishes this activity when it is dismissed.
     */
    public static class StreamDialog extends NetworkOpenDialog {
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Not when the screen is only being recreated (e.g. on rotation).
            if (getActivity() != null && !getActivity().isChangingConfigurations()) {
                getActivity().finish();
            }
        }
    }
}
