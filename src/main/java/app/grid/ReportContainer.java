/*
 * A composite control that owns a list of child controls and passes moves, scaling, hidden-state
 * resets, window attachment and drawing on to each of them, along with its own handling. Its
 * default size is the largest child width and the largest child height. Its draw rectangle is its
 * own rectangle united with every child's. Children are read from the stream right after the base
 * fields, and they are duplicated through ShapeUtil when the container is copied.
 */
package app.grid;

import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.geom.Point2;
import app.layout.RectBox;
import app.text2.BinaryReader;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;

public class ReportContainer extends ControlBase {
    public CObArray children;

    public ReportContainer(final Context2 context) {
        super(context);
        this.children = new CObArray();
    }

    public ReportContainer(final ReportContainer reportContainer) {
        super(reportContainer);
        this.children = new CObArray();
        for (int i = 0; i < reportContainer.children.getCount(); ++i) {
            // Children that ShapeUtil returns null for are left out of the copy.
            final ControlBase copy = ShapeUtil.createShape((ControlBase) reportContainer.children.get(i));
            if (copy != null) {
                this.children.appendElement(copy);
            }
        }
    }

    @Override
    public void moveBy(final Point2 point2) {
        // Turns a target size into scale factors against the current layout size, anchored at the
        // top-left corner. For example, a 200-wide layout and a posX of 300 give a horizontal
        // factor of 1.5.
        this.scaleTo(this.layoutRect.topLeft(), point2.posX / ((double) this.getLayoutWidth()), point2.posY / ((double) this.getLayoutHeight()));
    }

    @Override
    public void setBorderStyle(final int n) {
    }

    @Override
    public Point2 getDefaultSize(final int n) {
        // Takes the maximum, not the sum, of the children's sizes; with no children the result is
        // 0 by 0.
        int maxX = 0;
        int maxY = 0;
        for (int i = 0; i < this.children.getCount(); ++i) {
            final Point2 requiredSize = ((ControlBase) this.children.get(i)).getDefaultSize(n);
            if (requiredSize.posX > maxX) {
                maxX = requiredSize.posX;
            }
            if (requiredSize.posY > maxY) {
                maxY = requiredSize.posY;
            }
        }
        return new Point2(maxX, maxY);
    }

    @Override
    public void moveOffset(final Point2 point2) {
        // A zero offset returns at once; otherwise the children move before the container's own
        // position does.
        if (point2.posX == 0 && point2.posY == 0) {
            return;
        }
        for (int i = 0; i < this.children.getCount(); ++i) {
            ((ControlBase) this.children.get(i)).moveOffset(point2);
        }
        super.moveOffset(point2);
    }

    @Override
    public boolean propagate(final int n) {
        // Children are visited only when the base call succeeds, and their own results do not
        // change the return value.
        if (!super.propagate(n)) {
            return false;
        }
        for (int i = 0; i < this.children.getCount(); ++i) {
            ((ControlBase) this.children.getAt(i)).propagate(n);
        }
        return true;
    }

    @Override
    public void drawIfVisible(final CanvasDrawer canvasDrawer, final RectBox rectBox) {
        final RectBox prepareCanvas = this.getBoundsFor(canvasDrawer);
        // Nothing is drawn when the container's bounds fail the intersectWith test against the
        // clip. Each child is then drawn only if its draw rectangle passes the same test. draw
        // passes a null clip.
        if (!prepareCanvas.intersectWith(prepareCanvas, rectBox)) {
            return;
        }
        for (int i = 0; i < this.children.getCount(); ++i) {
            final ControlBase child = (ControlBase) this.children.get(i);
            if (prepareCanvas.intersectWith(child.getDrawRect(), rectBox)) {
                child.drawIfVisible(canvasDrawer, rectBox);
            }
        }
    }

    @Override
    public boolean scaleTo(final app.common.Point2 origin, final double factorX, final double factorY) {
        // Unit factors return false without touching the container or its children.
        if (factorX == 1.0 && factorY == 1.0) {
            return false;
        }
        if (!super.scaleTo(origin, factorX, factorY)) {
            return false;
        }
        // After the base class scales, the layout rectangle is rebuilt as the union of the scaled
        // children. A child's draw rectangle is used when its own rectangle is empty.
        this.layoutRect.clear();
        for (int i = 0; i < this.children.getCount(); ++i) {
            final ControlBase child = (ControlBase) this.children.get(i);
            child.scaleTo(origin, factorX, factorY);
            RectBox rectBox = child.getRectCopy();
            if (rectBox.empty()) {
                rectBox = child.getDrawRect();
            }
            this.layoutRect.setToUnion(this.layoutRect, rectBox);
        }
        return true;
    }

    @Override
    public void draw(final CanvasDrawer canvasDrawer) {
        this.drawIfVisible(canvasDrawer, null);
    }

    @Override
    public void readFrom(final BinaryReader binaryReader) {
        super.readFrom(binaryReader);
        // The base fields must be read first because the child shapes follow them in the stream.
        ShapeUtil.readShapes(this.editWnd, binaryReader, this.children);
    }

    @Override
    public int getTypeCode() {
        return 80;
    }

    @Override
    public RectBox getDrawRect() {
        final RectBox rectCopy = this.getRectCopy();
        for (int i = 0; i < this.children.getCount(); ++i) {
            rectCopy.setToUnion(rectCopy, ((ControlBase) this.children.get(i)).getDrawRect());
        }
        return rectCopy;
    }

    @Override
    public void setWindow(final CEditWnd editWnd) {
        super.setWindow(editWnd);
        ShapeUtil.drawShapes(this.children, editWnd);
    }

    @Override
    public void clearHidden() {
        super.clearHidden();
        for (int i = 0; i < this.children.getCount(); ++i) {
            ((ControlBase) this.children.getAt(i)).clearHidden();
        }
    }
}
