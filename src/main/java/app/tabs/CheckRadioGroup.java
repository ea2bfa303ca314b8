/*
 * A check or radio cell control with two modes: one box whose int checkState maps to a value
 * through a rule, or a multi-select set of labelled items built from that rule's rows. In multi
 * mode, parseAttributes builds the CellItem list, layoutItems measures each item, layoutText
 * places the items in a row or a grid, paintCells draws them and findItemIndex hit-tests them.
 * getValueData and setValueData turn the checked items into a string and back, using the Yes, No
 * and Div settings that onPrepare reads from the option text. The value field holds the last
 * committed value, which isModified compares against and restoreValue puts back. The two static
 * export arrays are shared by every instance.
 */
package app.tabs;

import app.common.GridView;
import app.draw.CanvasDrawer;
import app.geom.Point2;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.ButtonImages;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.HtmlEscaper;
import app.query.MacroScript;
import app.query.Rule;
import app.query.RunRecord;
import app.text.ByteUtil;
import app.text.NoOpHooks;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.ChartView;
import com.calralix.core.def.CProfile;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;

public class CheckRadioGroup extends ButtonControl {
    /**
     * Shared by all instances and filled on first use by getOptionValues from a server string, cut
     * to two entries: fillLines writes entry 1 before a checked item and entry 0 before an
     * unchecked one.
     */
    static CStringArray exportCheckItems = new CStringArray();
    static CStringArray exportRadioItems = new CStringArray();

    /**
     * The committed value, replaced only by commitValue: the encoded item string in multi mode,
     * otherwise checkState as an int.
     */
    protected VData value = new VData();
    /**
     * Packed colour of the check mark. setCheckColor maps -1 to the packed default (34, 161, 34)
     * and returns early when the colour is unchanged.
     */
    protected long color = 0;
    /**
     * CellItem list in rule-row order. It is rebuilt only by parseAttributes; selectItem and
     * findItemIndex use positions in it.
     */
    protected CObArray items = new CObArray();
    /**
     * Text between item values in the encoded multi-select value. onPrepare sets it to "," when
     * Yes, No and Div are all empty.
     */
    protected String divider = "";
    protected String labelText = "";
    /**
     * When not empty, every item adds yesValue or noValue at its own position in the encoded
     * value, instead of only checked items adding their own values.
     */
    protected String yesValue = "";
    protected String noValue = "";
    /**
     * Set by layoutItems: the width is the widest item (text plus item spacing) plus the 8 or 10
     * dip cell gap, and the height is at least the row height.
     */
    protected Point2 cellSize = new Point2();
    /**
     * Item values that parseAttributes marks disabled even when the rule's Enable attribute allows
     * them.
     */
    protected CStringArray disabledValues = new CStringArray();
    protected ChartView dragTarget = null;
    protected CWordArray wordBuffer = new CWordArray();
    /**
     * Columns (posX) and rows (posY) of the item grid, set by layoutText and walked by fillLines
     * and computeGridSize.
     */
    protected Point2 gridSize = new Point2();
    /**
     * Single-mode state. onCommand flips it between 0 and 1, while setValueData stores whatever
     * int it is given.
     */
    protected int checkState;
    /**
     * True when the rule has a CellColor column. Items are then drawn as filled swatches, and text
     * spacing stays off unless some item has text.
     */
    protected boolean hasCellColor;
    /**
     * When on, item spacing gains 5 dip, the gap between cells is 10 dip instead of 8, and
     * paintCells draws item text.
     */
    protected boolean useSpacing;
    // How far item cells may reach past the content bounds and still be painted or laid out.
    protected Point2 overflowSize = new Point2(0, 0);
    // The top and bottom border widths (dip) the multi-select grid height includes.
    protected int topBorder = 0;
    protected int bottomBorder = 0;
    // Skips a bounds change that gives the item the bounds it already has.
    protected final BoundsGuard boundsGuard = new BoundsGuard();


    /**
     * Starts unchecked with spacing on, taking the check colour from the profile key "Check" with
     * the packed (34, 161, 34) as its fallback.
     */
    public CheckRadioGroup() {
        checkState = 0;
        this.hasCellColor = false;
        this.useSpacing = true;
        this.value = new VData();
        this.color = CProfile.GetColorEx("Check", ByteUtil.packRgb(34, 161, 34));
        this.cellSize = new Point2(0, 0);
        this.gridSize = new Point2(0, 0);
        this.dragTarget = null;
    }


    @Override
    public void setCaption(String newCaption, boolean update) {
        super.setCaption(newCaption, update);
        if (isMultiSelect()) {
            parseAttributes();
        }
    }

    /**
     * Any nonzero index paints a checked radio mark, and isActive picks the bordered image
     * variant.
     */
    public void paintItem(CanvasDrawer canvas, RectBox bounds, int itemIndex, boolean isActive) {
        paintRadioMark(canvas, bounds, itemIndex != 0, isActive);
    }

    @Override
    public boolean canSelect() {
        return canToggle();
    }

    @Override
    public boolean canToggle() {
        if (!isMultiSelect()) {
            return false;
        }
        if (getGrid().isShowBorder()) {
            return isShown();
        }
        return getGrid().isDesignMode();
    }

    @Override
    public boolean canFocus() {
        if (!isGridCell()) {
            return true;
        }
        if (!isEnabled())
            return false;

        if (isReadOnly())
            return false;

        if (isLocked())
            return false;

        if ((getWidth() < 1)
                || (getHeight() < 1))
            return false;

        if (this.equals(getGrid().getHoverCell()))
            return true;

        if (isDisposed())
            return false;

        // A grid cell flag of 2 refuses focus, as does a grid that blocks editing.
        if (getGrid().isEditBlocked()
                || (getGrid().getCellFlag(this) == 2))
            return false;

        if (isConditional()
                && isConditionMet())
            return false;

        // A repeat cell in design mode, while the grid is the document's current object, refuses
        // focus in document mode 2 or while the grid is not ready. Otherwise it follows
        // isEnabledForValue.
        if (isRepeatCell()
        ) {
            if (getGrid().isDesignMode()
                    && getDocument().GetCurObj().equals(getGrid())
                    && ((getDocument().GetMode() == 2)
                    || !getGrid().isReady()))
                return false;

            if (!isEnabledForValue())
                return false;
        }

        return true;
    }

    /**
     * Copies the state, sizes and disabled list, and builds a new CellItem from each source item.
     * labelText, overflowSize, the borders and the guard keep their defaults, and dragTarget
     * starts empty.
     */
    public CheckRadioGroup(CheckRadioGroup other) {
        super(other);
        props.styleId = other.props.styleId;
        this.checkState = other.checkState;
        this.hasCellColor = other.hasCellColor;
        this.useSpacing = other.useSpacing;
        this.value = new VData(other.value);
        this.color = other.color;
        this.divider = other.divider;
        this.yesValue = other.yesValue;
        this.noValue = other.noValue;
        this.cellSize = new Point2(other.cellSize);
        this.gridSize = new Point2(other.gridSize);
        this.disabledValues.assignFrom(other.disabledValues);
        this.dragTarget = null;

        for (CellItem item : (Iterable<CellItem>) other.items) {
            CellItem newItem = new CellItem(item);
            this.items.appendElement(newItem);
        }
    }

    @Override
    public void setOptions(CStringArray values) {
        if (values.getCount() < 1) {
            this.disabledValues.reset();
        } else {
            this.disabledValues.appendElement((CObArray) values);
        }
        if (isMultiSelect()) {
            parseAttributes();
        }
    }

