/*
 * Holds a page's controls in z-order, with index 0 drawn first and searched last, together with
 * the edit window they belong to. applyCommand finishes a control just drawn with a tool: it drops
 * ones that are too small or fail setup, wraps or sizes some kinds, applies default font, border
 * and stroke, then selects the control. Hit tests walk from the top index down. The bounds methods
 * union rectangles while filtering type codes and child controls, and drawObjects paints one layer
 * and then the current object's selection. editWnd must be set before most calls.
 */
package com.calralix.core.object;

import app.common.Point2;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.grid.ContainerFrame;
import app.grid.ControlBase;
import app.grid.FileView;
import app.grid.GridView;
import app.grid.PolylineShape;
import app.grid.ShapeUtil;
import app.grid.TextEditor;
import app.grid3.PageEvents;
import app.grid3.PopoverPanel;
import app.layout.RectBox;
import app.query.FontAttr;
import app.query.StrokeStyle;
import app.query.TextPosition;
import app.query.Transition;
import app.query.VariableStore;
import app.text.TwipConverter;
import app.view2.ReloadRegistry;

import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;

import java.util.Iterator;

public class CObjList extends CObArray
{
	/**
	 * Owning edit window, used for selection, run mode, zoom and the current object; it stays null
	 * after the no-argument constructor until setEditWnd.
	 */
	public CEditWnd editWnd;

	/**
	 * Returns obj selected and invalidated, or null after removing it from this list when it is
	 * too small or its setup fails; any current selection is cleared first.
	 */
	public ControlBase applyCommand(int toolId, ControlBase obj)
	{
		RectBox rc;
		FontAttr font;
		TextPosition position;
		StrokeStyle stroke;
		ControlBase parentControl=null;

		editWnd.RemoveSelect();
		if (obj.getTypeCode()==20)
		{
			((PolylineShape)obj).removeDuplicatePoints();
		}

		rc = obj.getRectCopy();
		// Tools 10 and 11 skip the size test. Otherwise obj is dropped only when both width and
		// height are under 3 points in twips, so a 1-by-50-point line stays because one side
		// passes.
		if (toolId != 10 && toolId!= 11)
		{
			int nCX = Math.abs(rc.width());
			int nCY = Math.abs(rc.height());
			int nMinSize = TwipConverter.intPointsToTwips(3);
			if (nCX < nMinSize && nCY < nMinSize)
			{
				removeObject(obj, true);
				return null;
			}
		}
		int labelPos = 0;
		if (toolId > 12 && toolId < 17)
		{		//  tools 13..16 become a labeled shape with a label position
			// Example: tool 14 gives labelPos 16 and continues as tool 12, while tool 12 itself
			// keeps labelPos 0 and leaves the margin untouched.
			labelPos = toolId + 2;
			toolId = 12;
		}
        if (toolId == 12)
        {
            // Tool 12 wraps obj around the control returned by ShapeUtil.createShape(editWnd, 10),
            // linking both ways; obj is dropped if creation fails or obj then fails isTouchBase.
            parentControl = ShapeUtil.createShape(editWnd, 10);
            if (parentControl == null)
            {
                removeObject(obj, true);
                return null;
            }

            obj.setContent(parentControl);
            parentControl.setParent(obj);
            if (!obj.isTouchBase())
            {
                removeObject(obj, true);
                return null;
            }

            // Only tools 13 to 16 arrive here with labelPos above zero, and obj must then be a
            // ContainerFrame.
            if (labelPos > 0)
            {
                ((ContainerFrame)obj).margin.labelPosition = labelPos;
            }
        }
        else if (toolId == 75 || toolId == 76)
		{
			GridView element = (GridView) obj;
			// Tools 75 and 76 need a GridView, which is removed if setGridSize rejects the
			// window's current zoom.
			if (!element.setGridSize(editWnd.zoomLevel, editWnd.zoomBase))
			{
				removeObject(obj, true);
				return null;
			}
		}
		else if (toolId == 10 || toolId == 11)
		{
			// Text tools take obj's own earlier rectangle as their bounds, and tool 11 also turns
			// on scaling.
			TextEditor element = (TextEditor) obj;
			element.setBounds(rc);
			if (!element.isTouchBase())
			{
				removeObject(obj, true);
				return null;
			}
			if (toolId == 11)
			{
				element.enableScale();
			}

		}

        // New attribute objects are made on each call; the tool-specific changes below modify them
        // before they are applied.
        font = new FontAttr();
        position = new TextPosition();
        stroke = new StrokeStyle();
        position.offset = 16777220L;
        stroke.primaryColor = 0x01000001;


        // Tools 50 and 57 set flags to exactly 1, while tools 11 and 12 OR in bit 1 below and keep
        // any other bits.
        if (toolId == 50 || toolId == 57)
        {
            position.lineIndex = 5;
            stroke.flags = 1;
        }

        if (toolId == 11 || toolId == 12)
        {
            stroke.flags |= 1;
        }
        else if (toolId == 47 || toolId == 58)
        {
            stroke.secondaryColor = 0x01000002;
        }
		// Objects of type code 75 skip this block. The mask -1 - 8 is every bit except the one
		// with value 8.
		if (obj.getTypeCode() != 75)
        {
            obj.applyFontAttr(font, -1 - 8);
            obj.setBorder(position, 0xff);
            obj.setStyle(stroke, 0xff);
        }

		// Tool 11 sends command 0 after styling. Tool 75 applies border and style again with line
		// index 5 and bit 1 set, which still takes effect when the type-75 check above skipped the
		// general block.
		if (toolId == 11)
		{
			obj.handleCommand(0);
		}
		else if (toolId == 75)
        {
			position.lineIndex = 5;
			stroke.flags |= 1;
			
			obj.setBorder(position, 255);
			obj.setStyle(stroke, 255);
		}
		else if (toolId == 48)
		{
			Transition anitrans = new Transition();
			anitrans.kind = 4;
			obj.margin.mergeFrom(anitrans);
		}

		// These tools get onShow and an extra invalidate before selection; 79, 54 and 59 are also
		// the type codes that hit tests and bounds skip.
		if(toolId == 79 ||
				toolId == 54 ||
				toolId == 59 ||
				toolId == 68 ||
				toolId == 69 ||
				toolId == 62)
		{
			obj.onShow();
			obj.invalidateOwner();
		}

		editWnd.SelectObject(obj);
		obj.invalidateOwner();
		return obj;
	}

