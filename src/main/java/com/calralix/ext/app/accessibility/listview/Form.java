/*
 * Builds an accessibility container for one control: for a GridView control (type code 75) it adds
 * one FormItem per cell that passes IsFocusable. The constructor sets the description and decides
 * whether the container itself is disabled; a disabled container passes incoming focus to its
 * first child. On accessibility focus it stores the control in AcsbSelector, sets the shared
 * drawRect from the control's layout rect and invalidates the edit window's watermark layer.
 */
package com.calralix.ext.app.accessibility.listview;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.ext.app.accessibility.AcsbSelector;

import app.tabs.MacroBlock;
import app.tabs.Cell;

import app.grid.GridView;
import app.grid.ControlBase;

import app.grid2.EditWindow;

public class Form extends LinearLayout implements AcsbView {

    public Form(Context context, ControlBase objBase) {
        super(context);
        m_objBase = objBase;


        // Extra text wins; a null or empty extra text falls back to the query text.
        String desc = m_objBase.getExtraText();
        setContentDescription(
                (desc == null || desc.isEmpty()) ? m_objBase.getQueryText(): desc);



        setFocusable(true);
        setOrientation(LinearLayout.VERTICAL);

        String text = m_objBase.getExtraText();

        // Any non-null extra text, even an empty one, overrides the line above, so the query-text
        // fallback survives only a null extra text.
        if(text!=null) this.setContentDescription(m_objBase.getExtraText());

        AddCell(context);


        // Exactly one listed cell disables the container itself; zero cells, as with any non-grid
        // control, leave it enabled.
        if(this.getChildCount() == 1) {
            AccessibilityUtils.DisableAccessibility(this);
            isDisabled = true;
        }

        // A control that is not selected, or whose extra text trims to <SKIP> in any case, also
        // makes the container disabled and invisible.
        if(m_objBase.isSelectedState() == false
                    || (text!=null && text.trim().equalsIgnoreCase("<SKIP>"))
        ) {
            AccessibilityUtils.DisableAccessibility(this);
            isDisabled = true;
            setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Rows are walked in order, so the children follow row then column, and each FormItem is one
     * pixel tall.
     */
    void AddCell(Context context) {
        if(this.m_objBase.getTypeCode() != 75) {
            return;
        }

        GridView gridView = (GridView) this.m_objBase;

        int rows = gridView.rows.size();
        for (int i = 0; i < rows; i++) {

            MacroBlock row = (MacroBlock) gridView.rows.getAt(i);

            int cols = row.items.size();
            for (int j = 0; j < cols; j++) {

                Cell cell = row.getItem(j);

                if(IsFocusable(cell) == false) continue;


                TextView item = new FormItem(context, this, cell);
                item.setHeight(1);

                addView(item);
            }
        }
    }


    /**
     * A cell is listed unless it is named <SKIP> or merged, and it also needs a non-empty text,
     * hint or name. getText, getPromptText and getName must not return null here.
     */
    boolean IsFocusable(Cell cell) {

        if("<SKIP>".equalsIgnoreCase(cell.getName())) {
            return false;
        }

        // Only cells whose getRow and getCol both return below 0 pass; a cell reporting row 0 is
        // dropped even if it has text.
        if(cell.getRow() > -1 || cell.getCol() > -1) {
            return false;
        }

        if(cell.getText().isEmpty() == false) return true;
        if(cell.getPromptText().isEmpty() == false) return true;
        if(cell.getName().isEmpty() == false) return true;


        return false;
    }

    @Override
    public void click() {
        AcsbSelector.ItemClick();
    }

    @Override
    public void focus() {

    }
    @Override
    public void build() {

    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returning true without calling super ends population, so no default text from this view
        // or its children is added.
        if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {



            String desc = m_objBase.getExtraText();
            AcsbSelector.SetLastObj(m_objBase);

            AcsbSelector.drawRect = MyBuilderCoreView.toDisplay(
                    m_objBase.layoutRect).getRect();



            EditWindow editWnd = CEditWnd.thisWnd;
            if(editWnd!=null && editWnd.coreView!=null) editWnd.coreView.InvalidateWaterMarkLayer();

            // With extra text present, the event's text becomes that string alone.
            if(desc!=null ) {
                Context context = getContext();
                event.setClassName(getClass().getName());
                event.setPackageName(context.getPackageName());
                event.getText().clear();
                event.getText().add(desc);

                this.setContentDescription(desc);
            }

            AcsbSelector.FocusObject(m_objBase);

        }
        else if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {

            if(isDisabled) {
                if(this.getChildAt(0) != null) {
                    this.getChildAt(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    this.getChildAt(0).requestFocus();
                }
            }
        }

        return true;
    }



    public ControlBase m_objBase;
    boolean isDisabled = false;
}
