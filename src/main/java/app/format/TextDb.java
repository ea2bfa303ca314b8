/*
 * Keeps tables from tab- or comma-separated text files or XML documents in memory and runs a small
 * SQL subset against them. query tokenizes a select statement and opens the table through
 * getTable, which reuses entries in the static openTables registry. selectRows then filters rows
 * with where, computes the selected expressions into groups, sorts and merges runs for group by,
 * distinct and aggregates, and applies order by. executeSql handles insert, update and delete by
 * editing rows in place and setting dirty; save writes the table back, and closeForWindow or
 * closeTable save and unregister it, while parseLines and detectFormat turn file text into columns
 * and VArray rows.
 */
package app.format;

import android.util.Log;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

import app.common.TextStyle;
import app.draw.ActionContext;
import app.names.TextUtils2;
import app.query.CellRef;
import app.query.ObjectName;
import app.query.Rule;
import app.query.RunTable;
import app.query.TableCache;
import app.query.XmlDocument;
import app.session.AppSession;
import app.text.CharClass;
import app.text2.DelimitedTokenReader;
import app.text2.LineHandler;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.ServerRequest;

public class TextDb implements RunDefs {

	/**
	 * Returns null for any index outside 0 to count - 1, so callers can probe past the end without
	 * a range check.
	 */
	public	ObjectName					getColumn(int n) { if (n >= 0 && n < columns.getCount()) return (ObjectName)columns.getAt(n); return null; }

	/**
	 * path is the table name with any .xml/.tsv/.csv suffix removed and is the key that getTable,
	 * closeTable and isTableOpen match case-insensitively. filePath is the file that save writes;
	 * it stays empty when the constructor finds a named XmlDocument or noLoad is set, and
	 * setResult clears it.
	 */
	public	String path, filePath;
	public	CObArray	columns = new CObArray();
	/**
	 * One VArray per record, with values in column order; a read-only fill appends the source's
	 * VArray objects themselves rather than new ones.
	 */
	CObArray	rows = new CObArray();
	/**
	 * Working list and result of selectRows; that method returns this same object, so the next
	 * selectRows call resets what an earlier caller holds.
	 */
	public	CObArray	groups = new CObArray();
	/**
	 * fromSource marks tables filled from XML: save skips them, and selectRows empties their rows
	 * afterwards, which getTable detects and answers with a reload.
	 */
	public	boolean dirty, readOnly, memoryOnly, fromSource;
	/**
	 * The current window's file id at construction, or 0 without a window; getTable sets it to 0
	 * for tables it loads, so closeForWindow with a real window leaves those open until closeAll.
	 */
	public	long fileId;
	/**
	 * Shared registry of the tables opened through getTable or loadSource; lookups compare path
	 * case-insensitively and take the first match.
	 */
	static public	CObArray openTables = new CObArray();
	/**
	 * Probe order used by the constructor; each suffix has four characters, which the
	 * substring(length - 4) cuts in the constructor and getTable rely on.
	 */
	static	String extensions[] = { ".xml", ".tsv", ".csv" };

	// sort state: column type codes, descending flags and column indexes
	CWordArray sortTypes = new CWordArray(), sortDesc = new CWordArray(), sortKeys = new CWordArray();

	public	TextDb(String path) { this(path, false); }
	/**
	 * With noLoad set, the file lookup is skipped and filePath stays empty, as loadSource needs
	 * for tables it fills from a stream.
	 */
	public	TextDb(String fileName, boolean noLoad) {
		path = fileName;
		filePath = "";
		fileId = (CEditWnd.GetCurWnd() != null) ? CEditWnd.GetCurWnd().GetFileID() : 0;
		dirty = false;
		memoryOnly = readOnly = fromSource = false;
		// Strips the suffix so path matches the keys getTable compares against, e.g. "sales.csv"
		// becomes "sales".
		if (isTableFile(path))
			path = path.substring(0, path.length() - 4);
		if (noLoad)
			return;
		
		// The base name stops at the first '.' or ':', so "orders:items" looks up the XmlDocument
		// "orders"; load passes the rest on as a query.
		String words = path;
		int n = TextUtils2.indexOfAnyChar(words, ".:");
		if (n > 0)
			words = words.substring(0, n);

		
		// A table backed by a loaded XmlDocument needs no file, so filePath stays empty.
		if (XmlDocument.findByName(words) != null)
			return;

		// A name given with a table suffix is used as is, suffix included.
		if (isTableFile(fileName)) {
			filePath = CProfile.GetWorkPath(fileName);
			return;
		}

		// Tries .xml, .tsv and .csv in that order and keeps the first that exists; with only
		// sales.csv present, "sales" gets sales.csv. When none exists, n ends at 3 and the .tsv
		// path is chosen, so a first save creates a tab-separated file.
		n = 0;
		while (n < extensions.length) {
			filePath = CProfile.GetWorkPath(words + extensions[n]);
			if (CIO.FileExist(filePath) != 0)
				break;
			n++;
		}

		if (n >= extensions.length)
			filePath = CProfile.GetWorkPath(words + ".tsv");
	}
	
	/**
	 * True only for non-empty names that SqlFormatter accepts as identifiers and whose ASCII
	 * characters are all identifier parts or '$'; characters at or above 0x7F pass the loop
	 * unchecked. parseLines uses it to decide whether a header cell needs resolving.
	 */
	static boolean isColumnName(String name) {
		if (name == null || StringUtil.isEmptyString(name))
			return false;
		
		if (!SqlFormatter.isIdentifier(name))
			return false;
		 
		for (int n = 0; n < name.length(); n++) {
			if (name.charAt(n) < 0x7F && !CharClass.isIdentPart(name.charAt(n)) && name.charAt(n) != '$')
				return false;
		}
			
		return true;
	}
	
	/**
	 * Case-insensitive linear search returning the first matching position or -1; bindParams,
	 * updateRows and selectRows map names to row slots through it.
	 */
	public	int		indexOfColumn(String name) {
		for (int n = 0; n < columns.getCount(); n++) {
			ObjectName cr = getColumn(n);
			if (cr != null && StringUtil.compareIgnoreCase(cr.name, name) == 0) 
				return n;
		}
		return -1;
	}
	/**
	 * Same case-insensitive search as indexOfColumn, but returns the ObjectName itself or null.
	 */
	public	ObjectName	findColumn(String colName) {
		for (int n = 0; n < columns.getCount(); n++) {
			ObjectName cr = getColumn(n);
			if (StringUtil.compareIgnoreCase(cr.name, colName) == 0) 
				return cr;
		}
		return null;
	}
	
