/*
 * Refilters the controller's current responses list on any click, without changing which chip is
 * checked.
 */
package app.filter;

import android.view.View;

public class FilterClickListener implements View.OnClickListener {

    public final FilterController filterController;

    public FilterClickListener(FilterController filterController) {
        this.filterController = filterController;
    }

    public void onClick(View v) {
        filterController.filterResponses(filterController.responses);
    }
}
