package app.grid;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.common.GridView;
import app.draw.ActionContext;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.geom.Point2;
import app.grid3.PageView;
import app.layout.RectBox;
import app.line.LineDrawer;
import app.names.TextUtils2;
import app.query.ColorTable;
import app.query.EditInputHandler;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.MacroScript;
import app.query.ObjectDef;
import app.query.Placement;
import app.query.QualifiedRange;
import app.query.RunTable;
import app.query.StrokeStyle;
import app.query.TextPosition;
import app.query.Transition;
import app.query.VariableStore;
import app.text.TwipConverter;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view.PageInfoList;
import app.view2.SelectQuery;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import com.calralix.ext.app.accessibility.AcsbSelector;
import com.calralix.ext.app.accessibility.listview.AcsbView;

public abstract class ControlBase implements RunMacro, RunDefs {
    public String extraText;
    public EditInputHandler inputHandler;
    public String caption = "";
    public boolean enabled2 = false;
    public RectBox savedRect = new RectBox();
    public int macroValue = 0;
    public int selectedIndex = -1;
    public RectBox layoutRect = new RectBox();
    public TextPosition sizeBorder = new TextPosition();
    public StrokeStyle sizeInfo = new StrokeStyle();
    public Transition margin = new Transition();
    public String queryText = "";
    public String linkName = "";
    public String dataSource = "";
    public String visibleCondition = "";
    public CStringArray optionList = new CStringArray();
    public RectBox designRect = new RectBox();
    public Point2 offsetSize = new Point2();
    public boolean enabled = true;
    PageInfoList stateStore = new PageInfoList();
    public Point2 pendingOffset = new Point2();
    boolean loading = false;
    public boolean hidden = false;
    /** The tab page the control lies on; -1 when it lies on none. */
    public int tabIndex = -1;
    /** Raised by the edit window while a long press on this control (its active popup) is handled. */
    public boolean longPressing = false;
    final int ALIGN_LEFT;
    final int ALIGN_RIGHT;
    final int ALIGN_TOP;
    final int ALIGN_BOTTOM;
    final int ALIGN_CENTER_H;
    final int ALIGN_CENTER_V;
    final int ALIGN_MIDDLE;
    final int SIZE_WIDTH;
    final int SIZE_HEIGHT;
    final int FLAG_512;
    final int FLAG_1024;
    final int FLAG_2048;
    final int FLAG_4096;
    final int FLAG_8192;
    final int FLAG_16384;
    public ObjectDef hostRef;
    public PageView hostLayout;
    public View hostView;
    public CEditWnd editWnd;
    public int alignFlags;
    public int gridSize;
    public char keyChar;
    public char keyCharAlt;
    public int pageIndex;
    public int styleFlags;
    public int anchorState;
    public int savedStyleFlags;
    public boolean locked;
    boolean inRedraw;
    public FileView parentControl;
    public boolean moved;
    public int insertMode;
    public int modifyMode;
    public int deleteMode;

    public ControlBase(ControlBase src) {
        ALIGN_LEFT = 1;
        ALIGN_RIGHT = 2;
        ALIGN_TOP = 4;
        ALIGN_BOTTOM = 8;
        ALIGN_CENTER_H = 16;
        ALIGN_CENTER_V = 32;
        ALIGN_MIDDLE = 64;
        SIZE_WIDTH = 128;
        SIZE_HEIGHT = 256;
        FLAG_512 = 512;
        FLAG_1024 = 1024;
        FLAG_2048 = 2048;
        FLAG_4096 = 4096;
        FLAG_8192 = 8192;
        FLAG_16384 = 16384;
        hostRef = null;
        hostLayout = null;
        hostView = null;
        copyFrom(src);
    }

    public boolean canEditMove() {
        if (!isEnabledBase())
            return false;
        // Stroke flag bits 1 and 4 block edit moves. A margin mode of 0 also blocks them.
        if ((sizeInfo.flags & (1 | 4)) != 0)
            return false;
        return (margin.mode != 0);
    }

    public boolean isSelectable() {
        if ((getStyleFlags() & 0x08) != 0)
            return false;
        // Type codes 79 and 54 are never selectable, and neither is anything with style bit 0x08.
        return getTypeCode() != 79 && getTypeCode() != 54;
    }

    public String getLinkName() { return linkName; }

    public RectBox getBounds() { return getBoundsOrDefault(false); }

    public app.common.Point2 getLayoutRect() { return layoutRect.bottomRight(); }

    public ControlBase(Context2 context) {
        ALIGN_LEFT = 1;
        ALIGN_RIGHT = 2;
        ALIGN_TOP = 4;
        ALIGN_BOTTOM = 8;
        ALIGN_CENTER_H = 16;
        ALIGN_CENTER_V = 32;
        ALIGN_MIDDLE = 64;
        SIZE_WIDTH = 128;
        SIZE_HEIGHT = 256;
        FLAG_512 = 512;
        FLAG_1024 = 1024;
        FLAG_2048 = 2048;
        FLAG_4096 = 4096;
        FLAG_8192 = 8192;
        FLAG_16384 = 16384;
        hostRef = null;
        hostLayout = null;
        hostView = null;
        layoutRect.clear();
        designRect.clear();
        editWnd = (CEditWnd) context;
        alignFlags = 0;
        gridSize = 0;
        keyChar = 0;
        keyCharAlt = 0;
        pageIndex = 0;
        // New controls start with style bits 0x01, 0x02 and 0x04 set, and the saved flags start
        // equal to them.
        styleFlags = 0x01 | 0x02 | 0x04;
        offsetSize = new Point2(0, 0);
        anchorState = 0;
        savedStyleFlags = styleFlags;
        locked = false;
        inRedraw = false;
        hidden = false;
        parentControl = null;
        moved = false;
        pendingOffset = new Point2(0, 0);
        // The insert, modify and delete modes come from the profile, with 0 when no value is
        // stored.
        insertMode = CProfile.GetControlInt("InsertMode", 0);
        modifyMode = CProfile.GetControlInt("ModifyMode", 0);
        deleteMode = CProfile.GetControlInt("DeleteMode", 0);
        enabled = true;
        selectedIndex = -1;
    }

    public void drawTo(CanvasDrawer drawer, RectBox rect) {
        // Border style 5 widens the drawing rect by a width taken from GridView before anything is
        // drawn.
        if ((sizeBorder.lineIndex == 5)) {
            int width = GridView.stepFor(drawer);
            rect.inflate(width, width);
        }
        if (isAlignOn()) {
            if (sizeBorder.lineIndex > 0 && sizeBorder.lineIndex < 5) {
                int gap = sizeBorder.charIndex / 2;
                rect.deflate(gap, gap);
                return;
            }
            if (canEditMove()) {
                drawPadding(drawer);
            }
            sizeInfo.drawClipped(drawer, rect, 31, gridSize);
        } else {
            if (canEditMove()) {
                drawPadding(drawer);
            }
            sizeInfo.draw(drawer, rect, 30);
            if (sizeBorder.lineIndex > 0 && sizeBorder.lineIndex < 5) {
                // The drawer state is saved around the fill so the style mode set for it does not
                // leak into the border drawing.
                drawer.backupState();
                drawer.setStyleMode(8);
                sizeInfo.writeDefault(drawer);
                drawContent(drawer, rect);
                sizeInfo.writeStyle(drawer);
                drawer.restoreStateBackup();
                sizeBorder.drawText(drawer);
                int mode = drawer.setMode(1);
                new LineDrawer(sizeBorder).draw(drawer, rect);
                drawer.setMode(mode);
                sizeBorder.drawPending(drawer);
                int gap = sizeBorder.charIndex / 2;
                rect.deflate(gap, gap);
                return;
            }
        }
        sizeBorder.drawText(drawer);
        sizeInfo.writeDefault(drawer);
        drawContent(drawer, rect);
        sizeInfo.writeStyle(drawer);
        sizeBorder.drawPending(drawer);
        // rect is changed in place. The caller gets back the area inside the border, shrunk by
        // half the border width on each side. For example, a width of 6 deflates by 3.
        int gap = sizeBorder.charIndex / 2;
        rect.deflate(gap, gap);
    }

    public void drawContent(CanvasDrawer drawer, RectBox rect) {
        if (isAlignOn()) {
            app.common.Point2 point = new app.common.Point2(gridSize, gridSize);
            // A grid size of 0, or a stroke that needs rendering in mode 1, uses a fifth of the
            // shorter side as the corner size. For example, a 200x100 rect gives 20.
            if (gridSize == 0 || sizeInfo.needsRender() && sizeInfo.mode == 1) {
                int dim = StringUtil.minInt(rect.width(), rect.height()) / 5;
                point.setX(dim);
                point.setY(dim);
            }
            drawer.drawRoundRectAlpha(rect, point, sizeInfo.hasFlagOne());
        } else {
            drawer.drawRectMaybeAlpha(rect, sizeInfo.hasFlagOne());
        }
    }