	/**
	 * Codes follow the tens/units scheme described on aggregate: "sum" gives 11, "count" 21, "avg"
	 * 31, "min" 40 and "max" 50. A column whose getArrayDepth is nonzero gives 1 and any other
	 * name 0, and a name not starting with a letter is rejected at once. selectRows calls this
	 * only for a token directly followed by "(".
	 */
	public	int		aggregateCode(String name) {
		if (!CharClass.isLetterRange(name.charAt(0))) return 0;
		if (StringUtil.compareIgnoreCase(name, "sum") == 0) return 11;
		if (StringUtil.compareIgnoreCase(name, "count") == 0) return 21;
		if (StringUtil.compareIgnoreCase(name, "avg") == 0) return 31;
		if (StringUtil.compareIgnoreCase(name, "min") == 0) return 40;
		if (StringUtil.compareIgnoreCase(name, "max") == 0) return 50;
		
		ObjectName cr = findColumn(name);
		if (cr != null && cr.getArrayDepth() != 0) 
			return 1;
		
		return 0;
	}
	/**
	 * Merges the rows groups[start..end) into groups[start] in place, then removes the rest. Each code's
	 * tens digit picks the function: 1 sum, 2 count, 3 avg, 4 min, 5 max. A nonzero units digit
	 * means numeric comparison. Returns false without touching groups when no code has a tens
	 * digit, and the caller then drops the duplicates itself.
	 */
	public	boolean	aggregate(int start, int end, CWordArray aggCode, CWordArray flags) {
		int		n, valueCount, aggType, subType;
		boolean	distinctOnly;
		double	val;
		
		// Any code of 10 or more counts as an aggregate; plain and helper columns carry 0 or 1 and
		// are left as they are.
		for (n = 0; n < aggCode.getCount(); n++)
			if (aggCode.getIntAt(n) / 10 > 0)
				break;
		
		if (n >= aggCode.getCount())
			return false;

		// The first row of the range receives every result, and its own values are the starting
		// point for min and max.
		VArray groupRow = (VArray)groups.get(start);
		for (n = 0; n < aggCode.getCount(); n++) {
			aggType = aggCode.getIntAt(n) / 10;
			subType = aggCode.getIntAt(n) % 10;
			distinctOnly = flags.getIntAt(n) != 0;
			val = 0;
			// valueCount starts as the row count: start 3 and end 6 give 3, so the avg of 2, 4 and
			// 6 is 12 / 3 = 4.
			valueCount = end - start;
	
			// Sum and avg add values directly, but count does not need them. With distinct, only
			// the values of the range are collected and adjacent equal entries after normalize()
			// are skipped. The same pass yields the distinct count in valueCount.
			if (aggType == 1 || aggType == 2 || aggType == 3) {
				if (distinctOnly) {
					VArray lst = new VArray();
					for (int row = start; row < end; row++)
						lst.pushDouble(((VArray)groups.get(row)).dataAt(n).getDouble());
					
					lst.normalize();
					valueCount = 0;
					for (int row = 0; row < lst.getCount(); row++)
						if (row == 0 || lst.dataAt(row).getDouble() != lst.dataAt(row - 1).getDouble()) {
							val += lst.dataAt(row).getDouble();
							valueCount++;
						}
				}
				else if (aggType == 1 || aggType == 3) {
					for (int row = start; row < end; row++) 
						val += ((VArray)groups.get(row)).dataAt(n).getDouble();
				}
			}
			
			switch (aggType) {
				case 1: // sum
					break;
				case 2: // count
					groupRow.setInt(n, valueCount);
					continue;
				// An empty distinct list leaves valueCount at 0, so the average becomes 0 instead of
				// dividing by zero.
				case 3: // avg
					if (valueCount > 0)
						val = val / valueCount;
					else
						val = 0;
					break;
				case 4: { // min
					// With units digit 0, min compares VData values through operatorBigger and
					// stores the winning VData itself; otherwise it compares doubles, and the
					// result is written as a double below.
					VData aV = groupRow.dataAt(n);
					if (subType == 0) {
						for (int row = start + 1; row < end; row++) {
							VData b = ((VArray)groups.get(row)).dataAt(n);
							if (aV.operatorBigger(b))
								aV = b;
						}
						groupRow.setData(n, aV);
						continue;
					}
					val = aV.getDouble();
					for (int row = start + 1; row < end; row++) {
						double bV = ((VArray)groups.get(row)).dataAt(n).getDouble();
						if (bV < val) 
							val = bV;
					}
					break;
				}
				case 5: { // max 
					// Mirrors min with operatorSmaller for VData values and > for doubles.
					VData aV = groupRow.dataAt(n);
					if (subType == 0) {
						for (int row = start + 1; row < end; row++) {
							VData b = ((VArray)groups.get(row)).dataAt(n);
							if (aV.operatorSmaller(b))
								aV = b;
						}
						groupRow.setData(n, aV);
						continue;
					}
					val = aV.getDouble();
					for (int row = start + 1; row < end; row++) {
						double bV = ((VArray)groups.get(row)).dataAt(n).getDouble();
						if (bV > val) 
							val = bV;
					}
					break;
				}
				default: // plain column
					continue;
			}
		
			// Sum, avg and numeric min and max end here; count and VData min and max have already
			// stored their result and skipped this line.
			groupRow.setDouble(n, val);
		}
	
		// Removing from the top down keeps lower indexes stable; afterwards the range is one row,
		// so the caller's next index points at the next run.
		for (n = end - 1; n > start; n--) {
			VArray pRow = ((VArray)groups.get(n));
			groups.removeAt(n);
		}
		
		return true;
	}
	/**
	 * Compares two rows key by key using the sortKeys, sortTypes and sortDesc fields, so those
	 * must be set before the call; the first differing key decides. A type with a nonzero units
	 * digit (11 from sum, or 1 from a numeric column) compares doubles, any other uses
	 * CompareCase, and a descending flag swaps the sign. It returns 0 when every key is equal,
	 * which is how selectRows finds runs to merge.
	 */
	int		compareRows(Object a, Object b) {
		VData aV, bV;
		double aFloat, bFloat;
		VArray rowA = (VArray)a, rowB = (VArray)b;
	
		for (int n = 0; n < sortKeys.getCount(); n++) {
			int col = sortKeys.getIntAt(n);
			boolean desc = sortDesc.getIntAt(n) != 0;
			aV = rowA.dataAt(col);
			bV = rowB.dataAt(col);
			if (sortTypes.getIntAt(n) % 10 != 0) {
				aFloat = aV.getDouble();
				bFloat = bV.getDouble();
				if (desc) {
					if (aFloat > bFloat) return -1;
					if (aFloat < bFloat) return 1;
				}
				else {
					if (aFloat < bFloat) return -1;
					if (aFloat > bFloat) return 1;
				}
			}
			else {
				int r = aV.CompareCase(bV);
				if (desc) {
					if (r > 0) return -1;
					if (r < 0) return 1;
				}
				else {
					if (r < 0) return -1;
					if (r > 0) return 1;
				}
			}
		}
		
		return 0;
	}

	public	boolean isMemoryOnly() {
		return memoryOnly;
	}
	public	boolean isReadOnly() {
		return readOnly;
	}
	/**
	 * Passing null makes closeForWindow save and drop every open table.
	 */
	public	static	void	closeAll() { closeForWindow((CEditWnd)null); }

	public	static	TextDb	openTable(String fileName) { return getTable(fileName, true); }
	/**
	 * Case-insensitive suffix test against the same three extensions the constructor probes.
	 */
	public	static	boolean	isTableFile(String fileName) {
		String fext = CIO.GetFileExt(fileName);
		if (StringUtil.compareIgnoreCase(fext, ".xml") == 0)
			return true;
		if (StringUtil.compareIgnoreCase(fext, ".tsv") == 0)
			return true;
		if (StringUtil.compareIgnoreCase(fext, ".csv") == 0)
			return true;
		return false;
	}
	/**
	 * Compares against path, which has no suffix, so "sales.csv" does not match an open "sales".
	 */
	public	static	boolean	isTableOpen(String fileName) {
		if (fileName != null && !StringUtil.isEmptyString(fileName)) {
			for (int n = 0; n < openTables.getCount(); n++) {
				if (StringUtil.compareIgnoreCase(((TextDb)openTables.get(n)).path, fileName) == 0)
					return true;
			}
		}
		return false;
	}

	/**
	 * Drops columns, groups and rows and resets readOnly and fromSource; dirty, filePath and
	 * fileId are kept.
	 */
	public	void	clear() {
		clearColumns();
		groups.reset();
		rows.reset();
		
		readOnly = fromSource = false;
	}
	/**
	 * releaseAll is skipped for a memory-only table, whose columns fillFromFiltered and setResult
	 * take through assignFrom from another object.
	 */
	public	void	clearColumns() {
		if (!isMemoryOnly())
			RunTable.releaseAll(columns);
		columns.reset();
		memoryOnly = false;
	}
	/**
	 * Saves each matching table before removing it, and i-- keeps the loop on the element that
	 * slid into the freed slot. A table with fileId 0 matches only when wnd is null or the
	 * window's own id is 0.
	 */
	public	static	void	closeForWindow(CEditWnd wnd) {
		TextDb table;
		long file_id = (wnd != null) ? wnd.GetFileID() : 0;
		for (int i = 0; i < openTables.getCount(); i++) {
			table = (TextDb)openTables.get(i);
			if (wnd == null || table.fileId == file_id) {
				table.save();
				openTables.removeAt(i);
				i--;
			}
		}
	}
	/**
	 * Returns false only when unsaved changes have no file path. A dirty table with no columns and
	 * no rows deletes its file; otherwise the header line and one line a row are written as
	 * loadFile reads them, comma separated in a .csv file and tab separated in any other.
	 */
	public	boolean	save() {
		// Only edited tables that came from a file are written; a read-only or XML-sourced table
		// returns true without writing.
		if (dirty && !readOnly && !fromSource) {
			if (StringUtil.isEmptyString(filePath))
				return false;

			// dirty is cleared before the empty-table branch, so removing the file also counts as
			// a save.
			dirty = false;
			// After deleteWhere with an empty condition has reset the rows and the columns, the
			// next save removes the file instead of writing an empty header.
			if (columns.getCount() < 1 && rows.getCount() < 1) { 
				CIO.Remove(filePath);
				return true;
			}

			boolean csv = StringUtil.compareIgnoreCase(CIO.GetFileExt(filePath), ".csv") == 0;
			String sep = csv ? "," : "\t";
			CIO.MakeDir(filePath, true);
			ActionContext temp = new ActionContext(filePath);
			// The UTF-8 switch is turned on before the first write and off after the last, so the
			// header and every row are written in that mode.
			CIO.SetUTF8();
			for (int n = 0; n < columns.getCount(); n++) {
				ObjectName col = getColumn(n);
				// a numeric column keeps its '#' mark
				CIO.WriteBuffer(temp, (n > 0 ? sep : "") + col.name + (col.getArrayDepth() != 0 ? "#" : ""));
			}
			CIO.WriteBuffer(temp, "\n");
			// Rows shorter than the column list get empty trailing fields, which keeps each line
			// as wide as the header; every value goes through escapeCsv with the csv flag.
			for (int i = 0; i < rows.getCount(); i++) {
				VArray row = (VArray)rows.get(i);
				for (int n = 0; n < columns.getCount(); n++)
					CIO.WriteBuffer(temp, (n > 0 ? sep : "") + (n < row.getCount() ? TextUtils2.escapeCsv(row.getString(n), csv) : ""));
				CIO.WriteBuffer(temp, "\n");
			}
			CIO.SetUTF8(false);
			temp.close();
		}
		return true;
	}
	
	/**
	 * Forwards to loadUnsupported, which logs and returns 0 without touching cols or rows.
	 */
	public	static	int		loadInto(String fileName, CObArray cols, CObArray rows) {
		int r = loadUnsupported(fileName, cols, rows, 0);
		return r;
	}
	
