package host;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.ralbeza.amxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.amxaudioplayer.fragments.PlayListFragment;
import com.ralbeza.amxaudioplayer.util.AppManager;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.DBHelper;
import com.ralbeza.amxaudioplayer.util.Ultils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the device under Robolectric: the music library stand-in, the player service
 * that binding creates and that the running-services list reports, the hand-over of each
 * started-service intent to that service, and the media decoder's knowledge of each song.
 */
public final class Device {
    public static AudioPlayerService service;

    private Device() {
    }

    public static void install() {
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        service = Robolectric.buildService(AudioPlayerService.class).create().get();
        ComponentName name = new ComponentName(app, AudioPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /**
     * A device runs each start of the app in a new process, so the app's singletons and static
     * state begin empty; Robolectric keeps them from one test to the next unless they are reset.
     */
    private static void freshProcess() {
        ReflectionHelpers.setStaticField(DBHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        AudioPlayerService.tracks = null;
        AudioPlayerService.trackIndex = -1;
        AudioPlayerService.isCallPaused = false;
        AudioPlayerServiceBelowLevel.tracks = null;
        AudioPlayerServiceBelowLevel.trackIndex = -1;
        AudioPlayerServiceBelowLevel.isCallPaused = false;
        PlayListFragment.addToPlayList = null;
        Ultils.isSongAddedToPlaylist = false;
    }

    /** Puts a song into the music library and lets the decoder know its file; returns its id. */
    public static int addSong(String title, String artist, String album, int durationMs) {
        String path = "/sdcard/Music/" + title + ".mp3";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        knowSource(path, durationMs);
        return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
    }

    public static void knowSource(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Runs the main looper and hands each started-service intent to the service, as the system does. */
    public static void settle() {
        Intent started;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                service.onStartCommand(started, 0, 1);
            }
        } while (started != null);
    }
}
