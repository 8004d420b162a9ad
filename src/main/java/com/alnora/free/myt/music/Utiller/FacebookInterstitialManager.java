/*
 * Shows a Facebook Audience Network interstitial through a lazily created singleton, gated by the
 * adsStatus setting in ConfManager. The ad object is a static field created on first use with the
 * caller's context. Each call starts a load when no ad is loaded and installs a listener that
 * shows the ad once loading completes and records the time with Helper.saveAdTime. Errors and show
 * failures fall back to Helper.showAdmobInterstitial, which can in turn fall back to StartApp,
 * giving a Facebook, AdMob, StartApp chain.
 */
package com.alnora.free.myt.music.Utiller;

import android.content.Context;
import android.util.Log;

import com.alnora.free.myt.music.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialManager
{
    static InterstitialAd facebookInterstitialAd;
    private static FacebookInterstitialManager adManager = null;
    private static final String TAG="FacInterstitialManager";

    synchronized public static FacebookInterstitialManager getInstance()
    {
        if(adManager == null)
        {
            adManager = new FacebookInterstitialManager();
        }
        return adManager;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException("Not Support");
    }

    public void showFacebookIntersititial(final Context context){
        ConfManager confManager=new ConfManager();
        // Boolean.valueOf returns true only for "true" ignoring case, so a null or any other
        // status skips ads entirely.
        if (Boolean.valueOf(confManager.getAdsStatus())) {

            try {

                // The ad is created once with the placement ID from resources and then reused
                // across calls and contexts.
                if (facebookInterstitialAd == null) {
                    AdSettings.addTestDevice(context.getString(R.string.deviceID));
                    facebookInterstitialAd = new InterstitialAd(context, context.getString(R.string.facebookInterstitialID));
                }

                if (!facebookInterstitialAd.isAdLoaded()) {
                    AdSettings.addTestDevice(context.getString(R.string.deviceID));
                    facebookInterstitialAd.loadAd();
                }

                // The listener is replaced on every call, so callbacks use the context from the
                // latest call.
                facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Any Facebook ad error moves on to AdMob, which applies Helper's time
                        // gate again.
                        Helper.showAdmobInterstitial(context);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            facebookInterstitialAd.show();
                            Helper.saveAdTime(context, String.valueOf(System.currentTimeMillis()));
                        } catch (Exception e) {
                            // If show throws, AdMob is tried instead; the saved time is not
                            // updated in that case.
                            Helper.showAdmobInterstitial(context);
                        }
                        Log.e(TAG, String.valueOf(System.currentTimeMillis()));
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