	/**
	 * Each stored path is cut at its first '.', so an XML table "orders.items" matches "orders".
	 * Every match is removed, and n-- keeps the index on the element that moved into the freed
	 * slot.
	 */
	public	static	void	closeTable(String fileName, boolean save) {
		TextDb t;
		for (int n = 0; n < openTables.getCount(); n++) {
			t = (TextDb)openTables.get(n);
			String name = t.path;
			int idx = StringUtil.indexOfChar(name, '.');
			if (idx >= 0)
				name = name.substring(0, idx);
			
			if (StringUtil.compareIgnoreCase(name, fileName) == 0) {
				if (save)
					t.save();
				
				openTables.removeAt(n);
				n--;
			}
		}
	}
	/**
	 * Drops the matching tables without saving, so their unsaved edits are lost.
	 */
	public	static	void	forgetTable(String fileName) {
		closeTable(fileName, false);
	}
	public	boolean	fillFrom(RunTable info, int flags) {
		return fillFromFiltered(info, flags, null);
	}
	/**
	 * Rebuilds the table from a RunTable. Bit 0x4000 of flags sets readOnly, 0x2000 sets
	 * memoryOnly and 0x1000 marks the result dirty. A non-empty filter keeps only the columns it
	 * names, in info's column order, and returns false with the table left empty when none match.
	 */
	public	boolean	fillFromFiltered(RunTable info, int flags, CStringArray filter) {
		int count;
		boolean filtered = false;
		VArray	values;
		
		// clear runs before the flags are read, so the old columns are released under the previous
		// memoryOnly setting.
		clear();
		
		readOnly = (flags & 0x4000) != 0;
		memoryOnly = (flags & 0x2000) != 0;
		
		if (isMemoryOnly())
			columns.assignFrom(info.columns);
		else if (filter != null && filter.getCount() > 0) {
			RunTable.releaseAll(columns);
			for (int i = 0; i < info.columns.getCount(); i++) {
				ObjectName col = new ObjectName((ObjectName)info.columns.getAt(i));
				if (TextHelper.indexOf(filter, col.name) >= 0)
					columns.appendElement(col);
			}
			
			if (columns.getCount() < 1)
				return false;
		
			filtered = true;
		}
		else	
			RunTable.copyRecords(columns, info.columns);
		
		// Columns are registered with the cache before the rows are filled, and after any filter
		// has been applied.
		TableCache.getOrCreateEntry(path, 9, columns);
		
		info.finishLoad();
		// With a filtered RunTable, each visible field becomes a row when it passes the four flag
		// tests. A read-only table appends r.primaryList itself, an editable one a new VArray,
		// trimmed to the filter's columns when filtered so values line up with columns.
		if (info.filtered) {
			count = info.countVisible();
			for (int n = 0; n < count; n++) {
				TextStyle r = info.getField(n);
				if (r != null && ((flags & 0x400) == 0 || (r.flags & 0x81) != 0)
					&& ((flags & 0x100) == 0 || (r.flags & 2) == 0)
					&& ((flags & 0x200) != 0 || r.maxValue >= 32767)
					&& ((flags & 0x800) == 0 || (r.flags & 0x800) != 0)) {
					if (isReadOnly())
						rows.appendElement(r.primaryList);
					else {
						VArray p = new VArray();
						if (filtered) {
							for (int col = 0; col < info.columns.getCount(); col++) 
								if (TextHelper.indexOf(filter, ((ObjectName)info.columns.getAt(col)).name) >= 0) 
									p.pushData(r.primaryList.dataAt(col));
						}
						else
							p.assignFrom(r.primaryList);
						
						rows.appendElement(p);
					}
				}
			}
		}
		else {
			// Without filtering, info.values supplies exactly one row.
			values = info.values;
			int cols;
			if (isReadOnly())
				rows.appendElement(values);
			else if (filtered) {
				VArray p = new VArray();
				for (cols = 0; cols < info.columns.getCount(); cols++)
					if (TextHelper.indexOf(filter, ((ObjectName)info.columns.getAt(cols)).name) >= 0)
						p.pushData(values.dataAt(cols));
				
				rows.appendElement(p);
			}
			else  {
				VArray p = new VArray();
				p.assignFrom(values);
				rows.appendElement(p);
			}
		}
		
		if ((flags & 0x1000) != 0)
			dirty = true;
		
		return true;
	}
	/**
	 * Returns the open table whose path equals the name without its suffix, reloading it when it
	 * came from XML and a select has emptied its rows. Otherwise it constructs a table, loads it
	 * when table is set and registers it even if load returns false. A suffixed name always loads:
	 * "sales.tsv" looks up "sales" and forces table to true. Null, empty and "_DUMMY_" names give
	 * null.
	 */
	public	static	TextDb	getTable(String name, boolean table) {
		TextDb t = null;
		if (name == null || StringUtil.isEmptyString(name))
			return null;

		if (StringUtil.compareIgnoreCase(name, "_DUMMY_") == 0)
			return null;
		
		String fileName;
		boolean isFileTable = isTableFile(name);
		if (isFileTable) {
			fileName = name.substring(0, name.length() - 4);
			table = true;
		}
		else
			fileName = name;

		int n = 0;
		while (n < openTables.getCount()) {
			t = (TextDb)openTables.get(n);
			if (StringUtil.compareIgnoreCase(t.path, fileName) == 0) {
				if (t.fromSource && t.rows.getCount() < 1)
					t.load();
				
				return t;
			}
			n++;
		}

		t = new TextDb(name);
		if (table) {
			t.load();
			t.fileId = 0;
		}
		
		openTables.appendElement(t);
		
		return t;
	}
	
	/**
	 * Rewrites a where token list in place before parsing: "null" becomes "''", "is" becomes "=",
	 * and "is not" or "not is" become "!=", so tokens a is not null turn into a != ''. When a
	 * preceding "not" is removed, n steps back so it still points at the "is" being replaced.
	 */
	public	void	normalizeOperators(CStringArray where) {
		String str;
		int n;
		boolean notMode;
		
		for (n = 0; n < where.getCount(); n++) {
			str = where.getAt(n);
			if (StringUtil.compareIgnoreCase(str, "null") == 0) {
				str = "''";
			}
			else if (StringUtil.compareIgnoreCase(str, "is") == 0) {
				notMode = false;
				if (n > 0 && StringUtil.compareIgnoreCase(where.getAt(n - 1), "not") == 0) {
					n--;
					where.removeAt(n);
					notMode = true;
				}
					
				if (n < where.getLastIndex() && StringUtil.compareIgnoreCase(where.getAt(n + 1), "not") == 0) {
					where.removeAt(n + 1);
					str = "!=";
				}
				else {
					if (!notMode)
						str = "=";
					else
						str = "!=";
				}
			}
			else 
				continue;
			
			where.setAt(n, str);
		}
	}
	/**
	 * Returns false only for a read-only table. An empty condition removes all rows, and whenever
	 * no rows remain the columns and the cache entry for path are dropped and the method returns
	 * early. Otherwise each row whose condition evaluates true is removed; n-- after removeAt
	 * re-tests the row that moved into that slot.
	 */
	public	boolean	deleteWhere(CStringArray where) {
		if (isReadOnly())
			return false;
		
		if (where.getCount() < 1) {
			rows.reset();
			dirty = true;
		}

		if (rows.getCount() < 1) {
			clearColumns();
			TableCache.pruneEntries(path, 9);
			return true;
		}
		
		int n = 0;
		VArray whereV = new VArray();

		normalizeOperators(where);
		whereV.parseTokens(null, where, 0);
		while (n < rows.getCount()) {
			VData v = bindParams((VArray)rows.get(n), whereV);
			if (v.IsTrue()) {
				rows.removeAt(n);
				n--;
			}
			n++;
		}
		dirty = true;
		return true;
	}
	
	/**
	 * Letters, high characters and '_'; selectRows uses it on a token's first character to tell
	 * names such as aliases and columns from punctuation and literals.
	 */
	static boolean isIdentChar(char ch) {
		return CharClass.isHighChar(ch) || CharClass.isLetterRange(ch) || ch == '_';
	}
	/**
	 * The first insert into a table without columns creates them from lstFields, in that order.
	 * Each column then takes the value whose field name matches, or with no field list the value
	 * at the same position; unmatched columns get an empty VData. Values are built from the raw
	 * text with VData.MakeData, and the method returns false only for a read-only table.
	 */
	public	boolean	insertRow(CStringArray lstFields, CStringArray lstValues) {
		VArray pRow;
		VData b;
		String val;
		int idx;
		
		if (isReadOnly())
			return false;

		pRow = new VArray();
		if (columns.getCount() < 1) {
			for (int n = 0; n < lstFields.getCount(); n++)
				columns.appendElement(new ObjectName(lstFields.getAt(n)));
			
			TableCache.getOrCreateEntry(path, 9, columns);
		}

		for (int n = 0; n < columns.getCount(); n++) {
			b = new VData();
			if (lstFields.getCount() > 0) {
				idx = TextHelper.indexOf(lstFields, ((ObjectName)columns.getAt(n)).name);
				if (idx >= 0 && idx < lstValues.getCount()) {
					val = lstValues.getAt(idx);
					b = VData.MakeData(null, val, 65);
				}
			}
			else if (lstValues.getCount() > n) {
				val = lstValues.getAt(n);
				b = VData.MakeData(null, val, 65);
			}

			pRow.pushData(b);
		}

		rows.appendElement(pRow);
		dirty = true;
		return true;
	}
	/**
	 * For each row the where condition accepts, every value string is parsed and evaluated against
	 * that row through bindParams, so "qty + 1" uses the row's own qty. The n-th result goes into
	 * the column named by the n-th field, and unknown names are skipped. With no rows it returns
	 * true at once; otherwise it sets dirty even when no row matched.
	 */
	public	boolean	updateRows(CStringArray lstFields, CStringArray lstValues, CStringArray where) {
		int n;
		VArray whereV, fieldV, valueV, pRow;
		
		if (isReadOnly())
			return false;
		
		if (rows.getCount() < 1)
			return true;
		
		whereV = new VArray();
		normalizeOperators(where);
		whereV.parseTokens(null, where, 0);
		for (int i = 0; i < rows.getCount(); i++) {
			pRow = (VArray)rows.get(i);
			if (!bindParams(pRow, whereV).IsTrue())
				continue;

			valueV = new VArray();
			valueV.setFromStrings(lstValues);
			
			for (n = 0; n < valueV.getCount(); n++) {
				fieldV = new VArray();
				fieldV.pushParsed(null, valueV.stringAt(n));
				valueV.setData(n, bindParams(pRow, fieldV));
			}

			for (n = 0; n < lstFields.getCount(); n++) {
				int idx = indexOfColumn(lstFields.getAt(n));
				if (idx >= 0)
					pRow.setValue(idx, valueV.get(n));
			}
		}
		dirty = true;
		return true;
	}
	
