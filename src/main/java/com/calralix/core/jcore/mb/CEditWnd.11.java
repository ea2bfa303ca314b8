package com.calralix.core.jcore.mb;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewTreeObserver;

import geom.Point2;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.object.CObjList;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;
import com.calralix.ext.app.accessibility.AcsbSelector;
import app.tabs.Cell;
import app.tabs.TreeView;
import app.grid.ControlBase;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.grid.FileView;
import grid.GridView;
import app.grid.PivotView;
import app.query.Rule;
import app.query.MacroScript;
import app.query.ColorTable;
import app.query.StrokeStyle;
import app.query.ObjectDef;
import app.common.DataSink;
import app.common.SizedBase;
import common.ScaleUtil;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.dialog2.MessageUtil;
import app.grid3.PageEvents;
import app.session.AppSession;
import app.view2.WebViewPanel;
import app.layout.RectBox;
import app.layout.CanvasHolder;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import java.util.Vector;

/**
 * Edit window that runs a document. It paints the background gradient, runs the file's setup and
 * routes key, focus, timer and notify events to the page objects. The static queues and the
 * gradient settings are shared by every instance.
 */
public class CEditWnd extends Context2 implements ViewTreeObserver.OnGlobalLayoutListener, RunDefs, RunMacro {
    static int gradationMode;
    static boolean painting;
    public static Vector pendingResizes;
    public static Vector pendingRunFiles;
    public static boolean fileRunDone;
    static CWordArray gradientColors;
    public static Vector pendingFiles;
    public static Vector pendingFileArgs;
    public static Vector pendingItems;
    public int objCount;
    public int paintLockCount;
    public boolean destroyed;
    public PageGroup currentPage;
    public ItemList pageList;
    public CObjList pageObjects = new CObjList();
    public MacroScript eventHandler;
    public int loadCount2;
    public boolean fromMenu;
    public CObArray tempObjects = new CObArray();
    public int runPage;
    public boolean dirty;
    public ObjectDef docInfo = new ObjectDef(this);
    public ObjectDef docStateBackup = new ObjectDef(this);
    public boolean modified;
    public CWordArray timerIds = new CWordArray();
    public MacroScript secondaryHandler;
    public boolean dirty2;
    public static CanvasHolder currentDrawCanvas;
    
    DataSink layoutInfo;
    Vector childList = new Vector();
    ControlBase pendingObj = null;
    
    static {
        CEditWnd.fileRunDone = false;
        CEditWnd.pendingItems = new Vector();
        CEditWnd.painting = false;
        CEditWnd.pendingResizes = new Vector();
        CEditWnd.pendingRunFiles = new Vector();
        CEditWnd.gradientColors = new CWordArray();
        // -1 means the gradient has not been read from the profile yet. OnDrawMemDC replaces it
        // with 2 or 3 on the first paint, so the profile is read once per process.
        CEditWnd.gradationMode = -1;
        CEditWnd.pendingFiles = new Vector();
        CEditWnd.pendingFileArgs = new Vector();
    }
    
