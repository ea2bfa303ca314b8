package com.calralix.core.jcore.mb;
import android.view.ViewTreeObserver;

import app.dc.ClientDC;
import app.dc.CursorPos;
import app.geom.Point2;
import app.query.ObjectDef;
import app.query.VariableStore;
import app.query.MacroScript;
import app.query.Layout2;
import app.query.HolidayCalendar;
import app.tabs.TabView;
import app.tabs.Cell;
import app.grid.ControlBase;
import app.grid.GridView;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.grid.FileView;
import app.grid.PagedListView;
import app.layout.RectBox;
import app.draw.Context2;
import app.names.TextUtils2;
import app.session.AppSession;
import app.stream.StreamUtil;
import app.text.TwipConverter;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.object.CObjList;
import com.calralix.core.run.CRunStack;
import com.calralix.core.util.CIncArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;
import com.calralix.viewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Document window that owns the page list, the running object list and the per-run variable and
 * stack frames. activeEditWnd is set to the window that last received focus.
 */
public class CEditWnd extends Context2 implements ViewTreeObserver.OnGlobalLayoutListener, RunDefs, RunMacro {

	
	///////////////////////////////////////////////////////////////
	public static CEditWnd activeEditWnd;	

	public ObjectDef docInfo = new ObjectDef(this);
	public PageGroup currentPage;
	public CObjList pageObjects = new CObjList();
	public int loadCount;
	public ObjectDef docStateBackup = new ObjectDef(this);
	
	//////////////////////////////////////////////////////////////
	public ControlBase curObj;
	public boolean dirty, dirty2; 
	public Point2 pageSize=new Point2();

	public CObArray dataStack = new CObArray();
	public VariableStore curData = new VariableStore();
	public VariableStore windowData = new VariableStore();
	public CObArray tempObjects = new CObArray();
	public CRunStack runStack = new CRunStack();
	public CIncArray incArray = new CIncArray();

	public int objCount;
	public Point2 deltaSize = new Point2();
	public boolean loading;
	public boolean importing;
	public boolean destroyed;
	public boolean focused;
	public MacroScript secondaryHandler;
	public ItemList pageList; 
	
	public int pageNo;

	public CWordArray objIdArray = new CWordArray();
	
	
	//////////////////////////////////////////////////////////////
	
	
	
	
	public int GetPageNo(ControlBase obj) {

		if (obj == null) {
			return 0;
		}

		for (int i = 0; i < GetMaxPage(); i++) {

			// While running, page 0 is searched with objCount as the second argument; other pages
			// pass -1.
			int nCur = i == 0 && IsRunning() ? objCount : -1;

			if (GetPageList().getItem(i).getChildren().findIndex(obj, nCur) >= 0) {
				return i;
			}
		}

		// A null object and an object found on no page both give 0, so callers cannot tell them
		// apart from page 0.
		return 0;
	}

	
	public String GetProfileEntry(ControlBase obj, String subKey) {
		
		if (obj == null) {
			return "";
		}


		String sObjName = obj.getQueryText();
		if (StringUtil.isEmptyString(sObjName)) {
			return "";
		}

		// Key is "page.name[.subKey]", for example "2.Total.Width"; an empty or null subKey leaves
		// out the last part.
		String sKey = String.format("%d.%s", GetPageNo(obj), sObjName);
		if (subKey == null || StringUtil.isEmptyString(subKey)) {
			;
		} else {
			sKey += ".";
			sKey += subKey;
		}
		return sKey;
	}

	public int GetRecordCount(String sList, boolean exRecordCount, boolean flag2) {
		
		ControlBase obj = FindObj(sList, "RecordCount");
		if (obj == null) {
			return 0;
		}

		return obj.getRecordCount(exRecordCount, flag2);
	}

	
    public int GetViewPercent(int pageNo) {
	    return viewZoom.getPercent(pageNo);
    }

    
	
	
	
	
	
