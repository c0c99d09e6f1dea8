package com.ralbeza.amxaudioplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shares an audio file with other apps.
 */
public class Util {

    /**
     * Sends the file through ACTION_SEND. A path with a scheme (content://, file://, http://) is
     * used as is; a plain file path is turned into a file:// Uri.
     */
    public static void shareAudio(Context context, String path) {
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(share, "Share audio");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
