/*
 * Hosts controls imported from another file and keeps them laid out inside this control's
 * rectangle. When it is shown with no children yet, setVisibleByName or ensureImported asks the
 * edit window to import the file named by fileSource.subtitle. layoutList and arrangeViews then
 * size layoutRect around the children plus the viewBounds margin, move the children into it and
 * mark each as owned by this control. checkChanged later rebuilds the rectangle from the visible
 * children and reapplies alignment through onParentResize. Showing, updating and removal go to
 * peerView when one exists; otherwise the shown state waits in pendingShow, and styleFlags bit 8
 * marks the control as hidden.
 */
package app.grid;

import app.common.GridView;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.geom.Point2;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.MacroScript;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.tabs.MacroBlock;
import app.view2.ReloadRegistry;
import app.grid3.PopoverPanel;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.object.CObjList;
import com.calralix.core.util.VData;
import com.calralix.ext.app.accessibility.AcsbSelector;

import java.util.Iterator;

/**
 * File view container widget.
 *
 */
public class FileView extends ControlBase
{
	/**
	 * The copy gets new fileSource and fileViews objects built from v's. peerView is set to null,
	 * so the copy has no display helper until one is assigned.
	 */
	public FileView(FileView v)
	{
		super(v);
		fileSource = new WidgetProperties(v.fileSource);
		fileViews = new CObjList(v.fileViews);
		peerView = null;
		viewBounds = new Point2(v.viewBounds);
	}

	/**
	 * Each child is first removed from the edit window and then told OnRemoveView. The list is
	 * reset only after both loops, so both loops see the same controls. args is ignored and the
	 * result is always true.
	 */
	@Override
	public boolean clearValue(String args)
	{
		for (int i = 0; i < fileViews.getCount(); i++)
		{	
			ControlBase v = (ControlBase)fileViews.getAt(i);
			this.getEditWnd().RemoveObject(v);
		}

		for (Iterator it = fileViews.iterator(); it.hasNext(); ) 
		{
			((ControlBase) it.next()).OnRemoveView();
		}

		fileViews.reset();

		return true;
	}

	/**
	 * Uses getProperty with flags 0, so '@' names and "FileName" are handled as they are there.
	 */
	@Override
	public VData getDataValue(String name)
	{
		return getProperty(name, 0);
	}

	@Override
	public void drawIfVisible(CanvasDrawer dc, RectBox layout)
	{
		// After the base draw, the peer panel is invalidated through refreshLayout, if there is a
		// peer.
		super.drawIfVisible(dc, layout);
		this.refreshLayout();
	}

	@Override
	public void refreshAfterChange(boolean full)
	{
		// The full argument is ignored; the update only goes to the peer.
		this.OnUpdateView();
	}

	/**
	 * Linear, case-insensitive search on getQueryText; the first match wins and null entries are
	 * skipped. A nested FileView matches by its fileSource.name.
	 */
	public ControlBase findView(String name)
	{
		for (int i = 0; i < fileViews.getCount(); i++)
		{	
			ControlBase v = (ControlBase)fileViews.getAt(i);
			if ((v != null) && (StringUtil.compareIgnoreCase(v.getQueryText(), name) == 0))
			{
				return v;
			}
		}
		return null;
	}

	public FileView(Context2 c)
	{
		super(c);
		fileSource = new WidgetProperties();
		fileViews = new CObjList(c);
		viewBounds = new Point2(0, 0);
	}

	/**
	 * The base result is ignored and true is always returned. For example, if bit 8 is set before
	 * the call and the base call clears it, it is set again.
	 */
	@Override
	public boolean restoreState(int i)
	{
		//  Keeps flag 8 as it was before the base call.
		boolean mask = (this.styleFlags & 8) == 0;
		super.restoreState(i);
		this.styleFlags = mask ? this.styleFlags & (~8) : this.styleFlags | 8;
		return true;
	}

