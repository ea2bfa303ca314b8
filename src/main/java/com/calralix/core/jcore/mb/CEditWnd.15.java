package com.calralix.core.jcore.mb;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import geom.Point2;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.LicenseChecker;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.ResourceHelper;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.object.CObjList;
import com.calralix.core.run.CRunStack;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.ext.ui.MiProgressDialog;
import com.calralix.viewer.R;

import app.tabs.TabView;
import app.tabs.TabItem;
import common.ViewPainter;
import common.ViewPoint;
import app.grid.ControlBase;
import grid.GridView;
import app.grid.ItemList;
import app.grid.PageGroup;
import query.InsLib;
import app.query.MacroScript;
import app.query.ObjectDef;
import app.query.VariableStore;
import app.view2.WebViewPanel;
import app.text2.StringUtil;
import java.util.Hashtable;
import java.util.Vector;

import app.layout.RectBox;
import app.layout.CanvasHolder;
import app.progress.ProgressCallback;
import app.draw.Context2;

/**
 * Android edit window: holds the runtime state of the loaded pages and their controls,
 * and runs the environment set-up and download tasks.
 */
public class CEditWnd extends Context2 implements ViewTreeObserver.OnGlobalLayoutListener, RunDefs,RunMacro {

	public static CanvasHolder currentDrawCanvas;
	public static boolean loginChecked;
	public static CEditWnd  thisWnd=null;
	static boolean painting = false;

	public ItemList childPageLoader;
	public PageGroup currentPage;
	public ControlBase curObj;
	public int pageNo;
	public int paintLockCount;
	public int lockResize;
	public int colorId;
	public boolean lockUI;
	public boolean modified;
	public int zoomLevel;
	public int zoomBase;
	public boolean painted;
	public boolean fromMenu;
	public int permission;
	public int gapY;
	public MacroScript eventHandler;
	public MacroScript secondaryHandler;
	public boolean dirty;
	public int objCount;
	public int runPage;
	public boolean dirty2;
	public boolean loading;
	public boolean importing;
	public boolean destroyed;
	public boolean focused;
	public int loadCount2;
	public int pageIndex;
	public ItemList pageList;

	/** Last keyboard height saved to the profile. */
	public int keyboardHeight=0;

	/** Views that are brought to the front by {@link #SetTopView(View, boolean)}. */
	public Vector<View> topViews =new Vector<>();

	public ObjectDef docInfo=new ObjectDef(this);
	public ObjectDef docStateBackup=new ObjectDef(this);
	public Point2 caretPos=new Point2();
	public CObjList pageObjects=new CObjList();
	public CObjList runObjects =new CObjList();
	public CWordArray objIdArray=new CWordArray();
	public Point2 deltaSize=new Point2();
	public CStringArray loadedFileNames=new CStringArray();
	public CWordArray wordList=new CWordArray();
	public CObArray dataStack=new CObArray();
	public VariableStore curData=new VariableStore();
	public VariableStore windowData=new VariableStore();
	public CObArray tempObjects=new CObArray();
	public CRunStack runStack =new CRunStack();
	Hashtable dataCache=new Hashtable();

	private boolean privateFlag=false;

	LicenseChecker activeBuilder=null;

