/*
 * Drives MainActivity through the MainScreen helper, which launches it from its launcher intent.
 * Each test builds a MainScreen either signed out (null) or signed in with an email made unique by
 * nanoTime, so no two tests share a user. Links are added with MainScreen.store, and the list is
 * read back as row titles or item kinds while the test drives clicks, key events and activity
 * results. tearDown closes the database, so every test must assign screen.
 */
package it.mirko.sh_ort.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mirko.sh_ort.api.model.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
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
        // With no user saved, the launch screen and sign-in show, the add button stays hidden and
        // nothing else starts.
        assertEquals(View.VISIBLE, a.launchScreen.getVisibility());
        assertEquals(View.VISIBLE, a.signInContainer.getVisibility());
        assertEquals(View.GONE, a.fab.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void signedInShowsEachMode() throws Exception {
        screen = new MainScreen("m" + System.nanoTime() + "@example.org");
        MainActivity a = screen.launch();
        // old is three days old with one click, new has just been made with none, and top is a day
        // old with three; the default list orders them newest first.
        screen.store("a.example", "old", 3 * MainScreen.DAY, false, 1L);
        screen.store("b.example", "new", 0, false);
        screen.store("a.example", "top", MainScreen.DAY, false, 1L, 2L, 3L);
        assertEquals(View.GONE, a.launchScreen.getVisibility());
        assertEquals(Arrays.asList("new", "top", "old"), screen.rows());

        a.findViewById(it.mirko.sh_ort.R.id.rail_overview).performClick();
        MainScreen.idle(300);
        // Overview mode lists three items of kinds 1, 0 and 0 and no link rows (kind 2), and saves
        // view mode 0.
        assertEquals(Arrays.asList(1, 0, 0), screen.kinds());
        assertEquals(0, a.settings.getViewMode());

        a.navSheetBehavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
        MainScreen.idle(400);
        // Best performing lists clicked links with the most clicks first: top (3) before old (1),
        // with new (0) left out. It saves view mode 2.
        a.navigationView.getMenu().performIdentifierAction(it.mirko.sh_ort.R.id.nav_best_performing, 0);
        MainScreen.idle(400);
        assertEquals(Arrays.asList("top", "old"), screen.rows());
        assertEquals(2, a.settings.getViewMode());
    }

    @Test
    public void enterOpensCreateShortOnlyForValidUrl() throws Exception {
        screen = new MainScreen("e" + System.nanoTime() + "@example.org");
        MainActivity a = screen.launch();
        a.showIn(a.fab);
        a.urlToShort.setText("not a link");
        // Enter on text that isn't a URL sets the "not valid" error and starts nothing.
        a.urlToShort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("not valid", String.valueOf(a.inputLayout.getError()));
        assertNull(shadowOf(a).getNextStartedActivity());

        a.urlToShort.setText("example.org/page");
        a.urlToShort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(CreateShortActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("it.mirko.sh_ort.ACTION_SHORT", started.getAction());
        assertEquals("https://example.org/page", started.getStringExtra("it.mirko.sh_ort.EXTRA_SHORT"));
    }

    @Test
    public void clipboardSuggestsOnlyNewUrl() throws Exception {
        screen = new MainScreen("c" + System.nanoTime() + "@example.org");
        MainActivity a = screen.launch();
        screen.store("a.example", "old", 0, false);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The URL inside this clipboard text matches a stored link, so no suggestion icon appears.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "see https://a.example/old"));
        // Called directly with the current list to rerun the clipboard check.
        a.onChanged(a.responses);
        assertFalse(a.inputLayout.isStartIconVisible());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "see https://c.example/new"));
        a.onChanged(a.responses);
        assertTrue(a.inputLayout.isStartIconVisible());
        // The suggestion icon fills the input with only the URL taken from the clipboard text.
        a.inputLayout.findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        assertEquals("https://c.example/new", a.urlToShort.getText().toString());
    }

    @Test
    public void newLinkScrollsToItsRowInSortedList() throws Exception {
        screen = new MainScreen("s" + System.nanoTime() + "@example.org");
        MainActivity a = screen.launch();
        Response fresh = screen.store("a.example", "fresh", 0, false, 1L);
        screen.store("a.example", "top", MainScreen.DAY, false, 1L, 2L, 3L);
        // In best mode fresh (1 click) follows top (3 clicks), so its row is at position 1.
        a.findViewById(it.mirko.sh_ort.R.id.rail_best).performClick();
        MainScreen.idle(300);
        assertEquals(Arrays.asList("top", "fresh"), screen.rows());
        int[] target = {-1};
        // Records the position MainActivity asks to scroll to instead of scrolling.
        a.overviewList.setLayoutManager(new LinearLayoutManager(a) {
            @Override
            public void smoothScrollToPosition(RecyclerView rv, RecyclerView.State state, int position) {
                target[0] = position;
            }
        });
        a.showIn(a.fab);
        a.urlToShort.setText(fresh.getOriginalUrl());
        a.urlToShort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Answers the CreateShortActivity start with RESULT_OK and the new short URL under
        // "short".
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("short", fresh.getShortUrl()));
        // The list scrolls to the row whose short URL matches, fresh at 1.
        assertEquals(1, target[0]);
    }

    @Test
    public void newLinkHiddenByTheBestViewLeavesTheListWhereItIs() throws Exception {
        screen = new MainScreen("h" + System.nanoTime() + "@example.org");
        MainActivity a = screen.launch();
        screen.store("a.example", "top", MainScreen.DAY, false, 1L, 2L);
        a.findViewById(it.mirko.sh_ort.R.id.rail_best).performClick();
        MainScreen.idle(300);
        // Added in best mode with no clicks, so that view leaves it out and lists only top.
        Response fresh = screen.store("a.example", "fresh", 0, false);
        assertEquals(Arrays.asList("top"), screen.rows());
        a.showIn(a.fab);
        a.urlToShort.setText(fresh.getOriginalUrl());
        a.urlToShort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A result for a link the current list doesn't show must leave the activity running.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("short", fresh.getShortUrl()));
        MainScreen.idle(300);
        assertFalse(a.isFinishing());
    }

    @Test
    public void linkWithoutTitleStaysListedWhenTheListChanges() throws Exception {
        screen = new MainScreen("u" + System.nanoTime() + "@example.org");
        MainActivity a = screen.launch();
        Response untitled = screen.store("a.example", "untitled", MainScreen.DAY, false);
        // Stored again with a null title, bypassing store's wait, so the test waits for a
        // null-titled row itself.
        untitled.setTitle(null);
        a.viewModel.repository.insert(untitled);
        MainScreen.await(() -> screen.rows().contains(null));
        screen.store("b.example", "next", 0, false);
        // The untitled row stays listed after another link arrives, after the newer one.
        assertEquals(Arrays.asList("next", null), screen.rows());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletLongPressOnTheProfileSignsOut() throws Exception {
        screen = new MainScreen("t" + System.nanoTime() + "@example.org");
        MainActivity a = screen.launch();
        a.profileContainer.performLongClick();
        // Calling the list callback by hand makes the signed-out state show at once.
        a.onChanged(a.responses);
        assertEquals(View.VISIBLE, a.launchScreen.getVisibility());
    }
}
