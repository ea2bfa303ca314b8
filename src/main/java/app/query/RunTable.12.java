package app.query;

import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import app.common.TextStyle;
import app.grid.ControlBase;
import app.grid.GridView;
import app.session.AppSession;
import sorting.SortKeys;
import app.text2.StringUtil;
import app.text2.TextHelper;
import java.util.HashMap;

public class RunTable implements RunDefs, RunMacro {
   public static int activeCount;
   public static boolean globalChanged;
   static CWordArray recodeIds = new CWordArray();
   static CWordArray sortFlags = new CWordArray();
   static int sortMode = 0;
   static int dialect = 0;
   static int currentIndex = -1;
   public static CStringArray columnNames = new CStringArray();
   public static CStringArray aliasNames = new CStringArray();
   public static int defaultMode = 1;
   public static boolean globalBusy = false;
   public static CStringArray fieldNames = new CStringArray();
   public static CStringArray tableNames = new CStringArray();
   public static CStringArray keyNames = new CStringArray();

   String typeName = "CRunRec";
   public VArray values = new VArray();
   public VArray rowFlags = new VArray();
   protected CStringArray pendingNames = new CStringArray();
   public String orderBy = "";
   public CObArray columns = new CObArray();
   HashMap nameIndex = new HashMap<>();
   public CObArray records = new CObArray();
   public CObArray groups = new CObArray();
   public CStringArray sharedNames = new CStringArray();
   public CWordArray sortIndexes = new CWordArray();
   public CStringArray extraNames = new CStringArray();

   public int columnCount = 0;
   public int rowCount = 0; // number of rows in records

   public boolean autoSum = false;
   public boolean dirty = false;
   public boolean enabled = true;
   public boolean sorted = false;
   public boolean locked = false;
   public int maxRows;
   public boolean filtered;
   public boolean modified;
   public int currentRow;
   public int defaultFlags;

   /**
    * Sums only rows that are non-null, have neither bit 1 nor bit 6 set and have maxValue at or
    * above 0x7FFF. An unknown column gives 0. An unfiltered table returns the stored value for the
    * column and does not read any rows.
    */
   public double getColumnSum(String name, boolean distinct) {
      int index = indexOfColumn(name);
      if (index < 0)
         return 0;
      if (!filtered)
         return values.getValue(index).getDouble();
      if (!sorted) {
         finishLoad();
      }
      double result = 0;

      // A local VArray named records hides the field inside this branch, which is why the loop
      // reads this.records. The else branch has no such local and reads the field directly.
      if (distinct) {
         VArray records = new VArray();
         for (int i = 0; i < rowCount; i++) {
            TextStyle thisRec = (TextStyle) this.records.getAt(i);
            if (thisRec != null && !thisRec.hasBit1() && !thisRec.hasBit6()
                  && thisRec.maxValue >= 0x7FFF) {
               records.pushData(thisRec.primaryList.getValue(index));

            }
         }
         records.normalize();

         // A value is added only when it differs from the one just before it, so equal values
         // count once only where they sit next to each other after normalize(). For example, 2, 2,
         // 5 gives 7 here and 9 without distinct.
         for (int i = 0; i < records.getCount(); i++) {
            if (i == 0 || !records.getValue(i).equals(records.getValue(i - 1))) {
               result += records.getValue(i).getDouble();
            }
         }

      } else {

         for (int i = 0; i < rowCount; i++) {
            TextStyle thisRec = (TextStyle) records.getAt(i);
            if (thisRec != null && !thisRec.hasBit1() && !thisRec.hasBit6()
                  && thisRec.maxValue >= 0x7FFF)
               result += thisRec.primaryList.getValue(index).getDouble();
         }
      }
      return result;
   }

