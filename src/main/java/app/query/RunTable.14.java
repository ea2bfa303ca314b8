package app.query;

import app.common.TextStyle;
import app.grid.ControlBase;
import app.grid.GridView;
import app.names.TextUtils2;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.SelectQuery;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.sqllite.CSQLite3DB;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import app.draw.ActionContext;
import java.util.HashMap;

public class RunTable implements RunDefs, RunMacro
{
  public static boolean needsRefresh = false;
  public static CStringArray columnNames = new CStringArray();
  public static CStringArray excludedColumns = new CStringArray();
  public static int defaultMode = 1;
  public static boolean busy3 = false;
  public static CStringArray commitStatements = new CStringArray();
  String recordType = "CRunRec";
  public VArray values = new VArray();
  public CObArray columns = new CObArray();
  HashMap nameIndex = new HashMap();
  public CObArray records = new CObArray();
  public CObArray groups = new CObArray();
  public CStringArray columnNames4 = new CStringArray();
  public int columnCount = 0;        // number of columns
  public int rowCount = 0;        // number of rows
  public boolean autoSum = false;
  public boolean dirty = false;
  public boolean sorted = false;
  public int maxRows;
  public boolean changed3;
  public int currentRow;
  public int defaultFlags;

  public boolean applyCalcMacro(CEditWnd win, String s, boolean useTotal)
  {
    if (rowCount < 1) return false;
    CStringArray strings = new CStringArray();
    ExprTokenizer.tokenize(s, strings);
    if (strings.size() < 2) return false;
    int cmp = StringUtil.compareNoCase(strings.get(0), "CrossTab");
    if (cmp == 0)
    {
      String crossTab = strings.get(1);
      int baseCol = indexOfColumn(crossTab);
      if (baseCol < 0) return false;
      int mode = 0;
      if (strings.size() > 2)
      {
        if (StringUtil.compareNoCase(strings.get(2), "row") == 0) mode = 1; // row
        else if (StringUtil.compareNoCase(strings.get(2), "column") == 0) mode = 2; // column
      }
      CWordArray sourceRows = new CWordArray();
      CWordArray crossTabRows = new CWordArray();
      sourceRows.add(baseCol);
      int prefixLen = crossTab.length();
      int col;
      ObjectName field;
      // Two kinds of columns are collected. The first is crossTab followed only by digits, such as
      // "qty1" for crossTab "qty", which goes with the base column. The second is "sum_field_" +
      // crossTab + "_" + anything, which goes into crossTabRows.
      for (col = 0; col < columnCount; col++)
      {
        field = getItem(col);
        if (field == null) continue;
        if (!StringUtil.prefixDiffers(field.name, crossTab, prefixLen))
        {
          String name = StringUtil.substring(field.name, prefixLen);
          if (!StringUtil.isEmpty(name) && TextUtils2.isDigits(name)) sourceRows.add(col);
          continue;
        }
        if (StringUtil.prefixDiffers(field.name, "sum_field_", 10)) continue;
        String str2 = StringUtil.substring(field.name, 10);
        if (!StringUtil.prefixDiffers(str2, crossTab, prefixLen))
        {
          str2 = StringUtil.removeRange(str2, 0, prefixLen);
          if (StringUtil.isEmpty(str2) || (str2.charAt(0) != '_')) continue;
          crossTabRows.add(col);
        }
      }
      switch (mode)
      {
      // Row mode turns each column into percent of that column's total. Only rows where checkAll()
      // is false and getRowOrder is negative count toward the total.
      case 1: // row
        sourceRows.append(crossTabRows);
        for (col = 0; col < sourceRows.size(); col++)
        {
          int idx = sourceRows.get(col);
          double sum = 0;
          for (currentRow = 0; currentRow < rowCount; currentRow++)
          {
            VArray valArray = getRowArray(currentRow);
            if (!checkAll() && getRowOrder(currentRow) < 0) sum += valArray.get(idx).getDouble();
          }
          // for rows
          for (currentRow = 0; currentRow < rowCount; currentRow++)
          {
            VArray valArray = getRowArray(currentRow);
            valArray.set(idx, valArray.get(idx).getDouble() / sum * 100.0);
          }
        }
        break;
      case 2: // column
        // crossTabRows now holds every column, base and sum columns alike, so each row's total is
        // taken from the source columns before any value in that row is rewritten. Example: source
        // values 2 and 3 give a total of 5, so they become 40 and 60.
        crossTabRows.append(sourceRows);
        for (currentRow = 0; currentRow < rowCount; currentRow++)
        {
          VArray valArray = getRowArray(currentRow);
          double sum = 0;
          for (col = 0; col < sourceRows.size(); col++)
            sum += valArray.get(sourceRows.get(col)).getDouble();
          for (col = 0; col < crossTabRows.size(); col++)
          {
            int idx = crossTabRows.get(col);
            valArray.set(idx, valArray.get(idx).getDouble() / sum * 100.0);
          }
        }
        break;
      // In the default mode, one grand total over all counted rows and all base columns divides
      // both column lists.
      default:
        double d = 0;
        for (currentRow = 0; currentRow < rowCount; currentRow++)
        {
          VArray valArray = getRowArray(currentRow);
          if (!checkAll() && getRowOrder(currentRow) < 0) for (col = 0; col < sourceRows.size(); col++)
            d += valArray.get(sourceRows.get(col)).getDouble();
        }
        // for rows
        for (currentRow = 0; currentRow < rowCount; currentRow++)
        {
          VArray valArray = getRowArray(currentRow);
          for (col = 0; col < sourceRows.size(); col++)
          {
            int idx = sourceRows.get(col);
            valArray.set(idx, valArray.get(idx).getDouble() / d * 100.0);
          }
          for (col = 0; col < crossTabRows.size(); col++)
          {
            int idx = crossTabRows.get(col);
            valArray.set(idx, valArray.get(idx).getDouble() / d * 100.0);
          }
        }
      }
      currentRow = 0;
    } // if mode = CrossTab
    else
    {
      CWordArray sourceRows = new CWordArray();
      CWordArray destRows = new CWordArray();
      findRows(win, strings.get(0), sourceRows);
      if (sourceRows.size() < 1) return false;
      ChartComponent recArray = new ChartComponent(strings.get(0));
      String tabNo = strings.get(1);
      for (int i = 0; i < sourceRows.size(); i++)
      {
        ObjectName destColumn = getItem(sourceRows.get(i));
        if (destColumn == null) return false;
        // The destination name is tabNo plus the part of the source name after recArray.prefix. A
        // missing column is appended, and its index is the old columnCount.
        String destName = tabNo + StringUtil.substring(destColumn.name, recArray.prefix.length());
        int destIdx = indexOfColumn(destName);
        if (destIdx < 0)
        {
          destIdx = columnCount;
          addColumnWithFlags(destName, 4);
        }
        destRows.add(destIdx);
      }
      strings.removeRange(0, 2);
      double sum;
      if (strings.size() > 0 && StringUtil.compareNoCase(strings.get(0), "group") != 0)
      {
        sum = VData.MakeData(win, strings.get(0)).getDouble();
        // A given total of exactly 1 is treated as 0, which leaves value2 as a plain fraction with
        // no scaling.
        if (sum == 1.0) sum = 0.0;
        strings.removeAt(0);
      }
      else sum = 0.0;
      CStringArray groupCols = new CStringArray();
      if (strings.size() > 2)
      {
        if (StringUtil.compareNoCase(strings.get(0), "group") == 0 && strings.get(1).equals("="))
        {
          strings.removeRange(0, 2);
          groupCols.append(strings);
        }
      }
      double totalValueD = useTotal ? sum : 100.0;
      CWordArray groupIndices = new CWordArray();
      for (int k = 0; k < groupCols.size(); k++)
      {
        int idx = indexOfColumn(groupCols.get(k));
        if (idx >= 0) groupIndices.add(idx);
      }

      // Each source column fills its paired destination column. Rows are summed into a group until
      // hasChanged reports a change in any group column, or until the last row. The group's share
      // is then written back into every row from start up to the current row. Example: values 2, 3
      // and 5 with a total of 100 become 20, 30 and 50.
      for (int i = 0; i < sourceRows.size(); i++)
      {
        // for rows in dest.col
        int srcCol = sourceRows.get(i);
        int destCol = destRows.get(i);
        // The destination column is zeroed first, so rows in a group whose subtotal is 0 keep 0
        // rather than an older value.
        for (currentRow = 0; currentRow < rowCount; currentRow++)
        {
          VArray row = getRowArray(currentRow);
          row.setInt(destCol, 0);
        }
        int start = 0;
        double subTotal = 0; // first row, sum=0
        for (currentRow = 0; currentRow < rowCount; currentRow++)
        {
          VArray row = getRowArray(currentRow);
          // The row is padded so that columns added above can be read and set.
          if (row.size() < columnCount) row.setSize(columnCount);
          double value = row.get(srcCol).getDouble();
          if (!useTotal)
          {
            if (checkAll()) value = 0.0;
            if (getRowOrder(currentRow) >= 0) value = 0.0;
          }
          subTotal += value;
          boolean lastRow = currentRow >= rowCount - 1; // last row?
          boolean groupChanged = false;
          for (int k = 0; k < groupIndices.size(); k++)
          {
            if (hasChanged(groupIndices.get(k)))
            {
              groupChanged = true;
              break;
            }
          }
          if (groupChanged || lastRow)
          {
            if (subTotal != 0.0)
            {
              // for rows of the group
              for (; start <= currentRow; start++)
              {
                VArray groupRow = getRowArray(start);
                double value2 = groupRow.get(srcCol).getDouble() / subTotal;
                // When totalValueD is 0 the result stays a fraction of the group total. Otherwise
                // it is scaled to totalValueD, which is 100 unless useTotal is set.
                if (totalValueD != 0.0) value2 *= totalValueD;
                // add column value
                groupRow.set(destCol, value2);
              }
              subTotal = 0.0;
            }
            // The start of the next group moves on even when the subtotal was 0, so those rows
            // stay at 0.
            start = currentRow + 1; //set new group start
          } // group change
        }
      }
      currentRow = 0;
    }
    return true;
  }

