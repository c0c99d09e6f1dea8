/*
 * Hosts the music library as four swipeable pages that match four action bar tabs, with a bottom
 * bar for the current track and a menu list that opens on demand. On API levels above KITKAT it
 * binds to AudioPlayerService, and at KITKAT or below to AudioPlayerServiceBelowLevel.
 * serviceConnection stores the bound instance, after which track_list_data and trackIndex copy the
 * service's queue so updateBottomUI can show its title and album art. Playback starts through
 * setTrackListData or the bottom buttons, which either call the bound service directly or send it
 * action intents. playerStateReceiver is registered by registerAllReceiver and removed in onPause;
 * it moves the bottom bar on track completion and shows a buffering dialog. onResume binds and
 * onStop unbinds, so the service fields can be used only after onServiceConnected has run.
 */
package com.ralbeza.amxaudioplayer;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.amxaudioplayer.adapter.MenuAdapter;
import com.ralbeza.amxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.amxaudioplayer.fragments.AlbumsFragment;
import com.ralbeza.amxaudioplayer.fragments.ArtistFragment;
import com.ralbeza.amxaudioplayer.fragments.PlayListFragment;
import com.ralbeza.amxaudioplayer.fragments.SongFragment;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.util.AdMobUtil;
import com.ralbeza.amxaudioplayer.util.AppManager;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.Constant;
import com.ralbeza.amxaudioplayer.util.DBHelper;
import com.ralbeza.amxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.amxaudioplayer.util.PlayerPref;
import com.ralbeza.amxaudioplayer.util.UserPref;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Serves as its own tab listener. Tapping a tab moves the pager in onTabSelected, and swiping the
 * pager moves the tab through the page-change listener set in onCreate, so tab index and page
 * index stay equal.
 */
public class PlayerLibraryMainActivity extends FragmentActivity implements ActionBar.TabListener {

