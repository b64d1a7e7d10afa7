package it.mirko.sh_ort.core;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;

import app.ads.AdManager;
import app.filter.SettingsStore;

/**
 * Application entry point that forces MODE_NIGHT_NO, then sets up settings and, where available,
 * the ad SDK.
 */
public class ShApp extends Application {
    public static NativeAd nativeAd;
    public SettingsStore settingsStore;

    @Override
    public void onCreate() {
        // sets the default night mode to MODE_NIGHT_NO and re-applies it to every live delegate
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate();
        settingsStore = new SettingsStore(this);
        if (AdManager.isInstalledFromStore(this)) {
            // The error mode is set before initialize so it applies during SDK startup.
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
            AudienceNetworkAds.initialize(this);

            AdSettings.setDebugBuild(false);
        }
    }
}