	/**
	 * Replaces the columns with one ObjectName per cache cell, named by the cell title; linked
	 * cells get flags 4. load calls it first so that parseLines can reuse these objects by name.
	 */
	public	boolean	setColumns(TableCache entry) {
		CObArray cols;
		CellRef cell;
		ObjectName col;
		
		clearColumns();
		if (entry == null)
			return false;
		
		cols = entry.getColumns();
		for (int n = 0; n < cols.getCount(); n++) {
			cell = (CellRef)cols.getAt(n);
			col = new ObjectName();
			col.name = cell.title;
			if (cell.isLinked() != 0)
				col.flags = 4;
			
			columns.appendElement(col);
		}
		
		return true;
	}

	/**
	 * Turns the table into a read-only, memory-only view of a rule's result, appending the rule's
	 * row objects themselves. When the rule has rows but no columns, names fld0, fld1 and so on
	 * are made from the first row's width, and memoryOnly is cleared so clearColumns will release
	 * them. Only the "_MEMDB_" table registers its columns with the cache.
	 */
	public	boolean	setResult(Rule rule) {
		VArray pRow;
		int n;
		String col_name;
		CObArray rRows;

		clear();
		this.filePath = "";
		columns.assignFrom(rule.columns);
		readOnly = memoryOnly = true;
		
		rRows = rule.rows;
		for (n = 0; n < rRows.getCount(); n++) 
			rows.appendElement((VArray)rRows.get(n));

		if (columns.getCount() < 1 && rows.getCount() > 0) {
			memoryOnly = false;
			pRow = (VArray)rows.get(0);
			
			for (n = 0; n < pRow.getCount(); n++) {
				col_name = String.format("fld%d", n);
				columns.appendElement(new ObjectName(col_name));
			}
		}
			
		if (StringUtil.compareIgnoreCase(path, "_MEMDB_") == 0)
			TableCache.getOrCreateEntry(path, 9, columns);
		
		dirty = false;
		fileId = 0;
		return true;
	}
	
	/**
	 * Evaluates an expression token list against one row. The tokens are assigned into a new
	 * VArray, each token of type 2 is looked up as a column name and replaced with that row's
	 * value, or with an empty value when no column has that name, and the result of evaluate is
	 * returned.
	 */
	public	VData	bindParams(VArray row, VArray fs) {
		VArray v;
		int idx;
		
		System.nanoTime();
		v = new VArray();
		v.assignFrom(fs);
		for (int n = 0; n < v.getCount(); n++) 
			if (v.getTokenType(n) == 2) {
				idx = indexOfColumn(v.stringAt(n));
				if (idx >= 0)
					v.setValue(n, row.get(idx));
				else	
					v.setData(n, VData.Empty());
			}

		return v.evaluate(null, 0);
	}