	/**
	 * Names starting with '@' go to getPropertyInto first and fall through if it fails. "FileName" reads
	 * subtitle, not title. Any other name goes to the edit window.
	 */
	@Override
	public VData getProperty(String s, int flags)
	{
		if ((s != null) && (s.length() > 0) && (s.charAt(0) == '@'))
		{
			VData v0 = new VData();
			if (this.getPropertyInto(s, v0))
				return v0;
		}

		// Compared case-insensitively; the value comes from subtitle, the same field
		// setPropertyValue writes for this name.
		if (StringUtil.compareIgnoreCase(s, "FileName") == 0)
			return new VData(fileSource.subtitle);

		return this.getEditWnd().GetData(s);
	}

	/**
	 * Only applies when kind is nonzero. layoutMode exactly 1 swaps bit 0x400 for 0x40, and
	 * exactly 3 swaps bit 0x800 for 0x80. For example, styleFlags 0x400 with layoutMode 1 becomes
	 * 0x40.
	 */
	@Override
	public boolean beginEdit(int offset)
	{
		WidgetProperties m_file = this.fileSource;

		int p = m_file.kind;
		if ((p != 0) && (m_file.layoutMode == 1))
			this.styleFlags = (this.styleFlags & 0xFFFFFBFF) | 0x40;
		if ((p != 0) && (m_file.layoutMode == 3))
			this.styleFlags = (this.styleFlags & 0xFFFFF7FF) | 0x80;

		return super.beginEdit(offset);
	}

	@Override
	public void setHostFlag(boolean value)
	{
		// Only kind 1 passes the flag on, and only once the peer has a panel view.
		if (fileSource.kind != 1)
			return;
		if ((peerView != null) && (peerView.panelView != null))
			this.getEditWnd().hostFlag = value;
	}

	@Override
	public void onParentResize(Point2 base, Point2 origin)
	{
		WidgetProperties f = this.fileSource;
		// With kind below 1 the base placement is used unchanged.
		if (f.kind < 1)
		{
			super.onParentResize(base, origin);
			return;
		}
		// Horizontal mode uses bits 0x43 and vertical mode uses bits 0x8C. The value 3 (or 12)
		// means stretch, and any other nonzero value not named below means left (or top).
		int halign = (f.layoutMode & 0x43);
		int valign = (f.layoutMode & 0x8C);

		Point2 pt = new Point2(0,  0);
		int w = this.layoutRect.width();
		int h = this.layoutRect.height();
		int x = this.layoutRect.getLeft();
		int y = this.layoutRect.getTop();

		// Only origin sets the position. For example, origin.posX 800 and width 200 give x = 300.
		if (halign == 64)			//  align=center
		{
			x = (origin.posX - w) / 2;
		}
		else if (halign == 2)  	//  align=right
		{
			x = origin.posX - w;
		}
		else if (halign > 0)  		//  align=left
		{
			x = 0;
		}

		// Kind 1 controls only snap to the top; center and bottom are used only for other kinds.
		if (f.kind != 1)
		{
			if (valign == 128)
			{
				y = (origin.posY - h) / 2;
			}
			else if (valign == 8)
			{
				y = origin.posY - h;
			}
			else if (valign > 0)
			{
				y = 0;
			}
		}
		else if (valign > 0)			//  align top
		{
			y = 0;
		}
		

		// The move is the difference from the current top-left, so an unchanged position moves
		// nothing.
		pt.setPosition(x - this.layoutRect.getLeft(), y - this.layoutRect.getTop());
		
		// The moveOffset override shifts the children with this control.
		this.moveOffset(pt);

		// Stretch already set x to 0 in the left branch, so the rectangle spans from 0 to origin's
		// width.
		if (halign == 3)			//  stretch horizontally
		{
			this.layoutRect.setRight(this.layoutRect.getLeft() + origin.getX());
		}

		if (valign == 12)			//  stretch vertically
		{
			this.layoutRect.setBottom(this.layoutRect.getTop() + origin.getY());
		}

		// designRect holds the size from the last layout. Children are rescaled only when the
		// current size differs from it.
		Point2 designSize = this.designRect.size();
		Point2 layoutSize = this.layoutRect.size();
		if (!designSize.equalsPosition(layoutSize))
		{
			for (int i = 0; i < fileViews.getCount(); i++)
			{	
				ControlBase v = (ControlBase) fileViews.getAt(i);
				if (v != null)
					v.onParentResize(designSize, layoutSize);
			}
		}
	}
	public CObjList fileViews = new CObjList();  //  Controls imported from the file.

	
	/**
	 * Only a control with type code 75 is treated as a grid. Every item in every row is refreshed;
	 * rows are cast to MacroBlock.
	 */
	public void applyFlags(ControlBase v)
	{
		if (v.getTypeCode() != 75) return;
		app.grid.GridView gridView = (app.grid.GridView) v;
		for (int j = 0; j < gridView.rows.size(); j++)
		{
			MacroBlock row = (MacroBlock) gridView.rows.getAt(j);
			for (int j2 = 0; j2 < row.items.getCount(); j2++)
			{
				row.getItem(j2).refresh();
			}
		}
	}

