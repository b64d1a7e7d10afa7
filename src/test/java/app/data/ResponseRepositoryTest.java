/*
 * Checks that ResponseRepository stores links and serves them both by lookup and through its live
 * list. The observer records each list the live data delivers, and awaitList idles the main looper
 * until the latest one equals an expected order. Links carry clicks, countries, images and an
 * empty icon list, so equality also covers the string converters' round trip. tearDown closes and
 * clears the ShortDB singleton so the next test gets a new database.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Observer;

import it.mirko.sh_ort.api.model.Country;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.db.ShortDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponseRepositoryTest {
    private ResponseRepository repository;
    private final List<List<Response>> seen = new ArrayList<>();
    private final Observer<List<Response>> observer = seen::add;

    @Before
    public void setUp() {
        repository = new ResponseRepository(RuntimeEnvironment.getApplication());
        // The live list only delivers while it has an observer.
        repository.responses.observeForever(observer);
        // With no arguments this waits for the empty list the new database starts with.
        awaitList();
    }

    @After
    public void tearDown() {
        repository.responses.removeObserver(observer);
        ShortDB.instance.close();
        // Clearing the static instance keeps a later test from reusing the closed database.
        ShortDB.instance = null;
    }

    private static Response link(String shortUrl, String originalUrl, long date) {
        Response r = new Response();
        r.setShortUrl(shortUrl);
        r.setOriginalUrl(originalUrl);
        r.setTitle("t " + shortUrl);
        r.setSiteName("site");
        r.setUser("me@example.org");
        r.setDate(date);
        r.setClicks(new ArrayList<>(Arrays.asList(3L, 5L, 9L)));
        r.setCountries(new ArrayList<>(Arrays.asList(new Country("IT", 5L), new Country("FR", 7L))));
        r.setImages(new ArrayList<>(Arrays.asList("https://a.example/1.png", "https://a.example/2.png")));
        r.setIcons(new ArrayList<>());
        r.setStarred(true);
        return r;
    }

    /** Idles the main looper until the live list has delivered this value. */
    private List<Response> awaitList(Response... expected) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Response> last = seen.isEmpty() ? null : seen.get(seen.size() - 1);
            // Order matters: the lists must match element by element.
            if (Arrays.asList(expected).equals(last)) return last;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Five seconds without a match fails with every list seen so far.
        throw new AssertionError("live list never became " + Arrays.toString(expected) + ": " + seen);
    }

    @Test
    public void insertedLinkComesBackFromLookupAndLiveList() {
        Response r = link("abc", "https://example.org/a", 100L);
        repository.insert(r);

        Response found = repository.findByOriginalUrl("https://example.org/a");
        assertEquals(r, found);
        // Country names and dates come back in order after being stored as one joined string.
        assertEquals("[IT-5, FR-7]", countries(found));
        // An empty icon list is stored as an empty string and read back as an empty list, not a
        // list holding one "".
        assertTrue(found.getIcons().isEmpty());

        Response listed = awaitList(r).get(0);
        assertEquals("[IT-5, FR-7]", countries(listed));
        assertNull(repository.findByOriginalUrl("https://example.org/none"));
    }

    @Test
    public void secondInsertOfSameShortUrlReplacesRow() {
        repository.insert(link("abc", "https://example.org/a", 100L));
        Response edited = link("abc", "https://example.org/b", 100L);
        edited.setStarred(false);
        repository.insert(edited);

        // Same short URL, so the second insert replaces the first row instead of adding one.
        assertNull(repository.findByOriginalUrl("https://example.org/a"));
        assertEquals(edited, repository.findByOriginalUrl("https://example.org/b"));
        awaitList(edited);
    }

    @Test
    public void deleteRemovesOnlyThatLinkAndListIsReplaced() {
        Response a = link("a1", "https://example.org/a", 100L);
        Response b = link("b2", "https://example.org/b", 200L);
        repository.insert(a);
        repository.insert(b);
        // b, dated 200, comes before a, dated 100: the list is expected in descending date order.
        awaitList(b, a);

        // The DAO is used directly here; deleting by short URL removes only the row with that key.
        repository.dao.delete("a1");
        assertNull(repository.findByOriginalUrl("https://example.org/a"));
        awaitList(b);

        Response c = link("c3", "https://example.org/c", 300L);
        repository.dao.deleteAll();
        // After deleteAll the list holds only the rows inserted next, again newest first: c (300)
        // before a (100).
        repository.dao.insertAll(Arrays.asList(a, c));
        awaitList(c, a);
    }

    private static String countries(Response r) {
        List<String> out = new ArrayList<>();
        for (Country c : r.getCountries()) out.add(c.getName() + "-" + c.getDate());
        return out.toString();
    }
}