  public static void copyRecords(CObArray rows, CObArray source)
  {
    // rows is cleared first, so it ends up holding one new ObjectName for each entry in source.
    clearColumns(rows);
    for (int i = 0; i < source.size(); i++)
    {
      ObjectName field = (ObjectName) source.get(i);
      rows.add(new ObjectName(field));
    }
  }

  static void closeDb(FieldDef db)
  {
    CSQLite3DB db2 = db.sqliteDb;
    if (db2 != null)
    {
      db2.CloseDB();
      // The field is cleared so that a second call does nothing.
      db.sqliteDb = null;
    }
  }

  public boolean buildGroups(int groupLevel, int topLevel)
  {
    if (records.size() < 1) return false;
    // groups is the full row list and is copied from records only once. records is rebuilt from it
    // as the visible list.
    if (groups.size() < 1) groups.copy(records);
    records.clear();
    int i;
    for (i = topLevel; i < groups.size(); i++)
    {
      ((TextStyle) groups.get(i)).flags &= ~0x208;
    }
    for (i = topLevel; i < groups.size() - 1; i++)
    {
      TextStyle group1 = (TextStyle) groups.get(i);
      TextStyle group2 = (TextStyle) groups.get(i + 1);
      if (group1 == null || group2 == null) continue;
      // A row followed by a deeper index is a group header. It is marked closed (0x200) when
      // groupLevel is non-negative and its index is at least groupLevel, and open (8) otherwise.
      if (group1.index < group2.index) group1.flags = groupLevel >= 0 && group1.index >= groupLevel ? group1.flags | 0x200 : group1.flags | 8;
    }
    for (i = 0; i < groups.size(); i++)
    {
      TextStyle group1 = (TextStyle) groups.get(i);
      if (group1 == null) continue;
      records.add(group1);
      // For a closed header, all following deeper rows are skipped, so only the header goes into
      // records.
      if ((group1.flags & 0x200) != 0)
        for (int next = i + 1; next < groups.size(); next++)
        {
          TextStyle group2 = (TextStyle) groups.get(next);
          if (group2 == null || group2.index <= group1.index) break;
          i = next;
        }
    }
    rowCount = records.size();
    return true;
  }