	/**
	 * Works like layoutList, but on the children already held, using their group bounds and
	 * skipping applyFlags. When ptSize is zero it is filled in place, so the caller gets the
	 * computed size.
	 */
	public void arrangeViews(Point2 ptSize, Point2 viewSize)
	{
		app.common.Point2 pt = new app.common.Point2(this.layoutRect.topLeft());

		// A negative top-left is passed to expand, and the corner is read again afterwards.
		if (this.fileSource.kind > 0)  //  compact.
		{
			if (pt.getX() < 0)
			{
				this.layoutRect.expand(-pt.getX(), 0);
			}
			if (pt.getY() < 0)
			{
				this.layoutRect.expand(0, -pt.getY());
			}
			pt = this.layoutRect.topLeft();
		}

		// Auto-size: viewBounds takes the margin, and the corner is shifted by it and floored by
		// GridView.floorPoint. Then the group's left/top is subtracted so the group lands at that
		// corner. Example: corner (0,0), margin (10,10), group (40,30)-(240,130): if flooring
		// keeps (10,10), the offset is (-30,-20) and the size is (220,120).
		if (ptSize.equalsPosition(new Point2(0, 0)))
		{
			this.viewBounds = new Point2(viewSize);
			pt.offsetX(viewSize.posX);
			pt.offsetY(viewSize.posY);
			app.geom.Point2 floored = new app.geom.Point2(pt.x, pt.y);
			GridView.floorPoint(floored);
			pt.set(floored.posX, floored.posY);

			RectBox rect = this.fileViews.getGroupBounds(true);
			pt.offsetX(-rect.getLeft());
			pt.offsetY(-rect.getTop());
			ptSize.posX = rect.width() + viewSize.posX * 2;
			ptSize.posY = rect.height() + viewSize.posY * 2;
		}
		this.layoutRect.setRight(this.layoutRect.getLeft() + ptSize.posX);
		this.layoutRect.setBottom(this.layoutRect.getTop() + ptSize.posY);
		// designRect is the reference size onParentResize compares against.
		this.designRect = new RectBox(this.layoutRect);
		this.fileViews.moveBy(new Point2(pt.x, pt.y));
		for (int i = 0; i < fileViews.getCount(); i++)
		{	
			ControlBase v = (ControlBase) fileViews.getAt(i);
			if (v != null)
			{
				v.parentControl = this;
				// Each child gets this as its parent and bit 0x100 set.
				v.styleFlags |= 0x100;
			}
		}
	}

	@Override
	public void moveOffset(Point2 pt)
	{
		// Children move first by the same offset, so they keep their place relative to this
		// control.
		this.fileViews.moveBy(pt);
		super.moveOffset(pt);
	}

	@Override
	public int getTypeCode()
	{
		return 81;
	}

	@Override
	public void applyVisibility(boolean f)
	{
		// Without a peer, the state is kept in pendingShow; accessibility is told in both cases.
		if (peerView != null)
		{
			peerView.setVisible(f);
		}
		else
		{
			pendingShow = f;
		}
		AcsbSelector.SetShow(this, f);
	}

