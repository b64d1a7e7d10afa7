/*
 * Shows CountryItem rows in a RecyclerView and diffs each submitted list with DIFF_CALLBACK.
 * getItemViewType picks the row type from the country name: a name starting with "ZZ" gets type 0
 * and a placeholder layout, and any other name gets type 1 with name, count and flag.
 * onCreateViewHolder and onBindViewHolder branch on that same type, so the holder class always
 * matches the cast. When only the count changes, the diff callback builds a payload, but
 * onBindViewHolder here takes no payloads and rebinds the whole row.
 */
package app.stats.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.CountryItem;
import it.mirko.sh_ort.R;

public class CountryListAdapter extends ListAdapter<CountryItem, RecyclerView.ViewHolder> {

    /**
     * Items match when their codes are equal. Contents match when their counts are equal, so only
     * a count change produces a payload from getChangePayload.
     */
    public static DiffUtil.ItemCallback<CountryItem> DIFF_CALLBACK = new
            DiffUtil.ItemCallback<CountryItem>() {
                @Override
                public boolean areContentsTheSame(CountryItem oldItem, CountryItem newItem) {
                    // Only the count is compared, so an item with the same code and count counts
                    // as unchanged even if its name or flag differs.
                    return oldItem.count == newItem.count;
                }

                @Override
                public boolean areItemsTheSame(CountryItem oldItem, CountryItem newItem) {
                    // The old item's code must not be null, or equals throws a
                    // NullPointerException.
                    return oldItem.code.equals(newItem.code);
                }

                @Override
                public Object getChangePayload(CountryItem oldItem, CountryItem newItem) {

                    // Example: counts 3 then 5 give a Bundle whose EXTRA_COUNTRY_CLICKS entry
                    // holds oldClicks 3 and newClicks 5.
                    Bundle diff = new Bundle();
                    if(oldItem.count != newItem.count) {
                        Bundle clicks = new Bundle();
                        clicks.putInt("oldClicks",oldItem.count);
                        clicks.putInt("newClicks",newItem.count);
                        diff.putBundle("EXTRA_COUNTRY_CLICKS",clicks);
                    }

                    // If no fields have changed, diff is empty, so return null diff.
                    if (diff.size() == 0) {
                        diff = null;
                    }
                    return diff;
                }
            };

    public CountryListAdapter() {
        // The list starts empty. Items arrive through submitList and are diffed with
        // DIFF_CALLBACK.
        super(DIFF_CALLBACK);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflated;
        // Type 1 gets the full row, any other type the placeholder. The casts in onBindViewHolder rely on
        // this same split.
        int resource = viewType == 1 ? R.layout.item_country : R.layout.item_country_placeholder;
        // attachToRoot is false because RecyclerView adds the row to parent itself.
        inflated = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);
        return viewType == 1 ? new CountryHolder(inflated)
                : new EmptyCountryHolder(inflated);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType reads the name again here. For a name starting with "ZZ" it returns 0
        // and the placeholder branch runs.
        if (getItemViewType(position) == 1){
            CountryHolder concreteHolder = (CountryHolder) holder;
            CountryItem currentItem = getItem(position);
            concreteHolder.nameView.setText(currentItem.countryName);
            concreteHolder.countView.setText(String.valueOf(currentItem.count));
            concreteHolder.flagView.setImageDrawable(currentItem.flag);
        } else if (getItemViewType(position) == 0) {
            // The placeholder row shows no item data. The cast holds only because
            // onCreateViewHolder built an EmptyCountryHolder for type 0.
            EmptyCountryHolder concreteHolder = (EmptyCountryHolder) holder;
            CountryItem currentItem = getItem(position);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder and onBindViewHolder: 0 means EmptyCountryHolder, 1 means
        // CountryHolder.
        return getItem(position).countryName.startsWith("ZZ") ? 0 : 1;
    }

    /**
     * Looks up the three item_country views once per inflated row, so binding needs no
     * findViewById.
     */
    public static class CountryHolder extends RecyclerView.ViewHolder {

        public final TextView nameView, countView;
        public final AppCompatImageView flagView;

        public CountryHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name);
            countView = itemView.findViewById(R.id.item_count);
            flagView = itemView.findViewById(R.id.item_flag);
        }
    }

    public static class EmptyCountryHolder extends RecyclerView.ViewHolder {

        public EmptyCountryHolder(@NonNull View itemView) {
            super(itemView);
            TextView textView = itemView.findViewById(R.id.noCountry);
        }
    }
}