  public boolean expandGroup(int topLevel, CEditWnd win)
  {
    return toggleGroup(topLevel, win, null, false);
  }

  public boolean toggleGroup(int groupLevel, CEditWnd win, String sql, boolean needsSwapGroup)
  {
    boolean flag = false;
    if ((groupLevel < 0) || (groupLevel >= records.size())) return flag;
    if (groups.size() < 1)
    {
      finishLoad();
      groups.copy(records);
    }
    TextStyle group1 = getField(groupLevel);
    if (group1 == null) return false;
    int groupFlags = getFlags(groupLevel);
    if ((groupFlags & 8) != 0) // group, close group
    {
      // Closing a group removes the rows directly after it in records while their level is deeper
      // than the header's index.
      group1.flags = group1.flags & ~8 | 0x200;
      int groupIndex = group1.index;
      int next = groupLevel + 1;
      while (next < records.size() && getGroupLevel(next) > groupIndex)
      {
        records.removeAt(next);
        flag = true;
      }
    }
    else if ((groupFlags & 0x200) != 0) // closed group, open group
    {
      // Opening a group finds the header by identity in groups and inserts its deeper rows after
      // it. Open sub-headers are reset to closed, and the rows under closed sub-headers are
      // skipped.
      group1.flags = (group1.flags | 8) & ~0x200;
      int i2;
      for (i2 = 0; i2 < groups.size() && groups.get(i2) != group1; i2++) {}
      int i6 = groupLevel + 1; // i6: records, i2: item in groups
      for (i2++; i2 < groups.size(); i2++)
      {
        TextStyle group2 = (TextStyle) groups.get(i2);
        if (group2 == null || group2.index <= group1.index) break;
        records.insertAt(i6++, group2);
        if ((group2.flags & 8) != 0) group2.flags = (group2.flags | 0x200) & ~8;
        if ((group2.flags & 0x200) != 0)
          for (int next = i2 + 1; next < groups.size(); next++)
          {
            TextStyle group3 = (TextStyle) groups.get(next);
            if (group3 == null || group3.index <= group2.index) break;
            i2 = next;
          }
        flag = true;
      }
    }
    else if (sql != null && !StringUtil.isEmpty(sql))
    {
      // group level < record count, open new level
      group1.flags |= 8;
      StringBuffer buffer = new StringBuffer(sql);
      SelectQuery query = new SelectQuery(extractDbId(win, buffer, maxRows));
      query.runQueryWithMode(win, buffer, 17);
      if (query.getMatchCount() < 1)
      {
        return false;
      }
      int level = getGroupLevel(groupLevel) + 1;
      boolean addColor = needsSwapGroup && (group1.flags & 1) != 0;
      CWordArray columns = new CWordArray();
      for (int rowIdx = 0; rowIdx < query.columnTotal; rowIdx++)
      {
        ObjectName field = query.getItem(rowIdx);
        int colIdx = indexOfColumn(field.name);
        if (colIdx < 0)
        {
          colIdx = columnCount;
          addColumn(field);
        }
        columns.add(colIdx);
      }
      VArray vals1 = getRowArray(groupLevel);
      int insertPos = groupLevel + 1;
      for (int r = 0; r < query.rowTotal; r++, flag = true)
      {
        VArray valss = new VArray();
        valss.copy(vals1);
        for (int c = 0; c < query.columnTotal; c++) valss.set(columns.get(c), query.valueAt(r, c));
        insertPos = insertRecord(insertPos, valss, level, addColor);
      }
    }
    rowCount = records.size();
    return flag;
  }

