package app.stats.adapter;

import android.view.View;

import it.mirko.sh_ort.api.model.Response;

public class OpenShortListener implements View.OnClickListener {
    public final StatsAdapter.ShortViewHolder holder;
    public final Response response;

    @Override
    public void onClick(View v) {
        // Does nothing until a listener is set. The response, row root and title view are passed
        // to openDetail.
        if (holder.adapter.listener != null) {
            holder.adapter.listener.openDetail(response, holder.root,  holder.titleText);
        }
    }

    public OpenShortListener(StatsAdapter.ShortViewHolder holder, Response response) {
        this.holder = holder;
        this.response = response;
    }

}
