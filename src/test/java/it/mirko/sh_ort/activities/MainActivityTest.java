package it.mirko.sh_ort.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void signedOutShowsLaunchScreen() throws Exception {
        screen = new MainScreen(null);
        MainActivity a = screen.launch();
        assertEquals(View.VISIBLE, a.launchScreen.getVisibility());
        assertEquals(View.VISIBLE, a.signInContainer.getVisibility());
        assertEquals(View.GONE, a.fab.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void signedInShowsEachMode() throws Exception {
        screen = new MainScreen("m" + System.nanoTime() + "@example.org");
        MainActivity a = screen.launch();
        screen.store("a.example", "old", 3 * MainScreen.DAY, false, 1L);
        screen.store("b.example", "new", 0, false);
        screen.store("a.example", "top", MainScreen.DAY, false, 1L, 2L, 3L);
        assertEquals(View.GONE, a.launchScreen.getVisibility());
        assertEquals(Arrays.asList("new", "top", "old"), screen.rows());

        a.findViewById(it.mirko.sh_ort.R.id.rail_overview).performClick();
        assertEquals(Arrays.asList(1, 0, 0), screen.kinds());
        assertEquals(0, a.settings.getNavPos());

        a.navSheetBehavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
        MainScreen.idle(400);
        a.navigationView.getMenu().performIdentifierAction(it.mirko.sh_ort.R.id.nav_best_performing, 0);
        MainScreen.idle(400);
        assertEquals(Arrays.asList("top", "old"), screen.rows());
        assertEquals(2, a.settings.getNavPos());
    }
}