  public boolean groupBy(int groupLevel, CWordArray array, int columnn)
  {
    if ((groupLevel < 0) || (groupLevel >= records.size())) return false;
    if (groups.size() < 1)
    {
      finishLoad();
      groups.copy(records);
    }
    TextStyle group1 = getField(groupLevel);
    if (group1 == null) return false;
    // A negative check leaves everything as it is. A check of 1 collapses, and any other value
    // expands.
    int check = groupBoundaryCheck(groupLevel, array, columnn);
    if (check < 0) return false;
    boolean flag = false;
    if (check == 1)
    {
      VArray groupVals = getRowArray(groupLevel);
      int next = groupLevel + 1;
      while (next < records.size())
      {
        VArray recVals = getRowArray(next);
        int k;
        // Key columns array[0] to array[columnn], inclusive, must all match the group row for a
        // record to belong to the group.
        for (k = 0; k <= columnn; k++)
        {
          int idx = array.get(k);
          if (!groupVals.get(idx).equals(recVals.get(idx))) break;
        }
        if (k <= columnn) break;
        records.removeAt(next);
        flag = true;
      }
    }
    else
    {
      int pos;
      for (pos = 0; pos < groups.size() && groups.get(pos) != group1; pos++) {}
      int insertPos = groupLevel + 1; // records: start at next line
      VArray vals1 = group1.primaryList;
      // Expansion copies the entries that follow the header in groups until the first one whose
      // key values differ.
      for (pos++; pos < groups.size(); pos++)
      {
        TextStyle group2 = (TextStyle) groups.get(pos);
        if (group2 == null) break;
        VArray valss = group2.primaryList;
        int k;
        for (k = 0; k <= columnn; k++)
        {
          int idx = array.get(k);
          if (!vals1.get(idx).equals(valss.get(idx))) break;
        }
        if (k <= columnn) break;
        records.insertAt(insertPos++, group2);
        flag = true;
      }
    }
    rowCount = records.size();
    return flag;
  }

