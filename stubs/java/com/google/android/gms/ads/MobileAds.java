// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt here. There is no ad
// server: every load is answered on the main thread, after the call returns and a short round
// trip, with a no-fill error, unless a run or test sets fill, when a blank ad is served.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    /** The one switch: true serves a blank ad to every load. */
    public static boolean fill;

    static final long ROUND_TRIP_MILLIS = 100;

    /**
     * Does nothing here; the real call starts the Mobile Ads SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }

    /** Answers a load: onAdLoaded when fill is set, else onAdFailedToLoad(no fill). */
    static void answer(final Runnable loaded, final AdListenerSource source) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.listener();
                if (fill) {
                    if (loaded != null) loaded.run();
                    if (listener != null) listener.onAdLoaded();
                } else if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        }, ROUND_TRIP_MILLIS);
    }

    /** The listener is read when the answer comes, as it may be set after the load. */
    interface AdListenerSource {
        AdListener listener();
    }
}
