/*
 * Runs a query cursor on top of the inherited result table. It expands window variables into the
 * SQL token list, substitutes the :name and #name parameters, and drops conditions whose
 * parameters stayed unset. Execution then goes to the base class: inline, on an AsyncTask
 * (optionally behind a progress dialog), or on a numbered background thread that is tracked in
 * static tables. The class also keeps per-row selection and edit state as flag bits on the row
 * records, and copies row values to and from the owning window and grid. The entry points
 * runQuery, executeQuery and runKeyedCommand set the shared state (sqlTokens, currentObj and
 * window) before the parameter rewriting reads it, so these fields must be assigned first.
 */
package app.view2;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.mfc.CByteArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import com.calralix.ext.ui.MiProgressDialog;

import app.common.TextStyle;
import app.format.SqlFormatter;
import app.format.TextDb;
import app.grid.ControlBase;
import app.grid.GridView;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.MacroScript;
import app.query.ObjectName;
import app.query.Rule;
import app.query.RunTable;
import app.query.TableCache;
import app.tabs.Cell;
import app.text.CharClass;
import app.text.CodeRange;
import app.text2.StringUtil;
import app.text2.TextHelper;

import java.util.Hashtable;
import java.util.Vector;

public class SelectQuery extends RunTable {
	public static Vector instances = new Vector();
	/**
	 * Set to 0 at the start of runKeyedCommand and to currentObj.getZero() when an asynchronous
	 * task is launched; getResultCount returns it.
	 */
	public int resultCount;
	/**
	 * Set to true whenever a background thread or task starts; only the progress-dialog task sets
	 * it back to false, on finish or on cancel.
	 */
	public boolean running = false;
	AsyncTask task = null;
	/**
	 * Goes up by one for each launch, and down when a task is cancelled or posts a non-null result
	 * whose owner is not matched. Once it reaches 4, new tasks use execute() instead of the
	 * thread-pool executor.
	 */
	int pendingTasks = 0;
	public Cell currentForm = null;
	public ControlBase currentObj = null;
	public CEditWnd window = null;

	/**
	 * When true, resolveValue skips currentObj and reads the value straight from the window's item
	 * data.
	 */
	public boolean ignoreCurrentObj = false;
	public TableCache sourceRef = null;

	/**
	 * Fixed end of a range selection in selectRows; it moves to a row when that row becomes
	 * selected by a single click or toggle.
	 */
	public int anchorRow = 0;
	/**
	 * Upper limit on selected rows. Zero or less turns the check off; going over the limit makes
	 * applySelection and selectRows return -1.
	 */
	public int maxSelectedRows = 0;
	/**
	 * Millisecond start time of a progress-dialog query, or 0 for a grid background task; reset to
	 * 0 when the progress task posts its result.
	 */
	public long startTime = 0L;
	/**
	 * The opt value saved for the asynchronous tasks, which run the base runKeyedCommand again off
	 * the UI thread with these flags.
	 */
	public int queryFlags = 0;

	public SelectQuery(int varFlags) {
		super(varFlags);
	}

	/**
	 * Sums column colName as doubles over rows that have either bit of mask 0x81 set; an unknown
	 * column gives 0.0. When filtered is true and groups is not empty it walks groups, otherwise
	 * records. Example: three rows with flags 0x1, 0x0 and 0x80 holding 2, 5 and 3 sum to 5.0.
	 */
	public double sumSelected(String colName, boolean filtered) {
		int colIdx = indexOfColumn(colName);
		if (colIdx < 0) {
			return 0.0;
		}
		double total = 0.0;
		CObArray list = filtered && (groups.getCount() > 0) ? groups : records;
		for (int i = 0; i < list.getCount(); ++i) {
			TextStyle row = (TextStyle) list.getAt(i);
			if (row == null || (row.flags & 0x81) == 0) {
				continue;
			}
			VData val = row.primaryList.getData(colIdx);
			total += val.getDouble();
		}
		return total;
	}

	/**
	 * Returns the position inside whichever list was walked (groups or records), so with a
	 * non-empty groups list it may not be a records index; -1 if no row has a bit of 0x81 set.
	 */
	public int firstSelectedIndex(boolean filtered) {
		CObArray list = filtered && (groups.getCount() > 0) ? groups : records;
		for (int i = 0; i < list.getCount(); ++i) {
			TextStyle row = (TextStyle) list.getAt(i);
			if (row == null || (row.flags & 0x81) == 0) {
				continue;
			}
			return i;
		}
		return -1;
	}

	public boolean appendNewRow() {
		// Index -1 makes addRow append at the end, and pinnedOnly=true makes every column take its
		// value from the window's item data.
		return this.addRow(-1, true);
	}

	public int firstSelected() {
		return firstSelectedIndex(false);
	}

	public int countSelected() {
		// countRows counts every record with any nonzero flags value, so rows carrying only edit
		// bits such as 0x10 or 0x20 are included.
		return countRows(false);
	}

	// Releases the result rows of the cursor.
	public void close() {
		// clearAll is inherited from the base table.
		clearAll();
	}

	public int getResultCount() {
		return resultCount;
	}

	public int findThreadNumber() {
		// Turns the tokens back into SQL text and searches it for a "thread = N" clause; returns
		// -1 when there is none.
		String sql = SqlFormatter.formatSql(sqlTokens);
		return parseThreadNumber(sql);
	}

	/**
	 * Maps thread numbers (autoboxed Integer keys) to running ThreadQuery tasks. The ThreadQuery
	 * constructor adds entries; cancelQuery and ThreadQuery.onPostExecute remove them.
	 */
	static Hashtable activeQueries = new Hashtable();
	/**
	 * Thread number to temp file path; ThreadQuery deletes the file on cancel and removes the
	 * entry when it finishes.
	 */
	static Hashtable tempFiles = new Hashtable();

	public static void cancelQuery(int threadNum) {
		// get autoboxes threadNum to Integer, which matches the key put by the ThreadQuery
		// constructor; numbers with no entry are ignored.
		ThreadQuery task = (ThreadQuery) activeQueries.get(threadNum);
		if (task != null) {
			task.cancelQueryTask();
			activeQueries.remove(Integer.valueOf(threadNum));
		}
	}

	/**
	 * Rewrites parameters leniently (strict is false, so empty values become '' or 0 instead of
	 * failing), then runs runIndexedCommand with an iteration count of 1 when the window shows
	 * query errors and 9 otherwise. A null window or empty sql returns false without touching the
	 * tokens, although currentObj and window are still overwritten.
	 */
	public boolean runQuery(ControlBase obj, CEditWnd wnd, String sql) {
		currentObj = obj;
		window = wnd;
		boolean success = false;
		if (wnd != null && !StringUtil.isEmptyString(sql)) {
			sql = VData.Expand(wnd, sql);
			TextHelper.tokenize(sql, sqlTokens);
			// Bit 0x10 is passed only when stripFixWhere reports that it changed the token list;
			// rewriteSqlParams then treats single-prefix parameters as optional.
			if (!runSql(sql, stripFixWhere(sqlTokens) ? 0x10 : 0)) {
				return false;
			}
			if (!isCollection()) {
				rewriteOuterJoins(sourceId, sqlTokens);
			}
			int iter = wnd.IsShowQueryError() ? 1 : 9;
			success = runIndexedCommand(wnd, sourceId, sqlTokens, iter);
		}
		return success;
	}

	/**
	 * With a null sql, sqlTokens keeps whatever the previous call left in it. rewriteSqlParams
	 * works only on sqlTokens and never reads its sql argument, so the null string does no harm
	 * there.
	 */
	public boolean executeQuery(ControlBase obj, CEditWnd wnd, String sql, int opt) {
		currentObj = obj;
		window = wnd;
		if (wnd == null) {
			return false;
		}
		int strip;
		if (sql != null) {
			TextHelper.tokenize(VData.Expand(wnd, sql), sqlTokens);
			strip = stripFixWhere(sqlTokens) ? 0x10 : 0;
		} else {
			strip = 0;
		}
		if (!runSql(sql, strip)) {
			return false;
		}
		if (!isCollection()) {
			rewriteOuterJoins(sourceId, sqlTokens);
		}
		String formatted = SqlFormatter.formatSql(sqlTokens);
		// An empty statement after formatting counts as failure, so executeSql never receives
		// empty text.
		if (StringUtil.isEmptyString(formatted)) {
			return false;
		}
		if (opt == 0) {
			// opt 0 becomes 15 when query errors are hidden and 7 when they are shown; the two
			// values differ only in bit 8.
			opt = !wnd.IsShowQueryError() ? 15 : 7;
		}
		return executeSql(wnd, sourceId, formatted, opt);
	}

	public boolean executeQueryAuto(ControlBase obj, CEditWnd wnd, String sql) {
		return executeQuery(obj, wnd, sql, 0);
	}

	public boolean runSql(String sql, int opt) {
		// Lenient rewrite: strict=false.
		return rewriteSqlParams(sql, opt, false);
	}

