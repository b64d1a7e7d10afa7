/*
 * Orders SiteEntry objects by count, highest first, and breaks ties by total, highest first; the
 * Grouper argument is ignored.
 */
package app.grouping;

import java.util.Comparator;

public class CountComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {

        SiteEntry se1 = (SiteEntry) o1;
        SiteEntry se2 = (SiteEntry) o2;

        if (se1.count == se2.count) {
            return se2.total - se1.total;
        } else {
            return se2.count - se1.count;
        }
    }

    public CountComparator(Grouper grouper) {}
}