    /**
     * Paints the background, either as a gradient in bands or as one solid colour, then draws the
     * page into rcC.
     */
    public void OnDrawMemDC(final CanvasDrawer canvas, final int ox, final int oy, final int nScale) {
        // Load the gradient colors and mode from the profile once
        if (CEditWnd.gradationMode == -1) {
            int i = 0;
            // Reads Color1, Color2, ... until GetColor returns -1, so the keys must be numbered
            // without gaps. A gap ends the list.
            while (true) {
                ++i;
                final int color = (int)CProfile.GetColor(String.format("Color%d", i), "Edit");
                if (color == -1) {
                    break;
                }
                CEditWnd.gradientColors.appendLong((long)color);
            }
            CEditWnd.gradationMode = CProfile.GetInt("Edit", "GradationMode");
            // A nonzero profile value maps to 2 and zero maps to 3. Mode 3 stacks the bands top to
            // bottom; any other mode places them left to right.
            CEditWnd.gradationMode = ((CEditWnd.gradationMode != 0) ? 2 : 3);
        }
        if (!this.IsRunHelp()) {
            this.SetColorID(0);
        }
        this.RealizePalette();
        ScaleUtil.initScale(canvas, 0, 0, nScale);
        final RectBox rc = new RectBox();
        final RectBox rcC = new RectBox(0, 0, MyBuilderCoreView.dipToPx(this.getWidth()), MyBuilderCoreView.dipToPx(this.getHeight()));
        this.GetClientRect(rc);
        canvas.getPoint(ox, oy);
        canvas.setBounds(rc);
        canvas.setBounds(rcC);
        // A gradient needs at least two colours. N colours give N-1 bands.
        if (CEditWnd.gradientColors.getCount() > 1) {
            // Band size uses integer division. For example, a width of 301 with 4 colours gives 3
            // bands of 100, and the last pixel is not covered by a band.
            final int n = rc.width() / (CEditWnd.gradientColors.getCount() - 1);
            final int n2 = rc.height() / (CEditWnd.gradientColors.getCount() - 1);
            // Collapses the rect to zero size on the step axis. Each pass then starts its band
            // where the previous one ended.
            if (CEditWnd.gradationMode == 3) {
                rc.setBottom(rc.getTop());
            }
            else {
                rc.setRight(rc.getLeft());
            }
            for (int i = 1; i < CEditWnd.gradientColors.getCount(); ++i) {
                if (CEditWnd.gradationMode == 3) {
                    rc.setTop(rc.getBottom());
                    rc.growBottom(n2);
                }
                else {
                    rc.setLeft(rc.getRight());
                    rc.growRight(n);
                }
                // Band i blends colour i-1 into colour i.
                StrokeStyle.drawGradientStep(canvas, rc, CEditWnd.gradationMode, 0, CEditWnd.gradientColors.getLong(i - 1), CEditWnd.gradientColors.getLong(i), 30, null, 0);
            }
        }
        else {
            // With zero or one colour, the first colour or else the window's back colour fills the
            // rect. The same value also becomes the content view's background.
            final long lWidth = (CEditWnd.gradientColors.getCount() > 0) ? CEditWnd.gradientColors.getIntAt(0) : ColorTable.resolveColor(this.GetBackColor());
            canvas.fillRectWithState(rc, (CEditWnd.gradientColors.getCount() > 0) ? CEditWnd.gradientColors.getIntAt(0) : ColorTable.resolveColor(this.GetBackColor()));
            this.contentView.setBackgroundColor(com.calralix.core.jcore.util.ColorUtil.cachedHexToColor(lWidth));
        }
        this.DrawPage(canvas, rcC);
    }
    
    /**
     * Always reports the background as handled, because OnDrawMemDC fills it.
     */
    public boolean OnEraseBkgnd(final CanvasDrawer canvas) {
        return true;
    }
    