	public boolean SetTextAlign(String methodCalled, int  mode) {
		StringBuffer formName=new StringBuffer();
		StringBuffer cardId=new StringBuffer();

		if(DivideItem(methodCalled,formName,cardId)==false)
			return false;
		GridView gridForm=FindForm(formName,"TextAlign");
		if(gridForm==null)
			return false;
		if(gridForm.setCellsState(cardId.toString(),mode)==true)
			return true;
		return false;
	}
	public boolean SetTextColor(String methodCalled, long color) {
		StringBuffer formName=new StringBuffer();
		StringBuffer cardId=new StringBuffer();

		if(DivideItem(methodCalled,formName,cardId)==false)
			return false;
		ControlBase contObj=FindObj(formName.toString(),"TextColor");
		if(contObj==null)
			return false;
		if(contObj.setTextColor(cardId.toString(),color)==true)
			return true;
		return false;

	}
	@Override
	public void SetTimerEx(int timerID, int timerType) {
		super.SetTimerEx(timerID, timerType);
	}
	/**
	 * A null or empty path refreshes the titles of every grid form of type 75 on all pages.
	 */
	public boolean SetTitle(String objPath) {
		if(objPath==null||StringUtil.isEmptyString(objPath)==true)   // no path: refresh the titles of all grid forms
		{
			CObArray pageList =null;
			GridView gridForm=null;
			for(int index=0;index<GetMaxPage();index++) 
			{         
				pageList =GetPageList().getItem(index).getChildren();
				for(int index2=0;index2<pageList .getCount();index2++) {
					gridForm=(GridView)pageList .getAt(index2);
					if(gridForm .getType3()!=75)
						continue ;
					gridForm.updateTitle() ;
				}
			}
			return true;
		}
		ControlBase contObj=FindObj(objPath,"SetTitle");
		if(null==contObj )
			return false;

		contObj.updateTitle();
		return true;
	}

	/**
	 * Each call brings all registered views to the front in the order they were added, so the last
	 * one added ends on top. Views are never removed from the list.
	 */
	public void  SetTopView(View tempView,boolean addMode) {
		try {
			if(addMode==true) {
				topViews.add(tempView);
			}
			for (View tempView2 : topViews) {
				tempView2.bringToFront();
			}
		} catch(Exception ex) {
			D.err(ex);
		}    

	}

	/**
	 * Resets all per-document runtime state; call before loading a new document.
	 */
	public void SetWindow() {
		docInfo.setEditWindow(this);
		docStateBackup.setEditWindow(this);
		baseDocInfo.setEditWindow(this);

		loadCount2=0;
		caretPos=new Point2(0,0);
		paintLockCount=0;
		lockResize=0;
		colorId=0;
		pageList=null;
		pageNo=0;
		currentPage=null;
		curObj=null;
		pageObjects=new CObjList();
		runObjects =new CObjList();
		childPageLoader=null;
		painted=true;
		modified=false;
		deltaSize=new Point2(0,0);
		fromMenu=false;
		gapY=0;
		eventHandler=null;
		secondaryHandler=null;
		objCount=0;
		runPage=0;
		dirty2=false;
		loading=false;
		importing=false;
		destroyed=false;
		lockUI =false;
		zoomLevel=2;
		zoomBase=2;

		focused=true;
		// dirty follows the ShowQueryError profile setting, which defaults to on.
		dirty=CProfile.GetControlInt("ShowQueryError",1)==0?false:true;
		pageIndex=0;
		// Starts with all 16 permission bits set.
		permission=65535;
		InsLib.reset();
	}
	/**
	 * Builds objIdArray indexed by page: entry k holds the tab page that has an item leading to
	 * page k. Page 0 is skipped, and with fewer than 2 pages the array stays empty.
	 */
	public void SetupVisiblePage() {
		objIdArray.reset();
		int maxPage=GetMaxPage();
		if(maxPage<2)
			return ;        //only title page, no pages to refresh
		objIdArray.resize(maxPage);
		for(int pageId=1;pageId<maxPage;pageId++) {
			TabView tabObj=(TabView)GetTabObj(pageId);
			if(tabObj==null)
				continue;

			CObArray tabItemList=tabObj.items;
			for(int itemId=0;itemId<tabItemList.getCount();itemId++) {
				TabItem tabItem=(TabItem)tabItemList.getAt(itemId);
				if(tabItem==null)
					continue ;
				int kind=tabItem.kind;
				// Only forward targets inside the page range are recorded, e.g. with 4 pages a tab
				// on page 1 with kind 3 sets entry 3 to 1. A later tab overwrites an earlier one.
				if(pageId<kind&&kind<maxPage) {
					objIdArray.setInt(kind,pageId)   ;
				}
			}
		}
	}

	public void ShowCaret() {
	}

	public void ShowCaret(ViewPoint caretPol, Point2 curSiz, boolean withRedraw) {
	}

