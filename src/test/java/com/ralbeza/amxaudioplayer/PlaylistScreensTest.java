/*
 * Robolectric tests for the playlist screens: FavouriteActivity reached from the library's
 * playlists tab, its per-row panel with remove, rename and ringtone actions, AddSongActivity, and
 * NewPlayListActivity started directly with playlist extras. setUp installs the Device fake before
 * every test. Helpers then seed songs into the library through Device.addSong and into playlists
 * through DBHelper, and that seeding must happen before a screen is opened. openPlaylist walks
 * from the library to the playlist and keeps its controller in favController, so a test can later
 * cycle that activity's lifecycle. Assertions read adapter items, the database, MediaStore,
 * toasts, dialogs and started intents.
 */
package com.ralbeza.amxaudioplayer;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ajeet.vumeterlibrary.VuMeterView;
import com.ralbeza.amxaudioplayer.objects.PlaylistListData;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.subactivity.AddSongActivity;
import com.ralbeza.amxaudioplayer.subactivity.FavouriteActivity;
import com.ralbeza.amxaudioplayer.subactivity.NewPlayListActivity;
import com.ralbeza.amxaudioplayer.util.DBHelper;
import com.ralbeza.amxaudioplayer.util.PlayerPref;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: the playlist screen reached from the playlists tab, its row panel, adding songs, and
 * NewPlayListActivity started with its extras.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {
    /**
     * The application context, used for the database, preferences, MediaStore queries and app-op
     * settings.
     */
    private Application app;
    /**
     * Set by openPlaylist; addInsertsSelectedSongsAndPlaylistShowsThem restarts the activity
     * through it to make the list reload.
     */
    private ActivityController<FavouriteActivity> favController;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.install();
    }

    // ---- Job 1: the playlist screen

    @Test
    public void emptyPlaylistShowsEmptyStateAndHidesBottomBar() {
        // No songs were put in Favorite, so the list is hidden, the empty text and icon show, and
        // the bottom play bar is gone.
        FavouriteActivity fav = openPlaylist("Favorite");
        assertEquals("Favorite", text(fav.getWindow().getDecorView(), R.id.textViewheader2));
        assertEquals(View.GONE, fav.findViewById(R.id.listview_favourite).getVisibility());
        assertEquals(View.VISIBLE, fav.findViewById(R.id.text1).getVisibility());
        assertEquals(View.VISIBLE, fav.findViewById(R.id.imgNosongsIcon).getVisibility());
        assertEquals(View.GONE, fav.findViewById(R.id.bottom_controls_layout).getVisibility());
    }

    @Test
    public void playlistListsItsSongsUnderItsName() {
        // Morning Light goes only into playlist 1, so the Road Trip screen lists just its two
        // songs. The row's duration is the stored string 03:05, which matches the 185000 ms song
        // length.
        int trip = roadTrip();
        inPlaylist(1, "Morning Light");
        inPlaylist(trip, "Night Drive");
        inPlaylist(trip, "Paper Boats");
        FavouriteActivity fav = openPlaylist("Road Trip");
        assertEquals("Road Trip", text(fav.getWindow().getDecorView(), R.id.textViewheader2));
        assertEquals("[Night Drive, Paper Boats]", titles(list(fav)));
        View row = list(fav).getChildAt(1);
        assertEquals("The Harbours", text(row, R.id.text_song_artist));
        assertEquals("03:05", text(row, R.id.text_song_duration));
        assertEquals(View.VISIBLE, fav.findViewById(R.id.bottom_controls_layout).getVisibility());

        // Play on the bottom bar starts the service, and the pause button then shows the pause3
        // drawable.
        fav.findViewById(R.id.bottom_btn_play).performClick();
        Device.settle();
        assertTrue(Device.service.isPlay());
        assertEquals(R.drawable.pause3, shadowOf(((ImageView) fav.findViewById(R.id.bottom_btn_pause))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapPlaysThroughServiceAndLongPressShares() {
        inPlaylist(1, "Morning Light");
        int night = inPlaylist(1, "Night Drive");
        FavouriteActivity fav = openPlaylist("Favorite");
        ListView list = list(fav);
        // Row 1 is Night Drive: the tap plays it through the service, saves its song id in
        // PlayerPref as the playing song and shows its title in the bottom bar.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Device.settle();
        assertTrue(Device.service.isPlay());
        assertEquals(night, new PlayerPref(app).getPlaySongId());
        assertEquals("Night Drive", text(fav.getWindow().getDecorView(), R.id.bottom_title));

        // A long press shares the song: the started chooser wraps an ACTION_SEND intent whose
        // stream is the row's file path.
        longPress(list, 0);
        Intent share = shadowOf(fav).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("/sdcard/Music/Morning Light.mp3",
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void playingRowRunsVuMeterAndPausedRowHoldsIt() {
        inPlaylist(1, "Morning Light");
        inPlaylist(1, "Night Drive");
        FavouriteActivity fav = openPlaylist("Favorite");
        ListView list = list(fav);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Device.settle();
        // The rows are laid out again so the adapter rebinds them with the new playing song.
        shadowOf(list).populateItems();
        // Only the playing row shows its meter, and that meter's animation runs while playback
        // goes on.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.vumeterView).getVisibility());
        VuMeterView meter = (VuMeterView) list.getChildAt(1).findViewById(R.id.vumeterView);
        assertEquals(View.VISIBLE, meter.getVisibility());
        assertTrue(running(meter));

        // After pause, the row keeps its meter visible, but the meter's tick is no longer
        // scheduled.
        fav.findViewById(R.id.bottom_btn_pause).performClick();
        Device.settle();
        shadowOf(list).populateItems();
        meter = (VuMeterView) list.getChildAt(1).findViewById(R.id.vumeterView);
        assertFalse(Device.service.isPlay());
        assertEquals(View.VISIBLE, meter.getVisibility());
        assertFalse(running(meter));
    }

    @Test
    public void sideMenuEntriesWork() {
        FavouriteActivity fav = openPlaylist("Favorite");
        fav.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nav));
        ListView menu = (ListView) fav.findViewById(R.id.lvMenu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        shadowOf(menu).populateItems();
        // The menu has seven rows; row 2 starts a chooser and hides the menu again.
        assertEquals(7, menu.getCount());
        menu.performItemClick(null, 2, 2);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(fav).getNextStartedActivity().getAction());
        assertEquals(View.GONE, menu.getVisibility());
        fav.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nav));
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Row 5 opens StreamingActivity, row 1 opens the player with from_service set, and row 0
        // opens the library and also finishes this screen.
        menu.performItemClick(null, 5, 5);
        assertEquals(StreamingActivity.class.getName(),
                shadowOf(fav).getNextStartedActivity().getComponent().getClassName());
        menu.performItemClick(null, 1, 1);
        Intent nowPlaying = shadowOf(fav).getNextStartedActivity();
        assertEquals(playerMainActivity.class.getName(), nowPlaying.getComponent().getClassName());
        assertTrue(nowPlaying.getBooleanExtra("from_service", false));
        menu.performItemClick(null, 0, 0);
        assertEquals(PlayerLibraryMainActivity.class.getName(),
                shadowOf(fav).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fav.isFinishing());
    }

    // ---- Job 2: the row panel

    @Test
    public void panelOpensOneRowAtATime() {
        inPlaylist(1, "Morning Light");
        inPlaylist(1, "Night Drive");
        FavouriteActivity fav = openPlaylist("Favorite");
        ListView list = list(fav);
        // Each panel click is followed by a relayout, so the next click and the visibility checks
        // see rebound rows.
        list.getChildAt(0).findViewById(R.id.liMore).performClick();
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.liMore).performClick();
        shadowOf(list).populateItems();
        // Opening row 1's panel collapses row 0's.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.liViewList).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.liViewList).getVisibility());
    }

    @Test
    public void removeDeletesSongFromThisPlaylistAndRefreshes() {
        int id = inPlaylist(1, "Morning Light");
        inPlaylist(1, "Night Drive");
        int trip = roadTrip();
        // The same song id also goes into Road Trip, so the removal must delete only the Favorite
        // row: Favorite drops to Night Drive alone, and Road Trip keeps its one song.
        db().insertSongs(id, 1, trip, "Morning Light", "Coastline", "The Harbours",
                "/sdcard/Music/Morning Light.mp3", "03:05", ".mp3", null);
        FavouriteActivity fav = openPlaylist("Favorite");
        panel(fav, 0, R.id.liRemoveSongs);
        // Remove asks for confirmation in a DialogFragment tagged "Remove Song"; its OK button
        // does the delete and refreshes the list.
        DialogFragment remove = (DialogFragment) fav.getFragmentManager().findFragmentByTag("Remove Song");
        remove.getDialog().findViewById(R.id.song_btn_ok).performClick();
        Device.settle();
        assertEquals("[Night Drive]", titles(list(fav)));
        assertEquals(1, db().getPlaylistSongs(1).size());
        assertEquals(1, db().getPlaylistSongs(trip).size());
    }

    @Test
    public void renameWritesTitleToLibraryAndPlaylistDatabase() {
        int id = inPlaylist(1, "Morning Light");
        FavouriteActivity fav = openPlaylist("Favorite");
        panel(fav, 0, R.id.liRename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.btnRename).performClick();
        assertEquals("Please enter the name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.etRenameSong)).setText("Sunrise");
        // With a name entered, the rename updates the MediaStore title, the playlist row in the
        // database and the shown list.
        dialog.findViewById(R.id.btnRename).performClick();
        Device.settle();
        assertEquals("Sunrise", libraryTitle(id));
        assertEquals("Sunrise", db().getPlaylistSongs(1).get(0).getTitle());
        assertEquals("[Sunrise]", titles(list(fav)));
    }

    @Test
    public void renameOpensForTitleWithColon() {
        // A title containing a colon must still open the rename dialog and have its new title
        // written to MediaStore.
        int id = inPlaylist(1, "Intro: Morning Light");
        panel(openPlaylist("Favorite"), 0, R.id.liRename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRenameSong)).setText("Intro");
        dialog.findViewById(R.id.btnRename).performClick();
        assertEquals("Intro", libraryTitle(id));
    }

    @Test
    public void ringtoneSendsUserToSettingUntilAllowedThenSetsIt() {
        inPlaylist(1, "Morning Light");
        FavouriteActivity fav = openPlaylist("Favorite");
        // WRITE_SETTINGS is first denied through the app-op. The set button must then send the
        // user to the write-settings screen for this package, keep the dialog open and leave the
        // default ringtone unset.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                        AppOpsManager.MODE_ERRORED);
        panel(fav, 0, R.id.liRingtone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnSetRingtone).performClick();
        Intent setting = shadowOf(fav).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, setting.getAction());
        assertEquals("package:" + app.getPackageName(), setting.getDataString());
        assertTrue(dialog.isShowing());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // Once the op is allowed, the same button sets the row's file as the default ringtone,
        // shows the success toast and closes the dialog.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                        AppOpsManager.MODE_ALLOWED);
        dialog.findViewById(R.id.btnSetRingtone).performClick();
        assertEquals("/sdcard/Music/Morning Light.mp3",
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).getPath());
        assertEquals("Ringtone is set successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    // ---- Job 3: adding songs

    @Test
    public void addInsertsSelectedSongsAndPlaylistShowsThem() {
        inPlaylist(1, "Morning Light");
        Device.addSong("Night Drive", "Neon Streets", "City Loops", 242000);
        Device.addSong("Paper Boats", "The Harbours", "Coastline", 131000);
        FavouriteActivity fav = openPlaylist("Favorite");
        // AddSongActivity offers only library songs not yet in the playlist, so Morning Light is
        // left out.
        AddSongActivity add = openAddSongs(fav);
        ListView rows = (ListView) add.findViewById(R.id.listview_add_songs);
        assertEquals("[Night Drive, Paper Boats]", titles(rows));
        // Selecting row 1, Paper Boats, and adding inserts one song; the dialog's btnDeleteSong
        // button then closes the add screen.
        rows.getChildAt(1).findViewById(R.id.imgCircleSelect).performClick();
        add.findViewById(R.id.liAddingSongs).performClick();
        Device.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1 song(s) has been added to Favorite playlist.", message(dialog));
        dialog.findViewById(R.id.btnDeleteSong).performClick();
        assertTrue(add.isFinishing());
        // Cycling FavouriteActivity through pause, stop, restart, start and resume makes it
        // reload, so the added song appears after Morning Light.
        favController.pause().stop().restart().start().resume();
        Device.settle();
        assertEquals("[Morning Light, Paper Boats]", titles(list(fav)));
    }

    @Test
    public void selectAllAddsEveryRowAndCancelTakesThemOut() {
        inPlaylist(1, "Morning Light");
        Device.addSong("Night Drive", "Neon Streets", "City Loops", 242000);
        Device.addSong("Paper Boats", "The Harbours", "Coastline", 131000);
        AddSongActivity add = openAddSongs(openPlaylist("Favorite"));
        // Select all marks both offered rows, so two rows are inserted and the playlist then holds
        // three.
        add.findViewById(R.id.liSlectAll).performClick();
        add.findViewById(R.id.liAddingSongs).performClick();
        Device.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2 song(s) has been added to Favorite playlist.", message(dialog));
        assertEquals(3, db().getPlaylistSongs(1).size());
        // Cancel in the result dialog takes the just-added rows out again, leaving the one seeded
        // song, and closes the screen.
        dialog.findViewById(R.id.btnCancelSong).performClick();
        assertEquals(1, db().getPlaylistSongs(1).size());
        assertTrue(add.isFinishing());
    }

    @Test
    public void rowsAndSelectAllToggleAndBackCloses() {
        Device.addSong("Night Drive", "Neon Streets", "City Loops", 242000);
        Device.addSong("Paper Boats", "The Harbours", "Coastline", 131000);
        AddSongActivity add = openAddSongs(openPlaylist("Favorite"));
        ListView rows = (ListView) add.findViewById(R.id.listview_add_songs);
        // Each click on a row's circle flips its selected flag, so two clicks leave the row
        // unselected.
        rows.getChildAt(0).findViewById(R.id.imgCircleSelect).performClick();
        rows.getChildAt(0).findViewById(R.id.imgCircleSelect).performClick();
        assertEquals("[false, false]", selected(rows));
        rows.getChildAt(1).findViewById(R.id.imgCircleSelect).performClick();
        assertEquals("[false, true]", selected(rows));
        // Select all turns [false, true] into all true, and a second press clears every row.
        add.findViewById(R.id.liSlectAll).performClick();
        assertEquals("[true, true]", selected(rows));
        add.findViewById(R.id.liSlectAll).performClick();
        assertEquals("[false, false]", selected(rows));
        // Back closes the screen without writing anything to the playlist.
        add.findViewById(R.id.imgBack).performClick();
        assertTrue(add.isFinishing());
        assertEquals(0, db().getPlaylistSongs(1).size());
    }

    @Test
    public void addSaysWhenNoSongsAreLeft() {
        inPlaylist(1, "Morning Light");
        AddSongActivity add = openAddSongs(openPlaylist("Favorite"));
        // With every library song already in Favorite, the screen opens with a dialog saying
        // nothing is left; its cancel button is hidden, and OK closes the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No songs are available to add to Favorite playlist.", message(dialog));
        assertEquals(View.GONE, dialog.findViewById(R.id.btnCancelSong).getVisibility());
        dialog.findViewById(R.id.btnDeleteSong).performClick();
        assertTrue(add.isFinishing());
    }

    // ---- Job 4: NewPlayListActivity started by a caller with its extras

    @Test
    public void newPlayListShowsRowsPlaysAndShares() {
        int trip = roadTrip();
        inPlaylist(trip, "Morning Light");
        int night = inPlaylist(trip, "Night Drive");
        // The screen takes its playlist from the playlist_id and playlist_name extras, keeps its
        // rows under the same listview_favourite id and shows no bottom bar.
        NewPlayListActivity screen = openNewPlayList();
        assertEquals("Road Trip", text(screen.getWindow().getDecorView(), R.id.textViewheader));
        ListView list = list(screen);
        assertEquals("[Morning Light, Night Drive]", titles(list));
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_controls_layout).getVisibility());

        // Tapping a row starts playerMainActivity; only after that activity is built and settled
        // is Night Drive saved as the playing song and the service playing.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(playerMainActivity.class.getName(), player.getComponent().getClassName());
        Robolectric.buildActivity(playerMainActivity.class, player).setup();
        Device.settle();
        assertEquals(night, new PlayerPref(app).getPlaySongId());
        assertTrue(Device.service.isPlay());

        longPress(list, 0);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("/sdcard/Music/Morning Light.mp3",
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void newPlayListSideMenuEntriesWork() {
        NewPlayListActivity screen = openNewPlayList();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nav));
        ListView menu = (ListView) screen.findViewById(R.id.lvMenu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        shadowOf(menu).populateItems();
        // Seven rows again; row 6 starts a service with the action "Close" and finishes the
        // screen.
        assertEquals(7, menu.getCount());
        menu.performItemClick(null, 5, 5);
        assertEquals(StreamingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nav));
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performItemClick(null, 6, 6);
        assertEquals("Close", shadowOf(app).getNextStartedService().getAction());
        assertTrue(screen.isFinishing());
    }

    // ---- helpers

    private DBHelper db() {
        // All seeding and database checks go through DBHelper.getInstance with the application
        // context.
        return DBHelper.getInstance(app);
    }

    /** A playlist made after the app's own "Favorite" (setup); returns its id. */
    private int roadTrip() {
        // Favorite is inserted before Road Trip; the other tests use 1 as Favorite's playlist id.
        db().insertPlayList("Favorite");
        db().insertPlayList("Road Trip");
        return db().getPlayListId("Road Trip");
    }

    /** Puts a song into the library and into playlist pid (setup); returns its song id. */
    private int inPlaylist(int pid, String title) {
        // Each song is 185000 ms long, which matches the stored duration string "03:05". The
        // playlist row stores the library id, the title, the path /sdcard/Music/<title>.mp3 and
        // ".mp3".
        int id = Device.addSong(title, "The Harbours", "Coastline", 185000);
        db().insertSongs(id, 1, pid, title, "Coastline", "The Harbours",
                "/sdcard/Music/" + title + ".mp3", "03:05", ".mp3", null);
        return id;
    }

    /** From the app's start: playlists tab, tap the named playlist, open what it starts. */
    private FavouriteActivity openPlaylist(String name) {
        // Started with ACTION_MAIN, as from a launcher; tab 3 is the playlists tab.
        PlayerLibraryMainActivity main = Robolectric.buildActivity(PlayerLibraryMainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Device.settle();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(3));
        Device.settle();
        ListView lists = (ListView) main.findViewById(R.id.lvPlaylist);
        // Lays out the rows so getChildAt returns views for performItemClick.
        shadowOf(lists).populateItems();
        for (int i = 0; i < lists.getCount(); i++) {
            // Every playlist whose name matches is clicked; rows are read as PlaylistListData from
            // the adapter.
            if (name.equals(((PlaylistListData) lists.getItemAtPosition(i)).getName())) {
                lists.performItemClick(lists.getChildAt(i), i, i);
            }
        }
        favController = Robolectric.buildActivity(FavouriteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Device.settle();
        return favController.get();
    }

    private AddSongActivity openAddSongs(FavouriteActivity fav) {
        // The menu_create_playlist item starts AddSongActivity, which is built here from that
        // intent.
        fav.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_playlist));
        AddSongActivity add = Robolectric.buildActivity(AddSongActivity.class,
                shadowOf(fav).getNextStartedActivity()).setup().get();
        Device.settle();
        // Lays out the offered rows so tests can click their select circles.
        shadowOf((ListView) add.findViewById(R.id.listview_add_songs)).populateItems();
        return add;
    }

    private NewPlayListActivity openNewPlayList() {
        // Opens Road Trip straight from an intent, as a caller would, without going through the
        // library.
        Intent intent = new Intent(app, NewPlayListActivity.class)
                .putExtra("playlist_id", db().getPlayListId("Road Trip"))
                .putExtra("playlist_name", "Road Trip");
        NewPlayListActivity screen = Robolectric.buildActivity(NewPlayListActivity.class, intent)
                .setup().get();
        Device.settle();
        return screen;
    }

    /** Opens row pos's panel and taps the action. */
    private void panel(Activity screen, int pos, int action) {
        ListView list = list(screen);
        // The liMore click opens the panel, and a relayout is needed before the action view inside
        // it can be found and clicked.
        list.getChildAt(pos).findViewById(R.id.liMore).performClick();
        shadowOf(list).populateItems();
        list.getChildAt(pos).findViewById(action).performClick();
        Device.settle();
    }

    private static void longPress(ListView list, int pos) {
        // Calls the long-click listener directly with the row's view, and passes pos as both
        // position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, pos);
    }

    /**
     * FavouriteActivity and NewPlayListActivity both keep their rows in listview_favourite;
     * populating first makes getChildAt usable.
     */
    private static ListView list(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview_favourite);
        shadowOf(list).populateItems();
        return list;
    }

    private static String titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Reads titles from the adapter's TrackListData items rather than from row views.
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((TrackListData) list.getItemAtPosition(i)).getTitle());
        }
        return titles.toString();
    }

    private static String selected(ListView list) {
        List<Boolean> flags = new ArrayList<Boolean>();
        for (int i = 0; i < list.getCount(); i++) {
            // TrackListData.isVisible is read as a row's selected flag on the add screen.
            flags.add(((TrackListData) list.getItemAtPosition(i)).isVisible());
        }
        return flags.toString();
    }

    private static String text(View parent, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    private static String message(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), R.id.text_Delete_dialog);
    }

    private String libraryTitle(int id) {
        // Reads the title back from MediaStore by song id, to check what a rename wrote to the
        // library.
        Cursor c = app.getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, null);
        c.moveToFirst();
        String title = c.getString(0);
        c.close();
        return title;
    }

    /** True while the meter's animation callback is scheduled on its handler. */
    private static boolean running(VuMeterView meter) {
        Handler handler = meter.getHandler();
        // The meter's tick runnable is read by reflection and looked up among its handler's
        // pending callbacks.
        return handler.hasCallbacks((Runnable) ReflectionHelpers.getField(meter, "tick"));
    }
}
