/*
 * Container control with type 26 whose children are copies of controls from a layout named by its
 * text. setText reloads them through the editor's LoadExtend when the text changes, or whenever it
 * runs inside measureWith. It then aligns them to the inner bounds via resetCache and fits the row
 * height with fitToChildren. draw clips the children to the inner bounds, and findChildAt hands a
 * touch to the topmost eligible child.
 */
package app.tabs;

import com.calralix.core.io.CIO;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.VData;
import app.geom.Point2;
import app.text2.BinaryReader;
import drawing.ShapePath;
import app.layout.RectBox;
import app.draw.CanvasDrawer;
import app.grid.ControlBase;
import app.grid.GridView;
import app.grid.ShapeUtil;
import app.query.NamedList;

public class GroupObject extends TextItem
{
	/**
	 * Copies made by ShapeUtil.createShape, replaced as a whole on each reload.
	 */
	private CObArray children=new CObArray();
	/**
	 * True only inside measureWith, forcing setText to reload even when the text is unchanged.
	 */
	private boolean syncingName=false;

	public GroupObject()
	{
	}

	public void loadChildren(CObArray arr)
	{
		// Sources that createShape returns null for are dropped, so the list may end shorter than
		// arr.
		clearChildren();
		for(int i=0;i<arr.getCount();i++)
		{
			ControlBase sc=(ControlBase)arr.getAt(i);
			ControlBase c=ShapeUtil.createShape(sc);
			if(c!=null)
			{
				children.appendElement(c);
			}
		}
	}

	GroupObject(GroupObject s)
	{
		super(s);
		// Text is emptied first, then the children are copied from the source's list.
		text="";
		loadChildren(s.children);
	}

	@Override
	public void moveBy(Point2 delta)
	{
		if(delta.posX==0&&delta.posY==0)
		{
			return;
		}
		bounds.expand(delta.posX, delta.posY);
		for(int i=0;i<children.getCount();i++)
		{
			ControlBase c=(ControlBase)children.getAt(i);
			if(c!=null)
			{
				c.moveOffset(delta);
			}
		}
	}

	@Override
	public void draw(CanvasDrawer g,RectBox arect)
	{
		super.draw(g);
		if(children.getCount()<1)
		{
			return;
		}

		RectBox ibox=getInnerBounds();
		ibox.intersectWith(ibox,arect);
		ShapePath hrgn=new ShapePath();
		if(!hrgn.addRectRegion(new RectBox(ibox)))
		{
			return;
		}

		// Children are clipped to the group's inner bounds.
		g.saveState();
		g.clipPath(hrgn);
		for(int i=0;i<children.getCount();i++)
		{
			ControlBase c=(ControlBase)children.getAt(i);
			// Children not in the selected state, or with style flag 8, are not drawn.
			if(!c.isSelectedState()||(c.getStyleFlags()&8)!=0)
			{
				continue;
			}
			RectBox rc=c.getDrawRect();
			if(new RectBox().intersectWith(rc,ibox))
			{
				c.applyColor();
				c.drawIfVisible(g,ibox);
			}
		}
		// Pairs with saveState above; the form's color is set again after the children applied
		// their own.
		g.restoreSavedState(-1);
		getForm().applyColor();
	}

	@Override
	public void loadData(VData t)
	{
		loadFrom(t,1);
	}

	@Override
	public int findChildAt(app.common.Point2 pt)
	{
		// Walks in the reverse of draw order, so the child drawn on top is tried first. Both
		// outcomes return 0; setStatus(32) runs only when no child took the touch.
		for(int i=children.getLastIndex();i>=0;i--)
		{
			ControlBase c=(ControlBase)children.getAt(i);
			if(c.getTypeCode()==79||c.getTypeCode()==54||c.getTypeCode()==59)
			{
				continue;
			}
			if(!c.isSelectedState()||c.getTypeCode()==44||c.getTypeCode()==20||
					c.getTypeCode()==81)
			{
				continue;
			}
			if(c.getParentControl()!=null)
			{
				continue;
			}
			if(c.hitTest(pt,0)&&c.onTouchDown(pt))
			{
				return 0;
			}
		}

		setStatus(32);

		return 0;
	}

	@Override
	public int onPointerDown(app.common.Point2 pt)
	{
		return super.onPointerDown(pt);
	}

	@Override
	public void resizeTo(int cx,int cy)
	{
		if(children.getCount()>0&&!isHidden()&&isActive()&&canFitHeight())
		{
			RectBox rb=getChildBounds();
			// Height becomes child bounds plus frame: children 100 tall, height 120 and inner
			// height 110 give cy = 110.
			cy=rb.height()+(getHeight()-getInnerBounds().height());
		}
		super.resizeTo(cx,cy);
	}

	@Override
	public void readState(BinaryReader in)
	{
		super.readState(in);
		new CIO(in);
	}

	@Override
	public void attach(GridView grid)
	{
		super.attach(grid);
		// Children are passed to ShapeUtil.drawShapes with the grid's edit window once the group
		// is attached.
		ShapeUtil.drawShapes(children,grid.getEditWnd());
	}

