/*
 * Robolectric tests drive the equalizer screen the way a user reaches it: each test adds two
 * songs, starts the first from the library grid, opens the player and taps its equalizer menu
 * item, then follows each started intent into a fully set-up activity. A shadow equalizer answers
 * parameter reads with five bands, a -1500..1500 mB range and two presets, and it writes a
 * preset's band levels when that preset is set. Assertions read band levels from whatever
 * equalizer the bound service holds at that moment, so they still work after the service switches
 * to a new equalizer for the next song. Device.install runs before each test, and Device.settle
 * follows each navigation step.
 */
package com.ralbeza.amxaudioplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.util.CircularSeekBarFX;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Optional;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The equalizer screen, opened from the player screen after a song was started from the library:
 * band sliders, presets, dials, menus and back, read on the service's equalizer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerScreenTest.DeviceEqualizer.class)
public class EqualizerScreenTest {

    /** The device's equalizer: five bands of -1500..1500 mB and two presets that set band levels. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Preset names in index order; the preset count reported to the screen is this array's
         * length, so the spinner's trailing Custom entry is not one of these.
         */
        static final String[] NAMES = {"Normal", "Rock"};
        /**
         * Band levels in mB, indexed [preset][band]; setting a preset copies its row into the five
         * bands.
         */
        static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -100, 300, 500}};
        /**
         * Centre frequencies in milliHertz, as Equalizer reports them; the screen's labels show
         * them divided by 1000, so 3600000 becomes 3600 Hz.
         */
        static final int[] FREQS = {60000, 230000, 910000, 3600000, 14000000};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            // The key holds the parameter id as its first int and, for a band or preset query, the
            // index as a second int at byte 4; duplicate() leaves the caller's buffer position and
            // byte order alone.
            ByteBuffer k = key.duplicate().order(ByteOrder.nativeOrder());
            ByteBuffer v = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
            switch (k.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE: v.putShort((short) -1500).putShort((short) 1500); break;
                case Equalizer.PARAM_CENTER_FREQ: v.putInt(FREQS[k.getInt(4)]); break;
                case Equalizer.PARAM_BAND_LEVEL: case Equalizer.PARAM_CURRENT_PRESET: v.putShort((short) 0); break;
                case Equalizer.PARAM_GET_NUM_OF_PRESETS: v.putShort((short) NAMES.length); break;
                case Equalizer.PARAM_GET_PRESET_NAME: v.put(NAMES[k.getInt(4)].getBytes()).put((byte) 0); break;
                // Parameters not handled above fall back to the stock shadow's defaults.
                default: return super.getDefaultParameter(key);
            }
            // flip then slice make the returned buffer start at 0 and end after the bytes written,
            // not at the 32-byte capacity; a preset name includes its terminating zero byte.
            v.flip();
            return Optional.of(v.slice());
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
            // Only a preset change gets extra handling; every other parameter goes straight to the
            // stock shadow.
            if (p.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
                // The preset index must be 0 or 1, or the LEVELS lookup below throws.
                short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
                for (int band = 0; band < 5; band++) {
                    // Each band key is 8 bytes (band-level id, then band index) with a 2-byte
                    // level, the layout getBandLevel reads back.
                    byte[] key = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder())
                            .putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array();
                    byte[] level = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder())
                            .putShort(LEVELS[preset][band]).array();
                    super.native_setParameter(8, key, 2, level);
                }
            }
            // The preset itself is still stored after its bands, so getCurrentPreset reports it:
            // setting 1 leaves the bands at 500, 300, -100, 300, 500 and the preset at 1.
            return super.native_setParameter(psize, param, vsize, value);
        }
    }

    @Before
    public void setUp() {
        Device.install();
    }

    @Test
    public void eachBandHasASliderLabelledWithItsCentreFrequency() {
        // Each child of the band row is a column whose second child is the frequency label; its
        // slider's id is the band index.
        LinearLayout bands = (LinearLayout) openEqualizer().findViewById(R.id.linearLayoutEqual);
        String[] labels = {"60 Hz", "230 Hz", "910 Hz", "3600 Hz", "14000 Hz"};
        assertEquals(5, bands.getChildCount());
        for (int i = 0; i < 5; i++) {
            ViewGroup column = (ViewGroup) bands.getChildAt(i);
            assertEquals(labels[i], ((TextView) column.getChildAt(1)).getText().toString());
            // A max of 3000 spans the full -1500..1500 mB range, so slider progress is the level
            // plus 1500.
            assertEquals(3000, ((SeekBar) column.findViewById(i)).getMax());
        }
    }

    @Test
    public void presetAppliesShowsLocksAndReturnsWithTheNextSong() {
        AudioFxActivity2 fx = openEqualizer();
        Spinner presets = (Spinner) fx.findViewById(R.id.spinner);
        // Two device presets, then Custom.
        assertEquals(3, presets.getCount());
        assertEquals("Rock", presets.getItemAtPosition(1));
        assertEquals("Custom", presets.getItemAtPosition(2));
        select(fx, 1);
        Equalizer eq = Device.service.getmEqualizer();
        assertEquals(1, eq.getCurrentPreset());
        assertArrayEquals(DeviceEqualizer.LEVELS[1], levels());
        for (int i = 0; i < 5; i++) {
            // Rock's band 2 at -100 mB shows as progress 1400; while a preset is chosen, its
            // levels are shown but every slider is disabled.
            assertEquals(DeviceEqualizer.LEVELS[1][i] + 1500, slider(fx, i).getProgress());
            assertFalse(slider(fx, i).isEnabled());
        }
        // Once the first song ends, the service holds a new Equalizer instance, yet the chosen
        // preset and its levels carry over to it.
        finishSong();
        assertNotSame(eq, Device.service.getmEqualizer());
        assertEquals(1, Device.service.getmEqualizer().getCurrentPreset());
        assertArrayEquals(DeviceEqualizer.LEVELS[1], levels());
        // Choosing Custom unlocks all five sliders.
        select(fx, 2);
        for (int i = 0; i < 5; i++) {
            assertTrue(slider(fx, i).isEnabled());
        }
    }

    @Test
    public void bandSliderSetsItsOwnBandAndIsKeptForTheNextSong() {
        AudioFxActivity2 fx = openEqualizer();
        // Custom is chosen so the sliders are enabled.
        select(fx, 2);
        slider(fx, 1).setProgress(2000);
        slider(fx, 3).setProgress(1000);
        // Progress 2000 gives 500 mB and 1000 gives -500 mB; bands 0 and 4 keep Normal's 300 and
        // band 2 stays at 0.
        assertArrayEquals(new short[]{300, 500, 0, -500, 300}, levels());
        finishSong();
        assertArrayEquals(new short[]{300, 500, 0, -500, 300}, levels());
        // The screen follows the service's new equalizer.
        slider(fx, 2).setProgress(1800);
        // 1800 - 1500 = 300 mB lands on the new equalizer's band 2.
        assertArrayEquals(new short[]{300, 500, 300, -500, 300}, levels());
    }

    @Test
    public void customChoiceAndLevelsAreShownOnReopening() {
        AudioFxActivity2 fx = openEqualizer();
        select(fx, 2);
        slider(fx, 1).setProgress(2000);
        // The reopened screen is built from the intent the player's menu starts, so the Custom
        // choice and slider level must be restored on reopening.
        fx.onBackPressed();
        playerMainActivity player = follow(fx, playerMainActivity.class);
        shadowOf(player).clickMenuItem(R.id.menu_equilizer);
        fx = follow(player, AudioFxActivity2.class);
        assertEquals(2, ((Spinner) fx.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertTrue(slider(fx, 1).isEnabled());
        assertEquals(2000, slider(fx, 1).getProgress());
        // Only band 1 differs from Normal, so reopening did not re-apply a preset.
        assertArrayEquals(new short[]{300, 500, 0, 0, 300}, levels());
    }

    @Test
    public void bassDialSetsLowestBandAndVolumeDialSetsMusicVolume() {
        AudioFxActivity2 fx = openEqualizer();
        // A touch at the dial's left: three quarters of a turn of its 50 steps of 60 mB.
        touch(fx.findViewById(R.id.bassSetting), 0, 0.5f);
        // 0.75 × 50 = 37.5 becomes step 38, and -1500 + 38 × 60 = 780 mB; only band 0 changes.
        assertArrayEquals(new short[]{780, 0, 0, 0, 300}, levels());
        AudioManager audio = (AudioManager) fx.getSystemService(Context.AUDIO_SERVICE);
        CircularSeekBarFX volume = (CircularSeekBarFX) fx.findViewById(R.id.volumeCircularSeekBar);
        // A touch at the right edge is a quarter turn, so the music stream goes to a quarter of
        // its maximum, rounded.
        touch(volume, 1, 0.5f);
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4f),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void bassDialShowsTheLowestBandsLevel() {
        AudioFxActivity2 fx = openEqualizer();
        CircularSeekBarFX bass = (CircularSeekBarFX) fx.findViewById(R.id.bassSetting);
        // One step per 60 mB above -1500: Normal's 300 is step 30, Rock's 500 step 33.
        assertEquals(30, bass.getProgress());
        select(fx, 1);
        // Rock's 500 mB gives (500 + 1500) / 60 = 33.3, shown as step 33.
        assertEquals(33, bass.getProgress());
        select(fx, 2);
        slider(fx, 0).setProgress(2400);
        // Progress 2400 is 900 mB, and (900 + 1500) / 60 = 40.
        assertEquals(40, bass.getProgress());
    }

    @Test
    public void bassDialTurnedBeforeTheServiceConnectsChangesNothing() {
        Intent started = shadowOf(tapEqualizerInPlayer()).getNextStartedActivity();
        // Only create has run, so the screen is not yet connected to the service when the dial is
        // touched.
        ActivityController<AudioFxActivity2> fx = Robolectric.buildActivity(AudioFxActivity2.class, started).create();
        // Binding is answered later, on the main looper.
        touch(fx.get().findViewById(R.id.bassSetting), 0, 0.5f);
        fx.start().resume().visible();
        Device.settle();
        // The early touch was dropped: the levels stay at Normal even after the service connects.
        assertArrayEquals(DeviceEqualizer.LEVELS[0], levels());
    }

    @Test
    public void leavingTheScreenReleasesItsServiceBinding() {
        Intent started = shadowOf(tapEqualizerInPlayer()).getNextStartedActivity();
        ActivityController<AudioFxActivity2> fx = Robolectric.buildActivity(AudioFxActivity2.class, started).setup();
        Device.settle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Counted once the screen's own binding is in place, so a drop of one shows that leaving
        // the screen removes that binding.
        int bound = app.getBoundServiceConnections().size();
        fx.get().onBackPressed();
        fx.pause().stop().destroy();
        assertEquals(bound - 1, app.getBoundServiceConnections().size());
    }

    @Test
    public void menusAndBackReturnToThePlayerOnTheServicesList() {
        AudioFxActivity2 fx = openEqualizer();
        Menu menu = new RoboMenu(fx);
        fx.onCreateOptionsMenu(menu);
        // The equalizer screen hides the create-playlist action.
        assertFalse(menu.findItem(R.id.menu_create_playlist).isVisible());
        shadowOf(fx).clickMenuItem(R.id.menu_nav);
        ListView nav = (ListView) fx.findViewById(R.id.lvMenu);
        assertEquals(View.VISIBLE, nav.getVisibility());
        // The navigation list has seven entries; entry 5 opens the streaming screen and hides the
        // overlay behind the list.
        assertEquals(7, nav.getCount());
        shadowOf(nav).performItemClick(5);
        assertEquals(StreamingActivity.class.getName(),
                shadowOf(fx).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, fx.findViewById(R.id.liTransparentback).getVisibility());
        // The list opens again after an entry was chosen.
        shadowOf(fx).clickMenuItem(R.id.menu_nav);
        assertEquals(View.VISIBLE, nav.getVisibility());
        fx.onBackPressed();
        Intent back = shadowOf(fx).getNextStartedActivity();
        assertTrue(fx.isFinishing());
        // Back hands the player the service's own song list and track index, marked with
        // from_service.
        assertTrue(back.getBooleanExtra("from_service", false));
        assertEquals(Device.service.getTrackIndex(), back.getIntExtra("index", -1));
        ArrayList<TrackListData> list = back.getParcelableArrayListExtra("songListData");
        assertEquals(2, list.size());
        assertEquals("Night Drive", list.get(1).getTitle());
    }

    private static void select(AudioFxActivity2 fx, int preset) {
        ((Spinner) fx.findViewById(R.id.spinner)).setSelection(preset);
        // Spinner selection callbacks run on the main looper, so it is idled before any level is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SeekBar slider(AudioFxActivity2 fx, int band) {
        // Sliders are looked up by band index as their id, searched only within the band row.
        return (SeekBar) fx.findViewById(R.id.linearLayoutEqual).findViewById(band);
    }

    private static short[] levels() {
        short[] levels = new short[5];
        for (short i = 0; i < 5; i++) {
            // The service's equalizer is fetched on each read, so levels taken after a song change
            // come from the new instance.
            levels[i] = Device.service.getmEqualizer().getBandLevel(i);
        }
        return levels;
    }

    /** Touches a dial at a point given as fractions of its width and height. */
    private static void touch(View dial, float x, float y) {
        // Fractions become pixels: (0, 0.5) is the left edge at mid-height.
        x *= dial.getWidth();
        y *= dial.getHeight();
        // A down and an up at one point make a tap with no drag between them.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the playing song (the first, 185 s) run to its end, so the service starts the next. */
    private static void finishSong() {
        // Idling exactly the first song's 185000 ms lets its completion fire before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(185000));
        Device.settle();
    }

    private AudioFxActivity2 openEqualizer() {
        return follow(tapEqualizerInPlayer(), AudioFxActivity2.class);
    }

    private playerMainActivity tapEqualizerInPlayer() {
        // Songs are added before the library starts so that its grid lists both; index 0 is the
        // 185 s song that finishSong waits out.
        Device.addSong("Morning Light", "The Harbours", "Coastline", 185000);
        Device.addSong("Night Drive", "Neon Streets", "City Loops", 242000);
        PlayerLibraryMainActivity main = Robolectric.buildActivity(PlayerLibraryMainActivity.class,
                launchIntent()).setup().get();
        Device.settle();
        GridView songs = (GridView) main.findViewById(R.id.gridView);
        // Clicking grid position 0 starts the first song, Morning Light.
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        Device.settle();
        // The bottom title opens the player screen.
        main.findViewById(R.id.bottom_title).performClick();
        playerMainActivity player = follow(main, playerMainActivity.class);
        shadowOf(player).clickMenuItem(R.id.menu_equilizer);
        // The player's next started intent is the equalizer screen's, left for the caller to
        // follow.
        return player;
    }

    private static Intent launchIntent() {
        // The app starts as a launcher would start it, from its package's launch intent.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // The test fails if navigation went to any screen other than the expected one.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible before
        // Device.settle runs.
        T next = Robolectric.buildActivity(type, started).setup().get();
        Device.settle();
        return next;
    }
}
