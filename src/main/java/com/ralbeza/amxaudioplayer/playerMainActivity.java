/*
 * Runs the playback screen for a list of tracks passed in the launching intent. It binds to the
 * playback service, then either starts the intent's track or, when opened from the service, takes
 * over the service's current list, index and repeat and shuffle flags. Swipes on the carousel pass
 * through a one-second timer into setTrackIndex, which asks the service to play. The service
 * reports back through broadcasts that move the carousel, toggle a buffering spinner and redraw. A
 * Handler loop polls elapsed and total time every 100 ms, and every seek gesture stops that loop,
 * seeks, then restarts it.
 */
package com.ralbeza.amxaudioplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.adapter.MenuAdapter;
import com.ralbeza.amxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.util.AdMobUtil;
import com.ralbeza.amxaudioplayer.util.AppManager;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.CarousalView;
import com.ralbeza.amxaudioplayer.util.CircularSeekBar;
import com.ralbeza.amxaudioplayer.util.Constant;
import com.ralbeza.amxaudioplayer.util.MyTextView;
import com.ralbeza.amxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.amxaudioplayer.util.PlayerPref;
import com.ralbeza.amxaudioplayer.util.Ultils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

/**
 * Player screen for one track list: shows a carousel of tracks and the play, seek, repeat and
 * shuffle controls. Each service call checks Build.VERSION.SDK_INT > KITKAT (API 19) and uses
 * AudioPlayerService on that side and AudioPlayerServiceBelowLevel otherwise, so only one of the
 * two service fields is ever set.
 */
public class playerMainActivity extends Activity implements SeekBar.OnSeekBarChangeListener, CarousalView.SwipeDetect {
    TextView txt_Title, txtElapsedTime, txt_Artist;
    ImageButton btnPlayAndPause, btnNext, btnPrev, btnRepeat, btnShuffle, btn_equalizer, btnMenu, btnMute;
    static boolean isVolumeSeekShow;
    FragmentManager fm;
    ProgressDialog dialog;
    /**
     * Position of the current track in track_list_data. Swipes, next and previous, completion
     * broadcasts and the service's own index on reconnect all change it, and every list lookup in
     * this class uses it.
     */
    int trackIndex;
    ListView lvMenu;
    private AppManager appManager;
    private String APP_LINK;
    /**
     * Local copies of the service's repeat and shuffle flags. The click handlers in updateUI write
     * each change to both the field and the service, and turning one flag on turns the other off.
     */
    boolean isRepeat, isShuffle;
    ArrayList<TrackListData> track_list_data = null;
    /**
     * isStartUpdateSeekbar gates the progress loop. It is cleared before a fresh play call and set
     * once playback is confirmed, by ON_PLAY or by reconnecting from the service. isCounterRunning
     * records whether playTimer is counting down. Being static, both flags are shared by every
     * instance of this activity.
     */
    static boolean isStartUpdateSeekbar = false, isCounterRunning;
    /**
     * isBind holds the result of bindService. isActive is true while the slide-out menu and its
     * dim overlay are showing.
     */
    boolean isBind = false, isActive = false;
    /**
     * Stays null when the intent's list is empty, so every carousel call below is guarded.
     */
    CarousalView cr = null;
    /**
     * Built during construction on the main thread, so updateTime runs there and may touch views
     * directly.
     */
    Handler handler = new Handler();
    CircularSeekBar circularSeekbar;
    private LinearLayout liTransparentPlayer;
    private PopupMenu popup;
    private InterstitialAd interstitial;
    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    PlayerPref pref;
    /**
     * Filled in onServiceConnected and set back to null in onServiceDisconnected. It is null until
     * binding completes.
     */
    AudioPlayerService audioPlayerService;
    AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;
    Intent intenService;
    /**
     * True when the intent marks this screen as opened from the running service. In that case the
     * connection adopts the service's state instead of starting playback.
     */
    Boolean fromService = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        pref = new PlayerPref(this);

