package app.query;

import app.common.TextStyle;
import app.format.SqlFormatter;
import app.format.TextDb;
import app.grid.ControlBase;
import app.names.TextUtils2;
import app.session.AppSession;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.SelectQuery;
import app.view2.ServerRequest;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.sqllite.CSQLite3DB;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import java.util.HashMap;

public class RunTable implements RunDefs, RunMacro {
	static int sortMode = 0;
	static int currentIndex = -1;
	public static int defaultMode = 1;
	public static CObArray fieldDefs = new CObArray();
	public static int activeId = -1;
	public static boolean busy = false;
	public static boolean busy2 = false;
	public static int currentId = -1;
	public static CStringArray commitStatements = new CStringArray();

	public static boolean enabled = true;
	public static CWordArray dataIds = new CWordArray();
	static String[] sqlKeywords = { "select", "distinct", "group", "union", "join", "case", "decode", "top" };

	String recordType = "CRunRec";
	public VArray values = new VArray(); 
	public VArray rowFlags = new VArray();
	public String sqlText = "";

	protected CStringArray columnNames2 = new CStringArray();
	public String orderBy = "";
	public CObArray columns = new CObArray();
	HashMap nameIndex = new HashMap();
	public CObArray records = new CObArray();
	public CObArray groups = new CObArray();
	public CStringArray columnNames3 = new CStringArray();
	public CStringArray columnNames4 = new CStringArray();
	public int columnCount = 0;
	public int rowCount = 0;
	public boolean autoSum = false;
	public boolean dirty = false;
	public boolean enabled2 = true;
	public boolean sorted = false;
	public boolean locked = false;

	public int maxRows;
	public boolean filtered;
	public boolean changed3;
	public int currentRow;
	public int defaultFlags;
	public boolean changed;

