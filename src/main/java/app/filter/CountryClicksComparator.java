/*
 * Puts the CountryItem with the higher count first, since the result is second's count minus
 * first's.
 */
package app.filter;

import java.util.Comparator;

public class CountryClicksComparator implements Comparator {
    public int compare(Object first, Object second) {
        return ((CountryItem) second).count - ((CountryItem) first).count;
    }

    public CountryClicksComparator(CountryGrouper grouper) {}
}
