package com.calralix.core.jcore.mb;

import android.view.ViewTreeObserver;

import cache.CachedDocument;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.object.CObjList;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import common.ScreenPoint;
import common.ScrollTracker;
import app.file.FileProbe;
import geom.Point2;
import app.grid.ControlBase;
import grid.GridView;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.grid.ReportPicture;
import app.draw.Context2;
import java.util.Hashtable;
import metrics.ScreenInfo;
import app.names.TextUtils2;
import app.progress.MakeFuncTask;
import app.query.DocumentState;
import app.query.FontAttr;
import app.query.MacroScript;
import app.query.ObjectDef;
import app.query.VariableSlot;
import app.query.VariableStore;
import app.tabs.TabView;
import app.tabs.TreeView;
import app.text.CharClass;
import app.text.NoOpHooks;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.ReloadRegistry;
import app.view2.SelectQuery;

//*********************************************************
//Edit Window
//*********************************************************
public class CEditWnd extends Context2 implements ViewTreeObserver.OnGlobalLayoutListener, RunDefs, RunMacro {
    public int loadCount2;

    public int pageNo;
    public int runPage;
    public int objCount;
    public Point2 pageSize = new Point2();
    public int permission;
    public ObjectDef docInfo = new ObjectDef(this);
    public ObjectDef docStateBackup = new ObjectDef(this);  //Back up
    public MacroScript eventHandler;
    public MacroScript secondaryHandler;
    public CObjList pageObjects = new CObjList(); //Objects placed on this page
    public ControlBase curObj;
    public CWordArray objIdArray = new CWordArray();
    public CWordArray timerIds = new CWordArray();
    public CObjList runObjects = new CObjList();
    public ItemList pageList;
    public PageGroup currentPage;
    public ItemList childPageLoader;
    public CObArray runStates = new CObArray();  //execution history
    public FontAttr curFont = new FontAttr();
    public boolean dirty;
    public boolean focused;
    public boolean destroyed;

    public CStringArray loadedFileNames = new CStringArray();
    public CWordArray wordList = new CWordArray();
    public long startTime;
    public CObArray dataStack = new CObArray();
    public VariableStore curData = new VariableStore();
    public VariableStore windowData = new VariableStore();
    public static VariableStore appData = new VariableStore();
    public static VariableStore defaultInterface = new VariableStore();
    public static int lastOrientation;
    public int colorId;
    CObArray panelArray = new CObArray();
    //for Cache
    boolean cacheFlag = false;
    ControlBase pendingObj = null;
    Hashtable dataCache = new Hashtable<>();


    /**
     * Runs a macro call such as "Thread Foo(a, b)". A leading "Thread" word runs it through
     * MakeFuncTask instead of inline. Returns false for empty input or a rejected object argument,
     * and true once the call is started or made.
     */
    public boolean RunFunc(String sFunc) {
        String s = TextUtils2.trimDefault(sFunc);
        if (StringUtil.isEmptyString(s)) return false;
        boolean async = false;
        if (StringUtil.compareIgnoreCase(TextHelper.tokenAt(s, 0), "Thread") == 0) {
            // Six is the length of "Thread". For "Thread Foo(a, b)" this leaves "Foo(a, b)",
            // giving function "Foo" and parameters "a, b".
            s = StringUtil.removeRange(s, 0, 6);
            s = StringUtil.trimLeadingWhitespace(s);
            async = true;
        }
        int nIndex = StringUtil.indexOfChar(s, '(');
        String sParam;
        String sFunc2;

        // A '(' at index 0 is not a parameter list, so the whole string is used as the function
        // name.
        if (nIndex > 0) {
            sParam = StringUtil.substringFrom(s, nIndex + 1);
            int nLast = sParam.length() - 1;
            // Only one trailing ')' is stripped, so "F((x))" passes "(x)".
            if (nLast >= 0 && sParam.charAt(nLast) == ')')
                sParam = sParam.substring(0, nLast);
            sFunc2 = s.substring(0, nIndex);
            sFunc2 = StringUtil.trimTrailingWhitespace(sFunc2);
        } else {
            sParam = "";
            sFunc2 = s;
        }

        VArray vd = new VArray();
        if (!StringUtil.isEmptyString(sParam)) {
            CWordArray ia = GetParamTypeArray(sFunc2);
            CStringArray ss = new CStringArray();
            MacroScript.splitCommands(sParam, ss);
            for (int i = 0; i < ss.getCount(); i++) {
                if (ia != null && i < ia.getCount()) {
                    int d = ia.getIntAt(i);
                    // A positive type code means this argument must be a bare object name. Any
                    // extra text, or a name GetObjectParam cannot resolve, rejects the whole call
                    // before anything runs.
                    if (d > 0) {
                        String sToken = TextHelper.tokenAt(ss.getAt(i), 0);
                        if (!sToken.equals(ss.getAt(i))) return false;
                        String s4 = GetObjectParam(sToken, d);
                        if (StringUtil.isEmptyString(s4)) return false;
                        VData vd2 = new VData();
                        vd2.SetObject(s4);
                        vd.pushData(vd2);
                        continue;
                    }
                }
                vd.pushData(VData.MakeData(this, ss.getAt(i)));
            }
        }

        if (async) {
            new MakeFuncTask(this, sFunc2, vd).execute("");
        } else MakeFunc(sFunc2, vd);
        return true;
    }


