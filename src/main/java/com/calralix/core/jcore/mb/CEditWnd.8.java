package com.calralix.core.jcore.mb;
import android.view.ViewTreeObserver;

import app.geom.NameKey;
import geom.Point2;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.object.CObjList;
import com.calralix.core.run.CTokenArray;
import com.calralix.core.util.CIncArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;

import app.tabs.Cell;
import app.tabs.MenuNode;
import app.tabs.TreeView;
import app.grid.ControlBase;
import app.grid.FileView;
import grid.GridView;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.grid.WidgetProperties;

import app.query.FontAttr;
import app.query.Layout2;
import app.query.MacroScript;
import app.query.ObjectDef;
import app.query.Rule;
import app.query.RunTable;
import app.query.VariableStore;

import app.layout.RectBox;

import app.draw.Context2;

import graphics.ScreenMetrics;
import graphics.TouchPoint;

import app.view.PageInfoList;

import app.view2.SelectQuery;

import app.names.TextUtils2;

// Getters that read window, page and object data by item name.
public class CEditWnd extends Context2 implements ViewTreeObserver.OnGlobalLayoutListener, RunDefs, RunMacro
{
	public ObjectDef docInfo = new ObjectDef(this);
	public ControlBase curObj;
	public CObjList pageObjects = new CObjList();
	public CObjList runObjects = new CObjList();	// RunList
	public FontAttr curFont = new FontAttr();
	public PageGroup currentPage;
	public ItemList pageList;

	public boolean dirty;
	public int permission;

	// event handler and data store
	public MacroScript eventHandler;
	/**
	 * GetExtData searches these stores; index 0 is searched only when it is the only store.
	 */
	public CObArray dataStack = new CObArray();
	public VariableStore windowData = new VariableStore();

	// run objects
	public int runPage;
	public long startTime;
	public CIncArray incArray = new CIncArray();

	ControlBase lastDropObj = null;

	CObArray panelArray = new CObArray();