	public boolean ShowColumn(String colPath, boolean hidden) {
		StringBuffer	formName=new StringBuffer();
		StringBuffer	colName=new StringBuffer();
		if(DivideItem(colPath,formName,colName)==false)
			return false;
		GridView gridForm=FindForm(formName,"ShowColumn");
		if(gridForm==null) {
			return false;
		}
		// Hiding with no column name hides the whole object through SetShow instead.
		if(hidden==true&&StringUtil.isEmptyBuffer(colName)==true)
			return SetShow(colPath,hidden);

		CStringArray colPathList=new CStringArray();

		colPathList.appendElement(colName);
		if(hidden==true)
			return gridForm.applyFilter2(colPathList);
		else 
			return gridForm.applyHiddenState(colPathList);
	}

	public void ShowLoadFail(boolean loadFlag) {
		// Marked as painted when the load succeeded or there is no default file to load.
		painted=loadFlag||StringUtil.isEmptyString(CIO.GetDefaultFile());
	}

	/**
	 * Each corner is scrolled to only if it lies inside the page, and at most 16 ScrollWindow
	 * calls are made per corner.
	 */
	public void ShowRect(RectBox dstRect) {
		// scroll until the corners of the rectangle are visible, at most 16 steps each
		ViewPainter.drawBorder(dstRect);

		Point2 winSize=GetPageSize();

		RectBox rect=new RectBox(0,0,winSize.posX,winSize.posY);

		ViewPoint oldTopLeft;

		ViewPoint oldBottomRight;
		int scrolTimes=0;
		oldBottomRight=dstRect.bottomRight();			
		if(rect.containsPoint(oldBottomRight)==true) {
			while(true) {
				if(scrolTimes>=16||IsPointVisible(oldBottomRight))
					break;
				scrolTimes++;
				ScrollWindow(oldBottomRight);
			}
		}

		scrolTimes=0;

		// The top-left corner is handled last, so it is the one left visible when both corners
		// cannot be shown at once.
		oldTopLeft=dstRect.topLeft();

		if(rect.containsPoint(oldTopLeft)==true) {
			while(true) {
				if(scrolTimes>=16||IsPointVisible(oldTopLeft))
					break;
				scrolTimes++;
				ScrollWindow(oldTopLeft);
			}
		}
	}

	public boolean SyncData(String objPath) {
		ControlBase contObj=FindObj(objPath,"SyncData");
		if(contObj==null)
			return false;
		contObj.syncData();
		// After syncing, a grid of type 75 goes back to its first column and recomputes its row
		// heights.
		if(contObj.getType3()==75) {
			GridView gridForm=(GridView)contObj;
			gridForm.activeCol=0;
			gridForm.refreshHeights();
		}
		return true;
	}
	public boolean SyncSum(String colPath) {
		GridView gridForm=FindForm(colPath,"SyncSum");
		if(gridForm==null)
			return false;
		gridForm.isExpandable();
		return true;
	}