    /**
     * Page switch for the UI. The window is reset only when the switch happened, but it is
     * repainted either way.
     */
    public boolean RunPage(int target, boolean s) {
        ResetScrollPostion();
        RemoveEditView();
        boolean b = RunPageOrg(target, s);
        if (b) ResetWindow(true);
        invalidate();
        return b;
    }

    /**
     * Switches pages with no veto event and no upper page check. A target of 0 or less leaves run
     * page 0 and skips OnRunPage.
     */
    public void RunPageNative(int targetPage) {
        // Entries past objCount belong to the previous page. Cutting back to objCount keeps only
        // the objects that stay on every page.
        GetObjList().truncate(this.objCount);
        SetRunPage(0);
        if (targetPage <= 0) return;
        if (this.IsOnePage() == 0) {
            for (int i = 1; i <= targetPage; i++) {
                if (IsVisiblePage(i, targetPage)) {
                    CObArray ob2 = GetPageList().getItem(i).getChildren();
                    for (int j = 0; j < ob2.getCount(); j++) {
                        ControlBase o2 = (ControlBase) ob2.getAt(j);
                        GetObjList().appendElement(o2);
                    }
                }
            }
        }
        this.SetRunPage(targetPage);
        OnRunPage(targetPage, false);
    }

    /**
     * Returns true at once when already on the target, so nothing is rebuilt or repainted then.
     * When checkOnly is set, the handler's event block 93 can veto the switch.
     */
    public boolean RunPageOrg(int targetPage, boolean checkOnly) {
        if (targetPage == this.runPage) return true;
        if (checkOnly) {
            if (this.eventHandler != null) {
                boolean b = this.eventHandler.runEventBlock(this, 93);
                if (!b) {
                    Invalidate();
                    return false;
                }
            }
        }
        GetObjList().reset2();
        ControlBase o = GetCurObj();
        // Only the page objects about to be dropped are searched, so hasAlign(29) reaches the
        // current object just before the list is truncated.
        for (int j = this.objCount; j < GetObjList().getCount(); j++) {
            ControlBase obj = (ControlBase) GetObjList().getAt(j);
            if (obj.equals(o)) {
                obj.hasAlign(29);
                break;
            }
        }
        GetObjList().truncate(this.objCount);
        SetRunPage(0);

        if (IsOnePage() == 0) {
            // By this point the list is already truncated and the run page is 0. A target past the
            // last page leaves the window on the base objects and returns false.
            if (targetPage >= GetMaxPage()) {
                Invalidate();
                SetMode(0);
                return false;
            }
        }

        if (targetPage > 0) {
            if (IsOnePage() == 0) {
                // Pages 1..target are visited in order, so objects of earlier visible pages come
                // before those of the target in the list.
                for (int i = 1; i <= targetPage; i++) {
                    if (IsVisiblePage(i, targetPage)) {
                        CObArray ob2 = GetPageList().getItem(i).getChildren();
                        for (int j = 0; j < ob2.getCount(); j++) {
                            ControlBase o2 = (ControlBase) ob2.getAt(j);
                            GetObjList().appendElement(o2);
                        }
                    }
                }
            }
            this.SetRunPage(targetPage);
            OnRunPage(targetPage, false);
        }

        // The current object is dropped if it no longer shows, which also returns the mode to 0.
        if (IsOnePage() != 0) {
            if (this.curObj != null) {
                if (!IsVisiblePage(this.curObj.pageIndex)) {
                    this.curObj = null;
                    SetMode(0);
                }
            }
        } else if (GetObjList().indexOfObject(this.curObj) < 0) {
            this.curObj = null;
            SetMode(0);
        }

        CWordArray ia = new CWordArray();
        GetVisiblePage(ia);

        int prev = this.runPage;
        // Only the first tab that exists gets f set to true. Each later tab is passed the page
        // index of the tab before it.
        boolean f = true;
        for (int i = 0; i < ia.getCount(); i++) {
            TabView tab = (TabView) GetTabObj(ia.getIntAt(i));
            if (tab != null) {
                tab.selectById(prev, this.runPage, f);
                prev = ia.getIntAt(i);
                f = false;
            }
        }

        OnZoom();
        Invalidate();
        cacheFlag = false;
        return true;
    }