    /**
     * Fills the lines with raw item text, without escaping.
     */
    public void fillOptionLines(CStringArray outputLines) {
        fillLines(outputLines, false);
    }

    @Override
    public void paint(CanvasDrawer canvas, RectBox clipRect) {
        super.paintSelf(canvas);
        if (!getGrid().canEditCell(this))
            return;

        if (isMultiSelect()) {
            // An edit-only multi cell paints its items only while the grid is the current object
            // in document mode 2 and this cell's row is the selected one.
            if (isEditOnly()
                    && (!(getDocument().GetCurObj().equals(getGrid()))
                    || (getDocument().GetMode() != 2)
                    || getGrid().getSelectedRowPos() != getRowIndex()))
                return;

            if (needsLayout())
                layoutText();

            setCacheEnabled(false);
            paintCells(canvas, isRadioStyle());
            return;
        }

        RectBox boxRect = getFaceRect();
        // In a select column, the checked state comes from the grid's cell flag rather than from
        // the stored checkState.
        boolean isSelected = isSelectColumn();
        if (isSelected
                && isGridCell()
                && !getGrid().isCellEditable(this))
            return;

        boolean paintCheck;
        if (isSelected
                && isGridCell())
            paintCheck = isEnabledForValue();
        else
            paintCheck = true;

        int checkFlag;
        if (isSelected)
            checkFlag = getGrid().getCellFlag(this);
        else
            checkFlag = 0;

        // Repeat rows above the selected row also take their state from the grid flag, and that
        // state is written into checkState so that getCheckState agrees.
        if (!isSelected
                && isRepeatCell()
                && getRowIndex() < getGrid().getSelectedRow()) {
            if (isGridCell())
                paintCheck = isEnabledForValue();
            else
                paintCheck = true;
            checkFlag = getGrid().getCellFlag(this);
            checkState = (checkFlag > 0) ? 1 : 0;
        }

        if (needsLayout())
            parseAttributes();

        if (!isVertical())
            layoutText();

        setCacheEnabled(false);
        if (isSelected)
            checkState = (checkFlag > 0) ? 1 : 0;
        // Outside the vertical layout, the mark is always drawn.
        boolean shouldPaintText = isSelected || getGrid().isCellSelectable(this) || getRowIndex() < getGrid().getSelectedRow();
        if (!isVertical())
            shouldPaintText = true;

        // The box is made square, with its width set to the row height from its left edge.
        boxRect.setRight(boxRect.getLeft() + getRowHeight());
        if (isRadioStyle()) {
            if (shouldPaintText) {
                boolean drawBorder = isEnabled() && (!isSelected || paintCheck);
                paintRadioMark(canvas, boxRect, getCheckState() != 0, drawBorder);
            }
        } else {
            boolean isEnabled;
            // This local is passed as paintBox's inactive-colour argument. It is true for grayed
            // controls and for select cells that fail isEnabledForValue.
            if (isGrayed() || (isSelected && !paintCheck))
                isEnabled = true;
            else
                isEnabled = false;
            boolean isChecked;
            if ((getCheckState() == 0) && !isCheckedByDefault())
                isChecked = false;
            else
                isChecked = true;
            paintBox(canvas, boxRect, isChecked, isEnabled(), shouldPaintText, isEnabled);
            // For an unchecked, active select cell that the grid reports as movable, a square
            // inset 3 dip inside the box is filled with a fixed colour.
            if (isSelected
                    && !isChecked
                    && !isEnabled
                    && getGrid().isMovable(this)) {
                RectBox insetRect = new RectBox(boxRect);
                int pad = GridView.toDevicePixels(3);
                insetRect.deflate(pad, pad);
                canvas.fillRectWithColor(insetRect, 10461087L);
            }
        }

        // The label is drawn for non-select cells, or for select cells when the profile shows
        // select-check text and a text rule exists. It is never drawn in vertical mode, because
        // hasContent is always false.
        if ((!isSelected
                || CProfile.IsSelectCheckText() && getTextRule() != null)
                && !isVertical()
                && !hasContent()) {
            String text;
            // Select cells show the rule text for the current state. Others use labelText, which
            // setCacheEnabled(true) refreshes.
            if (isSelected && getTextRule() != null)
                text = getTextRule().getText(getCheckState()).getM_str();
            else
                text = labelText;

            if (hasNewlines()) {
                drawMultilineText(canvas, text);
                boxRect = getTextRect();
            } else {
                boxRect = getTextRect();
                drawTextAt(canvas, boxRect.getLeft(), boxRect.getTop(), text);
            }
        }

        // A grid cell with a focus frame and a non-empty format that is the grid's last cell
        // resets the canvas over the final box or text rectangle.
        if (isGridCell()
                && isFocusFrame()
                && !StringUtil.isEmptyString(getFormat())
                && this.equals(getGrid().getLastCell()))
            GridView.resetCanvas(canvas, boxRect);
    }

    @Override
    public void setTextAndRefresh(String newText, boolean resetFirst) {
        super.setTextAndRefresh(newText, resetFirst);
        if (isMultiSelect()) {
            parseAttributes();
        }

    }

    @Override
    public void setActive(boolean isActive) {
        if (!isMultiSelect()) {
            super.setActive(isActive);
        }
    }

    /**
     * Paints with the standard frame and the normal colour, treating any nonzero checked value as
     * checked.
     */
    public void paintCheck(CanvasDrawer canvas, RectBox bounds, int checked, boolean drawBorder) {
        paintBox(canvas, bounds, checked != 0, drawBorder, true, false);
    }

    @Override
    public void onAttach(RunRecord runRecord) {
        super.onAttach(runRecord);
    }

    @Override
    public void setBounds(RectBox boundsRect) {
        if (boundsGuard.blocks(boundsRect)) {
            return;
        }
        super.setBounds(boundsRect);
        if (isMultiSelect()) {
            layoutItems();
        }
    }

    @Override
    public void setCheckColor(long paintColor) {
        if (paintColor == -1) {
            paintColor = ByteUtil.packRgb(34, 161, 34);
        }
        if (this.color == paintColor)
            return;

        this.color = paintColor;
        resetCache();
        invalidate();
    }

    /**
     * Decodes a value into the check state. "*" checks every item. Otherwise the string is split
     * and each item is checked by membership or by position. In single mode the int is stored and
     * the cache reset. The method always invalidates, syncs the grid focus and returns true.
     */
    public boolean setValueData(VData valueData) {
        if (isMultiSelect()) {
            String valueStr = valueData.getM_str();
            if (valueStr.equals("*")) {
                for (CellItem cellItem : (Iterable<CellItem>) items) {
                    cellItem.checked = true;
                }

            } else {
                CStringArray lines = new CStringArray();
                char splitChar;
                if (!StringUtil.isEmptyString(divider)) {
                    // A divider of any length is replaced by a tab so that a single-character
                    // split can be used. For example, with divider "; " the text "a; c" becomes
                    // the parts a and c.
                    valueStr = StringUtil.replaceLiteral(valueStr, divider, "\t");
                    splitChar = '\t';
                    TextHelper.split(valueStr, lines, splitChar);
                } else if (!StringUtil.isEmptyString(yesValue)) {
                    // one character per item
                    char[] segmentValues = valueStr.toCharArray();
                    int segmentValueCount = segmentValues.length;
                    for (int i = 0; i < segmentValueCount; i++) {
                        lines.appendElement("" + segmentValues[i]);
                    }
                } else {
                    splitChar = ',';
                    TextHelper.split(valueStr, lines, splitChar);
                }
                int checkCount = 0;
                for (CellItem cellItem : (Iterable<CellItem>) items) {
                    cellItem.checked = false;
                    // Without yesValue, an item is checked when its value appears among the parts.
                    // With yesValue, the part at the item's position must equal yesValue. For
                    // example, yes "Y", no divider and "YNY" check items 0 and 2.
                    if (StringUtil.isEmptyString(yesValue)) {
                        cellItem.checked = TextHelper.indexOf(lines, cellItem.value.getM_str()) >= 0;
                    } else if (lines.getCount() > checkCount && yesValue.equals(lines.getAt(checkCount)))
                        cellItem.checked = true;

                    // The position counter advances for every item, so items without a matching
                    // part stay unchecked.
                    checkCount++;
                }
            }
        } else {
            checkState = valueData.getM_int();
            resetCache();
        }
        invalidate();
        // The grid's focus copy is synced after repainting, whichever mode decoded the value.
        getGrid().syncValueWithFocus(this);
        return true;
    }

