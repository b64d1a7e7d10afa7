package app.grouping;

import it.mirko.sh_ort.api.model.Response;

import java.util.ArrayList;
import java.util.List;

public class Grouper {


    public final List<SiteEntry> groups = new ArrayList<>();
    public final List<StatsItem> entries = new ArrayList<>();
    public int total;

    /**
     * Builds one StatsItem per response in input order and one SiteEntry per distinct site name.
     * total is the click count across all responses.
     */
    public Grouper(List<Response> entries) {
        for (Response entry : entries) {
            this.entries.add(new StatsItem(entry));
            total += entry.getClicks().size();
            SiteEntry siteEntry = new SiteEntry(entry);

            // merge with the existing group for the same site
            if (groups.contains(siteEntry)) {
                // The new entry takes over the old one's responses, count and total, then replaces
                // it at the end of the list. For example, three responses for one site with 2, 3
                // and 5 clicks end as count 3, total 10.
                SiteEntry se = null;
                for (SiteEntry s : groups)
                    if (s.equals(siteEntry)) {
                        se = s;
                        break;
                    }
                int total = 0;
                int count = 1;
                if (se != null) {
                    total = se.total;
                    count = se.count;
                    List<Response> responses = se.sortedResponses();
                    siteEntry.responses.addAll(responses);
                }
                // Removes the old entry, because equals compares only the key.
                groups.remove(siteEntry);
                siteEntry.count += count;
                siteEntry.total += total;

            }
            groups.add(siteEntry);

        }
    }
}