    public boolean SaveData(String sTarget) {
        ControlBase o = FindObj(sTarget);
        if (o == null) return false;
        return o.isSizeable();
    }


    /**
     * Copies window data and stack variables into the shared static store, so the last window to
     * call this wins. The file-specific names are removed so they do not carry into another
     * document.
     */
    public boolean SaveInterface() {
        defaultInterface.clearVars();
        defaultInterface.copyVars(this.GetData());
        defaultInterface.runStack(this.GetStack());
        defaultInterface.removeByName("_APVNO_");
        defaultInterface.removeByName("_FILEPATH_");
        defaultInterface.removeByName("_FILENAME_");
        defaultInterface.removeByName("_FILETITLE_");
        defaultInterface.removeByName("_FILETYPE_");
        return true;
    }

    public void SaveRowData(String sTarget, int r, String sPrefix) {
        SelectQuery db = GetDB(sTarget);
        if (db == null) return;

        // A prefix must start with a letter, a high character or '_'. Otherwise "row_" is used.
        if (StringUtil.isEmptyString(sPrefix)
                || !CharClass.isHighChar(sPrefix.charAt(0))
                        && !CharClass.isLetterRange(sPrefix.charAt(0))
                        && sPrefix.charAt(0) != '_')
            sPrefix = "row_";
        // Old variables with this prefix are cleared first, so columns from an earlier row do not
        // linger.
        GetData().removePrefix(sPrefix);
        db.fillCategoryRow(r, sPrefix);

    }

