// Stand-in for StartApp's banner (see StartAppSDK): a plain brown View of a banner's height, as
// no ad is served.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Banner extends View {
    public Banner(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xA1, 0x88, 0x7F));
    }

    /** A banner's height, 50dp, whatever room the parent offers. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }
}
