/* Plain stand-in for the ad network (Audience Network); no ads are fetched. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Keeps the views it is registered with until unregisterView. */
public class NativeAd extends NativeAdBase {
    public View adView;
    public MediaView mediaView;
    public MediaView iconView;
    public final List<View> clickableViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Only keeps the views; Audience Network also tracks their clicks.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView,
                                           List<View> clickableViews) {
        this.adView = view;
        this.mediaView = mediaView;
        this.iconView = iconView;
        this.clickableViews.clear();
        this.clickableViews.addAll(clickableViews);
    }

    public void unregisterView() {
        adView = null;
        mediaView = null;
        iconView = null;
        clickableViews.clear();
    }
}
