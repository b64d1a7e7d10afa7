/*
 * Starts ShortService with an EDIT action and the row's Response as an Intent extra.
 */
package app.stats.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import it.mirko.sh_ort.activities.MainActivity;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.core.background.ShortService;

public class StarClickListener implements View.OnClickListener {
    public final StatsAdapter.ShortViewHolder holder;
    public final Response response;

    @Override
    public void onClick(View v) {
        StatsAdapter.SiteListener listener = holder.adapter.listener;
        if (listener != null) {
            // Runs only with a listener set, and that listener must be a MainActivity, or the cast
            // throws ClassCastException.
            Context context = (MainActivity) listener;
            Intent intent = new Intent(context, ShortService.class);
            intent.setAction("it.mirko.sh_ort.core.background.action.EDIT");
            intent.putExtra("it.mirko.sh_ort.core.background.extra.RESPONSE", response);
            context.startService(intent);
        }
    }

    public StarClickListener(StatsAdapter.ShortViewHolder holder, Response response) {
        this.holder = holder;
        this.response = response;
    }

}