	/**
	 * Returns the topmost hit that is selectable and is either type code 81 or has a parent
	 * control. Type codes 79, 54 and 59 are skipped, as are objects that are not in selected state
	 * or not page visible.
	 */
	public ControlBase findSelectable(Point2 pt)
	{
		ControlBase pObj;
		for (int i = getLastIndex(); i >= 0; i--)
		{
			pObj = (ControlBase) getAt(i);
			if (pObj.getTypeCode() == 79 || pObj.getTypeCode() == 54 || pObj.getTypeCode() == 59 || !pObj.isSelectedState() || !pObj.isPageVisible())
				continue;
			if (pObj.hitTest(pt))
			{
				if (pObj.isSelectable())
				{
					if (pObj.getTypeCode() == 81 || pObj.getParentControl() != null)
					{
						return pObj;
					}
				}
			}
		}
		return null;
	}

	public RectBox getVisibleBounds()
	{
		return getObjectsBounds(false);
	}


	/**
	 * Casts the context to CEditWnd, so a Context2 of another class throws ClassCastException.
	 */
	public CObjList(Context2 anyToolRef)
	{
		editWnd=(CEditWnd)anyToolRef;
	}


	/**
	 * Passes flags 0 and order 0, so no GridView restriction applies.
	 */
	public ControlBase findObjectAt(Point2 pt)
	{
		return searchObject(pt, 0, 0);
	}