   /**
    * Flag 0x200 on the row marks it as collapsed. Collapsing removes the deeper rows that follow
    * it. Expanding reinserts matching records from groups. Returns false when no row was removed
    * or inserted. A row at or past rowCount is rejected.
    */
   public boolean toggleGroupRows(int row, CStringArray columns) {
      if (row >= rowCount)
         return false;
      if ((getFlags(row) & 0x200) == 0) {
         // collapse it
         int level = getRowOrder(row);
         if (level < 0)
            return false;
         int cur = row + 1;
         boolean changed = false;
         // Removes the contiguous run of rows deeper than level. A row counts as deeper when its
         // maxValue exceeds level and, if bit 1 is set, its stepSize also exceeds level. The loop
         // stops at the first row that is not deeper.
         while (cur < records.getCount()) {
            TextStyle thisRec = (TextStyle) records.getAt(cur);
            if (thisRec.maxValue > level
                  && (!thisRec.hasBit1() || thisRec.stepSize > level))
               records.removeAt(cur);
            else
               break;
            changed = true;
         }
         if (changed) {
            rowCount = records.getCount();
            TextStyle field = getField(row);
            field.flags |= 0x200;
         }
         return changed;
      }
      // expand it
      int level = getRowOrder(row);
      if (level < 0)
         return false;
      // Compares at most level + 1 columns. For example, level 1 with three names compares the
      // first two. Names with no matching column are skipped, so fewer columns may be compared.
      int maxColumns = StringUtil.minInt(level + 1, columns.getCount());
      VArray values = getRowArray(row);
      VArray matchValues = new VArray();
      CWordArray matchColumns = new CWordArray();
      for (int i = 0; i < maxColumns; i++) {
         int field = indexOfColumn(columns.getAt(i));
         if (field < 0)
            continue;
         matchColumns.appendLong(field);
         matchValues.pushData(values.getValue(field));
      }
      int insertPosition = row + 1;
      boolean changed = false;
      int i = 0;
      // Records are inserted in groups order, directly after row and next to each other. Group
      // records with nonzero flags are not inserted.
      while (i < groups.getCount()) {
         TextStyle thisRec = (TextStyle) groups.getAt(i);
         boolean deleted = (thisRec.flags != 0);
         if (!deleted && thisRec.maxValue > level
               && (!thisRec.hasBit1() || thisRec.stepSize > level)) {
            int j = 0;
            while (j < matchColumns.getCount()) {
               int field = matchColumns.getIntAt(j);
               if (!matchValues.getValue(j).equals(thisRec.primaryList.getValue(
                     field)))
                  break;
               j++;
            }
            if (j >= matchColumns.getCount()) {
               records.insertAt(insertPosition, thisRec);
               changed = true;
               insertPosition++;
            }
         }
         i++;
      }
      if (changed) {
         // drop the nested rows below inserted rows that carry flags
         int oldFlag = 0x200;
         TextStyle f = getField(row);
         f.flags = f.flags & ~oldFlag;
         i = row + 1;
         // Stops at the first row that is not deeper than level. The removal loop never moves k
         // forward, because removeAt shifts the next row into place.
         while (i < records.getCount()) {
            TextStyle thisRec = (TextStyle) records.getAt(i);
            if (thisRec.maxValue > level
                  && (!thisRec.hasBit1() || thisRec.stepSize > level)) {
               boolean deleted = (thisRec.flags != 0);
               if (deleted) {
                  int stop = thisRec.maxValue;
                  int k = i + 1;
                  while (k < records.getCount()) {
                     TextStyle thisRec2 = (TextStyle) records.getAt(k);
                     if (thisRec2.maxValue <= stop
                           || (thisRec2.hasBit1() && thisRec2.stepSize <= stop))
                        break;
                     records.removeAt(k);
                  }
               }
            } else
               break;
            i++;
         }
         rowCount = records.getCount();
      }

      return changed;
   }