    public void paintBox(CanvasDrawer canvas, RectBox bounds, boolean isChecked, boolean drawBorder, boolean inactiveUi, boolean inactiveColor) {
        // Profile image 8 means unchecked and 9 checked, plus 2 for the borderless variants. When
        // such an image exists it replaces all drawing below.
        int buttonImageIndex = isChecked ? 9 : 8;
        ImageBuffer buttonImage = null;
        if (!drawBorder)
            buttonImageIndex += 2;

        buttonImage = CProfile.GetButtonImage(buttonImageIndex);
        if (buttonImage != null) {
            buttonImage.drawTo(canvas, bounds);
            return;
        }

        // The frame is drawn only for the standard UI. A borderless frame uses style 0, while a
        // bordered one is chosen from the grid style and the inactive-colour flag.
        if (inactiveUi) {
            int appIndex = 0;
            if (drawBorder) {
                // Style indexes above 3 fall back to 0. The result is index * 2 + 1, plus 1 for the
                // inactive colour, so it lies in 1 to 8, or is 0 without a border. For example,
                // style index 2 with the inactive colour gives 6.
                appIndex = getGrid().getStyle();
                if (appIndex > 3) {
                    appIndex = 0;
                }
                appIndex *= 2;
                appIndex++;
                if (inactiveColor) {
                    appIndex++;
                }
            }
            ButtonImages.drawCheck(canvas, bounds.getLeft(), bounds.getTop(), appIndex);
        }

        // The check pattern is drawn over the frame, in the control colour when bordered and in a
        // fixed colour otherwise, with a stroke of 1 dip.
        if (isChecked) {
            int lineWidth = GridView.toDevicePixels(1);
            long checkColor = drawBorder ? color : 8355711L;
            ButtonImages.drawHexPattern(canvas, bounds.getLeft(), bounds.getTop(), checkColor, lineWidth);
        }
    }

    @Override
    public boolean applyTextChange(String editedText, String oldText) {
        if (isMultiSelect()) {
            return true;
        }
        int itemPosition = getRowIndex();
        int selectedRowPosition = getGrid().getSelectedRow();
        if (itemPosition >= selectedRowPosition) {
            return false;
        }

        VData newValueData = getInputData();
        Rule rule = getRule(true);
        if (rule != null) {
            if (rule.matchValue(getDocument(), newValueData.getM_str()) > 0) {
                setCheckedData(true);
            } else {
                setCheckedData(false);
            }
        } else {
            setCheckedData(!StringUtil.isEmptyData(newValueData));
        }
        // The cache reset refreshes labelText for the new state before the repaint.
        resetCache();
        invalidate();
        return true;
    }

    /**
     * Paints every item that lies inside the content area, or within one cell height or the
     * overflow allowance below its top. Each item gets a square mark of row-height size at its
     * left edge. With cell colours the mark is a coloured swatch; otherwise it is a standard box
     * or radio mark. Text follows when spacing is on.
     */
    public void paintCells(CanvasDrawer canvas, boolean hasPartial) {
        int itemSize = getRowHeight();
        int gap = GridView.toDevicePixels(1);
        RectBox contentRect = getContentBounds(true);
        for (CellItem cellItem : (Iterable<CellItem>) items) {
            RectBox cellRect;
            if (cellItem != null) {
                cellRect = new RectBox(cellItem.bounds);
                // An item is skipped when it starts above the content top, or when it starts below
                // the first cell height and also ends past the bottom plus overflowSize.posY.
                if ((cellRect.getTop() < contentRect.getTop())
                        || ((cellRect.getTop() > (contentRect.getTop() + cellSize.posY))
                        && (cellRect.getBottom() > contentRect.getBottom() + overflowSize.posY)))
                    continue;

                // Centres the mark, also allowing for the 1 dip gap. For example, bounds 20 high
                // with a mark of 13 shift it down by (20 - 13 - 1) / 2 = 3.
                cellRect.moveTop((cellRect.height() - itemSize - gap) / 2);
                cellRect.setRight(cellRect.getLeft() + itemSize);
                cellRect.setBottom(cellRect.getTop() + itemSize);

                long outerColor, innerColor;
                if (hasCellColor) {
                    outerColor = cellItem.cellColor;
                }
                else {
                    outerColor = -1;
                }

                // The two backups pair with the two restores: the inner restore drops the stroke
                // style and the outer one drops the fill colour, so neither carries over to the
                // next item.
                if (outerColor != -1) {
                    canvas.backupState();
                    canvas.resetColor(outerColor);
                    canvas.backupState();
                    // In radio style, the outline colour is a blend of the cell colour with a
                    // fixed packed colour, and an oval inset by the gap is filled. In box style, a
                    // dimmed cell colour outlines the rectangle.
                    if (hasPartial) {
                        innerColor = ByteUtil.packRgb(36, 87, 132);
                        innerColor = ColorTable.blendColors(outerColor, innerColor);
                        canvas.setStyleParam(0, 1, innerColor);
                        paintRadioMark(canvas, cellRect, cellItem.checked, cellItem.enabled);
                        cellRect.deflate(gap, gap);
                        canvas.fillOval(cellRect);
                        canvas.restoreStateBackup();
                        // The rectangle is inflated back so that the checked mark below covers the
                        // full swatch.
                        cellRect.inflate(gap, gap);
                    } else {
                        innerColor = ColorTable.dimColor(outerColor);
                        canvas.setStyleParam(0, 1, innerColor);
                        canvas.drawRect(cellRect);
                        canvas.restoreStateBackup();
                    }
                    canvas.restoreStateBackup();
                    if (cellItem.checked) {
                        long patternColor;
                        // The check on a swatch uses one of two fixed colours, picked by whether
                        // the swatch luma is below 192, so that it contrasts with the fill.
                        if (ColorTable.getLuma(outerColor) < 192)
                            patternColor = 16777215L;
                        else
                            patternColor = 0L;

                        if (!hasPartial)
                            ButtonImages.drawHexPattern(canvas, cellRect.getLeft(), cellRect.getTop(), patternColor, gap);
                        else
                            paintRadioMark(canvas, cellRect, cellItem.checked, cellItem.enabled);
                    }
                } else if (!hasPartial)
                    paintBox(canvas, cellRect, cellItem.checked, cellItem.enabled, true, false);
                else
                    paintRadioMark(canvas, cellRect, cellItem.checked, cellItem.enabled);

                if (useSpacing) {
                    // The text starts getItemSpacing to the right of the item's left edge and is
                    // centred on its own measured height.
                    RectBox textBounds = new RectBox(cellItem.bounds);
                    textBounds.moveLeft(getItemSpacing());
                    textBounds.moveTop((textBounds.height() - cellItem.textSize.posY) / 2);
                    drawColoredText(canvas, textBounds.getLeft(), textBounds.getTop(), cellItem.text, cellItem.textColor);
                }
            }
        }
    }