	/**
	 * With a null or empty name every loaded file is unloaded; otherwise only the first entry
	 * whose name matches, ignoring case. loadedFileNames and wordList are parallel: entry i holds
	 * a file name and the page it was loaded at.
	 */
	public boolean UnloadFile(String taskName) {
		if(taskName==null||StringUtil.isEmptyString(taskName))   //所有的都卸载
		{
			int index ;
			int findPage=-1;
			// Finds the lowest loaded page; -1 means none seen yet. A result below 1 means nothing
			// to unload, since page 0 is never removed.
			for(index=0;index<wordList.getCount();index++) {
				int curPage=wordList.getIntAt(index);
				if(curPage<findPage||findPage<0)
					findPage=curPage;
			}
			if(findPage<1)
				return false;

			// Switch to page 0 before removing so the running page is never one that is deleted.
			if(GetRunPage()>=findPage)
				this.RunPage(0,false);
			if(IsOnePage()!=0) {
				// Removes every page from the first loaded one to the end, e.g. 6 pages with files
				// at 3 and 5 removes 3 pages starting at 3.
				this.RemoveRunPage(findPage,GetMaxPage()-findPage);
			} else
				this.RemovePage(findPage,GetMaxPage()-findPage);
			loadedFileNames.reset();
			wordList.reset();

			return true;
		}

		for(int index=0;;index++) 

		{
			// Returns false when no loaded file matches the name.
			if(index>=loadedFileNames.getCount())
				return false;
			if(StringUtil.compareIgnoreCase(loadedFileNames.getAt(index), taskName)==0)
			{
				int curPage=wordList.getIntAt(index) ;
				// Pages after the removed one shift down by one, so a later running page is
				// decremented to keep pointing at the same page.
				if(this.GetRunPage()==curPage)
					this.RunPage(0,false);
				else if(this.GetRunPage()>curPage)
					this.runPage--;
				{
					if(IsOnePage()!=0)
						RemoveRunPage(curPage);
					else 
						RemovePage(curPage);
				}
				this.loadedFileNames.removeAt(index);                    
				this.wordList.removeAt(index);                    
				// Renumbers the remaining entries to match the shift, e.g. after removing page 3
				// an entry at page 5 becomes 4.
				for(index=0;index<this.wordList.getCount();index++) {
					int page=wordList.getIntAt(index) ;
					if(page>curPage)
						wordList.setInt(index,page-1);             
				}
				return true;

			}
		}        

	}

	public void UpdateApp() {
		// Skipped when sqlJspPath is "TRUE", ignoring case.
		if("TRUE".equalsIgnoreCase(MyBuilderCoreView.sqlJspPath))
			return ;
		MinkConnect.attachWindow(thisWnd);
	}

	public boolean UpdateRecord(String objPath) {
		ControlBase contObj=FindObj(objPath);
		if(contObj==null)
			return false;
		return contObj.updateRecord();
	}
	public MyBuilderCoreView getCoreView() {
		return coreView;
	}

	public  ResourceHelper getJContext() {
		return jContext;
	}

	public boolean isReadSerializeDocPre(String tagName) {
		return dataCache.get(tagName)!=null;
	}

