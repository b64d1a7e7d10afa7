/*
 * Drives DetailScrollingActivity, and once DetailActivity, under Robolectric against the TestPages
 * servers, with links written straight into the app's database through ResponseRepository.
 * storedLink builds each link with four clicks at fixed offsets from now; the link is either
 * created on the link service or only stored locally. open then starts the screen for that link by
 * its original URL. The main looper only moves when idle or await advance it, and await also polls
 * until a condition holds. closeDb closes the database after every test.
 */
package it.mirko.sh_ort.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import app.data.ResponseRepository;
import app.filter.CountryItem;
import app.server.TestPages;
import app.server.ServerConfig;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Country;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.db.ShortDB;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DetailScrollingActivityTest {
    /**
     * One hour in milliseconds; every click time and link age is now minus a multiple of it.
     */
    private static final long HOUR = 3600000L;

    @BeforeClass
    public static void servers() throws Exception {
        TestPages.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ResponseRepository repository = new ResponseRepository(app);
    /**
     * Fixed once per test instance, so every click offset and the early-hour search share one
     * reference time; it must stay declared before earlyHoursAgo, whose initializer reads it,
     * since field initializers run in textual order.
     */
    private final long now = System.currentTimeMillis();
    // hours ago of a click whose hour of day is 0-9, so its chart label has a one-digit hour
    private final int earlyHoursAgo = earlyHoursAgo();

    @Before
    public void installedFromStore() {
        // the detail screens open from the main screen, behind its install check
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // Registers Picasso's provider under its usual authority so image loading in the
        // activities finds it set up.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    @After
    public void closeDb() {
        ShortDB.instance.close();
        // Clearing the static field keeps the closed instance from reaching the next test.
        ShortDB.instance = null;
    }

    /**
     * Steps back one hour at a time from three hours ago until the local hour is below 10;
     * starting at 3 keeps this click apart from the IT clicks at one and two hours. The worst case
     * is three hours ago being 23:00, which takes 14 more steps to reach 09:00, so the result lies
     * between 3 and 17 and always stays within the last day. At 14:30 it returns 5 (09:30).
     */
    private int earlyHoursAgo() {
        Calendar c = Calendar.getInstance();
        for (int i = 3; ; i++) {
            c.setTimeInMillis(now - i * HOUR);
            if (c.get(Calendar.HOUR_OF_DAY) < 10) return i;
        }
    }

    /** A link made by the link service (or only stored, when onServer is false), clicked from IT twice, DE and FR. */
    private Response storedLink(String path, boolean onServer, boolean clicked) throws Exception {
        Response r;
        if (onServer) {
            ServerConfig config = new ServerConfig(app);
            HttpURLConnection con = config.openConnection(new URL("https://linkservice.example/url"));
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // Posts the user and the test page URL as JSON to the link service's create endpoint;
            // the answer is parsed into the Response that is then given clicks and stored.
            con.getOutputStream().write(("{\"user\":\"me@example.org\",\"url\":\"" + TestPages.page(path) + "\"}").getBytes(StandardCharsets.UTF_8));
            r = new Gson().fromJson(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8), Response.class);
        } else {
            r = new Response();
            // This short URL is never created on the link service, which the failed-edit test
            // depends on.
            r.setShortUrl("gone" + path);
            r.setOriginalUrl(TestPages.page(path));
            r.setTitle("Stored title");
            r.setDate(now - 10 * 24 * HOUR);
            r.setImages(new ArrayList<>());
            r.setIcons(new ArrayList<>());
        }
        // Clicks one and two hours ago come from IT, earlyHoursAgo hours ago from DE, and 72 hours
        // ago from FR. All time gives 4 clicks and IT2 DE1 FR1; the last 24 hours give 3 clicks
        // and IT2 DE1.
        long[] at = {now - HOUR, now - 2 * HOUR, now - earlyHoursAgo * HOUR, now - 72 * HOUR};
        String[] from = {"IT", "IT", "DE", "FR"};
        List<Long> clicks = new ArrayList<>();
        List<Country> countries = new ArrayList<>();
        // With clicked false the body never runs, so the link is stored with empty lists, not null
        // ones.
        for (int i = 0; clicked && i < at.length; i++) {
            clicks.add(at[i]);
            countries.add(new Country(from[i], at[i]));
        }
        r.setClicks(clicks);
        r.setCountries(countries);
        repository.insert(r);
        return r;
    }

    private DetailScrollingActivity open(Response r) {
        // The screen learns which link to show only from its original URL under this extra key.
        Intent intent = new Intent(app, DetailScrollingActivity.class).putExtra("it.mirko.t_name", r.getOriginalUrl());
        DetailScrollingActivity activity = Robolectric.buildActivity(DetailScrollingActivity.class, intent).setup().get();
        // Runs 700 ms of main looper tasks so work the activity posted during setup is done before
        // views are read.
        idle(700);
        return activity;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that come due, without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Each poll first runs 100 ms of main looper tasks, so results posted from background
        // threads reach the views and adapters the condition reads.
        TestPages.await(() -> {
            idle(100);
            return done.getAsBoolean();
        });
    }

    private static String countries(DetailScrollingActivity a) {
        StringBuilder out = new StringBuilder();
        // Writes each row as code then count, e.g. "IT2 DE1 FR1"; trim drops the last space, and
        // an empty list gives "".
        for (CountryItem item : a.countryAdapter.getCurrentList()) out.append(item.code).append(item.count).append(' ');
        return out.toString().trim();
    }

    private static String title(DetailScrollingActivity a) {
        // valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(((CollapsingToolbarLayout) a.findViewById(R.id.toolbar_layout)).getTitle());
    }

    private static Response onServer(Response r) throws Exception {
        // Fetches the links the link service holds for storedLink's user and returns the one with
        // the same short URL, or null.
        HttpURLConnection con = new ServerConfig(RuntimeEnvironment.getApplication())
                .openConnection(new URL("https://linkservice.example/user/me@example.org"));
        for (Response s : new Gson().fromJson(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8), Response[].class)) {
            if (s.getShortUrl().equals(r.getShortUrl())) return s;
        }
        return null;
    }

    @Test
    public void showsTheLinkAndItsNumbersForTheChosenPeriodAndSavesIt() throws Exception {
        Response r = storedLink("numbers", false, true);
        DetailScrollingActivity a = open(r);
        assertEquals("Stored title", title(a));
        assertEquals(a.getString(R.string.sh) + "gonenumbers", ((TextView) a.findViewById(R.id.sh_link)).getText().toString());
        // Before any choice, the count covers all four clicks, the 72-hour-old one included.
        assertEquals("4", a.currentClicksView.getText());
        assertEquals("IT2 DE1 FR1", countries(a));

        // Position 0 is the last day: the 72-hour click drops out, leaving 3, and nothing falls in
        // the day before, so the previous count is 0.
        a.dateSpinner.setSelection(0);
        idle(700);
        assertEquals("3", a.currentClicksView.getText());
        assertEquals("0", a.previousClicksView.getText());
        // clicks of the last 24 hours, one row per country, most clicks first
        await(() -> countries(a).startsWith("IT2 "));
        assertEquals("IT2 DE1", countries(a));
        // The chosen position is saved as clicks_date; 3 is only getInt's default when nothing is
        // saved.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("clicks_date", 3));

        // Position 1 spans enough days to count the 72-hour click again, giving 4.
        a.dateSpinner.setSelection(1);
        idle(700);
        assertEquals("4", a.currentClicksView.getText());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("clicks_date", 3));
        // A fresh activity for the same link reads the saved position back into its spinner.
        assertEquals(1, open(r).dateSpinner.getSelectedItemPosition());
    }

    @Test
    public void scrubbingAnEarlyHourShowsThatHoursCountries() throws Exception {
        // Saved before opening so the screen starts on the one-day chart.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("clicks_date", 0).commit();
        DetailScrollingActivity a = open(storedLink("scrub", false, true));
        View graph = a.currentGraph;
        // the one-day chart has 24 points, the oldest hour first
        float step = (graph.getWidth() - graph.getPaddingLeft() - graph.getPaddingRight()) / 23f;
        // Index 23 is the current hour, so a click h hours ago sits at index 23 - h; with
        // earlyHoursAgo 5 the touch lands at paddingLeft + 18 * step, at half height.
        float x = graph.getPaddingLeft() + (23 - earlyHoursAgo) * step;
        long t = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, graph.getHeight() / 2f, 0));
        // The count for the touched hour shows at once, namely the single DE click; its countries
        // follow later, hence the await.
        assertEquals("1", a.currentClicksView.getText());
        await(() -> countries(a).equals("DE1"));
    }

    @Test
    public void starAndEditTitleReachTheServerAndTheStore() throws Exception {
        // Created on the link service so onServer can check the star and title there.
        Response r = storedLink("star", true, true);
        DetailScrollingActivity a = open(r);
        a.findViewById(R.id.star_button).performClick();
        await(() -> repository.findByOriginalUrl(r.getOriginalUrl()).isStarred());
        assertTrue(onServer(r).isStarred());
        assertEquals(a.starOnDrawable, a.starButtonImage.getDrawable());

        a.findViewById(R.id.edit_button).performClick();
        ((EditText) a.findViewById(R.id.editTitle)).setText("New title");
        a.findViewById(R.id.editDone).performClick();
        // The toolbar shows the new title before the store and server have it.
        assertEquals("New title", title(a));
        await(() -> "New title".equals(repository.findByOriginalUrl(r.getOriginalUrl()).getTitle()));
        assertEquals("New title", onServer(r).getTitle());
    }

    @Test
    public void failedEditPutsTheStoredTitleBack() throws Exception {
        // This link exists only locally, so its title edit does not succeed.
        DetailScrollingActivity a = open(storedLink("unknown", false, true));
        a.findViewById(R.id.edit_button).performClick();
        ((EditText) a.findViewById(R.id.editTitle)).setText("Lost title");
        a.findViewById(R.id.editDone).performClick();
        assertEquals("Lost title", title(a));
        // The typed title shows first, and the stored one comes back once the failure arrives.
        await(() -> "Stored title".equals(title(a)));
        assertEquals("error, not edited", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndOpenOriginalStartTheirIntents() throws Exception {
        Response r = storedLink("share", false, true);
        DetailScrollingActivity a = open(r);
        a.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The share button starts a chooser whose wrapped send intent carries the short URL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://linkservice.example/goneshare", send.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.browseButton).performClick();
        // Started intents come back in start order, so this is the browse button's.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(r.getOriginalUrl()), view.getData());
    }

    @Test
    public void noClicksShowsTheEmptyState() throws Exception {
        DetailScrollingActivity a = open(storedLink("quiet", false, false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.noStats).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cardStats).getVisibility());
    }

    @Test
    public void detailActivityOpensWithTheLinksTitle() throws Exception {
        Response r = storedLink("small", false, false);
        // DetailActivity takes the same extra key as DetailScrollingActivity.
        Intent intent = new Intent(app, DetailActivity.class).putExtra("it.mirko.t_name", r.getOriginalUrl());
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertNotNull(a);
        assertEquals("Stored title", ((TextView) a.findViewById(R.id.sh_title)).getText().toString());
    }
}
