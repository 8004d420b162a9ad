// Stand-in for StartApp's interstitial (see StartAppSDK): a served ad is blank and shows as a
// full-screen dialog; a back press shows the loaded ad, as StartApp's exit ad does.
package com.startapp.android.publish.adsCommon;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd {

    private final Context context;
    private boolean loaded;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public static void disableSplash() {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = StartAppSDK.fill;
            }
        });
    }

    public boolean showAd() {
        if (!loaded) return false;
        loaded = false;
        new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).show();
        return true;
    }

    public void onBackPressed() {
        showAd();
    }
}
