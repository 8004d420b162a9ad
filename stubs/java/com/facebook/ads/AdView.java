// Stand-in for Facebook Audience Network's banner (see AdSettings): a plain blue-grey View of a
// banner's height that a blank ad leaves empty.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener adListener;

    /**
     * placementId and adSize are ignored; the height is always 50dp.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setBackgroundColor(Color.rgb(0x90, 0xA4, 0xAE));
    }

    /** A banner's height, 50dp, whatever room the parent offers. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener listener() {
        return adListener;
    }

    public void loadAd() {
        AdSettings.answer(this, null);
    }

    public void destroy() {
        adListener = null;
    }
}