    /**
     * Pushes a snapshot of the running page state onto runStates and starts the window fresh. Each
     * field is moved into the snapshot and then replaced, so the snapshot owns the old instances.
     * Passing step returns true without saving anything.
     */
    public boolean SaveRunState(boolean step) {
        if (step) return true;
        DocumentState state = new DocumentState();
        pageList.setAllFlags(false);
        SetOrientation();
        state.colorSecondary = new Point2(ScreenInfo.minWidth, ScreenInfo.minHeight);
        state.colorAccent = new Point2(pageSize);
        state.selStart = lastOrientation;
        state.selEnd = activity.getRequestedOrientation();
        state.startPos = new ObjectDef(this);
        ObjectDef o = state.startPos;
        o.copyFrom(this.docInfo);
        state.endPos = new ObjectDef(this);
        state.startPos.copyProperties(this.docInfo);
        state.endPos.copyProperties(this.docStateBackup);
        state.endPos.copyFrom(this.docStateBackup); //back up doc info
        state.editor.copyFrom(editorState);
        state.version = this.startTime;
        //variable
        state.pending.assignFrom(dataStack);
        dataStack.reset();
        state.hoverState = curData;
        curData = new VariableStore();
        dataStack.appendElement(curData);
        state.dragState.copyFrom(windowData);
        pageList.read(state.clickState);
        state.leftTool = pageList;

        pageList = new ItemList(this);
        state.rightTool = childPageLoader;
        childPageLoader = new ItemList(this);

        state.currentTool = currentPage;
        currentPage = GetPageList().getItem(0);
        state.activeObj = curObj;
        state.objects = pageObjects;
        pageObjects = currentPage.getChildren();
        state.backObjects = runObjects;
        runObjects = new CObjList(this);

        state.curPage = eventHandler;
        eventHandler = null;
        state.nextPage = secondaryHandler;
        secondaryHandler = null;
        ReloadRegistry.isReloadEnabled();
        state.extras.assignFrom(panelArray);
        panelArray.reset();
        state.dirty = focused;
        state.zoomLevel = loadCount2;
        state.offsetX = pageNo;
        state.offsetY = permission;
        state.pageWidth = objCount;
        state.pageHeight = runPage;
        state.wordSlots.assignFrom(timerIds);
        timerIds.reset();
        state.strings.assignFrom(loadedFileNames);
        loadedFileNames.reset();
        state.flags.assignFrom(wordList);
        wordList.reset();
        state.marks.assignFrom(objIdArray);
        objIdArray.reset();

        loadCount2 = 0;
        runPage = 0;
        // Everything now in the object list is counted as base, so pages run after this are
        // appended past the saved objects.
        objCount = GetObjList().getCount();
        state.scale = MyBuilderCoreView.displayScale;
        state.colorPrimary = new Point2(ScreenInfo.minWidth, ScreenInfo.minHeight);
        runStates.appendElement(state);

        // _History_ holds the snapshot depth, for example 2 after two saves.
        AddItemData("_History_", new VData(runStates.size()));
        return true;
    }

    /**
     * Parses Name, options, data. For example "a.txt", UTF8, Append, text gives mode 2 and append.
     * The options are base64=1, UTF8=2 and ANSI=3, and the last one given wins. The first word
     * that is not an option starts the data.
     */
    public boolean SaveText(String sTarget) {
        CStringArray ar = new CStringArray();
        MacroScript.splitAssignments(sTarget, ar, false);
        if (ar.getCount() < 1) return false;
        String sSrc;
        sSrc = VData.MakeData(this, ar.getAt(0)).getM_str();
        ar.removeAt(0);
        if (StringUtil.isEmptyString(sSrc)) {
            TextHelper.showMessage(this, 5155, 5123, "No name");
            return false;
        }

        boolean append = false;
        int mode = 0;
        while (ar.getCount() > 0) {
            String s = ar.getAt(0);
            if (StringUtil.compareIgnoreCase(s, "base64") == 0) mode = 1;
            else if (StringUtil.compareIgnoreCase(s, "UTF8") == 0) mode = 2;
            else if (StringUtil.compareIgnoreCase(s, "ANSI") == 0) mode = 3;
            else if (StringUtil.compareIgnoreCase(s, "Append") == 0) append = true;
            else if (!s.equals(",")) break;
            ar.removeAt(0);
            if (ar.getCount() > 0 && (ar.getAt(0).equals(","))) ar.removeAt(0);
        }

        String sData = VData.MakeData(this, TextHelper.join(ar, " ")).getM_str();
        // The name is resolved to a full work path, and the export path is recorded only when the
        // save succeeds.
        sSrc = CProfile.SetPath(sSrc);
        sSrc = CProfile.SetWorkPath(sSrc, true);
        boolean b = CIO.SaveFile(sSrc, sData, mode, append);
        if (b) SetExportPath(sSrc);
        return b;
    }