	/**
	 * Since && binds tighter than ||, false counts every object, and true counts only top-level
	 * objects outside type codes 79, 54, 59 and 81. The union starts from an empty 0,0,0,0 box.
	 */
	public RectBox getFilteredBounds(boolean bExcludePop)
	{
		ControlBase pObj;
		RectBox rcBound = new RectBox(0, 0, 0, 0);
		for (int i = 0; i < getCount(); i++)
		{
			pObj = (ControlBase) getAt(i);
			if (!bExcludePop || pObj.getTypeCode() != 79 && pObj.getTypeCode() != 54
				&& pObj.getTypeCode() != 59 && pObj.getTypeCode() != 81
				&& pObj.getParentControl() == null)
			{
				rcBound.setToUnion(rcBound, pObj.getRectCopy());
			}
		}
		return rcBound;
	}

	/**
	 * Calls restoreState on each non-null object and always returns true.
	 */
	public boolean applyState( int nState)
	{
		ControlBase pObjTool;
		for (int i = 0; i < getCount(); i++)
		{
			pObjTool= (ControlBase)getAt(i);
			if (pObjTool!=null)
				pObjTool.restoreState(nState);
		}
		return true;
	}

	/**
	 * nZIndex becomes searchObject's order, where 1 limits the search to GridViews in design mode.
	 */
	public ControlBase	findObjectAtIndex(Point2 ptDisp, int nZIndex)
	{
		return searchObject(ptDisp, 0, nZIndex);
	}


	/**
	 * With bRemove true, each object that ReloadRegistry.onView accepts is removed, and i--
	 * revisits the slot that shifted down. setSize(0) then clears every remaining entry, so the
	 * list always ends empty.
	 */
	public void removeObjects(boolean bRemove)
	{
		for (int i = 0; i < getCount(); i++)
		{
			ControlBase obj = (ControlBase) getAt(i);
			if (obj != null && bRemove && ReloadRegistry.onView(obj))
			{
				removeAt(i);
				i--;
			}
		}
		setSize(0);
	}


	/**
	 * Finds the object under pt from the top index down. In run mode there are up to three passes:
	 * type-81 or child objects whose window selectMode is 1, then auto-sized top-level objects,
	 * then the remaining top-level ones. In edit mode only the last pass runs and it returns any
	 * selectable hit. order 1 limits the first and last passes to GridViews in design mode.
	 */
	public ControlBase searchObject(Point2 pt, int nFlags, int order)
	{

        ControlBase pObj;
        if (editWnd.IsRunning())
        {
            for (int i = getLastIndex(); i >= 0; i--)
            {
                pObj = (ControlBase) getAt(i);
                if (order == 1 && !(pObj instanceof GridView && ((GridView) pObj).isDesignMode()))
                {
                    continue;
                }
                if (pObj.getTypeCode() == 79 || pObj.getTypeCode() == 54 || pObj.getTypeCode() == 59)
                {
                    continue;
                }
                if (!pObj.isSelectedState() || !pObj.isPageVisible())
                       continue;
                if (pObj.hitTest(pt, nFlags))
                {
                    if (pObj.isSelectable())
                    {
                        // A child qualifies only when its parent control is also selectable.
                        if (pObj.getTypeCode() == 81 || (pObj.getParentControl() != null && ((ControlBase)pObj).getParentControl().isSelectable()))
                        {
                           	if (pObj.getTypeCode() != 44 && pObj.getTypeCode() != 20)
                           	{
                           		if (pObj.getEditWnd().selectMode == 1)
								{
									return pObj;
								}
							}
                        }
                    }
                }
            }


            for (int i = getLastIndex(); i >= 0; i--)
            {
                pObj = (ControlBase) getAt(i);
                if (pObj.getTypeCode() == 79 || pObj.getTypeCode() == 54 || pObj.getTypeCode() == 59)
                {
                    continue;
                }
     			if (!pObj.isSelectedState() || !pObj.isPageVisible())
					continue;
				if (!pObj.isAutoSize())
					continue;
				if (pObj.hitTest(pt, nFlags, order))
				{
					if (pObj.isSelectable())
					{
						if (pObj.getTypeCode() != 44 && pObj.getTypeCode() != 20)
						{
							if (pObj.getTypeCode() != 81 && pObj.getParentControl() == null)
							return pObj;

						}
					}
				}
            }
        }
        for (int i = getLastIndex(); i >= 0; i--)
        {
            pObj = (ControlBase) getAt(i);
            if (order == 1 && !(pObj instanceof GridView && ((GridView) pObj).isDesignMode()))
            {
                continue;
            }
            // In run mode this pass takes only non-auto-sized top-level objects outside type codes
            // 44, 20 and 81. Each object therefore fits at most one pass, and types 44 and 20 are
            // never returned while running.
            if (editWnd.IsRunning())
            {
				if (pObj.getTypeCode() == 79 || pObj.getTypeCode() == 54 || pObj.getTypeCode() == 59)
				{
					continue;
				}
				if (!pObj.isSelectedState() || !pObj.isPageVisible())
					continue;
				if (pObj.isAutoSize())
				{
					continue;
				}
				if ((pObj.getTypeCode() == 44 || pObj.getTypeCode() == 20 || pObj.getTypeCode() == 81
					|| pObj.getParentControl() != null) )
					continue;
            }
            if (pObj.hitTest(pt, nFlags, order))
            {
                if (pObj.isSelectable())
                {
                    return pObj;
                }
            }
        }
        return null;
	}