	public boolean runQuery(CEditWnd wnd, String sql, int mode) {
		int msgQty = getLockCount();
		if (msgQty != 0) {
			AppSession.setLastData("END OF SESSION");
			return false;
		}

		if (busy && activeId == maxRows)
			mode |= 1;
		if (autoSum)
			mode |= 1;
		this.filtered = (mode & 0x201) != 0;
		this.changed3 = (mode & 4) != 0;
		this.enabled2 = true;
		this.sorted = false;
		this.locked = false;
		boolean allCols = (mode & 0x2000) != 0;
		if (allCols && sql != null && !StringUtil.isEmptyString(sql))
			this.sqlText = sql;
		String sqlText = "";
		if ((mode & 0x800) != 0)
			sqlText = this.sqlText;
		try {
			if (!setSql(sql, sqlText)) {
				resetAll();
				return false;
			
			}
		}
		catch (Exception e) {
			D.err(e);
			resetAll();
			return false;
		}
		if (isMatched()) 
			return false;
		if (allCols)
			this.sqlText = sql;
		this.sqlText = StringUtil.replaceLiteral(this.sqlText, "/*++ ", "/*");
		this.sqlText = StringUtil.replaceLiteral(this.sqlText, " ++*/", "*/");
		if (sqlText.equals(this.sqlText)) 
			return true;

		this.columnNames3.reset();
		String cname;
		// import statement: load the named file
		if (this.columnNames2.getCount() > 1 && StringUtil.compareIgnoreCase(this.columnNames2.getAt(0), "import") == 0) {
			int col = 0;
			int index = 1;
			int format = 0;
			boolean tsv = false;
			boolean useHeaderRow = true;
			int z = 2;
			while (z < this.columnNames2.getCount()) {
				cname = this.columnNames2.getAt(z);
				if (cname.equals(","))
					;
				else if (StringUtil.compareIgnoreCase(this.columnNames2.getAt(z), "dataOnly") == 0)
					useHeaderRow = false;
				else if (StringUtil.compareIgnoreCase(this.columnNames2.getAt(z), "TSV") == 0)
					tsv = true;
				else if (StringUtil.compareIgnoreCase(this.columnNames2.getAt(z), "UTF8") == 0)
					format = 4;
				else if (StringUtil.compareIgnoreCase(this.columnNames2.getAt(z), "auto") == 0)
					format = 8;
				else if (this.columnNames2.getCount() > z + 2 && StringUtil.compareIgnoreCase(cname, "column") == 0 
						&& this.columnNames2.getAt(z + 1).equals("=")) {
					col = StringUtil.parseIntValue(this.columnNames2.getAt(z + 2));
					if (col < 0)
						col = 0;
					z += 2;
				}
				else if (this.columnNames2.getCount() <= z + 2 || StringUtil.compareIgnoreCase(cname, "sheet") != 0 
						|| !this.columnNames2.getAt(z + 1).equals("="))
					;
				else {
					index = StringUtil.parseIntValue(this.columnNames2.getAt(z + 2));
					if (index < 1)
						index = 1;
					z += 2;
				}
				
				z++;
			}
			String name = TextUtils2.unquote(this.columnNames2.getAt(1));
			return loadFile(name, format, index, col, useHeaderRow, tsv);
		}
		else {
			refresh();	
		}

		if (isMatched()) 
			return false;
		if ((mode & 0x400) != 0) {
			if (!CProfile.IsUseSysClient()) {
				// reload the recent rows stored in the client profile
				CStringArray namesArray = new CStringArray();
				CStringArray tempArray2 = new CStringArray();
				parseSelectList(this.columnNames2, namesArray, tempArray2, this.maxRows);
				cname = namesArray.getAt(0);
				String profSection = String.format("Recent %s(%d)", cname, this.columnCount);
				int index = 0;
				int boolType;
				while (true) {
					String proffmt = String.format("%d", index);
					String data = CProfile.GetProfileClient(profSection, proffmt);
					if (StringUtil.isEmptyString(data))
						break;
					data = TextUtils2.replaceLiteral(data, "||", "\t");
					CStringArray tabList = new CStringArray();
					TextHelper.splitByChar(data, tabList, '\t', true);
					tabList.truncate(this.columnCount);
					VArray list = new VArray();
					list.setFromStrings(tabList);
					countMatches(this.rowCount, list);
					boolType = 0;
					if (!StringUtil.regionNotEqualsIgnoreCase(tabList.getAt(0), "\177<F5=", 5))
						boolType = 4;
					TextStyle crec = getField(this.rowCount - 1);
					if (crec != null)
						crec.flags = boolType;
					index++;
				}
				if (this.rowCount > 0) {
					this.filtered = true;
					this.currentRow = 0;
					this.dirty = true;
					return true;
				}
			}
		}

		qualifySortKeys();
		if (isMatched()) 
			return false;
		if (isDatabaseType(this.maxRows)) {
			FieldDef colInfo = findField(this.maxRows);
			if (colInfo == null || colInfo.database == null) {
				return false;
			}
			String sqlQuery = this.sqlText;
			if (!StringUtil.isEmptyString(this.orderBy)) {
				sqlQuery += " order by ";
				sqlQuery += this.orderBy;
			}
			this.currentRow = 0;
			this.columnCount = 0;
			this.rowCount = 0;
			if (!colInfo.database.Query(sqlQuery, this.columns, this.records))
				return false;
			if (isMatched()) 
				return false;
			this.columnCount = this.columns.getCount();
			this.rowCount = this.records.getCount();
			this.values.truncate(this.columnCount);
			this.rowFlags.truncate(this.columnCount);
			this.rebuildRows();
			if (this.rowCount < 1)
				return false;
			this.dirty = true;
			this.filtered = true;
			return true;
		}
		boolean dbspec = isCollection();
		boolean qualifySort;
		if ((qualifySort = getFieldType(this.maxRows) > 1) == false && this.columnNames2.getCount() > 0 && StringUtil.compareIgnoreCase(this.columnNames2.getAt(0), "URL") == 0) {
			qualifySort = true;
		}
		if (!qualifySort && this.columnNames2.getCount() > 0 && StringUtil.compareIgnoreCase(this.columnNames2.getAt(0), "select") != 0) {
			mode |= 1;
		}
		if ((mode & 1) != 0) {
			mode &= ~0x100;
			this.dirty = true;
		}
		if (dbspec ||  qualifySort) {
			String sqlQuery = this.sqlText;
			if (!StringUtil.isEmptyString(this.orderBy) && 
					(dbspec || (getFieldType(this.maxRows) == 2 && getPrecision(this.maxRows) < 4))) {
				sqlQuery += " order by ";
				sqlQuery += this.orderBy;
			}
			this.currentRow = 0;
			if (qualifySort) {
				int mode1 = (mode & 1) != 0 ? mode & ~0x80 : mode;
				sqlQuery = upperCaseKeywords(sqlQuery);
				CObArray objArray = new CObArray();
				int msgQty2 = (mode1 & 0x181) != 0 ? -1 : 0;
				StringBuffer msg = new StringBuffer();
				int stat = ServerRequest.fetchData(wnd, this.maxRows, sqlQuery, this.columns, objArray, msgQty2, msg);
				if (isMatched()) 
					return false;
				this.columnCount = this.columns.getCount();
				this.rowCount = objArray.getCount();
				this.values.truncate(this.columnCount);
				this.rowFlags.truncate(this.columnCount);
				this.rebuildRows();
				if (this.rowCount < 1)
					return false;
				for (int i = 0; i < this.rowCount; i++) {
					VArray destRec = (VArray)objArray.getAt(i);
					TextStyle crec = new TextStyle();
					crec.primaryList = destRec;
					crec.startValue = i + 1;
					this.records.appendElement(crec);
				}
				objArray.reset();
				if (stat >= 2) {
					this.dirty = false;
				}
				else {
					this.dirty = true;
				}
				this.filtered = true;
				return true;
			}
			else {
				synchronized (CEditWnd.thisWnd) {
					if (hasDummyRow()) {
						this.filtered = true;
						this.dirty = true;
						this.autoSum = true;
						return true;
					}

					CObArray srows = TextDb.query(sqlQuery, this.columns, this.maxRows);

					if (isMatched()) 
						return false;
					this.rowCount = 0;
					this.columnCount = this.columns.getCount();
					this.values.truncate(this.columnCount);
					this.rowFlags.truncate(this.columnCount);
					this.rebuildRows();

					if (srows == null) 
						return false;
					this.rowCount = srows.getCount();
					for (int i = 0; i < this.rowCount; 	i++) {
						TextStyle crec = new TextStyle();
						try {
							VArray destRec = (VArray)srows.getAt(i);
							crec.primaryList = destRec;
							crec.startValue = i + 1;
							this.records.appendElement(crec);
						}
						catch (Exception e) {
							D.err(e);
						}
					}
					this.dirty = true;
					this.filtered = true;
					return true;
				}
			}
		}

		// look for aggregate functions or SQL keywords in the statement
		if ((mode & 2) != 0 && (mode & 1) == 0) {
			for (int i = 1; i < this.columnNames2.getCount(); i++) {
				cname = this.columnNames2.getAt(i);
				boolean aggFound = SqlFormatter.aggregateIndex(cname) >= 0;
				boolean factorFound = false;
				int use = 0;

				if (!aggFound) {
					while (use < sqlKeywords.length) {
						if (StringUtil.compareIgnoreCase(cname, sqlKeywords[use]) == 0)
							break;
						use++;
					}
					if (use < sqlKeywords.length) 
						factorFound = true;
				}
				if (aggFound || factorFound) {
					this.autoSum = true;
					this.filtered = true;
					break;
				}
			}
		}

		this.sqlText = upperCaseKeywords(this.sqlText);
		orderBy = upperCaseKeywords(this.orderBy);
		this.rowCount = 0;
		return(false);
	}

