/*
 * Holds a one-based icon number as its text and paints the matching icon from ButtonImages,
 * centred in the item's icon rectangle. The item can't be edited, focused or animated. setValue
 * stores the VData's string directly and invalidates. Reset, resetContent and onPrepare empty the
 * text, so the item shows no icon until a value is set again.
 */
package app.tabs;

import app.common.Point2;
import app.layout.RectBox;
import app.query.ButtonImages;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import com.calralix.core.util.VData;
import app.draw.CanvasDrawer;

public class IconElement extends TextItem
{
    public IconElement(final IconElement obj) {
        super(obj);
    }
    
    @Override
    public int getMinWidth(final Point2 point2) {
        return super.getMinWidth(point2);
    }
    
    @Override
    public void paint(final CanvasDrawer canvasDrawer, final RectBox rectBox) {
        super.paintSelf(canvasDrawer);
        // The text is one-based, so "3" selects icon index 2; text that parses to 0 or less gives
        // a negative index, and painting stops after paintSelf.
        final int iconIndex = StringUtil.parseIntValue(this.getText()) - 1;
        if (iconIndex < 0) {
            return;
        }
        final RectBox iconRect = this.getIconRect();
        final int defaultSize = ButtonImages.getDefaultSize();
        // Centres the icon on both axes: a 30-wide rect at left 100 with default size 16 gives x =
        // 100 + (30 - 16) / 2 = 107, and integer division drops odd halves.
        ButtonImages.drawIcon(canvasDrawer, iconRect.getLeft() + (iconRect.width() - defaultSize) / 2, iconRect.getTop() + (iconRect.height() - defaultSize) / 2, iconIndex);
    }
    
    @Override
    public void readState(final BinaryReader binaryReader) {
        super.readState(binaryReader);
    }
    
    @Override
    public int getPreferredWidth(final Point2 point2) {
        return super.getPreferredWidth(point2);
    }
    
    @Override
    public void setValue(final VData data) {
        // Passes mode 0, so both overloads end in the same store-and-invalidate path.
        this.setValue(data, 0);
    }
    
    /**
     * mode is ignored. The dirty flag is cleared before the text is stored.
     */
    @Override
    public void setValue(final VData data, final int mode) {
        this.setDirty(false);
        this.text = data.getM_str();
        this.invalidate();
    }
    
    public IconElement() {
    }
    
    @Override
    public int getType() {
        return 12;
    }
    
    @Override
    public void onActivate() {
        super.onActivate();
        this.invalidate();
    }
    
    @Override
    public boolean onPrepare() {
        super.onPrepare();
        // Returns true whatever the superclass reported, and leaves the prepared item with empty
        // text.
        this.reset(0);
        return true;
    }
    
    @Override
    public int onLeave() {
        return super.onLeave();
    }
    
    @Override
    public boolean insertText(final String s, final boolean b) {
        return super.insertText(s, b);
    }
    
    @Override
    public int getMaxWidth(final Point2 point2) {
        return super.getMaxWidth(point2);
    }
    
    @Override
    public boolean isEditable() {
        return false;
    }
    
    @Override
    public boolean showsIcon() {
        return true;
    }
    
    @Override
    public boolean onKey(final int n) {
        return super.onKey(n);
    }
    
    @Override
    public boolean isFocusable() {
        return false;
    }
    
    @Override
    public boolean onArrowKey(final int n) {
        return super.onArrowKey(n);
    }
    
    @Override
    public void resetContent() {
        // Clears the local text and selection before the superclass reset runs, so the parent sees
        // an already emptied item.
        this.reset(0);
        super.resetContent();
    }
    
    @Override
    public void selectIndex(final int n) {
        super.selectIndex(n);
    }
    
    @Override
    public void reset(final int n) {
        // n is ignored; every reset clears the selection and empties the text.
        this.clearSelection();
        this.text = "";
        this.invalidate();
    }
    
    @Override
    public boolean isAnimated() {
        return false;
    }
}
