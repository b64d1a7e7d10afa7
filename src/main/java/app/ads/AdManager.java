/*
 * Loads ads from the com.facebook.ads SDK for one activity and one placement id chosen by Space.
 * Interstitials load through loadInterstitialTask. Native ads load through loadNativeAd or
 * loadDetailNativeAd, which bind the loaded ad into a caller's ViewGroup, or hand it to host when
 * no container is given. The loaders and their retry runnables share the container, nativeAd and
 * interstitial fields and one handler, so a retry rebuilds against whatever container was stored
 * last. InterstitialListener reads and resets this class's fields to drive interstitial retries.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.button.MaterialButton;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdManager {

    /**
     * Counts loadNativeAd failures. It is set to 0 only in the constructor and raised only in that
     * loader's onError, so its limit counts failures across every call on this instance.
     */
    public int retryCount;
    /**
     * The one live interstitial; both loadInterstitialTask and InterstitialListener destroy and
     * null it before it is replaced.
     */
    public InterstitialAd interstitial;
    public Handler handler;
    public String placementId;
    public Activity activity;
    /**
     * Receives the native ad when container is null; onAdLoaded casts it to MainActivity, so any
     * other implementation throws ClassCastException there.
     */
    public AdHost host;
    /**
     * The container most recently given to a native loader. The retry runnables and onAdLoaded
     * read this field rather than the argument, so a null here routes the ad to host.
     */
    public ViewGroup container;
    /**
     * Replaced by every native load call; onAdLoaded renders whatever this field holds when the
     * callback runs.
     */
    public NativeAd nativeAd;

    /**
     * space picks the placement id used by both native loaders.
     */
    public AdManager(Activity activity, Space space) {
        // A null space throws NullPointerException at this switch; an enum constant with no case
        // here leaves placementId null.
        switch (space) {
            case SPACE_MAIN:
                Log.e("FBUtil", "configIds: SPACE_MAIN");
                placementId = "FB_PLACEMENT_ID_MAIN";
                break;
            case SPACE_DETAIL:
                Log.e("FBUtil", "configIds: SPACE_DETAIL");
                placementId = "FB_PLACEMENT_ID_DETAIL";
                break;
        }
        this.activity = activity;
        // The no-argument Handler binds to the calling thread's looper, so construction must
        // happen on a thread that has one, and every retry then runs on that thread.
        this.handler = new Handler();
        this.retryCount = 0;
    }

    /**
     * Compares the installer package the package manager reports for this app against the two
     * listed names; a null installer returns false.
     */
    public static boolean isInstalledFromStore(Context context) {
        List validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        String inst = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return inst != null && validInstallers.contains(inst);
    }

    public interface AdHost {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /**
     * Destroys any previous interstitial, then creates a fresh one for placementId and starts
     * loading it without showing it. InterstitialListener.onError posts this task again, so the
     * destroy step also clears out a failed instance.
     */
    public Runnable loadInterstitialTask = new Runnable() {
        @Override
        public void run() {
            if (interstitial != null) {
                interstitial.destroy();
                interstitial = null;
            }
            interstitial = new InterstitialAd(activity, placementId);
            InterstitialAd.InterstitialLoadAdConfig config =
                    interstitial.buildLoadAdConfig()
                            .withAdListener(new InterstitialListener(AdManager.this))
                            .build();
            interstitial.loadAd(config);
        }
    };

    /**
     * Loads a native ad and renders it into the main layout. Each failure posts retryNativeTask
     * one second later while retryCount <= 5; counting from 0 that allows six retries, and later
     * errors are dropped without logging.
     */
    public void loadNativeAd(ViewGroup container) {

        // Stored before loading so that retryNativeTask and onAdLoaded both see the same
        // container.
        this.container = container;
        nativeAd = new NativeAd(this.activity, this.placementId);
        NativeAdBase.NativeLoadAdConfig config = nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                if (retryCount <= 5) {
                    Log.e("FBUtil", "Native ad failed to load: " + adError.getErrorMessage());
                    // Cancelling any pending retry first means a burst of errors leaves one
                    // scheduled reload, not a queue of them.
                    handler.removeCallbacks(retryNativeTask);
                    handler.postDelayed(retryNativeTask, 1000);
                    retryCount++;
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("FBUtil", "Native ad is loaded and ready to be displayed!");
                ViewGroup container = AdManager.this.container;
                // With both container and host null, the ad loads but is placed nowhere.
                if (container == null) {
                    if (host != null)
                        ((MainActivity) host).onNativeAdLoaded(nativeAd);
                } else {
                    NativeAd loadedAd = nativeAd;

                    loadedAd.unregisterView();
                    NativeAdLayout adView = new NativeAdLayout(activity);
                    // The container is left holding only the new NativeAdLayout, so a repeated
                    // load replaces the previous ad instead of stacking a second one.
                    container.removeAllViews();
                    container.addView(adView);
                    // Inflated without attaching, then added by hand. The root of fb_native_layout
                    // is a LinearLayout, as in the list's ad row.
                    LinearLayout adLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.fb_native_layout, adView, false);
                    adView.addView(adLayout);

                    LinearLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
                    // The AdOptionsView is built against adView and becomes the only child of its
                    // slot, because the slot is cleared first, so a reload never shows two.
                    AdOptionsView adOptionsView = new AdOptionsView(activity, loadedAd, adView);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);
                    MediaView nativeAdIcon = adLayout.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adLayout.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
                    // This cast requires the layout's call-to-action view to be a MaterialButton;
                    // any other view type throws ClassCastException.
                    Button nativeAdCallToAction = (MaterialButton) adLayout.findViewById(R.id.native_ad_call_to_action);

                    nativeAdTitle.setText(loadedAd.getAdvertiserName());
                    nativeAdBody.setText(loadedAd.getAdBodyText());
                    nativeAdSocialContext.setText(loadedAd.getAdSocialContext());
                    nativeAdCallToAction.setVisibility(loadedAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(loadedAd.getAdCallToAction());
                    sponsoredLabel.setText(loadedAd.getSponsoredTranslation());

                    nativeAdMedia.setVisibility(View.VISIBLE);
                    // This overrides the hasCallToAction choice made above, so in this layout the
                    // button always ends GONE; the detail loader keeps that choice.
                    nativeAdCallToAction.setVisibility(View.GONE);

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    clickableViews.add(nativeAdSocialContext);
                    clickableViews.add(nativeAdBody);
                    clickableViews.add(sponsoredLabel);
                    clickableViews.add(nativeAdSocialContext);
                    // Adding container makes a tap anywhere inside it count as an ad click, not
                    // only a tap on the listed views.
                    clickableViews.add(container);

                    // Binds the ad to adLayout, lets the SDK fill nativeAdMedia and nativeAdIcon,
                    // and routes taps on clickableViews to the ad.
                    loadedAd.registerViewForInteraction(
                            adLayout,
                            nativeAdMedia,
                            nativeAdIcon,
                            clickableViews);

                    // Animates the view changes made above, starting from the window's root view.
                    TransitionManager.beginDelayedTransition((ViewGroup) AdManager.this.activity.getWindow().getDecorView());
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("FBUtil", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("FBUtil", "onLoggingImpression: Native");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("FBUtil", "Native ad finished downloading all assets.");
            }
        }).build();
        nativeAd.loadAd(config);
    }


    /**
     * Reloads into the stored container, so a retry that began with a null container also ends up
     * at host.
     */
    public Runnable retryNativeTask = new Runnable() {
        @Override
        public void run() {
            loadNativeAd(container);
        }
    };


    /**
     * Follows the same flow as loadNativeAd with three differences: it inflates
     * fb_native_layout_detail, it keeps the call-to-action visibility that hasCallToAction sets,
     * and it retries with no count limit and without touching retryCount.
     */
    public void loadDetailNativeAd(ViewGroup container) {

        this.container = container;
        nativeAd = new NativeAd(this.activity, this.placementId);
        NativeAdBase.NativeLoadAdConfig config = nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FBUtil", "Native ad failed to load: " + adError.getErrorMessage());
                // Retries every second for as long as loads keep failing; only removeCallbacks on
                // retryDetailTask stops them.
                handler.removeCallbacks(retryDetailTask);
                handler.postDelayed(retryDetailTask, 1000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("FBUtil", "Native ad is loaded and ready to be displayed!");
                ViewGroup container = AdManager.this.container;
                if (container == null) {
                    if (host != null)
                        ((MainActivity) host).onNativeAdLoaded(nativeAd);
                } else {
                    NativeAd loadedAd = nativeAd;

                    loadedAd.unregisterView();
                    NativeAdLayout adView = new NativeAdLayout(activity);
                    container.removeAllViews();
                    container.addView(adView);
                    // adView is passed as parent only for layout params and is not attached; the
                    // cast fails unless the detail layout's root is a FrameLayout.
                    FrameLayout adLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.fb_native_layout_detail, adView, false);
                    adView.addView(adLayout);

                    LinearLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
                    AdOptionsView adOptionsView = new AdOptionsView(activity, loadedAd, adView);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);
                    MediaView nativeAdIcon = adLayout.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adLayout.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = (MaterialButton) adLayout.findViewById(R.id.native_ad_call_to_action);

                    nativeAdTitle.setText(loadedAd.getAdvertiserName());
                    nativeAdBody.setText(loadedAd.getAdBodyText());
                    nativeAdSocialContext.setText(loadedAd.getAdSocialContext());
                    nativeAdCallToAction.setVisibility(loadedAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(loadedAd.getAdCallToAction());
                    sponsoredLabel.setText(loadedAd.getSponsoredTranslation());

                    nativeAdMedia.setVisibility(View.VISIBLE);

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    clickableViews.add(nativeAdSocialContext);
                    clickableViews.add(nativeAdBody);
                    clickableViews.add(sponsoredLabel);
                    clickableViews.add(nativeAdSocialContext);
                    clickableViews.add(container);

                    loadedAd.registerViewForInteraction(
                            adLayout,
                            nativeAdMedia,
                            nativeAdIcon,
                            clickableViews);

                    TransitionManager.beginDelayedTransition((ViewGroup) AdManager.this.activity.getWindow().getDecorView());
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("FBUtil", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("FBUtil", "onLoggingImpression: Native");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("FBUtil", "Native ad finished downloading all assets.");
            }
        }).build();
        nativeAd.loadAd(config);
    }

    /**
     * Counterpart of retryNativeTask for the detail layout; it reads the stored container when it
     * runs.
     */
    public Runnable retryDetailTask = new Runnable() {
        @Override
        public void run() {
            loadDetailNativeAd(container);
        }
    };

    public enum Space {
        SPACE_MAIN,
        SPACE_DETAIL,
    }
}
