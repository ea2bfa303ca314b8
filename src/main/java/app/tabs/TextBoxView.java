/*
 * Makes a grid cell that holds editable text: the cell owns a ContainerFrame whose parent-base
 * TextEditor stores, lays out and paints the text, and most methods here forward to that frame.
 * Calls that depend on the frame first check hasValidFrame and do nothing, or return false, when
 * it is missing or not ready. Typing, deleting and inserting go through prepareEdit and the frame,
 * then updateAutoHeight resizes the grid row for auto-size cells. On touch or activation, a
 * MultiLineEditor may be created and shown when the text needs more room than the cell has.
 * Committing compares the value with the grid's last value and fires the script events.
 */
package app.tabs;

import android.os.SystemClock;

import app.grid.ContainerFrame;
import app.grid.ControlBase;
import app.common.GridView;
import app.grid.ShapeUtil;
import app.grid.TextEditor;
import app.grid.TextLine;
import app.names.TextUtils2;
import app.query.FontAttr;
import app.query.FontRegistry;
import app.query.GlyphCache;
import app.query.MacroScript;
import app.query.RichRun;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.ui.MultiLineEditor;
import com.calralix.core.jcore.util.PriorityAsyncTask;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.VData;
import app.layout.RectBox;
import app.geom.Point2;
import app.draw.CanvasDrawer;
import drawing.Region;
import drawing.ShapePath;

import java.util.Hashtable;

public class TextBoxView  extends Cell {
    public int keyboardMode=-1;
    public boolean enabledFlag = true;
    public Hashtable blockedKeys;
    /**
     * Baseline text for isTextChanged and recordUndo, recorded by beginUpdate and by setText on
     * auto-size cells.
     */
    private String lastText;
    /**
     * Empty means no explicit bounds; when not empty it replaces the normal content and layout
     * bounds.
     */
    private RectBox explicitBounds;
    public FontAttr fontAttr;
    public int defaultFlags;
    int defaultSize;
    public int maxLines;
    /**
     * Starts at -1 and is set by the '@' property whose keyword id is 295.
     */
    public int pendingValue;
    /**
     * Set by onTouchMove while the touch is inside the cell; while it is true, activate returns 0
     * at once.
     */
    protected boolean skipPaint;
    app.common.Point2 dipPoint;
    public MultiLineEditor editor;
    public ContainerFrame frame;
    /**
     * Deferred text: paint applies it once with the default font, style and size, then clears it.
     */
    String pendingText;
    /** The binding (':' or '@' name) the frame text gave the item. */
    String binding = "";
    /**
     * Not null while a delayed show is pending, so activate starts at most one at a time.
     */
    RefreshTask refreshTask;

    // shows the edit window shortly after activation
    class RefreshTask extends PriorityAsyncTask<String, Void, Void> {
        /**
         * The cell to show the editor for; refreshWindow reads the outer editor field, which
         * activate sets before starting the task.
         */
        TextBoxView owner;
        public RefreshTask(TextBoxView tb) { owner = tb; }
        protected Void pause(String... params) {
            // Waits 100 ms; doInBackground calls this, and onPostExecute then shows the editor.
            SystemClock.sleep(100);
            return null;
        }

        protected void refreshWindow(Void dummy) {
            // The editor may already have been dropped by onTouchMove, so it is shown only if
            // still present; clearing refreshTask lets a later activate schedule again.
            if(editor!=null) editor.show(owner);
            refreshTask = null;
        }
        @Override
        protected Void doInBackground(String... params) {
            return pause(params);
        }
        @Override
        protected void onPostExecute(Void dummy) {
            refreshWindow(dummy);
        }
    }
    /**
     * Defaults: flags 129, text size 25, no line limit, and style bit 32 added.
     */
    public TextBoxView() {
        blockedKeys = new Hashtable();
        lastText = "";
        pendingValue = -1;
        skipPaint = false;
        dipPoint = new app.common.Point2();
        editor =null;
        frame =null;
        explicitBounds = new RectBox();
        explicitBounds.clear();
        fontAttr = new FontAttr();
        defaultFlags = 129;
        defaultSize = 25;
        maxLines = 0;
        addStyle(32);
    }

    /**
     * Copies text, font, style defaults, pending text and line limit; the frame is copied into a
     * new ContainerFrame with its border set to this cell. Editor, explicit bounds, blocked keys
     * and binding are not copied and start empty.
     */
    public TextBoxView(TextBoxView cp)
    {
        super(cp);
        blockedKeys = new Hashtable();
        lastText = "";
        pendingValue = -1;
        skipPaint = false;
        dipPoint = new app.common.Point2();
        editor =null;
        frame =null;
        explicitBounds = new RectBox();
        fontAttr = new FontAttr();
        if(cp.frame!=null)
        {
            frame = new ContainerFrame(cp.frame);
            frame.setBorder(this);
        }
        explicitBounds.clear();
        lastText = cp.lastText;
        fontAttr.mergeFrom(cp.fontAttr);
        defaultFlags = cp.defaultFlags;
        defaultSize = cp.defaultSize;
        pendingText = cp.pendingText;
        maxLines  = cp.maxLines ;
        addStyle(32);
    }

    /**
     * Returns 0x42 when the trimmed text starts with "ent" ignoring case, otherwise -1. For
     * example " Enter " gives "Ent", lowercased "ent", so 0x42; "en" is shorter than four
     * characters, so it is compared whole and gives -1.
     */
    static int entityCode(String s)
    {
        int l = s.trim().length();
        String chk = s.trim();
        String beg = (l>3)?chk.substring(0,3):chk;
        beg=beg.toLowerCase();
        if(beg.equals("ent")) return 0x42;
        return -1;
    }

    @Override
    public void copyFormatFrom(Cell other) {
        if(other==null) return;
        super.copyFormatFrom(other);
        // Only the base format is copied when there is no ready frame.
        if(!hasValidFrame()) return;
        FontAttr fa = new FontAttr();
        other.readFont(fa);
        // Mask 255 applies every font attribute read from the other cell; the frame bounds are
        // then re-synced.
        frame.applyFontAttr(fa,255);
        frame.applyAttribute(other.getTextStyle());
        updateFrameBounds();
    }

