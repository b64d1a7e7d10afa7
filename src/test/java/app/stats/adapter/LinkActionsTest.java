/*
 * Drives the star, swipe-to-delete, undo, copy and open actions on a link row of MainActivity. It
 * checks both the screen and the link service's own list for the user. Before each test one link
 * is posted straight to the service for a fresh user. The main screen is then launched through
 * MainScreen in a chosen view mode and the test waits for that link to appear as a row. Service
 * requests the screen starts are not run on their own: runService takes the next one, hands a
 * parcelled copy to a ShortService and waits for a condition.
 */
package app.stats.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.grouping.StatsItem;
import app.server.ServerConfig;
import app.server.TestPages;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.activities.DetailScrollingActivity;
import it.mirko.sh_ort.activities.MainActivity;
import it.mirko.sh_ort.activities.MainScreen;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.core.ShApp;
import it.mirko.sh_ort.core.background.ShortService;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The actions on a link row of the main screen, against the link service replacement. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LinkActionsTest {
    /**
     * Every test shortens the same page; only the user differs between tests.
     */
    private static final String page = TestPages.page("row");
    private static int users;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A counter plus the nano time gives each test instance its own user, so the server list for
     * this user holds only this test's links.
     */
    private final String user = "row" + (++users) + "-" + System.nanoTime() + "@example.org";
    private MainScreen screen;
    private MainActivity activity;

    @Before
    public void signedInWithOneLinkOnTheServer() throws Exception {
        screen = new MainScreen(user);
        // The service's answer must contain a short field, showing the link exists on the server
        // before the screen launches.
        assertTrue(post("/url", "{\"user\":\"" + user + "\",\"url\":\"" + page + "\"}").contains("\"short\""));
    }

    /** Lets late task answers land and open snackbars go (SnackbarManager outlives the test). */
    @After
    public void close() {
        MainScreen.idle(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.close();
    }

    private String post(String path, String json) throws IOException {
        // Talks to the service directly through ServerConfig's connection: a plain GET when json
        // is null, otherwise a POST of the JSON. DataOutputStream.writeBytes keeps only the low
        // byte of each char, so JSON sent here must be ASCII.
        HttpsURLConnection c = new ServerConfig(app).openConnection(new URL("https://linkservice.example" + path));
        if (json != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            new DataOutputStream(c.getOutputStream()).writeBytes(json);
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Wraps the checked exception so the call can run inside a BooleanSupplier wait condition.
     */
    private String serverList() {
        try {
            return post("/user/" + user, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the main screen in the given view mode; the list service brings the server's link. */
    private void launch(int mode) {
        ((ShApp) app).settingsStore.setViewMode(mode);
        // The view mode was stored just before, so the screen reads it when it is created.
        activity = screen.launch();
        MainScreen.await(() -> !rows().isEmpty());
    }

    private List<Response> rows() {
        List<Response> out = new ArrayList<>();
        // Items of view type 2 carry a single link; items of type 0 carry a site group whose links
        // are added in sorted order. Items of other types add nothing.
        for (StatsItem item : activity.adapter.getCurrentList()) {
            if (item.viewType == 2) out.add(item.response);
            if (item.viewType == 0) out.addAll(item.group.sortedResponses());
        }
        // the database outlives the test: a late answer of an earlier test may add its user's link
        out.removeIf(r -> !user.equals(r.getUser()));
        return out;
    }

    /** Hands the service a copy of the request, as Android does, and waits until done holds. */
    private void runService(String action, BooleanSupplier done) {
        // Takes the oldest recorded start request; it must carry the expected action, and there
        // must be one.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("it.mirko.sh_ort.core.background.action." + action, sent.getAction());
        // Writing the intent to a Parcel and reading it back gives the service its own intent
        // object, separate from the one the screen built.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent request = Intent.CREATOR.createFromParcel(parcel);
        // onStartCommand hands the request over; the wait below lets the background work and its
        // posted results finish.
        Robolectric.buildIntentService(ShortService.class, request).create().get().onStartCommand(request, 0, 1);
        MainScreen.await(done);
    }

    private RecyclerView.ViewHolder row(RecyclerView list) {
        // RecyclerView binds no holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null for every position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // A link holder is returned as is, and a site holder's nested list is searched the
            // same way. This finds the first link row in either view mode.
            if (h instanceof StatsAdapter.ShortViewHolder || h instanceof SiteListAdapter.ShortUrlHolder) return h;
            if (h instanceof StatsAdapter.SiteViewHolder) return row(((StatsAdapter.SiteViewHolder) h).siteList);
        }
        throw new AssertionError("no link row");
    }

    private StatsAdapter.ShortViewHolder shortRow() {
        return (StatsAdapter.ShortViewHolder) row(activity.overviewList);
    }

    /**
     * Depth-first search for the first view with the id, cast to TextView; returns null if there
     * is none.
     */
    private static TextView find(View v, int id) {
        if (v.getId() == id) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), id);
                if (t != null) return t;
            }
        }
        return null;
    }

    private String snackbarText() {
        // Searches the whole window for the snackbar's text view; null means no snackbar is
        // showing.
        TextView view = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    private void swipe() {
        // Calls the swipe callback directly, as a left swipe on the first link row, then idles so
        // the removal and the snackbar appear.
        new LegacySwipeCallback(activity.adapter).onSwiped(shortRow(), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void starTogglesOnServerAndTheRowsStar() throws Exception {
        launch(1);
        StatsAdapter.ShortViewHolder row = shortRow();
        // Reads the star by the drawable resource it was created from: off before the click, on
        // after it.
        assertEquals(R.drawable.ic_star_off, shadowOf(row.starImage.getDrawable()).getCreatedFromResId());
        row.starContainer.performClick();
        // Waits until both the row and the server's list show the link starred.
        runService("EDIT", () -> rows().get(0).isStarred() && serverList().contains("\"starred\":true"));
        assertEquals(R.drawable.ic_star_on, shadowOf(shortRow().starImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void swipeDeletesOnServerWhenTheSnackbarGoes() throws Exception {
        launch(1);
        swipe();
        assertEquals("Short URL deleted", snackbarText());
        MainScreen.await(() -> rows().isEmpty());
        // Advancing the clock by 5 s lets the snackbar go, which is when the screen starts the
        // delete request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // An empty JSON array means the server holds no link for this user.
        runService("DELETE", () -> serverList().equals("[]"));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void undoKeepsTheLink() throws Exception {
        launch(1);
        swipe();
        // Tapping the snackbar's action undoes the swipe.
        find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_action).performClick();
        MainScreen.await(() -> rows().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // No service request after the snackbar's time has passed shows that undo kept the delete
        // from being sent.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, rows().size());
        assertTrue(serverList().contains(page));
    }

    @Test
    public void failedServerDeleteKeepsTheLinkAndSaysSo() throws Exception {
        launch(1);
        // Read before the swipe, while the row still exists.
        String siteName = rows().get(0).getSiteName();
        swipe();
        // Removes the link on the server first, so the delete the screen sends later fails. The
        // row must come back with a message naming the site.
        post("/delete", "{\"user\":\"" + user + "\",\"url\":\"" + page + "\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        runService("DELETE", () -> !rows().isEmpty() && (siteName + " could not be removed").equals(
                snackbarText()));
        assertEquals(siteName + " could not be removed", snackbarText());
    }

    @Test
    public void copyPutsTheShortUrlOnTheClipboard() throws Exception {
        launch(0);
        SiteListAdapter.ShortUrlHolder row = (SiteListAdapter.ShortUrlHolder) row(activity.overviewList);
        // Runs the copy entry of the row's toolbar menu as if it had been picked.
        row.optionsToolbar.getMenu().performIdentifierAction(R.id.copy, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the service's address followed by the row's short code.
        assertEquals("https://linkservice.example/" + rows().get(0).getShortUrl(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tapOpensTheDetailScreenForThatLink() throws Exception {
        launch(1);
        // Tapping the row must start the detail screen with the page address as its extra.
        shortRow().containerView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailScrollingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(page, detail.getStringExtra("it.mirko.t_name"));
    }
}