    public boolean hasAlign(int align) {
        return onStringEvent(align, null);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean hasChildFlag(int flag) {
        if (!hasParent())
            return false;
        return getParentBase().hasChildFlag(flag);
    }

    public void setBorderStyle(int style) {
        // Style 0 means "leave unchanged". Mask 255 passes all attribute bits.
        if (style == 0)
            return;
        FontAttr attr = new FontAttr();
        readFontAttr(attr);
        if (attr.styleFlags != style) {
            attr.styleFlags = style;
            applyFontAttr(attr, 255);
        }
    }

    public boolean hasDefinedFlag(int flag) {
        if (!hasParent())
            return false;
        return getParentBase().hasDefinedFlag(flag);
    }

    public void draw(CanvasDrawer drawer) {
        drawIfVisible(drawer, null);
    }

    public boolean hitTest(app.common.Point2 point) {
        return hitTest(point, 0);
    }

    /**
     * The old anchor is the design rect's bottom-right and the target is the current layout rect's
     * bottom-right. Each named child then keeps its gap to this control's edge.
     */
    public void relayoutChildren(boolean deflate) {
        if (optionList.getCount() < 1)
            return;
        RectBox rcPrev = this.designRect;
        app.common.Point2 layOut = getLayoutRect();
        boolean changed = false;
        for (int i = 0; i < optionList.getCount(); i++) {
            String mem = MacroScript.loadDefaultScript(getEditWnd(), optionList.getAt(i));
            ControlBase chd = getEditWnd().FindObj(mem);
            // Names that do not resolve, and a name that resolves to this control, are skipped.
            if (chd == null || equals(chd))
                continue;
            if (chd.resizeBy(rcPrev.bottomRight(), layOut)) {
                changed = true;
            }
        }
        // The window is resized only once, by the outer call, and only when at least one child
        // actually moved.
        if (changed)
            if (deflate)
                getEditWnd().ResizeWindow();
    }

    public void setKeyChar(int chr) {
        this.keyChar = (char) chr;
    }

    public boolean setStyleFlags(int flags) {
        // Returns false when nothing changed. A linked control never keeps 0x400/0x800, because
        // resolveLink sets them.
        if (this.styleFlags == flags)
            return false;
        this.styleFlags = flags;
        if (!StringUtil.isEmptyString(linkName))
            this.styleFlags &= ~0xc00;
        return true;
    }

    public RectBox getBoundsOrDefault(boolean useFallback) {
        RectBox rc = getRectCopy();
        if (useFallback && designRect.width() != 0 && designRect.height() != 0) {
            rc = new RectBox(designRect);
        }
        // Types 75 and 78 are shifted by the margin position. When the design rect is used, that
        // shift is applied to a copy of it.
        if (getTypeCode() == 75 || getTypeCode() == 78) {
            rc.offset(margin.position);
        }
        return rc;
    }

    public String getDisplayText(String key) {
        return TextUtils2.emptyString();
    }

    public void drawIfVisible(CanvasDrawer drawer, RectBox rect) {
        RectBox bound = getBoundsFor(drawer);
        if (!isVisibleDefault())
            return;
        drawTo(drawer, bound);
        // Only the low four align bits trigger the extra lines. isAlignOn, by contrast, needs
        // alignFlags to be exactly 16.
        if ((alignFlags & (ALIGN_LEFT | ALIGN_RIGHT | ALIGN_TOP | ALIGN_BOTTOM)) != 0)
            drawBorders(drawer, bound);
    }

    public boolean isFlagSet(int flag) {
        if (!hasParent())
            return false;
        return getParentBase().isFlagSet(flag);
    }

    public void refreshAfterChange(boolean param) {
        invalidateOwner();
    }

    public boolean hasChildProp(String name) {
        ControlBase child = getParentBase();
        if (child == null)
            return false;
        return child.hasChildProp(name);
    }

    public void setObjectName(String name) {
        queryText = name;
    }

    public boolean showChildProp(String name) {
        return acceptsStrBool(name, true);
    }

    public void replaceInText(String oldName, String newName) {
        StringBuffer text = new StringBuffer(getQueryText());
        // The object name is rewritten first, then the display text. Each is written back only if
        // a replacement happened.
        if (MacroScript.replaceText(text, oldName, newName))
            setObjectName(text.toString());
        text = new StringBuffer(getDisplayText());
        if (MacroScript.replaceText(text, oldName, newName))
            replaceAll(null, text.toString());
    }

    public RectBox getBoundsFor(CanvasDrawer drawer) {
        RectBox rect = getRectCopy();
        GridView.drawImage(drawer, rect);
        return rect;
    }

    public void invalidateRect(RectBox rect) {
        RectBox target;

        // A caller's rect is copied so it is not changed. With null, the area includes the margin
        // and border padding. An empty area is skipped.
        if (rect != null) {
            target = new RectBox(rect);
        } else {
            target = getDrawRect();
        }
        if (target.empty())
            return;
        editWnd.Invalidate(target);
    }

    public boolean beginEdit(int param) {
        // This guard makes the method run once: inRedraw is never cleared here. A second call
        // returns false.
        if (inRedraw)
            return false;
        inRedraw = true;
        if (sizeInfo.hasFlagOne() && !sizeInfo.needsRender()) {
            // A zero colour is replaced by the mid-grey 0x7f7f7f, but only when the stroke has
            // flag one and does not need rendering.
            if (sizeInfo.primaryColor == 0L)
                sizeInfo.primaryColor = 0x7f7f7fL;
        }
        // 0x8000 marks that beginEdit ran. restoreState tests it before reapplying the enabled
        // state.
        savedStyleFlags = styleFlags | 0x8000;
        return true;
    }

    public void copyFrom(ControlBase src) {
        // Rects and style objects are copied, not shared. The lock, redraw, parent and
        // pending-offset state are reset rather than copied. caption, savedRect, macroValue and
        // inputHandler are not copied at all.
        this.editWnd = src.editWnd;
        this.layoutRect = new RectBox(src.layoutRect);
        this.designRect = new RectBox(src.designRect);

        this.sizeBorder = new TextPosition(src.sizeBorder);
        this.sizeInfo = new StrokeStyle(src.sizeInfo);

        this.alignFlags = src.alignFlags;
        this.gridSize = src.gridSize;
        this.keyChar = src.keyChar;
        this.keyCharAlt = src.keyCharAlt;
        this.pageIndex = src.pageIndex;
        this.margin = new Transition(src.margin);
        this.queryText = src.queryText;
        this.styleFlags = src.styleFlags;
        this.offsetSize = new Point2(src.offsetSize);
        this.anchorState = src.anchorState;
        this.linkName = src.linkName;

        this.dataSource = src.dataSource;
        this.visibleCondition = src.visibleCondition;
        this.savedStyleFlags = src.savedStyleFlags;
        this.locked = false;
        this.inRedraw = false;
        this.hidden = src.hidden;
        this.tabIndex = src.tabIndex;

        this.parentControl = null;
        this.moved = src.moved;
        this.pendingOffset = new Point2(0, 0);
        this.insertMode = src.insertMode;
        this.modifyMode = src.modifyMode;
        this.deleteMode = src.deleteMode;
        this.enabled = src.enabled;
        this.extraText = src.extraText;

        this.optionList.assignFrom(src.optionList);
        this.stateStore.copyFrom(src.stateStore);
        this.selectedIndex = src.selectedIndex;
    }

    public VData getDataValue(String type) {
        return getProperty(type, -1);
    }

    public void drawChild(CanvasDrawer drawer) {
        ControlBase parent = getParentBase();
        if (parent == null)
            return;
        parent.drawChild(drawer);
    }

    public boolean setChildFlag(int flag) {
        return setChildCheck(flag, false);
    }

    public int getChildIndex(app.common.Point2 point) {
        // A null point skips the hit test. This is how getChildCount reaches the parent's count.
        if (point != null && !hitTest(point))
            return 0;
        ControlBase parent = getParentBase();
        if (parent == null)
            return 0;
        return parent.getChildCount();
    }

    public boolean moveChildTo(int index) {
        if (!hasParent())
            return false;
        ControlBase child = getParentBase();
        RectBox rect = child.getRectCopy();
        if (child.moveChildTo(index)) {
            return onBounds(rect);
        }
        return false;
    }

    public RectBox adjustBounds(RectBox rect) {
        RectBox rc = new RectBox(rect);
        int width = sizeBorder.charIndex;
        // The padding is at least one grid step, even for thin or missing borders.
        int step = GridView.getStep();
        if (width < step)
            width = step;
        rc.inflate(width, width);
        return rc;
    }

    public boolean setBounds(RectBox rect) {
        if (layoutRect.sameAs(rect))
            return false;
        layoutRect = new RectBox(rect);
        if (getEditWnd().GetMode() != 1)
            onStateChanged();
        return true;
    }

    /**
     * ALIGN_LEFT and ALIGN_RIGHT draw the two diagonals, ALIGN_TOP draws a horizontal centre line
     * and ALIGN_BOTTOM a vertical one. The drawing mode is restored afterwards.
     */
    public void drawBorders(CanvasDrawer drawer, RectBox rect) {
        sizeBorder.drawText(drawer);
        int mode = drawer.setMode(1);
        if ((ALIGN_LEFT & this.alignFlags) != 0) {
            new LineDrawer(sizeBorder).drawLine(drawer, new app.common.Point2(rect.getRight(), rect.getTop()),
                    new app.common.Point2(rect.getLeft(), rect.getBottom()));
        }
        if ((ALIGN_RIGHT & this.alignFlags) != 0) {
            new LineDrawer(sizeBorder).drawLine(drawer, new app.common.Point2(rect.getLeft(), rect.getTop()),
                    new app.common.Point2(rect.getRight(), rect.getBottom()));
        }
        if ((ALIGN_TOP & this.alignFlags) != 0) {
            int center = (rect.getTop() + rect.getBottom()) / 2;
            new LineDrawer(sizeBorder).drawLine(drawer, new app.common.Point2(rect.getLeft(), center),
                    new app.common.Point2(rect.getRight(), center));
        }
        if ((ALIGN_BOTTOM & this.alignFlags) != 0) {
            int centerX = (rect.getLeft() + rect.getRight()) / 2;
            new LineDrawer(sizeBorder).drawLine(drawer, new app.common.Point2(centerX, rect.getTop()),
                    new app.common.Point2(centerX, rect.getBottom()));
        }
        drawer.setMode(mode);
        sizeBorder.drawPending(drawer);
    }

    public boolean restoreState(int id) {
        // hidden doubles as a one-shot guard. Once set, later calls return false until clearHidden
        // runs.
        if (isHidden())
            return false;
        hidden = true;
        Placement page = stateStore.findById(id);
        // An unknown id falls back to the entry with id 0. If neither exists, nothing is restored,
        // but the call still returns true.
        if (page == null)
            page = stateStore.findById(0);
        if (page != null) {
            // The selected state is read before styleFlags is overwritten, so the earlier
            // visibility is the one reapplied.
            boolean selected = isSelectedState();
            styleFlags = page.top;
            if ((savedStyleFlags & 0x8000) != 0) {
                setEnabledFlag(null, selected);
            }
            designRect = new RectBox(page.position, page.size);
            setBorderStyle(page.order);
            // Position and size are applied separately, and only when they differ from the current
            // layout rect.
            Point2 point = new Point2(page.position.getX() - layoutRect.getLeft(), page.position.getY() - layoutRect.getTop());
            if (!point.equalsPosition(new Point2(0, 0)))
                moveOffset(point);
            if (!page.size.equalsPosition(layoutRect.size()))
                moveBy(page.size);
        }
        return true;
    }

    public boolean setChildStringFlag(String name, int value) {
        return acceptsBool(name, (value != 0));
    }

    public void drawPadding(CanvasDrawer drawer) {
        Point2 offset = margin.begin(drawer, sizeBorder.charIndex);
        if (offset.posX == 0 && offset.posY == 0)
            return;
        RectBox rc = getBoundsFor(drawer);
        rc.offset(margin.position);
        rc.offset(offset);
        drawContent(drawer, rc);
        margin.end(drawer);
    }

    public boolean setVisibleByName(String name, boolean visible) {
        if (!hasParent())
            return false;
        ControlBase child = getParentBase();
        RectBox rect = child.getRectCopy();
        if (child.setVisibleByName(name, visible)) {
            return onBounds(rect);
        }
        return false;
    }

    public boolean setFlagChecked(int code, boolean flag) {
        return onFlagEvent(code, flag, null);
    }

    public boolean setChildCheck(int id, boolean checked) {
        if (!hasParent())
            return false;
        return getParentBase().setChildCheck(id, checked);
    }

    public boolean setEnabledFlag(String name, boolean enabled) {
        // true clears bit 8 and false sets it. isSelectedState and isSelectable both read this
        // bit.
        styleFlags = enabled ? (styleFlags & ~8) : (styleFlags | 8);
        applyVisibility(enabled);
        // Type 81 skips the repaint.
        if (getTypeCode() != 81) {
            invalidateOwner();
        }
        return true;
    }

    public boolean hitTestChild(app.common.Point2 point, int mode) {
        ControlBase parent = getParentBase();
        if (parent == null)
            return false;
        return parent.hitTestChild(point, mode);
    }

    public void readFrom(BinaryReader reader) {
        // The leading mask tells which fields follow in the stream.
        int mask = reader.readInt();
        if ((mask & 1) != 0) {
            CIO.Serialize(reader, layoutRect);
        }
        // savedRect snapshots the loaded rect even when mask bit 1 is clear, in which case it
        // copies the current rect.
        savedRect = new RectBox(layoutRect);
        ObjectDef def = hostRef;
        // Border and stroke fall back to the host definition's defaults only when a hostRef is
        // set.
        if (def != null) {
            if ((mask & 2) != 0) {
                sizeBorder.readFromArray(reader, def.columnList);
            }
            if ((mask & 4) != 0) {
                sizeInfo.readFrom(reader, hostRef.rowList);
            }
        } else {
            if ((mask & 2) != 0) {
                sizeBorder.readFrom(reader);
            }
            if ((mask & 4) != 0) {
                sizeInfo.readFromRegistry(reader);
            }
        }
        if ((mask & 8) != 0) {
            margin.readFrom(reader);
        }
        if ((mask & 0x10) != 0) {
            alignFlags = reader.readInt();
        }
        if ((mask & 0x80) != 0) {
            queryText = CIO.Encode(reader);
        }
        if ((mask & 0x20) != 0) {
            styleFlags = reader.readInt();
        }
        if ((mask & 0x40) != 0) {
            gridSize = reader.readInt();
        }
        if ((mask & 0x400) != 0) {
            linkName = CIO.Encode(reader);
        }
        if ((mask & 0x100) != 0) {
            dataSource = CIO.Encode(reader);
        }
        if ((mask & 0x1000) != 0) {
            visibleCondition = CIO.Encode(reader);
        }
        if ((mask & 0x4000) != 0) {
            extraText = CIO.Encode(reader);
        }
        if ((mask & 0x200) != 0) {
            keyChar = reader.readChar();
        }
        if ((mask & 0x800) != 0) {
            keyCharAlt = reader.readChar();
        }
        if ((mask & 0x2000) != 0) {
            anchorState = reader.readInt();
        }
        new CIO(reader);
        stateStore.readFrom(reader);
        // Without a link, a size bit combined with its keep-edge bit is rewritten as the matching
        // position-scaling bit: 0x50 becomes 0x10|0x400 and 0xa0 becomes 0x20|0x800. Linked
        // controls lose 0x400/0x800 because resolveLink derives those bits.
        if (StringUtil.isEmptyString(linkName)) {
            if ((styleFlags & 0x50) == 0x50) {
                styleFlags = styleFlags & ~0x40 | 0x400;
            }
            if ((styleFlags & 0xa0) == 0xa0) {
                styleFlags = styleFlags & ~0x80 | 0x800;
            }
        } else {
            styleFlags = styleFlags & ~0xc00;
        }
        // The normalised flags become the saved baseline that beginEdit and restoreState work
        // from.
        savedStyleFlags = styleFlags;
    }

    public void readFrom(BinaryReader reader, ObjectDef def) {
        // Same layout as readFrom(BinaryReader), but the defaults always come from def. def must
        // not be null.
        int mask = reader.readInt();
        if ((mask & 1) != 0) {
            CIO.Serialize(reader, layoutRect);
        }
        savedRect = new RectBox(layoutRect);
        if ((mask & 2) != 0) {
            sizeBorder.readFromArray(reader, def.columnList);
        }
        if ((mask & 4) != 0) {
            sizeInfo.readFrom(reader, def.rowList);
        }
        if ((mask & 8) != 0) {
            margin.readFrom(reader);
        }
        if ((mask & 0x10) != 0) {
            alignFlags = reader.readInt();
        }
        if ((mask & 0x80) != 0) {
            queryText = CIO.Encode(reader);
        }
        if ((mask & 0x20) != 0) {
            styleFlags = reader.readInt();
        }
        if ((mask & 0x40) != 0) {
            gridSize = reader.readInt();
        }
        if ((mask & 0x400) != 0) {
            linkName = CIO.Encode(reader);
        }
        if ((mask & 0x100) != 0) {
            dataSource = CIO.Encode(reader);
        }
        if ((mask & 0x1000) != 0) {
            visibleCondition = CIO.Encode(reader);
        }
        if ((mask & 0x4000) != 0) {
            extraText = CIO.Encode(reader);
        }
        if ((mask & 0x200) != 0) {
            keyChar = reader.readChar();
        }
        if ((mask & 0x800) != 0) {
            keyCharAlt = reader.readChar();
        }
        if ((mask & 0x2000) != 0) {
            anchorState = reader.readInt();
        }
        new CIO(reader);
        stateStore.readFrom(reader);
        if (StringUtil.isEmptyString(linkName)) {
            if ((styleFlags & 0x50) == 0x50) {
                styleFlags = styleFlags & ~0x40 | 0x400;
            }
            if ((styleFlags & 0xa0) == 0xa0) {
                styleFlags = styleFlags & ~0x80 | 0x800;
            }
        } else {
            styleFlags = styleFlags & ~0xc00;
        }
        savedStyleFlags = styleFlags;
    }

    public void readFontAttr(FontAttr attr) {
        if (!hasParent())
            return;
        getParentBase().readFontAttr(attr);
    }

    public boolean setProperty(String name, VData value) {
        // null names are rejected. A non-null name must not be empty, because charAt(0) is read
        // without a length check.
        if (name == null || name.charAt(0) != '@') {
            return false;
        }
        int pixel;
        switch (MacroScript.propertyCode(name.substring(1))) {
            case 0x101:
                getEditWnd().SetShow(getQueryText(), value.getM_int());
                return true;
            case 0x102:
                getEditWnd().SetEnable(getQueryText(), value.getM_int());
                return true;
            case 0x103:
                // Script values are in logical units and are converted to device pixels. -1 is
                // passed for the axis that is not being set.
                pixel = GridView.toDevicePixels(value.getM_int());
                getEditWnd().SetPos(getQueryText(), pixel, -1);
                return true;
            case 0x104:
                pixel = GridView.toDevicePixels(value.getM_int());
                getEditWnd().SetPos(getQueryText(), -1, pixel);
                return true;
            case 0x105:
                pixel = GridView.toDevicePixels(value.getM_int());
                getEditWnd().SetSize(getQueryText(), pixel, -1);
                return true;
            case 0x106:
                pixel = GridView.toDevicePixels(value.getM_int());
                getEditWnd().SetSize(getQueryText(), -1, pixel);
                return true;
            case 0x10d:
                return true;
            case 0x10e:
                getEditWnd().SetSelectChildren(getQueryText(), value.getM_int());
                return true;
            case 0x10f:
                getEditWnd().SetSelectParent(getQueryText(), value.getM_int());
                return true;
            case 0x114:
                return true;
            case 0x11d:
                enabled = value.getM_b();
                return true;
            case 0x121:
                insertMode = value.getM_int();
                return true;
            case 0x122:
                modifyMode = value.getM_int();
                return true;
            case 0x13d:
                deleteMode = value.getM_int();
                return true;
            // 0x1c8/0x1c9 set the right or bottom edge by moving the left or top edge. For
            // example, a right of 300 px on a 100 px wide control sets left to 200.
            // getPropertyInto reports the same edges.
            case 0x1c8:
                pixel = GridView.toDevicePixels(value.getM_int());
                pixel -= getLayoutWidth();
                getEditWnd().SetPos(getQueryText(), pixel, -1);
                return true;
            case 0x1c9:
                pixel = GridView.toDevicePixels(value.getM_int());
                pixel -= getLayoutHeight();
                getEditWnd().SetPos(getQueryText(), -1, pixel);
                return true;
            case 0x1d0:
                macroValue = value.getM_int();
                return true;
            case 0x1d6:
                extraText = value.getM_str();
                return true;
        }
        return false;
    }

    public void moveBy(Point2 diff) {
        // diff is the target size. An unchanged size returns before any repaint.
        if (getSizeValue().equalsPosition(diff)) {
            return;
        }
        // Type codes 20 and 37 scale around the top-left corner instead of having their right and
        // bottom edges set directly.
        if (getTypeCode() != 20 && getTypeCode() != 37) {
            layoutRect.setRight(layoutRect.getLeft() + diff.posX);
            layoutRect.setBottom(layoutRect.getTop() + diff.posY);
            moveWindow();
        } else {
            Point2 oldSize = getSizeValue();
            double scaleX = (double) diff.posX / oldSize.posX;
            double scaleY = (double) diff.posY / oldSize.posY;
            scaleTo(layoutRect.topLeft(), scaleX, scaleY);
        }
        onStateChanged();
        invalidateOwner();
    }

    public VData getProperty(String key, int id) {
        VData result = new VData();
        if (key != null && key.length() > 0 && key.charAt(0) == '@') {
            getPropertyInto(key, result);
        }
        return result;
    }

    public boolean replaceAll(String find, String replace) {
        return onStringFlag(find, replace, true);
    }

    public VData getDefaultValue(int index, QualifiedRange range) {
        return VData.Empty();
    }

    public Point2 getDefaultSize(int flag) {
        int step = GridView.getStep();
        // The width is five grid steps plus ceilHalf of the border width. The height is one grid
        // step.
        int width = step * 5 + TwipConverter.ceilHalf(sizeBorder.charIndex);
        return new Point2(width, step);
    }

    public boolean getPropertyInto(String key, VData value) {
        value.toEmpty();
        if (key == null || key.charAt(0) != '@')
            return false;
        int pixel;
        switch (MacroScript.propertyCode(key.substring(1))) {
            case 0x101:
                value.operatorSet(isSelectedState());
                return true;
            case 0x102:
                value.operatorSet(canClose());
                return true;
            case 0x103:
                pixel = getRectCopy().getLeft();
                value.operatorSet(GridView.toLogicalPixels(pixel));
                return true;
            case 0x104:
                pixel = getRectCopy().getTop();
                value.operatorSet(GridView.toLogicalPixels(pixel));
                return true;
            case 0x105:
                pixel = getRectCopy().width();
                value.operatorSet(GridView.toLogicalPixels(pixel));
                return true;
            case 0x106:
                pixel = getRectCopy().height();
                value.operatorSet(GridView.toLogicalPixels(pixel));
                return true;
            case 0x107:
                value.operatorSet(getEditWnd().GetRecordCount(getQueryText(), false, false));
                return true;
            case 0x108:
                value.operatorSet(getEditWnd().GetRecordCount(getQueryText(), true, false));
                return true;
            case 0x109:
                value.operatorSet(getEditWnd().GetSelectCount(getQueryText(), false));
                return true;
            case 0x10a:
                value.operatorSet(getEditWnd().GetRecordCount(getQueryText(), false, true));
                return true;
            case 0x10b:
                value.operatorSet(getEditWnd().GetRecordCount(getQueryText(), true, true));
                return true;
            case 0x10c:
                value.operatorSet(getEditWnd().GetSelectCount(getQueryText(), true));
                return true;
            case 0x10d:
                return true;
            case 0x10e:
                value.operatorSet(getEditWnd().IsSelectChildren(getQueryText()));
                return true;
            case 0x10f:
                value.operatorSet(getEditWnd().IsSelectParent(getQueryText()));
                return true;
            case 0x114:
                return true;
            case 0x11d:
                value.operatorSet(enabled);
                return true;
            case 0x121:
                value.operatorSet(insertMode);
                return true;
            case 0x122:
                value.operatorSet(modifyMode);
                return true;
            case 0x13d:
                value.operatorSet(deleteMode);
                return true;
            case 0x16d:
                value.operatorSet(getEditWnd().GetQuerySql(getQueryText()));
                return true;
            case 0x1c8:
                pixel = getRectCopy().getRight();
                value.operatorSet(GridView.toLogicalPixels(pixel));
                return true;
            case 0x1c9:
                pixel = getRectCopy().getBottom();
                value.operatorSet(GridView.toLogicalPixels(pixel));
                return true;
            case 0x1d0:
                value.operatorSet(macroValue);
                return true;
            case 0x1d6:
                value.operatorSet(extraText);
                return true;
        }
        return false;
    }

    public int[] getRelation(int r1, int r2, int r3) {
        ControlBase parent = getParentBase();
        if (parent != null) {
            return parent.getRelation(0, 0, 0);
        }
        return new int[]{0, 0, 0};
    }

    // Bits 0x10/0x20 resize width/height, 0x40/0x80 keep the distance to the
    // right/bottom edge, 0x400/0x800 scale the position when the parent grows.
    public void onParentResize(Point2 oldSize, Point2 newSize) {
        if (designRect.width() == 0 && designRect.height() == 0) {
            initRect();
        }
        // 0xcf0 covers 0x10, 0x20, 0x40, 0x80, 0x400 and 0x800. With none of them set, the control
        // keeps its place and size when the parent resizes.
        if ((styleFlags & 0xcf0) == 0) {
            return;
        }
        // Both values start from the design rect, so any axis that no flag touches is pulled back
        // to its design position and size. For example, with a design left of 40 and a current
        // left of 55, offset.posX is -15.
        Point2 offset = new Point2(designRect.getLeft() - layoutRect.getLeft(), designRect.getTop() - layoutRect.getTop());
        Point2 size = new Point2(designRect.width(), designRect.height());
        int flags = styleFlags;
        if ((flags & 0x10) != 0) {
            boolean proportional;
            // A linked control takes its proportional rule from the chain of linkName targets. It
            // is proportional if any control reached in the chain has 0x400 set.
            if (!StringUtil.isEmptyString(linkName)) {
                proportional = false;
                // visited starts with this control, and every hop is checked against it, so a
                // cycle of links ends the walk instead of looping forever.
                CObArray visited = new CObArray();
                visited.add(this);
                ControlBase other = getEditWnd().FindObj(linkName, null, true);
                while (other != null && TextHelper.indexOf(visited, other) < 0) {
                    if ((other.styleFlags & 0x400) != 0) {
                        proportional = true;
                        break;
                    }
                    if (StringUtil.isEmptyString(other.linkName)) {
                        break;
                    }
                    visited.add(other);
                    other = getEditWnd().FindObj(other.linkName, null, true);
                }
            } else {
                proportional = (styleFlags & 0x400) != 0;
            }
            // Width and position only scale when the parent grows. For example, an old width of
            // 400 and a new width of 600 give a ratio of 1.5, so a design left of 20 becomes 30
            // and a width of 100 becomes 150.
            double ratio = proportional ? (double) newSize.posX / oldSize.posX : 1.0;
            if (ratio > 1.0) {
                offset.posX = (int) (designRect.getLeft() * ratio) - layoutRect.getLeft();
                size.posX = (int) (size.posX * ratio);
            } else if ((size.posX += newSize.posX - oldSize.posX) < designRect.width()) {
                size.posX = designRect.width();
            }
        } else if ((flags & 0x400) != 0) {
            double ratio = (double) newSize.posX / oldSize.posX;
            if (ratio > 1.0) {
                offset.posX = (int) (designRect.getLeft() * ratio) - layoutRect.getLeft();
            }
        } else if ((flags & 0x40) != 0) {
            // This keeps the design distance to the parent's right edge. For example, with an old
            // width of 400 and a design left of 300 the gap is 100, so a new width of 500 puts the
            // left edge at 400. The position never moves left of the design left.
            int x = newSize.posX - (oldSize.posX - designRect.getLeft());
            if (x < designRect.getLeft()) {
                x = designRect.getLeft();
            }
            offset.posX = x - layoutRect.getLeft();
        }
        int flagsY = styleFlags;
        if ((flagsY & 0x20) != 0) {
            double ratio;
            // For height, only the directly linked control's 0x800 bit decides proportional
            // scaling. The chain is not walked here, and a link that does not resolve means no
            // scaling.
            if (!StringUtil.isEmptyString(linkName)) {
                ControlBase other = getEditWnd().FindObj(linkName, null, true);
                if (other == null || (other.styleFlags & 0x800) == 0) {
                    ratio = 1.0;
                } else {
                    ratio = (double) newSize.posY / oldSize.posY;
                }
            } else if ((styleFlags & 0x800) == 0) {
                ratio = 1.0;
            } else {
                ratio = (double) newSize.posY / oldSize.posY;
            }
            if (ratio > 1.0) {
                offset.posY = (int) (designRect.getTop() * ratio) - layoutRect.getTop();
                size.posY = (int) (size.posY * ratio);
            } else if ((size.posY += newSize.posY - oldSize.posY) < designRect.height()) {
                size.posY = designRect.height();
            }
        } else if ((flagsY & 0x800) != 0) {
            double ratio = (double) newSize.posY / oldSize.posY;
            if (ratio > 1.0) {
                offset.posY = (int) (designRect.getTop() * ratio) - layoutRect.getTop();
            }
        } else if ((flagsY & 0x80) != 0) {
            // Vertical counterpart of the right-edge rule: the design gap to the parent's bottom
            // is kept, clamped so the top never rises above the design top.
            int y = newSize.posY - (oldSize.posY - designRect.getTop());
            offset.posY = (y < designRect.getTop() ? designRect.getTop() : y) - layoutRect.getTop();
        }
        // Offset and size are snapped before they are compared, so changes smaller than one grid
        // step do not cause a move or a resize.
        GridView.snapPointToGrid(offset);
        GridView.snapPointToGrid(size);
        if (offset.posX != 0 || offset.posY != 0) {
            moveOffset(offset);
        }
        // moveBy takes the new absolute size, not a delta. onLayout runs only when the size
        // actually changed, not for pure moves.
        if (!getSizeValue().equalsPosition(size)) {
            moveBy(size);
            onLayout();
        }
    }

    public void moveOffset(Point2 offset) {
        if (offset.posX == 0 && offset.posY == 0)
            return;
        // The offset is also applied to the parent chain, not only to this control.
        layoutRect.offset(offset);
        ControlBase parent = getParentBase();
        if (parent != null) {
            parent.moveOffset(offset);
        }
        moveWindow();
        onStateChanged();
    }

    public void applyVisibility(boolean visible) {
        AcsbSelector.SetShow(this, visible);
    }

    public boolean hitTest(app.common.Point2 point, int mode) {
        return hitTest(point, mode, 0);
    }

    public boolean hitTest(app.common.Point2 point, int mode, int flags) {
        RectBox rect = getRectCopy();
        // A one-unit tolerance on each side. A non-zero mode only hits for type 75.
        rect.inflate(1, 1);
        if (mode == 0) {
            return rect.containsPoint(point);
        }
        if (getTypeCode() != 75) {
            return false;
        }
        return rect.containsPoint(point);
    }

    public boolean scaleTo(app.common.Point2 origin, double scaleX, double scaleY) {
        // Returns false when the factors are identity or the scaled rect rounds to the same rect.
        // The window only moves when something changed.
        if (scaleX == 1.0 && scaleY == 1.0) {
            return false;
        }
        RectBox rect = new RectBox(layoutRect);
        GridView.scaleAround(rect, origin, scaleX, scaleY, isScalable());
        if (rect.sameAs(layoutRect)) {
            return false;
        }
        layoutRect = new RectBox(rect);
        moveWindow();
        return true;
    }

    public void serialize(BinaryReader stream) {
        readFrom(stream);
    }

    public void serialize(BinaryReader stream, ObjectDef obj) {
        readFrom(stream, obj);
    }

    public boolean applyFontAttr(FontAttr attr, int mask) {
        if (!hasParent())
            return false;
        ControlBase parent = getParentBase();
        RectBox rect = parent.getRectCopy();
        parent.applyFontAttr(attr, mask);
        return onBounds(rect);
    }

    public boolean setBorder(TextPosition border, int parm) {
        if (!isResizable())
            return false;
        // Only the low three bits of parm select what is copied.
        sizeBorder.copyFlags(border, parm & 7);
        return true;
    }

    public void setStyle(StrokeStyle style, int ofst) {
        if (!isEnabled())
            return;
        // For fill kind 0 the caller's style object is overwritten with mode 0 and sub-mode 16 before
        // it is copied.
        if (getFillKind() == 0) {
            style.mode = 0;
            style.subMode = 16;
        }
        sizeInfo.copyMasked(style, ofst);
    }

    /** The names of the controls laid out with this one (setChildNames). */
    public CStringArray getChildNames() {
        return optionList;
    }

    public void setChildNames(CStringArray list) {
        optionList.assignFrom(list);
        onOptionsChanged();
        relayout();
    }

    public void setWindow(CEditWnd wnd) {
        editWnd = wnd;
    }

    public boolean setPropertyValue(String name, VData value, int index) {
        if (name != null && name.charAt(0) == '@') {
            return setProperty(name, value);
        }
        return false;
    }

    public boolean resizeBy(Point2 anchor, Point2 target) {
        return resizeBy(new app.common.Point2(anchor.posX, anchor.posY), new app.common.Point2(target.posX, target.posY));
    }

    public boolean resizeBy(app.common.Point2 anchor, app.common.Point2 target) {
        // anchorState 0 means not yet measured. A positive value is the gap below the anchor's y,
        // with 1 standing for a zero gap because 0 is taken. A negative value is the negated gap
        // right of the anchor's x, with -1 standing for a zero gap. A control that is neither
        // below nor right of the anchor stays at 0 and is never moved.
        if (this.anchorState == 0) {
            if (designRect.getTop() >= anchor.getY()) {
                if ((this.anchorState = designRect.getTop() - anchor.getY()) == 0) {
                    this.anchorState = 1;
                }
            } else if (designRect.getLeft() >= anchor.getX()
                    && (this.anchorState = anchor.getX() - designRect.getLeft()) == 0) {
                this.anchorState = -1;
            }
        }
        Point2 offset = new Point2(0, 0);
        int state = this.anchorState;
        if (state > 0) {
            int gap = state == 1 ? 0 : state;
            // For example, with an anchor y of 300 and a design top of 340, the state is 40. A
            // target y of 500 then moves the top to 540, keeping the 40 gap.
            offset.posY = target.getY() - layoutRect.getTop() + gap;
        } else if (state < 0) {
            int gap = state == -1 ? 0 : -state;
            offset.posX = target.getX() - layoutRect.getLeft() + gap;
        }
        if (offset.posX == 0 && offset.posY == 0) {
            return false;
        }
        invalidateOwner();
        moveOffset(offset);
        invalidateOwner();
        // Children of this control are moved in turn. false keeps these nested calls from resizing
        // the window.
        relayoutChildren(false);
        return true;
    }

    public String getQueryText() {
        return queryText;
    }

    public void applyColor() {
        int color = getKeyChar();
        // A key char of 0 falls back to the window's colour id.
        ColorTable.swapSlot(color == 0 ? editWnd.GetColorID() : color);
    }

    public RectBox getDrawRect() {
        RectBox rect = getRectCopy();
        margin.apply(rect);
        return adjustBounds(rect);
    }

    public boolean checkCommand() {
        return checkCommand((String) null, 0);
    }

    public int getStyleFlags() {
        return styleFlags;
    }

    public void onCreate() {
    }

    public MacroScript getScript() {
        return null;
    }

    public void onAttach() {
    }

    public MacroScript getEventScript() {
        return null;
    }

    public void refreshView() {
        refreshAfterChange(false);
    }

    public int getModifyMode() {
        return modifyMode;
    }

    public void clearHidden() {
        hidden = false;
    }

    public FileView getParentControl() {
        return parentControl;
    }

    public void onPause() {
    }

    public Point2 getOffsetSize() {
        if (getParentControl() == null)
            return new Point2(0, 0);
        if (getParentControl().peerView == null)
            return new Point2(0, 0);
        return getParentControl().peerView.computePosition();
    }

    public void refreshChildren() {
        ControlBase child = getParentBase();
        if (child == null)
            return;
        child.refreshChildren();
    }

    public Point2 getDisplaySize() {
        // The parent's peer view takes precedence over the host layout. With neither, the result
        // is (0,0).
        if (getParentControl() != null && getParentControl().peerView != null)
            return new Point2(
                    MyBuilderCoreView.toDisplay(getParentControl().getRectCopy().getLeft()),
                    MyBuilderCoreView.toDisplay(getParentControl().getRectCopy().getTop())
            );

        PageView layout = hostLayout;
        if (layout != null)
            return new Point2(
                    MyBuilderCoreView.toDisplay(layout.getModel().getLeft()),
                    MyBuilderCoreView.toDisplay(hostLayout.getModel().getTop())
            );
        return new Point2(0, 0);
    }

    public void onShow() {
    }

    public ViewGroup getHostLayout() {
        if (getParentControl() != null && getParentControl().peerView != null)
            return getParentControl().peerView.getParentView();
        PageView layout = hostLayout;
        if (layout != null)
            return layout;
        // The last fallback is the edit window's own layout.
        return getEditWnd().GetEditWndLayout();
    }

    public boolean checkChanged() {
        return checkChanged(true);
    }

    public int getCornerRadius() {
        int radius = this.gridSize;
        if (radius > 0) {
            return radius;
        }
        // A grid size of 0 or less falls back to a fifth of the shorter side. For example, a
        // 300x120 rect gives 24.
        return StringUtil.minInt(layoutRect.width(), layoutRect.height()) / 5;
    }

    public boolean isFixed() {
        return false;
    }

    public int getItemCount() {
        return getItemCount(false, false);
    }

    public boolean isPinned() {
        return false;
    }

    public RectBox getRectCopy() {
        return TextHelper.normalizeRect(layoutRect);
    }

    public void relayout() {
        relayoutChildren(true);
    }

    public String getBoundsText() {
        RectBox rect = getRectCopy();
        int unit = GridView.toDevicePixels(1);
        // Six values in device-pixel units: left, top, right, bottom, then right and bottom again.
        return String.format("%d,%d,%d,%d,%d,%d", Integer.valueOf(rect.getLeft() / unit), Integer.valueOf(rect.getTop() / unit),
                Integer.valueOf(rect.getRight() / unit), Integer.valueOf(rect.getBottom() / unit), Integer.valueOf(rect.getRight() / unit),
                Integer.valueOf(rect.getBottom() / unit));
    }

    public void resetChildren() {
        if (!hasParent())
            return;
        getParentBase().resetChildren();
    }

    public Point2 getSizeValue() {
        return layoutRect.size();
    }

    public void onStateChanged() {
    }

    public void OnRemoveView() {
    }

    public void OnUpdateView() {
    }

    public String getDisplayText() {
        return getDisplayText((String) null);
    }

    public boolean initRect() {
        // During loading or importing, an existing design rect is kept. Otherwise it is recaptured
        // from the layout rect.
        if (!getEditWnd().IsLoadingOrImporting() || (designRect.width() == 0 && designRect.height() == 0)) {
            designRect = new RectBox(layoutRect);
            // The design rect is kept at least 1x1, so it is never again mistaken for the empty
            // 0x0 "not initialised" state.
            if (designRect.width() < 1) {
                designRect.setRight(designRect.getLeft() + 1);
            }
            if (designRect.height() < 1) {
                designRect.setBottom(designRect.getTop() + 1);
            }
        }
        // Reports whether any resize-related bit is set, using the same 0xcf0 mask as
        // onParentResize.
        return (styleFlags & 0xcf0) != 0;
    }

    public int getChildCount() {
        return getChildIndex((app.common.Point2) null);
    }

    public void resolveLink() {
        if (StringUtil.isEmptyString(linkName)) {
            return;
        }
        // A link that names this control itself is dropped. The comparison ignores case.
        if (StringUtil.compareIgnoreCase(linkName, getQueryText()) == 0) {
            linkName = "";
        }
        if (StringUtil.isEmptyString(linkName)) {
            return;
        }
        if (designRect.width() == 0 && designRect.height() == 0) {
            initRect();
        }
        ControlBase other = getEditWnd().FindObj(this, linkName);
        if (other == null) {
            return;
        }
        // If the linked control has no design rect yet, nothing is computed. The 0x400/0x800 bits
        // and offsetSize stay as they were.
        if (other.designRect.width() == 0 && other.designRect.height() == 0) {
            return;
        }
        int flags = this.styleFlags;
        // 0x400 and 0x800 are always rederived below from the two design rects. flags keeps the
        // incoming value for the 0x40 test.
        this.styleFlags = flags & ~0xc00;
        RectBox rcRef = other.designRect;
        // Keeping the right edge fixed only makes sense while this control overlaps the reference
        // horizontally. If it lies entirely to the right, 0x40 is dropped and the control follows
        // the reference's right edge instead.
        if ((flags & 0x40) != 0 && this.designRect.getLeft() >= rcRef.getRight()) {
            this.styleFlags &= ~0x40;
        }
        int xl, xr;
        if ((this.styleFlags & 0x40) != 0) {
            xl = this.designRect.getRight();
            xr = rcRef.getRight();
        } else if (this.designRect.getLeft() < rcRef.getRight()) {
            xl = this.designRect.getLeft();
            xr = rcRef.getLeft();
        } else {
            this.styleFlags |= 0x400;
            xl = this.designRect.getLeft();
            xr = rcRef.getRight();
        }
        this.offsetSize.posX = xl - xr;
        // Same three cases for y, using 0x80, bottom edges and 0x800.
        if ((this.styleFlags & 0x80) != 0 && this.designRect.getTop() >= rcRef.getBottom()) {
            this.styleFlags &= ~0x80;
        }
        int yt, yb;
        if ((this.styleFlags & 0x80) != 0) {
            yt = this.designRect.getBottom();
            yb = rcRef.getBottom();
        } else if (this.designRect.getTop() < rcRef.getBottom()) {
            yt = this.designRect.getTop();
            yb = rcRef.getTop();
        } else {
            this.styleFlags |= 0x800;
            yt = this.designRect.getTop();
            yb = rcRef.getBottom();
        }
        this.offsetSize.posY = yt - yb;
    }

    public int getCurrentRow() {
        if (!hasParent())
            return 0;
        return getParentBase().getCurrentRow();
    }

    public void onOptionsChanged() {
    }

    public int getZero() {
        return 0;
    }

    public void onResume() {
    }

    public int getTypeCode() {
        return 1;
    }

    public boolean isDirty() {
        return false;
    }

    public int getLayoutWidth() {
        return layoutRect.width();
    }

    public boolean isScrollable() {
        return false;
    }

    public void onLayout() {
    }

    public void onClose() {
    }

    public boolean isResizable() {
        return true;
    }

    public void onRefresh() {
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isEnabledBase() {
        return isEnabled();
    }

    public boolean isContainer() {
        return false;
    }

    public double getNumber(String name, boolean flag) {
        return 0.0;
    }

    public int getItemCount(boolean visible, boolean selected) {
        return 0;
    }

    public void init() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void fillValues(int index, QualifiedRange range, VArray array) {
    }

    public void setRunTable(RunTable table) {
    }

    public void fillList(String name, CStringArray list) {
    }

    public void setSelectQuery(SelectQuery query) {
    }

    public boolean updateRecords(int index, VArray values, CStringArray names, CStringArray fields, boolean flag) {
        return false;
    }

    public boolean onStringEvent(int code, String text) {
        return false;
    }

    public boolean onFlagEvent(int code, boolean flag, String text) {
        return false;
    }

    public boolean onTouchDown(app.common.Point2 point) {
        return false;
    }

    public boolean applyVariables(VariableStore store) {
        return false;
    }

    public boolean isValidValue(String value) {
        return true;
    }

    public boolean queryList(String name, int from, int to, CStringArray list) {
        return false;
    }

    public boolean setValue(String name, long value) {
        return false;
    }

    public boolean setFontAttr(String name, FontAttr attr, int mask, boolean flag) {
        return false;
    }

    public boolean queryColumns(String table, String field, CStringArray names, CStringArray values, boolean flag) {
        return false;
    }

    public boolean onStringFlag(String find, String replace, boolean flag) {
        return false;
    }

    public boolean setTextValue(String text, boolean flag, boolean flag2) {
        return false;
    }

    public boolean onBounds(RectBox rect) {
        return false;
    }

    public boolean onAction(ActionContext context, int code, String text) {
        return false;
    }

    public boolean isTemplate() {
        return false;
    }

    public void linkTo(ControlBase other) {
    }

    public boolean isEditing() {
        return false;
    }

    public boolean checkCommand(String name, int code) {
        return true;
    }

    public boolean setDefaultValue(String name, long value) {
        return false;
    }

    public boolean onActionEnd(ActionContext context, int code, String text) {
        return false;
    }

    public void invalidateOwner() {
        invalidateRect((RectBox) null);
    }

    public int getSelection(boolean flag) {
        return 0;
    }

    public void unlinkFrom(ControlBase other) {
    }

    public boolean isEmpty() {
        return false;
    }

    public boolean onTouchMove(app.common.Point2 point) {
        return false;
    }

    public boolean selectItem(String name, int index) {
        return false;
    }

    public void invalidate() {
        invalidateRect((RectBox) null);
    }

    public boolean isVisibleDefault() {
        return true;
    }

    public boolean onTouchUp(app.common.Point2 point) {
        return false;
    }

    public boolean setText(String text) {
        return false;
    }

    public boolean acceptsBool(String name, boolean flag) {
        return false;
    }

    public boolean setAutoSize(boolean flag) {
        return false;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean onDoubleTap(app.common.Point2 point) {
        return false;
    }

    public boolean setValueText(String text) {
        return false;
    }

    public boolean setIndexValue(String name, int index) {
        return false;
    }

    public boolean acceptsStrBool(String name, boolean flag) {
        return false;
    }

    public boolean setEditable(boolean flag) {
        return false;
    }

    public boolean canClose() {
        return true;
    }

    public void setCaption(String text) {
    }

    public void setModified(boolean flag) {
    }

    public boolean onLongPress(app.common.Point2 point) {
        return false;
    }

    public boolean isInRedraw() {
        return inRedraw;
    }

    public void setSelection(int index) {
    }

    public void setChecked(boolean flag) {
    }

    public boolean isChecked() {
        return false;
    }

    public boolean onClick(app.common.Point2 point) {
        return false;
    }

    public boolean setFormat(String format) {
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setIndex(int index) {
    }

    public boolean hasFocus() {
        return false;
    }

    public boolean setHint(String text) {
        return false;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setImage(String path) {
    }

    public boolean isMultiLine() {
        return false;
    }

    public boolean moveFocus(int step) {
        return false;
    }

    public boolean checkChanged(boolean flag) {
        return false;
    }

    public boolean isAlignOn() {
        // This is an equality test, not a bit test. 16 combined with any other align bit counts as
        // off.
        return alignFlags == 16;
    }

    public void update() {
    }

    public boolean isPageVisible() {
        // Page 0 is always visible. Paging applies only in one-page mode.
        if (pageIndex >= 1 && getEditWnd().IsOnePage() != 0)
            return getEditWnd().IsVisiblePage(pageIndex);
        return true;
    }

    public boolean isPassword() {
        return false;
    }

    public boolean isScalable() {
        return true;
    }

    public void setMaxLength(int length) {
    }

    public void setReadOnly(boolean flag) {
    }

    public boolean isTransparent() {
        return false;
    }

    public void setFocus(boolean flag) {
    }

    public boolean isPrimary() {
        return false;
    }

    public void setBusy(boolean flag) {
    }

    public boolean isAutoSize() {
        return (styleFlags & 0x100) != 0;
    }

    public ControlBase getParentBase() {
        return null;
    }

    public void setDefault(boolean flag) {
    }

    public boolean hasParent() {
        ControlBase parent = getParentBase();
        if (parent == null)
            return false;
        // A parent counts only when its child count is non-zero.
        return parent.getChildCount() != 0;
    }

    public CStringArray getItems() {
        return null;
    }

    public boolean isUseLocal() {
        return getEditWnd().IsUseLocal();
    }

    public Point2 getContentSize() {
        ControlBase parent = getParentBase();
        if (parent != null) {
            return parent.getContentSize();
        }
        return getSizeValue();
    }

    public boolean isConditionTrue() {
        // An empty condition always counts as true.
        if (StringUtil.isEmptyString(visibleCondition)) {
            return true;
        }
        return VData.MakeData(getEditWnd(), visibleCondition).IsTrue();
    }

    public Context2 getHostWindow() {
        return null;
    }

    public boolean isSelectedState() {
        // Bit 8 makes the control unselected only when it is scalable. Type 81 follows its parent
        // view's open state.
        if ((styleFlags & 8) != 0 && isScalable()) {
            return false;
        }
        if (getTypeCode() == 81) {
            FileView view = parentControl;
            if (view != null) {
                return view.isPeerReady();
            }
        }
        return true;
    }

    public int getKeyChar() {
        return keyChar;
    }

    public void syncAnchor() {
        if (StringUtil.isEmptyString(linkName)) {
            return;
        }
        // An offsetSize of (0,0) counts as "not resolved yet". A link whose real offset is zero is
        // therefore resolved again on every call.
        if (offsetSize.equalsPosition(new Point2(0, 0)))
            resolveLink();
        ControlBase other = getEditWnd().FindObj(this, linkName);
        if (other == null)
            return;
        RectBox rcRef = other.getRectCopy();
        RectBox rcRefBase = other.designRect;
        Point2 point = new Point2(0, 0);

        // When the reference is not in the selected state, the chain is followed to the first
        // linked control that is. This control then moves only on an axis where it lies past the
        // reference's design edge, and it takes that reference's current left or top.
        if (!other.isSelectedState()) {
            CObArray visited = new CObArray();
            visited.add(this);
            visited.add(other);
            while (!StringUtil.isEmptyString(other.linkName)) {
                other = getEditWnd().FindObj(other, other.linkName);
                if (other == null || other.isSelectedState() || TextHelper.indexOf(visited, other) >= 0) {
                    break;
                }
                visited.add(other);
                // rcRef and rcRefBase always describe the last control visited that is not in the
                // selected state. The control that ended the loop does not replace them.
                rcRef = other.getRectCopy();
                rcRefBase = other.designRect;
            }
            if ((this.styleFlags & 0x40) == 0 && this.designRect.getLeft() >= rcRefBase.getRight()) {
                point.posX = rcRef.getLeft() - this.layoutRect.getLeft();
            }
            if ((this.styleFlags & 0x80) == 0 && this.designRect.getTop() >= rcRefBase.getBottom()) {
                point.posY = rcRef.getTop() - this.layoutRect.getTop();
            }
        } else {
            int xl, xr, yt, yb;
            // This mirrors resolveLink: the stored offsetSize is applied to the reference edge
            // chosen by 0x40/0x400 (x) and 0x80/0x800 (y). The difference from this control's
            // matching edge becomes the move.
            if ((this.styleFlags & 0x40) != 0) {
                xl = rcRef.getRight() + this.offsetSize.posX;
                xr = this.layoutRect.getRight();
            } else {
                xl = ((this.styleFlags & 0x400) != 0 ? rcRef.getRight() : rcRef.getLeft()) + this.offsetSize.posX;
                xr = this.layoutRect.getLeft();
            }
            point.posX = xl - xr;
            if ((this.styleFlags & 0x80) != 0) {
                yt = rcRef.getBottom() + this.offsetSize.posY;
                yb = this.layoutRect.getBottom();
            } else {
                yt = ((this.styleFlags & 0x800) != 0 ? rcRef.getBottom() : rcRef.getTop()) + this.offsetSize.posY;
                yb = this.layoutRect.getTop();
            }
            point.posY = yt - yb;
        }
        if (point.posX != 0 || point.posY != 0) {
            // The owner is invalidated both before and after the move, so the old area and the new
            // area are both repainted.
            invalidateOwner();
            moveOffset(point);
            invalidateOwner();
        }
    }

    public SelectQuery getDrawBase() {
        return null;
    }

    public void moveWindow() {
        Context2 wnd = getHostWindow();
        if (wnd != null && wnd.GetSafeHwnd() != 0L) {
            RectBox rect = getRectCopy();
            new GridView(getEditWnd());
            // The host window's rect is one unit larger to the right and bottom than the layout
            // rect.
            rect.growRight(1);
            rect.growBottom(1);
            wnd.MoveWindow(rect);
        }
    }

    public int getAlignment() {
        return 0;
    }

    public boolean bringToFront() {
        if (!hasParent())
            return false;
        ControlBase parent = getParentBase();
        RectBox rect = parent.getRectCopy();
        if (parent.bringToFront()) {
            return onBounds(rect);
        }
        return false;
    }

    public String getExtraText() {
        return extraText;
    }

    public boolean resetEditable() {
        return setEditable(false);
    }

    public CEditWnd getEditWnd() {
        return editWnd;
    }

    public void onFocus() {
    }

    public GlyphCache getChildStyle() {
        if (!hasParent())
            return null;
        return getParentBase().getChildStyle();
    }

    public void onBlur() {
    }

    public int getFillKind() {
        return 2;
    }

    public void onSelect() {
    }

    public int getLayoutHeight() {
        return layoutRect.height();
    }

    public boolean isModal() {
        return false;
    }

    // ---- hooks the control types override; the base control takes no part ----

    /** A key the window passes on; false when the control does not handle it. */
    public boolean handleKey(int key) {
        return false;
    }

    /** A command code passed on from a frame; false when not handled. */
    public boolean handleCommand(int code) {
        return false;
    }

    /** Runs the control's own action; false when it has none. */
    public boolean executeAction() {
        return false;
    }

    /** Whether the current entry may be deleted, a new one inserted, the entry modified. */
    public boolean canDelete() {
        return false;
    }

    public boolean canInsert() {
        return false;
    }

    public boolean canModify() {
        return false;
    }

    /** Deletes the current entry; false when the control has none. */
    public boolean deleteCurrent() {
        return false;
    }

    /** Sets the text colour of a named part; false when the control has no such part. */
    public boolean setTextColor(String name, long color) {
        return false;
    }

    /** Passes a state code down to child controls; the base control has none. */
    public boolean propagate(int state) {
        return true;
    }

    /** The control is attached to its edit window. */
    public boolean isTrue() {
        return editWnd != null;
    }

    /** Whether the control may stay in the form once placed. */
    public boolean isTouchBase() {
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void notifyInit() {
    }

    // ---- text input: the text editor control (TextEditor) overrides these; a frame passes them
    // on to its child ----

    /** A typed character; true when the text changed. */
    public boolean inputChar(int ch) {
        return false;
    }

    /** Inserts text at the caret (flag: as typed input); true when the text changed. */
    public boolean handleChar(String text, boolean flag) {
        return false;
    }

    public boolean moveCaretCommand(int command, boolean extend) {
        return false;
    }

    public boolean moveToPoint(app.common.Point2 point, int mode) {
        return false;
    }

    public void backspace() {
    }

    public boolean deleteForward() {
        return false;
    }

    public void resetCaret() {
    }

    public int getSelectedStyle() {
        return 0;
    }

    public boolean applyAttribute(int style) {
        return false;
    }

    public boolean replaceText(String text) {
        return false;
    }

    public boolean initText() {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    public void drawSelection(CanvasDrawer drawer) {
    }

    /** Links the control to the frame that holds it; the base control keeps no such link. */
    public void setParent(ControlBase parent) {
    }

    public void onDestroy() {
    }

    /** Adds the names of the control's items that match pattern; the base control has none. */
    public void findControls(String pattern, CStringArray names) {
    }

    /** Makes row the current row; the base control has no rows. */
    public void selectRow(int row, boolean notify) {
    }

    // ---- notifications from the window; the base control has nothing to act on ----

    public void onLoaded() {
    }

    public void onRemoved() {
    }

    public void onUpdate() {
    }

    public void onChangeObj() {
    }

    public void OnResized() {
    }

    public void onResize(boolean editing) {
    }

    public void onTimer(int id) {
    }

    public void prepareInput() {
    }

    public void killFocus() {
    }

    public void clearFocus() {
    }

    public void resetView() {
    }

    public void resetRunObject() {
    }

    /** Enter pressed; true when the control consumes it. */
    public boolean handleEnter(boolean down) {
        return false;
    }

    public void release() {
    }

    public void saveState() {
    }

    public void setFilter(String filter) {
    }

    // ---- hooks of the control types (GridControl, MenuPanel, FileView, PagedListView, PivotView,
    // ContainerFrame, CalendarWidget override them); the base control has no cells, rows, query,
    // imported views or pages, so it takes no part ----

    /** Whether the item name may be edited; the base control has no items: its own state. */
    public boolean isEnabledFor(String name) {
        return isEnabled();
    }

    /** Clears the value of the named item; false when the control holds none. */
    public boolean clearValue(String name) {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public boolean selectCellAt(app.common.Point2 point) {
        return false;
    }

    public boolean startEditAt(app.common.Point2 point) {
        return false;
    }

    public boolean finishEdit(app.common.Point2 point) {
        return false;
    }

    public boolean moveRowUp(boolean move) {
        return false;
    }

    public boolean moveRowDown(boolean move) {
        return false;
    }

    public boolean applyFilter(String text) {
        return false;
    }

    public boolean setAlignment(String name, int align) {
        return false;
    }

    public boolean setBackground(String name, long color) {
        return false;
    }

    /** Marks a named part highlighted; false when the control has no such part. */
    public boolean setHighlight(String name) {
        return false;
    }

    public boolean setBorderColor(String name, int color) {
        return false;
    }

    public boolean setPrecision(String name, int precision) {
        return false;
    }

    public boolean setBorder(String name, int width) {
        return false;
    }

    /** The table the control reads; the base control reads none. */
    public String getTableName() {
        return "";
    }

    public boolean reload() {
        return false;
    }

    public void rebuild(boolean all) {
    }

    public boolean onItemClickOrOpen(int index) {
        return false;
    }

    /** Refreshes the named part (null: the whole control) with the window's refresh flag; the base repaints. */
    public boolean resetPaging(String name, int flags) {
        refreshView();
        return false;
    }

    public void setActive(boolean active) {
    }

    /** Adds the control's conditions to the query; the base control adds none. */
    public boolean fillQuery(RunTable table) {
        return false;
    }

    public void setHostFlag(boolean value) {
    }

    public void onDetach() {
    }

    public void setFileName(String fileName) {
    }

    /** Builds the accessibility view just set as hostView (AcsbSelector sets it, then calls this). */
    public void bindHostView() {
        if (hostView instanceof AcsbView) {
            ((AcsbView) hostView).build();
        }
    }

    /** Whether the control's rows are grouped (GridControl); the base control has no rows. */
    public boolean isGrouped() {
        return false;
    }

    /** The value of a named field; the base control answers from its own values (GridView: the item's). */
    public VData getFieldValue(String name) {
        return getDataValue(name);
    }

    /** The rows of the control's query (getDrawBase) that count (filtered: the filtered rows); 0 without a query. */
    public int countSelected(boolean filtered) {
        SelectQuery query = getDrawBase();
        return query == null ? 0 : query.countRows(filtered);
    }

    /** The sum of a column over the query's rows (SelectQuery.sumSelected); 0 without a query. */
    public double sumSelected(String column, boolean filtered) {
        SelectQuery query = getDrawBase();
        return query == null ? 0.0 : query.sumSelected(column, filtered);
    }

    /** The id of the database the control reads: its query's (getDrawBase), else the window's. */
    public int getDbId() {
        SelectQuery query = getDrawBase();
        if (query != null)
            return query.getType();
        return getEditWnd() != null ? getEditWnd().GetDBID() : 0;
    }

    /** Puts content inside the control; only frames hold content. */
    public void setContent(ControlBase content) {
    }

    // ---- hooks of the tree (TreeView), tab (TabView), SQL (SqlControl) and text (TextElement)
    // controls; the base control has no nodes, pages, query or linked text, so it takes no part ----

    /** Opens the current node's sub-list; the base control has no nodes. */
    public boolean collapseSelected() {
        return false;
    }

    /** Whether the control takes the text; the base control takes none. */
    public boolean canHandleText(String text) {
        return false;
    }

    /** The kind of the current node; the base control has no nodes. */
    public int getDepth() {
        return 0;
    }

    /** Inserts an entry (child: under the current one); false when the control has none. */
    public boolean insertNode(boolean child) {
        return false;
    }

    /** Fits the control's height to whole rows; the base control has no rows. */
    public boolean scrollToLast(boolean visibleList) {
        return false;
    }

    /** Whether selecting an entry selects its descendants; the base control has no entries. */
    public void setDescendantSelect(boolean descendant) {
    }

    /** Whether selecting an entry updates its parent's selection; the base control has no entries. */
    public void setOnlyWhere(boolean onlyWhere) {
    }

    /** Makes the control the window's current object at its current row; false without rows. */
    public boolean activateRow(int index) {
        return false;
    }

    /** Selects the named entry (empty: the current one's parent); false when the control has none. */
    public boolean selectByPath(String path) {
        return false;
    }

    /** Whether the current entry may be edited now; false when the control has none. */
    public boolean startEditing(boolean shiftKey) {
        return false;
    }

    /** Applies a run command code; the base control has nothing to change and lets it go on. */
    public boolean applyCommand(int command) {
        return true;
    }

    /** Applies a selection query ("action [descendant] [where] conditions"); the base control has no entries. */
    public void applyQuery(String expr) {
    }

    /** Sets the text of the entry a path names; the base control has no entries. */
    public void setProperty(String pathExpr, String value) {
    }

    /** Moves to the first row for key 36; false when the control has no rows. */
    public boolean goToFirst(int key, boolean moveOnly) {
        return false;
    }

    /** Sets the colour of a named entry; false when the control has none. */
    public boolean setNodeData(String nodeId, long color) {
        return false;
    }

    /** Sets the shown-by-default flag of a named entry; false when the control has none. */
    public boolean setNodeFlagged(String nodeName, boolean flag) {
        return false;
    }

    /** The name the control posts as its form id; the base control posts none. */
    public String getFormName() {
        return "";
    }

    /** Reloads the control's content; the base control has none. */
    public boolean refresh() {
        return false;
    }

    /** The control's view is being removed; the base control has no view of its own. */
    public void onRemove() {
    }

    /** Clears the control's entries; the base control has none. */
    public void reset() {
    }

    /** Moves to the next row; false when the control has no rows. */
    public boolean selectNextRow() {
        return false;
    }

    /** The index of the current selection; the base control has none. */
    public int getSelectionIndex() {
        return 0;
    }

    /** Passes the current entry's pending edit to the window; false when there is none. */
    public boolean hasPendingEdit() {
        return false;
    }

    /** Lays out the control's content again; false when nothing changed (the base control has none). */
    public boolean updateLayout() {
        return false;
    }

    /** Refreshes the control's current state after a change; the base control keeps none. */
    public void refreshLayout() {
    }

    /** Whether the control holds entries; the base control holds none. */
    public boolean hasNodes() {
        return false;
    }

    /** Expands or collapses all entries; the base control has none. */
    public void setAllExpanded(boolean expanded) {
    }

    /** Whether selecting an entry selects its descendants; the base control has no entries. */
    public boolean isDescendantSelect() {
        return false;
    }

    /** Whether selecting an entry updates its parent's selection; the base control has no entries. */
    public boolean isOnlyWhere() {
        return false;
    }

    /** Inserts an entry after the current one; false when the control has none. */
    public boolean insertAfter() {
        return false;
    }

    /** Repaints the control while it is attached to its window; the base control draws no entries. */
    public void refreshIfActive() {
    }

    /** Takes the display settings stored with the control's entries; the base control has none. */
    public void loadProperties() {
    }

    /** Whether a touch at the point lands on a part the control handles; the base control has none. */
    public boolean onEvent(app.common.Point2 pos) {
        return false;
    }

    /** A touch at the point; true when the control consumes it. */
    public boolean onTouch(app.common.Point2 pos) {
        return false;
    }

    /** Sets the text of a named part; false when the control has no such part. */
    public boolean setText(String name, String value) {
        return false;
    }

    /** Marks the control's layout for recomputing; the base control keeps none. */
    public void markLayoutDirty() {
    }

    /** Updates the texts of the control's items; the base control has none. */
    public void refreshItems() {
    }

    /** Whether the control is animating; the base control never is. */
    public boolean isAnimated() {
        return false;
    }

    /** The control's content changed; the base control has nothing to act on. */
    public void onChanged() {
    }

    /** Refreshes the control's table from its result set; false when the control has none. */
    public boolean refreshTable(String text) {
        return false;
    }

    /** Runs a command on the control's result set; false when the control has none. */
    public boolean execute(String command) {
        return false;
    }

    /** Reloads the control's content (mode as given); false when the control has none. */
    public boolean reload(int mode) {
        return false;
    }

    /** Makes row the current row of the control's result set; the base control has none. */
    public void setRowIndex(int row) {
    }

    /** The control's command id (SqlControl: the run type its query is made with); the base control has none. */
    public int getCommandId() {
        return 0;
    }

    /** Whether the control's text wraps; the base control's does not. */
    public boolean isWrapping() {
        return false;
    }

    /** Updates the controls linked to this one; false when the control links none. */
    public boolean updateChildren(String name, boolean flag) {
        return false;
    }

    /** Sets the SQL of the named part of the control (window SetSql); false when the control has no such part. */
    public boolean setSql(String item, String sql) {
        return false;
    }

    /** Set while a panel is shown or hidden, so its resize steps see one final state. */
    public boolean layoutPending = false;

    /** Holds or releases the control's layout while it is shown or hidden. */
    public void setLayoutPending(boolean pending) {
        this.layoutPending = pending;
    }

    /** Sets the SQL of the named property, to run now (active) or later; false when the control has none. */
    public boolean setSqlProperty(String name, String sql, boolean active) {
        return false;
    }

    /** Enables or disables the named items; false when the control has no items. */
    public boolean setCellsEnabled(String names, boolean enabled, boolean flag) {
        return false;
    }

    /** Adds a record to the control's data; false when the control holds none. */
    public boolean addRecord() {
        return false;
    }

    /** Points a copied control from the original's name to its new name; the base control refers to neither. */
    public void initCopy(String oldName, String newName) {
    }

    /** The flags the window last set on the control (a new copy gets 8, then 1). */
    public int copyFlags = 0;

    /** Sets the window's flags for the control. */
    public void setFlags(int flags) {
        this.copyFlags = flags;
    }

    /** The SQL of the named part; "" when the control has none. */
    public String getSql(String item) {
        return "";
    }

    /** Reads the control's data from XML text; false when the control takes none. */
    public boolean importData(String xml) {
        return false;
    }

    /** Set while the control's anchor is synced; cleared on every control after the sync. */
    public boolean anchored = false;

    /** Sets or clears the anchored flag. */
    public void setAnchored(boolean anchored) {
        this.anchored = anchored;
    }

    /** Sets the control's edit mode; the base control has none. */
    public void setMode(int mode) {
    }

    /** Shows the control's entry for an insert; the base control has none. */
    public void showChild() {
    }

    /** The screen direction changed; the base control keeps its layout. */
    public void setDirection(int mode) {
    }

    /** Runs the control as a form in mode 0 view, 1 modify or 2 add; false when it is no form. */
    public boolean runCommand(int mode) {
        return false;
    }

    /** Saves the control's data (window SaveData); false when the control has none to save. */
    public boolean isSizeable() {
        return false;
    }

    /** Searches the control for text; false when it has nothing to search. */
    public boolean searchText(String text) {
        return false;
    }

    /** Redraws the control's title; the base control has none. */
    public void updateTitle() {
    }

    /** Writes the control's values back to its data; the base control has none. */
    public void syncData() {
    }

    /** Updates the current record from the control; false when the control holds none. */
    public boolean updateRecord() {
        return false;
    }

    /** The arguments the script gave the control (SETARGUMENTS). */
    public CStringArray arguments = new CStringArray();

    /** Shows the control (RUNFORM; mode is the command's argument). */
    public void show(int mode) {
        applyVisibility(true);
    }

    public void setArguments(CStringArray args) {
        arguments.assignFrom(args);
    }

    /** Starts the control's content; the base control has none (FileView shows its panel). */
    public void start() {
    }

    /** Sets the control up after it was read into the window (1: imported); the base control has nothing to set up. */
    public void create(int mode) {
    }

    /** Whether a drag may drop at point (mode as given); the base control takes no drop. */
    public boolean canDropAt(app.common.Point2 point, int mode) {
        return false;
    }
}