    public void ScrollWindow(ScreenPoint row) {
        new ScrollTracker(this);
        ClientToScreen(row);
    }


    public boolean Search(String sTarget, String sKey) {
        ControlBase o = FindObj(sTarget, "Search");
        if (o == null) return false;
        String sKey2;
        sKey2 = VData.MakeData(this, sKey).getM_str();
        if (TextUtils2.isEmptyDate(sKey2)) return false;
        return o.searchText(sKey2);
    }


    /**
     * Unlike SetCurObj, this assigns directly, with no leave or enter events and no repaint.
     */
    public void SelectObject(ControlBase o) {
        curObj = o;
    }

    /**
     * The names ToMe, Post and FileName are treated as keywords. Any other name becomes a variable
     * in the sent store. Nothing is sent without ToMe or after the window is destroyed, and Post
     * picks which hook receives the copy.
     */
    public boolean SendData(String sData) {
        CStringArray ar = new CStringArray(), l = new CStringArray(), r = new CStringArray();
        TextHelper.tokenizeInto(sData, ar);
        MacroScript.parseAssignments(this, ar, l, r, true);
        VariableStore vb = new VariableStore();
        boolean top = false, post = false;
        for (int i = 0; i < l.getCount(); i++) {
            String a = l.getAt(i);
            if (StringUtil.compareIgnoreCase(a, "ToMe") == 0) {
                top = true;
            } else if (StringUtil.compareIgnoreCase(a, "ToParent") == 0 || StringUtil.compareIgnoreCase(a, "ToAll") == 0) {
                // no action here
            } else if (StringUtil.compareIgnoreCase(a, "Post") == 0) {
                post = true;
            } else if (StringUtil.compareIgnoreCase(a, "MDI") == 0) {
                // no action here
            } else if (StringUtil.compareIgnoreCase(a, "FileName") == 0) {
                CIO.GetFullPath(r.getAt(i));
            } else {
                vb.setValue(a, new VData(r.getAt(i)));
            }
        }
        if (top) {
            if (!destroyed && NoOpHooks.acceptAny(GetSafeHwnd())) {
                VariableStore vb2 = new VariableStore(vb);
                if (post) NoOpHooks.noOpWithCallback(5376, 5641, vb2);
                else NoOpHooks.noOpAlt(5376, 5641, vb2);
            }
        }
        return true;
    }


    /**
     * The read order has to match the file layout: ID, document info, an optional list when
     * visible (read and discarded), the page list, then the cache when hasInt is set. ClearMap
     * runs on every exit.
     */
    public boolean SerializeDoc(BinaryReader ks) {
        boolean b;
        b = CIO.SerializeID(ks);
        if (!b) {
            ClearMap();
            return false;
        }
        // The field is replaced before the loaded check, so after a failure the window holds the
        // new, unloaded ObjectDef.
        this.docInfo = new ObjectDef(this);
        this.docInfo.readFrom(ks);
        if (!docInfo.loaded) {
            ClearMap();
            return false;
        }
        docInfo.setEditWindow(this);
        if (docInfo.visible) {
            ItemList li = new ItemList(this);
            li.read(ks);
        }
        pageList.read(ks);
        if (docInfo.hasInt) {
            MacroScript.loadCache(this, ks);
        }
        docInfo.ready = true;
        ClearMap();
        return true;
    }

    /**
     * Reads the same layout into local objects and caches it under pathName, so the window's own
     * state is untouched. The reader is kept at the position after the page list. A later call for
     * the same path replaces the entry.
     */
    public boolean SerializeDocPre(String pathName) {
        FileProbe p = new FileProbe(IsShowLoadFail());
        if (!p.checkFile(pathName)) return false;
        BinaryReader ks = new BinaryReader(p.getProbe(), 3, 4096);
        ks.label = null;
        ks.enabled = false;
        if (!CIO.SerializeID(ks)) return false;
        ObjectDef docInfo = new ObjectDef(this);
        docInfo.load(ks);
        if (!docInfo.loaded) return false;
        docInfo.setEditWindow(this);
        if (docInfo.visible) {
            ItemList li = new ItemList(this);
            li.readWith(ks, docInfo);
        }
        ItemList pageList = new ItemList(this);
        pageList.readWith(ks, docInfo);
        docInfo.ready = true;
        CachedDocument doc = new CachedDocument(docInfo, pageList, ks);
        dataCache.put(pathName, doc);
        return true;
    }

