package com.calralix.core.jcore.mb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

import app.draw.Context2;
import app.grid.ControlBase;
import app.grid.FileView;
import grid.FormView;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.query.MacroScript;
import app.query.ObjectDef;
import query.RunState;
import app.query.VariableStore;
import app.tabs.TabView;
import app.text.IniReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import path.PathUtil;
import param.ParamStore;
import app.dialog2.MessageUtil;
import app.view2.ReloadRegistry;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.MyBuilderLayout;
import com.calralix.core.jcore.ResourceHelper;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.jcore.ui.EditWndKeyboard;
import com.calralix.core.jcore.ui.MiDialogUtil;
import com.calralix.core.jcore.util.BitmapCache;
import com.calralix.core.jcore.util.ViewRecycler;
import com.calralix.core.object.CObjList;
import com.calralix.core.run.CRunStack;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;
import com.calralix.viewer.R;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class CEditWnd extends Context2 implements ViewTreeObserver.OnGlobalLayoutListener, RunDefs, RunMacro 
{
	/**
	 * Runs CProfile.SaveProfileClient off the UI thread and hands its parameters back unchanged to
	 * onPostExecute.
	 */
	public class ProfileSaveTask extends AsyncTask{
	    protected void onCancelled() {
	        super.onCancelled();
	    }
	    @Override
	    protected Object doInBackground(Object[] params) {
	        return saveProfileInBackground((String[])params);
	    }
	    @Override
	    protected void onPostExecute(Object result) {
	        onFinished((String[])result);
	    }
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	    @Override
	    protected void onProgressUpdate(Object[] progress) {
	        onProgress((String[])progress);
	    }

	    protected String[] saveProfileInBackground(String... event) {
	        CProfile.SaveProfileClient();
	        return event;
	    }

	    protected void onProgress(String... progress) {

	    }

	    protected void onFinished(String[] result) {

	    }

	    public boolean isRunning = false;
	    int retryCount = 0;
	}
	
	public static boolean loginChecked;
	public static CEditWnd thisWnd;
	public static CEditWnd activeEditWnd;
	public boolean dirty;
	
	public ItemList pageList;
	public PageGroup currentPage;
	public int pageIndex;
	public ItemList childPageLoader;
	public MacroScript eventHandler;
	public static boolean fileRunDone = false; 
	public ObjectDef docInfo = new ObjectDef(this);
	public CObArray runStates = new CObArray();
	public CObjList pageObjects = new CObjList();
	public CObjList runObjects = new CObjList();
	public CWordArray objIdArray = new CWordArray();
	public CWordArray timerIds = new CWordArray();
	public CStringArray loadedFileNames = new CStringArray();
	public int loadCount2;
	public CWordArray wordList = new CWordArray();
	CObArray panelArray = new CObArray();
	public CObArray dataStack = new CObArray();
	public VariableStore curData = new VariableStore();
	public VariableStore windowData = new VariableStore();
	public boolean configPending = false;
	public CObArray tempObjects = new CObArray();
	ControlBase pendingObj = null;
	public CRunStack runStack = new CRunStack();
	boolean fileLoaded = false;
	Vector childList = new Vector<>();
	public int objCount;
	public int runPage;
	public int loadCount;

	Hashtable dataCache = new Hashtable();
	
	final String buildDate = "20180712";
	
	public MacroScript secondaryHandler;
	
	public static VariableStore commandData = new VariableStore();
	public static VariableStore defaultInterface = new VariableStore();
	static String  currentRunPath = "";
	
	public long startTime;
	int lastIndex= -1;

	private CEditWnd(ResourceHelper helper, MyBuilderCoreView coreView) 
	{
		super(helper);
		this.setDrawingCacheEnabled(true);
		
		lastIndex = activity.getRequestedOrientation();
		if(4 == activity.getRequestedOrientation()) {
			ReloadRegistry.reloadCount = 0;
		}
		
		this.topScrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		this.resourceHelper = helper;
		
		this.coreView = coreView;
		this.startTime = IniReader.nowMillis();
		
		curData = new VariableStore();
		// The new curData is the first entry of dataStack, and runStack is the first entry of
		// tempObjects.
		dataStack.appendElement(curData);
		runStack = new CRunStack();
		tempObjects.appendElement(runStack);
		this.loadCount = 0;
		
		VariableStore.initAliases(); 
	}

	private boolean runFileInternal(String path, String options, int flags, CStringArray optionNames, CStringArray optionValues)
	{
		// Backslashes are replaced before any lookup so that paths written with "\" still resolve.
		String runPath = PathUtil.replace(path, "\\", MyBuilderCoreView.DEL_ANDROID);
		// A true result from PreRunFile counts as handled, and nothing below runs.
		if(PreRunFile(runPath, options, flags)) {
			return true;
		}
		D.w("....... RunFile.... " + runPath);
		this.fileLoaded = false;
		SetPaint(false);
		currentRunPath = runPath;
		EditWndKeyboard.hide();
		// The profile is saved on a background thread each run, even when the file turns out to be
		// missing.
		new ProfileSaveTask().execute(new String[0]);
		D.w("RunFile : " + runPath);
		String fullPath = CIO.GetFullPath(runPath);
		if(CIO.FileExist(fullPath) == 0) {
			MessageUtil.showToast("Cannot find " + runPath, 1);
			return false;
		}
		
		// "ClosePanel = 이름, ..." 옵션을 분리하고 닫을 패널 이름을 모은다.
		CStringArray tokens = new CStringArray();
		TextHelper.tokenize(options, tokens);
		CStringArray closePanels = new CStringArray();
		int next;
		// Each "ClosePanel = A B , X" group adds every token between "=" and the next comma to
		// closePanels; here A and B, with the five tokens up to and including the comma removed so
		// only X is left. Without a comma the list runs to the last token.
		for(int i = 0; i < tokens.getCount(); i = next) {
			next = i + 1;
			if(next < tokens.getCount() && StringUtil.compare(tokens.getAt(i), "ClosePanel") == 0 && tokens.getAt(next).equalsIgnoreCase("=")) {
				int end;
				for(end = i + 2; end < tokens.getCount(); end++) {
					if(tokens.getAt(end).equalsIgnoreCase(",")) {
						end++;
						break;
					}
					closePanels.add(tokens.getAt(end));
				}
				tokens.removeAt(i, end - i);
			}
		}
		
		CObArray objList = GetObjList();
		for(int i = 0; i < objList.getCount(); i++) {
			ControlBase obj = (ControlBase)objList.getAt(i);
			if(obj.getType3() == 81) {
				// An exception from one panel is ignored so the others are still checked. Matching
				// ignores case and closes every panel with that name.
				try {
					String name = obj.getName();
					if(name != null && !name.isEmpty()) {
						for(int j = 0; j < closePanels.size(); j++) {
							if(closePanels.getAt(j).equalsIgnoreCase(name)) {
								((FileView)obj).closePanel();
							}
						}
					}
				}
				catch(Exception e) {}
			}
		}
		
		CStringArray names = new CStringArray();
		CStringArray values = new CStringArray();
		// When optionNames is given, optionValues must be non-null and parallel to it, because
		// unknown options read values.getAt(i) at the same index.
		if(optionNames != null) {
			names = optionNames;
			values = optionValues;
		}
		else {
			CStringArray optionTokens = new CStringArray();
			// The original options string is tokenized again here, so removing tokens above only
			// changes the local list.
			TextHelper.tokenize(options, optionTokens);
			MacroScript.parseOptions(this, optionTokens, names, values, true);
		}
		SaveInterface();
		int popupParam = CProfile.GetControlInt("PopupParam", 1);
		int orientation = this.lastIndex;
		// The 0x700 base sets the 0x100 and 0x200 bits so that NoStatusBar and NoToolBar can clear
		// them, e.g. flags 0 with NoStatusBar gives 0x600.
		int runFlags = flags | 0x700;
		commandData.assign(GetData());
		commandData.setStack(GetStack());
		int back = 0;
		int reopen = 0;
		boolean inplace = false;
		int noGlobal = 0;
		
		// 옵션별로 실행 플래그를 설정한다.
		for(int i = 0; i < names.getCount(); i++) {
			String option = names.getAt(i);
			if(StringUtil.compare(option, "Add") == 0 || StringUtil.compare(option, "Ins") == 0) {
				runFlags |= 0x80;
			}
			else if(StringUtil.compare(option, "Interface") == 0) {
				runFlags |= 8;
			}
			else if(StringUtil.compare(option, "Print") == 0) {
				runFlags |= 0x20;
			}
			else if(StringUtil.compare(option, "NoEsc") == 0) {
				runFlags |= 0x2000;
			}
			else if(StringUtil.compare(option, "NoClose") == 0) {
				runFlags |= 0x4000;
			}
			else if(StringUtil.compare(option, "NoResize") == 0) {
				runFlags |= 0x100000;
			}
			else if(StringUtil.compare(option, "Modeless") == 0) {
				runFlags |= 0x8000;
			}
			else if(StringUtil.compare(option, "ReOpen") == 0) {
				reopen = 1;
			}
			else if(StringUtil.compare(option, "FirstTab") == 0) {
				continue;
			}
			else if(StringUtil.compare(option, "NoTop") == 0) {
				runFlags |= 0x80000;
			}
			else if(StringUtil.compare(option, "Maximize") == 0) {
				runFlags |= 0x1000000;
			}
			else if(StringUtil.compare(option, "NoStatusBar") == 0) {
				runFlags &= ~0x100;
			}
			else if(StringUtil.compare(option, "NoToolBar") == 0) {
				runFlags &= ~0x200;
			}
			else if(StringUtil.compare(option, "NoGlobal") == 0) {
				// Global data is dropped right away, after commandData was already copied from the
				// current data above, so NoGlobal discards that copy as well.
				runFlags |= 0x40000;
				defaultInterface.clearVars();
				commandData.clearVars();
				noGlobal = 1;
			}
			else if(StringUtil.compare(option, "Inplace") == 0) {
				inplace = true;
			}
			else if(StringUtil.compare(option, "Back") == 0) {
				back = 1;
			}
			else if(StringUtil.compare(option, "MDI") == 0 || StringUtil.compare(option, "Post") == 0 || StringUtil.compare(option, "View") == 0
					|| StringUtil.compare(option, "Mod") == 0 || StringUtil.compare(option, "Modify") == 0) {
				continue;
			}
			else if(StringUtil.compare(option, "LANDSCAPE") == 0) {
				orientation = 2;
			}
			else if(StringUtil.compare(option, "PORTRAIT") == 0) {
				orientation = 1;
			}
			else if(StringUtil.compare(option, "AUTOSCREEN") == 0) {
				orientation = 4;
			}
			else {
				// Unknown options become parameters and, when the PopupParam control is nonzero
				// (default 1), keys of defaultInterface.
				ParamStore.put(option, values.getAt(i));
				if(popupParam != 0) {
					defaultInterface.addKey(option);
				}
			}
		}
		
		// The focus index is taken before Load and written back into docInfo after it, so the
		// position outlives the reload.
		int focusIndex = this.docInfo.focusIndex;
		// Back: 같은 파일의 이전 실행 상태로 돌아간다.
		if(back != 0) {
			// Back looks for a saved state with the same full path and restores entry i + 1, since
			// RestoreRunState(0) is the rollback used when loading fails. With no match it returns
			// false and loads nothing.
			for(int i = 0; i < runStates.getSize(); i++) {
				RunState state = (RunState)runStates.getAt(i);
				if(state != null && StringUtil.compare(state.info.path, fullPath) == 0) {
					commandData.clearVars();
					SetPaint(true);
					RestoreRunState(i + 1);
					return true;
				}
			}
			return false;
		}
		// ReOpen drops every saved state, so a later Back will find nothing from before this run.
		if(reopen != 0) {
			runStates.clear();
		}
		OnRemoveView(false);
		SaveRunState(!inplace);
		// curData and windowData are cleared only after SaveRunState, so they are still intact
		// when the current state is saved.
		if(noGlobal != 0) {
			curData.clearVars();
			windowData.clearVars();
		}
		RemoveAll();
		SetLockResize();
		try {
			// A false result from Load rolls back to the state saved above and unlocks resizing.
			if(!Load(fullPath)) {
				RestoreRunState(0);
				SetLockResize(false);
				return false;
			}
		}
		catch(Exception e) {
			D.err(e);
			// 읽을 수 없는 파일은 삭제한다.
			try {
				File file = new File(fullPath);
				if(file.isFile()) {
					file.delete();
				}
			}
			catch(Exception e2) {
				D.err(e2);
			}
			return false;
		}
		SetMaster();
		startTime = System.currentTimeMillis();
		ObjectDef doc = this.docInfo;
		doc.focusIndex = focusIndex;
		coreView.LoadMobile(doc.mobileInfo, pageList);
		ResizeDoc();
		// Add or Ins (bit 0x80) runs in mode 2, everything else in mode 1.
		int runMode = (runFlags & 0x80) != 0 ? 2 : 1;
		SetOrientation();
		if(!OnFileRun(256, runMode)) {
			RestoreRunState(0);
			SetLockResize(false);
			return false;
		}
		Invalidate();
		if(!inplace && pageIndex < 1) {
			MacroScript.refresh();
		}
		SetLockResize(false);
		coreView.ResizeHeight();
		// The orientation is applied only when the window was not created with requested
		// orientation 4. Otherwise the value the window started with is kept.
		if(orientation != -1 && this.lastIndex != 4) {
			applyOrientation(orientation);
		}
		return true;
	}

	public FormView FindForm(StringBuffer buffer, String s)
	{
		return FindForm(buffer.toString(), s, false);
	}

	public ControlBase FindObj(String s)
	{
		return FindObj(s, null, false);
	}

	public void Notify(int i1, String s, int i2)
	{
		MessageUtil.showMessage(s);
	}

	public void OnChar(char[] cs, boolean z)
	{
		OnChar(new String(cs), z);
	}

	public boolean SetData(String s, String s1)
	{
		return SetData(s, new VData(s1), 0);
	}

	// 1: 세로, 2: 가로, 4: 센서에 따라
	private void applyOrientation(int orientation)
	{
		int requested;
		if(orientation == 1) {
			requested = 1;
		}
		else if(orientation == 2) {
			// Landscape becomes 6, Android's sensor landscape, so either landscape side is
			// allowed. Any other value leaves the requested orientation unchanged.
			requested = 6;
		}
		else if(orientation == 4) {
			requested = 4;
		}
		else {
			return;
		}
		activity.setRequestedOrientation(requested);
	}

	public ControlBase FindObj(String s, ControlBase stopObj)
	{
		if(s != null && !StringUtil.isEmpty(s)) {
			String name = MacroScript.resolveName(this, s);
			// An empty name after MacroScript.resolveName means no match.
			if(StringUtil.isEmpty(name)) {
				return null;
			}
			// Only objects before stopObj are searched. A null stopObj lets the whole list be
			// searched.
			for(int i = 0; i < GetObjList().getCount(); i++) {
				ControlBase obj = (ControlBase)GetObjList().getAt(i);
				if(obj.equals(stopObj)) {
					return null;
				}
				if(StringUtil.compare(name, obj.getName()) == 0) {
					return obj;
				}
			}
		}
		return null;
	}

	public ControlBase FindObj(String s, String s1)
	{
		return FindObj(s, s1, false);
	}

	/**
	 * Search order is the run list, then type-81 panels by name and then by child, then the object
	 * list, and with z also the first page's children. The first match wins.
	 */
	public ControlBase FindObj(String s, String s1, boolean z)
	{
		if(s != null && !StringUtil.isEmpty(s)) {
			String name = MacroScript.resolveName(this, s);
			if(StringUtil.isEmpty(name)) {
				return null;
			}
			CObArray runList = GetRunList();
			if(runList != null) {
				for(int i = 0; i < runList.getCount(); i++) {
					ControlBase obj = (ControlBase)runList.getAt(i);
					if(StringUtil.compare(name, obj.getName()) == 0) {
						return obj;
					}
				}
			}
			for(int i = 0; i < panelArray.getCount(); i++) {
				FileView panel = (FileView)panelArray.get(i);
				if(panel != null && panel.getType3() == 81) {
					if(StringUtil.compare(name, panel.getName()) == 0) {
						return panel;
					}
					ControlBase child = panel.findChild(name);
					if(child != null) {
						return child;
					}
				}
			}
			CObArray objList = GetObjList();
			if(objList != null) {
				for(int i = 0; i < objList.getCount(); i++) {
					ControlBase obj = (ControlBase)objList.getAt(i);
					if(StringUtil.compare(name, obj.getName()) == 0) {
						return obj;
					}
				}
			}
			if(z) {
				PageGroup page = GetPageList().getItem(0);
				if(page != null) {
					CObArray children = page.getChildren();
					if(children != null) {
						for(int i = 0; i < children.getCount(); i++) {
							ControlBase obj = (ControlBase)children.getAt(i);
							if(StringUtil.compare(name, obj.getName()) == 0) {
								return obj;
							}
						}
					}
				}
			}
		}
		return null;
	}

	public ControlBase FindObj(StringBuffer buffer, ControlBase stopObj)
	{
		return FindObj(buffer.toString(), stopObj);
	}
	
	public static void ExitApplication(Activity activity) 
	{
		MessageUtil.vibrate2();
		// Both branches read thisWnd, so a window must already exist. In the first branch no
		// dialog is shown unless the activity is a FragmentActivity.
		if(MyBuilderCoreView.themeId!=-1)
		{
			thisWnd.dataCache.clear();
			if(activity instanceof FragmentActivity) {
				MiDialogUtil.SimpleDialog((FragmentActivity)activity, "Exit Application",String.format( activity.getResources().getString(R.string.via00007),thisWnd.coreView.getHS().get("app_name").toString()));
			}
		}
		else
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        thisWnd.dataCache.clear();
	        builder.setTitle("");
	        builder.setMessage(String.format( activity.getResources().getString(R.string.via00007),thisWnd.coreView.getHS().get("app_name").toString()));
	        
	        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	                // The core view is destroyed before finish and moveTaskToBack.
	                if(thisWnd!=null) {
	                	if(thisWnd.coreView!=null) {
	                		thisWnd.coreView.onDestroy();
	                	}
	                }
	                
	                activity.finish();
	                activity.moveTaskToBack(true);
	            }
	        });
	        builder.setNegativeButton("No", null);
			builder.show();
		}
	}
	
	public static CEditWnd GetCurWnd()
	{
		return activeEditWnd;
	}
	
	public static void RunNotify(String value)
	{
		if(thisWnd==null) return;
		
		loginChecked = true;
		// _NOTIFY_ is set before the event runs so the handler can read it. A window event 40961
		// takes precedence over Notify.mvf.
		thisWnd.SetData("_NOTIFY_", value);
		
		if(thisWnd.HasEvent(40961))
		{
			thisWnd.RunEvent(40961);
			return;
		}
		
		String pushmvf = "Notify.mvf";
		if(CIO.FileExist(CIO.GetFullPath(pushmvf))!=0) //각 업무별로 push프로그램이 있으면 실행한다.
		{
			thisWnd.RunFile("'" + pushmvf + "' inplace");
		}
	}
	
	public static void SetGlobalData(String name, String value)
	{
		// Needs thisWnd to be set.
		thisWnd.AddItemData(name, new VData(value));		
	}
	
	private void flushHostObjects() {
		
		for(ControlBase obj : (Iterable<ControlBase>)this.GetObjList()) {
			if(obj!=null) {
				if(obj.getType3() == 47)
				{
					TabView tab = (TabView)obj;
					// Only tabs with useListener get onShow.
					if(tab.useListener) {
						obj.onShow();
					}
				}
			}
		}
	}
	
	private void collectPageViews() {
		try {
			if(this.childPageLoader!=null && this.childPageLoader.getItems()!=null && this.childPageLoader.getItems().size() > 0)
			{
				PageGroup pagegroup = (PageGroup)this.childPageLoader.getItems().getAt(0);
				
				for(ControlBase obj : (Iterable<ControlBase>)pagegroup.children)
				{
					if(obj.getType3() == 81)
					{
						FileView childView = (FileView)obj;
						childList.addElement(childView);
					}
				}
			}
		}
		catch(Exception e) {
			D.err(e);
		}
	}
	
	/**
	 * Only the first page group is scanned. Entries are appended to childList without clearing it.
	 */
	private void collectVisiblePageViews() {
		try {
			if(this.pageList!=null && this.pageList.getItems()!=null && this.pageList.getItems().size() > 0)
			{
				PageGroup pagegroup = (PageGroup)this.pageList.getItems().getAt(0);
				
				for(ControlBase obj : (Iterable<ControlBase>)pagegroup.children)
				{
					if(ReloadRegistry.onView(obj)) //노출된 경우만
					{
						if(obj.getType3() == 81)
						{
							FileView childView = (FileView)obj;
							childList.addElement(childView);
						}
					}
				}
			}
		}
		catch(Exception e) {
			D.err(e);
		}
	}
	
	private void resetWindowState() {
		this.pageList.setAllFlags(false);
		// The stack is reset and then the new curData is pushed, so it is never left without a
		// current store.
		this.dataStack.reset();
		this.curData = new VariableStore();
		this.dataStack.appendElement(curData);
		this.pageList = new ItemList(this);
		this.childPageLoader = new ItemList(this);
		this.currentPage = this.GetPageList().getItem(0);
		this.pageObjects = this.currentPage.getChildren();
		this.runObjects = new CObjList(this);
		this.eventHandler = null;
		this.secondaryHandler = null;
		this.panelArray.reset();
		this.timerIds.reset();
		this.loadedFileNames.reset();
		this.wordList.reset();
		this.objIdArray.reset();
		this.loadCount2 = 0;
		this.runPage = 0;
		
		// Counted last, after the page lists were replaced.
		this.objCount = this.GetObjList().getCount();
	}
	
	public static CEditWnd getInstance(ResourceHelper helper, MyBuilderCoreView coreView, int width, int height){
		
		// The old instance's collections are emptied before the static reference is replaced.
		// activeEditWnd is not changed here.
		if(CEditWnd.thisWnd != null){
			CEditWnd.thisWnd.runStates.removeAllElements();
			CEditWnd.thisWnd.tempObjects.removeAllElements();
			CEditWnd.thisWnd.curData.clearVars();
			CEditWnd.thisWnd.childList.removeAllElements();
		}		
		CEditWnd.thisWnd = new CEditWnd(helper, coreView);
		
		CEditWnd.thisWnd.topLayout = new MyBuilderLayout(helper.getContext());
		CEditWnd.thisWnd.topLayout.setContentDescription("LorsaNix TopLayout");
		//------------------------------
		// 기본 layout을 구성한다.
		//------------------------------
		CEditWnd.thisWnd.SetBasicLayout(width, height);
		
		return CEditWnd.thisWnd;
	}
	
    private void initDefaults() {
        this.topScrollView.setScrollEnabled(false);
        this.ResetWindow(false);
        fileRunDone = false;
        this.configPending = false;
		
		this.AddItemData("_CELLID_","");  //init
		this.AddItemData("_LASTID_","");  //init
        this.AddItemData("this", "");  //init
        this.AddItemData("_ME_", "");  //init
        
        this.runPage = 0;           
        BitmapCache.clearCaches(this.pageList);
        ViewRecycler.recycleCachedViews();
    }
	
    private void refreshAllObjects() {
        for(int pageNum = 0; pageNum < this.GetMaxPage(); pageNum++) {
            CObArray pageObjs = GetPageList().getItem(pageNum).getChildren();
            for(int objIdx = 0; objIdx < pageObjs.getCount(); objIdx++) {
                ControlBase controlbase = (ControlBase)pageObjs.getAt(objIdx);
                // Null entries are skipped. onRemoved is called on every object of every page up
                // to GetMaxPage.
                if(controlbase != null) {
                    controlbase.onRemoved();
                }
            }
        }
    }
	
	public static void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		if(thisWnd==null) return;
		// The window handles the result before MinkConnect receives the same result.
		thisWnd.OnRunActivityResult(requestCode, resultCode, intent);
		MinkConnect.onActivityResult(thisWnd.resourceHelper.getActivity(), requestCode, resultCode, intent);
		
	}
}
