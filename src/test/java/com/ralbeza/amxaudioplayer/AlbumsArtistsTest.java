/*
 * Robolectric tests of the albums and artists tabs of the library screen and of the album and
 * artist detail screens, run on a fake device filled with five songs before each test. Each test
 * drives the UI as a user would, through the helpers tab, panel, add, ok and open. It then checks
 * the started intents, toasts, dialogs, the player service's queue, the playlist tables through
 * DBHelper and the media store. Device.settle follows each step that starts work, before results
 * are read.
 */
package com.ralbeza.amxaudioplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.adapter.AlbumAdapter_Sub;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.subactivity.AlbumDetailsActivity;
import com.ralbeza.amxaudioplayer.subactivity.ArtistDetailsActivity;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The albums and artists tabs: row panels, Play, Add, Delete, and the two detail screens. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsArtistsTest {
    /**
     * Positions of the two tabs in the action bar; tab uses them both to select a tab and to pick
     * which fragment's grid to return.
     */
    private static final int ARTISTS = 1, ALBUMS = 2;
    private PlayerLibraryMainActivity library;
    /**
     * Controller of the detail screen last built by open, kept so a test can run its pause, stop
     * and destroy steps.
     */
    private ActivityController<? extends Activity> opened;

    @Before
    public void startApp() {
        // A new fake device for each test, filled with the songs below in this order before the
        // library screen starts.
        Device.install();
        // Albums: Atlas, Bonus, Coastline. Artists: Ad Crew, The Harbours, Velvet Road (id 2).
        Device.addSong("Morning Light", "The Harbours", "Coastline", 185000);
        Device.addSong("Paper Boats", "The Harbours", "Coastline", 131000);
        Device.addSong("Night Drive", "Velvet Road", "Atlas", 242000);
        Device.addSong("Jingle", "Ad Crew", "Bonus", 9000);
        Device.addSong("Sea Intro", "The Harbours", "Coastline", 10000);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs the activity through create, start and resume and makes it visible, so the
        // tabs exist before any test selects one.
        library = Robolectric.buildActivity(PlayerLibraryMainActivity.class, launch).setup().get();
        Device.settle();
    }

    @Test
    public void moreOpensOneRowPanelAtATime() {
        // In both grids, opening a second row's panel closes the first, and tapping the same row
        // again closes its panel.
        assertOnePanelAtATime(tab(ALBUMS), R.id.liMoreAlbum, R.id.liViewListAlbum);
        assertOnePanelAtATime(tab(ARTISTS), R.id.liMore, R.id.liViewListArtist);
    }

    @Test
    public void albumPlayOpensThePlayerOnItsSongsOrSaysNoAlbum() {
        GridView albums = tab(ALBUMS);
        // Albums are listed by title, so Coastline, added first, is row 2 after Atlas and Bonus.
        assertEquals("Coastline", text(row(albums, 2), R.id.text_album_title));
        panel(albums, 2, R.id.liPlayAlbum);
        Intent player = shadowOf(library).getNextStartedActivity();
        assertEquals(playerMainActivity.class.getName(), player.getComponent().getClassName());
        // Album Play keeps the 10-second Sea Intro, unlike artist Play below. It starts at index 0
        // with a queue passed in the intent, not one taken from the service.
        assertEquals("Morning Light, Paper Boats, Sea Intro",
                titles(player.<TrackListData>getParcelableArrayListExtra("songListData")));
        assertEquals(0, player.getIntExtra("index", -1));
        assertFalse(player.getBooleanExtra("from_service", true));

        // The Bonus row stays in the grid while its only song leaves the media store, so Play
        // finds no songs: no screen starts and a toast is shown.
        library.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "album=?", new String[]{"Bonus"});
        panel(albums, 1, R.id.liPlayAlbum);
        assertNull(shadowOf(library).getNextStartedActivity());
        assertEquals("No Album!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void artistPlayPlaysItsSongsOverTenSecondsInTheBottomBarOrSaysNoSong() {
        GridView artists = tab(ARTISTS);
        assertEquals("The Harbours", text(row(artists, 1), R.id.text_artist_title));
        // Only Morning Light (185000 ms) and Paper Boats (131000 ms) are queued. Sea Intro at
        // exactly 10000 ms is left out, so the ten-second bound is strict.
        panel(artists, 1, R.id.liPlay);
        assertEquals("Morning Light, Paper Boats", titles(Device.service.getTrack()));
        assertTrue(Device.service.isPlay());
        assertEquals("Morning Light", text(library.getWindow().getDecorView(), R.id.bottom_title));

        // Ad Crew's only song, Jingle, is 9000 ms, so nothing qualifies.
        panel(artists, 0, R.id.liPlay);
        assertEquals("No song!!!", ShadowToast.getTextOfLatestToast());
        // The playing queue is not touched by another artist's empty result.
        assertEquals("Morning Light, Paper Boats", titles(Device.service.getTrack()));
    }

    @Test
    public void addPutsSongsIntoFavoriteAnExistingOrANewPlaylistOnce() {
        GridView albums = tab(ALBUMS);
        // Coastline's three songs go to Favorite; the same add again finds them already there.
        add(albums, 2, R.id.liAddSongsAlbum).findViewById(R.id.tvfavList).performClick();
        assertToast("3 song added to Favorite");
        add(albums, 2, R.id.liAddSongsAlbum).findViewById(R.id.tvfavList).performClick();
        assertToast("Already been added Favorite");
        // The Atlas row opens the create dialog. An empty name and the duplicate Favorite keep it
        // open; a new name closes it and adds Night Drive.
        add(albums, 0, R.id.liAddSongsAlbum).findViewById(R.id.tvNewPlayList).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(ok(create, "").isShowing());
        assertTrue(ok(create, "Favorite").isShowing());
        assertEquals("This Playlist Already existed.", ShadowToast.getTextOfLatestToast());
        assertFalse(ok(create, "Road Trip").isShowing());
        assertToast("1 song added to Road Trip");

        GridView artists = tab(ARTISTS);
        // The artist's add dialog lists only the playlists created so far: Road Trip is its single
        // row, and Favorite is reached through tvfavList.
        ListView playlists = (ListView) add(artists, 1, R.id.liAddSongs).findViewById(R.id.listDialog);
        View roadTrip = playlists.getAdapter().getView(0, null, playlists);
        assertEquals(1, playlists.getAdapter().getCount());
        assertEquals("Road Trip", text(roadTrip, R.id.txtPlaylistName));
        playlists.performItemClick(roadTrip, 0, 0);
        // Two songs, not three: Sea Intro (10000 ms) is not added, as in artist Play.
        assertToast("2 song added to Road Trip");
        add(artists, 2, R.id.liAddSongs).findViewById(R.id.tvNewPlayList).performClick();
        assertFalse(ok(ShadowDialog.getLatestDialog(), "Night").isShowing());
        assertToast("1 song added to Night");
        add(artists, 1, R.id.liAddSongs).findViewById(R.id.tvfavList).performClick();
        assertToast("Already been added Favorite");

        // Playlist ids follow creation order: 1 is Favorite, 2 is Road Trip and 3 is Night. Songs
        // are listed in the order they were added.
        assertEquals("Morning Light, Paper Boats, Sea Intro", playlist(1));
        assertEquals("Night Drive, Morning Light, Paper Boats", playlist(2));
        assertEquals("Night Drive", playlist(3));
    }

    @Test
    public void albumDeleteAsksThenRemovesItsSongsEverywhereAndItsRow() {
        GridView albums = tab(ALBUMS);
        // Setup: Coastline in Road Trip and Favorite, Atlas in Favorite, and The Harbours queued
        // in the player.
        add(albums, 2, R.id.liAddSongsAlbum).findViewById(R.id.tvNewPlayList).performClick();
        ok(ShadowDialog.getLatestDialog(), "Road Trip");
        add(albums, 2, R.id.liAddSongsAlbum).findViewById(R.id.tvfavList).performClick();
        add(albums, 0, R.id.liAddSongsAlbum).findViewById(R.id.tvfavList).performClick();
        panel(tab(ARTISTS), 1, R.id.liPlay);
        assertEquals("Morning Light, Paper Boats", titles(AudioPlayerService.tracks));

        albums = tab(ALBUMS);
        // confirmDelete cancels once and checks that nothing changed; the request it returns is
        // then confirmed.
        Dialog ask = confirmDelete(albums, 2, R.id.liDeleteAlbum);
        assertEquals("Do you really want to delete this Album from the list ?",
                text(ask.findViewById(R.id.text_Delete_dialog)));
        assertEquals("Jingle, Morning Light, Night Drive, Paper Boats, Sea Intro", library());
        ask.findViewById(R.id.btnDeleteSong).performClick();
        Device.settle();

        // Coastline's three songs leave the media store, both playlists and the player queue, and
        // the grid is rebuilt without its row.
        assertEquals("Jingle, Night Drive", library());
        assertEquals("Night Drive", playlist(1));
        assertEquals("", playlist(2));
        assertEquals("", titles(AudioPlayerService.tracks));
        assertEquals("Atlas, Bonus", rowTitles(albums, R.id.text_album_title));
        // Play on the first remaining row after the rebuild must not fail.
        panel(albums, 0, R.id.liPlayAlbum);
    }

    @Test
    public void artistDeleteAsksThenRemovesOnlyItsSongsEverywhereAndItsRow() {
        GridView artists = tab(ARTISTS);
        // Setup: Velvet Road in Road Trip and Favorite, The Harbours in Favorite, and Velvet Road
        // queued in the player.
        add(artists, 2, R.id.liAddSongs).findViewById(R.id.tvNewPlayList).performClick();
        ok(ShadowDialog.getLatestDialog(), "Road Trip");
        add(artists, 2, R.id.liAddSongs).findViewById(R.id.tvfavList).performClick();
        add(artists, 1, R.id.liAddSongs).findViewById(R.id.tvfavList).performClick();
        panel(artists, 2, R.id.liPlay);
        assertEquals("Night Drive", titles(AudioPlayerService.tracks));

        Dialog ask = confirmDelete(artists, 2, R.id.liDelete);
        assertEquals("Do you really want to delete this Artist from the list ?",
                text(ask.findViewById(R.id.text_Delete_dialog)));
        ask.findViewById(R.id.btnDeleteSong).performClick();
        Device.settle();

        // Velvet Road's artist id (2) is also Paper Boats' song id; only Night Drive goes.
        assertEquals("Jingle, Morning Light, Paper Boats, Sea Intro", library());
        // The Harbours' songs stay in Favorite; Road Trip held only Night Drive and is now empty.
        assertEquals("Morning Light, Paper Boats", playlist(1));
        assertEquals("", playlist(2));
        assertEquals("", titles(AudioPlayerService.tracks));
        assertEquals("Ad Crew, The Harbours", rowTitles(artists, R.id.text_artist_title));
        // Play on the first remaining row after the rebuild must not fail.
        panel(artists, 0, R.id.liPlay);
    }

    @Test
    public void albumDetailsListItsSongsPlayOnTapShareOnLongPressAndClose() {
        AlbumDetailsActivity details = open(tab(ALBUMS), 2, AlbumDetailsActivity.class);
        ListView songs = (ListView) details.findViewById(R.id.listview_albums_details);
        assertEquals("Morning Light, Paper Boats, Sea Intro", rowTitles(songs, R.id.text_song_title));
        click(details, R.id.bottom_btn_play);
        // Bottom-bar play starts playback and turns the toggle into the pause image.
        assertEquals(R.drawable.pause3, toggleIcon(details));

        // Tapping row 1 plays that song and updates the bottom bar.
        songs.performItemClick(songs.getAdapter().getView(1, null, songs), 1, 1);
        Device.settle();
        assertEquals("Paper Boats", playing());
        assertEquals("Paper Boats", text(details.findViewById(R.id.bottom_title)));

        // The long press is driven through the listener directly, with no row view. The chooser
        // that starts holds the ACTION_SEND intent in EXTRA_INTENT, and its stream Uri points at
        // the song's file on the fake device.
        songs.getOnItemLongClickListener().onItemLongClick(songs, null, 2, 2);
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("/sdcard/Music/Sea Intro.mp3",
                share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());

        // The back control finishes the screen.
        details.findViewById(R.id.imgBack).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void artistDetailsBottomBarPlaysPausesSkipsOpensThePlayerOrShowsTheEmptyState() {
        GridView artists = tab(ARTISTS);
        ArtistDetailsActivity details = open(artists, 1, ArtistDetailsActivity.class);
        ListView songs = (ListView) details.findViewById(R.id.listview_artists_details);
        // The detail list shows all three songs, Sea Intro included, unlike artist Play. Before
        // anything plays, the bottom bar shows the first song.
        assertEquals("Morning Light, Paper Boats, Sea Intro", rowTitles(songs, R.id.text_song_title));
        assertEquals("Morning Light", text(details.findViewById(R.id.bottom_title)));

        click(details, R.id.bottom_btn_play);
        assertEquals("Morning Light", playing());
        assertTrue(Device.service.isPlay());
        assertEquals(R.drawable.pause3, toggleIcon(details));
        // The same toggle pauses and then resumes.
        click(details, R.id.bottom_btn_pause);
        assertFalse(Device.service.isPlay());
        click(details, R.id.bottom_btn_pause);
        assertTrue(Device.service.isPlay());
        click(details, R.id.bottom_btn_next);
        assertEquals("Paper Boats", playing());
        assertEquals("Paper Boats", text(details.findViewById(R.id.bottom_title)));
        // Tapping the bottom title opens the player on the service's queue: index 1 (Paper Boats)
        // with from_service true.
        click(details, R.id.bottom_title);
        Intent player = shadowOf(details).getNextStartedActivity();
        assertEquals(playerMainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("index", -1));
        assertTrue(player.getBooleanExtra("from_service", false));

        // With Velvet Road's only song gone, its detail screen hides the list and shows text1
        // instead.
        library.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "artist=?", new String[]{"Velvet Road"});
        ArtistDetailsActivity empty = open(artists, 2, ArtistDetailsActivity.class);
        assertEquals(View.GONE, empty.findViewById(R.id.listview_artists_details).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.text1).getVisibility());
    }

    @Test
    public void songsOfAnAlbumOrArtistCarryTheirAlbumsArt() {
        List<TrackListData> songs = new ArrayList<TrackListData>();
        // Songs come from three sources: the album Play intent (3), the artist Play queue (2) and
        // the artist detail rows (3), 8 in all.
        panel(tab(ALBUMS), 2, R.id.liPlayAlbum);
        songs.addAll(shadowOf(library).getNextStartedActivity()
                .<TrackListData>getParcelableArrayListExtra("songListData"));
        panel(tab(ARTISTS), 1, R.id.liPlay);
        songs.addAll(Device.service.getTrack());
        ListView rows = (ListView) open(tab(ARTISTS), 1, ArtistDetailsActivity.class)
                .findViewById(R.id.listview_artists_details);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            songs.add((TrackListData) rows.getAdapter().getItem(i));
        }
        assertEquals(8, songs.size());
        for (TrackListData song : songs) {
            // Each song's art URI is the album-art base plus its album id; the title serves as the
            // failure message, naming the song.
            assertEquals(song.getTitle(), "content://media/external/audio/albumart/" + song.getAlbum_id(),
                    song.getAlbumArt());
        }
    }

    @Test
    public void artistDetailsUnbindsThePlayerServiceWhenClosed() {
        Application app = RuntimeEnvironment.getApplication();
        // Connections bound before the screen opens are removed from the list, leaving only those
        // the detail screen bound.
        List<ServiceConnection> bound = new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections());
        open(tab(ARTISTS), 1, ArtistDetailsActivity.class);
        List<ServiceConnection> screens = new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections());
        screens.removeAll(bound);
        assertFalse(screens.isEmpty());
        // Destroying the screen through its controller must unbind each of them.
        opened.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().containsAll(screens));
    }

    @Test
    public void artistDetailsPauseTapWithNoPlayerServiceChangesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // No running services are reported and the service cannot be bound, so the pause tap has
        // no player to reach.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioPlayerService.class));
        ArtistDetailsActivity details = open(tab(ARTISTS), 1, ArtistDetailsActivity.class);
        click(details, R.id.bottom_btn_pause);
        // The toggle keeps the play image and nothing plays.
        assertEquals(R.drawable.play3, toggleIcon(details));
        assertFalse(Device.service.isPlay());
    }

    /**
     * Selects the tab and lets it settle, then returns the grid of the fragment the activity keeps
     * in a static field.
     */
    private GridView tab(int position) {
        library.getActionBar().selectTab(library.getActionBar().getTabAt(position));
        Device.settle();
        return (GridView) (position == ALBUMS ? PlayerLibraryMainActivity.albumFrag
                : PlayerLibraryMainActivity.artistFrag).getView().findViewById(R.id.gridView);
    }

    /**
     * A new row from the adapter with no view to reuse, so it shows the adapter's current state,
     * e.g. which panel is open.
     */
    private static View row(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Taps the row's "more" control, then the given action in its panel. */
    private static void panel(GridView grid, int position, int action) {
        // The album adapter has its own id for the more control; any other adapter is taken to be
        // the artist grid.
        int more = grid.getAdapter() instanceof AlbumAdapter_Sub ? R.id.liMoreAlbum : R.id.liMore;
        row(grid, position).findViewById(more).performClick();
        // A second fresh row is built because the first click changed which panel is open.
        row(grid, position).findViewById(action).performClick();
        Device.settle();
    }

    /**
     * Opens the row's add action and returns the dialog it showed.
     */
    private static Dialog add(GridView grid, int position, int addAction) {
        panel(grid, position, addAction);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the name into the create-playlist dialog and presses OK. */
    private static Dialog ok(Dialog create, String name) {
        ((EditText) create.findViewById(R.id.etPlaylistName)).setText(name);
        // The same dialog is returned so the caller can check whether it is still showing.
        create.findViewById(R.id.btOk).performClick();
        Device.settle();
        return create;
    }

    /** Asks to delete the row from its panel, cancels (nothing changes), then asks again. */
    private static Dialog confirmDelete(GridView grid, int position, int delete) {
        panel(grid, position, delete);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and leave all three rows.
        ask.findViewById(R.id.btnDeleteCancel).performClick();
        assertFalse(ask.isShowing());
        assertEquals(3, grid.getAdapter().getCount());
        // Asks again from a fresh row without reopening the panel.
        row(grid, position).findViewById(delete).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private <T extends Activity> T open(GridView grid, int position, Class<T> screen) {
        // Robolectric only records the started intent, so the screen is built here from that
        // intent once its class has been checked.
        grid.performItemClick(row(grid, position), position, position);
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened = controller;
        Device.settle();
        return controller.get();
    }

    /** The image resource shown by the bottom bar's play/pause toggle. */
    private static int toggleIcon(Activity screen) {
        // The resource id the toggle's drawable was created from.
        return shadowOf(((ImageView) screen.findViewById(R.id.bottom_btn_pause)).getDrawable())
                .getCreatedFromResId();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Device.settle();
    }

    /**
     * Opens row 0, then row 1 (row 0 closes), then taps row 1 again (it closes), giving "0", "1"
     * and "".
     */
    private static void assertOnePanelAtATime(GridView grid, int more, int panel) {
        row(grid, 0).findViewById(more).performClick();
        assertEquals("0", openPanels(grid, panel));
        row(grid, 1).findViewById(more).performClick();
        assertEquals("1", openPanels(grid, panel));
        row(grid, 1).findViewById(more).performClick();
        assertEquals("", openPanels(grid, panel));
    }

    /**
     * Joins the indices of the rows whose panel is visible, e.g. "1", or "" when none is open; one
     * digit per row is enough for these three-row grids.
     */
    private static String openPanels(GridView grid, int panel) {
        String open = "";
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (row(grid, i).findViewById(panel).getVisibility() == View.VISIBLE) {
                open += i;
            }
        }
        return open;
    }

    private static void assertToast(String text) {
        // Pending work runs before the latest toast is read.
        Device.settle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String playing() {
        // Title of the song at the service's current index in its queue.
        return Device.service.getTrack().get(Device.service.getTrackIndex()).getTitle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String rowTitles(android.widget.AbsListView list, int id) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joins the titles with ", ", e.g. "Atlas, Bonus"; an empty list gives "".
            titles.append(i == 0 ? "" : ", ").append(text(list.getAdapter().getView(i, null, list), id));
        }
        return titles.toString();
    }

    private static String titles(List<TrackListData> songs) {
        StringBuilder titles = new StringBuilder();
        for (TrackListData song : songs) {
            titles.append(titles.length() == 0 ? "" : ", ").append(song.getTitle());
        }
        return titles.toString();
    }

    private static String playlist(int id) {
        // Titles of the songs in playlist id, in the order DBHelper returns them; 1 is Favorite.
        return titles(DBHelper.getInstance(RuntimeEnvironment.getApplication()).getPlaylistSongs(id));
    }

    /** The titles in the device's music library. */
    private String library() {
        // Sorted by title, so the result does not depend on the order the songs were added.
        Cursor songs = library.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title"}, null, null, "title");
        StringBuilder titles = new StringBuilder();
        while (songs.moveToNext()) {
            titles.append(titles.length() == 0 ? "" : ", ").append(songs.getString(0));
        }
        songs.close();
        return titles.toString();
    }
}