	/**
	 * Runs a parsed select on this table and returns groups, one VArray per result row with values
	 * in select-list order, or null for an empty select item or an empty result with no aggregate.
	 * Aggregates, group by, distinct and order by are handled by sorting groups and merging runs
	 * of equal rows.
	 */
	public CObArray selectRows(CObArray selList, CStringArray lstCols, CStringArray where, CStringArray groupBy, CStringArray orderBy) {
		int n, n1, n2, aggFunWas, aggCode, uniqueNames, idx;
		boolean useAgg = false, distinct = false, ret, empty;
		VArray aRow, pRow, pA;
		VData v;
		String fname;
		CObArray filtered = new CObArray();
		
		groups.reset();
		
		VArray whereV = new VArray();
		normalizeOperators(where);
		whereV.parseTokens(null, where, 0);

		// Rows are filtered first; an empty where list keeps every row without evaluating.
		for (n1 = 0; n1 < rows.getCount(); n1++) {
			pRow = (VArray)rows.elementAt(n1);
			if (whereV.getCount() <= 0 || bindParams(pRow, whereV).IsTrue()) 
				filtered.appendElement(pRow);
		}
		
		CStringArray colNames = new CStringArray();
		CObArray fields = new CObArray();
		CWordArray origIdx = new CWordArray();
		CWordArray aggCodes = new CWordArray();
		CWordArray distFlags = new CWordArray();
		CWordArray groupCols = new CWordArray();
		
		// Each select item runs from its first token to a "," at parenthesis depth 0, with "as"
		// dropped. A lone "distinct" turns on result deduplication and "all" is ignored.
		for (n = 0; n < lstCols.getCount(); n++) {
			fname = lstCols.getAt(n);
			if (StringUtil.compareIgnoreCase(fname, "distinct") == 0) {
				distinct = true;
				continue;
			}
			if (StringUtil.compareIgnoreCase(fname, "all") == 0)
				continue;

			aggCode = 0;
			uniqueNames = 0;
			// n1 tracks the parenthesis depth
			n1 = 0;
			CStringArray fs = new CStringArray();
			for (; n < lstCols.getCount(); n++) {
				fname = lstCols.getAt(n);
				if (StringUtil.compareIgnoreCase(fname, "as") == 0) 
					continue;
				
				if (fname.equals("("))
					n1++;
				else if (fname.equals(")"))
					n1--;
				
				if (n1 < 1 && fname.equals(","))
					break;
				
				fs.appendElement(fname);
				// Only a name directly followed by "(" is checked, and only while the units digit
				// is 0; a nested function adds its units digit to the outer tens, e.g. "max ( sum
				// (" gives 50, then 51.
				if (aggCode % 10 < 1) 
				if (n + 1 < lstCols.getCount() && lstCols.getAt(n + 1).equals("(")) {
					aggFunWas = aggregateCode(fname);
					if (aggFunWas > 0) {
						if (aggCode >= 10)
							aggCode = (aggCode / 10) * 10 + (aggFunWas % 10);
						else
							aggCode = aggFunWas;
					}
				}
			}

			// An empty item ends the whole query with null.
			n2 = fs.getCount();
			if (n2 < 1)
				return null;

			// With more than one token, a trailing name is an alias and is cut off: "sum ( qty )
			// total" keeps sum ( qty ) and names the column total.
			fname = fs.getAt(n2 - 1);
			if (n2 > 1)
			if (isIdentChar(fname.charAt(0)))
				fs.truncate(n2 - 1);
			
			// For an aggregate, the trailing ")" and the leading name and "(" are stripped,
			// leaving the argument qty. An inner "distinct" is removed and sets the distinct flag
			// only for sum, count and avg, whose codes are below 40. Any aggregate cancels
			// result-wide distinct.
			if (aggCode / 10 > 0) {
				fs.removeAt(fs.getLastIndex());
				fs.deleteRange(0, 2);
				if (fs.getCount() > 0 && StringUtil.compareIgnoreCase(fs.getAt(0), "distinct") == 0) {
					uniqueNames = aggCode < 40 ? 1 : 0;
					fs.removeAt(0);
				}
				if (fs.getCount() < 1)
					fs.appendElement(fname);

				distinct = false;
			}
			
			// Without an alias, the column takes the name of the first token that starts with a
			// name character, e.g. qty for sum ( qty ).
			if (!isIdentChar(fname.charAt(0))) {
				for (n2 = 0; n2 < fs.getCount(); n2++) {
					if (isIdentChar(fs.getAt(n2).charAt(0))) {
						fname = fs.getAt(n2);
						break;
					}
				}
			}
				
			colNames.appendElement(fname);
			
			aRow = new VArray();
			aRow.parseTokens(null, fs, 0);
			fields.appendElement(aRow);
			
			aggCodes.appendLong(aggCode);
			distFlags.appendLong(uniqueNames);
		
			// origIdx holds the source column index plus one when the item is exactly one known
			// column, else 0; a plain "price" at index 2 stores 3, and the row loop then copies
			// the value instead of evaluating.
			if (fs.getCount() == 1 && (n2 = indexOfColumn(fs.getAt(0))) >= 0)
				n2++;
			else
				n2 = 0;
			
			origIdx.appendLong(n2);
			// Items with codes from 1 to 39 flag the selList entry of the same name with 4.
			if (aggCode > 0 && aggCode < 40) {
				for (n2 = 0; n2 < selList.getCount(); n2++) {
					ObjectName cr = (ObjectName)selList.get(n2);
					if (StringUtil.compareIgnoreCase(cr.name, fname) == 0) {
						cr.flags |= 4;
						break;
					}
				}
			}
		}
		
		// colsOffset marks where the requested columns end; group by and order by names missing
		// from the select list are added after it as helper columns and cut off at the end.
		int colsOffset = colNames.getCount();
		
		// Only names of existing columns are added, with getArrayDepth as their code so numeric
		// columns sort numerically; useAgg records that trimming is needed.
		for (n = 0; n < groupBy.getCount(); n++) {
			fname = groupBy.getAt(n);
			if (!CharClass.isIdentStart(fname.charAt(0)))
				continue;
			
			if (TextHelper.indexOf(colNames, fname) >= 0)
				continue;

			ObjectName cr = findColumn(fname);
			if (cr == null)
				continue;

			colNames.appendElement(fname);
			
			aRow = new VArray();
			aRow.pushParsed(null, fname);
			fields.appendElement(aRow);
				
			aggCodes.appendLong(cr.getArrayDepth());
			distFlags.appendLong(0);
			origIdx.appendLong(indexOfColumn(fname) + 1);
			useAgg = true;
		}

		// Order-by names that are neither selected nor columns are removed so the ordering loop
		// skips them; "desc" and digit tokens are kept for that loop.
		for (n = 0; n < orderBy.getCount(); n++) {
			fname = orderBy.getAt(n);
			if (!CharClass.isIdentStart(fname.charAt(0)))
				continue;
			
			if (StringUtil.compareIgnoreCase(fname, "desc") == 0)
				continue;
			
			if (TextHelper.indexOf(colNames, fname) >= 0) 
				continue;
			
			ObjectName cr = findColumn(fname);
			if (cr != null) {
				colNames.appendElement(fname);
			
				aRow = new VArray();
				aRow.pushParsed(null, fname);
				fields.appendElement(aRow);
				
				aggCodes.appendLong(cr.getArrayDepth());
				distFlags.appendLong(0);
				origIdx.appendLong(indexOfColumn(fname) + 1);
				useAgg = true;
			}
			else {
				orderBy.removeAt(n);
				n--;
			}
		}

		// Each filtered row becomes a result row with one value per colNames entry, copied from
		// the source column when origIdx names one in range and otherwise computed by bindParams.
		for (n = 0; n < filtered.getCount(); n++) {
			pRow = (VArray)filtered.getAt(n);
			aRow = new VArray();
			for (n1 = 0; n1 < colNames.getCount(); n1++) {
				idx = origIdx.getIntAt(n1) - 1;
				if (idx < 0 || idx >= columns.getCount() || idx >= pRow.getCount())
					v = bindParams(pRow, (VArray)fields.get(n1));
				else 
					v = pRow.dataAt(idx);
				aRow.pushData(v);
			}
			
			groups.appendElement(aRow);
		}
		groups.getCount();
		
		for (n1 = 0; n1 < groups.getCount(); n1++) {
			TextStyle r = new TextStyle();
			try {
				r.primaryList = (VArray)groups.getAt(n1);
				r.startValue = n1 + 1;
			} 
			catch (Exception ex) {
				D.err(ex);
			}
		}

		// An empty result with no aggregate makes the method return null; with an aggregate it
		// returns the empty list.
		ret = true;
		empty = false;
		if (groups.getCount() < 1) {
			for (n = 0; n < aggCodes.getCount(); n++)
				if (aggCodes.getIntAt(n) / 10 > 0)
					break;
			
			if (n >= aggCodes.getCount())
				ret = false;
			empty = true;
		}
	
		if (!empty) {
			// Group-by positions are taken from colNames, so they index result rows, not table
			// rows.
			if (groupBy.getCount() > 0) {
				for (n = 0; n < groupBy.getCount(); n++) {
					fname = groupBy.getAt(n);
					if (!CharClass.isIdentStart(fname.charAt(0)))
						continue;
					
					if ((n2 = TextHelper.indexOf(colNames, fname)) >= 0)
						groupCols.appendLong(n2);
				}
			}

			sortKeys.reset();
			sortTypes.reset();
			sortDesc.reset();
			// Group columns, or every column for distinct, become keys in the shared sort fields,
			// which compareRows also reads in the merge below.
			if (groupCols.getCount() > 0) {
				for (n = 0; n < groupCols.getCount(); n++) {
					n2 = groupCols.getIntAt(n);
					sortKeys.appendLong(n2);
					sortTypes.appendLong(aggCodes.getIntAt(n2));
					sortDesc.appendLong(0);
				}
			}
			else if (distinct) {
				for (n = 0; n < colNames.getCount(); n++) {
					sortKeys.appendLong(n);
					sortTypes.appendLong(aggCodes.getIntAt(n));
					sortDesc.appendLong(0);
				}
			}

			// Without sort keys, aggregate covers all rows at once: an aggregate collapses them
			// into one row, and with none it returns false and the rows stay.
			if (sortKeys.getCount() > 0) {
				StringUtil.sortRows(groups, sortKeys, sortTypes, sortDesc);
				
				// After sorting, equal rows sit together. Each run [n, n2) is merged by aggregate,
				// or, when nothing is aggregated, its duplicates are removed, which gives distinct
				// and plain group by their result. Either way the run shrinks to one row, so n++
				// reaches the next run.
				for (n = 0; n < groups.getCount(); n++) {
					aRow = (VArray)groups.get(n);
					for (n2 = n + 1; n2 < groups.getCount(); n2++) {
						pA = (VArray)groups.get(n2);
						if (compareRows(aRow, pA) != 0)
							break;
					}
					
					if (!aggregate(n, n2, aggCodes, distFlags)) {
						for (n2--; n2 > n; n2--) 
							groups.removeAt(n2);
					}
				}
			}
			else 
				aggregate(0, groups.getCount(), aggCodes, distFlags);
			
			sortKeys.reset();
			sortTypes.reset();
			sortDesc.reset();
			// A number is a 1-based position in colNames, so "order by 2" sorts on the second
			// column; "desc" sets the descending flag of the key added just before it, and
			// out-of-range positions are skipped.
			for (n = 0; n < orderBy.getCount(); n++) {
				fname = orderBy.getAt(n);
				if (StringUtil.isDigitChar(fname.charAt(0)))
					n2 = StringUtil.parseIntValue(fname) - 1;
				else if (CharClass.isIdentStart(fname.charAt(0))) {
					if (StringUtil.compareIgnoreCase(fname, "desc") == 0) {
						n2 = sortDesc.getCount() - 1;
						if (n2 >= 0)
							sortDesc.setInt(n2, 1);
						continue;
					}
					n2 = TextHelper.indexOf(colNames, fname);
				}
				else 
					continue;
				
				if (n2 < 0 || n2 >= colNames.getCount()) 
					continue;
				
				sortKeys.appendLong(n2);
				sortTypes.appendLong(aggCodes.getIntAt(n2));
				sortDesc.appendLong(0);
			}
			if (sortKeys.getCount() > 0) {
				StringUtil.sortRows(groups, sortKeys, sortTypes, sortDesc);
			}
			
			// drop the helper columns added for group by / order by
			if (useAgg)
			for (n1 = 0; n1 < groups.getCount(); n1++) {
				aRow = (VArray)groups.get(n1);
				aRow.setCount(colsOffset);
			}
		}
		
		fields.reset();
		// Rows loaded from XML are dropped after each select; getTable reloads them when the table
		// is next requested.
		if (fromSource) {
			Log.w("lorsanix", "Delete xml");
			rows.reset();
		}
	
		return ret ? groups : null;
	}
	
	
	/**
	 * Parses a select statement and runs it on one table. Tokens between "select" and "from" form
	 * the select list and the table name follows "from". After it only where, group by and order
	 * by may come, in that order; anything else shows an error and returns null. When
	 * RunTable.isBooleanType rejects colsType, the name is replaced by "_MEMDB_".
	 */
	public	static synchronized	CObArray	query(String src, CObArray lstCols, int colsType) {
		String fname, word;
		CStringArray whereFields, groupFields, orderFields, fields, colNames;
		int dbIndex, pos, n2;
		TextDb table;
		
		src = TextHelper.stripComments(src, false, false);
		fields = new CStringArray();
		TextHelper.tokenize(src, fields);
	
		// At least four tokens are required, as in select a from t.
		if (fields.getCount() < 4)
			return null;

		if (StringUtil.compareIgnoreCase(fields.getAt(0), "select") != 0)		
			return null;
		
		whereFields = new CStringArray();
		groupFields = new CStringArray();
		orderFields = new CStringArray();
		colNames = new CStringArray();
		for (dbIndex = 1; dbIndex < fields.getCount() && StringUtil.compareIgnoreCase(fields.getAt(dbIndex), "from") != 0; dbIndex++)
			colNames.appendElement(fields.getAt(dbIndex));
		
		n2 = dbIndex + 1;
		if (n2 < fields.getCount() && StringUtil.compareIgnoreCase(fields.getAt(dbIndex), "from") == 0) {
			fname = TextUtils2.unquote(fields.getAt(n2));
			if (StringUtil.compareIgnoreCase(fname, "_DUMMY_") == 0)
				return null;
		
			if (!RunTable.isBooleanType(colsType))
				fname = "_MEMDB_";
			
			pos = dbIndex + 2;
			if (pos < fields.getCount()) {
				word = fields.getAt(pos);
				if (StringUtil.compareIgnoreCase(word, "where") != 0
					&& StringUtil.compareIgnoreCase(word, "group") != 0 
					&& StringUtil.compareIgnoreCase(word, "order") != 0) {
						TextHelper.messageBoxFormat(null, "Invalid SQL!!!\\nThe TEXT-DB is not support join or sub-query\\n%s", src, 5123);
						return null;
				}
			}
					
			// Where tokens start right after the table name and run up to "group" or "order".
			if (pos < fields.getCount() && StringUtil.compareIgnoreCase(fields.getAt(pos), "where") == 0) {
				pos = dbIndex + 3;
				while (pos < fields.getCount()) {
					if (StringUtil.compareIgnoreCase(fields.getAt(pos), "group") == 0
						|| StringUtil.compareIgnoreCase(fields.getAt(pos), "order") == 0)
						break;
					
					whereFields.appendElement(fields.getAt(pos));
					pos++;
				}
			}
		
			// pos += 2 skips the two words "group by"; the order clause below does the same for
			// "order by".
			if (pos < fields.getCount() && StringUtil.compareIgnoreCase(fields.getAt(pos), "group") == 0) {
				pos += 2;
				while (pos < fields.getCount()) {
					if (StringUtil.compareIgnoreCase(fields.getAt(pos), "order") == 0)
						break;
					
					groupFields.appendElement(fields.getAt(pos));
					pos++;
				}
			}

			if (pos < fields.getCount() && StringUtil.compareIgnoreCase(fields.getAt(pos), "order") == 0) {
				pos += 2;
				// Only names and digit tokens are kept, so commas drop out: order by 2 , name desc
				// gives 2 name desc.
				while (pos < fields.getCount()) {
					if (CharClass.isIdentStart(fields.getAt(pos).charAt(0))
						|| TextUtils2.isDigits(fields.getAt(pos))) 
						orderFields.appendElement(fields.getAt(pos));
					
					pos++;
				}
			}
			
			try {
				// openTable reuses an open table or loads it through getTable.
				table = TextDb.openTable(fname);
				if (table == null)
					return null;
			}
			catch (Exception ex) {
				D.err(ex);
				table = null;
			}
		}
		else {
			TextHelper.messageBoxFormat(null, "Invalid SQL!!!\\n%s", src, 5123);
			return null;
		}

		// expand "*" into the table's column list
		CObArray tableCols = table.columns;
		for (pos = 0; pos < colNames.getCount(); pos++) {
			if (!colNames.getAt(pos).equals("*"))
				continue;
			
			// "*" is expanded only as the first item or after a token that isListStart accepts. It
			// becomes "c1 , c2 , ...". The final pos-- makes the loop's increment land just past
			// the inserted names.
			if (pos >= 1 && !SqlFormatter.isListStart(colNames.getAt(pos - 1)))
				continue;
			
			colNames.removeAt(pos);
			for (n2 = 0; n2 < tableCols.getCount(); n2++) {
				ObjectName v = new ObjectName((ObjectName)tableCols.get(n2));
				colNames.insertAt(pos++, v.name);
				if (n2 < tableCols.getLastIndex()) {
					colNames.insertAt(pos, ",");
					pos++;
				}
			}
			pos--;
		}

		return table.selectRows(lstCols, colNames, whereFields, groupFields, orderFields);
	}
	
