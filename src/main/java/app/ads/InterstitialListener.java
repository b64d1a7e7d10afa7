/*
 * Receives interstitial load callbacks for one AdManager and reads and changes that manager's
 * fields directly. Only onError acts: it destroys the owner's failed interstitial and schedules
 * loadInterstitialTask again one second later. Every other callback only logs.
 */
package app.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

public class InterstitialListener implements InterstitialAdListener {

    public final AdManager owner;

    public InterstitialListener(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Ad ad, AdError adError) {

        Log.e("FBUtil", "onInterstitialError: " + adError.getErrorMessage());
        if (owner.interstitial != null) {
            owner.interstitial.destroy();
            owner.interstitial = null;
        }

        // Removing the pending copy first keeps a single reload queued; there is no retry limit,
        // so a placement that keeps failing reloads every second.
        owner.handler.removeCallbacks(owner.loadInterstitialTask);
        owner.handler.postDelayed(owner.loadInterstitialTask, 1000);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.e("FBUtil", "onInterstitialLoaded: " + ad.getPlacementId());
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.e("FBUtil", "onAdClicked: ");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.e("FBUtil", "onLoggingImpression: Interstitial");

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.e("FBUtil", "onInterstitialDisplayed: ");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.e("FBUtil", "onInterstitialDismissed: ");
    }
}