	@Override
	public void loadFrom(VData t,int vmode)
	{
		super.loadFrom(t,vmode);
	}

	public void fitToChildren()
	{
		if(!canFitHeight())
		{
			return;
		}

		MacroBlock cd=getForm().getRow(getRowIndex());
		if(cd==null)
		{
			return;
		}
		RectBox rb=getChildBounds();
		int nh=rb.height()+(getHeight()-getInnerBounds().height());
		// While active, the height is raised to minHeight, left alone if unchanged, and not shrunk
		// in design mode when the row has several blocks.
		if(isActive())
		{
			int minSize=minHeight;
			if(nh<minSize)
			{
				nh=minSize;
			}
			int oldHeight=getHeight();
			if(oldHeight==nh)
			{
				return;
			}

			if(oldHeight>nh&&getForm().isDesignMode()&&cd.hasMultipleBlocks())
			{
				return;
			}
		}
		int blockMax=cd.getMaxLength();

		// The row takes the larger of its longest block and the needed height; for example, 80
		// against 60 gives 80.
		cd.setItemsLevel(blockMax>nh?blockMax:nh);
		getForm().resizeLayout();
	}

	@Override
	public int getType()
	{
		return 26;
	}

	@Override
	public boolean onPrepare()
	{
		super.onPrepare();
		return true;
	}

	@Override
	public boolean isContainer()
	{
		return true;
	}

	@Override
	public boolean canFitHeight()
	{
		if(getForm().isLocked2())
		{
			return false;
		}
		if(getForm().isDesignMode())
		{
			return true;
		}
		return isAutoFit();
	}

	@Override
	public int onPointerUp(app.common.Point2 pt)
	{
		return super.onPointerUp(pt);
	}

	@Override
	public boolean measure()
	{
		return measureWith(false);
	}

	@Override
	public boolean isOptionEnabled()
	{
		return false;
	}

	@Override
	public boolean isGroup()
	{
		return true;
	}

	@Override
	public boolean measureWith(boolean a)
	{
		syncingName=true;
		boolean bret=super.measureWith(a);
		syncingName=false;
		return bret;
	}

	@Override
	public boolean isFocusable()
	{
		return false;
	}

	@Override
	public void onReset()
	{
		clearName(0);
		super.onReset();
	}

	@Override
	public void setText(String v)
	{
		String oldText=text;
		super.setText(v);
		// Empty text leaves no children; loaded children are aligned by resetCache and each gets
		// beginEdit(1), and the height is refitted even when nothing loaded.
		if(syncingName||!text.equals(oldText))
		{
			clearChildren();
			if(!text.isEmpty())
			{
				NamedList xmlLayout=getEditor().LoadExtend(text);
				if(xmlLayout!=null)
				{
					loadChildren(xmlLayout.items);
				}
				if(children.getCount()>0)
				{
					ShapeUtil.drawShapes(children,getEditor());
					resetCache();
					for(int i=0;i<children.getCount();i++)
					{
						ControlBase c=(ControlBase)children.getAt(i);
						c.beginEdit(1);
					}
				}
			}
			fitToChildren();
			invalidateView();
		}
	}

	@Override
	public void clearName(int gtype)
	{
		// gtype is ignored; clearing the text also empties the children through setText.
		setText("");
		refreshDisplay();
	}

	// Aligns the children with the group's inner bounds.
	@Override
	public void setCacheEnabled(boolean b)
	{
		// A disabled, hidden or childless group only passes false to the base. Otherwise the
		// children shift so their union's top-left meets the inner top-left: inner left 10 and
		// union left 4 move them by +6. The base is not called in that case.
		if(!b||isHidden()||children.getCount()<1)
		{
			super.setCacheEnabled(false);
			return;
		}
		RectBox ibox=getInnerBounds();
		RectBox bbox=getChildBounds();
		Point2 pt=new Point2(ibox.getLeft()-bbox.getLeft(),ibox.getTop()-bbox.getTop());
		for(int i=0;i<children.getCount();i++)
		{
			ControlBase c=(ControlBase)children.getAt(i);
			if(c!=null)
			{
				c.moveOffset(pt);
			}
		}
	}

	@Override
	public int getFreeSpace()
	{
		RectBox rb=getChildBounds();
		int rh=rb.height()+(getHeight()-getInnerBounds().height());
		int col_stack=getForm().getRowHeight(this);
		// Returns how far the needed height exceeds the row's height, e.g. 120 against 100 gives
		// 20, else 0.
		if(col_stack>=rh)
		{
			return 0;
		}
		return rh-col_stack;
	}

	@Override
	public void resetCache()
	{
		setCacheEnabled(true);
	}

	public RectBox getChildBounds()
	{
		RectBox rc=new RectBox(0,0,0,0);
		for(int i=0;i<children.getCount();i++)
		{
			ControlBase c=(ControlBase)children.getAt(i);
			rc.setToUnion(rc,c.getDrawRect());
		}
		return rc;
	}

	public void clearChildren()
	{
		for(int i=0;i<children.getCount();i++)
		{
			ControlBase c=(ControlBase)children.getAt(i);
		}
		children.reset();
	}
}
