package com.calralix.core.jcore.mb;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import geom.Point2;
import geom.Rect2;

import com.dalvevan.GlobalCommonData;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.jcore.ui.EditWndKeyboard;
import com.calralix.core.jcore.ui.MultiLineEditor;
import com.calralix.core.jcore.ui.SoftInput;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.object.CObjList;
import com.calralix.core.run.CExtendInfo;
import com.calralix.core.run.CRunStack;
import com.calralix.core.util.CIncArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;
import com.calralix.ext.ui.MiProgressDialog;
import com.calralix.viewer.R;

import app.tabs.TabView;
import app.grid.ControlBase;
import app.grid.FileView;
import form.FormView;
import app.grid.PageGroup;
import form.PageList;
import app.query.ColorTable;
import app.query.Layout2;
import app.query.MacroScript;
import app.query.ObjectDef;
import app.query.Rule;
import doc.RunState;
import app.query.VariableStore;
import app.layout.RectBox;
import wnd.BaseEditor;
import app.progress.ListenerRegistry;
import app.view2.ReloadRegistry;
import app.view2.SelectQuery;
import app.grid2.EditWindow;
import app.session.AppSession;
import cache.DocEntry;
import app.text.TwipConverter;
import app.names.TextUtils2;
import app.dialog2.MessageUtil;
import app.format.TextDb;
import grid.GridPoint;
import grid.GridView;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Window that loads a document, runs its pages and keeps the per-run data stacks, run objects and
 * the history of run states that RestoreRunState returns to.
 */
public class CEditWnd extends BaseEditor implements ViewTreeObserver.OnGlobalLayoutListener, RunDefs, RunMacro {

	public static CEditWnd thisWnd;
	public static String deviceCode = "";
	public static String deviceSecret = "";
	public static String httpHeader = "";

	public static boolean isOnPauseAction;

	public static boolean loginChecked;
	public static boolean loginReady;

	public static Vector pendingItems = new Vector<>();
	public static Vector pendingResizes = new Vector<>();
	public static Vector pendingFiles = new Vector<>();
	public static Vector pendingFileArgs = new Vector<>();

	public PageGroup currentPage;
	public Vector topViews = new Vector<>();
	public int layoutState = 0;

	public ControlBase curObj;
	
	public static VariableStore appData = new VariableStore();
	public VariableStore curData = new VariableStore();
	public VariableStore windowData = new VariableStore();
	public boolean modified;
	private boolean privateFlag = false;

	public MultiLineEditor keyboardPanel;
	public boolean keyboardAdjusted = false;

	public CObArray runStates = new CObArray();
	CExtendInfo extendInfo = new CExtendInfo();
	
	public ObjectDef docInfo = new ObjectDef(this);
	public ObjectDef docStateBackup = new ObjectDef(this);

	public boolean destroyed;

	public boolean dirty;

	public boolean configPending = false;
	RunState pendingState = null;

	public MacroScript macroScript;
	public PageList pageList;
	public int objCount;
	public int runPage;

	public CObjList pageObjects = new CObjList();
	public CObjList runObjects = new CObjList();
	public CObArray dataStack = new CObArray();
	public CObArray tempObjects = new CObArray();
	public CRunStack runStack = new CRunStack();
	public CIncArray m_arDM = new CIncArray();

	Hashtable dataCache = new Hashtable<>();

	@Override
	public void OnUpdatePanelView() {
		// Only type 81 objects are updated here.
		for (int i = 0; i < pageObjects.size(); i++) {
			if (((ControlBase)pageObjects.elementAt(i)).getType() == 81) {
				((ControlBase)pageObjects.elementAt(i)).OnUpdateView();
			}
		}
	}
	
	public void OnUpdateView() {
		for (int i = 0; i < pageObjects.size(); i++) {
			((ControlBase)pageObjects.elementAt(i)).OnUpdateView();
		}
	}		
	
	/**
	 * Blocks are pushed and popped only when local scope is in use.
	 */
	public void PopBlock() {
		if (IsUseLocal() == true) {
			GetStack().pop();
		}
	}

