/* Plain stand-in for the ad network (Audience Network); no ads are fetched. */
package com.facebook.ads;

/** Accepts the settings calls; they change nothing here. */
public class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE,
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }

    public static void setDebugBuild(boolean debugBuild) {
    }
}
