/*
 * Takes an audio URI from the launching intent, reads its title, artist, album, duration and MIME
 * type with MediaMetadataRetriever, wraps them in a one-track list and starts the player screen on
 * it. All the work runs once in onCreate, and the screen finishes straight after.
 */
package com.ralbeza.amxaudioplayer.subactivity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.playerMainActivity;
import com.ralbeza.amxaudioplayer.util.Constant;

import java.io.IOException;
import java.util.ArrayList;

public class openLocalActivity extends Activity{
	String extension;
	String artist,path,duration,album,title,art;
	Intent recd_intent;
	MediaMetadataRetriever metaRetriver;
	Uri uri;
	private ArrayList<TrackListData> local_list_data=new ArrayList<TrackListData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_open);
		metaRetriver=new MediaMetadataRetriever();
		
		recd_intent=getIntent();
		// The launching intent must carry a data URI, since getData() is dereferenced without a
		// check.
		Log.d("file data", recd_intent.getData().toString());
		uri= Uri.parse(recd_intent.getData().toString());
		Log.d("file uri", uri.toString());
		try {
			metaRetriver.setDataSource(getApplicationContext(), uri);
		} catch (RuntimeException e) {
			// A file the retriever cannot read closes this screen without opening the player.
			this.finish();
			return;
		}
		// Each key may come back null when the file lacks that tag; the values are passed on
		// unchanged.
		title=metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		artist=metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		album=metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		duration=metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		extension=metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
		try {
			metaRetriver.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// art holds the literal text "null", not a null reference.
		art="null";
		// The stored path is the original URI string, not a resolved file path.
		local_list_data.add(new TrackListData(1, 1, title,artist,album,recd_intent.getData().toString(), duration, extension,art));

	Log.d("open list size",""+local_list_data.size());
Log.d("title===",""+title);
Log.d("artist===",""+artist);
Log.d("album===",""+album);
Log.d("extension===",""+extension);
Intent send_intent=new Intent(openLocalActivity.this,playerMainActivity.class);
// The player receives this single track at position 0 with FROM_SERVICE false, the same extras the
// playlist screen sends for a new song.
send_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
send_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, local_list_data);
send_intent.putExtra(Constant.SONG_POSITION, 0);
send_intent.putExtra(Constant.FROM_SERVICE, false);
startActivity(send_intent);
// Finishing here keeps Back from returning to this empty screen.
this.finish();

	}



}
