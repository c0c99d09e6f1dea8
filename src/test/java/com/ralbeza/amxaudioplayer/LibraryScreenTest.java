/*
 * Drives the library activity under Robolectric from its launch intent and checks what a user
 * would see: tab and pager sync, the song, artist and album lists, search filtering, the bottom
 * playback bar, the side-menu rows, playlist dialogs and a recreated screen. Each test first calls
 * start, which seeds songs through Device, sets up the activity and fills the menu field. Helpers
 * then tap rows, click views and read texts, calling Device.settle after every action before the
 * assertions run. Started activities are popped one at a time with nextStarted, so each check
 * reads the intent the preceding action produced. The last test runs the image download helper
 * against a local HTTP server that answers 404.
 */
package com.ralbeza.amxaudioplayer;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.objects.AlbumListData;
import com.ralbeza.amxaudioplayer.objects.ArtistModel;
import com.ralbeza.amxaudioplayer.objects.PlaylistListData;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.subactivity.FavouriteActivity;
import com.ralbeza.amxaudioplayer.util.DBHelper;
import com.ralbeza.amxaudioplayer.util.ImageUtil;
import com.ralbeza.amxaudioplayer.util.PlayerPref;

import com.sun.net.httpserver.HttpServer;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library screen from the app's start: tabs, songs tab, search, bottom bar, side menu, playlists tab. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {
    /**
     * Kept so the recreate test can rebuild the same activity through it.
     */
    private ActivityController<PlayerLibraryMainActivity> controller;
    /**
     * Reassigned after a recreate, so helpers always act on the current instance.
     */
    private PlayerLibraryMainActivity screen;
    /**
     * Filled by buildMenu and reused by openSearch and selectTab; it must be rebuilt whenever
     * screen changes.
     */
    private Menu menu;

    /**
     * With false the library stays empty for the empty-state test. The three songs share one
     * artist and one album between two of them, which is why the artist and album tabs each count
     * 2 rows.
     */
    private void start(boolean withSongs) {
        Device.install();
        if (withSongs) {
            Device.addSong("Morning Light", "The Harbours", "Coastline", 185000);
            Device.addSong("Night Drive", "Neon Streets", "City Loops", 242000);
            Device.addSong("Paper Boats", "The Harbours", "Coastline", 131000);
        }
        // Launching through the package manager's launch intent starts the screen the way the
        // launcher would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives the activity through create, start, resume and visible before any view is
        // read.
        controller = Robolectric.buildActivity(PlayerLibraryMainActivity.class, launch).setup();
        screen = controller.get();
        Device.settle();
        // Built after setup, because onCreateOptionsMenu needs the created activity.
        buildMenu();
    }

    /** The action bar's menu, as the device builds it. */
    private void buildMenu() {
        menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
    }

    private void selectTab(int i) {
        screen.getActionBar().selectTab(screen.getActionBar().getTabAt(i));
        Device.settle();
        // Re-preparing the menu lets the search item's visibility follow the newly selected tab;
        // the search test checks it is hidden on the playlists tab.
        screen.onPrepareOptionsMenu(menu);
    }

    /**
     * Unchecked cast to whatever view type the caller assigns; a wrong type fails with
     * ClassCastException at the call site, and a fragment without a view fails on getView().
     */
    private <T extends View> T in(Fragment tab, int id) {
        return (T) tab.getView().findViewById(id);
    }

    private static View row(AbsListView list, int pos) {
        // A null convertView makes the adapter inflate a fresh row, not the one attached to the
        // list; tests use it as the clicked view and to reach row buttons.
        return list.getAdapter().getView(pos, null, list);
    }

    private static void tap(AbsListView list, int pos) {
        // Passes the list's own id for the position, so the item click listener gets the same
        // arguments as a real tap.
        list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos));
        Device.settle();
    }

    private static void click(View view) {
        view.performClick();
        Device.settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String bottomTitle() {
        // Searched from the decor view so the bottom bar is found across the whole window.
        return text(screen.getWindow().getDecorView(), R.id.bottom_title);
    }

    private boolean pauseShown() {
        // Both conditions must hold: the bar counts as playing only when pause is shown and play
        // is fully gone.
        return screen.findViewById(R.id.bottom_btn_pause).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.bottom_btn_play).getVisibility() == View.GONE;
    }

    private int pauseIcon() {
        // Returns the drawable's source resource; the pause button swaps between pause3 and play3
        // while staying visible, so this is how a paused state is told apart.
        return shadowOf(((ImageView) screen.findViewById(R.id.bottom_btn_pause)).getDrawable())
                .getCreatedFromResId();
    }

    private String playing() {
        // Gives the service's current track title, with " (paused)" appended when it is not
        // playing, e.g. "Morning Light (paused)".
        return Device.service.getTrack().get(Device.service.getTrackIndex()).getTitle()
                + (Device.service.isPlay() ? "" : " (paused)");
    }

    private AbsListView songs() {
        // Reads the activity's static fragment field; after a recreate the test looks its fragment
        // up by pager tag instead.
        return in(PlayerLibraryMainActivity.songFrag, R.id.gridView);
    }

    private ListView playlists() {
        return in(PlayerLibraryMainActivity.playlistFrag, R.id.lvPlaylist);
    }

    /**
     * Joins row labels with "|", e.g. "Morning Light|Night Drive|Paper Boats"; an empty adapter
     * gives "".
     */
    private String names(AbsListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The getter is chosen by item type, and any other type is cast to PlaylistListData.
            s.append(s.length() > 0 ? "|" : "").append(item instanceof TrackListData
                    ? ((TrackListData) item).getTitle() : item instanceof ArtistModel
                    ? ((ArtistModel) item).getArtistName() : item instanceof AlbumListData
                    ? ((AlbumListData) item).getAlbum_title() : ((PlaylistListData) item).getName());
        }
        return s.toString();
    }

    private EditText openSearch() {
        MenuItem search = menu.findItem(R.id.search);
        // Expanding first puts the action view in place before the activity handles the selection,
        // so the returned field is the live search box; text typed there filters the selected tab.
        search.expandActionView();
        screen.onOptionsItemSelected(search);
        return (EditText) search.getActionView().findViewById(R.id.txt_search);
    }

    private ListView menuNav() {
        // menu_nav toggles the side menu, so a second call hides it again, as the side-menu test
        // checks.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nav));
        return (ListView) screen.findViewById(R.id.lvMenu);
    }

    /** One tap on menu_nav opens the side menu, whatever closed it before. */
    private ListView openSideMenu() {
        ListView side = menuNav();
        assertTrue(screen.isMenuVisible());
        return side;
    }

    private Intent nextStarted() {
        // Pops the oldest started activity from the application's queue, or returns null when
        // nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private DialogFragment dialog(String tag) {
        // Applies committed show and dismiss transactions first, so a null result means the dialog
        // is really gone.
        screen.getFragmentManager().executePendingTransactions();
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
    }

    private static void assertSharesFile(Intent chooser, String path) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream extra is a file URI with spaces encoded as %20; joining the three parts gives
        // one comparison that shows all of them on failure.
        assertEquals(Intent.ACTION_SEND + " audio/* file://" + path, send.getAction() + " "
                + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tabsListTheLibraryAndPagerAndTabsKeepInStep() {
        // The bottom bar shows the first song's title before anything plays.
        start(true);
        ActionBar bar = screen.getActionBar();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        assertEquals(4, bar.getTabCount());
        assertEquals("songs artist albums playlist", bar.getTabAt(0).getText() + " " + bar.getTabAt(1).getText()
                + " " + bar.getTabAt(2).getText() + " " + bar.getTabAt(3).getText());
        assertEquals("Morning Light|Night Drive|Paper Boats", names(songs()));
        assertEquals("Morning Light", bottomTitle());

        // Moving the pager must move the tab selection; the two selectTab calls below check the
        // reverse direction.
        pager.setCurrentItem(1);
        Device.settle();
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertEquals(2, ((AbsListView) in(PlayerLibraryMainActivity.artistFrag, R.id.gridView)).getCount());

        selectTab(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, ((AbsListView) in(PlayerLibraryMainActivity.albumFrag, R.id.gridView)).getCount());

        selectTab(3);
        assertEquals(3, pager.getCurrentItem());
        // The playlists tab begins with one row named "Favorite" even in a fresh library.
        assertEquals("Favorite", names(playlists()));
    }

    @Test
    public void emptyLibraryShowsTheEmptyStateTexts() {
        start(false);
        // With no songs the grid is hidden and both empty-state texts show, on the artist and
        // album tabs as well.
        assertEquals(View.GONE, songs().getVisibility());
        TextView empty = in(PlayerLibraryMainActivity.songFrag, R.id.text1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No songs are available", empty.getText().toString());
        assertEquals(View.VISIBLE, in(PlayerLibraryMainActivity.songFrag, R.id.text2).getVisibility());
        selectTab(1);
        assertEquals(View.VISIBLE, in(PlayerLibraryMainActivity.artistFrag, R.id.text1).getVisibility());
        selectTab(2);
        assertEquals(View.VISIBLE, in(PlayerLibraryMainActivity.albumFrag, R.id.text1).getVisibility());
    }

    @Test
    public void songTapPlaysItAndTheBottomBarShowsIt() {
        start(true);
        // Row 1 is Night Drive; the bar switches to the pause button with the pause3 icon.
        tap(songs(), 1);
        assertEquals("Night Drive", playing());
        assertEquals("Night Drive", bottomTitle());
        assertTrue(pauseShown());
        assertEquals(R.drawable.pause3, pauseIcon());
    }

    @Test
    public void longPressAndSongOptionsShareTheSongFile() {
        start(true);
        AbsListView grid = songs();
        // Calls the long-click listener directly with position and id 1, which shares the file
        // without opening the options dialog.
        grid.getOnItemLongClickListener().onItemLongClick(grid, row(grid, 1), 1, 1);
        assertSharesFile(nextStarted(), "/sdcard/Music/Night%20Drive.mp3");

        // The options button on a row opens a dialog tagged "Song Operation"; Share in it sends
        // the song and dismisses the dialog.
        click(row(grid, 2).findViewById(R.id.imgSongOptions));
        DialogFragment options = dialog("Song Operation");
        click(options.getView().findViewById(R.id.btShare));
        assertSharesFile(nextStarted(), "/sdcard/Music/Paper%20Boats.mp3");
        assertNull(dialog("Song Operation"));
    }

    @Test
    public void addToPlaylistStoresTheSongWithItsPathAndOpensThatPlaylist() {
        start(true);
        click(row(songs(), 2).findViewById(R.id.imgSongOptions));
        DialogFragment options = dialog("Song Operation");
        assertTrue(options.getDialog().isShowing());
        // Add to playlist closes the dialog and jumps to the playlists tab, index 3, leaving the
        // song pending.
        click(options.getView().findViewById(R.id.btAddToPlaylist));
        assertNull(dialog("Song Operation"));
        assertEquals(3, screen.getActionBar().getSelectedNavigationIndex());

        // The tap on the first playlist stores the pending song in playlist id 1 and opens that
        // playlist; the stored path is plain, unlike the encoded share URI.
        tap(playlists(), 0);
        ArrayList<TrackListData> stored = DBHelper.getInstance(screen).getPlaylistSongs(1);
        assertEquals(1, stored.size());
        assertEquals("Paper Boats /sdcard/Music/Paper Boats.mp3",
                stored.get(0).getTitle() + " " + stored.get(0).getPath());
        Intent open = nextStarted();
        assertEquals(FavouriteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("playlist_id", 0));
        assertEquals("Favorite", open.getStringExtra("playlist_name"));

        // The stored row plays from the playlist.
        Device.service.play(0, stored);
        Device.settle();
        assertEquals("Paper Boats", playing());
        // The pending song went into one playlist only: the next tap just opens it.
        tap(playlists(), 0);
        assertEquals(1, DBHelper.getInstance(screen).getPlaylistSongs(1).size());
    }

    @Test
    public void searchFiltersTheSelectedTabAndIsHiddenOnPlaylists() {
        start(true);
        EditText search = openSearch();
        // Matching ignores case: "DRIVE" keeps only Night Drive.
        search.setText("DRIVE");
        assertEquals("Night Drive", names(songs()));
        search.setText("zzz");
        // No match hides the grid and shows a message that differs from the empty-library text.
        assertEquals(View.GONE, songs().getVisibility());
        assertEquals("There is no songs in this List", text(PlayerLibraryMainActivity.songFrag.getView(), R.id.text1));

        selectTab(1);
        openSearch().setText("neon");
        assertEquals("Neon Streets", names((AbsListView) in(PlayerLibraryMainActivity.artistFrag, R.id.gridView)));
        selectTab(2);
        openSearch().setText("coast");
        assertEquals("Coastline", names((AbsListView) in(PlayerLibraryMainActivity.albumFrag, R.id.gridView)));
        assertTrue(menu.findItem(R.id.search).isVisible());
        selectTab(3);
        assertFalse(menu.findItem(R.id.search).isVisible());
    }

    @Test
    public void afterASearchEachTapPlaysTheTappedRow() {
        start(true);
        // The filter works on titles here: "o" drops Night Drive even though its artist name
        // contains an "o".
        openSearch().setText("o");
        assertEquals("Morning Light|Paper Boats", names(songs()));
        tap(songs(), 0);
        assertEquals("Morning Light", playing());
        // Position 1 of the filtered list is Paper Boats, not Night Drive from the full list, so
        // taps map to the filtered rows.
        tap(songs(), 1);
        assertEquals("Paper Boats", playing());
        assertEquals("Paper Boats", bottomTitle());
    }

    @Test
    public void bottomBarPlaysPausesSkipsAndOpensThePlayer() {
        start(true);
        // Play with nothing playing starts the first song of the shown list.
        click(screen.findViewById(R.id.bottom_btn_play));
        assertEquals("Morning Light", playing());
        assertTrue(pauseShown());

        // Pause keeps the same button and only flips its icon; a second click resumes.
        click(screen.findViewById(R.id.bottom_btn_pause));
        assertEquals("Morning Light (paused)", playing());
        assertEquals(R.drawable.play3, pauseIcon());
        click(screen.findViewById(R.id.bottom_btn_pause));
        assertEquals("Morning Light", playing());
        assertEquals(R.drawable.pause3, pauseIcon());

        click(screen.findViewById(R.id.bottom_btn_next));
        assertEquals("Night Drive", playing());
        assertEquals("Night Drive", bottomTitle());

        // Title and album art open the player at the service's index 1 with the whole three-song
        // list and from_service set.
        click(screen.findViewById(R.id.bottom_title));
        Intent player = nextStarted();
        assertEquals(playerMainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("index", -1));
        assertTrue(player.getBooleanExtra("from_service", false));
        ArrayList<TrackListData> list = player.getParcelableArrayListExtra("songListData");
        assertEquals(3, list.size());
        click(screen.findViewById(R.id.bottom_album_art));
        assertEquals(1, nextStarted().getIntExtra("index", -1));
    }

    @Test
    public void titleTapBeforeAnyPlayOpensThePlayerOnTheShownList() {
        start(true);
        // Before any play the player opens at index 0 on the shown list, with from_service false.
        click(screen.findViewById(R.id.bottom_album_art));
        Intent player = nextStarted();
        assertEquals(playerMainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("index", -1));
        assertFalse(player.getBooleanExtra("from_service", true));
        assertEquals(3, player.getParcelableArrayListExtra("songListData").size());
    }

    @Test
    public void sideMenuOpensClosesAndItsRowsAct() {
        start(true);
        ListView side = openSideMenu();
        assertEquals(View.VISIBLE, side.getVisibility());
        // Six rows: now playing, share app, rate, developer page, streaming and exit, in that
        // order.
        assertEquals(6, side.getAdapter().getCount());
        assertEquals("Now playing", text(row(side, 0), R.id.txtMenuTitle));
        // A second menu_nav press hides the side menu again.
        assertEquals(View.GONE, menuNav().getVisibility());

        // With nothing playing, now playing only shows a toast, closes the menu and starts no
        // activity.
        tap(openSideMenu(), 0);
        assertEquals("No Song is playing", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, side.getVisibility());
        assertNull(nextStarted());

        // Share app sends plain text that contains the app's store page address.
        tap(openSideMenu(), 1);
        Intent chooser = nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=com.ralbeza.amxaudioplayer"));

        tap(openSideMenu(), 2);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.ralbeza.amxaudioplayer",
                rate.getAction() + " " + rate.getData());
        tap(openSideMenu(), 3);
        assertEquals("https://play.google.com/store/apps/developer?id=sampledev&hl=en",
                nextStarted().getData().toString());
        tap(openSideMenu(), 4);
        assertEquals(StreamingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void nowPlayingOpensThePlayerWhileASongPlays() {
        start(true);
        tap(songs(), 2);
        tap(openSideMenu(), 0);
        Intent player = nextStarted();
        assertEquals(playerMainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(2, player.getIntExtra("index", -1));
        assertTrue(player.getBooleanExtra("from_service", false));
        assertTrue(screen.isFinishing());
    }

    /**
     * A second library instance is set up to prove exit finishes every open screen, not just the
     * current one.
     */
    @Test
    public void exitStopsTheServiceAndClosesEveryScreen() {
        start(true);
        tap(songs(), 0);
        PlayerLibraryMainActivity second = Robolectric.buildActivity(PlayerLibraryMainActivity.class).setup().get();
        Device.settle();
        // Row 5 is exit: the service stops itself, the saved play flag is cleared and both screens
        // finish.
        tap(openSideMenu(), 5);
        assertFalse(Device.service.isPlay());
        assertTrue(shadowOf(Device.service).isStoppedBySelf());
        assertFalse(new PlayerPref(screen).isPlay());
        assertTrue(screen.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void anOpenSideMenuIsClosedByATapInsteadOfActing() {
        // While the side menu is open, each tap below only closes it: no song plays, no dialog
        // opens, no playlist starts.
        start(true);
        openSideMenu();
        tap(songs(), 0);
        assertFalse(screen.isMenuVisible());
        assertFalse(pauseShown());
        openSideMenu();
        selectTab(3);
        assertFalse(screen.isMenuVisible());
        openSideMenu();
        click(in(PlayerLibraryMainActivity.playlistFrag, R.id.tvAddList));
        assertFalse(screen.isMenuVisible());
        assertNull(dialog("Dialog"));
        openSideMenu();
        tap(playlists(), 0);
        assertFalse(screen.isMenuVisible());
        assertNull(nextStarted());
    }

    @Test
    public void playlistsAreCreatedRefusedDeletedAndOpened() {
        start(true);
        selectTab(3);
        // The add button opens a dialog tagged "Dialog"; OK with an empty name leaves it open.
        click(in(PlayerLibraryMainActivity.playlistFrag, R.id.tvAddList));
        DialogFragment create = dialog("Dialog");
        View ok = create.getView().findViewById(R.id.btOk);
        click(ok);
        assertTrue(create.getDialog().isShowing());
        ((EditText) create.getView().findViewById(R.id.etPlaylistName)).setText("Favorite");
        click(ok);
        // A name that already exists is refused with a toast, and the dialog stays open for
        // another try.
        assertEquals("This Playlist Already existed.", ShadowToast.getTextOfLatestToast());
        assertTrue(create.getDialog().isShowing());
        ((EditText) create.getView().findViewById(R.id.etPlaylistName)).setText("Road Trip");
        click(ok);
        assertNull(dialog("Dialog"));
        assertEquals("Favorite|Road Trip", names(playlists()));
        // The built-in Favorite row hides its delete button.
        assertEquals(View.GONE, row(playlists(), 0).findViewById(R.id.imgDeletePlaylist).getVisibility());

        tap(playlists(), 1);
        Intent open = nextStarted();
        assertEquals(FavouriteActivity.class.getName(), open.getComponent().getClassName());
        // The new playlist gets id 2, after Favorite's 1.
        assertEquals(2, open.getIntExtra("playlist_id", 0));
        assertEquals("Road Trip", open.getStringExtra("playlist_name"));

        // Deleting asks first in a "Remove Playlist" dialog; confirming removes the row and
        // dismisses it.
        click(row(playlists(), 1).findViewById(R.id.imgDeletePlaylist));
        click(dialog("Remove Playlist").getView().findViewById(R.id.playlist_btn_Ok));
        assertNull(dialog("Remove Playlist"));
        assertEquals("Favorite", names(playlists()));
    }

    @Test
    public void aRecreatedScreenKeepsSongOptionsAndSearchesItsOwnTabs() {
        start(true);
        click(row(songs(), 2).findViewById(R.id.imgSongOptions));
        // The options dialog opened before recreate is restored with the new activity, and its
        // Share still works.
        screen = controller.recreate().get();
        Device.settle();
        // The new activity needs its own menu, since the old one belongs to the destroyed
        // instance.
        buildMenu();
        click(dialog("Song Operation").getView().findViewById(R.id.btShare));
        assertSharesFile(nextStarted(), "/sdcard/Music/Paper%20Boats.mp3");

        openSearch().setText("DRIVE");
        // The pager fragment is found by the tag format FragmentPagerAdapter uses, because the
        // static field may still hold the old instance.
        Fragment shown = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        assertEquals("Night Drive", names((AbsListView) in(shown, R.id.gridView)));
    }

    @Test
    public void anImageDownloadAnsweredWithAnErrorLeavesNoFile() throws Exception {
        // Port 0 lets the system choose a free port; the handler answers every path with 404 and
        // no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "covers");
        try {
            ImageUtil.downloadAndSaveImage("http://127.0.0.1:" + server.getAddress().getPort() + "/a.jpg",
                    dir.getPath(), "a.jpg");
        } finally {
            // Stopped in finally so the server closes even if the download throws.
            server.stop(0);
        }
        assertFalse(new File(dir, "a.jpg").exists());
    }
}