    /**
     * Built once in onCreate; its page order (songs, artist, albums, playlist) fixes the tab
     * positions that the search and menu code switch on.
     */
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * These are set by AppSectionsPagerAdapter.getItem, and by each fragment's onCreateView for
     * fragments restored without getItem, and read by the search filter.
     */
    public static SongFragment songFrag;
    public static AlbumsFragment albumFrag;
    public static PlayListFragment playlistFrag;
    public static ArtistFragment artistFrag;
    private FragmentManager fm;
    /**
     * True while lvMenu is shown through the menu_nav toggle. Each path that hides the list also
     * resets it, so the next menu_nav tap opens the list instead of closing it.
     */
    private boolean isActive = false;
    private AppManager appManager;
    private ListView lvMenu;
    private UserPref userPref;
    /**
     * Only one of this field and audioPlayerServiceBelowLevel is ever set, chosen by API level in
     * serviceConnection. Each stays null until onServiceConnected runs and goes back to null in
     * onServiceDisconnected.
     */
    private AudioPlayerService audioPlayerService;
    private AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;
    private ImageView bottom_btn_play, bottom_btn_pause, bottom_album_art, bottom_btn_next;
    private TextView bottomTitle;
    private PlayerPref pref;
    /**
     * Holds the boolean returned by bindService in bindBackgroundService.
     */
    private boolean isBind = false;
    /**
     * Copied from the bound service in songPlayFirstTime when newTask is true.
     */
    private boolean isShuffle, isRepeat;
    /**
     * The queue as this activity sees it. It is replaced either by the service's list or by a list
     * passed to setTrackListData, and it stays null until one of those runs.
     */
    private ArrayList<TrackListData> track_list_data;
    /**
     * Index into track_list_data. Several methods call track_list_data.get(trackIndex) without a
     * bounds check, so the two fields are expected to change together.
     */
    private int trackIndex;
    /**
     * Store page link for this package, put into the text that shareApp sends.
     */
    private String APP_LINK;
    /**
     * Selects the branch in songPlayFirstTime: true copies state from the service, false asks the
     * service to play trackIndex. It starts false.
     */
    private Boolean newTask = false;
    /**
     * Created lazily on the first buffer-start broadcast and reused after that, so repeated
     * buffering shows the same dialog instead of stacking new ones.
     */
    private ProgressDialog dialog;
    /**
     * Stops registerAllReceiver from registering playerStateReceiver twice; onPause clears it
     * after unregistering.
     */
    private boolean isReceiverAlreadyRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or they return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        pref = new PlayerPref(this);
        userPref = new UserPref(this);
        bottom_album_art = (ImageView) findViewById(R.id.bottom_album_art);
        bottomTitle = (TextView) findViewById(R.id.bottom_title);
        // Selecting the TextView lets a marquee ellipsize setting scroll long titles; without
        // selection a marquee does not run.
        bottomTitle.setSelected(true);
        bottom_btn_pause = (ImageView) findViewById(R.id.bottom_btn_pause);
        bottom_btn_play = (ImageView) findViewById(R.id.bottom_btn_play);
        bottom_btn_next = (ImageView) findViewById(R.id.bottom_btn_next);
        // createFromAsset throws if the font file is not in the assets folder, so the file has to
        // ship with the app.
        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        bottomTitle.setTypeface(titleTypeface);
        // The pause button stays visible after playback starts; songPlayPause only swaps its icon
        // between the play and pause drawables.
        bottom_btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songPlayPause();
            }
        });
        // Starts the current queue and then swaps which of the two bottom buttons is shown. The
        // swap happens whatever songPlayFirstTime did, because that method swallows its own
        // exceptions.
        bottom_btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songPlayFirstTime();
                bottom_btn_play.setVisibility(View.GONE);
                bottom_btn_pause.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the title or the album art opens the full player screen.
        bottomTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayerMainScreen();
            }
        });
        bottom_album_art.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayerMainScreen();
            }
        });
        bottom_btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextSongPlay();
            }
        });
        // Runs a shell command that broadcasts MEDIA_MOUNTED for the external storage root, which
        // prompts media scanning so new audio files can appear in the library. The process is not
        // waited on; only an IOException from starting it is caught and logged. onResume repeats
        // the same step.
        try {
            String exec = "am broadcast -a android.intent.action.MEDIA_MOUNTED -d file://"
                    + Environment.getExternalStorageDirectory();
            Runtime.getRuntime().exec(exec);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        APP_LINK = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // Requests a playlist named Favorite on every create; whether a second one is stored is
        // decided by DBHelper.insertPlayList.
        DBHelper.getInstance(this).insertPlayList("Favorite");
        appManager = AppManager.getInstance();
        // Registers this activity with AppManager, so the Exit row's finishAllActivity call also
        // closes it.
        appManager.addActivity(this);
        fm = getFragmentManager();
        // The pager needs the support FragmentManager because the pages are support-library
        // fragments. The fm field above holds the platform manager instead.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        // getActionBar returns the platform action bar, so the activity theme must provide one for
        // the setup below.
        final ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.custom_title);
        // The custom title view exists in the hierarchy only after setCustomView, so this lookup
        // must follow it. Tapping the title closes the menu list.
        RelativeLayout rlCustTitle = (RelativeLayout) findViewById(R.id.rlCustTitle);
        rlCustTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lvMenu.setVisibility(View.GONE);
                isActive = false;
            }
        });
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // A swipe selects the matching tab, which calls onTabSelected and setCurrentItem with the
        // page already shown.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });
        // One tab per page, added in page order, so tab position equals page index. onTextChanged
        // and onPrepareOptionsMenu rely on this.
        for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(mAppSectionsPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }
        // Called after the tabs are added; it changes only how the action bar lays them out.
        forceTabs();
        AdView banner_ad = (AdView) findViewById(R.id.adView);
        // Loads a banner into the AdView in the layout through AdMobUtil.
        AdMobUtil.loadBanner(banner_ad);
    }

    /**
     * Opens the full player. It resumes the service's own queue if the song id saved in PlayerPref
     * matches the track at trackIndex, and otherwise hands over this activity's queue. If
     * track_list_data is null or trackIndex is out of range, get throws and the catch block opens
     * the player at position 0. For example, a list of 5 with trackIndex 9 opens at track 0, while
     * a null or empty list opens nothing.
     */
    private void showPlayerMainScreen() {
        try {
            // A fresh PlayerPref on the application context; it shadows the pref field only inside
            // this method.
            PlayerPref pref = new PlayerPref(getApplicationContext());
            // The Build.VERSION.SDK_INT > KITKAT test recurs throughout this class. API 20 and above
            // use AudioPlayerService, and 19 and below use AudioPlayerServiceBelowLevel. Both
            // branches read and write different fields, so a change to one branch has to be
            // mirrored in the other.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // A match means the service is already on this track. The player then gets the
                // service's static tracks and trackIndex with FROM_SERVICE true, so it can attach
                // to playback that is already running instead of restarting it.
                if (pref.getPlaySongId() == track_list_data.get(trackIndex).getSong_id()) {
                    Intent play_intent = new Intent(getApplicationContext(),
                            playerMainActivity.class);
                    play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA,
                            AudioPlayerService.tracks);
                    play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerService.trackIndex);
                    play_intent.putExtra(Constant.FROM_SERVICE, true);
                    startActivity(play_intent);
                } else {
                    // No match: the local queue and index go with FROM_SERVICE false, so the
                    // player is given a queue to start itself.
                    Intent intentProjectMain = new Intent(getApplicationContext(),
                            playerMainActivity.class);
                    intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, track_list_data);
                    intentProjectMain.putExtra(Constant.SONG_POSITION, trackIndex);
                    intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
                    startActivity(intentProjectMain);
                }
            } else {
                if (pref.getPlaySongId() == track_list_data.get(trackIndex).getSong_id()) {
                    Intent play_intent = new Intent(getApplicationContext(),
                            playerMainActivity.class);
                    play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA,
                            AudioPlayerServiceBelowLevel.tracks);
                    play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerServiceBelowLevel.trackIndex);
                    play_intent.putExtra(Constant.FROM_SERVICE, true);
                    startActivity(play_intent);
                } else {
                    Intent intentProjectMain = new Intent(getApplicationContext(),
                            playerMainActivity.class);
                    intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, track_list_data);
                    intentProjectMain.putExtra(Constant.SONG_POSITION, trackIndex);
                    intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
                    startActivity(intentProjectMain);
                }
            }
        } catch (Exception e) {
            // Fallback after any exception above; the size check avoids opening the player with
            // nothing to play.
            if (track_list_data != null && track_list_data.size() > 0) {
                Intent intentProjectMain = new Intent(getApplicationContext(),
                        playerMainActivity.class);
                intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, track_list_data);
                intentProjectMain.putExtra(Constant.SONG_POSITION, 0);
                intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
                startActivity(intentProjectMain);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            String exec = "am broadcast -a android.intent.action.MEDIA_MOUNTED -d file://"
                    + Environment.getExternalStorageDirectory();
            Runtime.getRuntime().exec(exec);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            // Binds only when the matching service field is null.
            bindBackgroundService();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // pref.isPlay() gates the refresh, so a bound but idle service leaves the bottom
                // bar unchanged.
                if (audioPlayerService != null && pref.isPlay()) {
                    track_list_data = audioPlayerService.getTrack();
                    trackIndex = audioPlayerService.getTrackIndex();
                    // An empty or shorter service queue makes this get throw; the outer catch logs
                    // it and skips the UI and receiver updates.
                    TrackListData currentTrack = track_list_data.get(trackIndex);
                    bottom_btn_play.setVisibility(View.GONE);
                    bottom_btn_pause.setVisibility(View.VISIBLE);
                    if (currentTrack != null)
                        updateBottomUI(currentTrack);
                    // The receiver is registered only while something is playing, because only
                    // then are completion and buffering broadcasts needed here.
                    registerAllReceiver();
                }
            }else{
                if (audioPlayerServiceBelowLevel != null && pref.isPlay()) {
                    track_list_data = audioPlayerServiceBelowLevel.getTrack();
                    trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                    TrackListData currentTrack = track_list_data.get(trackIndex);
                    bottom_btn_play.setVisibility(View.GONE);
                    bottom_btn_pause.setVisibility(View.VISIBLE);
                    if (currentTrack != null)
                        updateBottomUI(currentTrack);
                    registerAllReceiver();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        lvMenu.setVisibility(View.GONE);
        isActive = false;
        mViewPager.setCurrentItem(tab.getPosition());
        invalidateOptionsMenu();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    // Keeps the tabs in their own row instead of embedding them in the action bar
    public void forceTabs() {
        try {
            // setHasEmbeddedTabs is not public API, so it is reached through reflection. If the
            // method is missing or the call fails, the exception is swallowed and the default tab
            // layout stays.
            final ActionBar bar = getActionBar();
            Method method = bar.getClass()
                    .getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            method.setAccessible(true);
            method.invoke(bar, false);
        } catch (Exception e) {
        }
    }

    /**
     * Index 3 is the playlist page. Selecting the tab triggers onTabSelected, which moves the
     * pager.
     */
    public void switchToPlaylistTab() {
        ActionBar actionBar = getActionBar();
        actionBar.selectTab(actionBar.getTabAt(3));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the search and menu_nav items handled in
        // onOptionsItemSelected and onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    /**
     * Static, so it holds no reference to the activity. It passes fragments out only through the
     * static fields songFrag, artistFrag, albumFrag and playlistFrag.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    // FragmentPagerAdapter calls getItem only when it holds no fragment for a
                    // position. Each call overwrites the static field that the search filter in
                    // onOptionsItemSelected reads; a restored fragment sets it in onCreateView.
                    songFrag = new SongFragment();
                    return songFrag;
                case 1:
                    artistFrag = new ArtistFragment();
                    return artistFrag;
                case 2:
                    albumFrag = new AlbumsFragment();
                    return albumFrag;
                case 3:
                    playlistFrag = new PlayListFragment();
                    return playlistFrag;
                default:
                    // Unreachable while getCount returns 4.
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must agree with the four cases in getItem and getPageTitle and with the hard-coded
            // tab positions used elsewhere in this class.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These strings become the tab labels through the loop in onCreate.
            switch (position) {
                case 0:
                    return "songs";
                case 1:
                    return "artist";
                case 2:
                    return "albums";
                case 3:
                    return "playlist";
                default:
                    return "Section " + (position + 1);
            }
        }
    }

    /**
     * Measures every row with UNSPECIFIED specs, so each row reports its natural width, and
     * returns the largest width in pixels. An empty adapter returns 0. Reusing the previous view
     * as convertView means at most one row view is kept while measuring.
     */
    public static int getWidestView(Context context, Adapter adapter) {
        int maxWidth = 0;
        View view = null;
        // Gives getView a parent, so row layouts inflated against a parent get layout params
        // before they are measured.
        FrameLayout fakeParent = new FrameLayout(context);

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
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
     * Rebuilds the six-row menu each time menu_nav opens it. The rows are positions 0 to 5, in the
     * order the click listener's if chain tests them, so adding or reordering a row means changing
     * both.
     */
    private void setupMenu() {
        ArrayList<MenuData> menuList = new ArrayList<>();
        menuList.add(new MenuData(getString(R.string.menu_play), R.drawable.now));
        menuList.add(new MenuData(getString(R.string.menu_share), R.drawable.d_share));
        menuList.add(new MenuData(getString(R.string.menu_rate), R.drawable.d_fav));
        menuList.add(new MenuData(getString(R.string.menu_more), R.drawable.d_more));
        menuList.add(new MenuData(getString(R.string.text_network), R.drawable.d_network));
        menuList.add(new MenuData(getString(R.string.menu_exit), R.drawable.d_exit));
        MenuAdapter adapterMenu = new MenuAdapter(this, menuList);
        // Sets the list width to 1.2 times the widest row, truncated to an int. For example, a
        // widest row of 250 px gives 300, and 173 px gives 207.
        lvMenu.getLayoutParams().width = (int) (getWidestView(this, adapterMenu) * 1.2);
        lvMenu.setAdapter(adapterMenu);

        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row hides the list.
                isActive = false;
                // Now Playing row. It opens the player with the service's static queue only if the
                // service process is running and PlayerPref says a song is playing, and finishes
                // this activity after starting it. Otherwise it shows a toast and stays here.
                if (position == 0) {
                    lvMenu.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (isMyServiceRunning(AudioPlayerService.class) && pref.isPlay()) {
                            Intent play_intent = new Intent(PlayerLibraryMainActivity.this,
                                    playerMainActivity.class);
                            play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA,
                                    AudioPlayerService.tracks);
                            play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerService.trackIndex);
                            play_intent.putExtra(Constant.FROM_SERVICE, true);
                            startActivity(play_intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Song is playing",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        // Same check and hand-off as above, for the KITKAT-and-below service.
                        if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class) && pref.isPlay()) {
                            Intent play_intent = new Intent(PlayerLibraryMainActivity.this,
                                    playerMainActivity.class);
                            play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA,
                                    AudioPlayerServiceBelowLevel.tracks);
                            play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerServiceBelowLevel.trackIndex);
                            play_intent.putExtra(Constant.FROM_SERVICE, true);
                            startActivity(play_intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "NO Song is playing", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                } else if (position == 1) {
                    lvMenu.setVisibility(View.GONE);
                    shareApp();
                } else if (position == 2) {
                    lvMenu.setVisibility(View.GONE);
                    rateApp();
                } else if (position == 3) {
                    lvMenu.setVisibility(View.GONE);
                    moreapps();
                } else if (position == 4) {
                    lvMenu.setVisibility(View.GONE);
                    Intent streamintent = new Intent(PlayerLibraryMainActivity.this, StreamingActivity.class);
                    startActivity(streamintent);
                } else if (position == 5) {
                    lvMenu.setVisibility(View.GONE);
                    pref.setPlaySongId(0);
                    pref.setIsPlay(false);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (isMyServiceRunning(AudioPlayerService.class)) {
                            Intent close_intent = new Intent(PlayerLibraryMainActivity.this,
                                    AudioPlayerService.class);
                            close_intent.setAction("Close");
                            startService(close_intent);
                            appManager.finishAllActivity();
                        } else {
                            appManager.finishAllActivity();
                        }
                    }else{
                        if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                            Intent close_intent = new Intent(PlayerLibraryMainActivity.this,
                                    AudioPlayerServiceBelowLevel.class);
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

    public boolean isMenuVisible() {
        int visibility = lvMenu.getVisibility();
        // INVISIBLE and GONE both count as hidden.
        return visibility == View.VISIBLE;
    }

    public void setMenuVisibility() {
        // Hides the menu list and clears isActive, so the next menu_nav tap opens the list again.
        lvMenu.setVisibility(View.GONE);
        isActive = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // The search field lives inside the action view of the search menu item.
                EditText etSearch = (EditText) item.getActionView().findViewById(R.id.txt_search);
                lvMenu.setVisibility(View.GONE);
                isActive = false;
                // Each keystroke filters the fragment of the selected tab.
                etSearch.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The tab position picks the fragment, using the order set in getItem.
                        // Playlist (3) has no case, and onPrepareOptionsMenu hides search on that
                        // tab.
                        int selectTab = getActionBar().getSelectedTab().getPosition();
                        switch (selectTab) {
                            case 0:
                                songFrag.filterList(s);
                                lvMenu.setVisibility(View.GONE);
                                isActive = false;
                                break;
                            case 1:
                                artistFrag.filterList(s);
                                lvMenu.setVisibility(View.GONE);
                                isActive = false;
                                break;
                            case 2:
                                albumFrag.filterList(s);
                                lvMenu.setVisibility(View.GONE);
                                isActive = false;
                                break;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                break;
            case R.id.menu_nav:
                // menu_nav toggles the list. Opening it calls setupMenu, which builds the rows and
                // sizes the list width.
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
        // Returns true for every item, so no item reaches the default handling in super.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.search);
        // Collapsing on every prepare means that switching tabs, which calls
        // invalidateOptionsMenu, closes an open search field.
        searchItem.collapseActionView();
        int position = getActionBar().getSelectedTab().getPosition();
        // Search shows on every tab except the playlist tab at position 3.
        if (position != 3) {
            searchItem.setVisible(true);
        } else {
            searchItem.setVisible(false);
        }
        return true;
    }

    public void shareApp() {
        // The share text is four string resources and APP_LINK joined with single spaces.
        String shareBody = getString(R.string.Share_App_Body_top) + " " + getString(R.string.app_name)
                + " " + getString(R.string.Share_App_Body_middle) + " " + APP_LINK +
                " " + getString(R.string.Share_App_Body_bottom);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        // The chooser lets the user pick the app that receives the text/plain share.
        startActivity(Intent.createChooser(sendIntent, "Share App"));
    }

    public void rateApp() {
        try {
            // Tries the market: scheme first, which opens an installed store app.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // With no activity for market: URIs, the same page opens as a web link instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }

        } catch (Exception e) {
        }
    }

    public void moreapps() {
        try {
            Uri marketUri = Uri
                    .parse(String
                            .format("https://play.google.com/store/apps/developer?id=sampledev&hl=en"));
            // The developer page opens with ACTION_VIEW; String.format without arguments returns
            // the text unchanged.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                    .setData(marketUri);
            startActivity(marketIntent);

        } catch (Exception e) {
        }
    }

    /**
     * Finds a service by matching class names among running services. Since Android 8,
     * getRunningServices returns only the caller's own services, which is enough here because both
     * player services belong to this app.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * With newTask true, it copies shuffle, repeat, index and queue from the bound service and
     * marks the current track selected. Otherwise it asks the bound service to play trackIndex of
     * the local queue on a background thread. The try block covers only the code that runs on this
     * thread.
     */
    public void songPlayFirstTime() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (newTask.booleanValue()) {
                    isShuffle = audioPlayerService.getShuffle();
                    isRepeat = audioPlayerService.getRepeat();
                    trackIndex = audioPlayerService.getTrackIndex();
                    track_list_data = audioPlayerService.getTrack();
                    track_list_data.get(trackIndex).setSelected(true);
                } else {
                    // play runs off the main thread so that preparing a track does not block the
                    // UI.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            audioPlayerService.play(trackIndex, track_list_data);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                        }
                    }.execute();
                }
            } else {
                if (newTask.booleanValue()) {
                    isShuffle = audioPlayerServiceBelowLevel.getShuffle();
                    isRepeat = audioPlayerServiceBelowLevel.getRepeat();
                    trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                    track_list_data = audioPlayerServiceBelowLevel.getTrack();
                    track_list_data.get(trackIndex).setSelected(true);
                } else {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            audioPlayerServiceBelowLevel.play(trackIndex, track_list_data);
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
     * Sends the service a "play" action only if the service process is running, then picks the
     * icon. startService only queues the action, so isPlay() here reads the state from before the
     * service handles it, and the icon is chosen from that earlier state.
     */
    public void songPlayPause() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (isMyServiceRunning(AudioPlayerService.class)) {
                Intent playPauseIntent = new Intent(PlayerLibraryMainActivity.this,
                        AudioPlayerService.class);
                playPauseIntent.setAction("play");
                startService(playPauseIntent);
                // Needs the bound instance as well as the running process; the running check alone
                // does not guarantee audioPlayerService is set.
                if (audioPlayerService.isPlay()) {
                    bottom_btn_pause.setImageResource(R.drawable.play3);
                } else {
                    bottom_btn_pause.setImageResource(R.drawable.pause3);
                }
            }
        } else {
            if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                Intent playPauseIntent = new Intent(PlayerLibraryMainActivity.this,
                        AudioPlayerServiceBelowLevel.class);
                playPauseIntent.setAction("play");
                startService(playPauseIntent);
                if (audioPlayerServiceBelowLevel.isPlay()) {
                    bottom_btn_pause.setImageResource(R.drawable.play3);
                } else {
                    bottom_btn_pause.setImageResource(R.drawable.pause3);
                }
            }
        }

    }

    /**
     * Sends "next" only when the service is running; otherwise the tap has no effect. The bottom
     * bar is not changed here.
     */
    public void nextSongPlay() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (isMyServiceRunning(AudioPlayerService.class)) {
                Intent nextIntent = new Intent(PlayerLibraryMainActivity.this,
                        AudioPlayerService.class);
                nextIntent.setAction("next");
                startService(nextIntent);
            }
        } else {
            if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                Intent nextIntent = new Intent(PlayerLibraryMainActivity.this,
                        AudioPlayerServiceBelowLevel.class);
                nextIntent.setAction("next");
                startService(nextIntent);
            }
        }

    }

    /**
     * Syncs the bottom bar when a library list is supplied. If the service is running, idle and
     * has no queue, the bar shows the first item of _data. Otherwise it copies the service's queue
     * and index. If the service is not running, track_list_data is left as it was.
     */
    public void setTrackListData(ArrayList<TrackListData> _data) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (isMyServiceRunning(AudioPlayerService.class)) {
                    // Calls on a null service field throw here and land in the catch, which uses
                    // _data instead.
                    if (!audioPlayerService.isPlay() && audioPlayerService.getTrack() == null) {
                        track_list_data = _data;
                        updateBottomUI(track_list_data.get(0));
                    } else {
                        track_list_data = audioPlayerService.getTrack();
                        trackIndex = audioPlayerService.getTrackIndex();
                        updateBottomUI(track_list_data.get(trackIndex));
                    }
                }
            }else{
                if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
                    if (!audioPlayerServiceBelowLevel.isPlay() && audioPlayerServiceBelowLevel.getTrack() == null) {
                        track_list_data = _data;
                        updateBottomUI(track_list_data.get(0));
                    } else {
                        track_list_data = audioPlayerServiceBelowLevel.getTrack();
                        trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                        updateBottomUI(track_list_data.get(trackIndex));
                    }
                }
            }
        } catch (Exception e) {
            // Fallback after an exception: adopt _data and show its first item. An empty _data
            // makes get(0) throw from inside the catch, and that exception leaves the method
            // before registerAllReceiver.
            track_list_data = _data;
            updateBottomUI(track_list_data.get(0));
            e.printStackTrace();
        }
        // Registered whichever branch ran, so completion and buffering broadcasts reach this
        // activity once playback starts.
        registerAllReceiver();
    }

    /**
     * Starts playback of _data at index and points the bottom bar at that track. index must be
     * within _data, or the updateBottomUI line below throws out of the method.
     */
    public void setTrackListData(ArrayList<TrackListData> _data, int index) {
        track_list_data = _data;
        trackIndex = index;
        // Checks both service classes whatever the API level; the call below still uses only the
        // field for the current level.
        if (isMyServiceRunning(AudioPlayerService.class)||isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                try {
                    audioPlayerService.play(index, track_list_data);
                } catch (Exception e) {
                }
            }else{
                try {
                    audioPlayerServiceBelowLevel.play(index, track_list_data);
                } catch (Exception e) {
                }
            }
        } else {
            registerAllReceiver();
            // With no service running, it registers the receiver first so the broadcasts from the
            // playback started next are not missed. It then plays through the bound service.
            playMusicAtBottom(index);
        }
        // Runs on every path, so the bar shows the requested track even when the play call above
        // threw and was swallowed.
        updateBottomUI(track_list_data.get(index));
        bottom_btn_play.setVisibility(View.GONE);
        bottom_btn_pause.setVisibility(View.VISIBLE);
        bottom_btn_pause.setImageResource(R.drawable.pause3);
    }

    /**
     * A null album art bitmap, for example when no artwork exists, falls back to the no_album_art
     * drawable. A null track throws and is logged.
     */
    public void updateBottomUI(TrackListData track) {
        try {
            bottomTitle.setText(track.getTitle());
            Bitmap bitmap = getTrackImage(track.getAlbum_id());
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
     * Both callbacks run on the main thread, so they can update views directly.
     * onServiceDisconnected is called when the service's process dies, not on unbind. It clears
     * only the field for the current API level, so the next bindBackgroundService call binds
     * again.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                audioPlayerService = null;
            }else{
                audioPlayerServiceBelowLevel = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    // The binder type must match the service chosen for this API level, or the
                    // cast throws and is caught below.
                    audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();
                    try{
                        // The mirror step from onResume is repeated here because, on a fresh bind,
                        // the binding finishes only after onResume has returned.
                        if (audioPlayerService != null && pref.isPlay()) {
                            track_list_data = audioPlayerService.getTrack();
                            trackIndex = audioPlayerService.getTrackIndex();
                            TrackListData currentTrack = track_list_data.get(trackIndex);
                            bottom_btn_play.setVisibility(View.GONE);
                            bottom_btn_pause.setVisibility(View.VISIBLE);
                            if (currentTrack != null) {
                                updateBottomUI(currentTrack);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    audioPlayerServiceBelowLevel = ((AudioPlayerServiceBelowLevel.PlayerBinder) service).getService();
                    if (audioPlayerServiceBelowLevel != null && pref.isPlay()) {
                        track_list_data = audioPlayerServiceBelowLevel.getTrack();
                        trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
                        TrackListData currentTrack = track_list_data.get(trackIndex);
                        bottom_btn_play.setVisibility(View.GONE);
                        bottom_btn_pause.setVisibility(View.VISIBLE);
                        if (currentTrack != null) {
                            updateBottomUI(currentTrack);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The binding is made on the
     * application context, and the null checks stop a second bind while one is held.
     */
    public void bindBackgroundService() {
        Intent intent;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (audioPlayerService == null) {
                intent = new Intent(getApplicationContext(), AudioPlayerService.class);
                isBind = getApplicationContext().bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }else {
            if(audioPlayerServiceBelowLevel==null){
                Intent belowLevelIntent=new Intent(getApplicationContext(),
                        AudioPlayerServiceBelowLevel.class);
                isBind=getApplicationContext().bindService(belowLevelIntent,serviceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }


    /**
     * Plays a track of the current queue through the bound service and updates the bar. trackIndex
     * is stored before the call, so it changes even if play then throws. The inner catches swallow
     * that throw and leave the bottom bar as it was.
     */
    public void playMusicAtBottom(int index) {
        try {
            trackIndex = index;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                try {
                    audioPlayerService.play(trackIndex, track_list_data);
                    TrackListData data = track_list_data.get(trackIndex);
                    updateBottomUI(data);
                    bottom_btn_play.setVisibility(View.GONE);
                    bottom_btn_pause.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }else{
                try {
                    audioPlayerServiceBelowLevel.play(trackIndex, track_list_data);
                    TrackListData data = track_list_data.get(trackIndex);
                    updateBottomUI(data);
                    bottom_btn_play.setVisibility(View.GONE);
                    bottom_btn_pause.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap getTrackImage(long album_id) {
        Bitmap artwork = null;
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ContentResolver res = getContentResolver();
            InputStream in = res.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder rounds inSampleSize down to a power of two, so 6 acts as 4. A 600x600
            // cover decodes to 150x150, which keeps the thumbnail small in memory.
            options.inSampleSize = 6;
            artwork = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return artwork;
    }

    /**
     * Turns the index extra of a completion broadcast into a usable index, or -1. With a list of
     * size 5, "3" gives 3, while "7", "-1", "abc" and null each give -1. A null track_list_data
     * also gives -1, so callers can test for >= 0 alone.
     */
    private int parseTrackIndex(String value) {
        if (value == null || track_list_data == null) {
            return -1;
        }
        try {
            int index = Integer.parseInt(value);
            return (index >= 0 && index < track_list_data.size()) ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Handles the service's state broadcasts; the API level chooses which service's action
     * constants are compared. Completion moves the bottom bar to the next track, play and
     * buffer-end close the buffering dialog, buffer-start shows it, and pause is ignored.
     */
    private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (intent.getAction().equals(AudioPlayerService.ON_COMPLETE)) {
                    // Only the new index is range-checked. The old trackIndex is assumed to still
                    // point into track_list_data when the previous track is deselected.
                    int newIndex = parseTrackIndex(intent.getStringExtra(Constant.TRACK_INDEX_KEY));
                    if (newIndex >= 0) {
                        track_list_data.get(trackIndex).setSelected(false);
                        trackIndex = newIndex;
                        updateBottomUI(track_list_data.get(trackIndex));
                    }

                } else if (intent.getAction().equals(AudioPlayerService.ON_PLAY)) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else if (!intent.getAction().equals(AudioPlayerService.ON_PAUSE)) {
                    // Dismissing before show means a repeated buffer-start leaves one dialog on
                    // screen, freshly shown.
                    if (intent.getAction().equals(AudioPlayerService.ON_BUFFER_START)) {
                        if (dialog == null) {
                            dialog = new ProgressDialog(PlayerLibraryMainActivity.this,
                                    R.style.MyTheme);
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog.show();
                    } else if (intent.getAction().equals(AudioPlayerService.ON_BUFFER_END)) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }else{
                // Same handling as the branch above, using the KITKAT-and-below service's action
                // constants.
                if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_COMPLETE)) {
                    int newIndex = parseTrackIndex(intent.getStringExtra(Constant.TRACK_INDEX_KEY));
                    if (newIndex >= 0) {
                        track_list_data.get(trackIndex).setSelected(false);
                        trackIndex = newIndex;
                        updateBottomUI(track_list_data.get(trackIndex));
                    }

                } else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_PLAY)) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else if (!intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_PAUSE)) {
                    if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_BUFFER_START)) {
                        if (dialog == null) {
                            dialog = new ProgressDialog(PlayerLibraryMainActivity.this,
                                    R.style.MyTheme);
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog.show();
                    } else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_BUFFER_END)) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        }
    };

    /**
     * Registers playerStateReceiver for the five state actions of the service matching this API
     * level. The flag makes repeat calls from onResume and both setTrackListData overloads
     * harmless until onPause clears it.
     */
    private void registerAllReceiver() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (!isReceiverAlreadyRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(AudioPlayerService.ON_COMPLETE);
                filter.addAction(AudioPlayerService.ON_PAUSE);
                filter.addAction(AudioPlayerService.ON_PLAY);
                filter.addAction(AudioPlayerService.ON_BUFFER_START);
                filter.addAction(AudioPlayerService.ON_BUFFER_END);
                registerReceiver(playerStateReceiver, filter);
                isReceiverAlreadyRegistered = true;
            }
        } else {
            if (!isReceiverAlreadyRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(AudioPlayerServiceBelowLevel.ON_COMPLETE);
                filter.addAction(AudioPlayerServiceBelowLevel.ON_PAUSE);
                filter.addAction(AudioPlayerServiceBelowLevel.ON_PLAY);
                filter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_START);
                filter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_END);
                registerReceiver(playerStateReceiver, filter);
                isReceiverAlreadyRegistered = true;
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops state broadcasts while the activity is not in the foreground. unregisterReceiver
        // throws if the receiver is not registered, and that exception is swallowed.
        super.onPause();
        try {
            if (playerStateReceiver != null) {
                PlayerLibraryMainActivity.this.unregisterReceiver(playerStateReceiver);
                // Cleared so the next registerAllReceiver call registers the receiver again.
                isReceiverAlreadyRegistered = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the buffering dialog so its window does not outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
