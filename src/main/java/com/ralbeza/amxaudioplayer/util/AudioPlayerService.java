/*
 * Plays a queue of tracks in a service that can be both bound and started. The queue and current
 * index live in static fields, so play(), the notification buttons and onCompletion all move
 * through the same list. play() resets the MediaPlayer and prepares the track, using async
 * preparation when the path looks like a URL. The prepared listener then requests audio focus,
 * starts playback, records the song in PlayerPref, posts the notification and applies the
 * equalizer. Notification buttons come back as onStartCommand actions; phone-state and focus
 * changes go through pause() and resume(); other components follow progress through the ON_*
 * broadcasts.
 */
package com.ralbeza.amxaudioplayer.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.playerMainActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * ON_COMPLETE is sent after every track change and carries the new index as a string under
     * TRACK_INDEX_KEY. The two buffer actions bracket network buffering, and ON_PLAY follows a
     * start or a play/pause toggle.
     */
    public static final String ON_COMPLETE = "com.ralbeza.maxaudioplayer.COMPLETE";
    public static final String ON_BUFFER_START = "com.ralbeza.maxaudioplayer.ON_BUFFER_START";
    public static final String ON_BUFFER_END = "com.ralbeza.maxaudioplayer.ON_BUFFER_END";
    public static final String ON_PLAY = "com.ralbeza.maxaudioplayer.ON_PLAY";
    public static final String ON_PAUSE = "com.ralbeza.maxaudioplayer.ON_PAUSE";
    /**
     * Static, so every instance and any other class sees the same queue. play() replaces both
     * fields, and the Close action clears this list object itself, which is the same list the
     * caller passed to play().
     */
    public static ArrayList<TrackListData> tracks;
    public static final String ON_COMPLETE_BROADCAST_ACTION="com.ralbeza.maxaudioplayer.audioplayerService";
    private Equalizer mEqualizer;
    private final IBinder mBinder = new PlayerBinder();
    /**
     * -1 until play() first runs; the Close action resets it to 0.
     */
    public static int trackIndex = -1;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    /**
     * Set only when a phone-state change paused a playing track, so the return to idle resumes
     * only in that case.
     */
    public static boolean isCallPaused = false;
    /**
     * isStreaming is set by play() from the URL test, and onCompletion advances only when it is
     * false. isFocusPaused marks a pause caused by transient focus loss.
     */
    boolean isShuffle, isRepeat,isStreaming, isFocusPaused;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private Intent intent;
    // Used to pause/resume MediaPlayer
    private int resumePosition;
    private AppManager appManager;
    NoisyAudioStreamReceiver headsetReceiver = null;
    private MediaSessionManager mediaSessionManager;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * showNotification and cancelNotification share this id, so each new post replaces the
     * previous notification.
     */
    private int NOTIFICATION_ID = 111;
    private RemoteViews expandedView;

    private PlayerPref playerPref;

    /**
     * Registered for phone-state changes in initMediaPlayer. The idle state resumes playback only
     * if a call paused it; ringing or off-hook pauses a playing track and remembers that.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (isCallPaused==true) {
                    resume();
                    isCallPaused = false;
                }
            }
            else {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        isCallPaused = true;
                        pause();
                    }
                }
            }
        }
    };


    @Override
    public void onAudioFocusChange(int focusChange) {
        // Ducking lowers the volume to 0.1. Transient and permanent loss both pause. On gain,
        // the full volume comes back and a track that the transient loss paused resumes where it
        // stopped; any failure is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer.isPlaying())
                    mediaPlayer.setVolume(0.1f, 0.1f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer.isPlaying()) {
                    isFocusPaused = true;
                    pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss leaves isFocusPaused false, so a later gain restores the volume
                // but does not resume.
                if (mediaPlayer.isPlaying()) pause();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                try {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    if (isFocusPaused) resume();
                    isFocusPaused = false;
                } catch (Exception e) {

                }
                break;
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service object through PlayerBinder.getService().
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding removes the notification along with foreground status.
        cancelNotification();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // Separate try blocks let the media session still be created when player setup throws;
        // both failures are dropped silently.
        try {
            initMediaPlayer();
        } catch (Exception e) {

        }
        try {
            initMediaSession();
        } catch (RemoteException e) {
        }
        super.onCreate();
    }

    /**
     * PlayerPref must exist before the listeners below run, because all three write to it. The two
     * receivers registered here are unregistered in onDestroy.
     */
    public void initMediaPlayer() {
        playerPref = new PlayerPref(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        intent = new Intent(ON_COMPLETE_BROADCAST_ACTION);
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiver, filter);
        headsetReceiver = new NoisyAudioStreamReceiver();
        registerReceiver(headsetReceiver,new IntentFilter(Intent.ACTION_HEADSET_PLUG));
         appManager = AppManager.getInstance();

        // Turns MediaPlayer buffering info into broadcasts. Returning false reports the info as
        // not handled.
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Intent bufferStartIntent = new Intent();
                        bufferStartIntent.setAction(ON_BUFFER_START);
                        sendBroadcast(bufferStartIntent);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Intent bufferEndIntent = new Intent();
                        bufferEndIntent.setAction(ON_BUFFER_END);
                        sendBroadcast(bufferEndIntent);
                        break;
                }


                return false;
            }
        });
        // Playback starts only when audio focus is granted; otherwise the prepared track stays
        // idle and no ON_PLAY is sent. It reads the static tracks and trackIndex that play() just
        // set.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //requestFocus
                if (requestAudioFocus()) {


                   mediaPlayer.start();
                    playerPref.setPlaySongId(tracks.get(trackIndex).getSong_id());
                    playerPref.setIsPlay(true);
                    playerPref.setSongObject(tracks.get(trackIndex));
                    showNotification(R.drawable.notify_pause);
                    setupEqualizer();
                    Intent intent = new Intent();
                    intent.setAction(ON_PLAY);
                    sendBroadcast(intent);
                }
            }

        });
        // Clears the saved song id and play flag. Returning false means MediaPlayer also calls
        // onCompletion, which advances to the next track for non-streamed paths.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playerPref.setPlaySongId(0);
                playerPref.setIsPlay(false);
                cancelNotification();
                return false;
            }
        });
    }

    /**
     * The null check on mediaSessionManager makes this run once. Of the transport callbacks, only
     * onStop adds behavior beyond the base class.
     */
    private void initMediaSession() throws RemoteException {
        if (mediaSessionManager == null) {

                mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);

            // Create a new MediaSession
            mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
            transportControls = mediaSession.getController().getTransportControls();
            mediaSession.setActive(true);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(new MediaSessionCompat.Callback() {

                @Override
                public void onPlay() {
                    super.onPlay();

                }

                @Override
                public void onPause() {
                    super.onPause();
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();

                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();

                }
                @Override
                public void onStop() {
                    // Stopping from the session releases focus, drops the notification and ends
                    // the service.
                    super.onStop();
                    removeAudioFocus();
                    cancelNotification();
                    stopSelf();

                }
                @Override
                public void onSeekTo(long position) {
                    super.onSeekTo(position);
                }
            });
        }
    }





    /**
     * Stores the AudioManager that removeAudioFocus uses, so removeAudioFocus needs at least one
     * earlier call to this method.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //Focus gained
            return true;
        }
        //Could not gain focus
        return false;
    }

    private boolean removeAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }


    /**
     * Dispatches on the action of the intent. A null intent, as happens when the system restarts a
     * sticky service, does nothing, and any exception in a branch is swallowed.
     */
    @Override
    public int onStartCommand(Intent start_intent, int flags, int startId) {
        if (start_intent != null) {
            try {
                if (start_intent.getAction().equals("Close")) {

                    try {

                        if (mediaPlayer != null && mediaPlayer.isPlaying()){
                            mediaPlayer.stop();
                        }
                        cancelNotification();
                        playerPref.setPlaySongId(0);
                        playerPref.setIsPlay(false);
                        appManager.finishAllActivity();
                        removeAudioFocus();

                        // Empties the shared queue and sets the index to 0 rather than -1.
                        tracks.clear();
                        trackIndex = 0;
                        stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (start_intent.getAction().equals("prev")) {
                    // Wraps backwards: with 5 tracks, index 0 becomes 4.
                    if (trackIndex == 0) {
                        trackIndex = tracks.size() - 1;
                    } else {
                        trackIndex--;
                    }
                    play(trackIndex, tracks);

                    Intent intent = new Intent();
                    intent.setAction(ON_COMPLETE);
                    intent.putExtra(Constant.TRACK_INDEX_KEY, trackIndex+"");
                    sendBroadcast(intent);
                } else if (start_intent.getAction().equals("play")) {
                    // From Jelly Bean on, the toggle also releases or requests focus and redraws
                    // the notification. In the resume branch, resume() runs before focus is
                    // requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        int playPauseDrawable;
                        if (mediaPlayer.isPlaying()) {
                            playPauseDrawable = R.drawable.notify_play;
                            mediaPlayer.pause();
                            playerPref.setIsPlay(false);
                            removeAudioFocus();
                        } else {
                            playPauseDrawable = R.drawable.notify_pause;
                            resume();
                            requestAudioFocus();
                        }
                        showNotification(playPauseDrawable);

                    } else {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playerPref.setIsPlay(false);
                        } else {
                            resume();
                        }
                    }
                    Intent playIntent = new Intent();
                    playIntent.setAction(ON_PLAY);
                    sendBroadcast(playIntent);
                } else if (start_intent.getAction().equals("next")) {
                    // Wraps forwards: with 5 tracks, index 4 becomes 0.
                    if (trackIndex == tracks.size() - 1) {
                        trackIndex = 0;
                    } else {
                        trackIndex++;
                    }
                    play(trackIndex, tracks);

                    Intent intent = new Intent();
                    intent.setAction(ON_COMPLETE);
                    intent.putExtra(Constant.TRACK_INDEX_KEY, trackIndex+"");
                    sendBroadcast(intent);
                } else {
                    // Any other action, such as a plain start, only posts the notification with
                    // the pause icon.
                    showNotification(R.drawable.notify_pause);
                }
            } catch (Exception e) {
            }
        }
        // The system may recreate the service after killing it, and delivers a null intent that
        // the check above ignores.
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        // All cleanup shares one try, so an exception skips the later steps. The receivers are
        // unregistered outside it, so that step still runs.
        try {
            playerPref.clearSongObject();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            }
            if (mEqualizer != null) {
                mEqualizer.release();
            }
            cancelNotification();
            mediaSession.release();
            removeAudioFocus();
        } catch (Exception e) {

        }
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Returned from onBind; gives bound clients direct access to this service instance.
     */
    public class PlayerBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }


    }
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Overwrites the static queue and index, then resets the player, which is needed before a
     * reused MediaPlayer accepts a new data source.
     */
    public void play(int trackIndex, ArrayList<TrackListData> tracks) {
        try {
            if (mediaPlayer != null) {
                this.tracks = tracks;
                this.trackIndex = trackIndex;
                mediaPlayer.reset();

                mediaPlayer.setDataSource(this.tracks.get(this.trackIndex).getPath());
                String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
                Pattern p = Pattern.compile(URL_REGEX);
                Matcher m = p.matcher(tracks.get(this.trackIndex).getPath());
                // A streamed track announces ON_BUFFER_START before the async prepare. A local
                // track is prepared on the calling thread.
                if (m.find()) {
                    System.out.println("String contains URL");
                    Intent intent = new Intent();
                    intent.setAction(ON_BUFFER_START);
                    sendBroadcast(intent);
                    isStreaming = true;
                    try{
                        mediaPlayer.prepareAsync();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    isStreaming=false;
                    mediaPlayer.prepare();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases any equalizer already held, then attaches a new one with priority 10 to the
     * player's audio session. A saved preset position of -1 selects preset 0.
     */
    public void setupEqualizer() {

        try {
            if (mEqualizer != null) {
                mEqualizer.release();
            }
            mEqualizer = new Equalizer(10, mediaPlayer.getAudioSessionId());
            mEqualizer.setEnabled(true);
            EquilizerPref pref = new EquilizerPref(this);
            if (pref.getPresetPosition() != -1) {
                // With 10 built-in presets, positions 0 to 9 select a preset and position 10 or
                // higher applies the five saved band levels to bands 0 to 4.
                int noOfPreset = mEqualizer.getNumberOfPresets();
                // Positions beyond the built-in presets mean custom band levels
                if (pref.getPresetPosition() < noOfPreset) {
                    mEqualizer.usePreset((short) pref.getPresetPosition());
                } else {

                    //Frequency 60
                    mEqualizer.setBandLevel((short) 0,(short) pref.getProg_60());
                    mEqualizer.setBandLevel((short) 1,(short)pref.getProg_230());
                    mEqualizer.setBandLevel((short) 2,(short) pref.getProg_910());
                    mEqualizer.setBandLevel((short) 3,(short) pref.getProg_3600());
                    mEqualizer.setBandLevel((short) 4,(short) pref.getProg_14000());
                }
            } else {
                mEqualizer.usePreset((short) 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Equalizer getmEqualizer() {
        return mEqualizer;
    }

    /**
     * Replaces the reference without releasing the old one; the next setupEqualizer call releases
     * whichever equalizer is held here.
     */
    public void setEquilizer(Equalizer equilizer) {
        this.mEqualizer = equilizer;
    }

    /**
     * Acts only while playing. The notification is cancelled before being reposted, which also
     * drops foreground status.
     */
    public void pause() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playerPref.setIsPlay(false);
                    cancelNotification();
                    showNotification(R.drawable.notify_play);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts without checking player state and re-saves the song id from the static queue; a null
     * queue or bad index throws and is caught here.
     */
    public void resume() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                playerPref.setPlaySongId(tracks.get(trackIndex).getSong_id());
                playerPref.setIsPlay(true);
                showNotification(R.drawable.notify_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when there is no player.
     */
    public int getTotalTime() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;

    }

    public int getElapsedTime() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seek(int pos) {
        mediaPlayer.seekTo(pos);
    }

    public boolean isPlay() {

        return mediaPlayer.isPlaying();
    }


    /**
     * The repeat and shuffle flags are read only by onCompletion.
     */
    public void setRepeat(boolean flag) {
        isRepeat = flag;
    }

    public void setShuffle(boolean flag) {
        isShuffle = flag;
    }

    public boolean getRepeat() {
        return isRepeat;
    }

    public boolean getShuffle() {
        return isShuffle;
    }

    public ArrayList<TrackListData> getTrack() {
        return tracks;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    /**
     * stopForeground(true) removes any foreground notification, and cancel clears the one posted
     * under NOTIFICATION_ID; errors are ignored.
     */
    public void cancelNotification() {
        try {
            stopForeground(true);
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) AudioPlayerService.this.getSystemService(ns);
            mNotificationManager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {

        }
    }

    /**
     * Repeat keeps the index and replays the same track, shuffle picks a random index, and
     * otherwise the index moves on and wraps from the last track to 0. The selected flag moves to
     * the new track before play(). Streamed tracks do not advance, and any exception removes the
     * notification.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {

            if(!isStreaming){
                tracks.get(trackIndex).setSelected(false);
                if (!isRepeat) {
                    if (!isShuffle) {
                        if (trackIndex >= tracks.size() - 1) trackIndex = 0;
                        else trackIndex++;
                    } else {
                        Random rand = new Random();
                        // Equals nextInt(tracks.size()), so with 5 tracks the index is 0 to 4 and
                        // may repeat the current track. An empty list throws and is caught below.
                        trackIndex = rand.nextInt(tracks.size() - 1 + 0 + 1) + 0;
                    }
                }
                tracks.get(trackIndex).setSelected(true);

                play(trackIndex, tracks);

                Intent intent = new Intent();
                intent.setAction(ON_COMPLETE);
                intent.putExtra(Constant.TRACK_INDEX_KEY, trackIndex+"");
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            cancelNotification();
        }
    }

    private Bitmap getTrackImage(long album_id) {
        Bitmap artwork = null;
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ContentResolver res = getBaseContext().getContentResolver();
            InputStream in = res.openInputStream(uri);
            artwork = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return artwork;
    }

    /**
     * The tap intent reopens playerMainActivity with the current list, position and FROM_SERVICE
     * flag. The play/pause icon comes from getBigContentView, which checks
     * mediaPlayer.isPlaying().
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification(int playpausedrawable) {

        try {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
            Intent intent = new Intent(getApplicationContext(), playerMainActivity.class);
            intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, tracks);
            intent.putExtra(Constant.SONG_POSITION, trackIndex);
            intent.putExtra(Constant.FROM_SERVICE, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        /*Notification intent*/
            Intent prev_intent = new Intent(getApplicationContext(), AudioPlayerService.class);
            prev_intent.setAction("prev");

            Intent play_pause_intent = new Intent(getApplicationContext(), AudioPlayerService.class);
            play_pause_intent.setAction("play");

            Intent next_intent = new Intent(getApplicationContext(), AudioPlayerService.class);
            next_intent.setAction("next");

            Intent close_intent = new Intent(getApplicationContext(), AudioPlayerService.class);
            close_intent.setAction("Close");

            // FLAG_UPDATE_CURRENT replaces the extras, so each post carries the current list and
            // index. The service intents use distinct request codes 1 to 4, so each button gets
            // its own PendingIntent.
            PendingIntent pContentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pPrevIntent = PendingIntent.getService(this, 1, prev_intent, 0);
            PendingIntent pPlayPauseIntent = PendingIntent.getService(this, 2, play_pause_intent, 0);
            PendingIntent pNextIntent = PendingIntent.getService(this, 3, next_intent, 0);
            PendingIntent pCloseIntent = PendingIntent.getService(this, 4, close_intent, 0);



            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.notification_icon)
                    .setShowWhen(false)
                    .setUsesChronometer(true)
                    .setColor(getResources().getColor(R.color.tab_bg_color))
                    .setOngoing(true)
                    .setContentIntent(pContentIntent)
                    .setStyle(new android.support.v7.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()))
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setCategory(Notification.CATEGORY_TRANSPORT)
                    .setCustomContentView(getBigContentView(pPrevIntent, pPlayPauseIntent, pNextIntent, pCloseIntent))
                    .setCustomHeadsUpContentView(getBigContentView(pPrevIntent, pPlayPauseIntent, pNextIntent, pCloseIntent));

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(NOTIFICATION_ID, notificationBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the album art of the current track, or no_album_art when none decodes. Sets the title
     * and wires the four buttons to the given PendingIntents.
     */
    public RemoteViews getBigContentView(PendingIntent pPrevIntent, PendingIntent pPlayPauseIntent, PendingIntent pNextIntent, PendingIntent pCloseIntent) {
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notify_v77);
        if (getTrackImage(tracks.get(trackIndex).getAlbum_id()) != null) {
            expandedView.setImageViewBitmap(R.id.notify_album_art, getTrackImage(tracks.get(trackIndex).getAlbum_id()));
        } else {
            Bitmap icon = BitmapFactory.decodeResource(getBaseContext().getResources(),
                    R.drawable.no_album_art);
            expandedView.setImageViewBitmap(R.id.notify_album_art, icon);
        }
        expandedView.setTextColor(R.id.notify_title, Color.RED);
        expandedView.setTextViewText(R.id.notify_title, tracks.get(trackIndex).getTitle());
        expandedView.setOnClickPendingIntent(R.id.notify_btn_back, pPrevIntent);
        expandedView.setOnClickPendingIntent(R.id.notify_btn_pause, pPlayPauseIntent);
        expandedView.setOnClickPendingIntent(R.id.notify_btn_next, pNextIntent);
        expandedView.setOnClickPendingIntent(R.id.notify_btn_close, pCloseIntent);

        // The play/pause button shows the pause icon while playing and the play icon otherwise.
        if (mediaPlayer.isPlaying()) {
            Bitmap icon = BitmapFactory.decodeResource(getBaseContext().getResources(),
                    R.drawable.notify_pause);
            expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
        } else {
            Bitmap icon = BitmapFactory.decodeResource(getBaseContext().getResources(),
                    R.drawable.notify_play);
            expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
        }
        return expandedView;
    }
    /**
     * Registered for headset plug broadcasts in initMediaPlayer and unregistered in onDestroy; it
     * reads the plug state as -1 when the extra is absent.
     */
    public class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    default:

                }
            }
        }
    }
}
