package com.calralix.core.jcore.mb;

import android.view.ViewTreeObserver;

import geom.CreateArgs;
import geom.Point2;
import app.grid.ControlBase;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.query.MacroScript;
import app.query.NamedList;
import app.query.ObjectDef;
import app.query.Rule;
import app.query.RunTable;
import app.query.VariableStore;
import app.common.GridView;
import app.names.TextUtils2;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.layout.RectBox;
import app.draw.ActionContext;
import app.draw.Context2;
import app.draw.FileInfo2;
import app.format.TextDb;
import app.tabs.TreeView;
import app.view2.ReloadRegistry;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.object.CObjList;
import com.calralix.core.run.CExtendInfo;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

import java.io.File;

public class CEditWnd extends Context2 implements ViewTreeObserver.OnGlobalLayoutListener, 
	RunDefs, RunMacro {

	public static CEditWnd activeEditWnd;

	public static VariableStore m_data = new VariableStore();
	static boolean painting = false;
	static String m_strSelSavePath = "";

	public ItemList childPageLoader;
	public MacroScript windowScript;
	public MacroScript extraScript;

	public boolean bCheckRunPage;
	public boolean importing;
	public boolean loading;
	public boolean destroyed;
	public int pageIndex;
	
	CExtendInfo extendInfo = new CExtendInfo();
	public ObjectDef docInfo = new ObjectDef(this);
	public ObjectDef docStateBackup = new ObjectDef(this);
	public CObArray ownedObjects = new CObArray();
	public Point2 deltaSize = new Point2();
	public CStringArray loadedFileNames = new CStringArray();
	public CWordArray wordList = new CWordArray();
	public CObArray objectArray = new CObArray();
	public CObArray extraObjectArray = new CObArray();
	public int loadCount;


	/* applies layout commands of the form name=obj obj ..., separated by commas */
	public void Layout(String pTask) {
		String strTmp;
		int nC;
		int nRight;
		int nBottom;

		strTmp = VData.Expand(this, pTask);

		if (StringUtil.isEmptyString(strTmp))
			return;
		int step = GridView.getStep();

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
					GridView.snapToGrid(ptSize);
					Point2 ptSZ = pObj.getSizeValue();
					if (!ptSZ.equalsPosition(ptSize)) {
						pObj.styleFlags &= ~0x10;
						pObj.applySize(ptSize);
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
					GridView.snapToGrid(ptSize);
					Point2 ptSZ = pObj.getSizeValue();
					if (!ptSZ.equalsPosition(ptSize)) {
						pObj.styleFlags &= ~0x20;
						pObj.applySize(ptSize);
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
							GridView.snapToGrid(ptSize);
							pObj.applySize(ptSize);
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
							GridView.snapToGrid(ptSize);
							pObj.applySize(ptSize);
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
						GridView.snapToGrid(ptSize);
						pObj.offsetBy(ptSize);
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
						GridView.snapToGrid(ptSize);
						pObj.offsetBy(ptSize);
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
							GridView.snapToGrid(ptSize);
							pObj.applySize(ptSize);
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
							GridView.snapToGrid(ptSize);
							pObj.applySize(ptSize);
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
						GridView.snapToGrid(ptSize);
						pObj.offsetBy(ptSize);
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
						GridView.snapToGrid(ptSize);
						pObj.offsetBy(ptSize);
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
			TextHelper.splitByChar(docInfo.source, stringarray, separator);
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
		TextUtils2.splitQualifier(strText, strLink, strMethod, true);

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

			pScript = pObj.getDataSource2();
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

		VData vdTmp = new VData(strOut);
		return vdTmp;
	}


	public int OnCreate(CreateArgs lpCS) {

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
			if (pTree != null && pTree.getViewType() == 78) {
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

		ownedObjects.clearAll();

		ReloadRegistry.isReloadEnabled();

		TextDb.closeForWindow(this);

        Rule.releaseFor(this);

		RunTable.releaseRef();
	}

}