	/**
	 * The current entry is at index 0, and the bottom entry is never popped. After a pop, curData
	 * and runStack point at the new index 0.
	 */
	public void PopData() {
		// VData 스택을 POP 한다.
		if (dataStack.getCount() > 1) {
			dataStack.removeAt(0);
			curData = (VariableStore) dataStack.getAt(0);
		}

		if (tempObjects.getCount() > 1) {
			tempObjects.removeAt(0);
			runStack = (CRunStack)tempObjects.getAt(0);
		}
	}

	public boolean PreCreateWindow(Rect2 rect) {
		throw null;
	}
	
	/**
	 * Returns true only on the call that starts environment setup: login not yet checked and setup
	 * not yet started on this window. Otherwise it copies the login fields once and returns false.
	 */
	public boolean PreRunFile( String szFileName, String szParam, int nFlag ) {
		MinkConnect.stopLocationService();
		
		ResetOffsetY(0);
		topViews.removeAllElements();

		ListenerRegistry.notifyAndClear();

		MacroScript.clearCache();
		
        EditWndKeyboard.hideKeyboard(activity);

        if (loginChecked == false && privateFlag == false) {
        	int[] progressorgids = {
        			config.GetHSInt("PD_SetEnvLayout"),
        			config.GetHSInt("PD_SetEnvLayoutMsg1"),
        			config.GetHSInt("PD_SetEnvLayoutMsg2")
        	};
        	progressDialog = new MiProgressDialog(getJContext().getContext(), true, progressorgids);
			progressDialog.setTitle("");
			progressDialog.setMessage(activity.getResources().getString(R.string.via00008));
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Set before the task starts, so a repeated call while setup is running takes the else
			// branch instead of starting a second task.
			privateFlag = true;
			String[] strs = new String[3];
			strs[0] = szFileName;
			strs[1] = szParam;
			strs[2] = "" + nFlag;

			// A non-empty _HOST_IP_ switches the server before setup runs. An empty value keeps
			// the configured server.
			VData hostVD = GetItemData("_HOST_IP_");
			String host = hostVD.getM_str();
			if(host.length() > 0) {
				config.ChangeServer(host);
			}
			new EnvSetupTask().execute(strs);
        }
        else {
			// Credentials are read only once. ResetLoginInfo clears loginReady, so the next call
			// here reads them again.
			if (loginReady == false) {
				deviceCode = GetItemData("_USRID_").getM_str();
				deviceSecret = GetItemData("_USRPW_").getM_str();
				httpHeader = GetItemData("_HTTPHEADER_").getM_str();
				AppSession.setUserId(deviceCode);
				loginReady = true;
			}
        	return false;
		}

		return true;
	}

	public boolean Process(String message){
		return true;
	}
	
	public boolean Process (int commandMenu,int commandID )	{
		return true;
	}

	public void PushBlock() {
		if (IsUseLocal() == true) {
			GetStack().push();
		}
	}
	
	/**
	 * Only type 75 forms accept data. The value is stored both in the item data and in the form.
	 */
	public boolean PutData(String szItemID, VData VD) {
		StringBuffer szTmp = new StringBuffer();
		FormView form = (FormView)FindObjSB(szItemID, szTmp);

		if( form == null || StringUtil.isEmptyBuffer(szTmp) == true )	return false;
		if( form.getType() != 75 )		return false;

		AddItemData(szTmp.toString(), VD);
		form.setNamedValue(szTmp.toString(), VD);
		
		return form.setNamedValue(szTmp.toString(), VD);
	}

	@Override
	public void ReStartApplication() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			ReloadRegistry.clear();

