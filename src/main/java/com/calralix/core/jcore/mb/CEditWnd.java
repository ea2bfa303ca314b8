package com.calralix.core.jcore.mb;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewTreeObserver;

import app.draw.Context2;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.LicenseChecker;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.ui.MultiLineEditor;
import com.calralix.core.object.CObjList;
import com.calralix.core.run.CExtendInfo;
import com.calralix.core.run.CRunStack;
import com.calralix.core.util.CIncArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import data.DataUtil;
import app.view2.SelectQuery;
import app.file.FileProbe;
import app.geom.Point2;
import app.grid.ControlBase;
import grid.GridView;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.grid.PagedListView;
import app.layout.CanvasHolder;
import app.layout.RectBox;
import paint.PaintCache;
import paint.PaintState;
import app.query.DocumentState;
import app.query.FontAttr;
import app.query.MacroScript;
import app.query.ObjectDef;
import query.Paper;
import app.query.RunTable;
import app.query.VariableSlot;
import app.query.VariableStore;
import app.session.AppSession;
import app.format.SqlFormatter;
import app.text2.BinaryReader;
import app.text2.TextHelper;
import app.names.TextUtils2;
import app.tabs.TreeView;
import app.text.TwipConverter;

import java.util.Hashtable;
import java.util.Vector;

