/*
 * Orders StatsItem rows by their response's click count, largest first; a row with no response
 * throws NullPointerException.
 */
package app.grouping;

import java.util.Comparator;

public class SizeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {

        StatsItem se1 = (StatsItem) o1;
        StatsItem se2 = (StatsItem) o2;

        return se2.response.getClicks().size() - se1.response.getClicks().size();
    }

    public SizeComparator(Grouper grouper) {}
}