    /**
     * Runs the document. Edit mode 16 is the mode set further down, so a second call while running
     * returns without reloading.
     */
    public boolean OnFileRun(final int nActivate, final int nMode) {
        this.initDefaults();
        this.fromMenu = (nActivate == 256);
        if (this.GetEditMode() == 16) {
            return true;
        }
        this.GoPageNo(0);
        this.Invalidate();
        // Counted again at 189 after the interface loads. That second count is what objects are
        // truncated back to when runPage > 0.
        this.objCount = this.GetObjList().getCount();
        MacroScript.clearTables();
        AppSession.clearLastData();
        Rule.register(null, "sysEnv");
        this.pageList.resetAll();
        this.eventHandler = MacroScript.loadScript(this, this.docInfo.alias);
        if (CProfile.GetControlInt("RunMasterScript") != 0) {
            this.secondaryHandler = MacroScript.loadScriptNamed(this, this.docStateBackup.alias, "(Master)");
        }
        if (CProfile.GetControlInt("ResetList") != 0) {
            // Clearing drops the sysEnv registration made above, so it is registered again.
            Rule.clearEntries();
            Rule.register(null, "sysEnv");
        }
        this.SetEditMode(16);
        if (nMode != 16) {
            this.dirty2 = true;
        }
        this.SetGlobal();
        if (this.IsInterface()) {
            this.LoadInterface();
        }
        if (!this.IsRunHelp()) {
            this.SetPaint(false);
        }
        // Held until setup ends. While it is held, OnResizeWindow returns early, so resizes fired
        // during layout are ignored.
        this.SetLockResize();
        this.SetupVisiblePage();
        if (this.HasEvent(100)) {
            this.modified = true;
        }
        this.objCount = this.GetObjList().getCount();
        this.loadCount2 = 0;
        // weight is taken as a 1-based page number and loadCount2 as 0-based. For example, weight
        // 3 gives 2, and 0 or less keeps 0. A _RUNONEPAGE_ item set by event 1 overrides this.
        final int nPageNo = this.docInfo.weight;
        if (nPageNo > 0) {
            this.loadCount2 = nPageNo - 1;
        }
        this.RunEvent(1);
        if (this.IsItem("_RUNONEPAGE_")) {
            this.loadCount2 = this.GetItemData("_RUNONEPAGE_").getM_int();
        }
        // Removed even when absent, so the value never carries over to the next run.
        this.RemoveItem("_RUNONEPAGE_");
        if (this.IsOnePage() != 0) {
            if (this.runPage > 0) {
                this.GetObjList().truncate(this.objCount);
            }
            this.SetOnePage();
        }
        else {
            this.SetObjectPageNo();
        }
        this.OnRunPage(0, false);
        this.SetPanelArray();
        this.SetRunObj();
        layoutHelper.ResizeHeight();
        this.refreshLayout();
        PageEvents.dispatchAndClear(this, this.childList);
        this.OnZoom();
        this.RunEvent(39);
        this.Activate();
        this.SetLockResize(false);
        if (this.eventHandler != null && this.IsInterface()) {
            this.eventHandler.runEventBlock(this, 67);
        }
        else if (this.IsRunHelp() && !this.OnRunHelp()) {
            return true;
        }
        if (nMode == 2) {
            this.GetCurObj().setMode(2);
        }
        // After setup, auto-refresh pivot panels of type 52 refresh once.
        for (int i = 0; i < this.GetObjList().getCount(); ++i) {
            if (this.GetObjList().getAt(i) instanceof PivotView) {
                final PivotView panel = (PivotView)this.GetObjList().getAt(i);
                if (panel != null && panel.getType3() == 52 && panel.isAutoRefresh()) {
                    panel.applyRefresh((String)null, 2);
                }
            }
        }
        this.OnUpdateCommandButton();
        this.ResizeWindow();
        // Unlocks OnPaint, which draws only while paintLockCount is 0.
        this.paintLockCount = 0;
        this.SetPaintAllFlag();
        this.Invalidate();
        // Gates the pendingItems queue in OnTimer. Nothing here sets it back to false.
        CEditWnd.fileRunDone = true;
        this.SetTimer(109, 500);
        AcsbSelector.AddFakeView(this.fakeView, this.pageObjects, true);
        return true;
    }
    
    /**
     * s names an object, optionally with a cell or node. DivideItem splits it into item and
     * cellItem. Returns false on empty input, a failed split or an unknown object.
     */
    public boolean OnFocus(final String s) {
        if (s == null || StringUtil.isEmptyString(s)) {
            return false;
        }
        final StringBuffer item = new StringBuffer();
        final StringBuffer cellItem = new StringBuffer();
        if (!this.DivideItem(s, item, cellItem)) {
            return false;
        }
        final ControlBase panel = this.FindObj(item.toString(), "SetFocus");
        if (panel == null) {
            return false;
        }
        final ControlBase curObj = this.GetCurObj();
        if (panel.equals(curObj)) {
            if (this.GetMode() == 4 && curObj.getType3() == 75) {
                ((GridView)curObj).resetFocus();
            }
            if (StringUtil.isEmptyBuffer(cellItem)) {
                return true;
            }
            // If the requested cell is already the grid's last cell (compared case-insensitively),
            // it enters mode 2 on it instead of moving focus.
            if (curObj.getType3() == 75) {
                final GridView view = (GridView)curObj;
                final Cell cyCell = view.getLastCell();
                if (cyCell != null && StringUtil.compareIgnoreCase(cyCell.getValue(), cellItem.toString()) == 0) {
                    this.SetMode(2);
                    cyCell.clearBuffers();
                    return true;
                }
                return view.focusCell(cellItem.toString());
            }
            else {
                if (curObj.getType3() == 78) {
                    return ((TreeView)curObj).selectNodeByName(cellItem.toString());
                }
                return false;
            }
        }
        else {
            // Ends editing on the old grid before focus leaves it.
            if (curObj != null && curObj.getType3() == 75 && this.GetMode() == 2) {
                ((GridView)curObj).stopEditing();
            }
            this.SetCurObj(panel);
            if (panel.getType3() == 78) {
                final TreeView treeView = (TreeView)panel;
                if (!StringUtil.isEmptyBuffer(cellItem)) {
                    treeView.selectNodeByName(cellItem.toString());
                }
                else {
                    treeView.updateCurrent();
                }
                this.SetMode(5);
            }
            else if (panel.getType3() == 75) {
                final GridView view2 = (GridView)panel;
                // A design-mode grid is put through the same row-select and finish-edit sequence
                // OnRunHelp uses.
                if (view2.isDesignMode()) {
                    this.SetMode(0);
                    view2.repaintAll();
                    view2.setState(1);
                    view2.selectRow(view2.getSelectedRowPos(), false);
                    view2.finishEdit(false, true);
                }
                else {
                    view2.setMode(1);
                }
                if (!StringUtil.isEmptyBuffer(cellItem) && !view2.focusCell(cellItem.toString())) {
                    return false;
                }
            }
            return true;
        }
    }
    
