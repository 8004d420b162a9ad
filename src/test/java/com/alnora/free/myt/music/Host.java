/*
 * Puts the app into a known world before each run. setUp clears the app's static state and the
 * fill flags, points the app's base address at the local music site, registers sound durations
 * with the shadow player, and installs the media index provider. launch then builds MainActivity
 * and answers its permission request. Tests add media rows, search and idle the main looper
 * through these helpers. The site is built once per process and kept in a static, while everything
 * else is reset on every setUp, so setUp must run before launch or before adding any media row.
 */
package com.alnora.free.myt.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.alnora.free.myt.music.Utiller.AdmobInterstitialManager;
import com.alnora.free.myt.music.Utiller.ConfManager;
import com.alnora.free.myt.music.Utiller.Constants;
import com.alnora.free.myt.music.Utiller.FacebookInterstitialManager;
import com.alnora.free.myt.music.Utiller.StartAppInterstitialManager;
import com.alnora.free.myt.music.activiteler.MainActivity;
import com.alnora.free.myt.music.domlar.CurrentItem;
import com.alnora.free.myt.music.fragmentler.ExistingFragment;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.MediaIndexProvider;
import stubs.MusicSite;

/**
 * What the start and the tests give the app, as a phone and the outside world would: the music
 * site stand-in, the media index stand-in, each source's duration for the MediaPlayer, and the
 * permissions a user grants.
 */
public final class Host {

    /**
     * Built on the first setUp and reused afterwards; tests read its baseUrl to change where
     * searches go.
     */
    public static MusicSite site;

    /** Sets the stand-ins up for a new run of the app in this process. */
    public static void setUp() throws Exception {
        // Statics are cleared first, so nothing from an earlier run, such as a live player or an
        // ad manager, carries into this one.
        resetStatics();
        if (site == null) site = new MusicSite(Paths.get("stubs/data/catalogue.tsv"));
        Constants.BroadcastBaseUrl = site.baseUrl();
        // ShadowMediaPlayer needs media info for each data source it is given, so every site sound
        // gets its duration registered.
        for (Map.Entry<String, Integer> sound : site.soundDurations().entrySet()) {
            addMediaInfo(sound.getKey(), sound.getValue());
        }
        // Registered under the "media" authority that MediaStore URIs use, so the app's media
        // queries reach this provider.
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
    }

    /** One row of the phone's media index; a playable file also gets its duration. */
    public static void addMediaRow(String title, String artist, String path, String displayName, int duration, boolean music) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, displayName);
        row.put(MediaStore.Audio.Media.DURATION, duration);
        row.put(MediaStore.Audio.Media.IS_MUSIC, music ? 1 : 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // Only a positive duration registers media info; a row with 0 is indexed but gets none.
        if (duration > 0) addMediaInfo(path, duration);
    }

    /** The rows of a media file: title, artist, path, display name, duration, is_music (tab separated). */
    public static void addMediaRows(String file) throws Exception {
        // Each line needs six tab-separated fields. A short line throws
        // ArrayIndexOutOfBoundsException and a non-numeric duration throws NumberFormatException.
        // is_music counts only when it is exactly "1".
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] row = line.split("\t");
            addMediaRow(row[0], row[1], row[2], row[3], Integer.parseInt(row[4]), "1".equals(row[5]));
        }
    }

    private static void addMediaInfo(String source, int duration) {
        // The second MediaInfo argument is the preparation delay, so 0 makes prepare complete at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /** Launches MainActivity as Android does and grants what it asks for, as a user would. */
    public static MainActivity launch() {
        // setup takes the activity through create, start, postCreate, resume and visible, as a
        // real launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This runs only when the activity asked for permissions. Each requested permission is
        // granted, plus READ_EXTERNAL_STORAGE, and the result is delivered with request code 1 and
        // every entry granted.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            Application application = RuntimeEnvironment.getApplication();
            shadowOf(application).grantPermissions(asked);
            shadowOf(application).grantPermissions(permission.READ_EXTERNAL_STORAGE);
            int[] granted = new int[asked.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(1, asked, granted);
        }
        // Runs the work posted during launch before any test looks at the screen.
        idle();
        return activity;
    }

    /** Submits a query in the toolbar's search box, as a user does, and waits for its toast. */
    public static void search(MainActivity activity, String query) throws InterruptedException {
        // Clearing toasts first makes the wait below end on this query's toast rather than an
        // earlier one.
        ShadowToast.reset();
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(((Toolbar) activity.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.action_search));
        searchView.setQuery(query, true);
        // The result comes back from a background thread, so a single idle may run too early.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
    }

    /** Runs what is due on the main thread, the stand-ins' answers among it. */
    public static void idle() {
        // 200 ms of looper time runs the tasks that are due now or within that window; anything
        // with a longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Idles until done holds, for work that a background thread hands to the main thread. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 100 rounds of a 50 ms sleep plus an idle, about five seconds, so
        // callers still assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The live threads that run a poller of owner's player, after a second for old ones to end. */
    public static int pollers(Class<?> owner) throws InterruptedException {
        // This sleep is real time, not looper time, so poller threads that were told to stop have
        // time to exit.
        Thread.sleep(1200);
        int count = 0;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // Counts only threads whose context class loader is the owner's, which leaves out
            // threads belonging to other loaders.
            if (thread.getKey().getContextClassLoader() != owner.getClassLoader()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                // A thread counts once if any of its frames is run in a nested or anonymous class
                // of owner, that is, a class whose name starts with owner's name followed by "$".
                if (frame.getClassName().startsWith(owner.getName() + "$") && frame.getMethodName().equals("run")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** The app keeps its state in statics; a new run starts from none, as a new process does. */
    private static void resetStatics() throws Exception {
        set(MainActivity.class, "mpSearch", null);
        set(MainActivity.class, "isPlaying", false);
        set(MainActivity.class, "isPause", false);
        set(MainActivity.class, "currentItemIndex", 0);
        set(ExistingFragment.class, "mp", null);
        set(ExistingFragment.class, "isPlaying", false);
        set(ExistingFragment.class, "isPause", false);
        set(ExistingFragment.class, "itemList", new ArrayList<>());
        // The current item and the four config values are cleared through their own setters rather
        // than by reflection.
        CurrentItem.setItem(null);
        ConfManager.setAdsFrequency(null);
        ConfManager.setAdsStatus(null);
        ConfManager.setButtonStatus(null);
        ConfManager.setIsRelease(null);
        set(FacebookInterstitialManager.class, "adManager", null);
        set(FacebookInterstitialManager.class, "facebookInterstitialAd", null);
        set(AdmobInterstitialManager.class, "adManager", null);
        set(StartAppInterstitialManager.class, "adManager", null);
        // All fill flags are turned off, so each test turns on only the networks it means to use.
        MobileAds.fill = false;
        AdSettings.fill = false;
        StartAppSDK.fill = false;
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, so a renamed field throws
        // NoSuchFieldException and fails setUp. A null instance works because every field set here
        // is static.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