	@Override
	public boolean hitTest(app.common.Point2 pt, int flags)
	{
		// A point over an eligible child (selected state, page visible and selectable) counts as a
		// miss for this control, so the child gets the hit.
		if (!super.hitTest(pt, flags))
			return false;

		for (int i = 0; i < fileViews.getCount(); i++)
		{
			ControlBase v = (ControlBase)fileViews.get(i);

			//  Controls of types 79, 54, 59, 44 and 20 are not asked.
			if ((v.getTypeCode() != 79) && (v.getTypeCode() != 54) && 
				(v.getTypeCode() != 59) && (v.getTypeCode() != 44) && 
				(v.getTypeCode() != 20) && (v.isSelectedState()) && 
				(v.isPageVisible()) && (v.isSelectable()))
				{
					if (v.hitTest(pt, flags))
						return false;
				}
		}
		return true;
	}

	@Override
	public void readFrom(BinaryReader v)
	{
		super.readFrom(v);
		// fileSource is read right after the base data from the same reader; the order must match
		// the stored data.
		fileSource.readFrom(v);
	}

	@Override
	public void setWindow(CEditWnd v)
	{
		super.setWindow(v);
		// Keeps the children's edit window the same as this control's.
		fileViews.setEditWnd(v);
	}

	@Override
	public boolean setProperty(String name, VData value)
	{
		// Only names the base rejects are handled here, and only '@' names.
		if (super.setProperty(name, value))
		{
			return true;
		}
		if ((name != null) && (name.charAt(0) == '@'))
		{
			String key = name.substring(1);
			int flag = MacroScript.propertyCode(key);
			// The key without '@' sets cacheFlag when propertyCode returns 40961; otherwise only
			// "cacheMode" (any case) is taken.
			if (flag != 40961)
			{
				if (key.equalsIgnoreCase("cacheMode"))
				{
					this.cacheMode = value.getM_b();
					return true;
				}
				return false;
			}
			this.cacheFlag = value.getM_b();
			return true;
		}
		return false;
	}


	@Override
	public boolean setPropertyValue(String name, VData value, int flags)
	{
		if ((name != null) && (name.length() > 0) && (name.charAt(0) == '@'))
		{
			return this.setProperty(name, value);
		}

		if (StringUtil.compareIgnoreCase(name, "FileName") == 0)
		{
			// With flag bit 256, an existing subtitle is kept, yet true is still returned.
			if (((flags & 256) != 0) && (!StringUtil.isEmptyString(fileSource.subtitle)))
				return true;
			this.fileSource.subtitle = value.getM_str();
			return true;
		}

		// A dot after the first character sends the name to the edit window, so "a.b" is passed on
		// while ".b" returns false.
		if (TextUtils2.indexOf(name, ".") > 0)
		{
			return this.getEditWnd().SetData(name, value, flags);
		}
		return false;
	}
	public void layoutList(CObjList list, Point2 ptSize, Point2 viewSize)
	{
		// New controls are added before layout. ReloadRegistry is notified only while reload is
		// disabled.
		fileViews.appendAll(list);
		if (!ReloadRegistry.isReloadEnabled())
			ReloadRegistry.onEvent(this, list);
		
		app.common.Point2 pt = new app.common.Point2(this.layoutRect.topLeft());

		if (this.fileSource.kind > 0)  //  compact.
		{
			if (pt.getX() < 0)
			{
				this.layoutRect.expand(-pt.getX(), 0);
			}
			if (pt.getY() < 0)
			{
				this.layoutRect.expand(0, -pt.getY());
			}
			pt = this.layoutRect.topLeft();
		}

		if (ptSize.equalsPosition(new Point2(0, 0)))
		{
			this.viewBounds = new Point2(viewSize);
			pt.offsetX(viewSize.posX);
			pt.offsetY(viewSize.posY);
			app.geom.Point2 floored = new app.geom.Point2(pt.x, pt.y);
			GridView.floorPoint(floored);
			pt.set(floored.posX, floored.posY);

			// The bounds come from the new list alone, and only the new list is moved below. All
			// held children are then marked and passed to applyFlags.
			RectBox rect = list.getFilteredBounds(true);
			pt.offsetX(-rect.getLeft());
			pt.offsetY(-rect.getTop());
			ptSize.posX = rect.width() + viewSize.posX * 2;
			ptSize.posY = rect.height() + viewSize.posY * 2;
		}
		this.layoutRect.setRight(this.layoutRect.getLeft() + ptSize.posX);
		this.layoutRect.setBottom(this.layoutRect.getTop() + ptSize.posY);
		this.designRect = new RectBox(this.layoutRect);
		list.moveBy(new Point2(pt.x, pt.y));
		for (int i = 0; i < fileViews.getCount(); i++)
		{	
			ControlBase v = (ControlBase) fileViews.getAt(i);
			if (v != null)
			{
				v.parentControl = this;
				v.styleFlags |= 0x100;
				this.applyFlags(v);
			}
		}
	}