   /**
    * The keyword is the first token of the expanded text and is matched case-insensitively. Each
    * branch strips exactly the keyword's length, for example 5 for "Range" and 7 for "RunFunc", so
    * a new keyword needs its own length here. A null or empty command returns false before
    * finishLoad runs.
    */
   public boolean runCommand(CEditWnd wnd, ControlBase control, String command) {
      boolean total = false;
      if (command == null || StringUtil.isEmptyString(command))
         return false;
      if (!sorted) {
         finishLoad();
      }
      String text = VData.Expand(wnd, command);
      String keyword = TextHelper.getToken(text, 0);
      if (StringUtil.compareNoCase(keyword, "set") == 0)
         return runSet(wnd, text.substring(3));
      if (StringUtil.compareNoCase(keyword, "SetExt") == 0)
         return runSetExt(wnd, text.substring(6));
      if (StringUtil.compareNoCase(keyword, "Value") == 0)
         return runValue(wnd, text.substring(5));
      if (StringUtil.compareNoCase(keyword, "Range") == 0)
         return runRange(wnd, text.substring(5));
      if (StringUtil.compareNoCase(keyword, "RowSize") == 0)
         return runRowSize(wnd, text.substring(7));
      if (StringUtil.compareNoCase(keyword, "delete") == 0)
         return runDelete(wnd, control, text.substring(6));
      if (StringUtil.compareNoCase(keyword, "insert") == 0)
         return runInsert(wnd, text.substring(6));
      if (StringUtil.compareNoCase(keyword, "Append") == 0)
         return runAppend(wnd, text.substring(6));
      if (StringUtil.compareNoCase(keyword, "Accumulate") == 0)
         return runAccumulate(wnd, text.substring(10));
      if (StringUtil.compareNoCase(keyword, "RemoveColumn") == 0)
         return runRemoveColumn(wnd, text.substring(12));
      if (StringUtil.compareNoCase(keyword, "RemoveZero") == 0)
         return runRemoveZero(wnd, text.substring(10));
      if (StringUtil.compareNoCase(keyword, "RemoveSum") == 0)
         return removeSum();
      if (StringUtil.compareNoCase(keyword, "RemoveRow") == 0)
         return runRemoveRow(wnd, text.substring(9));
      if (StringUtil.compareNoCase(keyword, "ToNumber") == 0)
         return runToNumber(wnd, text.substring(8));
      if (StringUtil.compareNoCase(keyword, "ToString") == 0)
         return runToString(wnd, text.substring(8));
      if (StringUtil.compareNoCase(keyword, "SetColumn") == 0)
         return runSetColumn(wnd, text.substring(9));
      if (StringUtil.compareNoCase(keyword, "SumColumn") == 0)
         return runSumColumn(wnd, text.substring(9));
      if (StringUtil.compareNoCase(keyword, "FitColumn") == 0)
         return fitColumns(control);
      if (StringUtil.compareNoCase(keyword, "RenameColumn") == 0)
         return runRenameColumn(wnd, text.substring(12));
      if (StringUtil.compareNoCase(keyword, "RowToCol") == 0)
         return runRowToCol(wnd, text.substring(8));
      if (StringUtil.compareNoCase(keyword, "Row2Col") == 0)
         return runRowToCol(wnd, text.substring(7));
      if (StringUtil.compareNoCase(keyword, "ColToRow") == 0)
         return runColToRow(wnd, text.substring(8));
      if (StringUtil.compareNoCase(keyword, "Col2Row") == 0)
         return runColToRow(wnd, text.substring(7));
      if (StringUtil.compareNoCase(keyword, "CrossTab") == 0)
         return runCrossTab(wnd, control, text.substring(8));
      if (StringUtil.compareNoCase(keyword, "Merge") == 0)
         return runMerge(wnd, control, text.substring(5));
      if (StringUtil.compareNoCase(keyword, "Group") == 0)
         return runGroup(wnd, text.substring(5));
      if (StringUtil.compareNoCase(keyword, "SetGroup") == 0)
         return runSetGroup(wnd, text.substring(8));
      if (StringUtil.compareNoCase(keyword, "Split") == 0)
         return runSplit(wnd, control, text.substring(5));
      if (StringUtil.compareNoCase(keyword, "Ratio") == 0)
         return runRatio(wnd, text.substring(5), true);
      if (StringUtil.compareNoCase(keyword, "SetRatio") == 0)
         return runRatio(wnd, text.substring(8), false);
      if (StringUtil.compareNoCase(keyword, "Rank") == 0)
         return runRank(wnd, text.substring(4), true);
      if (StringUtil.compareNoCase(keyword, "SetRank") == 0)
         return runRank(wnd, text.substring(7), false);
      if (StringUtil.compareNoCase(keyword, "Save") == 0)
         return runSave(wnd, text.substring(4));
      if (StringUtil.compareNoCase(keyword, "exec") == 0)
         return runExec(wnd, text.substring(4));
      if (StringUtil.compareNoCase(keyword, "Call") == 0)
         return runCall(wnd, text.substring(4));
      if (StringUtil.compareNoCase(keyword, "RunFunc") == 0)
         return runCall(wnd, text.substring(7));
      if (StringUtil.compareNoCase(keyword, "PlugIn") == 0)
         return runPlugIn(wnd, text.substring(6));
      if (StringUtil.compareNoCase(keyword, "SetSelect") == 0)
         return runSetSelect(wnd, text.substring(9));
      if (StringUtil.compareNoCase(keyword, "SetRowStatus") == 0)
         return runSetRowStatus(wnd, text.substring(12));
      if (StringUtil.compareNoCase(keyword, "RowNo") == 0)
         return runRowNo(wnd, text.substring(5));
      if (StringUtil.compareNoCase(keyword, "ReNumber") == 0)
         return runReNumber(wnd, text.substring(8));
      if (StringUtil.compareNoCase(keyword, "Serialize") == 0)
         return runSerialize(wnd, text.substring(9));
      if (StringUtil.compareNoCase(keyword, "TitleRow") == 0)
         return runTitleRow(wnd, control, text.substring(8));
      if (StringUtil.compareNoCase(keyword, "SetTree") == 0)
         return runSetTree(wnd, control, text.substring(7));
      if (StringUtil.compareNoCase(keyword, "SetTreeLevel") == 0)
         return runSetTreeLevel(wnd, text.substring(12));
      if (StringUtil.compareNoCase(keyword, "SetLevelField") == 0)
         return runSetLevelField(wnd, control, text.substring(13));
      if (StringUtil.compareNoCase(keyword, "SetLevelNo") == 0)
         return runSetLevelNo(wnd, control, text.substring(10));
      if (StringUtil.compareNoCase(keyword, "SetExpand") == 0)
         return runSetExpand(wnd, control, text.substring(9));
      if (StringUtil.compareNoCase(keyword, "ReverseRow") == 0)
         return reverseRows();
      if (StringUtil.compareNoCase(keyword, "SetSumFlag") == 0)
         return runSetSumFlag(wnd, text.substring(10));
      if (StringUtil.compareNoCase(keyword, "ClearSumFlag") == 0)
         return runClearSumFlag(wnd, text.substring(12));
      if (StringUtil.compareNoCase(keyword, "SetEditBuffer") == 0)
         return setEditBuffer();
      if (StringUtil.compareNoCase(keyword, "SetNullable") == 0)
         return runSetNullable(wnd, control, text.substring(11));
      if (StringUtil.compareNoCase(keyword, "RestoreHidden") == 0)
         return restoreHidden() != 0;
      if (StringUtil.compareNoCase(keyword, "Sort") == 0) {
         if (!sortRows(control, text.substring(4)))
            return false;
         // Control type 75 is handled as a GridView. Its own auto sort is switched off and it
         // takes the same sort text, so the grid's order matches the rows just sorted.
         if (control != null && control.getControlType() == 75) {
            GridView grid = (GridView) control;
            grid.setAutoSort(false);
            grid.setSortOrder(SortKeys.fromText(text.substring(4)));
         }
         return true;
      }
      // Any keyword not matched above falls through to runSum with the whole text. "sum" and "tot"
      // are stripped first, and only "tot" sets total.
      if (StringUtil.compareNoCase(keyword, "sum") == 0) {
         text = text.substring(3);
      } else if (StringUtil.compareNoCase(keyword, "tot") == 0) {
         text = text.substring(3);
         total = true;
      }
      return runSum(wnd, control, text, total);
   }

