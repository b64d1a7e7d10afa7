/*
 * Runs the create, list, star, retitle, delete and failing-edit server tasks against the servers
 * that TestPages starts, then checks the listener callbacks, the broadcasts and what
 * ResponseRepository holds afterwards. Each test builds its tasks from the ServerConfig and
 * repository made in setUp. It then polls with TestPages.await, which idles the main looper so
 * results posted there reach a Results listener. Tests use their own user address and page name,
 * keeping their links apart from other tests'. Each test ends by closing the ShortDB singleton and
 * setting it to null, leaving no open instance for the next test.
 */
package app.server;

import android.app.Application;
import android.content.Intent;

import app.data.ResponseRepository;
import app.network.action.EditPayload;
import app.network.action.StarPayload;
import app.network.user.UserPayload;
import app.server.delete.DeleteTask;
import app.server.edit.EditListener;
import app.server.edit.EditTask;
import app.server.edit.EditTitleTask;
import app.server.upload.CreateTask;
import app.server.upload.UploadListener;
import app.shorts.list.ListTask;

import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.core.background.ShortService;
import it.mirko.sh_ort.db.ShortDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static app.server.TestPages.await;
import static app.server.TestPages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server tasks against the link service replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {
    private Application app;
    private ServerConfig config;
    private ResponseRepository repository;
    /**
     * Shared listener for the edit tests. create() makes its own Results, so creation callbacks
     * never set this one's edited flag.
     */
    private final Results results = new Results();

    /**
     * Collects whatever a task reports. A task counts as done once one field is non-null, which is
     * what the await conditions poll. onEdited also overwrites response, so after an edit response
     * holds the edited link, not the created one.
     */
    static class Results implements UploadListener, EditListener {
        Response response;
        Integer error;
        Boolean edited;

        public void onResponse(Response r) { response = r; }
        public void onError(int code) { error = code; }
        public void onEdited(boolean isEdited, Response r) { edited = isEdited; response = r; }
    }

    @Before
    public void setUp() throws Exception {
        // Starts the servers before any task runs. Only the first call in the JVM creates the page
        // server.
        TestPages.start();
        app = RuntimeEnvironment.getApplication();
        config = new ServerConfig(app);
        repository = new ResponseRepository(app);
    }

    @After
    public void closeDatabase() {
        ShortDB.instance.close();
        ShortDB.instance = null;
    }

    /**
     * Runs CreateTask for user and url and waits for either callback; callers read response or
     * error from the returned Results. A fresh Results per call means an earlier answer cannot
     * satisfy this wait.
     */
    private Results create(String user, String url) throws Exception {
        Results r = new Results();
        new CreateTask(config, r, repository).execute(new UserPayload(user, url));
        await(() -> r.response != null || r.error != null);
        return r;
    }

    /**
     * Returns the first recorded broadcast of the app with the given action, or null if none was
     * sent yet.
     */
    private Intent broadcast(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return i;
        return null;
    }

    @Test
    public void createTakesThePageDetailsAndStoresTheLink() throws Exception {
        // The page server answers every path with a page titled after the path. So these values
        // all follow from the name alpha: description About alpha, the image img/alpha.png
        // relative to the page, and favicon.ico at the server root.
        Response r = create("create@test.example", page("alpha")).response;
        assertEquals("alpha", r.getTitle());
        assertEquals("Test Pages", r.getSiteName());
        assertEquals("About alpha", r.getDescription());
        assertEquals(Collections.singletonList(page("img/alpha.png")), r.getImages());
        assertEquals(Collections.singletonList(page("favicon.ico")), r.getIcons());
        // The matching short code read back from the repository shows CreateTask also stored the
        // link locally.
        assertEquals(r.getShortUrl(), repository.findByOriginalUrl(page("alpha")).getShortUrl());
    }

    @Test
    public void otherAppHashGetsClientNotAllowed() throws Exception {
        // Replaces the app hash the config sends with a different value. The task must report code
        // 2, and nothing may be stored for the page.
        config.appHash = "00000000000000000000000000000000";
        assertEquals(Integer.valueOf(2), create("hash@test.example", page("beta")).error);
        assertNull(repository.findByOriginalUrl(page("beta")));
    }

    @Test
    public void unreachablePageGetsUnreachableWebSite() throws Exception {
        // The page cannot be fetched, so the task must report code 4.
        assertEquals(Integer.valueOf(4), create("down@test.example", "https://unreachable.example/").error);
    }

    @Test
    public void listReplacesTheStoredLinks() throws Exception {
        // Two links belong to the listed user and one to another user. After listing, only the
        // listed user's links remain, which shows ListTask replaces the stored links rather than
        // merging into them.
        create("list@test.example", page("one"));
        create("list@test.example", page("two"));
        Response stale = create("other@test.example", page("stale")).response;
        // A Robolectric-built ShortService receives the list result; its listDone flag ends the
        // wait.
        ShortService service = Robolectric.buildService(ShortService.class).create().get();
        new ListTask(config, service, repository).execute("list@test.example");
        await(() -> service.listDone);
        assertNull(repository.findByOriginalUrl(stale.getOriginalUrl()));
        assertEquals("one", repository.findByOriginalUrl(page("one")).getTitle());
        assertEquals("two", repository.findByOriginalUrl(page("two")).getTitle());
        assertTrue(broadcast("it.mirko.ACTION_LIST_RESPONSE") != null);
    }

    @Test
    public void starIsSetOnTheServerAndStored() throws Exception {
        create("star@test.example", page("star"));
        // Goes through ServerController.submitEdit with only the page address. The assertions
        // require the link to end up starred in the callback and in the repository.
        ServerController controller = new ServerController(app);
        controller.editListener = results;
        controller.submitEdit(page("star"));
        await(() -> results.edited != null);
        assertTrue(results.edited);
        assertTrue(results.response.isStarred());
        assertTrue(repository.findByOriginalUrl(page("star")).isStarred());
    }

    @Test
    public void retitleIsSetOnTheServerAndStored() throws Exception {
        Response r = create("title@test.example", page("title")).response;
        // The new title has a non-ASCII letter, so finding it stored unchanged shows the text
        // survives the request and the answer.
        new EditTitleTask(config, results, repository, r).execute(new EditPayload("Renamed ł", r.getShortUrl()));
        await(() -> results.edited != null);
        assertTrue(results.edited);
        assertEquals("Renamed ł", repository.findByOriginalUrl(page("title")).getTitle());
    }

    @Test
    public void editOfALinkTheServerDoesNotKnowFails() throws Exception {
        Response r = create("unknown@test.example", page("unknown")).response;
        // Changes only the local copy's code, so the server has no link to match. The edit must
        // report false, and the returned link must stay unstarred.
        r.setShortUrl("not-a-code");
        new EditTask(config, results, repository, r).execute(new StarPayload(true, r.getShortUrl()));
        await(() -> results.edited != null);
        assertFalse(results.edited);
        assertFalse(results.response.isStarred());
    }

    @Test
    public void errorWithoutBodyIsReportedAsAnError() throws Exception {
        // A loopback HTTPS server on a free port that reads each request and answers 404. A length
        // of -1 in sendResponseHeaders means the answer has no body.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The key store path comes from the linkservice.keystore system property, so this test
        // needs that property set.
        try (InputStream in = new FileInputStream(System.getProperty("linkservice.keystore"))) {
            keys.load(in, "linkservice".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "linkservice".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        try {
            // Keeps ServerConfig's connection setup but sends every request, with its path, to the
            // local server instead.
            ServerConfig answersWithoutBody = new ServerConfig(app) {
                @Override
                public HttpsURLConnection openConnection(URL url) throws IOException {
                    return super.openConnection(new URL("https://localhost:" + server.getAddress().getPort() + url.getPath()));
                }
            };
            Results r = new Results();
            new CreateTask(answersWithoutBody, r, repository).execute(new UserPayload("nobody@test.example", page("nobody")));
            await(() -> r.response != null || r.error != null);
            // A 404 with no body must still reach onError, with code 3, rather than leave the task
            // silent.
            assertEquals(Integer.valueOf(3), r.error);
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void deleteOfALinkWithANonAsciiUserFindsIt() throws Exception {
        // A user address whose first letter is non-ASCII. The stored user must come back
        // unchanged, and the delete must still find the link.
        Response r = create("łucja@test.example", page("lucja")).response;
        assertEquals("łucja@test.example", r.getUser());
        ShortService service = Robolectric.buildService(ShortService.class).create().get();
        new DeleteTask(config, service, repository).execute(r);
        // The delete result travels as a boolean extra on the broadcast. If the extra is missing,
        // false is read and the assertion fails.
        await(() -> broadcast("it.mirko.ACTION_DELETE_RESPONSE") != null);
        assertTrue(broadcast("it.mirko.ACTION_DELETE_RESPONSE")
                .getBooleanExtra("it.mirko.sh_ort.core.background.extra.EXTRA_DELETE_RESULT", false));
    }

    @Test
    public void deleteRemovesTheLinkFromTheServer() throws Exception {
        Response r = create("delete@test.example", page("gone")).response;
        ShortService service = Robolectric.buildService(ShortService.class).create().get();
        new DeleteTask(config, service, repository).execute(r);
        await(() -> broadcast("it.mirko.ACTION_DELETE_RESPONSE") != null);
        assertTrue(broadcast("it.mirko.ACTION_DELETE_RESPONSE")
                .getBooleanExtra("it.mirko.sh_ort.core.background.extra.EXTRA_DELETE_RESULT", false));
        // Listing again replaces the stored links with the server's, so the link being gone
        // locally shows the server no longer has it.
        new ListTask(config, service, repository).execute("delete@test.example");
        await(() -> service.listDone);
        assertNull(repository.findByOriginalUrl(page("gone")));
    }
}