	public void GoPageNo(int nPageNo, boolean bRunEvent) {

		// An out-of-range page number falls back to page 0 instead of failing.
		if (nPageNo < 0 || nPageNo >= GetMaxPage()) {
			nPageNo = 0;
		}

		// Compared against the old pageNo, so this must stay before pageNo is reassigned.
		if (IsRunning() && nPageNo != pageNo) {
			GetObjList().reset2();
		}

		pageNo = nPageNo;
		currentPage = GetPageList().getItem(pageNo);

		pageObjects = currentPage.getChildren();

		ResetEdit();
		SetMode(0);

		CWordArray anReturn = new CWordArray();
		GetVisiblePage(anReturn);

		int nOldPageNo = pageNo;
		// Only the first tab control found gets isFirst set to true.
		boolean isFirst=true;
		int nNewPageNo;
		for (int i = 0; i < anReturn.getCount(); i++) {
			nNewPageNo = anReturn.getIntAt(i);
			TabView tabObj = (TabView) GetTabObj(nNewPageNo);
			if (tabObj != null) {
				tabObj.selectById(nOldPageNo, nOldPageNo, isFirst);
				nOldPageNo = nNewPageNo;
				isFirst=false;
			}
		}
	}
	
	
	
	
	

	public boolean ImportFile(String sPathName, int nPageNo, String sAttach, FileView fileView) {

		// Refuses re-entry while a load or another import is in progress.
		if (loading||importing)
			return false;

		if (IsOnePage()!=0) {
			// OnePage
			if (nPageNo< 0) {
				nPageNo = GetRunPage();
			}
		} else {
			if (nPageNo< 0) {
				nPageNo = GetPageNo();
			}
			if (nPageNo< 0 || nPageNo>= GetMaxPage()) {
				return false;
			}
		}
		String sFileName = TextUtils2.replaceChar(sPathName, "/", File.separatorChar);

		if (CIO.IsReport(sFileName)) {
			return false;
		}


		// Reports are refused, and the file must exist once resolved to a full path.
		sFileName = CIO.GetFullPath(sFileName);
		if (CIO.FileExist(sFileName)==0) {
			return false;
		}

		// This local shadows the field. The position math below uses this.docInfo, while the
		// layout call uses the imported document's sizes.
		ObjectDef docInfo = new ObjectDef(this);

		// ReadDoc appends the file's pages after the current ones; if the page count did not grow,
		// nothing was imported.
		int nOldMaxPage = GetMaxPage();
		boolean bResult = ReadDoc(sFileName, docInfo);
		// In server mode the file is removed whether or not it was read.
		if (CProfile.IsServer()) {
			CIO.Remove(sFileName);
		}

		if (!bResult) {
			return false;
		}

		if (nOldMaxPage>= GetMaxPage()) {
			return false;
		}

		// プログラム上から添付	
		RectBox rcBase = new RectBox(0, 0, 0, 0);
		ControlBase pAttachObj = null;

		if (sAttach!=null && !StringUtil.isEmptyString(sAttach)) {
			findAttach: {
				// The attach target is first looked for on the destination page (multi-page only),
				// then in the whole document.
				if (IsOnePage() ==0) {
					PageGroup pPage = GetPageList().getItem(nPageNo);
					if (pPage!=null) {
						CObArray pArray = pPage.getChildren();
						for (int j = 0; j < pArray.getCount(); j++) {
							pAttachObj = (ControlBase) pArray.getAt(j);
							if (StringUtil.compareIgnoreCase(sAttach, pAttachObj.getQueryText()) == 0) {
								rcBase = pAttachObj.designRect;

								break findAttach;
							}
						}
					}
				}
				pAttachObj = null;
			}

			// 見つからない場合は全体から探す
			if (pAttachObj==null) {
				if ((pAttachObj = FindObj(0, sAttach, null, true)) != null) {
					rcBase = pAttachObj.designRect;
				}
			}
		}


		PageGroup pPage = GetPageList().getItem(nOldMaxPage);

		if (pPage==null) {
			return false;
		}

		CObjList pSrcList = pPage.getChildren();

		if (pSrcList==null) {
			return false;
		}

		if (fileView==null) {
			Point2 ptMove = new Point2(this.docInfo.minSize);

			ClientDC.floorPoint(ptMove);
			if (pAttachObj!=null) {
				ptMove.posX = rcBase.getLeft();
				ptMove.posY = rcBase.getTop();
			}


			// Shifts the imported objects so their bounding box starts one device pixel inside the
			// target. For example, with target (100,50), bounds left/top (30,20) and gap 1, the
			// move is (71,31) and the new left is 101.
			RectBox rcBox = pSrcList.getFilteredBounds(true);

			int gap= ClientDC.toDevicePixels(1);
			ptMove.posX -= (rcBox.getLeft() - gap);
			ptMove.posY -= (rcBox.getTop() - gap);
			pSrcList.moveBy(ptMove);
		}

		// 移動する	
		PageGroup currentPage = GetPageList().getItem( IsOnePage() !=0 ? 0 : nPageNo);
		if (currentPage==null)
			return false;

		CObArray pDestList = currentPage.getChildren();

		if (pDestList==null) {
			return false;
		}

		// Set only after every early return, so it never stays true on failure.
		importing=true;

		CObArray pInList = new CObArray();
		// The copy keeps the imported objects reachable for create() after removeObjects empties
		// pSrcList.
		pInList.assignFrom(pSrcList);

		int nRunPage = GetRunPage();

		// Importing into a running sub-page first drops the run list back to page-0 objects;
		// RunPage below rebuilds it.
		if (nRunPage > 0) { // 中に添付する場合
			GetObjList().truncate(objCount);
			SetRunPage(0);
		}


		pDestList.appendAll(pSrcList);

		if (fileView!=null) {
			fileView.layoutList(pSrcList,docInfo.baseSize, docInfo.minSize);
		}
		pSrcList.removeObjects(false);

		// 読み込んだページをページリストから削除する	
		for (int j = nOldMaxPage; j < GetMaxPage(); j++) {
			GetPageList().getItem(j);
		}

		// Drops the temporary pages the file was read into.
		GetPageList().getItems().truncate(nOldMaxPage);


		// クリエート
		for (int j = 0; j < pInList.getCount(); j++) {
			ControlBase obj = (ControlBase) pInList.getAt(j);
			obj.create(1);

			if (IsOnePage() ==1)
			{
				obj.pageIndex = nPageNo;

			}
		}

		PageGroup pPageFirst = GetPageList().getItem(0);
		if (pPageFirst!=null) {
			CObArray pArray = pPageFirst.getChildren();
			if (pArray!=null) {
				// objCount tracks the number of page-0 objects, which the run list starts with.
				objCount = pArray.getCount();
			}
		}

		if (nRunPage > 0) {
			RunPage(nRunPage,false);	
		} else {
			SetPanelArray();
		}

		importing=false;
		return true;
	}




