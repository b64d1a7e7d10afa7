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
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The actions on a link row of the main screen (issue 12), against the link service replacement. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LinkActionsTest {
    private static String page;
    private static int users;

    @BeforeClass
    public static void servers() throws Exception {
        TestPages.start();
        page = TestPages.page("row");
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final String user = "row" + (++users) + "-" + System.nanoTime() + "@example.org";
    private MainScreen screen;
    private MainActivity activity;

    @Before
    public void signedInWithOneLinkOnTheServer() throws Exception {
        screen = new MainScreen(user);
        assertTrue(post("/url", "{\"user\":\"" + user + "\",\"url\":\"" + page + "\"}").contains("\"short\""));
    }

    @After
    public void close() {
        screen.close();
    }

    private String post(String path, String json) throws IOException {
        HttpsURLConnection c = new ServerConfig(app).openConnection(new URL("https://linkservice.example" + path));
        if (json != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            new DataOutputStream(c.getOutputStream()).writeBytes(json);
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private String serverList() throws IOException {
        return post("/user/" + user, null);
    }

    /** Starts the main screen in the given view mode; the list service brings the server's link. */
    private void launch(int mode) {
        ((ShApp) app).component.setNavPos(mode);
        activity = screen.launch();
        MainScreen.await(() -> !rows().isEmpty());
    }

    private List<Response> rows() {
        List<Response> out = new ArrayList<>();
        for (StatsItem item : activity.adapter.getCurrentList()) {
            if (item.kind == 2) out.add(item.response);
            if (item.kind == 0) out.addAll(item.group.sortedResponses());
        }
        return out;
    }

    /** Runs the service request the screen sent (Android's part), then waits until done holds. */
    private void runService(String action, BooleanSupplier done) {
        assertEquals("it.mirko.sh_ort.core.background.action." + action, shadowOf(app).peekNextStartedService().getAction());
        screen.runServices();
        MainScreen.await(done);
    }

    private RecyclerView.ViewHolder row(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h instanceof StatsAdapter.ShortViewHolder || h instanceof SiteListAdapter.ShortUrlHolder) return h;
            if (h instanceof StatsAdapter.SiteViewHolder) return row(((StatsAdapter.SiteViewHolder) h).siteList);
        }
        throw new AssertionError("no link row");
    }

    private StatsAdapter.ShortViewHolder shortRow() {
        return (StatsAdapter.ShortViewHolder) row(activity.overviewList);
    }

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

    private TextView snackbar(int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    private void swipe() {
        new LegacySwipeCallback(activity.adapter).onSwiped(shortRow(), ItemTouchHelper.LEFT);
    }

    @Test
    public void starTogglesOnServerAndTheRowsStar() throws Exception {
        launch(1);
        StatsAdapter.ShortViewHolder row = shortRow();
        assertEquals(R.drawable.ic_star_off, shadowOf(row.starImage.getDrawable()).getCreatedFromResId());
        row.starContainer.performClick();
        runService("EDIT", () -> rows().get(0).isStarred());
        assertTrue(serverList().contains("\"starred\":true"));
        assertEquals(R.drawable.ic_star_on, shadowOf(shortRow().starImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void swipeDeletesOnServerWhenTheSnackbarGoes() throws Exception {
        launch(1);
        swipe();
        assertEquals("Short URL deleted", snackbar(com.google.android.material.R.id.snackbar_text).getText().toString());
        MainScreen.await(() -> shadowOf(app).peekNextStartedService() != null);
        runService("DELETE", () -> rows().isEmpty());
        assertEquals("[]", serverList());
    }

    @Test
    public void undoKeepsTheLink() throws Exception {
        launch(1);
        swipe();
        snackbar(com.google.android.material.R.id.snackbar_action).performClick();
        MainScreen.await(() -> rows().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, rows().size());
        assertTrue(serverList().contains(page));
    }

    @Test
    public void failedServerDeleteKeepsTheLinkAndSaysSo() throws Exception {
        launch(1);
        String siteName = rows().get(0).getSiteName();
        swipe();
        post("/delete", "{\"user\":\"" + user + "\",\"url\":\"" + page + "\"}");
        MainScreen.await(() -> shadowOf(app).peekNextStartedService() != null);
        runService("DELETE", () -> !rows().isEmpty() && snackbar(com.google.android.material.R.id.snackbar_text)
                .getText().toString().endsWith("could not be removed"));
        assertEquals(siteName + " could not be removed", snackbar(com.google.android.material.R.id.snackbar_text).getText().toString());
    }

    @Test
    public void copyPutsTheShortUrlOnTheClipboard() throws Exception {
        launch(0);
        SiteListAdapter.ShortUrlHolder row = (SiteListAdapter.ShortUrlHolder) row(activity.overviewList);
        row.optionsToolbar.getMenu().performIdentifierAction(R.id.copy, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://linkservice.example/" + rows().get(0).getShortUrl(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tapOpensTheDetailScreenForThatLink() throws Exception {
        launch(1);
        shortRow().containerView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailScrollingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(page, detail.getStringExtra("it.mirko.t_name"));
    }
}