	public void onRunReset()
	{

	}

	public int indexOfObject(ControlBase obj)
	{
		return findIndex(obj, -1);
	}


	public int findIndex(ControlBase obj, int nExcept)
	{
		return ShapeUtil.indexOf(this, obj, nExcept);
	}


	/**
	 * Unlike getFilteredBounds, the type-code and child filter always applies; bIncludePop only
	 * goes to each object's getBoundsOrDefault.
	 */
	public RectBox getObjectsBounds(boolean bIncludePop)
	{
		ControlBase pObj;
		RectBox rcBound = new RectBox(0, 0, 0, 0);

		for (int i = 0; i < getCount(); i++)
		{
			pObj = (ControlBase) getAt(i);
			if (pObj.getTypeCode() == 79 || pObj.getTypeCode() == 54 || pObj.getTypeCode() == 59
					|| pObj.getTypeCode() == 81 || pObj.getParentControl() != null)
			{
				continue;
			}
			rcBound.setToUnion(rcBound, pObj.getBoundsOrDefault(bIncludePop));
		}
		return rcBound;
	}

	/**
	 * A zero offset returns at once; otherwise every non-null object is moved by pt. This takes
	 * app.geom.Point2, not the imported app.common.Point2.
	 */
	public void moveBy(app.geom.Point2 pt)
	{
		ControlBase pObj;
		if (pt.posX == 0 && pt.posY == 0)
			return;

		for (int i = 0; i < getCount(); i++)
		{
			pObj = (ControlBase) getAt(i);
			if (pObj != null)
			{
				pObj.moveOffset(pt);
			}
		}

	}

	/**
	 * Draws one layer, the objects whose isAutoSize equals overlay. A selected, page-visible
	 * object without style bit 8 is painted only if it meets rcUpdate, PageEvents.dispatch returns
	 * false, and it is top-level with tabIndex -1. Off-screen objects are still dispatched, and
	 * non-selected type-81 objects are attached as popover panels instead.
	 */
	public void drawObjects(CanvasDrawer dc, RectBox rcUpdate, boolean overlay)
	{
		RectBox rcDraw;

		ControlBase pObj;
		int i;

		rcDraw = new RectBox(rcUpdate);
		for (i = 0; i < getCount(); i++)
		{
			pObj = (ControlBase) getAt(i);
			if (pObj.isAutoSize() == overlay)
			{
				if (pObj.isSelectedState())
				{
					if (!pObj.isPageVisible())
						continue;

					if ((pObj.getStyleFlags() & 8) == 0)
					{
						if (!RectBox.intersects(pObj.getDrawRect(), rcDraw))
						{
							PageEvents.dispatch(editWnd, pObj);
						}
						else if (!PageEvents.dispatch(editWnd, pObj))
						{
							if (pObj.getParentControl() == null && pObj.tabIndex == -1)
							{
								pObj.applyColor();
								pObj.drawIfVisible(dc, rcDraw);
								editWnd.RealizePalette();
							}
						}
					}
				}
				else if (pObj.getTypeCode() == 81)
				{
					PopoverPanel.attachPanel(editWnd, (FileView) pObj);
				}
			}
		}

		// Selection is drawn only on the overlay pass, only for the window's own list, and only in
		// modes 2 and 5.
		if (!overlay)
			return;


        if (getCurrentObject() == null)
            return;
        if (!this.equals(editWnd.GetObjList()))
            return;

        int mode = editWnd.GetMode();
        if (mode != 2 && mode != 5)
        {
            return;
        }

        pObj = getCurrentObject();
        if (pObj != null)
        {
            pObj.drawSelection(dc);
        }

	}