	public void Invalidate(RectBox rcClient) {
		if (!CanPaint())
			return;

		RectBox rcInvalidate=new RectBox(rcClient);
		// Empty rectangles and those lying wholly above or left of the origin are not invalidated.
		if (rcInvalidate.getRight() <= rcInvalidate.getLeft() || rcInvalidate.getRight() < 0 || rcInvalidate.getBottom() <= rcInvalidate.getTop() || rcInvalidate.getBottom() < 0)
			return;
		new ClientDC(this);
		InvalidateRect(rcInvalidate);
	}

	public boolean InvalidateObj(String sObjName) {
		app.grid.GridView fileView;

		// With a name, only that form is affected; otherwise every type-75 grid on every page is.
		if (sObjName!=null && !StringUtil.isEmptyString(sObjName)) {

			fileView = FindForm(sObjName, "Invalidate");
			if (fileView==null)
				return false;

			fileView.setRefreshOnChange(false);
			return true;
		}

		for (int i = 0; i < GetMaxPage(); i++) {
			PageGroup pPage = GetPageList().getItem(i);
			CObArray pArray = pPage.getChildren();
			for (int j = 0; j < pArray.getCount(); j++) {
				fileView = (app.grid.GridView) pArray.getAt(j);

				if (fileView!=null && fileView.getType3() == 75) {
					fileView.setRefreshOnChange(false);
				}
			}
		}
		return true;
	}

