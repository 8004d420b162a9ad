// Stand-in for Facebook Audience Network's interstitial (see AdSettings): a served ad is blank
// and shows as a full-screen dialog.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;

public class InterstitialAd implements Ad {

    private final Context context;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener listener() {
        return adListener;
    }

    public void loadAd() {
        AdSettings.answer(this, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Closing the dialog never calls onInterstitialDismissed, which the real interstitial sends
     * when its ad closes.
     */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).show();
        if (adListener != null) adListener.onInterstitialDisplayed(this);
        return true;
    }
}
