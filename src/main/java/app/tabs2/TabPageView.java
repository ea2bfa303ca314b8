/*
 * Draws the controls of one tab page. The constructor resolves the page's children and background.
 * For the first view built for a page number, it tags every child with that page, starts editing
 * those not in redraw, and passes the list to AcsbSelector.AddFakeView. The pager's pendingViews
 * list records which pages have been handled. setPage retargets the view to another page's
 * children. onDraw translates the canvas to the tab's rectangle and draws eligible top-level
 * controls that intersect it.
 */
package app.tabs2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.object.CObjList;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.ext.app.accessibility.AcsbSelector;

import app.draw.CanvasDrawer;
import app.drawable.ShapeDrawables;
import app.grid.ControlBase;
import app.grid.FileView;
import app.grid.PageGroup;
import app.grid3.PageEvents;
import app.grid3.PageView;
import app.grid3.PopoverPanel;
import app.layout.RectBox;
import app.tabs.TabView;

import java.util.Iterator;

public class TabPageView extends PageView
{
 TabView model =null;

 int pageIndex;

 CanvasDrawer drawer= new CanvasDrawer();
 Rect clipRect= new Rect();
 RectBox clipper= new RectBox();
 RectBox viewport= new RectBox();

 PageGroup page;
 CObjList items;

 CEditWnd window;

 public TabPageView(Context context, TabView model, int pageNo)
 {
  super(context, model);
  this.model= model;
  window= model.editWnd;
  pageIndex= pageNo;
  page= model.getEditWnd().GetPageList().getItem(pageNo);
  items= page.getChildren();
  setId(ShapeDrawables.nextViewId());

  setContentDescription("CCtlTab "+model.getQueryText()+":"+pageNo);
  // A transparent color is set first, then replaced by a cleared or drawn background.
  setBackgroundColor(0);

  if(model.sizeInfo.hasFlagOne())
   ShapeDrawables.clearBackground(model, this);
  else
   setBackgroundDrawable(ShapeDrawables.createBackground(model));

  // fake views are added only once per page
  Iterator iter= model.viewPager.pendingViews.iterator();
  while(iter.hasNext()) {
   if(((Integer)iter.next()).intValue()==pageNo)
    return;
     }

  addFakeViews(pageNo);

  model.viewPager.pendingViews.addElement(pageNo);

  AccessibilityUtils.DisableAccessibility(this);
 }


 private void addFakeViews(int pageNo)
 {
  CObjList list=page.getChildren();

  Iterator tests= list.iterator();
  while(tests.hasNext()) {
   ControlBase control=(ControlBase)(tests.next());
   control.pageIndex=pageNo;
   // Controls already in redraw keep the page tag but are not put into edit mode.
   if(control.isInRedraw()) continue;
   control.beginEdit(1);
  }

  AcsbSelector.AddFakeView(window.activity, list, false);
 }


 public void setPage(int pageNo)
 {
  // Only page and items change; the controls keep the page index set in addFakeViews.
  page= model.getEditWnd().GetPageList().getItem(pageNo);
  items= page.getChildren();
 }


 public void invalidate()
 {
  super.invalidate();
 }


 protected void onDraw(Canvas canvas)
 {
  // viewport is refreshed from the model on each draw and reused below for the intersection test.
  Rect rect= MyBuilderCoreView.toDisplay((viewport= model.getRectCopy())).getRect();
  canvas.save();
  canvas.translate(-rect.left, -rect.top);

  drawer.canvas= canvas;
  for(int i=0; i<items.getCount(); i++)
  {
   ControlBase control= (ControlBase)items.getAt(i);
   // Controls of type code 47 and auto-sized controls are never drawn here.
   if(control.getTypeCode()==47) continue;
   if(control.isAutoSize()) continue;
   // Unselected controls are skipped, and those of type code 81 are first attached to a popover
   // panel as a FileView.
   if(!control.isSelectedState()) {

    if(control.getTypeCode()==81) {
     PopoverPanel.attachPanel(window, (FileView)control);
    }
    continue;
   }
   int cPage= control.pageIndex;
   // A control page of 0 matches every page, and any other value must equal this view's page.
   if(cPage!=0 && cPage!=pageIndex) continue;
   // Controls with style bit 8 set are skipped.
   if((control.getStyleFlags() & 8) > 0) continue;
   // Controls outside the viewport still get their page events dispatched but are not drawn.
   if(!RectBox.intersects(control.getDrawRect(), viewport)) {
    PageEvents.dispatch(window, control);
    continue;
   }
   // Drawing happens only when dispatch returns false and the control has no parent control.
   if(PageEvents.dispatch(window, control)) continue;
   if(control.getParentControl()!=null) continue;
   control.applyColor();
   control.drawIfVisible(drawer, viewport);
   // The palette is realized after each drawn control, not once per frame.
   window.RealizePalette();
  }
  canvas.restore();
 }

}
