/*
 * Editable view for one named grid cell, identified by a cell ID string rather than a Cell object.
 * Its description comes from GridView.describe, and clicking it hides the cells with that name.
 * Accessibility focus selects the whole grid while drawing the highlight around the named cell.
 */
package com.calralix.ext.app.accessibility.listview;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.ext.app.accessibility.AcsbSelector;

import app.grid.GridView;

import app.grid2.EditWindow;

public class FormItemInput extends AppCompatEditText {


    public FormItemInput(Context context,Form form, String cellID) {
        super(context);

        this.form = form;
        this.cellID = cellID;

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click();
            }
        });

        setText(cellID + " ");
        // The form's control must be a GridView, or this cast throws ClassCastException.
        setContentDescription(((GridView)form.m_objBase).describe(cellID));
    }

    public void click() {
        GridView gridView = (GridView) form.m_objBase;

        gridView.hideCellsNamed(cellID);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            GridView gridView = (GridView) form.m_objBase;

            // Refreshed on every focus, so the description follows the cell's current state rather
            // than its state at construction.
            setContentDescription(gridView.describe(cellID));


            // Selection uses the grid's whole screen bounds, while drawRect below narrows the
            // highlight to the named cell.
            AcsbSelector.ItemSelect(gridView, gridView.getScreenBounds());

            AcsbSelector.SetLastObj(gridView);

            AcsbSelector.drawRect = MyBuilderCoreView.toDisplay(
                    gridView.getNamedCellRect(cellID)).getRect();

            EditWindow editWnd = CEditWnd.thisWnd;
            if(editWnd!=null && editWnd.coreView!=null) editWnd.coreView.InvalidateWaterMarkLayer();

        }
        return true;
    }

    Form form;
    String cellID;
}
