/*
 * Applies the filter sheet's three chip groups to a list of Response rows and keeps the filter
 * button in step with the result. filterResponses narrows the list by starred state, then by
 * checked site chips, then by date range. It sorts the result newest first, shows its size on the
 * button, and rebinds the button so that a tap saves the chosen type, the unchecked sites and the
 * date chip to shared preferences and collapses the sheet. The chip listeners call it with the
 * responses field, which must be set before any chip is tapped.
 */
package app.filter;

import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import it.mirko.sh_ort.api.model.Response;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FilterController {
    public final int[] rangeChipIds = {0, 1, 2, 3};
    public final int[] sortChipIds = {0, 1, 2};
    public final AppCompatActivity activity;
    public final ChipGroup dateGroup;
    public final SettingsStore settings;
    public final MaterialButton filterButton;
    public final BottomSheetBehavior<ViewGroup> sheetBehavior;
    public final ChipGroup siteGroup;
    public final ListBinder listBinder;
    public final ChipGroup typeGroup;
    /**
     * The last full list to filter. Chip listeners pass it back into filterResponses, and the
     * button's save handler scans it for sites to ignore.
     */
    public List<Response> responses;

    public FilterController(
            AppCompatActivity activity,
            ChipGroup chipGroupDateRange,
            SettingsStore settingsStore,
            MaterialButton filterResp,
            BottomSheetBehavior<ViewGroup> filterSheetBehavior,
            ChipGroup chipGroupSites,
            ListBinder bottomSheetHolder,
            ChipGroup chipGroupType
    ) {
        this.activity = activity;
        // Single selection means only one date chip can be checked at a time, so getCheckedChipId
        // yields a single range id.
        chipGroupDateRange.setSingleSelection(true);
        this.dateGroup = chipGroupDateRange;
        this.settings = settingsStore;
        this.filterButton = filterResp;
        this.sheetBehavior = filterSheetBehavior;
        this.siteGroup = chipGroupSites;
        this.listBinder = bottomSheetHolder;
        this.typeGroup = chipGroupType;
    }

    /**
     * Picks the chip by child position 3, not by id, so it matches the id-3 chip only while the
     * chips stay in that order.
     */
    public Chip getCustomDateChip() {
        return (Chip) dateGroup.getChildAt(3);
    }

    public List<Response> filterResponses(List<Response> mainList) {
        List typeFiltered = new ArrayList();
        List<Response> siteFiltered = new ArrayList<>();
        // Type chip 0 keeps all rows and 1 keeps unstarred rows. Any other id, including -1 when
        // no chip is checked, keeps only starred rows.
        if (typeGroup.getCheckedChipId() == 0) {
            typeFiltered.addAll(mainList);
        } else if (typeGroup.getCheckedChipId() == 1) {
            for (Response response : mainList) {
                if (!response.isStarred()) {
                    typeFiltered.add(response);
                }
            }
        } else {
            for (Response response : mainList) {
                if (response.isStarred()) {
                    typeFiltered.add(response);
                }
            }
        }
        // Site filtering is an inclusion pass: a row survives only if its site name equals the
        // text of a checked chip. With no site chip checked, the result is empty.
        for (int i = 0; i < siteGroup.getChildCount(); i++) {
            Chip chip = (Chip) siteGroup.getChildAt(i);
            if (chip.isChecked()) {
                String siteName = chip.getText().toString();
                Iterator it = typeFiltered.iterator();
                while (it.hasNext()) {
                    Response response = (Response) it.next();
                    if (response.getSiteName().equals(siteName)) {
                        siteFiltered.add(response);
                    }
                }
            }
        }

        List dateFiltered = new ArrayList();

        // Date chip 0 keeps everything and 3 uses the stored custom range. Chip 1 means the last 7
        // days, and any other id, including 2, means the last 30 days.
        if (dateGroup.getCheckedChipId() == 0) {
            dateFiltered.addAll(siteFiltered);
        } else if (dateGroup.getCheckedChipId() == 3) {
            long startRange = settings.getStartRange();
            long endRange = settings.getEndRange();
            String startDay = DateFormat.getDateInstance().format(new Date(startRange));
            String endDay = DateFormat.getDateInstance().format(new Date(endRange));
            for (Response response : siteFiltered) {
                String responseDay = DateFormat.getDateInstance().format(new Date(response.getDate()));
                // A row passes if its timestamp falls inside the range or it lands on the same
                // calendar day as either end. This way the whole first and last days count, not
                // just the time from the stored instant onward.
                if ((response.getDate() >= startRange && response.getDate() <= endRange) || responseDay.equals(startDay) || responseDay.equals(endDay)) {
                    dateFiltered.add(response);
                }
            }
        } else {
            // Example: chip 1 gives days = 7, so getDateRange(7) returns {now, now minus
            // 604,800,000 ms}, with index 1 as the start and index 0 as the end.
            int days = dateGroup.getCheckedChipId() == 1 ? 7 : 30;
            long startTime = getDateRange(days)[1];
            long endTime = getDateRange(days)[0];
            String startDay = DateFormat.getDateInstance().format(new Date(startTime));
            String endDay = DateFormat.getDateInstance().format(new Date(endTime));
            for (Response response : siteFiltered) {
                String responseDay = DateFormat.getDateInstance().format(new Date(response.getDate()));
                if ((response.getDate() >= startTime && response.getDate() <= endTime) || responseDay.equals(startDay) || responseDay.equals(endDay)) {
                    dateFiltered.add(response);
                }
            }
        }
        // The button shows the count, and it is disabled and dimmed to 30% alpha when nothing
        // matches.
        filterButton.setText("Filter results: " + dateFiltered.size());
        filterButton.setEnabled(dateFiltered.size() > 0);

        filterButton.setAlpha(filterButton.isEnabled() ? 1.0f : 0.3f);

        // Saves the chosen filters and collapses the sheet
        filterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Gathers the rows from responses whose site chip is unchecked. The saved string
                // is built from those rows' site names.
                ArrayList filteredOut = new ArrayList();
                for (int i = 0; i < siteGroup.getChildCount(); i++) {
                    Chip chip = (Chip) siteGroup.getChildAt(i);
                    if (!chip.isChecked()) {
                        String siteName = chip.getText().toString();
                        for (Response response : responses) {
                            if (response.getSiteName().equals(siteName)) {
                                filteredOut.add(response);
                            }
                        }
                    }
                }
                // Three separate editors are applied one after another. Each apply writes
                // asynchronously, so each key is saved on its own.
                int checkedType = typeGroup.getCheckedChipId();
                SharedPreferences.Editor typeEdit = settings.prefs.edit();
                typeEdit.putInt("type_favourite", checkedType);
                typeEdit.apply();
                StringBuilder sb = new StringBuilder();
                for (int index = 0; index < filteredOut.size(); index++) {
                    sb.append(((Response) filteredOut.get(index)).getSiteName());
                    if (index < filteredOut.size()) {
                        sb.append(", ");
                    }
                }

                SharedPreferences.Editor sharedPrefsEdit = settings.prefs.edit();

                sharedPrefsEdit.putString("ignored_sites", sb.toString());
                sharedPrefsEdit.apply();
                int checkedDate = dateGroup.getCheckedChipId();
                SharedPreferences.Editor dateEdit = settings.prefs.edit();
                dateEdit.putInt("date_filter", checkedDate);
                dateEdit.apply();
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // Newest first: second's date is compared to first's, using Date objects rather than
        // subtracting longs.
        Collections.sort(dateFiltered, new Comparator() {
            public int compare(Object first, Object second) {
                return new Date(((Response) second).getDate()).compareTo(new Date(((Response) first).getDate()));
            }
        });
        return dateFiltered;
    }

    /**
     * Returns {now, now minus the given days} in ms: index 0 is the end and index 1 the start. With
     * days = 0 both are now; a negative days leaves both 0.
     */
    public final long[] getDateRange(int days) {
        long[] range = new long[2];
        // For days = 7, the first pass (day 7) sets index 1 to now minus 604,800,000 ms and the
        // last pass (day 0) sets index 0 to now. DAY_IN_MILLIS is a long, so the product uses long
        // arithmetic.
        for (int day = days; day >= 0; day--) {
            String formattedDate = DateFormat.getDateInstance().format(new Date(System.currentTimeMillis() - (day * DateUtils.DAY_IN_MILLIS)));
            if (day == 0) {
                range[0] = System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * day);
                Log.e("TEST START END", "getStartTime: " + formattedDate);
            }
            if (day == days) {
                range[1] = System.currentTimeMillis() - (day * DateUtils.DAY_IN_MILLIS);
                Log.e("TEST START END", "getEndTime: " + formattedDate);
            }
        }
        return range;
    }

}
