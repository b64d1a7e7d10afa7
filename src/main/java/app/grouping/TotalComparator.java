/*
 * Orders SiteEntry objects by total, highest first, and breaks ties by count, highest first; the
 * Grouper argument is unused.
 */
package app.grouping;

import java.util.Comparator;

public class TotalComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {

        SiteEntry se1 = (SiteEntry) o1;
        SiteEntry se2 = (SiteEntry) o2;

        if (se1.total == se2.total) {
            return se2.count - se1.count;
        } else {
            return se2.total - se1.total;
        }
    }

    public TotalComparator(Grouper grouper) {}
}
