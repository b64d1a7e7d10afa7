/*
 * Groups responses under one site name. count holds how many responses the group contains and
 * total holds the sum of their click list sizes; the site name alone identifies the group.
 */
package app.grouping;

import androidx.annotation.Nullable;

import it.mirko.sh_ort.api.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class SiteEntry {

    public int count;
    public int total;
    public final String key;
    public List<Response> responses = new ArrayList<>();

    public SiteEntry(Response resp) {
        this.responses.add(resp);
        this.total = resp.getClicks().size();
        this.key = resp.getSiteName();
        this.count = 1;
    }

    /**
     * Sorts responses in place, most clicks first; for equal click counts the larger getDate comes
     * first. It returns this same list, not a copy.
     */
    public List<Response> sortedResponses() {
        Collections.sort(responses, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Response first = (Response) o1;
                Response second = (Response) o2;

                if (second.getClicks().size() == first.getClicks().size()) {
                    return Long.compare(second.getDate(), first.getDate());
                } else {
                    return second.getClicks().size() - first.getClicks().size();
                }
            }
        });
        return responses;
    }

    /**
     * count, total and responses are ignored, so two entries for the same site are equal; Grouper
     * relies on this to find and merge them.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (other != null) {
            Class otherClass = other.getClass();
            if (SiteEntry.class == otherClass) {
                return Objects.equals(this.key, ((SiteEntry) other).key);
            }
        }
        return false;
    }

    public int hashCode() {

        return Objects.hash(key);
    }
}
