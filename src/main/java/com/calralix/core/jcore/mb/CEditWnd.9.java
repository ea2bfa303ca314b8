package com.calralix.core.jcore.mb;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.object.CObjList;
import com.calralix.core.run.CRunStack;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import app.draw.Context2;
import geom.Point2;
import app.grid.ControlBase;
import app.grid.FileView;
import grid.GridView;
import grid.Page;
import app.layout.RectBox;
import paint.ViewPoint;
import paint.WindowDC;
import peer.PeerView;
import app.query.MacroScript;
import app.query.ObjectDef;
import app.query.RunTable;
import app.query.VariableSlot;
import app.query.VariableStore;
import app.session.AppSession;
import app.view2.SelectQuery;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.tabs.TreeView;
import app.names.TextUtils2;
import app.grid2.EditWindow;

public class CEditWnd extends Context2 implements ViewTreeObserver.OnGlobalLayoutListener, RunDefs, RunMacro
{

    public static CEditWnd thisWnd = null;
    public static String httpHeader = "";
    public static String deviceCode = "";
    public static String deviceSecret = "";

    public boolean fromMenu;
    public int loadCount;
    public int loadCount2;

    public MacroScript eventHandler;
    public MacroScript secondaryHandler;

    public boolean dirty;
    public boolean dirty2;
    public boolean loading;
    public boolean importing;
    public ObjectDef docInfo = new ObjectDef(this);

    public static VariableStore appData = new VariableStore();
    public Point2 caretPos = new Point2();
    public boolean painted;
    public boolean clipboardOpened;
    public boolean lockUI;
    public int lockResize;
    public int layoutState = 0;
    public int permission;

    public CWordArray objIdArray = new CWordArray();
    public CStringArray lockObjects = new CStringArray();
    public CWordArray timerIds = new CWordArray();

    public VariableStore windowData = new VariableStore();
    public CObArray tempObjects = new CObArray();
    public CRunStack runStack = new CRunStack();

    /**
     * An item that cannot be divided returns the document SQL for a negative pageNo, otherwise
     * that page's SQL, or empty for an unknown page. The object name "Menu" always maps to the
     * menu SQL. A negative pageNo searches every page, and the first object whose name matches,
     * ignoring case, wins.
     */
    public String GetSql(int pageNo, String item)
    {
        StringBuffer objBuf = new StringBuffer();
        StringBuffer fieldBuf = new StringBuffer();
        if (!DivideItem(item, objBuf, fieldBuf)) {
            if (pageNo < 0)
                return docInfo.sql;

            Page page = GetPageList().getItem(pageNo);
            if (page != null)
                return page.sql;

            return TextUtils2.emptyString();
        }

        if (StringUtil.compareBufferIgnoreCase(objBuf, "Menu") == 0)
            return docInfo.menuSql;

        for (int pageIndex = 0; pageIndex < GetMaxPage(); pageIndex++) {
            if (pageNo < 0 || pageIndex == pageNo) {
                CObArray pList = GetPageList().getItem(pageIndex).getChildren();
                for (int i = 0; i < pList.getCount(); i++) {
                    ControlBase pObj = (ControlBase)pList.getAt(i);
                    if (StringUtil.compareIgnoreCase(pObj.getName(), objBuf.toString()) == 0)
                        return pObj.getSql(fieldBuf.toString());
                }
            }
        }

        return TextUtils2.emptyString();
    }

    public CRunStack GetStack(){return runStack;}

    /**
     * In one-page mode the tab is the type-47 object whose pageIndex equals recordId. Otherwise it
     * is the first type-47 child of page recordId.
     */
    public ControlBase GetTabObj(int recordId)
    {
        if (recordId < 0 || GetMaxPage() < 1)
            return null;

        if (IsOnePage() != 0) {
            CObArray objArray = GetObjList();
            if (objArray == null)
                return null;

            for (int i = 0; i < objArray.getCount(); i++) {
                ControlBase tab = (ControlBase)objArray.getAt(i);
                if (tab != null && tab.getType3() == 47 && tab.pageIndex == recordId) {
                    return tab;
                }
            }

            return null;
        } else {
            CObArray pList = GetPageList().getItem(recordId).getChildren();
            for (int i = 0; i < pList.getCount(); i++) {
                ControlBase tab = (ControlBase)pList.getAt(i);
                if (tab != null && tab.getType3() == 47) {
                    return tab;
                }
            }

            return null;
        }
    }

