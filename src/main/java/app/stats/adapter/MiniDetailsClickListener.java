package app.stats.adapter;

import android.view.View;

import it.mirko.sh_ort.api.model.Response;

public class MiniDetailsClickListener implements View.OnClickListener {
    public final SiteListAdapter.ShortUrlHolder holder;
    public final Response response;

    @Override
    public void onClick(View v) {
        StatsAdapter.SiteListener listener = holder.adapter.listener;
        // Does nothing without a listener. root and title carry the transition names set in
        // bindItem.
        if (listener != null) {
            listener.openDetail(response, holder.root, holder.title);
        }
    }

    public MiniDetailsClickListener(SiteListAdapter.ShortUrlHolder holder, Response response) {
        this.holder = holder;
        this.response = response;
    }

}