    @Override
    public RectBox getContentBounds(boolean growOnly) {
        RectBox mb = new RectBox();
        // Explicit bounds: copied, insets added, the four margins applied in pixels, then snapped
        // to the grid.
        if(!explicitBounds.empty())
        {
            mb = new RectBox(explicitBounds);
            mb.add(getInsets());
            mb.moveLeft(toPixels(marginLeft));
            mb.moveTop(toPixels(marginTop));
            mb.growRight(-toPixels(marginRight));
            mb.growBottom(-toPixels(marginBottom));
            GridView.snapToGrid(mb);
        }
        else
        {
            mb = super.getContentBounds(growOnly);
        }
        return mb;
    }

    @Override
    public boolean isAutoSize()
    {
        // In form mode a cell auto-sizes only in preview or when read-only; otherwise the cell's
        // auto-height setting decides.
        if(getGrid().isFormMode()) return getGrid().isPreviewMode()||isReadOnly();
        return hasAutoHeight();
    }

    @Override
    public boolean hasValidFrame() {
        if(frame!=null&&frame.isTextReady()) return true;
        return false;
    }

    /**
     * Requires a non-null frame. Flushes layout and moves the caret to the touch point, then opens
     * a MultiLineEditor when the text needs more height. In preview or read-only mode that happens
     * only if the parent editor auto-sizes. Always returns 6.
     */
    public int touchForEdit(app.common.Point2 globPt) {
        flushInput();
        placeCaret(globPt,0);
        TextEditor pParent = (TextEditor)frame.getParentBase();

        if(pParent!=null&&pParent.getTypeCode()==10)
        {
            if(needsMoreWidth())
            {
                if(getGrid().isPreviewMode() || isReadOnly())
                {
                    if(pParent.isAutoSize())
                    {
                        editor = new MultiLineEditor(this);
                        editor.show(this);
                    }
                }
                else
                {
                    editor = new MultiLineEditor(this);
                    editor.show(this);
                }
            }
        }
        super.onTouchDown(globPt);
        return 6;
    }

    @Override
    public boolean canEditInPlace() {
        // Cells that are not live always allow it; live cells go through every check below and
        // finally need a ready frame.
        if(!isLive()) return true;
        if(StringUtil.isEmptyString(getDataField())) return false;
        if(!isEditable()) return false;
        if(isReadOnly()) return false;
        if(isHidden()) return false;
        if(isSizeFixed()) return false;
        if(getCellWidth()<1||getCellHeight()<1) return false;
        if(getGrid().isPreviewMode()) return false;
        // Input state 2 from the grid blocks in-place editing.
        if(getGrid().getInputState(this)==2) return false;

        if(isFocused())
        {
            if(isPinned()) return false;
        }
        return hasValidFrame();
    }

    @Override
    public boolean checkEditAllowed()
    {   if(!isLive()) return true;
        MacroScript pHelper = getScript();
        // A script handler for event 20 can veto the edit by returning false.
        if(pHelper!=null&&!pHelper.runEvent(this,20))
        {
            return false;
        }
        if(!isRequired()) return true;
        if(hasText()) return true;
        // A required cell with no text shows the message and is marked invalid.
        showMessage(5208,5122);
        setValid(false);
        return false;
    }

