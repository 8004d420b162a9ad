// Stand-in for Facebook Audience Network's Ad (see AdSettings).
package com.facebook.ads;

public interface Ad {
    /** The listener is read when the answer comes, as it may be set after the load. */
    AdListener listener();
}
