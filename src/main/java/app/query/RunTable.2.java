package app.query;

import app.common.TextStyle;
import app.format.SqlFormatter;
import app.names.TextUtils2;
import app.text.CharClass;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class RunTable implements RunDefs, RunMacro {
  public static int sharedValue;
  public static boolean sharedFlag;
  static CWordArray idList = new CWordArray();
  static CWordArray typeList = new CWordArray();
  static int openCount = 0;
  static int dialect = 0;
  static int activeIndex = -1;
  public static CStringArray nameList = new CStringArray();
  public static CStringArray valueList = new CStringArray();
  public static CStringArray labelList = new CStringArray();
  public static int selectedIndex = -1;
  public static int defaultMode = 1;
  public static CObArray tableList = new CObArray();
  public static int pendingIndex = -1;
  public static boolean busy = false;
  public static boolean busy2 = false;
  public static int currentId = -1;
  public static boolean busy3 = false;
  public static CStringArray commitStatements = new CStringArray();
  public static CWordArray commitIds = new CWordArray();
  public static CStringArray commitNames = new CStringArray();
  public static CStringArray commitValues = new CStringArray();
  static String[] sqlKeywords = {"select", "distinct", "group", "union", "join", "case", "decode", "top"};
  String className = "CRunRec";
  public VArray values = new VArray();
  public VArray rowFlags = new VArray();
  public String sqlText = "";
  protected CStringArray columnNames2 = new CStringArray();
  public String alias = "";
  public CObArray columns = new CObArray();
  HashMap nameIndex = new HashMap<>();
  public CObArray records = new CObArray();
  public CObArray groups = new CObArray();
  public CStringArray fieldNames = new CStringArray();
  public CWordArray columnIndexes = new CWordArray();
  public CWordArray fieldTypes = new CWordArray();
  public CStringArray fieldLabels = new CStringArray();
  public int columnCount = 0;
  public int rowCount = 0;
  public boolean readOnly = false;
  public boolean dirty = false;
  public boolean enabled2 = true;
  public boolean sorted = false;
  public boolean locked = false;
  public int maxRows;
  public boolean filtered;
  public boolean opened;
  public int currentRow;
  public long lastTime;
  public int defaultFlags;
  public boolean changed;

  public static void enter() {
    // Only the call that brings the counter up from zero reloads the profile, not later nested
    // calls.
    if (++RunTable.dialect < 2)
      reset();
  }

  public static void reset() {
    loadProfile(0);
  }

  public static boolean isEnabled() {
    return RunTable.defaultMode != 0;
  }

  /**
   * The token lookup is a quick filter. The result is true only when the first parsed column is
   * _DUMMY_, compared without case.
   */
  public boolean hasDummyRow() {
    if (TextHelper.indexOf(this.columnNames2, "_DUMMY_") < 0)
      return false;
    CStringArray columns = new CStringArray();
    CStringArray labels = new CStringArray();
    parseSelectList(this.columnNames2, columns, labels, this.maxRows);
    if (columns.getCount() < 1)
      return false;
    return columns.getCount() > 0
        && StringUtil.compareIgnoreCase(columns.getAt(0), "_DUMMY_") == 0 ? true : false;
  }

  /**
   * An empty table is always at the end. A negative cursor is not at the end.
   */
  public boolean isAtEnd() {
    if (this.rowCount < 1)
      return true;
    if (this.currentRow < this.rowCount)
      return false;
    return true;
  }

  public boolean isObject() {
    return ((this.maxRows == 10));
  }

  public boolean isList() {
    return ((this.maxRows == 11));
  }

  public boolean isDone() {
    return ((this.dirty));
  }

  /**
   * 9, 10 and 11 are the codes parseDbType returns for TEXT, OBJECT and LIST.
   */
  public boolean isCollection() {
    return (this.maxRows == 9 || this.maxRows == 10 || this.maxRows == 11);
  }

  public boolean hasRows() {
    return (this.rowCount > 0);
  }

  public boolean isMatched() {
    return (this.changed);
  }

  /**
   * Rows with hasBit1, 0x100 or a maxValue below 32767 are ignored. Among the rest, a single row
   * without 0x81 gives false at once. The result is true only if at least one row counted and all
   * counted rows had 0x81, so an empty table gives false.
   */
  public boolean hasPendingUpdates() {
    boolean result = false;
    for (int i = 0; i < this.records.getCount(); i++) {
      TextStyle obCurrent = this.getField(i);
      if (obCurrent == null)
        continue;
      if (obCurrent.hasBit1())
        continue;
      if ((obCurrent.flags & 0x100) != 0)
        continue;
      if (obCurrent.maxValue < 32767)
        continue;
      if ((obCurrent.flags & 0x81) != 0)
        result = true;
      else
        return false;
    }
    return result;
  }

  public boolean checkAll() {
    return (this.isFrameVisible(-1, -1));
  }

  public boolean isText() {
    return ((this.maxRows == 9));
  }

  public void rewind() {
    this.currentRow = 0;
  }

  /** advance to next result row */
  public void advance() {
    this.currentRow++;
  }

  public void retreat() {
    this.currentRow--;
  }

  /**
   * This does nothing when the table is unfiltered and empty. Otherwise the table is marked
   * filtered. Rows still lacking a value array get setCursor, but only while enabled2 is false,
   * and enabled2 is set before maybeRefresh runs.
   */
  public void finishLoad() {
    if (!this.filtered && this.records.getCount() < 1)
      return;
    this.filtered = true;
    if (this.enabled2)
      return;
    for (int i = 0; i < this.rowCount; i++) {
      if (this.getRowArray(i) == null)
        this.setCursor(i + 1);
    }
    this.enabled2 = true;
    this.maybeRefresh(false);
  }

  public void clearAll() {
    CObArray obArray = this.groups.getCount() > 0 ? this.groups : this.records;
    for (int i = 0; i < obArray.getCount(); i++) {
      TextStyle record = (TextStyle) obArray.getAt(i);
    }
    this.records.reset();
    this.groups.reset();
    // After clearing, the cursor is -1, unlike rewind, which sets it to 0.
    this.currentRow = -1;
    this.rowCount = 0;
    this.lastTime = 0;
    this.defaultFlags = 0;
    this.dirty = false;
    this.enabled2 = true;
    this.sorted = false;
    this.locked = false;
  }

  public void clearRows() {
    this.releaseAll(this.columns);
    this.values.reset();
    this.rowFlags.reset();
    this.columnCount = 0;
  }

  public void clearNameIndex() {
    this.nameIndex.clear();
  }

  public void clearOldValues() {
    for (int i = 0; i < this.records.getCount(); i++) {
      TextStyle obRec = this.getField(i);
      if (obRec == null || obRec.secondaryList == null)
        continue;
      obRec.secondaryList = null;
    }
  }

  public boolean removeFlagged() {
    boolean result = false;
    // Removal goes from the last row down so that removing a row does not shift rows still to be
    // checked.
    for (int i = this.rowCount - 1; i >= 0; i--) {
      if ((this.getFlags(i) & 0x81) != 0) {
        this.removeRow(i);
        result = true;
      }
    }
    return result;
  }

  public boolean removeDeleted() {
    boolean result = false;
    for (int i = this.rowCount - 1; i >= 0; i--) {
      TextStyle rec = getField(i);
      if (rec == null)
        continue;
      if (rec.hasBit1()) {
        this.removeRow(i);
        result = true;
      }
    }
    // Removals can leave the cursor past the end, so it is reset to the first row.
    if (this.currentRow < 0 || this.currentRow >= this.records.getCount()) {
      this.currentRow = 0;
    }
    return result;
  }

  public void resetAll() {
    this.refresh();
    this.clearRows();
    this.clearNameIndex();
  }

  /**
   * After this call, groups holds every previous record, while records and rowCount hold only
   * those that carried 0x1000. That bit is cleared on the kept ones.
   */
  public void commitPending() {
    this.groups.assignFrom(this.records);
    this.records.reset();
    for (int i = 0; i < this.groups.getCount(); i++) {
      TextStyle obRec = (TextStyle) this.groups.getAt(i);
      if (obRec == null)
        continue;
      if ((obRec.flags & 0x1000) == 0)
        continue;
      obRec.flags &= ~0x1000;
      this.records.appendElement(obRec);
    }
    this.rowCount = this.records.getCount();
  }

  public int locate() {
    return this.commitChanges(-1, false);
  }

  public void appendColumn(ObjectName colName) {
    // The caller's object is copied, so it does not get the 0x20 flag. indexColumn receives the
    // index before the count is incremented.
    colName = new ObjectName(colName);
    colName.flags |= 0x20;
    this.columns.appendElement(colName);
    this.indexColumn(colName, this.columnCount++);
    this.values.truncate(this.columnCount);
    this.rowFlags.truncate(this.columnCount);
    // Row lists are aligned through groups when groups is non-empty, otherwise through records.
    CObArray obArray = this.groups.getCount() > 0 ? this.groups : this.records;
    for (int i = 0; i < obArray.getCount(); i++) {
      TextStyle rec = (TextStyle) obArray.getAt(i);
      VArray rowValues = rec.primaryList;
      if (rowValues != null)
        rowValues.truncate(this.columnCount);
      rowValues = rec.secondaryList;
      if (rowValues != null)
        rowValues.truncate(this.columnCount);
    }
  }

  public boolean reverseRows() {
    if (this.rowCount < 2)
      return false;
    // A copy is needed because writing in place would overwrite slots before they are read.
    CObArray copy = new CObArray();
    copy.assignFrom(this.records);
    for (int i = 0, lastRec = copy.getLastIndex(); i <= lastRec; i++) {
      this.records.setAt(i, copy.getAt(lastRec - i));
    }
    return true;
  }

  public boolean applySetClause(CEditWnd wndEdit, String setClause) {
    for (int i = 0; i < this.values.getCount(); i++) {
      this.values.setAt(i, new VData());
    }
    CStringArray setTokens = new CStringArray();
    CStringArray values = new CStringArray();
    TextHelper.tokenizeInto(setClause, setTokens);
    // "which" splits the clause. "where" does so only when the clause has no "select" token. A
    // keyword at index 0 causes no split, so then every token is treated as a set part.
    int whichIndex = TextHelper.indexOf(setTokens, "which");
    if (whichIndex < 0 && TextHelper.indexOf(setTokens, "select") < 0) {
      whichIndex = TextHelper.indexOf(setTokens, "where");
    }
    // For "a = 1 where b = 2", setTokens keeps "a = 1" and values gets "b = 2".
    if (whichIndex > 0) { // split into the set part and the tokens after the keyword
      values.assignFrom(setTokens);
      setTokens.truncate(whichIndex);
      values.deleteRange(0, whichIndex + 1);
    }
    VArray colOrder = new VArray();
    colOrder.parseTokens(wndEdit, values, 0);
    VArray saveOrder = new VArray();
    saveOrder.truncate(this.columnCount);
    boolean copyLast = false;
    boolean changeStatus = false;
    int loop = 1; // INSERT one by default
    for (int i = 0; i < setTokens.getCount(); i++) {
      // Only tokens starting like an identifier can begin an assignment, and a quoted token ends
      // the parsing.
      if (!CharClass.isIdentStart(setTokens.getAt(i).charAt(0)))
        continue;
      if (isQuoted(setTokens.getAt(i)))
        break;
      String name = setTokens.getAt(i);
      if (StringUtil.compareIgnoreCase(name, "copyLast") == 0) {
        copyLast = true;
        continue;
      }
      // "status" or "RowStatus" without an assignment marks the new rows
      if (StringUtil.compareIgnoreCase(name, "status") == 0
          && (i + 1 >= setTokens.getCount()
          || !((String) setTokens.getAt(i + 1)).equals("="))
          || StringUtil.compareIgnoreCase(name, "RowStatus") == 0
              && (i + 1 >= setTokens.getCount()
              || !((String) setTokens.getAt(i + 1)).equals("="))) {
        changeStatus = true;
        continue;
      }
      if (i + 1 >= setTokens.getCount() || !((String) setTokens.getAt(i + 1)).equals("="))
        continue;
      int fid = -1;
      boolean isCount = false;
      // "count = N" sets how many rows are inserted and does not name a column. An unknown column
      // name is added to the table and saveOrder is grown to match.
      if (StringUtil.compareIgnoreCase(name, "count") == 0) {
        isCount = true;
      } else {
        fid = this.indexOfColumn(name);
        if (fid < 0) {
          fid = this.columnCount;
          this.addColumn(name);
          saveOrder.truncate(this.columnCount);
        }
      }
      String assign = "";
      int nest = 0;
      i += 2; // skip '='
      // Tokens are joined with single spaces up to a comma outside parentheses. "x = f(a, b), y =
      // 2" stores "f ( a , b )" for x. The outer i++ then steps past the comma.
      for (; i < setTokens.getCount(); i++) { // start of value
        if (setTokens.getAt(i).equals("("))
          nest++;
        if (setTokens.getAt(i).equals(")"))
          nest--;
        if (nest < 1 && setTokens.getAt(i).equals(","))
          break;
        if (!StringUtil.isEmptyString(assign))
          assign += " ";
        assign += (String) setTokens.getAt(i);
      }
      if (isCount) {
        loop = VData.MakeData(wndEdit, assign).getM_int();
      } else
        saveOrder.setStringAt(fid, assign);
    }
    for (int i = 0; i < loop; i++) {
      this.currentRow = this.rowCount;
      this.addRow();
      int last = this.currentRow; // valid last row
      // With copyLast, expressions are evaluated against the row before the new one. If there is
      // no such row, as on an empty table, the new row itself is used.
      int copy = copyLast ? this.currentRow - 1 : this.currentRow; // previous row index
      if (copy < 0 || copy >= this.rowCount)
        copy = this.currentRow;
      if (changeStatus) {
        TextStyle rec = this.getField(last);
        if (rec != null)
          rec.flags |= 0x20;
      }
      VArray rowValues = this.getRowArray(this.currentRow);
      if (rowValues != null) {
        for (int fid = 0; fid < saveOrder.getCount(); fid++) {
          if (saveOrder.getData(fid).IsNull())
            continue;
          VData result = this.evaluateText(wndEdit, saveOrder.getData(fid).getM_str(), copy);
          rowValues.setAt(fid, result);
        }
      }
    }
    this.currentRow = 0;
    this.filtered = true;
    this.dirty = true;
    return true;
  }

  public boolean applyWhere(CEditWnd wndEdit, String whereClause) {
    if (this.rowCount < 1)
      return false;
    CStringArray whereTokens = new CStringArray();
    TextHelper.tokenizeInto(whereClause, whereTokens);
    if (whereTokens.getCount() > 0) {
      // Conditions must begin with "where". Any other text is discarded, and an empty condition
      // matches every row.
      if (StringUtil.compareIgnoreCase(whereTokens.getAt(0), "where") == 0) {
        whereTokens.removeAt(0);
      } else
        whereTokens.reset(); // remove all
    }
    VArray mapVal = new VArray();
    if (whereTokens.getCount() > 0) {
      mapVal.parseTokens(wndEdit, whereTokens, 0);
    }
    this.currentRow = 0; // start
    while (this.currentRow < this.rowCount) {
      VArray rowValues = this.getRowArray(this.currentRow);
      if (rowValues != null) {
        if (mapVal.getCount() <= 0 || this.evaluateRow(wndEdit, mapVal, this.currentRow).IsTrue()) {
          TextStyle rec = getField(this.currentRow);
          // Only matching rows that report hasBit1 have flag 2 cleared. Other rows are left
          // unchanged.
          if (rec != null && rec.hasBit1()) {
            rec.flags &= ~2;
          }
        }
      }
      this.currentRow++;
    }
    this.currentRow = 0;
    return true;
  }

  /**
   * Each comma-separated set names a group of columns. Names that are not columns are ignored, and
   * RemoveZero anywhere turns on skipping for all groups. The row count of each expansion comes
   * from the first non-empty group, so a first group "a b c" yields two extra rows per source row,
   * with a taking b's value and then c's value.
   */
  public boolean expandGroups(CEditWnd wndEdit, String span_clause) {
    CStringArray sets = new CStringArray();
    TextHelper.splitByChar(span_clause, sets, ',');
    CObArray groups = new CObArray();
    int count = 0;
    int flags = 0; // remove if column is zero or null
    for (int i = 0; i < sets.getCount(); i++) {
      CStringArray tokens = new CStringArray();
      TextHelper.splitBySpace(sets.getAt(i), tokens);
      CWordArray group = new CWordArray();
      for (int j = 0; j < tokens.getCount(); j++) {
        String fname = tokens.getAt(j);
        if (StringUtil.compareIgnoreCase(fname, "RemoveZero") == 0) {
          flags = 1;
        } else {
          int idx = this.indexOfColumn(fname);
          if (idx >= 0)
            group.appendLong((long) idx);
        }
      }
      if (group.getCount() > 0) {
        if (count < 1)
          count = group.getCount();
        groups.appendElement(group);
      }
    }
    boolean result = false;
    if (groups.getCount() > 0) {
      result = true;
      // Rows are walked from the last to the first so that rows inserted after row i are never
      // visited again. A group shorter than j gives its first column an empty value.
      for (int i = this.rowCount - 1; i >= 0; i--) {
        VArray values = this.getRowArray(i);
        if (values == null)
          continue;
        int added = 1;
        for (int j = 1; j < count; j++) {
          VArray newRow = new VArray();
          newRow.assignFrom(values);
          boolean hasValue = false;
          for (int g = 0; g < groups.getCount(); g++) {
            CWordArray group = (CWordArray) groups.getAt(g);
            VData value = new VData();
            if (group.getCount() > j) {
              int col = group.getIntAt(j);
              value = newRow.getData(col);
              if (flags != 0 && !TextUtils2.isEmptyValue(value)) {
                hasValue = true;
              }
            }
            newRow.setAt(group.getIntAt(0), value);
          }
          if (flags != 0 && !hasValue)
            continue;
          TextStyle newRec = new TextStyle();
          newRec.primaryList = newRow;
          newRec.startValue = i + added + 1;
          this.records.insertAt(i + added, newRec);
          this.rowCount++;
          // added grows only on an actual insert, so the next inserted row lands directly after
          // the previous one and stays contiguous with its source row.
          added++; // only count if added
        }
      }
    }
    // get columns to remove
    CWordArray dups = new CWordArray();
    // The non-first columns of every group are collected in ascending order without duplicates.
    // They are then removed from the highest index down so that each removal leaves the lower
    // indexes valid.
    for (int i = 0; i < groups.getCount(); i++) {
      CWordArray group = (CWordArray) groups.getAt(i);
      if (result) {
        for (int j = 1; j < group.getCount(); j++) {
          int idx = group.getIntAt(j);
          int k = 0;
          for (; k < dups.getCount(); k++) { // ordered insert
            int o = dups.getIntAt(k);
            if (o > idx)
              dups.insertInt(k, idx);
            if (o >= idx)
              break;
          }
          if (k >= dups.getCount())
            dups.appendLong(idx);
        }
      }
    }
    for (int i = dups.getLastIndex(); i >= 0; i--) {
      this.removeRecord(dups.getIntAt(i));
    }
    return result;
  }

  public boolean assignCategories() {
    if (this.columnIndexes.getCount() < 1)
      return false;
    int catId = this.indexOfColumn("_CATEGORY_");
    if (catId < 0) {
      this.addColumnWithFlags("_CATEGORY_", 4);
      catId = this.indexOfColumn("_CATEGORY_");
      if (catId < 0)
        return false;
    }
    for (int i = 0; i < this.rowCount; i++) {
      // A row whose order is -1 or less gets no category.
      int level = this.getRowOrder(i) + 1;
      if (level <= 0)
        continue;
      VArray rowValues = this.getRowArray(i);
      if (rowValues != null)
        rowValues.setIntAt(catId, level);
    }
    // only calculate _CATSUM_ if any steps
    int countId = this.indexOfColumn("_CATSUM_");
    // _CATSUM_ is created only if some row has a positive stepSize. A column that already exists
    // is filled regardless.
    if (countId < 0) {
      int j = 0;
      for (; j < this.rowCount; j++) {
        if (this.getField(j).stepSize > 0)
          break;
      }
      if (j >= this.rowCount)
        return true; // counts all zero
      this.addColumnWithFlags("_CATSUM_", 4);
      countId = this.indexOfColumn("_CATSUM_");
      if (countId < 0)
        return false;
    }
    for (int i = 0; i < this.rowCount; i++) {
      TextStyle obRec = this.getField(i);
      if (obRec.stepSize <= 0)
        continue;
      VArray rowValues = this.getRowArray(i);
      if (rowValues != null)
        rowValues.setIntAt(countId, obRec.stepSize);
    }
    return true;
  }

  public boolean loadText(CEditWnd wndEdit, String query) {
    return this.runCopy(wndEdit, query, 0, 9, null, -1);
  }

  /**
   * The snapshot is taken only once, so repeated calls keep the original values. Its length is
   * realigned to the current row, for example after a column is added.
   */
  public boolean backupRow(int row) {
    TextStyle record = this.getField(row);
    if (record == null || record.primaryList == null)
      return false;
    if (record.secondaryList == null) {
      VArray backup = new VArray();
      backup.assignFrom(record.primaryList);
      record.secondaryList = backup;
    }
    if (record.primaryList.getCount() != record.secondaryList.getCount()) {
      record.secondaryList.truncate(record.primaryList.getCount());
    }
    return true;
  }

  public VData getFirstValue() {
    return this.getValue(0);
  }

  /**
   * set dif-flag == old!=new for given row(s)
   */
  public boolean updateChangedFlag(int row) {
    // 0x10 is set when any of the first columnCount values differs from the snapshot, and cleared
    // when there is no snapshot. Rows are only checked once the table is filtered.
    if (!this.filtered || row < 0 || row >= this.records.getCount())
      return false;
    TextStyle rec = this.getField(row);
    if (rec == null)
      return false;
    VArray oldValues = rec.secondaryList;
    if (oldValues == null) {
      rec.flags &= ~0x10;
      return true;
    }
    VArray newValues = rec.primaryList;
    int newFlags = rec.flags & ~0x10;
    for (int col = 0; col < this.columnCount; col++) {
      if (!newValues.getData(col).equals(oldValues.getData(col))) {
        newFlags = rec.flags | 0x10;
        break;
      }
    }
    rec.flags = newFlags;
    return true;
  }

  public int getIntValue() {
    return this.getRowOrder(-1);
  }

  public int getColumnCount() {
    return this.columnCount;
  }

  public int getType() {
    return this.maxRows;
  }

  public String getErrorText() {
    return this.sqlText;
  }

  public int countRows() {
    return this.countRecords(false);
  }

  public int getSize() {
    return this.getGroupLevel(-1);
  }

  /**
   * Uses records, not groups, and stores every value as a string keyed by column name. A repeated
   * column name keeps the last value. Any exception is logged and "" is returned.
   */
  public String toJson() {
    try {
      Vector<String> vector = new Vector<String>();
      for (int i = 0; i < columns.size(); i++) {
        vector.addElement(((ObjectName) columns.getAt(i)).name);
      }
      CObArray recs = this.records;
      JSONObject json = new JSONObject();
      JSONArray jsonArr = new JSONArray();
      for (int i = 0; i < recs.size(); i++) {
        JSONObject jsonObj = new JSONObject();
        TextStyle fei = (TextStyle) recs.getAt(i);
        int j = 0;
        for (Iterator iterator = vector.iterator(); iterator.hasNext(); j++) {
          String colName = (String) iterator.next();
          jsonObj.put(colName, fei.primaryList.getData(j).getM_str());
        }
        jsonArr.put(jsonObj);
      }
      json.put("records", jsonArr);
      return json.toString();
    } catch (Exception e) {
      D.err(e);
    }
    return "";
  }

  public int countVisible() {
    return this.getRowCount(false);
  }

  /**
   * Falls back to the shared values array when the table is unfiltered or the cursor is out of
   * range.
   */
  public VArray getCurrentRow() {
    if (this.filtered && this.currentRow >= 0 && this.currentRow < this.rowCount) {
      VArray rowValues = this.getRowArray(this.currentRow);
      if (rowValues == null) {
        this.setCursor(this.currentRow + 1);
        rowValues = this.getRowArray(this.currentRow);
      }
      if (rowValues != null)
        return rowValues;
    }
    return this.values;
  }

  /**
   * Keeps the tokens after the first "where" that is outside parentheses, or all tokens if there
   * is none. It then cuts from the first "order". For "select a from t where x = 1 group by a
   * order by a" the result is "x = 1".
   */
  public String getBaseSql() {
    CStringArray tokens = new CStringArray();
    tokens.assignFrom(this.columnNames2);
    int i = 0;
    for (; i < tokens.getCount(); i++) {
      if (tokens.getAt(i).equals("(")) {
        i = SqlFormatter.skipParens(tokens, i);
      } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "where") == 0) {
        tokens.deleteRange(0, i + 1);
        break;
      }
    }
    int pos = TextHelper.indexOf(tokens, "order");
    if (pos >= 0)
      tokens.truncate(pos);
    // drop a trailing GROUP BY that is not inside parentheses
    for (i = tokens.getLastIndex(); i >= 0; i--) {
      if (tokens.getAt(i).equals(")"))
        break;
      if (StringUtil.compareIgnoreCase(tokens.getAt(i), "group") == 0) {
        tokens.truncate(i);
        break;
      }
    }
    return SqlFormatter.formatSql(tokens);
  }

  public boolean hasAnyFlag() {
    for (int i = 0; i < this.records.getCount(); i++) {
      if ((this.getFlags(i) & 0x208) != 0)
        return true;
    }
    return false;
  }

  public boolean isActive() {
    return this.locked;
  }

  public int countAll() {
    return this.addRecord(0, null, 0, false, false);
  }

  public static void setSortColumn(int col) {
    RunTable.currentId = col;
    RunTable.busy3 = true;
    RunTable.commitStatements.reset();
  }

  public static boolean isReady() {
    // True when not busy, when no index is pending, or when busy2 is set.
    return ((!RunTable.busy
        || RunTable.pendingIndex < 0
        || RunTable.busy2));
  }

  public static void resetState() {
    clearPendingStatements();
    RunTable.pendingIndex = -1;
    RunTable.busy = false;
    RunTable.busy2 = false;
  }

  /**
   * Names must match exactly, ignoring case, and unknown names give 0. SYBASE and SYBASE ASA share
   * 3, and ACCESS and MSJET share 8.
   */
  public static int parseDbType(String dialectName) {
    if (StringUtil.compareIgnoreCase(dialectName, "SQL SERVER") == 0)
      return 1;
    if (StringUtil.compareIgnoreCase(dialectName, "ORACLE") == 0)
      return 2;
    if (StringUtil.compareIgnoreCase(dialectName, "SYBASE ASE") == 0)
      return 4;
    if (StringUtil.compareIgnoreCase(dialectName, "SYBASE ASA") == 0)
      return 3;
    if (StringUtil.compareIgnoreCase(dialectName, "SYBASE") == 0)
      return 3;
    if (StringUtil.compareIgnoreCase(dialectName, "DB2") == 0)
      return 5;
    if (StringUtil.compareIgnoreCase(dialectName, "INFORMIX") == 0)
      return 6;
    if (StringUtil.compareIgnoreCase(dialectName, "MYSQL") == 0)
      return 7;
    if (StringUtil.compareIgnoreCase(dialectName, "ACCESS") == 0)
      return 8;
    if (StringUtil.compareIgnoreCase(dialectName, "MSJET") == 0)
      return 8;
    if (StringUtil.compareIgnoreCase(dialectName, "SQLITE") == 0)
      return 12;
    if (StringUtil.compareIgnoreCase(dialectName, "TEXT") == 0)
      return 9;
    if (StringUtil.compareIgnoreCase(dialectName, "OBJECT") == 0)
      return 10;
    if (StringUtil.compareIgnoreCase(dialectName, "LIST") == 0)
      return 11;
    return 0;
  }

  public static boolean isQuoted(String value) {
    return (isReadQuery(value, false));
  }

  static String upperCaseKeywords(String sql) {
    if (!CProfile.IsUpperCaseSql())
      return sql;
    for (int j = 0; j < sql.length(); j++) {
      char cc = sql.charAt(j);
      // Quoted text runs to the next instance of the same quote character, or to the end if that
      // quote is never closed.
      if (CharClass.isQuote(cc)) {
        // skip quoted text
        while (++j < sql.length() && sql.charAt(j) != cc)
          ;
      } else if (CharClass.isLetterRange(cc) && !CharClass.isLowerRange(cc)) {
        sql = StringUtil.setCharAt(sql, j, (cc + "").toUpperCase().charAt(0));
      }
    }
    return sql;
  }
}