	/**
	 * Works only on a filtered table with index in [0, rowCount). It moves the cursor to index+1
	 * and copies the row's values into window item data, named by column, or by prefix+name when a
	 * prefix is given; with no prefix, fixed columns are skipped. It also publishes _CATEGORY_
	 * (row order + 1) and _LEVEL_ (getSize()). A non-null prefix restores currentRow afterwards; a
	 * null prefix leaves the cursor on the row set by setCursor.
	 */
	public boolean fillCategoryRow(int index, String prefix) {
		if (!filtered || index < 0 || index >= rowCount) {
			return false;
		}
		int curRow = currentRow;
		setCursor(index + 1);
		VArray row = getRowArray(index);
		if (row == null || row.getCount() < 1) {
			if (prefix != null) {
				// An empty but non-null prefix also restores the cursor, although the names
				// written stay unprefixed.
				currentRow = curRow;
			}
			return false;
		}
		// Walks the columns from last to first and skips columns beyond the length of the fetched
		// row, so a short row writes only the values it has.
		int i = columnCount - 1;
		while (i >= 0) {
			if (i >= row.getCount()) {
				--i;
				continue;
			}
			ObjectName node = getItem(i);
			if (StringUtil.isEmptyString(prefix)) {
				if (node.isFixed()) {
					--i;
					continue;
				}
				window.AddItemData(node.name, row.getData(i));
				--i;
				continue;
			}
			String key = prefix + node.name;
			window.AddItemData(key, row.getData(i));
			--i;
		}
		if (StringUtil.isEmptyString(prefix)) {
			window.AddItemData("_CATEGORY_", new VData(getRowOrder(index) + 1));
			window.AddItemData("_LEVEL_", new VData(getSize()));
		} else {
			String key = prefix + "_CATEGORY_";
			window.AddItemData(key, new VData(getRowOrder(index) + 1));
			String levelKey = prefix + "_LEVEL_";
			window.AddItemData(levelKey, new VData(getSize()));
		}
		if (prefix != null) {
			currentRow = curRow;
		}
		return true;
	}

	public boolean fillRowAt(int index) {
		// Null prefix: the cursor stays on the filled row.
		return fillCategoryRow(index, null);
	}

	/**
	 * Reads each column through resolveValue (no grid, so the control first and then the window)
	 * into values, turning array-depth columns into numbers, and makes sure rowCount is at least
	 * 1. With a null obj only the second part runs, using the existing values. In filtered mode
	 * the current row takes these values and its record gets bit 0x20; dirty is set in every case.
	 */
	public void fillFromSource(ControlBase obj) {
		if (obj != null) {
			currentObj = obj;
			window = currentObj.getEditWnd();
			for (int i = 0; i < columnCount; ++i) {
				ObjectName node = getItem(i);
				VData val = resolveValue((GridView) null, node.name);
				if (node.getArrayDepth() != 0 && !val.IsNull()) {
					val.ToNumber();
				}
				values.setAt(i, val);
			}
			if (rowCount < 1) {
				rowCount = 1;
			}
		}
		if (filtered && currentRow >= 0 && currentRow < records.getCount()) {
			VArray row = getCurrentRow();
			row.assignFrom(values);
			TextStyle rec = getField(currentRow);
			if (rec != null) {
				rec.flags |= 0x20;
			}
		}
		dirty = true;
	}

	/**
	 * Dispatches on the first token. With no window, it only tokenizes, strips and rewrites joins,
	 * then runs the base buffer. Statements other than select are rewritten strictly and then
	 * handled as imports, thread queries, asynchronous tasks or inline runs. A select decides bit
	 * 1, expands "?", rewrites strictly, prepares the data source by kind, applies any design-mode
	 * sort and runs, either asynchronously or through the base runKeyedCommand with empty sql,
	 * because sqlTokens already holds the final statement.
	 */
	@Override
	public boolean runKeyedCommand(CEditWnd wnd, String sql, int opt) {
		resultCount = 0;
		if (StringUtil.isEmptyString(sql)) {
			return false;
		} else if (wnd == null) {
			TextHelper.tokenize(sql, sqlTokens);
			stripFixWhere(sqlTokens);
			if (!isCollection()) {
				rewriteOuterJoins(sourceId, sqlTokens);
			}
			return super.runBuffer(wnd, (StringBuffer) null, opt);
		} else {
			window = wnd;
			if (!wnd.IsShowQueryError()) {
				// Bit 0x1000 is added only when the window hides query errors.
				opt |= 0x1000;
			}
			String expanded = VData.Expand(wnd, sql);
			TextHelper.tokenize(expanded, sqlTokens);
			if (stripFixWhere(sqlTokens)) {
				opt |= 0x10;
			}
			if (sqlTokens.getCount() < 1) {
				return false;
			} else if (StringUtil.compareIgnoreCase(sqlTokens.getAt(0),
					"select") != 0) {
				if (!rewriteSqlParams(expanded, opt, true)) {
					// After a failed rewrite, filtered becomes true exactly when opt has bit 0x1
					// or 0x200.
					filtered = (opt & 0x201) != 0;
					return false;
				} else if (StringUtil.compareIgnoreCase(sqlTokens.getAt(0),
						"import") == 0) {
					if (sqlTokens.getCount() < 2) {
						return false;
					} else {
						sqlText = sql;
						// For source id 0xa, import loads a default script for the named item and
						// copies the table that the window returns for it; a missing table fails.
						if (sourceId == 0xa && window != null) {
							String func = MacroScript.loadDefaultScript(
									window, sqlTokens.getAt(1));
							resetAll();
							SelectQuery child = window.GetDB(func);
							if (child == null) {
								return false;
							} else {
								copyFrom((RunTable) child);
								return true;
							}
						} else if (window != null
								&& sqlTokens.getCount() > 3
								&& StringUtil.compareIgnoreCase(
										sqlTokens.getAt(1), "data") == 0
								&& sqlTokens.getAt(2).equals("=")) {
							// Form "import data = name": the text stored in window item "name" is
							// loaded directly.
							String dataText = window.GetItemData(
									sqlTokens.getAt(3)).getM_str();
							return load(dataText);
						} else {
							// Otherwise token 1 is an expression: it is evaluated, passed through
							// CProfile.SetPath and written back before the base class runs the
							// statement.
							String path = VData.MakeData(window,sqlTokens.getAt(1)).getM_str();
							path = CProfile.SetPath(path);
							sqlTokens.setAt(1, path);
							boolean asBool = super.runBuffer(window, (StringBuffer) null, opt);
							sqlText = sql;
							return asBool;
						}
					}
				} else {
					// Bare ":" or "#" tokens are the placeholders that rewriteSqlParams kept for
					// unset values (the prefix character alone); any that survived pruning become
					// '' or 0 here.
					int tokenIdx = 0;
					while (tokenIdx < sqlTokens.getCount()) {
						if (sqlTokens.getAt(tokenIdx).equals(":")) {
							sqlTokens.setAt(tokenIdx, "''");
						} else if (sqlTokens.getAt(tokenIdx).equals("#")) {
							sqlTokens.setAt(tokenIdx, "0");
						}
						++tokenIdx;
					}
					// A "thread = N" clause sends the statement to a numbered background thread
					// and returns true at once; the result arrives later through
					// GlobalThreadQuery.
					int zero = findThreadNumber();
					if (zero != -1) {
						startBackgroundQuery(zero);
						return true;
					} else if ((opt & 0x4000) != 0) {
						onQueryStart();
						queryFlags = opt;
						setOutputFlag(false);
						resultCount = currentObj.getZero();
						long timestamp = launchQueryTask();
						startTime = timestamp;
						return true;
					} else {
						setOutputFlag(false);
						StringBuffer result = new StringBuffer();
						return super.runBuffer(window, result, opt);
					}
				}
			} else {
				// Both lists start empty and are filled by parseSelectList on first need; each
				// later branch parses only while the list is still empty.
				CStringArray selectCols = new CStringArray();
				CStringArray aliases = new CStringArray();
				// With bit 2 set, bit 1 is forced for autoSum or collection sources, or when
				// parseSelectList returns more than one entry and getFieldType(sourceId) is not 2.
				if ((opt & 2) != 0) {
					if (autoSum || isCollection()) {
						opt |= 1;
					}
					if ((opt & 1) == 0) {
						if (selectCols.getCount() < 1) {
							parseSelectList(sqlTokens, selectCols, aliases,
									sourceId);
						}
						if (selectCols.getCount() > 1
								&& getFieldType(sourceId) != 2) {
							opt |= 1;
						}
					}
				}
				// Runs before the rewrite so that a "?" in the select list is replaced by grid
				// cell names first.
				expandSelectList();
				if (!rewriteSqlParams(expanded, opt, true)) {
					filtered = (opt & 0x201) != 0;
					if (columnCount < 1) {
						// A failed rewrite still leaves one column definition, so the table is
						// never left without columns.
						addColumnDef((String) null);
					}
					return false;
				} else {
					if (isObject() && isEnabled()) {
						if (selectCols.getCount() < 1) {
							parseSelectList(sqlTokens, selectCols, aliases,
									sourceId);
						}
						if (selectCols.getCount() > 0) {
							String targetName = selectCols.getAt(0);
							ControlBase ctrl = window.FindObj(targetName);
							// A first select-list name that resolves to a control with type code
							// 'O' switches sourceId to 9.
							if (ctrl != null && ctrl.getTypeCode() == 'O') {
								sourceId = 9;
							}
						}
					}
					// Fill flags for the _MEMDB_ copy below; 0x6800 is used instead when a
					// where-filter is handed to the source table.
					int fillFlags = 0x6000;
					if (isText()) {
						if (selectCols.getCount() < 1) {
							parseSelectList(sqlTokens, selectCols, aliases,
									sourceId);
						}
						if (selectCols.getCount() > 0) {
							String targetName = selectCols.getAt(0);
							ControlBase ctrl = window.FindObj(targetName);
							long wid = window.GetFileID();
							if (ctrl != null && ctrl.getTypeCode() == 'O') {
								// -129 is ~0x80, so this clears bit 0x80 of opt.
								opt &= -129;
								boolean special = TextDb.isTableOpen(targetName);
								TextDb db = TextDb
										.getTable(targetName, false);
								// The named text table is refilled unless it is already open and
								// stamped with this window's file id. If the control's table has
								// no rows, the control's action runs instead; a control that draws
								// from this very query is left alone.
								if (db != null && (!special || db.fileId != wid)) {
									RunTable rt = ctrl.getDrawBase();
									if (!this.equals(rt)) {
										if (rt == null || !rt.hasRows()) {
											ctrl.executeAction();
										} else {
											db.fillFrom(rt, 0x6000);
										}
									}
									db.fileId = wid;
								}
							}
						}
					} else if (isObject()) {
						if (selectCols.getCount() < 1) {
							parseSelectList(sqlTokens, selectCols, aliases,
									sourceId);
						}
						if (selectCols.getCount() <= 0) {
							return false;
						}
						String targetName = selectCols.getAt(0);
						int zero = StringUtil.indexOfChar(targetName, '.');
						// A "name.Layout" target binds this query to the control itself and
						// returns without copying any data.
						if (zero > 0
								&& StringUtil.compareIgnoreCase(StringUtil
										.substringFrom(targetName, zero + 1),
										"Layout") == 0) {
							targetName = targetName.substring(0, zero);
							ControlBase target = window.FindObj(targetName);
							if (target != null) {
								target.setSelectQuery(this);
								filtered = true;
								currentRow = 0;
								dirty = true;
								return true;
							}
						}
						RunTable db = window.GetDB(targetName);
						if (db == null) {
							return false;
						}
						db.finishLoad();
						TextDb dummy = TextDb
								.getTable("_MEMDB_", false);
						if (dummy == null) {
							return false;
						}
						CStringArray names = new CStringArray();
						// For a filtered source, the where clause is cut out of sqlTokens up to a
						// top "group" or "order" and handed to applyFilter. Example: "select x
						// from t where a = 1 order by b" passes the tokens a, =, 1 and leaves
						// "select x from t order by b".
						int tokenIdx = TextHelper.indexOf(sqlTokens, "where");
						if (tokenIdx > 0 && db.filtered) {
							do {
								sqlTokens.removeAt(tokenIdx);
								if (tokenIdx >= sqlTokens.getCount()) {
									break;
								}
								String word = sqlTokens.getAt(tokenIdx);
								if (StringUtil.compareIgnoreCase(word, "group") == 0
										|| StringUtil.compareIgnoreCase(
												word, "order") == 0) {
									break;
								}
								names.appendElement(word);
							} while (true);
							if (names.getCount() > 0) {
								db.applyFilter(window, names);
								fillFlags = 0x6800;
							}
						}
						boolean ok = dummy.fillFrom(db, fillFlags);
						dummy.filePath = "";
						// Calling applyFilter with an empty list resets the source's filter after
						// the copy, so the source table is left without the borrowed condition.
						if (names.getCount() > 0) {
							names.reset();
							db.applyFilter(window, names);
						}
						if (!ok) {
							return false;
						}
					} else if (isList()) {
						if (selectCols.getCount() < 1) {
							parseSelectList(sqlTokens, selectCols, aliases,
									sourceId);
						}
						if (selectCols.getCount() <= 0) {
							return false;
						}
						String nodeName = selectCols.getAt(0);
						Rule inner = null;
						// A dotted name is resolved as a grid owner plus a cell inside it; when
						// that fails, Rule.find looks the name up in the window.
						if (window != null && StringUtil.indexOfChar(nodeName,'.') > 0) {
							StringBuffer buf = new StringBuffer();
							GridView owner = (GridView) window.FindObjSB(nodeName, buf);
							if (owner != null && !StringUtil.isEmptyBuffer(buf)) {
								inner = owner.getCellObject(buf.toString());
							}
						}
						if (inner == null) {
							inner = Rule.find(window,nodeName);
						}
						if (inner == null) {
							return false;
						}
						TextDb dummy = TextDb.getTable("_MEMDB_", false);
						if (dummy == null) {
							return false;
						}
						boolean ok = dummy.setResult(inner);
						dummy.filePath = "";
						if (!ok) {
							return false;
						}
					}
					if (!isCollection()) {
						rewriteOuterJoins(sourceId, sqlTokens);
					}
					// Type code 'K' is taken to mean the control is a GridView, and the cast
					// depends on it.
					if (currentObj != null && (currentObj.getTypeCode()) == 'K') {
						GridView frame = (GridView) currentObj;
						if (frame.isDesignMode()) {
							// Finds the first "order by" at paren depth zero and collects the
							// tokens after it, up to "limit", joined by spaces. Example: "...
							// order by a desc limit 10" gives "a desc". Without an order by,
							// tokenIdx reaches the end, sql stays empty and the sort order is not
							// changed.
							int tokenIdx = 0;
							int depth = 0;
							while (tokenIdx < sqlTokens.getCount()) {
								if (sqlTokens.getAt(tokenIdx).equals("(")) {
									++depth;
								}
								if (sqlTokens.getAt(tokenIdx).equals(")")) {
									--depth;
								}
								if (depth <= 0 && tokenIdx < sqlTokens.getLastIndex()
										&& StringUtil.compareIgnoreCase(sqlTokens.getAt(tokenIdx), "order") == 0
										&& StringUtil.compareIgnoreCase(sqlTokens.getAt(tokenIdx + 1), "by") == 0) {
									tokenIdx += 2;
									break;
								}
								++tokenIdx;
							}
							sql = "";
							for (; tokenIdx < sqlTokens.getCount(); ++tokenIdx) {
								if (StringUtil.compareIgnoreCase(sqlTokens.getAt(tokenIdx), "limit") == 0) {
									break;
								}
								if (!StringUtil.isEmptyString(sql)) {
									sql += " ";
								}
								sql += sqlTokens.getAt(tokenIdx);
							}
							if (!StringUtil.isEmptyString(sql)) {
								frame.updateSortOrder(sql,true);
							}
						}
						// The asynchronous path is taken here only for 'K' grids; other controls
						// fall through to the inline run.
						if ((opt & 0x4000) != 0) {
							onQueryStart();
							queryFlags = opt;
							setOutputFlag(false);
							resultCount = currentObj.getZero();
							long timestamp = launchQueryTask();
							startTime = timestamp;
							return true;
						}
					}
					setOutputFlag(false);
					// Empty sql: the base class uses the tokens prepared above instead of
					// tokenizing again.
					return super.runKeyedCommand(window, "", opt);
				}
			}
		}
	}

