/* Plain stand-in for the ad network (Audience Network); no ads are fetched. */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
