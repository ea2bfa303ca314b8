package com.calralix.core.jcore.mb;

import android.graphics.Rect;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.jcore.ui.MultiLineEditor;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;

import common.DisplayUtil;
import app.common.Timestamp;
import app.draw.Context2;
import app.geom.Point2;
import app.grid.ControlBase;
import app.grid.FileView;
import grid.GridView;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.Layout2;
import app.query.MacroScript;
import app.query.Rule;
import app.query.RunTable;
import app.query.VariableStore;
import app.session.AppSession;
import app.tabs.TreeView;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.SelectQuery;

import java.io.File;

public class CEditWnd extends Context2 implements OnGlobalLayoutListener , RunDefs, RunMacro {
	
	public static String deviceCode = "";				// 端末コード
	public static String deviceSecret = "";			// 端末シークレット
	public static String httpHeader = "";				// HTTPヘッダー
	public static String appKey = "";					// アプリキー
	public static String appSecret = "";				// アプリシークレット	
	public static CEditWnd thisWnd;				// 本クラスのインスタンス
	public static VariableStore appData = new VariableStore();		// アプリ用の格納データ
	public static VariableStore commandData = new VariableStore();	// 引数格納用の格納データ
		
	public int layoutState = 0;
	public int keyboardHeight = 0;
	public PageGroup currentPage;
	public CObArray dataStack = new CObArray();
	public VariableStore windowData = new VariableStore();
	public CObArray tempObjects = new CObArray();
	public ControlBase curObj;
	public boolean dirty;
	public int permission;
	CObArray panelArray = new CObArray();
	public int runPage;
	ControlBase pendingObj = null;
	boolean formFlag = false;
	public int gapY;
	public boolean keyboardAdjusted = false;
	public MultiLineEditor keyboardPanel;
	public ItemList childPageLoader;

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
		treeObj.setExpand(lvalue);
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

		StringBuffer tempSt0 = new StringBuffer();
		StringBuffer tempSt1 = new StringBuffer();

		if (!DivideItem(objName, tempSt0, tempSt1, true))
			return false;

		if (!StringUtil.isEmptyBuffer(tempSt0))
			return SetData(objName, vData);

		for (int index = 1; index < dataStack.getCount(); ++index) {
			VariableStore dataTemp = (VariableStore) dataStack.getAt(index);
			dataTemp.setFromBuffer(tempSt1, vData);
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

		return form.setItemFormat(itemNameBuf.toString(), sztmp) ? true : false;
	}
	
