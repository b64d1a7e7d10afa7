package app.stats.adapter;

import com.google.android.material.snackbar.Snackbar;

import it.mirko.sh_ort.api.model.Response;

public class UndoDismissCallback extends Snackbar.Callback {

    public final StatsAdapter adapter;
    public final Response response;

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        // Runs on every dismissal, including after Undo. Only the adapter-wide undone flag
        // decides whether the server delete happens.
        if (!adapter.undone) {
            adapter.itemClickListener.deleteFromServer(response);
        }
    }

    public UndoDismissCallback(StatsAdapter adapter, Response response) {
        this.adapter = adapter;
        this.response = response;
    }
}
