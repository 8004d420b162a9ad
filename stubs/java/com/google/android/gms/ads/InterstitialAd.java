// Stand-in for Google Mobile Ads' interstitial (see MobileAds): a served ad is blank and shows
// as a full-screen dialog.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;

public class InterstitialAd implements MobileAds.AdListenerSource {

    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener listener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answer(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        }, this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Closing the dialog never calls onAdClosed, which the real interstitial sends when its ad is
     * dismissed.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).show();
            if (adListener != null) adListener.onAdOpened();
        }
    }
}
