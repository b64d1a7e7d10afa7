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
        DateClick plotted = useSecondList ? newItems.get(i) : oldItems.get(i);
        GraphPoint point = new GraphPoint(plotted.name, plotted.name, plotted.count, i);
        point.currentTotal = newItems.get(i).count;
        point.previousTotal = oldItems.get(i).count;
        point.currentDate = newItems.get(i).name;
        point.previousDate = oldItems.get(i).name;
        return point;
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

    public void setData(ClickStats clickStats) {
        // The lists are held by reference, not copied. Both are replaced before the notification
        // goes out.
        data = clickStats;
        oldItems = data.firstItems;
        newItems = data.secondItems;
        notifyDataSetChanged();
    }

    public static class GraphPoint {
        public final String key;
        public final String label;
        public final int count;
        public final int index;
        // both periods at this point, for the scrub listeners
        public int currentTotal;
        public int previousTotal;
        public String currentDate;
        public String previousDate;
        public GraphPoint(String key, String label, int count, int index) {
            this.key = key;
            this.label = label;
            this.count = count;
            this.index = index;
        }
    }
}