	public void InvalidatePageScroll(String sObjName, int Inc) {

		PagedListView pTmp;

		for (int i = 0; i < GetObjList().getCount(); i++) {
			ControlBase pObj = (ControlBase) GetObjList().getAt(i);
			if (pObj.getType()==50) {

				pTmp= (PagedListView) pObj;
				pTmp.movePage(sObjName, Inc);
			}
		}


	}

	public boolean IsModified(String sObjName) {

		// "*" returns true at the first visible type-75 grid whose validateCurrent() is true. Any
		// other name is resolved through its default script into an object and a cell part.
		if (StringUtil.compareIgnoreCase(sObjName, "*") ==0) {
			for (int i = 0; i < GetMaxPage(); i++) {
				PageGroup pPage = GetPageList().getItem(i);
				CObArray pArray = pPage.getChildren();
				for (int j = 0; j < pArray.getCount(); j++) {
					Object pObjAr=  pArray.getAt(j);
					if (!(pObjAr instanceof GridView)) {
						continue;
					}

					GridView pFormObj=(GridView) pObjAr;
					if (pFormObj.getType3() != 75) {
						continue;
					}

					if (pFormObj.isHiddenView()) {
						continue;
					}

					if (pFormObj.validateCurrent()) {
						return true;
					}
				}
			}

			return false;
		}



		//IsModifiedのチェック
		String sDefault = MacroScript.loadDefaultScript(this, sObjName);
		StringBuffer sObjBuf=new StringBuffer();
		StringBuffer sCellBuf=new StringBuffer();
		boolean bResult = DivideItem(sDefault, sObjBuf, sCellBuf);
		if (!bResult) {
			return false;
		}

		GridView pObj = FindForm(sObjBuf.toString(), "IsModified");
		if (pObj==null) {
			return false;
		}

		return pObj.hasEditableCells(sCellBuf.toString());
	}

