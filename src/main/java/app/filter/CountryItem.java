/*
 * Builds one per-country entry from a country code: a localized display name, a flag image read
 * from the app's assets, a running count and a list of timestamps. The count is seeded at
 * construction and grown by addCount, while getDates sorts the collected timestamps in place and
 * returns that same list. Equality and hashing depend only on the code, so two items built for the
 * same code match in sets and lists whatever their counts or dates.
 */
package app.filter;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CountryItem {
    public final String countryName;
    public final String code;
    public final Drawable flag;
    public int count;
    public List<Long> dates = new ArrayList<>();

    public CountryItem(String countryCode, Activity context) {
        code = countryCode;

        Locale locale = new Locale(Locale.getDefault().getLanguage(), countryCode);
        // A code the platform cannot name yields the display text "UNKNOWN", which is shown as
        // "Undefined" instead.
        countryName = locale.getDisplayCountry().equals("UNKNOWN") ? "Undefined" : locale.getDisplayCountry();
        Drawable flag;
        try {
            // get input stream
            String path = "flags/" + countryCode + ".png";
            InputStream stream = context.getAssets().open(path);
            // load image as Drawable
            flag = Drawable.createFromStream(stream, null);
            stream.close();
        }
        catch(IOException ex) {
            // The asset lookup is retried with the code lowercased; if that also fails the flag
            // stays null, so anything drawing it must handle a missing image.
            try {
                String path = "flags/" + countryCode.toLowerCase() + ".png";
                InputStream stream = context.getAssets().open(path);
                // load image as Drawable
                flag = Drawable.createFromStream(stream, null);
                stream.close();
            }
            catch(IOException ignored) {
                flag = null;
            }
        }

        this.flag = flag;
        // Codes starting with "ZZ" begin at zero; every other code begins at one occurrence.
        count = countryCode.startsWith("ZZ")
                ? 0
                : 1;
    }

    public void addCount(int c) { count += c;}

    public List<Long> getDates() {
        Collections.sort(dates, new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                return Long.compare(o1, o2);
            }
        });
        return dates;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != CountryItem.class) return false;
        final CountryItem that = (CountryItem) obj;

        return Objects.equals(code, that.code);
    }

    @Override
    public int hashCode() {return Objects.hash(code);}
}