    public int GetViewMode()
    {
        return viewState.getViewMode();
    }
    
    public int GetViewportExt()
    {
    	return viewState.getViewportExt();
    }

    /**
     * The column is the first token, and the content is everything after it plus one separator
     * character. A source no longer than the token gives empty content.
     */
    public String[] Getpath(String src)
    {
        String column = TextHelper.tokenAt(src, 0);
        int len = column.length();
        String content = "";
        if (src.length() > len)
        {
            content = StringUtil.substringFrom(src, len + 1);
        }

        content = TextUtils2.trimAndUnescape(content, ',');
        VData path = VData.MakeData(this, column);

        return new String[] { path.getM_str(), content };
    }

    /**
     * Starts from the run page while running, otherwise from the edit page. A page below 1, or a
     * page past the last one outside one-page mode, yields only 0. Otherwise the result is the
     * page, then its chain of lower pages, then 0 once at the end. For example, with
     * objIdArray[5]=3, [3]=1 and [1]=0, starting at 5 gives 5, 3, 1, 0.
     */
    public void GetVisiblePage(CWordArray visible) {
        int base = IsRunning() ? GetRunPage() : GetPageNo();
        if (base < 1 || (IsOnePage() == 0 && base >= GetMaxPage())) {
            visible.appendLong(0);
            return;
        }

        // follows the chain of lower page numbers stored in objIdArray
        chain:
        while (true) {
            visible.appendLong(base);
            // Each step must go to a strictly smaller, nonzero page, so the walk always ends. An
            // entry that is missing, zero or not lower stops it.
            while (objIdArray.getCount() > base && objIdArray.elementAt(base) != null
                    && objIdArray.getIntAt(base) != 0 && objIdArray.getIntOrZero(base) < base)
            {
                base = objIdArray.getIntOrZero(base);
                // A page not yet collected restarts the outer loop, which appends it. A page the
                // caller already put in visible is stepped through without being appended again.
                if (TextHelper.indexOfWord(visible, base) < 0)
                {
                    continue chain;
                }
            }

            if (TextHelper.indexOfWord(visible, 0) < 0) {
                visible.appendLong(0);
            }
            return;
        }
    }


    /**
     * Only selected type-81 file views with a parent view count, and only if their hit rect meets
     * the visible rect shifted by the scroll offset. The returned point keeps viewX but its y is
     * replaced by the height of their union.
     */
    @Override
    public ViewPoint GetVisiblePoint(RectBox visible)
    {
        ViewPoint pt = new ViewPoint(viewX, viewY);
        int nHeight = 0;
        CObjList List = GetObjList();
        RectBox totRect = new RectBox();
        Rect rc = new Rect(MyBuilderCoreView.toDisplay(visible).getRect());
        RectBox.offsetRect(rc, (int)viewX, (int)viewY);
        for (int u = 0; u < List.size(); u++) {
            ControlBase pObj = (ControlBase)List.getAt(u);
            if (pObj.getType3() == 81)
            {
                Rect rcVisible = new Rect();
                FileView dv = (FileView)pObj;
                PeerView peer = dv.peerView;
                if (peer != null && peer.getParentView() != null) {
                    dv.peerView.getParentView().getHitRect(rcVisible);
                    if (pObj.isSelectedState() && Rect.intersects(rcVisible, rc)) {
                        totRect.unionWith(new RectBox(rcVisible));
                    }
                }
            }
        }

        Rect rcDwc = new Rect();
        getGlobalVisibleRect(rcDwc);
        nHeight = (int)totRect.heightDouble();

        pt.setY(nHeight);
        return pt;
    }

    public String GetWhere(String rel)
    {
        RunTable pDB = GetDB(rel);
        return pDB != null ? pDB.getBaseSql() : TextUtils2.emptyString();
    }