	/**
	 * Runs an insert, update or delete. Malformed statements set result code 4 and return false,
	 * and a table that cannot be opened or refuses the change sets 7; any other statement kind
	 * returns true without doing anything.
	 */
	public	static	boolean	executeSql(String src) {
		int dbIndex, pos;
		String val, name;
		TextDb table;
		boolean	exists;
		CStringArray fields, fs, lstValues;
		
		fields = new CStringArray();
		TextHelper.tokenize(src, fields);
		if (fields.getCount() < 2) {
			AppSession.setResultCode(4);
			return false;
		}

		if (StringUtil.compareIgnoreCase(fields.getAt(0), "insert") == 0) {
			if (StringUtil.compareIgnoreCase(fields.getAt(1), "into") == 0)
				fields.removeAt(1);
			
			if (fields.getCount() < 2) {
				AppSession.setResultCode(4);
				return false;
			}

			// join multi-token values inside the parentheses
			exists = false;
			name = fields.getAt(1);
			// For ( a , b ) values ( 1 + 2 , 'x' ), the tokens 1 + 2 are merged into the single
			// value "1 + 2". The inner loop removes the following tokens up to "," or ")" and
			// stops at the end of the list.
			for (int n = 2; n < fields.getCount(); n++) {
				val = fields.getAt(n);
				if (val.equals("("))
					exists = true;
				else if (val.equals(")"))
					exists = false;
				else if (exists && !val.equals(",")) {
					pos = n + 1;
					 
					String str = fields.getAt(pos);
					if (!str.equals(",") && !str.equals(")")) {
						while (n < fields.getLastIndex()) {
							str = fields.getAt(pos);
							if (str.equals(",") || str.equals(")"))
								break;
							
							val = val + " ";
							val = val + str;
							fields.removeAt(pos);
						}
						fields.setAt(n, val);
					}
				}
			}
		
			fs = new CStringArray();
			lstValues = new CStringArray();
			exists = true;
			// Names before "values" are field names and tokens after it are values, with "null"
			// turned into "''"; parentheses and commas are skipped. Without any values the
			// statement falls through to the error at the end.
			for (int n = 2; n < fields.getCount(); n++) {
				val = fields.getAt(n);
				if (val.equals("(") || val.equals(")") || val.equals(","))
					continue;
				
				if (StringUtil.compareIgnoreCase(val, "values") == 0)
					exists = false;
				else if (exists)
					fs.appendElement(val);
				else if (StringUtil.compareIgnoreCase(val, "null") == 0)
					lstValues.appendElement("''");
				else
					lstValues.appendElement(val);
			}
		
			if (lstValues.getCount() >= 1) {
				table = TextDb.openTable(name);
				if (table == null || !table.insertRow(fs, lstValues)) {
					AppSession.setResultCode(7);
					return false;
				}
				
				return true;
			}
		}
		else if (StringUtil.compareIgnoreCase(fields.getAt(0), "update") == 0) {
			// Needs at least "update t set a = v". Each assignment is a name, "=" and the tokens
			// up to "," joined with spaces, so set b = qty + 1 gives "qty + 1", which updateRows
			// evaluates per row. Tokens after "where" become the condition; a missing "=" or an
			// empty value makes the statement invalid.
			if (fields.getCount() >= 6 && StringUtil.compareIgnoreCase(fields.getAt(2), "set") == 0) {
				name = fields.getAt(1);
				CStringArray lstCols = new CStringArray(), lst = new CStringArray(), where = new CStringArray();
				pos = 3;
				boolean valid = true;
				while (pos < fields.getCount()) {
					val = fields.getAt(pos);
					if (StringUtil.compareIgnoreCase(val, "where") == 0) {
						for (int n = pos + 1; n < fields.getCount(); n++)
							where.appendElement(fields.getAt(n));
						break;
					}

					dbIndex = pos + 1;
					lstCols.appendElement(val);
					if (dbIndex >= fields.getCount() || !fields.getAt(dbIndex).equals("=")) {
						valid = false;
						break;
					}

					pos += 2;
					String v = "";
					for (; pos < fields.getCount() && !fields.getAt(pos).equals(","); pos++) {
						val = fields.getAt(pos);
						if (StringUtil.compareIgnoreCase(val, "where") == 0) {
							// Steps back so that the pos++ below lands on "where" again.
							pos--;
							break;
						}
						if (!v.isEmpty())									
							v = v + " ";
						v = v + val;
					}
					
					if (StringUtil.isEmptyString(v)) {
						valid = false;
						break;
					}

					if (StringUtil.compareIgnoreCase(v, "null") == 0)
						v = "''";
					
					lst.appendElement(v);
					pos++;
				}
				
				if (valid) {
					table = TextDb.openTable(name);
					if (table == null || !table.updateRows(lstCols, lst, where)) {
						AppSession.setResultCode(7);
						return false;
					}
				
					return true;
				}
			}
		}
		else if (StringUtil.compareIgnoreCase(fields.getAt(0), "delete") == 0) {
			// After "from" is dropped, tokens up to and including "where" are removed and the rest
			// is the condition; without "where" nothing remains and deleteWhere removes every row.
			if (StringUtil.compareIgnoreCase(fields.getAt(1), "from") == 0)
				fields.removeAt(1);
			
			if (fields.getCount() < 2) {
				AppSession.setResultCode(4);
				return false;
			}

			name = fields.getAt(1);
			while (fields.getCount() > 0) {
				boolean isWhere = StringUtil.compareIgnoreCase(fields.getAt(0), "where") == 0;
				fields.removeAt(0);
				if (isWhere)
					break;
			}
			
			table = TextDb.openTable(name);
			if (table == null || !table.deleteWhere(fields)) {
				AppSession.setResultCode(7);
				return false;
			}
			
			return true;
		}
		else
			return true;
		
		TextHelper.messageBoxFormat(null, "Invalid SQL!!!\\n%s", src, 5123);
		
		AppSession.setResultCode(4);
		return false;
	}

	/**
	 * Fills columns and rows from the XmlDocument named by path before its first '.' or ':', from
	 * filePath as text, or from filePath as an XML file; the part of path from that character on
	 * is passed as the query. Cached column names are loaded first so parseLines can reuse them.
	 * XML results set fromSource, and failure returns false with dirty unchanged.
	 */
	public	boolean	load() {
		int res, n;

		clearColumns();
		
		setColumns(TableCache.lookupEntry(this.path, 9));
		
		n = TextUtils2.indexOfAnyChar(path, ".:");
		XmlDocument xd = XmlDocument.findByName(n > 0 ? path.substring(0, n) : path);
		if (xd != null) {
			String query_str = "";
			n = TextUtils2.indexOfAnyChar(path, ".:");
			if (n > 0)
				query_str = StringUtil.substringFrom(path, n);

			res = xd.queryNodes(columns, rows, false, query_str);

			if (res != 0) 
				fromSource = true;
			else 
				return false;
		}
		else  {
			if (StringUtil.isEmptyString(filePath))
				return false;
			
			if (StringUtil.compareIgnoreCase(StringUtil.rightSubstring(filePath, 4), ".xml") != 0) {
				res = loadFile(filePath, columns, rows);
				if (res == 0)
					return false;
			}
			else {
				String query_str = "";
				n = TextUtils2.indexOfAnyChar(path, ".:");
				if (n > 0)
					query_str = StringUtil.substringFrom(path, n);
				
				res = XmlDocument.queryFileNamed(filePath, columns, rows, false, null, query_str);
				if (res == 0)
					return false;

				fromSource = true;
			}
		}
		
		TableCache.getOrCreateEntry(path, 9, columns);
		
		this.dirty = false;
		return true;
	}
	
	/**
	 * Builds a cache entry holding only column names, trying a loaded XmlDocument, then name.xml,
	 * name.tsv and name.csv in that order. XML sources are queried into throwaway row lists, and
	 * for text files only the header line is read and its separators turned into tabs before
	 * createEntryFromList.
	 */
	public	static	TableCache	readTable(String name) {
		String xml_name, query_str, fname, header;
		CObArray cols;
		TableCache entry;
		XmlDocument xd;
		int n;
		
		n = TextUtils2.indexOfAnyChar(name, ".:");
		if (n > 0) {
			query_str = StringUtil.substringFrom(name, n);
			xml_name = name.substring(0, n);
		}
		else {
			query_str = "";
			xml_name = name;
		}
		
		xd = XmlDocument.findByName(xml_name);
		if (xd != null) {
			cols = new CObArray();
			if (xd.queryNodes(cols, new CObArray(), true, query_str) != 0) {
				entry = TableCache.getOrCreateEntry(name, 9, cols);
				RunTable.releaseAll(cols);
				
				return entry;
			}
		}
	
		fname = CProfile.GetWorkPath(xml_name + ".xml");
		if (CIO.FileExist(fname) != 0) {
			cols = new CObArray();
			if (XmlDocument.queryFileNamed(fname, cols, new CObArray(), true, null, query_str) == 0)
				return null;
			
			entry = TableCache.getOrCreateEntry(name, 9, cols);
			RunTable.releaseAll(cols);
			
			return entry;
		}
		
		fname = CProfile.GetWorkPath(xml_name + ".tsv");
		if (CIO.FileExist(fname) == 0) {
			fname = CProfile.GetWorkPath(xml_name + ".csv");
			if (CIO.FileExist(fname) == 0)
				return null;
		}
		
		ActionContext file = new ActionContext();
		if (!file.openFile(fname, 32))
			return null;

		int[] r = detectFormat(file, 0, '\n', '\t');
		int fmt = r[1];
		char recordSep = (char)r[2];
		char fieldSep = (char)r[3];

		// only the header line is needed
		boolean ok = CIO.LoadLine(new DelimitedTokenReader(file, recordSep), recordSep);
		file.close();
		if (!ok)
			return null;

		header = CIO.bufferText;
		// Format 2 headers are comma separated, so commas become tabs; a control-character field
		// separator found by detectFormat is replaced by a tab as well.
		if (fmt == 2)
			header = TextUtils2.replaceLiteral(header, ",", "\t");

		return TableCache.createEntryFromList(name, 9, fieldSep != '\t' ? header.replace(fieldSep, '\t') : header);
	}

