/*
 * Drives the Listen tab through MainActivity, with media rows added through Host before launch so
 * the tab's query finds them. Tests tap list rows and the start, next and previous buttons. They
 * check the title view and ExistingFragment.mp, the static player that the fragment creates and
 * replaces. Other tests switch tabs to see each tab stop the other's player, and call Helper's
 * duration format and result filter directly.
 */
package com.alnora.free.myt.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnora.free.myt.music.Utiller.Helper;
import com.alnora.free.myt.music.activiteler.MainActivity;
import com.alnora.free.myt.music.domlar.BroadcastItem;
import com.alnora.free.myt.music.fragmentler.ExistingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The listen tab plays the phone's mp3 files; a tab switch stops the other player. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Of these six rows, the tests expect only three: the music mp3s with a positive duration. The
     * memo is not music, the ringtone is an ogg, and the broken file has duration 0.
     */
    private void addSongs() {
        Host.addMediaRow("Night Drive", "Dune Riders", "/sdcard/Music/night_drive.mp3", "night_drive.mp3", 242000, true);
        Host.addMediaRow("Harbour Lights", "Mira Sol", "/sdcard/Music/harbour_lights.mp3", "harbour_lights.mp3", 3725000, true);
        Host.addMediaRow("Morning Walk", "Kestrel", "/sdcard/Music/morning_walk.mp3", "morning_walk.mp3", 185000, true);
        Host.addMediaRow("Voice Memo", "Recorder", "/sdcard/Recordings/memo.mp3", "memo.mp3", 61000, false);
        Host.addMediaRow("Ringtone", "Phone", "/sdcard/Ringtones/bell.ogg", "bell.ogg", 4000, true);
        Host.addMediaRow("Broken", "Nobody", "/sdcard/Music/broken.mp3", "broken.mp3", 0, true);
    }

    /**
     * Tab 1 is Listen and tab 0 is Search.
     */
    private static MainActivity listen() {
        MainActivity activity = Host.launch();
        select(activity, 1);
        return activity;
    }

    private static void select(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Idles so the fragments react to the tab change before the test goes on.
        Host.idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theListenTabListsTheMusicMp3FilesWithTheirTimes() {
        addSongs();
        ListView list = listen().findViewById(R.id.existItemListView);

        // The three rows are expected in display-name order. 3725000 ms is 1 h 2 min 5 s, shown as
        // "1:2:05", with hours and minutes unpadded and seconds padded to two digits.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("harbour_lights.mp3", text(list.getChildAt(0), R.id.surnameTextView));
        assertEquals("1:2:05", text(list.getChildAt(0), R.id.timeImageView));
        assertEquals("morning_walk.mp3", text(list.getChildAt(1), R.id.surnameTextView));
        assertEquals("Kestrel", text(list.getChildAt(1), R.id.nameTextView));
        assertEquals("3:05", text(list.getChildAt(1), R.id.timeImageView));
        // 242000 ms is 4 min 2 s, for night_drive in the third row.
        assertEquals("4:02", text(list.getChildAt(2), R.id.timeImageView));
    }

    @Test
    public void noFilesShowTheNoItemView() {
        MainActivity activity = listen();
        // With no rows at all, the empty view shows and the list is GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noItemLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.existItemListView).getVisibility());
    }

    @Test
    public void aTappedFilePlaysPausesResumesAndMovesOn() {
        addSongs();
        MainActivity activity = listen();
        ListView list = activity.findViewById(R.id.existItemListView);
        TextView name = activity.findViewById(R.id.currentItemNameTextView);

        // Tapping a row that is not playing only selects it: the name shows, but no player exists
        // until start is pressed.
        list.getChildAt(1).performClick();
        assertEquals("morning_walk.mp3", name.getText().toString());
        assertNull(ExistingFragment.mp);
        activity.findViewById(R.id.startImageView).performClick();
        assertTrue(ExistingFragment.mp.isPlaying());
        // Tapping the playing row pauses it, and a second tap resumes the same player.
        list.getChildAt(1).performClick();
        assertFalse(ExistingFragment.mp.isPlaying());
        list.getChildAt(1).performClick();
        assertTrue(ExistingFragment.mp.isPlaying());

        // Starting from morning_walk at index 1, next goes to night_drive at 2, and next again
        // wraps to harbour_lights at 0. Previous from 0 wraps back to 2.
        activity.findViewById(R.id.nextImageView).performClick();
        activity.findViewById(R.id.nextImageView).performClick();
        assertEquals("harbour_lights.mp3", name.getText().toString());
        activity.findViewById(R.id.previousImageView).performClick();
        assertEquals("night_drive.mp3", name.getText().toString());
        assertTrue(ExistingFragment.mp.isPlaying());
    }

    @Test
    public void withNothingPlayingADragSeeksNothingAndNextPlaysTheNextFile() {
        addSongs();
        MainActivity activity = listen();
        ListView list = activity.findViewById(R.id.existItemListView);
        list.getChildAt(0).performClick();
        assertNull(ExistingFragment.mp);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // onKeyDown returns true and nothing fails, even though there is no player to seek.
        assertTrue(seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        // Next from row 0 selects row 1 and starts a new player for it.
        activity.findViewById(R.id.nextImageView).performClick();
        assertEquals("morning_walk.mp3", ((TextView) activity.findViewById(R.id.currentItemNameTextView)).getText().toString());
        assertTrue(ExistingFragment.mp.isPlaying());
    }

    @Test
    public void aFileLeftPausedOnAnotherTabGivesWayToAFreshPlayer() {
        addSongs();
        MainActivity activity = listen();
        // Start plays row 0, the default selection, so tapping row 0 then pauses that player.
        activity.findViewById(R.id.startImageView).performClick();
        MediaPlayer paused = ExistingFragment.mp;
        ((ListView) activity.findViewById(R.id.existItemListView)).getChildAt(0).performClick();
        assertFalse(paused.isPlaying());

        // After a round trip to Search and back, the next start must release the paused player,
        // leaving it in END, and play a new one.
        select(activity, 0);
        select(activity, 1);
        activity.findViewById(R.id.startImageView).performClick();
        assertTrue(ExistingFragment.mp.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
    }

    @Test
    public void enteringListenStopsTheSearchStreamAndLeavingItStopsTheLocalPlayer() throws Exception {
        addSongs();
        // No tab is selected here, so Search is the active tab when the query runs.
        MainActivity activity = Host.launch();
        Host.search(activity, "rock");
        activity.findViewById(R.id.startImageViewSearch).performClick();
        MediaPlayer stream = MainActivity.mpSearch;
        assertTrue(stream.isPlaying());

        // Selecting Listen stops the search stream held in MainActivity.mpSearch.
        select(activity, 1);
        assertFalse(stream.isPlaying());

        activity.findViewById(R.id.startImageView).performClick();
        MediaPlayer local = ExistingFragment.mp;
        assertTrue(local.isPlaying());
        // Going back to Search stops the local player, while the search results list stays filled.
        select(activity, 0);
        assertFalse(local.isPlaying());
        // The search tab keeps its results.
        assertEquals(10, ((ListView) activity.findViewById(R.id.getItemListView)).getAdapter().getCount());
    }

    @Test
    public void convertDurationShowsMinutesAndSecondsAndHoursFromOneHourUp() {
        // 185000 ms is 3 min 5 s, which is under an hour, so no hour field is shown.
        assertEquals("3:05", Helper.convertDuration(185000));
        assertEquals("1:2:05", Helper.convertDuration(3725000));
    }

    @Test
    public void removeExistingDropsResultsThatALocalFileNameHolds() {
        addSongs();
        List<BroadcastItem> results = new ArrayList<>();
        // morning_walk and night_drive match local files, which are named with ".mp3" added, so
        // only Salt Road is expected to survive the filter.
        for (String title : new String[]{"morning_walk", "Salt Road", "night_drive"}) {
            BroadcastItem item = new BroadcastItem();
            item.setItemSurname(title);
            results.add(item);
        }
        List<BroadcastItem> kept = Helper.removeExisting(RuntimeEnvironment.getApplication(), results);
        assertEquals(1, kept.size());
        assertEquals("Salt Road", kept.get(0).getItemSurname());
    }
}
