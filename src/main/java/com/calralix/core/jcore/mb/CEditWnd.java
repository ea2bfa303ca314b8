package com.calralix.core.jcore.mb;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.MotionEvent;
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
import app.view2.SelectQuery;
import app.file.FileProbe;
import app.geom.Point2;
import app.grid.ControlBase;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.grid.PagedListView;
import app.layout.CanvasHolder;
import app.layout.RectBox;
import paint.PaintCache;
import app.query.DocumentState;
import app.query.EditInputHandler;
import app.query.FontAttr;
import app.query.MacroScript;
import app.query.ObjectDef;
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
import android.os.Handler;
import com.calralix.ext.app.accessibility.AcsbSelector;
import app.tabs.ButtonControl;
import app.tabs.TabView;
import app.grid.GridView;
import app.grid.FileView;
import app.grid.ShapeUtil;
import app.grid2.EditWindow;
import app.grid3.PageEvents;
import app.view2.ReloadRegistry;
import app.text2.StringUtil;
import java.util.Map;
import java.util.Set;
import app.query.Layout2;
import app.query.HolidayCalendar;
import app.tabs.Cell;
import app.stream.StreamUtil;
import com.calralix.core.io.CIO;
import com.calralix.viewer.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import app.geom.WordList;
import app.query.QualifiedRange;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import androidx.fragment.app.FragmentActivity;
import app.text.IniReader;
import app.dialog2.MessageUtil;
import com.calralix.core.jcore.MyBuilderLayout;
import com.calralix.core.jcore.ResourceHelper;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.jcore.ui.EditTextLayer;
import com.calralix.core.jcore.ui.EditWndKeyboard;
import com.calralix.core.jcore.ui.MiDialogUtil;
import com.calralix.core.jcore.util.BitmapCache;
import com.calralix.core.jcore.util.ViewRecycler;
import android.view.KeyEvent;
import app.geom.FileIterator;
import app.draw.ActionContext;
import app.tabs.TabItem;
import app.query.StrokeStyle;
import app.query.TextPosition;
import app.query.TokenIndex;
import app.view2.WebViewPanel;
import app.query.HtmlEscaper;
import app.draw.CanvasDrawer;
import java.util.Iterator;
import app.geom.NameKey;
import com.calralix.core.run.CTokenArray;
import app.tabs.MenuNode;
import app.grid.WidgetProperties;
import app.query.Rule;
import app.view.PageInfoList;
import android.graphics.Rect;
import app.grid3.PopoverPanel;
import app.query.NamedList;
import app.draw.FileInfo2;
import app.format.TextDb;
import android.os.SystemClock;
import app.grid.PivotView;
import app.query.ColorTable;
import app.common.DataSink;
import app.common.SizedBase;
import android.view.View;
import com.dalvevan.GlobalCommonData;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.ext.ui.MiProgressDialog;
import app.progress.ListenerRegistry;
import cache.CachedDocument;
import app.grid.ReportPicture;
import app.progress.MakeFuncTask;
import app.text.CharClass;
import app.text.NoOpHooks;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import app.common.Timestamp;
import android.app.ProgressDialog;
import query.InsLib;
import app.progress.ProgressCallback;

/**
 * Edit window that runs a document. It paints the background gradient, runs the file's setup and
 * routes key, focus, timer and notify events to the page objects. The static queues and the
 * gradient settings are shared by every instance.
 * <p>
 * It loads a document, runs its pages and keeps the per-run data stacks, run objects and the
 * history of run states that RestoreRunState returns to; the page list, the running object list
 * and the per-run variable and stack frames. activeEditWnd is set to the window that last received
 * focus. It holds the variable stores at app, window and current level, and counters that lock
 * painting and resizing. The static thisWnd is what the delayed back-key reset reads.
 * <p>
 * Android edit window: holds the runtime state of the loaded pages and their controls, and runs
 * the environment set-up and download tasks.
 */