	/**
	 * Reads a text table that has a header, with automatic format detection; returns 0 when the
	 * file cannot be opened, otherwise the parseTable result.
	 */
	public	static int	loadFile(String fileName, CObArray cols, CObArray buf) 
		{ return loadFileWithOptions(fileName, cols, buf, 0, 0, false, true, false); }
	public	static int	loadFileRange(String fileName, CObArray cols, CObArray buf, int format, int decodeMode) 
		{ return loadFileWithOptions(fileName, cols, buf, format, decodeMode, false, true, false); }

	public	static int	loadFileWithOptions(String fileName, CObArray cols, CObArray buf, int format, int decodeMode, boolean allowDupColumn, boolean fileHeader, boolean tabQuote) {
		ActionContext file = new ActionContext();
		if (!file.open(fileName, 0x20, new LineHandler()))
			return 0;

		int r = parseTable(file, cols, buf, format, decodeMode, allowDupColumn, fileHeader, tabQuote);
		
		file.close();

		return r;
	}
	
	/**
	 * Loads a section of a stream into the open table named srcText, creating and registering one
	 * without file lookup when none matches. The table is cleared, filled from the rest of the
	 * reader, and its columns are registered with the cache on success. parseLines calls this for
	 * {{{+name+}}} markers.
	 */
	public	static	int	loadSource(String srcText, DelimitedTokenReader reader, int format, int decodeMode, int fileType, char recordSep, char fieldSep) {
		int r, found = 0;
		TextDb table;
		
		srcText = TextUtils2.trimDefault(srcText);
		if (StringUtil.isEmptyString(srcText))
			return 0;

		table = null;
		for (found = 0; found < openTables.getCount(); found++) {
			table = (TextDb)openTables.getAt(found);
			if (StringUtil.compareIgnoreCase(table.path, srcText) == 0)
				break;
		}
		
		if (table == null || found >= openTables.getCount()) {
			table = new TextDb(srcText, true);
			openTables.appendElement(table);
		}
		
		table.clear();

		r = loadSourceInto(srcText, reader, table.columns, table.rows, format, decodeMode, fileType, recordSep, fieldSep);
		if (r != 0) {
			TableCache.getOrCreateEntry(srcText, 9, table.columns);
		}
		
		return r;
	}
	
	public	static	int		loadSourceInto(String srcText, DelimitedTokenReader reader, CObArray cols, CObArray buf, int format, int decodeMode, int fileType, char recordSep, char fieldSep) {
		return parseLines(srcText, reader, cols, buf, format, decodeMode, fileType, recordSep, fieldSep, false);
	}
	
	/**
	 * Reads one table from the reader: the first line is the header and each later non-empty line
	 * a row. Returns 1 at end of input, "--- EOF ---" or a nested section, 2 at "--- More ---",
	 * and 0 when the header cannot be read or is a status or section marker.
	 */
	public	static	int	parseLines(String srcText, DelimitedTokenReader reader, CObArray cols, CObArray buf, int format, int decodeMode, int fileType, char recordSep, char fieldSep, boolean allowDuplicate) {
		int i, nLen, n, n1, flag;
		String s, s1, colName;
		VArray p;
		CStringArray lstColNames;
		CStringArray ss;
		ObjectName cr;
		
		boolean ok = CIO.LoadLine(reader, recordSep);
		
		// a status marker or an embedded source anywhere in the first line ends the load
		nLen = StringUtil.length(CIO.bufferText);
		// A status line "--- [STATUS] text ---" stores the trimmed text through setLastData, and a
		// "{{{+name+}}}" marker hands the rest of the reader to loadSource for that name; both
		// return 0 for this table.
		for (i = 0; i < nLen; i++) {
			if (!StringUtil.regionNotEqualsIgnoreCase(CIO.bufferText.length() > i ? CIO.bufferText.substring(i) : CIO.bufferText, "--- [STATUS]", 12)) {
				s = CIO.bufferText.length() > i + 12 ? CIO.bufferText.substring(i + 12) : CIO.bufferText;
				n1 = StringUtil.indexOfNullSafe(s, "---");
				if (n1 >= 0) {
					s1 = s.substring(0, n1);
					s1 = TextUtils2.trimDefault(s1);
					AppSession.setLastData(s1);
					return 0;
				}
			}
			else if (!StringUtil.regionNotEqualsIgnoreCase(CIO.bufferText.substring(i), "{{{+", 4)) {
				s1 = CIO.bufferText.substring(i + 4);
				n1 = StringUtil.indexOfNullSafe(s1, "+}}}");
				if (n1 >= 0) {
					s1 = s1.substring(0, n1);
					loadSource(s1, reader, format, decodeMode, fileType, recordSep, fieldSep);
					return 0;
				}
			}
		}

		if (ok) {
			lstColNames = new CStringArray();
			// Format 2 headers are split with splitList, all others on fieldSep.
			if (format == 2)
				TextHelper.splitList(CIO.bufferText, lstColNames);
			else
				TextHelper.split(CIO.bufferText, lstColNames, fieldSep, true);

			// When the header has as many names as cols already holds, as after load presets them
			// from the cache, columns are renamed in place by position and the objects stay the
			// same.
			if (lstColNames.getCount() == cols.getCount()) {
				for (n = 0; n < lstColNames.getCount(); n++) {
					cr = (ObjectName)cols.get(n);
					colName = lstColNames.getAt(n);
					
					i = colName.length();
					// A trailing '#' marks a numeric column: "price#" becomes price with flags 4.
					if (i > 0 && colName.charAt(i - 1) == '#') {
						colName = colName.substring(0, i - 1);
						cr.flags |= 4;
					}
					
					// Unless duplicates are allowed, a name that is not a plain column name is
					// tokenized and resolved from its last token; in this branch a still-invalid
					// name becomes empty, and an empty name keeps the old name. A qualifier is
					// removed, so "t.price" becomes "price".
					if (!allowDuplicate) {
						if (!StringUtil.isEmptyString(colName) && !isColumnName(colName)) {
							ss = new CStringArray();
							TextHelper.tokenize(colName, ss);
							if (ss.getCount() > 1)
								colName = SqlFormatter.resolveName(ss, ss.getLastIndex());
		
							if (!isColumnName(colName))
								colName = "";
						}
					
						i = StringUtil.lastIndexOfChar(colName, '.');
						if (i >= 0)
							colName = StringUtil.removeRange(colName, 0, i + 1);
					}
					
					if (!StringUtil.isEmptyString(colName) && StringUtil.compareIgnoreCase(colName, cr.name) != 0) 
						cr.name = colName;
				}
			}
			else {
				// Otherwise cols is rebuilt: old columns are kept aside and reused by name, an
				// empty header cell takes the first unused old column, and an unknown name gets a
				// new ObjectName. An empty name with no old column left adds nothing, and old
				// columns not reused are released.
				CObArray lstCol = new CObArray();
				for (i = 0; i < cols.getCount(); i++) {
					cr = (ObjectName)cols.get(i);
					lstCol.appendElement(cr);
				}
				
				cols.reset();
	
				for (n = 0; n < lstColNames.getCount(); n++) {
					colName = lstColNames.getAt(n);
					
					i = colName.length();
					if (i > 0 && colName.charAt(i - 1) == '#') {
						colName = colName.substring(0, i - 1);
						flag = 4;
					}
					else
						flag = 0;
					
					if (!allowDuplicate) {
						if (!StringUtil.isEmptyString(colName) && !isColumnName(colName)) {
							ss = new CStringArray();
							TextHelper.tokenize(colName, ss);
							if (ss.getCount() > 1)
								colName = SqlFormatter.resolveName(ss, ss.getLastIndex());
						}
	    				
						i = StringUtil.lastIndexOfChar(colName, '.');
						if (i >= 0)
							colName = StringUtil.removeRange(colName, 0, i + 1);
					}

					if (StringUtil.isEmptyString(colName) && lstCol.getCount() > 0) {
						cr = (ObjectName)lstCol.get(0);
						lstCol.removeAt(0);
					}
					else {
						cr = null;
						for (i = 0; i < lstCol.getCount(); i++) {
							ObjectName old = (ObjectName)lstCol.get(i);
							if (StringUtil.compareIgnoreCase(old.name, colName) == 0) {
								lstCol.removeAt(i);
								cr = old;
								break;
							}
						}
					}
					
					if (!StringUtil.isEmptyString(colName)) {
						if (cr == null)
							cr = new ObjectName(colName);
						
						cr.flags |= flag;
						cols.appendElement(cr);
					}
				}
			
				RunTable.releaseAll(lstCol);
			}
		
			// A failed read sets cnt, so the loop ends after this pass, which still processes
			// whatever bufferText holds.
			int cnt = 0;
			while (cnt == 0) {
				if (!CIO.LoadLine(reader, recordSep))
					cnt = 1;
				
				if (StringUtil.isEmptyString(CIO.bufferText))
					continue;

				// "--- EOF ---" ends with 1 and "--- More ---" with 2; a status line records its
				// text and is skipped. Other lines starting with '-' are treated as data.
				if (CIO.bufferText.charAt(0) == '-') {
					if (!StringUtil.regionNotEqualsIgnoreCase(CIO.bufferText, "--- EOF ---", 11))
						return 1;
					
					if (!StringUtil.regionNotEqualsIgnoreCase(CIO.bufferText, "--- More ---", 12))
						return 2;

					if (!StringUtil.regionNotEqualsIgnoreCase(CIO.bufferText, "--- [STATUS]", 12)) {
						String status = CIO.bufferText.substring(12);
						i = StringUtil.indexOfNullSafe(status, "---");
						if (i >= 0) {
							AppSession.setLastData(TextUtils2.trimDefault(status.substring(0, i)));
							continue;
						}
					}
				}
				else if (!StringUtil.regionNotEqualsIgnoreCase(CIO.bufferText, "{{{+", 4)) {
					s = CIO.bufferText.substring(4);
					i = StringUtil.indexOfNullSafe(s, "+}}}");
					if (i >= 0) {
						loadSource(s.substring(0, i), reader, format, decodeMode, fileType, recordSep, fieldSep);
						return 1;
					}
				}
			
				// Lines that are the literal texts \n or \r\n, written with a backslash rather
				// than control characters, are skipped.
				if (StringUtil.compareStrings(CIO.bufferText, "\\n") != 0 && StringUtil.compareStrings(CIO.bufferText, "\\r\\n") != 0) {
					ss = new CStringArray();
					// With fewer than two columns the whole line is one field, so separators
					// inside it are kept.
					if (cols.getCount() < 2) {
						ss.appendElement(CIO.bufferText);
					}
					else if (format == 2)
						TextHelper.splitList(CIO.bufferText, ss, false);
					else 
						TextHelper.split(CIO.bufferText, ss, fieldSep, true, CProfile.IsTrimData());

					// Non-empty fields are decoded with decodeMode, and whether fileType is 2 is
					// passed to decodeText.
					if (decodeMode != 0) {
						for (i = 0; i < ss.getCount(); i++) 
							if (!StringUtil.isEmptyString(ss.getAt(i)))
								ss.setAt(i, ServerRequest.decodeText(decodeMode, ss.getAt(i), fileType == 2));
					}

					// With allowDuplicate, extra fields add unnamed columns instead of being
					// dropped; otherwise the field list is cut to the column count.
					if (allowDuplicate && cols.getCount() < ss.getCount())
						for (n1 = cols.getCount(); n1 < ss.getCount(); n1++)
							cols.appendElement(new ObjectName(""));
					
					ss.truncate(cols.getCount());
	
					p = new VArray();
					// Numeric columns store parseLeadingDouble of the text, while an empty numeric
					// field stays an empty VData rather than 0.
					for (i = 0; i < cols.getCount(); i++) {
						VData b = new VData();
						if (((ObjectName)cols.get(i)).getArrayDepth() == 0)
							b = new VData(ss.getAt(i));
						else if (!StringUtil.isEmptyString(ss.getAt(i)))
							b = new VData(StringUtil.parseLeadingDouble(ss.getAt(i)));
						p.pushData(b);
					}

					buf.appendElement(p);
				}
			}
			
			return 1;
		}
	
		return 0;
	}
	
