/*
 * Starts ShortService the way Android does for each intent the app sends, then checks what it
 * gives back. Results arrive as broadcasts caught by the application's shadow, rows in the
 * ResponseRepository database and notifications in the notification manager's shadow. Action names
 * and extra keys are the ACTION or EXTRA prefix plus a suffix. Most tests begin with create, which
 * makes a link on the link service through CREATE. Tests that need a failure pass appHash "0" to
 * start, and the service's server call then fails.
 */
package it.mirko.sh_ort.core.background;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.data.ResponseRepository;
import app.server.TestPages;

import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.db.ShortDB;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static app.server.TestPages.await;
import static app.server.TestPages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ShortService driven through its intents, as Android would start it, against the link service replacement. */
@RunWith(RobolectricTestRunner.class)
public class ShortServiceTest {
    private static final String ACTION = "it.mirko.sh_ort.core.background.action.";
    private static final String EXTRA = "it.mirko.sh_ort.core.background.extra.";
    private Application app;
    private ResponseRepository repository;
    /**
     * Read by notification id: 1 carries refresh progress and errors, 3 a failed delete.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestPages.start();
        app = RuntimeEnvironment.getApplication();
        repository = new ResponseRepository(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    @After
    public void closeDatabase() {
        ShortDB.instance.close();
        ShortDB.instance = null;
    }

    /** Starts the service for the intent the app sent, as Android does; the appHash is the one the service sends. */
    private ShortService start(Intent sent, String appHash) {
        ShortService service = Robolectric.buildIntentService(ShortService.class, sent).create().get();
        if (appHash != null) service.manager.config.appHash = appHash;
        // Flags 0 and startId 1, the id the service later passes to stopSelf.
        service.onStartCommand(sent, 0, 1);
        return service;
    }

    private Intent intent(String action) {
        return new Intent(app, ShortService.class).setAction(ACTION + action);
    }

    private Intent broadcast(String action) {
        // Broadcasts pile up until cleared, so this returns the first one with the action,
        // possibly an older one.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return i;
        return null;
    }

    private Response create(String user, String url) throws Exception {
        start(intent("CREATE").putExtra(EXTRA + "USER", user).putExtra(EXTRA + "URL", url), null);
        // Waits for either answer, because a create that fails sends the error broadcast instead.
        await(() -> broadcast("it.mirko.ACTION_SEND_RESPONSE") != null || broadcast("it.mirko.ACTION_SEND_RESPONSE_ERROR") != null);
        Intent answer = broadcast("it.mirko.ACTION_SEND_RESPONSE");
        // Cleared so later lookups see only broadcasts sent after this create.
        shadowOf(app).clearBroadcastIntents();
        // Null when the create failed; otherwise the link the service serialized into the
        // broadcast.
        return answer == null ? null : (Response) answer.getSerializableExtra("it.mirko.EXTRA_SEND_RESPONSE");
    }

    @Test
    public void createStoresAndBroadcastsTheLink() throws Exception {
        Response r = create("svc-create@test.example", page("service"));
        assertEquals("service", r.getTitle());
        // The created link is also stored locally under the page URL with the same short URL.
        assertEquals(r.getShortUrl(), repository.findByOriginalUrl(page("service")).getShortUrl());
    }

    @Test
    public void createOfAnUnreachablePageBroadcastsItsError() throws Exception {
        start(intent("CREATE").putExtra(EXTRA + "USER", "svc-down@test.example").putExtra(EXTRA + "URL", "https://unreachable.example/"), null);
        await(() -> broadcast("it.mirko.ACTION_SEND_RESPONSE_ERROR") != null);
        // An unreachable page is reported as error code 4.
        assertEquals(4, broadcast("it.mirko.ACTION_SEND_RESPONSE_ERROR").getIntExtra("it.mirko.EXTRA_SEND_ERROR_CODE", 0));
    }

    @Test
    public void refreshRunsInTheForegroundAndReplacesTheStoredLinks() throws Exception {
        create("svc-list@test.example", page("listed"));
        // A local link for the same user that the refresh's server list doesn't contain.
        repository.insert(stored("stale", "svc-list@test.example"));
        ShortService service = start(intent("LIST").putExtra(EXTRA + "USER", "svc-list@test.example"), null);
        await(() -> service.listDone);
        assertNotNull(broadcast("it.mirko.ACTION_LIST_START"));
        assertNotNull(broadcast("it.mirko.ACTION_LIST_RESPONSE"));
        // The refresh runs in the foreground under notification id 1, which ends showing how many
        // links it retrieved.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        // The stored links are replaced by the server's list, so the stale one is gone and the
        // created one is stored.
        assertNull(repository.findByOriginalUrl("https://stale.example/"));
        assertEquals("listed", repository.findByOriginalUrl(page("listed")).getTitle());
        assertEquals("Retrieved 1 shorts", shadowOf(notifications.getNotification(1)).getContentTitle().toString());
    }