	public static boolean runStatements(CEditWnd wnd, int mode, String command, int coffset) {	
		CStringArray csharr = new CStringArray();
		TextHelper.tokenizeInto(command, csharr);
		return runIndexedCommand(wnd, mode, csharr, coffset);
	}

	public void clearPendingFlags(CObArray ignoreList) {
		for (int i = 0; i < this.groups.getCount(); i++) {
			TextStyle gRec = (TextStyle)this.groups.getAt(i);
			if ((gRec.flags & 1) != 0) {
				if (	TextHelper.indexOf(ignoreList, gRec) < 0 && TextHelper.indexOf(this.records,	gRec) < 0) 
					gRec.flags &= ~1;
			}
		}
	}

	public boolean runSql(CEditWnd wnd, String sql, int flags, int extData) {
		return runCopy(wnd, sql, flags, extData, null, -1);
	}

	public boolean runBuffer(CEditWnd wnd, StringBuffer sql, int msgQty2) {
		return runQuery2(wnd, sql.toString(), msgQty2);
	}

	public boolean runWithParams(CEditWnd wnd, String sql, int msgQty2, int type, CStringArray args) {
		return runCopy(wnd, sql, msgQty2, type, args, -1);
	}

	public boolean setValue(String field, VData value) {
		if (this.filtered == false || this.currentRow < 0 || this.currentRow >= this.rowCount)
			return false;
		int index = indexOfColumn(field);
		if (index < 0 || index >= this.columnCount)
			return false;
		this.getCurrentRow().setAt(index, value);
		return true;
	}

