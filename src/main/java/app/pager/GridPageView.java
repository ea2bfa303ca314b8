/*
 * Draws one page of a grid model. The constructor resolves the page group and its children for the
 * page number and picks a cleared or drawn background from the model's size flag. It also sets
 * hasContent once, according to whether a cell exists at row pageNo*pageSpan, column 0. onDraw
 * shifts the canvas so this page's first row sits at the top and converts the clip back to model
 * units. It then asks the model to draw only this page's rows.
 */
package app.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.object.CObjList;
import com.calralix.ext.app.accessibility.AccessibilityUtils;

import app.draw.CanvasDrawer;
import app.drawable.ShapeDrawables;
import app.grid.GridView;
import app.grid.PageGroup;
import app.grid3.PageView;
import app.layout.RectBox;

public class GridPageView extends PageView
{
 GridView model=null;

 int pageIndex;
 int pageSpan=1;
 boolean hasContent;
 


 PageGroup page;
 Rect clipRect= new Rect();
 RectBox clipper= new RectBox();
 CanvasDrawer drawer= new CanvasDrawer();
 CObjList items;

 CEditWnd window;
 
 public GridPageView(Context context, GridView model, int pageNo)
 {
  super(context, model);
  setId(ShapeDrawables.nextViewId());

  this.model= model;
  pageIndex= pageNo;
  page= model.getEditWnd().GetPageList().getItem(pageNo);
  items= page.getChildren();
  window= model.editWnd;
  setContentDescription("GridPager  "+model.getQueryText()+":"+pageNo);
  if(model.sizeInfo.hasFlagOne())
   ShapeDrawables.clearBackground(model, this);
  else
   setBackgroundDrawable(ShapeDrawables.createBackground(model));

  // Each page covers itemsPerPage rows, e.g. page 2 with 10 per page starts at row 20.
  pageSpan= model.cellEditor.itemsPerPage;
  if(model.getCell(pageNo*pageSpan, 0)!=null) hasContent=true;
  
  AccessibilityUtils.DisableAccessibility(this);
 }


 public void invalidate()
 {
  super.invalidate();
 }


 protected void onDraw(Canvas canvas)
 {
  // A page without a first cell never paints, even if the model changes later.
  if (model==null || !hasContent) return;

  drawer.canvas= canvas;

  Rect rect= MyBuilderCoreView.toDisplay(model.getRectCopy()).getRect();

  canvas.save();

  // fTop stays 0 when the first row's cell is missing, so only the horizontal offset applies.
  int fTop=0;
  if(model.getCell(pageIndex*pageSpan + model.firstRow, 0)!=null)
   fTop= MyBuilderCoreView.toDisplay(model.getCell(pageIndex*pageSpan + model.firstRow, 0).getBounds().getTop());

  canvas.translate(-rect.left, -fTop);

  canvas.getClipBounds(clipRect);
  // The clip is read in display units and converted to model units before the model clips against
  // it.
  MyBuilderCoreView.fromDisplay(clipRect);
  clipper.setRect(clipRect);

  model.applyColor();

  // The range is pageSpan rows offset by firstRow, e.g. page 1, span 10, firstRow 2 passes 12 and
  // 22.
  model.drawRange(drawer, clipper, pageIndex*pageSpan + model.firstRow,
   pageIndex*pageSpan + pageSpan + model.firstRow);

  model.getEditWnd().RealizePalette();
  // Restores the canvas to its state from the save above, undoing the translation.
  canvas.restore();
 }


}
