/*
 * One row of a Grid list, built by GridAdapter, described by the text of the row it stands for.
 * For a GridView (75), the row text is read by moving the grid's current row. SetText restores the
 * current row before node info is built, while accessibility focus leaves the grid on this row and
 * refreshes each child cell. For a MenuPanel (57), clicks and focus go to the panel item at rowNO.
 * Both focus paths set AcsbSelector state and invalidate the watermark layer.
 */
package com.calralix.ext.app.accessibility.listview;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.ext.app.accessibility.AcsbSelector;

import app.grid.GridView;
import app.grid.MenuPanel;

import app.grid2.EditWindow;

public class GridItemLayout extends LinearLayout {




    public GridItemLayout(Context context,GridAdapter adapter) {
        super(context);


        this.adapter = adapter;

        setContentDescription("그리드 레이아웃");

        setFocusable(true);


        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });

        if(adapter.m_objBase.getTypeCode() == 75) {
            GridView gridView = (GridView) adapter.m_objBase;
            // buildRowText reads the grid's current row, not rowNO, so this first description
            // reflects whichever row is current at construction.
            setContentDescription(" " + gridView.buildRowText());
        }
        else if(adapter.m_objBase.getTypeCode() == 57) {

            // rowNO is still -1 here, since GridAdapter assigns it only after construction.
            String text = ((MenuPanel)adapter.m_objBase).getItemText(rowNO);
            setContentDescription(" " + text);
        }


    }
    public synchronized void Reset() {


    }

    public synchronized void SetText() {

        if(adapter.m_objBase.getTypeCode() == 75) {
            GridView gridView = (GridView) adapter.m_objBase;
            // buildRowText takes no row argument, so the grid is moved to rowNO and back; e.g.
            // with current row 4 and rowNO 2, the text is for row 2 and the grid then returns to
            // row 4.
            int currentRow = gridView.currentRow;
            gridView.setCurrentRow(rowNO);
            gridView.scrollToRow(rowNO);
            setContentDescription( gridView.buildRowText());

            gridView.setCurrentRow(currentRow); //현재 선택된 Cell 유지를 위해
            gridView.scrollToRow(currentRow);

        }

    }
    public void click() {

        // Only menu panel rows act on a click; grid rows ignore it.
        if(adapter.m_objBase.getTypeCode() == 57) {
            ((MenuPanel) adapter.m_objBase).onItemClick(rowNO);

        }
    }


    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {

            if(adapter.m_objBase.getTypeCode() == 75) {
                GridView gridView = (GridView) adapter.m_objBase;
                // Unlike SetText, focus leaves the grid's current row on this row.
                gridView.setCurrentRow(rowNO);
                gridView.scrollToRow(rowNO);
                setContentDescription( gridView.buildRowText());

                AcsbSelector.ItemSelect(gridView, gridView.getScreenBounds());

                AcsbSelector.SetLastObj(gridView);

                AcsbSelector.drawRect = MyBuilderCoreView.toDisplay(
                        gridView.computeCursorBounds()).getRect(); //cursor border 영역


                for (int i = 0; i < this.getChildCount(); i++) {
                    // Every child is a GridItem because GridAdapter adds no other view type; the
                    // cast relies on that.
                    GridItem item = (GridItem) this.getChildAt(i);
                    item.Reset();
                }

                if (gridView.isLocked2()) AcsbSelector.isNativeDraw = true;

            }
            else if(adapter.m_objBase.getTypeCode() == 57) {

                MenuPanel menuPanel = (MenuPanel) adapter.m_objBase;


                menuPanel.setSelection(rowNO);

                String text = menuPanel.getItemText(rowNO);
                setContentDescription(text);

                // The item rect is passed as it is, while drawRect below is converted with
                // toDisplay.
                AcsbSelector.ItemSelect(menuPanel, menuPanel.getItemRect(rowNO));

                AcsbSelector.SetLastObj(menuPanel);

                AcsbSelector.drawRect = MyBuilderCoreView.toDisplay(
                        menuPanel.getSubBounds(rowNO)).getRect(); //cursor border 영역
                AcsbSelector.isNativeDraw = true;
            }

            EditWindow editWnd = CEditWnd.thisWnd;
            if(editWnd!=null && editWnd.coreView!=null) editWnd.coreView.InvalidateWaterMarkLayer();

        }

        return true;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        SetText();
        // SetText runs first so the node info picks up this row's description.
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
    }

    GridAdapter adapter;

    int rowNO = -1;


}
