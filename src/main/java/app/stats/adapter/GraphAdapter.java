package app.stats.adapter;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.grouping.ClickStats;
import app.grouping.DateClick;

/**
 * Supplies one of two click series to the graph. useSecondList selects secondItems; otherwise
 * firstItems is used.
 */
public class GraphAdapter extends com.robinhood.spark.SparkAdapter {

    public final boolean useSecondList;
    public List<DateClick> oldItems = new ArrayList<>();
    public List<DateClick> newItems = new ArrayList<>();
    public ClickStats data;

    public GraphAdapter(boolean useSecondList) {
        this.useSecondList = useSecondList;
    }

    @Override
    public int getCount() {
        // The length comes from newItems even when oldItems is plotted, so oldItems must hold at
        // least as many entries.
        return newItems.size();
    }

    @Override
    public float getY(int i) {
        if (useSecondList) {
            return newItems.get(i).count;
        }
        return oldItems.get(i).count;
    }

    // The point under the finger carries both periods, whichever list this adapter plots.
    @Override
    public Object getItem(int i) {
        return new GraphPoint(newItems.get(i).count, oldItems.get(i).count, newItems.get(i).name, oldItems.get(i).name);
    }

    // Both graphs of one ClickStats share the y range 0..maxValue, so their lines compare.
    @Override
    public RectF getDataBounds() {
        return data == null ? super.getDataBounds() : new RectF(0, 0, getCount() - 1, maxValue(data));
    }

    public final float maxValue(ClickStats clicks) {

        int newMax = 0;
        int oldMax = 0;
        for(DateClick item : clicks.secondItems) {
            newMax = (item.count > newMax) ? item.count: newMax;
        }
        for(DateClick item : clicks.firstItems) {
            oldMax = (item.count > oldMax) ? item.count: oldMax;
        }
        int max = Math.max(oldMax, newMax);
        // The scale is the largest count across both lists, or 100 when both lists are empty or
        // all zero, so it is never 0. For example, {3, 7} and {5} gives 7.
        return max == 0 ? 100f : max;
    }

    public void updateData(ClickStats clickStats) {
        // The lists are held by reference, not copied. Both are replaced before the notification
        // goes out.
        data = clickStats;
        oldItems = data.firstItems;
        newItems = data.secondItems;
        notifyDataSetChanged();
    }

    public static class GraphPoint {
        public final int currentValue;
        public final int previousValue;
        public final String currentLabel;
        public final String previousLabel;
        public GraphPoint(int currentValue, int previousValue, String currentLabel, String previousLabel) {
            this.currentValue = currentValue;
            this.previousValue = previousValue;
            this.currentLabel = currentLabel;
            this.previousLabel = previousLabel;
        }
    }
}
