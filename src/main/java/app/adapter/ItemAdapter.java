/*
 * Declares what a sectioned list adapter must supply: row count and heights, item offsets and
 * views per section, header count and types, view type count, and data set observer registration.
 */
package app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter delivering sectioned data: items, section headers and their view types.
 */
public interface ItemAdapter {
    int getRowCount();

    int getRowHeight(int row);

    int getItemOffset(int section, int position);

    View getView(int section, int position, View convertView, ViewGroup parent);

    int getHeaderCount();

    int getHeaderType(int section);

    int getViewTypeCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
