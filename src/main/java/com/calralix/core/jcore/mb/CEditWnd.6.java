package com.calralix.core.jcore.mb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;

import app.geom.FileIterator;
import app.geom.Point2;
import app.geom.WordList;
import app.draw.ActionContext;
import app.draw.Context2;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.tabs.Cell;
import app.tabs.TabItem;
import app.tabs.TabView;
import app.grid.ControlBase;
import grid.GridView;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.grid.ShapeUtil;
import metrics.PixelUtil;
import app.query.MacroScript;
import app.query.QualifiedRange;
import app.query.RunTable;
import app.query.StrokeStyle;
import app.query.TextPosition;
import app.query.TokenIndex;
import app.query.VariableSlot;
import app.query.VariableStore;
import app.view2.ReloadRegistry;
import app.view2.SelectQuery;
import app.view2.WebViewPanel;
import app.dialog2.MessageUtil;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.object.CObjList;
import com.calralix.core.util.CIncArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class CEditWnd extends Context2 implements
        ViewTreeObserver.OnGlobalLayoutListener,
        RunDefs, RunMacro {

    /**
     * This is the single current window that the static key handlers act on, so it must be set
     * before any key arrives.
     */
    public static CEditWnd thisWnd;


    public int paintLockCount;

    Vector childList = new Vector();

    public static VariableStore appData = new VariableStore();

    public MacroScript eventHandler;
    public boolean dirty;
    public int objCount;

    public boolean dirty2;
    public int pageNo;
    public PageGroup currentPage;
    public CObArray runStates = new CObArray();
    public ItemList pageList;
    public CObjList pageObjects = new CObjList();
    public CObjList runObjects = new CObjList();
    public CStringArray lockObjects = new CStringArray();
    public CIncArray incArray = new CIncArray();
    public ItemList childPageLoader;
    public VariableStore windowData = new VariableStore();


    public CObArray tempObjects = new CObArray();

    ControlBase savedControl = null;
    boolean backKeyBusy = false;


    public static boolean onKeyDown(int keyCode, KeyEvent event, Activity runnable) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second BACK that arrives while the first is still being handled is swallowed here.
            // The flag is cleared in the finally block, so a return or an exception inside cannot
            // leave BACK blocked.
            if (thisWnd.backKeyBusy)
                return true;
            thisWnd.backKeyBusy = true;
            try {
                for (int i = 0; i < thisWnd.GetObjList().getCount(); i++) {
                    ControlBase obj = (ControlBase) thisWnd.GetObjList().GetAt(i);
                    // a web view showing a custom view consumes the key
                    if (obj != null && obj.getType() == 49 && ((WebViewPanel) obj).isCustomViewShown()) {
                        return true;
                    }
                }

                // When the window has event 2308, that script handles BACK, and _HWKEY_ is set
                // first so the script can read it.
                if (thisWnd.HasEvent(2308)) {
                    thisWnd.SetData("_HWKEY_", new VData("BACK"));
                    thisWnd.RunEvent(2308);
                } else {
                    Cell cell = thisWnd.FindCtlByCellID("_BACK_");
                    // The "_BACK_" cell is used only while runStates is non-empty. Otherwise BACK
                    // exits the application.
                    if (cell != null && thisWnd.runStates.size() != 0) {
                        // The edit view is removed before the cell's script runs. Exceptions from
                        // the script are swallowed.
                        thisWnd.RemoveEditView();
                        try {
                            MacroScript action = cell.getScript();
                            MessageUtil.vibrate2();
                            if (action != null)
                                action.runBlockForCell(cell, 32, true);
                        } catch (Exception ignored) {
                        }
                    } else {
                        ExitApplication(runnable);
                    }
                }
            } finally {
                thisWnd.backKeyBusy = false;
            }
        } else
            // volume keys run jjj2.mvf / jjj1.mvf when present
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                String path2 = CIO.GetFullPath("jjj2.mvf");
                File fi3 = new File(path2);
                if (fi3.exists()) {
                    ReloadRegistry.clear();
                    CProfile.LoadProfile(CProfile.myFormInfPath);
                    thisWnd.RunFile("'jjj2.mvf' ");
                }
                // Volume keys always return false, whether or not the file exists.
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                String path3 = CIO.GetFullPath("jjj1.mvf");
                File fi3 = new File(path3);
                if (fi3.exists()) {
                    CProfile.LoadProfile(CProfile.myFormInfPath);
                    thisWnd.RunFile("'jjj1.mvf' ");
                }
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER
                    || (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT)) {
                try {
                    // Without an event 2308 handler, or when the handler throws, the key is
                    // reported as not consumed.
                    if (!thisWnd.HasEvent(2308))
                        return false;
                    // For these keys _HWKEY_ holds the numeric key code, while BACK stores the
                    // string "BACK".
                    thisWnd.SetData("_HWKEY_", new VData(keyCode));
                    thisWnd.RunEvent(2308);
                } catch (Exception ex) {
                    return false;
                }
            }

        // Every key that is not returned from earlier ends up here. The result is true unless
        // _HWKEY_ holds "false", so an event script can set it to "false" to report the key as not
        // consumed. This method never clears _HWKEY_, so a value left by an earlier key also
        // decides this return.
        return thisWnd.GetData("_HWKEY_") == null || !thisWnd.GetData("_HWKEY_").getM_str().equalsIgnoreCase("false");
    }

    public static boolean onKeyUp(int keyCode, KeyEvent event, Activity runnable) {
        return true;
    }

    public void AddIncrement(String prefix, CWordArray words, boolean isN) {
        // isN becomes 1 when true and -1 when false.
        WordList ig = new WordList(prefix, words, isN ? 1 : -1);
        incArray.appendElement(ig);
    }

    public boolean AddListItem(String fname,
                               String value, boolean select) {
        StringBuffer buf = new StringBuffer();
        StringBuffer buff2 = new StringBuffer();
        if (!DivideItem(fname, buf, buff2))
            return false;
        GridView form = FindForm(buf, "AddListItem");
        if (form == null)
            return false;
        return form.setCellText(buff2.toString(), value, select);
    }

    public boolean AddRecord(String ctlName) {
        ControlBase obj = FindObj(ctlName);
        if (obj == null) {
            return false;
        }
        return obj.addRecord();
    }

    //items for std dev
    public void AddStdDev(int order, String pItemName, CStringArray names, VArray values) {
        QualifiedRange ir = new QualifiedRange(pItemName);
        // Ranges with kind below 2 are ignored.
        if (ir.kind < 2)
            return;
        if (StringUtil.isEmptyString(ir.pkg)) {
            if (IsUseLocal())
                GetStack().collectNames(order, ir, names, values);
            GetData().collectNames(order, ir, names, values);
            return;
        }
        ControlBase obj = FindObj(ir.pkg, "GetItemSum");
        if (obj != null)
            obj.addStdDev(order, ir, values);
    }

    public void AppendData(VariableStore data) {
        if (IsUseLocal()) {
            // In local mode, each non-null slot is added one by one through AddItemData. Otherwise
            // the whole store is copied into window data.
            for (Map.Entry entry : (Set<Map.Entry>) data.getVars().entrySet()) {
                VariableSlot newi = (VariableSlot) entry.getValue();
                if (newi != null)
                    AddItemData(newi.key, newi.data);

            }
        } else GetData().copyVars(data);
    }

    public boolean AppendTab(String tabName, String pId, String title) {
        TabView tab = (TabView) FindObj(tabName, "AppendTab");
        if (tab == null || tab.getType() != 47)
            return false;
        if (IsOnePage() != 0)
            return false;
        TabItem tabItem = tab.addPage(pId, title);
        if (tabItem == null)
            return false;
        PageGroup page;
        if (pId != null && !StringUtil.isEmptyString(pId)) {
            // tabItem.kind is read as a page index before it is replaced with the new page number
            // below.
            PageGroup pageGroup = GetPageList().GetAt(tabItem.kind);
            if (pageGroup == null) return false;
            page = new PageGroup(pageGroup);
        } else
            page = new PageGroup(this);

        page.attachWindow(this);
        page.pageIndex3 = 0;
        // This local hides the field pageNo, so the field is not changed here. The number is read
        // before the new page is added to the list.
        int pageNo = GetMaxPage();
        tabItem.kind = pageNo;
        GetPageList().add(page);
        CObArray objlist = page.getChildren();
        int count = objlist != null ? objlist.getCount() : 0;
        for (int i = 0; i < count; i++) {
            TabView obj;
            // Tab views on the new page are detached from their query, reset and hidden before the
            // page runs.
            if (objlist != null && (objlist.GetAt(i) instanceof TabView)) {
                obj = (TabView) objlist.GetAt(i);
                if (obj != null) {
                    obj.setQuery((SelectQuery) null);
                    obj.resetView();
                    obj.setVisible(false);
                }
            }
        }
        SetupVisiblePage();
        if (!RunPage(pageNo, true))
            return false;
        tabItem.onClick();
        return true;
    }

    public VData BuildXml(CStringArray items,
                          String rootName,
                          String dataName,
                          int fmt,
                          int flags
                         ) {
        // The output is written to a temporary file whose name comes from the current time plus a
        // random number from 0 to 99. It is read back and deleted at the end.
        String pathDir = CProfile.GetWorkPath("tmp" + System.currentTimeMillis() + (int) (Math.random() * 100)) + ".tmp";
        ActionContext f = new ActionContext(pathDir);

        int bb = 0;
        if (fmt == 3) {
            String top;
            if (StringUtil.isEmptyString(rootName))
                top = "data";
            else top = rootName;
            String row;
            if (StringUtil.isEmptyString(dataName))
                row = "row";
            else row = dataName;
            CIO.WriteXmlHead(f);
            CIO.WriteBuffer(f, String.format("<%s>\r\n", top));
            for (int i = 0; i < items.getCount(); i++) {
                String name2 = MacroScript.loadDefaultScript(this, items.GetAt(i));
                ControlBase obj = FindObj(name2, "FindObj");
                if (obj == null)
                    continue;
                String name21 = obj.getQueryText();
                RunTable qy = GetDB(name21);
                int bb2 = 0;
                GridView form = FindForm(name21);
                if (form != null && !form.isDesignMode())
                    bb2 = 4096;
                if (qy != null || bb2 != 0) {
                    // A per-item wrapper element is written only when more than one item is
                    // exported.
                    if (items.getCount() > 1)
                        CIO.WriteBuffer(f, String.format("<%s>\r\n", name21));

                    if (bb2 != 0 && (flags & 0x4000) != 0) {
                        CIO.WriteBuffer(f, String.format("  <%s>\r\n", row));
                    }
                    // When the form can run its action, the form writes its data instead of the
                    // query.
                    if (form != null && form.canRunAction()) {
                        qy = null;
                    }
                    if (qy != null) {
                        qy.writeXml(f, flags | bb2, row, this);
                    } else if (bb2 != 0) {
                        form.writeData(f, flags, row);
                    }
                    if (bb2 != 0 && (flags & 0x4000) != 0) {
                        CIO.WriteBuffer(f, String.format("  </%s>\r\n", row));
                    }
                    if (items.getCount() > 1)
                        CIO.WriteBuffer(f, String.format("</%s>\r\n", name21));
                    bb = 1;
                }
            }
            CIO.WriteBuffer(f, String.format("</%s>\r\n", top));
            CIO.SetUTF8(false);
            // bb stays 0 when no item had a query or a live form, and then an empty result is
            // returned.
            if (bb == 0) {
                return VData.Empty();
            }

        } else if (fmt == 1
                || fmt == 2
                || fmt == 5) {
            // In these formats only the first item is exported.
            String name2 = MacroScript.loadDefaultScript(this, items.GetAt(0));
            GridView form = FindForm(name2);
            int bb2 = 0;
            if (form != null && !form.isDesignMode())
                bb2 = 4096;
            flags |= 1;
            if (form != null && form.canRunAction()) {
                form.exportCsv(f, flags, fmt);
            } else {
                RunTable qy = GetDB(name2);
                if (qy == null) {
                    return VData.Empty();
                }
                qy.writeRecords(f, flags | bb2, fmt, this);
            }
        } else {
            return VData.Empty();
        }
        String res = f.getText();
        FileIterator.deleteFile(pathDir);
        return new VData(res);
    }

    public boolean CanClose() {
        if (eventHandler != null && eventHandler.hasBlock(111)) {
            // When event 111 exists its script decides, and otherwise closing is always allowed.
            return eventHandler.runEventBlock(this, 111);
        }
        return true;
    }

    public boolean CanDelete() {
        // Like the other Can* checks, this is false unless the window is running and the current
        // object is selected.
        if (!IsRunning())
            return false;
        ControlBase srcObj = GetCurObj();
        if (srcObj != null && srcObj.isSelectedState()) {
            return srcObj.canDelete();
        }
        return false;
    }

    public boolean CanExport(String exportFile) {
        if (eventHandler != null && eventHandler.hasBlock(16)) {
            String str = exportFile;
            // A name without a dot is passed whole. For "report.csv", only "csv" reaches the
            // script.
            if (StringUtil.indexOfChar(exportFile, '.') >= 0) {
                str = CIO.GetFileExt(exportFile);
                str = StringUtil.trimLeadingChar(str, '.');
            }
            AddItemData("_EXPORTEXT_", new VData(str));
            AddItemData("_EXPORTOBJ_", new VData(""));
            return eventHandler.runEventBlock(this, 16);
        }
        return true;
    }

    public boolean CanInsert() {
        if (!IsRunning())
            return false;
        ControlBase srcObj = GetCurObj();
        if (srcObj != null && srcObj.isSelectedState()) {
            return srcObj.isBlank();
        }
        return false;
    }

    public boolean CanLockObject() {
        return lockObjects.getCount() > 0;
    }

    public boolean CanModify() {
        if (!IsRunning())
            return false;
        ControlBase srcObj = GetCurObj();
        if (srcObj != null && srcObj.isSelectedState()) {
            return srcObj.isNotRunning();
        }
        return false;
    }

    public boolean CanPaint() {
        // Painting is allowed only while the lock count is below 1, which also covers negative
        // counts.
        return paintLockCount < 1;
    }

    public boolean CanUpdate() {
        if (!IsRunning())
            return false;

        ControlBase srcObj = GetCurObj();
        if (srcObj != null && srcObj.isSelectedState()) {
            return srcObj.isEmptyBase();
        }
        return false;
    }

    public void ChangeVisiblityNavigationBar() {
        UpdateBasicLayout(MyBuilderCoreView.displayMetrics.widthPixels, NavigationBar.height);
        OnRemovePanelView();
        OnUpdateView();
        OnZoom();
        invalidate();
    }

    public boolean Clear(String objName2) {
        //parse name
        StringBuffer formName2 = new StringBuffer();
        StringBuffer itemName2 = new StringBuffer();
        DivideItem(objName2, formName2, itemName2);

        // An empty form part refreshes every object instead of clearing one value.
        if (StringUtil.isEmptyBuffer(formName2)) {
            for (int i = 0; i < GetObjList().getCount(); i++) {
                ControlBase obj = (ControlBase) GetObjList().GetAt(i);
                obj.refreshView();
            }
            return true;
        }
        ControlBase obj = FindObj(formName2.toString(), "Clear");
        if (obj == null)
            return false;
        obj.clearValue(itemName2.toString());
        return true;
    }

    public boolean ClearCache(String xName) {
        ControlBase obj = FindObj(49, xName, null, true);
        // Only type-49 objects are cast to WebViewPanel.
        if (obj == null || obj.getType() != 49)
            return false;
        return ((WebViewPanel) obj).clearWebData();
    }

    public void ClearMap() {
        TokenIndex.clear();
        TextPosition.clearSaved();
        StrokeStyle.clearRegistry();
    }

    public boolean Close(String name2) {
        if (name2 == null || StringUtil.isEmptyString(name2)) {
            // An empty name notifies every type-75 object on every page.
            for (int i = 0; i < GetMaxPage(); i++) {
                CObArray objectList = GetPageList().GetAt(i).getChildren();
                for (int j = 0; j < objectList.getCount(); j++) {
                    ControlBase obj = (ControlBase) objectList.GetAt(j);
                    if (obj != null && obj.getType() == 75)
                        obj.notifyInit();
                }
            }
            return true;
        }
        ControlBase obj = FindObj(name2, "Close");
        if (obj == null)
            return false;
        obj.notifyInit();
        return true;
    }

    public boolean CopyData(String fName, String oldN, int index, int index2, CStringArray itemList) {
        // A null or empty name on either side fails before any lookup.
        if (fName == null || StringUtil.isEmptyString(fName) || oldN == null || StringUtil.isEmptyString(oldN))
            return false;
        ControlBase obj = FindObj(fName);
        if (obj == null)
            return false;
        return obj.copyData(oldN, index, index2, itemList);
    }

    public boolean CopyObject(String oldName, CStringArray args) {
        ControlBase srcObj = FindObj(oldName, "CopyObject");
        if (srcObj == null)
            return false;

        String newName = "";
        boolean hGapOffset = false;
        boolean vGapOffset = false;
        int hGap = 0;
        int vGap = 0;
        int i, j;

        for (i = 0; i < args.getCount(); i++) {
            String str = args.GetAt(i);

            // This matches the triple "hgap" "=" value, and the bounds test makes sure the value
            // token exists. With args ["c2","hgap","=","10"], newName becomes "c2" and hGap
            // becomes 10 converted to device pixels.
            if (StringUtil.compareIgnoreCase(str, "hgap") == 0
                    && (j = i + 1) + 1 < args.getCount()
                    && args.GetAt(j).equals("=")) {
                hGap = PixelUtil.toDevicePixelsFrom(VData.MakeData(this, args.GetAt(j + 1)));
                hGapOffset = true;
                i = j + 1;
                continue;
            }

            if (StringUtil.compareIgnoreCase(str, "vgap") == 0
                    && (j = i + 1) + 1 < args.getCount()
                    && args.GetAt(j).equals("=")) {
                vGap = PixelUtil.toDevicePixelsFrom(VData.MakeData(this, args.GetAt(j + 1)));
                vGapOffset = true;
                i = j + 1;
                continue;
            }

            // Any token that is not a gap triple is taken as the new name, and the last such token
            // wins.
            newName = MacroScript.loadDefaultScript(this, str);
        }

        if (StringUtil.isEmptyString(newName)) {
            newName = oldName;
            // With no name given, serial names derived from oldName are tried until one is not in
            // use.
            while (true) {
                newName = MacroScript.nextSerial(newName);
                if (FindObj(newName) == null)
                    break;
            }
        }

        ControlBase destObj = ShapeUtil.createShape(srcObj);
        if (destObj == null)
            return false;

        AddItemData("_NEWID_", new VData(newName));

        if (destObj.getType() == 75) {
            GridView form2 = (GridView) destObj;
            form2.setParentGrid(form2);
            form2.removeEmptyRows();
        }
        destObj.setQuery((SelectQuery) null);
        destObj.resetView();
        destObj.setVisible(false);
        destObj.initCopy(oldName, newName);
        destObj.moved = true;
        destObj.pendingOffset = new Point2(0, 0);

        CObArray objectList = GetObjList();
        if (objectList != null)
            objectList.appendElement(destObj);

        // shift position if necessary
        if (hGapOffset || vGapOffset) {

            Point2 pt;
            RectBox srcRect = srcObj.getRectCopy();
            RectBox destRect = destObj.getRectCopy();
            pt = new Point2(0, 0);

            if (hGapOffset)
                pt.posX = srcRect.getRight() + hGap - destRect.getLeft();
            if (vGapOffset)
                pt.posY = srcRect.getBottom() + vGap - destRect.getTop();

            destObj.moveBy(pt);

            RectBox rect3 = destObj.getRectCopy();
            pt = new Point2(rect3.getLeft() - destObj.designRect.getLeft(), rect3.getTop() - destObj.designRect.getTop());
            destObj.designRect.offset(pt);
            // pendingOffset records how far the copy ended up from the source. The loop below
            // shifts the other objects by the same amount.
            if (hGapOffset)
                destObj.pendingOffset.posX = rect3.getLeft() - srcRect.getLeft();
            if (vGapOffset)
                destObj.pendingOffset.posY = rect3.getTop() - srcRect.getTop();


            // shift the top-level objects lying right of or below the source object
            for (i = 0; i < objectList.getCount(); i++) {
                ControlBase destObj2 = (ControlBase) objectList.GetAt(i);
                if (destObj2 == null || destObj2.equals(srcObj) || destObj2.equals(destObj)
                        || destObj2.getType() == 81
                        || destObj2.getParentControl() != null)
                    continue;

                RectBox destRect2 = destObj2.getRectCopy();
                pt = new Point2(0, 0);

                boolean bb = false;
                // Only objects that start at or beyond the source's right edge, or at or below its
                // bottom edge, are shifted. An object that meets only one condition moves only
                // along that axis.
                if (hGapOffset && destRect2.getLeft() >= srcRect.getRight()) {
                    bb = true;
                    pt.posX = destObj.pendingOffset.posX;
                }
                if (vGapOffset && destRect2.getTop() >= srcRect.getBottom()) {
                    pt.posY = destObj.pendingOffset.posY;
                } else if (!bb)
                    continue;

                destObj2.moveBy(pt);

                // The design rect is moved by the gap between the layout rect and the design rect,
                // so the two agree again after moveBy.
                pt = new Point2(destObj2.layoutRect.getLeft() - destObj2.designRect.getLeft(),
                        destObj2.layoutRect.getTop() - destObj2.designRect.getTop());
                destObj2.designRect.offset(pt);

            }
            Invalidate();
        }

        if (IsOnePage() != 0) {
            destObj.pageIndex = srcObj.pageIndex;
            objCount = objectList.getCount();
        } else {
            int pageIndex;
            if (IsRunning())
                pageIndex = GetRunPage();
            else
                pageIndex = GetPageNo();
            // Page 0 only refreshes objCount. On any other page the copy is also added to that
            // page's child list.
            if (pageIndex != 0) {
                PageGroup tpage = GetPageList().GetAt(pageIndex);
                if (tpage != null) {
                    CObArray objectList2 = tpage.getChildren();
                    if (objectList2 != null)
                        objectList2.appendElement(destObj);
                }
            } else objCount = objectList.getCount();
        }
        destObj.setFlags(8);
        destObj.setFlags(1);
        ResizeWindow();
        Invalidate();
        return true;
    }

    public boolean CreateArray(String vName, int type, VArray varr, boolean flags) {
        int pos = TextUtils2.indexOfChar(vName, '.');
        boolean list;
        if (pos >= 0) {
            VariableStore data2 = null;
            StringBuffer obj = new StringBuffer();
            StringBuffer var = new StringBuffer();
            TextUtils2.splitQualifierEx(vName, obj, var, true);
            // Only the qualifiers "Window" and "App" are accepted. appData is static, so "App."
            // arrays are shared by every window.
            if (StringUtil.compareBufferIgnoreCase(obj, "Window") == 0)
                data2 = windowData;
            else if (StringUtil.compareBufferIgnoreCase(obj, "App") == 0)
                data2 = appData;
            else return false;
            data2.execute(var.toString(), varr);
            return true;
        }
        VArray varr2 = new VArray();
        if (type == 260) {
            if (varr.getCount() > 1) {
                String val = varr.getString2(0);
                String delim = varr.getString2(1);

                // An empty delimiter keeps the whole value as one element.
                if (StringUtil.isEmptyString(delim))
                    varr2.pushString(val);
                else {
                    // Splitting "a,,b" on "," gives "a", "" and "b". A trailing delimiter adds no
                    // empty element, and an empty value adds nothing at all.
                    while (!StringUtil.isEmptyString(val)) {
                        String val2 = "";
                        pos = TextUtils2.indexOf(val, delim);
                        if (pos >= 0) {
                            val2 = StringUtil.substringFrom(val, pos + delim.length());
                            val = val.substring(0, pos);
                        }
                        varr2.pushString(val);
                        val = val2;
                    }
                }
            } else if (varr.getCount() > 0) {
                String val = varr.getString2(0);
                CStringArray tokens = new CStringArray();
                TextHelper.tokenizeInto(val, tokens);
                varr2.setFromStrings(tokens);
            }
            list = true;
        } else {
            list = false;
            varr2.assignFrom(varr);
        }
        if (IsUseLocal()) {
            // When local data is in use, flags first declares the name on the stack. If the local
            // define fails, the array is defined in window data instead.
            if (flags) {
                GetStack().defineArray(vName);
            }
            if (GetStack().defineArray(vName, varr2, list))
                return true;
        }
        return GetData().defineArray(vName, varr2, list);
    }

    public boolean CreateChild() {
        pageList = new ItemList(this);
        currentPage = pageList.GetAt(pageNo);
        // On failure this returns before pageObjects, runObjects and childPageLoader are replaced,
        // so they keep their previous values.
        if (currentPage == null)
            return false;
        pageObjects = currentPage.getChildren();
        runObjects = new CObjList(this);
        childPageLoader = new ItemList(this);
        childPageLoader.clearAll();
        return true;
    }

}