	/**
	 * Detects the separators, then parses with or without a header. Without one, columns are named
	 * col1, col2 and so on, and tabQuote decides whether a line is split on tabs or stored whole
	 * in col1. Exceptions thrown by parseLines are swallowed and give 0.
	 */
	public	static	int		parseTable(ActionContext file, CObArray cols, CObArray buf, int format, int decodeMode, boolean allowDuplicate, boolean fileHeader, boolean tabQuote) {
		int fileType, fmt;
		VArray pRow;
		CStringArray ss;
		char recordSep, fieldSep;
		int cnt = 0;
		int[] r = detectFormat(file, format, '\n', '\t');
		fileType = r[0];
		fmt = r[1];
		recordSep = (char)r[2];
		fieldSep = (char)r[3];

		DelimitedTokenReader reader = new DelimitedTokenReader(file, recordSep);

		if (!fileHeader) {
			RunTable.releaseAll(cols);
			String fld = String.format("col%d", 1);
			cols.appendElement(new ObjectName(fld));
		
			while (cnt == 0) {
				if (!CIO.LoadLine(reader, recordSep))
					cnt = 1;
				if (StringUtil.isEmptyString(CIO.bufferText))
					continue;

				if (tabQuote) {
					ss = new CStringArray();
					TextHelper.split(CIO.bufferText, ss, '\t', true, CProfile.IsTrimData());
					if (cols.getCount() < ss.getCount()) {
						int n1 = cols.getCount();
						while (n1 < ss.getCount()) {
							fld = String.format("col%d", ++n1);
							cols.appendElement(new ObjectName(fld));
						}

						for (n1 = 0; n1 < buf.getCount(); ++n1) {
							VArray pRecord = (VArray)buf.get(n1);
							if (pRecord.getCount() < cols.getCount())
								pRecord.setCount(cols.getCount());
						}
					}
					
					ss.truncate(cols.getCount());
					pRow = new VArray();
					for (int n1 = 0; n1 < ss.getCount(); ++n1)
						pRow.pushString(ss.getAt(n1));
						
					buf.appendElement(pRow);
				}
				else {
					pRow = new VArray();
					pRow.pushString(CIO.bufferText);
					buf.appendElement(pRow);
				}
			}
		
			return 1;
		}
		
		int ret = 0;
		try {
			ret = parseLines(file.getPath(), reader, cols, buf, fmt, decodeMode, fileType, recordSep, fieldSep, allowDuplicate);
		}
		catch (Exception ex) {}
		
		return ret;
	}
	
	/**
	 * Logs a warning and returns 0 without reading the file.
	 */
	public	static int loadUnsupported(String fileName, CObArray cols, CObArray buf, int fmt) {
		StringUtil.length(fileName);
		Log.w("lorsanix", "CTextDB.LoadEx none");
		return 0;
	}

	/**
	 * Returns {fileType, format, record separator, field separator}. The caller passes '\n' as
	 * recordSep and '\t' as fieldSep, so recordSep ends a record and fieldSep splits fields. Format 1 is
	 * tab or control-separated and format 2 is comma-separated. Format 2 is returned as given
	 * without reading the buffer.
	 */
	public	static	int[]	detectFormat(ActionContext file, int fmt, char recordSep, char fieldSep) {
		int fileType, i, result = 2;
	  
		// GetFileType gets mode 2 for format 4, mode 1 for format 7 and 0 for any other.
		fileType = CIO.GetFileType(file, (fmt == 4 ? 2 : (fmt == 7 ? 1 : 0)));
		boolean	unicodeOk = false;
		// Format 8 turns on the UTF-8 check and is then handled as format 0, which detects the
		// separators.
		if (fmt == 8) {
			unicodeOk = true;
			fmt = 0;
		}
		
		char[] buf;
		if (fmt != 2) {
			// Unless the format is fixed at 2, the whole file is read into buf for the checks
			// below.
			buf = new char[(int)file.length()];
			int len = file.read(buf, (int)file.length());
			
			// check that the text is valid UTF-8
			if (unicodeOk) {
				int extraBytes, k;
				// The scan stops four characters before the end so the lookahead stays inside the
				// buffer. The lead character's 0x40, 0x20 and 0x10 bits count the expected
				// continuation characters, each of which must match 10xxxxxx; the first mismatch
				// sets fileType 0, and a scan that reaches the end sets fileType 2.
				for (i = 0; i < len - 4; i++) {
					char ch = buf[i];
					if (((byte)ch & 0x80) == 0) // 1 byte encoding
						continue;
					
					extraBytes = 0;
					if ((ch & 0x40) != 0)	// 2 byte encoding
						extraBytes++;
					if ((ch & 0x20) != 0) // 3 byte encoding
						extraBytes++;
					if ((ch & 0x10) != 0) // 4 byte encoding
						extraBytes++;
					
					k = 1;
					while (k <= extraBytes) {
						ch = buf[i + k];
						if (((byte)ch & 0xC0) != 0x80) 
							break;
						k++;
					}
					
					if (k <= extraBytes) {
						fileType = 0;
						break;
					}
					i += extraBytes;
				}
				
				if (i >= len - 4) 
					fileType = 2;
			}

			String s = new String(buf);
			// A form feed anywhere becomes the record separator and a backspace the field
			// separator, and either forces format 1; fileType 1 searches the string, other types
			// use charIndex on the buffer.
			if (fileType == 1) {
				i = TextUtils2.indexOfChar(s, '\f');
				if (i >= 0) {
					fmt = 1;
					recordSep = '\f';
				}
				
				i = TextUtils2.indexOfChar(s, '\b');
				if (i >= 0) {
					fmt = 1;
					fieldSep = '\b';
				}
			} else {
				i = StringUtil.charIndex(buf, '\f');
				if (i != 0) {
					fmt = 1;
					recordSep = '\f';
				}
				
				i = StringUtil.charIndex(buf, '\b');
				if (i != 0) {
					fmt = 1;
					fieldSep = '\b';
				}
			}

			// A first line "id,name" has a comma and no tab, so the result stays 2; "id\tname" or
			// a plain "id" gives 1.
			if (fmt == 0) {
				// look at the first line only: tabs or no commas mean tab separated
				i = StringUtil.indexOfChar(s, recordSep);
				if (i >= 0)
					s = s.substring(0, i);
				
				if (TextUtils2.indexOfChar(s, '\t') >= 0 || TextUtils2.indexOfChar(s, ',') < 0)
					result = 1;
			}
			else
				result = fmt;
		}
		else 
			result = fmt;
		
		int[] res = new int[4];
		res[0] = fileType;
		res[1] = result;
		res[2] = recordSep;
		res[3] = fieldSep;
		
		return res;
	}
	
}
