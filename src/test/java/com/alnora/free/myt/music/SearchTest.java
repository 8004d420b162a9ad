/*
 * Each test gets a freshly set-up host and a launched MainActivity, then searches the local music
 * site for "rock" and works on the resulting list, whose rows are read back from the adapter as
 * BroadcastItem. The search player is the static MainActivity.mpSearch, and its progress is polled
 * by a thread that Host.pollers counts. Looper time is advanced with idleFor to move the shadow
 * player forward, because ShadowMediaPlayer tracks playback against the main looper's clock.
 */
package com.alnora.free.myt.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnora.free.myt.music.Utiller.Constants;
import com.alnora.free.myt.music.activiteler.MainActivity;
import com.alnora.free.myt.music.domlar.BroadcastItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** Search, paging, streaming and downloading the music site's results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // A new activity for each test, launched after setUp has cleared the statics.
        activity = Host.launch();
    }

    private ListView list() {
        return activity.findViewById(R.id.getItemListView);
    }

    private BroadcastItem row(int position) {
        return (BroadcastItem) list().getAdapter().getItem(position);
    }

    @Test
    public void searchFillsTheListFromTheSite() throws Exception {
        Host.search(activity, "rock");

        // The first row should be The Rockets' Rock Around Midnight, shown as 3:05. Its listen and
        // download addresses end in /sound/0.mp3 and /download/0.mp3, using the row's index.
        assertEquals(activity.getString(R.string.search_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(10, list().getAdapter().getCount());
        assertEquals("The Rockets", row(0).getItemName());
        assertEquals("Rock Around Midnight", row(0).getItemSurname());
        assertEquals("3:05", row(0).getTime());
        assertTrue(row(0).getItemListenAdress().endsWith("/sound/0.mp3"));
        assertTrue(row(0).getItemDownloadAdress().endsWith("/download/0.mp3"));
        // A successful search shows the player strip and hides the empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.streamLayoutSearch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.noItemLayoutSearch).getVisibility());
    }

    @Test
    public void anEmptyPageOrAFailedFetchShowsTheNoItemView() throws Exception {
        // A query with no results gives the failure toast and shows the empty view.
        Host.search(activity, "nothing-like-this");
        assertEquals(activity.getString(R.string.search_unsuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noItemLayoutSearch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.streamLayoutSearch).getVisibility());

        Host.search(activity, "rock");
        // The first rock search fills the list. Pointing the base address at a path the site does
        // not serve then makes the second search fail while the filled list is still there.
        Constants.BroadcastBaseUrl = Host.site.baseUrl().replace("/search/", "/missing/");
        Host.search(activity, "rock");
        assertEquals(activity.getString(R.string.search_unsuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noItemLayoutSearch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.streamLayoutSearch).getVisibility());
        // The rows still shown are the list that a tap reads.
        list().getChildAt(1).performClick();
        // After the failed fetch, the tap on row 1 shows that row's title.
        assertEquals(row(1).getItemSurname(), text(R.id.currentItemNameTextViewSearch));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndADragAtTheTopThePreviousOne() throws Exception {
        Host.search(activity, "rock");
        ShadowToast.reset();
        // Scrolls 40 px at a time for up to 50 steps, stopping early once a toast shows that the
        // next page was requested.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            list().scrollListBy(40);
            Host.idle();
        }
        // The toast can come after a background fetch, so this waits for it.
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The second page of rock has two rows, and it replaces the first page rather than being
        // appended to it.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Last Rock Standing", row(1).getItemSurname());

        ShadowToast.reset();
        // A downward drag of 100 px that starts near the top of the list, with down, move and up
        // events at 0, 50 and 100 ms, asks for the previous page and brings back the ten rows of
        // page one.
        long time = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 20, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, 120, 0));
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(10, list().getAdapter().getCount());
        assertEquals("Rock Around Midnight", row(0).getItemSurname());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void aTappedRowPlaysPausesResumesAndMovesOn() throws Exception {
        Host.search(activity, "rock");
        list().getChildAt(0).performClick();
        // Selecting a row creates no player; start is what creates it.
        assertNull(MainActivity.mpSearch);
        click(R.id.startImageViewSearch);
        assertTrue(MainActivity.mpSearch.isPlaying());

        // A minute and five seconds in, a tap on the playing row pauses it there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        list().getChildAt(0).performClick();
        assertFalse(MainActivity.mpSearch.isPlaying());
        // The position labels are updated through the polling thread, so this waits for 1:05. The
        // total of 2:00 comes from the duration registered for this sound, not from the 3:05
        // listed in the row.
        Host.idleUntil(() -> text(R.id.startDurationTextViewSearch).equals("1:05"));
        assertEquals("1:05", text(R.id.startDurationTextViewSearch));
        assertEquals("2:00", text(R.id.stopDurationTextViewSearch));
        // A third tap resumes playback from where it paused.
        list().getChildAt(0).performClick();
        assertTrue(MainActivity.mpSearch.isPlaying());

        // At its end the next row plays, and the finished player is released.
        MediaPlayer first = MainActivity.mpSearch;
        // 121 s of looper time passes the 2:00 end even from 1:05, so completion fires, the next
        // row starts, and the first player reaches END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        Host.idleUntil(() -> text(R.id.currentItemNameTextViewSearch).equals(row(1).getItemSurname()));
        assertEquals(row(1).getItemSurname(), text(R.id.currentItemNameTextViewSearch));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // From row 1, previous goes to 0 and then wraps to the last row, 9; next from 9 wraps back
        // to 0.
        click(R.id.previousImageViewSearch);
        click(R.id.previousImageViewSearch);
        assertEquals(row(9).getItemSurname(), text(R.id.currentItemNameTextViewSearch));
        assertTrue(MainActivity.mpSearch.isPlaying());
        click(R.id.nextImageViewSearch);
        assertEquals(row(0).getItemSurname(), text(R.id.currentItemNameTextViewSearch));
    }

    @Test
    public void withNothingPlayingADragSeeksNothingAndNextPlaysTheNextRow() throws Exception {
        Host.search(activity, "rock");
        list().getChildAt(1).performClick();
        assertNull(MainActivity.mpSearch);
        SeekBar seekBar = activity.findViewById(R.id.seekBarSearch);
        // With no player, the seek bar still takes the key and nothing fails.
        assertTrue(seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        // Next from row 1 selects row 2 and starts a new player for it.
        click(R.id.nextImageViewSearch);
        assertEquals(row(2).getItemSurname(), text(R.id.currentItemNameTextViewSearch));
        assertTrue(MainActivity.mpSearch.isPlaying());
    }

    @Test
    public void aStreamThatFailsStaysStoppedAndIsNoLongerPolled() throws Exception {
        Host.search(activity, "rock");
        // An IOException registered for row 0's listen address makes setDataSource throw, so start
        // leaves a player that is not playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(row(0).getItemListenAdress()), new IOException("unreachable"));
        click(R.id.startImageViewSearch);
        assertFalse(MainActivity.mpSearch.isPlaying());
        // No polling thread of MainActivity is left running after the failure.
        assertEquals(0, Host.pollers(MainActivity.class));
        // Next moves to row 1, whose source has no exception registered, so it plays.
        click(R.id.nextImageViewSearch);
        assertTrue(MainActivity.mpSearch.isPlaying());
    }

    @Test
    public void oneThreadPollsTheStreamWhateverTheRowsPlayed() throws Exception {
        Host.search(activity, "rock");
        click(R.id.startImageViewSearch);
        click(R.id.nextImageViewSearch);
        list().getChildAt(2).performClick();
        // Start, next and a row tap each play a different source, yet only one polling thread is
        // left.
        assertEquals(1, Host.pollers(MainActivity.class));
    }

    @Test
    public void theDownloadIconEnqueuesTheFileUnlessItExistsOrLeadsOutside() throws Exception {
        // button "true" is set before the search, and the rows it produces then show the download
        // icon.
        activity.getSharedPreferences("appPref", Context.MODE_PRIVATE).edit().putString("button", "true").commit();
        // The expected target is Evren/<title>.mp3 under external storage. The folder is created
        // here so later files can be made in it.
        File file = new File(Environment.getExternalStorageDirectory(), "Evren/Rock Around Midnight.mp3");
        file.getParentFile().mkdirs();
        Host.search(activity, "rock");
        View get = list().getChildAt(0).findViewById(R.id.getItemImageView);
        assertEquals(View.VISIBLE, get.getVisibility());
        get.performClick();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // One request is enqueued, for the row's download address, titled with the row's title and
        // saved to that file, and the row is flagged as getting.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(row(0).getItemDownloadAdress(), request.getUri().toString());
        assertEquals("Rock Around Midnight", request.getTitle());
        assertEquals(file.getPath(), request.getDestination().getPath());
        assertTrue(row(0).isGetting());
        // A download that landed nothing can be asked for again.
        Host.search(activity, "rock");
        list().getChildAt(0).findViewById(R.id.getItemImageView).performClick();
        // Searching again rebuilds the rows, so the repeat tap on row 0 adds a second request.
        assertEquals(2, downloads.getRequestCount());

        // A file that is there already is not fetched again.
        assertTrue(new File(file.getParentFile(), row(1).getItemSurname() + ".mp3").createNewFile());
        list().getChildAt(1).findViewById(R.id.getItemImageView).performClick();
        // The "Exist" toast shows, and the request count below confirms that nothing new was
        // enqueued.
        assertEquals("Exist", ShadowToast.getTextOfLatestToast());
        // A title that leads outside Evren is refused.
        row(2).setItemSurname("../../outside");
        // The adapter's row object is changed in place, so the tap reads the new title. From
        // Evren, "../../outside" would resolve to beside external storage, not inside it.
        list().getChildAt(2).findViewById(R.id.getItemImageView).performClick();
        assertEquals(2, downloads.getRequestCount());
        // Still two requests, and no file was created outside external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "outside.mp3").exists());
    }
}
