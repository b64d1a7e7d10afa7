/*
 * Click handler for a filter chip: it checks the chip it was built for, then refilters the
 * controller's current responses list so the result count and filter button update at once.
 */
package app.filter;

import android.view.View;

import com.google.android.material.chip.Chip;

public class ChipClickListener implements View.OnClickListener {
    public final FilterController filterController;
    public final Chip chip;

    public ChipClickListener(FilterController filterController, Chip chip) {
        this.filterController = filterController;
        this.chip = chip;
    }

    public void onClick(View v) {
        chip.setChecked(true);
        filterController.filterResponses(filterController.responses);
    }
}