    public void paintRadioMark(CanvasDrawer canvas, RectBox bounds, boolean checked, boolean hasInactiveAttrs) {
        // Profile images 13 and 14 are the unchecked and checked radio marks, plus 2 for the
        // variant without attributes. When such an image exists it is drawn instead.
        int offset = checked ? 14 : 13;
        if (!hasInactiveAttrs)
            offset += 2;

        ImageBuffer buttonImage = CProfile.GetButtonImage(offset);
        if (buttonImage != null) {
            buttonImage.drawTo(canvas, bounds);
            return;
        }

        // Without attributes the drawn offset stays 0 or 1, depending only on the checked state.
        int radioOffset = 0;
        if (hasInactiveAttrs) {
            // Style indexes above 2 fall back to 0. With attributes the offset is (index + 1) * 2,
            // plus 1 when checked, so it lies in 2 to 7; without attributes it is 0 or 1. For
            // example, style index 1 and checked give 5.
            radioOffset = getGrid().getStyle();
            if (radioOffset > 2) {
                radioOffset = 0;
            }
            radioOffset++;
            radioOffset *= 2;
        }
        if (checked) {
            radioOffset++;
        }
        ButtonImages.drawRadio(canvas, bounds.getLeft(), bounds.getTop(), radioOffset);
    }

    /**
     * Writes one line per grid row, walking columns inside each row. Each item adds its export
     * prefix, its text (HTML-escaped when normalize is set) and two spaces. A row stops early once
     * the offset passes the last item.
     */
    public void fillLines(CStringArray outputLines, boolean normalize) {
        CStringArray itemValues = getOptionValues();
        int offset;
        for (int i = 0; i < gridSize.posY; i++) {
            String line = "";
            for (int j = 0; j < gridSize.posX; j++) {
                // A vertical layout fills column by column, so the offset is rows * column + row.
                // For example, a 2 x 2 vertical grid gives offset 2 * 1 + 1 = 3 for row 1, column
                // 1. A horizontal layout fills row by row.
                if (isVertical())
                    offset = gridSize.posY * j + i;
                else
                    offset = gridSize.posX * i + j;
                if (offset >= items.getCount()) break;
                CellItem cellItem = (CellItem) items.getAt(offset);
                line += itemValues.getAt(cellItem.checked ? 1 : 0);
                if (normalize)
                    line += HtmlEscaper.escape(cellItem.text);
                else
                    line += cellItem.text;
                line += "  ";
            }
            outputLines.appendElement(line);
        }
    }

    @Override
    public void readState(BinaryReader reader) {
        super.readState(reader);
    }

    @Override
    public boolean applyStyleWithFlags(FontAttr styleData, int styleFlags, boolean includeParent) {
        super.applyStyleWithFlags(styleData, styleFlags, includeParent);
        return true;
    }

    @Override
    public void setData(VData data, int dataFlags) {
        boolean wasReady = isPending();
        int finishFlag = dataFlags & 255;
        setRefreshFlag(false);
        // The bound field is written before the updating check, so it is written even when the
        // rest of this method returns early.
        if (getTextRule() == null
                && !StringUtil.isEmptyString(getFieldName())) {
            setFieldValue(getFieldName(), data, false, false, false);
        }
        if (isUpdating())
            return;

        // The old value is taken before decoding so that the event can carry both values.
        VData oldValue = getValueData();
        if ((dataFlags & 4) != 0)
            markModified();

        setInvalid(false);
        VData parsedData;
        // Multi mode decodes the string itself and may resize the row. Single mode first reduces
        // the data to a boolean, from a positive rule match or, without a rule, from non-empty
        // data.
        if (isMultiSelect()) {
            setValueData(data);
            updateExtent();
        } else {
            Rule rule = getRule(true);
            if (rule != null) {
                boolean isEnabled;
                if (rule.matchValue(getDocument(), data.getM_str()) <= 0)
                    isEnabled = false;
                else
                    isEnabled = true;
                parsedData = new VData(isEnabled);
            } else
                parsedData = new VData(!data.IsEmpty());
            setValueData(parsedData);
        }
        if ((finishFlag != 0)
                && ((dataFlags & 8) == 0))
            notifyChange(false);

        invalidate();
        VData newValue = getValueData();
        // The value-changed event fires when the finish flag is set, when the control was pending
        // on entry, or when the value actually changed, unless bit 8 is set.
        if (((finishFlag != 0)
                || wasReady
                || ((oldValue != null)
                && !oldValue.equals(newValue)))
                && ((dataFlags & 8) == 0))
            fireValueChanged(oldValue, newValue);
    }

    @Override
    public void setFieldValue(String fieldSql, VData fieldValue, boolean propagateRead, boolean refreshWrite, boolean autoConnect) {
        super.setFieldValue(fieldSql, fieldValue, propagateRead, refreshWrite, autoConnect);
        if (isMultiSelect()) {
            parseAttributes();
        }
    }

    @Override
    public RectBox getFaceRect() {
        RectBox parentBox = getClientRect();
        int gap = GridView.toDevicePixels(1);
        int itemRowHeight = getRowHeight();
        // For example, a client width of 40 and a row height of 13 give (40 - 13) / 2 = 13, so the
        // centred box is shifted by 13 + 1.
        int horizontalOffset = (parentBox.width() - itemRowHeight) / 2;
        int verticalOffset = (parentBox.height() - itemRowHeight) / 2;
        Point2 iconOffset = getPadding();
        int verticalAlign = getAlignment() & 140;
        if (verticalAlign == 128) {
            int top = verticalOffset + gap;
            parentBox.moveTop(top);
            parentBox.setBottom(parentBox.getTop() + itemRowHeight);
        } else if (verticalAlign != 4) {
            if (verticalAlign == 8) {
                parentBox.growBottom(-gap + iconOffset.posY);
                parentBox.setTop(parentBox.getBottom() - itemRowHeight);
            }
        } else {
            int topOffset = iconOffset.posY + gap;
            parentBox.moveTop(topOffset);
            parentBox.setBottom(parentBox.getTop() + itemRowHeight);
        }
        int right;
        if (!props.isMulti()
                && (isVertical()
                || isRepeatCell()
                && (!CProfile.IsSelectCheckText()
                || getTextRule() == null)
                || (getAlignment() & 64) != 0
                && StringUtil.isEmptyString(getFormat()))
        ) {
            parentBox.moveLeft(horizontalOffset + gap);
            right = parentBox.getLeft() + itemRowHeight;
        } else {
            parentBox.moveLeft(iconOffset.posX);
            parentBox.setRight(parentBox.getLeft() + itemRowHeight);
            right = getTextRect().getRight();
        }
        parentBox.setRight(right);
        return parentBox;
    }

