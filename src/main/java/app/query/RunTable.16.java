package app.query;

import app.common.TextStyle;
import app.grid.ControlBase;
import app.names.TextUtils2;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.ServerRequest;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

// maintains an internal table that can have rows sorted and grouped
public class RunTable implements RunDefs,RunMacro
  {
  /**
   * These sort keys and sortMode are static, shared by every table, and used when applyOrder sorts
   * groups.
   */
  static CWordArray sortColumns= new CWordArray();
  static CWordArray recodeIds= new CWordArray();
  static CWordArray sortFlags= new CWordArray();
  static int sortMode= 0; 

  public static CStringArray columnNames= new CStringArray();
  public static int defaultMode= 1;    
  
  public static boolean busy= false;
  public static boolean busy3= false;
  public static CStringArray commitStatements= new CStringArray();

  String className= "CRunRec";
  public VArray values= new VArray();
  public String sqlText= "";
  protected CStringArray columnNames2= new CStringArray();
  public String orderBy= "";
  public CObArray columns= new CObArray();
  /**
   * Once groups is non-empty, every row added to records is also added to groups.
   */
  public CObArray records= new CObArray ();
  public CObArray groups= new CObArray();
  public CStringArray columnNames3= new CStringArray();
  /**
   * columnIndexes lists the grouping columns; sortIndexes holds one entry per item in it.
   */
  public CWordArray columnIndexes= new CWordArray();
  public CWordArray sortIndexes= new CWordArray();
  public int columnCount= 0;
  public int rowCount= 0;
  public boolean autoSum= false;
  public boolean dirty= false;
  public boolean sorted= false;
  public int maxRows; 
  public boolean filtered; 
  public int currentRow;
  public int defaultFlags; 
  public boolean changed; 

  public int addRecord (int workRow, VArray data, int groupLevel, boolean bold, boolean italic)
    {
    VArray values = new VArray();
    // Without data the row gets columnCount empty cells.
    if (data!=null) values.assignFrom (data);
    else values.resize (columnCount);
    TextStyle rec = new TextStyle();
    rec.primaryList = values;
    rec.index = groupLevel;
    if (bold) rec.flags |= 1;
    if (italic) rec.flags |= 0x20;
    rec.startValue = workRow + 1;
    return insertRecord (workRow, rec);
    }

  public int insertRecord (int workRow, TextStyle rec)
    {
    if (workRow >= rowCount)
      {
      records.appendElement (rec);
      if (groups.getCount()>0) groups.appendElement (rec);
      // Appending returns the new count, which equals the 1-based position of the added row.
      return ++rowCount;
      }
    // The parent must be read before the insert, since afterwards getField(workRow) returns rec
    // itself. In groups the new record goes right before the parent, or at the end if the parent
    // is not there.
    TextStyle parent = getField(workRow);
    records.insertAt (workRow, rec);
    if (groups.getCount()>0)
      {
      int count = groups.getCount();
      int i = 0;
      for (; i<count; i++)
        if (((TextStyle)groups.getAt(i)).equals(parent))
          {
          groups.insertAt (i, rec);
          break;
          }
      if (i>=count) groups.appendElement (rec);
      }
    rowCount++;
    return workRow + 1;
    }

  /**
   * An empty table matches; an unknown column or a missing row array does not.
   */
  public boolean allRowsMatch (String name, VData data)
    {
    int index = indexOfColumn (name);
    if (index < 0) return false;
    for (int i=0; i<records.getCount(); i++)
      {
      VArray rows = getRowArray (i);
      if (rows==null) return false;
      if (!data.equals (rows.getAt (index))) return false;
      }
    return true;
    }

  public static boolean runQuery (StringBuffer qry, boolean clear)
    {
    return isReadQuery (qry.toString(), clear);
    }

  public boolean fetchRecords (CEditWnd section, boolean isNew)
    {
    boolean result = false;
      // The do-while(false) is a block that break can leave early; result stays false on every
      // early exit.
      do
      {
      if (dirty) break;
      String sql= sqlText;
      if (!StringUtil.isEmptyString(orderBy))
        {
        sql += " order by ";
        sql += orderBy;
        }
      if (isNew)
        for (int i=0; i<records.getLastIndex(); i++)
          {
          TextStyle rec = getField(i);
          if (rec == null) continue;
          if ((rec.primaryList==null)) continue;
          rec.primaryList = null;
          }
      CObArray records0 = new CObArray();
      CObArray records1 = new CObArray();
      StringBuffer errors = new StringBuffer();
      int code = ServerRequest.fetchData(section, maxRows, sql, records0, records1, rowCount, errors);
      releaseAll (records0);
      if (code<2)
        {
        // dirty is false here because of the check above. With code below 2 the table is marked
        // dirty only when no error text came back, so later calls fetch nothing. Code 0 then stops
        // without appending, while code 1 still appends what arrived.
        if (dirty || errors.length()<=0) dirty=true;
        if (code<1) break;
        }
      else dirty = false;
      for (int i=0; i<records1.getCount(); i++)
        {
        VArray twig1= (VArray)records1.getAt(i);
        twig1.resize(columns.getCount());
        TextStyle rec = new TextStyle();
        rec.primaryList= twig1;
        // New rows number on from the existing ones: with 10 rows held, three fetched rows get
        // startValue 11, 12 and 13.
        rec.startValue= rowCount+i+1;
        records.appendElement(rec);
        if(groups.getCount()>0) groups.appendElement(rec);
        }
        rowCount= records.getCount();
        records1.reset();
        result = true;
      }
      while (false);
    return result;
    } 

  public static void logCommand (CEditWnd section, int dbConnection, String command, String sql, int mode)
    {  
    if (section==null) return;
    if (RunTable.isTemporalType(dbConnection)) return;
    if (RunTable.isTypeEight(dbConnection)) return;
    if (TextUtils2.isEmptyDate(sql)) return;
    // Logging is off unless the Log/execute profile entry is set.
    if (StringUtil.isEmptyString(CProfile.GetString ("Log", "execute"))) return;
    boolean nc = StringUtil.isEmptyString(command);
    String tableName = "" ;
    if (nc)
      {
      CStringArray tokens1= new  CStringArray() ;
      TextHelper.tokenizeInto(sql, tokens1) ;
      if (tokens1.getCount()<1) return ;
      int i1= 0, i2 = i1;
      String str1 = tokens1.getAt(i2);
      if((StringUtil.compareIgnoreCase(str1, "URL")==0)
      || (StringUtil.compareIgnoreCase(str1, "Agent") == 0))
        {
        String str2 = "";
        // For URL or Agent commands the verb is the token after the first comma. With no comma the
        // loop ends past the last token and nothing is logged.
        for (i1=1; i1<tokens1.getCount(); i1++)
          {
          str2 = tokens1.getAt(i1);
          if ((str2).equals(",")) break;
          }
        i2 = i1 + 1;
        if (i2 >= tokens1.getCount()) return;
        str1 = tokens1.getAt(i2);
        }
      if (StringUtil.compareIgnoreCase(str1, "insert") != 0 
      && StringUtil.compareIgnoreCase(str1, "update") != 0 
      && StringUtil.compareIgnoreCase(str1, "delete") != 0 
      && StringUtil.compareIgnoreCase(str1, "create") != 0 
      && StringUtil.compareIgnoreCase(str1, "drop") != 0 
      && StringUtil.compareIgnoreCase(str1, "truncate") != 0 
      && StringUtil.compareIgnoreCase(str1, "alter") != 0)
        command = "execute";
      else
        {
        command = str1;
        i1= i2 + 1;
        if (i1>= tokens1.getCount()) return;
        str1 = tokens1.getAt(i1);
        // One into, from or table word is skipped, so "insert into T" and "drop table T" both log
        // table T, while "create index X" logs index. Other verbs are logged as execute with no
        // table name.
        if (StringUtil.compareIgnoreCase(str1, "into")==0
        || StringUtil.compareIgnoreCase(str1, "from")==0
        || StringUtil.compareIgnoreCase(str1, "table")==0) 
          {
          i1 += 1;
          if (i1>= tokens1.getCount()) return;
          str1 = tokens1.getAt(i1);
          }
        tableName = str1;
        }
      }
    section.AddItemData ("_LOGCMD_", new VData(command));
    section.AddItemData ("_LOGDBID_", new VData(dbConnection));
    section.AddItemData("_LOGTABLE_", new VData(tableName));
    section.AddItemData("_LOGSQL_", new VData(sql));
    section.Log ("execute", mode);
    }

  public VData evaluate (CEditWnd section, VArray expr0)
    {
    return evaluateRow (section, expr0, -1);
    }

  public VData evaluateRow (CEditWnd section, VArray expr0, int row)
    {
    VArray expr = new VArray();
    // The caller's expression is left unchanged; substitutions happen on the copy.
    expr.assignFrom (expr0); // copy
    // A row out of range becomes -1, which makes column names read from values instead of a table
    // row.
    if (row>=rowCount) row = -1;
    int i= 0, i2, tokenSpan;
    for (;i<expr.getCount(); i++)
      {
      int token_i = expr.getTokenType (i);
      tokenSpan= 2;
      // functions on a column of the given, previous, next, first or last row; 16 and 17 open and close a bracket
      if (token_i==337 || token_i==338 ||
          token_i==330 || token_i==331 || 
          token_i==332 || token_i==333)
        {
        i2 = i + 1;
        if ((i2<expr.getCount()) && (expr.getTokenType(i2)==16))
          {
          VData val = new VData();
          String cachedToken = "";
          int level= 1;
          int check1 = i + 2;
          for (; check1<expr.getCount(); check1++)
            {
            int token_j = expr.getTokenType(check1);
            if (token_j==16) level++;
            else if (token_j==17) level--;
            if (level < 1) break;
            if (token_j==2) 
              {
              if (!StringUtil.isEmptyString(cachedToken)) cachedToken += " ";
              cachedToken += expr.getAt(check1).getM_str();
              }
            }
          if (!StringUtil.isEmptyString(cachedToken))
            {
            if (token_i == 337) val = new VData(containsColumn (row, cachedToken));
            else if (token_i == 338) val = new VData(rowHasColumn(row, cachedToken));
            else if (token_i == 330)
              {
              // The previous row needs row above 0 and the next row needs row below rowCount-1.
              // Otherwise, or for an unknown column, the function yields an empty value.
              if (row>0)
                {
                VArray rows = getRowArray(row-1);
                int key = indexOfColumn(cachedToken);
                if ((key >= 0) && (key < rows.getCount()))
                  val = rows.getAt(key);
                }
              }
            else if (token_i == 331)
              {
              if ((row >= 0) && (row < rowCount -1))
                {
                VArray rows = getRowArray(row+1);
                int key = indexOfColumn(cachedToken);
                if ((key >= 0) && (key < rows.getCount()))
                  val = rows.getAt(key);
                }
              }
            else if (token_i == 332)
              {
              if (rowCount > 0)
                {
                VArray rows = getRowArray(0);
                int key = indexOfColumn(cachedToken);
                if ((key >= 0) && (key < rows.getCount()))
                  val = rows.getAt(key);
                }
              }
            else if (token_i == 333)
              {
              if (rowCount > 0)
                {
                VArray rows = getRowArray(rowCount - 1);
                int key = indexOfColumn(cachedToken);
                if ((key >= 0) && (key < rows.getCount()))
                  val = rows.getAt(key);
                }
              }
            }
          expr.setAt (i, val);
          // The span count, check1-i, runs from the opening bracket through its closing bracket.
          expr.setSpanAt (i+1, check1-i);
          continue;
          }
        }
      if (token_i==294)
        {
        expr.setIntAt(i, rowCount);
        if (i+3<expr.getCount() && expr.getTokenType(i+2)!=17)
        tokenSpan=3;
        }
      else if (token_i==295)
        {
        expr.setIntAt (i, countRows());
        if (i+3<expr.getCount() && expr.getTokenType(i+2)!=17)
          tokenSpan=3;
        }
      else if (token_i==49 || token_i==56 || token_i==50 ||
              token_i==54 || token_i==51 || token_i==57 ||
              token_i==52 || token_i==55 || token_i==53 || token_i==59)
        {
        i2 = i + 1;
        if ((i2<expr.getCount()) && (expr.getTokenType(i2)==16)) 
          {
          VArray stack1 = new VArray();
          int i3 = i + 2;
          int level= 1;
          for (; i3<expr.getCount(); i3++)
            {
            int token_j = expr.getTokenType(i3);
            if (token_j==16) level++;
            else if (token_j==17) level--;
            if (level < 1) break;
            // Plain and name tokens inside nested brackets are collected too, flattened into one
            // list for evaluateList.
            if (token_j==1 || token_j==2) stack1.pushData(expr.getAt(i3));
            }
          VData val = evaluateList (section, token_i, stack1, row);
          expr.setAt (i, val);
          expr.setSpanAt (i+1, i3-i);
          }
        continue;
        }
      else if (token_i==324) expr.setIntAt(i, row);
      else if (token_i==325)
        {
        i2= i + 5;
        if (i2 < expr.getCount())
          {
          int i1 = i + 1;
          // Expects a name, a separator and a row expression between the brackets. The row
          // expression is evaluated on its own, and a row out of range gives an empty value.
          if ((expr.getTokenType(i1)==16) && (expr.getTokenType(i+3)==18) && (expr.getTokenType(i2)==17))
            {
            String token_i_plus_2 = expr.getAt(i+2).getM_str();
            VData val = new VData();
            int rowIndex = evaluateExpression (section, expr.getAt(i+4).getM_str()).getM_int();
            if ((rowIndex >= 0) && (rowIndex<rowCount))
              val = getValueAt (token_i_plus_2, rowIndex);
            expr.setAt (i, val);
            expr.setSpanAt (i + 1, 5);
            continue;
            }
          }
        continue;
        }
      else if (token_i==320)
        {
        boolean enabled = isEditable (row);
        expr.setBoolAt (i, enabled);
        }
      else if (token_i==321)
        expr.setIntAt (i, getNodeKind (row));
      else if (token_i==326)
        expr.setStringAt (i, getMarker(row));
      else if (token_i==329)
        {
        boolean visible = isVisible (row);
        expr.setBoolAt (i, visible);
        }
      else if (token_i==348)
        {
        i2 = i + 3;
        if (i2 < expr.getCount() )
          {
          int i1 = i + 1;
          if ((expr.getTokenType(i1)==16) && (expr.getTokenType(i2)==17))
            {
            VData val = section.GetExtData (expr.getAt(i+2).getM_str());
            expr.setAt (i, val);
            expr.setSpanAt (i+1, 3);
            continue;
            }
          }
        continue;
        }
      else if (token_i==368 || token_i==80 || token_i==79)
        {
        // These tokens and the two after them are passed over without substitution.
        i += 2;
        continue;
        }
      else if (token_i==2)
        {
        // Names that are not columns are left for evalExpression.
        int column1 = indexOfColumn(expr.getAt(i).getM_str());
        if (column1>=0)
          {
          VData val = new VData();
          if (row>=0)
            {
            VArray rows = getRowArray(row);
            if (rows!=null)
              if (column1<rows.getCount()) val = rows.getAt(column1);
            }
          else val = values.getAt(column1);
          expr.setAt (i, new VData(val));
          }
        continue;
        }
      else continue;
    expr.setSpanAt(i+1, tokenSpan);
    }
    return expr.evalExpression (section, 0);
  }

  public VData evaluateText (CEditWnd section, String text, int row)
    {
    // Null or empty text evaluates to an empty value without parsing.
    if ( text==null || StringUtil.isEmptyString(text) ) return new VData();
    VArray expr = new VArray();
    expr.pushParsed (section, text);
    return evaluateRow (section, expr, row);
    }

  static long addDateOffset (int type, long date, int offset)
    {
    // Every type except 8 works on the value truncated to int.
    int result = (int)date;
    int part= 1;
    if (type == 1) return HolidayCalendar.addDays (result, offset);
    int parts= 2;
    int base= 100;
    // The value is multiplied by 100 before the month step and divided by 100 after it.
    if (type == 2) return HolidayCalendar.addMonthsClamped (result*100, offset, true)/100;
    if (3<=type && type<=6)
      {
      // move to the next part, wrapping to part 1 of the next unit
      if (type==3 || type==5) parts= 4;
      if (type<5) base= 10;
      // Types 3 to 6 ignore offset and always step one part. They wrap after 4 parts for types 3
      // and 5, or after 2, with the part held in the last digit for types 3 and 4 or the last two
      // for 5 and 6. Type 3 turns 20234 into 20241.
      int unit= result / base;
      int new1= (result % base) + 1;
      if (new1 > parts) unit++;
      else part= new1;
      return unit * base + part;
      }
    else if (type == 7) 
      {
      // Type 7 carries the last two digits into the rest at 60: 1250 plus 15 becomes 1305.
      int i1= (int)date / 100;
      int new1= ((int)date % 100) + offset;
      if (new1 >= 60) 
        {
        while (new1 >= 60) 
          {
          i1++;
          new1 -= 60;
          }
        }
      result= i1*100+new1;
      }
    else if (type == 8) 
      {
      int i1= (int)(date / 10000);
      int i2= (int)(date % 10000) / 100;
      int new2= (int)(date % 10000) % 100 + offset;
      if (new2 >= 60) 
        {
        while (new2 >= 60) 
          {
          i2++;
          new2 -= 60;
          }
        }
      // Type 8 also carries hours past 24 into the leading part through addDays: a time part of
      // 2359 plus 2 becomes 0001 and the leading part moves on one day.
      if (i2 >= 24)
        {
        while (i2 >= 24)
          {
          i1= HolidayCalendar.addDays (i1, 1);
          i2 -= 24;
          }
        }
      return (long)i1*10000+i2*100+new2;
      }
    else result += offset;
    return result;
    }

  public boolean applyOrder (ControlBase grid, CStringArray columns0, boolean dbSort, boolean countCats, String MinorBy)
    {
    CWordArray indexes1 = new CWordArray();
    CWordArray modes = new CWordArray();
    for (int i=0; i<columns0.getCount(); i++)
      {
      int j= indexOfColumn (columns0.getAt(i));
      if (j>=0) 
        {
        indexes1.appendLong(j);
        // carry over the column's previous entry in sortIndexes
        int mode= 0;
        // Columns keep their earlier sort mode and new ones start at 0. Names not found are
        // dropped, so columnIndexes and sortIndexes stay the same length.
        for (int p= 0; p<columnIndexes.getCount(); p++)
          if (columnIndexes.getIntAt(p)==j)
            {
            mode= sortIndexes.getIntAt(p);
            break;
            }
        modes.appendLong(mode);
        }
      }
    columnIndexes.assignFrom(indexes1);
    sortIndexes.assignFrom(modes);
    
    if (columnIndexes.getCount() < 1) 
      {
      if (groups.getCount() > 0)
        {
        records.reset();
        int i=0;
        for (;i<groups.getCount();i++)
          {
          TextStyle record = (TextStyle)groups.getAt(i);
          // With no grouping columns left, group rows are removed from groups and only data rows
          // without flag 0x400 are shown again. groups itself is cleared when columnNames3 is
          // empty.
          if (!record.hasBit1() && record.maxValue >= 32767)
            {
            if ((record.flags & 0x400)==0)
              records.appendElement(record);
            }
          else 
            {
            groups.removeAt(i);
            i--;
            }
          }
        rowCount = records.getCount();
        if (columnNames3.getCount() < 1) groups.reset();
        }
      sortBy(grid, MinorBy);
      return true;
      }
      
    // On the first grouping, groups is filled with a snapshot of the loaded records.
    if (groups.getCount() < 1)
      {
      finishLoad();
      for (int i = 0; i < records.getCount(); i++)
        {
        TextStyle rec = (TextStyle)records.getAt(i);
        groups.appendElement(rec);
        }
      }
    // Group rows from an earlier grouping are dropped from groups first, walking backward so
    // removals do not skip entries.
    for (int i = groups.getLastIndex(); i >= 0; i--)
      {
      TextStyle record = (TextStyle)groups.getAt(i);  
      if (record.hasBit1() || record.maxValue < 32767) groups.removeAt(i);
      }
    records.reset();
    for (int i = 0; i < groups.getCount(); i++)
      {
      TextStyle record = (TextStyle)groups.getAt(i) ;
      int flags= record.flags;
      record.flags= flags & ~0x200;
      if ((flags & 0x400) == 0)
        records.appendElement(record);
      }
    rowCount = records.getCount();
    currentRow = -1;
    if (rowCount < 1) return false;
    sortBy(grid, MinorBy);

    VArray prev= new VArray(); 
    prev.resize(columnIndexes.getCount()); 
    int next, i;
    boolean first= true;
    for (currentRow= 0; currentRow<records.getCount(); currentRow++)
      {
      VArray row= getRowArray(currentRow);
      for (i=0; i<columnIndexes.getCount(); i++)
        {
        int index= columnIndexes.getIntAt(i);
        VData value= row.getAt(index);
        // A change at level i starts new groups at level i and at every deeper level, which the
        // inner loop adds at once before breaking out.
        if ((first || !value.equals(prev.getAt(i)))) 
          {
          for (; i<columnIndexes.getCount(); i++)
            {
            TextStyle rec= new TextStyle();
            rec.primaryList = new VArray();
            rec.primaryList.assignFrom(row); 
            rec.startValue = groups.getCount(); 
            rec.maxValue = i;
            if (!dbSort) rec.flags |= 0x200;
            next = currentRow;
            // The header takes the data row's slot and the data row moves down one, so currentRow
            // follows it; the next deeper header is inserted at that same position, which keeps
            // headers in level order above their row. With grouping columns A and B, rows
            // (x,1),(x,2) become header A, header B, (x,1), header B, (x,2).
            currentRow = rec.startValue = next + 1; 
            insertRecord (next, rec);
            index = columnIndexes.getIntAt(i);
            value = row.getAt(index);
            prev.setAt(i, value);
            }
          first= false;
          break;
          }
        }
      }

    StringUtil.sortWithKeys (groups, sortColumns, recodeIds, sortFlags, RunTable.sortMode);

    if (countCats)
      {
      // count the data rows below each group row
      int index = indexOfColumn("_CATCNT_");
      if (index<0)
        {
        // The new column's index is taken before adding it, so it is the current columnCount.
        index = columnCount;
        addColumnWithFlags ("_CATCNT_", 4);
        }
      for (currentRow=0; currentRow<records.getCount(); currentRow++)
        {
        TextStyle rec = (TextStyle)records.getAt(currentRow);
        if (rec.hasBit1() || rec.maxValue >= 32767) continue; 
        int key = rec.maxValue;
        next = currentRow+1;
        int count= 0;
        for (; next<records.getCount(); next++)
          {
          TextStyle child = (TextStyle)records.getAt(next);
          // Counting stops at the next row of the same or an outer level. An outer header over two
          // inner headers holding 2 and 1 data rows gets 3, and the inner ones get 2 and 1.
          if (child.maxValue<=key) break;
          if (!child.hasBit1() && child.maxValue>=32767) count++;
          }
        rec.primaryList.setIntAt(index, count);
        }
      }

    if (!dbSort)
      {
      for (i = records.getLastIndex(); i>=0; i--)
        {
        TextStyle rec= (TextStyle)records.getAt(i);
        // Data rows carry a maxValue of 32767 or more and inner headers a level above 0, so only
        // the outermost group rows, with maxValue 0, are left.
        if (rec.maxValue > 0) records.removeAt(i);
        }
      rowCount= records.getCount();
      }
    currentRow= 0;
    return true;
    }

  public boolean selectMatching (CEditWnd wnd, CWordArray columns0, VArray data)
    {
    if (groups.getCount() < 1) return false;
    if (columns0.getCount() < 1) return false;
    for (int i = 0; i < groups.getCount(); i++)
      {
      TextStyle rec = (TextStyle)groups.getAt(i) ;
      rec.index = 0;
      }
    for (int i = 1; i < groups.getCount(); i++)
      {
      TextStyle rec= (TextStyle)groups.getAt(i - 1); 
      TextStyle record = (TextStyle)groups.getAt(i);
      int k = 0;
      for (; k < columns0.getCount(); k++) 
        {
        int j= columns0.getIntAt(k);
        VData v1 = rec.primaryList.getAt(j);
        VData v2 = record.primaryList.getAt(j);
        if (! v1.equals(v2))
          break;
        } 
      // index becomes the number of leading grouping columns this entry shares with the one above
      // it. It is scratch and is reset to 0 on every group entry at the end, whatever addRecord
      // stored there.
      if (k > 0) record.index = k;
      }
    CObArray saved= new CObArray();
    saved.assignFrom(records);
    records.assignFrom(groups);
    rowCount= records.getCount();
    boolean result= false;
    CObArray rows2= new CObArray();
    int i, j, level;
    for (int row= rowCount-1; row>=0; row--)
      {
      // records holds groups at this point, so rows already in the saved records are skipped and
      // only the others are tested.
      if (TextHelper.indexOf(saved, getField(row)) >= 0) continue;
      VData testCondition = evaluateRow (wnd, data, row);
      boolean show = testCondition.IsTrue();
      if (show)
        {
        level= getGroupLevel(row);
        rows2.appendElement(getField(row));
        // Climbs to each earlier entry whose shared-prefix count is below the current level,
        // collecting the chain of enclosing group rows.
        for (j=row-1; level>0 && j>=0; j--)
          {
          TextStyle rec = getField(j);
          i = rec.index;
          if (i >= level) continue;
          rows2.appendElement(rec);
          level= i;
          } // for j
        } // if match
      } // for row
    // records must be restored before the loop below, which walks the restored rows by position.
    records.assignFrom(saved);
    rowCount= records.getCount();
    if (rows2.getCount() > 0)
      for (int k = 0; k < rowCount; k++)
        {
        TextStyle rec= getField(k);
        if (TextHelper.indexOf(rows2, rec) < 0) continue;
        i = rec.index;
        if (i >= columns0.getCount()) i = columns0.getLastIndex();
        int n = groupBoundaryCheck (k, columns0, i);
        if (n != 0) continue;
        if (!groupBy(k, columns0, i)) continue;
        result = true;
        }
    for (int k= 0; k<groups.getCount(); k++)
      {
      TextStyle rec= (TextStyle)groups.getAt(k); 
      rec.index = 0;
      }
    return result;
    }
  
}