//*********************************************************
//Edit Window
//*********************************************************
// Getters that read window, page and object data by item name.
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
	/** File checking: a script that runs a missing file stops with a message. */
	public static boolean checkFiles;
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

	/**
	 * True while the images of the window are drawn in one batch: a loaded image only marks its
	 * item, and the refresh comes at the end.
	 */
	public boolean isBatchUpdate() {
		return lockBuffer;
	}

	/**
	 * True when images are decoded on the calling thread (the "sync" setting of the app).
	 */
	public boolean isSyncImageLoad() {
		return MyBuilderCoreView.syncEnabled;
	}
	drawing.PenAttributes paintState;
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
	
	final String buildDate = "20180712";
	public long startTime;
	public int keyboardHeight;

	private void applyOrientation(final int ORIENTATION_T3, final boolean isDirectDrawing) {
		// 4 は端末のセンサーに従う設定
		if (this.coreView.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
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
				(!StringUtil.isEmptyString(ctrlName))) {
			final GridView GRID_VIEW =
					ctrl.getTypeCode() == 75 ? (GridView) ctrl : null;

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
				GRID_VIEW.commitEdits();
			}

			// Entries are read as sql1, sql2 and so on until the first empty one. With a gap such
			// as sql1 and sql3, sql3 is never read.
			for (int i = 1; ; i++) {
				final String KEY_SQL = String.format("sql%d", i);
				final String SQL = CProfile.GetProfileControl(ctrlName, KEY_SQL);

				if (StringUtil.isEmptyString(SQL)) {
					break;
				}

				CStringArray args = new CStringArray();
				TextHelper.tokenize(SQL, args);

				final int WHEN_ARG_COUNT = TextHelper.findNoCase(args, "when");

				//when指定の場合、その評価結果を取得
				if (WHEN_ARG_COUNT > 0) {
					CStringArray whenArgs = new CStringArray();
					whenArgs.assignFrom(args);
					whenArgs.deleteRange(0, WHEN_ARG_COUNT + 1);
					if (!VData.MakeData(this, whenArgs,
							0).IsTrue()) {
						continue;
					}
					//when以降をカットして、評価対象とする
					args.truncate(WHEN_ARG_COUNT);
				}

				if (args.getCount() < 1) {
					continue;
				}

				final String KEY_CHK = String.format("%s%d", proKey, i);
				String chkStm = CProfile.GetProfileControl(ctrlName, KEY_CHK);

				if (StringUtil.isEmptyString(chkStm)) {
					continue;
				}

				boolean isResult = false;

				// A leading '?' marks the message as an expression evaluated against the matched
				// row or condition. If nothing remains after stripping it, the entry is skipped.
				if ((!StringUtil.isEmptyString(chkStm)) &&
						(chkStm.charAt(0) == '?')) {
					chkStm = TextUtils2.trimDefault(StringUtil.removeCharAt(chkStm, 0));
					isResult = true;
				}

				if (StringUtil.isEmptyString(chkStm)) {
					continue;
				}

				if (StringUtil.compareIgnoreCase(args.getAt(0), "select") != 0) {
					if (!VData.MakeData(this, args,
							0).IsTrue()) {
						continue;
					}
					if (isResult) {
						chkStm = VData.MakeData(this, chkStm).getM_str();
					}
				} else {
					String subSql = SqlFormatter.formatSql(args);

					StringBuffer sql = new StringBuffer(subSql);
					final SelectQuery QUERY = new SelectQuery(RunTable.extractDbId(this, sql, this.GetDBID()));
					// A select entry matches only when the query succeeds, returns at least one
					// row and its value is not null.
					if ((!QUERY.runKeyedCommand(this, sql.toString(), 256)) ||
							(QUERY.getRowCount() < 1) ||
							(QUERY.getFirstValue().IsNull())) {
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
					if (TAR_ARRAY.getCount() < 1) {
						TAR_ARRAY.add("");
					}
					for (int j = 0; j < TAR_ARRAY.getCount(); j++)
						GRID_VIEW.setFieldMessage(TAR_ARRAY.getAt(j),
								false, chkStm);
					return true;
				}

				// An empty message still returns false; it is just not shown.
				if (!StringUtil.isEmptyString(chkStm)) {
					TextHelper.showMessage(this,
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
				(obj.getTypeCode() != 75)) {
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
		final String ARG = VariableStore.resolveFileAlias(pid);
		if (ARG != null) {
			if (ARG.charAt(0) == '@') {
				return GetProperty(ARG);
			} else {
				return this.windowData.getValue(ARG);
			}
		}
		final String ITEM_STR = VariableStore.resolveAlias(pid);
		if (ITEM_STR != null) {
			return appData.getValue(ITEM_STR);
		}
		if (IsUseLocal()) {
			VariableSlot slot = GetStack().findInScope(pid);
			if (slot != null) {
				return slot.data;
			}
		}
		return GetData().getValue(pid);
	}

	public VData GetItemSum(int aid, VArray item) {
		// The element loop uses this counter, and it is also read after the loop ends.
		int i = 0;
		boolean isDistinct = false;
		if (item.getSize() > 0) {
			final String FST = item.getString(0);
			if (StringUtil.compareIgnoreCase(FST,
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

			if (TextUtils2.indexOf(ELE_ID, "..") >=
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

				if (!val.IsNull()) {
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
						((aid == 59) && (!val.IsNull()))) {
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
									(!avg.IsNull()) &&
											((sum.IsNull()) || (avg.operatorSmaller(sum)))))) {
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
		return obj.getItemCount();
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
		for (int i = 0; i < GetObjList().getCount(); i++) {
			ControlBase CUR_OBJ =
					(ControlBase) GetObjList().getAt(i);
			if ((CUR_OBJ != null) &&
					(CUR_OBJ.getTypeCode() == 50)) {
				((PagedListView) CUR_OBJ).onFormChanged(name);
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
			SELF = CUR_OBJ.getQueryText();
		}
		// 現在のオブジェクト自身を先に調べる
		if (!StringUtil.isEmptyString(SELF)) {
			String objId = "";
			boolean result = false;
			// Only the first case-insensitive match of the current name is checked.
			for (int i = 0; i < list.getSize(); i++) {
				objId = list.getString(i);
				if ((StringUtil.isEmptyString(objId)) ||
						(StringUtil.compareIgnoreCase(objId, SELF) != 0)) {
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
				if (StringUtil.isEmptyString(S)) {
					if (list.getType(i) == 22) {
						return IsModified("*");
					}
				} else if ((StringUtil.compareIgnoreCase(S, SELF) != 0) &&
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
		long startMs = System.currentTimeMillis();
		pageList = new ItemList(this, pages);

		// The current object is cleared before switching to page 0. onLoaded then runs on every
		// non-null object.
		curObj = null;
		GoPageNo(0);
		for (int i = 0; i < GetObjList().getCount(); i++) {
			ControlBase obj = (ControlBase) GetObjList().getAt(i);
			if (obj != null) {
				obj.onLoaded();
			}
		}
		this.docInfo.features = 16777218L;
		long endMs = System.currentTimeMillis();
		Log.d("lorsanix", "Load : " + (endMs - startMs));
		return true;
	}

	/**
	 * ResetEdit runs even when the name is empty or the file cannot be opened.
	 */
	public boolean LoadDoc(String fileName) {
		ResetEdit();
		long startMs = System.currentTimeMillis();
		if (StringUtil.isEmptyString(fileName)) {
			return false;
		}
		FileProbe proc = new FileProbe(IsShowLoadFail());
		if (!proc.checkFile(fileName)) {
			return false;
		}
		this.currentPage = null;
		BinaryReader reader = null;
		try {

			reader =
					new BinaryReader(proc.getProbe(), 3,
							4096);
			reader.label = null;
			reader.enabled = false;

			if (!SerializeDoc(reader)) {
				reader.release();
				proc.reset();
				if (IsShowLoadFail()) {
					TextHelper.
							showMessage(this, 5154, 5123, fileName);
				}
				return false;
			}
			long endMs = System.currentTimeMillis();
			Log.d("lorsanix", "loadDoc2 : " + (endMs - startMs) +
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
			proc.reset();
			ClearMap();
		}
		GoPageNo(0, false);
		Layout2 paper = GetPaper();
		paper.bounds.posX = TwipConverter.mmToTwips(575);
		paper.bounds.posY = TwipConverter.mmToTwips(575);
		pageList.setPaint(paper);
		// A session master file replaces docInfo.source (the master file list) only when it is
		// non-empty.
		// masterDocInfo is rebuilt before LoadMaster reads into it.
		String masterFile = AppSession.getHttpParam("_MASTERFILE_");
		if (!StringUtil.isEmptyString(masterFile)) {
			docInfo.source = masterFile;
		}
		docInfo.filePath = fileName;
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
			CObjList rows = GetPageList().getItem(i).getChildren();
			LAYOUT_BOUNDS.setToUnion(LAYOUT_BOUNDS,
					rows.getFullBounds());
		}

		final boolean ALL_FILL_PAGE =
				(windowData.getValue("@Centering").getM_int() <
				1);

		// Only controls without a parent are zoomed, and only when @Centering is below 1.
		if (ALL_FILL_PAGE) {
			for (int i = 0; i <
					GetMaxPage(); i++) {
				CObjList rows = GetPageList().getItem(i).getChildren();
				for (int j = 0; j < rows.getCount(); j++) {
					ControlBase ctrl =
							(ControlBase) rows.getAt(j);
					if (ctrl != null) {
						if (ctrl.getParentBase() != null) {
							continue;
						}
						ctrl.resizeBy(READ_PAGE_SIZE, VIEW_RECT);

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
			CObjList rows = GetPageList().getItem(i).getChildren();
			NEW_BOUNDS.setToUnion(NEW_BOUNDS,
					rows.getFullBounds());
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
				CObjList rows = GetPageList().getItem(i).getChildren();
				rows.moveBy(LAYOUT_BOUNDS_MOVED);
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

    /**
     * Sets the measured size of the window: the least width and height its layout gives it.
     */
    public void setMeasure(Point2 size) {
        setMinimumWidth(size.posX);
        setMinimumHeight(size.posY);
    }

    public void setMeasureHeight(int height) {
        setMinimumHeight(height);
    }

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
                MyBuilderCoreView.scaleFactor = CEditWnd.thisWnd.pendingState.scale;
                CEditWnd.thisWnd.pageSize = new Point2(CEditWnd.thisWnd.pendingState.colorAccent);
                CEditWnd.thisWnd.UpdateBasicLayout(MyBuilderCoreView.displayMetrics.widthPixels,
                        CEditWnd.thisWnd.coreView.screenHeight);
                CEditWnd.thisWnd.setMeasure(CEditWnd.thisWnd.pendingState.colorPrimary);
            }
            CEditWnd.thisWnd.changeScreenMode(orientation, forceChange);
        } finally {
            CEditWnd.thisWnd.configPending = false;
        }
    }

    /**
     * Swaps a saved RunState back in. The scale factor and page size are set before pageList.resetAll()
     * so the pages are built at the saved geometry. Returns true when the saved orientation
     * differs from the current device orientation.
     */
    private boolean restoreState(final DocumentState state) {
        MyBuilderCoreView.scaleFactor = state.scale;
        this.pageSize = new Point2(state.colorAccent);

        RemoveAll();
        RemoveData();

        boolean isScreenChanged = false;
        // The timers of the state being replaced are killed before timerIds is overwritten by the
        // saved list further down. After that copy their ids could no longer be reached.
        for (int i = 0; i < this.timerIds.getCount(); i++) {
            KillTimer(this.timerIds.getIntAt(i));
        }
        this.docInfo = state.startPos;
        this.docStateBackup = state.endPos;
        editorState.copyFrom(state.editor);
        this.startTime = state.version;
        this.dataStack.assignFrom(state.pending);
        this.curData = state.hoverState;

        this.windowData.copyFrom(state.dragState);
        this.pageList = state.leftTool;
        this.childPageLoader = state.rightTool;

        this.pageList.resetAll();

        PageEvents.dispatchAndClear(this, this.childList);
        this.activeObj = state.activeObj;
        this.runObjects = state.backObjects;
        this.currentPage = state.currentTool;
        this.pageObjects = state.objects;
        this.eventHandler = state.curPage;
        this.secondaryHandler = state.nextPage;

        ReloadRegistry.clear();

        this.panelArray.assignFrom(state.extras);
        this.focused = state.dirty;
        this.onePageMode = state.onePageMode;
        this.pageNo = state.offsetX;
        this.permission = state.offsetY;
        this.objCount = state.pageWidth;
        this.runPage = state.pageHeight;
        this.timerIds.assignFrom(state.wordSlots);

        this.loadedFileNames.assignFrom(state.strings);
        this.wordList.assignFrom(state.flags);
        this.objIdArray.assignFrom(state.marks);
        // Values collected by CommandToParent for command 1 are merged into the restored data.
        // commandData is then cleared so they are applied only once.
        AppendData(CEditWnd.commandData);
        CEditWnd.commandData.clearVars();

        for (Map.Entry entry : (Set<Map.Entry>) state.clickState.getVars().entrySet()) {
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
                        pView.cellPainter.refresh();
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

        this.RestoreRunStateGlobal();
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

        applyOrientation(state.selStart, false);

        if (forceChange) {
            OnZoom();
        }
        applyOrientation(state.selEnd);

        this.paintLockCount = 0;
        this.SetPaintAllFlag();
        AcsbSelector.AddFakeView(activity, this.pageObjects, true);
        this.Invalidate();

        if (state.selStart != activity.getResources().getConfiguration().orientation) {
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

    public ControlBase activeObj;

    public int permission;

    public MacroScript eventHandler;

    public MacroScript secondaryHandler;

    public int objCount;

    public int onePageMode;

    public ObjectDef docStateBackup = new ObjectDef(this);

    public CObArray runStates = new CObArray();

    public CObArray tempObjects = new CObArray();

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
        RectBox removed = obj.getRectCopy();
        Point2 offset = obj.pendingOffset;

        for (int i = 0; i < this.GetMaxPage(); i++) {
            PageGroup page = this.GetPageList().getItem(i);
            if (page == null) {
                continue;
            }

            CObArray objList = page.getChildren();
            if (objList == null) {
                continue;
            }
            for (int j = 0; j < objList.getCount(); j++) {
                if (objList.getAt(j).equals(obj) == true) {
                    int it = obj.getTypeCode();
                    if (it == 81 || it == 75 || it == 78 || it == 47 || it == 57 || it == 61) {
                        try {
                            obj.onCreate();
                        } catch (Exception e) {
                        }
                    }
                    // j is stepped back so the element shifted into this slot is also checked;
                    // adjacent duplicates are all removed.
                    objList.removeAt(j);
                    j--;
                }
            }
        }
        for (int j = 0; j < this.childList.size(); j++) {
            FileView item = (FileView) this.childList.elementAt(j);
            if (item.equals(obj) == true) {
                int it = obj.getTypeCode();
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
            for (int j = 0; j < objList.getCount(); j++) {
                ControlBase item = (ControlBase) objList.getAt(j);
                if (item == null) {
                    continue;
                }
                RectBox objRect = item.getRectCopy();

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
                    Point2 diff = new Point2(item.layoutRect.getLeft() - item.designRect.getLeft(),
                            item.layoutRect.getTop() - item.designRect.getTop());
                    item.designRect.offset(diff);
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
        CObArray objList = this.GetPageList().getItem(page).getChildren();
        for (int i = 0; i < objList.getCount(); i++) {
            ControlBase ctl = (ControlBase) objList.getAt(i);
            if (StringUtil.compareIgnoreCase(ctl.getQueryText(), obj) == 0) {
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
        String windowItem = VariableStore.resolveFileAlias(name);
        if (windowItem != null) {
            if (windowItem.charAt(0) == '@') {
                SetProperty(windowItem, data, flags);
            } else {
                this.windowData.setValue(windowItem, data, flags);
            }
            return;
        }
        String appItem = VariableStore.resolveAlias(name);
        if (appItem != null) {
            CEditWnd.appData.setValue(appItem, data, flags);
            return;
        }
        if (IsUseLocal()) {
            if ((flags & 0x200) != 0) {
                GetStack().findOrAdd(name);
            }
            if (GetStack().setValue(name, data, flags)) {
                return;
            }
        }
        GetData().setValue(name, data, flags);
    }

    /**
     * Only a type 75 form can refuse. canLeave is checked before event 20 of its macro, and either
     * returning false blocks leaving. Outside run mode leaving is always allowed.
     */
    public boolean CanLeave(String formName) {
        if (!IsRunning()) {
            return true;
        }
        GridView form = GetCurObj() instanceof GridView ? (GridView) GetCurObj() : null;
        if (formName != null && !StringUtil.isEmptyString(formName)) {
            form = FindForm(formName, "CanLeave");
        }
        if (form != null && form.getTypeCode() == 75) {
            if (!form.canClose()) {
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
        if (this.runStates.getCount() > 0) {
            if (cmd == 2865) {
                if (this.runStates.getCount() > 0) {
                    CEditWnd.commandData.clearVars();
                    RestoreRunState(1);
                }
                return;
            }
            if (cmd == 1 || cmd == 2 || cmd == 2838) {
                CEditWnd.commandData.clearVars();
                // collect the values named by the return statement of event 68
                if (cmd == 1 && this.eventHandler != null) {
                    StringBuffer code = new StringBuffer();
                    CStringArray names = new CStringArray();
                    this.eventHandler.getEventCode(this, 68, code);
                    MacroScript.splitStatements(new StringBuffer(VData.Expand(this, code.toString())), names);
                    if (names.getCount() > 0 && StringUtil.compareIgnoreCase(names.getAt(0), "return") == 0) {
                        names.removeAt(0);
                    }
                    for (int i = 0; i < names.getCount(); i++) {
                        String name = names.getAt(i);
                        int dotPos = StringUtil.indexOfChar(name, '.');
                        if (dotPos >= 0) {
                            dotPos++;
                            name = StringUtil.removeRange(name, 0, dotPos);
                        }
                        CEditWnd.commandData.setValue(name, GetData(names.getAt(i)));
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
        ButtonControl pending = editorState.dialog;
        if (pending != null && pending.getCommandId() == cmd) {
            editorState.dialog = null;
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
        for (int i = 0; i < children.getCount(); i++) {
            ControlBase child = (ControlBase) children.getAt(i);
            child.setEnabled(enable);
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
            for (int i = 0; i < GetObjList().getCount(); i++) {
                ControlBase obj = (ControlBase) GetObjList().getAt(i);
                if (obj != null && (type == 0 || obj.getTypeCode() == type)
                        && StringUtil.compareIgnoreCase(id, obj.getQueryText()) == 0) {
                    return obj;
                }
            }
            if (allPages) {
                for (int i = 0; i < GetMaxPage(); i++) {
                    PageGroup page = GetPageList().getItem(i);
                    if (page != null) {
                        CObArray objList = page.getChildren();
                        for (int j = 0; j < objList.getCount(); j++) {
                            ControlBase obj = (ControlBase) objList.getAt(j);
                            if (obj != null && (type == 0 || obj.getTypeCode() == type)
                                    && StringUtil.compareIgnoreCase(id, obj.getQueryText()) == 0) {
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
            for (int i = 0; i < GetObjList().getCount(); i++) {
                Object o = GetObjList().getAt(i);
                if (o instanceof TreeView) {
                    TreeView tree = (TreeView) o;
                    if (tree != null && tree.getTypeCode() == 78 && StringUtil.compareIgnoreCase(id, tree.getQueryText()) == 0) {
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
        for (int i = 0; i < names.getCount(); i++) {
            ControlBase child = FindObj(names.getAt(i));
            if (child != null && ShapeUtil.indexOf(list, child) < 0) {
                list.appendElement(child);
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
        if (!StringUtil.isEmptyBuffer(objName)) {
            ControlBase obj = FindObj(objName.toString(), "GetData");
            if (obj == null) {
                if (StringUtil.compareBufferIgnoreCase(objName, "Window") == 0) {
                    if (itemName.length() > 0 && itemName.charAt(0) == '@') {
                        return GetProperty(itemName.toString());
                    }
                    return this.windowData.getValue(itemName.toString());
                }
                if (StringUtil.compareBufferIgnoreCase(objName, "App") == 0) {
                    // @SessionTime and @IdleTime always read as empty here.
                    if (StringUtil.compareBufferIgnoreCase(itemName, "@EndSession") == 0) {
                        return new VData(RunTable.getLockCount());
                    }
                    if (StringUtil.compareBufferIgnoreCase(itemName, "@SessionTime") == 0) {
                        return data;
                    }
                    if (StringUtil.compareBufferIgnoreCase(itemName, "@IdleTime") == 0) {
                        return data;
                    }
                    return CEditWnd.appData.getValue(itemName.toString());
                }
            }
            if (obj != null) {
                data = obj.getProperty(itemName.toString(), flags);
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
            for (int i = 0; i < objList.getCount(); i++) {
                ControlBase obj = (ControlBase) objList.getAt(i);
                if (obj != null && !StringUtil.isEmptyString(obj.getQueryText()) && (!onlyVisible || obj.isSelectedState())
                        && (page < 0 || obj.pageIndex == page) && TextHelper.indexOf(ids, obj.getQueryText()) < 0) {
                    ids.appendElement(obj.getQueryText());
                }
            }
        } else {
            for (int i = 0; i < GetMaxPage(); i++) {
                if (page < 0 || i == page) {
                    PageGroup group = GetPageList().getItem(i);
                    if (group != null && group.getChildren() != null) {
                        CObArray objList = group.getChildren();
                        for (int j = 0; j < objList.getCount(); j++) {
                            ControlBase obj = (ControlBase) objList.getAt(j);
                            if (obj != null && !StringUtil.isEmptyString(obj.getQueryText())
                                    && (!onlyVisible || obj.isSelectedState())
                                    && TextHelper.indexOf(ids, obj.getQueryText()) < 0) {
                                ids.appendElement(obj.getQueryText());
                            }
                        }
                    }
                }
            }
        }
    }
	public CRunStack runStack = new CRunStack();
	public CIncArray incArray = new CIncArray();
	
	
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

		return obj.getItemCount(exRecordCount, flag2);
	}

	
    public int GetViewPercent(int pageNo) {
	    return editorState.getSetting(pageNo);
    }

    
	
	
	
	
	
	public void GoPageNo(int nPageNo, boolean bRunEvent) {

		// An out-of-range page number falls back to page 0 instead of failing.
		if (nPageNo < 0 || nPageNo >= GetMaxPage()) {
			nPageNo = 0;
		}

		// Compared against the old pageNo, so this must stay before pageNo is reassigned.
		if (IsRunning() && nPageNo != pageNo) {
			GetObjList().onRunReset();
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

			app.common.GridView.floorPoint(ptMove);
			if (pAttachObj!=null) {
				ptMove.posX = rcBase.getLeft();
				ptMove.posY = rcBase.getTop();
			}


			// Shifts the imported objects so their bounding box starts one device pixel inside the
			// target. For example, with target (100,50), bounds left/top (30,20) and gap 1, the
			// move is (71,31) and the new left is 101.
			RectBox rcBox = pSrcList.getFilteredBounds(true);

			int gap= app.common.GridView.toDevicePixels(1);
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
		new app.common.GridView(this);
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
				fileView = pArray.getAt(j) instanceof app.grid.GridView ? (app.grid.GridView) pArray.getAt(j) : null;

				if (fileView!=null && fileView.getTypeCode() == 75) {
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
			if (pObj.getTypeCode()==50) {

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
					if (pFormObj.getTypeCode() != 75) {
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

		Layout2 paperLayout= GetPaper();
		// Both paper bounds are 575 mm converted to twips (about 32,600 at 1440 per inch).
		paperLayout.bounds.posX=TwipConverter.mmToTwips(575);	
		paperLayout.bounds.posY=TwipConverter.mmToTwips(575);

		pageList.setPaint(paperLayout);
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

				app.grid.GridView pFormObj = GetCurObj() instanceof app.grid.GridView ? (app.grid.GridView) GetCurObj() : null;
				if (pFormObj!=null && pFormObj.getTypeCode() == 75) {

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
		    		
	    			if ((NoOpHooks.defaultValue(16)&0x80)!=0)  // Shiftが押されている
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

	    app.common.Point2 cursorPos=new app.common.Point2(); 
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

		int ngap=app.common.GridView.toDevicePixels(1);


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
			
			formObj.onParentResize(ptOld,ptNew);
			
			
			for (int i = 0; i < GetMaxPage(); i++) {
				CObArray pObjList = formObj.fileViews;

				for (int j = 0; j < pObjList.getCount(); j++) {
					ControlBase obj = (ControlBase) pObjList.getAt(j);
					if (obj==null) {
						continue;
					}

					if (obj.getParentControl() == null) {
						obj.resizeBy(ptOld,ptNew);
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
				
				CObjList pObjList = formObj.fileViews;
				if (i > 0) break;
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
				return obj.onStringEvent(lEvt, sCellBuf.toString());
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

				app.grid.GridView pForm = pArray.getAt(j) instanceof app.grid.GridView ? (app.grid.GridView) pArray.getAt(j) : null;
				if (pForm!=null && pForm.getTypeCode() ==75) {
					pForm.onAttach();
				}
			}
		}

		return true;
	}
	public int lockResize;
	public boolean lockUI;
	public CObArray pausedQueries = new CObArray();

	/**
	 * Dotted names write only to Window.* or App.* properties that already exist; any other dotted
	 * name returns false. Plain names go to the local stack first when IsUseLocal() is on, then to
	 * curData. Flag 256 overwrites only an element that already has a value and still returns true
	 * when it skips.
	 */
	public boolean SetArrayData(String name, CWordArray index, VData value,
			int flags) {
		if (TextUtils2.indexOfChar(name, '.') >= 0) {
			StringBuffer objName = new StringBuffer();
			StringBuffer propName = new StringBuffer();
			TextUtils2.splitQualifierWith(name, objName, propName, true);

			VariableSlot p;
			if (StringUtil.compareBufferIgnoreCase(objName, "Window") == 0
					&& windowData.contains(propName.toString())) {
				p = windowData.getOrCreate(propName.toString());
				if ((flags & 256) != 0) {
					if (StringUtil.isEmptyData(p.getArrayElement(index)))
						return true;
				}
				return p.setArrayElement(index, value);
			} else if (StringUtil.compareBufferIgnoreCase(objName, "App") == 0
					&& appData.contains(propName.toString())) {
				p = appData.getOrCreate(propName.toString());
				if ((flags & 256) != 0) {
					if (StringUtil.isEmptyData(p.getArrayElement(index)))
						return true;
				}
				return p.setArrayElement(index, value);
			}
			return false;
		}
		VariableSlot p;
		if (IsUseLocal()) {
			if (GetStack().contains(name) == true) {
				p = GetStack().findInScope(name);
				if ((flags & 256) != 0) {
					if (StringUtil.isEmptyData(p.getArrayElement(index)))
						return true;
				}
				return p.setArrayElement(index, value);
			}
		}
		if (GetData().contains(name) == true) {
			p = GetData().getOrCreate(name);
			if ((flags & 256) != 0) {
				if (StringUtil.isEmptyData(p.getArrayElement(index)))
					return true;
			}
			return p.setArrayElement(index, value);
		}
		return false;
	}

	public boolean SetData(String name, VData data) {
		return SetData(name, data, 0);
	}

	public void SetEditMode(int mode) {
		editorState.setLevel(mode);
	}

	public boolean SetEnable(String name, boolean enable) {
		return SetEnable(name, enable, false);
	}

	public void SetFileTitle(String title) {
		docInfo.name = title;
		if (IsRunning() == true) {
			AddItemData("_FILETITLE_", new VData(title));
		}
	}

	public void SetFocus(boolean focused) {
		this.focused = focused;
		super.SetFocus();
		this.focused = true;
	}

	public void SetImporting(boolean importing) {
		this.importing = importing;
	}

	/**
	 * Queued increments are applied only when enable is true, but the queue is cleared either way,
	 * so calling with false discards them. Example: a value of 10 with count 2 becomes 12.
	 */
	public void SetIncrement(boolean enable) {
		if (enable == true) {
			for (int i = 0; i < incArray.getCount(); i++) {
				WordList ptr = (WordList) incArray.getAt(i);
				if (ptr.words.getCount() > 0) {
					double du = GetArrayData(ptr.name, ptr.words).getDouble();
					SetArrayData(ptr.name, ptr.words, new VData(du
							+ ptr.count));
				} else {
					double du = GetData(ptr.name).getDouble();
					SetData(ptr.name, new VData(du + ptr.count));
				}
			}
		}
		incArray.reset();
	}

	public void SetLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * A null or empty name clears every lock; any other name is appended.
	 */
	public void SetLockObject(String name) {
		if (name == null || StringUtil.isEmptyString(name))
			lockObjects.reset();
		else
			lockObjects.appendElement(name);
	}

	/**
	 * Counter, so lock and unlock calls must be paired; a value above zero means resizing is
	 * locked.
	 */
	public void SetLockResize(boolean lock) {
		lockResize = lock == true ? lockResize + 1 : lockResize - 1;
	}

	public void SetLockUI(boolean lock) {
		this.lockUI = lock;
		Invalidate();
	}

	/**
	 * Moves every control on pages 1 to max-1 onto page 0, then drops those pages. When
	 * IsOnePage() is 1, each moved control gets pageIndex page + i, so with page 0 the controls
	 * from page 3 get index 3.
	 */
	public boolean SetOnePage(int page) {
		PageGroup pg = GetPageList().getItem(0);
		if (pg == null || pg.getChildren() == null) {
			return false;
		}
		CObArray list = pg.getChildren();
		for (int i = 1; i < GetMaxPage(); i++) {
			pg = GetPageList().getItem(i);
			if (pg != null && pg.getChildren() != null) {
				CObjList l = pg.getChildren();
				for (int j = 0; j < l.getCount(); j++) {
					ControlBase ctrl = (ControlBase) l.getAt(j);
					if (IsOnePage() == 1)
						ctrl.pageIndex = page + i;
					list.appendElement(ctrl);
				}
				l.removeObjects(false);
			}
		}
		GetPageList().removeItems(1, GetMaxPage() - 1);
		// The control count changed after the merge, so objCount is read again.
		objCount = GetObjList().getCount();
		return true;
	}

	public void SetOrientation(String value) {
		int orientation;
		try {
			orientation = Integer.parseInt(value.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		int mode;
		// 1: portrait, 2: landscape (requested as sensor landscape)
		switch (orientation) {
		case 1:
			activity.setRequestedOrientation(mode = 1);
			changeScreenMode(mode);
			break;
		case 2:
			activity.setRequestedOrientation(6);
			mode = 2;
			changeScreenMode(mode);
		}
		SetOrientation();
		return;
	}

	/**
	 * Counter in the opposite sense: disabling adds one and enabling subtracts one, so calls must
	 * be paired.
	 */
	public void SetPaint(boolean enable) {
		paintLockCount += (enable == true ? -1 : 1);
	}

	public void SetSelectChildren(String objName, int enable) {
		SetSelectChildren(objName, enable != 0);
	}

	public void SetSelectParent(String objName, boolean enable) {
		ControlBase m = FindObj(objName, "SelectParent");
		if (m != null) {
			m.setOnlyWhere(enable);
		}
	}

	/**
	 * Minutes to milliseconds, so 15 gives 900000. Zero or a negative value stores 0. The elapsed
	 * counter is reset in every case.
	 */
	public void SetSessionTime(int time) {
		try {
			if (time == 0 || time < 0)
				EditWindow.timeoutMillis = 0;
			else
				EditWindow.timeoutMillis = time * 60000;
		} catch (Exception e) {
		} finally {
			EditWindow.elapsedMillis = 0;
		}
	}

	public boolean SetShow(String itemName, boolean show) {
		StringBuffer objName = new StringBuffer();
		StringBuffer propName = new StringBuffer();
		if (DivideItem(itemName, objName, propName) == false) {
			return false;
		}
		ControlBase m = FindObj(objName.toString(), show == true ? "Show"
				: "Hide");
		if (m == null) {
			return false;
		}
		try {
			// Type 81 keeps layout pending while it is shown or hidden, so the resize steps below
			// see one final state.
			if (m.getTypeCode() == 81)
				m.setLayoutPending(true);
			if (m.setVisibleByName(propName.toString(), show) == false) {
				return false;
			}
			// Panel first, then gaps, then the window, so each step sizes from the one before it.
			ResizePanel(m);
			LayoutGap();
			ResizeWindow();
			// Hiding the object under edit in mode 2 first commits a form in design mode, then
			// leaves edit mode.
			if (show == false && m.equals(GetCurObj())
					&& GetMode() == 2) {
				GridView tab = GetCurObj() instanceof GridView ? (GridView) GetCurObj() : null;
				if (tab != null && tab.getTypeCode() == 75
						&& tab.isDesignMode())
					tab.confirmEdit();
				if (GetMode() == 2)
					SetMode(0);
			}
			if (m.getTypeCode() == 81)
				m.setLayoutPending(false);
		} finally {
			if (m.getTypeCode() == 81)
				m.setLayoutPending(false);
		}
		return true;
	}

	public boolean SetSql(String name, String future, boolean active) {
		StringBuffer objName = new StringBuffer();
		StringBuffer propName = new StringBuffer();
		if (DivideItem(name, objName, propName) == false) {
			return false;
		}
		ControlBase m = FindObj(objName.toString());
		return m != null
				&& m.setSqlProperty(propName.toString(), future, active);
	}

	public void SetTimer(int flags, int delays) {
		super.SetTimerMain(flags, delays);
	}

	/**
	 * Rebuilds the screen for orientation 1 or 2. Other values only remove the edit view and
	 * record lastOrientation.
	 */
	public void changeScreenMode(int orientation, boolean isOmit) {
		RemoveEditView();
		lastOrientation = orientation;
		// 1: portrait, 2: landscape
		switch (orientation) {
		case 1:
			// Back key is marked busy during the rebuild. The Handler posts to the calling
			// thread's looper and clears the flag 1300 ms later.
			CEditWnd.thisWnd.backKeyBusy = true;
			scrollX = 0.0F;
			scrollY = 0.0F;
			coreView.setBasicScale();
			if (!isOmit) {
				OnRemovePanelView();
			}
			// While configPending is set, pages are neither reset nor reloaded. Only the layout is
			// recomputed.
			if (configPending != true) {
				pageList.initAll();
			}
			lastOrientation = 1;
			// Layout must be updated before LoadMobile so that loading uses the new screen width.
			UpdateBasicLayout(MyBuilderCoreView.displayMetrics.widthPixels,
					coreView.screenHeight);
			if (configPending != true) {
				coreView.LoadMobile(docInfo.settings, pageList, orientation);
			}
			coreView.ResizeHeight();
			OnResetPanelSize();
			OnUpdateView();
			OnZoom();
			AddItemData("_ORIENTATION_", "PORTRAIT");
			refreshAllObjects();
			this.invalidate();
			ResetScrollPosition();
			RunEvent(138);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CEditWnd.thisWnd.backKeyBusy = false;
				}
			}, 1300);
			break;
		case 2:
			CEditWnd.thisWnd.backKeyBusy = true;
			scrollX = 0.0F;
			scrollY = 0.0F;
			coreView.setBasicScale();
			if (!isOmit) {
				OnRemovePanelView();
			}
			if (configPending != true) {
				pageList.initAll();
			}
			lastOrientation = 2;
			UpdateBasicLayout(MyBuilderCoreView.displayMetrics.widthPixels,
					coreView.screenHeight);
			if (configPending != true) {
				coreView.LoadMobile(docInfo.settings, pageList, orientation);
			}
			coreView.ResizeHeight();
			OnResetPanelSize();
			OnUpdateView();
			OnZoom();
			AddItemData("_ORIENTATION_", "LANDSCAPE");
			refreshAllObjects();
			this.invalidate();
			ResetScrollPosition();

			RunEvent(138);
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CEditWnd.thisWnd.backKeyBusy = false;
				}
			}, 1300);
			break;
		}
	}

	private boolean setValue(String name, String value, int flags) {
		return runFileInternal(name, value, flags, null, null);
	}

	public void AddItemData(String itemName, String val) {
		AddItemData(itemName, new VData(val), 0);
	}

	/**
	 * Returns false for null or empty input, and when loadDefaultScript returns an empty string.
	 * Otherwise the returned text is split into object and property parts.
	 */
	public boolean DivideItem(String query, StringBuffer objName,
			StringBuffer propName, boolean isMacro) {
		if (query == null || StringUtil.isEmptyString(query)) {
			return false;
		}
		query = MacroScript.loadDefaultScript(this, query);
		if (StringUtil.isEmptyString(query))
			return false;
		TextUtils2.splitQualifierWith(query, objName, propName, isMacro);
		return true;
	}

	public GridView FindForm(String name, String action, boolean flag) {
		return (GridView) FindObj(75, name, action, flag);
	}

	/**
	 * Looks on the page holding ctrl first. If ctrl's page is found, only that page is searched
	 * there, even with no match. After that, all pages are searched in order and the first
	 * case-insensitive match wins.
	 */
	public ControlBase FindObj(ControlBase ctrl, String query) {
		if (ctrl == null || query == null || StringUtil.isEmptyString(query)) {
			return null;
		}
		query = MacroScript.loadDefaultScript(this, query);
		if (StringUtil.isEmptyString(query)) {
			return null;
		}
		ControlBase ret = null;
		// first look on the page that holds ctrl
		for (int i = 0; i < GetMaxPage(); i++) {
			PageGroup pg = GetPageList().getItem(i);
			if (pg == null)
				continue;
			CObArray list = pg.getChildren();
			int j = 0;
			for (; j < list.getCount(); j++) {
				if (list.getAt(j).equals(ctrl))
					break;
			}
			if (j < list.getCount()) {
				for (int l = 0; l < list.getCount(); l++) {
					ControlBase q = (ControlBase) list.getAt(l);
					if (q == null)
						continue;
					if (StringUtil.compareIgnoreCase(query, q.getQueryText()) == 0) {
						ret = q;
						break;
					}
				}
				break;
			}
		}
		if (ret != null)
			return ret;
		for (int i = 0; i < GetMaxPage(); i++) {
			PageGroup pg = GetPageList().getItem(i);
			if (pg == null)
				continue;
			CObArray list = pg.getChildren();
			for (int j = 0; j < list.getCount(); j++) {
				ControlBase q = (ControlBase) list.getAt(j);
				if (q == null)
					continue;
				if (StringUtil.compareIgnoreCase(query, q.getQueryText()) == 0) {
					return q;
				}
			}
		}
		return null;
	}

	public VariableStore GetData() {
		return curData;
	}

	/**
	 * Dotted ranges go to the named control. Plain ones use the local stack and curData, and both
	 * append into the same lists.
	 */
	public VData GetItemSum(int type, String propName, boolean flag) {
		QualifiedRange range = new QualifiedRange(propName, flag);
		if (range.kind == 0)
			return new VData();
		if (StringUtil.isEmptyString(range.pkg)) {
			if (range.kind == 1) {
				if (IsUseLocal() && GetStack().contains(range.simpleName) == true)
					return GetStack().aggregate(type, range);
				else
					return GetData().aggregate(type, range);
			} else {
				double sum = 0;
				CStringArray destNames = new CStringArray();
				VArray dest = new VArray();
				if (IsUseLocal()) {
					GetStack().collectMatchingNames(type, range, destNames, dest);
				}
				GetData().collectNamesFiltered(type, range, destNames, dest);
				// Type codes select count, sum, average, min, max or median over the collected
				// values.
				if (type == 49 || type == 56) {
					return new VData(dest.getCount());
				} else if (type == 50 || type == 54) {
					for (int i = 0; i < dest.getCount(); i++)
						sum += dest.getAt(i).getDouble();
					return new VData(sum);
				} else if (type == 51 || type == 57) {
					// An empty average returns 0.0 instead of dividing by zero. Example: 2, 4 and
					// 9 average to 5.
					if (dest.getCount() < 1)
						return new VData(0.0);
					for (int i = 0; i < dest.getCount(); i++)
						sum += dest.getAt(i).getDouble();
					return new VData(sum / dest.getCount());
				} else if (type == 52 || type == 55) {
					// Min and max of nothing return an empty VData.
					if (dest.getCount() < 1)
						return new VData();
					VData v = dest.getAt(0);
					for (int i = 1; i < dest.getCount(); i++)
						if (dest.getAt(i).operatorSmaller(v)) {
							v = dest.getAt(i);
						}
					return v;
				} else if (type == 53) {
					if (dest.getCount() < 1)
						return new VData();
					VData v = dest.getAt(0);
					for (int i = 1; i < dest.getCount(); i++)
						if (dest.getAt(i).operatorBigger(v)) {
							v = dest.getAt(i);
						}
					return v;
				} else if (type == 58 || type == 59) {
					if (range.kind == 1)
						return new VData(0.0);
					return dest.median();
				} else
					return new VData();
			}
		} else {
			ControlBase ctrl = FindObj(range.pkg, "GetItemSum");
			if (ctrl != null) {
				return ctrl.getDefaultValue(type, range);
			} else {
				return new VData();
			}
		}
	}

	public void Notify(int flags, String name) {
		Notify(flags, name, 0);
		return;
	}

	public void OnChar(String ch, boolean flag) {
		if (IsLockUI())
			return;
		if (GetCurObj() != null) {
			GetCurObj().onDestroy();
		}
		if (GetMode() != 2)
			return;
		ControlBase tobj = GetCurText();
		if (tobj == null)
			return;
		HideCaret();
		tobj.invalidateOwner();
		if (tobj.handleChar(ch, flag) == true) {
			tobj.invalidateOwner();
		}
		ShowCaret();
		SetCurFont();
	}

	/**
	 * Removes controls whose pageIndex lies in [page, page + inc), so page 2 with inc 3 removes
	 * pages 2, 3 and 4. The scan runs backward so removeAt does not shift entries not yet visited.
	 * onClose runs before each removal.
	 */
	public void RemoveRunPage(int page, int inc) {
		CObArray list = GetObjList();
		for (int i = 0; i < inc; i++) {
			for (int j = list.getLastIndex(); j >= 0; j--) {
				ControlBase obj = (ControlBase) list.getAt(j);
				if (obj == null)
					continue;
				if (obj.pageIndex != page + i)
					continue;
				obj.onClose();
				list.removeAt(j);
			}
		}
		objCount = list.getCount();
		Invalidate();
		return;
	}

	/**
	 * With no object part, the value becomes item data. Window and App are used only when no
	 * control has that name.
	 */
	public boolean SetData(String name, VData val, int flags) {
		StringBuffer objName = new StringBuffer();
		StringBuffer propName = new StringBuffer();
		if (DivideItem(name, objName, propName, true) == false) {
			return false;
		}
		if (StringUtil.isEmptyBuffer(propName)) {
			return false;
		}
		if (StringUtil.isEmptyBuffer(objName)) {
			AddItemData(propName.toString(), val, flags);
			return true;
		}

		ControlBase m = FindObj(objName.toString(), "set");
		if (m == null) {
			if (StringUtil.compareBufferIgnoreCase(objName, "Window") == 0) {
				// Window properties that start with '@' go to SetProperty and are not stored.
				if (propName.charAt(0) == '@') {
					SetProperty(propName.toString(), val, flags);
					return true;
				}
				windowData.setValue(propName.toString(), val, flags);

				// FileTitle is also copied into docInfo.name.
				if (StringUtil.compareBufferIgnoreCase(propName, "FileTitle") == 0) {
					docInfo.name = val.getM_str();
				}
				return true;
			} else if (StringUtil.compareBufferIgnoreCase(objName, "App") == 0) {
				if (StringUtil
						.compareBufferIgnoreCase(propName, "@EndSession") == 0) {
					RunTable.endSession(val.getM_b(), false);
					return true;
				} else if (StringUtil.compareBufferIgnoreCase(propName,
						"@SessionTime") == 0) {
					// @SessionTime and @IdleTime are accepted and not stored.
					return true;
				} else if (StringUtil.compareBufferIgnoreCase(propName,
						"@IdleTime") == 0) {
					return true;
				}
				appData.setValue(propName.toString(), val, flags);
				// UserID also sets the current session user.
				if (StringUtil.compareBufferIgnoreCase(propName, "UserID") == 0) {
					AppSession.setCurrentUser(val.getM_str());
				}
				return true;
			} else {
				// An unknown object still stores the property as item data, but the method reports
				// false.
				AddItemData(propName.toString(), val, flags);
				return false;
			}

		} else if (m.getTypeCode() != 7
				&& m.getTypeCode() != 81
				&& TextUtils2.indexOf(name, ".@") < 0)
			AddItemData(propName.toString(), val, flags);

		return m.setPropertyValue(propName.toString(), val, flags);
	}

	public boolean SetEnable(String name, boolean enable, boolean flag) {
		StringBuffer objName = new StringBuffer();
		StringBuffer propName = new StringBuffer();
		if (DivideItem(name, objName, propName) == false) {
			return false;
		}
		ControlBase obj = FindObj(objName.toString(), enable == true ? "Enable"
				: "Disable");
		if (obj == null) {
			return false;
		}
		// Types 75 and 47 are enabled per cell through the property part. Every other type is
		// enabled as a whole.
		if (obj.getTypeCode() != 75 && obj.getTypeCode() != 47) {
			obj.setEnabled(enable);
			return true;
		}
		if (obj.setCellsEnabled(propName.toString(), enable, flag)) {
			return true;
		}
		return false;
	}

	public void SetSelectChildren(String objName, boolean propValue) {
		ControlBase obj = FindObj(objName, "SelectChildren");
		if (obj != null) {
			obj.setDescendantSelect(propValue);
		}
	}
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
	boolean fileLoaded = false;
	static String  currentRunPath = "";
	int lastIndex= -1;
	public Context context;
	public boolean isSettingMobileData;
	public boolean editActive;
	public int selectMode;
	public boolean layoutChanged;
	public boolean hostFlag;
	public SizedBase memCanvas;
	public CEditWnd runWindow;
	ResourceHelper resourceHelper;
	EditInputHandler editorState = new EditInputHandler();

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
		this.context = helper.getContext();
		editorState.setWindow(this);
		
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
		String runPath = TextUtils2.replaceChar(path, "\\", MyBuilderCoreView.DEL_ANDROID);
		// A true result from PreRunFile counts as handled, and nothing below runs.
		if(PreRunFile(runPath, options, flags)) {
			return true;
		}
		D.w("....... RunFile.... " + runPath);
		this.fileLoaded = false;
		SetPaint(false);
		currentRunPath = runPath;
		EditWndKeyboard.dismissKeyboard();
		// The profile is saved on a background thread each run, even when the file turns out to be
		// missing.
		new ProfileSaveTask().execute(new String[0]);
		D.w("RunFile : " + runPath);
		String fullPath = CIO.GetFullPath(runPath);
		if(CIO.FileExist(fullPath) == 0) {
			MessageUtil.showToast("Cannot find " + runPath, 1);
			SetPaint(true);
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
			if(next < tokens.getCount() && StringUtil.compareStrings(tokens.getAt(i), "ClosePanel") == 0 && tokens.getAt(next).equalsIgnoreCase("=")) {
				int end;
				for(end = i + 2; end < tokens.getCount(); end++) {
					if(tokens.getAt(end).equalsIgnoreCase(",")) {
						end++;
						break;
					}
					closePanels.add(tokens.getAt(end));
				}
				tokens.deleteRange(i, end - i);
			}
		}
		
		CObArray objList = GetObjList();
		for(int i = 0; i < objList.getCount(); i++) {
			ControlBase obj = (ControlBase)objList.getAt(i);
			if(obj.getTypeCode() == 81) {
				// An exception from one panel is ignored so the others are still checked. Matching
				// ignores case and closes every panel with that name.
				try {
					String name = obj.getQueryText();
					if(name != null && !name.isEmpty()) {
						for(int j = 0; j < closePanels.size(); j++) {
							if(closePanels.getAt(j).equalsIgnoreCase(name)) {
								((FileView)obj).hidePeer();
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
		commandData.copyFrom(GetData());
		commandData.runStack(GetStack());
		int back = 0;
		int reopen = 0;
		boolean inplace = false;
		int noGlobal = 0;
		
		// 옵션별로 실행 플래그를 설정한다.
		for(int i = 0; i < names.getCount(); i++) {
			String option = names.getAt(i);
			if(StringUtil.compareStrings(option, "Add") == 0 || StringUtil.compareStrings(option, "Ins") == 0) {
				runFlags |= 0x80;
			}
			else if(StringUtil.compareStrings(option, "Interface") == 0) {
				runFlags |= 8;
			}
			else if(StringUtil.compareStrings(option, "Print") == 0) {
				runFlags |= 0x20;
			}
			else if(StringUtil.compareStrings(option, "NoEsc") == 0) {
				runFlags |= 0x2000;
			}
			else if(StringUtil.compareStrings(option, "NoClose") == 0) {
				runFlags |= 0x4000;
			}
			else if(StringUtil.compareStrings(option, "NoResize") == 0) {
				runFlags |= 0x100000;
			}
			else if(StringUtil.compareStrings(option, "Modeless") == 0) {
				runFlags |= 0x8000;
			}
			else if(StringUtil.compareStrings(option, "ReOpen") == 0) {
				reopen = 1;
			}
			else if(StringUtil.compareStrings(option, "FirstTab") == 0) {
				continue;
			}
			else if(StringUtil.compareStrings(option, "NoTop") == 0) {
				runFlags |= 0x80000;
			}
			else if(StringUtil.compareStrings(option, "Maximize") == 0) {
				runFlags |= 0x1000000;
			}
			else if(StringUtil.compareStrings(option, "NoStatusBar") == 0) {
				runFlags &= ~0x100;
			}
			else if(StringUtil.compareStrings(option, "NoToolBar") == 0) {
				runFlags &= ~0x200;
			}
			else if(StringUtil.compareStrings(option, "NoGlobal") == 0) {
				// Global data is dropped right away, after commandData was already copied from the
				// current data above, so NoGlobal discards that copy as well.
				runFlags |= 0x40000;
				defaultInterface.clearVars();
				commandData.clearVars();
				noGlobal = 1;
			}
			else if(StringUtil.compareStrings(option, "Inplace") == 0) {
				inplace = true;
			}
			else if(StringUtil.compareStrings(option, "Back") == 0) {
				back = 1;
			}
			else if(StringUtil.compareStrings(option, "MDI") == 0 || StringUtil.compareStrings(option, "Post") == 0 || StringUtil.compareStrings(option, "View") == 0
					|| StringUtil.compareStrings(option, "Mod") == 0 || StringUtil.compareStrings(option, "Modify") == 0) {
				continue;
			}
			else if(StringUtil.compareStrings(option, "LANDSCAPE") == 0) {
				orientation = 2;
			}
			else if(StringUtil.compareStrings(option, "PORTRAIT") == 0) {
				orientation = 1;
			}
			else if(StringUtil.compareStrings(option, "AUTOSCREEN") == 0) {
				orientation = 4;
			}
			else {
				// Unknown options become parameters and, when the PopupParam control is nonzero
				// (default 1), keys of defaultInterface.
				commandData.setValue(option, new VData(values.getAt(i)));
				if(popupParam != 0) {
					defaultInterface.getOrCreate(option);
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
			for(int i = 0; i < runStates.getCount(); i++) {
				DocumentState state = (DocumentState)runStates.getAt(i);
				if(state != null && StringUtil.compareStrings(state.startPos.filePath, fullPath) == 0) {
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
			SetLockResize(false);
			SetPaint(true);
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
		coreView.LoadMobile(doc.settings, pageList);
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

	public GridView FindForm(StringBuffer buffer, String caller)
	{
		return FindForm(buffer.toString(), caller, false);
	}

	public ControlBase FindObj(String objName)
	{
		return FindObj(objName, null, false);
	}

	public void Notify(int i1, String message, int i2)
	{
		MessageUtil.showInfo(message);
	}

	public void OnChar(char[] cs, boolean z)
	{
		OnChar(new String(cs), z);
	}

	public boolean SetData(String name, String value)
	{
		return SetData(name, new VData(value), 0);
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

	public ControlBase FindObj(String objName, ControlBase stopObj)
	{
		if(objName != null && !StringUtil.isEmptyString(objName)) {
			String name = MacroScript.resolveName(this, objName);
			// An empty name after MacroScript.resolveName means no match.
			if(StringUtil.isEmptyString(name)) {
				return null;
			}
			// Only objects before stopObj are searched. A null stopObj lets the whole list be
			// searched.
			for(int i = 0; i < GetObjList().getCount(); i++) {
				ControlBase obj = (ControlBase)GetObjList().getAt(i);
				if(obj.equals(stopObj)) {
					return null;
				}
				if(StringUtil.compareStrings(name, obj.getQueryText()) == 0) {
					return obj;
				}
			}
		}
		return null;
	}

	public ControlBase FindObj(String objName, String caller)
	{
		return FindObj(objName, caller, false);
	}

	/**
	 * Search order is the run list, then type-81 panels by name and then by child, then the object
	 * list, and with searchFirstPage also the first page's children. The first match wins.
	 */
	public ControlBase FindObj(String objName, String caller, boolean searchFirstPage)
	{
		if(objName != null && !StringUtil.isEmptyString(objName)) {
			String name = MacroScript.resolveName(this, objName);
			if(StringUtil.isEmptyString(name)) {
				return null;
			}
			CObArray runList = GetRunList();
			if(runList != null) {
				for(int i = 0; i < runList.getCount(); i++) {
					ControlBase obj = (ControlBase)runList.getAt(i);
					if(StringUtil.compareStrings(name, obj.getQueryText()) == 0) {
						return obj;
					}
				}
			}
			for(int i = 0; i < panelArray.getCount(); i++) {
				FileView panel = (FileView)panelArray.get(i);
				if(panel != null && panel.getTypeCode() == 81) {
					if(StringUtil.compareStrings(name, panel.getQueryText()) == 0) {
						return panel;
					}
					ControlBase child = panel.findView(name);
					if(child != null) {
						return child;
					}
				}
			}
			CObArray objList = GetObjList();
			if(objList != null) {
				for(int i = 0; i < objList.getCount(); i++) {
					ControlBase obj = (ControlBase)objList.getAt(i);
					if(StringUtil.compareStrings(name, obj.getQueryText()) == 0) {
						return obj;
					}
				}
			}
			if(searchFirstPage) {
				PageGroup page = GetPageList().getItem(0);
				if(page != null) {
					CObArray children = page.getChildren();
					if(children != null) {
						for(int i = 0; i < children.getCount(); i++) {
							ControlBase obj = (ControlBase)children.getAt(i);
							if(StringUtil.compareStrings(name, obj.getQueryText()) == 0) {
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
		MessageUtil.vibrateIfEnabled();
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
				if(obj.getTypeCode() == 47)
				{
					TabView tab = (TabView)obj;
					// Only tabs with usesViewPager get onShow.
					if(tab.usesViewPager) {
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
					if(obj.getTypeCode() == 81)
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
						if(obj.getTypeCode() == 81)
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
		this.onePageMode = 0;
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
	
	public static void OnActivityResult(int requestCode, int resultCode, Intent intent)
	{

		if(thisWnd==null) return;
		// The window handles the result before MinkConnect receives the same result.
		thisWnd.OnRunActivityResult(requestCode, resultCode, intent);
		MinkConnect.onActivityResult(thisWnd.resourceHelper.getActivity(), requestCode, resultCode, intent);
		
	}

    public boolean startedFromOtherMode;

    ControlBase savedControl = null;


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
                    ControlBase obj = (ControlBase) thisWnd.GetObjList().getAt(i);
                    // a web view showing a custom view consumes the key
                    if (obj != null && obj.getTypeCode() == 49 && ((WebViewPanel) obj).isCustomViewShown()) {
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
                            MessageUtil.vibrateIfEnabled();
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
                String upScriptPath = CIO.GetFullPath("jjj2.mvf");
                File file = new File(upScriptPath);
                if (file.exists()) {
                    ReloadRegistry.clear();
                    CProfile.LoadProfile(CProfile.myFormInfPath);
                    thisWnd.RunFile("'jjj2.mvf' ");
                }
                // Volume keys always return false, whether or not the file exists.
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                String downScriptPath = CIO.GetFullPath("jjj1.mvf");
                File file = new File(downScriptPath);
                if (file.exists()) {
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
        StringBuffer itemBuf = new StringBuffer();
        if (!DivideItem(fname, buf, itemBuf))
            return false;
        GridView form = FindForm(buf, "AddListItem");
        if (form == null)
            return false;
        return form.setCellText(itemBuf.toString(), value, select);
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
                GetStack().collectVisibleNames(order, ir, names, values);
            GetData().collectNames(order, ir, names, values);
            return;
        }
        ControlBase obj = FindObj(ir.pkg, "GetItemSum");
        if (obj != null)
            obj.fillValues(order, ir, values);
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
        if (tab == null || tab.getTypeCode() != 47)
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
            PageGroup pageGroup = GetPageList().getItem(tabItem.kind);
            if (pageGroup == null) return false;
            page = new PageGroup(pageGroup);
        } else
            page = new PageGroup(this);

        page.setWindow(this);
        page.redrawLevel = 0;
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
            if (objlist != null && (objlist.getAt(i) instanceof TabView)) {
                obj = (TabView) objlist.getAt(i);
                if (obj != null) {
                    obj.setSelectQuery((SelectQuery) null);
                    obj.resetView();
                    obj.applyVisibility(false);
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

        int wroteAny = 0;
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
                String itemName = MacroScript.loadDefaultScript(this, items.getAt(i));
                ControlBase obj = FindObj(itemName, "FindObj");
                if (obj == null)
                    continue;
                String queryName = obj.getQueryText();
                RunTable qy = GetDB(queryName);
                int liveFormFlag = 0;
                GridView form = FindForm(queryName);
                if (form != null && !form.isDesignMode())
                    liveFormFlag = 4096;
                if (qy != null || liveFormFlag != 0) {
                    // A per-item wrapper element is written only when more than one item is
                    // exported.
                    if (items.getCount() > 1)
                        CIO.WriteBuffer(f, String.format("<%s>\r\n", queryName));

                    if (liveFormFlag != 0 && (flags & 0x4000) != 0) {
                        CIO.WriteBuffer(f, String.format("  <%s>\r\n", row));
                    }
                    // When the form can run its action, the form writes its data instead of the
                    // query.
                    if (form != null && form.canRunAction()) {
                        qy = null;
                    }
                    if (qy != null) {
                        qy.writeXml(f, flags | liveFormFlag, row, this);
                    } else if (liveFormFlag != 0) {
                        form.writeData(f, flags, row);
                    }
                    if (liveFormFlag != 0 && (flags & 0x4000) != 0) {
                        CIO.WriteBuffer(f, String.format("  </%s>\r\n", row));
                    }
                    if (items.getCount() > 1)
                        CIO.WriteBuffer(f, String.format("</%s>\r\n", queryName));
                    wroteAny = 1;
                }
            }
            CIO.WriteBuffer(f, String.format("</%s>\r\n", top));
            CIO.SetUTF8(false);
            // wroteAny stays 0 when no item had a query or a live form, and then an empty result is
            // returned.
            if (wroteAny == 0) {
                return VData.Empty();
            }

        } else if (fmt == 1
                || fmt == 2
                || fmt == 5) {
            // In these formats only the first item is exported.
            String itemName = MacroScript.loadDefaultScript(this, items.getAt(0));
            GridView form = FindForm(itemName);
            int liveFormFlag = 0;
            if (form != null && !form.isDesignMode())
                liveFormFlag = 4096;
            flags |= 1;
            if (form != null && form.canRunAction()) {
                form.exportCsv(f, flags, fmt);
            } else {
                RunTable qy = GetDB(itemName);
                if (qy == null) {
                    return VData.Empty();
                }
                qy.writeRecords(f, flags | liveFormFlag, fmt, this);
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
            return srcObj.canInsert();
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
            return srcObj.canModify();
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
            return srcObj.isEmpty();
        }
        return false;
    }

    public void ChangeVisibilityNavigationBar() {
        UpdateBasicLayout(MyBuilderCoreView.displayMetrics.widthPixels, coreView.screenHeight);
        OnRemovePanelView();
        OnUpdateView();
        OnZoom();
        invalidate();
    }

    public boolean Clear(String objName) {
        //parse name
        StringBuffer formName = new StringBuffer();
        StringBuffer itemName = new StringBuffer();
        DivideItem(objName, formName, itemName);

        // An empty form part refreshes every object instead of clearing one value.
        if (StringUtil.isEmptyBuffer(formName)) {
            for (int i = 0; i < GetObjList().getCount(); i++) {
                ControlBase obj = (ControlBase) GetObjList().getAt(i);
                obj.refreshView();
            }
            return true;
        }
        ControlBase obj = FindObj(formName.toString(), "Clear");
        if (obj == null)
            return false;
        obj.clearValue(itemName.toString());
        return true;
    }

    public boolean ClearCache(String xName) {
        ControlBase obj = FindObj(49, xName, null, true);
        // Only type-49 objects are cast to WebViewPanel.
        if (obj == null || obj.getTypeCode() != 49)
            return false;
        return ((WebViewPanel) obj).clearWebData();
    }

    public void ClearMap() {
        TokenIndex.clear();
        TextPosition.clearSaved();
        StrokeStyle.clearRegistry();
    }

    public boolean Close(String name) {
        if (name == null || StringUtil.isEmptyString(name)) {
            // An empty name notifies every type-75 object on every page.
            for (int i = 0; i < GetMaxPage(); i++) {
                CObArray objectList = GetPageList().getItem(i).getChildren();
                for (int j = 0; j < objectList.getCount(); j++) {
                    ControlBase obj = (ControlBase) objectList.getAt(j);
                    if (obj != null && obj.getTypeCode() == 75)
                        obj.notifyInit();
                }
            }
            return true;
        }
        ControlBase obj = FindObj(name, "Close");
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
        return obj.queryList(oldN, index, index2, itemList);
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
            String str = args.getAt(i);

            // This matches the triple "hgap" "=" value, and the bounds test makes sure the value
            // token exists. With args ["c2","hgap","=","10"], newName becomes "c2" and hGap
            // becomes 10 converted to device pixels.
            if (StringUtil.compareIgnoreCase(str, "hgap") == 0
                    && (j = i + 1) + 1 < args.getCount()
                    && args.getAt(j).equals("=")) {
                hGap = app.common.GridView.toDevicePixelsFrom(VData.MakeData(this, args.getAt(j + 1)));
                hGapOffset = true;
                i = j + 1;
                continue;
            }

            if (StringUtil.compareIgnoreCase(str, "vgap") == 0
                    && (j = i + 1) + 1 < args.getCount()
                    && args.getAt(j).equals("=")) {
                vGap = app.common.GridView.toDevicePixelsFrom(VData.MakeData(this, args.getAt(j + 1)));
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

        if (destObj.getTypeCode() == 75) {
            GridView grid = (GridView) destObj;
            grid.setParentGrid(grid);
            grid.removeEmptyRows();
        }
        destObj.setSelectQuery((SelectQuery) null);
        destObj.resetView();
        destObj.applyVisibility(false);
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

            RectBox movedRect = destObj.getRectCopy();
            pt = new Point2(movedRect.getLeft() - destObj.designRect.getLeft(), movedRect.getTop() - destObj.designRect.getTop());
            destObj.designRect.offset(pt);
            // pendingOffset records how far the copy ended up from the source. The loop below
            // shifts the other objects by the same amount.
            if (hGapOffset)
                destObj.pendingOffset.posX = movedRect.getLeft() - srcRect.getLeft();
            if (vGapOffset)
                destObj.pendingOffset.posY = movedRect.getTop() - srcRect.getTop();


            // shift the top-level objects lying right of or below the source object
            for (i = 0; i < objectList.getCount(); i++) {
                ControlBase otherObj = (ControlBase) objectList.getAt(i);
                if (otherObj == null || otherObj.equals(srcObj) || otherObj.equals(destObj)
                        || otherObj.getTypeCode() == 81
                        || otherObj.getParentControl() != null)
                    continue;

                RectBox otherRect = otherObj.getRectCopy();
                pt = new Point2(0, 0);

                boolean shiftsX = false;
                // Only objects that start at or beyond the source's right edge, or at or below its
                // bottom edge, are shifted. An object that meets only one condition moves only
                // along that axis.
                if (hGapOffset && otherRect.getLeft() >= srcRect.getRight()) {
                    shiftsX = true;
                    pt.posX = destObj.pendingOffset.posX;
                }
                if (vGapOffset && otherRect.getTop() >= srcRect.getBottom()) {
                    pt.posY = destObj.pendingOffset.posY;
                } else if (!shiftsX)
                    continue;

                otherObj.moveBy(pt);

                // The design rect is moved by the gap between the layout rect and the design rect,
                // so the two agree again after moveBy.
                pt = new Point2(otherObj.layoutRect.getLeft() - otherObj.designRect.getLeft(),
                        otherObj.layoutRect.getTop() - otherObj.designRect.getTop());
                otherObj.designRect.offset(pt);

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
                PageGroup tpage = GetPageList().getItem(pageIndex);
                if (tpage != null) {
                    CObArray pageChildren = tpage.getChildren();
                    if (pageChildren != null)
                        pageChildren.appendElement(destObj);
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
            VariableStore store = null;
            StringBuffer obj = new StringBuffer();
            StringBuffer var = new StringBuffer();
            TextUtils2.splitQualifierWith(vName, obj, var, true);
            // Only the qualifiers "Window" and "App" are accepted. appData is static, so "App."
            // arrays are shared by every window.
            if (StringUtil.compareBufferIgnoreCase(obj, "Window") == 0)
                store = windowData;
            else if (StringUtil.compareBufferIgnoreCase(obj, "App") == 0)
                store = appData;
            else return false;
            store.execute(var.toString(), varr);
            return true;
        }
        VArray values = new VArray();
        if (type == 260) {
            if (varr.getCount() > 1) {
                String val = varr.getString2(0);
                String delim = varr.getString2(1);

                // An empty delimiter keeps the whole value as one element.
                if (StringUtil.isEmptyString(delim))
                    values.pushString(val);
                else {
                    // Splitting "a,,b" on "," gives "a", "" and "b". A trailing delimiter adds no
                    // empty element, and an empty value adds nothing at all.
                    while (!StringUtil.isEmptyString(val)) {
                        String rest = "";
                        pos = TextUtils2.indexOf(val, delim);
                        if (pos >= 0) {
                            rest = StringUtil.substringFrom(val, pos + delim.length());
                            val = val.substring(0, pos);
                        }
                        values.pushString(val);
                        val = rest;
                    }
                }
            } else if (varr.getCount() > 0) {
                String val = varr.getString2(0);
                CStringArray tokens = new CStringArray();
                TextHelper.tokenize(val, tokens);
                values.setFromStrings(tokens);
            }
            list = true;
        } else {
            list = false;
            values.assignFrom(varr);
        }
        if (IsUseLocal()) {
            // When local data is in use, flags first declares the name on the stack. If the local
            // define fails, the array is defined in window data instead.
            if (flags) {
                GetStack().findOrAdd(vName);
            }
            if (GetStack().checkValue(vName, values, list))
                return true;
        }
        return GetData().execute(vName, values, list);
    }

    public boolean CreateChild() {
        pageList = new ItemList(this);
        currentPage = pageList.getItem(pageNo);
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
	public Point2 caretPos = new Point2();

	ControlBase tempObj = null;

	/** 
	 *	创建Grid控件, 替换原有控件
	 */
	public GridView CreateGrid(CObArray grid, CObArray models, CObArray rect, CObArray flex, ControlBase sourceObj, boolean strict)
	{
		// Records whether the control being replaced is the current selection before it leaves the
		// list, so the selection can move to the new grid at the end.
		boolean chk = GetCurObj().equals(sourceObj);
		
		CObjList pageObjects = GetObjList();
		// Stays empty when there is no source control, which skips the repositioning step below.
		RectBox pos = new RectBox(0, 0, 0, 0);
		int restoreIndex = -1;
		if (sourceObj != null)
		{
			pos = sourceObj.getRectCopy();

			int index = pageObjects.indexOfObject(sourceObj);
			if (index >= 0)
			{
				// While running, the old control gets its init notice and is closed before it is
				// dropped from the list.
				if (IsRunning())
				{
					sourceObj.notifyInit();
					sourceObj.onClose();
				}
				restoreIndex = index;
			}
		}

		// 重建Grid控件
		GridView newObj = new GridView(this);
		if (restoreIndex >= 0)
		{
			// 覆盖
			pageObjects.setAt(restoreIndex, newObj);
			if (IsRunning())
			{
				ItemList PageList = GetPageList();
				// While running, the page list also refers to the old control, so it is swapped
				// there as well.
				PageList.replaceItem(sourceObj, newObj);
			}
		}
		else
		{
			// 新建
			pageObjects.appendElement(newObj);
		}

		if (sourceObj != null
			&& IsRunning())
		{
			// While running, the source is cast to GridView, so any other Control type throws
			// ClassCastException here.
			newObj.copyFrom((GridView)sourceObj);
		}
			
		// define layout
		if (strict && rect != null && flex != null && flex.getCount() > 0
			&& grid.getCount() - rect.getCount() - flex.getCount() > 1)
		{
			// On a null return the new grid has already taken the source's place in the list.
			if (!newObj.buildLayout(grid, models, rect, flex))
			{
				return null;
			}
		}
		else
		{
			if (!newObj.layoutRows(grid, models, rect, flex))
			{
				return null;
			}
		}

		if (!pos.empty())
		{
			// set pos
			RectBox rectNew = newObj.getRectCopy();
			// Moves by the difference of the top-left corners, so the new grid keeps the old
			// origin. Old at (40,20) and new laid out at (0,0) gives a move of (40,20).
			newObj.moveBy(new Point2(pos.getLeft() - rectNew.getLeft(), pos.getTop() - rectNew.getTop()));
		}

		// 恢复当前选择
		if (IsRunning()
			&& IsRunning()
			&& chk)
		{
			curObj = newObj;
		}
		Invalidate();
		return newObj;
	}

	// 禁用列表项
	public boolean DisableListItem(String obj, String value)
	{
		StringBuffer form = new StringBuffer();
		StringBuffer name = new StringBuffer();
		if (!DivideItem(obj, form, name))
		{
			return false;
		}

		boolean ok = false;
		GridView pForm = FindForm(form.toString(),"DisableListItem"	);
		if (pForm != null)
		{
			ok = pForm.setCellValues(name.toString(), value);
		}
		return ok;
	}

	// 【DrawPage】绘制页背景
	public boolean DrawBack(CanvasDrawer dc, ObjectDef def, RectBox clip)
	{
		// The image is loaded on the first draw when a caption is set, and cachedData holds it
		// afterwards.
		if (!StringUtil.isEmptyString(def.caption)
			&& def.cachedData == null)
		{
			SetBackImage(def);
		}
		ControlBase pImg = def.cachedData;
		if (pImg == null)
		{
			return false;
		}
		
		// set <Rect>
		RectBox rect = pImg.getRectCopy();
		RectBox rectClient =  new RectBox();
		// 绘制区域
		GetClientRect(rectClient);
		dc.setBounds(rectClient);

		// 不平铺: 填充或移到客户区
		if (!def.sizeSet)
		{
			// A nonzero version stretches the image over the client area. Otherwise the image
			// keeps its size and its top-left is moved to the client area's top-left.
			if (def.version != 0)
			{
				// 填充 fill
				rectClient.expand(-rectClient.getLeft(), -rectClient.getTop());
				pImg.setBounds(rectClient);
			}
			else
			{
				Point2 offset = new Point2(0, 0);
				RectBox back = pImg.getRectCopy();
				offset.posX += rectClient.getLeft() - back.getLeft();
				offset.posY += rectClient.getTop() - back.getTop();
				pImg.moveBy(offset);
			}
			
			pImg.draw(dc);
			// Restores the image's own rectangle, so the next draw starts from its natural size
			// again.
			pImg.setBounds(rect);
			return true;
		}

		// 平铺区域
		int width = rect.width();
		int height = rect.height();
	
		// 平铺区域
		for (int y = rectClient.getTop(); y < rectClient.getBottom(); y += height)
		{
			for (int x = rectClient.getLeft(); x < rectClient.getRight(); x += width)
			{
				RectBox rcClip = new RectBox(x, y, x + width, y + height);
				// Tiles that fail the intersects test against the clip rectangle are skipped.
				if (rect.intersects(rcClip, clip))
				{
					pImg.setBounds(rcClip);
					pImg.draw(dc);
				}
			}
		}
		return true;
	}

	// 绘制页面
	public void DrawPage(CanvasDrawer dc, RectBox clip)
	{
		// 背景
		if (!DrawBack(dc, docInfo,	clip))
		{
			// The backup background is drawn only when docInfo has no image.
			DrawBack(dc, docStateBackup,	clip);
		}

		// 绘制控件
		pageObjects.drawObjects(dc, clip, false);
		// Objects of the second pass are drawn after the first, so they lie on top.
		pageObjects.drawObjects(dc, clip, true);
	}

	// 结束运行
	public void EndRun(int runState)
	{
		CommandToParent(runState	);
	}

	// 导出数据
	public boolean Export(String dataList, String options)
	{
		// 解析参数
		CStringArray paramArray = new  CStringArray();				
		MacroScript.splitAssignments( options,paramArray, false);
	
		// 目标文件
		String dataPath = dataList;
		// With no target given, the first option is the target. "Excel" is kept as it is, anything
		// else is evaluated through VData. It is then removed, so only forms and options remain.
		if (dataList == null)
		{
			dataPath = paramArray.getAt(0);
			if (StringUtil.compareIgnoreCase(dataPath , "Excel") != 0)
			{
				VData v = VData.MakeData(this, dataPath);
				dataPath = v.getM_str();
			}
			paramArray.removeAt(0);
		}
		
		String path = TextUtils2.unquote(dataPath);
		String ext = CIO.GetFileExt( path);
		if (!CanExport(path))
		{
			return false;
		}
	
		// These settings are static and outlive a call, so every export starts by resetting them.
		HtmlEscaper.setEscapeSpaces(true);
		RunTable.columnNames.reset();
		RunTable.excludedColumns.reset();
		RunTable.aliasNames.reset();
		TextHelper.idle();
	
		// Bit 1 is on by default and only dataOnly clears it. layout (4) and RecordSet (0x2000)
		// clear each other, so the later one wins. "layout, RecordSet" ends as 0x2001.
		int optionFlags = 1;
		int index = 0;
		String rootElement = "";
		String rowElement = "";
		while (index < paramArray.getCount())
		{
			String cmd = paramArray.getAt(index);
			// Separators are removed without advancing, so the next entry shifts into this index.
			if (cmd.equals(",") || cmd.equals("="))
			{
				paramArray.removeAt(index);
				continue;
			}
			int option = 0;
			if (StringUtil.compareIgnoreCase(cmd, "OLE") == 0)
			{
				option = 0x80;
				optionFlags |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "dataOnly") == 0)
			{
				optionFlags &= ~1;		
			}
			else if (StringUtil.compareIgnoreCase(cmd, "selectOnly") == 0)
			{
				optionFlags |= 2;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "excludeSum") == 0)
			{
				option = 0x400;
				optionFlags |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "layout") == 0)
			{
				option = 4;
				optionFlags |= option;
				optionFlags &= ~0x2000;		
			}
			else if (StringUtil.compareIgnoreCase(cmd, "RecordSet") == 0)
			{
				option = 0x2000;
				optionFlags |= option;
				optionFlags &= ~4;		
			}
			else if (StringUtil.compareIgnoreCase(cmd, "NoOpen") == 0)
			{
				option = 0x10;
				optionFlags |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "NoDivideRow") == 0)
			{
				option = 0x20;
				optionFlags |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "NoGap") == 0)
			{
				option = 0x40;
				optionFlags |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "NoNbsp") == 0)
			{
				HtmlEscaper.setEscapeSpaces(false);
			}
			else if (StringUtil.compareIgnoreCase(cmd, "NoMsg") == 0)
			{
				option = 0x8000;
				optionFlags |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "readonly") == 0)
			{
				option = 0x100;
				optionFlags |= option;
			}
			else
			if (StringUtil.compareIgnoreCase(cmd, "Background") == 0)
			{
				option = 0x200;
				optionFlags |= option;
			}
			else
			if (StringUtil.compareIgnoreCase(cmd, "Password") == 0)
			{
				option = 0x10000;
				optionFlags |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "ANSI") == 0)
			{
				option = 0x20000;
				optionFlags |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "Scale") == 0)
			{
				// 缩放
				paramArray.removeAt(index);
				// Options that take a value drop the keyword, then an optional "=", then read the
				// value. If the list runs out, parsing stops and the export goes on with what was
				// read.
				if (index >= paramArray.getCount())
				{
					break;
				}
				if (paramArray.getAt(index).equals("="))
				{
					paramArray.removeAt(index);
				}
				if (index >= paramArray.getCount())
				{
					break;
				}
				StringUtil.parseIntValue(paramArray.getAt(index));
			}
			else if (StringUtil.compareIgnoreCase(cmd, "exclude") == 0)
			{
				paramArray.removeAt(index);
				if (index >= paramArray.getCount())
				{
					break;
				}
				if (paramArray.getAt(index).equals("="))
				{
					paramArray.removeAt(index);
				}
				String what = "";
				// Collects entries up to the next comma, expands each through loadDefaultScript,
				// and joins them with spaces. The continue leaves the comma to be removed at the
				// top of the loop.
				while (index < paramArray.getCount())
				{
					String ele = paramArray.getAt(index);
					if (ele.equals(","))
					{
						break;
					}
					else
					{
						ele = MacroScript.loadDefaultScript(this,ele);
						if (!StringUtil.isEmptyString(ele))
						{
							if (!StringUtil.isEmptyString(what))
							{
								what += " ";
							}
							what += ele;
						}
					}
					index++;
				}
				CStringArray excludes = RunTable.excludedColumns;
				MacroScript.splitCommands(what,excludes);
				continue;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "BWZ") == 0)
			{
				paramArray.removeAt(index);
				if (index >= paramArray.getCount())
				{
					break;
				}
				if (paramArray.getAt(index).equals("="))
				{
					paramArray.removeAt(index);
				}
				String what = "";
				while (index < paramArray.getCount())
				{
					String ele = paramArray.getAt(index);
					if (ele.equals(","))
					{
						break;
					}
					else
					{
						ele = MacroScript.loadDefaultScript(this,ele);
						if (!StringUtil.isEmptyString(ele))
						{
							if (!StringUtil.isEmptyString(what))
							{
								what += " ";
							}
							what += ele;
						}
					}
					index++;
				}
				CStringArray dest = RunTable.columnNames;
				MacroScript.splitCommands(what, dest);
				continue;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "Ungroup") == 0)
			{
				paramArray.removeAt(index);
				if (index < paramArray.getCount()
					&& paramArray.getAt(index).equals("="))
				{
					paramArray.removeAt(index);
				}
				String what = "";
				while (index < paramArray.getCount())
				{
					String ele = paramArray.getAt(index);
					if (ele.equals(","))
					{
						break;
					}
					else
					{
						ele=MacroScript.loadDefaultScript(this, ele);
						if (!StringUtil.isEmptyString(ele))
						{
							if (!StringUtil.isEmptyString(what))
							{
								what += " ";
							}
							what += ele;
						}
					}
					index++;
				}

				CStringArray imulti = RunTable.aliasNames;
				MacroScript.splitCommands(what, imulti);
				if (RunTable.aliasNames.getCount() < 1)
				{
					// Ungroup with no names means all columns, written as "*".
					RunTable.aliasNames.appendElement("*");
				}
				continue;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "root") == 0)
			{
				paramArray.removeAt(index);
				if (index >= paramArray.getCount())
				{
					break;
				}
				if (paramArray.getAt(index).equals("="))
				{
					paramArray.removeAt(index);
				}
				if (index >= paramArray.getCount())
				{
					break;
				}
				rootElement = paramArray.getAt(index);
			}
			else if (StringUtil.compareIgnoreCase(cmd, "row") == 0)
			{
				paramArray.removeAt(index);
				if (index >= paramArray.getCount())
				{
					break;
				}
				if (paramArray.getAt(index).equals("="))
				{
					paramArray.removeAt(index);
				}
				if (index >= paramArray.getCount())
				{
					break;
				}
				rowElement = paramArray.getAt(index);
			}
			else
			{
				// 其它参数保留, 删除其后的"=值"
				if (index + 2 < paramArray.getCount())
				{
					int format = index + 1;
					if (paramArray.getAt(format).equals("="))
					{
						paramArray.deleteRange(format, 2);
						index = format;
						continue;
					}
				}
				index++;
				continue;
			}

			// Removes a handled keyword, or the value it consumed, so paramArray ends with only
			// form names.
			paramArray.removeAt(index);
		}
		
		boolean ok;	
		// The extension is compared with its dot. Only .xml goes to the XML writer, and every
		// other type goes to ExportData.
		if (StringUtil.compareIgnoreCase(ext ,".xml") == 0)
		{
			ok = ExportXml(paramArray,  rootElement,  rowElement, path, optionFlags);
		}
		else
		{
			ok = ExportData( paramArray, path, optionFlags);
		}
		return ok;
	}

	// 导出数据
	public boolean ExportData(CStringArray formNames, String fileName, int options)
	{
		if (StringUtil.isEmptyString(fileName))
		{
			return false;
		}
		String path = CProfile.SetPath(fileName);
		String pathName =CProfile.SetWorkPath(path, true);
	
		ActionContext f = new ActionContext();
		if (!f.open(pathName, 4098))
		{
			TextHelper.showMessage( this, 5153, 5123, pathName);
			return false;
		}
	
		boolean ok = false;
		String ext = CIO.GetFileExt( pathName);
		// Names that match no control are skipped. The result is true if at least one control
		// exports, and only then is the export path recorded.
		for (int index = 0; index < formNames.getCount(); index++)
		{
			ControlBase pForm = FindObj(formNames.getAt(index));
			if (pForm == null)
			{
				continue;
			}
	
			if (pForm.onAction( f, options, ext))
			{
				ok = true;
			}
		}
		f. close() ;
		if (!ok)
		{
			return false;
		}
		SetExportPath(pathName);
		return true;
	}

	// 导出XML存档	
	public boolean ExportXml(CStringArray formNames, String root ,String rowElement, String fileName, int options)
	{
		if (!IsPermit(32))
		{
			return false;
		}
	
		if (StringUtil.isEmptyString(fileName))
		{
			return false;
		}
	
		// An empty root or row name falls back to "data" and "row".
		String strRoot = StringUtil.isEmptyString(root) ? "data" : root ;
		String rowEle = StringUtil.isEmptyString(rowElement) ? "row" : rowElement ;
	
		CObArray objs = new CObArray();
		for (int index = 0; index < formNames.getCount(); index++)
		{
			ControlBase pForm = FindObj(formNames.getAt(index));
			if (pForm == null)
			{
				continue;
			}
	
			objs.appendElement( pForm);
		}

		if (objs.getCount() < 1)
		{
			return false;
		}
	
		ActionContext f = new ActionContext();
		boolean ok = false;
		int paintLock = paintLockCount;
		if (!CIO.OpenForExport(f, fileName))
		{
			return false;
		}
		
		try
		{
			CIO.SetUTF8();
			CIO.WriteXmlHead(f);
			String buffer = String.format( "<%s>\r\n", strRoot);
			CIO.WriteBuffer(f, buffer);
	
			SetPaint(false);
	
			for (int index = 0; index < objs.getCount(); index++)
			{
				ControlBase pObj = (ControlBase) objs.get(index);
				String name = pObj.getQueryText();
				if (StringUtil.isEmptyString(name))
				{
					// Controls without a query text are named data1, data2, and so on, by their
					// 1-based position among the found controls.
					name = String.format("data%d", index + 1);
				}
	
				// write head
				if (objs.getCount() > 1)
				{
					String str = String.format("<%s>\r\n", name);
					CIO.WriteBuffer(f, str);
				}
	
				if (pObj.onActionEnd(f, options, rowEle))
				{
					ok = true;
				}
	
				if (objs.getCount() > 1)
				{
					String str = String.format("</%s>\r\n",name);
					CIO.WriteBuffer(f, str);
				}
			}
	
			buffer = String.format( "</%s>\r\n", strRoot);
			CIO.WriteBuffer(f, buffer);
			f.close();
	
			SetPaint(true);
	
			Invalidate();

			// UTF-8 mode is switched off again on both the normal and the error path.
			CIO.SetUTF8(false);// 恢复
		}
		catch (Exception e)
		{
			CIO.FileError( f, 5155, fileName);
			paintLockCount = paintLock;
			CIO.SetUTF8(false);// 恢复
			return false;
		}
		if ( !ok)
		{
			return false;
		}
	
		SetExportPath(fileName);
		return true;
	}
	
	// 查找、查找下一个
	public boolean Find(String obj,String cmd)
	{
		if (cmd != null	&& !StringUtil.isEmptyString( cmd	))
		{
			// 定位控件
			ControlBase child = FindObj(obj, "Find");
			if (child == null)
			{
				return false;
			}

			String lastCriteria = "";
			int findMore = 0;
			boolean focusSet = false;
			
			// The command is read left to right. The prefixes next, prev, focus and GroupKey set
			// search flags, and what follows them is the criteria. "next, focus, Name=abc"
			// searches forward with focus for Name=abc.
			while (true)
			{
				String cmdNext = TextHelper.getToken(cmd, 0);
				String rest;
				if (StringUtil.compareIgnoreCase(cmdNext ,"next") == 0)
				{
					// The removed lengths 4, 5 and 8 are the lengths of the matched keywords.
					rest = StringUtil.removeRange(cmd,0, 4);
					findMore = 1;
				}
				else if (StringUtil.compareIgnoreCase(cmdNext,"prev") == 0)
				{
					rest = StringUtil.removeRange(cmd,0, 4);
					findMore = -1;
				}
				else if (StringUtil.compareIgnoreCase(cmdNext,"focus") == 0)
				{
					rest =StringUtil.removeRange(cmd,0, 5);
					focusSet = true;
				}
				else if (StringUtil.compareIgnoreCase(cmdNext,"GroupKey") == 0)
				{
					// "GroupKey=col" names the column whose value is used for a second search when
					// findNext fails.
					rest = TextUtils2.trimAndUnescape(StringUtil.removeRange(cmd, 0, 8), ',');
					if (!StringUtil.isEmptyString(rest)
						&& rest.charAt(0) =='=')
					{
						rest =TextUtils2.trimAndUnescape(rest, '=');
						lastCriteria = TextHelper.getToken(rest, 0);
						if (!StringUtil.isEmptyString(rest))
						{
							rest = StringUtil.removeRange(rest, 0, lastCriteria.length());
						}
					}
				}
				else
				{
					VArray whereMatches = new  VArray();
					CStringArray headers= new CStringArray();
					CStringArray cells= new CStringArray();
					
					if (StringUtil.compareIgnoreCase(TextHelper.getToken(cmd, 0), "where") == 0)
					{
						String what = StringUtil.trimLeadingWhitespace(StringUtil.removeRange(cmd, 0, 5));
						CStringArray filters = new CStringArray();
						// 搜索参数：用于Find指令
						TextHelper.tokenize(what, filters);
						if (filters.getCount() < 1)
						{
							// A where clause with no filters, or criteria with no column names,
							// fails at once.
							return false;
						}
						whereMatches.setFromList(this, filters, 0);
					}
					else
					{
						// 列名=值
						MacroScript.parseKeyValues(this, cmd, headers, cells);
						if (headers.getCount() < 1)
						{
							return false;
						}
					}

					if (child.updateRecords(findMore, whereMatches, headers, cells, focusSet))
					{
						return true;
					}
					if (!StringUtil.isEmptyString(lastCriteria))
					{
						int nRow = TextHelper.indexOf(headers, lastCriteria);
						if (nRow >= 0)
						{
							String strValue = cells.getAt(nRow);
							if (!StringUtil.isEmptyString(strValue))
							{
								return  child.queryColumns(lastCriteria, strValue, headers, cells, focusSet);
							}
							return false;
						}
					}
					return  false;
				}
				cmd = TextUtils2.trimAndUnescape(rest, ',');
			}
		}
		return false;
	}

	// 查找指定控件
	public Cell FindCtl(String path)
	{
		if (path == null
			|| StringUtil.isEmptyString(path))
		{
			return null;
		}
	
		StringBuffer form = new StringBuffer();
		StringBuffer col = new StringBuffer();
		if (!DivideItem(path, form, col)) 
		{
			return null;
		}
		// Both a form part and a control part are required, as in "form.col".
		if (StringUtil.isEmptyBuffer(form)
			|| StringUtil.isEmptyBuffer(col))
		{
			return null;
		}
	
		// 定位控件
		String c= col.toString();
		GridView pForm = FindForm(form.toString(), null,true);
		if (pForm != null)
		{
			return pForm.findCell(c,true);
		}
		return null;
	}

	// 根据控件名称查找控件
	public Cell FindCtlByCellID(String name)
	{
		Cell child;
		Object next;
		Iterator iters = pageObjects.iterator();
		while (iters.hasNext())
		{
			next =iters.next();
			if (!(next instanceof GridView))
			{
				continue;
			}
			// Returns the first GridView in list order that has a cell with this name. Controls of
			// other types are skipped.
			child = ((GridView)next).getCellByName(name);
			if (child != null)
			{
				return child;
			}
		}
		return null;
	}

	public ControlBase FindObjByCellID(String cellID)
	{
		ControlBase obj=null;
		try
		{
			Iterator iters = pageObjects.iterator();
			while (iters.hasNext())
			{
				obj = (ControlBase) iters.next();
				// The match ignores case, and any exception during the scan is swallowed.
				if (obj .getQueryText().equalsIgnoreCase(cellID))
				{
					return obj;
				}
			}
		}catch(Exception e){
			
		}
		return  null;
	}

	// 在文档中查找控件
	public ControlBase FindObjSB(String path,StringBuffer objName)
	{
		if (path == null
			|| StringUtil.isEmptyString(path	))
		{
			return null;
		}
	
		// 替换宏
		String tmp = MacroScript.loadDefaultScript(this,	path	);
		if (StringUtil.isEmptyString(tmp))
		{
			return null;
		}
	
		// objName is an output. It is emptied when the path has no dot. "Form1.Name" returns Form1
		// and leaves "Name" in objName.
		objName.setLength(0);
		objName.append(tmp);
		 
		int form = TextUtils2.indexOfChar(objName.toString(), '.');
		ControlBase pObj = null;
		if (form < 0)
		{
			pObj = FindObj(objName.toString());
			objName.setLength(0);
		}
		else
		{
			pObj = FindObj(StringUtil.left(objName.toString(), form));

			// 余下部分返回到objName
			String col = StringUtil.substringFromBuffer(objName		, form + 1);
			objName.setLength(0);
			objName.append(col); 
		}
		return pObj;
	}

	// 读取数组
	public VData GetArrayData(String what, CWordArray selector)
	{
		VData value = VData.Empty();
	
		if ( TextUtils2.indexOfChar(what, '.') >= 0)
		{
			StringBuffer form = new StringBuffer();
			StringBuffer col = new StringBuffer();
			TextUtils2.splitQualifierWith(what, form, col, true);

			// 窗体
			if (StringUtil.compareBufferIgnoreCase(form, "Window") == 0
				&& windowData.contains( col.toString() ))
			{
				VariableSlot pSlot = windowData.getOrCreate(col.toString() );
				if (pSlot != null)
				{
					return pSlot.getArrayElement(selector);
				}
			}
			
			// 应用程序
			if (StringUtil.compareBufferIgnoreCase(form, "App") == 0
				&& appData .contains( col.toString() ))
			{
				VariableSlot pSlot = appData .getOrCreate(col.toString() );
				if (pSlot != null)
				{
					return pSlot.getArrayElement(selector);
				}
			}
			return VData.Empty();
		}
	
		// An unqualified name is looked up in the macro stack first, only when locals are in use,
		// and then in the global data.
		if (IsUseLocal()
			&& GetStack().contains(what))
		{
			// 宏变量
			VariableSlot pSlot = GetStack().findInScope(what);
			if (pSlot != null)
			{
				return pSlot.getArrayElement(selector	);
			}
		}
	
		// 全局变量
		if (GetData().contains(what))
		{
			VariableSlot pSlot = GetData().getOrCreate(what);
			if (pSlot != null)
			{
				value = pSlot.getArrayElement(selector);
			}
		}
		return value;
	}

	public int GetArraySize(String what, CWordArray selector) 
	{
		if ( TextUtils2.indexOfChar(what, '.') >= 0)
		{
			StringBuffer tableID = new StringBuffer();
			StringBuffer colID = new StringBuffer();
			TextUtils2.splitQualifierWith(what, tableID, colID, true);

			// 窗体
			if (StringUtil.compareBufferIgnoreCase(tableID, "Window") == 0)
			{
				if (windowData.contains( colID.toString() ))
				{
					VariableSlot pSlot = windowData.getOrCreate(colID.toString() );
					if (pSlot != null)
					{
						return pSlot.getArraySize(selector);
					}
				}
				return 0;
			}
			
			// 应用程序
			if (StringUtil.compareBufferIgnoreCase(tableID, "App") == 0
				&& appData.contains( colID.toString() ))
			{
				VariableSlot pSlot = appData.getOrCreate(colID.toString() );
				if (pSlot != null)
				{
					return pSlot.getArraySize(selector);
				}
			}
			return 0;
		}
	
		if (IsUseLocal()
			&& GetStack().contains(what))
		{
			// 宏变量
			VariableSlot pSlot = GetStack() .findInScope(what);
			if (pSlot != null)
			{
				return pSlot.getArraySize(selector);
			}
		}
	
		// 全局变量
		if (GetData().contains(what))
		{
			VariableSlot pSlot = GetData()	.getOrCreate(what);
			if (pSlot != null)
			{
				return pSlot.getArraySize(selector);
			}
		}
		return 0;
	}

	// 读取字体属性
	public void GetAttrFont(FontAttr f)
	{
		ControlBase pObj = GetCurObj();
		if (pObj != null)
		{
			pObj.readFontAttr(f);
		}
	}

	// 读取背景色
	public long GetBackColor()
	{
		return docInfo.timestamp;
	}

	public Point2 GetCaretSize()
	{
		return caretPos;
	}

	// 读取 Code
	public VData GetCodeText(String script)
	{
		VData v = VData.VDATA() ;
		StringBuffer form = new StringBuffer();
		StringBuffer control= new StringBuffer();
		if (!DivideItem(script	, form, control))
		{
			return v;
		}
		
		// 定位控件
		GridView pForm = FindForm(form	,"CodeText");
		if (pForm != null)
		{
			v = pForm.getFieldValue(control.toString());
		}
		return  v;
	}

	// 读取模块颜色标识
	public int GetColorID()
	{
		return colorId;
	}

	ControlBase lastDropObj = null;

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
				ret = pView.getProperty(valBuf.toString(), sign);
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

	public Cell GetCommandButton(app.common.Point2 point){
		Cell ctl;
		CObjList pObjList = GetObjList();
		// find the object under the point
		ControlBase pObj = pObjList.findObjectAt(point);
		// The cast relies on every object of type 75 being a GridView. Only cells of type 5 are
		// returned.
		if (pObj != null && pObj.getTypeCode() == 75) {
			final GridView pForm = (GridView)pObj;
			if (pForm.getTypeCode() != 75)
				return null;
			ctl = pForm.findCell(point);
			if (ctl != null && ctl.getType() == 5)
				return ctl;
		}
		return null;
	}

	public Cell GetCtlFromPoint(app.common.Point2 point){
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
		if (pForm.getTypeCode() != 75)
			return null;
		ctl = pForm.findCell(point);
		return ctl;
	}

	public app.common.Point2 GetDragBegPoint() {
		return editorState.getAnchor();
	}

	public app.common.Point2 GetDragEndPoint() {
		return editorState.getLastPos();
	}

	public int GetEditMode() {
		return editorState.getLevel();
	}

	public Cell GetCurCtl() {
		ControlBase pObj = GetCurObj();
		// This cast relies on type 75 objects being GridView.
		if (pObj == null || pObj.getTypeCode() != 75)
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
		if (pObj.getTypeCode() == 75) {
			Cell pCell = ((GridView)pObj).getLastCell();
			if (pCell != null)
				return pCell.getName();
		}
		else if (pObj.getTypeCode() == 78) {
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
					kind = pObj.getZero();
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
				ret = pObj.getDataValue(valBuf.toString());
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
				if (pStore.contains(valBuf.toString())) {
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
		return docInfo.mode;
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
				ret = pView.getFirstRowValue(valBuf.toString());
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
				ret = pView.getLastRowValue(valBuf.toString());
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
				ret = pDB.getValue(valBuf.toString());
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
				ret = pDB.getFormatted(valBuf.toString());
			}
			else {
				ret = VData.VDATA();
			}
		}
		return ret;
	}

	public int GetMode() {
		return editorState.getState();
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

		int ctlType = pCtrl.getTypeCode();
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
				ret = pView.getFieldValue(valBuf.toString());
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
		return currentPage.getOrigin();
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
			if (pObj.getTypeCode() == 79)
				continue;
			if (pObj.getTypeCode() == 54)
				continue;
			if (pObj.isPageVisible() == false)
				continue;
			FileView pPageView = null;
			if (pObj.getTypeCode() == 81) {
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

		return new Point2(rect.getRight(), rect.getBottom());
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
		TextUtils2.splitQualifierWith(name, objBuf, fnBuf, true);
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
			pSource = pAx.getEventScript();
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
					return new VData(topScrollView.getScrollY()/MyBuilderCoreView.displayScale);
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
				String str = pForm.getCellText(lpCell);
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
			val = pObj.getBoundsText();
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
			int mm = app.common.GridView.toDevicePixels(1);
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

    public boolean fromMenu;
    public boolean clipboardOpened;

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

            PageGroup page = GetPageList().getItem(pageNo);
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
                    if (StringUtil.compareIgnoreCase(pObj.getQueryText(), objBuf.toString()) == 0)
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
                if (tab != null && tab.getTypeCode() == 47 && tab.pageIndex == recordId) {
                    return tab;
                }
            }

            return null;
        } else {
            CObArray pList = GetPageList().getItem(recordId).getChildren();
            for (int i = 0; i < pList.getCount(); i++) {
                ControlBase tab = (ControlBase)pList.getAt(i);
                if (tab != null && tab.getTypeCode() == 47) {
                    return tab;
                }
            }

            return null;
        }
    }

    public int GetViewMode()
    {
        return editorState.getMinCode();
    }
    
    public int GetViewportExt()
    {
    	return editorState.getTimeStamp();
    }

    /**
     * The column is the first token, and the content is everything after it plus one separator
     * character. A source no longer than the token gives empty content.
     */
    public String[] GetPathAndContent(String src)
    {
        String column = TextHelper.getToken(src, 0);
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
                if (TextHelper.indexOf(visible, base) < 0)
                {
                    continue chain;
                }
            }

            if (TextHelper.indexOf(visible, 0) < 0) {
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
    public app.common.Point2 GetVisiblePoint(RectBox visible)
    {
        app.common.Point2 pt = new app.common.Point2(scrollX, scrollY);
        int nHeight = 0;
        CObjList List = GetObjList();
        RectBox totRect = new RectBox();
        Rect rc = new Rect(MyBuilderCoreView.toDisplay(visible).getRect());
        RectBox.offsetRect(rc, (int)scrollX, (int)scrollY);
        for (int u = 0; u < List.size(); u++) {
            ControlBase pObj = (ControlBase)List.getAt(u);
            if (pObj.getTypeCode() == 81)
            {
                Rect rcVisible = new Rect();
                FileView dv = (FileView)pObj;
                PopoverPanel peer = dv.peerView;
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
    public void GlobalThreadQuery(int taskId) {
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

        pGrid.refreshAll();
        return true;
    }

    public void InvalidateForceObj()
    {
        for (int pageIndex = 0; pageIndex < GetMaxPage(); pageIndex++) {
            CObArray pList = GetPageList().getItem(pageIndex).getChildren();
            for (int i = 0; i < pList.getCount(); i++) {
                ControlBase pGrid = (ControlBase)pList.getAt(i);
                if (pGrid != null)
                    if (pGrid.getTypeCode() == 75)
                        pGrid.invalidateOwner();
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
            TextUtils2.splitQualifierWith(key, tableField, fieldPart, true);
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
        return editorState.isDragging();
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
        TextUtils2.splitQualifierWith(expr, tableBuf, fieldBuf, true);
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

        if (IsRunning() && pObj.getScript() != null)
            return pObj.getScript().hasFunction(funcBuf.toString());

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
        return onePageMode;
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
    public boolean IsPointVisible(app.common.Point2 point)
    {
        new app.common.GridView(this);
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

        int nPos = StringUtil.indexOfNullSafe(params, "select");
        if (nPos < 0)
            nPos = StringUtil.indexOfNullSafe(params, "query");

        String sQuery;
        if (nPos >= 0) {
            sQuery = StringUtil.substringFrom(params, nPos);
            params = params.substring(0, nPos);
        } else {
            sQuery = "";
        }

        CStringArray uArray = new CStringArray();
        TextHelper.split(params, uArray, ',');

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
            if (!pQuery.runKeyedCommand(this, destBuffer.toString(), 256)) {
                return false;
            }
            String val = pQuery.getFirstValue().getM_str();
            return TextUtils2.isTrue(TextUtils2.extractBraced(val));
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
        if (pObj != null && pObj.getTypeCode() == 78)
            return ((TreeView)pObj).isCurrentExpanded();
        return false;
    }

    public boolean IsRunHelp()
    {
        return editorState.isOverlay();
    }

    public boolean IsRunning()
    {
        return editorState.isActive();
    }

    public boolean IsSelectChildren(String objectName)
    {
        ControlBase pObj = this.FindObj(objectName, "SelectChildren");
        return pObj != null ? pObj.isDescendantSelect() : false;
    }

    public boolean IsSelectParent(String objectName)
    {
        ControlBase pObj = this.FindObj(objectName, "SelectParent");
        return pObj != null ? pObj.isOnlyWhere() : false;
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

	public static VariableStore m_data = new VariableStore();
	public static boolean painting = false;
	static String m_strSelSavePath = "";
	public MacroScript windowScript;
	public MacroScript extraScript;

	public boolean bCheckRunPage;
	public CObArray ownedObjects = new CObArray();
	public CObArray objectArray = new CObArray();
	public CObArray extraObjectArray = new CObArray();


	/* applies layout commands of the form name=obj obj ..., separated by commas */
	public void Layout(String pTask) {
		String strTmp;
		int nC;
		int nRight;
		int nBottom;

		strTmp = VData.Expand(this, pTask);

		if (StringUtil.isEmptyString(strTmp))
			return;
		int step = app.common.GridView.getStep();

		CStringArray CObArray = new CStringArray();
		MacroScript.splitAssignments(strTmp, CObArray, false);

		// A command needs at least a name, "=" and one object. The inner loop moves i to the
		// closing comma, which the outer increment then steps over.
		for (int i = 0; i < CObArray.getCount() - 2; i++) {
			if (CObArray.getAt(i).equals(",")) continue;

			if (!CObArray.getAt(i + 1).equals("=")) continue;

			String prop = CObArray.getAt(i);
			CObArray arrObj = new CObArray();
			for (i += 2; i < CObArray.getCount(); i++) {
				if (CObArray.getAt(i).equals(","))
					break;

				ControlBase pObj = FindObj(0, CObArray.getAt(i), null, true);
				if (pObj != null) {
					arrObj.appendElement(pObj);
				}
			}

			// Unknown object names are dropped; a command with no objects found is skipped.
			if (arrObj.getCount() < 1)
				continue;

			if (StringUtil.compareIgnoreCase(prop, "horz") == 0) {
				// Negative growth is treated as zero. Each object gets an equal share rounded down
				// to the grid step, and the remainder goes to the last one; for a width growth of
				// 103, three objects and step 8, each grows by 32 and the last by 39.
				nRight = StringUtil.maxInt(deltaSize.posX, 0);
				nBottom = nRight / arrObj.getCount();
				nBottom = nBottom / step;
				nBottom = nBottom * step;
				nC = nRight - nBottom * arrObj.getCount();

				for (int j = 0; j < arrObj.getCount(); j++) {
					ControlBase pObj = (ControlBase) arrObj.get(j);
					Point2 ptSize;

					ptSize = pObj.getSizeValue();
					ptSize.posX = nBottom + pObj.designRect.size().posX;
					if (j == arrObj.getCount() - 1) {
						ptSize.posX += nC;
					}
					app.common.GridView.snapPointToGrid(ptSize);
					Point2 ptSZ = pObj.getSizeValue();
					if (!ptSZ.equalsPosition(ptSize)) {
						pObj.styleFlags &= ~0x10;
						pObj.moveOffset(ptSize);
					}
				}
			} else if (StringUtil.compareIgnoreCase(prop, "vert") == 0) {
				nRight = StringUtil.maxInt(deltaSize.posY, 0);
				nBottom = nRight / arrObj.getCount();
				nBottom = nBottom / step;
				nBottom = nBottom * step;
				nC = nRight - nBottom * arrObj.getCount();

				for (int j = 0; j < arrObj.getCount(); j++) {
					ControlBase pObj = (ControlBase) arrObj.get(j);
					Point2 ptSize;

					ptSize = pObj.getSizeValue();
					ptSize.posY = nBottom + pObj.designRect.size().posY;
					if (j == arrObj.getCount() - 1) {
						ptSize.posY += nC;
					}
					app.common.GridView.snapPointToGrid(ptSize);
					Point2 ptSZ = pObj.getSizeValue();
					if (!ptSZ.equalsPosition(ptSize)) {
						pObj.styleFlags &= ~0x20;
						pObj.moveOffset(ptSize);
						pObj.OnResized();
						// A size the control does not fully take is carried over, so the last
						// object absorbs any shortfall of the earlier ones.
						nC += ptSize.posY - pObj.getSizeValue().posY;
					}
				}
			} else if (StringUtil.compareIgnoreCase(prop, "width") == 0) {
				// The first object is the reference; only the others are changed.
				if (arrObj.getCount() >= 2) {
					nRight = ((ControlBase) arrObj.get(0)).getLayoutWidth();

					for (int j = 1; j < arrObj.getCount(); j++) {
						ControlBase pObj = (ControlBase) arrObj.get(j);
						RectBox rect = pObj.getRectCopy();
						if (rect.width() != nRight) {
							Point2 ptSize = new Point2(nRight, rect.height());
							app.common.GridView.snapPointToGrid(ptSize);
							pObj.moveOffset(ptSize);
						}
					}
				}
			} else if (StringUtil.compareIgnoreCase(prop, "height") == 0) {
				if (arrObj.getCount() >= 2) {
					nRight = ((ControlBase) arrObj.get(0)).getLayoutHeight();

					for (int j = 1; j < arrObj.getCount(); j++) {
						ControlBase pObj = (ControlBase) arrObj.get(j);
						RectBox rect = pObj.getRectCopy();
						if (rect.height() != nRight) {
							Point2 ptSize = new Point2(rect.width(), nRight);
							app.common.GridView.snapPointToGrid(ptSize);
							pObj.moveOffset(ptSize);
						}
					}
				}
			} else if (StringUtil.compareIgnoreCase(prop, "left") == 0) {
				if (arrObj.getCount() >= 2) {
					RectBox rect0 = ((ControlBase) arrObj.get(0)).getRectCopy();
					nRight = rect0.getLeft();

					for (int j = 1; j < arrObj.getCount(); j++) {
						ControlBase pObj = (ControlBase) arrObj.get(j);
						Point2 ptSize = new Point2(nRight - pObj.getRectCopy().getLeft(), 0);
						app.common.GridView.snapPointToGrid(ptSize);
						pObj.moveOffset(ptSize);
						// A moved object loses its link name and has the 0x440 style bits cleared.
						pObj.linkName = "";
						pObj.styleFlags &= ~0x440;
					}
				}
			} else if (StringUtil.compareIgnoreCase(prop, "top") == 0) {
				if (arrObj.getCount() >= 2) {
					RectBox rect0 = ((ControlBase) arrObj.get(0)).getRectCopy();
					nRight = rect0.getTop();

					for (int j = 1; j < arrObj.getCount(); j++) {
						ControlBase pObj = (ControlBase) arrObj.get(j);
						Point2 ptSize = new Point2(0, nRight - pObj.getRectCopy().getTop());
						app.common.GridView.snapPointToGrid(ptSize);
						pObj.moveOffset(ptSize);
						pObj.linkName = "";
						pObj.styleFlags &= ~0x880;
					}
				}
			} else if (StringUtil.compareIgnoreCase(prop, "right") == 0) {
				if (arrObj.getCount() >= 2) {
					RectBox rect0 = ((ControlBase) arrObj.get(0)).getRectCopy();
					nRight = rect0.getRight();

					for (int j = 1; j < arrObj.getCount(); j++) {
						ControlBase pObj = (ControlBase) arrObj.get(j);
						RectBox rect = pObj.getRectCopy();
						if (rect.getRight() != nRight) {
							Point2 ptSize = new Point2(nRight - rect.getLeft(),
									rect.height());
							app.common.GridView.snapPointToGrid(ptSize);
							pObj.moveOffset(ptSize);
						}
					}
				}
			} else if (StringUtil.compareIgnoreCase(prop, "bottom") == 0) {
				if (arrObj.getCount() >= 2) {
					RectBox rect0 = ((ControlBase) arrObj.get(0)).getRectCopy();
					nRight = rect0.getBottom();

					for (int j = 1; j < arrObj.getCount(); j++) {
						ControlBase pObj = (ControlBase) arrObj.get(j);
						RectBox rect = pObj.getRectCopy();
						if (rect.getBottom() != nRight) {
							Point2 ptSize = new Point2(rect.width(), nRight
									- rect.getTop());
							app.common.GridView.snapPointToGrid(ptSize);
							pObj.moveOffset(ptSize);
							pObj.OnResized();
						}
					}
				}
			} else if (StringUtil.compareIgnoreCase(prop, "hgap") == 0) {
				if (arrObj.getCount() >= 2) {
					ControlBase pObj0 = (ControlBase) arrObj.get(0);
					for (int j = 1; j < arrObj.getCount(); j++) {
						ControlBase pObj = (ControlBase) arrObj.get(j);
						RectBox rect0Tmp = pObj0.getRectCopy();
						// Each object keeps its design-time gap to the object before it. The
						// reference then moves to the object just placed, so offsets chain along
						// the list.
						nRight = rect0Tmp.getRight() + pObj.designRect.getLeft() - pObj0.designRect.getRight();
						Point2 ptSize = new Point2(nRight - pObj.getRectCopy().getLeft(), 0);
						app.common.GridView.snapPointToGrid(ptSize);
						pObj.moveOffset(ptSize);
						pObj.linkName = "";
						pObj.styleFlags &= ~0x440;
						pObj0 = pObj;
					}
				}
			} else if (StringUtil.compareIgnoreCase(prop, "vgap") == 0) {
				if (arrObj.getCount() >= 2) {
					ControlBase pObj0 = (ControlBase) arrObj.get(0);
					for (int j = 1; j < arrObj.getCount(); j++) {
						ControlBase pObj = (ControlBase) arrObj.get(j);
						RectBox rect0Tmp = pObj0.getRectCopy();
						nRight = rect0Tmp.getBottom() + pObj.designRect.getTop() - pObj0.designRect.getBottom();
						Point2 ptSize = new Point2(0, nRight - pObj.getRectCopy().getTop());
						app.common.GridView.snapPointToGrid(ptSize);
						pObj.moveOffset(ptSize);
						pObj.linkName = "";
						pObj.styleFlags &= ~0x880;
						pObj0 = pObj;
					}
				}
			}
		}

		return;
	}



	public void LayoutGap() {

		ControlBase pObj;
		CObArray PtrArray = new CObArray();
		CStringArray StringArray = new CStringArray();
		int nSize;

		if (destroyed)
			return;
		
		// A page that throws is logged and skipped, so the other pages are still collected.
		for (int i = 0; i < GetMaxPage(); i++) {
			try {
				/* collect linked objects and their names */
				ItemList PageArray = GetPageList();
				PageGroup pPage = PageArray.getItem(i);
				CObjList pList = pPage.getChildren();
				for (int j = 0; j < pList.getCount(); j++) {
					pObj = (ControlBase) pList.getAt(j);
					if (pObj != null) {
						String linkNameTmp = pObj.getLinkName();
						if (!StringUtil.isEmptyString(linkNameTmp)) {
							PtrArray.appendElement(pObj);
							String strTmp = pObj.getQueryText();
							if (!StringUtil.isEmptyString(strTmp)) {
								if (TextHelper.indexOf(StringArray, strTmp) < 0) {
									StringArray.appendElement(strTmp);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				D.err(e);
			}
		}

		// Each pass syncs every object whose link name is no longer the query text of a pending
		// object, then removes its own query text, so objects depending on it become ready in a
		// later pass; passes repeat until one removes nothing.
		do {
			nSize = PtrArray.getCount();
			if (nSize < 1)
				break;	/* nothing to do */
			for (int i = 0; i < PtrArray.getCount(); i++) {
				pObj = (ControlBase) PtrArray.get(i);
				String strTmp = pObj.getLinkName();
				if (TextHelper.indexOf(StringArray, strTmp) < 0) {
					pObj.syncAnchor();
					PtrArray.removeAt(i);

					strTmp = pObj.getQueryText();
					if (!StringUtil.isEmptyString(strTmp)) {
						int nPos = TextHelper.indexOf(StringArray, strTmp);
						if (nPos >= 0) {
							StringArray.removeAt(nPos);
						}
					}
				}
			}
		} while (PtrArray.getCount() != nSize);

		// Objects left here wait on each other's query texts, so they are synced in list order.
		for (int i = 0; i < PtrArray.getCount(); i++) {
			((ControlBase) PtrArray.get(i)).syncAnchor();
		}

		// The anchored flag is cleared on every object of every page after the sync.
		for (int i = 0; i < GetMaxPage(); i++) {
			CObjList pList = GetPageList().getItem(i).getChildren();

			for (int j = 0; j < pList.getCount(); j++) {
				pObj = (ControlBase) pList.getAt(j);
				if (pObj != null) {
					pObj.setAnchored(false);
				}
			}
		}

		ShowCaret();

		return;
	}

	
	public NamedList LoadExtend(String path) {
		String temp;
		NamedList pInfo;
		ItemList pPageList;
		ObjectDef docInfo;

		temp = CIO.GetFullPath(path);
		TextUtils2.replaceLiteral(temp, "/", "\\");

		// Results are cached by full path, so a file already read is never read again.
		pInfo = extendInfo.findEntry(temp);
		if (pInfo != null) {
			return pInfo;
		}

		BinaryReader ar = new BinaryReader(temp);
		if (ar.length() < 1) {
			return null;
		}

		try {

			if (!CIO.SerializeID(ar)) {
				return null;
			}

			docInfo = new ObjectDef(this);
			docInfo.readFrom(ar);

			// The optional first page list is read only to advance the stream; the second list is
			// the one kept.
			if (docInfo.visible) {
				pPageList = new ItemList(this);

				pPageList.read(ar);
			}

			pPageList = new ItemList(this);

			pPageList.read(ar);

			if (docInfo.hasInt) {
				MacroScript.loadCache(this, ar);
			}

			ClearMap();

			// Only the children of the first page are registered; when nothing is registered or
			// reading throws, the result is null.
			if (pPageList.getCount() > 0) {
				PageGroup pPage = pPageList.getItem(0);
				if (pPage != null) {
					pInfo = extendInfo.addEntry(temp, pPage.children);
				}
			}
		} catch (Exception e) {
			D.err(e);
		}

		return pInfo;
	}



	/*
	 * Loads the pages of another document into this window and runs them;
	 * a document loaded before only has its page run again.
	 */
	public boolean LoadFile(String src, String linkName) {

		// Stops a nested load from starting while a document is being read or imported.
		if (loading || importing)
			return false;

		ControlBase pObj;
		PageGroup pPage;
		int nPage;
		ObjectDef docInfo;
		RectBox rect = new RectBox(0, 0, 0, 0);

		// already loaded: run its page

		for (int i = 0; i < loadedFileNames.getCount(); i++) {
			if (StringUtil.compareIgnoreCase(loadedFileNames.getAt(i), src) == 0) {
				// wordList stores the page number at the same index as its file name in
				// loadedFileNames.
				nPage = wordList.getIntAt(i);
				return RunPage(nPage, true);
			}
		}

		pObj = FindObj(0, linkName, null, true);
		if (pObj != null)
			rect = pObj.designRect;

		String strMap = File.separator.substring(0, 1);
		char ch = strMap.charAt(0);
		String strTmp = TextUtils2.replaceChar(src, "/", ch);

		if (CIO.IsReport(strTmp)) {
			return false;
		}

		strTmp = CIO.GetFullPath(strTmp);

		if (CIO.FileExist(strTmp) == 0) {
			return false;
		}

		// The page number is taken before reading, as the index the imported page will get.
		if (IsOnePage() != 0) {
			nPage = GetMaxRunPage();
		} else {
			nPage = GetMaxPage();
		}
		docInfo = new ObjectDef(this);

		boolean bRead = ReadDoc(strTmp, docInfo);

		// On a server the file is removed after reading, whether or not the read succeeded.
		if (CProfile.IsServer()) {
			CIO.Remove(strTmp);
		}

		if (!bRead) {
			return false;
		}

		if (IsOnePage() != 0) {
			if (GetMaxPage() < 2)
				return false;
			pPage = GetPageList().getItem(1);
		} else {
			if (GetMaxPage() <= nPage)
				return false;
			pPage = GetPageList().getItem(nPage);
		}

		if (pPage == null)
			return false;

		CObjList pList = pPage.getChildren();
		if (pList == null)
			return false;

		// Moves the imported objects so the top-left of their bounds meets the top-left of the
		// named object's design rectangle; with the object at (40, 60) and the bounds at (10, 20),
		// all move by (30, 40).
		if (pObj != null) {
			RectBox compareRect = pList.getFilteredBounds(true);
			
			Point2 center = new Point2();
			center.posX = rect.getLeft() - compareRect.getLeft();
			center.posY = rect.getTop() - compareRect.getTop();

			pList.moveBy(center);
		}

		importing = true;

		// In one-page mode the imported page is always index 1.
		if (IsOnePage() != 0) {
			OnRunPage(1, true);
			SetOnePage((nPage - 1));
		} else {
			SetObjectPageNo();
		}

		loadedFileNames.appendElement(src);
		wordList.appendLong(nPage);

		strMap = File.separator.substring(0, 1);
		ch = strMap.charAt(0);
		int nPos = StringUtil.lastIndexOfChar(strTmp, ch);
		if (nPos >= 0) {
			String strFile = StringUtil.substringFrom(strTmp, nPos + 1);
			// The script is loaded under a label built from the file name, such as "(File:a.dat)".
			strTmp = String.format("(File:%s)", strFile);
		} else {
			strTmp = "(File)";
		}

		MacroScript pScript = MacroScript
				.loadScriptNamed(this, docInfo.alias, strTmp);
		if (pScript != null) {
			pScript.notifyLoad(this, 1);
		}

		if (!RunPage(nPage, true)) {
			importing = false;
			return false;
		}

		if (!RunPage(nPage, true))
			return false;

		if (pScript != null) {
			pScript.notifyLoad(this, 39);
		}

		importing = false;
		return true;
	}


	public boolean LoadInterface() {

		CProfile.InitWorkPath();
		VariableStore pData = GetData();
		// The static m_data shared by all windows is copied into this window's data.
		pData.copyVars(m_data);

		return true;
	}


	public boolean LoadMaster() {

		childPageLoader.clearAll();

		if (StringUtil.isEmptyString(docInfo.source))
			return false;

		{
			char separator = ';';
			// Entries are split on ';' when one is present, otherwise on ','.
			if (StringUtil.indexOfChar(docInfo.source, ';') < 0) {
				separator = ',';
			}

			CStringArray stringarray = new CStringArray();
			TextHelper.split(docInfo.source, stringarray, separator);
			if (stringarray.getCount() < 1)
				return false;

			PageGroup pCanvas;
			PageGroup pPage;
			ObjectDef docTmp;
			boolean bInit = false;
			String strFile;
			boolean isReloadable = ReloadRegistry.isReloadEnabled();

			// An exception ends the loop, but the files read so far stay loaded and the method
			// still returns true.
			try {
				for (int i = 0; i < stringarray.getCount(); i++) {
					strFile = CIO.GetFullPath(stringarray.getAt(i));

					if (!isReloadable)
						ReloadRegistry.lookup(strFile);

					FileInfo2 ftmp = new FileInfo2();
					if (!ActionContext.isLoadable(strFile, ftmp))
						continue;

					BinaryReader br = new BinaryReader(strFile);

					if (br.dataLength() < 1)
						continue;

					if (!CIO.SerializeID(br))
						continue;

					docTmp = new ObjectDef(this);
					docTmp.readFrom(br);

					if (docTmp.visible) {
						ItemList tmpPageList = new ItemList(this);

						tmpPageList.read(br);

						pCanvas = tmpPageList.getItem(0);
						if (!bInit && pCanvas != null) {
							CObjList pList = pCanvas.getChildren();
							pList.removeObjects(false);
						}
					}

					ItemList tmpPageList = new ItemList(this);
					tmpPageList.read(br);
					if (docTmp.hasInt) {
						MacroScript.loadCache(this, br);
					}

					/* a single page without objects is dropped */
					if (tmpPageList.getCount() == 1) {
						pPage = tmpPageList.getItem(0);
						if (pPage == null
								|| pPage.getChildren().getCount() < 1)
							tmpPageList.clearAll();
					}

					if (!isReloadable)
					{
						if (MyBuilderCoreView.loadMaster)
							ReloadRegistry.onEdit(this, strFile, docTmp,
									tmpPageList);
					}

					// Each file's pages are appended to the child page list, which is emptied at
					// the start.
					childPageLoader.copyFrom(tmpPageList, true, true);
					ClearMap();

					if (CProfile.IsServer()) {
						CIO.Remove(strFile);
					}

					// The document info of the first file read becomes the backup state.
					if (!bInit)
						docStateBackup = docTmp;
				
					bInit = true;

				}
			} catch (Exception e) {
				D.err(e);
			}
			ClearMap();

		}
		
		docStateBackup.setEditWindow(this);

		collectPageViews();

		return true;
	}

	public boolean Log(String strText, int nType) {
		return true;
	}

	
	public VData MakeFunc(String strText, VArray pArgsA) {
		StringBuffer strLink = new StringBuffer();
		StringBuffer strMethod = new StringBuffer();
		// Text before the qualifier names an object; with none, the function is called on the
		// window script.
		TextUtils2.splitQualifierWith(strText, strLink, strMethod, true);

		if (StringUtil.isEmptyBuffer(strMethod)) {
			return VData.Empty();
		}

		String strTmp = MacroScript.loadDefaultScript(this, strLink
				.toString());
		StringBuffer name = new StringBuffer(strTmp);
		strTmp = MacroScript.expandName(this, strMethod.toString(), false);
		StringBuffer method = new StringBuffer(strTmp);

		if (StringUtil.isEmptyBuffer(method)) {
			return VData.Empty();
		}

		VData vdOut;
		ControlBase pObj;
		MacroScript pScript;

		if (StringUtil.isEmptyBuffer(name)) {
			pScript = windowScript;
			if (pScript == null) {
				return VData.Empty();
			}

			vdOut = pScript.callFunctionIn(this,
					method.toString(), pArgsA);
		} else {

			pObj = FindObj(name.toString());
			if (pObj == null) {
				return VData.Empty();
			}

			pScript = pObj.getEventScript();
			if (pScript == null) {
				return VData.Empty();
			}
			vdOut = pScript.callFunctionOn(pObj, method.toString(),
					pArgsA);
		}

		return vdOut;
	}

	
	public String MakeVariable(String strText) {
		if (strText == null)
			return "";

		if (StringUtil.isEmptyString(strText))
			return "";

		// Names are returned unchanged until something has been loaded.
		if (loadCount < 1)
			return strText;

		StringBuffer strTag = new StringBuffer();
		StringBuffer strChild = new StringBuffer();

		TextUtils2.splitQualifier(strText, strTag, strChild);

		if (StringUtil.isEmptyBuffer(strTag)) {
			return strText;
		}

		// When the tag names an object, its string value replaces the tag; "a.b" with a naming an
		// object whose string is "x" becomes "x.b".
		VData vdTmp = GetItemData(strTag);
		if (vdTmp.IsObject()) {
			strTag = new StringBuffer(vdTmp.getM_str());
		}

		if (!StringUtil.isEmptyBuffer(strChild)) {
			strTag.append('.');
			strTag.append(strChild);
		}

		return strTag.toString();
	}

	
	public VData MergeXml(CStringArray stringarray, String strLink) {

		if (StringUtil.isEmptyString(strLink)) {
			strLink = "mdata";
		}

		String strOut = "";
		String strXml;

		for (int i = 0; i < stringarray.getCount(); i++) {
			strXml = GetItemData((stringarray.getAt(i)))
					.getM_str();

			if (!StringUtil.isEmptyString(strXml)) {
				if (StringUtil.isEmptyString(strOut)) {
					// The first document is kept whole, with the opening element inserted after
					// its first '>'; documents whose first '>' is missing or at position 0 are
					// skipped.
					int nPos = StringUtil.indexOfChar(strXml, '>');
					if (nPos >= 1) {
						strOut = String.format("\r\n<%s>", strLink);
						strOut = StringUtil.insertString(strXml,
								(nPos + 1), strOut);
					}
				} else {
					// Later documents lose their leading part up to the first '>', so only one
					// header appears.
					int nPos = StringUtil.indexOfChar(strXml, '>');
					if (nPos >= 1) {
						strOut += StringUtil
								.removeRange((strXml), 0, (nPos + 2));
					}
				}
			}
		}

		// The closing element is added only when some document was merged; otherwise the result is
		// an empty string.
		if (!StringUtil.isEmptyString(strOut)) {
			strOut += String.format("</%s>\r\n", strLink);
		}

		return new VData(strOut);
	}


	public int OnCreate(RectBox lpCS) {

		RunTable.enter();
		// The newest created window becomes the static active one. RunTable.enter here is matched
		// by RunTable.releaseRef in OnDestroy.
		activeEditWnd = this;

		return 0; 
	}

	
	public void OnDelete(boolean showMsg) {

		// Modes 4 and 9 delete the current object; mode 5 deletes only from a tree of view type
		// 78.
		if (GetMode() == 4 || GetMode() == 9) {
			ControlBase pObj = GetCurObj();
			if (pObj == null)
				return;
			pObj.deleteCurrent();
		} else if (GetMode() == 5) {
			// call tree delete method
			TreeView pTree = (TreeView) GetCurObj();
			if (pTree != null && pTree.getTypeCode() == 78) {
				pTree.deleteCurrent();
			}
		}

	}

	
	public void OnDestroy() {

		KillTimer(109);

		// Set before teardown, so LayoutGap returns at once from here on.
		destroyed = true;

		RemoveAll();

		// Timer 201 is killed only when a page index was set.
		if (pageIndex > 0) {
			pageIndex = 0;
			KillTimer(201);
		}

		resetWindowState();

		ownedObjects.reset();

		ReloadRegistry.isReloadEnabled();

		TextDb.closeForWindow(this);

        Rule.releaseFor(this);

		RunTable.releaseRef();
	}
    public boolean modified;
    
    DataSink layoutInfo;
    
    /**
     * Paints the background, either as a gradient in bands or as one solid colour, then draws the
     * page into rcC.
     */
    public void OnDrawMemDC(final CanvasDrawer canvas, final int ox, final int oy, final int nScale) {
        // Load the gradient colors and mode from the profile once
        if (CEditWnd.gradationMode == -1) {
            int i = 0;
            // Reads Color1, Color2, ... until GetColor returns -1, so the keys must be numbered
            // without gaps. A gap ends the list.
            while (true) {
                ++i;
                final int color = (int)CProfile.GetColor(String.format("Color%d", i), "Edit");
                if (color == -1) {
                    break;
                }
                CEditWnd.gradientColors.appendLong((long)color);
            }
            CEditWnd.gradationMode = CProfile.GetInt("Edit", "GradationMode");
            // A nonzero profile value maps to 2 and zero maps to 3. Mode 3 stacks the bands top to
            // bottom; any other mode places them left to right.
            CEditWnd.gradationMode = ((CEditWnd.gradationMode != 0) ? 2 : 3);
        }
        if (!this.IsRunHelp()) {
            this.SetColorID(0);
        }
        this.RealizePalette();
        app.common.GridView.initScale(canvas, 0, 0, nScale);
        final RectBox rc = new RectBox();
        final RectBox rcC = new RectBox(0, 0, MyBuilderCoreView.dipToPx(this.getWidth()), MyBuilderCoreView.dipToPx(this.getHeight()));
        this.GetClientRect(rc);
        canvas.getPoint(ox, oy);
        canvas.setBounds(rc);
        canvas.setBounds(rcC);
        // A gradient needs at least two colours. N colours give N-1 bands.
        if (CEditWnd.gradientColors.getCount() > 1) {
            // Band size uses integer division. For example, a width of 301 with 4 colours gives 3
            // bands of 100, and the last pixel is not covered by a band.
            final int bandWidth = rc.width() / (CEditWnd.gradientColors.getCount() - 1);
            final int bandHeight = rc.height() / (CEditWnd.gradientColors.getCount() - 1);
            // Collapses the rect to zero size on the step axis. Each pass then starts its band
            // where the previous one ended.
            if (CEditWnd.gradationMode == 3) {
                rc.setBottom(rc.getTop());
            }
            else {
                rc.setRight(rc.getLeft());
            }
            for (int i = 1; i < CEditWnd.gradientColors.getCount(); ++i) {
                if (CEditWnd.gradationMode == 3) {
                    rc.setTop(rc.getBottom());
                    rc.growBottom(bandHeight);
                }
                else {
                    rc.setLeft(rc.getRight());
                    rc.growRight(bandWidth);
                }
                // Band i blends colour i-1 into colour i.
                StrokeStyle.drawStrokeSegments(canvas, rc, CEditWnd.gradationMode, 0, CEditWnd.gradientColors.getLong(i - 1), CEditWnd.gradientColors.getLong(i), 30, null, 0);
            }
        }
        else {
            // With zero or one colour, the first colour or else the window's back colour fills the
            // rect. The same value also becomes the content view's background.
            final long lWidth = (CEditWnd.gradientColors.getCount() > 0) ? CEditWnd.gradientColors.getIntAt(0) : ColorTable.resolveColor(this.GetBackColor());
            canvas.fillRectWithState(rc, (CEditWnd.gradientColors.getCount() > 0) ? CEditWnd.gradientColors.getIntAt(0) : ColorTable.resolveColor(this.GetBackColor()));
            this.topLayout.setBackgroundColor(com.calralix.core.jcore.util.ColorUtil.cachedHexToColor(lWidth));
        }
        this.DrawPage(canvas, rcC);
    }
    
    /**
     * Always reports the background as handled, because OnDrawMemDC fills it.
     */
    public boolean OnEraseBkgnd(final CanvasDrawer canvas) {
        return true;
    }
    
    /**
     * Runs the document. Edit mode 16 is the mode set further down, so a second call while running
     * returns without reloading.
     */
    public boolean OnFileRun(final int nActivate, final int nMode) {
        this.initDefaults();
        this.fromMenu = (nActivate == 256);
        if (this.GetEditMode() == 16) {
            return true;
        }
        this.GoPageNo(0);
        this.Invalidate();
        // Counted again at 189 after the interface loads. That second count is what objects are
        // truncated back to when runPage > 0.
        this.objCount = this.GetObjList().getCount();
        MacroScript.clearTables();
        AppSession.clearLastData();
        Rule.register(null, "sysEnv");
        this.pageList.resetAll();
        this.eventHandler = MacroScript.loadScript(this, this.docInfo.alias);
        if (CProfile.GetControlInt("RunMasterScript") != 0) {
            this.secondaryHandler = MacroScript.loadScriptNamed(this, this.docStateBackup.alias, "(Master)");
        }
        if (CProfile.GetControlInt("ResetList") != 0) {
            // Clearing drops the sysEnv registration made above, so it is registered again.
            Rule.clearEntries();
            Rule.register(null, "sysEnv");
        }
        this.SetEditMode(16);
        if (nMode != 16) {
            this.startedFromOtherMode = true;
        }
        this.SetGlobal();
        if (this.IsInterface()) {
            this.LoadInterface();
        }
        if (!this.IsRunHelp()) {
            this.SetPaint(false);
        }
        // Held until setup ends. While it is held, OnResizeWindow returns early, so resizes fired
        // during layout are ignored.
        this.SetLockResize();
        this.SetupVisiblePage();
        if (this.HasEvent(100)) {
            this.modified = true;
        }
        this.objCount = this.GetObjList().getCount();
        this.onePageMode = 0;
        // weight is taken as a 1-based page number and onePageMode as 0-based. For example, weight
        // 3 gives 2, and 0 or less keeps 0. A _RUNONEPAGE_ item set by event 1 overrides this.
        final int nPageNo = this.docInfo.weight;
        if (nPageNo > 0) {
            this.onePageMode = nPageNo - 1;
        }
        this.RunEvent(1);
        if (this.IsItem("_RUNONEPAGE_")) {
            this.onePageMode = this.GetItemData("_RUNONEPAGE_").getM_int();
        }
        // Removed even when absent, so the value never carries over to the next run.
        this.RemoveItem("_RUNONEPAGE_");
        if (this.IsOnePage() != 0) {
            if (this.runPage > 0) {
                this.GetObjList().truncate(this.objCount);
            }
            this.SetOnePage();
        }
        else {
            this.SetObjectPageNo();
        }
        this.OnRunPage(0, false);
        this.SetPanelArray();
        this.SetRunObj();
        coreView.ResizeHeight();
        this.TopScrollRequestLayout();
        PageEvents.dispatchAndClear(this, this.childList);
        this.OnZoom();
        this.RunEvent(39);
        this.Activate();
        this.SetLockResize(false);
        if (this.eventHandler != null && this.IsInterface()) {
            this.eventHandler.runEventBlock(this, 67);
        }
        else if (this.IsRunHelp() && !this.OnRunHelp()) {
            return true;
        }
        if (nMode == 2) {
            this.GetCurObj().setMode(2);
        }
        // After setup, auto-refresh pivot panels of type 52 refresh once.
        for (int i = 0; i < this.GetObjList().getCount(); ++i) {
            if (this.GetObjList().getAt(i) instanceof PivotView) {
                final PivotView panel = (PivotView)this.GetObjList().getAt(i);
                if (panel != null && panel.getTypeCode() == 52 && panel.isAutoRefresh()) {
                    panel.checkCommand((String)null, 2);
                }
            }
        }
        this.OnUpdateCommandButton();
        this.ResizeWindow();
        // Unlocks OnPaint, which draws only while paintLockCount is 0.
        this.paintLockCount = 0;
        this.SetPaintAllFlag();
        this.Invalidate();
        // Gates the pendingItems queue in OnTimer. Nothing here sets it back to false.
        CEditWnd.fileRunDone = true;
        this.SetTimer(109, 500);
        AcsbSelector.AddFakeView(this.activity, this.pageObjects, true);
        return true;
    }
    
    /**
     * s names an object, optionally with a cell or node. DivideItem splits it into item and
     * cellItem. Returns false on empty input, a failed split or an unknown object.
     */
    public boolean OnFocus(final String itemPath) {
        if (itemPath == null || StringUtil.isEmptyString(itemPath)) {
            return false;
        }
        final StringBuffer item = new StringBuffer();
        final StringBuffer cellItem = new StringBuffer();
        if (!this.DivideItem(itemPath, item, cellItem)) {
            return false;
        }
        final ControlBase panel = this.FindObj(item.toString(), "SetFocus");
        if (panel == null) {
            return false;
        }
        final ControlBase curObj = this.GetCurObj();
        if (panel.equals(curObj)) {
            if (this.GetMode() == 4 && curObj.getTypeCode() == 75) {
                ((GridView)curObj).resetFocus();
            }
            if (StringUtil.isEmptyBuffer(cellItem)) {
                return true;
            }
            // If the requested cell is already the grid's last cell (compared case-insensitively),
            // it enters mode 2 on it instead of moving focus.
            if (curObj.getTypeCode() == 75) {
                final GridView view = (GridView)curObj;
                final Cell cyCell = view.getLastCell();
                if (cyCell != null && StringUtil.compareIgnoreCase(cyCell.getValue().getM_str(), cellItem.toString()) == 0) {
                    this.SetMode(2);
                    cyCell.clearCache();
                    return true;
                }
                return view.focusCell(cellItem.toString());
            }
            else {
                if (curObj.getTypeCode() == 78) {
                    return ((TreeView)curObj).selectNodeByName(cellItem.toString());
                }
                return false;
            }
        }
        else {
            // Ends editing on the old grid before focus leaves it.
            if (curObj != null && curObj.getTypeCode() == 75 && this.GetMode() == 2) {
                ((GridView)curObj).stopEditing();
            }
            this.SetCurObj(panel);
            if (panel.getTypeCode() == 78) {
                final TreeView treeView = (TreeView)panel;
                if (!StringUtil.isEmptyBuffer(cellItem)) {
                    treeView.selectNodeByName(cellItem.toString());
                }
                else {
                    treeView.updateCurrent();
                }
                this.SetMode(5);
            }
            else if (panel.getTypeCode() == 75) {
                final GridView gridObj = (GridView)panel;
                // A design-mode grid is put through the same row-select and finish-edit sequence
                // OnRunHelp uses.
                if (gridObj.isDesignMode()) {
                    this.SetMode(0);
                    gridObj.repaintAll();
                    gridObj.setState(1);
                    gridObj.selectRow(gridObj.getSelectedRowPos(), false);
                    gridObj.finishEdit(false, true);
                }
                else {
                    gridObj.setMode(1);
                }
                if (!StringUtil.isEmptyBuffer(cellItem) && !gridObj.focusCell(cellItem.toString())) {
                    return false;
                }
            }
            return true;
        }
    }
    
    private MotionEvent lastTapUp;
    private long lastTapUpTime;

    /**
     * A tap on the window: a press and a release at the touch point, handled by the window's
     * input handler, then a click on the control under it (a tree's row select and open/close).
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // EditWindow.onTouchEvent calls this at release and its gesture detector calls it again: one tap a release.
        if (event == lastTapUp && event.getEventTime() == lastTapUpTime)
            return true;
        lastTapUp = event;
        lastTapUpTime = event.getEventTime();
        // The touch comes in screen pixels; the controls lie in form units.
        app.common.Point2 point = new app.common.Point2(MyBuilderCoreView.dipToPx(event.getX()), MyBuilderCoreView.dipToPx(event.getY()));
        editorState.handlePress(0, point);
        editorState.handleRelease(0, point);
        ControlBase clicked = editorState.getObjList().findObjectAt(point);
        if (clicked != null)
            clicked.onClick(point);
        return true;
    }

    /**
     * A long press counts as a double click at the touch point.
     */
    @Override
    public void longPressed(MotionEvent event) {
        editorState.handleDoubleClick(0, new app.common.Point2(MyBuilderCoreView.dipToPx(event.getX()), MyBuilderCoreView.dipToPx(event.getY())));
    }

    /**
     * The finger moved to (x, y); (-1, -1) ends the gesture.
     */
    @Override
    public boolean onMove(int x, int y) {
        if (x == -1 && y == -1) {
            editorState.dragging = false;
            return true;
        }
        editorState.handleDrag(0, new app.common.Point2(MyBuilderCoreView.dipToPx(x), MyBuilderCoreView.dipToPx(y)));
        return true;
    }

    @Override
    public void OnGesture(final String gesture) {
        this.AddItemData("_GESTURE_", gesture);
        this.RunEvent(134);
    }
    
    public int OnGetDlgCode() {
        return 135;
    }
    
    public void OnInetError() {
        if (this.destroyed) {
            return;
        }
        if (!this.IsRunning()) {
            return;
        }
        this.RunEvent(106);
    }
    
    public void OnInsert() {
        if (this.IsRunning() && this.GetCurObj() != null) {
            this.GetCurObj().showChild();
        }
    }
    
    /**
     * Ignored while the UI is locked. Modes 2 and 4 send keys to GetCurText(), mode 5 to
     * GetCurObj(), and other modes drop them.
     */
    @Override
    public void OnKeyDown(final int key, final int ch, final int nMod) {
        if (this.IsLockUI()) {
            return;
        }
        if (this.GetCurObj() != null) {
            this.GetCurObj().onDestroy();
        }
        this.Notify(0);
        if (this.GetMode() == 2) {
            final ControlBase target = this.GetCurText();
            if (target == null) {
                return;
            }
            switch (key) {
                case 37:
                case 38:
                case 39:
                case 40:
                case 35:
                case 36: {
                    // The caret is hidden while the key moves it, then shown and the font
                    // refreshed at the new spot.
                    this.HideCaret();
                    target.handleKey(key);
                    this.ShowCaret();
                    this.SetCurFont();
                    break;
                }
                default: {
                    // In mode 2, other keys reach only type 75 targets.
                    if (target.getTypeCode() == 75) {
                        target.handleKey(key);
                        this.ShowCaret();
                        this.SetCurFont();
                        break;
                    }
                    break;
                }
            }
        }
        else {
            if (this.GetMode() == 4) {
                final ControlBase target = this.GetCurText();
                if (target == null) {
                    return;
                }
                // Modes 4 and 5 forward the same fixed key set and ignore the rest.
                switch (key) {
                    case 116:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 112:
                    case 113:
                    case 114: {
                        target.handleKey(key);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            else if (this.GetMode() == 5) {
                final ControlBase target = this.GetCurObj();
                if (target == null) {
                    return;
                }
                switch (key) {
                    case 116:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 112:
                    case 113:
                    case 114: {
                        target.handleKey(key);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    public void OnKeyUp(final int key, final int ch, final int nMod) {
        if (!this.IsRunning()) {
            return;
        }
        final GridView view = this.GetCurObj() instanceof GridView ? (GridView)this.GetCurObj() : null;
        if (view != null && view.getTypeCode() == 75) {
            view.setRowSpan(key);
        }
    }
    
    public void OnModify() {
        if (!this.IsRunning()) {
            return;
        }
        final ControlBase panel = this.GetCurObj();
        if (panel != null) {
            panel.setModified(false);
        }
    }
    
    @Override
    public void OnMove(final int x, final int y) {
        super.OnMove(x, y);
    }
    
    /**
     * Queues a window message: a key-down (256) reaches OnKeyDown, any other message
     * OnNotifyMessage, once the current event has been handled.
     */
    public void PostMessage(final int msg, final int wParam) {
        post(new Runnable() {
            @Override
            public void run() {
                if (msg == 256)
                    OnKeyDown(wParam, 0, 0);
                else
                    OnNotifyMessage(msg, wParam);
            }
        });
    }

    @Override
    public long OnNotifyMessage(final int nId, final long lParam) {
        if (this.destroyed) {
            return 0L;
        }
        if (nId == 5649 && this.IsRunning()) {
            this.RunEvent(95);
        }
        else if (nId == 5641) {
            this.RunEvent(6);
        }
        else if (nId == 5642) {
            this.OnInetError();
        }
        return 0L;
    }
    
    /**
     * Paints only when unlocked and the page state is set. The static painting flag makes a nested
     * call return without drawing.
     */
    public void OnPaint() {
        if (this.layoutInfo == null) {
            this.layoutInfo = new DataSink(CEditWnd.currentDrawCanvas);
        }
        if (this.paintLockCount == 0 && this.pageObjects != null && this.currentPage != null && this.pageList != null) {
            final RectBox rc = new RectBox();
            this.layoutInfo.getClipBounds(rc);
            if (CEditWnd.painting) {
                return;
            }
            CEditWnd.painting = true;
            final int nPixels = this.GetViewportExt();
            this.GetClientRect(rc);
            this.memCanvas = new SizedBase(this.layoutInfo, rc.width(), rc.height());
            this.OnDrawMemDC(this.memCanvas, 0, 0, nPixels);
            this.memCanvas.flush();
            CEditWnd.painting = false;
        }
    }
    
    public void OnRemovePanelView() {
        for (int l = 0; l < this.pageObjects.size(); ++l) {
            final ControlBase obj = (ControlBase)this.pageObjects.elementAt(l);
            if (obj.getTypeCode() == 81 || obj.getTypeCode() == 57 || obj.getTypeCode() == 78) {
                obj.OnRemoveView();
            }
        }
    }
    
    /**
     * When pageOnly is true, objects with pageIndex 0 keep their views.
     */
    public void OnRemoveView(final boolean pageOnly) {
        for (int l = 0; l < this.pageObjects.size(); ++l) {
            final ControlBase obj = (ControlBase)this.pageObjects.elementAt(l);
            if (!pageOnly || obj.pageIndex != 0) {
                obj.OnRemoveView();
            }
        }
    }
    
    /**
     * Walks the children of every page, not only pageObjects.
     */
    public void OnResetPanelSize() {
        for (int i = 0; i < this.pageList.getCount(); ++i) {
            final CObjList pObjects = this.pageList.getItem(i).getChildren();
            for (int j = 0; j < pObjects.size(); ++j) {
                final ControlBase obj = (ControlBase)pObjects.elementAt(j);
                if (obj.getTypeCode() == 81) {
                    ((FileView)obj).arrangeViews(new Point2(), new Point2());
                }
            }
        }
    }
    
    public void OnResizeView(final boolean bEdit) {
        for (int l = 0; l < this.pageObjects.size(); ++l) {
            ((ControlBase)this.pageObjects.elementAt(l)).onResize(bEdit);
        }
    }
    
    /**
     * The lock makes any resize triggered by OnZoom return early instead of recursing.
     */
    public long OnResizeWindow(final int id, final long lParam) {
        if (this.destroyed) {
            return 0L;
        }
        if (this.IsLockResize() != 0) {
            return 0L;
        }
        this.SetLockResize();
        this.OnZoom();
        this.SetLockResize(false);
        this.ResizePage();
        final Point2 csz = this.GetPaper().bounds;
        csz.posX = app.common.GridView.toLogicalPixels(csz.posX);
        csz.posY = app.common.GridView.toLogicalPixels(csz.posY);
        final RectBox clientRect = new RectBox();
        final RectBox windowRect = new RectBox();
        this.GetWindowRect(windowRect);
        this.GetClientRect(clientRect);
        // The window size is the paper size in logical pixels plus the frame, meaning window size
        // minus client size. For example, paper 800 wide, window 820 and client 800 gives right =
        // left + 820.
        windowRect.setRight(windowRect.getLeft() + csz.posX + windowRect.width() - clientRect.width());
        windowRect.setBottom(windowRect.getTop() + csz.posY + windowRect.height() - clientRect.height());
        this.MoveWindow(windowRect);
        return 0L;
    }
    
    public void OnRunActivityResult(final int requestCode, final int resultCode, final Intent data) {
        for (int l = 0; l < this.pageObjects.size(); ++l) {
            final Object o = this.pageObjects.elementAt(l);
            if (((ControlBase)o).getTypeCode() == 49) {
                ((WebViewPanel)o).onActivityResult(requestCode, resultCode, data);
            }
            else if (((ControlBase)o).getTypeCode() == 61) {
                ((ControlBase)o).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    public boolean OnRunHelp() {
        // A script block 67 replaces the built-in help handling.
        if (this.eventHandler != null && this.eventHandler.hasBlock(67)) {
            this.eventHandler.runEventBlock(this, 67);
            return true;
        }
        final String strText = this.GetItemData("_HELPTEXT_").getM_str();
        this.GetItemData("_HELPUI_").getM_str();
        final String strKey = this.GetItemData("_HELPKEY_").getM_str();
        final int nMode = this.GetItemData("_HELPMODE_").getM_int();
        boolean bFind = CProfile.FindCode();
        // In help mode 1, these keys turn off the text search.
        if (bFind && CProfile.HelpMode() == 1 && (StringUtil.compareIgnoreCase(strKey, "CLICK") == 0 || StringUtil.compareIgnoreCase(strKey, "SPACE") == 0 || StringUtil.compareIgnoreCase(strKey, "F1") == 0 || StringUtil.compareIgnoreCase(strKey, "F2") == 0)) {
            bFind = false;
        }
        // Search mode uses only the first design-mode grid. A failed findNext restores the run
        // object and returns true.
        if (!StringUtil.isEmptyString(strText) && nMode == 0 && bFind) {
            this.AddItemData("_SEARCH_", new VData(strText));
            for (int j = 0; j < this.GetObjList().getCount(); ++j) {
                final Object objItem = this.GetObjList().getAt(j);
                if (objItem != null) {
                    final GridView view = (GridView)objItem;
                    if (view.getTypeCode() == 75 && view.isDesignMode()) {
                        this.SetCurObj(view);
                        if (!view.findNext(strText)) {
                            this.SetRunObj();
                            return true;
                        }
                        break;
                    }
                }
            }
        }
        else if (CProfile.HelpAuto() && !StringUtil.isEmptyString(strText)) {
            for (int i = 0; i < this.GetObjList().getCount(); ++i) {
                final Object objItem = this.GetObjList().getAt(i);
                if (objItem != null) {
                    final GridView gridObj = (GridView)objItem;
                    // Auto mode also stops at the first design-mode grid. If its default align is
                    // 1, it finishes editing and returns false, which ends OnFileRun early.
                    if (gridObj.getTypeCode() == 75 && gridObj.isDesignMode()) {
                        if (gridObj.getDefaultAlign() == 1) {
                            this.SetCurObj(gridObj);
                            this.SetMode(0);
                            gridObj.setState(1);
                            gridObj.selectRow(gridObj.getSelectedRowPos(), false);
                            gridObj.finishEdit(false, true);
                            gridObj.setModified(false);
                            return false;
                        }
                        break;
                    }
                }
            }
        }
        if (StringUtil.isEmptyString(strText)) {
            this.SetRunObj();
        }
        return true;
    }
    
    public boolean OnRunPage(final int nPageIndex, final boolean bPrint) {
        final PageGroup page = this.GetPageList().getItem(nPageIndex);
        if (page == null) {
            return false;
        }
        final CObArray objects = page.getChildren();
        for (int i = 0; i < objects.getCount(); ++i) {
            final ControlBase item = (ControlBase)objects.getAt(i);
            if (item != null && !item.isInRedraw()) {
                final int index = item.pageIndex;
                // Objects with pageIndex below 1 are always updated. Others are updated only when
                // their page is visible.
                if (index < 1 || this.IsVisiblePage(index)) {
                    item.beginEdit(1);
                }
            }
        }
        return true;
    }
    
    public void OnScreenDirectionChanged(final int mode) {
        for (int l = 0; l < this.pageObjects.size(); ++l) {
            ((ControlBase)this.pageObjects.elementAt(l)).setDirection(mode);
        }
    }
    
    public void OnSetFocus() {
    }
    
    @Override
    public int[] OnSize(final int nWidth, final int nHeight, final int nMode) {
        return super.OnSize(nWidth, nHeight, nMode);
    }
    
    @Override
    public void OnTimer(final int nID) {
        // Run queued cell scripts with their context items set temporarily
        if (CEditWnd.fileRunDone && CEditWnd.pendingItems.size() > 0) {
            final Vector grids = new Vector();
            while (CEditWnd.pendingItems.size() > 0) {
                final Cell cell = (Cell)CEditWnd.pendingItems.elementAt(0);
                CEditWnd.pendingItems.remove(0);
                grids.addElement(cell);
                if (cell.data != null) {
                    final String cellId = this.GetItemData("_CELLID_").getM_str();
                    final String lastId = this.GetItemData("_LASTID_").getM_str();
                    final String _this = this.GetItemData("this").getM_str();
                    final String _Me = this.GetItemData("_ME_").getM_str();
                    // data holds four form-feed separated fields: cell id, last id, "this" and
                    // _ME_. With fewer fields, the error is logged, earlier fields stay set and
                    // the cell still runs.
                    final String[] strs = cell.data.split("\f");
                    try {
                        this.AddItemData("_CELLID_", strs[0]);
                        this.AddItemData("_LASTID_", strs[1]);
                        this.AddItemData("this", strs[2]);
                        this.AddItemData("_ME_", strs[3]);
                    }
                    catch (Exception e) {
                        D.err(e);
                    }
                    // The saved values are put back after execute, so the script sees the cell's
                    // context only for the length of this call.
                    cell.fireAction();
                    try {
                        this.AddItemData("_CELLID_", cellId);
                        this.AddItemData("_LASTID_", lastId);
                        this.AddItemData("this", _this);
                        this.AddItemData("_ME_", _Me);
                    }
                    catch (Exception e) {
                        D.err(e);
                    }
                }
                else {
                    cell.fireAction();
                }
                // Blocks the calling thread 100 ms between cells.
                SystemClock.sleep(100L);
            }
            // Selections are removed only after every queued cell has run.
            for (final Cell ce : (Vector<Cell>) grids) {
                ce.getGrid().removeSelectedCell(ce);
            }
        }
        if (CEditWnd.pendingResizes.size() > 0) {
            this.OnResizeView(true);
            CEditWnd.pendingResizes.removeAllElements();
            this.coreView.ResizeHeight();
        }
        // While runWindow is set, queued messages stay queued.
        if (CEditWnd.pendingRunFiles.size() > 0 && this.runWindow == null) {
            while (CEditWnd.pendingRunFiles.size() > 0) {
                MessageUtil.showToast(CEditWnd.pendingRunFiles.elementAt(0).toString(), 1);
                CEditWnd.pendingRunFiles.remove(0);
            }
        }
        // The shared queues above are drained even when this window is destroyed.
        if (this.destroyed) {
            return;
        }
        // Timer 101 fires once: it is killed on its first tick and never reaches the controls.
        if (nID == 101) {
            this.KillTimer(101);
            return;
        }
        for (int i = 0; i < this.GetObjList().getCount(); ++i) {
            final ControlBase ctrl = (ControlBase)this.GetObjList().getAt(i);
            this.pendingObj = ctrl;
            if (ctrl != null) {
                ctrl.onTimer(nID);
            }
        }
    }
    
    @Override
    public void OnTimerEx(final int nId) {
        // An id is listed while its event 152 runs. A tick for the same id during that time is
        // dropped instead of nesting.
        if (TextHelper.indexOf(this.timerIds, nId) >= 0) {
            return;
        }
        if (!this.HasEvent(152)) {
            return;
        }
        this.timerIds.appendLong((long)nId);
        this.AddItemData("_TIMERID_", new VData(nId));
        this.RunEvent(152);
        final int nIndex = TextHelper.indexOf(this.timerIds, nId);
        if (nIndex >= 0) {
            this.timerIds.removeAt(nIndex);
        }
        this.postInvalidate();
    }
    
    @Override
    public void OnTimerRunFile() {
        try {
            // pendingFileArgs holds the temp string at 0, options at 1 and vars at 2. Both queues
            // are emptied before running, so only the first queued file runs.
            if (CEditWnd.pendingFiles.size() > 0) {
                final String fileName = (String)CEditWnd.pendingFiles.elementAt(0);
                final String temp = CEditWnd.pendingFileArgs.elementAt(0).toString();
                final CStringArray options = (CStringArray)CEditWnd.pendingFileArgs.elementAt(1);
                final CStringArray vars = (CStringArray)CEditWnd.pendingFileArgs.elementAt(2);
                this.StopTimerRunFile();
                CEditWnd.pendingFiles.removeAllElements();
                CEditWnd.pendingFileArgs.removeAllElements();
                this.RunFileVector(fileName, temp, options, vars);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            this.StopTimerRunFile();
        }
    }
    
    public void OnUpdate() {
        if (!this.IsRunning()) {
            return;
        }
        final ControlBase panel = this.GetCurObj();
        if (panel != null) {
            panel.onUpdate();
        }
    }
    
    public void OnUpdateCommandButton() {
        final CObArray objects = this.GetObjList();
        for (int i = 0; i < objects.getCount(); ++i) {
            final Object item = objects.getAt(i);
            if (item != null && item instanceof GridView) {
                final GridView gridview = (GridView)item;
                if (gridview.getTypeCode() == 75) {
                    gridview.resetCursor();
                }
            }
        }
    }
	public Vector<View> topViews = new Vector<>();
	public CIncArray m_arDM = new CIncArray();

	@Override
	public void OnUpdatePanelView() {
		// Only type 81 objects are updated here.
		for (int i = 0; i < pageObjects.size(); i++) {
			if (((ControlBase)pageObjects.elementAt(i)).getTypeCode() == 81) {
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
			GetStack().popScope();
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

	public boolean PreCreateWindow(RectBox rect) {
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
		
        EditTextLayer.hideSoftKeyboard(activity);

        if (loginChecked == false && privateFlag == false) {
        	int[] layoutIds = {
        			coreView.GetHSInt("PD_SetEnvLayout"),
        			coreView.GetHSInt("PD_SetEnvLayoutMsg1"),
        			coreView.GetHSInt("PD_SetEnvLayoutMsg2")
        	};
        	progressDialog = new MiProgressDialog(getJContext().getContext(), true, layoutIds);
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
				coreView.ChangeServer(host);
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
				AppSession.setCurrentUser(deviceCode);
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
			GetStack().pushScope();
		}
	}
	
	/**
	 * Only type 75 forms accept data. The value is stored both in the item data and in the form.
	 */
	public boolean PutData(String szItemID, VData VD) {
		StringBuffer szTmp = new StringBuffer();
		GridView form = (GridView)FindObjSB(szItemID, szTmp);

		if( form == null || StringUtil.isEmptyBuffer(szTmp) == true )	return false;
		if( form.getTypeCode() != 75 )		return false;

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
			thisWnd.RunFile("'" + coreView.getHS().get("home_file") + "' ");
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
			new ItemList(this).read(reader);		
		
		ItemList pages = new ItemList(this);
		pages.setWindow(this);
		pages.read(reader);

		if (header.hasInt) {
			MacroScript.loadCache(this, reader);
		}
		
		// Run mode is on only for the refresh. It is switched off again after the objects are
		// appended to pageList.
		pages.setRunMode(IsRunning());
		pages.refresh();
		pageList.getItems().appendAll(pages.getItems());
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
		CachedDocument entry = (CachedDocument)dataCache.get(key);

		if (entry == null)
			return false;

		Log.d("lorsanix", "ReadSerializeDocPre : ");

		docInfo = entry.header;
		pageList = entry.pages;

		ClearMap();

		GoPageNo(0);

		Layout2 paper = GetPaper();
		paper.bounds.posX = TwipConverter.mmToTwips(575);
		paper.bounds.posY = TwipConverter.mmToTwips(575);

		pageList.setPaint(paper);

		// A stored master file name takes precedence over the one in the cached header.
		String csTFile = AppSession.getHttpParam("_MASTERFILE_");
		if( StringUtil.isEmptyString(csTFile)==false ){
			docInfo.source = csTFile;
		}
		
		docStateBackup = new ObjectDef(this);
		LoadMaster();
			
		return true;
	}

	public BinaryReader ReadSerializeDocPreAr(String key) {
		CachedDocument entry = (CachedDocument) dataCache.get(key);
		if (entry == null)
			return null;

		return entry.reader;
	}

	public void RealizePalette() {
		ColorTable.swapSlot(GetColorID());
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
				((ControlBase) GetObjList().getAt(i)).resetPaging((String) null, nFlag);
			}
			SetRunObj();
			return true;
		} else {
			ControlBase target = FindObj(szForm.toString(), "Refresh");

			if (target == null)
				return false;

			target.resetPaging(szItem.toString(), nFlag);

			return true;
		}
	}
	
	public boolean RefreshRow(final String szItemID) {
		GridView form = FindForm(szItemID, "RefreshRow" );
		if( form == null )	return false;

		return form.allowEdit();
	}
	
	public boolean RefreshSum(final String szItemID) {
		GridView form = FindForm(szItemID, "RefreshSum" );
		if( form == null )	return false;

		return form.lastIndex();
	}

	public void RemoveAll()	{
		keyboardPanel = null;
		RemoveSelect();
		RunEvent(41);

		ResetRun();

		ReloadRegistry.clear();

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
					
					GridView form = (GridView)FindObjSB(szTmp, szTab);
					if( form != null && form.getTypeCode() == 75 ) {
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
		EditWndKeyboard.hideSoftInput();
	}

	/**
	 * The item is removed from screen, global, local-block and current data, whichever key forms
	 * apply.
	 */
	public void RemoveItem(String szItemID) {
		String screenKey = VariableStore.resolveFileAlias(szItemID);
		if (screenKey != null) {
			windowData.removeByName(screenKey);
		}
		String globalKey = VariableStore.resolveAlias(szItemID);
		if (globalKey != null) {
			appData.removeByName(globalKey);
		}
		if (IsUseLocal()) {
			GetStack().remove(szItemID);
		}
		GetData().removeByName(szItemID);
	}
		
	public boolean RemoveListItem(final String szItemID, final String szKey, boolean bRemoveAll) {
		StringBuffer szForm = new StringBuffer();
		StringBuffer szItem = new StringBuffer();	

		if (DivideItem(szItemID, szForm, szItem) == false)
			return false;

		GridView form = FindForm(szForm, "RemoveListItem");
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

		if( tabView == null || tabView.getTypeCode() != 47 )	return false;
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
		GetPageList().replaceItem(pOld, pNew);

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
		GridView form = FindForm(szItemID, "ResetModified" );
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

		GetObjList().onRunReset();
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
		int nMaxOffset = app.common.GridView.getStep();

		RectBox bounds = new RectBox(0, 0, 0, 0);
		for (int i = 0; i < GetMaxPage(); i++) {
			bounds.setToUnion(bounds, GetPageList().getItem(i).getChildren().getObjectsBounds(true));
		}
		if (bounds.empty()) {
			int nSize = app.common.GridView.toDevicePixels(100);
			bounds.setRight(nSize);
			bounds.setBottom(nSize);
		}

		app.common.GridView.snapToGrid(bounds);

		RectBox OrgRect = new RectBox(bounds);				
		Point2 totalSize = new Point2(docInfo.offset);
		app.common.GridView.floorPoint(totalSize);

		ControlBase frameObj = docInfo.cachedData;
		int frameFlag = docInfo.frameFlag;

		// Without a frame in docInfo, the backup's frame and flag are used.
		if (frameObj == null) {
			frameObj = docStateBackup.cachedData;
			frameFlag = docStateBackup.frameFlag;
		}

		if ((frameObj != null) && (frameFlag == 0)) {
			OrgRect.setToUnion(OrgRect, frameObj.getRectCopy());
			totalSize.posY = 0;
			totalSize.posX = 0;
		}

		Point2 fitSize = GetFitViewSize();
		if( fitSize.equalsPosition(new Point2(0, 0)) == false ) {
			OrgRect = new RectBox(new app.common.Point2(0, 0), fitSize);
			totalSize.posY = 0;
			totalSize.posX = 0;
		} else {
			OrgRect.inflateBySize(totalSize);
			OrgRect.adjust(0, 0, nMaxOffset, nMaxOffset);
			app.common.GridView.snapToGrid(OrgRect);
		}

		Layout2 paper = GetPaper();
	
		paper.mode = 0;
		paper.bounds = OrgRect.size();
		
		// A zero paper size becomes one grid step square.
		if (paper.bounds.equalsPosition(new Point2(0, 0)) == true)	{
			paper.bounds = new Point2(nMaxOffset, nMaxOffset);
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
			if( !pObj.isSelectedState() )	continue;
			// Types 79 and 54 never count toward the page size.
			if( pObj.getTypeCode() == 79 )	continue;
			if( pObj.getTypeCode() == 54 )	continue;
			if( pObj.isPageVisible() == false )	continue;

			rect.setToUnion(rect, pObj.getBounds());
		}

		if( rect.empty() )
		{
			int nSize = app.common.GridView.toDevicePixels(100);
			rect.setRight(nSize);
			rect.setBottom(nSize);
		}

		app.common.GridView.snapToGrid(rect);

		int nMaxOffset = app.common.GridView.getStep();
		rect.growRight(docInfo.offset.posX + nMaxOffset + nMaxOffset);
		rect.growBottom(docInfo.offset.posY + nMaxOffset + nMaxOffset);

		ControlBase frameObj = docInfo.cachedData;
		int frameFlag = docInfo.frameFlag;

		if (frameObj == null) {
			frameObj = docStateBackup.cachedData;
			frameFlag = docStateBackup.frameFlag;
		}

		if ((frameObj != null) && (frameFlag == 0)) {
			rect.setToUnion(rect, frameObj.getRectCopy());
		}

		Point2 totalSize = new Point2(rect.getRight(), rect.getBottom());

		Layout2 paper = GetPaper();
		if (paper.bounds.equalsPosition(totalSize)) {
			return new Point2(0, 0);
		}
		
		paper.mode = 0;
		paper.bounds = totalSize;

		SetPaper(paper);
		
		return totalSize;
	}

	public void ResizePanel (ControlBase target) {
		if( target == null )	return;

		FileView view = target.getParentControl();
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

		clearWindow();
		RemoveAll();
		TextDb.closeForWindow(this);
		Rule.setResult(this);

		if (keepCount > 0)
		{
		 while (runStates.getCount() > keepCount)
		 {
		  int index = runStates.getCount() - 1;
		  DocumentState state = (DocumentState)runStates.getAt(index);
		  runStates.truncate(index);
		 }
		}

		int last = runStates.getCount() - 1;
		if (last < 0) return;

		DocumentState state = (DocumentState)runStates.getAt(last);
		if (state == null) return;

		runStates.truncate(last);
		// On an orientation mismatch the state is also kept in pendingState with configPending
		// set, so it can be applied again once the configuration change arrives.
		if( state.selStart != activity.getResources().getConfiguration().orientation ){
            configPending = true;
            pendingState = state;
            restoreState(state);
		}else{
            restoreState(state);
		}
	}

	public void RestoreRunStateGlobal() {
		// 기본변수
		AddItemData("_FILENAME_", new VData(GetFileName()));
		AddItemData("_FILETITLE_", new VData(GetFileTitle()));
		AddItemData("_FILETYPE_", new VData("V"));
		String str = GetFilePath();
		AddItemData("_FULLPATH_", new VData(str));
		int sepPos = StringUtil.lastIndexOfChar(str, File.separatorChar);
		// Keeps the directory part: "/a/b/c.v" becomes "/a/b". A path with no separator is kept
		// whole.
		str = ((sepPos >= 0) ? str.substring(0, sepPos) : str); // Only 파일 Path
		AddItemData("_FILEPATH_", new VData(str));			
	}
	
	/**
	 * The first token is the file to run and the rest are comma-separated parameters. The run uses
	 * flag 8 in every path.
	 */
	public boolean RunFile(final String commandText ) {
		String szParam = TextHelper.getToken(commandText, 0);
		int nameLen = szParam.length();
		String szParams = TextUtils2.trimAndUnescape(commandText.length() > nameLen ? StringUtil.substringFrom(commandText, nameLen + 1) : "", ',');

		szParam = VData.MakeData( this, szParam ).getM_str();
		if( StringUtil.isEmptyString(szParam)==true )	return false;
	
		if (isOnPauseAction) {
			if (!setValue(szParam, szParams, 8)) {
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
			TextHelper.tokenize(szParams, pParams);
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
		} else if (setValue(szParam, szParams, 8)) {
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
		MessageUtil.vibrateIfEnabled();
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


    /**
     * Runs a macro call such as "Thread Foo(a, b)". A leading "Thread" word runs it through
     * MakeFuncTask instead of inline. Returns false for empty input or a rejected object argument,
     * and true once the call is started or made.
     */
    public boolean RunFunc(String sFunc) {
        String s = TextUtils2.trimDefault(sFunc);
        if (StringUtil.isEmptyString(s)) return false;
        boolean async = false;
        if (StringUtil.compareIgnoreCase(TextHelper.getToken(s, 0), "Thread") == 0) {
            // Six is the length of "Thread". For "Thread Foo(a, b)" this leaves "Foo(a, b)",
            // giving function "Foo" and parameters "a, b".
            s = StringUtil.removeRange(s, 0, 6);
            s = StringUtil.trimLeadingWhitespace(s);
            async = true;
        }
        int nIndex = StringUtil.indexOfChar(s, '(');
        String sParam;
        String funcName;

        // A '(' at index 0 is not a parameter list, so the whole string is used as the function
        // name.
        if (nIndex > 0) {
            sParam = StringUtil.substringFrom(s, nIndex + 1);
            int nLast = sParam.length() - 1;
            // Only one trailing ')' is stripped, so "F((x))" passes "(x)".
            if (nLast >= 0 && sParam.charAt(nLast) == ')')
                sParam = sParam.substring(0, nLast);
            funcName = s.substring(0, nIndex);
            funcName = StringUtil.trimTrailingWhitespace(funcName);
        } else {
            sParam = "";
            funcName = s;
        }

        VArray vd = new VArray();
        if (!StringUtil.isEmptyString(sParam)) {
            CWordArray ia = GetParamTypeArray(funcName);
            CStringArray ss = new CStringArray();
            MacroScript.splitCommands(sParam, ss);
            for (int i = 0; i < ss.getCount(); i++) {
                if (ia != null && i < ia.getCount()) {
                    int d = ia.getIntAt(i);
                    // A positive type code means this argument must be a bare object name. Any
                    // extra text, or a name GetObjectParam cannot resolve, rejects the whole call
                    // before anything runs.
                    if (d > 0) {
                        String sToken = TextHelper.getToken(ss.getAt(i), 0);
                        if (!sToken.equals(ss.getAt(i))) return false;
                        String objParam = GetObjectParam(sToken, d);
                        if (StringUtil.isEmptyString(objParam)) return false;
                        VData objData = new VData();
                        objData.SetObject(objParam);
                        vd.pushData(objData);
                        continue;
                    }
                }
                vd.pushData(VData.MakeData(this, ss.getAt(i)));
            }
        }

        if (async) {
            new MakeFuncTask(this, funcName, vd).execute("");
        } else MakeFunc(funcName, vd);
        return true;
    }


    /**
     * Page switch for the UI. The window is reset only when the switch happened, but it is
     * repainted either way.
     */
    public boolean RunPage(int target, boolean checkOnly) {
        ResetScrollPosition();
        RemoveEditView();
        boolean b = RunPageOrg(target, checkOnly);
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
                    CObArray children = GetPageList().getItem(i).getChildren();
                    for (int j = 0; j < children.getCount(); j++) {
                        ControlBase child = (ControlBase) children.getAt(j);
                        GetObjList().appendElement(child);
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
        GetObjList().onRunReset();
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
                        CObArray children = GetPageList().getItem(i).getChildren();
                        for (int j = 0; j < children.getCount(); j++) {
                            ControlBase child = (ControlBase) children.getAt(j);
                            GetObjList().appendElement(child);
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
        state.colorSecondary = new Point2(minWidth, minHeight);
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
        pageList.applyStyle(state.clickState);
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
        state.onePageMode = onePageMode;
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

        onePageMode = 0;
        runPage = 0;
        // Everything now in the object list is counted as base, so pages run after this are
        // appended past the saved objects.
        objCount = GetObjList().getCount();
        state.scale = MyBuilderCoreView.displayScale;
        state.colorPrimary = new Point2(minWidth, minHeight);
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

    public void ScrollWindow(app.common.Point2 row) {
        new app.common.GridView(this);
        ClientToScreen(row);
    }


    public boolean Search(String sTarget, String sKey) {
        ControlBase o = FindObj(sTarget, "Search");
        if (o == null) return false;
        String searchKey;
        searchKey = VData.MakeData(this, sKey).getM_str();
        if (TextUtils2.isEmptyDate(searchKey)) return false;
        return o.searchText(searchKey);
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
        TextHelper.tokenize(sData, ar);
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
                VariableStore storeCopy = new VariableStore(vb);
                if (post) NoOpHooks.noOpWithCallback(5376, 5641, storeCopy);
                else NoOpHooks.noOpWithStore(5376, 5641, storeCopy);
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
            TextUtils2.splitQualifierWith(sName, sPostfixBuff, sKeyBuff, true);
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
        if (IsUseLocal() && GetStack().contains(sName)) {
            VariableSlot va = GetStack().findInScope(sName);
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
        f.setData(pic);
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
                    if (o.getTypeCode() == 75) o.clearEmptyCells();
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
            int nType = old.getTypeCode();
            if (nType == 75) {
                GridView gv = (GridView) old;
                // A grid left in design edit mode is laid out and set to state 1 before event 29
                // fires on it.
                if (gv.isDesignMode() && gv.isEditMode()) {  //leaving
                    gv.onLayout();
                    gv.setState(1);
                }
                gv.clearActiveCell();
                MacroScript action = gv.getScript();
                if (action != null) {
                    action.fireEvent(old, 29, false);
                }
            } else if (nType == 78) {
                TreeView gv = (TreeView) old;
                if (gv.isSelectMode()) gv.setLastKey(0);
                MacroScript action = gv.getScript();
                if (action != null) {
                    action.fireEvent(old, 29, false);
                }
            }
            old.invalidateOwner();
        }
        curObj = o;
        if (o.getTypeCode() == 75) {
            EnableChildren(o);
            GridView gv = (GridView) o;
            // The busy flag is held only while event 28 runs on the newly selected grid.
            gv.setBusy(true);
            MacroScript action = gv.getScript();
            if (action != null) {
                action.fireEvent(o, 28, false);
            }
            gv.clearActiveCell();
            gv.setBusy(false);
        } else if (o.getTypeCode() == 78) {
            TreeView gv = (TreeView) o;
            MacroScript action = gv.getScript();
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
                    if (gv.getTypeCode() == 75)
                        if (gv.isCursorVisible()) {
                            gv.invalidateOwner();
                        }
                }
        }
    }

	public boolean SetDeviceInfo(String deviceCode, String deviceSecretKey, String appKey, String appSecretKey) {
		try {
			CEditWnd.deviceCode = deviceCode;
			CEditWnd.deviceSecret = deviceSecretKey;			
			AppSession.setCurrentUser(deviceCode);
			CEditWnd.appKey = appKey;
			CEditWnd.appSecret = appSecretKey;
			// _HTTPHEADER_ must already be in the item data when this runs.
			CEditWnd.httpHeader = GetItemData("_HTTPHEADER_").getM_str();
			// With all four values empty no session is started, but the call still reports
			// success. Any exception gives false.
			if (StringUtil.isEmptyString(CEditWnd.deviceCode) && StringUtil.isEmptyString(CEditWnd.deviceSecret)
					&& StringUtil.isEmptyString(CEditWnd.appKey) && StringUtil.isEmptyString(CEditWnd.appSecret)) {
				return true;
			}
			MinkConnect.initSession(CEditWnd.thisWnd);
			return true;

		} catch (Exception e) {
			D.err(e);
			return false;
		}
	}
	
	public boolean SetEditable(String itemNameStr, boolean enabled) {
		StringBuffer formNameBuf = new StringBuffer();
		StringBuffer itemNameBuf = new StringBuffer();

		if (!DivideItem(itemNameStr, formNameBuf, itemNameBuf))
			return false;

		GridView formObj = FindForm(formNameBuf, "Editable");
		if (formObj == null)
			return false;

		if (formObj.setItemEditable(itemNameBuf.toString(), enabled))
			return true;
		return false;
	}
	
	public boolean SetExpand(String sztree, int lvalue) {
		TreeView treeObj = FindTree(sztree, "SetExpand");
		if (treeObj == null)
			return false;
		treeObj.setCurrentFlag(lvalue);
		return true;
	}
	
	public String SetExportPath(String strPath) {
		String strFullPath = CIO.GetLongPath(strPath);
		// The expanded path is both stored as _EXPORTPATH_ and returned.
		AddItemData("_EXPORTPATH_", new VData(strFullPath));
		return strFullPath;
	}
	
	/**
	 * With fewer than two stacked stores, or when the name carries a form part, this is a plain
	 * SetData. Otherwise the value goes into every stacked store except index 0.
	 */
	public boolean SetExtData(String objName, VData vData) {
		if (dataStack.getCount() < 2)
			return SetData(objName, vData);

		StringBuffer formBuf = new StringBuffer();
		StringBuffer itemBuf = new StringBuffer();

		if (!DivideItem(objName, formBuf, itemBuf, true))
			return false;

		if (!StringUtil.isEmptyBuffer(formBuf))
			return SetData(objName, vData);

		for (int index = 1; index < dataStack.getCount(); ++index) {
			VariableStore dataTemp = (VariableStore) dataStack.getAt(index);
			dataTemp.setFromBuffer(itemBuf, vData);
		}
		return true;
	}
	
	public boolean SetFormat(String itemNameStr, String sztmp) {
		StringBuffer formNameBuf = new StringBuffer();
		StringBuffer itemNameBuf = new StringBuffer();

		if (!DivideItem(itemNameStr, formNameBuf, itemNameBuf))
			return false;

		// Both the form part and the item part must be non-empty.
		if (StringUtil.isEmptyBuffer(formNameBuf) || StringUtil.isEmptyBuffer(itemNameBuf))
			return false;

		GridView form = FindForm(formNameBuf, "SetFormat");
		if (form == null)
			return false;

		return form.setItemFormat(itemNameBuf.toString(), sztmp);
	}
	
	public void SetGlobal() {
		Timestamp dt = Timestamp.now();
		// gapY holds the time of day as hhmmss in one int, e.g. 09:05:07 gives 90507. _TIME_ pads
		// it to six digits ("090507") and Log reports it as the start stamp.
		gapY = (int) ((dt.hour()) * 10000L + (dt.minute()) * (100L) + (dt.second()));
		// Packs the date as yyyymmdd, e.g. month 3 and day 7 give year*10000 + 307. _MD_ pads the
		// same month*100+day to "0307".
		AddItemData("_YMD_", new VData(dt.year() * 10000 + dt.month() * 100 + dt.dayOfMonth()));
		AddItemData("_TIME_", new VData(TextUtils2.formatIntPadded(gapY, 6)));
		AddItemData("_YEAR_", new VData(dt.year()));
		AddItemData("_MONTH_", new VData(TextUtils2.formatIntPadded(dt.month(), 2)));
		AddItemData("_DAY_", new VData(TextUtils2.formatIntPadded(dt.dayOfMonth(), 2)));
		AddItemData("_YM_", new VData((dt.year() * 100 + dt.month())));
		AddItemData("_MD_", new VData(TextUtils2.formatIntPadded(dt.month() * 100 + dt.dayOfMonth(), 4)));
		if (!IsRunHelp()) {
			CStringArray keyA = new CStringArray();
			CStringArray valA = new CStringArray();
			CProfile.GetProfileEntry(CProfile.serverInfName, "Setup", keyA, valA);
			for (int index = 0; index < keyA.getCount(); ++index) {
				String value = valA.getAt(index);
				// An "@" value names a profile entry. Two parts read section.key from MyForm.inf.
				// Three parts read the first part plus ".inf" as the file, then drop it. With one
				// part the value is stored unchanged, "@" included.
				if (!StringUtil.isEmptyString(value) && value.charAt(0) == '@') {
					// "@[file.]section.key" reads the value from a profile file
					CStringArray keyParts = new CStringArray();
					TextHelper.split(StringUtil.substringFrom(value, 1), keyParts, "\\.");
					if (keyParts.getCount() > 1) {
						String szFile = keyParts.getCount() > 2 ? keyParts.getAt(0) + ".inf" : "MyForm.inf";
						if (keyParts.getCount() > 2)
							keyParts.removeAt(0);
						value = CProfile.GetData(keyParts.getAt(0), keyParts.getAt(1), null, szFile);
					}
				} else if (!StringUtil.isEmptyString(value) && value.charAt(0) == '?') {
					VData vData = VData.MakeData(this,
							StringUtil.removeCharAt(value.trim(), 0));
					value = vData.getM_str();
				} else if (!StringUtil.regionNotEqualsIgnoreCase(value, "select", 6) || !StringUtil.regionNotEqualsIgnoreCase(value, "query", 5)) {
					String selectTemp = StringUtil.trimTrailingWhitespace(value);
					selectTemp = StringUtil.trimTrailingChar(selectTemp, ';');
					StringBuffer selectBuf = new StringBuffer(selectTemp);
					SelectQuery query = new SelectQuery(RunTable.extractDbId(this, selectBuf, 0));
					value = selectBuf.toString();
					// If the query fails, the stored value is the query text as left in the
					// buffer.
					if (query.runKeyedCommand(this, value, 0x100)) {
						VData vData = query.getFirstValue();
						value = vData.getM_str();
					}
				}
				// Every Setup key is stored, even when its value could not be resolved.
				AddItemData(keyA.getAt(index), new VData(value));
			}
		}
		// ログインユーザ番号を取得
		String userID = AppSession.getCurrentUser();
		AddItemData("_USRID_", new VData(userID));
		if (!StringUtil.isEmptyString(userID)) {
			Rule ruleTemp = Rule.find(null, "~User");
			if (ruleTemp != null) {
				VData vData = ruleTemp.resolve(this, userID);
				String name = vData.getM_str();
				if (!StringUtil.isEmptyString(name))
					AddItemData("_USRNAME_", new VData(name));
			}
		}
		String group1 = AppSession.messageAt(0);
		if (!StringUtil.isEmptyString(group1))
			AddItemData("_GRPID1_", new VData(group1));
		String group2 = AppSession.messageAt(1);
		if (!StringUtil.isEmptyString(group2))
			AddItemData("_GRPID2_", new VData(group2));
		String group3 = AppSession.messageAt(2);
		if (!StringUtil.isEmptyString(group3))
			AddItemData("_GRPID3_", new VData(group3));
		String group4 = AppSession.messageAt(3);
		if (!StringUtil.isEmptyString(group4))
			AddItemData("_GRPID4_", new VData(group4));
		String company = CProfile.GetCompanyID();
		if (!StringUtil.isEmptyString(company))
			AddItemData("_COMPANY_", new VData(company));
		String site = CProfile.GetSite();
		if (!StringUtil.isEmptyString(site))
			AddItemData("_SITE_", new VData(site));
		AddItemData("_VAT_", new VData(MacroScript.vatRateOf("rate")));
		// Must follow the AddItemData calls above, since it copies _YMD_ and _TIME_ back out of
		// the item data.
		appData.setValue("Date", GetItemData("_YMD_"));
		appData.setValue("Time", GetItemData("_TIME_"));
		{
			// The accounting year is given as yyyymm, i.e. year*100 + month.
			SetAccYear((dt.year() * 100 + dt.month()), false);
		}
		// _SEARCH_ is reset to empty except when running help.
		if (!IsRunHelp())
			AddItemData("_SEARCH_", new VData(""));
		// Command arguments are copied into the window data and then cleared, so they apply to one
		// window only. HttpParam must be read before the clear.
		GetData().copyVars(CEditWnd.commandData);
		if (CEditWnd.commandData.contains("_HTTPPARAM_")) {
			CEditWnd.appData.setValue("HttpParam", CEditWnd.commandData.getValue("_HTTPPARAM_"));
		}
		CEditWnd.commandData.clearVars();
		// Removed after the copy, so _MASTERFILE_ never survives, even when passed as an argument.
		GetData().removeByName("_MASTERFILE_");
		AddItemData("_FILENAME_", new VData(GetFileName()));
		AddItemData("_FILETITLE_", new VData(GetFileTitle()));
		AddItemData("_FILETYPE_", new VData("V"));
		String fpath = GetFilePath();
		AddItemData("_FULLPATH_", new VData(fpath));
		int idx = StringUtil.lastIndexOfChar(fpath, File.separatorChar);
		// Directory part of the path. With no separator the whole path is used.
		String dirPath = (idx >= 0 ? fpath.substring(0, idx) : fpath);
		AddItemData("_FILEPATH_", new VData(dirPath));
		Log("start", gapY);
	}

	public boolean SetGroupKey(String objName, String keyVal) {
		StringBuffer formBuf = new StringBuffer();
		StringBuffer itemBuf = new StringBuffer();
		if (!DivideItem(objName, formBuf, itemBuf))
			return false;
		if (StringUtil.isEmptyBuffer(formBuf) || StringUtil.isEmptyBuffer(itemBuf))
			return false;
		GridView form = FindForm(formBuf, "SetGroupKey");
		if (form == null)
			return false;

		return form.setItemGroupKey(itemBuf.toString(), keyVal);
	}
	
	public boolean SetIcon(String sztree, int ind) {
		TreeView treeObj = FindTree(sztree, "SetIcon");
		if (treeObj == null)
			return false;
		treeObj.setCurrentMark(ind);
		return true;
	}
	
	public boolean SetInit(String name) {
		StringBuffer formBuf = new StringBuffer();
		StringBuffer itemBuf = new StringBuffer();
		if (!DivideItem(name, formBuf, itemBuf))
			return false;

		GridView form = FindForm(formBuf, "SetInit");
		if (form == null)
			return false;

		form.initItem(itemBuf.toString());
		return true;
	}
	
	public boolean SetItemLength(String name, int maxSize) {
		StringBuffer formBuf = new StringBuffer();
		StringBuffer itemBuf = new StringBuffer();

		if (!DivideItem(name, formBuf, itemBuf))
			return false;

		if (StringUtil.isEmptyBuffer(formBuf) || StringUtil.isEmptyBuffer(itemBuf))
			return false;

		GridView form = FindForm(formBuf, "SetMaxLength");
		if (form == null)
			return false;

		if (form.setItemMaxLength(itemBuf.toString(), maxSize))
			return true;
		return false;
	}
	
	public boolean SetList(String formItemNameStr, String listStr, boolean keyFlag) {
		StringBuffer formBuf = new StringBuffer();
		StringBuffer itemBuf = new StringBuffer();

		if (!DivideItem(formItemNameStr, formBuf, itemBuf))
			return false;

		GridView form = FindForm(formBuf, "SetList");
		if (form == null)
			return false;

		return form.setItemList(itemBuf, listStr, keyFlag);
	}
	
	public boolean SetListFilter(String formItemNameStr, String szFilter) {
		StringBuffer formBuf = new StringBuffer();
		StringBuffer itemBuf = new StringBuffer();

		if (!DivideItem(formItemNameStr, formBuf, itemBuf))
			return false;

		GridView form = FindForm(formBuf, "SetListFilter");
		if (form == null)
			return false;

		return form.setItemListFilter(itemBuf.toString(), szFilter);
	}
	
	public void SetMaster() {
		// Does nothing until a child page list has been set.
		if (childPageLoader != null) {
			ItemList paperOut = GetPageList();
			paperOut.copyFrom(childPageLoader, false, true);
		}
	}
	
	public boolean SetMaxSelect(String formNameStr, int lCount) {
		GridView form = FindForm(formNameStr, "SetMaxSelect");
		if (form != null)
			return form.setMaxSelect(lCount);
		return false;
	}
	
	public void SetMode(int nMode) {
		editorState.setMode(nMode);
	}
	public boolean SetModified(String formActionObjNameStr) {
		StringBuffer formBuf = new StringBuffer();
		StringBuffer itemBuf = new StringBuffer();

		if (!DivideItem(formActionObjNameStr, formBuf, itemBuf))
			return false;

		GridView form = FindForm(formBuf.toString(), "Validate");
		if (form == null)
			return false;

		form.setItemModified(itemBuf.toString(), true);
		return true;
	}
	
	public boolean SetNeedData(String sztmp, boolean isNeed) {
		StringBuffer formBuf = new StringBuffer();
		StringBuffer itemBuf = new StringBuffer();

		boolean result = DivideItem(sztmp, formBuf, itemBuf);
		if (!result)
			return false;

		// The lookup label follows the requested state, "NoEmpty" or "CanEmpty".
		GridView form = FindForm(formBuf, isNeed ? "NoEmpty" : "CanEmpty");
		if (form == null)
			return false;

		if (form.setItemNeedData(itemBuf.toString(), isNeed))
			return true;
		else
			return false;
	}
	
	public boolean SetNotify(String itemNameStr, boolean sendFlg) {
		StringBuffer formNameBuf = new StringBuffer();
		StringBuffer itemNameBuf = new StringBuffer();

		if (!DivideItem(itemNameStr, formNameBuf, itemNameBuf))
			return false;

		GridView formObj = FindForm(formNameBuf, "SetNotify");
		if (formObj == null)
			return false;

		if (formObj.setItemNotify(itemNameBuf.toString(), sendFlg))
			return true;
		return false;
	}
	
	public void SetObjectPageNo() {
		// Each child's pageIndex becomes the position of its page in the page list.
		for (int index = 0; index < GetMaxPage(); ++index) {
			PageGroup pageObj = GetPageList().getItem(index);
			if (pageObj != null && pageObj.getChildren() != null) {
				CObArray children = pageObj.getChildren();
				for (int childIndex = 0; childIndex < children.getCount(); ++childIndex) {
					ControlBase child = (ControlBase) children.getAt(childIndex);
					child.pageIndex = index;
				}
			}
		}
	}
	
	/**
	 * Rebuilds the list from scratch from the visible pages, collecting objects of type 81. Only
	 * the selected ones are imported and shown again.
	 */
	public void SetPanelArray() {
		panelArray.reset();
		CWordArray pageWord = new CWordArray();
		GetVisiblePage(pageWord);
		for (int index = 0; index < pageWord.getCount(); ++index) {
			PageGroup pageObj = GetPageList().getItem(pageWord.getIntAt(index));
			CObArray children = pageObj.getChildren();
			for (int childIndex = 0; childIndex < children.getCount(); ++childIndex) {
				ControlBase activityObj = (ControlBase) children.getAt(childIndex);
				if (activityObj == null)
					continue;
				if (activityObj.getTypeCode() == 81)
					panelArray.appendElement(activityObj);
			}
		}

		for (int panelIndex = 0; panelIndex < panelArray.getCount(); ++panelIndex) {
			// Objects of type 81 are expected to be FileView.
			FileView panelObj = (FileView) panelArray.getAt(panelIndex);
			if (panelObj != null && panelObj.isSelectedState()) {
				panelObj.setVisibleByName(null, true);
			}
		}
	}
	
	public boolean SetPaper(Layout2 state) {
		PageGroup page = currentPage;
		if (page == null)
			return false;
		page.setState(state);
		return true;
	}
	
	public void SetPermission(int access) {
		permission = access;
	}
	
	/**
	 * -1 for either coordinate keeps the current one. The object is moved by the difference from
	 * its current top-left.
	 */
	public boolean SetPos(String actionItemNameStr, int lx, int ly) {
		ControlBase actionObj = FindObj(actionItemNameStr, "SetPos");
		if (actionObj == null)
			return false;
		ControlBase temp = curObj;
		// The previous current object is redrawn before the move.
		if (temp != null)
			temp.invalidateOwner();
		RectBox rect = actionObj.getRectCopy();
		int x = (lx == -1 ? rect.getLeft() : lx);
		int y = (ly == -1 ? rect.getTop() : ly);
		actionObj.moveOffset(new Point2(x - rect.getLeft(), y - rect.getTop()));
		actionObj.invalidateOwner();
		// Panel, gap and window are resized in this order after every change of position or size.
		ResizePanel(actionObj);
		LayoutGap();
		ResizeWindow();
		return true;
	}
	
	/**
	 * The first character (such as "@") is skipped when looking up the property code. The listed
	 * codes are accepted and ignored.
	 */
	public void SetProperty(String itemNameStr, VData vData, int nIndex) {
		switch (MacroScript.propertyCode(itemNameStr.substring(1))) {
		// property codes that are not stored
		case 0x103:
		case 0x104:
		case 0x105:
		case 0x106:
			break;
		case 0x115:
		case 0x116:
			break;
		default:
			if (StringUtil.compareIgnoreCase(itemNameStr, "@Permission") == 0)
				permission = vData.getM_int();
			else if (StringUtil.compareIgnoreCase(itemNameStr, "@Modified") == 0) {
				windowData.getValue(itemNameStr);
				windowData.setValue(itemNameStr, vData, nIndex);
			} else {
				if (itemNameStr.substring(1).equalsIgnoreCase("scrollY")) {
					final int scrollValue = vData.getM_int();
					// Posted so the scroll runs after the pending layout. The value is scaled by
					// displayScale and is never stored in windowData.
					topScrollView.post(new Runnable() {
						@Override
						public void run() {
							topScrollView.scrollTo(0,
									(int) (scrollValue * MyBuilderCoreView.displayScale));
						}
					});
					return;
				} else if (itemNameStr.substring(1).equalsIgnoreCase("OffsetY")) {
					// Replaces this window's own layout listener with the keyboard watcher below.
					// OffsetY itself is not stored.
					ResetOffsetY(-MyBuilderCoreView.pxToDip(app.common.GridView.toDevicePixels(vData.getM_int())));
					topScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				    topScrollView.setScrollContainer(false);
				    topScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// layoutState 0 ignores layout passes. -1 sends the show and hide
							// events but leaves the keyboard panel alone.
							if (layoutState == 0) {
								return;
							}

							Rect r = new Rect();
						    topScrollView.getWindowVisibleDisplayFrame(r);
						    // ビューの高さを取得
						    int screenHeight = topScrollView.getRootView().getHeight();
							// キーボードの高さを計算
						    int keypadHeight = screenHeight - r.bottom;
						    // Treated as a keyboard when the hidden part exceeds 15% of the root
						    // height, e.g. more than 300 px of a 2000 px view.
						    if (keypadHeight > screenHeight * 0.15) { // キーボードが表示されている
								// formFlag makes event 141 fire once per change between shown and
								// hidden, not on every layout pass. The show message uses
								// keyboardHeight as it stood before this pass.
								if (!formFlag) {
									SetData("_CUSTOM_", "show:" + (screenHeight - keyboardHeight));
									RunEvent(141);
								}
								formFlag = true;
						    } else { // キーボードが非表示の場合の処理
								if (formFlag) {
									SetData("_CUSTOM_", "hide:" + screenHeight);
									RunEvent(141);
									formFlag = false;
								}
						    }
						    if (layoutState == -1) return;
						    if (keypadHeight > screenHeight * 0.15) { // キーボードが表示されている
						    	// The measured height replaces an unset height or the basic
						    	// default height.
						    	if (keyboardHeight == 0 || keyboardHeight == coreView.DefaultKeyboardHeight()) {
						    		keyboardHeight = keypadHeight;
						    	}
						    	if (keyboardPanel != null) {
						    		keyboardPanel.hidden = true;
						    		// While a panel exists, the measured height is saved to the
						    		// system profile on every shown pass.
						    		if (keyboardHeight != keypadHeight) {
						    			keyboardHeight = keypadHeight;
						    			CProfile.SetData("system","keyboardheight",""+keypadHeight,CProfile.clientInfName);
						    			CProfile.SaveCache();
						    		} else if (keyboardHeight == keypadHeight) {
						    			CProfile.SetData("system","keyboardheight",""+keypadHeight,CProfile.clientInfName);
						    			CProfile.SaveCache();
						    		}
						    		
						    		// The panel is relaid out once per keyboard appearance, and
						    		// keyboardAdjusted is reset when the keyboard hides.
						    		if (!keyboardAdjusted) {
										keyboardPanel.updateLayout(true);
						    		}
						    		keyboardAdjusted = true;
						    	}
							} else { // キーボードが非表示の場合の処理
							    if (keyboardPanel != null) {
							    	if (keyboardAdjusted) {
								    	keyboardPanel.hidden = false;
								    	keyboardPanel.updateLayout(false);
								    	keyboardAdjusted = false;
							    	}
							    }
							}
						}
				    });
					return;
				}
				windowData.setValue(itemNameStr, vData, nIndex);
			}
			break;
		}
	}
	
	public boolean SetRowText(String itemNameStr, int nIndex, VData vData) {
		StringBuffer objBuf = new StringBuffer();
		StringBuffer itemBuf = new StringBuffer();

		if (!DivideItem(itemNameStr, objBuf, itemBuf, true))
			return false;
		if (StringUtil.isEmptyBuffer(objBuf) || StringUtil.isEmptyBuffer(itemBuf))
			return false;
		ControlBase activityObj = FindObj(objBuf.toString());
		if (activityObj == null)
			return false;

		RunTable comboObj = activityObj.getDrawBase();
		if (comboObj != null)
			return comboObj.setValue(itemBuf.toString(), vData, nIndex, activityObj);

		return false;
	}
	
	public void SetRunMode(String objName, int runMode) {
		GridView formObj = FindForm(objName);
		if (formObj != null)
			formObj.setRunMode(runMode);
	}
	
	/**
	 * Makes the first object of type 75 or 78 current, and leaves curObj null when there is none.
	 * Always returns false.
	 */
	public boolean SetRunObj() {
		curObj = null;
		for (int index = 0; index < GetObjList().getCount(); ++index) {
			ControlBase objVal = (ControlBase) GetObjList().getAt(index);
			if (objVal.getTypeCode() != 75 && objVal.getTypeCode() != 78)
				continue;
			SetCurObj(objVal);
			break;
		}
		return false;
	}
	
	public void SetRunPage(int nPageIndex) {
		// Choosing the page that is already running does nothing, so the panels are not rebuilt.
		if (nPageIndex == runPage)
			return;
		runPage = nPageIndex;
		SetPanelArray();
	}
	
	public void SetShowQueryError(boolean isDisp) {
		dirty = isDisp;
	}
	
	public boolean SetSize(String actionItemNameStr, int lnx, int lny) {
		ControlBase actionObj = FindObj(actionItemNameStr, "SetSize");
		if (actionObj == null)
			return false;
		actionObj.invalidateOwner();
		Point2 sizeBuf = actionObj.getSizeValue();
		Point2 ptTemp = new Point2(sizeBuf);
		// A negative size keeps that dimension.
		if (lnx >= 0)
			sizeBuf.posX = lnx;
		if (lny >= 0)
			sizeBuf.posY = lny;

		{
			// When the size is unchanged, objects other than type 75 are only repositioned and
			// skip the layout pass below.
			if (sizeBuf.equalsPosition(ptTemp) && actionObj.getTypeCode() != 75) {
				Context2 editObj = actionObj.getHostWindow();
				if (editObj != null && editObj.GetSafeHwnd() != 0L)
					editObj.MoveWindow(0, 0, 0, 0, false);
				actionObj.moveWindow();
				return true;
			}
			actionObj.moveBy(sizeBuf);
			RectBox rectBuf = actionObj.designRect;
			int nStyle = actionObj.getStyleFlags();
			if (lnx >= 0) {
				// Setting a width clears style bit 0x10, and setting a height clears bit 0x20, and
				// the design rectangle follows the new layout size.
				rectBuf.setRight(rectBuf.getLeft() + actionObj.getLayoutWidth());
				nStyle &= ~0x10;
			}
			if (lny >= 0) {
				rectBuf.setBottom(rectBuf.getTop() + actionObj.getLayoutHeight());
				nStyle &= ~0x20;
			}

			actionObj.designRect = rectBuf;
			actionObj.setStyleFlags(nStyle);
			actionObj.invalidateOwner();
			ResizePanel(actionObj);
			LayoutGap();
			ResizeWindow();
		}
		return true;
	}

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
				for(int childIndex=0;childIndex<pageList .getCount();childIndex++) {
					gridForm=(GridView)pageList .getAt(childIndex);
					if(gridForm .getTypeCode()!=75)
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
			for (View topView : topViews) {
				topView.bringToFront();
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
		masterDocInfo.setEditWindow(this);

		onePageMode=0;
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
		startedFromOtherMode=false;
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

	public void ShowCaret(app.common.Point2 caretPol, Point2 curSiz, boolean withRedraw) {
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
			return gridForm.hideCells(colPathList);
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
		app.common.GridView.drawBorder(dstRect);

		Point2 winSize=GetPageSize();

		RectBox rect=new RectBox(0,0,winSize.posX,winSize.posY);

		app.common.Point2 oldTopLeft;

		app.common.Point2 oldBottomRight;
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
		if(contObj.getTypeCode()==75) {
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

	/**
	 * The window now belongs to a new activity (after the old one was recreated).
	 */
	public void NewActivity(ResourceHelper helper) {
		this.resourceHelper = helper;
		this.activity = helper.getActivity();
		this.context = helper.getContext();
	}

	public  ResourceHelper getJContext() {
		return resourceHelper;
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
		topLayout.getWindowVisibleDisplayFrame(r);
		// 获得屏幕整体的高度
		int screenHeight = topLayout.getRootView().getHeight();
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
				if(((ControlBase)pageObjects.elementAt(index)).getTypeCode()==49)     
					((WebViewPanel)pageObjects.elementAt(index)).pauseWebView();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}

	public void onResume() {

		try {
			RunEvent(37009);
			for (int index=0;index<pageObjects.size()  ;index++ )
				if(((ControlBase)pageObjects.elementAt(index)).getTypeCode()==49)     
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
			new app.common.GridView(this);
			super.postInvalidate();
		}   

	}

	public void postInvalidateRect(RectBox rect) {
		new app.common.GridView(this);
		super.postInvalidate();  
	}
	public void test() {
	}

	public class  EnvSetupTask extends AsyncTask<String,String,String[]>{
		public boolean isRunning=false;
		String[] setupArgs=null;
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
		protected String[] doInBackground(String... args) {
			CProfile.SetEnvBackground(getCoreView().getLocal_dir(),getCoreView().getRemote_dir(),"");
			setupArgs=args;
			return args;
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
			int[] layoutIds={getCoreView().GetHSInt("PD_SetEnvLayout"),
					getCoreView().GetHSInt("PD_SetEnvLayoutMsg1"),getCoreView().GetHSInt("PD_SetEnvLayoutMsg2")};
			progressDialog=new MiProgressDialog(getJContext().getContext(),ProgressDialog.STYLE_HORIZONTAL,layoutIds);	
			progressDialog.setTitle(context.getResources().getString(  R.string.via00008));
			progressDialog.setCancelable(false);
			progressDialog.setMax(CProfile. downloadFiles.size());
			progressDialog.show();
			// privateFlag stays true until the download finishes. The original arguments are
			// passed on so onDownloadDone receives the same three values.
			privateFlag=true;
			new DownloadTask().execute(setupArgs);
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
			runFileInternal(name, path, mode, paramNames, paramValues);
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

	/** The document is opened read-only: image items then open their images only when painted. */
	public boolean readOnly = false;

	public boolean isReadOnly()
	{
		return readOnly;
	}

	// The time scale and the cursor lines (CursorState) the time-axis charts of the form share.
	private app.tabs.TimeScale timeScale = new app.tabs.TimeScale();
	private CObArray graphStates = new CObArray();

	/** The time scale the form's time-axis charts share. */
	public app.tabs.TimeScale getTimeScale() {
		return timeScale;
	}

	/** The cursor lines (CursorState) the form's time-axis charts share. */
	public CObArray getGraphStates() {
		return graphStates;
	}
}
