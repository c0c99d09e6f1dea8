/*
 * Exercises the player services under Robolectric: AudioPlayerService, started by tapping a song
 * in a real library activity, and AudioPlayerServiceBelowLevel, created and bound directly. setUp
 * seeds Song0 to Song2 and keeps their ids. Tests then drive the service with action intents,
 * notification buttons, phone-state and headset broadcasts and audio-focus callbacks. They check
 * the shadow media player's state through now, the app's own broadcasts through sent, lastSent and
 * lastIndexSent, the PlayerPref values and the single posted notification. complete idles the main
 * looper for 10000 ms, the figure each seeded song is given, so the shadow player reaches its end.
 */
package com.ralbeza.amxaudioplayer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.PlayerPref;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player services: play, completion rules, actions, notification, calls, focus and headset. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    /**
     * Actions are compared by value with these constants taken from the service.
     */
    private static final String ON_PLAY = AudioPlayerService.ON_PLAY;
    private static final String COMPLETE = AudioPlayerService.ON_COMPLETE;
    /**
     * Song ids returned by Device.addSong, indexed by row; songs(count) reuses them so built
     * tracks match the library.
     */
    private final int[] ids = new int[3];
    private Application app;
    /**
     * Kept to tap its Songs grid and to check whether close or exit finishes it.
     */
    private Activity library;
    private PlayerPref pref;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.install();
        for (int i = 0; i < 3; i++) {
            // The names Song0 to Song2 let now() map a data source path back to its index.
            ids[i] = Device.addSong("Song" + i, "Artist", "Album", 10000);
        }
        library = Robolectric.buildActivity(PlayerLibraryMainActivity.class).setup().get();
        Device.settle();
        pref = new PlayerPref(app);
    }

    @Test
    public void playStoresTheSongShowsTheNotificationAndSendsOnPlay() {
        // Row 1 is Song1; the preference keeps its id, the play flag and the song object, and the
        // notification title follows it.
        tapSong(1);
        assertEquals("STARTED Song1", now());
        assertEquals(ids[1], pref.getPlaySongId());
        assertTrue(pref.isPlay());
        assertEquals("Song1", pref.getSongObject().getTitle());
        assertEquals("Song1", text(notification().contentView, R.id.notify_title));
        assertEquals(ON_PLAY, lastSent());
    }

    @Test
    public void aStreamSignalsBuffering() {
        String url = "http://radio.example.com/live.mp3";
        // Duration 60000 ms and a 300 ms preparation delay; the underrun starts at 1000 ms and
        // lasts 500 ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 300);
        info.scheduleBufferUnderrunAtOffset(1000, 500);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        shadowOf(library).clickMenuItem(R.id.menu_nav);
        ((ListView) library.findViewById(R.id.lvMenu)).performItemClick(null, 4, 4);
        Activity streaming = Robolectric.buildActivity(StreamingActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_network_url)).setText(url);
        dialog.findViewById(R.id.btn_stream_ok).performClick();
        // Cleared just before the player starts, so the expected list holds only broadcasts from
        // this stream.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildActivity(playerMainActivity.class, shadowOf(streaming).getNextStartedActivity()).setup();
        // 2000 ms covers preparation and the whole underrun, so the order is buffer start, play,
        // then start and end of the underrun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList(AudioPlayerService.ON_BUFFER_START, ON_PLAY,
                AudioPlayerService.ON_BUFFER_START, AudioPlayerService.ON_BUFFER_END), sent());
    }

    @Test
    public void aFinishedSongIsFollowedByTheNextWithWrap() {
        tapSong(1);
        // From index 1 completion moves to 2, and from 2 it wraps to 0; the index comes from the
        // ON_COMPLETE broadcast.
        complete();
        assertEquals("STARTED Song2", now());
        assertEquals("2", lastIndexSent());
        complete();
        assertEquals("STARTED Song0", now());
        assertEquals("0", lastIndexSent());
    }

    @Test
    public void repeatReplaysAndShuffleStaysInTheList() {
        tapSong(1);
        Device.service.setRepeat(true);
        complete();
        assertEquals("STARTED Song1", now());
        assertEquals("1", lastIndexSent());
        Device.service.setRepeat(false);
        Device.service.setShuffle(true);
        // Six shuffled completions each stay inside the three-song list, and the player plays the
        // index that was sent.
        for (int i = 0; i < 6; i++) {
            complete();
            int index = Integer.parseInt(lastIndexSent());
            assertTrue(index >= 0 && index < 3);
            assertEquals("STARTED Song" + index, now());
        }
    }

    @Test
    public void actionsTogglePauseAndStepWithWrap() {
        tapSong(0);
        // The "play" action toggles: from playing it pauses, and the service still broadcasts
        // ON_PLAY.
        send("play");
        assertEquals("PAUSED Song0", now());
        assertFalse(pref.isPlay());
        assertEquals(ON_PLAY, lastSent());
        send("play");
        assertEquals("STARTED Song0", now());
        assertTrue(pref.isPlay());
        // prev from index 0 wraps to the last song, and next from it wraps back to 0.
        send("prev");
        assertEquals("STARTED Song2", now());
        assertEquals("2", lastIndexSent());
        send("next");
        assertEquals("STARTED Song0", now());
        assertEquals("0", lastIndexSent());
    }

    @Test
    public void closeStopsAndClearsEverything() {
        tapSong(0);
        // The captured close intent is handed to onStartCommand by hand, as the system would
        // deliver it.
        Device.service.onStartCommand(click(notification().contentView, R.id.notify_btn_close), 0, 1);
        Device.settle();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(Device.service.getMediaPlayer()).getState());
        assertEquals(0, pref.getPlaySongId());
        assertFalse(pref.isPlay());
        // Close also empties the service's static track list, clears the preference and removes
        // every notification.
        assertTrue(AudioPlayerService.tracks.isEmpty());
        assertTrue(library.isFinishing());
        assertTrue(shadowOf(Device.service).isStoppedBySelf());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void notificationButtonsSendActionsAndBodyOpensThePlayer() {
        tapSong(1);
        RemoteViews view = notification().contentView;
        int[] buttons = {R.id.notify_btn_back, R.id.notify_btn_pause, R.id.notify_btn_next, R.id.notify_btn_close};
        String actions = "";
        for (int button : buttons) {
            actions += click(view, button).getAction() + " ";
        }
        // Button order matches the array: back, pause, next, close; note the capital C in "Close".
        assertEquals("prev play next Close ", actions);
        Intent body = shadowOf(notification().contentIntent).getSavedIntent();
        Activity player = Robolectric.buildActivity(playerMainActivity.class, body).setup().get();
        Device.settle();
        assertEquals("Song1", ((TextView) player.findViewById(R.id.text_song_title)).getText().toString());
        // Opening the player from the notification body shows the current song and keeps it
        // playing rather than restarting it.
        assertEquals("STARTED Song1", now());
    }

    @Test
    public void aCallPausesAndItsEndResumesOnlyWhatItPaused() {
        tapSong(0);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals("PAUSED Song0", now());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("STARTED Song0", now());
        // Pausing first means the call did not pause the song, so its end must leave it paused.
        send("play");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("PAUSED Song0", now());
    }

    @Test
    public void focusDucksPausesAndResumesAndUnplugIsIgnored() {
        tapSong(0);
        // Playing 3000 ms first lets the later elapsed-time check show the song resumed rather
        // than restarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        AudioManager.OnAudioFocusChangeListener system = focusListener();
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking drops the volume to 0.1; a regained focus restores it to 1.0.
        assertEquals(0.1f, shadowOf(Device.service.getMediaPlayer()).getLeftVolume(), 0.001f);
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals("PAUSED Song0", now());
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Device.settle();
        assertEquals("STARTED Song0", now());
        assertTrue(Device.service.getElapsedTime() >= 3000);
        assertEquals(1.0f, shadowOf(Device.service.getMediaPlayer()).getLeftVolume(), 0.001f);
        // The player screen's pause keeps focus; a short sound's loss and gain leave it paused.
        Device.service.pause();
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Device.settle();
        assertEquals("PAUSED Song0", now());
        Device.service.resume();
        // On this service an unplugged headset leaves playback running.
        unplug();
        assertEquals("STARTED Song0", now());
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("PAUSED Song0", now());
    }

    @Test
    public void belowLevelPlaysCompletesAndTakesActions() {
        AudioPlayerServiceBelowLevel below = belowLevel();
        MediaPlayer player = below.getMediaPlayer();
        assertEquals("STARTED Song0", now(player));
        assertEquals(ids[0], pref.getPlaySongId());
        assertEquals(ON_PLAY, lastSent());
        // This service shows its notification as a foreground one and puts the buttons in the big
        // content view.
        assertEquals("Song0", text(shadowOf(below).getLastForegroundNotification().bigContentView, R.id.notify_title));
        complete();
        assertEquals("STARTED Song1", now(player));
        assertEquals("1", lastIndexSent());
        // From Song1, next goes to 2 and then wraps to 0; back from 0 wraps to 2.
        tapBelowLevel(below, R.id.notify_btn_next);
        tapBelowLevel(below, R.id.notify_btn_next);
        assertEquals("STARTED Song0", now(player));
        tapBelowLevel(below, R.id.notify_btn_back);
        assertEquals("STARTED Song2", now(player));
        tapBelowLevel(below, R.id.notify_btn_pause);
        assertEquals("PAUSED Song2", now(player));
        tapBelowLevel(below, R.id.notify_btn_pause);
        assertEquals("STARTED Song2", now(player));
        Intent body = shadowOf(shadowOf(below).getLastForegroundNotification().contentIntent).getSavedIntent();
        // The body intent opens the player at the current index 2 with from_service set.
        assertEquals("2 true", body.getIntExtra("index", -1) + " " + body.getBooleanExtra("from_service", false));
        tapBelowLevel(below, R.id.notify_btn_close);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        assertFalse(pref.isPlay());
        assertTrue(shadowOf(below).isStoppedBySelf());
    }

    @Test
    public void belowLevelWrapRepeatAndShuffleOfOneSong() {
        AudioPlayerServiceBelowLevel below = belowLevel();
        // Starts at the last of three songs, so one completion must wrap to 0.
        below.play(2, songs(3));
        Device.settle();
        complete();
        assertEquals("STARTED Song0", now(below.getMediaPlayer()));
        below.setRepeat(true);
        complete();
        assertEquals("STARTED Song0", now(below.getMediaPlayer()));
        assertEquals("0", lastIndexSent());
        below.setRepeat(false);
        below.setShuffle(true);
        // With shuffle on, a one-song list can only pick index 0.
        below.play(0, songs(1));
        Device.settle();
        complete();
        assertEquals("STARTED Song0", now(below.getMediaPlayer()));
        assertEquals("0", lastIndexSent());
    }

    @Test
    public void belowLevelCallFocusAndUnplug() {
        AudioPlayerServiceBelowLevel below = belowLevel();
        MediaPlayer player = below.getMediaPlayer();
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals("PAUSED Song0", now(player));
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("STARTED Song0", now(player));
        AudioManager.OnAudioFocusChangeListener system = focusListener();
        // Unlike the other service, a transient loss does not pause here; only a full loss does.
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals("STARTED Song0", now(player));
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("PAUSED Song0", now(player));
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("STARTED Song0", now(player));
        // Cleared so lastSent below reflects only what the unplug broadcasts.
        shadowOf(app).clearBroadcastIntents();
        unplug();
        // Here an unplug pauses, resets the saved song id to 0 and broadcasts ON_PLAY.
        assertEquals("PAUSED Song0", now(player));
        assertEquals(0, pref.getPlaySongId());
        assertEquals(ON_PLAY, lastSent());
    }

    /** Taps a row of the library's Songs tab, which plays it. */
    private void tapSong(int row) {
        GridView grid = (GridView) library.findViewById(R.id.gridView);
        // Uses the row number as both position and id.
        grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
        Device.settle();
    }

    /**
     * count may be at most 3, since ids holds three entries; paths match the ones now() looks for.
     */
    private ArrayList<TrackListData> songs(int count) {
        ArrayList<TrackListData> list = new ArrayList<TrackListData>();
        for (int i = 0; i < count; i++) {
            list.add(new TrackListData(ids[i], 1, "Song" + i, "Artist", "Album",
                    "/sdcard/Music/Song" + i + ".mp3", "00:10", ".mp3", "null"));
        }
        return list;
    }

    /** The service a device at API 19 or below runs, playing Song0 as a screen there would start it. */
    private AudioPlayerServiceBelowLevel belowLevel() {
        // Only create runs, with no onStartCommand; the binder is then used to reach play
        // directly.
        AudioPlayerServiceBelowLevel below = Robolectric.buildService(AudioPlayerServiceBelowLevel.class)
                .create().get();
        ((AudioPlayerServiceBelowLevel.PlayerBinder) below.onBind(null)).getService().play(0, songs(3));
        Device.settle();
        return below;
    }

    /** Taps a button of the below-level notification; the system hands the action to that service. */
    private void tapBelowLevel(AudioPlayerServiceBelowLevel below, int button) {
        // Flags 0 and start id 1, as for a plain start.
        below.onStartCommand(click(shadowOf(below).getLastForegroundNotification().bigContentView, button), 0, 1);
        Device.settle();
    }

    private static String now() {
        return now(Device.service.getMediaPlayer());
    }

    /** What a media player does, e.g. "STARTED Song1". */
    private static String now(MediaPlayer player) {
        // Tries each expected path against the player's data source; with none matching, as for a
        // stream, only the state is returned, e.g. "STOPPED".
        ShadowMediaPlayer shadow = shadowOf(player);
        for (int i = 0; i < 3; i++) {
            if (DataSource.toDataSource("/sdcard/Music/Song" + i + ".mp3").equals(shadow.getDataSource())) {
                return shadow.getState() + " Song" + i;
            }
        }
        return shadow.getState().toString();
    }

    private static void complete() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        Device.settle();
    }

    private void send(String action) {
        // Only the action string is set; the service reads no extras for these commands.
        app.startService(new Intent(app, AudioPlayerService.class).setAction(action));
        Device.settle();
    }

    private void phone(String state) {
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
        Device.settle();
    }

    private void unplug() {
        // A state of 0 in a headset-plug broadcast means the headset was removed.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Device.settle();
    }

    private AudioManager.OnAudioFocusChangeListener focusListener() {
        // Takes the listener from the last focus request, so the service must already have asked
        // for focus.
        return shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification notification() {
        // Requiring exactly one notification makes a duplicate or a leftover from earlier fail the
        // test.
        assertEquals(1, notifications().getAllNotifications().size());
        return notifications().getAllNotifications().get(0);
    }

    private String text(RemoteViews views, int id) {
        // Inflates the remote layout into real views, with no parent, so its text can be read.
        return ((TextView) views.apply(app, null).findViewById(id)).getText().toString();
    }

    /** Taps a button of a notification view and returns the service intent its PendingIntent sent. */
    private Intent click(RemoteViews views, int button) {
        views.apply(app, null).findViewById(button).performClick();
        // The started service is popped from the queue, not delivered; callers pass it to
        // onStartCommand themselves.
        return shadowOf(app).getNextStartedService();
    }

    private List<String> sent() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The prefix keeps only the app's own actions, dropping the phone-state and headset
            // broadcasts the tests send.
            if (intent.getAction().startsWith("com.ralbeza")) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    private String lastSent() {
        List<String> actions = sent();
        // Fails with an index error when no app broadcast was sent.
        return actions.get(actions.size() - 1);
    }

    private String lastIndexSent() {
        String index = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (COMPLETE.equals(intent.getAction())) {
                // The last ON_COMPLETE wins; null is returned when no song has completed.
                index = intent.getStringExtra("TRACK_INDEX_KEY");
            }
        }
        return index;
    }
}
