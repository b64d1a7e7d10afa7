/*
 * Undo action for a SiteListAdapter swipe-delete: sets undone so LegacyUndoDismissCallback skips
 * the server delete, then restores response at pendingPosition.
 */
package app.stats.adapter;

import android.view.View;

import it.mirko.sh_ort.api.model.Response;

public class LegacyUndoClickListener implements View.OnClickListener {
    public final SiteListAdapter adapter;
    public final Response response;

    @Override
    public void onClick(View v) {
        adapter.undone = true;
        adapter.actionListener.restorePosition(response, adapter.pendingPosition);
    }

    public LegacyUndoClickListener(SiteListAdapter adapter, Response response) {
        this.adapter = adapter;
        this.response = response;
    }

}
