/*
 * Page control that holds child controls and the page layout state in pageState. Most calls
 * (variables, state, enabling, change checks, init, resume) are passed on to the children list.
 * readFrom reads the page state, then a 16-bit mask that picks which optional fields follow, and
 * then the child shapes. The copy constructor can filter children by a style-flag mask.
 */
package app.grid;

import app.common.GridView;
import app.draw.Context2;
import app.geom.Point2;
import app.layout.RectBox;
import app.query.Layout2;
import app.query.MacroScript;
import app.query.ObjectDef;
import app.query.VariableStore;
import app.text.TwipConverter;
import app.text2.BinaryReader;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.object.CObjList;

/**
 * Visual group control that holds nested controls and page layout properties.
 *
 */
public class PageGroup extends ControlBase
{
	public PageGroup(PageGroup base)
	{
		// Type 0 turns off filtering, so every child is copied.
		this(base, 0);
	}

	@Override
	public boolean applyVariables(VariableStore w)
	{
		children.applyAttribute(w);
		return true;
	}

	public PageGroup(PageGroup base, int type)
	{
		super(base);

		children = new CObjList(base.editWnd);

		// pageState is assigned by reference, so both groups share one Layout2 until setState
		// replaces it.
		pageState = base.pageState;
		pageFlags = base.pageFlags;
		title = base.title;
		pageWidth = base.pageWidth;
		pageHeight = base.pageHeight;
		redrawLevel = base.redrawLevel;

		layoutRect.clear();

		for (int j = 0; j < base.children.getCount(); j++)
		{
			ControlBase obj = (ControlBase)base.children.get(j);

			int flag = obj.getStyleFlags();

			//  With a type mask only matching controls are copied; while running they must also be visible.
			if ((type != 0) && ((flag & type) == 0) ||
					(getEditWnd().IsRunning() && 
					(type != 0) && !obj.isConditionTrue()))
					continue;

			// Each kept child passes through ShapeUtil.createShape, and only non-null results are
			// added.
			obj = ShapeUtil.createShape(obj);
			if (obj != null)
			{
				children.appendElement(obj);
			}
		}
	}

	@Override
	public void readFrom(BinaryReader bb)
	{
		// The base readFrom is not called. Optional fields follow in mask order: 0x04 flags, 0x10
		// title, 0x80 condition, 0x20 width, 0x40 height. For example, mask 0x14 reads flags, then
		// the title.
		pageState.readFrom(bb);

		int i = bb.readShort();
	
		if ((i & 0x04) != 0)
			pageFlags = bb.readShort();
		if ((i & 0x10) != 0)
		{
			title = CIO.Encode(bb);
		}
		if ((i & 0x80) != 0)
		{
			visibleCondition = CIO.Encode(bb);
		}
		if ((i & 0x20) != 0)
			pageWidth = bb.readShort();
		if ((i & 0x40) != 0)
			pageHeight = bb.readShort();

		// Both bound values are set after pageState has been read, so stored bounds are
		// overwritten.
		pageState.bounds.posX = TwipConverter.mmToTwips(575);
		pageState.bounds.posY = TwipConverter.mmToTwips(575);

		ShapeUtil.readShapes(editWnd, bb, children);
	}

	public PageGroup(Context2 c)
	{
		super(c);

		children = new CObjList(c);
		pageFlags = 0;

		pageWidth = 0;
		pageHeight = 0;
		redrawLevel = 0;

		layoutRect.clear();
	}

	@Override
	public void readFrom(BinaryReader bb, ObjectDef def)
	{
		// Same layout as readFrom; def is passed on to readShapes.
		pageState.readFrom(bb);

		int i = bb.readShort();
	
		if ((i & 0x04) != 0)
			pageFlags = bb.readShort();
		if ((i & 0x10) != 0)
		{
			title = CIO.Encode(bb);
		}
		if ((i & 0x80) != 0)
		{
			visibleCondition = CIO.Encode(bb);
		}
		if ((i & 0x20) != 0)
			pageWidth = bb.readShort();
		if ((i & 0x40) != 0)
			pageHeight = bb.readShort();

		pageState.bounds.posX = TwipConverter.mmToTwips(575);
		pageState.bounds.posY = TwipConverter.mmToTwips(575);

		ShapeUtil.readShapes(editWnd, bb, children, def);
	}

