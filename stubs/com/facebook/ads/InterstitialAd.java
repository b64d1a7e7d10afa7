/* Plain stand-in for the ad network (Audience Network); no ads are fetched. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial whose load answers once, on the main thread, unless destroyed first: an error
 * when it has no placement id, else loaded.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * Unlike Audience Network, which requests an ad over the network and can report failures such
     * as no fill, this stub fetches nothing and reports loaded for any non-null placement id.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && placementId == null) {
                    listener.onError(InterstitialAd.this, new AdError("no placement id"));
                } else if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