public class CEditWnd extends Context2
						implements ViewTreeObserver.OnGlobalLayoutListener, RunDefs, RunMacro {

	public static String	defaultTitle	= "";
	public static CanvasHolder currentDrawCanvas;
	public static int lastOrientation;
	public static boolean loginChecked;
	public static boolean loginReady;
	public static String deviceCode = "";
	public static String deviceSecret = "";
	public static String httpHeader = "";
	public static String	 appKey = "";
	public static String appSecret = "";

	public static CEditWnd activeEditWnd;

	public static boolean isOnPauseAction;

	public static CEditWnd thisWnd;

	public static Hashtable sharedTable = new Hashtable();
	public static Vector pendingItems = new Vector();

	public static boolean fileRunDone = false;
	public static Vector pendingResizes = new Vector();
	public static Vector pendingRunFiles = new Vector();
	public static Vector pendingFiles = new Vector();
	public static Vector pendingFileArgs = new Vector();
	public static int sharedCounter = 0;

	//アプリケーション変数
	public static VariableStore appData = new VariableStore();
	/**
	 * コマンドオプションの変数
	 */
	public static VariableStore commandData = new VariableStore();

	public static VariableStore defaultInterface = new VariableStore();

	static CWordArray	gradientColors = new CWordArray();
	static int gradationMode = -1;
	static boolean privateFlag = false;
	static String backKeyText = "";

	public ItemList childPageLoader;
	public PageGroup currentPage;
	public ControlBase   	  curObj;
	public int  pageNo;	//サブページの番号
	public int		loadCount;
	public int colorId ;
	public int zoomLevel;
	public boolean		painted;
	public boolean formFlag ;
	public boolean			propAllHide;
	public int	zoomBase;
	public int  layoutState ;
	public boolean		dirty;
	public boolean		loading;
	public int keyMax ;
	public int subpageMax ;
	public FontAttr curFont;
	public FontAttr defaultFont;
	public MultiLineEditor keyboardPanel;
	public boolean	 focused;	//フォーカスを持っているか否か
	public int		runPage;
	public int  keyNo ;
	public boolean		importing;
	public boolean destroying;
	public boolean isFocusTime;
	public boolean		destroyed;
	public boolean lockBuffer;
	PaintState paintState;
	public int		pageIndex;
	public int gapY;
	public ItemList		pageList;
	public int	paintLockCount = 0;
	public int				gridFollow = 0;
	int curMode = -1;
	public Point2		pageSize = new Point2();
	public boolean		firstInit = false;
	Vector pendingEvents = new Vector();
	public Vector eventQueue = new Vector();
	CExtendInfo extendInfo = new CExtendInfo();
	public ObjectDef  docInfo = new ObjectDef(this);
	public ObjectDef  masterDocInfo = new ObjectDef(this);
	public CObArray	wndList = new CObArray();
	public Point2 scrollPos = new Point2();
	public CObjList		pageObjects = new CObjList();
	public CObjList	runObjects = new CObjList();
	public CWordArray objIdArray = new CWordArray();
	public CStringArray	lockObjects = new CStringArray();
	public Point2			deltaSize = new Point2();
	public CWordArray  wordList = new CWordArray();
	public MacroScript macroScript = new MacroScript();
	public CStringArray	loadedFileNames = new CStringArray();   //読込済の関連ファイル名
	public CWordArray	timerIds = new CWordArray();
	public CObArray childList = new CObArray();
	public VariableStore curData = new VariableStore();
	public	VariableStore	windowData = new VariableStore();
	public CObArray		dataStack = new CObArray();
	public	 CRunStack			stack = new CRunStack();
	public CIncArray incList = new CIncArray();

	CObArray		panelArray = new CObArray();

	boolean cacheFlag = false;

	ControlBase pendingObj = null;

	public boolean configPending = false;

	DocumentState pendingState = null;

	boolean layoutPending = false;

	public boolean keyboardAdjusted = false;

	Hashtable dataCache = new Hashtable();

	boolean backKeyBusy = false;

	private boolean privateFlagInst = false;

	LicenseChecker activeBuilder = null;

	final String buildDate;
	public long startTime;
	public int keyboardHeight;

	private void applyOrientation(final int ORIENTATION_T3, final boolean isDirectDrawing) {
		// 4 は端末のセンサーに従う設定
		if (this.config.orientationMode != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			// Outside sensor mode the requested orientation follows the argument. Landscape uses
			// sensor landscape so either landscape side is accepted.
			if (ORIENTATION_T3 == Configuration.ORIENTATION_PORTRAIT) {
				this.activity.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (ORIENTATION_T3 == Configuration.ORIENTATION_LANDSCAPE) {
				this.activity.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else if (ORIENTATION_T3 == 4) {
				this.activity.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			// configPending is cleared on first use, so the initial orientation is reported only
			// once.
			if (this.configPending) {
				this.configPending = false;
				//現在(最初だけ)のorientationを設定する
				if (ORIENTATION_T3 == Configuration.ORIENTATION_PORTRAIT) {
					onConfigurationChanged(Configuration.ORIENTATION_PORTRAIT, true);
				} else if (ORIENTATION_T3 == Configuration.ORIENTATION_LANDSCAPE) {
					onConfigurationChanged(Configuration.ORIENTATION_LANDSCAPE, true);
				}
			}
		} else {
			// The sensor request is made only when it is not already in effect.
			if (ActivityInfo.SCREEN_ORIENTATION_SENSOR != this.activity.getRequestedOrientation()) {
				this.activity.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

			//現在(最初だけ)のorientationを設定する
			if (this.configPending) {
				this.configPending = false;
				// In sensor mode the device's current orientation is reported, not the argument.
				final int CURRENT_SCREEN_ORIENTATION = this.activity.getResources().getConfiguration().orientation;

				if (CURRENT_SCREEN_ORIENTATION ==
						Configuration.ORIENTATION_PORTRAIT) {
					//縦画面
					onConfigurationChanged(Configuration.ORIENTATION_PORTRAIT, true);
				} else if (CURRENT_SCREEN_ORIENTATION ==
						Configuration.ORIENTATION_LANDSCAPE) {
					//横画面
					onConfigurationChanged(Configuration.ORIENTATION_LANDSCAPE, true);
				}
			}
		}
		// This runs on every path, after any initial orientation report.
		SetOrientation();
	}

	public static void onConfigurationChanged(
			int ORIENTATION_T3) {
		onConfigurationChanged(ORIENTATION_T3, false);
	}

	public void Activate() {
		Activate(true);
	}

	public void AddItemData(String item, VData data) {
		AddItemData(item, data, 0);
	}

	public boolean CanLeave() {
		return CanLeave(null);
	}

	/**
	 * Returns false after showing the first matching check message, or true when ctrl or ctrlName
	 * is null or empty, or when no entry matches.
	 */
	public boolean CanProcess(final ControlBase ctrl, final String ctrlName, final int eventType) {
		if ((ctrl != null) &&
				(ctrlName != null) &&
				(!TextUtils2.isEmpty(ctrlName))) {
			final GridView GRID_VIEW =
					ctrl.getType() == 75 ? (GridView) ctrl : null;

			// Any eventType other than 3, 4 or 7 leaves proKey empty, so the message key becomes
			// just the number, e.g. "1".
			String proKey = "";

			switch (eventType) {
				case 3: {
					proKey = "Ins";
					break;
				}
				case 4: {
					proKey = "Del";
					break;
				}
				case 7: {
					proKey = "Mod";
				}
			}

			final boolean CHECK_GRID_WRITE =
					(GRID_VIEW != null) &&
							(eventType == 7);

			if (CHECK_GRID_WRITE) {
				GRID_VIEW.prepareModify();
			}

			// Entries are read as sql1, sql2 and so on until the first empty one. With a gap such
			// as sql1 and sql3, sql3 is never read.
			for (int i = 1; ; i++) {
				final String KEY_SQL = String.format("sql%d", i);
				final String SQL = CProfile.GetProfileControl(ctrlName, KEY_SQL);

				if (TextUtils2.isEmpty(SQL)) {
					break;
				}

				CStringArray args = new CStringArray();
				TextHelper.tokenize(SQL, args);

				final int WHEN_ARG_COUNT = TextHelper.findToken(args, "when");

				//when指定の場合、その評価結果を取得
				if (WHEN_ARG_COUNT > 0) {
					CStringArray ca2 = new CStringArray();
					ca2.copy(args);
					ca2.removeAt(0, WHEN_ARG_COUNT + 1);
					if (!VData.MakeData(this, ca2,
							0).IsTrue()) {
						continue;
					}
					//when以降をカットして、評価対象とする
					args.truncate(WHEN_ARG_COUNT);
				}

				if (args.getSize() < 1) {
					continue;
				}

				final String KEY_CHK = String.format("%s%d", proKey, i);
				String chkStm = CProfile.GetProfileControl(ctrlName, KEY_CHK);

				if (TextUtils2.isEmpty(chkStm)) {
					continue;
				}

				boolean isResult = false;

				// A leading '?' marks the message as an expression evaluated against the matched
				// row or condition. If nothing remains after stripping it, the entry is skipped.
				if ((!TextUtils2.isEmpty(chkStm)) &&
						(chkStm.charAt(0) == '?')) {
					chkStm = TextUtils2.trim(TextUtils2.delete(chkStm, 0));
					isResult = true;
				}

				if (TextUtils2.isEmpty(chkStm)) {
					continue;
				}

				if (TextUtils2.compareNoCase(args.getAt(0), "select") != 0) {
					if (!VData.MakeData(this, args,
							0).IsTrue()) {
						continue;
					}
					if (isResult) {
						chkStm = VData.MakeData(this, chkStm).getM_str();
					}
				} else {
					String subSql = SqlFormatter.build(args);

					StringBuffer sql = new StringBuffer(subSql);
					RunTable db = RunTable.open(this, sql, this.GetDBID());
					final SelectQuery QUERY = new SelectQuery(db);
					// A select entry matches only when the query succeeds, returns at least one
					// row and its value is not null.
					if ((!QUERY.execute(this, sql.toString(), 256)) ||
							(QUERY.getRowCount() < 1) ||
							(DataUtil.isNull(QUERY.getValue()))) {
						continue;
					}
					if (isResult) {
						final VArray A_PARAM =
								new VArray();
						A_PARAM.parse(this, chkStm);
						VData resData =
								QUERY.evaluate(this, A_PARAM);
						chkStm = resData.getM_str();
					}
				}

				// A grid modify puts the message on each field listed in fldN, or on one empty
				// field name when the list is empty, and returns true instead of false.
				if (CHECK_GRID_WRITE) {
					final String KEY_COL =
							String.format("fld%d", i);
					String fldStr =
							CProfile.GetProfileControl(ctrlName, KEY_COL);
					CStringArray TAR_ARRAY = new CStringArray();
					TextHelper.split(fldStr, TAR_ARRAY,
							',');
					if (TAR_ARRAY.getSize() < 1) {
						TAR_ARRAY.add("");
					}
					for (int j = 0; j < TAR_ARRAY.getSize(); j++)
						GRID_VIEW.setFieldMessage(TAR_ARRAY.getAt(j),
								false, chkStm);
					return true;
				}

				// An empty message still returns false; it is just not shown.
				if (!TextUtils2.isEmpty(chkStm)) {
					TextHelper.showText(this,
							chkStm, 5123);
				}
				return false;
			}
		}
		return true;
	}

	public void CommandToParent(int flag) {
		CommandToParent(flag, false);
	}

	public boolean DivideItem(VData aid, StringBuffer oid, StringBuffer item, boolean flag) {
		return DivideItem(aid.getM_str(), oid, item, false);
	}

	public void EnableChildren(ControlBase obj) {
		EnableChildren(obj, true);
	}

	public GridView FindForm(String oid) {
		return FindForm(oid, null, false);
	}

	public ControlBase FindObj(int aid, String oid) {
		return FindObj(aid, oid, null, false);
	}

	public TreeView FindTree(String oid) {
		return FindTree(oid, null);
	}

	public void GetChildren(ControlBase obj, CObArray children) {
		GetChildren(obj, children, false);
	}

	/**
	 * Returns -1 when there is no current object or it is not type 75, the only type cast to
	 * GridView.
	 */
	public int GetCurRowNo() {
		final ControlBase obj = GetCurObj();
		if ((obj == null) ||
				(obj.getType() != 75)) {
			return -1;
		}
		return ((GridView) obj).getCurRowNo();
	}

	public VData GetData(String name) {
		return GetData(name, -1);
	}

	/**
	 * Lookup order is window name ('@' names go to GetProperty), then application name, then the
	 * local stack when IsUseLocal, then GetData. The first match wins, so a local slot hides a
	 * same-named data item.
	 */
	public VData GetItemData(String pid) {
		final String ARG = VariableStore.getWindowName(pid);
		if (ARG != null) {
			if (ARG.charAt(0) == '@') {
				return GetProperty(ARG);
			} else {
				return this.windowData.get(ARG);
			}
		}
		final String ITEM_STR = VariableStore.getAppName(pid);
		if (ITEM_STR != null) {
			return appData.get(ITEM_STR);
		}
		if (IsUseLocal()) {
			VariableSlot slot = GetStack().find(pid);
			if (slot != null) {
				return slot.value;
			}
		}
		return GetData().get(pid);
	}

	public VData GetItemSum(int aid, VArray item) {
		// The element loop uses this counter, and it is also read after the loop ends.
		int i = 0;
		boolean isDistinct = false;
		if (item.getSize() > 0) {
			final String FST = item.getString(0);
			if (TextUtils2.compareNoCase(FST,
					"distinct") == 0) {
				// A leading "distinct" token is removed from the caller's own array, so the caller
				// sees the shortened list afterwards.
				isDistinct = true;
				item.removeAt(0);
			}
		}
		if (item.getSize() < 1) {
			return new VData();
		}
		if (item.getSize() == 1) {
			return GetItemSum(aid, item.getString(0),
					isDistinct);
		}
		// cnt counts every literal element, while allCnt counts only non-null ones. For the items
		// 2, 4, 6 with aid 51 the sum is 12 and cnt is 3, giving 4.0.
		int cnt = 0;
		VData sum = new VData();
		int allCnt = 0;
		VArray stdDevResult = new VArray();
		CStringArray OID = new CStringArray();

		for (i = 0; i < item.getSize(); i++) {
			final String ELE_ID = item.getString(i);
			VData avg = new VData();

			if (TextUtils2.find(ELE_ID, "..") >=
					0) {

				// For a ".." range, 51 and 57 combine the range's count and sum, so the later
				// average divides over every cell in the range.
				if ((aid == 49) ||
						(aid == 51)) {
					cnt += GetItemSum(49, ELE_ID).getM_int();
				}

				if ((aid == 56) ||
						(aid == 57)) {
					allCnt += GetItemSum(56, ELE_ID).getM_int();
				}

				if ((aid == 50) ||
						(aid == 54) ||
						(aid == 51) ||
						(aid == 57)) {
					sum.operatorInc(GetItemSum(50, ELE_ID).
							getDouble());
				}

				if ((aid == 52) ||
						(aid == 55)) {
					avg =
							GetItemSum(aid, ELE_ID);
				}

				if ((aid == 53)) {
					avg =
							GetItemSum(aid, ELE_ID);
				}

				if ((aid == 58) ||
						(aid == 59)) {
					AddStdDev(aid, ELE_ID, OID,
							stdDevResult);
				}
			} else {
				cnt++;
				// 型 2 の要素は式として評価する
				VData val = (item.getType(i) == 2) ?
						VData.MakeData(this,
								ELE_ID) :
						item.getAt(i);

				if (!DataUtil.isNull(val)) {
					allCnt++;
				}

				if ((aid == 50) ||
						(aid == 54) ||
						(aid == 51) ||
						(aid == 57)) {
					sum.operatorInc(val.getDouble());
				}

				if ((aid == 52) ||
						(aid == 55)) {
					avg = val;
				}

				if ((aid == 53)) {
					avg = val;
				}

				if ((aid == 58) ||
						((aid == 59) && (!DataUtil.isNull(val)))) {
					stdDevResult.add(val);
				}
			}

			// For 52, 53 and 55 the first element always seeds the result; after that 52 keeps the
			// smaller value, 53 the larger, and 55 ignores null values and takes any value while
			// the result is still null.
			if (((i == 0) &&
					(((aid == 52) || (aid == 53) ||
							(aid == 55)))) ||
					((aid == 52) &&
							(avg.operatorSmaller(sum))) ||
					((aid == 53) &&
							(avg.operatorBigger(sum))) ||
					((aid == 55) &&
							(
									(!DataUtil.isNull(avg)) &&
											((DataUtil.isNull(sum)) || (avg.operatorSmaller(sum)))))) {
				sum = avg;
			}
		}

		if (aid == 49) {
			return new VData(cnt);
		}

		if (aid == 56) {
			return new VData(allCnt);
		}

		// A zero count yields 0.0 rather than dividing by zero.
		if (aid == 51) {
			return new VData((cnt > 0) ?
					(sum.getDouble() /
							cnt) : 0.0);
		}

		if (aid == 57) {
			return new VData((allCnt > 0) ?
					(sum.getDouble() /
							allCnt) : 0.0);
		}

		if ((aid == 58) ||
				(aid == 59)) {
			return stdDevResult.calcStdDev();
		}

		return sum;
	}

	/**
	 * An empty separator becomes a single space; a null separator throws here.
	 */
	public String GetObjIDs(String separator, boolean isObjectOnly, int MATCH_TYPE) {
		if (separator.isEmpty()) {
			separator = " ";
		}

		CStringArray idList = new CStringArray();
		GetObjIDs(idList, isObjectOnly, MATCH_TYPE);

		return TextHelper.join(idList, separator);
	}

	public int GetPageNo() {
		return this.pageNo;
	}

	public String GetProfileEntry(ControlBase obj) {
		return GetProfileEntry(obj, null);
	}

	public int GetRecordCount() {
		ControlBase obj = GetCurObj();
		if (obj == null) {
			return 0;
		}
		return obj.getRecordCount();
	}

	public int GetViewPercent() {
		return GetViewPercent(0);
	}

	public void GoPageNo(int pageNo) {
		GoPageNo(pageNo, true);
	}

	public boolean ImportFile(String file, int id, String forceExt) {
		return ImportFile(file, id, forceExt, null);
	}

	public void Invalidate() {
		// Host objects are flushed before the base invalidation runs.
		this.flushHostObjects();
		super.Invalidate(false);
	}

	public boolean InvalidateObj() {
		return InvalidateObj(null);
	}

	/**
	 * Only type 50 objects are cast to PagedListView; others are left alone.
	 */
	public void InvalidatePageScroll(String name) {
		for (int i = 0; i < GetObjList().getSize(); i++) {
			ControlBase CUR_OBJ =
					(ControlBase) GetObjList().getAt(i);
			if ((CUR_OBJ != null) &&
					(CUR_OBJ.getType() == 50)) {
				((PagedListView) CUR_OBJ).invalidateScroll(name);
			}
		}
	}

	/**
	 * The current object is checked first and returns early if modified. The second loop skips it
	 * so it is not checked twice. "," entries are separators, and an empty entry of type 22 stands
	 * for all objects and ends the scan.
	 */
	public boolean IsModified(VArray list) {
		String SELF = "";
		ControlBase CUR_OBJ = GetCurObj();
		if (CUR_OBJ != null) {
			SELF = CUR_OBJ.getName();
		}
		// 現在のオブジェクト自身を先に調べる
		if (!TextUtils2.isEmpty(SELF)) {
			String objId = "";
			boolean result = false;
			// Only the first case-insensitive match of the current name is checked.
			for (int i = 0; i < list.getSize(); i++) {
				objId = list.getString(i);
				if ((TextUtils2.isEmpty(objId)) ||
						(TextUtils2.compareNoCase(objId, SELF) != 0)) {
					continue;
				}
				result = IsModified(objId);
				if (result) {
					return true;
				}
				break;
			}
		}
		for (int i = 0; i < list.getSize(); i++) {
			final String S = list.getString(i);
			if (!S.equals(",")) {
				if (TextUtils2.isEmpty(S)) {
					if (list.getType(i) == 22) {
						return IsModified("*");
					}
				} else if ((TextUtils2.compareNoCase(S, SELF) != 0) &&
						(IsModified(S))) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean IsVisiblePage(int aid) {
		return IsVisiblePage(aid, -1);
	}

	public boolean Load(ItemList pages) {
		long s1 = System.currentTimeMillis();
		pageList = new ItemList(this, pages);

		// The current object is cleared before switching to page 0. onLoaded then runs on every
		// non-null object.
		curObj = null;
		GoPageNo(0);
		for (int i = 0; i < GetObjList().getSize(); i++) {
			ControlBase obj = (ControlBase) GetObjList().getAt(i);
			if (obj != null) {
				obj.onLoaded();
			}
		}
		this.docInfo.features = 16777218L;
		long s2 = System.currentTimeMillis();
		Log.d("lorsanix", "Load : " + (s2 - s1));
		return true;
	}

	/**
	 * ResetEdit runs even when the name is empty or the file cannot be opened.
	 */
	public boolean LoadDoc(String fileName) {
		ResetEdit();
		long s1 = System.currentTimeMillis();
		if (TextUtils2.isEmpty(fileName)) {
			return false;
		}
		FileProbe proc = new FileProbe(IsShowLoadFail());
		if (!proc.open(fileName)) {
			return false;
		}
		this.currentPage = null;
		BinaryReader reader = null;
		try {

			reader =
					new BinaryReader(proc.getStream(), 3,
							4096);
			reader.parent = null;
			reader.active = false;

			if (!SerializeDoc(reader)) {
				reader.release();
				proc.close();
				if (IsShowLoadFail()) {
					TextHelper.
							showMessage(this, 5154, 5123, fileName);
				}
				return false;
			}
			long s2 = System.currentTimeMillis();
			Log.d("lorsanix", "loadDoc2 : " + (s2 - s1) +
					" : " + fileName);
		} catch (Exception e) {
			D.err(e);
			if (IsShowLoadFail()) {
				TextHelper.
						showMessage(this, 5154, 5123, fileName);
			}
			ClearMap();
			return false;
		} finally {
			if (reader != null) {
				reader.release();
			}
			proc.close();
			ClearMap();
		}
		GoPageNo(0, false);
		Paper paper = GetPaper();
		paper.bounds.posX = TwipConverter.convert(575);
		paper.bounds.posY = TwipConverter.convert(575);
		pageList.setPaper(paper);
		// A session master file replaces docInfo.masterFile only when it is non-empty.
		// masterDocInfo is rebuilt before LoadMaster reads into it.
		String masterFile = AppSession.getValue("_MASTERFILE_");
		if (!TextUtils2.isEmpty(masterFile)) {
			docInfo.masterFile = masterFile;
		}
		docInfo.fileName = fileName;
		masterDocInfo = new ObjectDef(this);
		LoadMaster();
		return true;
	}

	public void Notify() {
		Notify(0, null, 0);
	}

	public void OnChar(int aid) {
		OnChar(aid, 0, 0);
	}

	public void OnKillFocus() {
		OnKillFocus(null);
	}

	/**
	 * Does nothing once destroyed or while either page dimension is 0.
	 */
	public void OnZoom() {
		if (destroyed) {
			return;
		}

		Point2 READ_PAGE_SIZE = new Point2(pageSize);

		if ((READ_PAGE_SIZE.posX == 0) ||
				(READ_PAGE_SIZE.posY == 0)) {
			return;
		}

		// Height reserved below the page; with MyBuilderCoreView.Y at 3 the page height shrinks by
		// 60.
		final int DRAG_SPACE =
				MyBuilderCoreView.Y * 20;
		READ_PAGE_SIZE.moveY(-DRAG_SPACE);

		Point2 VIEW_RECT = GetWindowSize();
		// Painting stays off while layout changes and is turned back on just before Invalidate.
		SetPaint(false);
		PaintCache.setMode(1);

		// The window size is converted to pixels before it is compared with page sizes.
		VIEW_RECT.posX = MyBuilderCoreView.
				dipToPx(VIEW_RECT.posX);
		VIEW_RECT.posY = MyBuilderCoreView.
				dipToPx(VIEW_RECT.posY);

		RectBox LAYOUT_BOUNDS = new RectBox(0, 0, 0, 0);
		for (int i = 0; i < GetMaxPage(); i++) {
			CObArray rows = GetPageList().getPage(i).getObjects();
			LAYOUT_BOUNDS.union(LAYOUT_BOUNDS,
					rows.getBounds());
		}

		final boolean ALL_FILL_PAGE =
				(windowData.get("@Centering").getM_int() <
				1);

		// Only controls without a parent are zoomed, and only when @Centering is below 1.
		if (ALL_FILL_PAGE) {
			for (int i = 0; i <
					GetMaxPage(); i++) {
				CObArray rows = GetPageList().getPage(i).getObjects();
				for (int j = 0; j < rows.getSize(); j++) {
					ControlBase ctrl =
							(ControlBase) rows.getAt(j);
					if (ctrl != null) {
						if (ctrl.getParent() != null) {
							continue;
						}
						ctrl.zoom(READ_PAGE_SIZE, VIEW_RECT);

					}
				}
			}
		}
		this.deltaSize.posX = VIEW_RECT.posX -
				READ_PAGE_SIZE.posX;
		this.deltaSize.posY = VIEW_RECT.posY -
				READ_PAGE_SIZE.posY;

		RunEvent(100);

		LayoutGap();

		//左位置ずれ補正のための 移動処理
		RectBox NEW_BOUNDS = new RectBox(0, 0, 0, 0);
		for (int i = 0; i < GetMaxPage(); i++) {
			CObArray rows = GetPageList().getPage(i).getObjects();
			NEW_BOUNDS.union(NEW_BOUNDS,
					rows.getBounds());
		}
		// Shift that restores the previous top-left after the event and gap layout. If the left
		// edge moved from 10 to 4, every page is offset by 6.
		Point2 LAYOUT_BOUNDS_MOVED = new Point2(
				LAYOUT_BOUNDS.getLeft() -
						NEW_BOUNDS.getLeft(),
				LAYOUT_BOUNDS.getTop() -
						NEW_BOUNDS.getTop());
		if (!LAYOUT_BOUNDS_MOVED.equalsPosition(
				new Point2(0, 0))) {
			for (int i = 0; i < GetMaxPage(); i++) {
				CObArray rows = GetPageList().getPage(i).getObjects();
				rows.offset(LAYOUT_BOUNDS_MOVED);
			}
		}

		Point2 RIGHT_BOTTOM = ResizePage();

		SetPaint(true);

		Invalidate();

		ShowCaret();

		// When ResizePage reports (0, 0), the paper bounds are used instead.
		if (RIGHT_BOTTOM.equalsPosition(
				new Point2(0, 0))) {
			RIGHT_BOTTOM = GetPaper().bounds;
		}

		boolean needResize = (RIGHT_BOTTOM.posX >
				VIEW_RECT.posX) ||
				(RIGHT_BOTTOM.posY >
						VIEW_RECT.posY);

		if (needResize) {
			// Editor views are updated whenever the content exceeds the view, even when the window
			// resize is locked.
			if (IsLockResize() == 0) {
				ResizeWindow();
			}
			com.calralix.core.
					com.calralix.core.jcore.ui.EditWndKeyboard.updateEditViews();
		}
	}

	public void PopStack() {
		PopStack(false);
	}

	public boolean Process() {
		return Process(null);
	}

	public void PushData() {
		PushData(true);
	}
}
