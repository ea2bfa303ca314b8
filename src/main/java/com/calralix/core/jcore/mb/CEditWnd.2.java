package com.calralix.core.jcore.mb;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.ViewTreeObserver;

import app.geom.Point2;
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

import app.tabs.ButtonControl;
import app.tabs.TabView;
import app.tabs.TreeView;
import app.grid.ControlBase;
import app.grid.GridView;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.grid.FileView;
import app.grid.ShapeUtil;
import app.query.MacroScript;
import app.query.ObjectDef;
import app.query.RunState;
import app.query.SessionManager;
import app.query.VariableSlot;
import app.query.DocumentState;
import app.grid2.EditWindow;
import app.grid3.PageEvents;
import app.view2.ReloadRegistry;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.names.TextUtils2;
import app.layout.RectBox;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import app.draw.Context2;

public class CEditWnd extends Context2 implements RunDefs, RunMacro, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Only portrait and landscape are recorded; any other configuration value leaves
     * lastOrientation and _ORIENTATION_ unchanged.
     */
    public void SetOrientation() {
        String dir;
        int o = activity.getResources().getConfiguration().orientation;
        switch (o) {
            case Configuration.ORIENTATION_PORTRAIT:
                CEditWnd.lastOrientation = o;
                dir = "PORTRAIT";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                CEditWnd.lastOrientation = o;
                dir = "LANDSCAPE";
                break;
            default:
                return;
        }

        AddItemData("_ORIENTATION_", dir);
    }

    public static int lastOrientation;

    /**
     * No-op until a window exists. A pending saved state is applied first so the layout pass uses
     * its scale and page size. The finally clears configPending even when the layout throws.
     */
    public static void onConfigurationChanged(final int orientation, final boolean forceChange) {
        CEditWnd pWnd = CEditWnd.thisWnd;
        if (pWnd == null) {
            return;
        }
        try {
            pWnd.coreView.SetStatusbarHeight();
            if (CEditWnd.thisWnd.pendingState != null) {
                MyBuilderCoreView.scaleFactor = CEditWnd.thisWnd.pendingState.scaleFactor;
                CEditWnd.thisWnd.pageSize = CEditWnd.thisWnd.pendingState.pageSize;
                CEditWnd.thisWnd.UpdateBasicLayout(MyBuilderCoreView.displayMetrics.widthPixels,
                        CEditWnd.thisWnd.coreView.contentHeight);
                CEditWnd.thisWnd.setMeasure(CEditWnd.thisWnd.pendingState.measure);
            }
            CEditWnd.thisWnd.changeScreenMode(orientation, forceChange);
        } finally {
            CEditWnd.thisWnd.configPending = false;
        }
    }

    /**
     * Swaps a saved RunState back in. The scale factor and page size are set before rebuildPages
     * so the pages are built at the saved geometry. Returns true when the saved orientation
     * differs from the current device orientation.
     */
    private boolean restoreState(final RunState state) {
        MyBuilderCoreView.scaleFactor = state.scaleFactor;
        this.pageSize = state.pageSize;

        RemoveAll();
        RemoveData();

        boolean isScreenChanged = false;
        // The timers of the state being replaced are killed before timerIds is overwritten by the
        // saved list further down. After that copy their ids could no longer be reached.
        for (int i = 0; i < this.timerIds.GetSize(); i++) {
            KillTimer(this.timerIds.GetAt(i));
        }
        this.docInfo = state.docInfo;
        this.docStateBackup = state.docStateBackup;
        controls.restore(state.controlsState);
        this.startTime = state.startTime;
        this.dataStack.Copy(state.dataStack);
        this.curData = state.curData;

        this.windowData.copyFrom(state.windowData);
        this.pageList = state.pageList;
        this.childPageLoader = state.childPageLoader;

        rebuildPages();

        PageEvents.dispatchAndClear(this, this.childList);
        this.activeObj = state.activeObj;
        this.runObjects = state.runObjects;
        this.currentPage = state.currentPage;
        this.pageObjects = state.pageObjects;
        this.eventHandler = state.eventHandler;
        this.secondaryHandler = state.secondaryHandler;

        ReloadRegistry.clear();

        this.panelArray.Copy(state.panelArray);
        this.focused = state.focused;
        this.loadCount2 = state.loadCount2;
        this.pageNo = state.pageNo;
        this.permission = state.permission;
        this.objCount = state.objCount;
        this.runPage = state.runPage;
        this.timerIds.Copy(state.timerIds);

        this.loadedFileNames.Copy(state.loadedFileNames);
        this.wordList.Copy(state.wordList);
        this.objIdArray.Copy(state.objIdArray);
        // Values collected by CommandToParent for command 1 are merged into the restored data.
        // commandData is then cleared so they are applied only once.
        AppendData(CEditWnd.commandData);
        CEditWnd.commandData.clear();

        for (Map.Entry entry : (Set<Map.Entry>) state.itemValues.getMap().entrySet()) {
            VariableSlot member = (VariableSlot) entry.getValue();
            this.FindCtl(member.key).setText(member.data.getM_str());
        }
        // A failure while refreshing one object is logged and ends this loop only, so the rest of
        // the restore still runs.
        try {
            for (Object child : this.pageObjects) {
                if (child instanceof GridView) {
                    GridView pView = (GridView) child;
                    if (pView.isDesignMode() && pView.cellPainter != null) {
                        pView.cellPainter.refresh(true);
                    }
                } else if (child instanceof TabView) {
                    ((TabView) child).markFinished();
                }
            }
        } catch (Exception e) {
            D.err(e);
        }

        // A page index below 1 sets the macro abort flag.
        if (this.pageIndex < 1) {
            MacroScript.setAbortFlag();
        }

        this.RestoreRunStateGrobal();
        this.pageList.refresh(true);
        this.ResetOffsetY(0);
        // Event 137 and the final repaint run 300 ms later on this thread's looper, after the
        // orientation and zoom work below. Painting is unlocked here and again in the runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CEditWnd.this.RunEvent(137);
                CEditWnd.this.paintLockCount = 0;
                CEditWnd.this.SetPaintAllFlag();
                CEditWnd.this.postInvalidate();
            }
        }, 300);

        // forceChange is read before the orientation is applied. When no configuration change is
        // pending, the zoom is redone here; otherwise onConfigurationChanged redoes the layout and
        // clears configPending.
        boolean forceChange = this.configPending == false;

        applyOrientation(state.orientation, false);

        if (forceChange) {
            OnZoom();
        }
        applyOrientation(state.screenMode);

        this.paintLockCount = 0;
        this.SetPaintAllFlag();
        AcsbSelector.AddFakeView(activity, this.pageObjects, true);
        this.Invalidate();

        if (state.orientation != activity.getResources().getConfiguration().orientation) {
            isScreenChanged = true;
        }
        return isScreenChanged;
    }

    public void changeScreenMode(int orientation) {
        this.changeScreenMode(orientation, false);
    }

    /**
     * SessionTime is in minutes, e.g. "15" gives 900000 ms. A blank value gives 0, and a value
     * that does not parse gives 100 minutes (6000000 ms). The elapsed counter is reset in every
     * case.
     */
    public void SetSessionTime() {
        try {
            String time = CProfile.GetString("CONTROL", "SessionTime").trim();

            if (time == null || StringUtil.isEmptyString(time)) {
                EditWindow.timeoutMillis = 0;
            } else {
                EditWindow.timeoutMillis = 1000 * 60 * Integer.parseInt(time);
            }
        } catch (Exception e) {
            EditWindow.timeoutMillis = 1000 * 60 * 100;
        } finally {
            EditWindow.elapsedMillis = 0;
        }
    }

    public static DocumentState appData = new DocumentState();

    /**
     * Filled by CommandToParent and consumed then cleared by restoreState.
     */
    public static DocumentState commandData = new DocumentState();

    public ItemList childPageLoader;

    public PageGroup currentPage;

    public ControlBase activeObj;

    public int pageNo;

    public int paintLockCount;

    public int permission;

    public MacroScript eventHandler;

    public MacroScript secondaryHandler;

    public boolean dirty;

    public int objCount;

    public int runPage;

    public boolean focused;

    public int loadCount2;

    public static CEditWnd thisWnd = null;

    public int pageIndex;

    public ItemList pageList;

    public Point2 pageSize = new Point2();

    Vector childList = new Vector();

    public ObjectDef docInfo = new ObjectDef(this);

    public ObjectDef docStateBackup = new ObjectDef(this);

    public CObArray runStates = new CObArray();

    public CObjList pageObjects = new CObjList();

    public CObjList runObjects = new CObjList();

    public CWordArray objIdArray = new CWordArray();

    public CWordArray timerIds = new CWordArray();

    public CStringArray loadedFileNames = new CStringArray();

    public CWordArray wordList = new CWordArray();

    public CObArray dataStack = new CObArray();

    public DocumentState curData = new DocumentState();

    public DocumentState windowData = new DocumentState();

    public CObArray tempObjects = new CObArray();

    CObArray panelArray = new CObArray();

    public long startTime;

    public void PushStack() {
        this.PushStack(false);
    }

    /**
     * Clears the active object and mode first, then removes every reference to obj from all pages
     * and from childList. Objects of the listed types get onCreate called before removal, with
     * errors ignored.
     */
    public void RemoveObject(final ControlBase obj) {
        if (obj.equals(this.activeObj) == true) {
            activeObj = null;
            SetMode(0);
        }
        RectBox removed = obj.getRect();
        Point2 offset = obj.pendingOffset;

        for (int i = 0; i < this.GetMaxPage(); i++) {
            PageGroup page = this.GetPageList().getPage(i);
            if (page == null) {
                continue;
            }

            CObArray objList = page.getObjects();
            if (objList == null) {
                continue;
            }
            for (int j = 0; j < objList.GetSize(); j++) {
                if (objList.GetAt(j).equals(obj) == true) {
                    int it = obj.getType3();
                    if (it == 81 || it == 75 || it == 78 || it == 47 || it == 57 || it == 61) {
                        try {
                            obj.onCreate();
                        } catch (Exception e) {
                        }
                    }
                    // j is stepped back so the element shifted into this slot is also checked;
                    // adjacent duplicates are all removed.
                    objList.RemoveAt(j);
                    j--;
                }
            }
        }
        for (int j = 0; j < this.childList.size(); j++) {
            FileView item = (FileView) this.childList.elementAt(j);
            if (item.equals(obj) == true) {
                int it = obj.getType3();
                if (it == 81 || it == 75 || it == 78 || it == 47 || it == 57 || it == 61) {
                    try {
                        obj.onCreate();
                    } catch (Exception e) {
                    }
                }
                this.childList.remove(j);
                j--;
            }
        }
        // shift the objects that lay right of or below the removed one
        if (offset != new Point2(0, 0)) {
            CObArray objList = this.GetObjList();
            if (objList == null) {
                return;
            }
            for (int j = 0; j < objList.GetSize(); j++) {
                ControlBase item = (ControlBase) objList.GetAt(j);
                if (item == null) {
                    continue;
                }
                RectBox objRect = item.getRect();

                Point2 ofs = new Point2(0, 0);
                // Only objects starting at or beyond the removed object's right or bottom edge
                // move back. E.g. removed right = 100 and offset.posX = 20 moves an item at left
                // 120 to 100.
                if (offset.posX != 0 && objRect.getLeft() >= removed.getRight()) {
                    ofs.posX = -offset.posX;
                }
                if (offset.posY != 0 && objRect.getTop() >= removed.getBottom()) {
                    ofs.posY = -offset.posY;
                }
                if (ofs.equalsPosition(new Point2(0, 0)) == false) {
                    item.moveBy(ofs);
                    // baseRect is moved so its top-left matches the moved rect.
                    Point2 diff = new Point2(item.rect.getLeft() - item.baseRect.getLeft(),
                            item.rect.getTop() - item.baseRect.getTop());
                    item.baseRect.offset(diff);
                }
            }
        }
    }

    public void RemovePage(int page) {
        RemovePage(page, 1);
    }

    public void RemoveRunPage() {
        RemoveRunPage(-1, 1);
    }

    public boolean ResetPage() {
        return this.ResetPage(0);
    }

    /**
     * The secondary handler runs before the main one; the result is always true.
     */
    public boolean RunEvent(int eventType) {
        if (this.secondaryHandler != null) {
            this.secondaryHandler.runEvent(this, eventType);
        }
        if (this.eventHandler != null) {
            this.eventHandler.runEvent(this, eventType);
        }
        return true;
    }

    public boolean SetAccYear(int year) {
        return SetAccYear(year, true);
    }

    public boolean SetArrayData(String name, CWordArray list, VData data) {
        return this.SetArrayData(name, list, data, 0);
    }

    public boolean SetData(String lhs, int rhs) {
        return SetData(lhs, new VData(rhs), 0);
    }

    public void SetEditMode() {
        SetEditMode(64);
    }

    public boolean SetEnable(String name, int tf) {
        return SetEnable(name, tf != 0, false);
    }

    public void SetFileTitle(VData param) {
        SetFileTitle(param.getM_str());
    }

    @Override
    public void SetFocus() {
        SetFocus(true);
    }

    public void SetImporting() {
        SetImporting(true);
    }

    public void SetIncrement() {
        SetIncrement(true);
    }

    public void SetLoading() {
        SetLoading(true);
    }

    public void SetLockObject() {
        SetLockObject(null);
    }

    public void SetLockResize() {
        SetLockResize(true);
    }

    public void SetLockUI(VData x) {
        SetLockUI(x.getM_b());
    }

    public boolean SetOnePage() {
        return this.SetOnePage(0);
    }

    public void SetPaint() {
        SetPaint(true);
    }

    public void SetSelectChildren(String name) {
        SetSelectChildren(name, true);
    }

    public void SetSelectParent(String name, int tf) {
        SetSelectParent(name, tf != 0);
    }

    public boolean SetShow(String name, int tf) {
        return SetShow(name, tf != 0);
    }

    /**
     * For page < 1 or a single-page document the lookup goes through FindObjSB. Otherwise
     * "obj.item" is split at the first dot, e.g. "grid1.query" gives obj "grid1" and item "query".
     * A dot in position 0 is not split, and with no dot the item is empty. The first
     * case-insensitive id match on that page wins.
     */
    public boolean SetSql(int page, String obj, String sql) {
        String item = "";
        if (page < 1 || this.GetMaxPage() < 2) {
            final StringBuffer name = new StringBuffer();
            ControlBase ctl = FindObjSB(obj, name);
            if (ctl != null) {
                if (ctl.setSql(name.toString(), sql)) {
                    return true;
                }
            }
            return false;
        }
        int dotPos = TextUtils2.indexOfChar(obj, '.');
        if (dotPos > 0) {
            item = StringUtil.substringFrom(obj, dotPos + 1);
            obj = obj.substring(0, dotPos);
        }
        CObArray objList = this.GetPageList().getPage(page).getObjects();
        for (int i = 0; i < objList.GetSize(); i++) {
            ControlBase ctl = (ControlBase) objList.GetAt(i);
            if (StringUtil.compareIgnoreCase(ctl.getId(), obj) == 0) {
                return ctl.setSql(item, sql);
            }
        }
        return false;
    }

    /**
     * The third argument is ignored; the event id is returned as the timer id.
     */
    public int SetTimer(int nIDEvent, int nElapse, Object a) {
        super.SetTimerEx(nIDEvent, nElapse);
        return nIDEvent;
    }

    /**
     * _ACTIVATE_ is set before event 109 so the handler can read it. This is skipped when not
     * running.
     */
    public void Activate(boolean active) {
        if (!IsRunning()) {
            return;
        }
        AddItemData("_ACTIVATE_", new VData(active));
        RunEvent(109);
    }

    /**
     * Resolution order is window item, then app item, then the local stack, then the current data.
     * Window names starting with '@' are properties. Flag 0x200 declares the name on the stack
     * first. When the stack refuses the value it falls through to GetData().
     */
    public void AddItemData(String name, VData data, int flags) {
        String windowItem = DocumentState.getWindowItem(name);
        if (windowItem != null) {
            if (windowItem.charAt(0) == '@') {
                SetProperty(windowItem, data, flags);
            } else {
                this.windowData.set(windowItem, data, flags);
            }
            return;
        }
        String appItem = DocumentState.getAppItem(name);
        if (appItem != null) {
            CEditWnd.appData.set(appItem, data, flags);
            return;
        }
        if (IsUseLocal()) {
            if ((flags & 0x200) != 0) {
                GetStack().declare(name);
            }
            if (GetStack().set(name, data, flags)) {
                return;
            }
        }
        GetData().set(name, data, flags);
    }

    /**
     * Only a type 75 form can refuse. canLeave is checked before event 20 of its macro, and either
     * returning false blocks leaving. Outside run mode leaving is always allowed.
     */
    public boolean CanLeave(String formName) {
        if (!IsRunning()) {
            return true;
        }
        GridView form = (GridView) GetCurObj();
        if (formName != null && !StringUtil.isEmptyString(formName)) {
            form = FindForm(formName, "CanLeave");
        }
        if (form != null && form.getType3() == 75) {
            if (!form.canLeave()) {
                return false;
            }
            MacroScript script = form.getMacro();
            if (script != null && !script.runEvent(form, 20)) {
                return false;
            }
        }
        return true;
    }

    public boolean CanProcess(ControlBase obj, StringBuffer name, int mode) {
        return CanProcess(obj, name.toString(), mode);
    }

    /**
     * While a run state is stacked, 2865 returns to the first state and 1, 2 and 2838 pop one
     * state. In that case 2838 does not finish the activity; that happens only when no run state
     * remains.
     */
    public void CommandToParent(int cmd, boolean flag) {
        if (this.runStates.GetSize() > 0) {
            if (cmd == 2865) {
                if (this.runStates.GetSize() > 0) {
                    CEditWnd.commandData.clear();
                    RestoreRunState(1);
                }
                return;
            }
            if (cmd == 1 || cmd == 2 || cmd == 2838) {
                CEditWnd.commandData.clear();
                // collect the values named by the return statement of event 68
                if (cmd == 1 && this.eventHandler != null) {
                    StringBuffer code = new StringBuffer();
                    CStringArray names = new CStringArray();
                    this.eventHandler.getEventCode(this, 68, code);
                    MacroScript.splitStatements(new StringBuffer(VData.Expand(this, code.toString())), names);
                    if (names.GetSize() > 0 && StringUtil.compareIgnoreCase(names.GetAt(0), "return") == 0) {
                        names.RemoveAt(0);
                    }
                    for (int i = 0; i < names.GetSize(); i++) {
                        String name = names.GetAt(i);
                        int dotPos = StringUtil.indexOf(name, '.');
                        if (dotPos >= 0) {
                            dotPos++;
                            name = StringUtil.removeRange(name, 0, dotPos);
                        }
                        CEditWnd.commandData.set(name, GetData(names.GetAt(i)));
                    }
                }
                RestoreRunState(-1);
                coreView.ResizeHeight();
                // Event 133 is posted 100 ms after the pop so it runs against the restored state.
                if (cmd == 1 && this.eventHandler != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CEditWnd.this.eventHandler.runEvent(CEditWnd.thisWnd, 133);
                        }
                    }, 100);
                }
                if (cmd == 2) {
                    coreView.onExit();
                }
                return;
            }
        }
        ButtonControl pending = controls.pendingButton;
        if (pending != null && pending.getCommandId() == cmd) {
            controls.pendingButton = null;
        }
        if (cmd == 2838 && activity != null) {
            try {
                coreView.onDestroy();
            } catch (Exception e) {
            }
            activity.finish();
            activity.moveTaskToBack(true);
        }
        if (cmd == 2) {
            coreView.onExit();
        }
    }

    public boolean DivideItem(String name, StringBuffer objName, StringBuffer itemName) {
        return DivideItem(name, objName, itemName, false);
    }

    public void EnableChildren(ControlBase parent, boolean enable) {
        if (parent == null) {
            return;
        }
        if (!IsRunning()) {
            return;
        }
        CObArray children = new CObArray();
        GetChildren(parent, children);
        for (int i = 0; i < children.GetSize(); i++) {
            ControlBase child = (ControlBase) children.GetAt(i);
            child.setEnable(enable);
            // A disabled child also loses focus.
            if (!enable) {
                child.clearFocus();
            }
        }
    }

    public GridView FindForm(String name, String caller) {
        return FindForm(name, caller, false);
    }

    /**
     * An empty name or an unresolved id gives null. The current object list is searched before the
     * other pages, type 0 matches any type, ids compare case-insensitively and the first match
     * wins.
     */
    public ControlBase FindObj(int type, String name, String caller, boolean allPages) {
        if (name != null && !StringUtil.isEmptyString(name)) {
            String id = MacroScript.resolveName(this, name);
            if (StringUtil.isEmptyString(id)) {
                return null;
            }
            for (int i = 0; i < GetObjList().GetSize(); i++) {
                ControlBase obj = (ControlBase) GetObjList().GetAt(i);
                if (obj != null && (type == 0 || obj.getType3() == type)
                        && StringUtil.compareIgnoreCase(id, obj.getId()) == 0) {
                    return obj;
                }
            }
            if (allPages) {
                for (int i = 0; i < GetMaxPage(); i++) {
                    PageGroup page = GetPageList().getPage(i);
                    if (page != null) {
                        CObArray objList = page.getObjects();
                        for (int j = 0; j < objList.GetSize(); j++) {
                            ControlBase obj = (ControlBase) objList.GetAt(j);
                            if (obj != null && (type == 0 || obj.getType3() == type)
                                    && StringUtil.compareIgnoreCase(id, obj.getId()) == 0) {
                                return obj;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only TreeView controls of type 78 on the current object list are matched.
     */
    public TreeView FindTree(String name, String caller) {
        if (name != null && !StringUtil.isEmptyString(name)) {
            String id = MacroScript.resolveName(this, name);
            if (StringUtil.isEmptyString(id)) {
                return null;
            }
            for (int i = 0; i < GetObjList().GetSize(); i++) {
                Object o = GetObjList().GetAt(i);
                if (o instanceof TreeView) {
                    TreeView tree = (TreeView) o;
                    if (tree != null && tree.getType3() == 78 && StringUtil.compareIgnoreCase(id, tree.getId()) == 0) {
                        return tree;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A child already in the list is neither added nor descended into again. This also stops
     * recursion on circular child names.
     */
    public void GetChildren(ControlBase parent, CObArray list, boolean recursive) {
        if (parent == null) {
            return;
        }
        CStringArray names = parent.getChildNames();
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.GetSize(); i++) {
            ControlBase child = FindObj(names.GetAt(i));
            if (child != null && ShapeUtil.indexOf(list, child) < 0) {
                list.Add(child);
                if (recursive) {
                    GetChildren(child, list, recursive);
                }
            }
        }
    }

    /**
     * Returns -1 when the form is not found.
     */
    public int GetCurRowNo(String formName) {
        GridView form = FindForm(formName, "CurRowNo");
        if (form != null) {
            return form.getCurRowNo();
        }
        return -1;
    }

    /**
     * Returns an empty value when the name cannot be split. "Window" and "App" act as
     * pseudo-objects only when no control has that name. With local use on, an object-qualified
     * result is returned even when null; otherwise a null falls back to the plain item lookup.
     */
    public VData GetData(String name, int flags) {
        VData data = VData.VDATA();
        StringBuffer objName = new StringBuffer();
        StringBuffer itemName = new StringBuffer();
        if (!DivideItem(name, objName, itemName, true)) {
            return data;
        }
        if (!StringUtil.isEmpty(objName)) {
            ControlBase obj = FindObj(objName.toString(), "GetData");
            if (obj == null) {
                if (StringUtil.compareText(objName, "Window") == 0) {
                    if (itemName.charAt(0) == '@') {
                        return GetProperty(itemName.toString());
                    }
                    return this.windowData.get(itemName.toString());
                }
                if (StringUtil.compareText(objName, "App") == 0) {
                    // @SessionTime and @IdleTime always read as empty here.
                    if (StringUtil.compareText(itemName, "@EndSession") == 0) {
                        return new VData(SessionManager.getEndSession());
                    }
                    if (StringUtil.compareText(itemName, "@SessionTime") == 0) {
                        return data;
                    }
                    if (StringUtil.compareText(itemName, "@IdleTime") == 0) {
                        return data;
                    }
                    return CEditWnd.appData.get(itemName.toString());
                }
            }
            if (obj != null) {
                data = obj.getData(itemName.toString(), flags);
            }
            if (IsUseLocal()) {
                return data;
            }
        }
        return data.IsNull() ? GetItemData(itemName) : data;
    }

    public VData GetItemData(StringBuffer name) {
        return GetItemData(name.toString());
    }

    public VData GetItemSum(int page, String name) {
        return GetItemSum(page, name, false);
    }

    /**
     * Appends to ids without clearing it and skips ids already present. In one-page mode page
     * filters on each object's pageNo; otherwise it selects the page index. A negative page means
     * all pages.
     */
    public void GetObjIDs(CStringArray ids, boolean onlyVisible, int page) {
        int onePage = IsOnePage();
        if (onePage != 0) {
            CObArray objList = GetObjList();
            for (int i = 0; i < objList.GetSize(); i++) {
                ControlBase obj = (ControlBase) objList.GetAt(i);
                if (obj != null && !StringUtil.isEmptyString(obj.getId()) && (!onlyVisible || obj.isVisible())
                        && (page < 0 || obj.pageNo == page) && TextHelper.indexOf(ids, obj.getId()) < 0) {
                    ids.Add(obj.getId());
                }
            }
        } else {
            for (int i = 0; i < GetMaxPage(); i++) {
                if (page < 0 || i == page) {
                    PageGroup group = GetPageList().getPage(i);
                    if (group != null && group.getObjects() != null) {
                        CObArray objList = group.getObjects();
                        for (int j = 0; j < objList.GetSize(); j++) {
                            ControlBase obj = (ControlBase) objList.GetAt(j);
                            if (obj != null && !StringUtil.isEmptyString(obj.getId())
                                    && (!onlyVisible || obj.isVisible())
                                    && TextHelper.indexOf(ids, obj.getId()) < 0) {
                                ids.Add(obj.getId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cleared by onConfigurationChanged; restoreState reads it to decide whether to redo the zoom
     * itself.
     */
    public boolean configPending = false;

    /**
     * Applied by onConfigurationChanged before it changes the screen mode.
     */
    RunState pendingState = null;
}
