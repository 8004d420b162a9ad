// Stand-in for Facebook Audience Network, an ad service that is not rebuilt here. There is no ad
// server: every load is answered on the main thread, after the call returns, with a no-fill
// error, unless a run or test sets fill, when a blank ad is served.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdSettings {

    /** The one switch: true serves a blank ad to every load. */
    public static boolean fill;

    /**
     * Does nothing here; Audience Network uses it to mark a device that gets test ads.
     */
    public static void addTestDevice(String deviceId) {
    }

    /** Answers a load of ad: onAdLoaded when fill is set, else onError(no fill). */
    static void answer(final Ad ad, final Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = ad.listener();
                if (fill) {
                    if (loaded != null) loaded.run();
                    if (listener != null) listener.onAdLoaded(ad);
                } else if (listener != null) {
                    listener.onError(ad, AdError.NO_FILL);
                }
            }
        });
    }
}