	public void SetGlobal() {
		Timestamp dt = Timestamp.now();
		// gapY holds the time of day as hhmmss in one int, e.g. 09:05:07 gives 90507. _TIME_ pads
		// it to six digits ("090507") and Log reports it as the start stamp.
		gapY = (int) ((dt.getHour()) * 10000L + (dt.getMinute()) * (100L) + (dt.getSecond()));
		// Packs the date as yyyymmdd, e.g. month 3 and day 7 give year*10000 + 307. _MD_ pads the
		// same month*100+day to "0307".
		AddItemData("_YMD_", new VData(dt.getYear() * 10000 + dt.getMonth() * 100 + dt.getDay()));
		AddItemData("_TIME_", new VData(TextUtils2.padZero(gapY, 6)));
		AddItemData("_YEAR_", new VData(dt.getYear()));
		AddItemData("_MONTH_", new VData(TextUtils2.padZero(dt.getMonth(), 2)));
		AddItemData("_DAY_", new VData(TextUtils2.padZero(dt.getDay(), 2)));
		AddItemData("_YM_", new VData((dt.getYear() * 100 + dt.getMonth())));
		AddItemData("_MD_", new VData(TextUtils2.padZero(dt.getMonth() * 100 + dt.getDay(), 4)));
		if (!IsRunHelp()) {
			CStringArray keyA = new CStringArray();
			CStringArray valA = new CStringArray();
			CProfile.GetProfileEntry(CProfile.setupProfile, "Setup", keyA, valA);
			for (int index = 0; index < keyA.getCount(); ++index) {
				String value = valA.getAt(index);
				// An "@" value names a profile entry. Two parts read section.key from MyForm.inf.
				// Three parts read the first part plus ".inf" as the file, then drop it. With one
				// part the value is stored unchanged, "@" included.
				if (!StringUtil.isEmptyString(value) && value.charAt(0) == '@') {
					// "@[file.]section.key" reads the value from a profile file
					CStringArray keyA2 = new CStringArray();
					TextHelper.split(StringUtil.substringFrom(value, 1), keyA2, "\\.");
					if (keyA2.getCount() > 1) {
						String szFile = keyA2.getCount() > 2 ? keyA2.getAt(0) + ".inf" : "MyForm.inf";
						if (keyA2.getCount() > 2)
							keyA2.removeAt(0);
						value = CProfile.GetData(keyA2.getAt(0), keyA2.getAt(1), null, szFile);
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
					if (query.execute(this, value, 0x100)) {
						VData vData = query.getResult();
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
				VData vData = ruleTemp.lookup(this, userID);
				String name = vData.getM_str();
				if (!StringUtil.isEmptyString(name))
					AddItemData("_USRNAME_", new VData(name));
			}
		}
		String group1 = AppSession.getGroupId(0);
		if (!StringUtil.isEmptyString(group1))
			AddItemData("_GRPID1_", new VData(group1));
		String group2 = AppSession.getGroupId(1);
		if (!StringUtil.isEmptyString(group2))
			AddItemData("_GRPID2_", new VData(group2));
		String group3 = AppSession.getGroupId(2);
		if (!StringUtil.isEmptyString(group3))
			AddItemData("_GRPID3_", new VData(group3));
		String group4 = AppSession.getGroupId(3);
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
			SetAccYear((dt.getYear() * 100 + dt.getMonth()), false);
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
		String fpath2 = (idx >= 0 ? fpath.substring(0, idx) : fpath);
		AddItemData("_FILEPATH_", new VData(fpath2));
		Log("start", gapY);
	}

	public boolean SetGroupKey(String objName, String keyVal) {
		StringBuffer tempSt0 = new StringBuffer();
		StringBuffer tempSt1 = new StringBuffer();
		if (!DivideItem(objName, tempSt0, tempSt1))
			return false;
		if (StringUtil.isEmptyBuffer(tempSt0) || StringUtil.isEmptyBuffer(tempSt1))
			return false;
		GridView form = FindForm(tempSt0, "SetGroupKey");
		if (form == null)
			return false;

		return form.setItemGroupKey(tempSt1.toString(), keyVal) ? true : false;
	}
	
	public boolean SetIcon(String sztree, int ind) {
		TreeView treeObj = FindTree(sztree, "SetIcon");
		if (treeObj == null)
			return false;
		treeObj.setIcon((int) (ind));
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
		StringBuffer tempSt = new StringBuffer();
		StringBuffer tempSt2 = new StringBuffer();

		if (!DivideItem(name, tempSt, tempSt2))
			return false;

		if (StringUtil.isEmptyBuffer(tempSt) || StringUtil.isEmptyBuffer(tempSt2))
			return false;

		GridView form = FindForm(tempSt, "SetMaxLength");
		if (form == null)
			return false;

		if (form.setItemMaxLength(tempSt2.toString(), maxSize))
			return true;
		return false;
	}
	
	public boolean SetList(String formItemNameStr, String listStr, boolean keyFlag) {
		StringBuffer tempSt = new StringBuffer();
		StringBuffer tempSt2 = new StringBuffer();

		if (!DivideItem(formItemNameStr, tempSt, tempSt2))
			return false;

		GridView form = FindForm(tempSt, "SetList");
		if (form == null)
			return false;

		return form.setItemList(tempSt2, listStr, keyFlag) ? true : false;
	}
	
	public boolean SetListFilter(String formItemNameStr, String szFilter) {
		StringBuffer tempSt = new StringBuffer();
		StringBuffer tempSt2 = new StringBuffer();

		if (!DivideItem(formItemNameStr, tempSt, tempSt2))
			return false;

		GridView form = FindForm(tempSt, "SetListFilter");
		if (form == null)
			return false;

		return form.setItemListFilter(tempSt2.toString(), szFilter) ? true : false;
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
			return form.setMaxSelect(lCount) ? true : false;
		return false;
	}
	
	public void SetMode(int nMode) {
		modeController.setMode(nMode);
	}
	public boolean SetModified(String formActionObjNameStr) {
		StringBuffer tempSt1 = new StringBuffer();
		StringBuffer tempSt2 = new StringBuffer();

		if (!DivideItem(formActionObjNameStr, tempSt1, tempSt2))
			return false;

		GridView form = FindForm(tempSt1.toString(), "Validate");
		if (form == null)
			return false;

		form.setItemModified(tempSt2.toString(), true);
		return true;
	}
	
	public boolean SetNeedData(String sztmp, boolean isNeed) {
		StringBuffer tempSt = new StringBuffer();
		StringBuffer tempSt0 = new StringBuffer();

		boolean result = DivideItem(sztmp, tempSt, tempSt0);
		if (!result)
			return false;

		// The lookup label follows the requested state, "NoEmpty" or "CanEmpty".
		GridView form = FindForm(tempSt, isNeed ? "NoEmpty" : "CanEmpty");
		if (form == null)
			return false;

		if (form.setItemNeedData(tempSt0.toString(), isNeed))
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
				CObArray objectList2 = pageObj.getChildren();
				for (int index2 = 0; index2 < objectList2.getCount(); ++index2) {
					ControlBase activityObj2 = (ControlBase) objectList2.getAt(index2);
					activityObj2.pageIndex = index;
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
			CObArray objectList2 = pageObj.getChildren();
			for (int index2 = 0; index2 < objectList2.getCount(); ++index2) {
				ControlBase activityObj = (ControlBase) objectList2.getAt(index2);
				if (activityObj == null)
					continue;
				if (activityObj.getType3() == 81)
					panelArray.appendElement(activityObj);
			}
		}

		for (int index3 = 0; index3 < panelArray.getCount(); ++index3) {
			// Objects of type 81 are expected to be FileView.
			FileView panelObj = (FileView) panelArray.getAt(index3);
			if (panelObj != null && panelObj.isSelectedState()) {
				panelObj.importAndShow(null, true);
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
		actionObj.offsetBy(new Point2(x - rect.getLeft(), y - rect.getTop()));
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
				windowData.setWithFlags(itemNameStr, vData, nIndex);
			} else {
				if (itemNameStr.substring(1).equalsIgnoreCase("scrollY")) {
					final int scrollValue = vData.getM_int();
					// Posted so the scroll runs after the pending layout. The value is scaled by
					// displayScale and is never stored in windowData.
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(0,
									(int) (scrollValue * MyBuilderCoreView.displayScale));
						}
					});
					return;
				} else if (itemNameStr.substring(1).equalsIgnoreCase("OffsetY")) {
					// Replaces this window's own layout listener with the keyboard watcher below.
					// OffsetY itself is not stored.
					ResetOffsetY(-MyBuilderCoreView.pxToDip(DisplayUtil.toDevicePixels(vData.getM_int())));
					scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				    scrollView.setScrollContainer(false);
				    scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// layoutState 0 ignores layout passes. -1 sends the show and hide
							// events but leaves the keyboard panel alone.
							if (layoutState == 0) {
								return;
							}

							Rect r = new Rect();
						    scrollView.getWindowVisibleDisplayFrame(r);
						    // ビューの高さを取得
						    int screenHeight = scrollView.getRootView().getHeight();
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
						    	if (keyboardHeight == 0 || keyboardHeight == coreView.BasicKeyBoardH()) {
						    		keyboardHeight = keypadHeight;
						    	}
						    	if (keyboardPanel != null) {
						    		keyboardPanel.hidden = true;
						    		// While a panel exists, the measured height is saved to the
						    		// system profile on every shown pass.
						    		if (keyboardHeight != keypadHeight) {
						    			keyboardHeight = keypadHeight;
						    			CProfile.SetData("system","keyboardheight",""+keypadHeight,CProfile.systemProfile);
						    			CProfile.SaveCache();
						    		} else if (keyboardHeight == keypadHeight) {
						    			CProfile.SetData("system","keyboardheight",""+keypadHeight,CProfile.systemProfile);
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
				windowData.setWithFlags(itemNameStr, vData, nIndex);
			}
			break;
		}
	}
	
	public boolean SetRowText(String itemNameStr, int nIndex, VData vData) {
		StringBuffer tempSt0 = new StringBuffer();
		StringBuffer tempSt1 = new StringBuffer();

		if (!DivideItem(itemNameStr, tempSt0, tempSt1, true))
			return false;
		if (StringUtil.isEmptyBuffer(tempSt0) || StringUtil.isEmptyBuffer(tempSt1))
			return false;
		ControlBase activityObj = FindObj(tempSt0.toString());
		if (activityObj == null)
			return false;

		RunTable comboObj = activityObj.getDrawBase();
		if (comboObj != null)
			return comboObj.setRowText(tempSt1.toString(), vData, nIndex, activityObj);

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
			if (objVal.getType3() != 75 && objVal.getType3() != 78)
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
			if (sizeBuf.equalsPosition(ptTemp) && actionObj.getType3() != 75) {
				Context2 editObj = actionObj.getHandleBase();
				if (editObj != null && editObj.GetSafeHwnd() != 0L)
					editObj.MoveWindow(0, 0, 0, 0, false);
				actionObj.moveWindow();
				return true;
			}
			actionObj.setSizeValue(sizeBuf);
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
	
	
}
