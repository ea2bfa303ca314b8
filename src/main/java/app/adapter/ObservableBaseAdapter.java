package app.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Base class for adapters that let observers watch the data set for changes.
 */
public abstract class ObservableBaseAdapter implements ItemAdapter {
    /**
     * notifyDataSetChanged must be called after the data changes so every registered observer is
     * told.
     */
    private final DataSetObservable observable = new DataSetObservable();

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