	@Override
	public String getQueryText()
	{
		// This is the name findView matches; setFileName sets it.
		return fileSource.name;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}


	@Override
	public boolean isEnabledBase()
	{
		return false;
	}
	@Override
	public void onDetach()
	{
		if (peerView != null)
		{
			peerView.bringPanelToFront();
		}
	}

	@Override
	public void onCreate()
	{
		// An existing peer is told OnRemoveView.
		if (peerView != null)
			peerView.OnRemoveView();
	}

	@Override
	public void OnRemoveView()
	{
		// The peer goes first, then each imported child.
		if (peerView != null)
		{
			peerView.OnRemoveView();
		}

		for (Iterator it = fileViews.iterator(); it.hasNext(); )
		{
			((ControlBase) it.next()).OnRemoveView();
		}
	}
	
	@Override
	public void OnUpdateView()
	{
		if (peerView != null)
		{
			peerView.OnUpdateView();
		}
	}
	@Override
	public boolean checkChanged()
	{
		return this.checkChanged(true);
	}
	public WidgetProperties	fileSource	= null;	//  Imported file's metadata.
	/** Set while a touch is passed on to the view (accessibility, popover panel). */
	public boolean forwardingTouch = false;
	public Point2 		viewBounds	= new Point2();				//  Margin around the imported views.
	public PopoverPanel		peerView	= null;					//  Helper to display imported views.
	public boolean			pendingShow	= false;				//  Shown state kept while there is no peerView.
	public boolean			pendingVisible	= false;
	public boolean			cacheFlag	= false;
	public boolean			loaded		= false;
	public boolean			cacheMode	= false;
	public boolean			dirty		= false;
	public boolean			pressed		= false;	// set while GridPager replays a touch on the panel
	public int getPeerHeight()
	{
		// With no peer, the edit window's scrollY is used, truncated to int.
		return peerView != null ?
			peerView.getMarginTop() :
		(int) this.getEditWnd().scrollY;
	}
	public boolean isNotEmpty()
	{
		return !fileSource.empty;
	}
	public boolean isPeerReady()
	{
		// False while there is no peer.
		return peerView == null ? false : peerView.isPanelShown();
	}
	public void showPeer()
	{
		// Clearing bit 8 marks the control as shown even when there is no peer.
		this.styleFlags &= ~8;
		if (peerView != null)
			peerView.showContent();
	}
	public void refreshLayout()
	{
		if (peerView != null)
		{
			peerView.invalidatePanel();
		}
	}
	
