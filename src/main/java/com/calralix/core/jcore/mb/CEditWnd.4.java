package com.calralix.core.jcore.mb;

import android.os.Handler;
import android.view.ViewTreeObserver;
import app.geom.WordList;
import app.grid.ControlBase;
import app.grid.GridView;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.grid2.EditWindow;
import app.names.TextUtils2;
import app.query.MacroScript;
import app.query.ObjectDef;
import app.query.QualifiedRange;
import app.query.RunTable;
import app.query.VariableSlot;
import app.query.VariableStore;
import app.session.AppSession;
import app.text2.StringUtil;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.object.CObjList;
import com.calralix.core.util.CIncArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import app.draw.Context2;

/**
 * Window that runs a built document. It holds the page list, the variable stores at app, window
 * and current level, and counters that lock painting and resizing. The static thisWnd is what the
 * delayed back-key reset reads.
 */
public class CEditWnd extends Context2 implements
		ViewTreeObserver.OnGlobalLayoutListener, RunDefs, RunMacro {

	public static CEditWnd thisWnd;

	public ItemList pageList;

	public ObjectDef docInfo = new ObjectDef(this);

	public CStringArray lockObjects = new CStringArray();

	public static VariableStore appData = new VariableStore();
	public VariableStore curData = new VariableStore();
	public VariableStore windowData = new VariableStore();
	public int paintLockCount;
	public int lockResize;
	public boolean lockUI;
	public CObArray pausedQueries = new CObArray();
	public CIncArray incArray = new CIncArray();
	public MacroScript secondaryHandler;
	public boolean dirty;
	public int objCount;

	public boolean loading;
	public boolean importing;
	public boolean focused;
	boolean backKeyBusy = false;
	ControlBase pendingObj = null;
	public boolean configPending = false;
	public static int lastOrientation;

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
			TextUtils2.splitQualifierEx(name, objName, propName, true);

			VariableSlot p;
			if (StringUtil.compareBufferIgnoreCase(objName, "Window") == 0
					&& windowData.contains(propName.toString())) {
				p = windowData.getOrCreate(propName.toString());
				if ((flags & 256) != 0) {
					if (TextUtils2.hasValue(p.getArrayElement(index)) == false)
						return true;
				}
				return p.setArrayElement(index, value);
			} else if (StringUtil.compareBufferIgnoreCase(objName, "App") == 0
					&& appData.contains(propName.toString())) {
				p = appData.getOrCreate(propName.toString());
				if ((flags & 256) != 0) {
					if (TextUtils2.hasValue(p.getArrayElement(index)) == false)
						return true;
				}
				return p.setArrayElement(index, value);
			}
			return false;
		}
		VariableSlot p;
		if (IsUseLocal()) {
			if (GetStack().hasVariable(name) == true) {
				p = GetStack().getVariable(name);
				if ((flags & 256) != 0) {
					if (TextUtils2.hasValue(p.getArrayElement(index)) == false)
						return true;
				}
				return p.setArrayElement(index, value);
			}
		}
		if (GetData().contains(name) == true) {
			p = GetData().getOrCreate(name);
			if ((flags & 256) != 0) {
				if (TextUtils2.hasValue(p.getArrayElement(index)) == false)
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
		editState.setMode(mode);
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
			activity.setRequestedOrientation(mode = 6);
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
			m.setParentSelected(enable);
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
			if (m.getType3() == 81)
				m.setLayoutPending(true);
			if (m.applyShow(propName.toString(), show) == false) {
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
				GridView tab = (GridView) GetCurObj();
				if (tab != null && tab.getType3() == 75
						&& tab.isDesignMode())
					tab.confirmEdit();
				if (GetMode() == 2)
					SetMode(0);
			}
			if (m.getType3() == 81)
				m.setLayoutPending(false);
		} finally {
			if (m.getType3() == 81)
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
			offsetX = 0.0F;
			offsetY = 0.0F;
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
			ResetScrollPostion();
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
			offsetX = 0.0F;
			offsetY = 0.0F;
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
			ResetScrollPostion();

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
		return runFileWithParams(name, value, flags, null, null);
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
		TextUtils2.splitQualifierEx(query, objName, propName, isMacro);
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
				if (IsUseLocal() && GetStack().hasVariable(range.simpleName) == true)
					return GetStack().aggregate(type, range);
				else
					return GetData().aggregate(type, range);
			} else {
				double sum = 0;
				CStringArray destNames = new CStringArray();
				VArray dest = new VArray();
				if (IsUseLocal()) {
					GetStack().collectNamesFiltered(type, range, destNames, dest);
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
					VData v = dest.median();
					return v;
				} else
					return new VData();
			}
		} else {
			ControlBase ctrl = FindObj(range.pkg, "GetItemSum");
			if (ctrl != null) {
				return ctrl.aggregate(type, range);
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
			for (int j = list.getUpperBound(); j >= 0; j--) {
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
				windowData.setWithFlags(propName.toString(), val, flags);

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
				appData.setWithFlags(propName.toString(), val, flags);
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

		} else if (m.getType3() != 7
				&& m.getType3() != 81
				&& TextUtils2.indexOf(name, ".@") < 0)
			AddItemData(propName.toString(), val, flags);

		return m.dispatchValue(propName.toString(), val, flags);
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
		if (obj.getType3() != 75 && obj.getType3() != 47) {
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
			obj.selectChildren(propValue);
		}
	}
}
