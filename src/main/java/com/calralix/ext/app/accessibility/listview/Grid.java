/*
 * Lists the rows of a GridView (type code 75) or a MenuPanel (type code 57) as a ListView. Its
 * GridAdapter holds one placeholder entry per data record. build, which also runs on focus, reads
 * the record count from the control's renderer or cursor and refreshes the adapter. Accessibility
 * focus stores the control in AcsbSelector, sets drawRect from its layout rect and invalidates the
 * watermark layer. When the list is disabled, input focus passes to its first row.
 */
package com.calralix.ext.app.accessibility.listview;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.ext.app.accessibility.AcsbSelector;

import app.grid.GridView;
import app.grid.ControlBase;
import app.grid.MenuPanel;

import app.query.RunTable;

import app.grid2.EditWindow;

public class Grid extends ListView implements  AcsbView {

    public Grid(Context context, ControlBase ctlBase) {
        super(context);
        this.base = ctlBase;

        setFocusable(true);

        // Every row click goes to AcsbSelector.ItemClick, whatever its position.
        this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                click();
            }
        });


        String desc = base.getExtraText();
        if (desc != null) {
            setContentDescription(desc);
        }

        // Skipped controls and grids in design mode disable the list itself; focus then moves on
        // to the first row.
        if(AcsbSelector.IsSkip(base)) {
            AccessibilityUtils.DisableAccessibility(this);
            isDisabled = true;
        }

        if(base.getTypeCode()==75) {

            if(((GridView) (base)).isDesignMode()) {
                AccessibilityUtils.DisableAccessibility(this);
                isDisabled = true;
            }
        }



    }

    @Override
    public void click() {
        AcsbSelector.ItemClick();
    }

    @Override
    public void build(){
        // Any other type code, a null data source or null records all build zero rows; e.g. 12
        // records build rows 0 to 11.
        CObArray records = null;
        RunTable dataSource = null;
        if(base.getTypeCode()==75) {
            dataSource = ((GridView)base).renderer;
        }

        else if(base.getTypeCode()==57) {
            dataSource = ((MenuPanel) base).cursor;
        }
        if(dataSource != null) {
            records = dataSource.records;
        }
        if (records!=null) {
            // The list's adapter must already be a GridAdapter, or these casts fail.
            int size = records.getCount();
            ((GridAdapter) this.getAdapter()).build(size);
        }
        else {
            ((GridAdapter)this.getAdapter()).build(0);
        }

        ((GridAdapter)this.getAdapter()).notifyDataSetChanged();

        // Set unconditionally, so a null extra text clears any description set in the constructor.
        this.setContentDescription(base.getExtraText());
    }

    @Override
    public void focus() {
        this.build();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {

            String desc = base.getExtraText();
            AcsbSelector.SetLastObj(base);

            AcsbSelector.drawRect = MyBuilderCoreView.toDisplay(
                    base.layoutRect).getRect();

            EditWindow editWnd = CEditWnd.thisWnd;
            if(editWnd!=null && editWnd.coreView!=null) editWnd.coreView.InvalidateWaterMarkLayer();

            if(desc!=null ) {
                Context context = getContext();
                event.setClassName(getClass().getName());
                event.setPackageName(context.getPackageName());
                event.getText().clear();
                event.getText().add(desc);

                this.setContentDescription(desc);
            }

            AcsbSelector.FocusObject(base);

        }
        else if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {

            // This needs a row that is already laid out; with no children nothing happens.
            if(isDisabled) {
                if(this.getChildAt(0) != null) {
                    this.getChildAt(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    this.getChildAt(0).requestFocus();
                }
            }
        }

        // Returning true without super skips default population from this list and its rows.
        return true;
    }

    public ControlBase base;
    boolean isDisabled = false;
}