    public VariableStore GetWindowData()
    {
        return windowData;
    }

    /**
     * A window reporting a zero width or height falls back to the editor minimum size.
     */
    public Point2 GetWindowSize()
    {
        RectBox winRect = new RectBox();
        GetWindowRect(winRect);
        if (winRect.size().posX == 0 || winRect.size().posY == 0)
            return new Point2(EditWindow.minWidth, EditWindow.minHeight);

        return winRect.size();
    }

    /**
     * The task id is stored under _THREADID_ before the event runs so the handler can read it.
     */
    public void GlobalThreadThreadQuery(int taskId) {
        AddItemData("_THREADID_", "" + taskId);
        RunEvent(149);
    }

    /**
     * The primary handler is checked first, then the secondary one.
     */
    public boolean HasEvent(int eventId)
    {
        if (eventHandler != null && eventHandler.hasBlock(eventId) )
            return true;

        return secondaryHandler != null && secondaryHandler.hasBlock(eventId);
    }

    /**
     * Both the scope and the leaf must be non-empty; otherwise the empty VData is returned
     * unchanged.
     */
    public VData HasKey(String query, VData keyValue, int isChar)
    {
        VData result = VData.VDATA();
        StringBuffer scopeBuf = new StringBuffer();
        StringBuffer leafBuf = new StringBuffer();
        if (!DivideItem(query, scopeBuf, leafBuf) )
            return result;

        if (StringUtil.isEmptyBuffer(scopeBuf) || StringUtil.isEmptyBuffer(leafBuf) )
            return result;

        RunTable pDB = GetDB(scopeBuf.toString());
        if (pDB != null)
            result.operatorSet(pDB.containsValue(leafBuf.toString(), keyValue, isChar));

        return result;
    }

    public boolean HasObjectParam()
    {
        return loadCount > 0;
    }

    public void HideCaret()
    {
    }

    public boolean ImportXml(String objectName, String xmlContent)
    {
        if (objectName == null || StringUtil.isEmptyString(objectName) || xmlContent == null)
            return false;

        ControlBase pObj = FindObj(objectName);
        return pObj != null ? pObj.importData(xmlContent) : false;
    }

    /**
     * The static code, secret and user are set before the connection setup, so they stay set even
     * if a later step throws. Any exception is logged and reported as false.
     */
    public boolean InitLogin(String code, String secret)
    {
        try {
            deviceCode = code;
            deviceSecret = secret;
            AppSession.setCurrentUser(code);
            httpHeader = GetItemData("_HTTPHEADER_").getM_str();
            MinkConnect.setupMink(thisWnd, deviceCode);

            return true;
        } catch (Exception e) {
            D.err(e);
        }

        return false;
    }

    public boolean Initialize(String formName)
    {
        GridView pGrid = FindForm(formName, "Initialize");
        if (pGrid == null)
            return false;

        pGrid.refreshAll2();
        return true;
    }

    public void InvalidateForceObj()
    {
        for (int pageIndex = 0; pageIndex < GetMaxPage(); pageIndex++) {
            CObArray pList = GetPageList().getItem(pageIndex).getChildren();
            for (int i = 0; i < pList.getCount(); i++) {
                ControlBase pGrid = (ControlBase)pList.getAt(i);
                if (pGrid != null)
                    if (pGrid.getType3() == 75)
                        pGrid.invalidateOwnerAlt();
            }
        }
    }

    /**
     * Host objects are flushed before the area is repainted.
     */
    public void InvalidateRect(RectBox rcInvalidate)
    {
        flushHostObjects();
        super.InvalidateRect(rcInvalidate, false);
    }

