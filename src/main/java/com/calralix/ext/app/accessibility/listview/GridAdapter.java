/*
 * Feeds Grid one row view per data record, and each item is just the row index as a string. Each
 * row is a GridItemLayout holding one one-pixel GridItem per event item, or a single dummy
 * GridItem when there are none. The list's size changes only through build, which Grid follows
 * with notifyDataSetChanged.
 */
package com.calralix.ext.app.accessibility.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.grid.ControlBase;

import java.util.ArrayList;
import java.util.Vector;

import app.drawable.ShapeDrawables;

public class GridAdapter extends BaseAdapter {

    public GridAdapter(ListView listView, ControlBase base, Vector<String> eventItems) {
        type = base.getTypeCode();
        m_objBase = base;
        this.listView = listView;

        this.eventItems = eventItems;
    }

    /**
     * Replaces all entries with "0" to "size-1"; e.g. build(3) gives "0", "1", "2", and build(0)
     * empties the list.
     */
    public void build(int size) {
        listViewItemList.clear();
        for(int i=0;i<size;i++) {
            listViewItemList.add("" + i);
        }
    }

    @Override
    public int getCount() {
        return listViewItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return listViewItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int rowNO, View rvConvertView, ViewGroup rvParent) {
        GridItemLayout view = null;
        Context context = rvParent.getContext();


        if (rvConvertView == null) {


            // The row layout takes its context from the control's edit window, while the cells
            // below use the parent's context.
            view = new GridItemLayout(m_objBase.getEditWnd().context,
                    this);


            view.rowNO = rowNO;

            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1); // HERE WE SET THE HEIGHT (AND WIDTH)

            view.setLayoutParams(param);
            view.setId(ShapeDrawables.nextViewId());
            view.setOrientation(GridItemLayout.HORIZONTAL);




            GridItem content = null;
            for (int i = 0; i < eventItems.size(); i++) {
                content = new GridItem(context, this, eventItems.elementAt(i), false);
                content.setWidth(1);
                content.setHeight(1);
                content.rowNO = rowNO;
                view.addView(content);

            }
            // Makes sure every new row has at least one child, which the reuse branch below reads
            // as child 0.
            if(eventItems.size() == 0) {
                content = new GridItem(context, this, "", true);
                content.setWidth(1);
                content.setHeight(1);
                content.rowNO = rowNO;
                view.addView(content);
            }



        } else {
            view = (GridItemLayout) rvConvertView;
            view.rowNO = rowNO;

            // On reuse, only the first child gets the new row number and text; any other cells
            // keep theirs.
            GridItem content = (GridItem) view.getChildAt(0);
            content.rowNO = rowNO;

            content.setText(listViewItemList.get(rowNO));
            content.setContentDescription(""+ listViewItemList.get(rowNO));


        }
        // Reset runs and rowNO is reassigned on both paths, so every returned row carries the
        // requested position.
        view.Reset();
        view.rowNO = rowNO;


        return view;
    }

    private ArrayList<String> listViewItemList = new ArrayList<String>();

    int type;
    ControlBase m_objBase;
    Vector<String> eventItems;

    ListView listView;
}
