package app.filter;

import app.grouping.DateClick;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Counts timestamps per hour or per day. Labels use the default locale's date format, and entries
 * match by label text.
 */
public class EntryBuilder {
    public final List<Long> timestamps;

    /**
     * today selects the last 24 hours; otherwise the 24 hours before those. The result always has
     * 24 entries, oldest hour first, with zero counts for empty hours.
     */
    public final List<DateClick> buildSeries(boolean today) {
        final List<DateClick> result = new ArrayList<>();
        final ArrayList<DateClick> utils = new ArrayList<>();

        for(long date: timestamps) {
            final Date target = new Date(date);
            final Date now = new Date(System.currentTimeMillis());
            // These fit in int: 86,400,000 and 172,800,000 are below 2,147,483,647.
            final Date yesterday = new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24));
            final Date tdb = new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 2));

            final Calendar c = GregorianCalendar.getInstance();
            c.setTime(target);
            int hours = c.get(Calendar.HOUR_OF_DAY);

            String s = DateFormat.getDateInstance().format(target);

            // Both bounds are exclusive, so a timestamp exactly at either edge is skipped.
            boolean restricted = target.after(yesterday) && target.before(now);

            if(!today) {
                restricted = target.after(tdb) && target.before(yesterday);
            }

            if(restricted)  {
                // Labels look like the date plus " 14:00". A repeat label replaces the old entry
                // with one whose count is one higher.
                DateClick thisDate = new DateClick(s + ' ' + hours + ":00", 1);
                DateClick toCompare = findMatchingEntry(utils, thisDate);

                if (toCompare != null) {
                    thisDate.count = toCompare.count + 1;
                    utils.remove(toCompare);
                }

                utils.add(thisDate);
            }
        }

        final Date now2 = new Date(System.currentTimeMillis());
        final Calendar c2 = GregorianCalendar.getInstance();
        c2.setTime(now2);

        for(int i = 23; i >= 0; i--) {
            final Date yesterday2 = new Date(System.currentTimeMillis() - ((1000 * 60 * 60) * i));
            final Date tdb2 = new Date(System.currentTimeMillis() - ((1000 * 60 * 60) * (i + 24)));
            // The hour comes from yesterday2 even when the date comes from tdb2; they are exactly
            // 24 hours apart.
            final String s2 = DateFormat.getDateInstance().format(today ? yesterday2: tdb2);

            final Calendar c = GregorianCalendar.getInstance();
            c.setTime(yesterday2);
            int hours = c.get(Calendar.HOUR_OF_DAY);
            final DateClick candidate = new DateClick(s2 + ' ' + hours + ":00", 0);

            final DateClick toCompare = findMatchingEntry(utils, candidate);

            result.add(toCompare != null ? toCompare: candidate);
        }
        return result;
    }

    public final List<DateClick> buildSeries(int totalDays, boolean today) {
        // With totalDays 7, today covers 7 days ago through today (8 entries); otherwise 14
        // through 7 days ago. All timestamps are counted, but only labels in the window appear.
        final int daysBack = today? totalDays: totalDays * 2;
        final int daysForward = today? 0: totalDays;

        final List<DateClick> result = new ArrayList<>();
        final ArrayList<DateClick> utils = new ArrayList<>();
        int i = 0;

        for(long date: timestamps) {
            String s = DateFormat.getDateInstance().format(date);

            DateClick thisDate = new DateClick(s, 1);
            DateClick toCompare = findMatchingEntry(utils, thisDate);

            if(toCompare != null) {
                thisDate.count = toCompare.count + 1;

                utils.remove(toCompare);
            }
            utils.add(thisDate);
        }

        for(i = daysBack; i >= daysForward; i--) {
            // 1000L makes the product long, so large day counts cannot overflow int.
            Date d = new Date(System.currentTimeMillis() - (1000L * (60 * 60 * 24) * i));
            String s = DateFormat.getDateInstance().format(d);
            final DateClick candidate = new DateClick(s,0);

            final DateClick toCompare = findMatchingEntry(utils, candidate);
            result.add(toCompare != null ? toCompare: candidate);
        }

        return result;
    }

    /**
     * Linear scan that returns the first entry with an equal name, or null.
     */
    public final DateClick findMatchingEntry(List<DateClick> utils, DateClick thisDate) {
        for(DateClick click: utils) {
            if (click.name.equals(thisDate.name)) {
                return click;
            }
        }
        return null;
    }

    public EntryBuilder(List<Long> timestamps) {
        this.timestamps = timestamps;
    }
}
