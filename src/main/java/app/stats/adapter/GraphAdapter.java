package app.stats.adapter;

import android.graphics.RectF;

import com.robinhood.spark.SparkAdapter;

import java.util.ArrayList;
import java.util.List;

import app.grouping.ClickStats;
import app.grouping.DateClick;

/**
 * Supplies one of two click series to the graph. plotsCurrent selects currentItems; otherwise
 * previousItems is used.
 */
public class GraphAdapter extends SparkAdapter {

    public final boolean plotsCurrent;
    public List<DateClick> previousItems = new ArrayList<>();
    public List<DateClick> currentItems = new ArrayList<>();
    public ClickStats data;

    public GraphAdapter(boolean plotsCurrent) {
        this.plotsCurrent = plotsCurrent;
    }

    @Override
    public int getCount() {
        // The length comes from currentItems even when previousItems is plotted, so previousItems
        // must hold at least as many entries.
        return currentItems.size();
    }

    @Override
    public float getY(int i) {
        if (plotsCurrent) {
            return currentItems.get(i).count;
        }
        return previousItems.get(i).count;
    }

    // The point under the finger carries both periods, whichever list this adapter plots.
    @Override
    public Object getItem(int i) {
        DateClick plotted = plotsCurrent ? currentItems.get(i) : previousItems.get(i);
        GraphPoint point = new GraphPoint(plotted.name, plotted.name, plotted.count, i);
        point.currentTotal = currentItems.get(i).count;
        point.previousTotal = previousItems.get(i).count;
        point.currentDate = currentItems.get(i).name;
        point.previousDate = previousItems.get(i).name;
        return point;
    }

    // Both graphs of one ClickStats share the y range 0..maxValue, so their lines compare.
    @Override
    public RectF getDataBounds() {
        return data == null ? super.getDataBounds() : new RectF(0, 0, getCount() - 1, maxValue(data));
    }

    public final float maxValue(ClickStats clicks) {

        int currentMax = 0;
        int previousMax = 0;
        for(DateClick item : clicks.currentItems) {
            currentMax = (item.count > currentMax) ? item.count: currentMax;
        }
        for(DateClick item : clicks.previousItems) {
            previousMax = (item.count > previousMax) ? item.count: previousMax;
        }
        int max = Math.max(previousMax, currentMax);
        // The scale is the largest count across both lists, or 100 when both lists are empty or
        // all zero, so it is never 0. For example, {3, 7} and {5} gives 7.
        return max == 0 ? 100f : max;
    }

    public void setData(ClickStats clickStats) {
        // The lists are held by reference, not copied. Both are replaced before the notification
        // goes out.
        data = clickStats;
        previousItems = data.previousItems;
        currentItems = data.currentItems;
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