	public boolean runBuffer(CEditWnd wnd, StringBuffer buffer, int opt) {
		// buffer must be non-null; its text goes through the full dispatch in runKeyedCommand.
		return runKeyedCommand(wnd, buffer.toString(), opt);
	}

	public boolean runText(CEditWnd wnd, StringBuffer buffer) {
		return runKeyedCommand(wnd, buffer.toString(), 0);
	}

	public boolean runForCell(Cell cell, StringBuffer buffer) {
		this.currentForm = cell;
		// The cell becomes currentForm and the run uses opt 256, through the cell owner's window.
		return runForControl(cell.getOwner(), buffer, 256);
	}

	public boolean runForControl(ControlBase obj, StringBuffer buffer, int opt) {
		this.currentObj = obj;
		return runBuffer(obj.getEditWnd(), buffer, opt);
	}

	/* Replaces the :name and #name parameters of the token list with their values. */
	public boolean rewriteSqlParams(String sql, int opt, boolean strict) {
		// inCondition turns on after "where" or "from" and off at "select"; inSelect stays on once
		// any "select" has been seen, so subqueries keep it.
		if (sqlTokens.getCount() < 1) {
			return false;
		}
		boolean raw = isCollection();
		boolean hasPlaceholder = false;
		boolean inCondition = false;
		boolean inSelect = false;
		for (int i = 0; i < sqlTokens.getCount(); i++) {
			String token = sqlTokens.getAt(i);
			if (StringUtil.compareIgnoreCase(token, "where") == 0 || StringUtil.compareIgnoreCase(token, "from") == 0) {
				inCondition = true;
			} else if (StringUtil.compareIgnoreCase(token, "select") == 0) {
				inCondition = false;
				inSelect = true;
			}
			// An opt of 0 becomes 2 as soon as CodeRange.isCode49To53 accepts the function id of
			// any token.
			if (opt == 0 && CodeRange.isCode49To53(MacroScript.getFunctionId(token))) {
				opt = 2;
			}
			// A repeated prefix changes how the parameter behaves. "::n" is doubled and not
			// optional; ":::n" is both tripled and doubled. The extra prefix characters are
			// removed, so token keeps a single prefix. optional starts from bit 0x10.
			if (!StringUtil.isEmptyString(token) && CharClass.isSpecialPrefix(token.charAt(0))) {
				boolean numeric = token.charAt(0) == '#';
				int fixWhere = opt & 0x10;
				boolean optional = fixWhere != 0;
				boolean tripled;
				boolean doubled;
				if (token.length() > 1 && token.charAt(0) == token.charAt(1)) {
					token = StringUtil.removeCharAt(token, 0);
					if (token.length() <= 1 || token.charAt(0) != token.charAt(1)) {
						tripled = false;
						optional = false;
						doubled = true;
					} else {
						token = StringUtil.removeCharAt(token, 0);
						optional = false;
						tripled = true;
						doubled = true;
					}
				} else {
					tripled = false;
					doubled = false;
				}
				String name = StringUtil.substringFrom(token, 1);
				if (StringUtil.isEmptyString(name)) {
					// A bare prefix with no name makes the whole rewrite fail.
					return false;
				}
				int funcId = MacroScript.getFunctionId(name);
				// For a name that is a known function, the tokens from "(" through the matching
				// ")" are appended to name and removed. Example: "#sum ( a , b )" evaluates "sum (
				// a , b )" as one expression.
				if (funcId > 0) {
					int j = i + 1;
					if (j < sqlTokens.getCount() && sqlTokens.getAt(j).equals("(")) {
						// pull the whole argument list of the function into the name
						int depth = 0;
						do {
							if (j >= sqlTokens.getCount()) {
								break;
							}
							if (sqlTokens.getAt(j).equals("(")) {
								depth++;
							} else if (sqlTokens.getAt(j).equals(")")) {
								depth--;
							}
							name = name + " " + sqlTokens.getAt(j);
							sqlTokens.removeAt(j);
						} while (depth != 0);
					}
				}
				VData data = VData.MakeData(this.window, name);
				// Collection sources receive the raw string, with no quoting or empty-value
				// handling.
				if (raw) {
					sqlTokens.setAt(i, data.getM_str());
				} else {
					// In strict mode, a null value inside a select condition fails when there is
					// no window, or when the window is running and not in run-help.
					if (data.IsNull() && inCondition && strict && inSelect) {
						CEditWnd wnd = this.window;
						if (wnd == null || wnd.IsRunning() && !this.window.IsRunHelp()) {
							return false;
						}
					}
					String value = data.getM_str();
					if (strict && optional && !tripled && StringUtil.isEmptyString(value)) {
						value = "";
					}
					// Empty values in strict select conditions: single, tripled or after-LIKE
					// parameters either fail (when they are not optional, not tripled and not
					// after LIKE) or keep the bare prefix character as a placeholder for pruning
					// below. Doubled ones become '' or 0. Empty values outside conditions become
					// '' or 0.
					if (StringUtil.isEmptyString(value)) {
						if (strict) {
							if (inSelect && inCondition) {
								boolean fixFlag = fixWhere != 0;
								boolean afterLike = i >= 1 && StringUtil.compareIgnoreCase(sqlTokens.getAt(i - 1), "like") == 0;
								if (!doubled || tripled || afterLike) {
									if ((!optional || !fixFlag) && !tripled && !afterLike) {
										return false;
									}
									value = "" + token.charAt(0);
									hasPlaceholder = true;
								} else if (!numeric) {
									value = "''";
								} else {
									value = "0";
								}
							} else if (!numeric) {
								value = "''";
							} else {
								value = "0";
							}
						} else {
							if (numeric) {
								value = "0";
							} else {
								value = "''";
							}
							// Lenient mode widens "field = :p" after (, ), where, and, or into a
							// test that also accepts NULL. Example: "where name = :n" with n empty
							// gives "where (name = '' or name is null )".
							if (inCondition && StringUtil.compareIgnoreCase(sqlTokens.getAt(0), "insert") != 0
									&& StringUtil.compareIgnoreCase(sqlTokens.getAt(0), "copy") != 0 && i > 3
									&& sqlTokens.getAt(i - 1).equals("=")) {
								String before = sqlTokens.getAt(i - 3);
								if (before.equals("(") || before.equals(")") || StringUtil.compareIgnoreCase(before, "where") == 0
										|| StringUtil.compareIgnoreCase(before, "and") == 0 || StringUtil.compareIgnoreCase(before, "or") == 0) {
									// an empty value also matches NULL columns
									int fieldIdx = i - 2;
									String field = sqlTokens.getAt(fieldIdx);
									String withOr = value.concat(" or ") + field;
									value = withOr + " is null )";
									sqlTokens.setAt(fieldIdx, StringUtil.insertChar(field, 0, '('));
								}
							}
						}
					} else if ((funcId != 104 || StringUtil.compareIgnoreCase(value, "null") != 0) && (!numeric || !TextUtils2.isNumericText(value))) {
						String quoted = TextUtils2.escapeQuotes(value);
						if (i > 0 && !tripled && StringUtil.compareIgnoreCase(sqlTokens.getAt(i - 1), "like") == 0) {
							if (CProfile.IsLikeStar()) {
								quoted = TextUtils2.replaceLiteral(quoted, "*", "%");
							}
							if (TextUtils2.indexOfChar(quoted, '%') < 0) {
								quoted = quoted + "%";
							}
							if (doubled && quoted.charAt(0) != '%') {
								quoted = StringUtil.insertChar(quoted, 0, '%');
							}
						}
						value = StringUtil.insertChar(quoted, 0, '\'') + "'";
					}
					// Function 105 with a quoted value on a database type 1 source gets an N
					// prefix.
					if (funcId == 105 && value.length() > 1 && CharClass.isQuote(value.charAt(0))
							&& value.charAt(0) == value.charAt(value.length() - 1) && getDbType(sourceId) == 1) {
						value = StringUtil.insertChar(value, 0, 'N');
					}
					sqlTokens.setAt(i, value);
				}
			}
		}
		// Without kept placeholders no pruning is needed, so the cleanup passes run only after a
		// strict empty value.
		if (!hasPlaceholder) {
			return true;
		}
		// drop concatenations that involve an unset placeholder
		for (int i = 3; i < sqlTokens.getCount(); i++) {
			// Example: "'a' || :" becomes "'a'" (the operator before the placeholder and the
			// placeholder go). ": || 'b'" becomes "'b'" (the placeholder and the operator after it
			// go; this repeats while the next operand is quoted or another placeholder).
			if (sqlTokens.getAt(i).charAt(0) == ':') {
				int prev = i - 1;
				if (!sqlTokens.getAt(prev).equals("||") && !sqlTokens.getAt(prev).equals("+")) {
					String next;
					do {
						int after = i + 2;
						if (after >= sqlTokens.getCount()) {
							break;
						}
						int op = i + 1;
						if (!sqlTokens.getAt(op).equals("||") && !sqlTokens.getAt(op).equals("+")) {
							break;
						}
						next = sqlTokens.getAt(after);
						sqlTokens.deleteRange(i, 2);
						i--;
					} while (CharClass.isQuote(next.charAt(0)) || next.charAt(0) == ':');
					continue;
				}
				sqlTokens.deleteRange(prev, 2);
				i -= 2;
			}
		}
		// Unwraps the parentheses that now hold a single condition before conditions are pruned.
		cleanupParens();
		// remove the conditions that compare against an unset placeholder
		outer:
		for (int i = 3; i < sqlTokens.getCount(); i++) {
			char first = sqlTokens.getAt(i).charAt(0);
			if (first == ':' || first == '#') {
				// Bit 0x20 keeps every condition and simply fills in '' or 0.
				if ((opt & 0x20) != 0) {
					sqlTokens.setAt(i, first != ':' ? "0" : "''");
					continue;
				}
				int prev = i - 1;
				String op = sqlTokens.getAt(prev);
				// Placeholders that are not behind =, <, <=, !<, >= or LIKE, or that sit behind
				// "not", become literals instead of removing the condition.
				if (!op.equals("=") && !op.equals("<") && !op.equals("<=") && !op.equals("!<") && !op.equals(">=")
						&& StringUtil.notEqualsIgnoreCase(op, "like")) {
					sqlTokens.setAt(i, first != ':' ? "0" : "''");
					continue;
				}
				int before = i - 2;
				if (StringUtil.compareIgnoreCase(sqlTokens.getAt(before), "not") == 0) {
					sqlTokens.setAt(i, first != ':' ? "0" : "''");
					continue;
				}
				// For "( x = : )" the parentheses are removed first and the same placeholder is
				// checked again on the next pass.
				if (i < sqlTokens.getLastIndex()) {
					int closeIdx = i + 1;
					if (sqlTokens.getAt(closeIdx).equals(")")) {
						for (; before > 2; before--) {
							String word = sqlTokens.getAt(before);
							if (word.equals("(")) {
								sqlTokens.removeAt(closeIdx);
								sqlTokens.removeAt(before);
								i -= 2;
								continue outer;
							}
							if (word.equals(")") || StringUtil.compareIgnoreCase(word, "where") == 0
									|| StringUtil.compareIgnoreCase(word, "and") == 0
									|| StringUtil.compareIgnoreCase(word, "or") == 0) {
								break;
							}
						}
					}
				}
				boolean joined;
				if (i < sqlTokens.getLastIndex()) {
					int nextIdx = i + 1;
					joined = StringUtil.compareIgnoreCase(sqlTokens.getAt(nextIdx), "and") == 0
							|| StringUtil.compareIgnoreCase(sqlTokens.getAt(nextIdx), "or") == 0;
				} else {
					joined = false;
				}
				int depth = 0;
				// Walks back to the start of the condition: a top-level and/or/where, or an
				// unmatched "(".
				for (; prev > 0; prev--) {
					String word = sqlTokens.getAt(prev - 1);
					if (word.equals(")")) {
						depth++;
					} else if (word.equals("(") && --depth < 0) {
						break;
					}
					if (depth == 0 && (StringUtil.compareIgnoreCase(word, "and") == 0
							|| StringUtil.compareIgnoreCase(word, "or") == 0
							|| StringUtil.compareIgnoreCase(word, "where") == 0)) {
						break;
					}
				}
				// Example: "where a = : and b = 1" removes "a = : and", giving "where b = 1". When
				// nothing follows, the leading connector goes instead: "where b = 1 and a = :"
				// gives "where b = 1".
				if (prev > 0 && prev < i) {
					int removeCount = i - prev + 2;
					if (!joined) {
						prev--;
					}
					sqlTokens.deleteRange(prev, removeCount);
					if (prev > 0) {
						int openIdx = prev - 1;
						if (sqlTokens.getAt(openIdx).equals("(") && prev < sqlTokens.getCount()
								&& sqlTokens.getAt(prev).equals(")")) {
							sqlTokens.deleteRange(openIdx, 2);
						}
					}
					// The blank token marks where a condition was removed; cleanupParens only
					// unwraps groups that hold such a marker and then deletes every marker. If it
					// unwrapped anything, scanning restarts at 3.
					sqlTokens.insertAt(prev, " ");
					if (cleanupParens()) {
						i = 3;
						continue;
					}
					i = prev;
				}
			}
		}
		return true;
	}