	/**
	 * License key verify
	 */
	public final boolean isRight() {

		// A license key of "-1" skips the check. Any exception during the check counts as
		// unlicensed.
		if (MyBuilderCoreView.licenseKey.equalsIgnoreCase("-1") == true) {
			return true;
		}
		try {
			// The checker is created once and reused on later calls.
			if(activeBuilder==null)
				activeBuilder=new LicenseChecker();
			return activeBuilder.checkLicense("20180712",context.getPackageName(),coreView.getRemote_dir(), MyBuilderCoreView.licenseKey);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	@Override
	public void onDrawEditWnd(CanvasHolder canvas) {
		// Stored statically before OnPaint so drawing code can reach the current canvas.
		currentDrawCanvas=canvas;
		OnPaint();
	}

	
	/**
	 * Keyboard height is the root view height minus the bottom of the visible frame.
	 */
	@Override
	public void onGlobalLayout() {
		// 判断窗口可见区域大小
		try{	Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		// 获得屏幕整体的高度
		int screenHeight = contentView.getRootView().getHeight();
		// 获得键盘高度
		int kh = screenHeight - r.bottom;
		// Only a gap above 15% of the screen counts as an open keyboard, e.g. 300 px on a 2000 px
		// screen. Smaller gaps are ignored, so the last open height is kept.
		if(kh>screenHeight*0.15) {
			// Layout passes are frequent; the profile is written only when the height changes.
			if(keyboardHeight==kh) {                
				return ;
			}
			keyboardHeight=kh;
			CProfile.SetData("system","keyboardheight",""+kh,CProfile.clientInfName);
			CProfile.SaveCache();
		} 
		}catch(Exception ex) {

		}		

	}


	/**
	 * The pause event runs before the web views of type 49 are paused. An exception stops the
	 * remaining views from being paused.
	 */
	public void onPause() {
		try {
			RunEvent(37008);
			for (int index=0;index<pageObjects.size()  ;index++ )
				if(((ControlBase)pageObjects.elementAt(index)).getType3()==49)     
					((WebViewPanel)pageObjects.elementAt(index)).pauseWebView();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}

	public void onResume() {

		try {
			RunEvent(37009);
			for (int index=0;index<pageObjects.size()  ;index++ )
				if(((ControlBase)pageObjects.elementAt(index)).getType3()==49)     
					((WebViewPanel)pageObjects.elementAt(index)).resumeWebView();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}

	public void postInvalidate(RectBox rect) { 
		if(CanPaint()==false)
		{
			return ;
		}
		// Works on a copy, so the caller's rectangle is not changed. Invalidates only when the
		// rectangle has positive width and height and does not lie fully above or left of the
		// origin.
		rect=new RectBox(rect);
		if(rect.getRight()>rect.getLeft()&&rect.getRight()>=0&&rect.getBottom()>rect.getTop()&&rect.getBottom()>=0)
		{
			new ViewPainter(this);
			super.postInvalidate();
		}   

	}

	public void postInvalidateRect(RectBox rect) {
		prepareInvalidate();
		super.postInvalidate();  
	}
	public void test() {
	}


	public class ProfileSaveTask extends AsyncTask<String,String,String[]>{
		public boolean isRunning=false;
		int retryCount=0;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String[] doInBackground(String... arg0) {
			CProfile.SaveProfileClient();
			return arg0;
		}

		@Override 
		protected void onPostExecute(String[] result) {
			onFinished(result);
		}
		protected void onFinished(String[] str) {
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String...  values) { 
			onProgress(values);
		}
		protected void onProgress(String ... values)  {

			return ;

		}
	}

	public class  EnvSetupTask extends AsyncTask<String,String,String[]>{
		public boolean isRunning=false;
		String[] args_1=null;
		int v=0;
		public EnvSetupTask() {
			if(progressDialog!=null) {
				progressDialog.setCancelable(false);
				progressDialog.setCancelListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back cancels set-up only when syncEnabled is false. Returning false lets
						// the dialog handle the key as usual.
						if(keyCode==KeyEvent.KEYCODE_BACK&&MyBuilderCoreView.syncEnabled==false)
						{
							EnvSetupTask.this.isRunning=true;
							EnvSetupTask.this.cancel(true);
							if(progressDialog==null)
								return false;
							try {
								progressDialog.dismiss();
								progressDialog=null;
							}
							catch(Exception ex) {}
						}
						return false;
					}

				});
			}	} 

		@Override
		protected void onCancelled() {
			if(progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog=null;
			}
			CProfile.SaveProfileClient();
			loginChecked=false;
			// On cancel, the remote home falls back to the local directory and the login must be
			// checked again.
			CProfile.remoteHome=getCoreView().getLocal_dir();
			super.onCancelled();
		}

		@Override
		protected String[] doInBackground(String... arg0) {
			CProfile.SetEnvBackground(getCoreView().getLocal_dir(),getCoreView().getRemote_dir(),"");
			args_1=arg0;
			return arg0;
		}

		protected void onFinishedEnvProgress(String[] result) {

			// With no pending downloads the set-up finishes here. result must hold at least three
			// values, the third parsable as an int.
			if(CProfile. downloadFiles==null||CProfile.downloadFiles.size()==0) {
				if(progressDialog!=null) {
					progressDialog.dismiss();
					progressDialog=null;
				}
				setValue(result[0],result[1],Integer.parseInt(result[2]));
				SystemUtil.requestAllPermission(context);
				loginChecked=true;
				privateFlag=false;
				return ;
			}

			// files are pending: show a download progress dialog and start the download
			if(progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog=null;
			}
			int[] imagesZRStyleable_1={getCoreView().GetHSInt("PD_SetEnvLayout"),
					getCoreView().GetHSInt("PD_SetEnvLayoutMsg1"),getCoreView().GetHSInt("PD_SetEnvLayoutMsg2")};
			progressDialog=new MiProgressDialog(getJContext().getContext(),ProgressDialog.STYLE_HORIZONTAL,imagesZRStyleable_1);	
			progressDialog.setTitle(context.getResources().getString(  R.string.via00008));
			progressDialog.setCancelable(false);
			progressDialog.setMax(CProfile. downloadFiles.size());
			progressDialog.show();
			// privateFlag stays true until the download finishes. The original arguments are
			// passed on so onDownloadDone receives the same three values.
			privateFlag=true;
			new DownloadTask().execute(args_1);
		}
		@Override 
		protected void onPostExecute(String[] result) {
			onFinishedEnvProgress(result); 
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(String...  values) { 

			onSetEnvProgress(values);
		}
		protected void onSetEnvProgress(String ... values)  {
			if(progressDialog!=null&&values.length>1) {
				// The bar advances by one per update that carries more than one value, whatever
				// the values are.
				progressDialog.setProgress(v++);

			}
			return ;

		}

	}


	public class MessageTask extends AsyncTask{
		String name;
		MiProgressDialog dialog;
		String path;
		CStringArray paramNames;
		CStringArray paramValues;
		int mode;
		public MessageTask(MiProgressDialog cardBottomner,String name,String path,CStringArray paramNames,CStringArray paramValues,int mode) {
			this.name = name;
			this.path=path;
			this.paramNames=paramNames;
			this.paramValues=paramValues;
			this.dialog=cardBottomner;
			this.mode=mode;

		}

		@Override
		protected void onCancelled() {
			if(dialog!=null) {
				dialog.dismiss();
				dialog=null;
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// No background work is done; the file runs in onPostExecute on the UI thread, after
			// which the dialog is dismissed.
			return null;
		}

		protected void onMessageProgress(String ... values)  {

			return ;

		}
		@Override
		protected void onPostExecute(Object result) {
			runFileWithParams(name, path, mode, paramNames, paramValues);
			if(dialog!=null) {
				dialog.dismiss();
				dialog=null;
			}

		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			onMessageProgress((String[])values);
		}

	}

	public class  DownloadTask extends AsyncTask<String,String,String[]> implements  ProgressCallback{
		public boolean isRunning=false;
		int v=0;
		public DownloadTask() {

			if(progressDialog!=null)	
				progressDialog.setCancelListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_BACK&&MyBuilderCoreView.syncEnabled==false)
						{
							DownloadTask.this.isRunning=true;
							DownloadTask.this.cancel(true);
							if(progressDialog==null)
								return false;
							try {
								progressDialog.dismiss();
								progressDialog=null;
							}
							catch(Exception ex) {}
						}
						return false;
					}
				});	} 