    @Override
    public void OnGesture(final String s) {
        this.AddItemData("_GESTURE_", s);
        this.RunEvent(134);
    }
    
    public int OnGetDlgCode() {
        return 135;
    }
    
    public void OnInetError() {
        if (this.destroyed) {
            return;
        }
        if (!this.IsRunning()) {
            return;
        }
        this.RunEvent(106);
    }
    
    public void OnInsert() {
        if (this.IsRunning() && this.GetCurObj() != null) {
            this.GetCurObj().showChild();
        }
    }
    
    /**
     * Ignored while the UI is locked. Modes 2 and 4 send keys to GetCurText(), mode 5 to
     * GetCurObj(), and other modes drop them.
     */
    @Override
    public void OnKeyDown(final int key, final int ch, final int nMod) {
        if (this.IsLockUI()) {
            return;
        }
        if (this.GetCurObj() != null) {
            this.GetCurObj().onDestroy();
        }
        this.Notify(0);
        if (this.GetMode() == 2) {
            final ControlBase target = this.GetCurText();
            if (target == null) {
                return;
            }
            switch (key) {
                case 37:
                case 38:
                case 39:
                case 40:
                case 35:
                case 36: {
                    // The caret is hidden while the key moves it, then shown and the font
                    // refreshed at the new spot.
                    this.HideCaret();
                    target.handleKey(key);
                    this.ShowCaret();
                    this.SetCurFont();
                    break;
                }
                default: {
                    // In mode 2, other keys reach only type 75 targets.
                    if (target.getType3() == 75) {
                        target.handleKey(key);
                        this.ShowCaret();
                        this.SetCurFont();
                        break;
                    }
                    break;
                }
            }
        }
        else {
            if (this.GetMode() == 4) {
                final ControlBase target = this.GetCurText();
                if (target == null) {
                    return;
                }
                // Modes 4 and 5 forward the same fixed key set and ignore the rest.
                switch (key) {
                    case 116:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 112:
                    case 113:
                    case 114: {
                        target.handleKey(key);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            else if (this.GetMode() == 5) {
                final ControlBase target = this.GetCurObj();
                if (target == null) {
                    return;
                }
                switch (key) {
                    case 116:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 112:
                    case 113:
                    case 114: {
                        target.handleKey(key);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    public void OnKeyUp(final int key, final int ch, final int nMod) {
        if (!this.IsRunning()) {
            return;
        }
        final GridView view = (GridView)this.GetCurObj();
        if (view != null && view.getType3() == 75) {
            view.setRowSpan(key);
        }
    }
    
    public void OnModify() {
        if (!this.IsRunning()) {
            return;
        }
        final ControlBase panel = this.GetCurObj();
        if (panel != null) {
            panel.setModified(false);
        }
    }
    
    @Override
    public void OnMove(final int x, final int y) {
        super.OnMove(x, y);
    }
    
    @Override
    public long OnNotifyMessage(final int nId, final long lParam) {
        if (this.destroyed) {
            return 0L;
        }
        if (nId == 5649 && this.IsRunning()) {
            this.RunEvent(95);
        }
        else if (nId == 5641) {
            this.RunEvent(6);
        }
        else if (nId == 5642) {
            this.OnInetError();
        }
        return 0L;
    }
    
    /**
     * Paints only when unlocked and the page state is set. The static painting flag makes a nested
     * call return without drawing.
     */
    public void OnPaint() {
        if (this.layoutInfo == null) {
            this.layoutInfo = new DataSink(CEditWnd.currentDrawCanvas);
        }
        if (this.paintLockCount == 0 && this.pageObjects != null && this.currentPage != null && this.pageList != null) {
            final RectBox rc = new RectBox();
            this.layoutInfo.getBounds(rc);
            if (CEditWnd.painting) {
                return;
            }
            CEditWnd.painting = true;
            final int nPixels = this.GetViewportExt();
            this.GetClientRect(rc);
            this.memCanvas = new SizedBase(this.layoutInfo, rc.width(), rc.height());
            this.OnDrawMemDC(this.memCanvas, 0, 0, nPixels);
            this.memCanvas.flush(1);
            CEditWnd.painting = false;
        }
    }
    
    public void OnRemovePanelView() {
        for (int l = 0; l < this.pageObjects.size(); ++l) {
            final ControlBase obj = (ControlBase)this.pageObjects.elementAt(l);
            if (obj.getType3() == 81 || obj.getType3() == 57 || obj.getType3() == 78) {
                obj.OnRemoveView();
            }
        }
    }
    
    /**
     * When pageOnly is true, objects with pageIndex 0 keep their views.
     */
    public void OnRemoveView(final boolean pageOnly) {
        for (int l = 0; l < this.pageObjects.size(); ++l) {
            final ControlBase obj = (ControlBase)this.pageObjects.elementAt(l);
            if (!pageOnly || obj.pageIndex != 0) {
                obj.OnRemoveView();
            }
        }
    }
    
    /**
     * Walks the children of every page, not only pageObjects.
     */
    public void OnResetPanelSize() {
        for (int i = 0; i < this.pageList.getCount(); ++i) {
            final CObjList pObjects = this.pageList.getItem(i).getChildren();
            for (int j = 0; j < pObjects.size(); ++j) {
                final ControlBase obj = (ControlBase)pObjects.elementAt(j);
                if (obj.getType3() == 81) {
                    ((FileView)obj).arrangeViews(new Point2(), new Point2());
                }
            }
        }
    }
    
    public void OnResizeView(final boolean bEdit) {
        for (int l = 0; l < this.pageObjects.size(); ++l) {
            ((ControlBase)this.pageObjects.elementAt(l)).onResize(bEdit);
        }
    }
    
    /**
     * The lock makes any resize triggered by OnZoom return early instead of recursing.
     */
    public long OnResizeWindow(final int id, final long lParam) {
        if (this.destroyed) {
            return 0L;
        }
        if (this.IsLockResize() != 0) {
            return 0L;
        }
        this.SetLockResize();
        this.OnZoom();
        this.SetLockResize(false);
        this.ResizePage();
        final Point2 csz = this.GetPaper().size;
        csz.posX = ScaleUtil.toLogicalPixels(csz.posX);
        csz.posY = ScaleUtil.toLogicalPixels(csz.posY);
        final RectBox rc2 = new RectBox();
        final RectBox rc3 = new RectBox();
        this.GetWindowRect(rc3);
        this.GetClientRect(rc2);
        // The window size is the paper size in logical pixels plus the frame, meaning window size
        // minus client size. For example, paper 800 wide, window 820 and client 800 gives right =
        // left + 820.
        rc3.setRight(rc3.getLeft() + csz.posX + rc3.width() - rc2.width());
        rc3.setBottom(rc3.getTop() + csz.posY + rc3.height() - rc2.height());
        this.MoveWindow(rc3);
        return 0L;
    }
    
    public void OnRunActivityResult(final int requestCode, final int resultCode, final Intent data) {
        for (int l = 0; l < this.pageObjects.size(); ++l) {
            final Object o = this.pageObjects.elementAt(l);
            if (((ControlBase)o).getType3() == 49) {
                ((WebViewPanel)o).onActivityResult(requestCode, resultCode, data);
            }
            else if (((ControlBase)o).getType3() == 61) {
                ((ControlBase)o).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    public boolean OnRunHelp() {
        // A script block 67 replaces the built-in help handling.
        if (this.eventHandler != null && this.eventHandler.hasBlock(67)) {
            this.eventHandler.runEventBlock(this, 67);
            return true;
        }
        final String strText = this.GetItemData("_HELPTEXT_").getM_str();
        this.GetItemData("_HELPUI_").getM_str();
        final String strKey = this.GetItemData("_HELPKEY_").getM_str();
        final int nMode = this.GetItemData("_HELPMODE_").getM_int();
        boolean bFind = CProfile.FindCode();
        // In help mode 1, these keys turn off the text search.
        if (bFind && CProfile.HelpMode() == 1 && (StringUtil.compareIgnoreCase(strKey, "CLICK") == 0 || StringUtil.compareIgnoreCase(strKey, "SPACE") == 0 || StringUtil.compareIgnoreCase(strKey, "F1") == 0 || StringUtil.compareIgnoreCase(strKey, "F2") == 0)) {
            bFind = false;
        }
        // Search mode uses only the first design-mode grid. A failed findNext restores the run
        // object and returns true.
        if (!StringUtil.isEmptyString(strText) && nMode == 0 && bFind) {
            this.AddItemData("_SEARCH_", new VData(strText));
            for (int j = 0; j < this.GetObjList().getCount(); ++j) {
                final Object objItem = this.GetObjList().getAt(j);
                if (objItem != null) {
                    final GridView view = (GridView)objItem;
                    if (view.getType3() == 75 && view.isDesignMode()) {
                        this.SetCurObj(view);
                        if (!view.findNext(strText)) {
                            this.SetRunObj();
                            return true;
                        }
                        break;
                    }
                }
            }
        }
        else if (CProfile.HelpAuto() && !StringUtil.isEmptyString(strText)) {
            for (int i = 0; i < this.GetObjList().getCount(); ++i) {
                final Object objItem2 = this.GetObjList().getAt(i);
                if (objItem2 != null) {
                    final GridView gridview2 = (GridView)objItem2;
                    // Auto mode also stops at the first design-mode grid. If its default align is
                    // 1, it finishes editing and returns false, which ends OnFileRun early.
                    if (gridview2.getType3() == 75 && gridview2.isDesignMode()) {
                        if (gridview2.getDefaultAlign() == 1) {
                            this.SetCurObj(gridview2);
                            this.SetMode(0);
                            gridview2.setState(1);
                            gridview2.selectRow(gridview2.getSelectedRowPos(), false);
                            gridview2.finishEdit(false, true);
                            gridview2.setModified(false);
                            return false;
                        }
                        break;
                    }
                }
            }
        }
        if (StringUtil.isEmptyString(strText)) {
            this.SetRunObj();
        }
        return true;
    }
    
    public boolean OnRunPage(final int nPageIndex, final boolean bPrint) {
        final PageGroup page = this.GetPageList().getItem(nPageIndex);
        if (page == null) {
            return false;
        }
        final CObArray objects = page.getChildren();
        for (int i = 0; i < objects.getCount(); ++i) {
            final ControlBase item = (ControlBase)objects.getAt(i);
            if (item != null && !item.isInRedraw()) {
                final int index = item.pageIndex;
                // Objects with pageIndex below 1 are always updated. Others are updated only when
                // their page is visible.
                if (index < 1 || this.IsVisiblePage(index)) {
                    item.updateState(1);
                }
            }
        }
        return true;
    }
    
    public void OnScreenDirectionChanged(final int mode) {
        for (int l = 0; l < this.pageObjects.size(); ++l) {
            ((ControlBase)this.pageObjects.elementAt(l)).setDirection(mode);
        }
    }
    
    public void OnSetFocus() {
    }
    
    @Override
    public int[] OnSize(final int nWidth, final int nHeight, final int nMode) {
        return super.OnSize(nWidth, nHeight, nMode);
    }
    
    @Override
    public void OnTimer(final int nID) {
        // Run queued cell scripts with their context items set temporarily
        if (CEditWnd.fileRunDone && CEditWnd.pendingItems.size() > 0) {
            final Vector grids = new Vector();
            while (CEditWnd.pendingItems.size() > 0) {
                final Cell cell = (Cell)CEditWnd.pendingItems.elementAt(0);
                CEditWnd.pendingItems.remove(0);
                grids.addElement(cell);
                if (cell.data != null) {
                    final String cellId = this.GetItemData("_CELLID_").getM_str();
                    final String lastId = this.GetItemData("_LASTID_").getM_str();
                    final String _this = this.GetItemData("this").getM_str();
                    final String _Me = this.GetItemData("_ME_").getM_str();
                    // data holds four form-feed separated fields: cell id, last id, "this" and
                    // _ME_. With fewer fields, the error is logged, earlier fields stay set and
                    // the cell still runs.
                    final String[] strs = cell.data.split("\f");
                    try {
                        this.AddItemData("_CELLID_", strs[0]);
                        this.AddItemData("_LASTID_", strs[1]);
                        this.AddItemData("this", strs[2]);
                        this.AddItemData("_ME_", strs[3]);
                    }
                    catch (Exception e) {
                        D.err(e);
                    }
                    // The saved values are put back after execute, so the script sees the cell's
                    // context only for the length of this call.
                    cell.execute();
                    try {
                        this.AddItemData("_CELLID_", cellId);
                        this.AddItemData("_LASTID_", lastId);
                        this.AddItemData("this", _this);
                        this.AddItemData("_ME_", _Me);
                    }
                    catch (Exception e) {
                        D.err(e);
                    }
                }
                else {
                    cell.execute();
                }
                // Blocks the calling thread 100 ms between cells.
                SystemClock.sleep(100L);
            }
            // Selections are removed only after every queued cell has run.
            for (final Cell ce : (Vector<Cell>) grids) {
                ce.getGrid().removeSelectedCell(ce);
            }
        }
        if (CEditWnd.pendingResizes.size() > 0) {
            this.OnResizeView(true);
            CEditWnd.pendingResizes.removeAllElements();
            this.layoutHelper.ResizeHeight();
        }
        // While runWindow is set, queued messages stay queued.
        if (CEditWnd.pendingRunFiles.size() > 0 && this.runWindow == null) {
            while (CEditWnd.pendingRunFiles.size() > 0) {
                MessageUtil.showToast(CEditWnd.pendingRunFiles.elementAt(0).toString(), 1);
                CEditWnd.pendingRunFiles.remove(0);
            }
        }
        // The shared queues above are drained even when this window is destroyed.
        if (this.destroyed) {
            return;
        }
        // Timer 101 fires once: it is killed on its first tick and never reaches the controls.
        if (nID == 101) {
            this.KillTimer(101);
            return;
        }
        for (int i = 0; i < this.GetObjList().getCount(); ++i) {
            final ControlBase ctrl = (ControlBase)this.GetObjList().getAt(i);
            this.pendingObj = ctrl;
            if (ctrl != null) {
                ctrl.onTimer(nID);
            }
        }
    }
    
    @Override
    public void OnTimerEx(final int nId) {
        // An id is listed while its event 152 runs. A tick for the same id during that time is
        // dropped instead of nesting.
        if (TextHelper.indexOfWord(this.timerIds, nId) >= 0) {
            return;
        }
        if (!this.HasEvent(152)) {
            return;
        }
        this.timerIds.appendLong((long)nId);
        this.AddItemData("_TIMERID_", new VData(nId));
        this.RunEvent(152);
        final int nIndex = TextHelper.indexOfWord(this.timerIds, nId);
        if (nIndex >= 0) {
            this.timerIds.removeAt(nIndex);
        }
        this.postInvalidate();
    }
    
    @Override
    public void OnTimerRunFile() {
        try {
            // pendingFileArgs holds the temp string at 0, options at 1 and vars at 2. Both queues
            // are emptied before running, so only the first queued file runs.
            if (CEditWnd.pendingFiles.size() > 0) {
                final String fileName = (String)CEditWnd.pendingFiles.elementAt(0);
                final String temp = CEditWnd.pendingFileArgs.elementAt(0).toString();
                final CStringArray options = (CStringArray)CEditWnd.pendingFileArgs.elementAt(1);
                final CStringArray vars = (CStringArray)CEditWnd.pendingFileArgs.elementAt(2);
                this.StopTimerRunFile();
                CEditWnd.pendingFiles.removeAllElements();
                CEditWnd.pendingFileArgs.removeAllElements();
                this.RunFileVector(fileName, temp, options, vars);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            this.StopTimerRunFile();
        }
    }
    
    public void OnUpdate() {
        if (!this.IsRunning()) {
            return;
        }
        final ControlBase panel = this.GetCurObj();
        if (panel != null) {
            panel.onUpdate();
        }
    }
    
    public void OnUpdateCommandButton() {
        final CObArray objects = this.GetObjList();
        for (int i = 0; i < objects.getCount(); ++i) {
            final Object item = objects.getAt(i);
            if (item != null && item instanceof GridView) {
                final GridView gridview = (GridView)item;
                if (gridview.getType3() == 75) {
                    gridview.resetCursor();
                }
            }
        }
    }
}
