/*
 * Sorts CountryItem entries by descending count, so the item with the most clicks comes first.
 */
package app.filter;

import java.util.Comparator;

public class ClicksComparator implements Comparator {
    public int compare(Object first, Object second) {
        return ((CountryItem) second).count - ((CountryItem) first).count;
    }

    public ClicksComparator(CountryGrouper grouper) {}
}
