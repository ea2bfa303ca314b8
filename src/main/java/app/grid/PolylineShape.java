/*
 * Holds an open line or closed polygon as an ordered list of points, and keeps a cached bounding
 * rectangle, layoutRect, in step with them. Reading, moving and scaling change points through
 * setPoint with its update flag off, then call updateBounds once. Drawing builds a separate point
 * list, paints a shifted shadow and a fill only when closed, then draws the outline through a
 * LineDrawer. Hit testing uses the padded bounds for more than two points and a tolerance band
 * around the first segment otherwise. A closed shape reports itself enabled and returns fill kind
 * 2.
 */
package app.grid;

import app.common.Point2;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.layout.RectBox;
import app.line.LineDrawer;
import app.text.TwipConverter;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.util.CObArray;

public class PolylineShape
  extends ControlBase
{
  /**
   * The copy gets its own new CObArray, filled from the source through assignFrom, along with the
   * closed flag and the selected index.
   */
  public PolylineShape(PolylineShape shape)
  {
    super(shape);
    
    points = new CObArray();
    points.assignFrom(shape.points);
    
    closed = shape.closed;
    selectedIndex = shape.selectedIndex;
  }
  


  // draws the polygon shifted by the shadow offset, then restores the points
  public void drawPoints(CanvasDrawer canvas, app.common.Point2[] point, int count)
  {
    // margin.begin receives the line width held in sizeBorder.charIndex and returns the offset to
    // shift the points by.
    app.geom.Point2 offset = margin.begin(canvas, sizeBorder.charIndex);
    // A zero offset returns at once, before drawing and before margin.end is reached.
    if ((offset.posX == 0) && (offset.posY == 0))
      return;
    for (int i = 0; i < count; i++) {
      point[i].offsetX(offset.posX);
      point[i].offsetY(offset.posY);
    }
    canvas.drawPolygon(point, count);
    // The shift is undone in place so the caller's points end where they began; for example,
    // offset (3,4) draws (10,10) at (13,14) and then restores it to (10,10).
    for (int i = 0; i < count; i++) {
      point[i].offsetX(-offset.posX);
      point[i].offsetY(-offset.posY);
    }
    margin.end(canvas);
  }
  

  /**
   * Fewer than two points is never visible. An open line with two or more points is always
   * visible, and only a closed polygon defers to the base rule.
   */
  @Override
  public boolean isVisibleDefault()
  {
    if (getPointCount() < 2)
      return false;
    if (closed)
      return super.isVisibleDefault();
    return true;
  }
  

  public PolylineShape(Context2 context)
  {
    // New shapes start empty and open, with selectedIndex -1, meaning no point is selected.
    super(context);
    points = new CObArray();
    closed = false;
    selectedIndex = -1;
  }
  
  @Override
  public void moveOffset(app.geom.Point2 delta)
  {
    // A zero delta returns before anything changes, and the base class is not called either.
    if ((delta.posX == 0) && (delta.posY == 0))
      return;
    int count = getPointCount();
    for (int i = 0; i < count; i++) {
      app.common.Point2 p = getPoint(i);
      p.x += delta.posX;
      p.y += delta.posY;
      // The update flag is false so bounds are not rebuilt per point; updateBounds runs once after
      // the base class has moved.
      setPoint(i, p, false);
    }
    super.moveOffset(delta);
    updateBounds();
  }
  


  @Override
  public void draw(CanvasDrawer canvas)
  {
    drawIfVisible(canvas, null);
  }
  
  @Override
  public boolean hitTest(app.common.Point2 pos, int mode)
  {
    // With more than two points, any position inside the bounds inflated by 1 counts as a hit.
    // Otherwise the test is the band around the segment from point 0 to point 1, with a tolerance
    // of 5 points converted to twips plus half the line width. A missing point reads as (0,0)
    // through getPoint.
    if (getPointCount() > 2) {
      RectBox rect = getRectCopy();
      rect.inflate(1, 1);
      return rect.containsPoint(pos);
    }
    int tolerance = TwipConverter.intPointsToTwips(5);
    int halfWidth = sizeBorder.charIndex / 2;
    return isNearSegment(getPoint(0), getPoint(1), pos, tolerance, 0, halfWidth);
  }
  

  @Override
  public void drawIfVisible(CanvasDrawer canvas, RectBox axisRect)
  {
    int i = getPointCount();
    if (i < 2)
      return;
    if (!isVisibleDefault())
      return;
    // Drawing works from a separate list built element by element from points. Open shapes skip
    // the shadow and fill and draw only the outline.
    CObArray a = new CObArray();
    
    for (int j = 0; j < points.getCount(); j++) {
      a.appendElement(points.get(j));
    }
    
    app.common.Point2 p = (app.common.Point2)a.get(0);
    app.common.Point2 delta = (app.common.Point2)a.get(1);
    
    a.setAt(0, p);
    int last = i - 1;
    p = (app.common.Point2)a.get(last);
    

    delta = (app.common.Point2)a.get(i - 2);
    a.setAt(last, p);
    
    // Only closed shapes get the shadow (when canEditMove allows), the sizeInfo fill and the
    // style-mode-8 polygon. backupState and restoreStateBackup bracket those style changes so they
    // do not leak into the outline.
    if (closed) {
      if (canEditMove())
        drawPoints(canvas, (app.common.Point2[])a.toObjectArray(), i);
      if (sizeInfo.needsRender())
        sizeInfo.drawPolygon(canvas, (app.common.Point2[])points.toObjectArray(), i);
      canvas.backupState();
      canvas.setStyleMode(8);
      sizeInfo.writeDefault(canvas);
      
      canvas.drawPolygon((app.common.Point2[])a.toObjectArray(), i);
      sizeInfo.writeStyle(canvas);
      canvas.restoreStateBackup();
    }
    
    sizeBorder.drawText(canvas);
    // setMode returns the previous mode, which is restored after the outline so later drawing
    // keeps its mode.
    int oldMode = canvas.setMode(1);
    
    LineDrawer renderer = new LineDrawer(sizeBorder);
    // The closed flag is passed through to the renderer together with the point count.
    renderer.draw(canvas, (Point2[])a.toArray(new Point2[a.size()]), i, closed);
    canvas.setMode(oldMode);
    
    sizeBorder.drawPending(canvas);
  }
  

  // tests whether pos lies within the given distance of the segment from s to e
  public boolean isNearSegment(Point2 s, Point2 e, Point2 pos, int tolerance, int extra, int halfWidth)
  {
    // Works on copies so the swaps below leave the caller's points untouched. The steps are: take
    // the segment's bounding rectangle; reject positions outside it; for a sloped segment,
    // interpolate the line's y at pos.x and compare the vertical gap with tolerance + extra +
    // halfWidth.
    Point2 startPoint = new Point2(s);
    Point2 endPoint = new Point2(e);
    Point2 point = new Point2(pos);
    
    RectBox rect = TextHelper.rectFromPoints(startPoint, endPoint);
    int width = rect.width();
    int height = rect.height();
    
    // A side shorter than tolerance counts as zero, so the segment is treated as horizontal or
    // vertical.
    if (width < tolerance) {
      width = 0;
    }
    if (height < tolerance) {
      height = 0;
    }
    // A thin side is widened by tolerance on both sides, giving a near-axis segment a band to hit
    // instead of a one-unit sliver.
    if ((width == 0) && (rect.width() < tolerance * 2)) {
      rect.moveLeft(-tolerance);
      rect.growRight(tolerance);
    }
    if ((height == 0) && (rect.height() < tolerance * 2)) {
      rect.moveTop(-tolerance);
      rect.growBottom(tolerance);
    }
    
    if (!rect.containsPoint(point))
      return false;
    if ((width != 0) && (height != 0))
    {
      int dx = endPoint.getX() - startPoint.getX();
      int dy = endPoint.getY() - startPoint.getY();
      // For a segment steeper than 45 degrees, x and y are swapped in the points, the rectangle
      // and pos. This makes the interpolation run along the longer axis, where a vertical-gap test
      // stays accurate.
      if (Math.abs(dx) < Math.abs(dy))
      {
        int tmp = startPoint.getX();
        startPoint.setX(startPoint.getY());
        startPoint.setY(tmp);
        
        tmp = endPoint.getX();
        endPoint.setX(endPoint.getY());
        endPoint.setY(tmp);
        
        tmp = rect.getTop();
        rect.setTop(rect.getLeft());
        rect.setLeft(tmp);
        
        tmp = rect.getBottom();
        rect.setBottom(rect.getRight());
        rect.setRight(tmp);
        
        tmp = point.x;
        point.x = point.y;
        point.y = tmp;
      }
      // Linear interpolation across the rectangle. For example, s=(0,0), e=(100,50) and
      // pos=(40,22) give offset 40*50/100 = 20; the positive slope gives lineY = 0 + 20 = 20; the
      // gap |20-22| = 2 is a hit when tolerance is 10.
      int offset = (int)((double)(point.x - rect.getLeft()) * rect.height() / rect.width());
      
      // Only the sign matters: negative means y falls as x rises, so the line runs from the bottom
      // of the rectangle at its left edge.
      double slope = (double)(endPoint.getX() - startPoint.getX()) * (endPoint.getY() - startPoint.getY());
      
      int lineY = (slope < 0.0D ? rect.getBottom() - offset : rect.getTop() + offset);
      
      return Math.abs(lineY - point.y) < tolerance + extra + halfWidth;
    }
    
    // A horizontal or vertical segment needs only the padded rectangle test.
    return true;
  }
  

  @Override
  public boolean scaleTo(app.common.Point2 referencePoint, double scaleX, double scaleY)
  {
    // Unit scale returns false without changing anything, and so does a refusal from the base
    // class.
    if ((scaleX == 1.0D) && (scaleY == 1.0D))
      return false;
    if (!super.scaleTo(referencePoint, scaleX, scaleY))
      return false;
    int count = getPointCount();
    
    for (int i = 0; i < count; i++) {
      Point2 p = getPoint(i);
      // Scales about referencePoint, and the int cast truncates toward zero. For example,
      // reference (100,100), scaleX 1.5 and point (110,100) give (100 + 15, 100) = (115,100).
      p.x = ((int)((p.x - referencePoint.getX()) * scaleX) + referencePoint.getX());
      p.y = ((int)((p.y - referencePoint.getY()) * scaleY) + referencePoint.getY());
      setPoint(i, p, false);
    }
    
    updateBounds();
    return true;
  }
  
  @Override
  public void readFrom(BinaryReader r)
  {
    super.readFrom(r);
    
    // bit 0 of the flags byte: an explicit point count follows
    int count = 2;
    // Without the flag exactly two points are read. The count byte is unsigned, so 0 to 255 points
    // are possible. Points are appended after any already held, then the bounds are rebuilt.
    int flags = r.readByte() & 0xFF;
    if ((flags & 1) != 0) {
      count = r.readByte() & 0xFF;
    }
    
    for (int i = 0; i < count; i = (short)(i + 1)) {
      Point2 p = new Point2(r);
      points.appendElement((Object)p);
    }
    
    updateBounds();
  }
  
  public void setPoint(int index, Point2 value, boolean update)
  {
    // A negative index means the last point. An index past the end is ignored, and the flag
    // decides whether layoutRect is rebuilt.
    if (index < 0) {
      index = points.getLastIndex();
    }
    if ((index >= 0) && (index <= points.getLastIndex())) {
      points.setAt(index, value);
      if (update)
        updateBounds();
    }
  }
  
  @Override
  public RectBox getDrawRect()
  {
    RectBox rect = getRectCopy();
    // A two-point line thinner than its line width (at least 1) is widened to that width, offset
    // by half of it. For example, a vertical line with width 20 gets a 20-wide rectangle. Margins
    // and adjustBounds are then applied to every shape.
    if (isTwoPointLine()) {
      int minSize = StringUtil.maxInt(sizeBorder.charIndex, 1);
      if (rect.width() < minSize) {
        rect.moveLeft(-minSize / 2);
        rect.setRight(rect.getLeft() + minSize);
      }
      if (rect.height() < minSize) {
        rect.moveTop(-minSize / 2);
        rect.setBottom(rect.getTop() + minSize);
      }
    }
    margin.apply(rect);
    return adjustBounds(rect);
  }
  


  @Override
  public RectBox getRectCopy()
  {
    RectBox rect = super.getRectCopy();
    // Forces a width and height of at least 1, so a horizontal or vertical line still yields a
    // non-empty rectangle.
    if (rect.width() < 1) {
      rect.setRight(rect.getLeft() + 1);
    }
    if (rect.height() < 1) {
      rect.setBottom(rect.getTop() + 1);
    }
    return rect;
  }
  
  @Override
  public int getTypeCode()
  {
    // 20 is the code ShapeUtil.createShape copies this class by; creation from a stored code also
    // maps 21 to 23 here.
    return 20;
  }
  
  @Override
  public boolean isEnabled()
  {
    return closed;
  }
  

  public void updateBounds()
  {
    // Starts at point 0, or at (0,0) when there are no points. An open two-point line uses its two
    // endpoints as the corners in stored order; otherwise the rectangle is extended over every
    // remaining point.
    RectBox bounds = new RectBox(getPoint(0), new app.geom.Point2(0, 0));
    
    if (isTwoPointLine()) {
      bounds.setTopLeft(getPoint(0));
      bounds.setBottomRight(getPoint(1));
    }
    else {
      for (int i = 1; i < getPointCount(); i++) {
        TextHelper.extendRect(bounds, getPoint(i));
      }
    }
    layoutRect = new RectBox(bounds);
  }
  
  public void removeDuplicatePoints()
  {
    int count = getPointCount();
    // Only lists of more than two points are checked; a point equal to the one just before it is
    // removed.
    if (count > 2) {
      for (int i = 0; i < count - 1; i++) {
        Object current = points.get(i);
        if (current.equals(points.get(i + 1))) {
          points.removeAt(i + 1);
          count--;
        }
      }
    }
    // Fewer than three points cannot form a polygon, so the shape is reopened.
    if (count < 3) {
      closed = false;
    }
    if (getPointCount() != count) {
      updateBounds();
    }
  }
  
  @Override
  public int getFillKind()
  {
    return closed ? 2 : 0;
  }
  
  public int getPointCount()
  {
    return points.getCount();
  }
  
  public boolean isTwoPointLine()
  {
    // True for an open shape with exactly two points; updateBounds and getDrawRect then treat it
    // as a straight segment.
    return !closed && getPointCount() == 2;
  }
  
  public app.common.Point2 getPoint(int index)
  {
    // A negative index means the last point. An out-of-range index returns a new (0,0), so a
    // missing point looks like a point at the origin.
    if (index < 0) {
      index = points.getLastIndex();
    }
    if ((index >= 0) && (index <= points.getLastIndex())) {
      return (app.common.Point2)points.get(index);
    }
    return new app.common.Point2(0, 0);
  }
  
  /**
   * The ordered Point2 vertices of the shape.
   */
  CObArray points;
  /**
   * When true, the points form a polygon: this enables fill kind 2, the shadow and fill drawing,
   * and the base visibility rule.
   */
  boolean closed;
  /**
   * -1 when no point is selected; carried over by the copy constructor.
   */
  int selectedIndex;
}