    @Test
    public void secondRefreshOfOneServiceWaitsForItsList() throws Exception {
        Intent list = intent("LIST").putExtra(EXTRA + "USER", "svc-twice@test.example");
        ShortService service = start(list, null);
        // The first command is marked done with stopSelf(1) before the second arrives.
        await(() -> shadowOf(service).getStopSelfId() == 1);
        shadowOf(app).clearBroadcastIntents();
        // The same intent again, as a second command with startId 2.
        service.onStartCommand(list, 0, 2);
        // the list's answer comes through the main looper, which does not run here
        Thread.sleep(500);
        // The stop id is still 1, so the second refresh has not finished yet.
        assertEquals(1, shadowOf(service).getStopSelfId());
        await(() -> shadowOf(service).getStopSelfId() == 2);
        assertNotNull(broadcast("it.mirko.ACTION_LIST_RESPONSE"));
    }

    @Test
    public void failedRefreshPostsTheErrorWithItsRetry() throws Exception {
        // With appHash "0" the list call fails, reported as error code 2.
        ShortService service = start(intent("LIST").putExtra(EXTRA + "USER", "svc-fail@test.example"), "0");
        await(() -> service.listDone);
        assertEquals(2, broadcast("it.mirko.ACTION_LIST_RESPONSE_ERROR").getIntExtra("it.mirko.EXTRA_LIST_ERROR_CODE", 0));
        Notification error = notifications.getNotification(1);
        // The error notification's first action wraps the retry as a PendingIntent, and its saved
        // intent is LIST_BG for the same user.
        Intent retry = shadowOf(error.actions[0].actionIntent).getSavedIntent();
        assertEquals(ACTION + "LIST_BG", retry.getAction());
        assertEquals("svc-fail@test.example", retry.getStringExtra(EXTRA + "USER"));
        // the retry is a refresh too
        ShortService again = start(retry, null);
        await(() -> again.listDone);
        assertNotNull(broadcast("it.mirko.ACTION_LIST_RESPONSE"));
    }

    @Test
    public void deleteRemovesTheLinkOnTheServer() throws Exception {
        Response r = create("svc-delete@test.example", page("deleted"));
        // The link create returned is passed back whole as a serializable extra.
        start(intent("DELETE").putExtra(EXTRA + "RESPONSE", r), null);
        await(() -> broadcast("it.mirko.ACTION_DELETE_RESPONSE") != null);
        assertTrue(broadcast("it.mirko.ACTION_DELETE_RESPONSE").getBooleanExtra(EXTRA + "EXTRA_DELETE_RESULT", false));
        // A successful delete posts no notification 3.
        assertNull(notifications.getNotification(3));
    }

    @Test
    public void failedDeletePostsNotificationThreeWithItsRetry() throws Exception {
        Response r = create("svc-keep@test.example", page("kept"));
        start(intent("DELETE").putExtra(EXTRA + "RESPONSE", r), "0");
        await(() -> broadcast("it.mirko.ACTION_DELETE_RESPONSE") != null);
        assertFalse(broadcast("it.mirko.ACTION_DELETE_RESPONSE").getBooleanExtra(EXTRA + "EXTRA_DELETE_RESULT", true));
        // The failed delete's notification 3 retries through DELETE_BG.
        Intent retry = shadowOf(notifications.getNotification(3).actions[0].actionIntent).getSavedIntent();
        assertEquals(ACTION + "DELETE_BG", retry.getAction());
        // Cleared so the await sees the retry's broadcast and not the failed one.
        shadowOf(app).clearBroadcastIntents();
        start(retry, null);
        await(() -> broadcast("it.mirko.ACTION_DELETE_RESPONSE") != null);
        assertTrue(broadcast("it.mirko.ACTION_DELETE_RESPONSE").getBooleanExtra(EXTRA + "EXTRA_DELETE_RESULT", false));
    }

    @Test
    public void starIsToggledOnTheServerAndFailuresAreBroadcast() throws Exception {
        Response r = create("svc-star@test.example", page("starred"));
        // EDIT with the created, unstarred link toggles its star, and the store then shows it
        // starred.
        start(intent("EDIT").putExtra(EXTRA + "RESPONSE", r), null);
        await(() -> repository.findByOriginalUrl(page("starred")).isStarred());
        // the stored copy is replaced by the server's on the next refresh
        Thread.sleep(500);
        ShortService list = start(intent("LIST").putExtra(EXTRA + "USER", "svc-star@test.example"), null);
        await(() -> list.listDone);
        // The link is still starred after the refresh, so the server kept the change.
        assertTrue(repository.findByOriginalUrl(page("starred")).isStarred());
        // A successful star change sends no edit broadcast.
        assertNull(broadcast("it.mirko.ACTION_EDIT_RESPONSE"));

        Response other = create("svc-star@test.example", page("unstarred"));
        start(intent("EDIT").putExtra(EXTRA + "RESPONSE", other), "0");
        await(() -> broadcast("it.mirko.ACTION_EDIT_RESPONSE") != null);
        // When the server edit fails, an edit broadcast goes out and the stored link stays
        // unstarred.
        assertFalse(repository.findByOriginalUrl(page("unstarred")).isStarred());
    }

    /**
     * A local-only link whose short URL is just name, with empty lists and no title or date.
     */
    private static Response stored(String name, String user) {
        Response r = new Response();
        r.setShortUrl(name);
        r.setOriginalUrl("https://" + name + ".example/");
        r.setUser(user);
        r.setClicks(new java.util.ArrayList<>());
        r.setCountries(new java.util.ArrayList<>());
        r.setImages(new java.util.ArrayList<>());
        r.setIcons(new java.util.ArrayList<>());
        return r;
    }
}