	public VData GetColumnKey(String name, String value) {
		VData ret;
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name, itemBuf, valBuf)) {
			ret = VData.Empty();
		}
		else if (app.text2.StringUtil.isEmptyBuffer(itemBuf) || app.text2.StringUtil.isEmptyBuffer(valBuf)) {
			ret = VData.Empty();
		}
		else {
			GridView pView = FindForm(itemBuf,"ColumnKey");
			if (pView == null) {
				ret = VData.Empty();
			}
			else {
				ret = pView.lookupValue(valBuf.toString(), value);
			}
		}
		return ret;
	}

	public VData GetColumnText(String name, int sign) {
		VData ret;
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name, itemBuf, valBuf, true)) {
			ret = VData.Empty();
		}
		else if (app.text2.StringUtil.isEmptyBuffer(itemBuf) || app.text2.StringUtil.isEmptyBuffer(valBuf)) {
			ret = VData.Empty();
		}
		else {
			// A tree with this name takes precedence over a table with the same name.
			TreeView pView = FindTree(itemBuf.toString());
			if (pView != null) {
				ret = pView.queryValue(valBuf.toString(), sign);
			}
			else {
				RunTable pDB = GetDB(itemBuf.toString());
				if (pDB != null) {
					ret = pDB.getValueList(valBuf.toString(), sign);
				}
				else {
					ret = VData.Empty();
				}
			}
		}
		return ret;
	}

	public Cell GetCommandButton(TouchPoint point){
		Cell ctl;
		CObjList pObjList = GetObjList();
		// find the object under the point
		ControlBase pObj = pObjList.findObjectAt(point);
		// The cast relies on every object of type 75 being a GridView. Only cells of type 5 are
		// returned.
		if (pObj != null && pObj.getType3() == 75) {
			final GridView pForm = (GridView)pObj;
			if (pForm.getType3() != 75)
				return null;
			ctl = pForm.findCell(point);
			if (ctl != null && ctl.getCellType() == 5)
				return ctl;
		}
		return null;
	}

	public Cell GetCtlFromPoint(TouchPoint point){
		Cell ctl;
		CObjList pObjList = GetObjList();
		// find the object under the point
		ControlBase pObj = pObjList.findObjectAt(point);
		// The instanceof test guards the cast below; an empty point or a non-grid object gives
		// null.
		if (!(pObj instanceof GridView)) {
			return null;
		}
		final GridView pForm =(GridView)pObj;
		if (pForm.getType3() != 75)
			return null;
		ctl = pForm.findCell(point);
		return ctl;
	}

	public TouchPoint GetDragBegPoint() {
		return editState.getDragBegPoint();
	}

	public TouchPoint GetDragEndPoint() {
		return editState.getDragEndPoint();
	}

	public int GetEditMode() {
		return editState.getEditMode();
	}

	public Cell GetCurCtl() {
		ControlBase pObj = GetCurObj();
		// This cast relies on type 75 objects being GridView.
		if (pObj == null || pObj.getType3() != 75)
			return null;
		final GridView pForm = (GridView)pObj;
		return pForm.getLastCell();
	}

	public FontAttr GetCurFont() {
		return curFont;
	}

	public String GetCurForm() {
		ControlBase pObj = GetCurObj();
		if (pObj == null)
			return null;
		else
			return pObj.getQueryText();
	}

	public String GetCurItem() {
		ControlBase pObj = GetCurObj();
		if (pObj == null)
			return null;

		// Type 75 objects report the item name of their last cell, and type 78 objects report the
		// id of their current node. Any other object gives null.
		if (pObj.getType3() == 75) {
			Cell pCell = ((GridView)pObj).getLastCell();
			if (pCell != null)
				return pCell.getItemName();
		}
		else if (pObj.getType3() == 78) {
			MenuNode lpNode = ((TreeView)pObj).getCurrentNode();
			if (lpNode != null)
				return lpNode.getNodeId();
		}
		return null;
	}

	public ControlBase GetCurObj() {
		return curObj;
	}

	public ControlBase GetCurText() {
		ControlBase pCtrl = curObj;
		// The current object is returned only when it has children.
		if (pCtrl != null && pCtrl.getChildCount() != 0)
			return curObj;
		else
			return null;
	}

	public SelectQuery GetDB(final String name) {
		ControlBase pView = FindObj(name,"FindObj");
		if (pView != null)
			return pView.getDrawBase();
		return null;
	}

	public int GetDBID() {
		return docInfo.getFlags();
	}

	public String GetDBName(final String name) {
		int kind = GetDBID();
		if (name != null && !app.text2.StringUtil.isEmptyString(name)) {
			// An all-digit name is used directly as the id. Otherwise the named object supplies
			// it, and a null, empty or unknown name keeps the document's flags.
			if (TextUtils2.isDigits(name)) {
				kind = app.text2.StringUtil.parseIntValue(name);
			}
			else {
				ControlBase pObj = FindObj(name,"DBName");
				if (pObj != null) {
					kind = pObj.getZeroBase();
				}
			}
		}
		return RunTable.getLabel(kind);
	}

	public VData GetDateIndex(String name, int value) {
		VData ret = VData.VDATA();
		GridView pView = FindForm(name,"DateIndex");
		if (pView != null) {
			return pView.getDataValue(value);
		}
		return ret;
	}

	public int GetDetailNo(String name) {
		GridView pView = FindForm(name,"DetailNo");
		if (pView == null) {
			return 0;
		}
		else {
			return pView.countVisibleRows();
		}
	}

	public VData GetExtData(String name) {
		VData ret = VData.VDATA();
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		int first = 1;
		if (!DivideItem(name, itemBuf, valBuf, true)) {
			return ret;
		}
		if (!app.text2.StringUtil.isEmptyBuffer(itemBuf)) {
			ControlBase pObj = FindObj(itemBuf.toString(),"GetData");
			if (pObj != null) {
				ret = pObj.getItemValue(valBuf.toString());
			}
		}
		// A null result, whether the named object is missing or the item part is empty, falls back
		// to the data stack. Stores are searched upward from the start index and the first store
		// holding the name wins, so a lower store hides the same name in higher ones.
		if (ret.IsNull()) {
			// the first store is skipped unless it is the only one
			if (dataStack.getCount() <= 1) {
				first = 0;
			}
			for (int j = first; j < dataStack.getCount(); j++) {
				VariableStore pStore = (VariableStore)dataStack.getAt(j);
				if (pStore.hasValue(valBuf.toString())) {
					return pStore.getValue(valBuf.toString());
				}
			}
		}
		return ret;
	}

	public long GetFileID() {
		return startTime;
	}

	public int GetFileMode() {
		return docInfo.fileMode;
	}

	public String GetFileName() {
		return docInfo.getFileName();
	}

	public String GetFilePath() {
		return docInfo.filePath;
	}

	public String GetFileTitle() {
		return docInfo.getTitle();
	}

	public VData GetFirstListItem(String name) {
		VData ret = VData.VDATA();
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name, itemBuf, valBuf)) {
			return ret;
		}
		if (!app.text2.StringUtil.isEmptyBuffer(itemBuf) && !app.text2.StringUtil.isEmptyBuffer(valBuf)) {
			GridView pView = FindForm(itemBuf.toString());
			if (pView != null) {
				ret = pView.getCellValue2(valBuf.toString());
			}
		}
		else if (!app.text2.StringUtil.isEmptyBuffer(itemBuf)) {
			Rule pRule = Rule.lookup(this, itemBuf.toString());
			if (pRule != null) {
				ret = pRule.getFirstValue();
			}
		}
		return ret;
	}

	public VData GetFirstText(String name) {
		VData ret = VData.VDATA();
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name, itemBuf, valBuf, true)) {
			return ret;
		}
		if (app.text2.StringUtil.isEmptyBuffer(itemBuf) || app.text2.StringUtil.isEmptyBuffer(valBuf)) {
			return ret;
		}
		// A tree with this name takes precedence over a table. The table path reads row 0 only
		// when at least one row is visible.
		TreeView pView = FindTree(itemBuf.toString());
		if (pView != null) {
			ret = pView.getNodeData(valBuf.toString(),4);
		}
		else {
			RunTable pDB = GetDB(itemBuf.toString());
			if (pDB != null && pDB.countVisible() > 0){
				ret = pDB.getValueAt(valBuf.toString(),0);
			}
		}
		return ret;
	} // end of GetFirstText

	public Point2 GetFitViewSize() {
		final ObjectDef pDoc = docInfo;
		Point2 pt = pDoc.currentSize;
		// The stored size is used only when both sides are positive; otherwise the default page
		// size for the document mode applies. The stored Point2 itself is returned, so a caller
		// that changes it changes docInfo.currentSize.
		if (pt.posX <= 0 || pt.posY <= 0) {
			pt = PageInfoList.getPageSize(pDoc.mode);
		}
		return pt;
	}

	public VData GetLastListItem(String name) {
		VData ret = VData.VDATA();
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name, itemBuf, valBuf)) {
			return ret;
		}
		if (!app.text2.StringUtil.isEmptyBuffer(itemBuf) && !app.text2.StringUtil.isEmptyBuffer(valBuf)) {
			GridView pView = FindForm(itemBuf.toString());
			if (pView != null) {
				ret = pView.getCellValue3(valBuf.toString());
			}
		}
		else if (!app.text2.StringUtil.isEmptyBuffer(itemBuf)) {
			Rule pRule = Rule.lookup(this, itemBuf.toString());
			if (pRule != null) {
				ret = pRule.getLastValue();
			}
		}
		return ret;
	}

	public VData GetLastText(String name) {
		VData ret = VData.VDATA();
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name, itemBuf, valBuf, true)) {
			return ret;
		}
		if (app.text2.StringUtil.isEmptyBuffer(itemBuf) || app.text2.StringUtil.isEmptyBuffer(valBuf)) {
			return ret;
		}
		TreeView pView = FindTree(itemBuf.toString());
		if (pView != null) {
			ret = pView.getNodeData(valBuf.toString(),8);
		}
		else {
			RunTable pDB = GetDB(itemBuf.toString());
			if (pDB != null) {
				// The count guard keeps count - 1 from becoming -1 on an empty table.
				int count = pDB.countVisible();
				if (count > 0) {
					ret = pDB.getValueAt(valBuf.toString(),count - 1);
				}
			}
		}
		return ret;
	} // end of GetLastText

	public MacroScript GetMacro() {
		return eventHandler;
	}

	public int GetMaxPage() {
		return GetPageList().getCount();
	}

	public int GetMaxRunPage(){
		int maxPage = 0;
		ControlBase pObj;
		CObArray pObjList = GetObjList();
		for (int j = 0; j < pObjList.getCount(); j++) {
			pObj = (ControlBase)pObjList.getAt(j);
			if (pObj != null && (pObj.pageIndex) > maxPage)
				maxPage = pObj.pageIndex;
		}
		// Returns the highest pageIndex plus one, so pages 0 and 2 give 3. An empty list, or
		// objects only on page 0, gives 1. Negative page indexes never raise the result above 1.
		++maxPage;
		return maxPage;
	}

	public VData GetMaxText(String name) {
		VData ret;
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name, itemBuf, valBuf, true)) {
			ret = VData.VDATA();
		}
		else if (app.text2.StringUtil.isEmptyBuffer(itemBuf) || app.text2.StringUtil.isEmptyBuffer(valBuf)) {
			ret = VData.VDATA();
		}
		else {
			RunTable pDB = GetDB(itemBuf.toString());
			if (pDB != null) {
				ret = pDB.getValueAt(valBuf.toString());
			}
			else {
				ret = VData.VDATA();
			}
		}
		return ret;
	}

	public VData GetMinText(String name) {
		VData ret;
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name, itemBuf, valBuf, true)) {
			ret = VData.VDATA();
		}
		else if (app.text2.StringUtil.isEmptyBuffer(itemBuf) || app.text2.StringUtil.isEmptyBuffer(valBuf)) {
			ret = VData.VDATA();
		}
		else {
			RunTable pDB = GetDB(itemBuf.toString());
			if (pDB != null) {
				ret = pDB.getMinValue(valBuf.toString());
			}
			else {
				ret = VData.VDATA();
			}
		}
		return ret;
	}

	public int GetMode() {
		return editState.getMode();
	}

	public VData GetNextText(String name) {
		VData ret = VData.VDATA();
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name, itemBuf, valBuf, true)) {
			return ret;
		}
		if (!app.text2.StringUtil.isEmptyBuffer(itemBuf)) {
			GridView pView = FindForm(itemBuf,"NextValue");
			if (pView != null) {
				ret = pView.getNextValue(valBuf.toString());
			}
		}
		return ret;
	}

	public CObjList GetObjList() {
		return pageObjects;
	}

	public String GetObjectParam(String name, int flags) {
		// flags: expected object type; a form in design mode counts as type 76
		String exp_name = MacroScript.loadDefaultScript(this, name);
		// The lookup uses the expanded name, and the expanded name is what the method returns. An
		// empty string means not found or wrong type.
		ControlBase pCtrl = FindObj(exp_name);
		if (pCtrl == null) {
			return "";
		}
		// A flags value of 1 or less accepts any object type. Otherwise the type must match
		// exactly: a running form matches 75 and a design-mode form matches 76.
		if (flags <= 1) {
			return exp_name;
		}

		int ctlType = pCtrl.getType3();
		int formMode = 0;
		if (ctlType == 75) {
			GridView pView = (GridView)pCtrl;
			if (pView.isDesignMode()) {
				formMode = 1;
			}
		}
		if ((ctlType + formMode) != flags) {
			return "";
		}
		else {
			return exp_name;
		}
	}

	public VData GetOrgText(String name) {
		VData ret = VData.VDATA();
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name,itemBuf,valBuf, true)) {
			return ret;
		}
		if (!app.text2.StringUtil.isEmptyBuffer(itemBuf)) {
			GridView pView = FindForm(itemBuf.toString(),"OrgText");
			if (pView != null) {
				ret = pView.getValueOf(valBuf.toString());
			}
		}
		if (ret.IsNull()) {
			ret = GetItemData(valBuf);
		}
		return ret;
	}

	public ItemList GetPageList() {
		return pageList;
	}

	public Point2 GetPageSize() {
		Point2 pt = currentPage.getOrigin();
		return pt;
	}

	public Point2 GetPageWindowSize() {
		CObjList pObjList = GetObjList();
		ControlBase pObj;
		RectBox rect;
		// The rectangle starts at the origin and the result is its right and bottom edges, not its
		// width and height. Empty space to the left of or above the objects is counted, and no
		// qualifying object gives (0,0).
		rect = new RectBox(0,0,0,0);
		for (int j = 0; j < pObjList.getCount(); j++) {
			pObj = (ControlBase)pObjList.getAt(j);
			if (pObj == null || !pObj.isSelectedState())
				continue;
			if (pObj.getType3() == 79)
				continue;
			if (pObj.getType3() == 54)
				continue;
			if (pObj.isPageVisible() == false)
				continue;
			FileView pPageView = null;
			if (pObj.getType3() == 81) {
				pPageView = (FileView)pObj;
			}
			else if (pObj.getParentControl() != null) {
				pPageView = pObj.getParentControl();
			}
			if (pPageView != null) { // must be in a PageView
				WidgetProperties lpPage = pPageView.fileSource;
				// Objects whose page view source is kind 1 and hidden are left out of the size.
				if (lpPage.kind == 1 && lpPage.hidden)
					continue;
			}
			rect.setToUnion(rect,pObj.getBounds());
		}

		Point2 pt = new Point2(rect.getRight(), rect.getBottom());
		return pt;
	}

	public CObArray GetPanelArray() {
		return panelArray;
	}

	public Layout2 GetPaper() {
		return currentPage.getState();
	}

	public CWordArray GetParamTypeArray(String name) {
		StringBuffer  objBuf = new StringBuffer();
		StringBuffer  fnBuf = new StringBuffer();
		MacroScript pSource = null;
		TextUtils2.splitItem(name, objBuf, fnBuf, true);
		StringBuffer expObjBuf = new StringBuffer(MacroScript.loadDefaultScript(this, objBuf.toString()));
		StringBuffer expFnBuf = new StringBuffer(MacroScript.expandName(this, fnBuf.toString(), false));
		if (app.text2.StringUtil.isEmptyBuffer(expFnBuf)) {
			return null;
		}

		// With no object part, the window's event handler supplies the argument types. A named
		// object that cannot be found gives null, as does an empty function name.
		pSource = eventHandler;
		if (!app.text2.StringUtil.isEmptyBuffer(expObjBuf)) {
			ControlBase pAx = FindObj(expObjBuf.toString());
			if (pAx == null) {
				return null;
			}
			pSource = pAx.getDataSource2();
		}

		CWordArray types = null;
		if (pSource != null) {
			types = pSource.functionArgs(expFnBuf.toString());
		}
		return types;
	}

	public int GetPermission() {
		return permission;
	}

	public VData GetPrevText(String name) {
		VData ret = VData.VDATA();
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name,itemBuf,valBuf, true)) {
			return ret;
		}
		if (!app.text2.StringUtil.isEmptyBuffer(itemBuf)) {
			GridView pView = FindForm(itemBuf.toString(),"PrevValue");
			if (pView != null) {
				ret = pView.getRecordValue(valBuf.toString());
			}
		}
		return ret;
	}

	public VData GetProperty(String name) {// look up the property code of the name after its first character
		VData val = VData.VDATA();
		// The name must have at least one character, or substring(1) throws.
		int nProperty = MacroScript.propertyCode(name.substring(1));
		switch (nProperty) {
			case 259:
				val = new VData(0);
				break;
			case 260:
				val = new VData(0);
				break;
			case 261:
			case 277:
				val = new VData(GetWindowSize().posX);
				break;
			case 262:
			case 278:
				val = new VData(GetWindowSize().posY);
				break;
			default:
				// The permission check compares the whole name, with the leading character, while
				// scrollY is matched on the name after its first character.
				if (app.text2.StringUtil.compareIgnoreCase(name, "@Permission") == 0) {
					return new VData(permission);
				} else if (name.substring(1).equalsIgnoreCase("scrollY")) {
					// The scroll offset is divided by displayScale to leave the device scale.
					return new VData(hostView.getScrollY()/MyBuilderCoreView.displayScale);
				}
				
				val = windowData.getValue(name);
				break;
		}
		return val;
	}

	public String GetQuerySql(final String query) {
		RunTable pDB = GetDB(query);
		if (pDB == null) {
			return "";
		}
		String sSQL = pDB.getErrorText();
		CTokenArray names = new CTokenArray(sSQL);
		NameKey lpName;
		for (int p = 0; p < names.getCount(); p++) {
			lpName = names.getAt(p);
			// Each token whose display text differs from its key is replaced by the key followed
			// by one space before the tokens are joined back together.
			if (!lpName.key.equals(lpName.displayName)) {
				lpName.displayName = lpName.key + " ";
			}
		}
		sSQL = names.joinRange(0, -1, null);
		return sSQL;
	}

	public VData GetQueryText(String name, int row) {
		VData ret = VData.VDATA();
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name,itemBuf, valBuf, true)) {
			return ret;
		}
		RunTable db = GetDB(itemBuf.toString());
		if (db != null) {
			ret = db.getValue(valBuf.toString(), row);
		}
		return ret;
	}

	public VData GetRowCategory(String name, int row) {
		VData cr = VData.VDATA();
		RunTable pDB = GetDB(name);
		if (pDB != null) {
			int n = pDB.getRowOrder(row) + 1;	// return 1-based row order
			cr = new VData(n);
		}
		return cr;
	}

	public VData GetRowLevel(String name, int row) {
		VData cr = VData.VDATA();
		RunTable pDB = GetDB(name);
		if (pDB != null) {
			int n = pDB.getGroupLevel(row);
			cr = new VData(n);
		}
		return cr;
	}

	public VData GetRowStatus(String name, int row) {
		VData val = VData.VDATA();
		RunTable pDB = GetDB(name);
		if (pDB == null) {
			return val;	// return NULL for table not found
		}
		String status = pDB.getMarker(row);
		// An empty marker gives the same null value as a missing table.
		if (!app.text2.StringUtil.isEmptyString(status)) {
			val = new VData(status);
		}
		return val;
	}

	public VData GetRowText(String name, int row) {
		VData ret = VData.VDATA();
		StringBuffer itemBuf = new StringBuffer();
		StringBuffer valBuf = new StringBuffer();
		if (!DivideItem(name, itemBuf, valBuf, true)) {
			return ret;
		}
		if (app.text2.StringUtil.isEmptyBuffer(itemBuf) || app.text2.StringUtil.isEmptyBuffer(valBuf)) {
			return ret;
		}

		name = itemBuf.toString();

		// row < 0: read the text of the cell from a form in design mode
		if (row < 0) {
			GridView pForm = FindForm(name);
			// A negative row reads only from a form in design mode; a running form gives null.
			if (pForm == null || !pForm.isDesignMode()) {
				return ret;
			}
			Cell lpCell = pForm.findFirstCell(valBuf.toString());
			if (lpCell != null) {
				String str = pForm.getCellText2(lpCell);
				ret = new VData(str);
			}
		}
		else {
			RunTable pDB = GetDB(name);
			if (pDB != null) {
				ret = pDB.getValueAt(valBuf.toString(), row);
			}
		}
		return ret;
	} // end of GetRowText

	public CObjList GetRunList() {
		return runObjects;
	}

	public int GetRunMode(final String name) {
		GridView pView = FindForm(name);
		if (pView == null) {
			return 0;
		}
		// Edit mode is tested first, so a form that is both in edit and list mode reports 2.
		if (pView.isEditMode()) {
			return 2;
		}
		if (pView.isListMode()) {
			return 1;
		}
		return 0;
	}

	public int GetRunPage() {
		return runPage;
	}

	public String GetRunRect(final String name) {
		String val = TextUtils2.emptyString();

		ControlBase pObj = FindObj(name,"GetRect");
		if (pObj != null) {
			val = pObj.getRectString();
		}
		return val;
	}

	public String GetRunSize(final String name) {
		String val = TextUtils2.emptyString();

		ControlBase pObj = FindObj(name,"GetSize");
		if (pObj != null) {
			Point2 pt = pObj.getSizeValue();
			// Integer division truncates and needs a nonzero divisor. For example, if
			// toDevicePixels(1) returned 4, a 203 by 100 size would give "50,25".
			int mm = ScreenMetrics.toDevicePixels(1);
			val = String.format("%d,%d",pt.posX / mm, pt.posY / mm);
		}
		return val;
	} // end of GetRunSize

	public SelectQuery GetRunSql(int type) {
		SelectQuery pSQL = new SelectQuery(type);
		pSQL.window = this;
		return pSQL;
	}

	public String GetSectionName() {
		String name = GetFileName();
		name = TextUtils2.replaceLiteral(name, ".GetAt(", "(");
		name = TextUtils2.replaceLiteral(name, ")", ")");
		return name;
	}

	public int GetSelectCount(String name, boolean mode) {
		ControlBase pObj = FindObj(name,"SelectCount");
		if (pObj == null) {
			return 0;
		}
		return pObj.countSelected(mode);
	}

	public double GetSelectSum(String name, boolean mode) {
		double val = 0.0;
		StringBuffer  itemBuf = new StringBuffer();
		ControlBase pObj = FindObjSB(name, itemBuf);
		// FindObjSB fills itemBuf. Without an item name the sum stays 0.0.
		if (pObj != null && !app.text2.StringUtil.isEmptyBuffer(itemBuf)) {
			val = pObj.sumSelected(itemBuf.toString(),mode);
		}
		return val;
	}

	public int GetSelectType(String name, int type) {
		RunTable pDB = GetDB(name);
		if (pDB == null) {
			return 0;
		}
		return pDB.getNodeKind(type);
	}

	public Point2 GetSizeDoc() {
		Point2 pt;

		// The union starts from a 10 by 10 rectangle at the origin, so a document with no objects
		// still yields a nonzero size.
		RectBox rcPage = new RectBox(0,0,10,10);
		int count, j;

		count = GetMaxPage();
		for (j = 0; j < count; j ++) { // page by page
			PageGroup pGroup = GetPageList().getItem(j);
			CObjList pObjList = pGroup.getChildren();
			RectBox rect = pObjList.getObjectsBounds(true);
			rcPage.setToUnion(rcPage,rect);
		} // end of j loop

		rcPage.setFromDoubles(0, 0, (int)rcPage.widthDouble(), (int)rcPage.heightDouble());
		// The casts truncate any fractional width or height.
		pt = new Point2((int)rcPage.widthDouble(), (int)rcPage.heightDouble());
		return pt;
	}

}
