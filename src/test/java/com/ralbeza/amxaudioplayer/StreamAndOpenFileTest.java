/*
 * Drives two ways a song reaches the player without the library list. One is a network URL typed
 * into the stream dialog opened from the library screen's side menu; the other is a file handed
 * over by a VIEW intent. In both, the screen taking the input finishes and starts the player with
 * a songListData extra holding one TrackListData. The test then builds playerMainActivity with
 * that intent and calls Device.settle, so queued work runs and started-service intents reach the
 * bound AudioPlayerService. Each source is first registered with knowSource so the shadow media
 * player has a duration for it.
 */
package com.ralbeza.amxaudioplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.subactivity.openLocalActivity;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A network stream started from the library screen's side menu, and an audio file opened by
 * another app's VIEW intent.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamAndOpenFileTest {

    @Before
    public void setUp() {
        // Resets the app's static state and recreates the library provider and the bound player
        // service, so no test sees songs or tracks left by another.
        Device.install();
    }

    @Test
    public void streamUrlStartsPlayerOnOneSongListAndServicePlaysIt() {
        // A host name with a dot and no port, as the service tells streams from files.
        String url = "http://radio.localhost/live/radio.mp3";
        // Gives the shadow media player a one-hour duration for this URL.
        Device.knowSource(url, 3600000);
        StreamingActivity screen = openStreamDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking OK while the field is still empty must neither close the dialog nor start
        // anything.
        dialog.findViewById(R.id.btn_stream_ok).performClick();
        Device.settle();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.et_network_url)).setText(url);
        dialog.findViewById(R.id.btn_stream_ok).performClick();
        Device.settle();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        // The player is started with a one-song list. Its title is the URL's last path segment,
        // radio.mp3, and its path is the full URL.
        Intent started = shadowOf(screen).getNextStartedActivity();
        ArrayList<TrackListData> list = started.getParcelableArrayListExtra("songListData");
        assertEquals(1, list.size());
        assertEquals("radio.mp3", list.get(0).getTitle());
        assertEquals(url, list.get(0).getPath());
        // Starting the player screen with the received intent, then settling, lets the service
        // receive the list and start the stream.
        Robolectric.buildActivity(playerMainActivity.class, started).setup();
        Device.settle();
        // For a stream, buffering is announced before any other broadcast, and playback is
        // announced somewhere after it.
        assertEquals(AudioPlayerService.ON_BUFFER_START, broadcasts().get(0));
        assertTrue(broadcasts().contains(AudioPlayerService.ON_PLAY));
        assertTrue(Device.service.getMediaPlayer().isPlaying());
        // Confirms the service's player was given the URL itself as its data source.
        assertEquals(DataSource.toDataSource(url), shadowOf(Device.service.getMediaPlayer()).getDataSource());
    }

    @Test
    public void cancelClosesTheStreamDialog() {
        StreamingActivity screen = openStreamDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_network_url)).setText("http://radio.localhost/live");
        // Cancel must close the dialog and finish the screen even with a URL typed, and start no
        // player.
        dialog.findViewById(R.id.btn_stream_cancel).performClick();
        Device.settle();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void fileOpenedFromAnotherAppPlaysAsOneSong() {
        Uri file = Uri.fromFile(new File("/sdcard/Download/Harbour Lights.mp3"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "audio/mpeg");
        // The tags are keyed by the data source built from this file Uri with the app context, so
        // the retriever finds them only when opened on the same Uri.
        DataSource tags = DataSource.toDataSource(RuntimeEnvironment.getApplication(), file);
        ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_TITLE, "Harbour Lights");
        ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Harbours");
        ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Coastline");
        // The duration is given as text and must come back unchanged as the song's duration,
        // 201000.
        ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_DURATION, "201000");
        // This is keyed by the Uri string, which is the path the song will carry, so the player
        // can prepare it.
        Device.knowSource(file.toString(), 201000);
        // Checks that the manifest routes a VIEW intent for audio/mpeg to openLocalActivity, as a
        // request from another app would be resolved.
        assertEquals(openLocalActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity opener = Robolectric.buildActivity(openLocalActivity.class, view).setup().get();
        // The opener does its work during setup and is already finishing by the time setup
        // returns.
        assertTrue(opener.isFinishing());
        Intent started = shadowOf(opener).getNextStartedActivity();
        ArrayList<TrackListData> list = started.getParcelableArrayListExtra("songListData");
        assertEquals(1, list.size());
        TrackListData song = list.get(0);
        assertEquals("Harbour Lights|The Harbours|Coastline|201000|" + file, song.getTitle() + "|"
                + song.getArtist() + "|" + song.getAlbum() + "|" + song.getDuration() + "|" + song.getPath());
        Robolectric.buildActivity(playerMainActivity.class, started).setup();
        Device.settle();
        assertTrue(Device.service.getMediaPlayer().isPlaying());
        // The service's track list must now hold the opened song first.
        assertEquals("Harbour Lights", Device.service.getTrack().get(0).getTitle());
    }

    @Test
    public void anUnreadableFileClosesWithoutOpeningThePlayer() {
        Uri file = Uri.fromFile(new File("/sdcard/Download/notes.txt"));
        // Makes reading this file's tags throw, as for a file that is not audio.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), file),
                new RuntimeException("setDataSource failed"));
        Activity opener = Robolectric.buildActivity(openLocalActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(file, "audio/mpeg")).setup().get();
        assertTrue(opener.isFinishing());
        // Nothing is started, so the player screen never opens for an unreadable file.
        assertNull(shadowOf(opener).getNextStartedActivity());
    }

    private StreamingActivity openStreamDialog() {
        // Starts from the package's launch intent, the way a launcher would open the library
        // screen.
        Activity main = Robolectric.buildActivity(PlayerLibraryMainActivity.class, launchIntent()).setup().get();
        Device.settle();
        shadowOf(main).clickMenuItem(R.id.menu_nav);
        // Position 4 of the side-menu list is the entry that opens StreamingActivity, as the next
        // line checks.
        shadowOf((ListView) main.findViewById(R.id.lvMenu)).performItemClick(4);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), started.getComponent().getClassName());
        // The stream dialog appears during this activity's setup, and callers take it from
        // ShadowDialog.getLatestDialog.
        StreamingActivity screen = Robolectric.buildActivity(StreamingActivity.class, started).setup().get();
        Device.settle();
        return screen;
    }

    private static ArrayList<String> broadcasts() {
        ArrayList<String> actions = new ArrayList<String>();
        // Keeps the actions of every broadcast sent since the test began, in send order, so
        // callers can check which came first.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        return actions;
    }

    private static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }
}