	/**
	 * Empty hook; ProgressQueryTask calls it from its background thread with the query's start
	 * time.
	 */
	public void onProgress(long spanms) {
	}

	public static boolean isQueryRunning(int threadNum) {
		ThreadQuery task = (ThreadQuery) activeQueries.get(threadNum);
		return task != null;
	}

	public static int parseThreadNumber(String code) {
		// Only the first "thread" counts, found case-insensitively. The text after it, up to the
		// first comma, must tokenize to exactly "=" and a number. Example: "... thread = 3, x"
		// gives 3, while "threads = 3" yields three tokens and gives -1. Integer.parseInt throws
		// if the second token is not an integer.
		int col = code.toLowerCase().indexOf("thread");
		if (col < 0) {
			return -1;
		}
		col += 6;
		String rest = code.substring(col);
		int r;
		for (r = 0; r < rest.length(); ++r) {
			if (rest.charAt(r) == ',') {
				break;
			}
		}
		String part = rest.substring(0, r);
		CStringArray words = new CStringArray();
		TextHelper.tokenize(part, words);
		if (words.getCount() == 2 && words.getAt(0).equals("=")) {
			return Integer.parseInt(words.getAt(1).toString());
		}
		return -1;
	}

	/**
	 * Rows are skipped if they are summary rows, carry bit 0x100 or have maxValue below 0x7fff.
	 * Mode 0 clears bit 0x1; any other mode sets it on unselected eligible rows and returns -1 as
	 * soon as the limit would be passed, keeping the rows already set. A negative mode that
	 * selected nothing new clears bit 0x1 on every record. So -1 selects all eligible rows, or
	 * clears all when they were already selected.
	 */
	public int applySelection(int selectionMode) {
		int selectedCount = maxSelectedRows > 0 ? countRows(true) : 0;
		boolean recompute = false;
		for (int r = 0; r < records.getCount(); ++r) {
			TextStyle rec = getField(r);
			if (rec == null || rec.isSummaryRow()) {
				continue;
			}
			if ((rec.flags & 0x100) != 0 || rec.maxValue < 0x7fff) {
				continue;
			}
			boolean isSel = (rec.flags & 0x1) != 0;
			if (selectionMode == 0) {
				if (isSel) {
					// -2 is ~1: only bit 0x1 is cleared.
					rec.flags &= -2;
				}
				continue;
			}
			if (isSel) {
				continue;
			}
			if (maxSelectedRows > 0 && ++selectedCount > maxSelectedRows) {
				return -1;
			}
			rec.flags |= 0x1;
			recompute = true;
		}
		if (!recompute && selectionMode < 0) {
			for (int r = 0; r < records.getCount(); ++r) {
				TextStyle rec = getField(r);
				if (rec != null) {
					rec.flags &= -2;
				}
			}
		}
		return 1;
	}