	public boolean removeObject(ControlBase pRemove, boolean clarify)
	{
		// A negative index means pRemove is not in this list, so nothing changes and false is
		// returned.
		int i = indexOfObject(pRemove);
		if (i < 0)
			return false;

		removeAt(i);

		// clarify also hands the removed object to ReloadRegistry.onView, whose result is ignored.
		if (clarify)
		{
			ReloadRegistry.onView(pRemove);
		}
		return true;
	}


	/**
	 * Gives every non-null object the same VariableStore through applyVariables.
	 */
	public void applyAttribute(VariableStore pAttr)
	{
		ControlBase pObjTool;
		for (int i = 0; i < getCount(); i++)
    	{
			pObjTool = (ControlBase)getAt(i);
			if (pObjTool!=null)
				pObjTool.applyVariables(pAttr);
    	}
	}


	/**
	 * Shares the source list's edit window and adds, in the same order, the ShapeUtil.createShape
	 * result for each source element.
	 */
	public CObjList(CObjList pObjects)
	{
		ControlBase pObj,pNew;
		editWnd=pObjects.editWnd;
		for (Iterator it=pObjects.iterator();it.hasNext();)
		{
			pObj=(ControlBase)it.next();
			pNew=ShapeUtil.createShape(pObj);
			addElement(pNew);
		}
	}

	public CObjList()
	{
	}


	/**
	 * After setting the window, runs ShapeUtil.drawShapes over this list with it.
	 */
	public void setEditWnd(CEditWnd pWnd)
	{
		editWnd=pWnd;
		ShapeUtil.drawShapes(this, editWnd);
	}


	/**
	 * Like getFilteredBounds, except that with bExcludePop true only child objects, those with a
	 * parent control, count; false counts every object.
	 */
	public RectBox getGroupBounds(boolean bExcludePop)
	{
		ControlBase pObj;
		RectBox rcBound = new RectBox(0, 0, 0, 0);
		for (int i = 0; i < getCount(); i++)
		{
			pObj = (ControlBase) getAt(i);
			if (!bExcludePop || pObj.getTypeCode() != 79 && pObj.getTypeCode() != 54
				&& pObj.getTypeCode() != 59 && pObj.getTypeCode() != 81
				&& pObj.getParentControl() != null)
			{
				rcBound.setToUnion(rcBound, pObj.getRectCopy());
			}
		}
		return rcBound;
	}


	/**
	 * Calls setEnabled(bFlag) on each non-null object.
	 */
	public void setAllFlag(boolean bFlag)
	{
		ControlBase pObjTool;
		for (int i = 0; i < getCount(); i++)
		{
			if ((pObjTool = (ControlBase) getAt(i)) != null)
				pObjTool.setEnabled(bFlag);
		}
	}



	public ControlBase getCurrentObject()
	{
		return editWnd.GetCurObj();
	}



	/**
	 * Passing false turns off the filter, so every object's rectangle is united.
	 */
	public RectBox getFullBounds()
	{
		return getFilteredBounds(false);
	}

	/**
	 * Calls onResume on each non-null object.
	 */
	public void refreshAll()
	{
		ControlBase pObjTool;
		for (int i = 0; i < getCount(); i++)
		{
			if ((pObjTool = (ControlBase) getAt(i)) != null)
				pObjTool.onResume();
		}
	}

	/**
	 * Calls clearHidden on each non-null object.
	 */
	public void invalidateAll()
	{
		ControlBase pObjTool;
		for (int i = 0; i < getCount(); i++)
		{
			if ((pObjTool = (ControlBase) getAt(i)) != null)
				pObjTool.clearHidden();
		}
	}

}
