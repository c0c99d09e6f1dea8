/*
 * Robolectric tests that drive the player screen the way a user reaches it. library() installs the
 * Device fake and adds songs of 10000 ms each, tapSong() plays a library row, and
 * openFromBottomBar() clicks the library's bottom title and builds playerMainActivity from the
 * intent that click started. These helpers must run in that order, and they fill the library,
 * player and screen fields that the tests share. Each test clicks, swipes or advances the main
 * looper with idle(), then reads results from the service's media player through now(), modes(),
 * text() and icon(). Device.settle() follows each step that posts work, so its effects land before
 * the assertions.
 */
package com.ralbeza.amxaudioplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.util.CircularSeekBar;
import com.ralbeza.amxaudioplayer.util.PlayerPref;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player screen, opened from the library's bottom bar as a user does. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * The library activity the player is opened from; sideMenuEntries replaces it with one rebuilt
     * from the home intent.
     */
    private Activity library;
    private Activity player;
    /**
     * Kept so a test can drive the player's lifecycle, as
     * closingThePlayerStopsItsLoopAndPendingSwipe does with pause, stop and destroy.
     */
    private ActivityController<playerMainActivity> screen;

    @Test
    public void opensOnAListAndIndexAndPlaysIt() {
        // Row -1 skips tapSong, so nothing plays before the player opens; the player itself starts
        // Song0, and its intent carries from_service false.
        open(3, -1);
        assertFalse(player.getIntent().getBooleanExtra("from_service", true));
        assertEquals("STARTED Song0", now());
        assertEquals("Song0", text(R.id.text_song_title));
    }

    @Test
    public void opensFromTheServiceOnItsSongAndModes() {
        library(3);
        tapSong(2);
        // Repeat is set on the service and 3000 ms pass before the player opens. The test then
        // checks that the screen shows the service's song, keeps an elapsed time of at least 3000
        // ms and shows the repeat1 icon.
        Device.service.setRepeat(true);
        idle(3000);
        openFromBottomBar();
        assertTrue(player.getIntent().getBooleanExtra("from_service", false));
        assertEquals("Song2", text(R.id.text_song_title));
        assertEquals("STARTED Song2", now());
        assertTrue(Device.service.getElapsedTime() >= 3000);
        assertEquals(R.drawable.repeat1, icon(R.id.btnRepeat));
    }

    @Test
    public void playPauseNextAndPrevious() {
        open(3, 0);
        click(R.id.btnPlayandPause);
        assertEquals("PAUSED Song0", now());
        assertEquals(R.drawable.play1, icon(R.id.btnPlayandPause));
        click(R.id.btnPlayandPause);
        assertEquals("STARTED Song0", now());
        assertEquals(R.drawable.pause1, icon(R.id.btnPlayandPause));
        // Next switches song only after a delay, so the 1100 ms idle lets that delay pass before
        // Song1 is checked.
        click(R.id.btnNext);
        idle(1100);
        assertEquals("STARTED Song1", now());
        // From Song1 the two presses end on Song2, so Previous wraps past Song0 to the last of the
        // three songs.
        click(R.id.btnPrev);
        click(R.id.btnPrev);
        idle(1100);
        assertEquals("STARTED Song2", now());
    }

    @Test
    public void repeatAndShuffleExcludeEachOther() {
        open(3, 0);
        // Turning either mode on turns the other off, and turning repeat off again leaves both
        // off. The icons follow the modes: the repeat drawable shows when repeat is off, and
        // shuffleclose shows when shuffle is off.
        click(R.id.btnRepeat);
        assertEquals("repeat true shuffle false", modes());
        click(R.id.btnShuffle);
        assertEquals("repeat false shuffle true", modes());
        assertEquals(R.drawable.repeat, icon(R.id.btnRepeat));
        assertEquals(R.drawable.shuffle, icon(R.id.btnShuffle));
        click(R.id.btnRepeat);
        assertEquals("repeat true shuffle false", modes());
        assertEquals(R.drawable.shuffleclose, icon(R.id.btnShuffle));
        click(R.id.btnRepeat);
        assertEquals("repeat false shuffle false", modes());
    }

    @Test
    public void ringShowsProgressAndDragSeeks() {
        open(3, 0);
        // Songs are 10000 ms long, so after 5050 ms the ring reads 50, half its range, and the
        // elapsed label reads 0:05.
        idle(5050);
        CircularSeekBar ring = (CircularSeekBar) player.findViewById(R.id.picker);
        assertEquals(50, ring.getProgress());
        assertEquals("0:05", text(R.id.txtElapsedTime));
        // A drag from the top to the ring's right side, a quarter of the way round.
        long time = SystemClock.uptimeMillis();
        // The drag starts at the top centre (width/2, 0) and ends at (width, height/2). That
        // quarter turn sets progress 25, which the service turns into a seek to 2500 ms, 25% of
        // 10000.
        ring.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, ring.getWidth() / 2f, 0, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, ring.getWidth(), ring.getHeight() / 2f, 0));
        assertEquals(25, ring.getProgress());
        // Settling lets the seek reach the service before its elapsed time is read.
        Device.settle();
        assertEquals(2500, Device.service.getElapsedTime());
        // The elapsed label changes only on the screen's next refresh, so 150 ms pass before it
        // reads 0:02.
        idle(150);
        assertEquals("0:02", text(R.id.txtElapsedTime));
    }

    @Test
    public void titleFollowsTheSong() {
        open(3, 1);
        assertEquals("Song1", text(R.id.text_song_title));
        // 10000 ms is one whole song, so Song1 ends and the service moves on to Song2; the title
        // must follow without any click.
        idle(10000);
        assertEquals("STARTED Song2", now());
        assertEquals("Song2", text(R.id.text_song_title));
    }

    @Test
    public void swipePlaysTheNeighbourAfterTheDelay() {
        open(3, 0);
        // With three songs, both neighbour covers beside the centre one have images.
        assertNotNull(((ImageView) player.findViewById(R.id.ivLeft)).getDrawable());
        assertNotNull(((ImageView) player.findViewById(R.id.ivRight)).getDrawable());
        View covers = player.findViewById(R.id.rlRoot);
        // A leftward swipe from x 300 to 50 plays the next song after a delay. 500 ms later Song0
        // is still playing, and after 1100 ms in all, Song1 has started.
        swipe(covers, 300, 50);
        idle(500);
        assertEquals("STARTED Song0", now());
        idle(600);
        assertEquals("STARTED Song1", now());
        // Two rightward swipes go back from Song1 to Song0 and then wrap round to Song2.
        swipe(covers, 50, 300);
        swipe(covers, 50, 300);
        idle(1100);
        assertEquals("STARTED Song2", now());
    }

    @Test
    public void withTwoSongsTheCoverFlips() {
        // With only two songs the centre cover flips: the back view starts hidden, and after the
        // swipe it shows while the front view is hidden.
        open(2, 0);
        View front = player.findViewById(R.id.ivCenter);
        View back = player.findViewById(R.id.ivCenterBack);
        assertEquals(View.INVISIBLE, back.getVisibility());
        swipe(player.findViewById(R.id.rlRoot), 300, 50);
        idle(1100);
        assertEquals(View.INVISIBLE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("STARTED Song1", now());
    }

    @Test
    public void closingThePlayerStopsItsLoopAndPendingSwipe() {
        open(3, 0);
        // The swipe's delayed song change is still pending at 500 ms when the activity is
        // destroyed. After 2000 ms more, Song0 must still play and the elapsed label must not have
        // moved, so both the delayed change and the refresh loop were cancelled.
        swipe(player.findViewById(R.id.rlRoot), 300, 50);
        idle(500);
        screen.pause().stop().destroy();
        String elapsed = text(R.id.txtElapsedTime);
        idle(2000);
        assertEquals("STARTED Song0", now());
        assertEquals(elapsed, text(R.id.txtElapsedTime));
    }

    @Test
    public void sideMenuEntries() {
        open(3, 0);
        // Row 0 goes home: it finishes the player, and its intent rebuilds the library, which then
        // reopens the player for the remaining rows.
        Intent home = menuEntry(0);
        assertTrue(player.isFinishing());
        library = Robolectric.buildActivity(PlayerLibraryMainActivity.class, home).setup().get();
        openFromBottomBar();
        assertEquals(Intent.ACTION_CHOOSER, menuEntry(1).getAction());
        assertEquals("market", menuEntry(2).getData().getScheme());
        assertEquals("/store/apps/developer", menuEntry(3).getData().getPath());
        assertEquals(StreamingActivity.class.getName(), menuEntry(4).getComponent().getClassName());
        // Row 5 closes the app: after settling, both activities finish, the play flag in
        // PlayerPref is cleared and the media player is stopped.
        menuEntry(5);
        Device.settle();
        assertTrue(player.isFinishing() && library.isFinishing());
        assertFalse(new PlayerPref(player).isPlay());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(Device.service.getMediaPlayer()).getState());
    }

    @Test
    public void equalizerItemOpensTheEqualizer() {
        open(3, 0);
        shadowOf(player).clickMenuItem(R.id.menu_equilizer);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(AudioFxActivity2.class.getName(), next.getComponent().getClassName());
        // The equalizer must get the service player's audio session id under "session"; -1 is only
        // the default read when the extra is missing.
        assertEquals(Device.service.getMediaPlayer().getAudioSessionId(), next.getIntExtra("session", -1));
    }

    /**
     * Installs a fresh Device fake, adds songs named Song0, Song1 and so on of 10000 ms each, and
     * builds the library activity; settling lets it load them.
     */
    private void library(int songs) {
        Device.install();
        for (int i = 0; i < songs; i++) {
            Device.addSong("Song" + i, "Artist", "Album", 10000);
        }
        library = Robolectric.buildActivity(PlayerLibraryMainActivity.class).setup().get();
        Device.settle();
    }

    /** Taps a row of the library's Songs tab, which plays it. */
    private void tapSong(int row) {
        // A row view is built from the adapter and clicked at position row, with the row number
        // also used as its id.
        GridView grid = (GridView) library.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
        Device.settle();
    }

    private void openFromBottomBar() {
        // Settling first lets pending work from earlier steps run before the bottom title is
        // clicked.
        Device.settle();
        library.findViewById(R.id.bottom_title).performClick();
        // The click only records the started intent, so the player is built from that intent, and
        // setup() takes it to resumed.
        screen = Robolectric.buildActivity(playerMainActivity.class, shadowOf(library).getNextStartedActivity()).setup();
        player = screen.get();
        Device.settle();
    }

    /** Opens the player from the library's bottom bar, after playing a row unless row is -1. */
    private void open(int songs, int row) {
        library(songs);
        if (row >= 0) {
            tapSong(row);
        }
        openFromBottomBar();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
    }

    private static void swipe(View view, float fromX, float toX) {
        // Sends a down at fromX and an up at toX 300 ms later, both at y 50; toX below fromX is a
        // leftward swipe, and the reverse is rightward.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    /** One tap on the menu button opens the side menu; a row hides it with its overlay. */
    private Intent menuEntry(int row) {
        shadowOf(player).clickMenuItem(R.id.menu_nav);
        ListView menu = (ListView) player.findViewById(R.id.lvMenu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The row is clicked by position only, with no view; afterwards the transparent overlay
        // must be gone.
        menu.performItemClick(null, row, row);
        assertEquals(View.GONE, player.findViewById(R.id.liTransparentPlayer).getVisibility());
        return shadowOf(player).getNextStartedActivity();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs each message that falls due, then
        // settles the Device fake so service work catches up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Device.settle();
    }

    /** What the service's media player does, e.g. "STARTED Song1". */
    private static String now() {
        ShadowMediaPlayer shadow = shadowOf(Device.service.getMediaPlayer());
        // Only Song0 to Song2 are matched, which covers the at most three songs the tests add; for
        // any other source only the state is returned.
        for (int i = 0; i < 3; i++) {
            if (DataSource.toDataSource("/sdcard/Music/Song" + i + ".mp3").equals(shadow.getDataSource())) {
                return shadow.getState() + " Song" + i;
            }
        }
        return shadow.getState().toString();
    }

    private static String modes() {
        return "repeat " + Device.service.getRepeat() + " shuffle " + Device.service.getShuffle();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // The resource id the button's current drawable was created from, so icons compare as
        // R.drawable values.
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
