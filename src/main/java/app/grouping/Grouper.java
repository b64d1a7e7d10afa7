/*
 * Builds three things from a list of responses: one StatsItem per response, total as the sum of
 * all their click list sizes, and one SiteEntry per site name. Responses that share a site merge
 * into a single entry.
 */
package app.grouping;

import it.mirko.sh_ort.api.model.Response;

import java.util.ArrayList;
import java.util.List;

public class Grouper {


    public final List<SiteEntry> groups = new ArrayList<>();
    public final List<StatsItem> entries = new ArrayList<>();
    public int total;

    public Grouper(List<Response> responses) {
        for (Response response : responses) {
            this.entries.add(new StatsItem(response));
            total += response.getClicks().size();
            SiteEntry siteEntry = new SiteEntry(response);

            // merge with the existing group for the same site
            if (groups.contains(siteEntry)) {
                SiteEntry existing = null;
                for (SiteEntry group : groups)
                    if (group.equals(siteEntry)) {
                        existing = group;
                        break;
                    }
                int mergedTotal = 0;
                int mergedCount = 1;
                if (existing != null) {
                    mergedTotal = existing.total;
                    mergedCount = existing.count;
                    List<Response> mergedResponses = existing.sortedResponses();
                    siteEntry.responses.addAll(mergedResponses);
                }
                groups.remove(siteEntry);
                siteEntry.count += mergedCount;
                siteEntry.total += mergedTotal;

            }
            groups.add(siteEntry);

        }
    }
}
