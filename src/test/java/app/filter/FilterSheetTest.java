/*
 * Checks the filter sheet: type, date and site chips each narrow the listed links, and the filter
 * button saves the choices. shown() applies the filter to the activity's links and checks that the
 * button label counts the same results. A custom date range with no links in it is reset to the
 * oldest and newest link dates, with a message.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;

import it.mirko.sh_ort.activities.MainActivity;
import it.mirko.sh_ort.activities.MainScreen;
import it.mirko.sh_ort.api.model.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FilterSheetTest {
    private MainScreen screen;
    private MainActivity a;
    private FilterController fc;

    @Before
    public void setUp() throws Exception {
        // The picker is static, so it is cleared so a dialog from an earlier test is not reused.
        ListBinder.picker = null;
        // A new email per test keeps links stored by other tests out of this one's list.
        screen = new MainScreen("f" + System.nanoTime() + "@example.org");
        a = screen.launch();
        fc = a.filterController;
    }

    @After
    public void tearDown() {
        screen.close();
    }

    private List<String> shown() {
        List<String> titles = new ArrayList<>();
        for (Response r : fc.filterResponses(fc.responses)) titles.add(r.getTitle());
        assertEquals("Filter results: " + titles.size(), fc.filterButton.getText().toString());
        return titles;
    }

    private void tap(View chip) {
        chip.performClick();
        MainScreen.idle(200);
    }

    private Chip site(String name) {
        for (int i = 0; i < fc.siteGroup.getChildCount(); i++) {
            Chip c = (Chip) fc.siteGroup.getChildAt(i);
            if (c.getText().toString().equals(name)) return c;
        }
        throw new AssertionError(name);
    }

    @Test
    public void eachFilterNarrowsAndConfirmSaves() {
        // a1 is today and the only link stored with true; a2 is 10 days old and b1 40 days old.
        screen.store("a.example", "a1", 0, true);
        screen.store("a.example", "a2", 10 * MainScreen.DAY, false);
        screen.store("b.example", "b1", 40 * MainScreen.DAY, false);
        assertEquals(Arrays.asList("a1", "a2", "b1"), shown());

        // The third type chip keeps only a1 and the second keeps the other two; the first clears
        // the type filter before the date checks.
        tap(fc.typeGroup.getChildAt(2));
        assertEquals(Arrays.asList("a1"), shown());
        tap(fc.typeGroup.getChildAt(1));
        assertEquals(Arrays.asList("a2", "b1"), shown());
        tap(fc.typeGroup.getChildAt(0));

        // The second date chip keeps only today's a1, and the third also lets in a2 at 10 days but
        // not b1 at 40.
        tap(fc.dateGroup.getChildAt(1));
        assertEquals(Arrays.asList("a1"), shown());
        tap(fc.dateGroup.getChildAt(2));
        assertEquals(Arrays.asList("a1", "a2"), shown());
        // The custom range, 45 to 5 days ago, is written first; the fourth chip is then checked
        // with setChecked, not tapped, and keeps a2 and b1.
        fc.settings.prefs.edit().putLong("start_range", System.currentTimeMillis() - 45 * MainScreen.DAY)
                .putLong("end_range", System.currentTimeMillis() - 5 * MainScreen.DAY).commit();
        ((Chip) fc.dateGroup.getChildAt(3)).setChecked(true);
        assertEquals(Arrays.asList("a2", "b1"), shown());

        // Tapping a site chip leaves that site out, so only b1 remains.
        tap(site("a.example"));
        assertEquals(Arrays.asList("b1"), shown());

        // The sheet is expanded before the filter button is clicked.
        a.navSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        MainScreen.idle(300);
        fc.filterButton.performClick();
        MainScreen.idle(500);
        assertEquals(0, fc.settings.prefs.getInt("type_favourite", -1));
        assertEquals(3, fc.settings.getDateFilter());
        // This is the saved string as stored, with one "a.example, " entry per excluded a.example
        // link.
        assertEquals("a.example, a.example, ", fc.settings.prefs.getString("ignored_sites", null));
        // The saved filter now also applies to the rows on the main list, not just to shown().
        assertEquals(Arrays.asList("b1"), screen.rows());
        assertEquals(Arrays.asList("b1"), shown());
    }

    @Test
    public void customRangeWithoutLinksResets() {
        // With no links there is nothing to pick from, so the custom chip gives an empty result.
        tap(fc.dateGroup.getChildAt(3));
        assertEquals(Arrays.asList(), shown());

        Response old = screen.store("a.example", "a1", 40 * MainScreen.DAY, false);
        Response now = screen.store("a.example", "a2", 0, false);
        // The range, 30 to 20 days ago, holds neither the 40-day-old link nor today's.
        fc.settings.prefs.edit().putLong("start_range", System.currentTimeMillis() - 30 * MainScreen.DAY)
                .putLong("end_range", System.currentTimeMillis() - 20 * MainScreen.DAY).commit();
        // Passes the current links to the activity again so the filter works on both new links.
        a.onChanged(a.responses);
        tap(fc.dateGroup.getChildAt(3));
        MainScreen.idle(300);
        // Confirms the date picker opened by tapping the custom chip.
        ListBinder.picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        MainScreen.idle(300);
        assertEquals("The range you picked has no results, reset", ShadowToast.getTextOfLatestToast());
        // After the reset the range runs from the oldest link's date to the newest's, so both are
        // shown again, newest first.
        assertEquals(old.getDate(), fc.settings.getStartRange());
        assertEquals(now.getDate(), fc.settings.getEndRange());
        assertEquals(Arrays.asList("a2", "a1"), shown());
    }
}
