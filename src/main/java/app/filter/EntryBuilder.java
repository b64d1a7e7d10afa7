/*
 * Turns a list of millisecond timestamps into series of DateClick buckets, each labelled by a
 * formatted date or a date plus hour and carrying a count. Both buildSeries overloads first tally
 * timestamps into a working list with one bucket per label. They then walk a fixed run of slots up
 * to now, taking for each slot the tallied bucket with the same label or a zero-count placeholder.
 * The today flag picks the current window or the one just before it.
 */
package app.filter;

import android.text.format.DateUtils;

import app.grouping.DateClick;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class EntryBuilder {
    public final List<Long> timestamps;

    public final List<DateClick> buildSeries(boolean today) {
        final List<DateClick> result = new ArrayList<>();
        final ArrayList<DateClick> counted = new ArrayList<>();

        for(long date: timestamps) {
            final Date target = new Date(date);
            final Date now = new Date(System.currentTimeMillis());
            final Date yesterday = new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
            final Date twoDaysAgo = new Date(System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * 2));

            final Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(target);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            String day = DateFormat.getDateInstance().format(target);

            // The current window is the last 24 hours; with today false it becomes the 24 hours
            // before that, from 48 to 24 hours ago.
            boolean inWindow = target.after(yesterday) && target.before(now);

            if(!today) {
                inWindow = target.after(twoDaysAgo) && target.before(yesterday);
            }

            if(inWindow)  {
                DateClick entry = new DateClick(day + ' ' + hour + ":00", 1);
                DateClick existing = findMatchingEntry(counted, entry);

                // The fresh entry replaces the old one with its count plus one, so counted never
                // holds two buckets with the same label.
                if (existing != null) {
                    entry.count = existing.count + 1;
                    counted.remove(existing);
                }

                counted.add(entry);
            }
        }

        final Date now = new Date(System.currentTimeMillis());
        final Calendar nowCalendar = GregorianCalendar.getInstance();
        nowCalendar.setTime(now);

        // Emits exactly 24 slots, oldest hour first; a slot label must match the tally's label
        // format exactly or that hour shows as zero.
        for(int i = 23; i >= 0; i--) {
            final Date thisHour = new Date(System.currentTimeMillis() - (DateUtils.HOUR_IN_MILLIS * i));
            final Date dayBefore = new Date(System.currentTimeMillis() - (DateUtils.HOUR_IN_MILLIS * (i + 24)));
            // The hour comes from thisHour even when the date comes from dayBefore; they are exactly
            // 24 hours apart.
            final String day = DateFormat.getDateInstance().format(today ? thisHour: dayBefore);

            final Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(thisHour);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final DateClick candidate = new DateClick(day + ' ' + hour + ":00", 0);

            final DateClick existing = findMatchingEntry(counted, candidate);

            result.add(existing != null ? existing: candidate);
        }
        return result;
    }

    public final List<DateClick> buildSeries(int totalDays, boolean today) {
        // For example totalDays 7 with today true walks i from 7 down to 0, eight daily slots
        // ending today; with today false it walks 14 down to 7, the eight days before those.
        final int daysBack = today? totalDays: totalDays * 2;
        final int daysForward = today? 0: totalDays;

        final List<DateClick> result = new ArrayList<>();
        final ArrayList<DateClick> counted = new ArrayList<>();
        int i = 0;

        // Unlike the hourly series, every timestamp is tallied here; only days that the slot loop
        // below visits reach the result.
        for(long date: timestamps) {
            String day = DateFormat.getDateInstance().format(date);

            DateClick entry = new DateClick(day, 1);
            DateClick existing = findMatchingEntry(counted, entry);

            if(existing != null) {
                entry.count = existing.count + 1;

                counted.remove(existing);
            }
            counted.add(entry);
        }

        for(i = daysBack; i >= daysForward; i--) {
            Date date = new Date(System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * i));
            String day = DateFormat.getDateInstance().format(date);
            final DateClick candidate = new DateClick(day,0);

            final DateClick existing = findMatchingEntry(counted, candidate);
            result.add(existing != null ? existing: candidate);
        }

        return result;
    }

    /**
     * Linear search on the label; returns the first match or null.
     */
    public final DateClick findMatchingEntry(List<DateClick> entries, DateClick entry) {
        for(DateClick candidate: entries) {
            if (candidate.name.equals(entry.name)) {
                return candidate;
            }
        }
        return null;
    }

    public EntryBuilder(List<Long> timestamps) {
        this.timestamps = timestamps;
    }
}