			EditWindow.timeoutMillis = 0;
			EditWindow.elapsedMillis = 0;
			runStates.reset();
			thisWnd.RunFile("'" + config.getHS().get("home_file") + "' ");
		}catch (Exception e) {
			D.err(e);
		}
	}

	/**
	 * The reader is sequential, so the order is fixed: ID check, header, optional page list, page
	 * list, macros. Changing it misreads every later field.
	 */
	public boolean ReadDoc( String FileName, ObjectDef header ) {
		BinaryReader reader = new BinaryReader(FileName);

		if (reader.dataLength() < 1) {
			return false;
		}
		if (CIO.SerializeID(reader) == false)	return false;

		header.readFrom(reader);

		// The result is dropped. Loading it keeps the reader in step for the page list that
		// follows.
		if (header.visible)
			new PageList(this).load(reader);		
		
		PageList pages = new PageList(this);
		pages.attach(this);
		pages.load(reader);

		if (header.hasMacro) {
			MacroScript.loadCache(this, reader);
		}
		
		// Run mode is on only for the refresh. It is switched off again after the objects are
		// appended to pageList.
		pages.setRunMode(config.runMode);
		pages.refresh();
		pageList.getObjects().append(pages.getObjects());
		pages.setRunMode(false);

		ClearMap();
		return true;
	}

	/**
	 * Restores a document cached under key. Returns false without loading when the key is absent.
	 * The paper is fixed at 575 mm in both directions.
	 */
	public boolean ReadSerializeDocPre( final String key ) {

		ResetEdit();
		this.currentPage = null;
		DocEntry entry = (DocEntry)dataCache.get(key);

		if (entry == null)
			return false;

		Log.d("lorsanix", "ReadSerializeDocPre : ");

		docInfo = entry.header;
		pageList = entry.pages;

		ClearMap();

		GoPageNo(0);

		Layout2 paper = GetPaper();
		paper.size.posX = TwipConverter.mmToTwips(575);
		paper.size.posY = TwipConverter.mmToTwips(575);

		pageList.setPaper(paper);

		// A stored master file name takes precedence over the one in the cached header.
		String csTFile = AppSession.loadEncrypted("_MASTERFILE_");
		if( StringUtil.isEmptyString(csTFile)==false ){
			docInfo.masterFile = csTFile;
		}
		
		docStateBackup = new ObjectDef(this);
		LoadMaster();
			
		return true;
	}

	public BinaryReader ReadSerializeDocPreAr(String key) {
		DocEntry entry = (DocEntry) dataCache.get(key);
		if (entry == null)
			return null;

		return entry.reader;
	}

	public void RealizePalette() {
		ColorTable.select(GetColorID());
	}

	/**
	 * An empty form part refreshes every object with a null item and then resets the run object.
	 */
	public boolean Refresh(final String szItemID, int nFlag) {
		StringBuffer szForm = new StringBuffer();
		StringBuffer szItem = new StringBuffer();

		DivideItem(szItemID, szForm, szItem);
		if (StringUtil.isEmptyBuffer(szForm)) {
			for (int i = 0; i < GetObjList().getCount(); i++) {
				((ControlBase) GetObjList().getAt(i)).refreshValue((String) null, nFlag);
			}
			SetRunObj();
			return true;
		} else {
			ControlBase target = FindObj(szForm.toString(), "Refresh");

			if (target == null)
				return false;

			target.refreshValue(szItem.toString(), nFlag);

			return true;
		}
	}
	
	public boolean RefreshRow(final String szItemID) {
		FormView form = FindForm(szItemID, "RefreshRow" );
		if( form == null )	return false;

		return form.allowEdit();
	}
	
	public boolean RefreshSum(final String szItemID) {
		FormView form = FindForm(szItemID, "RefreshSum" );
		if( form == null )	return false;

		return form.lastIndex();
	}

	public void RemoveAll()	{
		editState.activeEditor = null;
		RemoveSelect();
		RunEvent(41);

		ResetRun();

		ReloadRegistry.reset();

		dataStack.reset();
		
		pageObjects.reset();
		runObjects.reset();

		extendInfo.reset();
	}
	
	/**
	 * A first entry of "List" (any case) names list forms whose rows are cleared. Rule.applyTo
	 * runs in every case.
	 */
	public void RemoveCache(CStringArray pList) {
		if (pList.getCount() > 0)	{
		 
			if( StringUtil.compareIgnoreCase(pList.getAt(0), "List") == 0 )
			{
				for( int j = 1; j < pList.getCount(); j++ )	{
					String szTmp = MacroScript.loadDefaultScript(this, pList.getAt(j));
					StringBuffer szTab = new StringBuffer();
					
					FormView form = (FormView)FindObjSB(szTmp, szTab);
					if( form != null && form.getType() == 75 ) {
						form.removeRows(szTab.toString());
					}
				}
			}
		}

		Rule.applyTo(this, pList);	
	}

	public void RemoveData() {
		dataStack.reset();
	}

	public void RemoveEditView() {
		SoftInput.hide();
	}

	/**
	 * The item is removed from screen, global, local-block and current data, whichever key forms
	 * apply.
	 */
	public void RemoveItem(String szItemID) {
		String screenKey = VariableStore.toScreenKey(szItemID);
		if (screenKey != null) {
			windowData.remove(screenKey);
		}
		String globalKey = VariableStore.toGlobalKey(szItemID);
		if (globalKey != null) {
			appData.remove(globalKey);
		}
		if (IsUseLocal()) {
			GetStack().remove(szItemID);
		}
		GetData().remove(szItemID);
	}
		
	public boolean RemoveListItem(final String szItemID, final String szKey, boolean bRemoveAll) {
		StringBuffer szForm = new StringBuffer();
		StringBuffer szItem = new StringBuffer();	

		if (DivideItem(szItemID, szForm, szItem) == false)
			return false;

		FormView form = FindForm(szForm, "RemoveListItem");
		if (form == null)
			return false;

		return form.removeObject(szItem.toString(), szKey, bRemoveAll);
	}

	public boolean RemoveRunSql(SelectQuery query)	{
		return true;
	}
	
	public void RemoveSelect() {
		curObj = null;
	}

	public void RemoveStack() {
		tempObjects.reset();
	}

	/**
	 * Works only on type 47 tab views and only when IsOnePage() is 0. Runs on page 0 during
	 * removal, then returns to the previous page, clamped to the new last page. For example, a
	 * view on page 4 whose tabs drop to 3 pages returns to page 2.
	 */
	public boolean RemoveTab( final String key, CStringArray data ) {	
		TabView tabView = (TabView)FindObj( key, "RemoveTab" );

		if( tabView == null || tabView.getType() != 47 )	return false;
		if( IsOnePage() != 0 )	return false;

		int x = GetRunPage();
		RunPage( 0, true );
		
		boolean f = tabView.removeTabs(data);
		if( f && x >= GetMaxPage() )
		{
			x = GetMaxPage() - 1;
		}

		SetupVisiblePage();
		RunPage( x, true );

		return true;
	}
	
	public void RemoveTopView(View edit_, boolean bRemove) {
		if (bRemove) {
			try {
				topViews.remove(edit_);
			} catch (Exception e) {
				D.err(e);
			}
		}
	}
	
	/**
	 * The new object takes the old one's slot, so list order is kept. The old object is released
	 * before it is replaced, and curObj follows the replacement when the old object was current.
	 */
	public boolean ReplaceObj(ControlBase pOld, ControlBase pNew) {
		if (pOld == null)	return false;
		if (pNew == null)	return false;

		boolean bIsCurObj;

		bIsCurObj = GetCurObj().equals(pOld);

		CObjList objs = GetObjList();

		int index = objs.indexOfObject(pOld);
		if( index < 0 )	return false;

		pOld.release();
		pOld.resetRunObject();

		objs.setAt(index, pNew);
		GetPageList().register(null, pNew);

		if (bIsCurObj)
			curObj = pNew;

		Invalidate();
		return true;
	}

	public void ResetEdit() {
		curObj = null;

		SetMode(0);
		HideCaret();
	}

	@Override
	public void ResetLoginInfo() {
		loginReady = false;
		EditWindow.timeoutMillis = 0;
		SetData("_USRID_", "");
		SetData("_USRPW_", "");
		loginChecked = false;
		deviceCode = "";
		deviceSecret = "";
		EditWindow.timeoutMillis = 0;
		EditWindow.elapsedMillis = 0;
		GlobalCommonData.instance().setUserID("");
		GlobalCommonData.instance().setUserPW("");
	}

	public boolean ResetModified(final String szItemID) {
		FormView form = FindForm(szItemID, "ResetModified" );
		if( form == null )	return false;
	
		form.commitEdits();
		return true;
	}

	/**
	 * An offset of 0 also drops the keyboard panel and its adjusted flag.
	 */
	public void ResetOffsetY( int offsetY ) {
		if( offsetY == 0 ) {
			keyboardPanel = null;
			keyboardAdjusted = false;
		}
		layoutState = offsetY;
	}

	/**
	 * Does nothing unless running. Objects added beyond objCount during the run are truncated, and
	 * the run page goes back to 0.
	 */
	public void ResetRun() {
		if (!IsRunning())
			return;

		GetObjList().reset2();
		if (GetObjList().getCount() != this.objCount) {
			GetObjList().truncate(this.objCount);
			this.runPage = 0;
		}

		SetEditMode(64);
		GetPageList().resetRun();

		if (runObjects != null) {
			for (int i = 0; i < runObjects.getCount(); i++) {
				ControlBase pObj = (ControlBase)runObjects.getAt(i);
				if (pObj != null) {
					pObj.resetRunObject();
				}
			}
			
			runObjects.reset();
		}
	}

	public void ResetTimerJob() {
		pendingItems.removeAllElements();
	}

	/**
	 * Size covers the object bounds of every page. With no objects it uses a 100-device-pixel
	 * square. A frame object with flag 0 is included and the offset is ignored. A non-zero fit
	 * view size overrides both. Returns the bottom-right corner, and clears modified.
	 */
	public Point2 ResizeDoc() {
		int nMaxOffset = GridView.getStep();

		RectBox bounds = new RectBox(0, 0, 0, 0);
		for (int i = 0; i < GetMaxPage(); i++) {
			bounds.setToUnion(bounds, GetPageList().getItem(i).getChildren().getObjectsBounds(true));
		}
		if (bounds.empty()) {
			int nSize = GridView.toDevicePixels(100);
			bounds.setRight(nSize);
			bounds.setBottom(nSize);
		}

		GridView.snapToGrid(bounds);

		RectBox OrgRect = new RectBox(bounds);				
		Point2 totalSize = new Point2(docInfo.offset);
		GridView.floorPoint(totalSize);

		ControlBase frameObj = docInfo.frameObj;
		int frameFlag = docInfo.frameFlag;

		// Without a frame in docInfo, the backup's frame and flag are used.
		if (frameObj == null) {
			frameObj = docStateBackup.frameObj;
			frameFlag = docStateBackup.frameFlag;
		}

		if ((frameObj != null) && (frameFlag == 0)) {
			OrgRect.setToUnion(OrgRect, frameObj.getRectCopy());
			totalSize.posY = 0;
			totalSize.posX = 0;
		}

		Point2 fitSize = GetFitViewSize();
		if( fitSize.equalsPosition(new Point2(0, 0)) == false ) {
			OrgRect = new RectBox(new GridPoint(0, 0), fitSize);
			totalSize.posY = 0;
			totalSize.posX = 0;
		} else {
			OrgRect.inflateBySize(totalSize);
			OrgRect.adjust(0, 0, nMaxOffset, nMaxOffset);
			GridView.snapToGrid(OrgRect);
		}

		Layout2 paper = GetPaper();
	
		paper.fitMode = 0;
		paper.size = OrgRect.size();
		
		// A zero paper size becomes one grid step square.
		if (paper.size.equalsPosition(new Point2(0, 0)) == true)	{
			paper.size = new Point2(nMaxOffset, nMaxOffset);
		}

		SetPaper(paper);
		modified = false;

		totalSize.posX = OrgRect.getRight();
		totalSize.posY = OrgRect.getBottom();
		return totalSize;
	}

	// Page(View) 크기를 Resize 한다.
	public Point2 ResizePage() {
		if( CProfile.GetInt("Edit", "ResizeWindow", 1) == 0 )	return new Point2(0, 0);
		
		CObArray objs = GetObjList();
		RectBox rect = new RectBox(0, 0, 0, 0);

		ControlBase pObj;

		for( int i = 0; i < objs.getCount(); i++ )
		{
			pObj = (ControlBase)objs.getAt(i);
			if( pObj == null )	continue;
			if( !pObj.isVisible() )	continue;
			// Types 79 and 54 never count toward the page size.
			if( pObj.getType() == 79 )	continue;
			if( pObj.getType() == 54 )	continue;
			if( pObj.isRunVisible() == false )	continue;

			rect.setToUnion(rect, pObj.getBounds());
		}

		if( rect.empty() )
		{
			int nSize = GridView.toDevicePixels(100);
			rect.setRight(nSize);
			rect.setBottom(nSize);
		}

		GridView.snapToGrid(rect);

		int nMaxOffset = GridView.getStep();
		rect.growRight(docInfo.offset.posX + nMaxOffset + nMaxOffset);
		rect.growBottom(docInfo.offset.posY + nMaxOffset + nMaxOffset);

		ControlBase frameObj = docInfo.frameObj;
		int frameFlag = docInfo.frameFlag;

		if (frameObj == null) {
			frameObj = docStateBackup.frameObj;
			frameFlag = docStateBackup.frameFlag;
		}

		if ((frameObj != null) && (frameFlag == 0)) {
			rect.setToUnion(rect, frameObj.getRectCopy());
		}

		Point2 totalSize = new Point2(rect.getRight(), rect.getBottom());

		Layout2 paper = GetPaper();
		if (paper.size.equalsPosition(totalSize)) {
			return new Point2(0, 0);
		}
		
		paper.fitMode = 0;
		paper.size = totalSize;

		SetPaper(paper);
		
		return totalSize;
	}

	public void ResizePanel (ControlBase target) {
		if( target == null )	return;

		FileView view = target.getView();
		if( view != null )
			view.relayout();
	}

    /**
     * A resize is requested by leaving a single "true" marker in pendingResizes. Clearing first
     * keeps at most one queued. Nothing is queued while a paint is pending, after destroy, or
     * while resize is locked.
     */
    public void ResizeWindow() {
    	if (needsPaintEdit || needsPaintTop)	
    	{
    		;
    	}
		else
    	{
			if (destroyed == true ) return;
			if( IsLockResize() != 0 )	return;
			
	        pendingResizes.removeAllElements();
	        pendingResizes.addElement("true");
	    }
 	}

	/**
	 * A non-zero keepCount saves the current state first, and a positive keepCount trims the
	 * history to keepCount entries. The newest remaining state is then removed from the history
	 * and restored.
	 */
	public void RestoreRunState(int keepCount) {
		ResetWindow(false);

		if (keepCount != 0)
		 SaveRunState(true);

		releaseWindow();
		RemoveAll();
		TextDb.closeForWindow(this);
		Rule.setResult(this);

		if (keepCount > 0)
		{
		 while (runStates.getCount() > keepCount)
		 {
		  int index = runStates.getCount() - 1;
		  RunState state = (RunState)runStates.getAt(index);
		  runStates.truncate(index);
		 }
		}

		int last = runStates.getCount() - 1;
		if (last < 0) return;

		RunState state = (RunState)runStates.getAt(last);
		if (state == null) return;

		runStates.truncate(last);
		// On an orientation mismatch the state is also kept in pendingState with configPending
		// set, so it can be applied again once the configuration change arrives.
		if( state.orientation != activity.getResources().getConfiguration().orientation ){
            configPending = true;
            pendingState = state;
            restoreState(state);
		}else{
            restoreState(state);
		}
	}

	public void RestoreRunStateGrobal() {
		// 기본변수
		AddItemData("_FILENAME_", new VData(GetFileName()));
		AddItemData("_FILETITLE_", new VData(GetFileTitle()));
		AddItemData("_FILETYPE_", new VData("V"));
		String str = GetFilePath();
		AddItemData("_FULLPATH_", new VData(str));
		int i1 = StringUtil.lastIndexOfChar(str, File.separatorChar);
		// Keeps the directory part: "/a/b/c.v" becomes "/a/b". A path with no separator is kept
		// whole.
		str = ((i1 >= 0) ? str.substring(0, i1) : str); // Only 파일 Path
		AddItemData("_FILEPATH_", new VData(str));			
	}
	
	/**
	 * The first token is the file to run and the rest are comma-separated parameters. The run uses
	 * flag 8 in every path.
	 */
	public boolean RunFile(final String commandText ) {
		String szParam = TextHelper.tokenAt(commandText, 0);
		int i1 = szParam.length();
		String szParams = TextUtils2.trimAndUnescape(commandText.length() > i1 ? StringUtil.substringFrom(commandText, i1 + 1) : "", ',');

		szParam = VData.MakeData( this, szParam ).getM_str();
		if( StringUtil.isEmptyString(szParam)==true )	return false;
	
		if (isOnPauseAction) {
			if (!executeFile(szParam, szParams, 8)) {
				return false;
			}
			AppSession.setResultCode(0);
			return true;
		}

		isOnPauseAction = false;
		// When logged in, the run is queued and started from a timer. pendingFileArgs gets three
		// entries per file, in this order: parameter text, assignment names, assignment values.
		// Readers must take them as triples.
		if (loginReady) {
			CStringArray pParams = new CStringArray();
			TextHelper.tokenizeInto(szParams, pParams);
			CStringArray szAp = new CStringArray();
			CStringArray szIp = new CStringArray();
			MacroScript.parseAssignments(this, pParams, szAp, szIp, true);
			pendingFiles.addElement(szParam);
			pendingFileArgs.addElement(szParams);
			pendingFileArgs.addElement(szAp);
			pendingFileArgs.addElement(szIp);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = SystemUtil.showProgressDialog(this, "CEditWnd");
			progressDialog.show();
			SetTimerRunFile();
			return true;
		} else if (executeFile(szParam, szParams, 8)) {
				AppSession.setResultCode(0);
				return true;
		} else {
			return false;
		}
	}
	
	/**
	 * An open progress dialog is reused. The task is posted with a 1 ms delay so it starts after
	 * the current message has been handled. The Handler binds to the calling thread's Looper, so
	 * this must run on such a thread.
	 */
	public boolean RunFileVector(final String fileName, final String params, final CStringArray assignNames, final CStringArray assignValues) {
		MessageUtil.vibrate2();
	    if(progressDialog == null )
	    {
	    	progressDialog = SystemUtil.showProgressDialog(this, "CEditWnd");
	        progressDialog.show();
	    }
	    final MiProgressDialog dialog = progressDialog;
	    final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new MessageTask(dialog, fileName, params, assignNames, assignValues, 8).execute();
			}
		},1L);
		
		return true;
	}
	
	/**
	 * Add or Ins maps to 2 and View to 0. Any other word, or none, maps to 1. Matching ignores
	 * case.
	 */
	public boolean RunForm(String szCommand) {
		CStringArray szParam = new CStringArray();
		int nCmd = 0;

		TextHelper.splitBySpace(szCommand, szParam);
		if (szParam.getCount() < 1)
			return false;
		
		ControlBase target = FindObj(szParam.getAt(0), "RunForm");
		if (target == null)
			return false;

		if (szParam.getCount() > 1) {
			if (StringUtil.compareIgnoreCase(szParam.getAt(1), "Add") == 0 || StringUtil.compareIgnoreCase(szParam.getAt(1), "Ins") == 0)
				nCmd = 2;
			else if (StringUtil.compareIgnoreCase(szParam.getAt(1), "View") == 0)
				nCmd = 0;
			else
				nCmd = 1;
		} else
			nCmd = 1;
		target.runCommand(nCmd);
		return true;
	}
}
