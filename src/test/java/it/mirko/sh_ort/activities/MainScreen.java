package it.mirko.sh_ort.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.data.ResponseRepository;
import app.grouping.StatsItem;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.core.background.ShortService;
import it.mirko.sh_ort.db.ShortDB;
import app.server.TestPages;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: MainActivity started from its launcher intent as Android would, with the services it asks for run. */
public class MainScreen {
    /**
     * 86,400,000 ms.
     */
    public static final long DAY = 86400000L;
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** Installs from the store (the test's own call) and, when email is given, signs that user in. */
    public MainScreen(String email) throws Exception {
        TestPages.start();
        // Android installs the manifest's providers at start; Robolectric 4.18 leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // The main screen checks its installer, so the test gives the store's package name.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // The view models' factory is a process-wide singleton that keeps the first test's
        // Application (and so its database file); this test's own opens first, empty as on a new install.
        new ResponseRepository(app);
        if (email != null) {
            // The app reads the signed-in user from these preferences.
            app.getSharedPreferences("stand_in_sign_in", Context.MODE_PRIVATE).edit()
                    .putString("email", email).putString("name", "Anna Rossi").commit();
        }
    }

    public MainActivity launch() {
        // Started from the launcher intent, as from the home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        // Services started during launch, such as the list load, are run before the screen is
        // handed back.
        runServices();
        return activity;
    }

    /** Creates each service the app started, hands it the intent, and idles until it has stopped. */
    public void runServices() {
        Intent intent;
        // The loop drains the queue, including services started while earlier ones ran.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ShortService service = Robolectric.buildIntentService(ShortService.class, intent).create().get();
            service.onStartCommand(intent, 0, 1);
            // Each service counts as done only once it calls stopSelf.
            await(() -> shadowOf(service).isStoppedBySelf());
        }
        idle(300);
    }

    public static void await(BooleanSupplier done) {
        try {
            TestPages.await(done);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that callers and lambdas need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Lets background threads work for ms, then runs the main looper's tasks due within ms. */
    public static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Stores a link (as a list answer would) and waits until the list shows it. */
    public Response store(String site, String name, long age, boolean starred, Long... clicks) {
        Response r = new Response();
        // name is used as the short code, the URL path and the title.
        r.setShortUrl("https://linkservice.example/" + name);
        r.setOriginalUrl("https://" + site + "/" + name);
        r.setSiteName(site);
        r.setTitle(name);
        r.setUser(activity.email);
        // age is counted back from now in ms. 0 makes the link the newest.
        r.setDate(System.currentTimeMillis() - age);
        // Copied into a mutable list.
        r.setClicks(new ArrayList<>(Arrays.asList(clicks)));
        r.setCountries(new ArrayList<>());
        r.setImages(new ArrayList<>());
        r.setIcons(new ArrayList<>());
        r.setStarred(starred);
        activity.viewModel.repository.insert(r);
        // Matched by short URL, because the title may be null.
        await(() -> activity.responses.stream().anyMatch(x -> x.getShortUrl().equals(r.getShortUrl())));
        idle(300); // the adapter diffs the new list on a background thread
        return r;
    }

    /** Titles of the link rows (kind 2) the list shows, in order. */
    public List<String> rows() {
        List<String> titles = new ArrayList<>();
        for (StatsItem item : activity.adapter.getCurrentList()) {
            if (item.viewType == 2) titles.add(item.response.getTitle());
        }
        return titles;
    }

    /**
     * The view types of every item, headers included, in list order.
     */
    public List<Integer> kinds() {
        List<Integer> kinds = new ArrayList<>();
        for (StatsItem item : activity.adapter.getCurrentList()) kinds.add(item.viewType);
        return kinds;
    }

    public void close() {
        // Clearing the static instance makes the next test open its own database.
        if (ShortDB.instance != null) {
            ShortDB.instance.close();
            ShortDB.instance = null;
        }
    }
}
