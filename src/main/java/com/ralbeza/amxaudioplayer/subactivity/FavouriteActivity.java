/*
 * Shows the tracks of one playlist and keeps a bottom playback strip (title, album art,
 * play/pause, next) in step with a background audio service. The playlist id comes from the
 * starting intent, and a DatabaseLoad task queries it from DBHelper on every resume. Every
 * service-facing method branches on SDK_INT: above KITKAT it uses AudioPlayerService, otherwise
 * AudioPlayerServiceBelowLevel. queueTracks and trackIndex are the shared playback state: row taps
 * write them and ask the service to play, while the service connection and the broadcast receiver
 * refresh them from the service. onResume binds and registers the receiver, onPause unregisters it
 * and onStop unbinds, so these calls must stay paired.
 */
package com.ralbeza.amxaudioplayer.subactivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.amxaudioplayer.MenuData;
import com.ralbeza.amxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.StreamingActivity;
import com.ralbeza.amxaudioplayer.adapter.FavouriteAdapter;
import com.ralbeza.amxaudioplayer.adapter.MenuAdapter;
import com.ralbeza.amxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.playerMainActivity;
import com.ralbeza.amxaudioplayer.util.AdMobUtil;
import com.ralbeza.amxaudioplayer.util.AppManager;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.Constant;
import com.ralbeza.amxaudioplayer.util.DBHelper;
import com.ralbeza.amxaudioplayer.util.MyTextView;
import com.ralbeza.amxaudioplayer.util.NetworkOpenDialog;
import com.ralbeza.amxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.amxaudioplayer.util.PlayerPref;
import com.ralbeza.amxaudioplayer.util.Util;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Show all the songs present inside any playlist.
 */
public class FavouriteActivity extends Activity {
    /**
     * Shown together with text2 and imgNosongsIcon only when the loaded playlist is empty;
     * DatabaseLoad toggles these against listView.
     */
    private TextView tvNoResult;
    private ListView listView;
    /**
     * Stays null until the first non-empty load, so onResume and the receiver check it before
     * calling notifyDataSetChanged.
     */
    private ArrayAdapter<TrackListData> adapter;
    /**
     * Rows of the current playlist, replaced by each DatabaseLoad; row click and long click index
     * straight into this list.
     */
    private ArrayList<TrackListData> fav_list_data;
    /**
     * Filled from DBHelper.getSongTitles on the worker thread and passed to AddSongActivity as
     * "songsIds".
     */
    private ArrayList<String> songTitles;
    /**
     * Read from the "playlist_id" extra and used by DatabaseLoad as the query key; stays 0 when
     * the intent has no extras.
     */
    public int playlistId;
    private ImageView bottom_btn_pause, bottom_btn_play;
    /**
     * Only one of this pair is ever set, chosen by SDK_INT in onServiceConnected and cleared in
     * onServiceDisconnected. Both stay null until binding completes, and most callers wrap their
     * use in a catch.
     */
    private AudioPlayerService audioPlayerService;
    private AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;
    private ImageView bottom_album_art;
    private RelativeLayout bottom_controls_layout;
    private TextView bottomTitle;
    /**
     * Written only in the newTask branch of songPlayFirstTime.
     */
    private boolean isShuffle, isRepeat;
    private TextView text2;
    /**
     * Created lazily on the first buffer-start broadcast and reused after that.
     */
    private ProgressDialog dialog;
    private String playlistName;
    private String[] songsVal;
    private ImageView bottom_btn_next, imgNosongsIcon;
    private PopupMenu popup;
    private FragmentManager fm;
    public String APP_LINK;
    /**
     * The list the bottom strip reflects. Row taps, setTrackListData, the service connection and
     * the completion broadcast all write it, together with trackIndex.
     */
    private ArrayList<TrackListData> queueTracks;
    /**
     * Position in queueTracks; showPlayerMainScreen and the receiver read
     * queueTracks.get(trackIndex), so it must stay within that list.
     */
    private int trackIndex;
    private PlayerPref preff;
    /**
     * Result of the most recent bindService call.
     */
    private boolean isBind = false;
    private ListView lvMenu;
    /**
     * True while the menu list is open. The menu_nav item toggles it, and both the title tap and
     * any menu row clear it.
     */
    private boolean isActive = false;
    private Handler handler = new Handler();
    /**
     * Activity registry: this activity adds itself in onCreate and removes itself in onDestroy,
     * and the exit row calls finishAllActivity.
     */
    private AppManager appManager;
    /**
     * Defaults to false; songPlayFirstTime branches on it.
     */
    private Boolean newTask = false;

