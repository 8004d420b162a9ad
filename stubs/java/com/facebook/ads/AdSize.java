// Stand-in for Facebook Audience Network's AdSize (see AdSettings).
package com.facebook.ads;

public enum AdSize {
    /**
     * Only this size, where the real AdSize also has others such as BANNER_HEIGHT_90.
     */
    BANNER_HEIGHT_50
}
