/*
 * Wraps one StartApp interstitial in a lazily created singleton whose constructor starts loading
 * it. showStartAppIntersititial shows the ad and records the time through Helper.saveAdTime, which
 * the Helper show methods use to space ads apart. onBackPressed forwards the back key to the ad.
 */
package com.alnora.free.myt.music.Utiller;

import android.content.Context;

import com.startapp.android.publish.adsCommon.StartAppAd;

public class StartAppInterstitialManager {
    static StartAppAd startAppAd;
    private static StartAppInterstitialManager adManager = null;

    public StartAppInterstitialManager(Context context) {
        startAppAd = new StartAppAd(context);
        startAppAd.loadAd();
    }

    /**
     * The ad is built with the first caller's context, and contexts from later calls are not used
     * here.
     */
    synchronized public static StartAppInterstitialManager getInstance(Context context) {
        if (adManager == null) {
            adManager = new StartAppInterstitialManager(context);
        }
        return adManager;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Not Support");
    }

        public void showStartAppIntersititial(Context context) {

                startAppAd.showAd();
                Helper.saveAdTime(context, String.valueOf(System.currentTimeMillis()));
        }

        public void onBackPressed() {
                startAppAd.onBackPressed();
        }
}
