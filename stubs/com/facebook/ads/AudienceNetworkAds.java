/* Plain stand-in for the ad network (Audience Network); no ads are fetched. */
package com.facebook.ads;

import android.content.Context;

/** Accepts the start call; there is no network to start. */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
