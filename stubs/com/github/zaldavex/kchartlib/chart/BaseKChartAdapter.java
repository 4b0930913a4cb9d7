// Stand-in for the k-line chart library (absent from the tree and not served here): only the members this app calls.
package com.github.zaldavex.kchartlib.chart;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.Date;

/**
 * The points a KChartView draws, oldest first; subclasses call notifyDataSetChanged when they
 * change.
 */
public abstract class BaseKChartAdapter {
    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract Date getDate(int position);

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }
}
