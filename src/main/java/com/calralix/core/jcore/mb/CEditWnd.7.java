package com.calralix.core.jcore.mb;
import android.view.ViewTreeObserver;

import app.geom.Point2;
import grid.Control;
import app.grid.GridView;
import app.grid.ItemList;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.FontAttr;
import app.query.HtmlEscaper;
import app.query.MacroScript;
import app.query.ObjectDef;
import app.query.RunTable;
import app.query.VariableSlot;
import app.query.VariableStore;
import app.tabs.Cell;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.object.CObjList;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import app.draw.ActionContext;
import io.BaseEditor;
import app.draw.CanvasDrawer;

import java.util.Iterator;

public class CEditWnd extends BaseEditor implements ViewTreeObserver.OnGlobalLayoutListener, RunDefs, RunMacro
{
	public Control curObj	;				// 当前选择控件

	public int colorId	;				// 模块色彩ID
	public int objCount	;

	public boolean dirty;
	public boolean loading;

	// 窗体数据、程序变量
	static public VariableStore appData = new VariableStore();		// 应用程序变量
	public VariableStore windowData = new VariableStore();
	public CObArray dataStack = new CObArray();

	// 页背景
	public ObjectDef docInfo = new ObjectDef(this);
	public ObjectDef docStateBackup = new ObjectDef(this);
	public Point2 caretPos = new Point2();
	public CObjList pageObjects = new CObjList();				// 页面控件

	public MacroScript secondaryHandler;

	Control tempObj = null;

	/** 
	 *	创建Grid控件, 替换原有控件
	 */
	public GridView CreateGrid(CObArray grid, CObArray models, CObArray rect, CObArray flex, Control sourceObj, boolean strict)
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
			pageObjects.replaceObject(restoreIndex, newObj);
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
			pageObjects.appendObject(newObj);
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

		if (!pos.isEmpty())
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
		Control pImg = def.cachedData;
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
				pImg.setRect(rectClient);
			}
			else
			{
				Point2 offset = new Point2(0, 0);
				RectBox back = pImg.getRectCopy();
				offset.posX += rectClient.getLeft() - back.getLeft();
				offset.posY += rectClient.getTop() - back.getTop();
				pImg.moveBy(offset);
			}
			
			pImg.drawInto(dc);
			// Restores the image's own rectangle, so the next draw starts from its natural size
			// again.
			pImg.setRect(rect);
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
					pImg.setRect(rcClip);
					pImg.drawInto(dc);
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
		TextHelper.pause();
	
		// Bit 1 is on by default and only dataOnly clears it. layout (4) and RecordSet (0x2000)
		// clear each other, so the later one wins. "layout, RecordSet" ends as 0x2001.
		int options2 = 1;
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
				options2 |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "dataOnly") == 0)
			{
				options2 &= ~1;		
			}
			else if (StringUtil.compareIgnoreCase(cmd, "selectOnly") == 0)
			{
				options2 |= 2;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "excludeSum") == 0)
			{
				option = 0x400;
				options2 |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "layout") == 0)
			{
				option = 4;
				options2 |= option;
				options2 &= ~0x2000;		
			}
			else if (StringUtil.compareIgnoreCase(cmd, "RecordSet") == 0)
			{
				option = 0x2000;
				options2 |= option;
				options2 &= ~4;		
			}
			else if (StringUtil.compareIgnoreCase(cmd, "NoOpen") == 0)
			{
				option = 0x10;
				options2 |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "NoDivideRow") == 0)
			{
				option = 0x20;
				options2 |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "NoGap") == 0)
			{
				option = 0x40;
				options2 |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "NoNbsp") == 0)
			{
				HtmlEscaper.setEscapeSpaces(false);
			}
			else if (StringUtil.compareIgnoreCase(cmd, "NoMsg") == 0)
			{
				option = 0x8000;
				options2 |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "readonly") == 0)
			{
				option = 0x100;
				options2 |= option;
			}
			else
			if (StringUtil.compareIgnoreCase(cmd, "Background") == 0)
			{
				option = 0x200;
				options2 |= option;
			}
			else
			if (StringUtil.compareIgnoreCase(cmd, "Password") == 0)
			{
				option = 0x10000;
				options2 |= option;
			}
			else if (StringUtil.compareIgnoreCase(cmd, "ANSI") == 0)
			{
				option = 0x20000;
				options2 |= option;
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
			ok = ExportXml(paramArray,  rootElement,  rowElement, path, options2);
		}
		else
		{
			ok = ExportData( paramArray, path, options2);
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
			Control pForm = FindObj(formNames.getAt(index));
			if (pForm == null)
			{
				continue;
			}
	
			if (pForm.exportData( f, options, ext))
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
			Control pForm = FindObj(formNames.getAt(index));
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
				Control pObj = (Control) objs.get(index);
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
	
				if (pObj.exportXml(f, options, rowEle))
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
			Control child = FindObj(obj, "Find");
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
				String cmdNext = TextHelper.tokenAt(cmd, 0);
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
						lastCriteria = TextHelper.tokenAt(rest, 0);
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
					
					if (StringUtil.compareIgnoreCase(TextHelper.tokenAt(cmd, 0), "where") == 0)
					{
						String what = StringUtil.trimLeadingWhitespace(StringUtil.removeRange(cmd, 0, 5));
						CStringArray filters = new CStringArray();
						// 搜索参数：用于Find指令
						TextHelper.tokenizeInto(what, filters);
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

					if (child.findNext(findMore, whereMatches, headers, cells, focusSet))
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
								return  child.findWithValue(lastCriteria, strValue, headers, cells, focusSet);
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

	public Control FindObjByCellID(String cellID)
	{
		Control obj=null;
		try
		{
			Iterator iters = pageObjects.iterator();
			while (iters.hasNext())
			{
				obj = (Control) iters.next();
				// The match ignores case, and any exception during the scan is swallowed.
				if (obj .getQueryText().equalsIgnoreCase(cellID))
				{
					break;
				}
			}
		}catch(Exception e){
			
		}
		return  obj;
	}

	// 在文档中查找控件
	public Control FindObjSB(String path,StringBuffer objName)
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
		Control pObj = null;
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
			TextUtils2.splitQualifier(what, form, col, true);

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
			VariableSlot pSlot = GetStack().find(what);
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
			TextUtils2.splitQualifier(what, tableID, colID, true);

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
			VariableSlot pSlot = GetStack() .find(what);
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
		Control pObj = GetCurObj();
		if (pObj != null)
		{
			pObj.applyFont(f);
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
			v = pForm.getCellValue(control.toString());
		}
		return  v;
	}

	// 读取模块颜色标识
	public int GetColorID()
	{
		return colorId;
	}
}
