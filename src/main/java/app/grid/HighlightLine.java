/*
 * Draws a control with type code 32 as a filled rectangle over its computed bounds, drawing offset
 * padding first when the control can be edit-moved. draw and drawIfVisible share one path, and
 * reading adds nothing past the base record.
 */
package app.grid;

import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.geom.Point2;
import app.layout.RectBox;
import app.text2.BinaryReader;

public class HighlightLine extends ControlBase
{
    public HighlightLine(final HighlightLine highlightLine) {
        super(highlightLine);
    }
    
    public HighlightLine(final Context2 context2) {
        super(context2);
    }
    
    @Override
    public void drawPadding(final CanvasDrawer canvasDrawer) {
        // The padding is the control's rectangle shifted by the offset the margin returns, so a
        // zero offset leaves nothing to draw.
        final Point2 computeOffset = this.margin.begin(canvasDrawer, this.sizeBorder.charIndex);
        if (computeOffset.posX == 0 && computeOffset.posY == 0) {
            return;
        }
        final RectBox rectCopy = this.getRectCopy();
        rectCopy.offset(computeOffset);
        canvasDrawer.fillRectWithState(rectCopy, this.sizeInfo.getState());
        this.margin.end(canvasDrawer);
    }
    
    @Override
    public void draw(final CanvasDrawer canvasDrawer) {
        this.drawIfVisible(canvasDrawer, null);
    }
    
    @Override
    public void readFrom(final BinaryReader binaryReader) {
        super.readFrom(binaryReader);
    }
    
    @Override
    public void drawIfVisible(final CanvasDrawer canvasDrawer, final RectBox rectBox) {
        final RectBox computeRect = this.getBoundsFor(canvasDrawer);
        if (!this.isVisibleDefault()) {
            return;
        }
        // The padding is filled before the main rectangle, so the main fill lands on top of it.
        if (this.canEditMove()) {
            this.drawPadding(canvasDrawer);
        }
        // 32 is the same value that getTypeCode returns.
        this.sizeInfo.draw(canvasDrawer, computeRect, 32);
        this.sizeBorder.drawText(canvasDrawer);
        this.sizeInfo.writeDefault(canvasDrawer);
        canvasDrawer.fillRectWithState(computeRect, this.sizeInfo.getState());
        this.sizeInfo.writeStyle(canvasDrawer);
        this.sizeBorder.drawPending(canvasDrawer);
    }
    
    @Override
    public int getTypeCode() {
        return 32;
    }
}
