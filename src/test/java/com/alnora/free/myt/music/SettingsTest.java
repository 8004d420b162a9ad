/*
 * Checks how the app's config moves from the database's config node into the "appPref" preferences
 * and ConfManager. Each test may swap the database tree with database() or seed earlier values
 * with stored(), then calls Host.launch() and reads the preferences. The seeded freq of 10 never
 * matches the database's 45, so freq shows whether a fetch happened.
 */
package com.alnora.free.myt.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnora.free.myt.music.Utiller.ConfManager;
import com.alnora.free.myt.music.Utiller.Helper;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The settings come from the database's config node, then once a day while released. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Fixed when the class loads, and compared as a plain string with the stored
     * lastConfRequestTime.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    private static final String YESTERDAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L));

    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("appPref", Context.MODE_PRIVATE);
        // Default tree with all four keys; a test that needs another tree calls database again
        // before launching.
        database("{\"config\": {\"freq\": \"45\", \"ads\": \"true\", \"button\": \"false\", \"released\": \"true\"}}");
    }

    /**
     * The property is JVM-wide, so the last call before Host.launch decides which tree is read.
     */
    private static void database(String json) throws Exception {
        File file = File.createTempFile("database", ".json");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.getPath());
    }

    /**
     * commit is synchronous, so the seeded values are in place before the launch reads them.
     */
    private void stored(String released, String button, String requestTime) {
        settings.edit().putString("freq", "10").putString("ads", "false").putString("button", button)
                .putString("released", released).putString("lastConfRequestTime", requestTime).commit();
    }

    @Test
    public void aFirstLaunchFetchesAndStoresTheConfig() {
        Host.launch();
        assertEquals("45", settings.getString("freq", null));
        assertEquals("true", settings.getString("ads", null));
        assertEquals("false", settings.getString("button", null));
        assertEquals("true", settings.getString("released", null));
        assertEquals(TODAY, settings.getString("lastConfRequestTime", null));
        assertEquals("45", ConfManager.getAdsFrequency());
        assertEquals("true", ConfManager.getAdsStatus());
        assertEquals("false", ConfManager.getButtonStatus());
        assertEquals("true", ConfManager.getIsRelease());
    }

    @Test
    public void aStoredUnreleasedConfigIsNotFetched() {
        // Even a day-old stored config is kept when it is not released, so freq stays 10.
        stored("false", "false", YESTERDAY);
        Host.launch();
        assertEquals("10", settings.getString("freq", null));
        assertEquals("10", ConfManager.getAdsFrequency());
    }

    @Test
    public void aReleasedConfigWithoutTheButtonIsFetchedOnceADay() {
        // Yesterday's date lets a released config be fetched: 45 replaces 10, and the date becomes
        // TODAY.
        stored("true", "false", YESTERDAY);
        Host.launch();
        assertEquals("45", settings.getString("freq", null));
        assertEquals(TODAY, settings.getString("lastConfRequestTime", null));

        // Once stamped today, the same config must not be fetched again.
        stored("true", "false", TODAY);
        Host.launch();
        assertEquals("10", settings.getString("freq", null));
    }

    @Test
    public void aConfigThatLacksAKeyStoresNothing() throws Exception {
        // Without button nothing is written, neither freq nor the request time.
        database("{\"config\": {\"freq\": \"45\", \"ads\": \"true\", \"released\": \"true\"}}");
        Host.launch();
        assertFalse(settings.contains("freq"));
        assertFalse(settings.contains("lastConfRequestTime"));
    }

    @Test
    public void areEqualTellsWhetherATimeIsPastADate() {
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // A minute before now counts as past, a minute after does not, and unparsable text gives
        // false.
        assertTrue(Helper.areEqual(format.format(new Date(now - 60000)), now));
        assertFalse(Helper.areEqual(format.format(new Date(now + 60000)), now));
        assertFalse(Helper.areEqual("yesterday", now));
    }
}
