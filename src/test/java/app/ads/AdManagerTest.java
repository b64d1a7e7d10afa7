/*
 * Checks ads with the app installed from the store: a native ad in the main list and on the detail
 * screen, and the interstitial loading. It also checks the path where the install is not from the
 * store, which shows a message and finishes the activity before any ad.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.activities.DetailScrollingActivity;
import it.mirko.sh_ort.activities.MainActivity;
import it.mirko.sh_ort.activities.MainScreen;
import it.mirko.sh_ort.api.model.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Ads on the main and detail screens, behind the store-install check. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private MainScreen screen;

    @After
    public void tearDown() {
        // The last test builds its activity directly and never sets screen.
        if (screen != null) screen.close();
    }

    @Test
    public void storeInstallShowsAdsInListAndDetail() throws Exception {
        screen = new MainScreen("anna.h5@example.org");
        MainActivity a = screen.launch();
        Response r = screen.store("a.example", "mine", 0, false, 1L);
        a.findViewById(R.id.rail_overview).performClick();
        // back on the screen with links listed: the ad that arrives now goes in the list
        screen.controller.pause().stop().restart().resume();
        MainScreen.idle(400);
        // The ad takes the second row, right after the stored link; its title below is the one the
        // ad test setup gives.
        assertEquals(3, (int) screen.kinds().get(1));
        NativeAd ad = a.adapter.getCurrentList().get(1).nativeAd;
        assertEquals("Placeholder ad", ((TextView) ad.adView.findViewById(R.id.native_ad_title)).getText().toString());

        // The detail screen is not started automatically, so it is built from the intent
        // MainActivity asked to start, as the system would.
        a.openDetail(r, a.findViewById(R.id.fab), null);
        Intent detail = shadowOf(a).getNextStartedActivity();
        DetailScrollingActivity d = Robolectric.buildActivity(DetailScrollingActivity.class, detail).setup().get();
        MainScreen.idle(400);
        ViewGroup container = d.findViewById(R.id.nativeContainer);
        TextView title = container.findViewById(R.id.native_ad_title);
        assertEquals("Placeholder ad", title.getText().toString());
    }

    @Test
    public void interstitialLoadsUnderTheScreensPlacement() throws Exception {
        screen = new MainScreen("anna.i@example.org");
        AdManager ads = new AdManager(screen.launch(), AdManager.Space.SPACE_MAIN);
        // The load task is run directly rather than waiting for it to be scheduled.
        ads.loadInterstitialTask.run();
        MainScreen.idle(400);
        assertNotNull(ads.interstitial);
    }

    @Test
    public void installNotFromStoreShowsMessageAndFinishes() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Please uninstall and download from Google Play!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        android.app.Application app = RuntimeEnvironment.getApplication();
        // Any installer other than the store makes the check false.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.market");
        assertFalse(AdManager.isInstalledFromStore(app));
    }
}
