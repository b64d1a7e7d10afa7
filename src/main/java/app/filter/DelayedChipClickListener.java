/*
 * Click handler for date-range chips: it checks the clicked chip and refilters. For the chip with
 * id 3, it instead waits 100 ms and then shows the picker dialog held by ListBinder, or just
 * refilters if no picker exists yet.
 */
package app.filter;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.chip.Chip;

import java.util.Objects;

public class DelayedChipClickListener implements View.OnClickListener {

    public final FilterController filterController;
    public final Chip chip;

    public DelayedChipClickListener(FilterController filterController, Chip chip) {
        this.filterController = filterController;
        this.chip = chip;
    }

    public void onClick(View v) {
        chip.setChecked(true);
        if (chip.getId() == 3) {
            // Id 3 is the chip for which FilterController.filterResponses takes its range from the
            // stored start and end values instead of a day count.
            v.getHandler().postDelayed(new Runnable() {
                public void run() {
                    Objects.requireNonNull(filterController.listBinder);
                    // Shows the date range dialog through a new fragment transaction
                    DialogFragment dialog = ListBinder.picker;
                    // With no links no picker has been built yet: only refilter.
                    if (dialog == null) {
                        filterController.filterResponses(filterController.responses);
                        return;
                    }
                    FragmentManager fragmentManager = filterController.activity.getSupportFragmentManager();
                    dialog.show(fragmentManager, "lol");
                }
            }, 100);
        } else {
            filterController.filterResponses(filterController.responses);
        }
    }
}
