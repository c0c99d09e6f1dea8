/*
 * Checks the shared helpers directly, with no screen driving them. It covers the
 * millisecond-to-clock and progress conversions in Ultils, the parcel round trip and id-based
 * equality of TrackListData, and the AppManager singleton finishing the activities registered with
 * it.
 */
package com.ralbeza.amxaudioplayer;

import android.app.Activity;
import android.content.Intent;

import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.util.AppManager;
import com.ralbeza.amxaudioplayer.util.Ultils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the shared classes add: time and progress conversions, songs, open screens. */
@RunWith(RobolectricTestRunner.class)
public class SongModelAndTimeTest {

    @Test
    public void timeAndProgressConversions() {
        // 999 ms is under one second, so the seconds are truncated, not rounded, giving 0:00.
        assertEquals("0:00", Ultils.Timer(999));
        assertEquals("1:05", Ultils.Timer(65000));
        // 3,700,000 ms is 3,700 s, or 61 minutes and 40 seconds; minutes are not carried into an
        // hours field.
        assertEquals("61:40", Ultils.Timer(3700000));
        assertEquals(25, Ultils.getProgressPercentage(30000, 120000));
        assertEquals(100, Ultils.getProgressPercentage(120000, 120000));
        // A zero total must give 0 instead of dividing by zero.
        assertEquals(0, Ultils.getProgressPercentage(5000, 0));
        // This is the inverse of the percentage: 25% of 120,000 ms is 30,000 ms.
        assertEquals(30000, Ultils.progressToTimer(25, 120000));
        // Large tracks do not overflow on the way back to milliseconds.
        assertEquals(2147483600 / 2, Ultils.progressToTimer(50, 2147483600));
    }

    @Test
    public void songListSurvivesAnIntentAndSongsAreEqualById() {
        TrackListData song = new TrackListData(7, 3, "Title", "Artist", "Album",
                "/sdcard/Music/a.mp3", "03:05", ".mp3", "content://media/external/audio/albumart/3");
        song.setSelected(true);
        ArrayList<TrackListData> list = new ArrayList<TrackListData>();
        list.add(song);
        Intent intent = new Intent().putParcelableArrayListExtra("songListData", list);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // Writing the whole Intent to a Parcel and reading it back sends the extra through real
        // parceling instead of handing over the same objects.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The extras bundle needs this class loader to recreate TrackListData objects when the
        // list is read.
        copy.setExtrasClassLoader(TrackListData.class.getClassLoader());
        TrackListData back = copy.<TrackListData>getParcelableArrayListExtra("songListData").get(0);
        assertEquals(7, back.getSong_id());
        assertEquals(3, back.getAlbum_id());
        assertEquals("Title|Artist|Album|/sdcard/Music/a.mp3|03:05|.mp3|content://media/external/audio/albumart/3",
                back.getTitle() + "|" + back.getArtist() + "|" + back.getAlbum() + "|" + back.getPath()
                        + "|" + back.getDuration() + "|" + back.getExtension() + "|" + back.getAlbumArt());

        // Only the song id, 7, matches here; the title and album id differ. The songs must still
        // be equal with equal hash codes, so equality rests on the id alone, and changing just the
        // id to 8 below breaks it.
        TrackListData sameSong = new TrackListData(7, 0, "Other", null, null, null, null, null, null);
        assertEquals(song, sameSong);
        assertEquals(song.hashCode(), sameSong.hashCode());
        assertFalse(song.equals(new TrackListData(8, 3, "Title", "Artist", "Album",
                "/sdcard/Music/a.mp3", "03:05", ".mp3", null)));
        // ArrayList.remove matches by equals, so a different object with the same id removes the
        // stored song.
        assertTrue(list.remove(sameSong));
    }

    @Test
    public void appManagerFinishesEveryOpenScreenOnce() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        AppManager manager = AppManager.getInstance();
        manager.addActivity(first);
        manager.addActivity(second);
        // Finishing one registered activity must leave the other open.
        manager.finishActivity(first);
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
        // finishAllActivity must still reach the activity that remains registered.
        manager.finishAllActivity();
        assertTrue(second.isFinishing());
    }
}
