/*
 * Checks when the app shows interstitials and banners, either by calling Helper and the
 * interstitial managers directly or by launching MainActivity through Host. Each test starts from
 * Host.setUp, which clears the app's statics and sets every network's fill flag to false, so a
 * test turns on only the fills it needs. A shown interstitial is detected as the latest
 * Robolectric dialog. The last ad time is read back from the app's shared preferences.
 */
package com.alnora.free.myt.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.free.myt.music.Utiller.ConfManager;
import com.alnora.free.myt.music.Utiller.FacebookInterstitialManager;
import com.alnora.free.myt.music.Utiller.Helper;
import com.alnora.free.myt.music.Utiller.StartAppInterstitialManager;
import com.alnora.free.myt.music.activiteler.MainActivity;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Interstitials and banners, through the ad networks' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        // Host.setUp must come first, because it clears the static ad managers and the fill flags
        // that an earlier test in this process may have left set.
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** Settings as stored by an earlier launch, not fetched again. */
    private void storedAds(String ads) {
        // Writes the settings into the "appPref" file: freq "0", unlike the "30" the gap test
        // writes, with button and released both "false". commit writes synchronously, so the
        // values are stored before the next call.
        app.getSharedPreferences("appPref", Context.MODE_PRIVATE).edit().putString("freq", "0")
                .putString("ads", ads).putString("button", "false").putString("released", "false").commit();
    }

    private String adTime() {
        // Falls back to "0" when no time is stored, which is the same value the first test saves
        // to clear the time.
        return app.getSharedPreferences(app.getString(R.string.prefName), Context.MODE_PRIVATE).getString("time", "0");
    }

    private static boolean adShown() {
        // The null check comes first because no dialog may have been created yet; a dialog that
        // exists but was dismissed does not count as shown.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void aFacebookNoFillFallsToAdMobAndAnAdMobNoFillToStartApp() {
        ConfManager.setAdsStatus("true");
        // Only AdMob fills here, yet the call that starts with Facebook still ends in a shown
        // dialog, and an ad time is saved.
        MobileAds.fill = true;
        Helper.showFacebookInterstitial(app);
        Host.idle();
        assertTrue(adShown());
        assertNotEquals("0", adTime());

        // Clearing the saved time stops the gap from holding back the next call. With no network
        // filling, no dialog opens, but a time is still saved.
        Helper.saveAdTime(app, "0");
        MobileAds.fill = false;
        // reset drops the earlier dialog, so getLatestDialog stays null unless a new one opens.
        ShadowDialog.reset();
        Helper.showFacebookInterstitial(app);
        Host.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotEquals("0", adTime());
    }

    @Test
    public void noInterstitialShowsWithinTheGapOrWithAdsOff() {
        AdSettings.fill = true;
        ConfManager.setAdsStatus("true");
        // A gap of 30 together with a last ad time of now keeps even the Facebook fill from
        // showing.
        app.getSharedPreferences("appPref", Context.MODE_PRIVATE).edit().putString("freq", "30").commit();
        Helper.saveAdTime(app, String.valueOf(System.currentTimeMillis()));
        Helper.showFacebookInterstitial(app);
        Host.idle();
        assertNull(ShadowDialog.getLatestDialog());

        ConfManager.setAdsStatus("false");
        // With ads off, the manager shows nothing even when it is called on its own rather than
        // through Helper.
        FacebookInterstitialManager.getInstance().showFacebookIntersititial(app);
        Host.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFacebookInterstitialShowsTenSecondsAfterLaunch() {
        storedAds("true");
        AdSettings.fill = true;
        Host.launch();
        // Right after launch nothing is shown; the dialog appears only once the main looper has
        // run ten seconds of delayed work.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(adShown());
    }

    @Test
    public void aBackPressReachesStartAppOnlyWithAdsOn() {
        StartAppSDK.fill = true;
        storedAds("false");
        // The manager is created and the looper idled before launch, so the back press finds it
        // already set up.
        StartAppInterstitialManager.getInstance(app);
        Host.idle();
        Host.launch().onBackPressed();
        Host.idle();
        assertNull(ShadowDialog.getLatestDialog());

        // No reset runs between the two launches, so the stored ads setting is the only thing that
        // changes.
        storedAds("true");
        Host.launch().onBackPressed();
        Host.idle();
        assertTrue(adShown());
    }

    /**
     * Expects exactly two pages in the container. On each page it checks the visibility of the
     * Facebook banner container, the AdMob view and the StartApp layout. A visible StartApp layout
     * must hold exactly one Banner, and any other state must not.
     */
    private static void assertBanners(MainActivity activity, int facebook, int adMob, int startApp) {
        ViewGroup pages = activity.findViewById(R.id.container);
        assertEquals(2, pages.getChildCount());
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            assertEquals(facebook, page.findViewById(R.id.banner_container).getVisibility());
            assertEquals(adMob, page.findViewById(R.id.adView).getVisibility());
            ViewGroup mainLayout = page.findViewById(R.id.mainLayout);
            assertEquals(startApp, mainLayout.getVisibility());
            assertEquals(startApp == View.VISIBLE, mainLayout.getChildCount() == 1 && mainLayout.getChildAt(0) instanceof Banner);
        }
    }

    @Test
    public void adsOffHideEveryBanner() {
        storedAds("false");
        // With ads off all three banners are GONE, and the StartApp layout does not hold a lone
        // Banner.
        assertBanners(Host.launch(), View.GONE, View.GONE, View.GONE);
    }

    @Test
    public void withoutFillBothBannersHideAndAStartAppBannerShows() {
        storedAds("true");
        // Ads are on but setUp left every fill flag false, so the Facebook and AdMob banners end
        // up GONE and only the StartApp banner shows.
        assertBanners(Host.launch(), View.GONE, View.GONE, View.VISIBLE);
    }
}
