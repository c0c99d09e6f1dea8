/*
 * Broadcast receiver whose onReceive is empty, so every broadcast delivered to it is ignored.
 */
package com.ralbeza.amxaudioplayer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChangeViewReceiver extends BroadcastReceiver {


    public ChangeViewReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