        ActionBar actionBar = getActionBar();
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.custom_title);

        MyTextView appTitile = (MyTextView) findViewById(R.id.textViewheader);
        appTitile.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));

        // Store page for this package. It is only used inside the share text.
        APP_LINK = "https://play.google.com/store/apps/details?id=" + getPackageName();
        appManager = AppManager.getInstance();
        // Registering with AppManager lets the exit menu row close this screen together with the
        // other tracked activities through finishAllActivity.
        appManager.addActivity(this);
        // Registered here and unregistered in onDestroy, so player broadcasts reach this screen
        // for its whole life, including while it is in the background.
        registerAllReceiver();

        fm = getFragmentManager();

        // Created up front as a non-cancelable spinner. ON_BUFFER_START only builds its own
        // cancelable dialog when this field is null.
        dialog = new ProgressDialog(this, R.style.MyTheme);
        dialog.setCancelable(false);
        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        // BIND_AUTO_CREATE creates the service if it is not running. The connection callback then
        // fills whichever service field matches this API branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(getApplicationContext(), AudioPlayerService.class);
            isBind = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Intent intent = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
            isBind = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }


        Intent list_intent = getIntent();
        if (list_intent.getExtras() != null) {
            track_list_data = list_intent
                    .getParcelableArrayListExtra(Constant.SONG_LIST_DATA);
            // Index into the list just read. The carousel opens at it, and when fromService is
            // false the service is told to play it.
            trackIndex = list_intent.getExtras().getInt(Constant.SONG_POSITION);
            fromService = list_intent.getExtras().getBoolean(Constant.FROM_SERVICE);
            // A fresh list starts with repeat and shuffle off. A screen opened from the service
            // reads both flags from the service on connect.
            if (!fromService) {
                isShuffle = false;
                isRepeat = false;
            }
        }
        if (track_list_data == null) {
            // finish does not return, so the rest of onCreate still runs. The null checks that
            // follow keep the carousel from being built over a missing list.
            finish();
        }

        AdView banner_ad = (AdView) findViewById(R.id.adView);
        AdMobUtil.loadBanner(banner_ad);

        if (track_list_data != null) {
            if (track_list_data.size() > 0) {

                // The carousel is given the root layout and its image view ids. changePos runs
                // before initializeCarousalView so the first drawing is centred on trackIndex.
                cr = new CarousalView(this, track_list_data, R.id.rlRoot,
                        R.id.ivLeft, R.id.ivSecondLeft, R.id.ivCenter,
                        R.id.ivRight, R.id.ivSecondRight, R.id.ivCenterBack);

                cr.changePos(trackIndex);
                cr.initializeCarousalView();

            }
        }


        liTransparentPlayer = (LinearLayout) findViewById(R.id.liTransparentPlayer);
        // The dim overlay starts hidden. Tapping it closes the menu, the same as a second tap on
        // the menu icon.
        liTransparentPlayer.setVisibility(View.GONE);

        liTransparentPlayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                lvMenu.setVisibility(View.GONE);
                liTransparentPlayer.setVisibility(View.GONE);
                isActive = false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_player_main, menu);
        return true;
    }


    /**
     * Builds the six menu rows. Their order matters, because onItemClick dispatches on the row
     * index 0 to 5, so adding or moving a row means changing the index checks too.
     */
    private void setupMenu() {

        ArrayList<MenuData> list = new ArrayList<MenuData>();
        list.add(new MenuData(getString(R.string.menu_home), R.drawable.d_home));
        list.add(new MenuData(getString(R.string.menu_share), R.drawable.d_share));
        list.add(new MenuData(getString(R.string.menu_rate), R.drawable.d_fav));
        list.add(new MenuData(getString(R.string.menu_more), R.drawable.d_more));
        list.add(new MenuData(getString(R.string.text_network), R.drawable.d_network));
        list.add(new MenuData(getString(R.string.menu_exit), R.drawable.d_exit));

        MenuAdapter menuAdapter = new MenuAdapter(this, list);
        // The list is made 1.2 times as wide as its widest row. For example, a widest row of 200
        // px gives a 240 px list.
        lvMenu.getLayoutParams().width = (int) (getWidestView(playerMainActivity.this, menuAdapter) * 1.2);
        lvMenu.setAdapter(menuAdapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Every row hides the list and the dim overlay, so the next menu tap opens it.
                isActive = false;
                liTransparentPlayer.setVisibility(View.GONE);
                // Home opens the library screen and finishes this one. Playback is left to the
                // service.
                if (index == 0) {

                    lvMenu.setVisibility(View.GONE);
                    Intent intent = new Intent(playerMainActivity.this, PlayerLibraryMainActivity.class);
                    startActivity(intent);
                    finish();

                } else if (index == 1) {
                    lvMenu.setVisibility(View.GONE);
                    shareApp();

                } else if (index == 2) {
                    lvMenu.setVisibility(View.GONE);
                    rateApp();
                } else if (index == 3) {
                    lvMenu.setVisibility(View.GONE);
                    moreapps();

                } else if (index == 4) {
                    lvMenu.setVisibility(View.GONE);
                    Intent streamintent = new Intent(playerMainActivity.this, StreamingActivity.class);
                    startActivity(streamintent);
                } else if (index == 5) {
                    lvMenu.setVisibility(View.GONE);
                    pref.setPlaySongId(0);
                    pref.setIsPlay(false);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (isMyServiceRunning(AudioPlayerService.class)) {
                            Intent close_intent = new Intent(playerMainActivity.this, AudioPlayerService.class);
                            close_intent.setAction("Close");
                            startService(close_intent);
                            appManager.finishAllActivity();
                        } else {
                            appManager.finishAllActivity();
                        }
                    } else {
                        if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                            Intent close_intent = new Intent(playerMainActivity.this, AudioPlayerServiceBelowLevel.class);
                            close_intent.setAction("Close");
                            startService(close_intent);
                            appManager.finishAllActivity();
                        } else {
                            appManager.finishAllActivity();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the largest unconstrained measured width among the adapter's rows, or 0 when the
     * adapter is empty.
     */
    public static int getWidestView(Context context, Adapter adapter) {
        int maxWidth = 0;
        View view = null;
        // Rows are inflated against a throwaway FrameLayout parent so they can be measured without
        // being attached to the real list.
        FrameLayout fakeParent = new FrameLayout(context);
        int adapterCount = adapter.getCount();
        for (int i = 0; i < adapterCount; i++) {
            // The previous row is passed back as convertView, so an adapter that recycles can
            // reuse one view for every measurement.
            view = adapter.getView(i, view, fakeParent);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int itemWidth = view.getMeasuredWidth();
            if (itemWidth > maxWidth)
                maxWidth = itemWidth;
        }
        return maxWidth;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Toggles the menu on isActive. Each opening calls setupMenu again, which rebuilds the
            // adapter and recomputes the list width.
            case R.id.menu_nav:
                if (isActive) {
                    lvMenu.setVisibility(View.GONE);
                    liTransparentPlayer.setVisibility(View.GONE);
                    liTransparentPlayer.setClickable(false);
                    isActive = false;
                } else {
                    lvMenu.setVisibility(View.VISIBLE);
                    liTransparentPlayer.setVisibility(View.VISIBLE);
                    liTransparentPlayer.setClickable(true);
                    isActive = true;
                    setupMenu();
                }
                break;
            case R.id.menu_equilizer:


                // The progress loop is stopped before leaving. The equalizer screen gets the
                // service MediaPlayer's audio session id, and this screen finishes.
                handler.removeCallbacks(updateTime);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    Intent eq = new Intent(getApplicationContext(), AudioFxActivity2.class);
                    eq.putExtra("session", audioPlayerService.getMediaPlayer().getAudioSessionId());
                    startActivity(eq);
                    finish();
                } else {
                    Intent eq = new Intent(getApplicationContext(), AudioFxActivity2.class);
                    eq.putExtra("session", audioPlayerServiceBelowLevel.getMediaPlayer().getAudioSessionId());
                    startActivity(eq);
                    finish();
                }
        }
        return true;

    }

    /**
     * Returns true when any running service's class name equals the given class's fully qualified
     * name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears only the field for this API branch, matching the one that onServiceConnected
            // filled.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                audioPlayerService = null;
            } else {
                audioPlayerServiceBelowLevel = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("service connected", "service connected");
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();
                    // Opened from the service: shuffle, repeat, index and list are all taken from
                    // the service. The current track is marked selected, and the progress loop may
                    // read times at once because a track is already loaded.
                    if (fromService) {
                        isShuffle = audioPlayerService.getShuffle();
                        isRepeat = audioPlayerService.getRepeat();
                        trackIndex = audioPlayerService.getTrackIndex();
                        track_list_data = audioPlayerService.getTrack();
                        track_list_data.get(trackIndex).setSelected(true);
                        isStartUpdateSeekbar = true;
                    } else {

                        // A fresh list: the progress loop stays idle until ON_PLAY arrives. The
                        // play call runs on an AsyncTask background thread so that preparing the
                        // track does not block the main thread.
                        isStartUpdateSeekbar = false;
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                audioPlayerService.play(trackIndex, track_list_data);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                            }
                        }.execute();
                    }
                } else {
                    audioPlayerServiceBelowLevel = ((AudioPlayerServiceBelowLevel.PlayerBinder) service).getService();
                    if (fromService) {
                        isShuffle = audioPlayerServiceBelowLevel.getShuffle();
                        isRepeat = audioPlayerServiceBelowLevel.getRepeat();
                        trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                        track_list_data = audioPlayerServiceBelowLevel.getTrack();
                        track_list_data.get(trackIndex).setSelected(true);
                        isStartUpdateSeekbar = true;
                    } else {
                        isStartUpdateSeekbar = false;
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                audioPlayerServiceBelowLevel.play(trackIndex, track_list_data);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                            }
                        }.execute();
                    }
                }
                Log.d("update ui from", "on service connected");
                // Runs right after the service field is set and before a background play call may
                // have finished. The play icon therefore shows isPlay as it is at this moment, and
                // later broadcasts redraw it.
                updateUI();
            } catch (Exception e) {

            }
        }
    };

    /**
     * Listens for five actions: completion, pause, play, buffer start and buffer end. The action
     * names come from the service class chosen for this API level.
     */
    private void registerAllReceiver() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioPlayerService.ON_COMPLETE);
            intentFilter.addAction(AudioPlayerService.ON_PAUSE);
            intentFilter.addAction(AudioPlayerService.ON_PLAY);
            intentFilter.addAction(AudioPlayerService.ON_BUFFER_START);
            intentFilter.addAction(AudioPlayerService.ON_BUFFER_END);

            registerReceiver(playerStateReceiver, intentFilter);
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioPlayerServiceBelowLevel.ON_COMPLETE);
            intentFilter.addAction(AudioPlayerServiceBelowLevel.ON_PAUSE);
            intentFilter.addAction(AudioPlayerServiceBelowLevel.ON_PLAY);
            intentFilter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_START);
            intentFilter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_END);

            registerReceiver(playerStateReceiver, intentFilter);
        }

    }

    /**
     * Reacts to the service's state broadcasts. Completion moves to the next index, play resumes
     * the progress loop and redraws, buffer start and end show and hide the spinner, and pause
     * does nothing.
     */
    private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("on play receiver", intent.getAction());
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (intent.getAction().equals(
                        AudioPlayerService.ON_COMPLETE)) {

                    // The finished track is deselected before trackIndex is reassigned, so the
                    // flag is cleared on the old entry and not on the new one.
                    track_list_data.get(trackIndex).setSelected(false);
                    // The service sends the next index as a string. For example, the extra "3"
                    // gives trackIndex 3, and the carousel is recentred and redrawn there.
                    trackIndex = Integer.parseInt(intent.getStringExtra(Constant.TRACK_INDEX_KEY));
                    if (cr != null) {
                        cr.changePos(trackIndex);
                        cr.initializeCarousalView();
                    }
                    updateUI();
                } else if (intent.getAction().equals(AudioPlayerService.ON_PLAY)) {
                    // Playback is confirmed, so updateTime starts reading the service's times from
                    // its next tick.
                    isStartUpdateSeekbar = true;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    updateUI();
                } else if (intent.getAction().equals(AudioPlayerService.ON_PAUSE)) {
                } else if (intent.getAction().equals(AudioPlayerService.ON_BUFFER_START)) {
                    // Only builds a dialog when none exists, normally not the case because
                    // onCreate made one. A dialog already showing is dismissed first so show
                    // starts afresh.
                    if (dialog == null) {
                        dialog = new ProgressDialog(playerMainActivity.this, R.style.MyTheme);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog.show();
                } else if (intent.getAction().equals(AudioPlayerService.ON_BUFFER_END)) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            } else {
                if (intent.getAction().equals(
                        AudioPlayerServiceBelowLevel.ON_COMPLETE)) {

                    track_list_data.get(trackIndex).setSelected(false);

                    trackIndex = Integer.parseInt(intent.getStringExtra(Constant.TRACK_INDEX_KEY));
                    if (cr != null) {
                        cr.changePos(trackIndex);
                        cr.initializeCarousalView();
                    }
                    updateUI();
                } else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_PLAY)) {

                    isStartUpdateSeekbar = true;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    updateUI();
                } else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_PAUSE)) {
                } else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_BUFFER_START)) {
                    if (dialog == null) {
                        dialog = new ProgressDialog(playerMainActivity.this, R.style.MyTheme);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog.show();
                } else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_BUFFER_END)) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            }
        }
    };

    @Override
    public void detectSwipe(int center) {

        trackIndex = center;
        if (!isCounterRunning) {
            isCounterRunning = true;
            playTimer.start();
        } else {
            playTimer.cancel();
            playTimer.start();
        }
    }

    /**
     * Counts down one second and ticks every 100 ms. The ticks only log, and onFinish does the
     * work.
     */
    CountDownTimer playTimer = new CountDownTimer(1000, 100) {

        @Override
        public void onTick(long millisUntilFinished) {
            Log.d("on Tick", millisUntilFinished + "");
        }

        @Override
        public void onFinish() {
            Log.d("on Finish", trackIndex + "");
            // The flag is cleared before playing, so a swipe during the play call starts a new
            // countdown instead of cancelling one that has already ended.
            isCounterRunning = false;
            setTrackIndex(trackIndex);
        }
    };


    /**
     * Update UI
     */
    public void updateUI() {
        txt_Title = (TextView) findViewById(R.id.text_song_title);
        txt_Title.setTypeface(Typeface.createFromAsset(getAssets(),
                "Roboto-Light.ttf"));

        txt_Title.setText(track_list_data.get(trackIndex).getTitle());

        txt_Artist = (TextView) findViewById(R.id.text_song_artist);
        txt_Artist.setTypeface(Typeface.createFromAsset(getAssets(),
                "Roboto-Light.ttf"));

        txtElapsedTime = (TextView) findViewById(R.id.txtElapsedTime);
        txtElapsedTime.setTypeface(Typeface.createFromAsset(getAssets(),
                "Roboto-Light.ttf"));

        btnPlayAndPause = (ImageButton) findViewById(R.id.btnPlayandPause);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrev = (ImageButton) findViewById(R.id.btnPrev);
        btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
        btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);

        circularSeekbar = (CircularSeekBar) findViewById(R.id.picker);
        // A new listener object is attached on each updateUI call, replacing the previous one.
        circularSeekbar.setOnSeekBarChangeListener(new CircleSeekBarListener());

        // Toggles on the service's own isPlay and not on the icon. The icon is switched at once
        // rather than waiting for a broadcast.
        btnPlayAndPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    if (audioPlayerService.isPlay()) {
                        try {
                            audioPlayerService.pause();
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                        btnPlayAndPause.setImageResource(R.drawable.play1);
                    } else {
                        audioPlayerService.resume();
                        btnPlayAndPause.setImageResource(R.drawable.pause1);
                    }
                    Log.e("PlayerMain===>>", " SDK_INT > Build.VERSION_CODES.KITKAT");
                } else {
                    if (audioPlayerServiceBelowLevel.isPlay()) {
                        try {
                            audioPlayerServiceBelowLevel.pause();
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                        btnPlayAndPause.setImageResource(R.drawable.play1);
                    } else {
                        audioPlayerServiceBelowLevel.resume();
                        btnPlayAndPause.setImageResource(R.drawable.pause1);
                    }
                    Log.e("PlayerMain===>>", " SDK_INT < Build.VERSION_CODES.KITKAT");
                }
            }
        });

        // repeat1 is the icon for repeat on and repeat the icon for repeat off.
        if (isRepeat) {
            btnRepeat.setImageResource(R.drawable.repeat1);

        } else {
            btnRepeat.setImageResource(R.drawable.repeat);
        }

        // Turning repeat on also turns shuffle off in both the field and the service. Turning it
        // off leaves shuffle alone.
        btnRepeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    if (!isRepeat) {
                        isRepeat = true;
                        audioPlayerService.setRepeat(true);
                        btnRepeat.setImageResource(R.drawable.repeat1);
                        // repeat and shuffle exclude each other
                        if (isShuffle) {
                            btnShuffle.setImageResource(R.drawable.shuffleclose);
                        }

                        isShuffle = false;
                        audioPlayerService.setShuffle(isShuffle);

                    } else {
                        isRepeat = false;
                        audioPlayerService.setRepeat(false);
                        btnRepeat.setImageResource(R.drawable.repeat);
                    }
                } else {
                    if (!isRepeat) {
                        isRepeat = true;
                        audioPlayerServiceBelowLevel.setRepeat(true);
                        btnRepeat.setImageResource(R.drawable.repeat1);
                        // repeat and shuffle exclude each other
                        if (isShuffle) {
                            btnShuffle.setImageResource(R.drawable.shuffleclose);
                        }

                        isShuffle = false;
                        audioPlayerServiceBelowLevel.setShuffle(isShuffle);
                    } else {
                        isRepeat = false;
                        audioPlayerServiceBelowLevel.setRepeat(false);
                        btnRepeat.setImageResource(R.drawable.repeat);
                    }
                }
            }
        });

        // shuffle is the icon for shuffle on and shuffleclose the icon for shuffle off.
        if (isShuffle) {
            btnShuffle.setImageResource(R.drawable.shuffle);
        } else {
            btnShuffle.setImageResource(R.drawable.shuffleclose);
        }
        btnShuffle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    if (!isShuffle) {
                        isShuffle = true;
                        audioPlayerService.setShuffle(true);
                        btnShuffle.setImageResource(R.drawable.shuffle);
                        // repeat and shuffle exclude each other
                        if (isRepeat) {
                            btnRepeat.setImageResource(R.drawable.repeat);
                        }
                        isRepeat = false;
                        audioPlayerService.setRepeat(isRepeat);
                    } else {
                        isShuffle = false;
                        audioPlayerService.setShuffle(false);
                        btnShuffle
                                .setImageResource(R.drawable.shuffleclose);
                    }
                } else {
                    if (!isShuffle) {
                        isShuffle = true;
                        audioPlayerServiceBelowLevel.setShuffle(true);
                        btnShuffle.setImageResource(R.drawable.shuffle);
                        // repeat and shuffle exclude each other
                        if (isRepeat) {
                            btnRepeat.setImageResource(R.drawable.repeat);
                        }
                        isRepeat = false;
                        audioPlayerServiceBelowLevel.setRepeat(isRepeat);
                    } else {
                        isShuffle = false;
                        audioPlayerServiceBelowLevel.setShuffle(false);
                        btnShuffle
                                .setImageResource(R.drawable.shuffleclose);
                    }
                }
            }
        });

        // Without shuffle, the carousel steps forward one place. With shuffle, a uniformly random
        // index from 0 to size minus 1 is chosen, and it may be the current track. For a list of
        // 5, max is 4 and nextInt(5) yields 0 to 4.
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The outgoing track is deselected first, whichever branch picks the next one.
                track_list_data.get(trackIndex).setSelected(false);
                if (!isShuffle) {
                    if (cr != null) {
                        cr.nextElement();
                    }
                } else {
                    Random rand = new Random();
                    int min = 0;
                    int max = track_list_data.size() - 1;
                    trackIndex = rand.nextInt((max - min) + 1) + min;
                    if (cr != null) {
                        cr.changeElement(trackIndex);
                    }
                }
            }
        });

        // Mirrors next: the carousel steps back one place, or with shuffle a random index from the
        // whole list is taken, the same as for next.
        btnPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                track_list_data.get(trackIndex).setSelected(false);
                if (!isShuffle) {
                    if (cr != null) {
                        cr.previousElement();
                    }
                } else {
                    Random rand = new Random();
                    int min = 0;
                    int max = track_list_data.size() - 1;
                    trackIndex = rand.nextInt((max - min) + 1) + min;
                    if (cr != null) {
                        cr.changeElement(trackIndex);
                    }
                }
            }
        });
        // The play button shows pause while the service reports playing and play otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (audioPlayerService.isPlay())
                btnPlayAndPause.setImageResource(R.drawable.pause1);
            else
                btnPlayAndPause.setImageResource(R.drawable.play1);
        } else {
            if (audioPlayerServiceBelowLevel.isPlay())
                btnPlayAndPause.setImageResource(R.drawable.pause1);
            else
                btnPlayAndPause.setImageResource(R.drawable.play1);
        }

        // Starts the 100 ms polling loop. The flag isStartUpdateSeekbar decides whether it reads
        // any times yet.
        updateProgress();
    }

    /**
     * Reached when playTimer ends. It shows the chosen title, asks the service to play that index
     * of the current list and shows the pause icon. The progress loop picks up again once ON_PLAY
     * sets its flag.
     */
    public void setTrackIndex(int index) {

        trackIndex = index;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                txt_Title.setText(track_list_data.get(trackIndex).getTitle());
                audioPlayerService.play(trackIndex, track_list_data);
                btnPlayAndPause.setImageResource(R.drawable.pause1);
            } catch (Exception e) {

            }
        } else {

            try {
                txt_Title.setText(track_list_data.get(trackIndex).getTitle());
                audioPlayerServiceBelowLevel.play(trackIndex, track_list_data);
                btnPlayAndPause.setImageResource(R.drawable.pause1);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from a child screen means exit. This screen passes the same code to its
        // own caller and finishes, so a chain of screens closes in turn.
        int ExitCode = 1;
        if (resultCode == ExitCode) {
            super.setResult(ExitCode);
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onStart() {

        super.onStart();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // When this screen was not opened from the service and the service field is set, the state
        // is re-read from the service and redrawn. While the field is still null, as before the
        // connection callback, nothing happens here and onServiceConnected refreshes instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (!fromService) {
                if (audioPlayerService != null) {
                    isShuffle = audioPlayerService.getShuffle();
                    isRepeat = audioPlayerService.getRepeat();
                    trackIndex = audioPlayerService.getTrackIndex();
                    track_list_data = audioPlayerService.getTrack();
                    track_list_data.get(trackIndex).setSelected(true);
                    updateUI();
                }
            }
        } else {
            if (!fromService) {
                if (audioPlayerServiceBelowLevel != null) {
                    isShuffle = audioPlayerServiceBelowLevel.getShuffle();
                    isRepeat = audioPlayerServiceBelowLevel.getRepeat();
                    trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                    track_list_data = audioPlayerServiceBelowLevel.getTrack();
                    track_list_data.get(trackIndex).setSelected(true);
                    updateUI();
                }
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        Log.i("Pause main_activity", "pause");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(playerStateReceiver);
        // The progress loop and a pending swipe stop with this screen.
        handler.removeCallbacks(updateTime);
        playTimer.cancel();
    }

    /**
     * Starts the progress loop 100 ms from now. Every path that pauses the loop calls
     * removeCallbacks first and then calls this to restart it; onDestroy stops it for good.
     */
    public void updateProgress() {

        handler.postDelayed(updateTime, 100);
    }

    /**
     * Polls the service every 100 ms on the main thread. While isStartUpdateSeekbar is false, it
     * skips reading the times but still reschedules itself, so the loop keeps running until a
     * removeCallbacks call stops it.
     */
    private Runnable updateTime = new Runnable() {

        @Override
        public void run() {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (isStartUpdateSeekbar) {
                    // Both times come from the service on each tick, so the bar follows the player
                    // even when the track changes without this screen acting.
                    long totalDuration = audioPlayerService.getTotalTime();
                    long currentDuration = audioPlayerService.getElapsedTime();
                    // Displaying elapsed time
                    txtElapsedTime.setText("" + Ultils.Timer(currentDuration));
                    // Updating progress bar
                    int progress = Ultils.getProgressPercentage(
                            currentDuration, totalDuration);
                    // Ultils.getProgressPercentage takes elapsed and total time, and its result is
                    // set on the circular bar.
                    circularSeekbar.setProgress(progress);
                }
            } else {
                if (isStartUpdateSeekbar) {
                    long totalDuration = audioPlayerServiceBelowLevel.getTotalTime();
                    long currentDuration = audioPlayerServiceBelowLevel.getElapsedTime();
                    // Displaying elapsed time
                    txtElapsedTime.setText("" + Ultils.Timer(currentDuration));
                    // Updating progress bar
                    int progress = Ultils.getProgressPercentage(
                            currentDuration, totalDuration);
                    circularSeekbar.setProgress(progress);
                }
            }
            // Run again after 100 milliseconds
            handler.postDelayed(this, 100);
        }
    };


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Stops the polling loop while the thumb is dragged, so ticks do not pull the bar back to
        // the playing position.
        handler.removeCallbacks(updateTime);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Converts the bar position to a time in the track with Ultils.progressToTimer and the
        // service's total time. It seeks the service there and restarts the loop.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            handler.removeCallbacks(updateTime);
            int totalDuration = audioPlayerService.getTotalTime();
            int currentPosition = Ultils.progressToTimer(seekBar.getProgress(),
                    totalDuration);

            // forward or backward to certain seconds
            audioPlayerService.seek(currentPosition);
            updateProgress();
        } else {
            handler.removeCallbacks(updateTime);
            int totalDuration = audioPlayerServiceBelowLevel.getTotalTime();
            int currentPosition = Ultils.progressToTimer(seekBar.getProgress(),
                    totalDuration);

            // forward or backward to certain seconds
            audioPlayerServiceBelowLevel.seek(currentPosition);
            updateProgress();
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    /**
     * Receives a chosen track from elsewhere. Code 200 with an index string moves the selection to
     * that index, plays it and redraws. Any other code, or a missing index, is ignored.
     */
    class CustomResultReceiver extends ResultReceiver {

        public CustomResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == 200) {
                // A null index string leaves the current track, selection and playback unchanged.
                if (resultData.getString(Constant.TRACK_INDEX_KEY) != null) {
                    track_list_data.get(trackIndex).setSelected(false);
                    trackIndex = Integer.parseInt(resultData.getString(Constant.TRACK_INDEX_KEY));
                    track_list_data.get(trackIndex).setSelected(true);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        audioPlayerService.play(trackIndex, track_list_data);
                    } else {
                        audioPlayerServiceBelowLevel.play(trackIndex, track_list_data);
                    }
                    updateUI();
                }
            }
        }
    }

    /**
     * Seek handling for the circular bar attached in updateUI. It stops the loop on touch, seeks
     * on release, then restarts the loop.
     */
    private class CircleSeekBarListener implements
            CircularSeekBar.OnCircularSeekBarChangeListener {

        @Override
        public void onProgressChanged(CircularSeekBar circularSeekBar,
                                      int progress, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(CircularSeekBar seekBar) {

            // Removing callbacks again on release covers any tick posted during the drag before
            // the bar's position is read.
            handler.removeCallbacks(updateTime);
            int totalDuration;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                totalDuration = audioPlayerService.getTotalTime();
            } else {
                totalDuration = audioPlayerServiceBelowLevel.getTotalTime();
            }
            int currentPosition = Ultils.progressToTimer(seekBar.getProgress(),
                    totalDuration);

            // forward or backward to certain seconds
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                audioPlayerService.seek(currentPosition);
            } else {
                audioPlayerServiceBelowLevel.seek(currentPosition);
            }
            updateProgress();

        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar seekBar) {

            handler.removeCallbacks(updateTime);
        }

    }

    /**
     * Builds the share text from three string resources around the app name and APP_LINK, joined
     * by spaces. It sends the text as plain text through a chooser titled "Share App".
     */
    public void shareApp() {

        String shareBody = getString(R.string.Share_App_Body_top)
                + " "
                + getString(R.string.app_name)
                + " "
                + getString(R.string.Share_App_Body_middle)
                + " "
                + APP_LINK
                + " " + getString(R.string.Share_App_Body_bottom);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share App"));
    }

    /**
     * Opens the store app on this package with the market scheme. If no app handles that scheme,
     * it opens the store's web page for the same package.
     */
    public void rateApp() {
        try {
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen off this app's back stack, and MULTIPLE_TASK with
            // NEW_DOCUMENT opens it as a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                this.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + this.getPackageName())));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens a developer listing page with ACTION_VIEW. Any exception, including no app able to
     * open the link, is caught and nothing is shown.
     */
    public void moreapps() {

        try {

            Uri marketUri = Uri.parse(String.format(
                    "https://play.google.com/store/apps/developer?id=ExampleDeveloper&hl=en"));
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
            startActivity(marketIntent);
        } catch (Exception err) {
        }

    }

}