    @SuppressWarnings("unchecked")
	@Override
    public void onResume() {
        super.onResume();
        // Re-queries the playlist on every return to this screen; an AsyncTask instance runs only
        // once, so a new one is built each time.
        new DatabaseLoad(this).execute();
        // Redraws the rows already shown while the new query is still running.
        if (adapter != null) adapter.notifyDataSetChanged();
        IntentFilter filter = new IntentFilter();
        // onStop unbinds, so this binds again. Only one service field is set on any device, so the
        // guard in bindBackgroundService passes and a new bind is issued on every resume.
        bindBackgroundService();
        // The action constants come from the service class that matches the SDK level. The
        // receiver is registered in both branches, which keeps the unregister call in onPause
        // balanced.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            filter.addAction(AudioPlayerService.ON_COMPLETE);
            filter.addAction(AudioPlayerService.ON_PAUSE);
            filter.addAction(AudioPlayerService.ON_PLAY);
            filter.addAction(AudioPlayerService.ON_BUFFER_START);
            filter.addAction(AudioPlayerService.ON_BUFFER_END);
            this.registerReceiver(playerStateReceiver, filter);
        } else {
            filter.addAction(AudioPlayerServiceBelowLevel.ON_COMPLETE);
            filter.addAction(AudioPlayerServiceBelowLevel.ON_PAUSE);
            filter.addAction(AudioPlayerServiceBelowLevel.ON_PLAY);
            filter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_START);
            filter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_END);
            this.registerReceiver(playerStateReceiver, filter);
        }

        // The first button state comes from the stored preference rather than the service, because
        // the service may not be bound yet. Any exception here is ignored.
        try {
            // While playing, the play button is hidden and the pause button shows pause3.
            // Otherwise the pause button shows the play3 image.
            if (preff.isPlay()) {
                bottom_btn_play.setVisibility(View.GONE);
                bottom_btn_pause.setImageResource(R.drawable.pause3);
            } else {
                bottom_btn_pause.setImageResource(R.drawable.play3);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (popup != null)
            popup.dismiss();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch absorbs that.
            if (playerStateReceiver != null)
                unregisterReceiver(playerStateReceiver);
        } catch (Exception e) {

        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_sub);
        ActionBar actionBar = getActionBar();
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        preff = new PlayerPref(this);
        // The stock title is replaced by the custom_title2 view, which holds rlCustTitle and the
        // header text set below.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.custom_title2);
        // Tapping the custom title closes the menu list and clears isActive.
        RelativeLayout rlCustTitle = (RelativeLayout) findViewById(R.id.rlCustTitle);
        rlCustTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                lvMenu.setVisibility(View.GONE);
                isActive = false;
            }
        });
        // Binding completes asynchronously, so both service fields are still null when onCreate
        // returns.
        bindBackgroundService();
        bottom_album_art = (ImageView) findViewById(R.id.bottom_album_art);
        bottomTitle = (TextView) findViewById(R.id.bottom_title);
        bottomTitle.setSelected(true);
        bottom_btn_pause = (ImageView) findViewById(R.id.bottom_btn_pause);
        bottom_btn_play = (ImageView) findViewById(R.id.bottom_btn_play);
        bottom_btn_next = (ImageView) findViewById(R.id.bottom_btn_next);
        bottomTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
        bottom_controls_layout = (RelativeLayout) findViewById(R.id.bottom_controls_layout);
        // The pause button toggles playback through songPlayPause. Tapping the title or the album
        // art opens the full player.
        bottom_btn_pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                songPlayPause();
            }
        });
        bottomTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPlayerMainScreen();
            }
        });
        bottom_album_art.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPlayerMainScreen();
            }
        });
        // Starts playback with the current queueTracks and trackIndex, and swaps to the pause
        // button at once without waiting for the service.
        bottom_btn_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                songPlayFirstTime();
                bottom_btn_play.setVisibility(View.GONE);
                bottom_btn_pause.setVisibility(View.VISIBLE);
                bottom_btn_pause.setImageResource(R.drawable.pause3);
            }
        });
        bottom_btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextSongPlay();
            }
        });
        // Store link built from the package name; shareApp puts it into the share text.
        this.APP_LINK = "https://play.google.com/store/apps/details?id=" + getPackageName();
        this.fm = getFragmentManager();
        // Extras supply "playlist_id" and "playlist_name". Without extras the id stays 0 and the
        // header keeps its layout text.
        Bundle bundle = getIntent().getExtras();
        this.appManager = AppManager.getInstance();
        // Registering here lets the exit row finish this activity through finishAllActivity.
        this.appManager.addActivity(this);
        if (bundle != null) {
            this.playlistId = bundle.getInt("playlist_id");
            this.playlistName = bundle.getString("playlist_name");
            MyTextView appTitile = (MyTextView) findViewById(R.id.textViewheader2);
            appTitile.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
            appTitile.setText(this.playlistName);
        }
        listView = (ListView) findViewById(R.id.listview_favourite);
        tvNoResult = (TextView) findViewById(R.id.text1);
        tvNoResult.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
        text2 = (TextView) findViewById(R.id.text2);
        text2.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
        imgNosongsIcon = (ImageView) findViewById(R.id.imgNosongsIcon);
        // "songsAdd" is optional and stays null when the key is absent.
        bundle = getIntent().getExtras();
        if (bundle != null)
            if (bundle.containsKey("songsAdd"))
                this.songsVal = bundle.getStringArray("songsAdd");

        // A tap makes the whole playlist the play queue and starts it at the tapped position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                setTrackListData(fav_list_data, position);
            }
        });
        // A long press shares the audio file at that row's path. Returning true consumes the press
        // so no click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                Util.shareAudio(FavouriteActivity.this, fav_list_data.get(pos).getPath());
                return true;
            }

        });
        // The interstitial is preloaded with the application context; the banner loads into the
        // layout's adView.
        AdMobUtil.loadInterestial(FavouriteActivity.this.getApplicationContext(), FavouriteActivity.this.getResources().getString(R.string.interstitial_ad_unit_id));
        AdView banner_ad = (AdView) findViewById(R.id.adView);
        AdMobUtil.loadBanner(banner_ad);

        // Must be non-null before the options menu is used, because onOptionsItemSelected reads
        // its size before any load may have finished.
        this.songTitles = new ArrayList<String>();
    }

    /**
     * Reads the view's visibility rather than isActive.
     */
    public boolean isMenuVisible() {
        int visibility = lvMenu.getVisibility();
        if (visibility == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides the list but leaves isActive unchanged.
     */
    public void setMenuVisibility() {
        lvMenu.setVisibility(View.GONE);
    }

    /**
     * If the stored playing song id matches the song at queueTracks[trackIndex], opens the player
     * on the service's own list and index with FROM_SERVICE true. Otherwise it starts the player
     * on queueTracks from position 0 with FROM_SERVICE false. Example: stored id 42, and the queue
     * entry at trackIndex 3 has id 42, so the service list is passed.
     */
    private void showPlayerMainScreen() {
        try {
            PlayerPref playerPref = new PlayerPref(this);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (playerPref.getPlaySongId() == queueTracks.get(trackIndex).getSong_id()) {
                    Intent play_intent = new Intent(this, playerMainActivity.class);
                    play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerService.tracks);
                    play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerService.trackIndex);
                    play_intent.putExtra(Constant.FROM_SERVICE, true);
                    startActivity(play_intent);
                } else {
                    Intent intentProjectMain = new Intent(this, playerMainActivity.class);
                    intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, queueTracks);
                    intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
                    intentProjectMain.putExtra(Constant.SONG_POSITION, 0);
                    startActivity(intentProjectMain);
                }
            } else {
                if (playerPref.getPlaySongId() == queueTracks.get(trackIndex).getSong_id()) {
                    Intent play_intent = new Intent(this, playerMainActivity.class);
                    play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerServiceBelowLevel.tracks);
                    play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerServiceBelowLevel.trackIndex);
                    play_intent.putExtra(Constant.FROM_SERVICE, true);
                    startActivity(play_intent);
                } else {
                    Intent intentProjectMain = new Intent(this, playerMainActivity.class);
                    intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, queueTracks);
                    intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
                    intentProjectMain.putExtra(Constant.SONG_POSITION, 0);
                    startActivity(intentProjectMain);
                }
            }

        } catch (Exception e) {
            // Reached when queueTracks is null or trackIndex is out of range; falls back to
            // opening queueTracks from position 0, and does nothing when the list is null or
            // empty.
            if (queueTracks != null) {
                if (queueTracks.size() > 0) {
                    Intent intentProjectMain = new Intent(this, playerMainActivity.class);
                    intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, queueTracks);
                    intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
                    intentProjectMain.putExtra(Constant.SONG_POSITION, 0);
                    startActivity(intentProjectMain);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the menu_create_playlist and menu_nav items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_equilizer, menu);
        return true;
    }

    /*
     * Return the maximum width of the menulist
     */
    public static int getWidestView(Context c, Adapter adapter) {
        int maxWidth = 0;
        View view = null;
        FrameLayout fakeParent = new FrameLayout(c);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The previous row is passed back as convertView, so the adapter can reuse one view
            // for all positions.
            view = adapter.getView(i, view, fakeParent);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = view.getMeasuredWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    /**
     * Builds a new adapter each time the menu is opened; the row order fixes the position numbers
     * used by the click handler.
     */
    private void setupMenu() {
        ArrayList<MenuData> list = new ArrayList<MenuData>();
        list.add(new MenuData(getString(R.string.menu_home), R.drawable.d_home));
        list.add(new MenuData(getString(R.string.menu_play), R.drawable.now));
        list.add(new MenuData(getString(R.string.menu_share), R.drawable.d_share));
        list.add(new MenuData(getString(R.string.menu_rate), R.drawable.d_nav));
        list.add(new MenuData(getString(R.string.menu_more), R.drawable.d_more));
        list.add(new MenuData(getString(R.string.text_network), R.drawable.d_network));
        list.add(new MenuData(getString(R.string.menu_exit), R.drawable.d_exit));
        MenuAdapter menuAdapter = new MenuAdapter(this, list);
        int width = getWidestView(this, menuAdapter);
        // The list is made 20% wider than the widest row, with the fraction truncated: 200 px
        // becomes 240 and 201 becomes 241.
        lvMenu.getLayoutParams().width = (int) (width * 1.2);
        lvMenu.setAdapter(menuAdapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Positions follow the order items are added above: 0 home, 1 now playing, 2
                // share, 3 rate, 4 more apps, 5 StreamingActivity, 6 exit. Reordering the list
                // means renumbering these branches. Every row hides the list.
                isActive = false;
                if (position == 0) {
                    Intent intent = new Intent(FavouriteActivity.this, PlayerLibraryMainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (position == 1) {
                    lvMenu.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        // Now Playing opens only if the matching service is running, and it uses
                        // that service's static tracks and trackIndex. finish() runs in both
                        // branches, so this screen also closes after the "NO Song playing" toast.
                        if (isMyServiceRunning(AudioPlayerService.class)) {
                            Intent play_intent = new Intent(FavouriteActivity.this, playerMainActivity.class);
                            play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerService.tracks);
                            play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerService.trackIndex);
                            play_intent.putExtra(Constant.FROM_SERVICE, true);
                            startActivity(play_intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "NO Song playing", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                            Intent play_intent = new Intent(FavouriteActivity.this, playerMainActivity.class);
                            play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA,AudioPlayerServiceBelowLevel.tracks);
                            play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerServiceBelowLevel.trackIndex);
                            play_intent.putExtra(Constant.FROM_SERVICE, true);
                            startActivity(play_intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "NO Song playing", Toast.LENGTH_LONG).show();
                        }
                    }
                    finish();
                } else if (position == 2) {
                    lvMenu.setVisibility(View.GONE);
                    shareApp();
                } else if (position == 3) {
                    lvMenu.setVisibility(View.GONE);
                    rateApp();
                } else if (position == 4) {
                    lvMenu.setVisibility(View.GONE);
                    moreapps();
                }
                else if(position==5){
                    lvMenu.setVisibility(View.GONE);
                    Intent streamintent = new Intent(FavouriteActivity.this,StreamingActivity.class);
        			startActivity(streamintent);
                }
                else if (position == 6) {
                    lvMenu.setVisibility(View.GONE);
                    // Exit clears the stored play id and play flag, sends the "Close" action to
                    // the matching service if it is running, and then finishes every registered
                    // activity either way.
                    preff.setPlaySongId(0);
                    preff.setIsPlay(false);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (isMyServiceRunning(AudioPlayerService.class)) {
                            Intent close_intent = new Intent(FavouriteActivity.this, AudioPlayerService.class);
                            close_intent.setAction("Close");
                            startService(close_intent);
                            appManager.finishAllActivity();
                        }else{
                            appManager.finishAllActivity();
                        }
                    }else{
                        if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                            Intent close_intent = new Intent(FavouriteActivity.this, AudioPlayerServiceBelowLevel.class);
                            close_intent.setAction("Close");
                            startService(close_intent);
                            appManager.finishAllActivity();
                        }else{
                            appManager.finishAllActivity();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_create_playlist: {
                Intent intent = new Intent(this, AddSongActivity.class);
                // Existing song titles are passed only when there are any. Playlist id and name are
                // always passed. Before an intent extra is read, playlistId is 0 and the name is
                // null.
                if (this.songTitles.size() > 0) {
                    String[] stringArray = this.songTitles.toArray(new String[0]);
                    intent.putExtra("songsIds", stringArray);
                }
                intent.putExtra("playlistId", this.playlistId);
                intent.putExtra("playlistName", this.playlistName);
                startActivity(intent);
                break;
            }
            case R.id.menu_nav: {
                // Acts as a toggle; opening rebuilds the menu through setupMenu.
                if (isActive) {
                    lvMenu.setVisibility(View.GONE);
                    isActive = false;
                } else {
                    lvMenu.setVisibility(View.VISIBLE);
                    isActive = true;
                    setupMenu();
                }
                break;
            }
            default:
                break;
        }
        // Reports every item as handled, including unmatched ones.
        return true;
    }

    /**
     * Public way to reload the playlist; it starts a new task each time.
     */
    public void refreshAdapter() {
        new DatabaseLoad(this).execute();
    }

    /**
     * Compares fully qualified class names against the running services; Integer.MAX_VALUE places
     * no limit on how many are returned.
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

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unbinds through the application context, matching bindBackgroundService. Unbinding
            // when not bound throws IllegalArgumentException, which the catch absorbs.
            getApplicationContext().unbindService(serviceConnection);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the AppManager registry so finishAllActivity no longer
        // targets it.
        this.appManager.finishActivity(this);
    }

    public void openNetwork() {
        // Uses the FragmentManager captured in onCreate, with the tag "Dialog".
        NetworkOpenDialog newFragment = new NetworkOpenDialog();
        newFragment.show(this.fm, "Dialog");
    }

    public void shareApp() {
        // Joins the share strings, app name and APP_LINK with single spaces, then offers them as
        // plain text through a chooser.
        String shareBody = getString(R.string.Share_App_Body_top) + " " + getString(R.string.app_name) + " " + getString(R.string.Share_App_Body_middle) + " " + this.APP_LINK + " " + getString(R.string.Share_App_Body_bottom);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share App"));
    }

    public void rateApp() {
        try {
            // Tries the market scheme first. If no app handles it, ActivityNotFoundException leads
            // to the web store page, and the outer catch ignores any other failure, including a
            // failed fallback.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } catch (Exception e) {

        }
    }

    public void moreapps() {
        try {
            // Opens the store page in whatever app handles ACTION_VIEW; failures are ignored.
            Uri marketUri = Uri.parse(String.format("https://play.google.com/store/apps/developer?id=exampledev&hl=en"));
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
            startActivity(marketIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Appends the album id to the album-art content URI; for example, id 7 gives ".../albumart/7".
     * inSampleSize 6 shrinks each side, and the decoder may round it to a power of two. Returns
     * null when there is no art or on any error, and the caller then shows the placeholder image.
     */
    private Bitmap getTrackImage(long album_id) {
        Bitmap artwork = null;
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
            ContentResolver res = getContentResolver();
            InputStream in = res.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 6;
            artwork = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return artwork;
    }

    /**
     * onPreExecute gets the DBHelper instance on the UI thread, doInBackground runs both queries,
     * and onPostExecute switches between the list and the empty-state views. The outer activity is
     * used throughout rather than the stored context.
     */
    public class DatabaseLoad extends AsyncTask<Void, Void, ArrayList<TrackListData>> {
        private DBHelper ds;
        Context context;

        public DatabaseLoad(Context cnxt) {
            this.context = cnxt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.ds = DBHelper.getInstance(FavouriteActivity.this);
        }

        @Override
        protected ArrayList<TrackListData> doInBackground(Void... voids) {
            ArrayList<TrackListData> data = this.ds.getPlaylistSongs(FavouriteActivity.this.playlistId);
            // Assigned on the worker thread but read on the UI thread in onOptionsItemSelected.
            FavouriteActivity.this.songTitles = this.ds.getSongTitles();
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<TrackListData> trackListDatas) {
            super.onPostExecute(trackListDatas);
            fav_list_data = trackListDatas;
            // An empty playlist hides both the list and the bottom strip and shows the three
            // empty-state views.
            if (fav_list_data.size() < 1) {
                listView.setVisibility(View.GONE);
                tvNoResult.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                imgNosongsIcon.setVisibility(View.VISIBLE);
                bottom_controls_layout.setVisibility(View.GONE);
            } else {
                // Decides what the bottom strip shows before the rows are bound; it is only called
                // with a non-empty list.
                setTrackListData(fav_list_data);
                bottom_controls_layout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                tvNoResult.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                imgNosongsIcon.setVisibility(View.GONE);
                // A new adapter is built on every load. The lookup by id returns the same view as
                // the listView field.
                adapter = new FavouriteAdapter(FavouriteActivity.this, R.layout.rowitem_tracklist, fav_list_data);
                ListView listView = (ListView) findViewById(R.id.listview_favourite);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * newTask is false unless set elsewhere, so play(trackIndex, queueTracks) is what
     * normally runs. It runs on a worker thread, and the outer try does not see exceptions thrown
     * inside that task.
     */
    public void songPlayFirstTime() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (newTask) {
                    // Copies shuffle, repeat, index and queue from the service and marks the
                    // current track as selected without starting playback.
                    isShuffle = audioPlayerService.getShuffle();
                    isRepeat = audioPlayerService.getRepeat();
                    trackIndex = audioPlayerService.getTrackIndex();
                    queueTracks = audioPlayerService.getTrack();
                    queueTracks.get(trackIndex).setSelected(true);
                } else {
                    // Runs the play call on a worker thread; it reads queueTracks and trackIndex
                    // when the task runs, not when it is created.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            audioPlayerService.play(trackIndex, queueTracks);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                        }
                    }.execute();
                }
            } else {
                if (newTask) {
                    isShuffle = audioPlayerServiceBelowLevel.getShuffle();
                    isRepeat = audioPlayerServiceBelowLevel.getRepeat();
                    trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                    queueTracks = audioPlayerServiceBelowLevel.getTrack();
                    queueTracks.get(trackIndex).setSelected(true);
                } else {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            audioPlayerServiceBelowLevel.play(trackIndex, queueTracks);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                        }
                    }.execute();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the "play" action, which the service treats as a toggle, then picks the icon from
     * isPlay. startService is delivered asynchronously, so isPlay still gives the state before the
     * toggle: if it was playing, the play icon is shown. Does nothing when the service is not
     * running.
     */
    public void songPlayPause() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (isMyServiceRunning(AudioPlayerService.class)) {
                Intent play_pause_intent = new Intent(this, AudioPlayerService.class);
                play_pause_intent.setAction("play");
                startService(play_pause_intent);
                if (audioPlayerService.isPlay()) {
                    bottom_btn_pause.setImageResource(R.drawable.play3);
                } else {
                    bottom_btn_pause.setImageResource(R.drawable.pause3);
                }
            }
        } else {
            if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                Intent play_pause_intent = new Intent(this, AudioPlayerServiceBelowLevel.class);
                play_pause_intent.setAction("play");
                startService(play_pause_intent);
                if (audioPlayerServiceBelowLevel.isPlay()) {
                    bottom_btn_pause.setImageResource(R.drawable.play3);
                } else {
                    bottom_btn_pause.setImageResource(R.drawable.pause3);
                }
            }
        }
    }

    /**
     * Sends "next" only when the service is running, bound, and the stored flag says it is
     * playing; the strip then updates when the service broadcasts.
     */
    public void nextSongPlay() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (isMyServiceRunning(AudioPlayerService.class)) {
                if (audioPlayerService != null) {
                    if (preff.isPlay()) {
                        Intent next_intent = new Intent(this, AudioPlayerService.class);
                        next_intent.setAction("next");
                        startService(next_intent);
                    }
                }
            }
        } else {
            if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                if (audioPlayerServiceBelowLevel != null) {
                    if (preff.isPlay()) {
                        Intent next_intent = new Intent(this, AudioPlayerServiceBelowLevel.class);
                        next_intent.setAction("next");
                        startService(next_intent);
                    }
                }
            }
        }
    }

    /**
     * If the service is idle and has no track list, the strip previews the first playlist song
     * without playing it. Otherwise it mirrors the service's current track, and queueTracks then
     * points to the service's list. Does nothing when the service is not running. An exception,
     * such as an unbound null service, falls back to previewing the first song.
     */
    public void setTrackListData(ArrayList<TrackListData> _data) {
        try {
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT){
                if (isMyServiceRunning(AudioPlayerService.class)) {
                    if (!audioPlayerService.isPlay() && audioPlayerService.getTrack() == null) {
                        queueTracks = _data;
                        updateBottomUI(queueTracks.get(0));
                    } else {
                        queueTracks = audioPlayerService.getTrack();
                        trackIndex = audioPlayerService.getTrackIndex();
                        updateBottomUI(queueTracks.get(trackIndex));
                    }
                }
            }else{
                if(isMyServiceRunning(AudioPlayerServiceBelowLevel.class)){
                    if (!audioPlayerServiceBelowLevel.isPlay() && audioPlayerServiceBelowLevel.getTrack() == null) {
                        queueTracks = _data;
                        updateBottomUI(queueTracks.get(0));
                    } else {
                        queueTracks = audioPlayerServiceBelowLevel.getTrack();
                        trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                        updateBottomUI(queueTracks.get(trackIndex));
                    }
                }
            }
        } catch (Exception e) {
            queueTracks = _data;
            updateBottomUI(queueTracks.get(0));
            e.printStackTrace();
        }
    }

    /**
     * Checks both service classes whatever the SDK level. If neither is running, it binds and goes
     * through playMusicAtBottom. Otherwise it calls play on the bound service and ignores any
     * error. The strip and pause button are updated in every case.
     */
    public void setTrackListData(ArrayList<TrackListData> _data, int index) {
        queueTracks = _data;
        trackIndex = index;
        if (!isMyServiceRunning(AudioPlayerService.class) && !isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
            bindBackgroundService();
            this.playMusicAtBottom(index);
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                try {
                    audioPlayerService.play(index, queueTracks);
                } catch (Exception e) {

                }
            } else {
                try {
                    audioPlayerServiceBelowLevel.play(index, queueTracks);
                } catch (Exception e) {

                }
            }

        }
        updateBottomUI(queueTracks.get(index));
        bottom_btn_play.setVisibility(View.GONE);
        bottom_btn_pause.setVisibility(View.VISIBLE);
        bottom_btn_pause.setImageResource(R.drawable.pause3);
    }

    /**
     * Sets the title, then loads art by album id, falling back to no_album_art when getTrackImage
     * returns null.
     */
    public void updateBottomUI(TrackListData object) {
        try {
            bottomTitle.setText(object.getTitle());
            Bitmap bitmap = getTrackImage(object.getAlbum_id());
            if (bitmap == null) {
                bottom_album_art.setImageResource(R.drawable.no_album_art);
            } else {
                bottom_album_art.setImageBitmap(bitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds through the application context, so the binding does not depend on this activity's
     * context. BIND_AUTO_CREATE creates the service if it is not running.
     */
    public void bindBackgroundService() {
        if (audioPlayerService == null || audioPlayerServiceBelowLevel == null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(getApplicationContext(), AudioPlayerService.class);
                isBind = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                Intent intent = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
                isBind = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }

        }
    }

    /**
     * On connect, casts the binder to the matching PlayerBinder. If the stored flag says playing,
     * it copies the queue and index from the service and refreshes the strip. On disconnect, it
     * nulls the field.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                audioPlayerService = null;
            } else {
                audioPlayerServiceBelowLevel = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();
                    try {
                        if (audioPlayerService != null) {
                            if (preff.isPlay()) {
                                queueTracks = audioPlayerService.getTrack();
                                trackIndex = audioPlayerService.getTrackIndex();
                                // If the service has no list or the index is out of range, this
                                // throws and the catch below logs it.
                                TrackListData obj = queueTracks.get(trackIndex);
                                bottom_btn_play.setVisibility(View.GONE);
                                bottom_btn_pause.setVisibility(View.VISIBLE);
                                if (obj != null) {
                                    updateBottomUI(obj);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // Unlike the branch above, the only guard here is the outer catch.
                    audioPlayerServiceBelowLevel = ((AudioPlayerServiceBelowLevel.PlayerBinder) service).getService();
                    if (audioPlayerServiceBelowLevel != null) {
                        if (preff.isPlay()) {
                            queueTracks = audioPlayerServiceBelowLevel.getTrack();
                            trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                            TrackListData obj = queueTracks.get(trackIndex);
                            if (obj != null) {
                                updateBottomUI(obj);
                            }
                            bottom_btn_play.setVisibility(View.GONE);
                            bottom_btn_pause.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Binding is requested first, but play uses whichever service object is already set; errors
     * from play are ignored before the strip is updated.
     */
    public void playMusicAtBottom(int index) {
        try {
            trackIndex = index;
            bindBackgroundService();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                try {
                    audioPlayerService.play(trackIndex, queueTracks);
                } catch (Exception e) {

                }
            } else {
                try {
                    audioPlayerServiceBelowLevel.play(trackIndex, queueTracks);
                } catch (Exception e) {

                }
            }
            updateBottomUI(queueTracks.get(trackIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to service broadcasts: completion moves the index, buffer start and end show and hide
     * a progress dialog, and play hides it. Rows are redrawn after every event.
     */
    private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // Clears the highlight on the finished track, then moves to the index the service
                // sends. The index arrives as a string extra, so Integer.parseInt throws if it is
                // missing or not numeric. The old index must still be valid in queueTracks
                // when this runs.
                if (intent.getAction().equals(AudioPlayerService.ON_COMPLETE)) {
                    queueTracks.get(trackIndex).setSelected(false);
                    trackIndex = Integer.parseInt(intent.getStringExtra(Constant.TRACK_INDEX_KEY));
                    updateBottomUI(queueTracks.get(trackIndex));
                } else if (intent.getAction().equals(AudioPlayerService.ON_PLAY)) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } else if (intent.getAction().equals(AudioPlayerService.ON_PAUSE)) {

                } else if (intent.getAction().equals(AudioPlayerService.ON_BUFFER_START)) {
                    // Dismissing before show means a repeated buffer-start still leaves a single
                    // dialog on screen.
                    if (dialog == null) {
                        dialog = new ProgressDialog(FavouriteActivity.this, R.style.MyTheme);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog.show();
                } else if (intent.getAction().equals(AudioPlayerService.ON_BUFFER_END)) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            } else {
                // Only the selection flag and trackIndex change here; updateBottomUI is not called
                // in this branch.
                if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_COMPLETE)) {
                    queueTracks.get(trackIndex).setSelected(false);
                    trackIndex = Integer.parseInt(intent.getStringExtra(Constant.TRACK_INDEX_KEY));
                } else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_PLAY)) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_PAUSE)) {

                } else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_BUFFER_START)) {
                    if (dialog == null) {
                        dialog = new ProgressDialog(FavouriteActivity.this, R.style.MyTheme);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog.show();
                } else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_BUFFER_END)) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }
            // Redraws the rows so changes to the selected flags appear.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