	@Override
	public boolean setVisibleByName(String args, boolean show)
	{
		// The base call gets a null name; the isSelectedState result below is discarded.
		super.setVisibleByName(null, show);
		
		this.isSelectedState();
				
		if (show)
		{
			// The import runs only once, while there are no children. An empty subtitle, a failed
			// ImportFile or an exception (logged) gives false.
			if (this.fileViews.getCount() < 1)
			{
				if (StringUtil.isEmptyString(this.fileSource.subtitle))
					return false;
				
				try
				{
					if (!this.getEditWnd().ImportFile(this.fileSource.subtitle,
							pageIndex, null, this))
						return false;
					
					AcsbSelector.AddFakeView(this.getEditWnd().activity, fileViews, false);
					
					this.pendingVisible = false;
				}
				catch (Exception err)
				{
					D.err(err);
					return false;
				}
			}
		}
		
		// Once the panel is attached to a parent, the state goes to pendingVisible; otherwise it
		// goes to pendingShow.
		if ((peerView != null) && (peerView.panelView != null) && 
				(peerView.panelView.getParent() != null))
		{
			pendingVisible = show;
			return true;
		}
		
		pendingShow = show;

		return true;
	}
	public void hidePeer()
	{
		if (peerView != null)
		{
			// Only posts an invalidation of the panel.
			peerView.postInvalidatePanel();
		}
	}
	@Override
	public boolean checkChanged(boolean flag)
	{
		// The flag is ignored. The rectangle becomes the union of the selected children that
		// count, grown by viewBounds, or designRect when that union is empty.
		RectBox bounds = new RectBox(0, 0, 0, 0);
		
		for (int j = 0; j < fileViews.getCount(); j++)
		{
			ControlBase v = (ControlBase) fileViews.getAt(j);
			//  Controls of types 79, 54, 59 and 81 do not add to the bounds.
			boolean f = v.getTypeCode() == 79 || v.getTypeCode() == 54 ||
						v.getTypeCode() == 59 || v.getTypeCode() == 81;
			
			if (!f && v.isSelectedState())
			{
				bounds.setToUnion(bounds, v.getRectCopy());
			}
		}
		
		if (bounds.empty())
		{
			bounds = new RectBox(this.designRect);
		}
		else
		{
			bounds.inflateBySize(viewBounds);
		}
		
		// The owner is invalidated before layoutRect is replaced.
		if (!bounds.sameAs(this.layoutRect))
		{
			this.invalidateOwner();
			this.layoutRect = new RectBox(bounds);
		}
		
		// The window size is turned from dip to pixels and passed as both arguments, so alignment
		// is applied against the whole window.
		Point2 pt = getEditWnd().GetWindowSize();
		pt.setPosition(MyBuilderCoreView.dipToPx(pt.posX), MyBuilderCoreView.dipToPx(pt.posY));
		this.onParentResize(pt, pt);
		
		if (peerView != null)
			peerView.OnUpdateView();
		else
			this.invalidateOwner();
		
		return true;
	}
	
	public void setVisibleFlag(boolean f)
	{
		// Bit 8 set means hidden. The state goes to pendingVisible when there is a peer, or to
		// pendingShow when there is none.
		this.styleFlags = f ? this.styleFlags & (~8) : this.styleFlags | 8;
		if (this.peerView == null)
			this.pendingShow = f;
		else
			this.pendingVisible = f;
	}

	@Override
	public void setFileName(String fileName)
	{
		// Sets the query name, not subtitle, which is the file that gets imported.
		this.fileSource.name = fileName;
	}

	/**
	 * Does the import step of setVisibleByName without touching pendingVisible. It returns true at
	 * once when f is false or children already exist.
	 */
	public boolean ensureImported(boolean f)
	{
		if (f && (this.fileViews.getCount() < 1))
		{
			if (StringUtil.isEmptyString(this.fileSource.subtitle))
				return false;

			try
			{
				if (!this.getEditWnd().ImportFile(this.fileSource.subtitle,
						pageIndex, null, this))
					return false;

					AcsbSelector.AddFakeView(this.getEditWnd().activity, fileViews, false);
			}
			catch (Exception err)
			{
				D.err(err);
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean isSelectedState()
	{
		// Hidden and scalable means not selected; otherwise the peer decides, and with no peer the
		// answer is true.
		if (((styleFlags & 8) != 0) && (isScalable()))
			return false;
		if (peerView != null)
			return peerView.canHide();
		return true;
	}

	/** Starts the view: shows its panel. */
	@Override
	public void start()
	{
		showPeer();
	}
}