    /**
     * Arguments are a name, an optional "[n]" first dimension, then a size. ["a", "[3]", "5"]
     * gives dims [3] and size 5. ["a", "5"] gives no dims and size 5. "[]" is too short to count
     * as a dimension.
     */
    public boolean SetArraySize(CStringArray ar) {
        if (ar.getCount() < 1) return false;
        String sName = MacroScript.loadDefaultScript(this, ar.getAt(0));
        String s;
        int nIndex;
        int i = 0;
        int prev = 1;
        CWordArray dims = new CWordArray();
        if (ar.getCount() > 1) {
            s = ar.getAt(1);
            nIndex = s.length();
            if (nIndex > 2 && s.charAt(0) == '[' && s.charAt(nIndex - 1) == ']') {
                prev = 2;
                dims.appendLong(VData.MakeData(this, StringUtil.removeCharAt(s.substring(0, nIndex - 1), 0), 1).getM_int());
            } else prev = 1;
        }
        if (ar.getCount() > prev) i = (VData.MakeData(this, ar.getAt(prev)).getM_int());
        if (!IsArray(sName)) return false;

        StringBuffer sPostfixBuff = new StringBuffer();
        StringBuffer sKeyBuff = new StringBuffer();
        // A qualified name only reaches Window or App scope. Any other qualifier fails.
        if (TextUtils2.indexOfChar(sName, '.') >= 0) {//check global array
            TextUtils2.splitQualifier(sName, sPostfixBuff, sKeyBuff, true);
            //parse postfix
            if (StringUtil.compareBufferIgnoreCase(sPostfixBuff, "Window") == 0) {
                VariableSlot v = windowData.getOrCreate(sKeyBuff.toString());
                if (v != null) return v.resizeArray(dims, i);
                return false;
            } else if (StringUtil.compareBufferIgnoreCase(sPostfixBuff, "App") == 0) {
                VariableSlot v = appData.getOrCreate(sKeyBuff.toString());
                if (v != null) return v.resizeArray(dims, i);
            }
            return false;
        }
        // local variable
        if (IsUseLocal() && GetStack().hasVariable(sName)) {
            VariableSlot va = GetStack().findVariable(sName);
            if (va != null) return va.resizeArray(dims, i);
        }
        if (GetData().contains(sName)) {
            VariableSlot va = GetData().getOrCreate(sName);
            if (va != null) return va.resizeArray(dims, i);
        }
        return false;
    }

    public boolean SetBWZ(String sKey, boolean bOn) {
        StringBuffer gn, cn;
        gn = new StringBuffer();
        cn = new StringBuffer();
        if (!DivideItem(sKey, gn, cn))
            return false;
        // bOn picks the command name passed to FindForm: "CanBlank" when on, "NoBlank" when off.
        GridView GV = FindForm(gn, bOn ? "CanBlank" : "NoBlank");
        if (GV == null) return false;
        if (GV.markRowsByName(cn.toString(), bOn)) return true;
        return false;
    }

    public void SetBackImage(ObjectDef f) {
        String imgPath = CProfile.GetImagePath("", f.caption);
        if (StringUtil.isEmptyString(imgPath)) return;
        ReportPicture pic = new ReportPicture(this);
        if (!pic.loadFile(imgPath, true)) return;
        f.setPicture(pic);
    }


