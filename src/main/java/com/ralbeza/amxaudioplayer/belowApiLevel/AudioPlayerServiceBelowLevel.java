/*
 * Plays a list of tracks with one MediaPlayer as a bound and started service, shows a foreground
 * notification with previous, play/pause, next and close buttons, and pauses or resumes for audio
 * focus, phone calls and headset unplug. A client binds through PlayerBinder and calls play(index,
 * list), which stores the list and index in static fields, resets the player and prepares the new
 * source; the prepared listener then requests focus, starts playback, saves state to PlayerPref,
 * shows the notification, attaches the equalizer and broadcasts ON_PLAY. Notification buttons send
 * action strings back to onStartCommand, and onCompletion advances the index and broadcasts
 * ON_COMPLETE. The notification builder and expanded view are created by showNotification and
 * reused by the pause paths, so those paths depend on it having run first.
 */
package com.ralbeza.amxaudioplayer.belowApiLevel;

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
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.playerMainActivity;
import com.ralbeza.amxaudioplayer.util.AppManager;
import com.ralbeza.amxaudioplayer.util.Constant;
import com.ralbeza.amxaudioplayer.util.EquilizerPref;
import com.ralbeza.amxaudioplayer.util.PlayerPref;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioPlayerServiceBelowLevel extends Service implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

  /**
   * Created once in onCreate, reset for every track in play and released in onDestroy.
   */
  private MediaPlayer mediaPlayer;
  /**
   * Static, so the list and index outlive any single binding; trackIndex stays -1 until play sets
   * it.
   */
  public static ArrayList<TrackListData> tracks;
  public static int trackIndex = -1;
  private final IBinder mBinder = new PlayerBinder();
  /**
   * Read only by onCompletion to choose the next index.
   */
  boolean isRepeat, isShuffle;
  private AudioManager audioManager;
  NoisyAudioStreamReceiver headsetReceiver = null;
  /**
   * Set by play from the URL test; onCompletion does nothing while it is true.
   */
  boolean isStreaming;
  private AppManager appManager;
  NotificationManager notificationManager;
  /**
   * Every notify and startForeground call uses this id, so each update replaces the same
   * notification.
   */
  private int NOTIFICATION_ID = 111;
  /**
   * Rebuilt on each showNotification call; pause, the "play" action and the headset receiver build
   * from the last instance.
   */
  NotificationCompat.Builder notificationBuilder;
  Intent intent;
  private PlayerPref playerPref;
  /**
   * ON_COMPLETE carries the new index as a string extra; ON_PLAY is sent after both pausing and
   * resuming, so receivers must read the player state themselves.
   */
  public static final String ON_COMPLETE = "com.ralbeza.maxaudioplayer.COMPLETE";
  public static final String ON_PAUSE = "com.ralbeza.maxaudioplayer.ON_PAUSE";
  public static final String ON_PLAY = "com.ralbeza.maxaudioplayer.ON_PLAY";
  public static final String ON_BUFFER_START = "com.ralbeza.maxaudioplayer.ON_BUFFER_START";
  public static final String ON_BUFFER_END = "com.ralbeza.maxaudioplayer.ON_BUFFER_END";
  boolean isLooping;
  playerMainActivity player;
  public static final String ON_COMPLETE_BROADCAST_ACTION = "com.ralbeza.maxaudioplayer.audioplayerService";
  /**
   * Static flag shared with the phone-state receiver so it only resumes playback it paused itself.
   */
  public static boolean isCallPaused = false;
  /**
   * Custom expanded layout, only created on Jelly Bean and later; other methods swap its
   * play/pause icon and repost it.
   */
  RemoteViews expandedView;
  ImageButton btnplaypause;
  private Equalizer mEqualizer;

  /**
   * Stores the AudioManager in the field, so removeAudioFocus only works after this has run at
   * least once.
   */
  private boolean requestAudioFocus() {
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      return true;
    } else
      return false;
  }

  private boolean removeAudioFocus() {
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
        audioManager.abandonAudioFocus(this);
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    // Gain restarts playback and permanent loss pauses it; both transient losses are ignored, so
    // playback continues at full volume. Exceptions from a player in an invalid state are
    // swallowed.
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        try {
          if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
          }
        } catch (Exception e) {

        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        try {
          if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
          }
        } catch (Exception e) {

        }
        break;

      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        break;

      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        break;
    }
  }

  public class PlayerBinder extends Binder {
    public AudioPlayerServiceBelowLevel getService() {
      return AudioPlayerServiceBelowLevel.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // While a client is bound, the foreground notification is removed; it reappears when playback
    // starts or resumes.
    cancelNotification();
    return mBinder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  @Override
  public void onCreate() {
    playerPref = new PlayerPref(this);
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnCompletionListener(this);

    notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
    intent = new Intent(ON_COMPLETE_BROADCAST_ACTION);

    // Both receivers registered here are unregistered in onDestroy.
    IntentFilter filter = new IntentFilter();
    filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    registerReceiver(receiver, filter);

    headsetReceiver = new NoisyAudioStreamReceiver();
    registerReceiver(headsetReceiver, new IntentFilter(
        Intent.ACTION_HEADSET_PLUG));

    appManager = AppManager.getInstance();

    // Turns buffering info into broadcasts so the UI can show a loading state; returning false
    // leaves the info unhandled.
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

    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // Playback starts only if focus is granted; otherwise the player stays prepared and no
        // ON_PLAY is sent.
        if (requestAudioFocus()) {
          mediaPlayer.start();

          playerPref.setPlaySongId(tracks.get(trackIndex).getSong_id());
          playerPref.setIsPlay(true);
          playerPref.setSongObject(tracks.get(trackIndex));
          showNotification();
          setupEqualizer();
          Intent intent = new Intent();
          intent.setAction(ON_PLAY);
          sendBroadcast(intent);
        }
      }
    });

    // Returning false means MediaPlayer then calls onCompletion, which for a local track moves on
    // to the next one.
    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        cancelNotification();
        return false;
      }
    });

    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent start_intent, int flags, int startId) {

    try {
      if (start_intent != null) {
        // Close stops playback, removes the notification, clears the saved song, finishes
        // activities through AppManager, gives up focus and stops the service.
        if (start_intent.getAction().equals("Close")) {
          try {
            if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
              mediaPlayer.stop();
            }
            cancelNotification();
            playerPref.setPlaySongId(0);
            playerPref.setIsPlay(false);
            appManager.finishAllActivity();
            removeAudioFocus();
            stopSelf();
          } catch (Exception e) {
            e.printStackTrace();
          }
          System.out.println("closing");
        } else if (start_intent.getAction().equals("prev")) {
          // Wraps backwards: with 5 tracks, index 0 becomes 4.
          if (trackIndex == 0) {
            trackIndex = tracks.size() - 1;

          } else {
            --trackIndex;
          }
          play(trackIndex, tracks);
          Intent intent = new Intent();
          intent.setAction(ON_COMPLETE);
          intent.putExtra(Constant.TRACK_INDEX_KEY, "" + trackIndex);
          sendBroadcast(intent);

        } else if (start_intent.getAction().equals("play")) {
          Bitmap icon;
          // On Jelly Bean and later the expanded view's button icon is toggled and the
          // notification reposted; older versions keep fixed action icons, so only the player
          // changes.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mediaPlayer.isPlaying()) {
              icon = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.notify_play);
              expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
              mediaPlayer.pause();
              playerPref.setIsPlay(false);
              removeAudioFocus();
            } else {
              icon = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.notify_pause);
              expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
              resume();
              requestAudioFocus();
            }

            Notification notification = notificationBuilder.build();
            notification.bigContentView = expandedView;
            notificationManager.notify(NOTIFICATION_ID, notification);
            startForeground(NOTIFICATION_ID, notification);
          } else {
            if (mediaPlayer.isPlaying()) {
              mediaPlayer.pause();
              playerPref.setIsPlay(false);
            } else {
              resume();
            }
          }

          Intent intent = new Intent();
          intent.setAction(ON_PLAY);
          sendBroadcast(intent);

        } else if (start_intent.getAction().equals("next")) {
          // Wraps forwards: with 5 tracks, index 4 becomes 0.
          if (trackIndex == tracks.size() - 1) {
            trackIndex = 0;
          } else {
            ++trackIndex;
          }
          play(trackIndex, tracks);
          Intent intent = new Intent();
          intent.setAction(ON_COMPLETE);
          intent.putExtra(Constant.TRACK_INDEX_KEY, "" + trackIndex);
          sendBroadcast(intent);

        } else {
          // Any other action only reposts the notification for the current track.
          showNotification();
        }
      }
    } catch (Exception e) {

    }

    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    try {
      // Clears the saved song before releasing the player and equalizer; any failure here is
      // swallowed.
      playerPref.clearSongObject();
      if (mediaPlayer != null) {
        if (mediaPlayer.isPlaying()) {
          mediaPlayer.stop();
        }
        mediaPlayer.release();
      }
      if (mEqualizer != null) {
        mEqualizer.release();
      }
      removeAudioFocus();
    } catch (Exception e) {
    }
    // Kept outside the try so the receivers are unregistered even if releasing the player throws.
    unregisterReceiver(headsetReceiver);
    unregisterReceiver(receiver);
    super.onDestroy();
  }

  public MediaPlayer getMediaPlayer() {
    return mediaPlayer;
  }

  /**
   * Replaces the static list and index first, so every later lookup uses the new list. reset
   * returns the player to the idle state, which setDataSource requires.
   */
  public void play(int trackIndex, ArrayList<TrackListData> tracks) {
    try {
      if (mediaPlayer != null) {
        AudioPlayerServiceBelowLevel.tracks = tracks;
        AudioPlayerServiceBelowLevel.trackIndex = trackIndex;
        mediaPlayer.reset();
        mediaPlayer.setDataSource(AudioPlayerServiceBelowLevel.tracks.get(AudioPlayerServiceBelowLevel.trackIndex).getPath());

        // Matches an optional http, https or ftp scheme or a www or ftp prefix, then a host with
        // at least one dot and an optional path. A local path such as /storage/music/a.mp3 fails
        // because the host part cannot start with a slash.
        String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
        Pattern p = Pattern.compile(URL_REGEX);
        Matcher m = p.matcher(AudioPlayerServiceBelowLevel.tracks.get(AudioPlayerServiceBelowLevel.trackIndex).getPath());
        if (m.find()) {
          System.out.println("String contains URL");

          Intent intent = new Intent();
          intent.setAction(ON_BUFFER_START);
          sendBroadcast(intent);
          isStreaming = true;

          try {
            // Streams prepare asynchronously so buffering does not block the caller;
            // ON_BUFFER_START is sent first to show a loading state.
            mediaPlayer.prepareAsync();
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          isStreaming = false;
          // Local files prepare synchronously and throw into the outer catch on failure.
          mediaPlayer.prepare();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Releases any previous equalizer and attaches a new one with priority 10 to the current audio
   * session, so each prepared track gets its own instance. A stored position of -1 uses preset 0,
   * a position below the device's preset count uses that built-in preset, and any higher position
   * applies five stored band levels to bands 0 to 4. With 10 presets, position 10 takes the custom
   * branch.
   */
  public void setupEqualizer() {
    try {
      if (mEqualizer != null) {
        mEqualizer.release();
      }
      short preset_position;
      mEqualizer = new Equalizer(10, mediaPlayer.getAudioSessionId());
      mEqualizer.setEnabled(true);
      EquilizerPref pref = new EquilizerPref(this);
      if (pref.getPresetPosition() != -1) {
        int noOfPreset = mEqualizer.getNumberOfPresets();
        if (pref.getPresetPosition() < noOfPreset) {
          preset_position = (short) pref.getPresetPosition();
          mEqualizer.usePreset(preset_position);
        } else {
          // custom presets
          mEqualizer.setBandLevel((short) 0, (short) pref.getProg_60());
          mEqualizer.setBandLevel((short) 1, (short) pref.getProg_230());
          mEqualizer.setBandLevel((short) 2, (short) pref.getProg_910());
          mEqualizer.setBandLevel((short) 3, (short) pref.getProg_3600());
          mEqualizer.setBandLevel((short) 4, (short) pref.getProg_14000());
        }
      } else {
        preset_position = 0;
        mEqualizer.usePreset(preset_position);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Equalizer getmEqualizer() {
    return mEqualizer;
  }

  /**
   * Replaces the field without releasing the instance it held.
   */
  public void setEquilizer(Equalizer equilizer) {
    this.mEqualizer = equilizer;
  }

  /**
   * Only acts while playing. stopForeground removes the notification, which is then reposted with
   * the play icon and made foreground again.
   */
  public void pause() {
    try {
      if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
        mediaPlayer.pause();
        playerPref.setIsPlay(false);
        cancelNotification();
        Bitmap icon = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.notify_play);
        expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
        Notification notification = notificationBuilder.build();
        notification.bigContentView = expandedView;
        notificationManager.notify(NOTIFICATION_ID, notification);
        startForeground(NOTIFICATION_ID, notification);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Starts the player without requesting focus and saves the current song id; callers such as the
   * "play" action request focus themselves.
   */
  public void resume() {
    try {
      if (mediaPlayer != null) {
        mediaPlayer.start();
        playerPref.setPlaySongId(tracks.get(trackIndex).getSong_id());
        playerPref.setIsPlay(true);
        showNotification();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Both values are milliseconds from MediaPlayer, or 0 when there is no player.
   */
  public int getTotalTime() {
    return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
  }

  public int getElapsedTime() {
    return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
  }

  /**
   * Position in milliseconds.
   */
  public void seek(int pos) {
    mediaPlayer.seekTo(pos);
  }

  public boolean isPlay() {
    return mediaPlayer.isPlaying();
  }

  public void setRepeat(boolean flag) {
    this.isRepeat = flag;
  }

  public void setShuffle(boolean flag) {
    this.isShuffle = flag;
  }

  public boolean getRepeat() {
    return this.isRepeat;
  }

  public boolean getShuffle() {
    return this.isShuffle;
  }

  public ArrayList<TrackListData> getTrack() {
    return tracks;
  }

  public int getTrackIndex() {
    return trackIndex;
  }

  /**
   * Any phone state other than idle pauses playback and sets isCallPaused. On idle, playback
   * resumes only if this receiver did the pausing.
   */
  BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
      // A ringing or off-hook state pauses playback; only the return to idle can resume it.
      if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
        if (isCallPaused == true) {
          AudioPlayerServiceBelowLevel.this.resume();
          isCallPaused = false;
        }
      } else {
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
          isCallPaused = true;
          AudioPlayerServiceBelowLevel.this.pause();
        }
      }

    }
  };

  /**
   * Builds a fresh builder on each call. The content intent reopens the player activity with the
   * current list and index; SINGLE_TOP with CLEAR_TOP reuses an existing instance at the top of
   * the stack.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void showNotification() {

    try {
      notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
      Intent intent = new Intent(getApplicationContext(), playerMainActivity.class);
      intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, tracks);
      intent.putExtra(Constant.SONG_POSITION, trackIndex);
      intent.putExtra(Constant.FROM_SERVICE, true);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
          Intent.FLAG_ACTIVITY_CLEAR_TOP);

      // Start services intent
      Intent prev_intent = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
      // Each button targets this service with its own action, which onStartCommand dispatches on.
      prev_intent.setAction("prev");

      Intent play_pause_intent = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
      play_pause_intent.setAction("play");

      Intent next_intent = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
      next_intent.setAction("next");

      Intent close_intent = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
      close_intent.setAction("Close");

      // FLAG_UPDATE_CURRENT refreshes the list and index extras in an existing PendingIntent; the
      // button intents use flag 0 and separate request codes 1 to 4.
      PendingIntent pContentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      PendingIntent pPrevIntent = PendingIntent.getService(this, 1, prev_intent, 0);
      PendingIntent pPlayPauseIntent = PendingIntent.getService(this, 2, play_pause_intent, 0);
      PendingIntent pNextIntent = PendingIntent.getService(this, 3, next_intent, 0);
      PendingIntent pCloseIntent = PendingIntent.getService(this, 4, close_intent, 0);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        notificationBuilder.setSmallIcon(R.drawable.notification_icon).
            setOngoing(true).
            setColor(getResources().getColor(R.color.black)).
            setContentIntent(pContentIntent).
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCategory(NotificationCompat.CATEGORY_TRANSPORT).
            setStyle(new NotificationCompat.BigTextStyle().bigText(tracks.get(trackIndex).getTitle())).
            setPriority(NotificationCompat.PRIORITY_HIGH).
            setContentTitle(tracks.get(trackIndex).getTitle()).build();

        expandedView = new RemoteViews(getPackageName(), R.layout.notification);
        // When the album has no art, decoding yields null and the bundled default image is shown.
        if (getTrackImage(tracks.get(trackIndex).getAlbum_id()) != null) {
          expandedView.setImageViewBitmap(R.id.notify_album_art, getTrackImage(tracks.get(trackIndex).getAlbum_id()));
        } else {
          // display default album art bitmap
          Bitmap icon = BitmapFactory.decodeResource(getBaseContext().getResources(),
              R.drawable.no_album_art);
          expandedView.setImageViewBitmap(R.id.notify_album_art, icon);
        }

        expandedView.setTextColor(R.id.notify_title, Color.RED);
        expandedView.setTextViewText(R.id.notify_title, tracks.get(trackIndex).getTitle());
        expandedView.setTextColor(R.id.notify_artist, Color.RED);
        expandedView.setTextViewText(R.id.notify_artist, tracks.get(trackIndex).getArtist());

        expandedView.setOnClickPendingIntent(R.id.notify_btn_back, pPrevIntent);
        expandedView.setOnClickPendingIntent(R.id.notify_btn_pause, pPlayPauseIntent);
        expandedView.setOnClickPendingIntent(R.id.notify_btn_next, pNextIntent);
        expandedView.setOnClickPendingIntent(R.id.notify_btn_close, pCloseIntent);

        // The button icon reflects the player state at the time of posting: the pause icon while
        // playing, the play icon otherwise.
        if (mediaPlayer.isPlaying()) {
          // display pause image
          Bitmap icon = BitmapFactory.decodeResource(getBaseContext().getResources(),
              R.drawable.notify_pause);
          expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
        } else {
          // display play image
          Bitmap icon = BitmapFactory.decodeResource(getBaseContext().getResources(),
              R.drawable.notify_play);
          expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
        }

        // The expanded layout is set on the built notification, then posted and made foreground
        // under the shared id.
        Notification notification = notificationBuilder.build();
        notification.bigContentView = expandedView;
        notificationManager.notify(NOTIFICATION_ID, notification);
        startForeground(NOTIFICATION_ID, notification);

      } else {

        // Older versions use plain action buttons; the delete intent is the close intent, so
        // dismissing the notification stops playback.
        notificationBuilder.setContentTitle(tracks.get(trackIndex).getTitle())
            .setContentText(tracks.get(trackIndex).getArtist()).setSmallIcon(R.drawable.notification_icon)
            .setOngoing(true).addAction(R.drawable.btn_backward_pressed, "", pPrevIntent)
            .addAction(R.drawable.notify_pause, "", pPlayPauseIntent)
            .addAction(R.drawable.btn_forward_pressed, "", pNextIntent).addAction(R.drawable.close, "", pCloseIntent)
            .setContentIntent(pContentIntent)
            .setDeleteIntent(pCloseIntent);

        final Notification notification = notificationBuilder.build();
        // Replaces any flags set by the builder; FLAG_NO_CLEAR keeps "clear all" from removing it.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_SHOW_LIGHTS;
        notificationManager.notify(NOTIFICATION_ID, notification);
        startForeground(NOTIFICATION_ID, notification);
      }

    } catch (Exception e) {

    }
  }

  public void cancelNotification() {
    // Leaves foreground state and removes the notification; the player keeps its current state.
    stopForeground(true);
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    try {
      if (!isStreaming) {
        tracks.get(trackIndex).setSelected(false);
        if (!isRepeat) {
          if (!isShuffle) {
            if (trackIndex == tracks.size() - 1) {
              trackIndex = 0;
            } else {
              ++trackIndex;
            }
          } else {
            Random rand = new Random();
            trackIndex = rand.nextInt((tracks.size() - 1 - 0) + 1) + 0;

          }
        }
        tracks.get(trackIndex).setSelected(true);
        play(trackIndex, tracks);
        Intent intent = new Intent();
        intent.setAction(ON_COMPLETE);
        intent.putExtra(Constant.TRACK_INDEX_KEY, "" + trackIndex);
        sendBroadcast(intent);
      }
    } catch (Exception e) {

    }


  }

  /**
   * Reads album art from the media store's album art URI with the album id appended; any failure,
   * including a missing entry, returns null.
   */
  private Bitmap getTrackImage(long album_id) {
    Bitmap artwork = null;
    try {
      Uri sArtworkUri = Uri
          .parse("content://media/external/audio/albumart");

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
   * Handles headset plug broadcasts: a state of 0 (unplugged) pauses playback, clears the saved
   * song id and broadcasts ON_PLAY so the UI updates. A missing extra gives -1 and falls to the
   * default case.
   */
  public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
        int state = intent.getIntExtra("state", -1);
        switch (state) {
          case 0:
            if (mediaPlayer.isPlaying()) {
              mediaPlayer.pause();
              playerPref.setPlaySongId(0);
              playerPref.setIsPlay(false);
              Intent playIntent = new Intent();
              playIntent.setAction(ON_PLAY);
              sendBroadcast(playIntent);
              Bitmap icon;
              // On Jelly Bean and later the expanded view is switched to the play icon and
              // reposted.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                icon = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.notify_play);
                expandedView.setImageViewBitmap(R.id.notify_btn_pause, icon);
                mediaPlayer.pause();
                playerPref.setPlaySongId(0);

                Notification notification = notificationBuilder.build();
                notification.bigContentView = expandedView;
                notificationManager.notify(NOTIFICATION_ID, notification);
                startForeground(NOTIFICATION_ID, notification);
              }
            }

            break;
          case 1:
            // headset connected
            break;
          default:
            break;
        }
      }
    }
  }

}