	@Override
	public void setWindow(CEditWnd v)
	{
		super.setWindow(v);
		children.setEditWnd(v);
	}

	public boolean setState(Layout2 state)
	{
		// Returns false and keeps the current object when the state matches.
		if (pageState.sameAs(state))
		{
			return false;
		}
		pageState = state;
		return true;
	}

	@Override
	public MacroScript getScript()
	{
		// The script is looked up by the page title.
		return MacroScript.loadScriptNamed(getEditWnd(), title, "(Page)");
	}

	public Layout2	pageState = new Layout2();
	public String title = "";
	public CObjList	children = new CObjList();
	public int		pageFlags;
	public int		pageWidth;
	public int		pageHeight;
	public int		redrawLevel;

	@Override
	public void clearHidden()
	{
		children.invalidateAll();
	}

	@Override
	public boolean checkChanged()
	{
		return checkChanged(true);
	}

	@Override
	public RectBox getRectCopy()
	{
		// margins gives the widths of each side. Example: mode 0, bounds (200,300), margins left
		// 10, top 20, right 10, bottom 20 give (10,20)-(190,280) before grid snapping.
		RectBox r = new RectBox(pageState.margins);
		int orientation = pageState.mode;
		//  A mode other than 0 swaps the page's width and height.
		int pageWidth = orientation == 0 ? pageState.bounds.posX : 
			pageState.bounds.posY;
		int pageHeight = orientation == 0 ? pageState.bounds.posY : 
			pageState.bounds.posX;
		r.setRight(pageWidth - pageState.margins.getRight());
		r.setBottom(pageHeight - pageState.margins.getBottom());
		GridView.snapToGrid(r);
		return r;
	}

	@Override
	public int getTypeCode()
	{
		return 90;
	}
	
	public CObjList getChildren()
	{
		return children;
	}
	
	public Point2 getOrigin()
	{
		return pageState.mode == 0 ?
			new Point2(pageState.bounds) :
				new Point2(pageState.bounds.posY, pageState.bounds.posX);
	}
	
	public Layout2 getState()
	{
		return pageState;
	}
	
	public void clampIndex()
	{
		// Caps redrawLevel at 1; lower values are left as they are.
		if (redrawLevel > 1)
			redrawLevel = 1;
	}

	@Override
	public boolean restoreState(int i)
	{
		return children.applyState(i);
	}
	
	@Override
	public boolean isInRedraw()
	{
		return redrawLevel > 0;
	}

	@Override
	public void setEnabled(boolean b)
	{
		children.setAllFlag(b);
	}

	@Override
	public boolean checkChanged(boolean full)
	{
		boolean changed = false;

		// Every child is checked even after one reports a change, so each child gets to update.
		for (int i = 0; i < children.getCount(); i++)
		{	
			ControlBase v = (ControlBase)children.get(i);
			if (v.checkChanged(full))
				changed = true;
		}
		return changed;
	}

	@Override
	public void notifyInit()
	{
		for (int i = 0; i < children.getCount(); i++)
		{
			// Entries that are not ControlBase are skipped.
			Object child = children.getAt(i);

			if (child instanceof ControlBase)
			{
				ControlBase shape = (ControlBase) child;
				if (shape != null)
				{
					shape.notifyInit();
				}
			}
		}
	}

	@Override
	public int getZero()
	{
		return pageFlags;
	}

	@Override
	public void onResume()
	{
		children.refreshAll();
	}

	/** The page's SQL (window GetSql for a page); empty when the page has none. */
	public String sql = "";
}
