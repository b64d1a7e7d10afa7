/*
 * Holds click counts per labelled date for a current and a previous period and sums each list so
 * the two can be compared. rangeLabel joins the names at both ends of a list as "first - last".
 */
package app.grouping;

import java.util.Iterator;
import java.util.List;

public class ClickStats {

    public final List<DateClick> currentItems;
    public final List<DateClick> previousItems;

    public int currentTotal() {
        return this.sumCounts(this.currentItems);
    }

    public int previousTotal() {
        return this.sumCounts(this.previousItems);
    }

    /**
     * An empty list sums to 0.
     */
    public final int sumCounts(List<DateClick> results) {
        int subTotal = 0;
        Iterator iterator = results.iterator();

        while (iterator.hasNext()) {
            DateClick dateClick = (DateClick) iterator.next();
            subTotal += dateClick.count;
        }

        return subTotal;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list; for a single item both ends share the
     * same name, as in "Mon - Mon".
     */
    public final String rangeLabel(List<DateClick> items) {
        return items.get(0).name + " - " + items.get(items.size() - 1).name;
    }

    public ClickStats(List<DateClick> previousItems, List<DateClick> currentItems) {
        this.previousItems = previousItems;
        this.currentItems = currentItems;
    }
}
