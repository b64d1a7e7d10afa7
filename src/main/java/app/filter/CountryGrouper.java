/*
 * Builds a per-country summary for one calendar day from a list of Country click records.
 * getItemsForDate keeps only records whose date, formatted in the default locale's date style,
 * equals the given string. It then merges records for the same country into one CountryItem
 * carrying the summed count and every date, and sorts the result by count, highest first.
 */
package app.filter;

import android.app.Activity;

import it.mirko.sh_ort.api.model.Country;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryGrouper {

    public final List<Country> countries;

    public CountryGrouper(List<Country> countries) {
        this.countries = countries;
    }

    public List<CountryItem> getItemsForDate(Activity activity, String date) {
        ArrayList items = new ArrayList();
        for (Country country : countries) {
            // Matching compares formatted strings, so the date argument must be produced with the
            // same default DateFormat date style to match at all.
            if (DateFormat.getDateInstance().format(country.getDate()).equals(date)) {
                CountryItem item = new CountryItem(country.getName(), activity);
                // Merges an existing entry for the same country into the new one
                if (items.contains(item)) {
                    CountryItem existingItem = null;
                    for (int i = 0; i < items.size(); i++) {
                        CountryItem candidate = (CountryItem) items.get(i);
                        if (candidate.code.equals(item.code)) {
                            existingItem = candidate;
                        }
                    }
                    // The earlier entry, found by code, has its count and dates folded into the
                    // new item, and the matched entry is removed. The new item then takes its
                    // place at the end of the list below.
                    items.remove(item);
                    if (existingItem != null) {
                        item.addCount(existingItem.count);
                        for (Long l : existingItem.getDates()) {
                            item.dates.add(l);
                        }
                    }
                }
                item.dates.add(country.getDate());
                items.add(item);
            }
        }
        Collections.sort(items, new Comparator() {
            public int compare(Object first, Object second) {
                return ((CountryItem) second).count - ((CountryItem) first).count;
            }
        });
        return items;
    }

}