	public boolean runCopy(CEditWnd wnd, String sql, int mode, int extData, CStringArray args, int where) {
		if (wnd != null && extData == 10) {
			ControlBase destCtrl = wnd.FindObj(sql);
			if (destCtrl == null)
				return false;
			if (	destCtrl.getType3() != 75 && destCtrl.getType3() != 45 && destCtrl.getType3() != 79 && destCtrl.getType3() != 52) 
				return false;
			RunTable destDraw = destCtrl.getDrawBase();
			int n2 = -1;
			if (this.equals(destDraw)) {
				boolean destGroups = this.groups.getCount() > 0;
				n2 = this.commitChanges(where, destGroups);
				boolean destAttach = this.isActive();
				this.finishLoad();

				CObArray destRowList = new CObArray();
				for (int startRow = 0; startRow < this.rowCount; ) {
					if ((mode & 0x400) != 0 && (this.getFlags(startRow) & 0x81) == 0) {
						startRow++;
						continue;
					}
					if ((mode & 0x100) != 0 && (this.getFlags(startRow) & 2) != 0) {
						startRow++;
						continue;
					}
					if ((mode & 0x200) == 0 && this.getRowOrder(startRow) >= 0) {
						startRow++;
						continue;
					}

					TextStyle rowData = getField(startRow);
					if (rowData != null) {
						rowData.flags &= ~0x81;
						if ((mode & 1) != 0) {
							destRowList.appendElement(rowData);
							this.records.removeAt(startRow);
							this.rowCount--;
							if (n2 > 0 && n2 > startRow - 1) 
								n2--;
							startRow--;
						}
						else {
							// create shallow copy
							VArray newVector = new VArray();
							newVector.assignFrom(rowData.primaryList);
							TextStyle newCrec = new TextStyle();
							newCrec.primaryList = newVector;
							newCrec.startValue = rowData.startValue;
							if (destAttach) {
								newCrec.index = rowData.index;
								rowData.flags &= 0x1208;
							}
							destRowList.appendElement(newCrec);
						}
					}
					startRow++;
				}
				if (n2 >= this.rowCount)
					n2 = -1;
				for (int startRow = 0; startRow < destRowList.getCount(); startRow++) {
					TextStyle destRowData = (TextStyle)destRowList.getAt(startRow);
					destRowData.setBit0(1);
					if (n2 >= 0) {
						this.records.insertAt(n2, destRowData);
						n2++;
					}
					else 
						this.records.appendElement(destRowData);
					this.rowCount++;
				}
				this.filtered = true;
				this.dirty = true;
				if (destGroups)
					this.commitPending();
				destCtrl.redraw();
				return true;
			}
			else {
				// destination has no query yet: attach a new one
				if (destDraw == null) {
					SelectQuery otherSelect = wnd.GetRunSql(9);
					if (otherSelect == null)
						return false;
					destCtrl.attachSql(otherSelect);

					otherSelect.values.assignFrom(this.values);
					otherSelect.rowFlags.assignFrom(this.rowFlags);
					otherSelect.maxRows = 9;
					otherSelect.columnCount = this.columnCount;
					this.copyRecords(otherSelect.columns, this.columns);
					otherSelect.rebuildRows();

					destDraw = otherSelect;

				}

				else if (destDraw.columns.getCount() < 1) {
					StringBuffer formRes = new StringBuffer(destCtrl.getDisplayText());
					if (StringUtil.isEmptyBuffer(formRes))
						return false;
					MacroScript columnScript = MacroScript.loadControlScript(destCtrl, formRes.toString());
					if (columnScript == null)
						return false;
					if (columnScript.runControl(destCtrl, 1, 1, formRes))
						return false;
					
					if (!destDraw.addColumnDef(formRes.toString()))
						return false;
				}
				else if ((mode & 2) != 0) {
					destDraw.clearAll();
					where = -1;
				}
				else
					destDraw.finishLoad();
				if (where < destDraw.rowCount)
					n2 = where;
				CObArray destCols = destDraw.columns;
				if (destCols.getCount() < 1) {
					destDraw.columnCount = this.columnCount;
					this.copyRecords(destCols, this.columns);
					destDraw.rebuildRows();
					destDraw.values.assignFrom(this.values);
					destDraw.rowFlags.assignFrom(this.rowFlags);
				}
				if ((mode & 0x400) == 0)
					this.finishLoad();
				if ((mode & 0x10) != 0)
					destDraw.clearFlags(true);

				boolean n1Groups = this.groups.getCount() > 0;
				boolean n1DestGroups = destDraw.groups.getCount() > 0;
				this.commitChanges(0, n1Groups);
				n2 = destDraw.commitChanges(n2, n1DestGroups);

				for (int startRow = 0; startRow < this.rowCount; startRow++) {

					if ((mode & 0x400) != 0 && (this.getFlags(startRow) & 0x81) == 0)
						continue;
					if ((mode & 0x100) != 0 && (this.getFlags(startRow) & 2) != 0)
						continue;
					if ((mode & 0x200) == 0 && this.getRowOrder(startRow) >= 0)
						continue;
					VArray newVector = new VArray();
					for (int i = 0; i < destCols.getCount(); i++) {
						VData value = valueAt(startRow, ((ObjectName)destCols.getAt(i)).name);
						newVector.pushData(value);
					}
					TextStyle newCrec = new TextStyle();
					newCrec.primaryList = newVector;
					newCrec.startValue = destDraw.rowCount + 1;
					if (this.isActive() && destDraw.isActive()) {
						newCrec.index = (short)this.getGroupLevel(startRow);
						newCrec.flags = this.getFlags(startRow) & 0x1208;
					}
					else if (destDraw.isActive()) {
						newCrec.flags = 4096;
					}
					if ((mode & 0x10) != 0)
						newCrec.setBit0(1);
					if ((mode & 0x80) != 0)
						newCrec.flags |= 0x20;
					if (n2 >= 0) {
						destDraw.records.insertAt(n2, newCrec);
						++n2;
					}
					else 
						destDraw.records.appendElement(newCrec);
					destDraw.rowCount++;
				}
				destDraw.filtered = true;
				destDraw.dirty = true;
				if (n1Groups)
					this.commitPending();
				if (n1DestGroups)
					destDraw.commitPending();
			}
			if (destCtrl.getType3() == 79) {

				TextDb newData = TextDb.getTable(sql, false);
				if (newData != null)
					newData.fillFrom(destDraw, 24576);
			}
			else
				destCtrl.redraw();

			return true;
		}
		else 
			return insertRows(sql, mode, extData, args);
	}

