// Stand-in for the StartApp SDK, an ad service that is not rebuilt here. There is no ad server:
// every load is answered on the main thread, after the call returns, with no ad, unless a run or
// test sets fill, when a blank ad is served.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    /** The one switch: true serves a blank ad to every load. */
    public static boolean fill;

    /**
     * Does nothing; appId and returnAds are ignored.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
