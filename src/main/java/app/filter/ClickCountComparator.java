/*
 * Orders CountryItem objects by count, highest first, by subtracting the first count from the
 * second.
 */
package app.filter;

import java.util.Comparator;

public class ClickCountComparator implements Comparator {
    public int compare(Object first, Object second) {
        return ((CountryItem) second).count - ((CountryItem) first).count;
    }

    public ClickCountComparator(CountryGrouper grouper) {}
}