   /**
    * Returns the standard deviation of the column over counted rows, using the same row test as
    * getColumnSum. Null values are skipped, and zeros are skipped unless include0 is set. Returns
    * Empty when nothing is visible.
    */
   public VData collectValues(int field, boolean include0) {
      if (countVisible() < 1)
         return VData.Empty();
      if (field < 0 || field >= getRowCount())
         return VData.Empty();
      if (!sorted) {
         finishLoad();
      }

      VArray result = new VArray();

      for (int i = 0; i < rowCount; i++) {
         TextStyle thisRec = (TextStyle) records.getAt(i);
         if (!thisRec.hasBit1() && !thisRec.hasBit6()
               && thisRec.maxValue >= 0x7FFF) {
            VData data = thisRec.primaryList.getValue(field);
            if (!data.IsNull() && (include0 || data.getDouble() != 0))
               result.pushData(data);
         }
      }
      return result.stdDev();
   }

   // moves the group records back into records; returns the new index of row
   public int restoreGroups(int row, boolean markRows) {
      // Clearing 0x1000 on every group record before setting it on the shown records matters
      // because a record can sit in both lists. After these loops, exactly the rows shown at call
      // time carry 0x1000.
      if (markRows) {
         for (int i = 0; i < groups.getCount(); i++) {
            TextStyle thisRec = (TextStyle) groups.getAt(i);
            if (thisRec != null)
               thisRec.flags &= ~0x1000;
         }
         for (int i = 0; i < records.getCount(); i++) {
            TextStyle thisRec = (TextStyle) records.getAt(i);
            if (thisRec != null)
               thisRec.flags |= 0x1000;
         }
      }
      // With no groups, row comes back unchanged. A row outside 0..rowCount-1 gives -1 after the
      // restore.
      if (groups.getCount() < 1)
         return row;
      TextStyle current;
      if (row >= 0 && row < rowCount)
         current = getField(row);
      else
         current = null;
      records.assignFrom(groups);
      rowCount = records.getCount();
      groups.removeAllElements();
      if (row >= 0 && current != null)
         return TextHelper.indexOf(records, current);
      return -1;
   }