    @Override
    public boolean setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        enabledFlag = enabled;
        return true;
    }

    @Override
    public void resetContent(int levels)
    {
        clearBinding();
        // Only live cells bound to a data field lose their text; the explicit bounds are cleared
        // in every case.
        if(isLive()&&!StringUtil.isEmptyString(getDataField())) setText("");

        explicitBounds.clear();

        invalidate();
    }

    @Override
    public void readFont(FontAttr fa) {
        if(hasValidFrame()) frame.readFontAttr(fa);
    }

    @Override
    public boolean insertText(String szText,boolean add) {
        // Upper-case wins over lower-case when both style bits are set.
        if(!hasValidFrame()) return false;
        prepareEdit();

        if(isUpperCase())
        {
            szText = szText.toUpperCase();
        }
        else
            if(isLowerCase())
            {
                szText = szText.toLowerCase();
            }
        // The word list gets the already case-converted text.
        if(isWordListEnabled())
        {
            if(!StringUtil.isEmptyString(szText))
            {
                TextHelper.addWord(szText);
            }
        }
        if(StringUtil.isEmptyString(szText)) return false;

        frame.handleChar(szText,add);
        // Only live cells resize their row after input.
        if(isLive()) updateAutoHeight();
        return true;
    }

    @Override
    public void paint(CanvasDrawer brush, RectBox r) {
        TextEditor pbut;
        RectBox mb,mr;

        super.paintSelf(brush);

        if(frame==null) return;

        // Applying the deferred text and style may change bounds, so they are saved and restored
        // to keep the cell in place.
        if(!StringUtil.isEmptyString(pendingText))
        {
            RectBox savedBounds = new RectBox(bounds);
            setText(pendingText);
            setFont(fontAttr,0xff);
            setTextStyle(defaultFlags);
            setTextSize(defaultSize);
            bounds = new RectBox(savedBounds);
            pendingText="";
        }
        mr= new RectBox();
        // Nothing is drawn when the clip rectangle and the paint area do not overlap.
        if(!mr.intersectWith(getClipRect(),r)) return;

        mb = getGrid().getFrameBounds();
        if(getGrid().isFormMode())
        {
            mb.offsetByPoint(new app.common.Point2(0, getGrid().getHeader().height()));
        }
        if(isRowCell())
        {   // only the selected row cell is painted
            if(!getGrid().equals(getView().GetCurObj())||(getView().GetMode()!=2)
                ||(getGrid().getSelectedRow()!=getRow())) return;
        }
        pbut = (TextEditor) frame.getParentBase();
        // Only a parent editor of type code 10 is drawn, clipped to the overlap computed above.
        if(pbut!=null&&pbut.getTypeCode()==10)
        {
            ShapePath pPer = new ShapePath();
            if(pPer.addRectRegion(mr))
            {
                brush.saveState();
                brush.clipPath(pPer);
                // skip painting while the edit window is open
                if(editor==null||editor.editText==null||editor.editText.getParent()==null)
                {
                    if(!paintCustom(brush))
                    {
                        pbut.drawIfVisible(brush,r);
                    }
                }
                brush.restoreSavedState(-1);
            }
            // A second pass follows only for non-rich text in form mode, view mode 4, with focus.
            if(isRichText()||!getGrid().isFormMode()) return;
            if(!(getView().GetMode()==4)) return;
            if(!hasFocus()) return;

            FontAttr fa = new FontAttr();

            frame.readFontAttr(fa);
            long df = normalizeFlags(fa.colorValue);
            long uf = resolveFlags(df);
            // When resolveFlags gives different effect flags, the cell's row of the editor is
            // redrawn with those flags. TextLine.setHighlightFlags is static, so it is reset to -1
            // right after the draw.
            if(df!=uf)
            {
                RectBox cr = getCellRect();
                if(cr.intersectWith(cr,pbut.getBounds()))
                {
                    cr = getCellRect();
                    cr.setLeft(mr.getLeft());
                    cr.setRight(mr.getRight());
                    pPer= new ShapePath();
                    if(pPer.addRectRegion(cr))
                    {
                        brush.saveState();
                        brush.clipPath(pPer);
                        TextLine.setHighlightFlags(uf);
                        pbut.drawIfVisible(brush,r);
                        TextLine.setHighlightFlags(-1L);
                        brush.restoreSavedState(-1);
                    }
                }
            }
        }
    }

    /** The frame's effect flags as read; resolveFlags gives the ones in force. */
    public long normalizeFlags(long flags)
    {
        return flags;
    }

    @Override
    public RectBox getPaddedBounds(boolean design)
    {
        RectBox mb;
        mb= getContentBounds(design);
        mb.subtract(getInsets());
        return mb;
    }

    public void paintFrame(CanvasDrawer brush) {
        if(frame!=null&&getGrid().isCellVisible(this)) frame.draw(brush);
    }

    @Override
    public boolean onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        if(focused&&clearsOnEntry()&&!wasEdited()) setText(null);
        return true;
    }

    @Override
    public void setFontEffects(long dwFlags)
    {
        // The parent editor gets the effects even when the frame is not ready, and again after the
        // font update with mask 8.
        TextEditor pbut = frame!=null?(TextEditor)frame.getParentBase():null;
        if(pbut!=null) pbut.setEffects(dwFlags);
        if(!hasValidFrame()) return;
        super.setFontEffects(dwFlags);
        FontAttr fatt = new FontAttr();
        frame.readFontAttr(fatt);
        fatt.colorValue = dwFlags;
        setFont(fatt,8);
        if(pbut!=null) pbut.setEffects(dwFlags);
        invalidate();
    }

    @Override
    public boolean canAccept(int ch)
    {
        if(!hasValidFrame()) return false;
        if(!frame.canAccept(ch)) return false;
        return true;
    }

    @Override
    public void setText(String szText)
    {
        TextEditor mb;
        RectBox mr;

        // Literal "{+}" becomes CRLF and "{|}" becomes a tab; for example "a{+}b" is stored as
        // "a", CR, LF, "b".
        if(frame==null) return;
        mr= getTextRect();

        String szTemp = TextUtils2.replaceLiteral(szText,"{+}","\r\n");
        szTemp = TextUtils2.replaceLiteral(szTemp,"{|}","\t");

        // Painting is off while the frame text is replaced and back on before caret handling.
        getView().SetPaint(false);

        frame.applyFontAttr(fontAttr,0x1ff);

        // Rich text containing '<' is cleared and rebuilt run by run by insertFormattedText.
        if(isRichText()&&TextUtils2.indexOfChar(szTemp,'<')>=0)
        {
            frame.setText("");
            insertFormattedText(szTemp);
        }
        else frame.setText(szTemp);
        getView().SetPaint(true);

        // The text rectangle read before the change is put back, so new text does not move the
        // frame.
        setTextRect(mr);
        frame.resetCaret();
        getView().ShowCaret();

        if(editor!=null)
        {
            // A visible edit box that does not have focus mirrors the new text with the cursor at
            // the end; a focused one is left alone.
            if(editor.editText!=null&&!editor.editText.isFocused())
            {
                mb = (TextEditor) getFrame().getParentBase();
                String edit = mb.getText();

                editor.editText.setText(edit);
                editor.editText.setSelection(editor.editText.getText().length());
            }
        }
        // lastText is only updated for auto-size cells, which also resize their row.
        if(!isAutoSize()) return;
        lastText = szTemp;
        updateAutoHeight();
    }

    @Override
    public void setBinding(String s) {
        binding = s;
    }

    @Override
    public void syncFrameBounds(boolean relative)
    {
        if(relative&&frame!=null)
        {
            // Skipped during an update and when the frame already has the text rectangle.
            if(isUpdating()) return;
            RectBox textBounds = new RectBox(getTextRect());
            RectBox frameBounds = new RectBox(frame.getBounds());
            if(textBounds.sameAs(frameBounds)) return;
            frame.setBounds(textBounds);
        }
    }

    @Override
    public void setBounds(RectBox r) {
        setBounds(r,true);
    }

    public boolean moveCaret(int direction, int count) {
        if(!hasValidFrame()) return false;
        // Any non-zero direction sends command 10, zero sends 5; count is not used.
        if(frame.handleCommand(direction!=0?10:5))
        {
            onCaretMoved();
            return true;
        }
        return false;
    }

    @Override
    public int onTouchUp(app.common.Point2 point) {
        return super.onTouchUp(point);
    }

    @Override
    public void setExplicitBounds(RectBox r) {
        // With no frame the call is ignored, and the explicit bounds are not stored either.
        if(frame==null) return;
        explicitBounds.copyFrom(r);
        RectBox tr = getTextRect();
        if(!tr.sameAs(frame.getBounds())) frame.setBounds(tr);
    }

    @Override
    public void setSize(int item, int value) {
        // For live auto-size cells, the height grows to the required height when the cell below
        // does not belong to this cell. It is then limited by clampHeight. For example value 40
        // with a required 60 becomes 60, then at most the maxLines limit.
        if(frame!=null&&!isUpdating()&&isLive()&&isAutoSize()) {
            Cell pNext = getGrid().cellAt(getRow() + 1, getColumn());
            if(!equals(getGrid().ownerOf(pNext)))
            {
                Point2 pt = getRequiredSize();
                if(pt.posY>value)
                {
                    value = pt.posY;
                }
            }
            value =clampHeight(value);
        }
        super.setSize(item,value);
    }

    @Override
    public boolean setBounds(RectBox r,boolean aspectLocked)
    {
        // Read-only row cells in a locked grid refuse new bounds.
        if(isRowCell()&&isReadOnly()&&getGrid().isLocked()) return false;

        return super.setBounds(r,aspectLocked);
    }

    @Override
    public boolean setProperty(String szHeadingSpec, VData data) {
        int l;
        TextEditor pText;
        // The first character is skipped, so any one-character prefix before "Height" matches.
        // Requires a non-null frame. When the new height covers the required height in logical
        // pixels, bit 0x100 is cleared on the parent editor.
        if(szHeadingSpec!=null&&szHeadingSpec.substring(1).equalsIgnoreCase("Height"))
        {
            l= data.getM_int();
            if(l>=GridView.toLogicalPixels(computeRequiredHeight()))
            {
                pText = (TextEditor)frame.getParentBase();
                if(pText!=null) pText.styleFlags&=~0x100;
                // turn autosize off
            }
        }
        // The base class always sees the property; only the '@' names below return true.
        super.setProperty(szHeadingSpec,data);
        if(szHeadingSpec!=null&&szHeadingSpec.charAt(0)=='@')
        {
            if(szHeadingSpec.substring(1).equalsIgnoreCase("autoY"))
            {
                if(data.getM_b()) addStyle(512);
                else removeStyle(512);
                return true;
            }
            if(szHeadingSpec.substring(1).equalsIgnoreCase("language"))
            {
                // "@language" and "@keyboard" set the same field.
                keyboardMode =data.getM_int();
                return true;
            }
            if(szHeadingSpec.substring(1).equalsIgnoreCase("block"))
            {
                try {
                    // A failure here is dropped and the property still counts as handled.
                    blockedKeys.put(entityCode(data.getM_str()), "true");
                }
                catch( Exception ex)
                {

                }
                return true;
            }
            if(szHeadingSpec.substring(1).equalsIgnoreCase("keyboard"))
            {
                keyboardMode =data.getM_int();
                return true;
            }
            // Other '@' names are handled only when their keyword id is 295.
            if(MacroScript.keywordId(szHeadingSpec.substring(1))!=295) return false;
            pendingValue = data.getM_int();
            return true;
        }
        return false;
    }

    @Override
    public void updateBounds(RectBox r) {
        // Equal bounds skip the base update.
        if(r.sameAs(bounds)) return;
        super.updateBounds(r);
    }

    @Override
    public boolean getProperty(String szHeadingSpec, VData result) {
        String val;
        int len;
        if (super.getProperty(szHeadingSpec, result)) return true;

        if((szHeadingSpec!=null&&
                szHeadingSpec.charAt(0)=='@'))
        {
            val = szHeadingSpec.substring(1);
            // "@textheight" is answered with computeRequiredWidth in logical pixels.
            if(val.equalsIgnoreCase("textheight"))
            {
                len = computeRequiredWidth();
                result.operatorSet(GridView.toLogicalPixels(len));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean applyBinding(String szButtonName, String s) {
        String szTemp;
        String szText = getBinding();

        // No binding means nothing to apply.
        if(StringUtil.isEmptyString(szText)) return false;

        if(szButtonName!=null&&!StringUtil.isEmptyString(szButtonName))
        {
            // With a name given, it must match the binding ignoring case; the two-character
            // sequence backslash-n in s becomes CRLF.
            if(StringUtil.compareIgnoreCase(szText,szButtonName)!=0) return false;
            szTemp = TextUtils2.replaceLiteral(s,"\\n","\r\n");
        }
        else
        {
            // Without a name, only bindings starting with '@' or ':' are evaluated through
            // MacroScript before being set as text.
            if(szText.charAt(0)!='@'&&
                    szText.charAt(0)!=':') return false;
            StringBuffer lpszResult = new StringBuffer(szText);
            szTemp = TextUtils2.replaceLiteral(MacroScript.evaluate(getView(),lpszResult,true),"\\n","\r\n");
        }
        setText(szTemp);
        return true;
    }

    @Override
    public int[] getTabStops(int nRight, int nWidth, int nPadRight)
    {
        if(frame!=null)
        {
            return frame.getRelation(0,0,0);
        }
        return new int[]{0,0,0};
    }

    @Override
    public void offset(Point2 pt)
    {
        // A zero offset does nothing; otherwise bounds, explicit bounds when set, and the frame
        // move together.
        if(pt.posX==0&&pt.posY==0) return;
        bounds.expand(pt.posX, pt.posY);
        if(!explicitBounds.empty())
        {
            explicitBounds.expand(pt.posX, pt.posY);
        }
        if(frame!=null) frame.moveOffset(pt);
    }

    @Override
    public boolean paintHint(CanvasDrawer pDC, long dwFlags)
    {
        // Drawn only when the base allows it and placeholder text exists; a disabled cell shows it
        // only while focused or required.
        if(!super.paintHint(pDC,dwFlags)) return false;
        String s = getPlaceholderText();
        if(s.isEmpty()) return false;

        if(isDisabled()&&!(isFocused()||isRequired())) return false;

        // The previous drawing mode is restored after the string is drawn; drawing errors are
        // ignored.
        int saveID = pDC.setMode(1);
        pDC.setFont(getStyle().buffer);
        pDC.setColor(10461087L);
        try
        {
            if(frame.getParentBase()!=null)
            {
                TextEditor tb = ((TextEditor)frame.getParentBase());
                tb.drawString(pDC,dwFlags,s);
            }

        }
        catch( Exception ig)
        {

        }
        pDC.setMode(saveID);
        pDC.flush();
        return true;
    }

    @Override
    public int onTouchDown(app.common.Point2 pt) {
        flushInput();
        placeCaret(pt,0);
        // Requires a non-null frame. The editor is created here but not shown; activate or the
        // show methods show it.
        TextEditor txt = (TextEditor)frame.getParentBase();
        if(txt!=null&&txt.getTypeCode()==10&&canEditInPlace()&&!getGrid().isScrolling()
                &&(getGrid().isPreviewMode()||isReadOnly())&&txt.isAutoSize())
        {
            editor = new MultiLineEditor(this);
        }
        // The touch point is kept in density-independent pixels.
        dipPoint.set(MyBuilderCoreView.pxToDip(pt.x),MyBuilderCoreView.pxToDip(pt.y));
        return super.onTouchDown(pt);
    }

    public boolean placeCaret(app.common.Point2 pt, int mode) {
        if(!hasValidFrame()) return false;
        return frame.moveToPoint(pt,mode);
    }

    @Override
    public void readState(BinaryReader op)
    {
        super.readState(op);
        // The base state is read first, then an int whose bit 1 tells whether a frame follows in
        // the stream.
        int b = op.readInt();

        frame =null;

        if((b&1)!=0)
        {
            frame = (ContainerFrame)ShapeUtil.readShape(getView(),op);

            if(frame!=null)
            {
                frame.readFrom(op);
                frame.setBorder(this);

                String txt = frame.getText();
                // Frame text starting with ':' or '@' becomes the cell's binding.
                if(!StringUtil.isEmptyString(txt)&&(txt.charAt(0)==':'||txt.charAt(0)=='@'))
                {
                        setBinding(txt);
                }
            }
        }
        addStyle(32);
    }

    @Override
    public boolean applyFont(FontAttr lpFont, int nMask, boolean bUndoable)
    {
        if(!hasValidFrame()) return false;
        super.applyFont(lpFont,nMask,bUndoable);
        TextEditor pbut = (TextEditor)frame.getParentBase();
        FontAttr fa = new FontAttr();
        // The current font is read before applying the new one, so the font id comparison sees the
        // old id and relayout runs only on a real change.
        frame.readFontAttr(fa);

        if(pbut!=null)
        {
            if(lpFont.fontId!=fa.fontId)
            {
                pbut.relayoutText();
            }
        }
        frame.applyFontAttr(lpFont,nMask);
        if(isLive()) updateAutoHeight();
        return true;
    }

    @Override
    public void attachGrid(app.grid.GridView host) {
        super.attachGrid(host);
        if(frame!=null) frame.setWindow(host.getEditWnd());
    }

    @Override
    public void setEditWindow(CEditWnd wnd) {
        if(frame!=null) frame.setWindow(wnd);
    }

    @Override
    public void setMaxLines(int h){
        maxLines = h;
    }

    @Override
    public boolean hasText() {
        // A cell without a frame counts as having text.
        if(frame==null) return true;
        return frame.hasText();
    }

    @Override
    public boolean isWordListEnabled() {
        return (fontAttr.styleFlags&0x4000)!=0;
    }

    @Override
    public RectBox getLayoutBounds()
    {
        if(isRowCell()&&isReadOnly()&&getGrid().isLocked()) return new RectBox(0,0,0,0);

        // Returns the field itself, so a caller changing the result changes the stored explicit
        // bounds.
        if(!explicitBounds.empty()) return explicitBounds;
        return getBounds();
    }

    @Override
    public boolean setTextStyle(int nFlags) {
        if(!hasValidFrame()) return false;
        super.setTextStyle(nFlags);
        if(!frame.applyAttribute(nFlags)) return false;
        invalidate();
        return true;
    }

    @Override
    public boolean setParagraphStyle(int nID)
    {
        if(!hasValidFrame()) return false;
        super.setParagraphStyle(nID);

        // Keeps bits 0-3 and 6-7 of the current style and takes bits 8-9 and 12-30 from nID. For
        // example style 0xF1 and nID 0x305 give 0xC1 | 0x300 = 0x3C1.
        int kp = frame.getSelectedStyle()& 0xcf;

        if(!frame.applyAttribute((nID&0x7ffff300)|kp)) return false;
        invalidate();
        return true;
    }

    @Override
    public GlyphCache getStyle()
    {
        if(frame!=null) return frame.getChildStyle();
        return null;
    }

    @Override
    public void beginUpdate()
    {
        // Read-only cells keep no baseline. Others record the text for later change and undo
        // checks and stop painting and stroking while the layout refreshes.
        if(isReadOnly()) return;
        lastText = getText();
        setPaintEnabled(false);

        setStroking(false);
        refreshLayout();
    }

    @Override
    public void setShown(boolean shown) {
        clearSelection();
        super.setShown(shown);
    }

    @Override
    public String getText()
    {
        if(frame ==null) return "";
        return frame.getText();
    }

    public int clampHeight(int base) {
            // With maxLines lines and the border (bounds height minus text rectangle height)
            // added. For example 3 lines of 20 plus a border of 20 give 80, so 100 becomes 80 and
            // 50 stays 50. maxLines 0 leaves the value as is.
            if(maxLines>0&& frame !=null) {
                int max = maxLines * frame.getLineHeight();
                if (max>0) {
                    int border = getBounds().height() - getTextRect().height();
                    max += border;
                    if (max < base) base = max;
                }
            }
       return base;
    }

    @Override
    public int getTextStyle() {
        if(!hasValidFrame()) return 0;
        return frame.getSelectedStyle();
    }

    public boolean setTextSize(int nID)
    {
        if(!hasValidFrame()) return false;
        return frame.handleCommand(nID);
    }

    @Override
    public Region getDefaultRegion()
    {
        return GlyphCache.getDefault(FontRegistry.defaultFace(),CProfile.GetFontSize(),0).buffer;
    }

    @Override
    public String getBinding()
    {
        return binding;
    }

    @Override
    public void deleteBack()
    {
        if(!hasValidFrame()) return;
        prepareEdit();
        frame.backspace();
        if(isLive()) updateAutoHeight();
    }

    @Override
    public int getType() {
        return 14;
    }

    @Override
    public void refreshAttributes()
    {
        super.refreshAttributes();
    }

    /**
     * Without a frame the base size is used. With measureHeight false only the frame padding is
     * returned.
     */
    public  Point2 measureContent(boolean measureHeight)
    {
        if(frame!=null)
        {
            Point2 base = frame.getPadding();
            if(!measureHeight) return base;

            base.posX += toPixels(marginLeft);
            base.posX += toPixels(marginRight);
            base.posY += toPixels(marginTop);
            base.posY += toPixels(marginBottom);
            GridView.floorPoint(base);

            // Padding is counted on both sides; insets add only to the height.
            Point2 offset = getPadding();

            base.posX += offset.posX*2;
            base.posY += offset.posY*2;
            RectBox btb = getInsets();
            base.posY += btb.getTop();
            base.posY += btb.getBottom();

            TextEditor pText = (TextEditor)frame.getParentBase();

            // For form or auto-size cells with laid-out text, the height becomes the text height
            // plus the bottom margin, padding and inset when it is smaller. In a fixed, clipped
            // layout where the text is taller than the insets, the base size is used instead.
            if(pText!=null&&(getGrid().isFormMode()||isAutoSize())
                    &&pText.getTextHeight()!=0)
            {
                int div = toPixels(marginBottom)+offset.posY+btb.getBottom();
                if(!getGrid().isFixedLayout())
                {
                    if(base.posY<pText.getTextHeight())
                        base.posY = pText.getTextHeight()+div;
                }
                else if(getGrid().isClipped()&&pText.getTextHeight()>btb.height())
                {
                    return super.getBaseSize();
                }

            }
            return base;
        }
        else return super.getBaseSize();
    }

    @Override
    public void endEdit()
    {
        // The value is committed before the editor closes; with an editor the grid's active cell
        // is cleared as well.
        commitValue();
        if(editor!=null)
        {
            editor.dismiss();
            super.endEdit();
            getGrid().setActiveCell((Cell) null);
        }
        else
        {
            super.endEdit();
        }
        invalidate();
    }

    @Override
    public String getDisplayText() { return getText();}

    @Override
    public boolean initialize()
    {
        super.initialize();

        // The cell's font is taken from the frame before resetContent. Style bit 0x800 schedules a
        // fit after 500 ms.
        updateFrameBounds();
        if(frame!=null)
        {
            frame.readFontAttr(fontAttr);

        }
        resetContent(0);

        if((fontAttr.styleFlags&0x800)!=0)
        {
            getGrid().scheduleFit(this,500,true);
        }

        if(StringUtil.isEmptyString(getDataField()))
        {
            // Unbound cells set their frame text to itself again.
            if(frame!=null) frame.setText(frame.getText());
        }
        return true;
    }

    @Override
    public boolean exposesAttributes()
    {
        return true;
    }

    @Override
    public int activate()
    {
        // Returns 0 while a touch is inside the cell or when there is no ready frame, and 2
        // otherwise.
        if(skipPaint) return 0;
        super.activate();
        if(!hasValidFrame()) return 0;
        // Live cells update the view's current font; other cells send command 5 to the frame.
        if(isLive()) getView().SetCurFont();
        else frame.handleCommand(5);
        TextEditor txt = (TextEditor)frame.getParentBase();
        if(txt!=null&&txt.getTypeCode()==10&&canEditInPlace())
        {
            // Editable cells show the editor about 100 ms later through RefreshTask. In preview or
            // read-only mode it is shown at once, but only for an auto-size parent editor.
            if(!getGrid().isPreviewMode()&&!isReadOnly())
            {
                if(refreshTask==null)
                {
                    editor = new MultiLineEditor(this);
                    (refreshTask = new RefreshTask(this)).execute(new String[]{""});
                }
            }
            else if(txt.isAutoSize())
            {
                (editor = new MultiLineEditor(this)).show(this);
            }
        }
        invalidate();
        return 2;
    }

    @Override
    public void updateHighlight()
    {
        setHighlighted(false);
        clearHighlight();
        if(!isSelectable()) return;
        setHighlighted(getGrid().isHighlighted(this));
        // Row cells, unless the grid is compact, get edge 4 and give the cell above edge 8.
        if(isRowCell())
        {
            if(!getGrid().isCompact()) addHighlightEdge(4);
            super.updateHighlight();
            Cell above = getGrid().getCell(getRow()-1,getColumn());
            if(above!=null&&!getGrid().isCompact()) above.addHighlightEdge(8);
        }
    }

    @Override
    public boolean isRichText()
    {
        return allowsMarkup()&&isLive();
    }

    @Override
    public boolean isTextCell()
    {
        return true;
    }

    @Override
    public void refreshText()
    {
        // After relayout and resize, the grid is marked not dirty and repainted.
        if(frame!=null)
        {
            ((TextEditor)frame.getParentBase()).relayoutText();
            updateAutoHeight();
            getGrid().setDirty(false);
            getGrid().repaint();
        }
    }

    @Override
    public int onTouchMove(app.common.Point2 point)
    {
        int ret=0;
        // Returns 6 when the previous move was inside the cell. skipPaint then follows whether
        // this point is inside, and any editor is dropped when that changes. For example, moving
        // out after moving in returns 6 and clears skipPaint.
        if(skipPaint) ret =6;
        RectBox mr =getBounds();
        boolean sp = mr.containsPoint(point);
        if(skipPaint!=sp)
        {
            skipPaint =sp;
            editor = null;
        }
        return ret;
    }

    public Point2 getRequiredSize()
    {
        return measureContent(true);
    }

    public ContainerFrame getFrame()
    {
        return frame;
    }

    @Override
    public boolean insertLineBreak(boolean bReady)
    {
        // Live cells that are single-line, or not ready, use the base handling.
        if(isLive()&&(!isMultiLine()||!bReady)) return super.insertLineBreak(bReady);
        if(!hasValidFrame()) return false;
        prepareEdit();
        frame.inputChar(13); // return

        if(isLive()) updateAutoHeight();

        getView().ShowCaret();
        // Commands 84 and 104 are posted in this order after the carriage return.
        postCommand(84);
        postCommand(104);
        return true;
    }

    @Override
    public boolean isBound()
    {
        if(StringUtil.isEmptyString(getDataField())) return false;
        return true;
    }

    @Override
    public void resetLayout()
    {
        super.resetLayout();
        explicitBounds.clear();
    }

    public String getPlaceholderText(){
        String txt=hintData.getM_str();
        if(txt.isEmpty()) return "";
        // When the "[*]" marker is reported at position 0, its three characters are removed and
        // the rest trimmed. A leading '?' makes the remainder an expression whose string value is
        // shown; an empty result gives no hint.
        int markerPos = StringUtil.indexOfFrom(txt,"[*]",3);
        if(markerPos==0)
        {   txt =StringUtil.removeRange(txt,0,3);
            txt=TextUtils2.trimDefault(txt);
            if(txt.isEmpty()) return "";
        }
        if(txt.charAt(0)=='?') {
            txt= StringUtil.removeCharAt(txt,0);
            VData v = VData.MakeData(getView(),txt);
            txt = v.getM_str();
            if(txt.isEmpty()) return "";
        }
        txt= TextUtils2.replaceLiteral(txt,"\\n","\r\n");
        return txt;
    }

    /**
     * Requires a frame with a parent editor. Sums padding twice, top and bottom margins, top and
     * bottom insets and the text height. For example 4 twice, margins 2+2, insets 1+1 and text 40
     * give 54.
     */
    public int computeRequiredHeight()
    {
        TextEditor pbut;
        pbut = (TextEditor)frame.getParentBase();
        int h = getPadding().posY*2;
        h+=toPixels(marginTop)+toPixels(marginBottom);
        RectBox btb = getInsets();
        h+=btb.getTop()+btb.getBottom();

        h+=pbut.getTextHeight();
        return h;
    }

    @Override
    public boolean insertCharacter(int ch)
    {
        String key;
        if(!hasValidFrame()) return false;
        prepareEdit();
        // The character goes through a one-character string for case conversion.
        if(isUpperCase()) {
            key = ""+(char)ch;
            key = key.toUpperCase();
            ch = key.charAt(0);
        }
        else
        if(isLowerCase()) {
            key = ""+(char)ch;
            key = key.toLowerCase();
            ch = key.charAt(0);
        }
        frame.inputChar(ch);
        if(isLive()) updateAutoHeight();
        return true;
    }

    @Override
    public void commitValue()
    {
        // Only live cells that can edit in place commit, and only when the value differs from the
        // grid's last value.
        if(!canEditInPlace()) return;
        if(!isLive()) return;
        VData data = getValue();
        if(!data.equals(getGrid().getLastValue()))
        {
            setChanged(false);
            getGrid().setLastValue(data);
            getGrid().notifyChange(this,false);
            // The grid gets the value before script event 6, and afterEvent runs after it; the
            // same order holds for event 7 at a row end, followed by commitRow.
            if(getScript()!=null&&getScript().hasEvent(6))
            {
                getGrid().setCellValue(this,data);
                getScript().fireEvent(this,6,true);
                getGrid().afterEvent(this);
            }
            if(isRowEnd())
            {
                if(getScript()!=null&&getScript().hasEvent(7))
                {
                    getGrid().setCellValue(this,data);
                    getScript().fireEvent(this,7,true);
                    getGrid().afterEvent(this);
                }
                getGrid().commitRow(this);
            }
            getGrid().finishEdit(this);
        }
    }

    /**
     * Adds the same vertical padding, margins and insets as computeRequiredHeight to the layout
     * height. It returns 0 when no layout exists yet.
     */
    public int computeRequiredWidth()
    {
        TextEditor pbut;
        pbut = (TextEditor)frame.getParentBase();
        int w = getPadding().posY*2;
        w+=toPixels(marginTop)+toPixels(marginBottom);
        RectBox btb = getInsets();
        w+=btb.getTop()+btb.getBottom();
        if(pbut.layoutState==null) return 0;
        w+=pbut.layoutState.height;
        return w;
    }

    @Override
    public String getValueText()
    {
        if(frame==null) return "";
        return frame.getText();
    }

    @Override
    public boolean hasExplicitBounds()
    {
        return !explicitBounds.empty();
    }

    public boolean isLowerCase()
    {
        return (fontAttr.styleFlags&0x2000)!=0;
    }

    @Override
    public boolean isTextChanged()
    {
        if(isReadOnly()) return false;
        String s = getText();
        // Compares with the baseline in lastText; read-only cells never report a change.
        return !lastText.equals(s);
    }

    @Override
    public void recordUndo()
    {
        if(isTextChanged()) addUndo(lastText,4);
    }

    /**
     * True when the bounds height is less than the layout height plus padding twice, margins and
     * insets; false before any layout.
     */
    public boolean needsMoreWidth()
    {
        TextEditor pbut;
        pbut = (TextEditor)frame.getParentBase();
        int h = getPadding().posY*2;
        h+=toPixels(marginTop)+toPixels(marginBottom);
        RectBox btb = getInsets();
        h+=btb.getTop()+btb.getBottom();

        if(pbut.layoutState==null) return false;
        if(getBounds().height()<pbut.layoutState.height+h) return true;
        return false;
    }

    @Override
    public String getExportText()
    {
        return getText();
    }

    @Override
    public void reload()
    {
        // The content is reset before the base reload runs.
        resetContent(0);
        super.reload();
    }

    public boolean isUpperCase()
    {
        return (fontAttr.styleFlags&0x1000)!=0;
    }

    @Override
    public boolean acceptsKeys()
    {
        return true;
    }

    @Override
    public void flushInput()
    {
        // Brings the frame layout up to date before touch handling places the caret.
        if(frame!=null) frame.updateLayout();
    }

    public void showEditWindowIfNeeded()
    {
        TextEditor txt;
        txt = (TextEditor)frame.getParentBase();
        if(txt!=null&&txt.getTypeCode()==10&&needsMoreWidth())
        {
            // In preview or read-only mode the editor opens only for an auto-size parent editor;
            // otherwise it opens whenever more room is needed.
            if(getGrid().isPreviewMode()||isReadOnly())
            {
                if(txt.isAutoSize()) editor = new MultiLineEditor(this);
                else return;
            }
            else editor = new MultiLineEditor(this);
            editor.show(this);
        }
    }

    @Override
    public void setOrientation(int ort)
    {
        super.setOrientation(ort);
    }

    public void clearSelection() {
        TextEditor pbut=null;
        if(frame==null) return;
        // Any error, such as a missing parent editor, is ignored.
        try
        {
            pbut = ((TextEditor)frame.getParentBase());
            pbut.clearSelection();
        }
        catch( Exception lpe)
        {
            return;
        }
    }

    public void updateAutoHeight()
    {
        // Only auto-size cells in an existing row are resized.
        if(!isAutoSize()) return;
        MacroBlock row = getGrid().getRow(getRow());
        if(row==null) return;
        Point2 size = getRequiredSize();
        if(isLive())
        {
            // Live cells clamp to maxLines, never go below minHeight, and stop when the cell
            // already has that height. For example a required 90 clamped to 80 with minHeight 30
            // sets the row to 80.
            int h = size.posY = clampHeight(size.posY);
            if(h<minHeight) size.posY = minHeight;
            if(getCellHeight()==size.posY) return;
        }
        row.setItemsLevel(size.posY);
        getGrid().relayout();
    }

    @Override
    public void refreshCaret() {
    }

    public void showEditWindowIfAutoSize()
    {
        TextEditor txt = (TextEditor)frame.getParentBase();
        // The same check as showEditWindowIfNeeded, but limited to preview or read-only mode with
        // an auto-size parent editor.
        if(txt!=null&&txt.getTypeCode()==10&&needsMoreWidth()&&(getGrid().isPreviewMode()||isReadOnly())&&txt.isAutoSize())
        {
            (editor = new MultiLineEditor(this)).show(this);
        }
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    public void insertFormattedText(String html)
    {
        int mode;

        // The view mode is set to 2 for the insertion and restored at the end.
        frame.resetCaret();
        mode = getView().GetMode();
        getView().SetMode(2);

        FontAttr fa = new FontAttr();
        getView().curFont = new FontAttr(fa);

        int ff = getTextStyle();

        final CObArray ca = new CObArray();
        // RichRun.parseHtml splits the markup into runs with their style flags and font.
        RichRun.parseHtml(html, fa,ff,ca);

        RichRun pr;

        for(int i=0; i<ca.getCount(); i++)
        {
            pr=(RichRun)ca.getAt(i);
            // For a run starting with a line feed, only a carriage return is input.
            if(pr.content.charAt(0)=='\n')
            {
                frame.inputChar(13);
            }
            else
            {
                // Style flags and font are only changed when a run differs from the previous one.
                // view.curFont gets a new copy before the run text is inserted.
                if(pr.flags!=ff)
                {
                    frame.applyAttribute(pr.flags);
                    ff = pr.flags;
                }
                if(!pr.style.sameAs(fa))
                {
                    fa.mergeFrom(pr.style);
                    getView().curFont = new FontAttr(fa);
                }
                frame.handleChar(pr.content,false);
            }
        }

        getView().SetMode(mode);
    }

    @Override
    public boolean isResizable()
    {
        return false;
    }

    @Override
    public Point2 getMinimumSize() {
        if(frame!=null) {
            Point2 base = frame.getMinSize();
                // The minimum height is at least 17 grid steps; for example a step of 4 gives 68.
                int h = GridView.getStep()*17;
                if(base.posY<h) base.posY=h;
                return base;
        }
        return super.getMinimumSize();
    }

    @Override
    public void createFrame()
    {
        RectBox mr;
        if(frame!=null)
        {
            frame =null;
        }
        // Builds a shape-70 container holding a shape-10 content, linked both ways.
        frame = (ContainerFrame)ShapeUtil.createShape(getView(),70);
        ControlBase pbev = ShapeUtil.createShape(getView(),10);
        frame.setContent(pbev);
        pbev.setParent(frame);

        frame.setBorder(this);

        // A frame that is not a touch base is dropped, leaving the cell without a frame.
        if(!frame.isTouchBase())
        {
            frame =null;
            return;
        }
        // set up the frame rectangle
        mr = getTextRect();
        frame.setBounds(mr);
    }

    @Override
    public int getOverflowHeight(){
        if(frame ==null) return 0;
        int h;
        // Returns how far the required height exceeds the row height. For example required 90 with
        // row height 60 gives 30; 0 when it fits or there is no frame.
        Point2 ptRequired =getRequiredSize();
        h= getGrid().getRowHeight(this);
        if(h>=ptRequired.posY) return 0;
        return ptRequired.posY -h;
    }

    @Override
    public void updateFrameBounds()
    {
        syncFrameBounds(true);
    }

    /** Clears the key state kept on the item: the End-key flag set when End was sent to it. */
    public void resetKeyState()
    {
        setAtEnd(false);
    }
}
