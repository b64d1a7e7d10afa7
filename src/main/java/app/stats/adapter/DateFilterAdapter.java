/*
 * Feeds a spinner with four fixed date-range labels, read from string resources when the adapter
 * is built. getView and getDropDownView each inflate a new row on every call without reusing
 * convertView, and both write labels[position] into the row's text1 view. The closed spinner uses
 * spinner_adapter_layout and the open list uses spinner_adapter_layout_res. The labels never
 * change, so observers are not stored and the adapter never reports itself empty.
 */
package app.stats.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import it.mirko.sh_ort.R;

public class DateFilterAdapter implements SpinnerAdapter {

    public final Context context;
    public final String[] labels;

    public DateFilterAdapter(Context context) {
        this.context = context;
        // The order sets the positions: 0 is today, 1 week, 2 month, 3 total. getItem and
        // getItemId use the same index.
        labels = new String[]{
                context.getString(R.string.date_filter_today),
                context.getString(R.string.date_filter_week),
                context.getString(R.string.date_filter_month),
                context.getString(R.string.date_filter_total)
        };
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater service is missing, row stays null and null is returned.
        @SuppressLint("ViewHolder") View row = inflater != null ? inflater
                .inflate(R.layout.spinner_adapter_layout_res, parent, false) : null;
        if (row != null) {
            TextView label = row.findViewById(android.R.id.text1);
            label.setText(labels[position]);
        }
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder") View row = inflater != null ? inflater
                .inflate(R.layout.spinner_adapter_layout, parent, false) : null;
        if (row != null) {
            TextView label = row.findViewById(android.R.id.text1);
            label.setText(labels[position]);
        }
        return row;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // The id equals the index, so position 2 (month) has id 2.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