    /**
     * A qualified key looks only in window data ("Window.") or app data ("App."); any other
     * qualifier is false. An unqualified key uses the run stack only when local variables are in
     * use and the stack holds the key. Otherwise, or when no slot is found in scope, it uses
     * GetData.
     */
    public boolean IsArray(String key)
    {
        if (TextUtils2.indexOfChar(key, '.') >= 0) {
            StringBuffer tableField = new StringBuffer();
            StringBuffer fieldPart = new StringBuffer();
            TextUtils2.splitQualifier(key, tableField, fieldPart, true);
            if (StringUtil.compareBufferIgnoreCase(tableField, "Window") == 0)  {
                VariableSlot pSlot = this.windowData.getOrCreate(fieldPart.toString());
                return pSlot != null ? pSlot.isArray() : false;
            }

            if (StringUtil.compareBufferIgnoreCase(tableField, "App") == 0) {
                VariableSlot pSlot = appData.getOrCreate(fieldPart.toString());
                if (pSlot != null)
                    return pSlot.isArray();
            }

            return false;
        }

        if (!IsUseLocal() || !GetStack().contains(key)) {
            VariableSlot pSlot = this.GetData().getOrCreate(key);
            return pSlot != null ? pSlot.isArray() : false;
        }

        VariableSlot pSlot = GetStack().findInScope(key);
        if (pSlot != null) {
            return pSlot.isArray();
        }

        pSlot = this.GetData().getOrCreate(key);
        return pSlot != null ? pSlot.isArray() : false;
    }

    /**
     * A caret at the origin is treated as hidden.
     */
    public boolean IsCaretShow()
    {
        return this.caretPos.posX != 0 || this.caretPos.posY != 0;
    }

    public boolean IsClipboardOpened()
    {
        return clipboardOpened;
    }

    public boolean IsDataModified()
    {
        return !this.windowData.contains("@Modified") ? false : this.windowData.getValue("@Modified").getM_int() > 0;
    }

    public boolean IsDragging()
    {
        return viewState.isDragging();
    }

    public boolean IsEnable(String query)
    {
        StringBuffer tableBuf = new StringBuffer();
        StringBuffer fieldBuf = new StringBuffer();
        if (!DivideItem(query, tableBuf, fieldBuf))
            return false;

        ControlBase pObj = FindObj(tableBuf.toString(), "IsEnable");
        return pObj != null ? pObj.isEnabledFor(fieldBuf.toString()) : false;
    }

    public boolean IsFormModified(String formName)
    {
        GridView pGrid = FindForm(formName, "IsFormModified");
        if (pGrid == null)
            return false;

        return pGrid.hasNonEmptyCell();
    }

    /**
     * With no target object the function is looked up in the event handler. While running, an
     * object with a data source answers from it; otherwise the object's display text is searched.
     */
    public boolean IsFunc(String expr)
    {
        StringBuffer tableBuf = new StringBuffer();
        StringBuffer fieldBuf = new StringBuffer();
        TextUtils2.splitQualifier(expr, tableBuf, fieldBuf, true);
        StringBuffer targetBuf = new StringBuffer(MacroScript.loadDefaultScript(this, tableBuf.toString()));
        StringBuffer funcBuf = new StringBuffer(MacroScript.expandName(this, fieldBuf.toString(), false));

        if (StringUtil.isEmptyBuffer(funcBuf))
            return false;

        if (StringUtil.isEmptyBuffer(targetBuf)) {
            if (eventHandler == null)
                return false;

            return eventHandler.hasFunction(funcBuf.toString());
        }

        ControlBase pObj = FindObj(targetBuf.toString());
        if (pObj == null)
            return false;

        if (IsRunning() && pObj.getDataSource() != null)
            return pObj.getDataSource().hasFunction(funcBuf.toString());

        return MacroScript.isFunctionDefined(pObj.getDisplayText(), funcBuf.toString());
    }

    /**
     * Only the first query element picks the form; an empty query or form name gives an empty
     * result.
     */
    public VData IsGroupEnd(VArray query)
    {
        VData result = VData.VDATA();
        if (query.getCount() < 1)
            return result;

        StringBuffer formBuf = new StringBuffer();
        StringBuffer leafBuf = new StringBuffer();
        if (!DivideItem(query.getString2(0), formBuf, leafBuf, true) )
            return result;

        if (!StringUtil.isEmptyBuffer(formBuf)) {
            GridView pGrid = FindForm(formBuf.toString(), "IsGroupEnd");
            if (pGrid != null)
                result = pGrid.buildFormulaData(query);
        }

        return result;
    }

