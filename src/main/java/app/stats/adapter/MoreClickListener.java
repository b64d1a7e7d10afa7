/*
 * Shares a StatsAdapter row's short link, formatted with the sh_format string, through
 * Utils.share.
 */
package app.stats.adapter;

import android.app.Activity;
import android.view.View;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.activities.MainActivity;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.utils.Utils;

public class MoreClickListener implements View.OnClickListener {
    public final StatsAdapter.ShortViewHolder holder;
    public final Response response;

    @Override
    public void onClick(View v) {
        StatsAdapter.SiteListener listener = holder.adapter.listener;
        // Does nothing without a listener. When a listener is set it must be a MainActivity, or
        // the cast throws ClassCastException.
        if (listener != null) {
            Activity activity = (MainActivity) listener;
            Utils.share(activity, String.format(activity.getString(R.string.sh_format), response.getShortUrl()));
        }
    }

    public MoreClickListener(StatsAdapter.ShortViewHolder holder, Response response) {
        this.holder = holder;
        this.response = response;
    }

}
