/*
 * Keeps one AdMob interstitial per process, held in a static field behind a lazily created
 * singleton, and shows it on request. The constructor starts loading an ad. showAdmobIntersititial
 * shows the ad at once if it is loaded; otherwise it requests another load. In both cases it
 * installs a listener that shows the ad when a load finishes and records the show time through
 * Helper.saveAdTime. Failed loads and exceptions while showing hand over to
 * Helper.showStartAppInterstitial, which applies the same time gate before trying StartApp.
 */
package com.alnora.free.myt.music.Utiller;

import android.content.Context;
import android.util.Log;

import com.alnora.free.myt.music.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitialManager
{
    /**
     * Static, so the ad object outlives any one manager, and each constructor call replaces it.
     */
    static InterstitialAd admobInterstitialAd;
    private static AdmobInterstitialManager adManager = null;
    private static final String TAG="AdmInterstitialManager";

    public AdmobInterstitialManager(Context context)
    {
        admobInterstitialAd=new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_full_screen));
        // The listed devices are marked as test devices so they receive test ads instead of live
        // ones.
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(context.getString(R.string.deviceID))
                .build();
        admobInterstitialAd.loadAd(interstitialRequest);
    }

    /**
     * Synchronized so concurrent first calls create one manager; the ad is built with the first
     * caller's context, and later contexts are not used here.
     */
    synchronized public static AdmobInterstitialManager getInstance(Context context)
    {
        if(adManager == null)
        {
            adManager = new AdmobInterstitialManager(context);
        }
        return adManager;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException("Not Support");
    }

    public void showAdmobIntersititial(final Context context){

        try {
            // A ready ad is shown immediately and its time saved; otherwise a new load starts, and
            // the listener below reacts when it ends.
            if (admobInterstitialAd.isLoaded()) {
                admobInterstitialAd.show();
                Helper.saveAdTime(context, String.valueOf(System.currentTimeMillis()));
            } else {
                AdRequest interstitialRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice(context.getString(R.string.deviceID))
                        .build();
                admobInterstitialAd.loadAd(interstitialRequest);
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
            // The listener is replaced on every call, so callbacks use the context from the latest
            // call.
            admobInterstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded(){
                try {
                    if (admobInterstitialAd.isLoaded()) {
                        admobInterstitialAd.show();
                        Helper.saveAdTime(context, String.valueOf(System.currentTimeMillis()));
                    } else {
                        AdRequest interstitialRequest = new AdRequest.Builder()
                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                .addTestDevice(context.getString(R.string.deviceID))
                                .build();
                        admobInterstitialAd.loadAd(interstitialRequest);
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }catch (Exception e){
                    // Any exception while showing falls back to the StartApp interstitial, subject
                    // to Helper's time gate.
                    Helper.showStartAppInterstitial(context);
                }

                    Log.e(TAG,String.valueOf(System.currentTimeMillis()));
            }

                @Override
                public void onAdFailedToLoad(int reason) {
                    // The failure reason is ignored, and every failed load tries StartApp instead.
                    Helper.showStartAppInterstitial(context);
                }

                @Override
                public void onAdClosed(){

            }

                @Override
                public void onAdLeftApplication(){
            }

                @Override
                public void onAdOpened(){
            }
                });
        }catch(IllegalStateException e){
            // Only IllegalStateException is caught here; it is logged and no fallback ad is tried.
            Log.e(TAG, e.getMessage());
        }
    }
}