    public VData IsGroupStart(VArray query)
    {
        VData result = VData.VDATA();
        if (query.getCount() < 1)
            return result;

        StringBuffer formBuf = new StringBuffer();
        StringBuffer columnBuf = new StringBuffer();
        if (!DivideItem(query.getString2(0), formBuf, columnBuf, true) )
            return result;

        if (!StringUtil.isEmptyBuffer(formBuf)) {
            GridView pGrid = FindForm(formBuf.toString(), "IsGroupStart");
            if (pGrid != null)
                result = pGrid.fetchValues(query);
        }

        return result;
    }

    public boolean IsInterface()
    {
        return this.fromMenu;
    }

    /**
     * Lookup order: a file alias goes to window data, an app alias to app data, then the local run
     * stack, and finally GetData.
     */
    public boolean IsItem(String a)
    {
        String file = VariableStore.resolveFileAlias(a);
        if (file != null)
            return this.windowData.contains(file);

        String app = VariableStore.resolveAlias(a);
        if (app != null)
            return appData.contains(app);

        if (IsUseLocal() && GetStack().contains(a) )
            return true;
        return this.GetData().contains(a);
    }

    /**
     * A form that cannot be found is treated as fully loaded.
     */
    public boolean IsLoadAll(String a)
    {
        GridView pGrid = FindForm(a, "IsLoadAll");
        return pGrid == null || !pGrid.isLoadLimited();
    }

    public boolean IsLoadingOrImporting() {
        return loading || importing;
    }

    /**
     * An empty lock list locks nothing. A null or empty name counts as locked, and any other name
     * is locked only when it is absent from lockObjects.
     */
    public boolean IsLockObject(String objName)
    {
        if (this.lockObjects.getCount() < 1)
            return false;

        return objName != null && !StringUtil.isEmptyString(objName) ? TextHelper.indexOf(this.lockObjects, objName) < 0 : true;
    }

    public int IsLockResize()
    {
        return lockResize;
    }

    public boolean IsLockUI()
    {
        return lockUI;
    }

    /**
     * The nonzero value is read as one-page mode by GetTabObj and GetVisiblePage.
     */
    public int IsOnePage()
    {
        return loadCount2;
    }

    public boolean IsPermit(int permit)
    {
        return (permit & permission) != 0;
    }

    /**
     * Bit 0x80 grants delete outright, and without bit 8 it is refused. With bit 8, the user id
     * and owner must match when both are non-empty; if either is empty, delete is allowed.
     */
    public boolean IsPermitDelete()
    {
        if ((permission & 0x80) != 0)
            return true;

        if ((permission & 8) == 0) {
            return false;
        }

        String sUserId = GetItemData("_USRID_").getM_str();
        String sOwner = GetItemData("_OWNER_").getM_str();
        return !StringUtil.isEmptyString(sUserId) && !StringUtil.isEmptyString(sOwner) ? sUserId.equals(sOwner) : true;
    }

    public boolean IsPermitInsert()
    {
        return (permission & 2) != 0;
    }

    /**
     * Same rule as IsPermitDelete, but gated by bit 4 instead of bit 8.
     */
    public boolean IsPermitModify()
    {
        if ((permission & 0x80) != 0)
            return true;

        if ((permission & 4) == 0)
            return false;

        String sUserId = GetItemData("_USRID_").getM_str();
        String sOwner = GetItemData("_OWNER_").getM_str();

        return !StringUtil.isEmptyString(sUserId) && !StringUtil.isEmptyString(sOwner) ? sUserId.equals(sOwner) : true;
    }

    /**
     * Positive coordinates are moved back by one pixel before the screen conversion. The caller's
     * point is changed in place.
     */
    public boolean IsPointVisible(ViewPoint point)
    {
        new WindowDC(this);
        if (point.x > 0)
            point.x--;

        if (point.y > 0)
            point.y--;

        ClientToScreen(point);
        return super.WindowFromPoint(point, this);
    }

