// Stand-in for Google Mobile Ads' banner (see MobileAds): a plain grey View that a blank ad
// leaves empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements MobileAds.AdListenerSource {

    private AdListener adListener;

    /**
     * Layout attributes such as ads:adSize and ads:adUnitId are ignored here.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener listener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answer(null, this);
    }
}
