package it.mirko.sh_ort.core;

import android.app.Application;

import b.b.c.j;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;

import app.link.shortener.ads.AdManager;
import app.link.shortener.settings.SettingsStore;

import java.lang.ref.WeakReference;

/**
 * Application entry point that forces night mode 1, then sets up settings and, where available,
 * the ad SDK.
 */
public class ShApp extends Application {
    public static NativeAd nativeAd;
    public SettingsStore component;

    @Override
    public void onCreate() {
        // previousMode is never read afterwards.
        int previousMode = j.b_4;
        // sets the default night mode to 1 and re-applies it to every live delegate
        if (j.b_4 != 1) {
            j.b_4 = 1;
            // Each live delegate is re-applied under the lock. Entries whose delegate has already
            // been collected are skipped.
            synchronized (j.d) {
                for (WeakReference<j> reference : j.c_4) {
                    j delegate = reference.get();
                    if (delegate != null) {
                        delegate.d();
                    }
                }
            }
        }
        super.onCreate();
        component = new SettingsStore(this);
        if (AdManager.isAvailable(this)) {
            // The error mode is set before initialize so it applies during SDK startup.
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
            AudienceNetworkAds.initialize(this);

            AdSettings.setDebugBuild(false);
        }
    }
}