    @Override
    public RectBox getFrameRect() {
        if (isMultiSelect()
                || !CProfile.IsClickBound())
            return getFaceRect();
        return getClientRect();
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public VData getValueForRead() {
        if (isMultiSelect()) {
            return value;
        }
        boolean isChecked;
        if (value.getM_int() != 0) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        Rule rule = getRule(true);
        if (rule != null) {
            return rule.getValue(isChecked ? 1 : 0);
        }
        if (value.getM_int() != 0) {
            isChecked = true;
            return new VData(isChecked ? 1 : 0);
        }
        isChecked = false;
        return new VData(isChecked ? 1 : 0);
    }

    @Override
    public boolean isMultiSelect() {
        return props.isMulti() && (isGridCell() || items.getCount() > 0);
    }

    @Override
    public void parseAttributes() {
        super.parseAttributes();
        boolean multiSelect = isMultiSelect();
        clearItems();
        this.hasCellColor = false;
        this.useSpacing = true;
        if (!multiSelect)
            return;
        Rule macroRule = getRule(true);
        if (macroRule == null)
            return;

        boolean hasTextColor = macroRule.findColumn("TextColor") >= 0;
        // Cell colours turn spacing off, and any item with text turns it back on further down.
        if (macroRule.findColumn("CellColor") >= 0) {
            this.hasCellColor = true;
        } else {
            this.hasCellColor = false;
        }
        if (this.hasCellColor)
            this.useSpacing = false;

        for (int i = 0; i < macroRule.getCount(); i++) {
            CellItem newItem = new CellItem();
            newItem.value = macroRule.getValue(i);
            newItem.text = macroRule.getText(i).getM_str();
            // Without cell colours, an item with no text shows its value as its text.
            if (!this.hasCellColor) {
                if (StringUtil.isEmptyString((newItem.text))) {
                    newItem.text = newItem.value.getM_str();
                }
            }
            newItem.checked = false;
            VData enableValue = macroRule.getAttribute(i, "Enable");
            boolean isEnabled = false;
            // An item is enabled when its Enable attribute is null or true; a listed disabled
            // value then overrides that.
            if ((enableValue.IsNull()) || (enableValue.IsTrue())) {
                isEnabled = true;
            }
            newItem.enabled = isEnabled;
            if (
                    (newItem.enabled)
                            && (TextHelper.indexOf(this.disabledValues, newItem.value.getM_str()) >= 0)
            ) {
                newItem.enabled = false;
            }
            if (hasTextColor) {
                VData textColorValue = macroRule.getAttribute(i, "TextColor");
                newItem.textColor = ColorPalette.parseColor(getDocument(), textColorValue.getM_str());
            }
            if (this.hasCellColor) {
                VData cellColorValue = macroRule.getAttribute(i, "CellColor");
                newItem.cellColor = ColorPalette.parseColor(getDocument(), cellColorValue.getM_str());
                if (!StringUtil.isEmptyString(newItem.text))
                    this.useSpacing = true;

            }
            this.items.appendElement(newItem);
        }
        // Every rebuild ends by measuring and placing the new items.
        layoutItems();
    }

    @Override
    public void commitValue() {
        if (isDisposed()) {
            return;
        }

        if (isMultiSelect()) {
            this.value = getValueData();
        } else {
            this.value = new VData(checkState);
        }
        setChangedFlag(false);

        setEditedFlag(false);

        refreshState();
    }

    /**
     * Only repeat grid cells in rows above the selected row can be checked by default, and only
     * when check rules exist. The rules are evaluated with default index 0.
     */
    public boolean isCheckedByDefault() {
        if (!isRepeatCell()) {
            return false;
        }
        if (!isGridCell()) {
            return false;
        }
        if (getRowIndex() >= getGrid().getSelectedRow()) {
            return false;
        }
        CStringArray checkRules = getCheckRules();
        if (checkRules.getCount() < 1) {
            return false;
        }
        int defaultIndex = 0;
        VData result = VData.MakeData(getDocument(), checkRules, defaultIndex);
        return result.IsTrue();
    }

    public boolean isEnabledForValue() {
        // Non-repeat cells and controls outside a grid are always enabled. Locked cells and select
        // cells the grid cannot see are disabled. Otherwise the active rules decide, and an empty
        // rule list means enabled.
        if (!isRepeatCell()) {
            return true;
        }
        if (!isGridCell()) {
            return true;
        }
        if (isLocked()) {
            return false;
        }
        if ((isSelectColumn())
                && (!getGrid().isCellVisible(this))) {
            return false;
        }
        CStringArray activeRules = getActiveRules();
        if (activeRules.getCount() < 1) {
            return true;
        }
        int defaultIndex = 0;
        VData result = VData.MakeData(getDocument(), activeRules, defaultIndex);
        return result.IsTrue();
    }

    public int getCheckState() {
        return this.checkState;
    }

    /**
     * The height is rows * (cell height + 2 gaps) - one gap, plus the top and bottom borders,
     * floored, plus the padding twice and the insets. For example, 3 rows of 20 with a 1 dip gap
     * give 3 * 22 - 1 = 65 before borders.
     */
    public Point2 computeGridSize() {
        if (!isMultiSelect()) {
            return getDefaultSize();
        }
        int gap = GridView.toDevicePixels(1);
        Point2 gridSize = new Point2(0, 0);
        gridSize.posX = computeGridWidth();
        gridSize.posY = this.gridSize.posY * (cellSize.posY + gap * 2) - gap;
        gridSize.posY += getBorderSize(topBorder);
        int borderExtra = getBorderSize(bottomBorder);
        gridSize.posY += borderExtra;
        GridView.floorPoint(gridSize);
        Point2 itemOffset = getPadding();
        gridSize.posY += itemOffset.posY * 2;
        RectBox padding = getInsets();
        gridSize.posY += padding.getTop();
        gridSize.posY += padding.getBottom();
        return gridSize;
    }

    public CStringArray getOptionValues() {
        // Type 6 reads the check strings and type 7 the radio strings, each loaded while fewer
        // than two entries are held. With this class's getType of 6, the check list is returned.
        if (getType() == 6) {
            if (exportCheckItems.getCount() < 2) {
                TextHelper.split(CProfile.GetServerString("Export", "Check"), exportCheckItems, ',', true);
                exportCheckItems.truncate(2);
            }
        }
        if ((getType() == 7)
                && exportRadioItems.getCount() < 2) {
            TextHelper.split(CProfile.GetServerString("Export", "Radio"), exportRadioItems, ',', true);
            exportRadioItems.truncate(2);
        }
        if (getType() == 6) {
            return exportCheckItems;
        }
        return exportRadioItems;
    }

    @Override
    public int getItemSpacing() {
        if (!this.useSpacing) {
            return getRowHeight();
        }
        return getRowHeight() + GridView.toDevicePixels(5);
    }

    public int computeGridWidth() {
        // A horizontal layout with at most one row measures the union of the item bounds.
        // Otherwise the width is columns times cell width.
        if (!isVertical()
                && (this.gridSize.posY <= 1)) {
            RectBox boundingRect = new RectBox(0, 0, 0, 0);
            for (int i = 0; i < items.getCount(); i++) {
                CellItem cellItem = (CellItem) items.getAt(i);
                boundingRect.setToUnion(boundingRect, cellItem.bounds);
            }
            return boundingRect.width();
        }
        return this.gridSize.posX * this.cellSize.posX;
    }

    @Override
    public boolean selectItem(int itemIndex) {
        VData oldValue = getValueData();
        CellItem cellItem = (CellItem) items.getAt(itemIndex);
        cellItem.checked = !cellItem.checked;
        // with flag 0x80 set, every item takes the toggled state
        if ((NoOpHooks.defaultValue(16) & 128) != 0) {
            boolean selectState = cellItem.checked;
            for (int i = 0; i < items.getCount(); i++) {
                CellItem otherItem = (CellItem) items.getAt(i);
                if (otherItem != null) {
                    otherItem.checked = selectState;
                }
            }
        }
        // After the toggle, a fixed order follows: repaint the item, mark modified, update
        // dependents, notify, fire the change, tell the grid, then run the base command.
        VData newValue = getValueData();
        invalidateRect(cellItem.bounds);
        markModified();
        updateDependents();
        notifyChange(false);
        fireValueChanged(oldValue, newValue);
        getGrid().onCellChanged(this);
        super.onCommand();

        // In instant-edit mode, the document switches to mode 2 and the grid repaints.
        if (!isInstantEdit())
            return true;
        getDocument().SetMode(2);
        getGrid().repaint();

        return true;
    }

    @Override
    public boolean onCommand() {
        if (isMultiSelect()) {
            return true;
        }
        if (this.equals(getGrid().getHoverCell())) {
            if (isRepeatCell()) {
                if (!isEnabledForValue()) {
                    return true;
                }
                int itemValue;
                int checkFlag = getGrid().getCellFlag(this);
                // The grid flag becomes 1 only when it is 0 and the cell is not checked by
                // default. Otherwise it becomes 0, so a checked-by-default cell unchecks on its
                // first click.
                if (checkFlag == 0
                        && !isCheckedByDefault()) {
                    itemValue = 1;
                } else {
                    itemValue = 0;
                }
                getGrid().applyEditValue(this, itemValue);
                // Event 31 reads the state after applyEditValue, published as the document item
                // _SELECT_.
                if ((getMacro() != null) && getMacro().hasEvent(31)) {
                    int checkRefreshFlag = getGrid().getCellFlag(this);
                    boolean checked;
                    if ((checkRefreshFlag != 0)
                            || isCheckedByDefault()) {
                        checked = true;
                    } else {
                        checked = false;
                    }
                    getDocument().AddItemData("_SELECT_", new VData(checked));
                    getMacro().fireEvent(this, 31, true);
                }
                return true;
            }
            // Any state other than 1, such as 2 from setValueData, flips to 1.
            checkState = (checkState == 1) ? 0 : 1;
            resetCache();
            invalidate();
            notifyChange(false);
            getGrid().onCellChanged(this);
            app.grid.GridView grid = getGrid();
            MacroScript macro = getMacro();
            // Event 32 is fired with the grid as source for group macros, and with this cell
            // otherwise.
            if ((macro != null) && macro.hasEvent(32)) {
                if (isGroupMacro()) {
                    macro.fireEvent(grid, 32, true);
                } else {
                    macro.fireEvent(this, 32, true);
                }
            }
            return true;
        }
        VData oldValue = getValueData();
        // The old and new values are read around the flip, as in selectItem, so that
        // fireValueChanged gets both.
        checkState = (checkState == 1) ? 0 : 1;
        VData newValue = getValueData();
        resetCache();
        invalidate();
        markModified();
        updateDependents();
        notifyChange(false);
        fireValueChanged(oldValue, newValue);
        getGrid().onCellChanged(this);
        super.executeCommand();
        if (!isInstantEdit())
            return true;

        getDocument().SetMode(2);
        getGrid().repaint();

        return true;
    }

    /**
     * Measures each item's text with a temporary canvas in the control's font and sets its text
     * size and origin bounds. For example, text width 40, row height 13 and spacing on give an
     * item width of 13 + 5 + 40 = 58 and a cell width of 58 + 10 = 68 dip. The font is restored
     * before layoutText places the items.
     */
    public void layoutItems() {
        CanvasDrawer tempCanvas = new GridView(getDocument());
        tempCanvas.setFont(getFont().buffer);
        int cellGap = GridView.toDevicePixels(8);
        if (useSpacing) {
            cellGap = GridView.toDevicePixels(10);
        }
        cellSize.posX = 0;
        cellSize.posY = getRowHeight();
        for (CellItem cellItem : (Iterable<CellItem>) items) {
            Point2 itemSize = tempCanvas.measureQuoted(cellItem.text);
            cellItem.textSize.copyFrom(itemSize);
            itemSize.posX += getItemSpacing();
            cellItem.bounds = new RectBox(0, 0, itemSize.posX, itemSize.posY);
            if (cellSize.posX < itemSize.posX + cellGap) {
                cellSize.posX = itemSize.posX + cellGap;
            }
            if (cellSize.posY < itemSize.posY) {
                cellSize.posY = itemSize.posY;
            }
        }
        tempCanvas.restoreFont();
        resetCache();
        layoutText();
        invalidate();
    }

    public boolean setSelection(int selectionIndex) {
        // The int goes through setValueData, so the mode decides how it is read.
        return setValueData(new VData(selectionIndex));
    }

    public void clearItems() {
        this.items.reset();
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public void onUpdate2() {
        super.onUpdate2();
    }

    /**
     * Resizes the grid row to fit the item grid, and only when toggling is allowed and the row
     * exists. The needed height is the grid height plus the control's non-content height. For
     * example, a grid of 65 with height 30 and content 24 needs 71.
     */
    public void updateExtent() {
        if (!canToggle()) {
            return;
        }
        MacroBlock selectedRow = getGrid().getRow(getRowIndex());
        if (selectedRow == null) {
            return;
        }
        Point2 gridSize = computeGridSize();
        gridSize.posY += getHeight();
        RectBox contentBounds = getContentBounds(false);
        gridSize.posY -= contentBounds.height();
        // Grid cells keep at least minHeight, return when the height already matches, and never
        // shrink a fixed-height row.
        if (isGridCell()) {
            if (gridSize.posY < minHeight) {
                gridSize.posY = minHeight;
            }
            int currentHeight = getHeight();
            if (currentHeight == gridSize.posY) {
                return;
            }
            if ((currentHeight > gridSize.posY)
                    && selectedRow.isFixedHeight()) {
                return;
            }

        }
        // The row keeps its tallest item if that is larger than the needed height, and the grid
        // layout is then rebuilt.
        int maxItemHeight = selectedRow.getMaxLength();
        if (maxItemHeight > gridSize.posY) {
            gridSize.posY = maxItemHeight;
        }
        selectedRow.setItemsLevel(gridSize.posY);
        getGrid().resizeLayout();
    }

    @Override
    public void onActivate() {
        super.onActivate();
    }

    @Override
    public String getDisplayText() {
        // Multi mode shows one line per grid row, joined with CRLF.
        if (isMultiSelect()) {
            CStringArray optionLines = new CStringArray();
            fillOptionLines(optionLines);
            return TextHelper.join(optionLines, "\r\n");
        }
        return super.getDisplayText();
    }

    public boolean setCheckedData(boolean isChecked) {
        return setValueData(new VData(isChecked));
    }

    @Override
    public boolean onPrepare() {
        if (isMultiSelect()) {
            // reads Yes=..., No=..., Div=... settings from the option text
            CStringArray tokens = new CStringArray();
            TextHelper.tokenize(props.options, tokens);
            String token;
            String value;
            for (int i = 0; i < tokens.getCount(); i++) {
                token = tokens.getAt(i);
                if (
                        (token.equals(","))
                                || (token.equals(";"))
                                || ((i + 2) >= tokens.getCount())
                                || (!tokens.getAt(i + 1).equals("="))
                )
                    continue;
                token = tokens.getAt(i);
                value = TextUtils2.unquote(tokens.getAt(i + 2));
                if (StringUtil.compareIgnoreCase(token, "Yes") == 0) {
                    this.yesValue = value;
                } else if (StringUtil.compareIgnoreCase(token, "No") == 0) {
                    this.noValue = value;
                } else if (StringUtil.compareIgnoreCase(token, "Div") == 0) {
                    this.divider = value;
                }
                i += 2;
            }
            // With no Yes, No or Div given, the values are joined with commas.
            if (StringUtil.isEmptyString(this.yesValue))
                if (StringUtil.isEmptyString(this.noValue))
                    if (StringUtil.isEmptyString(this.divider))
                        this.divider = ",";
        }
        // The options are cleared in both modes before the base prepare, and the items are rebuilt
        // afterwards.
        props.options = "";
        boolean onPrepareResult = super.onPrepare();
        parseAttributes();
        return onPrepareResult;
    }

    @Override
    public void updateEnabled() {
        if (!isGridCell()) {
            return;
        }
        MacroBlock selectedRow = getGrid().getRow(getRowIndex());
        if ((selectedRow != null)
                && selectedRow.isActiveRow()) {
            CStringArray activeRules = getActiveRules();
            if (activeRules.getCount() > 0) {
                if (!isRepeatCell())
                    setActiveState(VData.MakeData(getDocument(), activeRules, 0).IsTrue());
                invalidate();
            }
        }
    }

    @Override
    public void layoutText() {
        if (!isMultiSelect()) {
            super.layoutText();
            return;
        }
        if (!needsLayout())
            return;

        int gap = GridView.toDevicePixels(1);
        RectBox contentBounds = getContentBounds(false);
        contentBounds.add(getInsets());
        boolean vertical = isVertical();
        this.gridSize = new Point2(1, 1);
        // a single row when all items fit in the width, otherwise a grid
        boolean fitsInRow = true;
        if ((items.getCount() > 1)
                && !isVertical()
        ) {
            int totalWidth = 0;
            int cellGap = GridView.toDevicePixels(8);
            if (useSpacing)
                cellGap = GridView.toDevicePixels(10);
            for (int i = 0; i < items.getCount(); i++) {
                // The total is each text width plus the item spacing, with a cell gap between
                // neighbours but none after the last item.
                totalWidth += ((CellItem) items.getAt(i)).textSize.posX + getItemSpacing();
                if (i < items.getLastIndex())
                    totalWidth += cellGap;
            }
            fitsInRow = totalWidth <= contentBounds.width();
        }
        if (fitsInRow
                && !vertical
                && (getColumnCount() <= 0)
        ) {
            this.gridSize.posX = items.getCount();
            int cellGap = GridView.toDevicePixels(8);
            if (useSpacing)
                cellGap = GridView.toDevicePixels(10);
            int currentLeft = contentBounds.getLeft();

            for (int i = 0; i < items.getCount(); i++) {
                CellItem cellItem = (CellItem) items.getAt(i);
                cellItem.bounds.setLeft(currentLeft);
                cellItem.bounds.setTop(contentBounds.getTop() + gap);
                cellItem.bounds.setRight(cellItem.bounds.getLeft() + cellItem.textSize.posX + getItemSpacing());
                cellItem.bounds.setBottom(cellItem.bounds.getTop() + cellSize.posY);
                currentLeft = cellItem.bounds.getRight() + cellGap;
            }

        } else {
            int itemCellWidth = cellSize.posX;
            int currentLeft = contentBounds.getLeft();
            int maxHorizontalCells = 0;
            int i;
            // Columns are counted while the next cell fits within the right edge plus
            // overflowSize.posX plus 4 gaps. The first cell always counts, so at least one column
            // results.
            for (i = 0; i < items.getCount(); i++) {
                if ((currentLeft != contentBounds.getLeft())
                        && ((currentLeft + itemCellWidth) > (contentBounds.getRight() + overflowSize.posX + gap * 4)))
                    break;

                maxHorizontalCells++;
                currentLeft += itemCellWidth;
            }

            int maxCheckColumns = getColumnCount();
            if ((maxCheckColumns > 0)
                    && (maxCheckColumns < maxHorizontalCells))
                maxHorizontalCells = maxCheckColumns;

            this.gridSize.posX = StringUtil.maxInt(maxHorizontalCells, 1);
            // Rows are the item count divided by the columns, rounded up. For example, 7 items in
            // 3 columns give 2 rows, plus 1 for the remainder, making 3.
            this.gridSize.posY = items.getCount() / this.gridSize.posX;
            if (items.getCount() % this.gridSize.posX != 0)
                this.gridSize.posY++;

            int stackHeight = this.gridSize.posY * (cellSize.posY + gap * 2) - gap;
            // When the rows are taller than the content, a toggling control grows its content
            // instead. Otherwise, outside design mode, the width shrinks by 18 dip and the columns
            // are recounted with a tolerance of only 2 gaps.
            if (contentBounds.height() < stackHeight) {
                if (canToggle()) {
                    contentBounds.setBottom(contentBounds.getTop() + stackHeight);
                } else if (!getGrid().isDesignMode()) {
                    contentBounds.growRight(-GridView.toDevicePixels(18));
                    itemCellWidth = cellSize.posX;
                    currentLeft = contentBounds.getLeft();
                    for (i = 0; i < items.getCount(); i++) {
                        if ((currentLeft != contentBounds.getLeft())
                                && ((currentLeft + itemCellWidth) > (contentBounds.getRight() + overflowSize.posX + gap * 2)))
                            break;

                        currentLeft += itemCellWidth;
                    }

                    // A configured column count is kept only when it is positive and smaller than
                    // the recount.
                    if ((maxCheckColumns <= 0)
                            || (maxCheckColumns >= i))
                        maxCheckColumns = i;
                    this.gridSize.posX = StringUtil.maxInt(maxCheckColumns, 1);
                    this.gridSize.posY = items.getCount() / this.gridSize.posX;
                    if (items.getCount() % this.gridSize.posX != 0)
                        this.gridSize.posY++;
                }
            }
            int columnIndex, rowIndex;
            for (i = 0; i < items.getCount(); i++) {
                CellItem cellItem = (CellItem) items.getAt(i);
                columnIndex = this.gridSize.posX;
                // Placement is row-major, so item 4 in 3 columns lands at row 1, column 1. A
                // vertical layout is column-major.
                rowIndex = i / columnIndex;
                columnIndex = i % columnIndex;
                if (isVertical()) {
                    rowIndex = i % this.gridSize.posY;
                    columnIndex = i / this.gridSize.posY;
                }
                cellItem.bounds.setLeft(columnIndex * (cellSize.posX) + contentBounds.getLeft());
                // Rows are spaced one cell height plus 2 gaps apart, which matches the height
                // formula in computeGridSize.
                cellItem.bounds.setTop(rowIndex * (cellSize.posY + gap * 2) + contentBounds.getTop() + gap);
                cellItem.bounds.setRight(cellItem.bounds.getLeft() + cellSize.posX);
                cellItem.bounds.setBottom(cellItem.bounds.getTop() + cellSize.posY);
            }
        }
        int gridWidth = computeGridWidth();
        int gridHeight = this.gridSize.posY * (cellSize.posY + gap * 2) - gap;
        int alignment = getAlignment();
        Point2 offset = new Point2(0, 0);
        // Horizontal alignment bits, masked with 67: 64 centres the grid and 2 right-aligns it.
        // Vertical bits, masked with 140: 128 centres it and 8 bottom-aligns it. Negative offsets
        // are clamped to 0 so that the grid never starts before the content origin.
        int horizontalAlign = alignment & 67;
        if (horizontalAlign == 64) {
            horizontalAlign = (contentBounds.width() - gridWidth) / 2;
            offset.posX = horizontalAlign;
        } else if (horizontalAlign == 2) {
            horizontalAlign = contentBounds.width() - gridWidth;
            offset.posX = horizontalAlign;
        }
        int verticalAlign = alignment & 140;
        if (verticalAlign == 128) {
            verticalAlign = (contentBounds.height() - gridHeight) / 2;
            offset.posY = verticalAlign;
        } else if (verticalAlign == 8) {
            verticalAlign = contentBounds.height() - gridHeight;
            offset.posY = verticalAlign;
        }
        if (offset.posX < 0) {
            offset.posX = 0;
        }
        if (offset.posY < 0) {
            offset.posY = 0;
        }
        GridView.floorPoint(offset);
        if ((offset.posX != 0)
                || (offset.posY != 0)) {
            for (CellItem cellItem : (Iterable<CellItem>) items) {
                cellItem.bounds.expand(offset.posX, offset.posY);
            }
        }
        setCacheEnabled(false);
    }

    @Override
    public int findItemIndex(app.common.Point2 point) {
        if (!isMultiSelect()) {
            return -1;
        }
        int itemSize = getRowHeight();
        for (int i = 0; i < items.getCount(); i++) {
            CellItem cellItem = (CellItem) items.getAt(i);
            if (!cellItem.enabled) {
                continue;
            }
            RectBox boxRect = new RectBox(cellItem.bounds);
            boxRect.moveTop((boxRect.height() - itemSize) / 2);
            boxRect.setRight(boxRect.getLeft() + itemSize);
            boxRect.setBottom(boxRect.getTop() + itemSize);
            if (boxRect.containsPoint(point)) {
                return i;
            }
            RectBox textRect = new RectBox(cellItem.bounds);
            textRect.moveLeft(getItemSpacing());
            textRect.moveTop((textRect.height() - cellItem.textSize.posY) / 2);
            textRect.setRight(textRect.getLeft() + cellItem.textSize.posX);
            textRect.setBottom(textRect.getTop() + cellItem.textSize.posY);
            if (textRect.containsPoint(point)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public VData getValueData() {
        if (isMultiSelect()) {
            String result = "";
            if (StringUtil.isEmptyString(yesValue)) {
                String separator = this.divider;
                if (StringUtil.isEmptyString(separator)) {
                    separator = "";
                }
                for (int i = 0; i < items.getCount(); i++) {
                    CellItem cellItem = (CellItem) items.getAt(i);
                    if (cellItem.checked) {
                        if (!StringUtil.isEmptyString(result)) {
                            result = result + separator;
                        }
                        result = result + cellItem.value.getM_str();
                    }
                }
            } else {
                for (int i = 0; i < items.getCount(); i++) {
                    CellItem cellItem = (CellItem) items.getAt(i);
                    if (i > 0) {
                        result = result + this.divider;
                    }
                    result = result + (cellItem.checked ? yesValue : noValue);
                }
            }
            return new VData(result);
        } else {
            boolean isChecked;
            // A rule treats any nonzero state as checked, but the plain boolean is true only for a
            // state of exactly 1.
            if (getCheckState() != 0) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            Rule checkRule = getRule(true);
            if (checkRule != null) {
                return checkRule.getValue(isChecked ? 1 : 0);
            }
            if (getCheckState() == 1) {
                isChecked = true;
                return new VData(isChecked);
            }
            isChecked = false;
            return new VData(isChecked);
        }
    }

    @Override
    public String getSelectionText() {
        if (isMultiSelect()) {
            String result = "";
            for (int i = 0; i < items.getCount(); i++) {
                CellItem cellItem = (CellItem) items.getAt(i);
                if (cellItem.checked) {
                    if (!StringUtil.isEmptyString(result)) {
                        result = result + ",";
                    }
                    result = result + cellItem.text;
                }
            }
            return result;
        }
        String displayText = getDisplayText();
        if (StringUtil.isEmptyString(displayText)) {
            displayText = TextUtils2.formatInt(getCheckState());
        }
        return displayText;
    }

    @Override
    public boolean isModified() {
        if (isMultiSelect()) {
            if (value.equals(getValueData())) {
                return false;
            }
        } else {
            if (value.getM_int() == checkState) {
                return false;
            }
            if (isSelectColumn()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void restoreValue() {
        setValueData(value);
    }

    @Override
    public boolean validateInput() {
        if (!isGridCell()) {
            return true;
        }
        if (!super.validateInput()) {
            return false;
        }
        if (isMultiSelect()) {
            return true;
        }
        if ((getTextRule() == null)
                && (getMacro() == null)) {
            return true;
        }
        if (getGrid().isListMode()
                && (checkState == value.getM_int())) {
            return true;
        }
        if (failsRule()) {
            return false;
        }
        return !failsRequired();
    }

    @Override
    public boolean hasNewlines() {
        if (isMultiSelect()) {
            return false;
        }
        if ((styleFlags & 8192) != 0) {
            return false;
        }
        if (!isGridCell()
                && isInstantEdit()) {
            return false;
        }
        String text = labelText;

        if (!isVertical()
                && isGridCell()
                && isSelectColumn()
                && CProfile.IsSelectCheckText()
                && (getTextRule() != null)
        ) {
            int cellFlag = getGrid().getCellFlag(this);
            boolean isChecked;
            if (cellFlag > 0)
                isChecked = true;
            else
                isChecked = false;
            text = getTextRule().getText(isChecked ? 1 : 0).getM_str();
        }
        if (StringUtil.isEmptyString(text)) {
            return false;
        }
        return StringUtil.indexOfNullSafe(text, "\\n") >= 0;
    }

    @Override
    public void reset(int border) {
        clearValue();
        setChangedFlag(false);
        setEditedFlag(false);
        refreshState();

        if (isMultiSelect()) {
            for (CellItem cellItem : (Iterable<CellItem>) items) {
                cellItem.checked = false;
            }
            return;
        }
        setCheckedData(false);
    }

    @Override
    public int getIndent() {
        return 0;
    }

    @Override
    public void setCacheEnabled(boolean isPrintBuffer) {
        super.setCacheEnabled(isPrintBuffer);
        if (isPrintBuffer
                && !isMultiSelect()) {
            boolean isChecked;
            if (getCheckState() != 0) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            Rule rule = getRule(true);
            if (rule != null) {
                labelText = rule.getText(isChecked ? 1 : 0).getM_str();
            } else {
                labelText = "";
            }
        }

    }

    @Override
    public int getRowHeight() {
        int buttonSizeCode = 8;
        if (((getType() == 7)
                && !isBoxStyle())
                || ((getType() == 6)
                && isRadioStyle())) {
            buttonSizeCode = 13;
        }
        return ButtonImages.getButtonSize(buttonSizeCode);
    }

    @Override
    public Point2 getPreferredSize() {
        return super.getPreferredSize();
    }

    @Override
    public int getScrollOffset() {
        if (!isMultiSelect()) {
            return 0;
        }
        Point2 gridSize = computeGridSize();
        int stackedHeight = getGrid().getRowHeight(this);
        if (stackedHeight >= gridSize.posY) {
            return 0;
        }
        return gridSize.posY - stackedHeight;
    }

    @Override
    public void resetCache() {
        setCacheEnabled(true);
    }

    @Override
    public long getColor() {
        return this.color;
    }

    /** The border width in device pixels. */
    protected int getBorderSize(int width) {
        return GridView.toDevicePixels(width);
    }

    /** Blocks a bounds change to the item's current bounds. */
    protected class BoundsGuard {
        /**
         * A true result makes setBounds return without the base call or any relayout.
         */
        public boolean blocks(RectBox rect) {
            return getBounds().sameAs(rect);
        }
    }
}