	public void setMaxSelectedRows(int limit) {
		this.maxSelectedRows = limit;
	}

	/**
	 * Copies every non-pinned column from window item data into the row and marks its record with
	 * bit 0x10; returns false when the index has no row.
	 */
	public boolean updateRowFromWindow(int index) {
		VArray row = getRowArray(index);
		if (row == null) {
			return false;
		}
		for (int i = 0; i < columnCount; i++) {
			ObjectName node = getItem(i);
			if (!node.isPinned()) {
				row.setAt(i, window.GetItemData(node.name));
			}
		}
		TextStyle rec = getField(index);
		if (rec != null) {
			rec.flags |= 0x10;
		}
		return true;
	}

	/**
	 * Compares the current row with name/value pairs, ignoring trailing blanks; case sensitivity
	 * follows the profile. Unknown names are ignored, except _LEVEL_, which must equal getSize().
	 * Example: wanted "ab  " matches stored "ab".
	 */
	public boolean matchFields(CStringArray names, CStringArray values) {
		VArray row = getCurrentRow();
		for (int i = 0; i < names.getCount(); i++) {
			int col = indexOfColumn(names.getAt(i));
			if (col < 0) {
				if (StringUtil.compareIgnoreCase(names.getAt(i), "_LEVEL_") == 0
						&& getSize() != StringUtil.parseIntValue(values.getAt(i))) {
					return false;
				}
			} else {
				String wanted = values.getAt(i);
				int wantedLength;
				// compare without trailing blanks
				for (wantedLength = wanted.length(); wantedLength > 0 && wanted.charAt(wantedLength - 1) == ' '; wantedLength--) {
				}
				String current = row.getData(col).getM_str();
				int currentLength;
				for (currentLength = current.length(); currentLength > 0 && current.charAt(currentLength - 1) == ' '; currentLength--) {
				}
				if (wantedLength != currentLength) {
					return false;
				}
				if (CProfile.IsCaseSensitive()) {
					if (StringUtil.compareRegion(wanted, current, wantedLength) != 0) {
						return false;
					}
				} else if (StringUtil.regionNotEqualsIgnoreCase(wanted, current, wantedLength)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A grid that has cells answers on its own, even with a null value. Otherwise the control's
	 * field value is used unless ignoreCurrentObj is set, and the window's item data only when
	 * that is still null.
	 */
	public VData resolveValue(GridView grid, String name) {
		if (grid != null && grid.getCellCount() > 0) {
			return grid.getFieldValue(name);
		}
		VData data = new VData();
		ControlBase obj = this.currentObj;
		if (obj != null && !ignoreCurrentObj) {
			data.operatorSet(obj.getFieldValue(name));
		}
		if (data.IsNull()) {
			CEditWnd wnd = this.window;
			if (wnd != null) {
				data.operatorSet(wnd.GetItemData(name));
			}
		}
		return data;
	}

	/**
	 * Same lookup order as resolveValue; updateFromGrid uses it on the unfiltered path.
	 */
	public VData resolveValueForEdit(GridView grid, String name) {
		if (grid != null && grid.getCellCount() > 0) {
			return grid.getFieldValue(name);
		}
		VData data = new VData();
		ControlBase obj = this.currentObj;
		if (obj != null && !ignoreCurrentObj) {
			data.operatorSet(obj.getFieldValue(name));
		} else if (grid.isDesignMode() && grid.isLinked()) {
			data.operatorSet(this.currentObj.getFieldValue(name));
		}
		if (data.IsNull()) {
			CEditWnd wnd = this.window;
			if (wnd != null) {
				data.operatorSet(wnd.GetItemData(name));
			}
		}
		return data;
	}

	public int collectSelected(CWordArray array) {
		return collectSelectedRows(array, false);
	}

	public int collectSelectedRows(CWordArray array, boolean filtered) {
		CObArray list = filtered && (groups.getCount() > 0) ? groups : records;
		// The array is reset first, so it ends up holding only the positions from this call; the
		// count it returns equals the number of matching rows.
		array.reset();
		for (int i = 0; i < list.getCount(); ++i) {
			TextStyle row = (TextStyle) list.getAt(i);
			if (row != null && (row.flags & 0x81) != 0) {
				array.add((long) i);
			}
		}
		return array.getCount();
	}

	/**
	 * An empty name matches every column. Returns true on the first cell of the current row that
	 * matchPattern accepts for text.
	 */
	public boolean containsValue(CStringArray names, String text) {
		VArray row = getCurrentRow();
		for (int i = 0; i < names.getCount(); i++) {
			String colName = names.getAt(i);
			for (int j = 0; j < row.getCount(); j++) {
				ObjectName node = getItem(j);
				if ((StringUtil.isEmptyString(colName) || StringUtil.compareIgnoreCase(colName, node.name) == 0)
						&& TextHelper.matchPattern(row.getData(j).getM_str(), text, true)) {
					return true;
				}
			}
		}
		return false;
	}

	public int selectRow(ControlBase obj, int index) {
		return selectRows(obj, index, false, false, false);
	}

	/**
	 * Toggle with range adds bit 1 to eligible rows between anchorRow and index, without clearing
	 * others; it returns 1 if any row was set, else 0. Toggle alone flips one row and returns 0 or
	 * -1. Without toggle, every record loses bit 1 first and then from..to is set. Example:
	 * anchorRow 2, index 5 with range selects rows 2 to 5 and returns 1. -1 means maxSelectedRows
	 * would be passed.
	 */
	public int selectRows(ControlBase obj, int index, boolean range, boolean toggle, boolean withChildren) {
		int result = 1;
		int selected = 0;
		int count;
		if (maxSelectedRows > 0) {
			// countRows(true) counts every flagged row, including rows flagged for edits, toward
			// the limit.
			count = countRows(true);
		} else {
			count = 0;
		}
		if (toggle) {
			if (range) {
				int from = StringUtil.minInt(anchorRow, index);
				int to = StringUtil.maxInt(anchorRow, index);
				for (; from <= to; from++) {
					TextStyle rec = getField(from);
					if (rec != null && !rec.isSummaryRow()) {
						int flags = rec.flags;
						if ((flags & 0x100) == 0 && rec.maxValue >= 32767) {
							if (maxSelectedRows > 0 && ++count > maxSelectedRows) {
								return -1;
							}
							rec.flags = flags | 1;
							selected = 1;
						}
					}
				}
				if (obj != null && obj.isGrouped()) {
					recomputeLevels();
				}
				return selected;
			}
			TextStyle rec = getField(index);
			if (rec != null) {
				int flags = rec.flags;
				// Rows below 32767 in maxValue, or with bit 0x100, cannot be toggled.
				if (rec.maxValue < 32767) {
					return 0;
				}
				if ((flags & 0x100) != 0) {
					return 0;
				}
				int newFlags;
				if ((flags & 1) != 0) {
					newFlags = flags & ~1;
				} else {
					if (maxSelectedRows > 0 && count + 1 > maxSelectedRows) {
						return -1;
					}
					newFlags = flags | 1;
				}
				rec.flags = newFlags;
				boolean nowSelected = (newFlags & 1) != 0;
				if (nowSelected) {
					anchorRow = index;
				}
				if (withChildren) {
					// apply the same state to the rows nested below this one
					CObArray list = groups.getCount() > 0 ? groups : records;
					int i;
					for (i = 0; i < list.getCount() && !((TextStyle) list.getAt(i)).equals(rec); i++) {
					}
					while (true) {
						i++;
						if (i >= list.getCount()) {
							break;
						}
						TextStyle child = (TextStyle) list.getAt(i);
						if (child == null || child.index <= rec.index || child.maxValue < 32767) {
							break;
						}
						int childFlags = child.flags;
						if ((childFlags & 0x100) != 0) {
							continue;
						}
						child.flags = nowSelected ? childFlags | 1 : childFlags & ~1;
					}
				}
				if (obj != null && obj.isGrouped()) {
					recomputeLevels();
				}
			}
			return 0;
		}
		int from;
		int to;
		if (range) {
			from = StringUtil.minInt(anchorRow, index);
			to = StringUtil.maxInt(anchorRow, index);
		} else {
			from = index;
			to = from;
		}
		int changed = 0;
		for (int i = 0; i < records.getCount(); i++) {
			TextStyle rec = getField(i);
			if (rec != null) {
				int flags = rec.flags;
				if ((flags & 1) != 0) {
					rec.flags = flags & ~1;
					// changed records whether a row other than the clicked one lost its selection;
					// a plain single click returns this value.
					if (i != index) {
						changed = 1;
					}
				}
			}
		}
		for (int i = from; i <= to; i++) {
			TextStyle rec = getField(i);
			if (rec != null && !rec.isSummaryRow()) {
				int flags = rec.flags;
				if ((flags & 0x100) == 0 && rec.maxValue >= 32767) {
					if (maxSelectedRows > 0 && ++selected > maxSelectedRows) {
						return -1;
					}
					rec.flags = flags | 1;
				}
			}
		}
		// The anchor moves only on a single-row click that left the row selected.
		if (!range && (getFlags(index) & 1) != 0) {
			anchorRow = index;
		}
		if (obj != null && obj.isGrouped()) {
			recomputeLevels();
		}
		// A range wider than one row returns 1; a single row, or a range with anchorRow equal to
		// index, returns changed.
		return to <= from ? changed : result;
	}

	/**
	 * Has three modes. With a grid and no filter, values go into the current row and are compared
	 * with the rowFlags snapshot, which is taken only while defaultFlags is 0; bit 0x10 of
	 * defaultFlags records whether anything differs. With a grid and a filter, the record's
	 * secondaryList holds the pre-edit snapshot and its bit 0x10 records the difference. Without a
	 * grid, values are copied from currentObj, the snapshot is dropped and bit 0x10 is cleared.
	 */
	public boolean updateFromGrid(GridView grid) {
		if (this.filtered) {
			if (currentRow < 0 || currentRow >= rowCount) {
				return false;
			}
		}
		int i = 0;
		VArray row = getCurrentRow();
		if (grid != null) {
			int cellCount = grid.getCellCount();
			if (!this.filtered) {
				if (defaultFlags == 0) {
					rowFlags.assignFrom(values);
				}
				boolean changed = false;
				for (; i < columnCount; i++) {
					ObjectName node = getItem(i);
					if (!node.isFixed() && !node.isPinned()) {
						// Columns the grid does not show are not read; they are only compared, so
						// changed still reflects earlier edits.
						if (cellCount > 0 && !grid.hasCell(node.name)) {
							// Strings compare exactly. For numeric array-depth columns, zero in
							// both counts as equal; anything else uses equals.
							if (node.isString() ? VData.IsEqualExact(row.getData(i), rowFlags.getData(i), true)
									: (node.getArrayDepth() != 0 && rowFlags.getData(i).getDouble() == 0.0
											&& row.getData(i).getDouble() == 0.0)
											|| row.getData(i).equals(rowFlags.getData(i))) {
								continue;
							}
						} else {
							VData val = resolveValueForEdit(grid, node.name);
							if (node.isString()) {
								// Empty, non-number values in array-depth string columns are
								// normalized with SetEmpty so they compare alike.
								if (node.getArrayDepth() != 0 && !val.IsNull() && !val.IsNumber() && val.IsEmpty()) {
									val.SetEmpty();
								}
								if (!VData.IsEqualExact(val, row.getData(i), true)) {
									row.setAt(i, val);
								}
								if (VData.IsEqualExact(val, rowFlags.getData(i), true)) {
									continue;
								}
							} else {
								// A value that is zero in the new value, the snapshot and the row
								// is ignored for array-depth columns, or when the grid cell has
								// any bit of 0x3560 set.
								if (val.getDouble() == 0.0 && rowFlags.getData(i).getDouble() == 0.0
										&& row.getData(i).getDouble() == 0.0) {
									if (node.getArrayDepth() != 0) {
										continue;
									}
									Cell cell = grid.findCell(node.name);
									if (cell != null && (cell.getFlags() & 0x3560) != 0) {
										continue;
									}
								}
								if (row.getData(i).IsNull() || !val.equals(row.getData(i))) {
									row.setAt(i, val);
								}
								if (val.equals(rowFlags.getData(i))) {
									continue;
								}
							}
						}
						changed = true;
					}
				}
				defaultFlags = changed ? defaultFlags | 0x10 : defaultFlags & ~0x10;
				return true;
			}
			TextStyle rec = getField(this.currentRow);
			if (rec == null) {
				return false;
			}
			// The snapshot is taken on the first edit, so later edits are compared with the values
			// from before editing began.
			if (rec.secondaryList == null) {
				VArray copy = new VArray();
				copy.assignFrom(row);
				rec.secondaryList = copy;
			}
			VArray original = rec.secondaryList;
			boolean changed = false;
			for (; i < columnCount; i++) {
				ObjectName node = getItem(i);
				if (!node.isFixed() && !node.isPinned()) {
					if (cellCount > 0 && !grid.hasCell(node.name)) {
						if (node.isString() ? VData.IsEqualExact(row.getData(i), original.getData(i), true)
								: (node.getArrayDepth() != 0 && original.getData(i).getDouble() == 0.0
										&& row.getData(i).getDouble() == 0.0)
										|| row.getData(i).equals(original.getData(i))) {
							continue;
						}
					} else {
						VData val = resolveValue(grid, node.name);
						if (node.isString()) {
							if (node.getArrayDepth() != 0 && !val.IsNull() && !val.IsNumber() && val.IsEmpty()) {
								val.SetEmpty();
							}
							if (!VData.IsEqualExact(val, row.getData(i), true)) {
								row.setAt(i, val);
							}
							if (VData.IsEqualExact(val, original.getData(i), true)) {
								continue;
							}
						} else {
							if (val.getDouble() == 0.0 && original.getData(i).getDouble() == 0.0
									&& row.getData(i).getDouble() == 0.0) {
								if (node.getArrayDepth() != 0) {
									continue;
								}
								Cell cell = grid.findCell(node.name);
								if (cell != null && (cell.getFlags() & 0x3560) != 0) {
									continue;
								}
							}
							if (row.getData(i).IsNull() || !val.equals(row.getData(i))) {
								row.setAt(i, val);
							}
							if (val.equals(original.getData(i))) {
								continue;
							}
						}
					}
					changed = true;
				}
			}
			int flags = rec.flags;
			rec.flags = changed ? flags | 0x10 : flags & ~0x10;
		} else {
			GridView owner = currentObj instanceof GridView ? (GridView) currentObj : null;
			int cellCount = owner != null && owner.getTypeCode() == 'K' ? owner.getCellCount() : 0;
			// Dropping the snapshot means the next grid edit takes a fresh one.
			if (this.filtered && this.currentRow < records.getCount()) {
				TextStyle rec = getField(this.currentRow);
				if (rec != null && rec.secondaryList != null) {
					rec.secondaryList = null;
				}
			}
			for (; i < columnCount; i++) {
				ObjectName node = getItem(i);
				if (!node.isFixed() && !node.isPinned() && (cellCount <= 0 || owner.hasCell(node.name))) {
					VData val = resolveValue(owner, node.name);
					if (node.isString() ? !VData.IsEqualExact(val, row.getData(i), true)
							: row.getData(i).IsNull() || !val.equals(row.getData(i))) {
						row.setAt(i, val);
					}
				}
			}
			if (this.filtered) {
				int cur = this.currentRow;
				if (cur >= 0 && cur < rowCount) {
					TextStyle rec = getField(cur);
					if (rec != null) {
						rec.flags &= ~0x10;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Columns count as known when there are more than one, or a single column not named "*".
	 * Otherwise a 'K' grid's cell texts become the columns, and a nonzero type byte gives
	 * ObjectName flag 4. values and rowFlags grow by one entry for each column, so index i stays
	 * aligned across all three.
	 */
	public boolean ensureRowsLoaded() {
		if (columnCount > 1) {
			return true;
		} else {
			if (columnCount > 0) {
				ObjectName node = getItem(0);
				if (node != null && !node.name.equals("*")) {
					return true;
				}
			}
			if (currentObj == null || currentObj.getTypeCode() != 'K') {
				return false;
			} else {
				GridView obj = (GridView) currentObj;
				CStringArray words = new CStringArray();
				CByteArray types = new CByteArray();
				obj.collectCellTexts(words, types);
				if (words.getCount() < 1) {
					return false;
				} else {
					clearRows();
					clearNameIndex();
					int i = 0;
					while (i < words.getCount()) {
						ObjectName node = new ObjectName(words.getAt(i),
								types.getByte(i) != 0 ? 4 : 0);
						columns.appendElement(node);
						values.pushData(new VData());
						rowFlags.pushData(new VData());
						++columnCount;
						++i;
					}
					rebuildRows();
					return true;
				}
			}
		}
	}

	public boolean addCategoryItems() {
		if (window == null) {
			return false;
		} else {
			// Same keys that fillCategoryRow writes without a prefix, here taken from the cursor's
			// own values.
			window.AddItemData("_CATEGORY_", new VData(getIntValue() + 1));
			window.AddItemData("_LEVEL_", new VData(getSize()));
			return true;
		}
	}

	/**
	 * Fails when no columns can be set up. The new row takes window item data for every column
	 * when pinnedOnly is true, otherwise only for fixed columns; array-depth columns get int 0 and
	 * the rest an empty value. An out-of-range index appends. The record gets bit 0x20 and
	 * startValue rowCount+1, is appended to the end of groups when groups is not empty, and
	 * becomes the current row.
	 */
	public boolean addRow(int index, boolean pinnedOnly) {
		if (!ensureRowsLoaded()) {
			return false;
		} else {
			VArray row = new VArray();
			int c = 0;
			while (c < columnCount) {
				ObjectName node = getItem(c);
				VData val;
				if (pinnedOnly || node.isFixed()) {
					val = window.GetItemData(node.name);
					row.pushData(val);
				} else if (node.getArrayDepth() != 0) {
					row.pushInt(0);
				} else {
					val = new VData();
					row.pushData(val);
				}
				++c;
			}
			if (index < 0 || index >= rowCount) {
				index = rowCount;
			}
			TextStyle rec = new TextStyle();
			rec.primaryList = row;
			rec.startValue = rowCount + 1;
			rec.flags |= 0x20;
			records.insertAt(index, rec);
			if (groups.getCount() > 0) {
				groups.appendElement(rec);
			}
			currentRow = index;
			++rowCount;
			dirty = true;
			return true;
		}
	}

	public int countRows(boolean filtered) {
		CObArray list = filtered && (groups.getCount() > 0) ? groups : records;
		int i = 0;
		int count = 0;
		while (i < list.getCount()) {
			TextStyle rec = (TextStyle) list.getAt(i);
			// Any nonzero flags value counts, not only the selection bits.
			if (rec != null && rec.flags != 0) {
				++count;
			}
			++i;
		}
		return count;
	}

	public boolean removeRowKeepingCurrent(int index) {
		if (!removeRow(index)) {
			return false;
		} else {
			// Keeps the cursor on the same record. Example: current 4, remove 2, cursor becomes 3;
			// removing row 4 itself also moves it to 3.
			if (currentRow >= index) {
				--currentRow;
			}
			return true;
		}
	}

	/**
	 * A negative index means the current row. Returns stepSize-1 only for records whose
	 * isSummaryRow is true, and -1 for any other record or a bad index.
	 */
	public int getRowNumber(int index) {
		if (index < 0) {
			index = currentRow;
		}
		if (index < 0 || index >= records.getCount()) {
			return -1;
		}
		TextStyle rec = getField(index);
		if (rec == null) {
			return -1;
		}
		boolean isActive = rec.isSummaryRow();
		if (!isActive) {
			return -1;
		}
		return rec.stepSize - 1;
	}

	/**
	 * Only for a filtered table; the record at index must not be the last one. It is located in
	 * groups (or in records when groups is empty), and the rows after it are scanned while they
	 * are nested deeper, returning true on the first with a bit of 0x81 set.
	 */
	public boolean hasLaterSelected(int index) {
		if (!filtered) {
			return false;
		} else if (index < 0 || (index >= records.getLastIndex())) {
			return false;
		} else {
			TextStyle starter = (TextStyle) records.getAt(index);
			int level = starter.index;
			CObArray list = groups.getCount() > 0 ? groups : records;
			int i = 0;
			while (i < list.getCount()) {
				TextStyle row = (TextStyle) list.getAt(i);
				if (row.equals(starter)) {
					break;
				}
				++i;
			}
			i = i + 1;
			while (i < list.getCount()) {
				TextStyle row = (TextStyle) list.getAt(i);
				if (row == null || row.index <= level) {
					return false;
				}
				if ((row.flags & 0x81) != 0) {
					return true;
				}
				++i;
			}
			return false;
		}
	}

	/* Removes parentheses around single conditions; also drops the blank marker tokens. */
	public boolean cleanupParens() {
		boolean cleaned = false;
		// Only a "(" after where, and, or, or another "(" is considered. The scan counts condition
		// operators (parseNumber from 26 to 39, or "is") up to the matching ")". The pair is
		// removed only when exactly one condition lies inside, the matching ")" was found and a
		// blank marker shows a condition was pruned there.
		for (int i = 1; i < sqlTokens.getCount() - 4; ++i) {
			if (!sqlTokens.getAt(i).equals("(")) {
				continue;
			}
			String prevToken = sqlTokens.getAt(i - 1);
			if (StringUtil.compareIgnoreCase(prevToken, "where") != 0
					&& StringUtil.compareIgnoreCase(prevToken, "and") != 0
					&& StringUtil.compareIgnoreCase(prevToken, "or") != 0
					&& !prevToken.equals("(")) {
				continue;
			}
			int j = i + 1;
			int depth = 0;
			int spaceCount = 0;
			int conds = 0;
			while (j < sqlTokens.getCount()) {
				if (sqlTokens.getAt(j).equals("(")) {
					++depth;
				} else if (sqlTokens.getAt(j).equals(")")) {
					--depth;
					if (depth < 0) {
						break;
					}
				}
				if (sqlTokens.getAt(j).equals(" ")) {
					++spaceCount;
				}
				int nt = MacroScript.parseNumber(sqlTokens.getAt(j));
				if (26 <= nt && nt < 40 || StringUtil.compareIgnoreCase(sqlTokens.getAt(j), "is") == 0) {
					++conds;
					if (conds > 1) {
						break;
					}
				}
				++j;
			}
			if (conds == 1 && depth == -1 && spaceCount > 0 && j < sqlTokens.getCount()) {
				sqlTokens.removeAt(j);
				sqlTokens.removeAt(i);
				--i;
				cleaned = true;
			}
		}
		// Runs every time, so no blank marker tokens outlive this call.
		for (int i = sqlTokens.getLastIndex(); i >= 0; --i) {
			if (sqlTokens.getAt(i).equals(" ")) {
				sqlTokens.removeAt(i);
			}
		}
		return cleaned;
	}

	/* Replaces a "?" in the select list with the cell names of the owning grid. */
	public void expandSelectList() {
		// Scans only the select list, up to "from", and skips parenthesized groups so that a "?"
		// inside a subquery or call is left as it is.
		for (int i = 1; i < sqlTokens.getCount()
				&& StringUtil.compareIgnoreCase(sqlTokens.getAt(i), "from") != 0; i++) {
			if (sqlTokens.getAt(i).equals("(")) {
				i = SqlFormatter.skipParens(sqlTokens, i);
			} else if (sqlTokens.getAt(i).equals("?")) {
				GridView frame = currentObj instanceof GridView ? (GridView) currentObj : null;
				if (frame != null && (frame.getTypeCode()) == 'K') {
					CStringArray names = new CStringArray();
					CByteArray flags = new CByteArray();
					frame.collectCellTexts(names, flags);
					if (names.getCount() >= 1) {
						CStringArray tables = new CStringArray();
						CStringArray aliases = new CStringArray();
						CStringArray flds = new CStringArray();
						CStringArray newList = new CStringArray();
						parseSelectList(sqlTokens, tables, aliases, sourceId);
						if (tables.getCount() >= 1) {
							// With a single source whose alias equals its name, the names go in
							// unqualified.
							String alias = aliases.getAt(0);
							if (tables.getCount() < 2
									&& StringUtil.compareIgnoreCase(alias, tables
											.getAt(0)) == 0) {
								alias = "";
							}
							if (!isCollection()) {
								String expr = tables.getAt(0);
								TableCache.fillNames(expr, flds, sourceId);
							}
							boolean isDum = StringUtil.compareIgnoreCase(tables
									.getAt(0), "_DUMMY_") == 0;
							int addedCount = 0;
							for (int j = 0; j < names.getCount(); j++) {
								String fn = names.getAt(j);
								// For non-collection sources with known table fields, only cells
								// that name a real field are added. The "_DUMMY_" source marks
								// cells that have a nonzero type byte with "#".
								if (flds.getCount() <= 0
										|| TextHelper.indexOf(flds, fn) >= 0) {
									if (!StringUtil.isEmptyString(alias)) {
										fn = String.format("%s.%s", alias,
												names.getAt(j));
									}
									if (isDum && flags.getByte(j) > 0) {
										fn = fn + "#";
									}
									int next = i + 1;
									// Example: "select ? from t" with cells a and b and no alias
									// becomes "select a , b from t"; the first name replaces the
									// "?" and each later one is inserted after a comma.
									if (addedCount < 1) {
										this.sqlTokens.setAt(i, fn);
										i = next;
									} else {
										this.sqlTokens.insertAt(i, ",");
										i += 2;
										this.sqlTokens.insertAt(next, fn);
									}
									++addedCount;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Works only on a filtered table with at least two rows. Levels are processed deepest first,
	 * scanning backwards: rows at the current level count as children, and the next row one level
	 * up sets or clears bit 1 from that count; shallower rows reset the count. Deepest-first order
	 * lets a parent's new bit count when its own parent is processed. Example: children flagged 1
	 * and 1 select their parent; 1 and 0 clear it.
	 */
	public void recomputeLevels() {
		if (!filtered) {
			return;
		}
		CObArray list = groups.getCount() > 0 ? groups : records;
		if (list.getCount() < 2) {
			return;
		}
		int level = 0;
		for (int i = 0; i < list.getCount(); i++) {
			TextStyle rec = (TextStyle) list.getAt(i);
			if (rec != null && rec.index > level) {
				level = rec.index;
			}
		}
		if (level < 1) {
			return;
		}
		// a parent is selected when all of its children are
		for (; level > 0; level--) {
			int children = 0;
			int selected = 0;
			for (int i = list.getLastIndex(); i >= 0; i--) {
				TextStyle rec = (TextStyle) list.getAt(i);
				if (rec != null) {
					int recLevel = rec.index;
					if (recLevel <= level) {
						int parentLevel = level - 1;
						if (recLevel >= parentLevel) {
							if (recLevel != parentLevel) {
								children++;
								if ((rec.flags & 0x81) != 0) {
									selected++;
								}
								continue;
							}
							if (children < 1) {
								continue;
							}
							rec.flags = children == selected ? rec.flags | 1 : rec.flags & ~1;
						}
						children = 0;
						selected = 0;
					}
				}
			}
		}
	}

	public void ignoreCurrentObject() {
		ignoreCurrentObj = true;
	}

	public void onQueryStart() {
	}

	/**
	 * The new ThreadQuery registers itself in activeQueries inside its constructor, before it
	 * executes on the thread pool; exceptions are only logged.
	 */
	public void startBackgroundQuery(int threadNum) {
		CEditWnd.sharedCounter += 1;
		running = true;
		try {
			ThreadQuery q = new ThreadQuery(threadNum);
			q.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		} catch (Exception ex) {
			D.err(ex);
		}
	}

	/**
	 * Grids with the background setting get a QueryTask with no dialog, and 0 is returned.
	 * Everything else shows a progress dialog with the query text, which can be cancelled unless
	 * currentObj is loading, and returns the start time in milliseconds. Up to 3 pending tasks run
	 * on the thread pool; after that execute() uses AsyncTask's default executor.
	 */
	public long launchQueryTask() {
		pendingTasks += 1;
		// Both branches increment sharedCounter; each task's onPostExecute or onCancelled
		// decrements it again.
		if ((currentObj.getTypeCode() == 'K') && ((GridView) currentObj).settings.isBackground()) {
			CEditWnd.sharedCounter += 1;
			running = true;
			try {
				boolean noCancel = currentObj.isLoading();
				this.task = new QueryTask(noCancel);
				if (pendingTasks < 4) {
					task.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, this);
				} else {
					task.execute(this);
				}
			} catch (Exception ex) {
				D.err(ex);
			}
			return 0L;
		}
		CEditWnd.sharedCounter += 1;
		running = true;
		long started = System.currentTimeMillis();
		try {
			ProgressQueryTask progressTask;
			boolean noCancel = currentObj.isLoading();
			MiProgressDialog dia = SystemUtil.showProgressDialog(
					window, currentObj.getQueryText());
			dia.setCancelable(!noCancel);
			dia.show();
			this.task = progressTask = new ProgressQueryTask(dia, noCancel);
			if (pendingTasks < 4) {
				progressTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, this);
			} else {
				progressTask.execute(this);
			}
		} catch (Exception ex) {
			D.err(ex);
		}
		return started;
	}

	/**
	 * Runs the prepared statement off the UI thread, then refreshes the grid; the grid is frozen
	 * during the refresh and redrawn in full afterwards.
	 */
	private class QueryTask extends AsyncTask {
		SelectQuery owner = null;

		public QueryTask(boolean noCancel) {
		}

		protected void handleProgress(String... values) {
		}

		@Override
		protected Object doInBackground(Object... params) {
			owner = (SelectQuery) params[0];
			if (isCancelled()) {
				return null;
			}
			// SelectQuery.super calls the base RunTable version; this class's override would
			// reject the empty sql and tokenize again.
			SelectQuery.super.runKeyedCommand(window, "", queryFlags);
			if (isCancelled()) {
				return null;
			}
			return owner;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			pendingTasks -= 1;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result, a cancelled task or a matched owner skips the refresh.
			if (result != null && !isCancelled() && !owner.isMatched()) {
				pendingTasks -= 1;
				GridView grid = (GridView) currentObj;
				grid.frozen = true;
				grid.refreshFromSource();
				GridView gridAfterRefresh = (GridView) currentObj;
				gridAfterRefresh.frozen = false;
				gridAfterRefresh.drawAll((RectBox) null);
			}
			CEditWnd.sharedCounter -= 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			handleProgress((String[]) values);
		}
	}

	/**
	 * Like QueryTask, but shows a progress dialog that is dismissed on finish or cancel and can be
	 * cancelled with the back key.
	 */
	private class ProgressQueryTask extends AsyncTask {
		SelectQuery owner = null;
		boolean cancelRequested = false;
		MiProgressDialog dialog;
		boolean foreground;

		public void detachListener() {
			dialog.setCancelListener(null);
		}

		public ProgressQueryTask(MiProgressDialog dia, boolean noCancel) {
			dialog = dia;
			foreground = noCancel;
		}

		protected void handleProgress(String... values) {
		}

		@Override
		protected Object doInBackground(Object... params) {
			owner = (SelectQuery) params[0];
			if (isCancelled()) {
				return null;
			}
			SelectQuery.super.runKeyedCommand(window, "", queryFlags);
			if (isCancelled()) {
				return null;
			}
			// Reports the query's start time to the onProgress hook before returning.
			onProgress(owner.startTime);
			return owner;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			pendingTasks -= 1;
			CEditWnd.sharedCounter -= 1;
			if (dialog != null) {
				dialog.setCancelListener(null);
				dialog.dismiss();
				dialog = null;
			}
			running = false;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (dialog != null) {
				dialog.setCancelListener(null);
				dialog.dismiss();
				dialog = null;
			}
			owner.startTime = 0L;
			if (result != null && !isCancelled() && !owner.isMatched()) {
				pendingTasks -= 1;
				((GridView) currentObj).refreshFromSource();
			}
			CEditWnd.sharedCounter -= 1;
			running = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog != null) {
				boolean fg = foreground;
				final ProgressQueryTask task = this;
				dialog.setCancelListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// 4 is KeyEvent.KEYCODE_BACK. In foreground mode, or when the dialog
						// parameter is null, the key is consumed.
						if (keyCode == 4) {
							if ((dialog == null) || fg) {
								return true;
							}
							// the first back press only arms the cancel
							if (!cancelRequested) {
								cancelRequested = true;
								return false;
							}
							try {
								task.detachListener();
								// A second back press detaches the listener, cancels the task with
								// interruption and closes the dialog; onCancelled then releases
								// the counters.
								task.cancel(true);
								dialog.dismiss();
							} catch (Exception ignored) {
							}
							return false;
						}
						return false;
					}
				});
			}
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			handleProgress((String[]) values);
		}
	}

	/**
	 * Runs a numbered query on its own; the window learns of the result through GlobalThreadQuery.
	 * cancelQueryTask sets the cancelled field so onPostExecute also removes the temp file.
	 */
	private class ThreadQuery extends AsyncTask {
		boolean cancelled = false;
		int threadId;

		/**
		 * Any failure while deleting the temp file is ignored.
		 */
		private void removeTempFile() {
			try {
				String tmp = (String) tempFiles.get(threadId);
				if (tmp != null) {
					CIO.Remove(tmp);
				}
			} catch (Exception ignored) {
			}
		}

		public ThreadQuery(int threadNum) {
			threadId = threadNum;
			// Registering here means isQueryRunning reports the thread from the moment the task is
			// created.
			activeQueries.put(threadNum, this);
		}

		protected void handleProgress(String... values) {
		}

		public void cancelQueryTask() {
			cancelled = true;
			cancel(true);
		}

		@Override
		protected Object doInBackground(Object... params) {
			SelectQuery.super.runKeyedCommand(window, "", queryFlags);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Deletes the thread's temp file and its map entry and releases the counter taken by
			// startBackgroundQuery.
			removeTempFile();
			tempFiles.remove(Integer.valueOf(threadId));
			CEditWnd.sharedCounter -= 1;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!isCancelled()) {
				// The window is told about the finished thread only when the task was not
				// cancelled.
				window.GlobalThreadQuery(threadId);
			}
			if (cancelled || isCancelled()) {
				removeTempFile();
			}
			// Both map entries go and the counter is released, so the thread number can be used
			// again.
			activeQueries.remove(Integer.valueOf(threadId));
			tempFiles.remove(Integer.valueOf(threadId));
			CEditWnd.sharedCounter -= 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			handleProgress((String[]) values);
		}
	}
}