	public void applyFilter(CEditWnd wnd, CStringArray exprs) {
		VArray colVals = new VArray();
		colVals.parseTokens(wnd, exprs, 0);
		for (int i = 0; i < this.records.getCount(); i++) {
			TextStyle crec = (TextStyle)this.records.getAt(i);
			crec.flags &= ~0x800;
			if (colVals.size() > 0) {
				VData result = this.evaluateRow(wnd, colVals, i);
				if (result.IsTrue())
					crec.flags |= 0x800;
			}
		}
	}

	public boolean insertRows(String sql, int mode, int extData, CStringArray filterTokens) {
	
		if (isBooleanType(extData)) {
			TextDb destTbl = TextDb.getTable(sql, false);
			if (destTbl == null)
				return false;
			return destTbl.fillFromFiltered(this, mode | 0x1000, filterTokens);
		}
		if (isTemporalType(extData))
			return false;
		if (this.rowCount < 1) 
			return false;
		if (StringUtil.isEmptyString(sql)) 
			return false;
		if (StringUtil.compareIgnoreCase(sql, "sysLmt") == 0)
			return false;
		CStringArray fieldNames = new CStringArray(); 
		CWordArray fieldIsNum = new CWordArray();

		String sqlValues = "";
		String sqlFields2 = "";
		if (filterTokens != null && filterTokens.getCount() > 0) {
			for (int i = 0; i < filterTokens.getCount(); i++) {
				boolean isNum = false;
				String fname = (String)filterTokens.getAt(i);
				if (fname.length() > 0 && fname.charAt(fname.length() - 1) == '#') {
					isNum = true;
					fname = fname.substring(0, fname.length() - 1);
				}
				// keep only valid identifiers
				if (SqlFormatter.isIdentifier(fname)) {
					fieldNames.appendElement(fname);
					fieldIsNum.appendLong(isNum ? 1 : 0);
					if (!StringUtil.isEmptyString(sqlFields2))
						sqlFields2 += ", ";
					sqlFields2 += fname;
				}
			}
		}
		else
			sqlFields2 = "";
		if (fieldNames.getCount() < 1) {
			// no field list given: use the columns known to the target table

			TableCache destTable = TableCache.findEntry(sql, extData, true);

			if (destTable != null) {
				for (int i = 0; i < this.columnCount; i++) {
					PrintRecord rec = destTable.findAttribute(this.get(i).name);
					if (rec == null)
						continue;
					if (!StringUtil.isEmptyString(sqlFields2))
						sqlFields2 += ", ";
					sqlFields2 += rec.title;
					String fname = rec.title;
					fieldNames.appendElement(fname);
					fieldIsNum.appendLong((long) rec.isLinked());
				}
			}
			if (fieldNames.getCount() < 1) 
				return false;
		}
		String.format("CopyData(%s)...", sql);

		FieldDef destField = findField(extData);

		int use = 0;
		if (destField != null && destField.kind == 12 && this.rowCount > 10 &&
				((mode & 0x400) == 0 || (this.getFlags(0) & 0x81) != 0) &&
				((mode & 0x100) == 0 || (this.getFlags(0) & 2) == 0) &&
				((mode & 0x200) != 0 || this.getRowOrder(0) < 0)) {
			use = 1;
		}
		for (int i = 0; i < fieldNames.getCount(); i++) {
			if (i != 0)
				sqlValues += " , ";
			sqlValues += " ? ";
		}
		String statement = String.format("insert into %s ( %s ) values ( %s )", sql, sqlFields2, sqlValues); 
		if (use != 0) {
			CSQLite3DB destDb = destField.database;
			if (destDb != null)
				destDb.ExecuteTran(sql, statement, mode, fieldNames, this.columns, this.records);
			return(false);
		}
		for(int i = 0; i < this.rowCount; i++) {
			if ((mode & 0x400) != 0 && (this.getFlags(i) & 0x81) == 0)
				continue;
			if ((mode & 0x100) != 0 && (this.getFlags(i) & 2) != 0)
				continue;
			if ((mode & 0x200) == 0 && this.getRowOrder(i) >= 0)
				continue;
			sqlValues = "";
			for (int j = 0; j < fieldNames.getCount(); j++) {  
				VData data = this.valueAt(i, (String)fieldNames.getAt(j));
				if (!StringUtil.isEmptyString(sqlValues))
					sqlValues += ", ";
				if (fieldIsNum.getIntAt(j) != 0)
					sqlValues = sqlValues + (data.IsEmpty() ? "0" : numericLiteral(data.getM_str())); 
				else
					sqlValues = sqlValues + TextUtils2.quote(TextUtils2.escapeQuotes(data.getM_str())); 
			}
			sqlValues = String.format("insert into %s ( %s ) values ( %s )", sql, sqlFields2, sqlValues);
			String sqlText2 = sqlValues;
			executeCommand(null, extData, sqlText2, 12);
		}
		return true;
	}

	private static String numericLiteral(String value) {
		if (value != null) {
			try {
				Double.parseDouble(value.trim());
				return value;
			}
			catch (NumberFormatException e) {
				return TextUtils2.quote(TextUtils2.escapeQuotes(value));
			}
		}
		return value;
	}
}
