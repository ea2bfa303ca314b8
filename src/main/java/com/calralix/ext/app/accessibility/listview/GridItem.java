/*
 * One cell inside a grid row, keyed by a cell ID, whose behaviour depends on the owning control's
 * type code. For a GridView (75), its description comes from describe(cellID), clicks hide the
 * cells with that name, and accessibility focus selects the grid and highlights the named cell.
 * For a MenuPanel (57), it is disabled and only mirrors the panel's extra text. Dummy cells take
 * no clicks.
 */
package com.calralix.ext.app.accessibility.listview;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.ext.app.accessibility.AcsbSelector;

import app.grid.GridView;
import app.grid.MenuPanel;

import app.grid2.EditWindow;

public class GridItem extends AppCompatTextView {
    public GridItem(Context context, GridAdapter adapter, String cellID, boolean isDummyCell) {
        super(context);


        this.gridAdapter = adapter;
        this.cellID = cellID;

            this.isDummy = isDummyCell;
        setText(cellID + " ");

        // Dummy cells are disabled and get no click listener; click() also returns early for them.
        if(isDummy) AccessibilityUtils.DisableAccessibility(this);
        else {

            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click();
                }
            });
        }


        // Menu panel cells are disabled even when they are not dummy cells.
        if(adapter.m_objBase.getTypeCode() == 57) {
            AccessibilityUtils.DisableAccessibility(this);
            setContentDescription(((MenuPanel)adapter.m_objBase).getExtraText());
        }
        else if(adapter.m_objBase.getTypeCode() == 75 && isDummy == false) {

            setContentDescription(((GridView)adapter.m_objBase).describe(cellID));

        }
    }

    public void Reset() {

        // Unlike the constructor, type 75 refreshes even dummy cells here, calling describe with
        // the empty ID.
        if(gridAdapter.m_objBase.getTypeCode() == 75) {
            this.setContentDescription(((GridView)gridAdapter.m_objBase).describe(cellID));
        }
        else if(gridAdapter.m_objBase.getTypeCode() == 57) {

            this.setContentDescription(((MenuPanel)gridAdapter.m_objBase).getExtraText());
        }

    }


    public void click() {
        if(isDummy ) return;

        if(gridAdapter.m_objBase.getTypeCode() == 75) {
            GridView gridView = (GridView) gridAdapter.m_objBase;
            gridView.hideCellsNamed(this.cellID);
        }

    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {

            if(gridAdapter.m_objBase.getTypeCode() == 75) {

                GridView gridView = (GridView) gridAdapter.m_objBase;


                String data_cell = gridView.describe(cellID);


                setContentDescription(data_cell);

                System.err.println("============ data_cell " + gridView.describe(cellID));


                // Selection covers the whole grid, while drawRect narrows the highlight to the
                // named cell.
                AcsbSelector.ItemSelect(gridView, gridView.getScreenBounds());

                AcsbSelector.SetLastObj(gridView);

                AcsbSelector.drawRect = MyBuilderCoreView.toDisplay(
                        gridView.getNamedCellRect(cellID)).getRect();

                // Locked grids turn native drawing off when a cell gets focus; GridItemLayout
                // turns it back on when a row gets focus.
                if (gridView.isLocked2()) AcsbSelector.isNativeDraw = false;

            }
            else if(gridAdapter.m_objBase.getTypeCode() == 57) {

               setContentDescription(((MenuPanel)gridAdapter.m_objBase).getExtraText());
            }

            EditWindow editWnd = CEditWnd.thisWnd;
            if(editWnd!=null && editWnd.coreView!=null) editWnd.coreView.InvalidateWaterMarkLayer();

        }
        // Returning true without super skips default population.
        return true;
    }

    GridAdapter gridAdapter;
    String cellID;
    /**
     * Row index assigned by GridAdapter.getView; it stays -1 until then.
     */
    int rowNO = -1;
    boolean isDummy = false;
}