  public boolean writeFile(ActionContext ctx, int flags, String actionName, CEditWnd win)
  {
    try
    {
      if ((actionName != null) && (StringUtil.compareNoCase(actionName, ".xml") == 0))
      {
        CIO.SetUTF8();
        CIO.WriteXmlHead(ctx);
        CIO.WriteBuffer(ctx, "<data>\r\n");
        writeXml(ctx, flags, "row", win);
        CIO.WriteBuffer(ctx, "</data>\r\n");
        CIO.SetUTF8(false);
      }
      else
      {
        boolean showProgress = ((win != null) && ((flags & 0x8000) == 0));
        if (showProgress)
        {
          win.Notify(64);
          win.Process(-1, rowCount);
        }
        // ".csv" selects comma format 2 and ".msv" selects format 5. Any other name gets
        // tab-separated format 1.
        int format = (actionName != null) && (StringUtil.compareNoCase(actionName, ".csv") == 0) ? 2 : (actionName != null) && (StringUtil.compareNoCase(actionName, ".msv") == 0) ? 5 : 1;
        // Flag 0x20000 switches to UTF-8 mode 2. Otherwise a Unicode header is written first.
        if ((flags & 0x20000) != 0) CIO.SetUTF8(2);
        else CIO.WriteUCHead(ctx);
        writeRecords(ctx, flags, format, win);
        CIO.SetUTF8(0);
        if (showProgress) win.Notify(0);
      }
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }

  public boolean writeRecords(ActionContext ctx, int options, int mode, CEditWnd win)
  {
    boolean notifyProgress = (win != null) && ((options & 0x8000) == 0) && ((options & 0x1000) == 0);
    if (notifyProgress)
    {
      win.Notify(64);
      win.Process(-1, rowCount);
    }
    // separator to separate fields
    String columnSep = mode == 5 ? "\b" : mode == 2 ? "," : "\t";
    // separator to separate records
    String lineSep = mode == 5 ? "\f" : "\r\n";
    boolean writeStatus = (options & 0x800) != 0; // status column
    boolean writeMarker = (options & 0x100000) != 0; // lock marker
    if ((options & 1) != 0) // field names
    {
      // The status and marker options add a leading "_status_" column to match the marker written
      // in each row.
      if (writeStatus || writeMarker)
      {
        CIO.WriteBuffer(ctx, "_status_");
        CIO.WriteBuffer(ctx, columnSep);
      }
      for (int col = 0, cnt = 0; col < columnCount; col++)
      {
        ObjectName field = getItem(col);
        if (TextHelper.indexOf(excludedColumns, field.name) >= 0) continue;
        // cnt counts only the columns written, so excluded columns leave no empty field or extra
        // separator.
        if (cnt > 0) CIO.WriteBuffer(ctx, columnSep);
        CIO.WriteBuffer(ctx, field.name);
        cnt++;
      }
      CIO.WriteBuffer(ctx, lineSep);
    }
    // Flag 0x1000 writes only row 0 and returns, leaving currentRow at 0.
    if ((options & 0x1000) != 0) // single record
    {
      currentRow = 0;
      VArray row = getCurrentRow();
      if (writeStatus || writeMarker)
      {
        String marker = getMarker(currentRow);
        CIO.WriteBuffer(ctx, marker);
        CIO.WriteBuffer(ctx, columnSep);
      }
      for (int col = 0, cnt = 0; col < columnCount; col++)
      {
        ObjectName field = getItem(col);
        if (TextHelper.indexOf(excludedColumns, field.name) >= 0) continue;
        if (cnt > 0) CIO.WriteBuffer(ctx, columnSep);
        String val = row.getString(col);
        if (((options & 0x80000) != 0) && (StringUtil.isEmpty(val) && (field.numericType() != 0))) val = "0";
        // date column?
        if (TextHelper.indexOf(columnNames, field.name) >= 0)
        {
          // empty date?
          if (TextUtils2.isEmptyDate(val)) val = "";
        }
        if (mode != 5) val = TextUtils2.escapeCsv(val, mode == 2);
        CIO.WriteBuffer(ctx, val);
        cnt++;
      }
      CIO.WriteBuffer(ctx, lineSep);
      return true;
    }
    // getCurrentRow, like the loops here, works through the member currentRow. Its value is
    // restored afterwards.
    int savedRow = currentRow;
    for (currentRow = 0; currentRow < rowCount; currentRow++)
    {
      if (notifyProgress) win.Process(); // show progress
      if ((options & 2) != 0 && !isEditable(currentRow)) continue; // don't write protected rows
      if ((options & 0x400) != 0 && isVisible(currentRow)) continue;
      if (getRowOrder(currentRow) >= 0) continue;
      if (writeStatus || writeMarker) // write lock marker?
      {
        String marker = getMarker(currentRow);
        // When only the status flag is set, rows with an empty marker are left out entirely. The
        // marker flag writes every row.
        if ((writeMarker || !StringUtil.isEmpty(marker)))
        {
          CIO.WriteBuffer(ctx, marker);
          CIO.WriteBuffer(ctx, columnSep);
        }
        else continue;
      }
      VArray rec = getCurrentRow();
      for (int col = 0, cnt = 0; col < columnCount; col++)
      {
        ObjectName field = getItem(col);
        if (TextHelper.indexOf(excludedColumns, field.name) >= 0) continue;
        if (cnt > 0) CIO.WriteBuffer(ctx, columnSep);
        String val = rec.getString(col);
        // Flag 0x80000 writes "0" for empty numeric fields. Date columns listed in columnNames are
        // blanked when they hold an empty date.
        if (((options & 0x80000) != 0) && StringUtil.isEmpty(val) && (field.numericType() != 0)) val = "0";
        // date column?
        if (TextHelper.indexOf(columnNames, field.name) >= 0)
        {
          // empty date?
          if (TextUtils2.isEmptyDate(val)) val = "";
        }
        if (mode != 5)
          val = TextUtils2.escapeCsv(val, mode == 2);
        CIO.WriteBuffer(ctx, val);
        cnt++;
      }
      CIO.WriteBuffer(ctx, lineSep);
    }
    currentRow = savedRow;
    if (notifyProgress) win.Notify(0);
    return true;
  }

  public boolean isGridControl(ControlBase row)
  {
    // Only a control of type 75 is cast to GridView. Any other control, and null, gives false.
    return ((row != null) && (row.getType3() == 75)) ? (((GridView) row).columnOffset2()) : false;
  }

  public VData valueAt(int row, String columnName)
  {
    return getValue(row, indexOfColumn(columnName));
  }
}
