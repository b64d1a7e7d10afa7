package app.filter;

import android.view.View;

import b.m.b.r;

import com.google.android.material.chip.Chip;

import java.util.Objects;

/**
 * Checks the tapped chip first. Chip id 3 opens the date range dialog; any other chip refilters
 * right away.
 */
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
            // The dialog work runs 100 ms later on the view's thread. getHandler() returns null
            // when the view is not attached.
            v.getHandler().postDelayed(new Runnable() {
                public void run() {
                    Objects.requireNonNull(filterController.sheetHolder);
                    // Shows the date range dialog through a new fragment transaction
                    b.m.b.c_2 dialog = ListBinder.dateRangeDialog;
                    r fragmentManager = filterController.activity.q();
                    dialog.f0 = false;
                    dialog.g0 = true;
                    b.m.b.a_2 transaction = new b.m.b.a_2(fragmentManager);
                    // The dialog is added under the tag "lol", and any later lookup must use the
                    // same tag.
                    transaction.f(0, dialog, "lol", 1);
                    transaction.e(false);
                }
            }, 100);
        } else {
            filterController.filterResponses(filterController.responses);
        }
    }
}