   public boolean runBufferedCommand(CEditWnd wnd, ControlBase control, StringBuffer buffer) {
      return runCommand(wnd, control, buffer.toString());
   }

   /**
    * columnSet entries 0 through numColumns inclusive are compared, so numColumns is the last
    * index rather than a count. For example, 1 compares columnSet[0] and columnSet[1].
    */
   public int groupBoundaryCheck(int row, CWordArray columnSet,
         int numColumns) {
      // return value
      // 1 - group boundary
      // 0 - the next group record continues the group of this row
      // -1 - invalid argument or not a boundary
      if (row < 0 || row >= records.getCount())
         return -1;
      VArray thisRowValues = getRowArray(row);
      if (thisRowValues == null)
         return -1;
      if (row + 1 < records.getCount()) {
         VArray nextRowValues = getRowArray(row + 1);
         if (nextRowValues == null)
            return -1;
         int i = numColumns;
         for (i = numColumns; i >= 0; i--) {
            int index = columnSet.getIntAt(i);
            if (!thisRowValues.getValue(index).equals(
                  nextRowValues.getValue(index)))
               break;
         }
         // Reached only when the next row matches on every compared column. Row 0 then counts as a
         // boundary.
         if (i < 0) {
            if (row < 1)
               return 1;
            VArray previousRowValues = getRowArray(row - 1);

            i = numColumns;

            while (i >= 0) {
               if (previousRowValues == null)
                  break;
               int index = columnSet.getIntAt(i);
               if (!thisRowValues.getValue(index).equals(
                     previousRowValues.getValue(index)))
                  break;
               i--;
            }
            if (i >= 0)
               return 1; // differs from the previous row
            else
               return -1; // same as the previous and the next row
         }
      }
      // Here the previous row is compared over all of columnSet, but only the first numColumns + 1
      // entries decide the result.
      if (row > 0) {
         VArray previousRowValues = getRowArray(row - 1);

         int i = 0;
         while (i < columnSet.getCount()) {
            if (previousRowValues == null)
               break;
            int index = columnSet.getIntAt(i);
            if (!thisRowValues.getValue(index).equals(
                  previousRowValues.getValue(index)))
               break;
            i++;
         }

         if (i > numColumns)
            return -1;
      }

      if (groups.getCount() < 1)
         return -1;
      TextStyle thisRec = (TextStyle) this.records.getAt(row);
      int i = 0;
      while (i < groups.getCount()) {
         TextStyle otherRec = (TextStyle) this.groups.get(i);
         if (otherRec.equals(thisRec))
            break;
         i++;
      }
      // If the row's record is not found in groups, i equals the group count and the result is -1.
      int t = i + 1;
      if (t >= groups.getCount())
         return -1; // last rec

      TextStyle nextGroupRec = (TextStyle) this.groups.getAt(t);
      VArray nextGroupRecValues = nextGroupRec.primaryList;
      i = 0;
      while (i <= numColumns) {
         int index = columnSet.getIntAt(i);
         if (!thisRowValues.getValue(index).equals(
               nextGroupRecValues.getValue(index)))
            break;
         i++;
      }
      if (i <= numColumns)
         return -1; // not the boundary
      return 0;
   }

   public boolean runKeyedCommand(CEditWnd wnd, String sql, int flags) {
       return this.runQuery2(wnd,  sql,   flags);
   }

   /**
    * Columns are compared in pairs taken from index1 and index2 at the same position, so index2
    * needs at least as many entries as index1. A pair with an index outside its row is skipped.
    * The first nonzero CompareCase result decides.
    */
   public int compareRows(VArray values1, VArray values2,
         CWordArray index1, CWordArray index2) {

      for (int i = 0; i < index1.getCount(); i++) {
         int index1a = index1.getIntAt(i);
         int index2a = index2.getIntAt(i);
         if (index1a < 0 || index1a >= values1.getCount())
            continue;
         if (index2a < 0 || index2a >= values2.getCount())
            continue;
         int t = values1.getValue(index1a).CompareCase(values2.getValue(index2a));
         if (t != 0)
            return t;

      }
      return 0;

   }

