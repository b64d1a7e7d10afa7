/*
 * Undo action for a StatsAdapter swipe-delete: sets undone so UndoDismissCallback skips the server
 * delete, then restores response at pendingPosition.
 */
package app.stats.adapter;

import android.view.View;

import it.mirko.sh_ort.api.model.Response;

public class UndoClickListener implements View.OnClickListener {
    public final StatsAdapter adapter;
    public final Response response;

    @Override
    public void onClick(View v) {
        adapter.undone = true;
        adapter.itemClickListener.restorePosition(response, adapter.pendingPosition);
    }

    public UndoClickListener(StatsAdapter adapter, Response response) {
        this.adapter = adapter;
        this.response = response;
    }

}
