/*
 * Lists short URLs (Response objects) in a RecyclerView, one item_mini_short row each, and holds
 * the state for swipe-to-delete with undo. Rows match by short URL. areContentsTheSame always
 * returns false after logging, so every matched row is rebound. Both onBindViewHolder overloads
 * end in bindItem, which sets the title, image, transition names and the container and menu
 * listeners. SiteTouchCallback writes pendingResponse, pendingPosition and undone on each swipe.
 * LegacyUndoClickListener and LegacyUndoDismissCallback read them and call actionListener to
 * restore or delete.
 */
package app.stats.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.google.android.material.appbar.MaterialToolbar;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Response;

import java.util.List;

public class SiteListAdapter extends ListAdapter<Response, RecyclerView.ViewHolder> {

    public static final DiffUtil.ItemCallback<Response> RESPONSE_DIFF = new DiffUtil.ItemCallback<Response>() {

        @Override
        public boolean areContentsTheSame(Response oldItem, Response newItem) {
            // Checks URL, click list and star only for this log line. The result is not returned.
            String msg = "areContentsTheSame: " + (
                    oldItem.getOriginalUrl().equals(newItem.getOriginalUrl())
                            && oldItem.getClicks().size() == newItem.getClicks().size()
            && oldItem.getClicks().equals(newItem.getClicks()) &&
            oldItem.isStarred() == newItem.isStarred());
            Log.e("NEW_LIST", msg);
            // Always false, so DiffUtil calls getChangePayload for every item kept between the old
            // and new lists.
            return false;
        }

        @Override
        public boolean areItemsTheSame(Response oldItem, Response newItem) {
            // The old item's getShortUrl must not return null, or equals throws.
            return oldItem.getShortUrl().equals(newItem.getShortUrl());
        }

        @Nullable
        @Override
        public Object getChangePayload(Response oldItem, Response newItem) {

            // Example: clicks going from 4 to 6 and star from false to true give EXTRA_CLICKS with
            // old 4 and new 6, plus EXTRA_STAR with star true.
            Bundle diff = new Bundle();
            if(oldItem.getClicks().size() != newItem.getClicks().size()) {
                Bundle clicks = new Bundle();
                clicks.putInt("old",oldItem.getClicks().size());
                clicks.putInt("new",newItem.getClicks().size());
                diff.putBundle("EXTRA_CLICKS",clicks);
            }
            if(oldItem.isStarred() != newItem.isStarred()) {
                Bundle star = new Bundle();
                star.putBoolean("star",newItem.isStarred());
                diff.putBundle("EXTRA_STAR",star);
            }

            // If no fields have changed, diff is empty, so return null diff.
            if (diff.size() == 0) {
                diff = null;
            }
            return diff;
        }
    };
    /**
     * Set by SiteTouchCallback on each swipe and read by the Undo listeners. pendingPosition stays -1
     * until the first swipe.
     */
    public Response pendingResponse;
    public int pendingPosition = RecyclerView.NO_POSITION;
    /**
     * Undo sets this to true, and SiteTouchCallback sets it back to false on each swipe.
     */
    public boolean undone;
    /**
     * Stays null unless assigned from outside, and the click listeners check it before use. The
     * constructor's listener goes to actionListener instead, which the swipe and Undo code call.
     */
    @Nullable public StatsAdapter.SiteListener listener;
    public StatsAdapter.ItemClickListener actionListener;
    /**
     * Used to load row images, to read the sh_format string in the menu listener, and to find the
     * fab that anchors the Snackbar.
     */
    public Activity activity;
    public SiteListAdapter(Activity activity, StatsAdapter.ItemClickListener listener) {
        super(RESPONSE_DIFF);
        this.activity = activity;
        this.actionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflated = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mini_short, parent, false);
        return new ShortUrlHolder(inflated);
    }

    public void bindItem(ShortUrlHolder concreteHolder, int position) {

        Response currentItem = getItem(position);
        final String originalUrl = currentItem.getOriginalUrl();

        // These transition names let the detail screen opened by MiniDetailsClickListener animate
        // from this row and its title.
        concreteHolder.root.setTransitionName(originalUrl);

        // The original URL stands in when the title is null or empty.
        String title = (currentItem.getTitle() == null || currentItem.getTitle().isEmpty()) ? originalUrl : currentItem.getTitle();

        concreteHolder.title.setText(title);
        final String shortUrl = currentItem.getShortUrl();

        concreteHolder.title.setTransitionName(shortUrl);
        currentItem.loadImage(concreteHolder.adapter.activity, concreteHolder.image);

        // The image load above runs for every row, but only the row at adapter position 0 keeps
        // the image view visible.
        if(concreteHolder.getAdapterPosition() > 0) {
            // not the first item, hide imageview
            concreteHolder.image.setVisibility(View.GONE);
        }

        // New listeners are made on every bind so they hold the current holder and item.
        concreteHolder.container.setOnClickListener(new MiniDetailsClickListener(concreteHolder, currentItem));

        concreteHolder.optionsToolbar.setOnMenuItemClickListener(new MiniMenuItemListener(concreteHolder, currentItem));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShortUrlHolder concreteHolder = (ShortUrlHolder) holder;
        bindItem(concreteHolder, position);
    }

    public class ShortUrlHolder extends RecyclerView.ViewHolder {
        /**
         * An inner, non-static class, so each holder can reach the adapter's activity and listener
         * fields.
         */
        public final SiteListAdapter adapter = SiteListAdapter.this;
        public View root;
        public TextView title;
        public ImageView image;
        public ViewGroup container;
        public MaterialToolbar optionsToolbar;

        public ShortUrlHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            title = itemView.findViewById(R.id.sh_title);
            image = itemView.findViewById(R.id.sh_image);
            container = itemView.findViewById(R.id.sh_container);
            optionsToolbar = itemView.findViewById(R.id.mini_options);
            // The menu is inflated once per holder, not on every bind.
            optionsToolbar.inflateMenu(R.menu.mini_short_menu);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        ShortUrlHolder concreteHolder = (ShortUrlHolder) holder;
        // The default super call routes to the two-argument onBindViewHolder, which already calls
        // bindItem. bindItem then runs again below, and payloads are not read.
        super.onBindViewHolder(concreteHolder, position, payloads);
        bindItem(concreteHolder, position);
    }

}