   /**
    * Returns true when nothing is filtered or the current row is at or past the last record.
    * Returns false as soon as a name has no column, even if an earlier column had changed.
    */
   public boolean checkColumnsSet(CStringArray columns) {
      if (!filtered)
         return true;
      if (currentRow >= records.getLastIndex())
         return true;
      for (int i = 0; i < columns.getCount(); i++) {
         int index = indexOfColumn(columns.getAt(i));
         if (index < 0)
            return false; // invalid column
         if (hasChanged(index))
            return true;
      }
      return false;
   }

   public boolean setColumnValue(String name, VData data) {
      int index = indexOfColumn(name);

      if (index < 0)
         return false;
      // Unlike the sums, rows with bit 6 are updated too. Each row is backed up before the write
      // and its changed flag updated after it. Returns true even when no row qualified.
      for (int i = 0; i < records.getCount(); i++) {
         TextStyle thisRec = this.getField(i);
         if (thisRec != null && !thisRec.hasBit1()
               && thisRec.maxValue >= 0x7FFF) {
            backupRow(i);
            VArray values = getRowArray(i);
            if (values != null)
               values.setAt(index, data);
            updateChangedFlag(i);
         }
      }
      return true;
   }

   public void copyFrom(RunTable other) {
      // resetAll runs first, so nothing from this table's previous contents survives the copy.
      resetAll();
      values.assignFrom(other.values);
      this.rowFlags.assignFrom(other.rowFlags);
      maxRows = other.maxRows;
      rowCount = other.rowCount;
      columnCount = other.columnCount;
      locked = other.locked;

      copyRecords(columns, other.columns);
      rebuildRows();
      if (rowCount > 0) {
         // move to the end
         other.rewind();
         while ((!other.isAtEnd()))
            other.advance();
      }
      // Rows are read from other only after it has been advanced to its end. Each is wrapped in a
      // new TextStyle, so the two tables do not share record objects.
      for (int i = 0; i < rowCount; i++) {
         TextStyle rec = other.getField(i);
         rec = new TextStyle(rec);
         records.appendElement(rec);
      }
      filtered = true;
      dirty = true;
      enabled = true;
      // Clearing sorted makes the next method that checks it call finishLoad before reading rows.
      sorted = false;
      currentRow = 0;
   }

   /**
    * Needs group records and returns false without them. groups is swapped in temporarily so rows
    * are evaluated against the full list, then the shown rows are put back before applyToRow,
    * because indices there refer to the shown list.
    */
   public boolean applyToRows(CEditWnd wnd, VArray recs) {
      if (groups.getCount() < 1)
         return false;
      CObArray savedRecords = new CObArray();
      savedRecords.assignFrom(records);
      records.assignFrom(groups);
      rowCount = records.getCount();
      CObArray array = new CObArray();
      // Rows with expand state 1 are not evaluated.
      for (int i = rowCount - 1; i >= 0; i--) {
         if (this.getExpandState(i) == 1)
            continue;

         VData data = this.evaluateRow(wnd, recs, i);

         if (data.IsTrue()) {
            int level = this.getGroupLevel(i);
            array.appendElement(getField(i));
            // Walking upward, each row with a smaller index than the current level is taken as an
            // ancestor and lowers the level. For example, a match at level 2 adds the nearest
            // level-1 row above it, then the nearest level-0 row above that.
            for (int j = i - 1; level > 0 && j >= 0; j--) {
               TextStyle rec = this.getField(j);
               int l2 = rec.index;
               if (l2 < level) {
                  array.appendElement(rec);
                  level = l2;
               }
            }
         }
      }

      records.assignFrom(savedRecords);
      rowCount = records.getCount();
      boolean changesDone = false;
      if (array.getCount() > 0) {
        
         // Only shown rows that were collected and have expand state 0 are passed to applyToRow.
         for (int i = 0; i < rowCount; i++) {
            if (TextHelper.indexOf(array,getField(i)) < 0
                  || this.getExpandState(i) != 0)
               continue;
            if (applyToRow(i,   wnd)) {
               changesDone = true;

            }

         }

      }
      
      return changesDone;
   }

   public static boolean runIndexedCommand(CEditWnd wnd, int pos, CStringArray names,
         int flags) {
      // The session's last data is cleared before the SQL is built, so it is cleared even when the
      // build gives nothing and false is returned.
      AppSession.clearLastData();
      String q = buildInsertSql( pos, names);
      if (StringUtil.isEmptyString(q))
         return false;
      // Bit 4 is always added to the caller's flags.
      if (!executeSql(wnd,  pos, q, flags | 4))
         return false;
      return true;
   }

}