		@Override 
		protected void onPostExecute(String[] result) {
			onDownloadDone(result); 
		}
		@Override
		protected void onCancelled() {
			if(progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog=null;
			}
			CProfile.SaveProfileClient();
			loginChecked=false;
			CProfile.remoteHome=getCoreView().getLocal_dir();
			super.onCancelled();
		}
		@Override
		protected String[] doInBackground(String ... params) {
			// Registers this task with CProfile so downloadVectorData can report progress through
			// updateMessage and setMax.
			CProfile.progressDialog=this;
			CProfile.  downloadVectorData();
			return params;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		public void updateMessage(String[] msgList) {

			progressDialog.UpdateMsg(msgList);
			// publishProgress forwards the messages to onProgressUpdate, which advances the bar.
			publishProgress(msgList);
		}
		@Override
		public void setMax(int count) {
			if(progressDialog!=null) {
				progressDialog.setMax(count);
			}
			return ;
		}
		protected void onDownloadDone(String ... values)  {
			CProfile.PDMessage("connecting exampleapp server...  ");

			if(progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog=null;
			}
			setValue(values[0],values[1],Integer.parseInt(values[2]));
			SystemUtil.requestAllPermission(context);
			loginChecked=true;
			privateFlag=false;
			return ;

		}

		protected void onDownloadProgress(String ... values)  {
			if(progressDialog!=null&&values.length>1) {
				progressDialog.setProgress(v++);
			}
			return ;

		}
		@Override
		protected void onProgressUpdate(String[] values) { 
			onDownloadProgress((String[])values);
		}

	}



}
