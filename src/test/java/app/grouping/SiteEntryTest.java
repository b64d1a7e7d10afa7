/*
 * Checks that a SiteEntry built from one link and then given a second orders links with equal
 * click counts by date, newest first, even when the dates are thirty days apart.
 */
package app.grouping;

import static org.junit.Assert.assertEquals;

import android.text.format.DateUtils;

import it.mirko.sh_ort.api.model.Response;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The order of a site's links in the grouped overview. */
public class SiteEntryTest {

    /**
     * Each link gets exactly one click, so any two links built here tie on clicks and only their
     * dates can order them.
     */
    private static Response link(String name, long date) {
        Response r = new Response();
        r.setOriginalUrl("https://a.example/" + name);
        r.setTitle(name);
        r.setDate(date);
        r.setClicks(new ArrayList<>(Arrays.asList(1L)));
        return r;
    }

    @Test
    public void equalClicksPutTheNewerLinkFirstHoweverFarApart() {
        long now = System.currentTimeMillis();
        SiteEntry site = new SiteEntry(link("old", now - 30 * DateUtils.DAY_IN_MILLIS));
        site.responses.add(link("new", now));
        assertEquals("new", site.sortedResponses().get(0).getTitle());
    }
}
