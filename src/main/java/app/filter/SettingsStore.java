/*
 * Wraps the default shared preferences for view mode, date filter and custom range. The range
 * getters return 0 when unset, which ListBinder treats as no stored bound and replaces with the
 * response list's ends.
 */
package app.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsStore {
    public final SharedPreferences prefs;

    public SettingsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setViewMode(int position) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("nav_pos", position);
        editor.apply();
    }

    public int getViewMode() { return prefs.getInt("nav_pos", 1); }
    public int getDateFilter() { return prefs.getInt("date_filter", 0); }

    public long getStartRange() {return prefs.getLong("start_range", 0L);}
    public long getEndRange() {return prefs.getLong("end_range", 0L);}
}
