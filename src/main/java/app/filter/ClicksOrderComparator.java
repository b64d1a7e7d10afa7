/*
 * Descending-count ordering for CountryItem objects: a positive result puts the second item ahead
 * of the first.
 */
package app.filter;

import java.util.Comparator;

public class ClicksOrderComparator implements Comparator {
    public int compare(Object first, Object second) {
        return ((CountryItem) second).count - ((CountryItem) first).count;
    }

    public ClicksOrderComparator(CountryGrouper grouper) {}
}