    public boolean SetCell(String sName, String sKey) {
        StringBuffer gn, cn;
        gn = new StringBuffer();
        cn = new StringBuffer();
        if (!DivideItem(sName, gn, cn))
            return false;
        // Unlike the other cell setters, both the grid part and the cell part must be non-empty.
        if (StringUtil.isEmptyBuffer(gn) || StringUtil.isEmptyBuffer(cn))
            return false;
        GridView GV = FindForm(gn, "SetCell");
        if (GV == null) return false;
        if (GV.defineField(cn.toString(), sKey)) return true;
        return false;
    }

    public boolean SetCellColor(String sKey, long nColor) {
        StringBuffer gn, cn;
        gn = new StringBuffer();
        cn = new StringBuffer();
        if (!DivideItem(sKey, gn, cn))
            return false;
        GridView GV = FindForm(gn, "CellColor");
        if (GV == null) return false;
        if (GV.setCellNumber(cn.toString(), nColor)) return true;
        return false;
    }

    public void SetColorID(int colorId) {
        this.colorId = colorId;
    }


    public boolean SetColumn(String sTarget) {
        // No target applies the change to every type 75 grid on pages 0 to GetMaxPage()-1. A
        // target names one form.
        if (sTarget == null || StringUtil.isEmptyString(sTarget)) {
            for (int i = 0; i < GetMaxPage(); i++) {
                CObArray ob = GetPageList().getItem(i).getChildren();
                for (int j = 0; j < ob.getCount(); j++) {
                    Object item = ob.getAt(j);
                    if (!(item instanceof GridView)) continue;
                    GridView o = (GridView) item;
                    if (o.getType3() == 75) o.clearEmptyCells();
                }
            }
        } else {
            GridView tv = FindForm(sTarget, "SetColumn");
            if (tv == null) return false;
            tv.clearEmptyCells();
        }
        return true;
    }

    public void SetCurFont() {
        GetAttrFont(curFont);
    }

    /**
     * o must not be null, since its type is read after the switch. Selecting the current object
     * again returns early, so no leave or enter events fire.
     */
    public void SetCurObj(ControlBase o) {
        ControlBase old = GetCurObj();
        if (old != null && old.equals(o)) return;
        if (old != null) {
            int nType = old.getType3();
            if (nType == 75) {
                GridView gv = (GridView) old;
                // A grid left in design edit mode is laid out and set to state 1 before event 29
                // fires on it.
                if (gv.isDesignMode() && gv.isEditMode()) {  //leaving
                    gv.onLayout();
                    gv.setState(1);
                }
                gv.clearActiveCell();
                MacroScript action = gv.getDataSource();
                if (action != null) {
                    action.fireEvent(old, 29, false);
                }
            } else if (nType == 78) {
                TreeView gv = (TreeView) old;
                if (gv.isSelectMode()) gv.setViewMode(0);
                MacroScript action = gv.getActions();
                if (action != null) {
                    action.fireEvent(old, 29, false);
                }
            }
            old.invalidateOwner();
        }
        curObj = o;
        if (o.getType3() == 75) {
            EnableChildren(o);
            GridView gv = (GridView) o;
            // The busy flag is held only while event 28 runs on the newly selected grid.
            gv.setBusy(true);
            MacroScript action = gv.getDataSource();
            if (action != null) {
                action.fireEvent(o, 28, false);
            }
            gv.clearActiveCell();
            gv.setBusy(false);
        } else if (o.getType3() == 78) {
            TreeView gv = (TreeView) o;
            MacroScript action = gv.getActions();
            if (action != null) {
                action.fireEvent(o, 28, false);
            }
        }
        Notify(2048);
        o.invalidateOwner();
        //check all grids that can jump to the cursor, and invalidate them
        for (int i = 0; i < GetObjList().getCount(); i++) {
            Object oi = GetObjList().getAt(i);
            if (oi != null)
                if (oi instanceof GridView) {
                    GridView gv = (GridView) oi;
                    if (gv.getType3() == 75)
                        if (gv.canJumpToCursor()) {
                            gv.invalidateOwner();
                        }
                }
        }
    }


}