    /**
     * With no current user nothing is restricted. Otherwise the text before the first "select"
     * (or, failing that, "query") is a comma list of words. Each known word needs its permission
     * bit: Apv 0x40, Grp1 0x100, Grp2 0x200, Grp3 0x400, Grp4 0x800. A missing bit restricts at
     * once, and unknown words are ignored.
     */
    public boolean IsRestricted(String params)
    {
        if (TextUtils2.isEmptyDate(AppSession.getCurrentUser()))
            return false;

        int nPos = StringUtil.indexOf2(params, "select");
        if (nPos < 0)
            nPos = StringUtil.indexOf2(params, "query");

        String sQuery;
        if (nPos >= 0) {
            sQuery = StringUtil.substringFrom(params, nPos);
            params = params.substring(0, nPos);
        } else {
            sQuery = "";
        }

        CStringArray uArray = new CStringArray();
        TextHelper.splitByChar(params, uArray, ',');

        for (int i = 0; i < uArray.getCount(); i++) {
            String sword = uArray.getAt(i);
            if (StringUtil.compareIgnoreCase(sword, "Apv") == 0) {
                if ((permission & 0x40) == 0) {
                    return true;
                }
            } else if (StringUtil.compareIgnoreCase(sword, "Grp1") == 0) {
                if ((permission & 0x100) == 0) {
                    return true;
                }
            } else if (StringUtil.compareIgnoreCase(sword, "Grp2") == 0) {
                if ((permission & 0x200) == 0) {
                    return true;
                }
            } else if (StringUtil.compareIgnoreCase(sword, "Grp3") == 0) {
                if ((permission & 0x400) == 0) {
                    return true;
                }
            } else if (StringUtil.compareIgnoreCase(sword, "Grp4") == 0)  {
                if ((permission & 0x800) == 0) {
                    return true;
                }
            }
        }

        // Only reached when every listed word is permitted. An invalid query counts as not
        // restricted; otherwise the braced part of the query result decides.
        if (!StringUtil.isEmptyString(sQuery)) {
            StringBuffer destBuffer = new StringBuffer(sQuery);
            int nClsid = RunTable.extractDbId(this, destBuffer, GetDBID());
            SelectQuery pQuery = new SelectQuery(nClsid);
            if (!pQuery.isValidQuery(this, destBuffer.toString(), 256)) {
                return false;
            }
            String val = pQuery.getResultText();
            return TextUtils2.extractBraced(val);
        }

        return false;
    }

    /**
     * A table name with a database answers from it; otherwise only a type-78 tree object gives a
     * result.
     */
    public boolean IsRowSelected(String table, int column)
    {
        RunTable pDB = GetDB(table);
        if (pDB != null)
            return pDB.isEditable(column);
        ControlBase pObj = FindObj(table, "IsSelected");
        if (pObj != null && pObj.getType3() == 78)
            return ((TreeView)pObj).isCurrentExpanded();
        return false;
    }

    public boolean IsRunHelp()
    {
        return viewState.isRunHelp();
    }

    public boolean IsRunning()
    {
        return viewState.isRunning();
    }

    public boolean IsSelectChildren(String objectName)
    {
        ControlBase pObj = this.FindObj(objectName, "SelectChildren");
        return pObj != null ? pObj.selectChildren() : false;
    }

    public boolean IsSelectParent(String objectName)
    {
        ControlBase pObj = this.FindObj(objectName, "SelectParent");
        return pObj != null ? pObj.selectParent() : false;
    }

    public boolean IsShowLoadFail()
    {
        return painted;
    }

    public boolean IsShowQueryError()
    {
        return dirty;
    }

    public boolean IsSumRow(String table, int column)
    {
        RunTable pDB = GetDB(table);
        if (pDB == null)
            return false;

        return pDB.isVisible(column);
    }

    public boolean IsTimer()
    {
        return this.timerIds.getCount() > 0;
    }

    /**
     * An editable document forces local variables regardless of the profile setting.
     */
    public boolean IsUseLocal()
    {
        if (docInfo.isEditable() ) {
            return true;
        }

        return CProfile.IsUseLocal();
    }

    public boolean IsVisible(String objectName)
    {
        ControlBase pObj = this.FindObj(objectName, "IsVisible");
        return pObj != null ? pObj.isSelectedState() : false;
    }

}
