// A small replacement for the unserved Spark chart library (com.robinhood.spark): the adapter
// that hands a SparkView its points. Only what the app and SparkView use.
package com.robinhood.spark;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.RectF;

/**
 * Unlike the library's adapter, there is no base line (hasBaseLine, getBaseLine), so getDataBounds
 * covers only the points.
 */
public abstract class SparkAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    /** The object handed to the scrub listener for the point at index. */
    public abstract Object getItem(int index);

    public abstract float getY(int index);

    /** Points are evenly spaced by default. */
    public float getX(int index) {
        return index;
    }

    /** The x and y range the view maps onto its area: left/right are x, top/bottom min/max y. */
    public RectF getDataBounds() {
        RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (int i = 0; i < getCount(); i++) {
            bounds.union(getX(i), getY(i));
        }
        return bounds;
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
