/*
 * Represents one grid cell inside a Form, labelled with the cell's text and described by its name,
 * its prompt text or the grid's default text. Clicking it or giving it accessibility focus selects
 * the cell's display rect through AcsbSelector. Focus also moves the shared highlight rect and
 * invalidates the watermark layer.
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

import app.tabs.Cell;

import app.grid.GridView;

import app.grid2.EditWindow;

public class FormItem extends AppCompatTextView {




    public FormItem(Context context,Form form, Cell ctlBase) {
        super(context);

        this.form = form;
        this.ctlBase = ctlBase;
        ctlBase.formItem = this;

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click();
            }
        });

        setText(ctlBase.getText() + " ");
        setContentDescription(GetAcsDesc());



        if(this.ctlBase.isHidden()) setVisibility(View.INVISIBLE);
        // trim() needs a non-null name here; a <SKIP> name disables and hides the item, while
        // isHidden only hides it.
        if(this.ctlBase.getName().trim().equalsIgnoreCase("<SKIP>")) {
            AccessibilityUtils.DisableAccessibility(this);
            setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Name first, then prompt text, then the grid default; e.g. an empty name with prompt "Total"
     * gives "Total".
     */
    String GetAcsDesc() {


        if(this.ctlBase.getName() != null && ctlBase.getName().isEmpty() == false) {
            return ctlBase.getName();
        }

        else if(this.ctlBase.getPromptText() != null && ctlBase.getPromptText().isEmpty() == false) {
            return ctlBase.getPromptText();
        }

        return this.ctlBase.getGrid().getDefaultText();
    }


    public void click() {

        if(ctlBase==null) return;


        // Selection uses the owning form's control, with this cell's bounds converted to display
        // coordinates.
        AcsbSelector.ItemSelect(form.m_objBase,
                MyBuilderCoreView.toDisplay(ctlBase.getBounds()).getRect());

        AcsbSelector.ItemClick();
        // Type 6 cells also have their description spoken through RunTTS after the click.
        if(ctlBase.getType() == 6) {

            String ttsText = GetAcsDesc();
            AcsbSelector.RunTTS(ttsText);
        }

    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            // The cast holds because Form adds FormItems only for type code 75 controls.
            GridView gridView = (GridView) form.m_objBase;

            setContentDescription(GetAcsDesc());

            // Selects at the cell's display rect, as click does.
            AcsbSelector.ItemSelect(gridView, MyBuilderCoreView.toDisplay(this.ctlBase.getBounds()).getRect());

            AcsbSelector.SetLastObj(gridView);

            AcsbSelector.drawRect = MyBuilderCoreView.toDisplay(
                    this.ctlBase.getBounds()).getRect();


            EditWindow editWnd = CEditWnd.thisWnd;
            if(editWnd!=null && editWnd.coreView!=null) editWnd.coreView.InvalidateWaterMarkLayer();

        }
        // The event text is left unchanged, and true stops default population.
        return true;
    }

    Form form;
    Cell ctlBase;
}