	public boolean IsVisiblePage(int nTargetPageNo, int _nPageNo) {

		// Page 0 (and below) is always visible, and so is a page past the end when multi-page.
		if (nTargetPageNo < 1) {
			return true;
		} else if ((IsOnePage() ==0) && (nTargetPageNo >= GetMaxPage())) {
			return true;
		}

		if (_nPageNo < 0) {
			_nPageNo = GetRunPage();
		}

		if (nTargetPageNo == _nPageNo) {
			return true;
		}

		// Follows objIdArray as parent links and moves on only to a strictly smaller index, so the
		// walk always ends.
		while ((objIdArray.getCount() > _nPageNo) && (objIdArray.get(_nPageNo) != null) && (objIdArray.getIntOrZero(_nPageNo) < _nPageNo)) {
			_nPageNo = objIdArray.getIntOrZero(_nPageNo);

			if (_nPageNo == nTargetPageNo) {
				return true;
			}
		}

		return false;
	}	
	
	
	public boolean Load(String sPrgName) {	

		
		if (isReadSerializeDocPre(sPrgName)) {
			BinaryReader fileAr=ReadSerializeDocPreAr(sPrgName);	
			boolean bResult=ReadSerializeDocPre(sPrgName);
			// ファイル先頭のシグネチャを確認する
			if (fileAr.readVersion() == 1145110529L) {
				
				if (CProfile.IsServer()) {
					String sDataPath = CProfile.GetDataPath("sys");
					// In server mode, files outside the "sys" data path are deleted after loading.
					if (StringUtil.regionNotEqualsIgnoreCase(sPrgName, sDataPath, sDataPath.length())) {
						CIO.Remove(sPrgName);
					}
				}
				docInfo.filePath=sPrgName;						
			}
			return bResult;
		}
		
		BinaryReader fileAr = new BinaryReader(sPrgName);

		// When isRight() is false, the bundled raw resource is copied to a temp file and read
		// instead.
		if (!isRight()) {

			try {
				sPrgName = "file:///android_asset/" + "syslicense.png";

				InputStream inputStream = getResources().openRawResource(R.raw.syslicense); 
				File ft = null;
				ft = File.createTempFile("syslicense", ".mvf");
				ft.deleteOnExit();
				StreamUtil.copy(inputStream, new FileOutputStream(ft));
				fileAr = new BinaryReader(ft);
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		
		if (fileAr.readVersion() == 1145110529L) {
			boolean bResult = LoadDoc(fileAr);

			// A failed load shows a message and deletes the file, but only when IsShowLoadFail()
			// is true.
			if (!bResult && IsShowLoadFail()) {
				TextHelper.showMessage(this, 5154, 5123, sPrgName);

				try {
					File f = new File(sPrgName);
					if (f.isFile())
						f.delete();
				} catch (Exception e) {
					D.err(e);
				}
			}

			if (CProfile.IsServer()) {
				String sDataPath = CProfile.GetDataPath("sys");

				if (StringUtil.regionNotEqualsIgnoreCase(sPrgName, sDataPath, sDataPath.length())) {

					CIO.Remove(sPrgName);
				}
			}
			docInfo.filePath=sPrgName;

			return bResult;
		} else {

			if (IsShowLoadFail()) {
				TextHelper.showMessage(this, 5153, 5123, sPrgName);
			}


			return false;
		}
	}

	
	
	public boolean LoadDoc(BinaryReader fileAr) {		
	    ResetEdit();

		currentPage = null;

		if (!SerializeDoc(fileAr)) {
			return false;
		}	
		ClearMap();

		GoPageNo(0);

		Layout2 par2= GetPaper();
		// Both paper bounds are 575 mm converted to twips (about 32,600 at 1440 per inch).
		par2.bounds.posX=TwipConverter.mmToTwips(575);	
		par2.bounds.posY=TwipConverter.mmToTwips(575);

		pageList.setPaint(par2);
		// The HTTP master-file parameter, when present, replaces the document source before
		// LoadMaster runs.
		String sMaster = AppSession.getHttpParam( "_MASTERFILE_");
		if (!StringUtil.isEmptyString(sMaster)) {
			docInfo.source=sMaster;
		}
	
		docStateBackup = new ObjectDef(this);
		LoadMaster();
		return true;
	}
	
	
	public void Notify(int nCode) {
		Notify(nCode, null, 0);
	}

	

	//////////////////////////////////////////////////////////////////////////////////////

	
	public void OnChar(int nChar, int nRepCnt, int nFlags) {

		if (IsLockUI()) {
			return;
		}

		if (GetCurObj()!=null)
			GetCurObj().prepareInput();

		// In mode 2 while running, Enter in a multi-line editable cell is turned into a space, so
		// it is typed into the cell and not handled as Enter.
		if (nChar == 13 && IsRunning()) {
			if (GetMode() == 2) {

				app.grid.GridView pFormObj = (app.grid.GridView) GetCurObj();
				if (pFormObj!=null && pFormObj.getType3() == 75) {

					Cell pMem = pFormObj.getLastCell();
					if (pMem!=null && pMem.isMultiLine() && pMem.isEditable()) {
						nChar = 32;
					}
				}
			}
		}

		if (nChar == 13) {
			ControlBase obj = GetCurObj();

			if (obj==null)
	    		return;	
		    
		    	if (IsRunning()) {
		    		
	    			if ((GetKeyState(16)&0x80)!=0)  // Shiftが押されている
	    				return;

	    			// If the object consumes Enter, input stops here; if focus moved during
	    			// handleEnter, the character is dropped.
	    			if (obj.handleEnter(true))
			    	{
			    		ShowCaret();
			    		return;
			    	}
			    	
				 if (!GetCurObj().equals(obj))	
				 return;
	    		
		    	}	
		}
	

		ControlBase objText = GetCurText();
	    
		if (objText==null) {
			return;
		}
	    
		HideCaret(); 

		// onChangeObj runs before input and again only if inputChar reports a change.
		objText.onChangeObj();
		
		if (objText.inputChar(nChar)) {
			objText.onChangeObj();	
		}			
		
		ShowCaret();
		SetCurFont();
	}

	
	
	
	public void OnKillFocus(Context2 pNewWnd) {

		// Focus events run only when the window was focused with a current object; the caret is
		// hidden in either case.
		if (focused && curObj!=null) {
			if (GetCurObj()!=null)
				GetCurObj().killFocus();
			if (IsRunning()) {
				RunEvent(29);
			}
		}
		HideCaret(); 

	}

	
	@Override
	public void OnSetFocus(Context2 pNewWnd) {
		super.OnSetFocus(pNewWnd);

	    CursorPos cursorPos=new CursorPos(); 
	    GetCursorPos(cursorPos);
	  
	    RealizePalette();    
	    
	    if (focused && IsRunning()) { 
	    	RunEvent(28); 
	    }
	    
	    activeEditWnd=this;
	}	
	
	
	
	public void OnZoom(FileView formObj) {
		
		if (destroyed) {
			return;
		}
		
		Point2 ptOld = new Point2(pageSize);
		
		
		// A zero page size means no layout has happened yet, so zooming is skipped.
		if (ptOld.posX == 0 || ptOld.posY == 0) {
			return;
		}

		// The old height is reduced by 20 dip units before being compared with the new window
		// size.
		ptOld.moveY(-MyBuilderCoreView.dipUnit * 20);

		Point2 ptNew = GetWindowSize();
		SetPaint(false);

		int ngap=ClientDC.toDevicePixels(1);


		ptNew.posX = MyBuilderCoreView.dipToPx(ptNew.posX);
		ptNew.posY = MyBuilderCoreView.dipToPx(ptNew.posY);

		RectBox rcOriginView = new RectBox(0,0,0,0);


		for (int i = 0; i < GetMaxPage(); i++) {
			RectBox rcView = formObj.fileViews.getVisibleBounds();

			rcOriginView.setToUnion(rcOriginView, rcView);			
		}
		
		
		int isCenter=windowData.getValue("@Centering").getM_int();
		// Children are laid out and zoomed only when centering is below 1. Controls with a parent
		// are left to that parent.
		if(isCenter<1){
			
			formObj.layoutChildren(ptOld,ptNew);
			
			
			for (int i = 0; i < GetMaxPage(); i++) {
				CObArray pObjList = formObj.fileViews;

				for (int j = 0; j < pObjList.getCount(); j++) {
					ControlBase obj = (ControlBase) pObjList.getAt(j);
					if (obj==null) {
						continue;
					}

					if (obj.getParentControl() == null) {
						obj.zoom(ptOld,ptNew);
					}
				}
			}
		}		


		// deltaSize is set before event 100 so its handler can read the size change.
		deltaSize.posX = ptNew.posX - ptOld.posX;
		deltaSize.posY = ptNew.posY - ptOld.posY;

		RunEvent(100);
	
		LayoutGap();
		

		RectBox rcNewView = new RectBox(0,0,0,0);


		for (int i = 0; i < GetMaxPage(); i++) {
			RectBox rcView = formObj.fileViews.getVisibleBounds();

			rcNewView.setToUnion(rcNewView, rcView);
			
		}


		// Shifts the views back so the top-left of their union stays where it was before the zoom.
		Point2 newP=new Point2(rcOriginView.getLeft() - rcNewView.getLeft(),rcOriginView.getTop() - rcNewView.getTop());

		if (!newP.equalsPosition(new Point2(0,0))) {

			for (int i = 0; i < GetMaxPage(); i++) {
				
				CObArray pObjList = formObj.fileViews;
				pObjList.moveBy(newP);	
			}
		}

		ResizePage();

		
		SetPaint(true);

	}

	
	
	
	
	
	


	
	/////////////////////////////////////////////////////////
	// スタック関連
	/////////////////////////////////////////////////////////

	
	public void PopStack(boolean bUseView) {

		// loadCount must be balanced by PushStack and PopStack with the same bUseView.
		if (bUseView)
			loadCount--;

		if (IsUseLocal()) {
			if(CProfile.IsLockLocal()!=0){					
				CRunStack stack = GetStack();
				stack.popScope();
			}
		}
	}

	
	

	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// ■変数
	//////////////////////////////////////////////////////////////////////////////////////////////
	public boolean Process(int lMacroId) {
		return Process(lMacroId,-1);
	}
	
	public void PushData(boolean bUseView) {
		// With bUseView, the new frame copies the current top frame; otherwise it starts empty.
		// The run stack is copied only when local lock is off.
		curData = bUseView && (dataStack.getCount() > 0) ? new VariableStore((VariableStore)dataStack.getAt(0)) : new VariableStore();
		dataStack.insertRepeated(0, (curData),  1);

		runStack = bUseView && (tempObjects.getCount() > 0) && CProfile.IsLockLocal()==0 ? new CRunStack((CRunStack)tempObjects.getAt(0)) : new CRunStack();
		tempObjects.insertRepeated(0, (runStack),  1);
	}
	
	public void PushStack(boolean bUseView) {

		if (bUseView)
			loadCount++;

		if (IsUseLocal()) {
			if(CProfile.IsLockLocal()!=0){		
				CRunStack stack = GetStack();
				stack.pushScope();
			}
		}

	}

	
	

	public boolean RemoveObject(String sObjList) {
		CObArray pObjList = GetObjList();
		if (pObjList==null) {
			return false;
		}

		// Iterates from the end because items are removed during the loop. An empty name removes
		// every moved object; a name removes only the last match.
		for (int i = pObjList.getLastIndex(); i >= 0; i--) {
			ControlBase obj = (ControlBase) pObjList.getAt(i);

			if (sObjList==null || StringUtil.isEmptyString(sObjList)) {
				if (obj.moved) {
					RemoveObject(obj);	
				}
			} else {
				if (StringUtil.compareIgnoreCase(sObjList, obj.getQueryText()) ==0 ) {
					RemoveObject(obj);
					break;
				}
			}
		}

		// objCount is refreshed only when the run list holds page-0 objects.
		if (IsOnePage() !=0 || GetRunPage()==0) {			
			objCount = pObjList.getCount();
		}
		pObjList = GetRunList();
		for (int i = pObjList.getLastIndex(); i >= 0; i--) {
			ControlBase obj = (ControlBase) pObjList.getAt(i);

			if (sObjList==null || StringUtil.isEmptyString(sObjList)) {
				if (obj.moved) {
					pObjList.removeAt(i); 
				}
			} else {
				if (StringUtil.compareIgnoreCase(sObjList, obj.getQueryText()) ==0 ) {
					pObjList.removeAt(i);
					break;
				} 
			} 
		}

		ResizeWindow();

		Invalidate();

		return true;
	}

	public void RemovePage(int nPageNo, int nCount) {
		ControlBase obj;
		int pos;

		if (IsRunning()) { 
			
			for (int j = 0; j < nCount; j++) {
				CObArray pArray = GetPageList().getItem(nPageNo + j).getChildren();
				for (int i = 0; i < pArray.getCount(); i++) {
					obj = (ControlBase) pArray.getAt(i);

					if (obj==null) {
						continue;
					}
					obj.release(); 
					pos = GetObjList().indexOfObject(obj);
					if (pos >= 0) {
						GetObjList().removeAt(pos);
						// Keeps objCount equal to the number of page-0 objects still at the front
						// of the list.
						if (pos < objCount) {
							objCount--;
						}
					}
				}
			}

		}
		
		if(nPageNo<0){
			nPageNo =pageNo;
		}

		GetPageList().removeItems(nPageNo, nCount);

		int nEndOfPageNo = GetMaxPage() - 1;
		// Stays on the same page if it still exists, otherwise goes to the new last page.
		GoPageNo(StringUtil.minInt(pageNo, nEndOfPageNo));

		Invalidate();
	}

	public  void RemoveRunPage(int nPageNo) {
		RemoveRunPage(nPageNo, 1);

	}

	
	
	public boolean ResetPage(int nPageNo) {
		// The run page cannot be reset. With 0 or below, every page except page 0 and the run page
		// is clamped.
		if (nPageNo > 0) {
			if (nPageNo == GetRunPage()) {
				return false;
			} else {
				
			
				GetPageList().getItem(nPageNo).clampIndex();		
				return true;
			}
		}

		for (int i = 1; i < GetMaxPage(); i++) {
			if (i != GetRunPage()) {

        		GetPageList().getItem(i).clampIndex();		
		
			}
		}
		return true;
	}
	
	/////////////////////////////////////////
	///// Run 関連
	////////////////////////////////////////
	
	// 指定オブジェクトの処理を実行する。
	public boolean RunEvent(String sObjName, int lEvt) {


		// An empty name runs the window-level event; otherwise "object.cell" is split, and an
		// unknown object returns false.
		if (sObjName==null || StringUtil.isEmptyString(sObjName)) {
			return RunEvent(lEvt);
		}

		StringBuffer sObjBuf=new StringBuffer();
		StringBuffer sCellBuf=new StringBuffer();
		DivideItem(sObjName, sObjBuf, sCellBuf);

		if (!StringUtil.isEmptyBuffer(sObjBuf)) {
			ControlBase obj = FindObj(sObjBuf.toString(), "RunEvent");
			if (obj!=null) {
				return obj.runEvent(lEvt, sCellBuf.toString());
			}
		}

		return false;
	}

	
	public boolean SetAccYear(int nAccYearKey, boolean bUpdate) {
		
		
		int yearFormat =HolidayCalendar.dateFormatType(nAccYearKey);
		// Format 1 drops the last two digits and format 3 appends "00", leaving a yyyymm key; a
		// month of 00 then falls back to 1.
		if(yearFormat==1){
			nAccYearKey=nAccYearKey/100;			
		}else if(yearFormat==3){
			nAccYearKey=nAccYearKey*100;
		}       
				
		if ( nAccYearKey < 1) {
			return false;
		}

		int nAccYear = nAccYearKey / 100;
		int nAccMonth = nAccYearKey % 100;
		if (nAccMonth < 1 || nAccMonth > 12) {
			nAccMonth = 1;
		}

		// 開始年月度は設定から読む
		int nStartAccYearKey = StringUtil.parseIntValue(CProfile.GetData("Setup", "AccStartYM"));
		int nStartAccYear = nStartAccYearKey / 100;
		int nStartAccMonth = nStartAccYearKey % 100;
		if (nStartAccMonth < 1 || nStartAccMonth > 12) {
			nStartAccMonth = 1;
		}

		// A month before the start month belongs to the previous accounting year. For example,
		// with key 202402 and start month 4, the year is 2023.
		if (nStartAccMonth > nAccMonth) {

			--nAccYear;
		}
		if (nStartAccYear < 1) {

			// Without a configured start year, _ACCYNO_ is 1.
			nStartAccYear = nAccYear;
		}

		AddItemData("_ACCYEAR_", new VData(nAccYear ));
		AddItemData("_ACCYNO_", new VData(nAccYear - nStartAccYear + 1));

		AddItemData("_ACCYM01_", new VData(nAccYear * 100 + nStartAccMonth));

		int nMonth = nStartAccMonth + 11;


		// For example, year 2024 with start month 4 gives 202404 for _ACCYM01_, and 15 wraps to 3
		// of the next year, giving 202503 for _ACCYM12_. Start month 1 gives 202412.
		if (nMonth > 12) {

			nMonth = nStartAccMonth - 1;

			++nAccYear;
		}
		AddItemData("_ACCYM12_", new VData(nAccYear  * 100 + nMonth));

		if (!bUpdate) { 
			return true;
		}
		for (int i = 0; i < GetMaxPage(); i++) {
			PageGroup pPage = GetPageList().getItem(i);
			CObArray pArray = pPage.getChildren();
			for (int j = 0; j < pArray.getCount(); j++) {

				app.grid.GridView pForm = (app.grid.GridView) pArray.getAt(j);
				if (pForm!=null && pForm.getType3() ==75) {
					pForm.onAttach();
				}
			}
		}

		return true;
	}

	
	
	
	
}
