/*
 * When the deletion Snackbar closes, passes response to actionListener.deleteFromServer unless
 * undone is set; LegacyUndoClickListener sets it and SiteTouchCallback clears it.
 */
package app.stats.adapter;

import com.google.android.material.snackbar.Snackbar;

import it.mirko.sh_ort.api.model.Response;

public class LegacyUndoDismissCallback extends Snackbar.Callback {

    public final SiteListAdapter adapter;
    public final Response response;

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        if (!adapter.undone) {
            adapter.actionListener.deleteFromServer(response);
        }
    }

    public LegacyUndoDismissCallback(SiteListAdapter adapter, Response response) {
        this.adapter = adapter;
        this.response = response;
    }
}
