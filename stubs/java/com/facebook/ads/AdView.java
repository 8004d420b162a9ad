// Stand-in for Facebook Audience Network's banner (see AdSettings): a plain View that a blank ad
// leaves empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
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
