package app.query;

import app.common.TextStyle;
import app.format.TextDb;
import app.names.TextUtils2;
import app.session.AppSession;
import app.text2.StringUtil;
import app.text2.TextHelper;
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
import app.format.SqlFormatter;
import app.text.CharClass;
import java.util.Iterator;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;
import app.view2.SelectQuery;
import app.draw.Context2;
import app.grid.ControlBase;
import app.grid.GridView;
import app.common.Timestamp;
import app.geom.Point2;
import app.layout.RectBox;
import app.tabs.Cell;
import app.text.TwipConverter;
import com.calralix.core.util.CUIntArray;
import app.geom.ConfigOptions;
import app.view2.ChartView;
import com.calralix.core.mfc.CByteArray;
import app.tabs.AggregateGroup;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import app.draw.ActionContext;
import sorting.SortKeys;
import app.draw.CanvasDrawer;
import app.geom.Size;
import java.io.File;
import java.util.Map;

/**
 * 记录集运行数据表类
 *
 * 按行保存记录（每行一个 VArray），按列保存字段属性，
 * 提供按条件修改行标志、分组、列运算、合并相邻行等宏命令。
 *
 * The methods that take a spec read options from its tokens and return false when it cannot be
 * applied. They change this table's rows and columns in place.
 *
 * Pivots rows into grouped records, runs multi-table deletes and reads cells by row and column.
 * The grouping code passes this object to AggregateGroup and keeps numbering in its static fields,
 * so calls on two tables must not overlap.
 *
 * The static fields are shared by every instance.
 */
// maintains an internal table that can have rows sorted and grouped
public class RunTable
    implements RunDefs, RunMacro
{

	static int dialect = 0;
    static int rowIndex = -1;
    public static int activeColumn = -1;
    public static int defaultMode = 1;
    public static CObArray fieldDefs = new CObArray();
    public static int pendingIndex = -1;
    public static boolean busy = false;
    public static boolean readyWhileBusy = false;
    public static int currentId = -1;
    public static boolean queueingStatements = false;
    public static CStringArray commitStatements = new CStringArray();
    public static boolean enabled = true;
    static String sqlKeywords[] = {
        "select", "distinct", "group", "union", "join", "case", "decode", "top"
    };

    String recordType = "CRunRec";
    public VArray values = new VArray();
    public VArray rowFlags = new VArray();
    public String databaseName = "";
    protected CStringArray columnAliases = new CStringArray();
    public String orderBy = "";
    public CObArray columns = new CObArray();
    HashMap nameIndex = new HashMap<>();
    public CObArray records = new CObArray();
    public CObArray groups = new CObArray();

    public static CStringArray columnNames = new CStringArray();
    public CWordArray columnIndexes = new CWordArray();
    public CWordArray sortIndexes = new CWordArray();
    public CStringArray addedNames = new CStringArray();
    
    public int columnCount = 0;
    public int rowCount = 0;
    public boolean autoSum = false;
    public boolean dirty = false;
    public boolean rowsLoaded = true;
    public boolean sorted = false;
    public boolean locked = false;
    public int sourceId;
    public boolean filtered;
    public boolean changed3;
    public int currentRow;
    public long lastTime;
    public int defaultFlags;
    public boolean changed;

    public RunTable()
    {
        this(0);
    }

    public RunTable(int id)
    {
        sourceId = validateId(id);
        filtered = false;
        changed3 = false;
        currentRow = -1;
        lastTime = 0L;
        defaultFlags = 0;
        changed = false;
    }
	
	/**
	 * Joins every queued commit statement into one string with "{{{+}}}" between parts. A negative
	 * dbType falls back to currentId, and if that is also negative the result is "". If any
	 * statement makes parseUrlLine return true, or two statements resolve to different agents, it
	 * sets a result text and returns "" for the whole batch.
	 */
	public static String buildCommitSql(int dbType)
    {
        if(dbType < 0)
            dbType = currentId;
        if(dbType < 0)
            return "";
        String dbName = getDbName(dbType);
        String joined = "";
        String firstAgent = "";
        for(int i = 0; i < commitStatements.getCount(); i++)
        {
            StringBuffer sb = new StringBuffer(commitStatements.getAt(i));
            StringBuffer agent = new StringBuffer(dbName);
            // parseUrlLine rewrites both buffers in place. A true result stops the whole commit,
            // not just this statement.
            if(ServerRequest.parseUrlLine(sb, agent))
            {
                AppSession.setResultText("Commit: NoSql not supported");
                return "";
            }
            // The first statement's agent becomes the reference that every later one must match,
            // ignoring case. For this entry only, sb is reset to the raw statement, so it is
            // joined unparsed, while later entries are joined as parseUrlLine left them.
            if(i == 0)
            {
                firstAgent = agent.toString();
                sb = new StringBuffer(commitStatements.getAt(i));
            } else
            if(StringUtil.compareBufferIgnoreCase(agent, firstAgent) != 0)
            {
                AppSession.setResultText("Commit: Not unique agent");
                return "";
            }
            if(StringUtil.isEmptyBuffer(sb))
                continue;
            // The separator goes only between non-empty parts, so "a", "", "b" gives "a{{{+}}}b".
            if(!StringUtil.isEmptyString(joined))
                joined = joined + "{{{+}}}";
            joined = joined + sb;
        }

        return joined;
    }

    /**
     * Ids outside 0..101, and ids with no field definition, map to 9. Temporal ids pass through
     * without a definition. loadProfile runs first so that fieldDefs is filled before the lookup.
     */
    public static int validateId(int id)
    {
        if(id < 0 || id >= 102)
            return 9;
        loadProfile(id);
        if(isTemporalType(id))
            return id;
        if(findField(id) == null)
            return 9;
        return id;
    }

    public static boolean hasField(int id)
    { for(int i = 0; i < fieldDefs.getCount(); i++)
        { FieldDef field = (FieldDef)fieldDefs.get(i);
          if(field != null && (field.type == id))
              return true;
        }
      return false;
    }

    public static void loadProfile(int id)
    { 
    	// activeColumn >= 0 marks the profile as already loaded, and closeAll sets it back to -1
    	// to force a reload. A temporal id never triggers a load.
    	if(activeColumn >= 0 || ((isTemporalType(id))))
              return;
    	
        activeColumn = CProfile.GetInt("Database", "Timeout", 1);
        // Any timeout from 1 to 15 becomes 15, while 0 and values of 16 or more are kept. For
        // example, 5 gives 15 and 30 stays 30.
        if(activeColumn > 0 && activeColumn < 16)
            activeColumn = 15;
        
        enabled = CProfile.GetInt("Database", "ConnectPool", 1) != 0;
        defaultMode = CProfile.GetInt("Database", "CheckObjectDB", 1);
        CStringArray keyArray = new CStringArray();
        CStringArray valueArray = new CStringArray();
        CProfile.GetProfileEntry(CProfile.myFormInfPath, "Database", keyArray, valueArray);
        
        // Data source keys are the decimal ids "0" to "99". Temporal ids are skipped, and so are
        // keys with an empty value.
        for(int sourceId = 0; sourceId < 100; sourceId++)
        { if(isTemporalType(sourceId))
              continue;
          int keyIndex = TextHelper.indexOf(keyArray, String.format("%d", new Object[] { Integer.valueOf(sourceId) }));
          if(keyIndex >= 0 && !StringUtil.isEmptyString(valueArray.getAt(keyIndex)))
              parseDataSource(sourceId, valueArray.getAt(keyIndex));
        }
        
        initFunctionMap();
        // Both lists are cleared before they are refilled, so reloading the profile does not
        // duplicate pairs.
        ServerRequest.extraFieldNames.reset();
        ServerRequest.extraFieldValues.reset();
        
        // "name=value" pairs, comma separated; an entry without '=' is used as name and value
        String s = CProfile.GetString("Database", "HttpParam");
        if(!StringUtil.isEmptyString(s))
        {
            CStringArray sa = new CStringArray();
            TextHelper.split(s, sa, ',');
            for(int j = 0; j < sa.getCount(); j++)
            {
                String entry = sa.getAt(j);
                int eqPos = StringUtil.indexOfChar(entry, '=');
                // An entry that starts with '=' has no name and is dropped.
                if(eqPos == 0)
                    continue;
                
                String value;
                if(eqPos > 0)
                {
                    // Name and value are trimmed only when '=' is present, so " a = b " gives "a"
                    // and "b".
                    value = StringUtil.substringFrom(entry, eqPos + 1).trim();
                    entry = entry.substring(0, eqPos).trim();
                } else
                {
                    value = entry;
                }
                ServerRequest.extraFieldNames.appendElement(entry);
                ServerRequest.extraFieldValues.appendElement(value);
            }
        }
        return;
    }

    public static boolean isTypeEight(int id)
    {
        return getDbType(id) == 8;
    }

    public static boolean isPrimary(int id)
    { 	
    	FieldDef field = findField(id);
        return (field != null) && (field.encoding == 1);
     
    }

    public static boolean isKeyed(int id)
    { FieldDef field = findField(id);
      return ((field != null) && field.encoding != 0);
    }

    public static boolean isTypeTwo(int id)
    {
        return getDbType(id) == 2;
    }

    public static boolean isDatabaseType(int id)
    { 
    	return getDbType(id) == 12;
    }

    public static boolean openDb(int id)
    { FieldDef field = findField(id);
      if(field == null)
          return false;
      if(field.type == 12)
      {
          try
          { boolean flag = field.format == 4;
            // With a timeout of 0 no open is tried, and the method returns false.
            if(activeColumn != 0)
                field.connection = CSQLite3DB.OpenDB(field.target, StringUtil.maxInt(activeColumn, 300), flag);
            if(field.connection != null)
                return true;
          } catch(Exception exception)
          { 
        	  // Open failures are logged and reported as false instead of being thrown.
        	  D.err(exception);
          }
      }
      return false;
    }
    
    public static boolean isOpen(int id)
    { FieldDef field = findField(id);
      return field != null && field.connection != null;
    }

    public static boolean openIfPooled(int id)
    { 
    	if(enabled)
            return false;
    	
        FieldDef field = findField(id);
        if(field == null)
            return false;
        
        if(field.type == 1 || field.type == 12)
            return openDb(id);
        else
            return false;
    }

    public static void touchRecord(int id)
    {
        if(getLockCount() != 0)
            return;
        
        isTemporalType(id);
    }

    public static boolean isAvailable(int id)
    {
    	if(getLockCount() != 0)
            return false;
        else
            return !isTemporalType(id);
    }


    public static boolean closeConnection(int id)
    {
        if(enabled)
            return false;
        
        FieldDef constFld = findField(id);
        if(constFld != null && (constFld.type == 1))
        {
            closeDb(constFld);
            return true;
        }
        if((constFld != null) && (constFld.type == 12))
        {
            closeDb(constFld);
            return true;
        } else
        {
            return false;
        }
    }

    public static void resetRequestErrorMode()
    {
        setRequestErrorMode(0);
    }

    public static void setRequestErrorMode(int mode)
    {
        requestErrorMode = mode;
    }

    public static void reloadAll()
    {
        endSession(true, true);
    }

    /**
     * The connection is closed before its definition is removed. Only the first definition with a
     * matching id is removed.
     */
    static void removeField(int id)
    { 	
        for(int i = 0; i < fieldDefs.getCount(); i++)
        { FieldDef field = (FieldDef)fieldDefs.getAt(i);
          if(field.id == id)
          { closeDb(field);
            fieldDefs.removeAt(i);
            return;
          }
        }
    }

    public static void clearFocus()
    {
        setFocus(-1);
    }

    public static String getDbName(int id)
    {
        if(isTemporalType(id))
            return TextUtils2.emptyString();
        
        FieldDef field = findField(id);
        return (field == null) ? TextUtils2.emptyString() : field.target;
    }

    public static FieldDef findField(int id)
    { for(int i = 0; i < fieldDefs.getCount(); i++)
        { FieldDef field = (FieldDef)fieldDefs.getAt(i);
          if(field != null && field.id == id)
              return field;
        }
      return null;
    }

    public static int getFieldType(int id)
    { loadProfile(id);
      FieldDef field = findField(id);
      return field == null ? 0 : field.mode;
    }

    public static int getDbType(int id)
    {
        if(isTemporalType(id))
            return id;
        FieldDef field = findField(id);
        return field != null ? field.type : 0;
    }

    public static String getLabel(int id)
    { FieldDef field = findField(id);
      return field == null ? TextUtils2.emptyString() : field.label;
    }

    // The id of the data source whose label (getLabel) is name; -1 when none has it.
    public static int findDatabase(String name)
    { for(int i = 0; i < fieldDefs.getCount(); i++)
        { FieldDef field = (FieldDef)fieldDefs.getAt(i);
          if(field != null && StringUtil.compareIgnoreCase(field.label, name) == 0)
              return field.id;
        }
      return -1;
    }

    public static int getSize(int id)
    { FieldDef field = findField(id);
      return field == null ? 0 : field.format;
    }

    /**
     * Fields whose type is not 2 always report 3, whatever verb is stored.
     */
    public static int getPrecision(int id)
    {
        FieldDef constFld = findField(id);
        if(getFieldType(id) != 2)
            return 3;
        else
            return constFld != null ? constFld.verb : 0;
    }

    public int getKey(int index)
    { 
    	TextStyle rec = getField(index);
        return rec == null ? -1 : rec.selectedId;
    }

    public TextStyle getField(int index)
    { 	
        if(index >= 0 && index < records.getCount())
            return (TextStyle)records.getAt(index);
        else
            return null;
    }

    /**
     * A negative index means the current row. Bit 0x80 takes priority over bit 1.
     */
    public int getNodeKind(int index)
    {
        if(index < 0)
            index = currentRow;
        
        if(index >= 0 && index < records.getCount())
        {
            int flags = getFlags(index);
            if((flags & 0x80) != 0)
                return 2;
            if((flags & 1) != 0)
                return 1;
        }
        return 0;
    }

    public String getMarker(int index)
    { int flags;
      if(index < 0)
          index = currentRow;
      // With no records and no filter, defaultFlags is used in place of a row's flags.
      if(!filtered && records.getCount() < 1)
          flags = defaultFlags;
      else
      if(index >= 0 && index < records.getCount())
          flags = getFlags(index);
      else
          flags = 0;
      // Priority is 0x20 "+", then 0x40 "-", then 0x10 "*".
      if((flags & 0x20) != 0)
          return "+";
      if((flags & 0x40) != 0)
          return "-";
      return (flags & 0x10) == 0 ? "" : "*";
    }

    /**
     * For mask 16, rows that also have 0x20 are not counted, which matches getMarker showing "+"
     * over "*". With no records and no filter, the result is 0 or 1 from defaultFlags. Only the
     * first rowCount rows are scanned.
     */
    public int countFlagged(int mask)
    { int count;
      if(!filtered && records.getCount() < 1)
      { count = defaultFlags;
        return ((count & mask) == 0) ? 0 : ((mask == 16) && ((count & 0x20) != 0)) ? 0 : 1;
      }
      count = 0;
      for(int i = 0; i < rowCount; i++)
      { int flags = getFlags(i);
        if((flags & mask) != 0)
            if((mask != 16) || ((flags & 0x20) == 0))
                count++;
      }
      return count;
    }

    public boolean isSimple(int index)
    {
        if(index >= rowCount)
            return false;
        
        return (getFlags(index) & 0x200) == 0;
    }

    public int getExpandState(int index)
    {
        if(index >= 0 && index < records.getCount())
        {
            int nc = indexOfColumn("expand");
            // A true braced value in an "expand" column makes the state -1, whatever bit 8 holds.
            if(nc >= 0 && TextUtils2.isTrue(TextUtils2.extractBraced(getValue(index, nc).getM_str())))
                return -1;
            
            return (getFlags(index) & 8) != 0 ? 1 : 0;
        }
        return -1;
    }

    public int getTopLevel(int index)
    {
        for(int i = 0; i < records.getCount(); i++)
        { TextStyle rec = getField(i);
          if(rec != null && rec.maxValue <= index && (rec.flags & 0x200) != 0)
              return 0;
        }
        return 1;
    }

    /**
     * Compares the current row with the next row. It is always true when there is no filter or the
     * current row is the last one.
     */
    public boolean hasChanged(int index)
    { 	
    	if(!filtered)
            return true;
        if(currentRow >= records.getLastIndex())
            return true;
        else
            return !getValue(index).equals(getNextValue(index));
    }

    /**
     * Row 0 always counts as changed, which is why computeFormula restarts from init on the first
     * row.
     */
    public boolean isDirty(int index)
    {
        if(currentRow < 1)
            return true;
        else
            return !getValue(index).equals(getPriorValue(index));
    }

    // Whether the running macro was aborted (MacroScript's abort flag, its break level).
    public boolean isAborted()
    {
        return MacroScript.getBreakLevel() != 0;
    }

    public boolean hasTypeTwoPrecisionFour(int index)
    {
        boolean flag = getFieldType(index) == 2 && getPrecision(index) == 4;
        return flag;
    }

    public boolean isEditable(int index)
    {
        if(index < 0)
            index = currentRow;
        
        return index >= 0 && index < records.getCount() && (getFlags(index) & 0x81) != 0;
    }

    public boolean isVisible(int index)
    {
        return isFrameVisibleIn(index, -1);
    }

    // Fills a column row by row: "<column> group=<columns>, init=<expr>, add=<expr>, sub=<expr>".
    // The value restarts from init on the first row and wherever a group column changes.
    public boolean computeFormula(CEditWnd editWnd, String s)
    { if(rowCount < 1)
          return false;
      CStringArray sa = new CStringArray();
      MacroScript.tokenize(s, sa, false);
      if(sa.getCount() < 1)
          return false;
      int col = indexOfColumn(sa.getAt(0));
      // An unknown target column is appended with flags 4, and its index is the old columnCount.
      if(col < 0)
      { col = columnCount;
        addColumnWithFlags(sa.getAt(0), 4);
      }
      CWordArray wa = new CWordArray();
      String init = "";
      String add = "";
      String sub = "";
      for(int i = 1; i < sa.getCount() - 1; i++)
      { String str = sa.getAt(i);
        int j;
        // A key counts only if it is followed by "=" and at least one more token. Otherwise it is
        // skipped.
        if(((j = i + 2) >= sa.getCount()) || !sa.getAt(i + 1).equals("="))
            continue;
        if(StringUtil.compareIgnoreCase(str, "group") == 0)
        { for(i = j; i < sa.getCount() && !sa.getAt(i).equals(","); i++)
          { int k = indexOfColumn(sa.getAt(i));
            if(k >= 0 && k != col)
                wa.appendLong(k);
          }
        } else
        { i = j;
          String expr = "";
          // Expression tokens are joined again with single spaces. The outer i++ then steps past
          // the closing ",".
          for(; i < sa.getCount() && !sa.getAt(i).equals(","); i++)
          { if(!StringUtil.isEmptyString(expr))
                expr = expr + " ";
            expr = expr + sa.getAt(i);
          }
          if(!StringUtil.isEmptyString(expr))
              if(StringUtil.compareIgnoreCase(str, "init") == 0)
                  init = expr;
              else
              if(StringUtil.compareIgnoreCase(str, "add") == 0)
                  add = expr;
              else
              if(StringUtil.compareIgnoreCase(str, "sub") == 0)
                  sub = expr;
        }
      }
      currentRow = 0;
      // d carries over between rows, so the column holds a running value. For example, with init
      // 0, add amount, amounts 2, 3, 4 and a group change before the third row, the column gets 2,
      // 5, 4.
      for(double d = 0.0D; currentRow < rowCount; currentRow++)
      { VArray va = getRowArray(currentRow);
        // An aborted row keeps its old cell, and d is not updated for it.
        if(isAborted())
            continue;
        
        if(va.getCount() < columnCount)
            va.ensureSize(columnCount);
        
        boolean flag = currentRow == 0;
        int m;
        // Stops at the first group column whose value differs from the previous row. Any such
        // column restarts the value.
        for(m = 0; m < wa.getCount() && !isDirty(wa.getIntAt(m)); m++);
        if(m < wa.getCount() || flag)
        {
            if(!StringUtil.isEmptyString(init))
                d = evaluateText(editWnd, init, currentRow).getDouble();
            else
                d = 0.0D;
        }
        if(!StringUtil.isEmptyString(add))
            d += evaluateText(editWnd, add, currentRow).getDouble();

        if(!StringUtil.isEmptyString(sub))
            d -= evaluateText(editWnd, sub, currentRow).getDouble();

        va.setDoubleAt(col, d);
      }

      // currentRow is left at 0 once the fill is done.
      currentRow = 0;
      return true;
    }

    /**
     * Removes the column at index from the definitions, from values and rowFlags, and from both
     * lists of every row. columnCount is decremented before rebuildRows, so the reindex loop
     * matches the shortened column list. Row lists that are too short are left unchanged.
     */
    public void removeRecord(int index)
    { 
    	if(getItem(index) == null)
            return;
        
    	columnCount--;
        columns.removeAt(index);
        rebuildRows();
        values.removeAt(index);
        rowFlags.removeAt(index);
        CObArray rows = null;
        
        if(groups.getCount() > 0)
            rows = groups;
        else
            rows = records;
        
        for(int i = 0; i < rows.getCount(); i++)
        { 
        	TextStyle rec = (TextStyle)rows.getAt(i);
            CObArray primary = rec.primaryList;
            if(primary != null && primary.getCount() > index)
                rec.primaryList.removeAt(index);
            
            CObArray secondary = rec.secondaryList;
            if(secondary != null && secondary.getCount() > index)
                rec.secondaryList.removeAt(index);
        }
        return;
    }

    /**
     * Puts the current row's values into the edit window for every non-fixed column. It returns
     * the previous item data by column name, or null if the window is null or any call throws.
     */
    public HashMap backupItemData(CEditWnd editWnd)
    { try
    { if(editWnd == null)
          return null;
      HashMap mp = new HashMap();
      VArray va = getCurrentRow();
      int i;
      for(i = va.getLastIndex(); i >= 0; i--)
      { ObjectName name = getItem(i);
        if(name != null && !name.isFixed())
        { mp.put(name.name, new VData(editWnd.GetItemData(name.name)));
          editWnd.AddItemData(name.name, va.getAt(i));
        }
      }
      return mp;
    } catch(Exception exception)
    { return null;
    }
    }

    /**
     * A row with flag 0x200 always ends a group. Otherwise a group ends where the next row has a
     * higher level. The last row returns false unless it has 0x200.
     */
    public boolean isGroupEnd(int index)
    { 
    	if(index >= 0 && index < rowCount)
    	{
    		TextStyle rec = getField(index);
    		
            if((rec.flags & 0x200) != 0)
                return true;
            
            int nextIndex = index + 1;
            if(nextIndex >= rowCount)
                return false;
            
            TextStyle next = getField(nextIndex);
            return rec.index < next.index ? true : false;
    	}
    	else
    	{
    		return false;
    	}
    }


    public int getSortIndex(int index)
    {
        return findSortIndex(index, false);
    }

    // 1-based place of column among the sort columns (columnIndexes), negative when it sorts
    // descending (sortIndexes) unless ignoreDirection; 0 when the rows are not sorted by it.
    public int findSortIndex(int column, boolean ignoreDirection)
    {
        for(int i = 0; i < columnIndexes.getCount(); i++)
            if(columnIndexes.getIntAt(i) == column)
                return (!ignoreDirection && sortIndexes.getIntAt(i) != 0) ? -(i + 1) : i + 1;
        return 0;
    }

    public boolean isSelectable(int index)
    { if(index < 0)
          index = currentRow;
      if(index >= 0 && index < records.getCount())
      { int flags = getFlags(index);
        if((flags & 0x80) != 0)
            return false;
        return (flags & 0x100) == 0;
      }
      return false;
    }

    public boolean collapseRow(int index)
    { boolean flag = false;
      if(index < 0 || index >= records.getCount())
          return false;
      TextStyle rec = getField(index);
      if(rec == null)
          return false;
      if((getFlags(index) & 8) != 0)
      { int l = rec.index;
        // i is not incremented because removeRow shifts the next row into position i. The loop
        // stops at the first row that is not deeper than this one.
        for(int i = index + 1; i < records.getCount() && getGroupLevel(i) > l; )
        { 
        	removeRow(i);
        	flag = true;
        }
      }
      // Clears bits 8 and 0x200, then resyncs rowCount with the record list.
      rec.flags &= ~0x208;
      rowCount = records.getCount();
      return flag;
    }

    public boolean removeRow(int index)
    { if(index < 0 || index >= rowCount)
          return false;
      TextStyle rec = getField(index);
      if(rec == null)
          return false;
      // The row is also dropped from groups. Only the first entry that compares equal is removed.
      for(int i = 0; i < groups.getCount(); i++)
          if(((TextStyle)groups.getAt(i)).equals(rec))
          { groups.removeAt(i);
            break;
          }

      records.removeAt(index);
      rowCount--;
      return true;
    }

    public void rebuildRows()
    { 
    	clearNameIndex();
    	
        for(int i = 0; i < columnCount; i++)
            indexColumn(getItem(i), i);
    }

    public boolean isFormulaRow(int index)
    {
        return buildGroups(index, 0);
    }

    public VData getValue(int index)
    { 
    	VArray va = getCurrentRow();
        if(index >= 0 && index < va.getCount())
            return va.getAt(index);
        
        TextHelper.showMessage((Context2)null, "Recode count -- index = -1", 5123);
        return VData.Empty();
    }

    public VArray getRowArray(int index)
    { TextStyle rec = getField(index);
      return rec == null ? null : rec.primaryList;
    }

    public int getRowOrder(int index)
    {
        if(index < 0)
            index = currentRow;
        
        if(index >= 0 && index < records.getCount())
        { TextStyle rec = getField(index);
          if(rec != null)
          { int i = rec.maxValue;
            // Values of 32767 or more mean no order, so -1 is returned.
            if(i < 32767)
                return i;
          }
        }
        return -1;
    }

    public ObjectName getItem(int index)
    {
        if(index >= 0 && index < columnCount && index < columns.size())
            return (ObjectName)columns.get(index);
        else
            return null;
    }

    public String getItemName(int index)
    { ObjectName name = getItem(index);
      return name == null ? TextUtils2.emptyString() : name.name;
    }

    public int getFlags(int index)
    { TextStyle rec = getField(index);
      return rec == null ? 0 : rec.flags;
    }

    public int getGroupLevel(int index)
    {
        if(index < 0)
            index = currentRow;
        
        if(!filtered || index < 0 || index >= rowCount)
        { return 0;
        } else
        { TextStyle rec = getField(index);
          return rec == null ? 0 : rec.index;
        }
    }

    /**
     * Returns the largest value in the column, judged by operatorBigger. Rows with bit 1 or bit 6
     * set, or with maxValue below 32767, are not counted. A null record makes the whole
     * result Empty.
     */
    public VData computeTotal(int index)
    { 
    	if(countVisible() < 1 || records.getCount() < 1)
            return VData.Empty();
    	
        if(index < 0 || index >= columnCount)
            return VData.Empty();
        
        if(!sorted)
            finishLoad();
        
        VData largest = new VData();
        boolean flag = true;
        
        for(int i = 0; i < rowCount; i++)
        { TextStyle rec = (TextStyle)records.getAt(i);
          if(rec == null)
              return VData.Empty();
          
          if(rec.isSummaryRow() || rec.hasBit6() || rec.maxValue < 32767)
              continue;
          
          VArray va = rec.primaryList;
          VData value = va.getAt(index);
          if(flag || value.operatorBigger(largest))
              largest = value;
          
          flag = false;
        }

        return largest;
    }

    public VData getNextValue(int index)
    {
        if(!filtered)
            return VData.Empty();
        
        if(index < 0 || index >= columnCount)
            return VData.Empty();
        
        if(currentRow < 0 || currentRow >= records.getLastIndex())
            return VData.Empty();
        else
            return getRowArray(currentRow + 1).getAt(index);
    }

    /**
     * Without a filter this reads from rowFlags instead of the previous row.
     */
    public VData getPriorValue(int index)
    {
        VArray arr;
    	
        if(filtered)
        { if(index < 0 || index >= columnCount)
            return VData.Empty();
          if(currentRow < 1 || currentRow > records.getCount())
            return VData.Empty();
          arr = getRowArray(currentRow - 1);
        } else
        {
            if(index < 0 || index >= rowFlags.getCount())
                return VData.Empty();
            arr = rowFlags;
        }
        return arr.getAt(index);
    }

    public static int getLockCount()
    {
        return RunTable.activeCount;
    }

    public static void closeAllAndReset()
    {
        closeAll();
        TextDb.closeAll();
        RunTable.reset();
    }

    public static void setFocus(int id)
    {
        rowIndex = id;
    }

    public static void resetCurrent()
    {

        currentId = -1;
        queueingStatements = false;
        commitStatements.reset();
        AppSession.setResultCode(0);
    }

    /**
     * dialect works as a reference count, and the last release closes every connection.
     */
    public static void releaseRef()
    {
        dialect = dialect - 1;
        if(dialect < 1)
            closeAll();
    }

    /**
     * Resetting activeColumn to -1 makes the next loadProfile read the profile again.
     */
    public static void closeAll()
    {
        for(int i = 0; i < fieldDefs.getCount(); i++)
            closeDb((FieldDef)fieldDefs.getAt(i));

        fieldDefs.reset();
        activeColumn = -1;
    }

    public static int getRequestErrorMode()
    {
        return RunTable.requestErrorMode;
    }

    public static String getCommitSql()
    {
        return buildCommitSql(-1);
    }
    public static int activeCount;
    public static boolean showEndMessage;
    static CWordArray sortColumns = new CWordArray();
    static CWordArray recodeIds = new CWordArray();
    static CWordArray sortFlags = new CWordArray();
    static int sortMode = 0;
    public static CStringArray columnList = new CStringArray();
    public static CStringArray excludedColumns = new CStringArray();
    public static CStringArray aliasNames = new CStringArray();
    public static CWordArray dataIds = new CWordArray();
    public static CStringArray pendingNames = new CStringArray();
    public static CStringArray sharedNames = new CStringArray();
    static int requestErrorMode = 0;
  public static int sharedValue;
  public static boolean sharedFlag;
  static CWordArray idList = new CWordArray();
  static CWordArray typeList = new CWordArray();
  static int openCount = 0;
  static int activeIndex = -1;
  public static CStringArray nameList = new CStringArray();
  public static CStringArray valueList = new CStringArray();
  public static CStringArray labelList = new CStringArray();
  public static int selectedIndex = -1;
  public static CObArray tableList = new CObArray();
  public static CWordArray commitIds = new CWordArray();
  public static CStringArray commitNames = new CStringArray();
  public static CStringArray commitValues = new CStringArray();
  String className = "CRunRec";
  public String sqlText = "";
  protected CStringArray sqlTokens = new CStringArray();
  public String alias = "";
  public CStringArray fieldNames = new CStringArray();
  public CWordArray fieldTypes = new CWordArray();
  public CStringArray fieldLabels = new CStringArray();
  public boolean readOnly = false;
  public boolean opened;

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
    if (TextHelper.indexOf(this.sqlTokens, "_DUMMY_") < 0)
      return false;
    CStringArray columns = new CStringArray();
    CStringArray labels = new CStringArray();
    parseSelectList(this.sqlTokens, columns, labels, this.sourceId);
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
    return ((this.sourceId == 10));
  }

  public boolean isList() {
    return ((this.sourceId == 11));
  }

  public boolean isDone() {
    return ((this.dirty));
  }

  /**
   * 9, 10 and 11 are the codes parseDbType returns for TEXT, OBJECT and LIST.
   */
  public boolean isCollection() {
    return (this.sourceId == 9 || this.sourceId == 10 || this.sourceId == 11);
  }

  public boolean hasRows() {
    return (this.rowCount > 0);
  }

  public boolean isMatched() {
    return (this.changed);
  }

  /**
   * Rows with isSummaryRow, 0x100 or a maxValue below 32767 are ignored. Among the rest, a single row
   * without 0x81 gives false at once. The result is true only if at least one row counted and all
   * counted rows had 0x81, so an empty table gives false.
   */
  public boolean hasPendingUpdates() {
    boolean result = false;
    for (int i = 0; i < this.records.getCount(); i++) {
      TextStyle obCurrent = this.getField(i);
      if (obCurrent == null)
        continue;
      if (obCurrent.isSummaryRow())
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

  public boolean isText() {
    return ((this.sourceId == 9));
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
   * filtered. Rows still lacking a value array get setCursor, but only while rowsLoaded is false,
   * and rowsLoaded is set before maybeRefresh runs.
   */
  public void finishLoad() {
    if (!this.filtered && this.records.getCount() < 1)
      return;
    this.filtered = true;
    if (this.rowsLoaded)
      return;
    for (int i = 0; i < this.rowCount; i++) {
      if (this.getRowArray(i) == null)
        this.setCursor(i + 1);
    }
    this.rowsLoaded = true;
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
    this.rowsLoaded = true;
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
      if (rec.isSummaryRow()) {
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
    return this.restoreGroups(-1, false);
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
    TextHelper.tokenize(setClause, setTokens);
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
          || !setTokens.getAt(i + 1).equals("="))
          || StringUtil.compareIgnoreCase(name, "RowStatus") == 0
              && (i + 1 >= setTokens.getCount()
              || !setTokens.getAt(i + 1).equals("="))) {
        changeStatus = true;
        continue;
      }
      if (i + 1 >= setTokens.getCount() || !setTokens.getAt(i + 1).equals("="))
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
        assign += setTokens.getAt(i);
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
    TextHelper.tokenize(whereClause, whereTokens);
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
          // Only matching rows that report isSummaryRow have flag 2 cleared. Other rows are left
          // unchanged.
          if (rec != null && rec.isSummaryRow()) {
            rec.flags &= ~2;
          }
        }
      }
      this.currentRow++;
    }
    this.currentRow = 0;
    return true;
  }

  // SetSumFlag, the counterpart of ClearSumFlag (applyWhere): sets flag 2 on the rows matching
  // "where ..."; without a condition on every row.
  public boolean runSetSumFlag(CEditWnd wndEdit, String whereClause) {
    if (this.rowCount < 1)
      return false;
    CStringArray whereTokens = new CStringArray();
    TextHelper.tokenize(whereClause, whereTokens);
    if (whereTokens.getCount() > 0) {
      if (StringUtil.compareIgnoreCase(whereTokens.getAt(0), "where") == 0)
        whereTokens.removeAt(0);
      else
        whereTokens.reset();
    }
    VArray mapVal = new VArray();
    if (whereTokens.getCount() > 0)
      mapVal.parseTokens(wndEdit, whereTokens, 0);
    for (this.currentRow = 0; this.currentRow < this.rowCount; this.currentRow++) {
      TextStyle rec = getField(this.currentRow);
      if (rec != null && (mapVal.getCount() <= 0 || this.evaluateRow(wndEdit, mapVal, this.currentRow).IsTrue()))
        rec.flags |= 2;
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
    TextHelper.split(span_clause, sets, ',');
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
            group.appendLong(idx);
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
              if (flags != 0 && !StringUtil.isEmptyData(value)) {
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

  /**
   * RowToCol, the reverse of expandGroups (ColToRow): in each comma-separated set "a b c" the
   * first column's values of a run of rows go to the set's columns in turn, so rows a=1, a=2, a=3
   * become one row with a=1, b=2, c=3. The run length is the first set's size; set columns that
   * do not exist are added (flags 4, as computeFormula adds its target); the folded rows are
   * removed. A set whose first name is no column is ignored.
   */
  public boolean runRowToCol(CEditWnd wndEdit, String span_clause) {
    CStringArray sets = new CStringArray();
    TextHelper.split(span_clause, sets, ',');
    CObArray groups = new CObArray();
    int count = 0;
    for (int i = 0; i < sets.getCount(); i++) {
      CStringArray tokens = new CStringArray();
      TextHelper.splitBySpace(sets.getAt(i), tokens);
      CWordArray group = new CWordArray();
      for (int j = 0; j < tokens.getCount(); j++) {
        int idx = this.indexOfColumn(tokens.getAt(j));
        if (idx < 0 && j == 0)
          break;
        if (idx < 0) {
          idx = this.columnCount;
          this.addColumnWithFlags(tokens.getAt(j), 4);
        }
        group.appendLong(idx);
      }
      if (group.getCount() > 0) {
        if (count < 1)
          count = group.getCount();
        groups.appendElement(group);
      }
    }
    if (groups.getCount() < 1)
      return false;
    for (int i = 0; i < this.rowCount; i++) {
      VArray values = this.getRowArray(i);
      if (values == null)
        continue;
      values.ensureSize(this.columnCount);
      for (int j = 1; j < count && i + 1 < this.rowCount; j++) {
        VArray next = this.getRowArray(i + 1);
        for (int g = 0; g < groups.getCount() && next != null; g++) {
          CWordArray group = (CWordArray) groups.getAt(g);
          if (group.getCount() > j)
            values.setAt(group.getIntAt(j), next.getData(group.getIntAt(0)));
        }
        this.removeRow(i + 1);
      }
    }
    this.currentRow = 0;
    return true;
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
    return this.sourceId;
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
        TextStyle rec = (TextStyle) recs.getAt(i);
        int j = 0;
        for (Iterator iterator = vector.iterator(); iterator.hasNext(); j++) {
          String colName = (String) iterator.next();
          jsonObj.put(colName, rec.primaryList.getData(j).getM_str());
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
    tokens.assignFrom(this.sqlTokens);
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
    RunTable.queueingStatements = true;
    RunTable.commitStatements.reset();
  }

  public static boolean isReady() {
    // True when not busy, when no index is pending, or when readyWhileBusy is set.
    return ((!RunTable.busy
        || RunTable.pendingIndex < 0
        || RunTable.readyWhileBusy));
  }

  static void clearPendingStatements() {
    commitStatements.reset();
  }

  public static void resetState() {
    clearPendingStatements();
    RunTable.pendingIndex = -1;
    RunTable.busy = false;
    RunTable.readyWhileBusy = false;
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
      } else if (CharClass.isLowerRange(cc)) {
        sql = StringUtil.setCharAt(sql, j, (cc + "").toUpperCase().charAt(0));
      }
    }
    return sql;
  }
  static int currentIndex = -1;

  /**
   * 按行数裁剪记录
   * 默认保留前若干行，bottom/last 保留后若干行；
   * column 时把超出的行依次折成新列；fix 时行数不足则补齐。
   * @param parameter 参数字符串
   * @return 是否执行成功
   */
  public boolean resizeRows(CEditWnd window, String parameter) {
    CStringArray arr = new CStringArray();
    TextHelper.splitBySpace(parameter, arr);

    if (arr.getCount() < 1) {
      return false;
    }

    int targetRows = -1;
    boolean first = false, columnMode = false, fix = false;

    for (int i = 0; i < arr.getCount(); i++) {
      if (StringUtil.compareIgnoreCase(arr.getAt(i), "column") == 0) {
        columnMode = true;
      } else if (StringUtil.compareIgnoreCase(arr.getAt(i), "bottom") == 0
          || StringUtil.compareIgnoreCase(arr.getAt(i), "last") == 0) {
        first = true;
      } else if (StringUtil.compareIgnoreCase(arr.getAt(i), "fix") == 0) {
        fix = true;
      } else {
        // Any non-keyword token is evaluated as the row count, and the last one wins. Without one,
        // targetRows stays -1 and the call fails.
        targetRows = VData.MakeData(window, arr.getAt(i)).getM_int();
      }
    }

    if (targetRows < 0) {
      return false;
    }
    // 行数未超出
    if (this.rowCount <= targetRows && !fix) {
      return true;
    }
    // 把超出的行折成新列
    if (columnMode && targetRows > 0 && this.rowCount > targetRows) {
      int count = 1;
      // Captured before the loop so each new block copies only the original columns, never earlier
      // blocks.
      int c = this.columnCount;
      // Each pass appends one block of c columns and moves up to targetRows of the rows below the
      // kept area into it. With 10 rows of 2 columns and a target of 4, pass one fills columns 2–3
      // of rows 0–3 from rows 4–7. Pass two fills columns 4–5 of rows 0–1 from rows 8–9, leaving 4
      // rows and 6 columns.
      while (targetRows < this.rowCount) {
        // Index where the block about to be appended will start.
        int j = this.columnCount;
        // 追加新列，沿用原列的名称和标志
        for (int i = 0; i < c; i++) {
          ObjectName objectName = getItem(i);
          // 新列：列名1，列名2，...
          addColumnWithFlags(String.format("%s%d", objectName.name, count), objectName.flags);
        }
        // 把第 targetRows 行的值移到前面各行的新列中
        for (int i = 0; i < targetRows && targetRows < this.rowCount; i++) {
          VArray targetRow = getRowArray(i);
          VArray sourceRow = getRowArray(targetRows);
          if (targetRow == null || sourceRow == null) {
            continue;
          }

          for (int k = 0; k < c; k++) {
            targetRow.setAt(k + j, sourceRow.getAt(k));
          }
          // The next source row always sits at index targetRows, because each move removes the row
          // before it.
          removeRow(targetRows);
        }
        count++;
      }
      return true;
    }
    // 删除多余的行，保留前几行或后几行
    int lower = first ? 0 : targetRows;
    // When first is set (by "bottom" or "last"), the front rows are deleted. With 10 rows and a
    // target of 4, that means rows 0–5; otherwise rows 4–9 go.
    int upper = first ? this.rowCount - targetRows : this.rowCount;
    // Deleting from the highest index down keeps the remaining indices valid.
    for (int i = upper - 1; i >= lower; i--) {
      removeRow(i);
    }
    // 是否补全
    if (fix && this.rowCount < targetRows) {
      // Runs the target minus the row count at entry times, padding with countAll() in the bottom
      // form and addRow() otherwise.
      for (int i = this.rowCount; i < targetRows; i++) {
        if (first) {
          countAll();
        } else {
          addRow();
        }
      }
    }

    this.currentRow = 0;
    return true;
  }

  /**
   * setRowFlags - 设置行标志
   *
   * <p>设置或清除匹配行的标志位。支持的标志：
   * <ul>
   * <li>LOCK - 锁定标志（设置 0x80）</li>
   * <li>ENABLE - 启用标志（清除 0x100）</li>
   * <li>DISABLE/No - 禁用标志（设置 0x100）</li>
   * </ul>
   * 支持 where 子句过滤行</p>
   *
   * @param c 编辑窗口对象
   * @param parameter 参数字符串，格式：[LOCK|ENABLE|DISABLE] where 条件
   * @return 是否成功
   */
  public boolean setRowFlags(CEditWnd c, String parameter) {
    CStringArray arr = new CStringArray();
    TextHelper.tokenize(parameter, arr);
    // Starts at 1, so a plain call sets bit 1 and "lock" gives 0x81. Keywords apply in order.
    // "disable" replaces the value with 0x100 and drops earlier bits, so "lock disable" gives
    // 0x100 while "disable lock" gives 0x180. "enable" sets 0, which only clears 0x100.
    int flag = 1;

    while (arr.getCount() > 0) {
      String tag = arr.getAt(0);
      arr.removeAt(0);
      // Tokens after "where" form the condition. Without "where" every token is consumed here and
      // all rows match, and unknown tokens are ignored.
      if (StringUtil.compareIgnoreCase(tag, "where") == 0) {
        break;
      }
      if (StringUtil.compareIgnoreCase(tag, "lock") == 0) {
        flag |= 0x80;
        continue;
      }
      if (StringUtil.compareIgnoreCase(tag, "enable") == 0) {
        flag = 0;
        continue;
      }
      if (StringUtil.compareIgnoreCase(tag, "disable") == 0
          || StringUtil.compareIgnoreCase(tag, "No") == 0) {
        flag = 0x100;
      }
    }

    VArray condition = new VArray();
    condition.parseTokens(c, arr, 0);
    this.currentRow = 0;

    while (this.currentRow < this.rowCount) {
      if (condition.getCount() > 0 && !evaluateRow(c, condition, this.currentRow).IsTrue()) {
        this.currentRow++;
        continue;
      }

      TextStyle re = getField(this.currentRow);
      if (re != null) {
        int val = re.flags;
        if (flag != 0) {
          val |= flag;
        } else {
          val &= ~0x100;
        }
        re.flags = val;
      }
      this.currentRow++;
    }

    this.currentRow = 0;
    return true;
  }

  /**
   * 设置行的选中状态
   * {@code <num|toggle> [descendant][,] [where] <condition>}
   * 只处理 maxValue 不小于 32767 的行；descendant 时连同下级一起处理。
   */
  public boolean toggleRowState(CEditWnd c, String parameter) {
    CStringArray p = new CStringArray();
    TextHelper.tokenize(parameter, p);
    if (p.getCount() < 1) {
      return false;
    }
    if (!this.sorted) {
      finishLoad();
    }
    // toggle 对应模式 2
    int mode = 2;
    // Any first token other than "toggle" is evaluated as an integer mode.
    if (StringUtil.compareIgnoreCase(p.getAt(0), "toggle") != 0) {
      mode = VData.MakeData(c, p.getAt(0)).getM_int();
    }
    p.removeAt(0);
    // 去掉逗号
    if (p.getCount() > 0 && p.getAt(0).equals(",")) {
      p.removeAt(0);
    }
    // 是否连同下级一起处理
    boolean withDescendants = false;
    if (p.getCount() > 0 && StringUtil.compareIgnoreCase(p.getAt(0), "descendant") == 0) {
      withDescendants = true;
      p.removeAt(0);
      if (p.getCount() > 0 && p.getAt(0).equals(",")) {
        p.removeAt(0);
      }
    }

    int itemIndex = -1;
    if (p.getCount() > 0) {
      if (StringUtil.compareIgnoreCase(p.getAt(0), "where") != 0) {
        // 指定行号
        itemIndex = VData.MakeData(c, p, 0).getM_int();
        p.reset();
      } else {
        p.removeAt(0);
      }
    }
    // 越界退出
    if (itemIndex >= this.rowCount) {
      return false;
    }
    // Rows with maxValue under 32767 are rejected here and skipped by the conditional loop below.
    if (itemIndex >= 0) {
      TextStyle item = getField(itemIndex);
      if (item == null) {
        return false;
      }
      if (item.maxValue < 32767) {
        return false;
      }

      if (withDescendants == true) {
        CObArray selected = new CObArray();
        markChildren(item, mode, selected);
        if (mode == 1) {
          clearPendingFlags(selected);
        }
      } else {
        item.setFrameFlag(mode);
      }
      return true;
    }

    // 按条件逐行处理
    VArray condition = new VArray();
    condition.parseTokens(c, p, 0);
    CObArray newRows = new CObArray();
    // The caller's current row is restored afterwards, whereas setRowFlags leaves it at 0.
    int savedRow = this.currentRow;
    this.currentRow = 0;
    while (this.currentRow < this.rowCount) {
      if (p.getCount() > 0 && !evaluateRow(c, condition, this.currentRow).IsTrue()) {
        this.currentRow++;
        continue;
      }

      TextStyle item = getField(this.currentRow);
      if ((item == null) || (item.maxValue < 32767)) {
        this.currentRow++;
        continue;
      }

      if (withDescendants == true) {
        // 无条件时只处理带 0x81 标志的行
        if (p.getCount() >= 1 || (item.flags & 0x81) != 0) {
          markChildren(item, mode, newRows);
        }
      } else {
        item.setFrameFlag(mode);
      }
      this.currentRow++;
    }

    // Rows collected over the whole scan go to clearPendingFlags once, and only in mode 1.
    if ((withDescendants == true) && (mode == 1)) {
      clearPendingFlags(newRows);
    }

    this.currentRow = savedRow;
    return true;
  }

  /**
   * 设置行的更新状态
   * {@code <+|-|*|update|值> [,] [行号 | where 条件]}
   * + 置 32，- 置 64，* 置 16，其它值清除 0x70，update 刷新该行。
   */
  public boolean applyUpdateMode(CEditWnd c, String parameter) {
    CStringArray p = new CStringArray();
    TextHelper.tokenize(parameter, p);
    if (p.getCount() < 1) {
      return false;
    }
    if (p.getAt(0).equals(",")) {
      p.removeAt(0);
      if (p.getCount() < 1) {
        return false;
      }
    }
    if (!this.sorted) {
      finishLoad();
    }
    String op = p.getAt(0);
    if (!op.equals("+") && !op.equals("-") && !op.equals("*")
        && StringUtil.compareIgnoreCase(op, "update") != 0) {
      // Literal operators are kept as written; any other token is evaluated and its string picks
      // the mode.
      op = VData.MakeData(c, op).getM_str();
    }
    p.removeAt(0);
    boolean isUpdate = false;
    int mode = -1;
    if (StringUtil.compareIgnoreCase(op, "update") == 0) {
      isUpdate = true;
    } else if (op.equals("+")) {
      mode = 32;
    } else if (op.equals("-")) {
      mode = 64;
    } else if (op.equals("*")) {
      mode = 16;
    } else if (TextUtils2.isEmptyDate(op)) {
      mode = 0;
    } else {
      return false;
    }
    // 去掉逗号
    if (p.getCount() > 0 && p.getAt(0).equals(",")) {
      p.removeAt(0);
    }
    int itemIndex = -1;
    if (p.getCount() > 0) {
      if (StringUtil.compareIgnoreCase(p.getAt(0), "where") != 0) {
        itemIndex = VData.MakeData(c, p, 0).getM_int();
        p.reset();
      } else {
        p.removeAt(0);
      }
    }
    // 越界退出
    if (itemIndex >= this.rowCount) {
      return false;
    }
    if (itemIndex >= 0) {
      if (isUpdate) {
        updateChangedFlag(itemIndex);
      } else {
        // A single row goes through updateChangedFlag or refreshFrame instead of having its flags
        // edited directly.
        refreshFrame(itemIndex, mode);
      }
      return true;
    }
    // 按条件逐行处理
    VArray condition = new VArray();
    condition.parseTokens(c, p, 0);

    // 没有记录时改默认标志位
    if (!this.filtered && this.records.getCount() < 1) {
      // With no records the condition is still evaluated against row 0, and a false result leaves
      // defaultFlags unchanged.
      if (p.getCount() > 0 && !evaluateRow(c, condition, 0).IsTrue()) {
        return true;
      }
      this.defaultFlags = mode != 0
          ? (this.defaultFlags | mode) : (this.defaultFlags & ~0x70);
      return true;
    }

    int savedRow = this.currentRow;
    this.currentRow = 0;
    while (this.currentRow < this.rowCount) {
      if (p.getCount() > 0 && !evaluateRow(c, condition, this.currentRow).IsTrue()) {
        this.currentRow++;
        continue;
      }

      TextStyle item = getField(this.currentRow);
      if (item == null) {
        this.currentRow++;
        continue;
      }
      if (isUpdate) {
        updateChangedFlag(this.currentRow);
      } else {
        int val = item.flags;
        val = mode != 0 ? (val | mode) : (val & ~0x70);
        item.flags = val;
      }
      this.currentRow++;
    }

    this.currentRow = savedRow;

    return true;
  }

  /**
   * setRowLevel - 设置行对象层级
   * 给匹配的行置标志 2，并按指定列的值（减 1）设置层级
   *
   * @param c 编辑窗口对象
   * @param parameter 参数字符串，格式：[columnName] [which|where 条件]
   */
  public boolean setRowLevel(CEditWnd c, String parameter) {
    if (this.rowCount < 1) {
      return false;
    }

    CStringArray p = new CStringArray();
    CStringArray whereTokens = new CStringArray();
    TextHelper.tokenize(parameter, p);

    int keywordPos = TextHelper.indexOf(p, "which");
    if (keywordPos < 0) {
      keywordPos = TextHelper.indexOf(p, "where");
    }
    int levelColIndex = -1;
    // The split needs the keyword after at least one token; "which" is looked for before "where".
    // At position 0 nothing is split and the keyword is taken as the column name.
    if (keywordPos > 0) {
      whereTokens.assignFrom(p);
      p.truncate(keywordPos);
      whereTokens.deleteRange(0, keywordPos + 1);
    }

    if (p.getCount() > 0) {
      levelColIndex = indexOfColumn(p.getAt(0));
    }

    VArray vA = new VArray();
    if (p.getCount() > 0) {
      // Without a keyword whereTokens stays empty, so every row matches.
      vA.parseTokens(c, whereTokens, 0);
    }

    this.currentRow = 0;

    while (this.currentRow < this.rowCount) {
      VArray rv = getRowArray(this.currentRow);
      if (rv == null) {
        this.currentRow++;
        continue;
      }

      if (vA.getCount() > 0 && !evaluateRow(c, vA, this.currentRow).IsTrue()) {
        this.currentRow++;
        continue;
      }

      TextStyle item = getField(this.currentRow);
      if (item != null) {
        item.flags |= 2;

        // 设置行对象层级
        if (levelColIndex >= 0) {
          int level = item.primaryList.getAt(levelColIndex).getM_int();
          // A column value of 3 gives stepSize 2, and values of 0 or below leave stepSize
          // unchanged.
          if (level > 0) {
            level--;
            item.stepSize = (short) level;
          }
        }
      }
      this.currentRow++;
    }

    this.currentRow = 0;
    return true;
  }

  /**
   * group - 按父子关系分层
   * 参数：层级列 键列 父键列 [根的父键值]
   * 父键列等于根值的行为第一层，其余行逐层挂到父行之后，并在层级列写入层数。
   * @param c 编辑窗口对象
   * @param parameter 参数字符串
   * @return 是否成功
   */
  public boolean groupRows(CEditWnd c, String parameter) {
    if (this.records.getCount() < 2) {
      return true;
    }

    CStringArray s = new CStringArray();
    MacroScript.splitCommands(parameter, s);
    // Arguments: level column, key column, parent-key column, and an optional parent-key value
    // marking root rows.
    if (s.getCount() < 3) {
      return false;
    }
    int nodeIndex = indexOfColumn(s.getAt(0));
    int rootIndex = indexOfColumn(s.getAt(1));
    int leafIndex = indexOfColumn(s.getAt(2));
    if (rootIndex < 0 || leafIndex < 0 || rootIndex == leafIndex) {
      return false;
    }
    // 层级列不存在则新建
    if (nodeIndex < 0) {
      // A missing level column is appended, so its index is the old column count.
      nodeIndex = this.columnCount;
      addColumnWithFlags(s.getAt(0), 4);
    }
    if ((rootIndex == nodeIndex) || (leafIndex == nodeIndex)) {
      return false;
    }

    ObjectName colObjectName = getItem(nodeIndex);
    if (colObjectName != null) {
      colObjectName.flags |= 4;
    }

    // 根的父键值
    VData filter = new VData();
    if (s.getCount() > 3) {
      filter = evaluate(c, s.getAt(3));
      colObjectName = getItem(leafIndex);
      if (colObjectName != null) {
        if (colObjectName.getArrayDepth() != 0) {
          // When the parent-key column's getArrayDepth is non-zero, the root value is converted
          // with ToNumber before the equals comparison.
          filter.ToNumber();
        }
      }
    }

    // 层级列清零
    int currentLevel = 0;
    // Every level starts at 0, which root rows and parentless rows keep.
    for (int index = 0; index < this.rowCount; index++) {
      VArray rv = getRowArray(index);
      rv.setIntAt(nodeIndex, 0);
    }

    CObArray newRows = new CObArray();
    VData value;

    // 取出第一层的行
    for (int index = 0; index < records.getCount(); index++) {
      VArray rv = getRowArray(index);
      if (rv == null) {
        continue;
      }

      if (filter.equals(rv.getAt(leafIndex))) {
        TextStyle item = (TextStyle) records.getAt(index);
        records.removeAt(index);
        newRows.appendElement(item);
        // Step back so the row shifted into the removed slot is examined.
        index = index - 1;
      }
    }

    if (newRows.getCount() < 1) {
      // Returning here leaves the level column created and zeroed.
      return false;
    }

    // 逐层把子行挂到父行之后，直到没有可挂的行
    boolean replace;
    do {
      replace = false;
      // Scanning from the end keeps removeAt from shifting rows not yet visited. Inserting
      // straight after the parent keeps siblings in their original order: for children B then C of
      // A, C is placed first, then B lands between A and C.
      for (int i = records.getLastIndex(); i >= 0; i = i - 1) {
        TextStyle item = (TextStyle) records.getAt(i);
        value = item.primaryList.getAt(leafIndex);
        for (int j = 0; j < newRows.getCount(); j++) {
          TextStyle rec = (TextStyle) newRows.getAt(j);
          if (value.equals(rec.primaryList.getAt(rootIndex))) {
            item.primaryList.setIntAt(nodeIndex, currentLevel + 1);
            newRows.insertAt(j + 1, item);
            records.removeAt(i);
            replace = true;
            break;
          }
        }
      }

      // The loop stops after the first pass that places no row, and each pass raises currentLevel
      // by one.
      currentLevel++;

    } while (replace);

    // 找不到父行的行放在最后
    newRows.appendAll(records);
    records.assignFrom(newRows);
    return true;
  }

  /**
   * 列运算
   * 四则运算、取整除、取余（20~25）、替换（71）、去尾部空白（83）、格式化（169），
   * 对指定列逐行计算，可带 which/where 条件。
   * @param c 编辑窗口对象
   * @param parameter 参数字符串
   * @return 是否成功
   */
  public boolean computeColumns(CEditWnd c, String parameter) {
    if (this.rowCount < 1) {
      return false;
    }
    CStringArray tokens = new CStringArray();
    CStringArray whereTokens = new CStringArray();
    TextHelper.tokenize(parameter, tokens);

    int where = TextHelper.indexOf(tokens, "which");
    if (where < 0) {
      where = TextHelper.indexOf(tokens, "where");
    }

    // As in setRowLevel, the keyword must follow at least one token to start a condition.
    if (where > 0) {
      whereTokens.assignFrom(tokens);
      tokens.truncate(where);
      whereTokens.deleteRange(0, where + 1);
    }
    TextHelper.removeCommas(tokens);
    if (tokens.getCount() < 2) {
      return false;
    }
    // Index where column names start: 2 after an arithmetic operand, 3 after the replace pair, 1
    // for trim and format.
    int tokenIndex = 2;
    String op = "";
    String repl = "";
    // 取运算符
    int operator = MacroScript.commandCode(tokens.getAt(0));
    if (operator == 0) {
      return false;
    }
    if (20 <= operator && operator <= 25) {
      // 表达式
      op = tokens.getAt(1);
      repl = "";
    } else if (operator == 71) {
      // 替换：原串、新串
      if (tokens.getCount() < 3) {
        return false;
      }
      op = tokens.getAt(1);
      repl = tokens.getAt(2);
      tokenIndex = 3;
    } else if (operator == 83
        || operator == 169) {
      tokenIndex = 1;
      repl = "";
    } else {
      return false;
    }
    // 条件
    VArray condition = new VArray();
    condition.parseTokens(c, whereTokens, 0);
    // 取出要修改的列
    CWordArray columns = new CWordArray();

    for (; tokenIndex < tokens.getCount(); tokenIndex++) {
      findRows(c, tokens.getAt(tokenIndex), columns);
    }

    if (columns.getCount() < 1) {
      return false;
    }
    this.currentRow = 0;
    while (this.currentRow < this.rowCount) {
      VArray rv = getRowArray(this.currentRow);
      if (rv == null) {
        this.currentRow++;
        continue;
      }

      if (condition.getCount() > 0 && !evaluateRow(c, condition, this.currentRow).IsTrue()) {
        this.currentRow++;
        continue;
      }
      // 字符串运算
      if (operator == 71 || operator == 83
          || operator == 169) {
        for (int i = 0; i < columns.getCount(); i++) {
          int index = columns.getIntAt(i);
          String oldValue = rv.getString(index);
          String strValue;

          if (operator == 71) {
            // Both replace strings are evaluated per row, so they can depend on that row's values.
            // If they come out equal, the cell is left as is.
            strValue = evaluateText(c, op, this.currentRow).getM_str();
            String temp = evaluateText(c, repl, this.currentRow).getM_str();
            if (!strValue.equals(temp)) {
              strValue = TextUtils2.replaceText(oldValue, strValue, temp);
            } else {
              strValue = oldValue;
            }
          } else if (operator == 83) {
            strValue = StringUtil.trimTrailingWhitespace(oldValue);
          } else if (operator == 169) {
            strValue = TextUtils2.formatNumberGrouped(oldValue);
          } else {
            strValue = oldValue;
          }

          if (!strValue.equals(oldValue)) {
            rv.setStringAt(index, strValue);
          }
        }
      } else { // 四则运算
        VData temp = evaluateText(c, op, this.currentRow);
        double operand = temp.getDouble();
        // 运算值为 0 时只做乘法和赋值
        if ((operand != 0) || (operator == 22) || (operator == 26)) {
          for (int i = 0; i < columns.getCount(); i++) {
            int index = columns.getIntAt(i);
            double cellValue;
            // 设为
            if (operator == 26) {
              rv.setAt(index, temp);
            } else {
              cellValue = rv.getAt(index).getDouble();
              switch (operator) {
                case 20:
                  cellValue = cellValue + operand;
                  break;
                case 21:
                  cellValue = cellValue - operand;
                  break;
                case 22:
                  cellValue = cellValue * operand;
                  break;
                case 23:
                  cellValue = cellValue / operand;
                  break;
                case 24:
                  // Both operands are truncated to int first, so 7.9 and 2.6 give 7 / 2 = 3 and 7
                  // % 2 = 1. An operand such as 0.5 truncates to 0 and yields 0.
                  cellValue = ((long) operand == 0L) ? 0 : ((int) cellValue / (int) operand);
                  break;
                case 25:
                  cellValue = ((long) operand == 0L) ? 0 : ((int) cellValue % (int) operand);
                  break;
                default:
                  break;
              }

              rv.setDoubleAt(index, cellValue);
            }
          }
        }
      }
      this.currentRow++;
    }
    this.currentRow = 0;

    return true;
  }

  /**
   * 合并相邻的同键行
   * row= 指定比较的列，值相同的相邻行合并到第一行后删除
   * @param c 编辑窗口对象
   * @param parameter 参数字符串，格式："key1 key2 ..., row=row1 row2 ..., column=newColumn"
   * @return 是否成功，false=解析失败
   */
  public boolean removeDuplicateRows(CEditWnd c, String parameter) {
    if (this.rowCount < 1) {
      return false;
    }

    CStringArray s = new CStringArray();
    TextHelper.split(parameter, s, ',');
    // 要累计的列
    CStringArray sBy = new CStringArray();
    // 要比较的列
    CStringArray sRow = new CStringArray();
    // The first comma-separated segment lists the columns to accumulate. Later segments are
    // tag=value pairs, and tags other than row and column are ignored.
    TextHelper.splitBySpace(s.getAt(0), sBy);

    if (sBy.getCount() < 1) {
      return false;
    }
    s.removeAt(0);
    int newColumn = -1;
    for (int i = 0; i < s.getCount(); i++) {
      CStringArray pair = new CStringArray();
      TextHelper.split(s.getAt(i), pair, '=');
      String tag = pair.getAt(0);
      String value = pair.getCount() > 1 ? pair.getAt(1) : "";

      if (StringUtil.compareIgnoreCase(tag, "row") == 0) {
        TextHelper.splitBySpace(value, sRow);
      } else if (StringUtil.compareIgnoreCase(tag, "column") == 0) {
        if (StringUtil.isEmptyString(value)) {
          return false;
        }

        newColumn = indexOfColumn(value);

        if (newColumn < 0) {
          return false;
        }
      }
    }

    CWordArray cRow = new CWordArray();
    CWordArray cBy = new CWordArray();
    for (int i = 0; i < sRow.getCount(); i++) {
      int index = indexOfColumn(sRow.getAt(i));
      if (index >= 0) {
        // Unresolved compare names are dropped, while accumulate names keep their slot (as -1) so
        // cBy stays aligned with sBy.
        cRow.appendLong(index);
      }
    }
    for (int i = 0; i < sBy.getCount(); i++) {
      cBy.appendLong(indexOfColumn(sBy.getAt(i)));
    }

    for (int i = 0; i < this.rowCount; i++) {
      VArray base = getRowArray(i);
      if (base == null) {
        continue;
      }

      // The base row is first passed to accumulateTotals as both source and target, then each
      // merged row is added into it.
      accumulateTotals(base, base, newColumn, sBy, cBy);
      VArray rv;
      for (int j = i + 1; j < this.rowCount; j++) {
        rv = getRowArray(j);
        if (rv == null) {
          break;
        }
        // 比较指定的列是否都相同
        boolean sameRow = true;
        // Without row=, or when none of its names resolve, every following row counts as equal, so
        // all rows after row i collapse into it.
        if (sRow.getCount() > 0) {
          for (int k = 0; k < cRow.getCount(); k++) {
            int index = cRow.getIntAt(k);
            if (!base.getAt(index).equals(rv.getAt(index))) {
              sameRow = false;
              break;
            }
          }
        }

        if (sameRow) {
          accumulateTotals(rv, base, newColumn, sBy, cBy);
          removeRow(j);
          // Step back so the row shifted into j is compared next. Only adjacent runs merge, since
          // the first differing row ends the inner scan: with ids 1, 1, 2, 1 under row=id, only
          // the first two merge.
          j--;
        } else {
          break;
        }
      }
    }
    return true;
  }

  /** 为指定列设置标志位 4 并转换各行的值；typeOnly 时只改列标志 */
  public boolean setIgnoreFormat(CEditWnd c, String parameter) {
    CStringArray all = new CStringArray();
    MacroScript.splitCommands(parameter, all);
    boolean typeOnly = false;
    boolean ignoreFormat = false;
    for (int i = 0; i < all.getCount(); i++) {
      if (StringUtil.compareIgnoreCase(all.getAt(i), "ignoreFormat") == 0) {
        all.removeAt(i);
        // Keywords may appear anywhere, so the shifted slot is checked again.
        i = i - 1;
        ignoreFormat = true;
      } else if (StringUtil.compareIgnoreCase(all.getAt(i), "typeOnly") == 0) {
        all.removeAt(i);
        i = i - 1;
        typeOnly = true;
      }
    }
    // 取要修改的列
    CWordArray cIndex = new CWordArray();
    for (int i = 0; i < all.getCount(); i++) {
      findRows(c, all.getAt(i), cIndex);
    }
    // 设置列标志
    for (int i = 0; i < cIndex.getCount(); i++) {
      int col = cIndex.getIntAt(i);
      if (col >= 0) {
        ObjectName colObjectName = getItem(col);
        if (colObjectName != null) {
          colObjectName.flags |= 4;
        }
      }
    }
    // typeOnly stops after the column flags and leaves row values untouched.
    if (typeOnly) {
      return true;
    }

    for (int i = 0; i < rowCount; i++) {
      // 转换各行相应列的值
      VArray rv = getRowArray(i);
      for (int j = 0; j < cIndex.getCount(); j++) {
        // Whether ignoreFormat was given is passed on to each conversion.
        rv.setNumberAt(cIndex.getIntAt(j), ignoreFormat);
      }
    }
    return true;
  }

  /** 清除指定列的标志位 4 并还原各行的值；typeOnly 时只改列标志 */
  public boolean clearIgnoreFormat(CEditWnd c, String parameter) {
    CStringArray all = new CStringArray();
    MacroScript.splitCommands(parameter, all);
    boolean typeOnly = false;
    for (int i = 0; i < all.getCount(); i++) {
      if (StringUtil.compareIgnoreCase(all.getAt(i), "typeOnly") == 0) {
        all.removeAt(i);
        // Keywords may appear anywhere, so the shifted slot is checked again.
        i = i - 1;
        typeOnly = true;
      }
    }
    // 取要修改的列
    CWordArray cIndex = new CWordArray();
    for (int i = 0; i < all.getCount(); i++) {
      findRows(c, all.getAt(i), cIndex);
    }
    // 清除列标志
    for (int i = 0; i < cIndex.getCount(); i++) {
      int col = cIndex.getIntAt(i);
      if (col >= 0) {
        ObjectName colObjectName = getItem(col);
        if (colObjectName != null) {
          colObjectName.flags &= ~4;
        }
      }
    }
    if (typeOnly) {
      return true;
    }

    for (int i = 0; i < rowCount; i++) {
      // 还原各行相应列的值
      VArray rv = getRowArray(i);
      for (int j = 0; j < cIndex.getCount(); j++) {
        rv.normalizeNumber(cIndex.getIntAt(j));
      }
    }
    return true;
  }

  public void addColumn(String columnName) {
    addColumnWithFlags(columnName, 0);
  }

  public void refresh() {
    maybeRefresh(true);
  }

  /**
   * 取列的排序方向
   *
   * @param columnName 列名称
   * @return 1：升序，-1：降序，0：未排序或不在排序列表中
   */
  public int getSortOrder(String columnName) {
    if (this.columnIndexes.getCount() < 1) {
      return 0;
    }
    int col = indexOfColumn(columnName);
    if (col < 0) {
      return 0;
    }

    // columnIndexes and sortIndexes are parallel, and the first matching entry decides.
    for (int i = 0; i < this.columnIndexes.getCount(); i++) {
      if (this.columnIndexes.getIntAt(i) == col) {
        return (this.sortIndexes.getIntAt(i) != 0) ? -1 : 1;
      }
    }

    return 0;
  }

    
    public int getColumnIndex(String name) {
        return countDistinct(name, true, false);
    }
    
    public int countMissing(String columnName) {
        int index = indexOfColumn(columnName);
        if (index >= 0 && index < columnCount) {
            int count = 0;
            for (int i = 0; i < rowCount; i++) {
                TextStyle rec = (TextStyle) records.getAt(i);
                if (rec != null && !rec.isSummaryRow() && !rec.hasBit6() && rec.maxValue >= 32767
                        && !StringUtil.isEmptyString(rec.primaryList.getString(index))) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }
    
    public ObjectName getColumn(String name) {
        return getItem(indexOfColumn(name));
    }
    
    public VData getValue(String name) {
        return getValueAt(name, -1);
    }
    
    public double getNumber(String name) {
        return getColumnSum(name, false);
    }
    
    public VData getTotal(String name) {
        return computeTotal(indexOfColumn(name));
    }
    
    public VData getValueOrDefault(String name) {
        return getFormattedValue(name, true);
    }
    
    public VData getFormatted(String name) {
        return getFormattedValue(name, true);
    }
    
    public boolean load(String xmlData) {
        boolean isXml = true;
        int len = 0;
        this.filtered = true;
        this.changed3 = false;
        this.sourceId = 9;
        resetAll();
        this.currentRow = 0;
        this.columnCount = 0;
        int rowCount = 0;
        // skip leading blanks and control characters
        while (rowCount < xmlData.length() && xmlData.charAt(rowCount) != 0
                && (byte) xmlData.charAt(rowCount) <= 32) {
            rowCount++;
        }
        if (!StringUtil.regionNotEqualsIgnoreCase(xmlData.substring(rowCount), "<xml", 4)
                || !StringUtil.regionNotEqualsIgnoreCase(xmlData.substring(rowCount), "<?xml", 5)) {
            isXml = false;
        }
        CObArray cObArray = new CObArray();
        int loadCells = 0;
        if (!isXml) {
            loadCells = XmlDocument.queryFileWithFlags(null, this.columns, cObArray, false, xmlData);
        } else {
            loadCells = TextDb.loadInto(xmlData, this.columns, cObArray);
        }

        if (loadCells == 0) {
            return false;
        }
        this.columnCount = this.columns.getCount();
        this.rowCount = cObArray.getCount();
        this.values.setCount(this.columnCount);

        this.rowFlags.setCount(this.columnCount);
        rebuildRows();
        if (this.rowCount < 1) {
            return false;
        }
        while (len < this.rowCount) {
            VArray vArray = (VArray) cObArray.getAt(len);
            TextStyle cRunRec = new TextStyle();
            cRunRec.primaryList = vArray;
            int i = len + 1;
            cRunRec.index = i;
            this.records.appendElement(cRunRec);
            len = i;
        }
        cObArray.reset();
        this.dirty = true;
        return true;
    }
    
    public boolean insertRows(CEditWnd wnd, String args) {
        if (this.rowCount < 1) {
            return false;
        }
        int tableId = 0;
        CStringArray argParts = new CStringArray();
        MacroScript.tokenize(args, argParts, false);
        if (argParts.getCount() < 1) {
            return false;
        }
        String argName = argParts.getAt(0);
        if (argParts.getCount() > 1) {
            tableId = StringUtil.compareIgnoreCase(argParts.getAt(1), "TEXT") == 0 ? 9 : StringUtil.parseIntValue(argParts.getAt(1));
        }
        if (isBooleanType(tableId)) {
            return addColumnWithType(argName);
        }
        if (isTemporalType(tableId)) {
            return false;
        }
        TableCache tableDef = TableCache.findEntry(argName, tableId, true);
        if (tableDef == null) {
            return false;
        }
        CStringArray fixedFields = new CStringArray();
        CStringArray fixedValues = new CStringArray();
        this.currentRow = 0;
        while (true) {
            int row = this.currentRow;
            if (row >= this.rowCount) {
                return true;
            }
            VArray rowArray = getRowArray(row);
            String fieldList = "";
            String valueList = "";
            for (int i = 0; i < fixedFields.getCount(); i++) {
                if (i > 0) {
                    fieldList = fieldList + ", ";
                    valueList = valueList + ", ";
                }

                fieldList = fieldList + fixedFields.getAt(i);
                valueList = valueList + fixedValues.getAt(i);
            }
            CObArray columnList = tableDef.getColumns();
            for (int j = 0; j < columnList.getCount(); j++) {
                CellRef column = (CellRef) columnList.getAt(j);
                VData value = (indexOfColumn(column.title) >= 0) ? rowArray.getAt(indexOfColumn(column.title))
                        : (wnd != null ? wnd.GetItemData(column.title) : VData.Empty());
                String valueText = tableDef.hasAttribute(column.title) ? TextUtils2.formatDouble(value.getDouble())
                        : TextUtils2.quoteString(TextUtils2.escapeQuotes(value.getM_str()));
                if (!StringUtil.isEmptyString(fieldList)) {
                    fieldList = fieldList + ", ";
                }
                if (!StringUtil.isEmptyString(valueList)) {
                    valueList = valueList + ", ";
                }

                fieldList = fieldList + column.title;
                valueList = valueList + valueText;
            }
            if (StringUtil.isEmptyString(valueList) || !executeCommand(wnd, tableId,
                    String.format("insert into %s (%s) values (%s)", argName, fieldList, valueList),
                    7)) {
                break;
            }
            this.currentRow++;
        }
        return false;
    }

    public boolean runSetGroup(CEditWnd wnd, String args) {
        CStringArray lineParts = new CStringArray();
        TextHelper.split(args, lineParts, ',');
        if (lineParts.getCount() < 1) {
            return false;
        }

        CStringArray headParts = new CStringArray();
        MacroScript.tokenize(lineParts.getAt(0), headParts, false);
        if (headParts.getCount() < 1) {
            return false;
        }
        long minValue = -1;
        long maxValue = -1;
        if (headParts.getCount() > 1) {
            minValue = (long) VData.MakeData(wnd, headParts.getAt(1)).getDouble();
        }
        if (headParts.getCount() > 2) {
            maxValue = (long) VData.MakeData(wnd, headParts.getAt(2)).getDouble();
        }
        int indexOfCol = indexOfColumn(headParts.getAt(0));
        if (indexOfCol < 0) {
            return false;
        }
        CWordArray groupColumns = new CWordArray();
        int n = 0;
        int maxStep = 1;
        for (int i = 1; i < lineParts.getCount(); i++) {
            CStringArray optionParts = new CStringArray();
            MacroScript.tokenize(lineParts.getAt(i), optionParts, false);
            if (optionParts.getCount() >= 1) {
                String optionName = TextUtils2.trimDefault(optionParts.getAt(0));
                if (StringUtil.compareIgnoreCase(optionName, "YMD") == 0) {
                    n = 1;
                } else if (StringUtil.compareIgnoreCase(optionName, "YM") == 0) {
                    n = 2;
                } else if (StringUtil.compareIgnoreCase(optionName, "YQ") == 0) {
                    n = 3;
                } else if (StringUtil.compareIgnoreCase(optionName, "YH") == 0) {
                    n = 4;
                } else if (StringUtil.compareIgnoreCase(optionName, "YQ2") == 0) {
                    n = 5;
                } else if (StringUtil.compareIgnoreCase(optionName, "YH2") == 0) {
                    n = 6;
                } else if (StringUtil.compareIgnoreCase(optionName, "HM") == 0) {
                    n = 7;
                } else if (StringUtil.compareIgnoreCase(optionName, "YMDHM") == 0) {
                    n = 8;
                } else if (StringUtil.compareIgnoreCase(optionName, "fill") == 0) {
                    n = 9;
                } else if (StringUtil.compareIgnoreCase(optionName, "group") == 0) {
                    if (optionParts.getCount() >= 3 && optionParts.getAt(1).equals("=")) {
                        for (int j = 2; j < optionParts.getCount(); j++) {
                            int groupIndex = indexOfColumn(optionParts.getAt(j));
                            if (groupIndex >= 0) {
                                groupColumns.appendLong(groupIndex);
                            }
                        }
                    }
                } else if (StringUtil.compareIgnoreCase(optionName, "step") == 0 && optionParts.getCount() >= 3
                        && optionParts.getAt(1).equals("=")) {
                    // drop "step" and "=" and evaluate the rest
                    optionParts.deleteRange(0, 2);
                    maxStep = VData.MakeData(wnd, optionParts, 0).getM_int();
                    if (maxStep < 1) {
                        maxStep = 1;
                    }
                }
            }
        }
        int groupCount = groupColumns.getCount();
        if (n == 9) {
            if (groupCount < 1) {
                return false;
            }
            VArray distinctValues = new VArray();
            for (int row = 0; row < this.rowCount; row++) {
                VData value = getValue(row, indexOfCol);
                if (!StringUtil.isEmptyString(value.getM_str())) {
                    int k = 0;
                    while (k < distinctValues.getCount() && !value.equals(distinctValues.getAt(k))) {
                        k++;
                    }
                    if (k >= distinctValues.getCount()) {
                        distinctValues.pushData(value);
                    }
                }
            }
            VArray missingValues = new VArray();
            missingValues.assign(distinctValues);
            for (int row = 0; row < this.rowCount; row++) {
                VArray rowArray = getRowArray(row);
                if (rowArray != null) {
                    VData rowValue = getValue(row, indexOfCol);
                    for (int k = 0; k < missingValues.getCount(); k++) {
                        if (rowValue.equals(missingValues.getAt(k))) {
                            missingValues.removeAt(k);
                            break;
                        }
                    }
                    int next = row + 1;
                    if (next < this.rowCount) {
                        VArray nextRow = getRowArray(next);
                        int k = 0;
                        while (k < groupColumns.getCount() && nextRow != null) {
                            int col = groupColumns.getIntAt(k);
                            if (col >= rowArray.getCount() || col >= nextRow.getCount()
                                    || !rowArray.getAt(col).equals(nextRow.getAt(col))) {
                                break;
                            }
                            k++;
                        }
                        // the next row still belongs to the same group
                        if (k >= groupColumns.getCount()) {
                            continue;
                        }
                    }

                    if (missingValues.getCount() > 0) {
                        for (int k = 0; k < missingValues.getCount(); k++) {
                            VArray newRow = new VArray();
                            newRow.setCount(this.columnCount);
                            newRow.setData(indexOfCol, missingValues.getAt(k));
                            for (int m = 0; m < groupColumns.getCount(); m++) {
                                int col = groupColumns.getIntAt(m);
                                newRow.setData(col, rowArray.getAt(col));
                            }
                            row++;
                            addRecord(row, newRow, 0, false, false);
                        }
                    }
                    missingValues.assign(distinctValues);
                }
            }
            return true;
        }

        if (groupCount <= 0 || this.rowCount <= 0) {
            fillSeries(0, this.rowCount, indexOfCol, minValue, maxValue, n, maxStep, groupColumns);
            return true;
        }
        int groupStart = -1;
        VArray groupRow = null;
        for (int row = 0; row < this.rowCount; row++) {
            VArray rowArray = getRowArray(row);
            if (rowArray == null) {
                break;
            }
            if (groupStart >= 0 && groupRow != null) {
                int k = 0;
                while (k < groupColumns.getCount()) {
                    int col = groupColumns.getIntAt(k);
                    if (col >= groupRow.getCount() || col >= rowArray.getCount()
                            || !groupRow.getAt(col).equals(rowArray.getAt(col))) {
                        break;
                    }
                    k++;
                }
                if (k >= groupColumns.getCount()) {
                    continue;
                }
                groupStart = row + fillSeriesWith(groupStart, row, indexOfCol, minValue, maxValue, n, maxStep, groupColumns, groupRow);
            } else {
                groupStart = row;
            }
            row = groupStart;
            groupRow = rowArray;
        }
        if (groupStart >= 0) {
            fillSeriesWith(groupStart, this.rowCount, indexOfCol, minValue, maxValue, n, maxStep, groupColumns, groupRow);
        }
        return true;
    }

    public boolean assignValues(CEditWnd wnd, String str) {
        CStringArray split = new CStringArray();
        TextHelper.split(str, split, ',');
        int partCount = split.getCount();
        boolean addItemData = false;
        if (partCount < 1) {
            return false;
        }
        VData vData;
        if (TextUtils2.indexOfChar(split.getAt(0), '=') > 0) {
            for (int i = 0; i < split.getCount(); i++) {
                CStringArray pair = new CStringArray();
                TextHelper.split(split.getAt(i), pair, '=');
                if (pair.getCount() >= 2) {
                    int columnIndex = indexOfColumn(pair.getAt(0));
                    if (columnIndex < 0) {
                        int newIndex = this.columnCount;
                        addColumn(pair.getAt(0));
                        columnIndex = newIndex;
                    }
                    if (columnIndex >= 0 && columnIndex < this.columnCount) {
                        ObjectName item = getItem(columnIndex);
                        if (item != null) {
                            item.value = VData.MakeData(wnd, pair.getAt(1));
                        }
                    }
                }
            }
            return true;
        }
        CStringArray names = new CStringArray();
        CWordArray types = new CWordArray();
        TextHelper.splitBySpace(split.getAt(0), names);
        if (names.getCount() < 1) {
            return false;
        }
        split.removeAt(0);
        for (int i = 0; i < names.getCount(); i++) {
            ObjectName column = getColumn(names.getAt(i));
            int type;
            if (column != null) {
                type = column.flags;
            } else {
                addColumn(names.getAt(i));
                type = 0;
            }
            types.appendLong(type);
        }
        if (StringUtil.compareIgnoreCase(split.getAt(0), "etc") == 0) {
            split.removeAt(0);
            addItemData = true;
        }
        if (!StringUtil.regionNotEqualsIgnoreCase(split.getAt(0), "count", 5)) {
            int count = 0;
            int keyStep = 0;
            vData = new VData();
            for (int i = 0; i < split.getCount(); i++) {
                CStringArray option = new CStringArray();
                TextHelper.split(split.getAt(i), option, '=');
                if (option.getCount() >= 2) {
                    if (StringUtil.compareIgnoreCase(option.getAt(0), "count") == 0) {
                        count = VData.MakeData(wnd, option.getAt(1)).getM_int();
                    } else if (StringUtil.compareIgnoreCase(option.getAt(0), "key") == 0) {
                        CStringArray keyParts = new CStringArray();
                        TextHelper.splitBySpace(option.getAt(1), keyParts);
                        vData = VData.MakeData(wnd, keyParts.getAt(0));
                        if (keyParts.getCount() > 1) {
                            String p = TextUtils2.trimDefault(keyParts.getAt(1));
                            if (StringUtil.compareIgnoreCase(p, "YMD") == 0) {
                                keyStep = 1;
                            } else {
                                if (StringUtil.compareIgnoreCase(p, "YM") == 0) {
                                    keyStep = 2;
                                }
                            }
                        }
                    }
                }
            }
            if (count < 1) {
                count = 1;
            }
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < names.getCount(); j++) {
                    names.setAt(j, MacroScript.normalizeName(names.getAt(j)));
                    int columnIndex = indexOfColumn(names.getAt(j));
                    if (columnIndex < 0) {
                        int newIndex = this.columnCount;
                        addColumnWithFlags(names.getAt(j), types.getIntAt(j));
                        columnIndex = newIndex;
                    }
                    if (columnIndex >= 0 && columnIndex < this.columnCount) {
                        getItem(columnIndex).value = vData;
                    }
                }
                // advance the key: as text, by one day or by one month
                if (keyStep == 0) {
                    vData = new VData(MacroScript.toText(vData));
                } else {
                    int m_int = vData.getM_int();
                    if (keyStep == 1) {
                        m_int = HolidayCalendar.addDays(m_int, 1);
                    } else {
                        if (keyStep == 2) {
                            m_int = HolidayCalendar.addMonthsClamped(m_int * 100, 1, true) / 100;
                        }
                    }
                    vData = new VData(m_int);
                }
            }
        } else {
            if (!isReadQuery(split.getAt(0), true)) {
                return false;
            }
            StringBuffer stringBuffer = new StringBuffer(TextHelper.join(split, ", "));
            if (!StringUtil.regionNotEqualsIgnoreCase(stringBuffer.toString(), "query", 5)) {
                stringBuffer = new StringBuffer(StringUtil.removeRange(stringBuffer.toString(), 0, 5));
                stringBuffer = new StringBuffer(TextUtils2.trimDefault(stringBuffer.toString()));
            }
            SelectQuery query = new SelectQuery(extractDbId(wnd, stringBuffer, this.sourceId));
            if (!query.runBuffer(wnd, stringBuffer, 17)) {
                return false;
            }
            while (!query.isAtEnd()) {
                vData = query.getFirstValue();
                for (int i = 0; i < names.getCount(); i++) {
                    names.setAt(i, MacroScript.normalizeName(names.getAt(i)));
                    int columnIndex = indexOfColumn(names.getAt(i));
                    if (columnIndex < 0) {
                        int newIndex = this.columnCount;
                        addColumnWithFlags(names.getAt(i), types.getIntAt(i));
                        columnIndex = newIndex;
                    }
                    if (columnIndex >= 0 && columnIndex < this.columnCount) {
                        getItem(columnIndex).value = vData;
                    }
                }
                query.advance();
            }
        }
        if (addItemData) {
            for (int i = 0; i < names.getCount(); i++) {
                names.setAt(i, MacroScript.normalizeName(names.getAt(i)));
                int columnIndex = indexOfColumn(names.getAt(i));
                if (columnIndex < 0) {
                    int newIndex = this.columnCount;
                    addColumnWithFlags(names.getAt(i), types.getIntAt(i));
                    columnIndex = newIndex;
                }
                if (columnIndex >= 0 && columnIndex < this.columnCount) {
                    getItem(columnIndex).value = new VData("{{*}}");
                }
            }
        }
        return true;
    }
    
    public boolean updateRows(CEditWnd wnd, String args) {
        CStringArray tokens = new CStringArray();
        CStringArray conditionTokens = new CStringArray();
        TextHelper.tokenize(args, tokens);
        boolean hasSelect = TextHelper.indexOf(tokens, "select") >= 0;
        int whichIndex = TextHelper.indexOf(tokens, "which");
        if (whichIndex < 0 && !hasSelect) {
            whichIndex = TextHelper.indexOf(tokens, "where");
        }
        if (whichIndex > 0) {
            conditionTokens.assignFrom(tokens);
            tokens.truncate(whichIndex);
            conditionTokens.deleteRange(0, whichIndex + 1);
        }
        
        if (tokens.getCount() < 2) {
            return false;
        }
        String targetExpr = "";
        if (!isQuoted(tokens.getAt(0))) {
            targetExpr = tokens.getAt(0);
            tokens.removeAt(0);
            if (tokens.getCount() > 0 && tokens.getAt(0).equals("=")) {
                tokens.removeAt(0);
            }
        }
        if (tokens.getCount() < 1) {
            return false;
        }
        
        VArray conditions = new VArray();
        conditions.parseTokens(wnd, conditionTokens, 0);
        
        boolean hasRange = false;
        for (int i = 0; i < conditions.getCount(); i++) {
            if (conditions.getTokenType(i) == 2) {
                String condStr = conditions.getAt(i).getM_str();
                if (StringUtil.indexOfNullSafe(condStr, "..") >= 0) {
                    hasRange = true;
                    break;
                }
            }
        }
        
        if (isQuoted(tokens.getAt(0))) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(0), "query") == 0) {
                tokens.removeAt(0);
            }
            StringBuffer runQuery = new StringBuffer(SqlFormatter.formatSql(tokens));
            int dbId = extractDbId(wnd, runQuery, this.sourceId);
            for (this.currentRow = 0; this.currentRow < this.rowCount; this.currentRow++) {
                VArray row = getRowArray(this.currentRow);
                if (row != null && (conditions.getCount() <= 0 || evaluateRow(wnd, conditions, this.currentRow).IsTrue())) {
                    for (int i = row.getUpperBound(); i >= 0; i--) {
                        ObjectName item = getItem(i);
                        if (wnd != null) {
                            wnd.AddItemData(item.name, row.getAt(i));
                        }
                    }
                    SelectQuery run = new SelectQuery(dbId);
                    if (run.runBuffer(wnd, runQuery, 16)) {
                        for (int i = 0; i < run.columnCount; i++) {
                            ObjectName item = run.getItem(i);
                            String colName = item.name;
                            if (i == 0 && !StringUtil.isEmptyString(targetExpr)) {
                                colName = targetExpr;
                            }
                            int colIndex = indexOfColumn(colName);
                            if (colIndex < 0) {
                                colIndex = this.columnCount;
                                addColumnWithFlags(colName, item.flags);
                            }
                            row.setData(colIndex, run.getValue(i));
                        }
                    }
                }
            }
        } else {
            VArray exprValues = new VArray();
            exprValues.parseTokens(wnd, tokens, 0);
            QualifiedRange chart = new QualifiedRange(targetExpr);
            CStringArray colRange = new CStringArray();
            CWordArray targetColumns = new CWordArray();
            if (chart.kind == 1) {
                colRange.appendElement(chart.simpleName);
            } else if (chart.kind == 2) {
                int len = chart.simpleName.length();
                for (int k = 0; k < this.columnCount; k++) {
                    ObjectName col = getItem(k);
                    if (!StringUtil.regionNotEqualsIgnoreCase(chart.simpleName, col.name, len)
                            && TextUtils2.isNumericText(StringUtil.substringFrom(col.name, len))) {
                        colRange.appendElement(col.name);
                    }
                }
            } else if (chart.kind == 3) {
                for (int k = chart.digits; k <= chart.rangeStart; k++) {
                    colRange.appendElement(String.format(chart.format, chart.simpleName, k));
                }
            }
            for (int i = 0; i < colRange.getCount(); i++) {
                int columnIndex = indexOfColumn(colRange.getAt(i));
                if (columnIndex < 0) {
                    columnIndex = this.columnCount;
                    addColumn(colRange.getAt(i));
                }
                targetColumns.appendLong(columnIndex);
            }
            if (targetColumns.getCount() < 1) {
                return false;
            }
            if (this.rowCount < 1) {
                return false;
            }
            
            for (this.currentRow = 0; this.currentRow < this.rowCount; this.currentRow++) {
                VArray rowArray = getRowArray(this.currentRow);
                if (rowArray != null) {
                    if (chart.kind == 1) {
                        if (conditions.getCount() <= 0 || evaluateRow(wnd, conditions, this.currentRow).IsTrue()) {
                            rowArray.setData(targetColumns.getIntAt(0), evaluateRow(wnd, exprValues, this.currentRow));
                        }
                    } else if (hasRange || conditions.getCount() <= 0 || evaluateRow(wnd, conditions, this.currentRow).IsTrue()) {
                        VArray rowConditions = new VArray();
                        VArray rowExpr = new VArray();
                        if (hasRange) {
                            rowConditions.assign(conditions);
                        }
                        rowExpr.assign(exprValues);
                        for (int k = 0; k < colRange.getCount(); k++) {
                            if (hasRange) {
                                // replace "name.." with the name carrying this column's suffix
                                for (int m = 0; m < conditions.getCount(); m++) {
                                    if (conditions.getTokenType(m) == 2) {
                                        String condVal = conditions.getAt(m).getM_str();
                                        int dotPos = StringUtil.indexOfNullSafe(condVal, "..");
                                        if (dotPos > 0) {
                                            condVal = condVal.substring(0, dotPos) + StringUtil.substringFrom(colRange.getAt(k), chart.simpleName.length());
                                        }
                                        if (indexOfColumn(condVal) >= 0) {
                                            rowConditions.setStringAt(m, condVal);
                                            rowConditions.setTokenAt(m, 2);
                                        }
                                    }
                                }
                                if (!evaluateRow(wnd, rowConditions, this.currentRow).IsTrue()) {
                                    continue;
                                }
                            }
                            for (int m = 0; m < rowExpr.getCount(); m++) {
                                if (rowExpr.getTokenType(m) == 2) {
                                    String targetColName = exprValues.getAt(m).getM_str();
                                    int dotPos = StringUtil.indexOfNullSafe(targetColName, "..");
                                    String colName;
                                    if (dotPos > 0) {
                                        colName = targetColName.substring(0, dotPos) + StringUtil.substringFrom(colRange.getAt(k), chart.simpleName.length());
                                    } else {
                                        colName = MacroScript.toText(rowExpr.getAt(m));
                                    }
                                    if (indexOfColumn(colName) >= 0) {
                                        rowExpr.setStringAt(m, colName);
                                        rowExpr.setTokenAt(m, 2);
                                    }
                                }
                            }
                            rowArray.setData(targetColumns.getIntAt(k), evaluateRow(wnd, rowExpr, this.currentRow));
                        }
                    }
                }
            }
        }
        
        this.currentRow = 0;
        return true;
    }

    public CStringArray filterHolders = new CStringArray();


    public boolean aggregate(CEditWnd view, String s)
    {
        if (rowCount < 1)
            return false;

        boolean return_val = true;
        CStringArray tokens = new CStringArray();
        CStringArray whereTokens = new CStringArray();
        TextHelper.tokenize(s, tokens);
        {
            int idx = TextHelper.indexOf(tokens, "which");
            if (idx < 0)
                idx = TextHelper.indexOf(tokens, "where");

            // Only a which/where after the first token splits off a row condition. At position 0
            // it stays among the command tokens.
            if (idx > 0) {
                whereTokens.assignFrom(tokens);
                tokens.truncate(idx);
                whereTokens.deleteRange(0, idx + 1);
            }
        }

        VArray condition = new VArray();
        condition.parseTokens(view, whereTokens, 0);

        int i = 0;
        CStringArray keyNames = new CStringArray();
        int target_col = -1;
        int placement = 0;
        int mode = 0;
        while (i < tokens.getCount()) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0) {
                // Skips the keyword and the token after it, then collects column names up to the
                // next comma. The outer i++ then steps over the comma.
                i += 2;
                while (i < tokens.getCount()
                        && !tokens.getAt(i).equals(","))
                    keyNames.appendElement(tokens.getAt(i++));
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "mode") == 0) {
                i += 2;
                while (i < tokens.getCount()
                        && !tokens.getAt(i).equals(","))
                {
                    if (StringUtil.compareIgnoreCase(tokens.getAt(i), "top") == 0) {
                        placement = 1;
                    } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "bottom") == 0) {
                        placement = 2;
                    } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "each") == 0) {
                        placement = 3;
                    } else
                        mode = SqlFormatter.aggregateIndex(tokens.getAt(i)) + 1;

                    i++;
                }
            } else {
                // Any other token starts "target = expression". The target must begin like an
                // identifier, and at least one token must follow "=". Everything after "=" is the
                // expression, so key and mode clauses must come before it.
                if (i + 2 >= tokens.getCount())
                    return false;

                if (!tokens.getAt(i + 1).equals("="))
                    return false;

                //target expression
                String target = tokens.getAt(i);
                if (StringUtil.isEmptyString(target)
                        || !CharClass.isIdentStart(target.charAt(0)))
                    return false;

                target_col = indexOfColumn(target);
                if (target_col < 0) {
                    // The new column is taken to be at index columnCount.
                    target_col = columnCount;
                    addColumn(target);
                }

                tokens.deleteRange(0, i + 2);
                break;
            }

            i++;
        }

        if (target_col < 0 || tokens.getCount() < 1)
            return false;

        // Mode is the aggregate index plus one, or 0 when no aggregate word was given. Zero or
        // anything outside 1..10 becomes 1.
        if (mode < 1 || mode > 10)
            mode = 1;

        // Modes 4 to 6 leave the target column's flags unchanged; every other mode sets bit 4.
        if (mode < 4 || mode > 6) {
            ObjectName def = getItem(target_col);
            def.flags |= 4;
        }

        VArray valueExpr = new VArray();
        valueExpr.parseTokens(view, tokens, 0);

        CWordArray keyColumns = new CWordArray();
        for (i = 0; i < keyNames.getCount(); i++) {
            int colnr = indexOfColumn(keyNames.getAt(i));
            keyColumns.appendLong(colnr);
        }

        int begin_row = -1;
        VData tot = new VData();
        int match_count = 0;
        CWordArray match_list = new CWordArray();

        double sumOfSquares = 0.0;
        currentRow = 0;
        while (currentRow < rowCount) {
            boolean match = true;
            VArray row = getRowArray(currentRow);
            if (condition.getCount() > 0
                    && !evaluateRow(view, condition, currentRow).IsTrue())
                match = false;

            VData sm;
            if (begin_row < 0) {
                begin_row = currentRow;
                match_list.reset();
            }

            //use row
            if (match) {
                if (placement == 3)
                    match_list.appendLong(currentRow);

                sm = evaluateRow(view, valueExpr, currentRow);
                // In modes 7, 8 and 10 a null value is not counted, so it changes neither a count
                // nor the divisor of an average or deviation. Mode 9 counts it.
                if (mode >= 7 && mode != 9 && sm.IsNull())
                    ;//null values ignored
                else
                    match_count++;

                //count modes only use match_count
                if (mode != 2 && mode != 7) {
                    // The first counted value seeds the total; later values are merged according
                    // to the mode.
                    if (match_count == 1) {
                        tot = sm;
                        if (mode == 9
                                || mode == 10)
                            sumOfSquares = sm.getDouble() * sm.getDouble();
                    } else
                        switch (mode) {
                            default:
                                break;
                            case 9:
                            case 10:
                                tot.operatorInc(sm);
                                sumOfSquares += sm.getDouble() * sm.getDouble();
                                break;
                            case 1:
                            case 3:
                            case 8:
                                tot.operatorInc(sm);
                                break;
                            case 4:
                            case 5:
                            case 6:
                                if (mode == 4) {
                                    if (sm.operatorSmaller(tot))
                                        tot = sm;
                                } else if (mode == 5) {
                                    if (sm.operatorBigger(tot))
                                        tot = sm;
                                } else if (!sm.IsNull()
                                        && (tot.IsNull()
                                        || sm.operatorSmaller(tot)))
                                    tot = sm;

                                break;
                        }
                }
            }

            // A group ends at the last row or where the next row's key columns differ. Groups are
            // therefore runs of adjacent rows, and equal keys that are not adjacent form separate
            // groups. Without key columns the whole table is one group.
            VArray nextRow;
            if (currentRow + 1 < rowCount) {
                nextRow = getRowArray(currentRow + 1);
            } else
                nextRow = null;

            //different keys start.
            if (nextRow == null
                    || keyNames.getCount() > 0
                    && compareRows(row, nextRow, keyColumns, keyColumns) != 0) {
                //finish old group
                switch (mode) {
                    case 9:
                    case 10:
                        double symbol = tot.getDouble();
                        sm = new VData(0.0);
                        if (match_count > 1) {
                            double avg;
                            avg = symbol / (double) match_count;
                            sumOfSquares /= (double) match_count;
                            // Population standard deviation from running sums: the square root of
                            // the mean of squares minus the square of the mean. Values 2 and 4
                            // give a sum of 6 and squares of 20, so avg is 3, sumOfSquares is 10 and the
                            // result is sqrt(10 - 9) = 1. A group with one or no counted value
                            // yields 0.
                            sm = new VData(Math.sqrt(sumOfSquares - avg * avg));
                        }

                        tot = sm;
                        break;
                    case 3:
                    case 8:
                        if (match_count > 0)
                            tot = new VData((tot.getDouble()) / (double) match_count);
                        else
                            tot = new VData(0);

                        break;
                    case 2:
                    case 7://count
                        tot = new VData(match_count);
                        break;
                }

                // Placement of the group result: top writes the first row of the group, bottom the
                // last row, each only the rows that matched the condition, and no placement word
                // writes every row of the group.
                if (placement == 1) {//'top' selected
                    if (begin_row >= 0) {
                        VArray group_row = getRowArray(begin_row);
                        if (group_row != null)
                            group_row.setAt(target_col, tot);
                    }
                } else if (placement == 2)//'bottom' selected
                    row.setAt(target_col, tot);
                else if (placement == 3)//each selected
                {
                    for (int crinx = 0; crinx < match_list.getCount(); crinx++) {
                        int cri = match_list.getIntAt(crinx);
                        if (cri >= 0 && cri <= currentRow) {
                            VArray group_row = getRowArray(cri);
                            if (group_row != null)
                                group_row.setAt(target_col, tot);
                        }
                    }
                } else//fill from the first row of the group
                    if (begin_row >= 0 && begin_row <= currentRow)
                        for (int cri = begin_row; cri <= currentRow; cri++) {
                            VArray group_row = getRowArray(cri);
                            if (group_row != null)
                                group_row.setAt(target_col, tot);
                        }

                // Reset so the next row opens a new group and clears match_list.
                begin_row = -1;
                match_count = 0;
                tot = new VData();//empty
            }

            currentRow++;
        }

        currentRow = 0;
        return return_val;
    }

    /**
     * "target [=] expression" stores the expression evaluated with no row (-1). "target [=] Find
     * [where] condition" stores the index of the first row where the condition holds, or stores -1
     * and returns false when none does. A quoted first token runs a database query instead.
     */
    public boolean queryOrFind(CEditWnd view, String s)
    {
        boolean return_val = false;
        if (view == null)
            return return_val;

        CStringArray tokens = new CStringArray();
        TextHelper.tokenize(s, tokens);
        String target = tokens.getAt(0);
        tokens.removeAt(0);
        if (tokens.getCount() > 0
                && tokens.getAt(0).equals("="))
            tokens.removeAt(0);

        if (tokens.getCount() < 1)
            return return_val;

        //select records?
        if (isQuoted(tokens.getAt(0))) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(0), "query") == 0)
                tokens.removeAt(0);

            StringBuffer sql = new StringBuffer(SqlFormatter.formatSql(tokens));
            int database_id = extractDbId(view, sql, sourceId);
            // The target is cleared before the query, so a failed query leaves it empty. The
            // method still returns true.
            view.SetData(target, new VData());
            SelectQuery query = new SelectQuery(database_id);
            if (query.runBuffer(view, sql, 0x10)) {
                for (int i = 0; i < query.columnCount; i++) {
                    // The first result value goes into target; later ones go into variables named
                    // by the result's own objects.
                    if (i > 0) {
                        target = query.getItem(i).name;
                    }
                    view.SetData(target, query.getValue(i));
                }
            }

            return true;
        }

        boolean find = false;
        if (StringUtil.compareIgnoreCase(tokens.getAt(0), "Find") == 0) {
            tokens.removeAt(0);//'find'
            if (tokens.getCount() < 1)
                return false;

            if (StringUtil.compareIgnoreCase(tokens.getAt(0), "where") == 0)
                tokens.removeAt(0);

            if (tokens.getCount() < 1)
                return false;

            find = true;
        }

        VArray toks = new VArray();
        toks.parseTokens(view, tokens, 0);

        if (!find) {
            VData sm = evaluateRow(view, toks, -1);
            view.SetData(target, sm);
            return true;
        }

        //search records
        currentRow = 0;
        while (currentRow < rowCount) {
            VArray row = getRowArray(currentRow);
            if (row == null) {
                currentRow++;
                continue;
            }

            if (evaluateRow(view, toks, currentRow).IsTrue()) {
                view.SetData(target, currentRow);
                currentRow = 0;
                return true;
            }

            currentRow++;
        }

        view.SetData(target, -1);
        currentRow = 0;
        return false;
    }

    /**
     * Band lookup of the form "target = v1 op b1, v2 op b2, ..., vN" with optional "key = column"
     * and "which condition". Each row's key column (target itself when no key is given) is tested
     * against the bounds in order. The first bound it is smaller than picks that band's value. A
     * trailing value without a bound is the fallback. The token between value and bound is never
     * checked. With "grade = 'low' < 10, 'mid' < 20, 'high'", 5 gives low, 15 gives mid and 25
     * gives high.
     */
    public boolean updateMatching(CEditWnd view, String s) {
        CStringArray tokens = new CStringArray();
        CStringArray whereTokens = new CStringArray();
        TextHelper.tokenize(s, tokens);

        int idx = TextHelper.indexOf(tokens, "which");
        if (idx < 0)
            idx = TextHelper.indexOf(tokens, "where");

        if (idx > 0) {
            whereTokens.assignFrom(tokens);
            tokens.truncate(idx);
            whereTokens.deleteRange(0, idx + 1);
        }

        if (tokens.getCount() < 1)
            return false;

        VArray condition = new VArray();
        condition.parseTokens(view, whereTokens, 0);
        VArray bandValues = new VArray();
        VArray bandBounds = new VArray();
        int target_col = indexOfColumn(tokens.getAt(0));
        if (target_col < 0) {
            target_col = columnCount;
            addColumn(tokens.getAt(0));
        }

        // Drops the target name and the token after it.
        tokens.deleteRange(0, 2);
        if (tokens.getCount() < 1)
            return false;

        ObjectName keyDef = getItem(target_col);
        int idx_col = target_col;
        int i;
        for (i = 0; i < tokens.getCount(); i++) {
            if (tokens.getAt(i).equals("," ))
                continue;

            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0) {
                if (i + 2 >= tokens.getCount())
                    return false;

                if (!tokens.getAt(i + 1).equals("="))
                    return false;

                idx_col = indexOfColumn(tokens.getAt(i + 2));
                if (idx_col < 0)
                    return false;

                keyDef = getItem(idx_col);
                // Together with the loop's i++ this skips key, "=", the column and the following
                // comma.
                i += 3;
                continue;
            }

            if (i >= tokens.getCount())
                break;

            bandValues.add(TextUtils2.unquote(tokens.getAt(i)));
            if (i + 2 >= tokens.getCount())
                break;

            String pair = TextUtils2.unquote(tokens.getAt(i + 2));
            // Same stepping for a band: value, operator, bound and the comma.
            i += 3;
            // Bounds are parsed as numbers when the key column is numeric, or the target when no
            // key came first. A key clause therefore only affects the bounds that follow it.
            if (keyDef.getArrayDepth() != 0)
                bandBounds.add(StringUtil.parseLeadingDouble(pair));
            else
                bandBounds.add(pair);
        }

        if (bandValues.getCount() < 1)
            return false;

        currentRow = 0;
        while (currentRow < rowCount) {
            VArray row = getRowArray(currentRow);
            if (row == null) {
                currentRow++;
                continue;
            }

            if (condition.getCount() > 0
                    && !evaluateRow(view, condition, currentRow).IsTrue()
            ) {
                currentRow++;
                continue;
            }

            VData tmpv = row.getAt(idx_col);
            for (i = 0; i < bandBounds.getCount(); i++)
                if (tmpv.operatorSmallerOrEqual(bandBounds.getAt(i))) {
                    tmpv = bandValues.getAt(i);
                    row.setAt(target_col, tmpv);
                    break;
                }

            // Reached only when no bound matched and a fallback value exists. A row that matches
            // nothing with no fallback keeps its old value.
            if (i >= bandBounds.getCount() && i < bandValues.getCount()) {
                tmpv = bandValues.getAt(i);
                row.setAt(target_col, tmpv);
            }

            currentRow++;
        }

        currentRow = 0;
        return true;
    }

    /**
     * Numbers rows into target, with optional key, group, start and step clauses and a which/where
     * condition. A bare target with no clauses goes straight to fillColumn.
     */
    public boolean numberGroups(CEditWnd view, String s)
    {
        if (rowCount < 1)
            return false;

        CStringArray tokens = new CStringArray();
        CStringArray whereTokens = new CStringArray();
        MacroScript.splitCommands(s, tokens);
        {
            int idx = TextHelper.indexOf(tokens, "which");
            if (idx < 0)
                idx = TextHelper.indexOf(tokens, "where");

            if (idx > 0) {
                whereTokens.assignFrom(tokens);
                tokens.truncate(idx);
                whereTokens.deleteRange(0, idx + 1);
            }
        }

        if (tokens.getCount() < 1)
            return false;

        VArray condition = new VArray();
        condition.parseTokens(view, whereTokens, 0);
        int target_col = indexOfColumn(tokens.getAt(0));
        if (target_col < 0) {
            target_col = columnCount;
            addColumnWithFlags(tokens.getAt(0), 4);
        }

        tokens.removeAt(0);
        if (tokens.getCount() < 1)//no key, no group
        {
            fillColumn(view, target_col, condition);
            return true;
        }

        CWordArray keyColumns =new CWordArray();
        CWordArray groupColumns =new CWordArray();
        boolean group = false;
        boolean extra_group = false;
        int start_var = 1;
        int step_var = 1;
        for (int i = 0; i < tokens.getCount(); i++) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0) {
                if (i + 2 < tokens.getCount()) {
                    if (tokens.getAt(++i).equals("=")) {
                        for (i++; i < tokens.getCount()
                                && !tokens.getAt(i).equals(","); i++)
                            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "group") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "start") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "step") == 0) {
                                extra_group = true;
                                break;
                            } else {
                                int colnr = indexOfColumn(tokens.getAt(i));
                                // Unknown column names are dropped from the list.
                                if (colnr >= 0)
                                    keyColumns.appendLong(colnr);
                            }

                        extra_group = true;
                        // Backing up one lets the outer i++ land on the keyword that ended the
                        // list, or step past the comma.
                        i--;
                        continue;
                    }
                }
                // A keyword without "=" and at least one following token ends option parsing.
                break;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "group") == 0) {
                if (i + 2 < tokens.getCount()) {
                    if (tokens.getAt(++i).equals("=")) {
                        for (i++; i < tokens.getCount()
                                && !tokens.getAt(i).equals(","); i++)
                            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "start") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "step") == 0) {
                                group = true;
                                break;
                            } else {
                                int colnr = indexOfColumn(tokens.getAt(i));
                                if (colnr >= 0)
                                    groupColumns.appendLong(colnr);
                            }

                        group = true;
                        i--;
                        continue;
                    }
                }
                break;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "start") == 0) {
                if (i + 2 < tokens.getCount()) {
                    if (tokens.getAt(++i).equals("=")) {
                        String calc = "";
                        for (i++; i < tokens.getCount()
                                && !tokens.getAt(i).equals(","); i++) {
                            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "group") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "step") == 0) {
                                // Backs up so that, after continue, the outer i++ lands on the
                                // keyword.
                                i--;
                                break;
                            }
                            calc += (!StringUtil.isEmptyString(calc) ? " " : "")
                                    + tokens.getAt(i);
                        }

                        // The expression is rebuilt from its tokens joined by single spaces and
                        // evaluated once.
                        start_var = evaluate(view, calc).getM_int();
                        continue;
                    }
                }
                break;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "step") == 0) {
                if (i + 2 < tokens.getCount()) {
                    if (tokens.getAt(++i).equals("=")) {
                        String calc = "";
                        for (i++; i < tokens.getCount()
                                && !tokens.getAt(i).equals(","); i++) {
                            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "group") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "start") == 0) {
                                i--;
                                break;
                            }
                            calc += (!StringUtil.isEmptyString(calc) ? " " : "")
                                    + tokens.getAt(i);
                        }

                        step_var = evaluate(view, calc).getM_int();
                        continue;
                    }
                }
                break;
            }
        }

        // Default start and step with no usable key or group columns leave the work to fillColumn.
        if (start_var == 1 && step_var == 1
                && (!group && !extra_group
                || groupColumns.getCount() < 1
                && keyColumns.getCount() < 1)
        ) {
            fillColumn(view, target_col, condition);
            return true;
        }

        // The first numbered row gets start_var. With neither key nor group each later row adds
        // step_var, so start 10 and step 5 give 10, 15, 20.
        VArray prevRow = null;
        int group_start = start_var;
        // Rows failing the condition are skipped without advancing the number and are not used for
        // comparison. A null row ends the numbering.
        for (int cri = 0; cri < rowCount; cri++) {
            if (condition.getCount() > 0
                    && !evaluateRow(view, condition, cri).IsTrue()
            )
                continue;

            VArray row = getRowArray(cri);
            if (row == null)
                break;

            if (prevRow != null)
            {
                boolean key_changed = false;
                if (extra_group)
                    for (int i = 0; i < keyColumns.getCount(); i++) {
                        int colnr = keyColumns.getIntAt(i);
                        // A key column past either row's length stops the comparison, so that key
                        // counts as unchanged.
                        if (colnr >= prevRow.getCount())
                            break;

                        if (colnr >= row.getCount())
                            break;

                        if (!prevRow.getAt(colnr).equals(row.getAt(colnr))) {
                            key_changed = true;
                            break;
                        }
                    }

                boolean new_group = false;
                if (group)
                    for (int i = 0; i < groupColumns.getCount(); i++) {
                        int colnr = groupColumns.getIntAt(i);
                        if (colnr >= prevRow.getCount())
                            break;

                        if (colnr >= row.getCount())
                            break;

                        if (!prevRow.getAt(colnr).equals(row.getAt(colnr))) {
                            new_group = true;
                            break;
                        }
                    }

                // When key columns are given, a change in the group columns restarts at start_var.
                // Otherwise a change in the key columns advances by step_var, and equal keys share
                // a number. With group=dept, key=team, start 1 and step 1, rows
                // (A,x),(A,x),(A,y),(B,z) get 1,1,2,1. With group only, every row advances and a
                // new group restarts, so (A),(A),(B) get 1,2,1.
                if (extra_group) {
                    if (!new_group) {
                        if (key_changed)
                            group_start += step_var;
                    } else
                        group_start = start_var;
                } else if (!group)//no key and no group: number by order
                    group_start += step_var;
                else {
                    group_start += step_var;
                    if (new_group)
                        group_start = start_var;
                }
            }

            row.setIntAt(target_col, group_start);
            prevRow = row;
        }

        return true;
    }

    public void addColumnWithFlags(String name, int flags)
    {
        ObjectName def = new ObjectName(name);
        // Only bit 4 of flags is kept.
        def.flags = flags & 4;
        appendColumn(def);
    }

    public boolean addColumnDef(String s)
    {
        return setSql(s, null);
    }

    public int indexOfColumn(String s) {
        // Lookup lowercases the name, so nameIndex has to be keyed by lowercase names. A null name
        // throws.
        Integer I= (Integer) nameIndex.get(s.toLowerCase());
        if(I==null) return -1;
        return I.intValue();
    }

    public boolean addColumnWithType(String s)
    {
        return insertRows(s, 0, 9, null);
    }


    //Value of the named column
    public VData getColumnValue(String name)
    {
        // A blank name returns empty silently, while an unknown name shows a message first. The
        // name is trimmed before lookup.
        if(name.trim().isEmpty())return VData.Empty();

        int column = indexOfColumn(name.trim());
        if(column<0){
            TextHelper.showMessage((Context2) null, "Find column " + name + " not found", 5123);
            return VData.Empty();
        }

        return getValue(column);
    }

    String m_recordClassName = "CRunRec";

    // Evaluates column assignments or a query for each matching row and inserts the results;
    // "first" and "last" insert them once at the start or the end of the table.
    public boolean iterate(CEditWnd window, String command)
    {
        // Clears the field before the local values array below shadows it.
        for (int i = 0; i < values.getCount(); i++)
            values.setAt(i, new VData());

        CStringArray tokens = new CStringArray();
        CStringArray filterTokens = new CStringArray();
        TextHelper.tokenize(command, tokens);
        int filterPos = TextHelper.indexOf(tokens, "which");
        // "where" counts as a filter only when there is no "select", so that a query's own where
        // clause stays in the query.
        if (filterPos < 0 && TextHelper.indexOf(tokens, "select") < 0)
            filterPos = TextHelper.indexOf(tokens, "where");
        if (filterPos > 0) {
            filterTokens.assignFrom(tokens);
            tokens.truncate(filterPos);
            filterTokens.deleteRange(0, filterPos + 1);
        }
        VArray filterValues = new VArray();
        filterValues.parseTokens(window, filterTokens, 0);

        // set by a status keyword that is not followed by "="
        int withStatus = 0;
        int position = 0;
        // Leading keywords may each be followed by a comma. When several are given, the last one
        // decides the position: 1 first, 2 last, 3 before, 4 recursive.
        while (tokens.getCount() > 0) {
            String token = tokens.getAt(0);
            if (StringUtil.compareIgnoreCase(token, "first") == 0)
                position = 1;
            else if (StringUtil.compareIgnoreCase(token, "last") == 0)
                position = 2;
            else if (StringUtil.compareIgnoreCase(token, "before") == 0)
                position = 3;
            else if (StringUtil.compareIgnoreCase(token, "recursive") == 0)
                position = 4;
            else if (StringUtil.compareIgnoreCase(token, "status") == 0 && (tokens.getCount() < 2 || !tokens.getAt(1).equals("=")))
                withStatus = 1;
            else if (StringUtil.compareIgnoreCase(token, "RowStatus") == 0 && (tokens.getCount() < 2 || !tokens.getAt(1).equals("=")))
                withStatus = 1;
            else
                break;
            tokens.removeAt(0);
            if (tokens.getCount() <= 0 || !tokens.getAt(0).equals(","))
                continue;
            tokens.removeAt(0);
        }

        // This local array shadows the field and holds expression texts per column. this.values
        // receives the evaluated results.
        VArray values = new VArray();
        values.setSize(columnCount);

        int i;
        // The loop stops one token early so that tokens.getAt(i + 1) is always valid. Only "name =
        // expression" pairs are taken. An unknown name adds a column, and the array is resized to
        // match.
        for (i = 0; i < tokens.getCount() - 1; i++) {
            if (CharClass.isIdentStart(tokens.getAt(i).charAt(0))) {
                // A quoted token ends the assignments; it and the tokens after it form the query.
                if (isQuoted(tokens.getAt(i)))
                    break;
                if (!tokens.getAt(i + 1).equals("="))
                    continue;
                String columnName = tokens.getAt(i);
                int columnIndex = indexOfColumn(columnName);
                if (columnIndex < 0) {
                    columnIndex = columnCount;
                    addColumn(columnName);
                    values.setSize(columnCount);
                }
                i += 2;
                String expression = "";
                int parenthesisDepth = 0;
                // The expression runs to the next comma outside parentheses, with its tokens
                // joined by single spaces. For example, "a = f(x, y), b = 2" yields "f ( x , y )"
                // for a and "2" for b.
                while (i < tokens.getCount()) {
                    if ((tokens.getAt(i).equals("(")))
                        parenthesisDepth++;
                    if ((tokens.getAt(i).equals(")")))
                        parenthesisDepth--;
                    if (parenthesisDepth < 1 && tokens.getAt(i).equals(","))
                        break;
                    if (!StringUtil.isEmptyString(expression))
                        expression += " ";
                    expression += tokens.getAt(i);
                    i++;
                }
                values.setAt(columnIndex, expression);
            }
        }

        StringBuffer queryBuffer = new StringBuffer();
        if (i < tokens.getCount() && isQuoted(tokens.getAt(i))) {
            tokens.deleteRange(0, i);
            if (StringUtil.compareIgnoreCase(tokens.getAt(0), "query") == 0)
                tokens.removeAt(0);
            queryBuffer.append(SqlFormatter.formatSql(tokens));
        }
        int queryId = extractDbId(window, queryBuffer, sourceId);

        // With "first" or "last", the filter is tested once against currentRow. The expressions
        // are evaluated without a row, and the results are inserted once, at index 0 or at
        // rowCount.
        if (position == 1 || position == 2) {
            if (filterValues.getCount() > 0 && !evaluateRow(window, filterValues, currentRow).IsTrue())
                return true;
            for (i = 0; i < values.getCount(); i++)
                if (!values.getAt(i).IsNull())
                    values.setAt(i, evaluate(window, values.getStringAt(i)));
            int insertIndex = (position == 1) ? 0 : rowCount;
            if (StringUtil.isEmptyBuffer(queryBuffer)) {
                addRecord(insertIndex, values, 0, false, withStatus != 0);
                if (currentRow < 0)
                    currentRow = 0;
            } else {
                SelectQuery queryObject = new SelectQuery(queryId);
                queryObject.runBuffer(window, queryBuffer, 17);
                while (!queryObject.isAtEnd()) {
                    for (i = 0; i < queryObject.columnCount; i++) {
                        ObjectName argItem = queryObject.getItem(i);
                        int columnIndex = indexOfColumn(argItem.name);
                        if (columnIndex < 0) {
                            columnIndex = columnCount;
                            appendColumn(argItem);
                            values.setSize(columnCount);
                        }
                        values.setAt(columnIndex, queryObject.getValue(i));
                    }
                    // Each query result row is inserted at the index addRecord returns, so the
                    // rows keep the query's order. Columns the query does not return keep their
                    // previous values.
                    insertIndex = addRecord(insertIndex, values, 0, false, withStatus != 0);
                    queryObject.advance();
                }
                if (currentRow < 0)
                    currentRow = 0;
                dirty = true;
                filtered = true;
            }
            return true;
        }

        int levelColumn;
        int endColumn;
        levelColumn = indexOfColumn("_LEVEL_");
        endColumn = indexOfColumn("_END_");
        // Recursion records its depth in _LEVEL_ and its leaves in _END_. These columns are added
        // if they are missing, and values is resized to match.
        if (position == 4) {
            if (levelColumn < 0) {
                levelColumn = columnCount;
                addColumnWithFlags("_LEVEL_", 4);
            }
            if (endColumn < 0) {
                endColumn = columnCount;
                addColumnWithFlags("_END_", 4);
            }
            values.setSize(columnCount);
        }
        currentRow = 0;
        // New rows go right after the current row, or right before it with "before". The increment
        // at the bottom then skips past the original row, so inserted rows are not visited again.
        // The exception is "recursive", which resets to savedRow so the inserted children are
        // queried in turn.
        while (currentRow < rowCount) {
            VArray row = getRowArray(currentRow);
            if (row == null || (filterValues.getCount() > 0 && !evaluateRow(window, filterValues, currentRow).IsTrue()))
                currentRow++;
            else {
                // Columns without an expression keep whatever this.values held from earlier rows.
                for (i = 0; i < columnCount; i++) {
                    if (!values.getAt(i).IsNull())
                        this.values.setAt(i, evaluateText(window, values.getAt(i).getM_str(), currentRow));
                }
                if (StringUtil.isEmptyBuffer(queryBuffer)) {
                    if (position != 3)
                        currentRow++;
                    addRecord(currentRow, this.values, 0, false, withStatus != 0);
                    if (position == 3)
                        currentRow++;
                } else {
                    populateWindow(window);
                    SelectQuery queryObject = new SelectQuery(queryId);
                    queryObject.runBuffer(window, queryBuffer, 17);
                    // A row whose query yields nothing is a leaf of the recursion. It is marked
                    // with _END_ = 1 and gets no children, which is what ends the descent.
                    if (position == 4 && queryObject.isAtEnd()) {
                        row.setIntAt(endColumn, 1);
                        currentRow++;
                        continue;
                    }
                    int savedRow = currentRow;
                    if (position == 4)
                        this.values.setIntAt(levelColumn, row.getAt(levelColumn).getM_int() + 1);
                    while (!queryObject.isAtEnd()) {
                        for (i = 0; i < queryObject.columnCount; i++) {
                            ObjectName argItem = queryObject.getItem(i);
                            int columnIndex = indexOfColumn(argItem.name);
                            if (columnIndex < 0) {
                                columnIndex = columnCount;
                                appendColumn(argItem);
                                values.setSize(columnCount);
                            }
                            this.values.setAt(columnIndex, queryObject.getValue(i));
                        }
                        if (position != 3)
                            currentRow++;
                        addRecord(currentRow, this.values, 0, false, withStatus != 0);
                        if (position == 3)
                            currentRow++;
                        queryObject.advance();
                    }
                    if (position == 4)
                        currentRow = savedRow;
                }
                currentRow++;
            }
        }
        currentRow = 0;
        return true;
    }

    public VData evaluate(CEditWnd window, String expression)
    {
        // A row index of -1 evaluates the expression without a current row.
        return evaluateText(window, expression, -1);
    }

    public boolean runPlugIn(CEditWnd window, String functionName)
    {
        functionName = TextUtils2.trimDefault(functionName);
        if (!StringUtil.isEmptyString(functionName) && functionName.charAt(0) != '(') {
            functionName = StringUtil.insertString(functionName, 0, "(");
            functionName += ")";
        }
        // For example, "foo" becomes "PlugIn(foo)". A name already starting with '(' is only
        // prefixed. The result of the call is discarded.
        functionName = StringUtil.insertString(functionName, 0, "PlugIn");
        VData.MakeData(window, functionName);
        return true;
    }

    public boolean fillSequence(CEditWnd window, String command)
    {
        if (rowCount < 1)
            return false;

        CStringArray tokens = new CStringArray();
        MacroScript.tokenize(command, tokens, false);
        int columnIndex = -1;
        String columnName = "";
        int startValue = 1;
        int step = 1;
        String prefix = "";
        int sourceIndex = -1;

        for (int i = 0; i < tokens.getCount(); i++) {
            // Each option keyword skips itself and the token after it. Any other token that names
            // a column selects it, and the last such name wins.
            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "min") == 0 && i + 2 < tokens.getCount()) {
                startValue = VData.MakeData(window, tokens.getAt(i + 2)).getM_int();
                i += 2;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "step") == 0 && i + 2 < tokens.getCount()) {
                step = VData.MakeData(window, tokens.getAt(i + 2)).getM_int();
                // A step of 0 is turned into 1, so the sequence always advances.
                if (step == 0)
                    step = 1;
                i += 2;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "base") == 0 && i + 2 < tokens.getCount()) {
                sourceIndex = VData.MakeData(window, tokens.getAt(i + 2)).getM_int();
                i += 2;
            } else {
                int columnNumber = indexOfColumn(tokens.getAt(i));
                if (columnNumber >= 0) {
                    columnName = tokens.getAt(i);
                    columnIndex = columnNumber;
                }
            }
        }
        if (columnIndex < 0)
            return false;

        CObArray sortedRecords = new CObArray();
        sortedRecords.assignFrom(records);

        VData sourceValue = new VData();
        String baseValue = "";
        // The base record is taken out, its cell is set from the window when there is one, and it
        // is reinserted before the first record whose cell is not smaller. Only this copied list
        // is reordered, not records.
        if (sourceIndex >= 0 && sourceIndex < sortedRecords.getCount()) {
            TextStyle sourceRecord = (TextStyle) sortedRecords.getAt(sourceIndex);
            sortedRecords.removeAt(sourceIndex);
            if (window != null) {
                sourceValue = window.GetItemData(columnName);
                sourceRecord.primaryList.setAt(columnIndex, sourceValue);
            }
            baseValue = sourceRecord.primaryList.getAt(columnIndex).getM_str();
            sourceIndex = 0;
            while (sourceIndex < sortedRecords.getCount() &&
                   ((TextStyle) sortedRecords.getAt(sourceIndex)).primaryList.getAt(columnIndex).getM_int() < sourceValue.getM_int())
                sourceIndex++;
            sortedRecords.insertAt(sourceIndex, sourceRecord);
        } else {
            baseValue = "";
        }
        // Without a base value, the first record's cell supplies the pattern.
        if (StringUtil.isEmptyString(baseValue))
            baseValue = ((TextStyle) sortedRecords.getAt(0)).primaryList.getAt(columnIndex).getM_str();
        baseValue = baseValue.trim();

        ObjectName argItem = getItem(columnIndex);
        String template = "%d";
        if (argItem.getArrayDepth() == 0) {
            if (baseValue.length() > 0) {
                int i;
                // The trailing digits give the width and the rest gives the prefix. For example,
                // "INV007" gives prefix "INV" and template "%03d", so numbering from 1 yields
                // INV001, INV002 and so on. A number wider than the template simply grows longer.
                for (i = baseValue.length(); i > 0 && StringUtil.isDigitChar(baseValue.charAt(i - 1)); i--) {
                }
                prefix = StringUtil.left(baseValue, i);
                if (baseValue.length() - i > 0)
                    template = String.format("%%0%dd", baseValue.length() - i);
            }
        }

        for (int i = 0; i < sortedRecords.getCount(); i++) {
            TextStyle record = (TextStyle) sortedRecords.getAt(i);
            if (argItem.getArrayDepth() != 0) {
                // Columns with a non-zero array depth get the plain number.
                record.primaryList.setIntAt(columnIndex, startValue);
            } else {
                String value = record.primaryList.getAt(columnIndex).getM_str();
                // Each record keeps its own first prefix.length() characters, or takes the base
                // prefix when its text is shorter.
                if (value.length() < prefix.length())
                    value = prefix;
                else
                    value = value.substring(0, prefix.length());
                value += String.format(template, startValue);
                record.primaryList.setAt(columnIndex, value);
            }
            startValue += step;
        }
        return true;
    }

    public boolean deleteRows(CEditWnd window, String command)
    {
        CStringArray tokens = new CStringArray();
        MacroScript.tokenize(command, tokens, false);
        if (tokens.getCount() < 1)
            return false;

        for (int i = 0; i < tokens.getCount(); i++) {
            CWordArray rowIndexes = new CWordArray();
            findRows(window, tokens.getAt(i), rowIndexes);
            // Found indexes are removed from the last to the first, and negative indexes are
            // skipped.
            for (int j = rowIndexes.getLastIndex(); j >= 0; j--) {
                int rowIndex = rowIndexes.getIntAt(j);
                if (rowIndex >= 0)
                    removeRecord(rowIndex);
            }
        }
        return true;
    }

    public boolean removeEdgeRows(CEditWnd window, String command)
    {
        CStringArray tokens = new CStringArray();
        MacroScript.tokenize(command, tokens, false);
        int rowCountToRemove = 1;
        int startRow = 4;

        // "first" selects 4 (front) and "last" selects 8 (back). Any other token is the number of
        // rows to remove. By default one row is removed from the front.
        for (int i = 0; i < tokens.getCount(); i++) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "first") == 0)
                startRow = 4;
            else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "last") == 0)
                startRow = 8;
            else
                rowCountToRemove = VData.MakeData(window, tokens.getAt(i)).getM_int();
        }
        if (rowCountToRemove < 1)
            return false;

        // Removal stops early once the table is empty.
        for (int i = 0; i < rowCountToRemove && rowCount >= 1; i++)
            removeRow(startRow == 8 ? rowCount - 1 : 0);
        currentRow = 0;
        return true;
    }

    public boolean removeEmptyRows(CEditWnd window, String command)
    {
        if (rowCount < 1)
            return false;

        CStringArray tokens = new CStringArray();
        MacroScript.tokenize(command, tokens, false);
        if (tokens.getCount() < 1) {
            for (int columnIndex = columnCount - 1; columnIndex >= 0; columnIndex--) {
                int rowIndex;
                for (rowIndex = 0; rowIndex < rowCount; rowIndex++)
                    if (!(StringUtil.isEmptyData(getRowArray(rowIndex).getAt(columnIndex))))
                        break;
                if (rowIndex >= rowCount)
                    removeRecord(columnIndex);
            }
            return true;
        }

        for (int i = 0; i < tokens.getCount(); i++) {
            CWordArray rowIndexes = new CWordArray();
            findRows(window, tokens.getAt(i), rowIndexes);
            for (int j = rowIndexes.getLastIndex(); j >= 0; j--) {
                int columnIndex = rowIndexes.getIntAt(j);
                int rowIndex;
                for (rowIndex = 0; rowIndex < rowCount; rowIndex++)
                    if (!(StringUtil.isEmptyData(getRowArray(rowIndex).getAt(columnIndex))))
                        break;
                if (rowIndex >= rowCount)
                    removeRecord(columnIndex);
            }
        }
        return true;
    }
    public static boolean inTransaction=false;
    static int defaultLevel=0;
    protected CStringArray headers=new CStringArray();
    public CStringArray aliases=new CStringArray();

    public boolean setValues(CEditWnd pEditWnd, String value)
    {
            CStringArray tokens = new CStringArray();
            TextHelper.tokenize(value, tokens);
            int a=0, b;
            String fld;

            if (tokens.getCount() < 1) return false;

            // An "=" anywhere switches to field=value pairs. Each pair renames the column named on
            // the left to the value on the right.
            if (TextHelper.indexOf(tokens, "=") >= 0) {
                    /* field=value ... */
                    for (; a < tokens.getCount(); a++) {
                            if (tokens.getAt(a).equals(",")) continue;
                            b = a + 2;
                            if (b < tokens.getCount() && tokens.getAt(a + 1).equals("=")) {
                                    fld = tokens.getAt(a);
                                    value = tokens.getAt(b);

                                    ObjectName pCol=getColumn(fld);
                                    if (pCol != null)  pCol.name = value;

                                    a = b;
                            }
                    }
                    rebuildRows();
                    return true;
            }

            /* serialField first [last] */
            int last;

            fld = tokens.getAt(0);
            a = 0;
            last = columnCount;
            if (tokens.getCount() > 1)
                    a = VData.MakeData(pEditWnd, tokens.getAt(1)).getM_int();
            if (tokens.getCount() > 2)
                    last = VData.MakeData(pEditWnd, tokens.getAt(2)).getM_int();

            // Names are assigned from column first through last inclusive, stopping at the last
            // column. A negative first assigns nothing. Each column gets the next serial of the
            // previous name.
            for (; a<=last && a >= 0 && a < columnCount; a++) {
                ObjectName pCol = getItem(a);
                    if (pCol != null) pCol.name = fld;
                    fld = MacroScript.nextSerial(fld);
            }
            rebuildRows();
            return true;
    }

    /* 
     * adds serial fields in specified block size from next record.
     */
    public boolean addSeries(CEditWnd pEditWnd, String value)
    {
        CStringArray tokens=new CStringArray();
        TextHelper.split(value, tokens, ',');

        CStringArray keys = new CStringArray();
        CStringArray fields = new CStringArray();

        int series_col=-1;
        int add_subtotals=1;
        int block_size=0;
        int count=1;
        int col_pos=-1;

        for(int a=0;a<tokens.getCount();a++) {

            CStringArray vals=new CStringArray();
            TextHelper.split(tokens.getAt(a),vals,'=');

            String token=vals.getAt(0);

            if (vals.getCount()>1)
                value=vals.getAt(1);
            else
                value="";

            if (StringUtil.compareIgnoreCase(token,"key")==0)
                TextHelper.splitBySpace(value, keys);
            else
            if (StringUtil.compareIgnoreCase(token,"count")==0) {
                count=VData.MakeData(pEditWnd, value).getM_int();
                // Counts below 1 are raised to 1. A row size below 1 means no block mode.
                if (count<1) count=1;

            } else
            if (StringUtil.compareIgnoreCase(token,"row")==0) {
                block_size=VData.MakeData(pEditWnd, value).getM_int();
                if (block_size<1) block_size=0;
            } else
            if (StringUtil.compareIgnoreCase(token,"excludesum")==0) {
                add_subtotals=0;
            } else
            if (StringUtil.compareIgnoreCase(token,"column")==0) {
                if (!StringUtil.isEmptyString(value))
                    col_pos=indexOfColumn(value);
            } else
                fields.appendElement(token);
        }

        if (fields.getCount()<1) return false;

        CWordArray key_fields=new CWordArray();
        CWordArray series_fields=new CWordArray();

        for(int a=0;a<keys.getCount();a++) {
            int b=indexOfColumn(keys.getAt(a));
            if (b>=0) key_fields.appendLong(b);
        }

        for(int a=0;a<fields.getCount();a++) {
            // An unknown field stays as -1 here, and its series values are filled with empty data.
            int b=indexOfColumn(fields.getAt(a));
            series_fields.appendLong(b);
        }

        // A split column is used only without a block size. In that case no numbered columns are
        // added (count=0), because values go into existing columns that carry a keyValue.
        if (block_size<=0) series_col=col_pos;
        if (series_col>=0) count=0;

        if (count<1 && series_col<0) return false;

        /* add the series columns that don't exist yet */

        for(int a=0;a<count;a++) {
            for(int b=0;b<fields.getCount();b++) {
                // Series columns are numbered from 1. For example, field amt with count=3 adds
                // amt1, amt2 and amt3, skipping any that already exist.
                String field=String.format("%s%d",fields.getAt(b),a+1);
                if (indexOfColumn(field) >= 0) continue;
                int col=series_fields.getIntAt(b);

                int grid=0;
                ObjectName pColDef;

                /* a series of a numeric column is numeric too */

                if (col>=0) {
                    pColDef=getItem(col);
                    // A series built from a numeric column is given type 4.
                    if (pColDef!=null && pColDef.getArrayDepth()!=0)
                        grid=4;
                }
                pColDef=new ObjectName(field);
                pColDef.flags=grid;
                columns.appendElement(pColDef);
                indexColumn(pColDef, columnCount++);
            }
        }

        // Resized to the new column count so they line up with the added columns.
        values.truncate(columnCount);
        rowFlags.truncate(columnCount);

        // Without rows only the columns are added.
        if (rowCount<1) return true; /* no records */

        boolean yes_col=false;

        if (block_size>0) {
            for(int a=0;a<rowCount;a++) {
                if (add_subtotals==0 && (getFlags(a)&2)!=0) continue;
                VArray pRec=getRowArray(a);
                if (pRec==null) continue;

                int num_found =0;
                int b=a+1;

                //  find matching block
                for(;b<rowCount;b++) {
                    if (add_subtotals==0 && (getFlags(b)&2)!=0) break;
                    VArray tRec=getRowArray(b);
                    if (tRec==null) break;
                    if (key_fields.getCount()>0) {
                        boolean no_key=false;

                        for(int k=0;k<key_fields.getCount();k++) {
                            int x=key_fields.getIntAt(k);
                            if (!pRec.getAt(x).equals(tRec.getAt(x))) {
                                no_key=true;
                                break;
                            }
                        }
                        if (no_key) break;
                    }
                    num_found++;
                    // Scanning stops after (count+1)*block_size rows. For example, with
                    // block_size=2 and count=1 that is 4 rows: one block plus one block of series
                    // values.
                    if (num_found>=(count+1)*block_size) break; /* got enough */
                }
                // span is the number of rows counted from a that share the key. A run shorter than
                // one block is skipped whole, since the loop's a++ then lands on a+span.
                int span=b-a;
                // check block was long enough
                if (span<block_size) { /* no */
                    a+=span-1;
                    continue;
                }

                // Each pass appends the row just after the block to block rows 0..block_size-1 in
                // turn, removing it each time. For example, with block_size=2 and rows A B C D
                // sharing a key, A gets C's values and B gets D's.
                while(true) {

                    // the row after the block goes into the series columns and is removed
                    for(int c=0;c<block_size;c++) {
                        if (a+block_size>=rowCount) break;

                        VArray sRec=getRowArray(a+c);
                        VArray tRec=getRowArray(a+block_size);

                        for(int d=0;d<fields.getCount();d++) {
                            int col=series_fields.getIntAt(d);
                            sRec.pushData(col>=0 ? tRec.getAt(col):VData.Empty());
                        }
                        removeRow(a+block_size);
                        if (--span<=block_size) break;
                    }
                    if (span>block_size && a+block_size<rowCount) continue;

                    a+=block_size-1;
                    break;
                }
            } // rows

        } else {

            for(int a=0;a<rowCount;a++) {

                if (add_subtotals==0 && (getFlags(a)&2)!=0) continue;

                VArray pRec=getRowArray(a);
                if (pRec==null) continue;

                if (series_col>=0) {
                    if (pRec.getCount()<columnCount) pRec.truncate(columnCount);
                }

                // Without a split column, a row stops absorbing later rows once it reaches
                // columnCount. With a split column, scanning starts at the row itself and goes on
                // until the key or subtotal check stops it.
                for(int b=a+(series_col>=0 ? 0:1);b<rowCount && (add_subtotals!=0 ||  (getFlags(b)&2)==0) && (series_col>=0 || pRec.getCount()<columnCount);b++) {
                    VArray tRec=getRowArray(b);
                    if (tRec==null) break;
                    if (b!=a && key_fields.getCount()>0) {
                        boolean no_key=false;

                        for(int k=0;k<key_fields.getCount();k++) {
                            int x=key_fields.getIntAt(k);
                            if (!pRec.getAt(x).equals(tRec.getAt(x))) {
                                no_key=true;
                                break;
                            }
                        }
                        if (no_key) break;
                    }
                    for(int c=0;c<fields.getCount();c++) {
                        int col=series_fields.getIntAt(c);
                        VData val = col>=0 ? tRec.getAt(col):VData.Empty();
                        //  with a split column, the value goes into the
                        //  series column whose key value matches the
                        //  row's value in that column

                        if (series_col>=0 && series_col<tRec.getCount()) {
                            VData field = tRec.getAt(series_col);
                            String base = fields.getAt(c);
                            int len = base.length();

                            for(int d=0;d<columnCount;d++) {
                                ObjectName pColDef = getItem(d);
                                if (StringUtil.isEmptyData(pColDef.value)) continue;
                                // The target must be a series column built from this field: its
                                // name starts with base, is not base itself, and has a keyValue
                                // equal to the row's value in the split column.
                                if (StringUtil.compareIgnoreCase(pColDef.name,base)==0 || StringUtil.regionNotEqualsIgnoreCase(pColDef.name, base, len))
                                    continue;
                                if (!field.equals(pColDef.value)) continue;
                                if (d<pRec.getCount())
                                    pRec.setAt(d, val);
                                break;
                            }
                        } else
                            pRec.pushData(val);
                    }
                    // Merged rows are removed, and b steps back so the row that moves up is not
                    // skipped.
                    if (b!=a) { removeRow(b); b--; }

                    yes_col=true;
                } // dependent rows
            } // rows
        }

        /* clear the total flags when rows were merged and pad short rows */
        for(int a=0;a<rowCount;a++) {

            // After any merge with subtotals included, flag 2 is cleared on every row.
            if (add_subtotals!=0 && yes_col) {
                TextStyle pRecord=getField(a);
                if (pRecord!=null) pRecord.flags &=~ 2;
            }

            VArray pRec=getRowArray(a);
            if (pRec==null) continue;
            /* rows without series values are padded to the full width */
            if (pRec.getCount()<columnCount) pRec.truncate(columnCount);
        }
        return true;
    }

    public boolean runFilter(CEditWnd pEditWnd, String value)
    {
        return runQuery(pEditWnd, value, 0);
    }

    public boolean runFunction(CEditWnd pEditWnd, String value)
    {
            if (pEditWnd == null) return false;

            String wn = TextUtils2.trimDefault(value);
            if (StringUtil.isEmptyString(wn)) return false;
            pEditWnd.RunFunc(wn);
            // Running a function resets the row cursor to the first row.
            currentRow = 0;
            return true;
    }

    public boolean runExpression(CEditWnd pEditWnd, String value)
    {
        MacroScript pOper = MacroScript.create(pEditWnd, value,"(Runtime)");
        if (pOper == null) return false;
        pOper.run(pEditWnd, 1);
        return true;
    }

    public static boolean commitChanges(CEditWnd pEditWnd)
    {
        // The transaction state is cleared before anything runs, so no failure path leaves a
        // transaction marked open.
        int recno=currentId;
        currentId=-1;
        inTransaction =false;

        AppSession.clearLastData();
        AppSession.setResultCode(0);

        if (commitStatements.getCount()<1) return true;

        Timestamp time=Timestamp.now();
        // Time packed as HHMMSS. For example, 14:05:09 becomes 140509.
        int logtime=(int)(time.hour()*10000L+time.minute()*100L+time.second());

        FieldDef pFld = findField(recno);

        if (pFld!=null && pFld.mode==2) {

            String cmd=buildCommitSql(recno);
            if (StringUtil.isEmptyString(cmd)) return false; ;

            clearFocus();

            // For mode 2 all statements go out as one command. If that fails while the same record
            // is still current and available, the code falls back to running the statements one by
            // one.
            if (ServerRequest.runExecute(pEditWnd, recno, cmd,8)) {
                logCommand(pEditWnd,recno,"trans",cmd,logtime);
                commitStatements.reset();
                return true;
            }

            if (currentIndex != recno || !isAvailable(recno)) {
                commitStatements.reset();
                AppSession.setResultCode(7);
                return false;
            }

        }

        resetTableState(recno);

        for(int a=0;a<commitStatements.getCount();a++) {
            // The first failing statement aborts the rest, and the remaining statements are
            // discarded.
            if (!executeSql(pEditWnd, recno, commitStatements.getAt(a),12)) {
                resetState();
                commitStatements.reset();
                return false;
            }
        }
        isReady();
        resetState();
        commitStatements.reset();
        return true;
    }

    public void indexColumn(ObjectName pColDef, int pos)
    {
        // Keys are stored lowercased.
        nameIndex.put(pColDef.name.toLowerCase(), pos);
    }

    public void qualifySortKeys()
    {
        if (StringUtil.isEmptyString(orderBy)) return;

        int max_rowflags = getFieldType(sourceId);
        // Type 2 with precision of at least 4 leaves the sort clause unqualified.
        if (max_rowflags==2 && getPrecision(sourceId)>=4) return;

        CStringArray tokens = new CStringArray();
        TextHelper.tokenize(orderBy, tokens);

        boolean done=false;

        for(int a=0;a<tokens.getCount();a++) {

            String token=tokens.getAt(a);

            if (token.equals(",")) continue;

            // Sort directions, positional numbers and names that already contain a qualifier are
            // left unchanged.
            if (StringUtil.compareIgnoreCase(token, "desc") == 0) continue;
            if (StringUtil.compareIgnoreCase(token,"asc")==0) continue;
            if (TextUtils2.isDigits(token)) continue;
            if (TextUtils2.indexOfChar(token, '.') >0) continue;

            ObjectName pColDef = getColumn(token);

            if (pColDef != null && !StringUtil.isEmptyString(pColDef.label)) {
                String prefix = pColDef.label + ".";
                // For example, "amount desc" on a column from table t becomes "t.amount desc". The
                // clause is rebuilt only if something changed.
                tokens.setAt(a,prefix+token);
                done=true;
            }
        }
        if (done)
            orderBy= SqlFormatter.formatSql(tokens);
    }

    public double evalNumber(String value, int mode)
    {
        return getColumnSum(value, mode!=0);
    }

    public VData getValue(String value, int recno)
    {
        if (recno>=rowCount) return new VData();

        int col=indexOfColumn(value);
        if (col<0 || col>=columnCount) return new VData();

        // A negative record number means the current row.
        TextStyle pRecord= getField(recno<0 ? currentRow:recno);
        if (pRecord==null) return new VData();

        VData val=new VData();

        // Pending changes take precedence over the stored row data.
        val= (pRecord.secondaryList!=null && pRecord.secondaryList.size()>0 ? pRecord.secondaryList:pRecord.primaryList).getAt(col);
        ObjectName pColDef=getItem(col);

        // Numeric columns are converted to numbers, except for nulls in a column that allows null.
        if (pColDef!=null && pColDef.getArrayDepth()!=0 && (!val.IsNull() || !pColDef.isVolatile()))
            val.ToNumber();


        return val;
    }

    public boolean rowChanged(int rownum,int col)
    {
        if (rownum<0 || rownum>=rowCount) return false;
        // The first row always counts as changed, since it has no previous row to compare with.
        if (rownum<1) return true;

        if (col<0 || col>=columnCount) return false;

        VArray prev= getRowArray(rownum-1);
        VArray curr= getRowArray(rownum);

        return !prev.getAt(col).equals(curr.getAt(col));
    }

    public boolean isFrameVisibleIn(int currentRecord, int flags)
    {
        if (currentRecord<0) currentRecord=currentRow;
        if (currentRecord < 0 || currentRecord >= records.getCount()) return false;
        TextStyle pRecord= getField(currentRecord);
        if (pRecord==null) return false;
        if (!pRecord.isFrame()) return false;
        // A negative flags value accepts a frame at any level; otherwise the frame's level must
        // not exceed flags.
        if (flags<0) return true;
        return pRecord.frameLevel<=flags;
    }

    /** The index in records of the row (rows are the records in order), or -1 outside them. */
    public int getRecordIndex(int row)
    {
        return (row >= 0 && row < records.getCount()) ? row : -1;
    }

    public int moveFrame(int currentRecord, int op)
    {
        if (currentRecord<0 || currentRecord>=rowCount) return -1;
        if (currentRecord<1 && op==4) return -1;
        if (currentRecord>=rowCount-1 && op==8) return -1;

        int position=getRecordIndex(currentRecord);
        finishLoad();


        if (position<0 || position>=rowCount) return -1;

        TextStyle record=(TextStyle)records.getAt(position);

        records.removeAt(position);

        // Ops: 16 to top, 32 to bottom, 4 up one, 8 down one. Any other op puts the record back at
        // its old place. The index for 32 is taken after removal, so it means the end.
        switch(op) {
            case 16:
                position=0;
                break;
            case 32:
                position=records.getCount();
                break;
            case 4:
                position--;
                break;
            case 8:
                position++;
                break;
        }

        records.insertAt(position, record);
        currentRow = position;

        return position;
    }

    public void setFrameLevel(int recno, int value)
    {
        TextStyle pRecord=getField(recno);
        if (pRecord!=null)
            pRecord.frameLevel=value;
    }

    public boolean setFrameFlag(int currentRecord, int index)
    {
        if (currentRecord<0) currentRecord=currentRow;
        if (currentRecord<0 || currentRecord>=records.getCount()) return false;

        TextStyle pRecord= getField(currentRecord);
        // Only rows with groupLevel of at least 32767 (not group rows) accept frame flags.
        if (pRecord==null || pRecord.maxValue<32767) return false;

        if (index==1)
            pRecord.flags |= 1;
        else
        if (index==2)
            pRecord.flags |= 0x80;
        else
            pRecord.flags &= ~0x81; /* clear flags */

        return true;
    }

    public boolean setFrameMode(int currentRecord, int flag)
    {
        if (currentRecord<0) currentRecord=currentRow;
        if (currentRecord<0 || currentRecord>=records.getCount()) return false;

        TextStyle pRecord= getField(currentRecord);
        if (pRecord==null || pRecord.maxValue<32767) return false;

        pRecord.setFrameFlag(flag);

        return true;
    }

    public void refreshFrame(int currentRecord, int flags)
    {
        setFlags(currentRecord,flags,false);
    }

    public static boolean runAndCommit(int rowid, String query) {
        removeField(rowid);
        if (!parseDataSource(rowid, query)) return false;
        TableCache.clearAll();
        return true;
    }

    public boolean populateWindow(CEditWnd pEditWnd)
    {
        if (pEditWnd == null) return false;

        VArray pRow = getCurrentRow();

        // Columns are added from last to first, and hidden columns are skipped.
        for (int b = pRow.getLastIndex(); b >= 0; b--) {
            ObjectName pColDef=getItem(b);
            if (pColDef == null || pColDef.isFixed()) continue;
            pEditWnd.AddItemData(pColDef.name,pRow.getAt(b));
        }
        return true;
    }

    public boolean copyTo(RunTable pTable)
    {
        if (pTable == null) return false;

        finishLoad();

        pTable.clearAll();

        pTable.fieldNames.reset();
        pTable.sourceId=getType();
        pTable.columnCount=columnCount;
        copyRecords(pTable.columns,columns);
        pTable.rebuildRows();

        pTable.values.reset();
        pTable.rowFlags.reset();

        pTable.values.truncate(columnCount);
        pTable.rowFlags.truncate(columnCount);

        for(int a=0;a<rowCount;a++) {

            VArray pSrc=getRowArray(a);

            VArray pRow = new VArray();
            pRow.assignFrom(pSrc);
            TextStyle pNew = new TextStyle();
            pNew.primaryList = pRow;
            // Copied rows get fresh ids numbered from 1.
            pNew.index = pTable.rowCount+1;
            pTable.records.appendElement(pNew);
            pTable.rowCount++;
        }
        // The target is marked filtered and dirty.
        pTable.filtered=true;
        pTable.dirty=true;
        pTable.locked = false;
        return true;
    }

    public boolean applyWhere(CEditWnd pEditWnd, ControlBase pGrid, String query)
    {
        if (rowCount<1) return false;

        CStringArray tokens = new CStringArray();
        TextHelper.tokenize(query, tokens);

        boolean removed=false;
        int a;

        // An empty query removes every row.
        if (tokens.getCount()<1) {
            clearAll();
            currentRow=0;
            dirty=true;
            return true;

        } else
        if (StringUtil.compareIgnoreCase(tokens.getAt(0),"first")==0) {
            tokens.removeAt(0);
            int count=0;

            if (tokens.getCount()>0){
                VArray oper = new VArray();
                oper.parseTokens(pEditWnd, tokens, 0);
                count = evaluate(pEditWnd, oper).getM_int();
            }
            // "first n" removes the first n rows, with at least one row removed.
            if (count<1) count=1;
            for(a=0;a<count;a++) {
                if (rowCount>0)
                    removeRow(0);
            }
            currentRow=0;

            return true;

        } else
        if (StringUtil.compareIgnoreCase(tokens.getAt(0),"where")==0) {
            tokens.removeAt(0);
        }
        if (tokens.getCount()<1) return false;

        VArray oper = new VArray();
        oper.parseTokens(pEditWnd, tokens, 0);

        currentRow=0;
        while(currentRow < rowCount) {

            VArray row = getRowArray(currentRow);
            if (row==null)  {
                currentRow++;
                continue;
            }

            boolean result = evaluateRow(pEditWnd, oper, currentRow).IsTrue();

            if (result) {
                // A row is removed when the condition is true, so the condition selects the rows
                // to drop, not the rows to keep. The cursor steps back so that the row shifting
                // into this slot is tested on the next pass.
                removeRow(currentRow);
                currentRow--;
                removed=true;
            }
            currentRow++;
        }
        currentRow=0;

        // drop group rows that are left without rows below them
        if (removed && pGrid!=null && pGrid.getTypeCode()==75 && ((GridView)pGrid).isDesignMode() && ((GridView)pGrid).getLastRowIndex()>=0) {

            // Removing a group row can leave its parent group empty, so the passes repeat until
            // one pass removes nothing.
            for(;;) {

                boolean noneRemoved=true;

                for(currentRow=0; currentRow<rowCount;currentRow++) {
                    TextStyle pRecord = getField(currentRow);

                    if (pRecord==null || pRecord.maxValue>=32767) continue;

                    if (currentRow+1<rowCount) {
                        TextStyle nextRecord = getField(currentRow + 1);
                        if (nextRecord==null || nextRecord.maxValue>pRecord.maxValue) continue;
                    }
                    // A group row (groupLevel below 32767) is dropped when it is the last row, or
                    // when the next row is not at a deeper level, meaning nothing is left under
                    // it.
                    removeRow(currentRow);
                    currentRow--;
                    noneRemoved=false;
                }
                if (noneRemoved) break;
            }
            currentRow=0;
        }

        return true;
    }

    public int findNeighbor(int currentRecord, int dir)
    {
        if (currentRecord<0 || currentRecord>=rowCount) return -1;

        int direction=8;
        int recno;

        // 16 scans down from the first row, 32 up from the last, 4 and 8 step from the neighbor,
        // and anything else scans down from the current row. The current row itself is never
        // returned.
        if (dir==16) {
            recno=0;
        } else
        if (dir==32) {
            recno = rowCount - 1;
            direction=4;
        } else
        if (dir==4) {
            recno=currentRecord-1;
            direction=dir;
        } else
        if (dir==8) {
            recno=currentRecord+1;
            direction=dir;
        } else
            recno=currentRecord;


        while(recno>=0 && recno<rowCount) {

            TextStyle pRecord= getField(recno);


            if (pRecord==null) return -1;
            // Only plain data rows qualify: rows that are not frames, not hidden and not group
            // rows.
            if (recno!=currentRecord && pRecord.primaryList!=null &&  !pRecord.isFrame() && !pRecord.hasBit6()
                    && pRecord.maxValue>=32767) break;
            recno+=direction==4 ? -1:1;
        }

        if (recno<0 || recno>=rowCount) return -1;

        return recno;
    }

    public boolean isRowBoundary(int rownum,int col)
    {
        if (rownum<0 || rownum>=rowCount) return false;
        // The last row always counts as a boundary.
        if (rownum==rowCount-1) return true;
        if (col<0 || col>=columnCount) return false;
        VArray curr= getRowArray(rownum);
        VArray next= getRowArray(rownum+1);
        return !curr.getAt(col).equals(next.getAt(col));
    }
    public CObArray entries = new CObArray();
    public boolean startOffsetApplied = false;

    public boolean appendToColumn(CEditWnd sgrWnd, ControlBase target, String spec) {
        CStringArray tokens = new CStringArray();
        MacroScript.tokenize(spec, tokens, false);

        if (tokens.getCount() < 1) {
            return false;
        }

        int colIndex = indexOfColumn(tokens.getAt(0));
        if (colIndex < 0) {
            return false;
        }

        if (TextHelper.indexOf(columnNames, tokens.getAt(0)) < 0) {
            return false;
        }

        boolean selectOnly = false;
        for (int i = 1; i < tokens.getCount(); i++) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "selectOnly") == 0) {
                selectOnly = true;
            }
        }

        locate();

        // The first non-digit character found in the column separates the levels
        char separator = 0;
        for (int i = 0; i < records.getCount(); i++) {
            VArray row = getRowArray(i);
            if (row == null) {
                continue;
            }
            String s = row.getString2(colIndex);
            int j = 0;
            while (j < s.length()) {
                if (!StringUtil.isDigitChar(s.charAt(j))) {
                    separator = s.charAt(j);
                    break;
                }
                j++;
            }
            if (separator != 0) {
                break;
            }
        }

        CWordArray prefixIds = new CWordArray();
        int prefixBaseline = 0;

        if (selectOnly) {
            int i;
            for (i = 0; i < records.getCount(); i++) {
                if (isEditable(i)) {
                    break;
                }
            }

            if (i >= records.getCount()) {
                return false;
            }

            if (i > 0) {
                VArray prevRow = getRowArray(i - 1);
                if (prevRow == null) {
                    return false;
                }
                TextUtils2.parseNumbers(prevRow.getString2(colIndex), prefixIds);
            }

            int prefixCount = prefixIds.getCount();
            prefixBaseline = 0;

            // Among non-editable rows that share the prefix, the highest number at the next level
            // becomes the baseline, so new numbers continue after them.
            for (int j = 0; j < records.getCount(); j++) {
                if (isEditable(j)) {
                    continue;
                }

                VArray row = getRowArray(j);
                if (row == null) {
                    continue;
                }

                CWordArray ids = new CWordArray();
                // Rows with no more numbers than the prefix cannot sit below it and are skipped.
                if (TextUtils2.parseNumbers(row.getString2(colIndex), ids) <= prefixCount) {
                    continue;
                }

                int k;
                for (k = 0; k < prefixCount; k++) {
                    if (prefixIds.getIntAt(k) != ids.getIntAt(k)) {
                        break;
                    }
                }

                if (k >= prefixCount) {
                    int last = ids.getIntAt(prefixCount);
                    if (last > prefixBaseline) {
                        prefixBaseline = last;
                    }
                }
            }
        }

        // The baseline becomes the last level, which the first row increments. Word counts 1, 2,
        // 2, 1 from an empty prefix give "1", "1.1", "1.2", "2". A prefix "2.1" with a
        // non-editable "2.1.3" gives baseline 3, so the first edited row becomes "2.1.4".
        prefixIds.appendLong(prefixBaseline);
        int prefixSize = prefixIds.getCount();
        int prevWordCount = -1;

        for (int i = 0; i < records.getCount(); i++) {
            if (!selectOnly || isEditable(i)) {
                VArray row = getRowArray(i);
                if (row == null) {
                    continue;
                }

                int wordCount = TextUtils2.countWords(row.getString2(colIndex));

                if (prevWordCount < 0) {
                    prevWordCount = wordCount;
                }
                // A shallower row drops the deeper levels but never cuts below prefixSize, so
                // edited rows stay under the previous row's prefix. A deeper row adds only one
                // level, however much deeper it is.
                if (prevWordCount > wordCount) {
                    int removeCount = prefixIds.getCount() - (prevWordCount - wordCount);
                    if (removeCount < prefixSize) {
                        removeCount = prefixSize;
                    }
                    prefixIds.resize(removeCount);
                } else if (prevWordCount < wordCount) {
                    prefixIds.appendLong(0);
                }

                prevWordCount = wordCount;

                int last = prefixIds.getLastIndex();
                prefixIds.setInt(last, prefixIds.getIntAt(last) + 1);

                String text = "";
                for (int j = 0; j <= last; j++) {
                    if (!StringUtil.isEmptyString(text)) {
                        text += separator;
                    }
                    text += TextUtils2.formatInt(prefixIds.getIntAt(j));
                }

                row.setStringAt(colIndex, text);
            }
        }

        return true;
    }

    public boolean applyColumnFlags(CEditWnd sgrWnd, ControlBase target, String spec) {
        CStringArray tokens = new CStringArray();
        MacroScript.tokenize(spec, tokens, false);

        int flagValue = -1;

        // The last of True, False and auto wins. Each is removed so only column names remain, and
        // removeAt(i--) keeps the index on the next token.
        for (int i = 0; i < tokens.getCount(); i++) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "False") == 0) {
                tokens.removeAt(i--);
                flagValue = 0;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "True") == 0) {
                tokens.removeAt(i--);
                flagValue = 1;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "auto") == 0) {
                tokens.removeAt(i--);
                flagValue = 2;
            }
        }

        if (flagValue < 0) {
            return false;
        }

        CWordArray indices = new CUIntArray();
        for (int i = 0; i < tokens.getCount(); i++) {
            findRows(sgrWnd, tokens.getAt(i), indices);
        }

        // Named columns that match nothing fail the call. If no column is named, every column is
        // used.
        if (indices.getCount() < 1) {
            if (tokens.getCount() > 0) {
                return false;
            }
            for (int i = 0; i < columnCount; i++) {
                indices.appendLong(i);
            }
        }

        CStringArray currencyCols = new CStringArray();
        CStringArray wrapCols = new CStringArray();
        CStringArray mergeCols = new CStringArray();

        if (flagValue == 2) {
            if (target == null || target.getTypeCode() != 75) {
                return false;
            }
            ((GridView) target).collectCellNames(currencyCols, wrapCols, mergeCols);
        }

        for (int i = 0; i < indices.getCount(); i++) {
            int colIndex = indices.getIntOrZero(i);
            if (colIndex < 0) {
                continue;
            }

            ObjectName item = getItem(colIndex);
            if (item == null) {
                continue;
            }

            // False clears bit 0x40 and True sets it. Auto only ever sets bits: 0x44 for wrap
            // columns and 0xc0 for merge columns. Auto leaves other columns unchanged and requires
            // a type-75 target.
            int newFlags;
            if (flagValue == 0) {
                newFlags = item.flags & ~0x40;
            } else if (flagValue == 1) {
                newFlags = item.flags | 0x40;
            } else if (TextHelper.indexOf(wrapCols, item.name) >= 0) {
                newFlags = item.flags | 0x44;
            } else if (TextHelper.indexOf(mergeCols, item.name) >= 0) {
                newFlags = item.flags | 0xc0;
            } else {
                continue;
            }

            item.flags = newFlags;
        }

        return true;
    }

    public boolean applyStartOffset(CEditWnd sgrWnd, ControlBase target, String spec) {
        if (target == null) {
            return false;
        }

        CStringArray tokens = new CStringArray();
        MacroScript.tokenize(spec, tokens, false);

        if (tokens.getCount() < 1) {
            return false;
        }

        int colIndex = indexOfColumn(tokens.getAt(0));
        if (colIndex < 0) {
            return false;
        }

        boolean useLayoutIndex =
                TextHelper.indexOf(columnNames, tokens.getAt(0)) >= 0;

        int offset = 0;
        int startIndex = 0;

        // "start = n" sets the first row touched. Any other token sets the offset passed to
        // buildGroups, and the last one wins.
        for (int i = 1; i < tokens.getCount(); i++) {
            if (i + 2 < tokens.getCount()
                    && StringUtil.compareIgnoreCase(tokens.getAt(i), "start") == 0
                    && "=".equalsIgnoreCase(tokens.getAt(i + 1))) {
                startIndex = VData.MakeData(sgrWnd, tokens.getAt(i + 2)).getM_int();
                i += 2;
            } else {
                offset = VData.MakeData(sgrWnd, tokens.getAt(i)).getM_int();
            }
        }

        for (int r = startIndex; r < rowCount; r++) {
            TextStyle record = getField(r);
            VArray row = getRowArray(r);
            if (record == null || row == null) {
                continue;
            }
            // A column named in columnNames yields its word count. Any other column yields its
            // numeric value. Bit 2 is cleared on every record from startIndex on.
            record.index = useLayoutIndex
                    ? TextUtils2.countWords(row.getString2(colIndex))
                    : row.getAt(colIndex).getM_int();
            record.flags &= ~2;
        }

        startOffsetApplied = true;

        if (target.getTypeCode() == 75) {
            buildGroups(offset, startIndex);
        }

        return true;
    }

    public boolean wrapColumnText(CEditWnd sgrWnd, ControlBase target, String spec) {
        if (sgrWnd == null) {
            return false;
        }

        CStringArray tokens = new CStringArray();
        CStringArray whereTokens = new CStringArray();

        TextHelper.tokenize(spec, tokens);

        // "which" takes precedence over "where". The keyword only splits off the filter when it is
        // not the first token, and the filter tokens exclude it.
        int whereIndex = TextHelper.indexOf(tokens, "which");
        if (whereIndex < 0) {
            whereIndex = TextHelper.indexOf(tokens, "where");
        }

        if (whereIndex > 0) {
            whereTokens.assignFrom(tokens);
            tokens.truncate(whereIndex);
            whereTokens.deleteRange(0, whereIndex + 1);
        }

        VArray whereExpr = new VArray();
        whereExpr.parseTokens(sgrWnd, whereTokens, 0);

        CWordArray keyColumns = new CWordArray();
        CWordArray sourceColumns = new CWordArray();

        int bodySize = 0;
        int splitColumns = 0;
        int useFirstRowAsNames = 0;
        int wordWrap = 0;
        String divider = "";
        Cell sizeCell = null;

        // "key", "size", "column" and "divider" take "= value"; other tokens name the columns to wrap
        for (int i = 0; i < tokens.getCount(); i++) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0) {
                if (i + 2 < tokens.getCount() && tokens.getAt(i + 1).equals("=")) {
                    i += 2;
                    while (i < tokens.getCount() && !tokens.getAt(i).equals(",")) {
                        findRows(sgrWnd, tokens.getAt(i), keyColumns);
                        i++;
                    }
                }

            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "size") == 0) {
                if (i + 2 < tokens.getCount() && tokens.getAt(i + 1).equals("=")) {
                    // A number gives a width in characters. A dotted name finds a cell through
                    // sgrWnd, and a plain name finds a cell in the target grid. A named cell that
                    // is not found fails the whole call.
                    i += 2;
                    String sizeToken = tokens.getAt(i);
                    if (TextUtils2.isNumericText(sizeToken)) {
                        bodySize = StringUtil.parseIntValue(sizeToken);
                    } else if (TextUtils2.indexOfChar(sizeToken, '.') > 0) {
                        StringBuffer sb = new StringBuffer();
                        GridView ctrl = (GridView) sgrWnd.FindObjSB(sizeToken, sb);
                        if (ctrl != null && ctrl.getTypeCode() == 75) {
                            sizeCell = ctrl.getCellByName(sb.toString());
                        }
                        if (sizeCell == null) {
                            return false;
                        }
                    } else if (target != null && target.getTypeCode() == 75) {
                        GridView grid = (GridView) target;
                        if (grid.getTypeCode() == 75) {
                            sizeCell = grid.getCellByName(sizeToken);
                        }
                        if (sizeCell == null) {
                            return false;
                        }
                    }
                }

            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "column") == 0) {
                if (i + 2 < tokens.getCount() && tokens.getAt(i + 1).equals("=")) {
                    i += 2;
                    while (i < tokens.getCount() && !tokens.getAt(i).equals(",")) {
                        if (StringUtil.compareIgnoreCase(tokens.getAt(i), "firstRow") == 0) {
                            useFirstRowAsNames = 1;
                        } else {
                            CWordArray rows = new CWordArray();
                            findRows(sgrWnd, tokens.getAt(i), rows);
                            if (rows.getCount() > 0) {
                                keyColumns.appendAll(rows);
                            } else {
                                // An unknown name adds a column. Its index is taken as columnCount
                                // before addColumn is called.
                                int idx = indexOfColumn(tokens.getAt(i));
                                if (idx < 0) {
                                    idx = columnCount;
                                    addColumn(tokens.getAt(i));
                                }
                                keyColumns.appendLong(idx);
                            }
                        }
                        i++;
                    }
                    splitColumns = 1;
                }

            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "divider") == 0) {
                if (i + 2 < tokens.getCount() && tokens.getAt(i + 1).equals("=")) {
                    i += 2;
                    VData vdiv = VData.MakeData(sgrWnd, tokens.getAt(i));
                    divider = vdiv.getM_str();
                }

            } else if (!tokens.getAt(i).equals(",")) {
                if (StringUtil.compareIgnoreCase(tokens.getAt(i), "wordWrap") == 0) {
                    wordWrap = 1;
                } else {
                    findRows(sgrWnd, tokens.getAt(i), sourceColumns);
                }
            }
        }

        if (sourceColumns.getCount() < 1) {
            return false;
        }

        // Some width or a divider is needed, or nothing could be cut.
        if (sizeCell == null && bodySize < 1 && StringUtil.isEmptyString(divider)) {
            return false;
        }

        // Split the first source column at each divider into the key columns
        if (splitColumns != 0) {
            int sourceCol = sourceColumns.getIntAt(0);
            if (sourceCol < 0) {
                return false;
            }

            // The header row's text, split on the divider, names the key columns, adding any
            // unknown ones. The header row is then removed so it is not split as data.
            if (useFirstRowAsNames != 0) {
                if (rowCount < 1) {
                    return false;
                }

                String header = getRowArray(0).getString2(sourceCol);
                keyColumns.reset();

                while (true) {
                    String tail;
                    int dividerPos = TextUtils2.indexOf(header, divider);
                    if (dividerPos >= 0) {
                        tail = StringUtil.substringFrom(header, dividerPos + divider.length());
                        header = header.substring(0, dividerPos);
                    } else {
                        tail = "";
                    }

                    int idx = indexOfColumn(header);
                    if (idx < 0) {
                        idx = columnCount;
                        addColumn(header);
                    }
                    keyColumns.appendLong(idx);

                    if (StringUtil.isEmptyString(tail)) {
                        break;
                    }
                    header = tail;
                }

                removeRow(0);
            }

            if (keyColumns.getCount() < 1) {
                return false;
            }

            // Each matching row's source text is cut at every divider, and the pieces fill the key
            // columns in order. "a;b;c" with two key columns gives "a" and "b", and "c" is
            // dropped. Fewer pieces leave the later key columns untouched.
            for (currentRow = 0; currentRow < rowCount; currentRow++) {
                if (whereExpr.size() <= 0 || evaluateRow(sgrWnd, whereExpr, currentRow).IsTrue()) {
                    VArray row = getRowArray(currentRow);
                    String text = row.getString2(sourceCol);
                    String tail;
                    for (int i = 0; i < keyColumns.getCount() && !StringUtil.isEmptyString(text); i++, text = tail) {
                        int dividerPos = TextUtils2.indexOf(text, divider);
                        if (dividerPos >= 0) {
                            tail = StringUtil.substringFrom(text, dividerPos + divider.length());
                            text = text.substring(0, dividerPos);
                        } else {
                            tail = "";
                        }
                        row.setStringAt(keyColumns.getIntAt(i), text);
                    }
                }
            }

            currentRow = 0;
            return true;
        }

        GlyphCache layout;
        if (sizeCell != null) {
            layout = sizeCell.getFont();
            if (layout == null) {
                return false;
            }
            RectBox bounds = sizeCell.getBounds();
            Point2 padding = sizeCell.getPadding();
            // The width is the cell width less the padding on both sides and a two-twip margin in
            // pixels. A 200-pixel cell with padding 4 leaves 192 minus that margin.
            bodySize = bounds.width() - padding.posX * 2 - app.common.GridView.toDevicePixels(2);
        } else {
            layout = null;
        }

        if (bodySize < 1 && StringUtil.isEmptyString(divider)) {
            return false;
        }

        for (currentRow = 0; currentRow < rowCount; currentRow++) {
            if (whereExpr.size() <= 0 || evaluateRow(sgrWnd, whereExpr, currentRow).IsTrue()) {
                VArray row = getRowArray(currentRow);
                VArray carryCols = null;

                for (int i = 0; i < sourceColumns.getCount(); i++) {
                    int sourceCol = sourceColumns.getIntAt(i);
                    if (sourceCol < 0) {
                        continue;
                    }

                    String text = row.getString2(sourceCol);
                    text = TextUtils2.replaceLiteral(text, "{+}", "\r\n");
                    text = TextUtils2.replaceLiteral(text, "{|}", "\t");

                    String part1;
                    String part2;
                    int cutLen;
                    boolean forcedBreak;

                    if (layout != null) {
                        cutLen = 0;
                        forcedBreak = false;
                        // The cut lands before the first character that would push the measured
                        // width past bodySize. A newline ends the line early and stays with the
                        // first part.
                        while (cutLen < text.length()) {
                            if (text.charAt(cutLen) == '\n') {
                                cutLen++;
                                forcedBreak = true;
                                break;
                            }
                            if (layout.measureText(text, cutLen + 1).posX > bodySize) {
                                break;
                            }
                            cutLen++;
                        }

                    } else if (!StringUtil.isEmptyString(divider)) {
                        // In divider mode a column without a divider is left unchanged.
                        cutLen = TextUtils2.indexOf(text, divider);
                        if (cutLen < 0) {
                            continue;
                        }
                        forcedBreak = false;

                    } else {
                        cutLen = 0;
                        forcedBreak = false;
                        while (cutLen < text.length()) {
                            if (text.charAt(cutLen) == '\n') {
                                cutLen++;
                                forcedBreak = true;
                                break;
                            }
                            if (cutLen >= bodySize) {
                                break;
                            }
                            cutLen++;
                        }
                    }

                    if (cutLen < text.length()) {
                        // Move the cut back to the last blank unless that leaves too short a line
                        if (wordWrap != 0 && !forcedBreak
                                && ((byte) text.charAt(cutLen)) > 32) {

                            int lastSpace = 0;
                            for (int k = 0; k < cutLen; k++) {
                                if (((byte) text.charAt(k)) <= 32) {
                                    lastSpace = k;
                                }
                            }
                            int roughPos = cutLen / 3;
                            if (roughPos < 3) {
                                roughPos = cutLen;
                            }
                            if (roughPos < lastSpace && lastSpace < cutLen) {
                                cutLen = lastSpace;
                            }
                        }

                        // Without a divider at least one character is cut, so the remainder is
                        // always shorter than the text it came from, even when the first character
                        // alone is too wide.
                        if (cutLen < 1 && StringUtil.isEmptyString(divider)) {
                            cutLen = 1;
                        }

                        part1 = TextUtils2.fitToCharLength(text, cutLen);
                        part2 = StringUtil.substringFrom(text, part1.length());

                        int dividerLen = divider.length();
                        // The remainder loses its first divider-length characters, which in
                        // divider mode is the divider at the cut.
                        if (dividerLen != 0 && part2.length() >= dividerLen) {
                            part2 = StringUtil.removeRange(part2, 0, dividerLen);
                        }

                        part1 = StringUtil.trimTrailingWhitespace(part1);

                        if (!StringUtil.isEmptyString(part2)) {
                            // The continuation row repeats the key column values, holds the
                            // remainders in their source columns and leaves the other columns
                            // empty.
                            if (carryCols == null) {
                                carryCols = new VArray();
                                carryCols.setSize(row.size());

                                for (int k = 0; k < keyColumns.getCount(); k++) {
                                    int keyCol = keyColumns.getIntAt(k);
                                    carryCols.setAt(keyCol, row.getAt(keyCol));
                                }
                            }

                            row.setStringAt(sourceCol, part1);
                            carryCols.setStringAt(sourceCol, part2);
                        }
                    }
                }

                // The remainder goes into a new row right after the current one
                if (carryCols != null) {
                    // The remainder row is inserted directly after the current one.
                    TextStyle ro = new TextStyle();
                    ro.primaryList = carryCols;
                    ro.startValue = currentRow + 1;
                    insertRecord(ro.startValue, ro);
                }
            }
        }

        currentRow = 0;
        return true;
    }

    public boolean runQueryBatch(CEditWnd sgrWnd, ControlBase target, String spec) {
        if (sgrWnd == null || target == null) {
            return false;
        }

        if (target.getTypeCode() != 75) {
            return false;
        }

        GridView grid = (GridView) target;
        CStringArray tokens = new CStringArray();
        MacroScript.tokenize(spec, tokens, false);

        int count = 1;
        boolean syncQuery = false;
        boolean joinTitleRow = false;

        for (int i = 0; i < tokens.getCount(); i++) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "syncQuery") == 0) {
                syncQuery = true;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "joinTitleRow") == 0) {
                joinTitleRow = true;
            } else {
                count = VData.MakeData(sgrWnd, tokens.getAt(i)).getM_int();
            }
        }

        count = StringUtil.maxInt(count, 1);

        // With syncQuery the token list is reduced to that single token so it can be passed to
        // hideCells afterwards.
        if (syncQuery) {
            tokens.reset();
            tokens.appendElement("syncQuery");
            grid.removeEmptyRows();
        }

        // Flag merges are turned off during the batch and back on afterwards.
        if (joinTitleRow && count > 1) {
            grid.applyFlagMerges(false, 2);
        }

        if (rowCount < 1) {
            return false;
        }

        // Each pass loads row 0 into the window, sends it to the grid, then removes it, stopping
        // early when rows run out. With a count of 1 the record index is -1.
        for (int j = 0; j < count && rowCount >= 1; j++) {
            int recordIndex;
            if (count > 1) {
                recordIndex = j;
            } else {
                recordIndex = -1;
            }

            currentRow = 0;
            populateWindow(sgrWnd);

            if (syncQuery) {
                grid.loadColumns(recordIndex, true);
            } else {
                grid.refreshRows(recordIndex);
            }

            removeRow(0);
        }

        if (syncQuery) {
            grid.hideCells(tokens);
        }

        if (joinTitleRow) {
            grid.applyFlagMerges(true, 2);
        }

        return true;
    }

    public static boolean executeSql(CEditWnd sgrWnd, int index, String sql, int flags) {
        int id = validateId(index);

        boolean isUrl = StringUtil.compareIgnoreCase(
                TextHelper.getToken(sql, 0), "URL") == 0;

        AppSession.setResultCode(0);

        // The order matters. A type-12 record runs on its own database (code 7 if none), mode
        // above 2 fails with code 3, and non-URL boolean or temporal ids are handled before any
        // rewrite. Any other request that fails ends with code 7.
        FieldDef run = findField(id);

        if (run != null && run.type == 12) {
            CSQLite3DB db = run.connection;
            if (db != null) {
                return db.Execute(sql, flags);
            }

            AppSession.setResultCode(7);
            return false;

        } else if (run != null && run.mode > 2) {
            AppSession.setResultCode(3);
            return false;

        } else if (!isUrl) {
            if (isBooleanType(id)) {
                return TextDb.executeSql(sql);

            } else if (isTemporalType(id)) {
                return false;
            }
        }

        // Flag bit 4 skips the outer-join rewrite. Keywords are upper-cased only when a rewrite
        // happened.
        if ((flags & 4) == 0) {
            CStringArray tokens = new CStringArray();
            TextHelper.tokenize(sql, tokens);

            if (rewriteOuterJoins(id, tokens)) {
                sql = upperCaseKeywords(SqlFormatter.formatSql(tokens));
            }
        }

        sql = StringUtil.replaceLiteral(sql, "/*++ ", "/*");
        sql = StringUtil.replaceLiteral(sql, " ++*/", "*/");

        // Statements for this connection are queued instead of run
        if (queueingStatements && id == currentId) {
            commitStatements.appendElement(sql);
            return true;
        }

        // URL statements and mode-2 records go to the server, and true is returned only if it
        // accepts them.
        if (isUrl || run != null && run.mode == 2) {
            clearFocus();

            if (ServerRequest.runExecute(sgrWnd, id, sql, flags)) {
                return true;
            }

            if (isUrl || currentIndex != id || !isAvailable(id)) {
                AppSession.setResultCode(7);
                return false;
            }
        }

        AppSession.setResultCode(7);
        return false;
    }

    public static boolean isReadQuery(String text, boolean lowercase) {
        boolean result;

        // With lowercase only the leading "select", "query" or "import" is compared; otherwise the
        // whole text must equal one of them.
        if (lowercase) {
            if (!StringUtil.regionNotEqualsIgnoreCase(text, "select", 6)
                    || !StringUtil.regionNotEqualsIgnoreCase(text, "query", 5)) {
                result = true;
            } else {
                result = !StringUtil.regionNotEqualsIgnoreCase(text, "import", 6);
            }

        } else if (StringUtil.compareIgnoreCase(text, "select") == 0) {
            result = true;
        } else if (StringUtil.compareIgnoreCase(text, "query") == 0) {
            result = true;
        } else {
            result = StringUtil.compareIgnoreCase(text, "import") == 0;
        }

        return result;
    }

    public void addRecord(int index, QualifiedRange chart, VArray array) {
        collectMatches(index, chart, array, -1);
    }

    public static int  lastRow = -1;

    // ========== Methods ==========

    /**
     * Parses row, column, mode and aggregate specifications, regroups the rows
     * into a pivot table and publishes the result to the target control.
     */
    public boolean parseColumnSpec(CEditWnd conn, ControlBase target, String spec) {
        GridView view;
        // Sort keys and directions of a grid target are cleared before the row check, so they are
        // emptied even when the call returns false for an empty table.
        if (target != null && target.getTypeCode() == 0x4B /* grid type */) {
            view = (GridView) target;
            view.getSortKeys().reset();
            view.getSortDirections().reset();
            GridView parent = view.getParentView();
            if (parent != null) {
                parent.setCursorVisible(false);
                parent.clearEmptyCells();
            }
        } else {
            view = null;
        }
        if (rowCount < 1) return false;

        CStringArray tokens      = new CStringArray();
        MacroScript.splitAssignments(spec, tokens, false);

        CObArray columnSpecs = new CObArray();
        CObArray    rowSpecs   = new CObArray();
        CStringArray  fieldNames  = new CStringArray();
        CWordArray   fieldIndexes = new CWordArray();
        CObArray   fieldItems   = new CObArray();
        CByteArray  fieldModes   = new CByteArray();
        int           sorted        = 0;
        int                 setMode       = 0;
        int           swapFlag      = 1;
        int             tokensMarked      = 0;
        boolean hasTopOrLeft = false;
        int i;
        for (i = 0; i < tokens.getCount(); i++) {
            String tok = tokens.getAt(i);
            // A "name = value" item needs at least two tokens after the name. Otherwise the token
            // is read as a plain field name.
            if (i + 2 < tokens.getCount() && tokens.getAt(i + 1).equals("=")) {
                if (StringUtil.compareIgnoreCase(tok, "row") != 0
                        && StringUtil.compareIgnoreCase(tok, "column") != 0) {
                    if (StringUtil.compareIgnoreCase(tok, "mode") == 0) {
                        // Mode words are read up to the next comma, and several may be combined.
                        for (i = i + 2; i < tokens.getCount() && !tokens.getAt(i).equals(","); i++) {
                            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "set") == 0)
                                setMode = 1;
                            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "NoSort") == 0)
                                swapFlag = 0;
                            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "joinTitleRow") == 0)
                                hasTopOrLeft = true;
                        }
                    } else {
                        int aggType = SqlFormatter.aggregateIndex(tok);
                        // An unknown aggregate name skips only its own token. The tokens after it
                        // are read by later passes of the outer loop.
                        if (aggType < 0) continue;
                        // Aggregate index 0 stays mode 0. Any other index is shifted by four, so
                        // index 1 is stored as mode 5 and index 6 as mode 10.
                        if (aggType > 0) aggType += 4;
                        for (i = i + 2; i < tokens.getCount() && !tokens.getAt(i).equals(","); i++) {
                            int colIndex = indexOfColumn(tokens.getAt(i));
                            // Unknown columns and names already listed are dropped without error.
                            // The first mention of a field decides its mode.
                            if (colIndex >= 0
                                    && TextHelper.indexOf(fieldNames, tokens.getAt(i)) < 0) {
                                fieldNames.appendElement(tokens.getAt(i));
                                fieldIndexes.appendLong(colIndex);
                                fieldItems.appendElement(getItem(colIndex));
                                fieldModes.addByte((byte) aggType);
                            }
                        }
                    }
                } else {
                    int colIndex = indexOfColumn(tokens.getAt(i + 2));
                    // A row or column item naming an unknown column fails the whole parse.
                    if (colIndex < 0) return false;
                    boolean isRows = StringUtil.compareIgnoreCase(tok, "row") == 0;
                    ConfigOptions itemSpec = new ConfigOptions();
                    itemSpec.path     = tokens.getAt(i + 2);
                    itemSpec.priority     = colIndex;
                    // Column items default to retryCount 1 and row items to 0. The words that
                    // follow may override this.
                    if (!isRows) itemSpec.retryCount = 1;
                    for (i = i + 3; i < tokens.getCount() && !tokens.getAt(i).equals(","); i++) {
                        if (StringUtil.compareIgnoreCase(tokens.getAt(i), "asc") == 0)
                            itemSpec.retryCount = 1;
                        else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "desc") == 0)
                            itemSpec.retryCount = 2;
                        else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "None") == 0)
                            itemSpec.retryCount = 0;
                        else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "moreThanOne") == 0)
                            itemSpec.enabled = true;
                        else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "top") == 0
                                 || StringUtil.compareIgnoreCase(tokens.getAt(i), "left") == 0)
                            itemSpec.hidden = true;
                        else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "expand") == 0)
                            itemSpec.cached = true;
                        else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "Sort") == 0
                                 && i + 2 < tokens.getCount()
                                 && tokens.getAt(i + 1).equals("=")) {
                            itemSpec.version = indexOfColumn(tokens.getAt(i + 2));
                            // A Sort reference to a known column raises retryCount to at least 1.
                            if (itemSpec.version >= 0 && itemSpec.retryCount < 1)
                                itemSpec.retryCount = 1;
                            // Skips the "=" and the referenced column name.
                            i += 2;
                        } else {
                            // Any other word becomes the description. Only on a column item does
                            // it mark the result for the later level and aggregate passes.
                            itemSpec.description = tokens.getAt(i);
                            if (!isRows)
                                sorted = 1;
                        }
                    }
                    // The loop above stops on a comma, so a format clause is its own item right
                    // after the comma, as in "column = A, format = x y".
                    if (i + 2 < tokens.getCount()
                            && StringUtil.compareIgnoreCase(tokens.getAt(i + 1), "format") == 0
                            && tokens.getAt(i + 2).equals("=")) {
                        for (i = i + 3; i < tokens.getCount() && !tokens.getAt(i).equals(","); i++) {
                            if (!StringUtil.isEmptyString(itemSpec.label))
                                itemSpec.label += " ";
                            itemSpec.label += tokens.getAt(i);
                        }
                    }
                    // A "row" item is stored in columnSpecs and a "column" item in rowSpecs. All
                    // code below uses these lists by those names.
                    if (isRows) {
                        columnSpecs.appendElement(itemSpec);
                    } else {
                        rowSpecs.appendElement(itemSpec);
                    }
                    // Skips any tokens left before the next comma. The outer loop's increment then
                    // steps over the comma.
                    while (i < tokens.getCount() && !tokens.getAt(i).equals(","))
                        i++;
                }
            } else if (!tok.equals(",")) {
                int colIndex = indexOfColumn(tok);
                if (colIndex >= 0 && TextHelper.indexOf(fieldNames, tok) < 0) {
                    fieldNames.appendElement(tok);
                    fieldIndexes.appendLong(colIndex);
                    fieldItems.appendElement(getItem(colIndex));
                    fieldModes.addAsByte(0);
                }
            }
        }
        if (fieldNames.getCount() < 1) return false;
        // At least one field and one "column" item are required. Later code divides by the field
        // count and assumes every row has a rowSpecs group.
        if (rowSpecs.getCount() < 1) return false;
        clearOldValues();
        // Each non-zero field mode is written into that column's token in every row. tokensMarked
        // records this so the tokens are reset after the rebuild.
        for (i = 0; i < fieldIndexes.getCount(); i++) {
            if (fieldModes.getByte(i) != 0) {
                for (int r = 0; r < rowCount; r++) {
                    VArray val = getRowArray(r);
                    if (val != null)
                        val.setTokenAt(fieldIndexes.getIntAt(i), fieldModes.getByte(i));
                }
                tokensMarked = 1;
            }
        }
        // With NoSort, column items that have no Sort reference lose their ordering.
        if (swapFlag == 0) {
            for (i = 0; i < rowSpecs.getCount(); i++) {
                ConfigOptions config = (ConfigOptions) rowSpecs.get(i);
                if (config.version < 0)
                    config.retryCount = 0;
            }
        }
        AggregateGroup groups = new AggregateGroup();
        AggregateGroup rowSpecGroups = new AggregateGroup();
        CObArray   styles    = new CObArray();
        CObArray   rowSpecGroupAt   = new CObArray();
        styles.truncate(rowCount);
        rowSpecGroupAt.truncate(rowCount);
        // findOrCreateGroup receives this object, and currentRow is the documented row the
        // grouping loops handle, so it must point at the row being grouped.
        currentRow = 0;
        while (currentRow < rowCount) {
            AggregateGroup group;
            if (columnSpecs.getCount() > 0) {
                group = groups.findOrCreateGroup(conn, this, columnSpecs, 0);
                styles.setAt(currentRow, group);
            }
            if (rowSpecs.getCount() > 0) {
                group = rowSpecGroups.findOrCreateGroup(conn, this, rowSpecs, 0);
                rowSpecGroupAt.setAt(currentRow, group);
            }
            currentRow++;
        }
        if (sorted != 0) {
            AggregateGroup.groupCounter = 0;
            rowSpecGroups.assignLevel();
        }
        // The order of these steps matters because rowCounter and skipFlag are static. Value columns
        // are numbered starting after the existing columns, so totalColumns = columnCount + the
        // slots rowSpecGroups hands out.
        AggregateGroup.rowCounter = columnCount;
        AggregateGroup.skipFlag = 1;
        rowSpecGroups.advanceCounter(fieldNames.getCount());
        int totalColumns = AggregateGroup.rowCounter;
        // The groups of row items are then numbered from 0. That count is the number of output
        // records.
        AggregateGroup.rowCounter = 0;
        AggregateGroup.skipFlag = 0;
        groups.advanceCounter(1);
        int colCount = AggregateGroup.rowCounter;
        CObArray    colDefs      = new CObArray();
        copyRecords(colDefs, columns);
        AggregateGroup.rowCounter = 0;
        AggregateGroup.skipFlag = 1;
        rowSpecGroups.declareFields(colDefs, fieldItems);
        // Adds a _RowID_ column only if the table lacks one, and counts it in totalColumns.
        if (indexOfColumn("_RowID_") < 0) {
            ObjectName rowNameColumn = new ObjectName("_RowID_");
            rowNameColumn.flags = 0x24;
            colDefs.appendElement(rowNameColumn);
            totalColumns++;
        }
        CObArray grouped = new CObArray();
        grouped.truncate(colCount);
        currentRow = 0;
        while (currentRow < rowCount) {
            int colOffset = 0;
            if (columnSpecs.getCount() > 0) {
                AggregateGroup fg = (AggregateGroup) styles.get(currentRow);
                // With row items present, a row that got no group adds nothing to any output
                // record.
                if (fg == null) {
                    currentRow++;
                    continue;
                }
                colOffset = fg.valueOffset;
            }
            TextStyle itemStyle = (TextStyle) records.get(currentRow);
            TextStyle dstStyle = (TextStyle) grouped.get(colOffset);
            // The first row that reaches a slot seeds it. Its flags and values are copied, the
            // field cells are blanked with their modes, and the list is widened to totalColumns.
            if (dstStyle == null) {
                dstStyle = new TextStyle();
                dstStyle.flags   = itemStyle.flags;
                dstStyle.primaryList = new VArray();
                dstStyle.primaryList.assignFrom(itemStyle.primaryList);
                for (i = 0; i < dstStyle.primaryList.size(); i++)
                    dstStyle.primaryList.setData(i, new VData(dstStyle.primaryList.getData(i)));
                for (i = 0; i < fieldIndexes.getCount(); i++) {
                    dstStyle.primaryList.setEmpty(fieldIndexes.getIntAt(i), fieldModes.getByte(i));
                }
                dstStyle.primaryList.setLength(totalColumns);
                // startValue is 1-based: slot 0 gets 1.
                dstStyle.startValue = colOffset + 1;
                grouped.setAt(colOffset, dstStyle);
            }
            AggregateGroup group = (AggregateGroup) rowSpecGroupAt.get(currentRow);
            group.accumulate(dstStyle.primaryList, itemStyle.primaryList, fieldIndexes, setMode);
            currentRow++;
        }
        // This second pass over each record runs only when a column item carried a description.
        if (sorted != 0) {
            VArray buf = new VArray();
            for (i = 0; i < colCount; i++) {
                TextStyle mr = (TextStyle) grouped.get(i);
                if (mr != null) {
                    rowSpecGroups.aggregate(mr.primaryList, buf, fieldIndexes, fieldModes);
                }
            }
        }
        // Runs backwards so each removal shifts only slots already visited.
        for (i = grouped.getLastIndex(); i >= 0; i--) {
            TextStyle mr = (TextStyle) grouped.get(i);
            if (mr == null) grouped.removeAt(i);
        }
        clearRows();
        clearAll();
        values.clear();
        rowFlags.clear();
        // The new columns are set before rebuildRows and the grouped records after it. rowCount
        // then becomes the number of records that are kept.
        columns.assignFrom(colDefs);
        columnCount = columns.getCount();
        rebuildRows();
        records.assignFrom(grouped);
        values.truncate(columnCount);
        rowFlags.truncate(columnCount);
        dirty    = true;
        filtered = true;
        rowsLoaded = true;
        currentRow = 0;
        rowCount     = records.getCount();
        if (tokensMarked != 0) {
            for (i = 0; i < fieldModes.getCount(); i++) {
                // Modes 5 and 10 are reset to 0 before the aggregate names are built.
                if (fieldModes.getByte(i) == 5 || fieldModes.getByte(i) == 10)
                    fieldModes.setByte(i, 0);
            }
        }
        CStringArray aggregateNames = new CStringArray();
        rowSpecGroups.appendAggregateNames(columns, fieldNames, fieldModes, aggregateNames);
        boolean hasEdit = (view != null && view.hasEditor()) ? true : false;
        // Row items that are not top or left are applied last to first. For items A, B, C where C
        // has description x, this gives "key = A B, C = x, _RowID_ = 3, " followed by the
        // aggregate names.
        for (i = columnSpecs.getLastIndex(); i >= 0; i--) {
            ConfigOptions fd = (ConfigOptions) columnSpecs.get(i);
            if (!StringUtil.isEmptyString(fd.description) && !fd.hidden) {
                String s = "";
                if (i > 0) {
                    s = "key = ";
                    for (int j = 0; j < i; j++) {
                        if (j > 0) s += " ";
                        s += ((ConfigOptions) columnSpecs.get(j)).path;
                    }
                }
                if (!StringUtil.isEmptyString(s)) s += ", ";
                if (fd.enabled) s += "mode = morethanone, ";
                s += fd.path;
                s += " = ";
                s += fd.description;
                // The '\b' marker is added only when the grid has an editor.
                if (hasEdit == true) s += " '\b'";
                s += String.format(", _RowID_ = %d, ", (i + 1));
                s += TextHelper.join(aggregateNames, ", ");
                applyQuerySpec(conn, target, s, false, false, true);
                if (view != null)
                    view.getSortDirections().appendElement(s);
            }
        }
        // Top and left items are applied in forward order with the same key prefix.
        for (i = 0; i < columnSpecs.getCount(); i++) {
            ConfigOptions fd = (ConfigOptions) columnSpecs.get(i);
            if (!StringUtil.isEmptyString(fd.description) && fd.hidden) {
                String s = "";
                if (i > 0) {
                    s = "key = ";
                    for (int j = 0; j < i; j++) {
                        if (j > 0) s += " ";
                        s += ((ConfigOptions) columnSpecs.get(j)).path;
                    }
                }
                if (!StringUtil.isEmptyString(s)) s += ", ";
                s += fd.enabled ? ("mode = morethanone top, ") : ("mode = top, ");
                s += fd.path;
                s += " = ";
                s += fd.description;
                if (hasEdit == true) s += " '\b'";
                s += String.format(", _RowID_ = %d, ", (i + 1));
                s += TextHelper.join(aggregateNames, ", ");
                applyQuerySpec(conn, target, s, false, false, true);
                if (view != null)
                    view.getSortDirections().appendElement(s);
            }
        }
        if (tokensMarked != 0) {
            for (i = 0; i < rowCount; i++) {
                TextStyle mr = (TextStyle) records.get(i);
                if (mr != null)
                    mr.primaryList.resetTokens();
            }
        }
        if (view != null && view.getLineHeight2() > 0) {
            CStringArray aggregates = new CStringArray();
            rowSpecGroups.appendAggregates(columns, fieldNames, fieldModes, aggregates);
            TextHelper.removeCommas(aggregates);
            String prevLabel = "";
            for (i = 0; i < aggregates.getCount(); i++) {
                if (StringUtil.compareIgnoreCase(prevLabel, aggregates.getAt(i)) != 0) {
                    prevLabel = aggregates.getAt(i);
                    view.getSortKeys().appendElement(prevLabel);
                }
            }
        }
        if (target != null) {
            // The names are rebuilt with every mode set to 0 for the published field list.
            aggregateNames.reset();
            fieldModes.clearBytes();
            fieldModes.resize(fieldNames.getCount());
            rowSpecGroups.appendAggregateNames(columns, fieldNames, fieldModes, aggregateNames);
            String itemKey = String.format("%s_FIELDS_", target.getQueryText());
            // The field count is never zero here. For example, 2 fields and 6 names give "2 3 "
            // before the names and _RowID_.
            String s = String.format("%d %d ", fieldNames.getCount(), aggregateNames.getCount() / fieldNames.getCount());
            aggregateNames.appendElement("_RowID_");
            s += TextHelper.join(aggregateNames, " ");
            conn.AddItemData(itemKey, new VData(s));
            s = "";
            for (i = 0; i < columnSpecs.getCount(); i++) {
                ConfigOptions fd = (ConfigOptions) columnSpecs.get(i);
                if (!StringUtil.isEmptyString(s)) s += " ";
                s += fd.path;
            }
            conn.AddItemData(String.format("%s_KEYS_", target.getQueryText()), new VData(s));
            s = "";
            for (i = 0; i < rowSpecs.getCount(); i++) {
                ConfigOptions fd = (ConfigOptions) rowSpecs.get(i);
                if (!StringUtil.isEmptyString(s)) s += " ";
                s += fd.path;
            }
            conn.AddItemData(String.format("%s_TITLES_", target.getQueryText()), new VData(s));
            for (i = 0; i < rowSpecs.getCount(); i++) {
                ConfigOptions fd = (ConfigOptions) rowSpecs.get(i);
                CStringArray rowData = new CStringArray();
                CStringArray rowTitles = new CStringArray();
                rowSpecGroups.collectRows(conn, i, rowData, rowTitles);
                s = TextHelper.join(rowData, "{|}");
                conn.AddItemData(String.format("%s_DATA_%s", target.getQueryText(), fd.path), new VData(s));
                s = TextHelper.join(rowTitles, "{|}");
                conn.AddItemData(String.format("%s_TITLES_%s", target.getQueryText(), fd.path), new VData(s));
            }
            // Painting is turned off while the target reloads and turned back on before the
            // invalidate.
            conn.SetPaint(false);
            if (view != null) {
                GridView parent = view.getParentView();
                if (parent != null) {
                    parent.lockNames(fieldNames);
                    parent.loadCursorData(hasTopOrLeft);
                }
                if (!view.equals(parent))
                    view.copyLayoutFromParent();
            } else if (target.getTypeCode() == 0x2D) {
                ((ChartView) target).loadColumns();
            }
            conn.SetPaint(true);
            conn.Invalidate();
        }
        CStringArray expandKeys = new CStringArray();
        CStringArray expandTitles = new CStringArray();
        CWordArray expandIndexes = new CWordArray();
        for (i = 0; i < columnSpecs.getCount(); i++) {
            ConfigOptions specItem = (ConfigOptions) columnSpecs.get(i);
            // The expand flag on the last item of each list is ignored.
            if (specItem.cached && i < columnSpecs.getLastIndex()) {
                int x = indexOfColumn(specItem.path);
                if (x >= 0) {
                    expandKeys.appendElement(specItem.path);
                    expandIndexes.appendLong(x);
                }
            }
        }
        for (i = 0; i < rowSpecs.getCount(); i++) {
            ConfigOptions specItem = (ConfigOptions) rowSpecs.get(i);
            if (specItem.cached && i < rowSpecs.getLastIndex() && indexOfColumn(specItem.path) >= 0)
                expandTitles.appendElement(specItem.path);
        }
        currentRow = 0;
        if (view != null) {
            view.addEntries(expandKeys, expandIndexes);
            view.excludeNames(expandTitles);
        }
        return true;
    }

    public VData getData(String name, boolean flag) {
        return collectValues(indexOfColumn(name), flag);
    }

    public boolean addNames(CEditWnd conn, ControlBase target, String sql) {
        CStringArray cmds = new CStringArray();
        MacroScript.splitCommands(sql, cmds);
        for (int i = 0; i < cmds.getCount(); i++) {
            if (TextHelper.indexOf(addedNames, cmds.getAt(i)) < 0)
                addedNames.appendElement(cmds.getAt(i));
        }
        return true;
    }

    /** Maps a "+", "-" or "*" marker to its flag value and applies it to the given index. */
    public void setSortMode(int index, String sep) {
        refreshFrame(index, sep.equals("+") ? 0x20 : (sep.equals("-") ? 0x40 : (sep.equals("*") ? 0x10 : 0x00)));
    }

    /**
     * Runs one SQL command; a "delete multi" command is split into one delete
     * per listed table.
     */
    public static boolean executeCommand(CEditWnd conn, int conIdx, String sql, int group) {
        // While any lock is held, no command runs and the session's last data reports the end.
        if (getLockCount() != 0) {
            AppSession.setLastData("END OF SESSION");
            return false;
        }
        Timestamp   time      = Timestamp.now();
        // Packs the time as HHMMSS, so 14:05:09 becomes 140509.
        int       timeCode = (int) (time.hour() * 10000L + time.minute() * 100L + time.second());
        AppSession.clearLastData();
        String  action    = TextHelper.getToken(sql, 0);
        boolean isDeleteMulti = StringUtil.compareIgnoreCase(action, "delete") == 0
                             && StringUtil.compareIgnoreCase(TextHelper.getToken(sql, 1), "multi") == 0;
        boolean isURLConnection = StringUtil.compareIgnoreCase(action, "URL") == 0;
        // URL commands go to connection 0 if the given connection is temporal. They never open or
        // close the pooled connection.
        if (isURLConnection && isTemporalType(conIdx))
            conIdx = 0;
        if (!isURLConnection)
            openIfPooled(conIdx);
        String cmd = upperCaseKeywords(sql);
        if (StringUtil.compareIgnoreCase(action, "copy") == 0) {
            boolean rv = runStatements(conn, conIdx, cmd, group);
            if (!isURLConnection)
                closeConnection(conIdx);
            // A command is logged only when it succeeds and bit 0 of group is set.
            if (rv == true && (group & 1) != 0)
                logCommand(conn, conIdx, null, cmd, timeCode);
            return rv;
        }
        if (isDeleteMulti == false) {
            boolean rv = executeSql(conn, conIdx, cmd, group);
            if (!isURLConnection)
                closeConnection(conIdx);
            if (rv == true && (group & 1) != 0)
                logCommand(conn, conIdx, null, cmd, timeCode);
            return rv;
        }
        boolean  rv    = false;
        String whereFlag = "";
        int       cmdLen   = cmd.length();
        int       j        = 0;
        for (j = 0; j < cmdLen; j++) {
            // The match offset found in sql is also used to cut cmd. whereFlag starts at "where",
            // without the leading space.
            if (!StringUtil.regionNotEqualsIgnoreCase(sql.substring(j), " where ", 7)) {
                whereFlag = sql.substring(j + 1);
                cmd       = cmd.substring(0, j);
                break;
            }
        }
        // strip "delete " and "multi", then an optional "from "
        String tables = TextUtils2.trimDefault(StringUtil.removeRange(TextUtils2.trimDefault(StringUtil.removeRange(cmd, 0, 7)), 0, 5));
        if (!StringUtil.regionNotEqualsIgnoreCase(tables, "from ", 5))
            tables = TextUtils2.trimDefault(StringUtil.removeRange(tables, 0, 5));
        CStringArray tableNames = new CStringArray();
        // Table names are split on commas. With an empty list nothing runs and the result is true.
        TextHelper.split(tables, tableNames, ',');
        for (j = 0; j < tableNames.getCount(); j++) {
            int logFlag = group & 1;
            if (logFlag != 0) {
                // Each logged delete gets its own time.
                time     = Timestamp.now();
                timeCode = (int) (time.hour() * 10000L + time.minute() * 100L + time.second());
            }
            String deleteSql = upperCaseKeywords(String.format("delete from %s %s", tableNames.getAt(j), whereFlag));
            // Stops at the first failing table. Deletes already run are not undone, and the result
            // is false.
            if (executeSql(conn, conIdx, deleteSql, group) == false)
                break;
            if (logFlag != 0)
                logCommand(conn, conIdx, null, deleteSql, timeCode);
        }
        rv = j >= tableNames.getCount() ? true : false;
        if (!isURLConnection)
            closeConnection(conIdx);
        return rv;
    }

    /**
     * Appends the values of the columns matched by a name range: kind 2 matches
     * a prefix followed by digits, kind 3 a formatted numbered range. Op 58 takes
     * every value, op 59 only non-empty ones.
     */
    public void collectMatches(int op, QualifiedRange fi, VArray valueList, int parentDepth) {
        VArray rowValues = values;
        // A valid row index reads that row. Any other value reads the current values.
        if (parentDepth >= 0 && parentDepth < rowCount)
            rowValues = getRowArray(parentDepth);
        int kind = fi.kind;
        if (kind == 2) {
            int len = fi.simpleName.length();
            for (int i = 0; i < columnCount; i++) {
                ObjectName fd = getItem(i);
                // The name must start with the prefix, case ignored, and the rest must be all
                // digits. Prefix Q matches Q1 and Q12 but not QA.
                if (!StringUtil.regionNotEqualsIgnoreCase(fd.name, fi.simpleName, len)
                        && TextUtils2.isDigits(StringUtil.substringFrom(fd.name, len))) {
                    VData val = rowValues.getData(i);
                    // Parsed as op 58, or op 59 with a non-empty value.
                    if (op == 58 || op == 59 && !StringUtil.isEmptyData(val))
                        valueList.pushData(val);
                }
            }
        } else if (kind == 3) {
            // Both bounds are inclusive. The range is empty when digits exceeds rangeStart.
            for (int i = fi.digits; i <= fi.rangeStart; i++) {
                int j = indexOfColumn(String.format(fi.format, fi.simpleName, Integer.valueOf(i)));
                if (j >= 0) {
                    VData val = rowValues.getData(j);
                    if (op == 58 || op == 59 && !StringUtil.isEmptyData(val))
                        valueList.pushData(val);
                }
            }
        }
    }

    /**
     * Return one integer cell value as an int.
     */
    public int getIntValue(int row, int col) {
        // An out-of-range row or column gives 0 instead of failing.
        if (row < 0 || row >= rowCount || col < 0 || col >= columnCount) return 0;
        return getRowArray(row).getData(col).getM_int();
    }
    public static boolean suspended = false;
    public static CStringArray extraNames = new CStringArray();
    /**
     * These three arrays are parallel, and index k in each describes one replacement.
     */
    public static CWordArray replaceIds = new CWordArray();
    public static CStringArray replacePatterns = new CStringArray();
    public static CStringArray replaceValues = new CStringArray();

    /**
     * Returns true when any column named in the expression changed at the row. A negative row
     * means the current row. An out-of-range row or an unknown column gives false.
     */
    public boolean containsColumn(int rowIndex, String expression) {
        if (rowIndex < 0) rowIndex = this.currentRow;
        if (rowIndex < 0 || rowIndex >= this.rowCount) return false;
        // Row 0 always counts as changed.
        if (rowIndex < 1) return true;

        CStringArray cols = new CStringArray();
        MacroScript.tokenize(expression, cols, false);
        for (int i = 0; i < cols.size(); i++) {
            String colName = cols.getAt(i);
            int colIdx = indexOfColumn(colName);
            if (colIdx < 0) return false;

            if (rowChanged(rowIndex, colIdx)) return true;
        }
        return false;
    }

    /**
     * Removes a trailing "fix where" pair. Example: a, FIX, Where becomes a. Needs at least two
     * tokens.
     */
    public boolean stripFixWhere(CStringArray tokens) {
        int n = tokens.size();
        int idx = n - 2;
        if (idx >= 0 && StringUtil.compareIgnoreCase(tokens.getAt(idx   ), "fix") == 0
            && StringUtil.compareIgnoreCase(tokens.getAt(idx +1), "where") == 0) {
            tokens.setSize(idx);
            return true;
        }
        return false;
    }

    public void setOutputFlag(boolean flag) {
        this.changed = flag;
    }

    /**
     * Inserts or updates an entry keyed by sourceId and pattern, with the pattern compared
     * case-insensitively. A duplicate key overwrites the value.
     */
    public static void addParamReplacement(int sourceId, String pattern, String replacement) {
        for (int i = 0; i < replaceIds.size(); i++) {
            if (replaceIds.getIntAt(i) == sourceId
                && StringUtil.compareIgnoreCase(replacePatterns.getAt(i), pattern) == 0) {
                replaceValues.set(i, replacement);
                return;
            }
        }
        replaceIds.add((long) sourceId);
        replacePatterns.add(pattern);
        replaceValues.add(replacement);
    }

    /**
     * Parses "dbtype;scheme[=option];key=value;..." into the FieldDef with this id, then opens it.
     * Returns false with fewer than two parts, for temporal types, or when a type 12 data source
     * file is missing.
     */
    public static boolean parseDataSource(int id, String connectionString)
    {
        CStringArray parts = new CStringArray();
        TextHelper.split(connectionString, parts, ';');

        int partCount = parts.size();
        if (partCount < 2) return false;

        int dbType = parseDbType(parts.getAt(0));
        if (isTemporalType(dbType)) return false;

        FieldDef def = null;
        int i;
        // An existing def with this id is reused, and null entries are skipped. If none matches, a
        // new def is appended.
        for (i = 0; i < fieldDefs.size(); i++) {
            def = (FieldDef) fieldDefs.get(i);
            if (def == null) continue;
            if (def.id == id) break;
        }
        if (i >= fieldDefs.size()) {
            def = new FieldDef();
            fieldDefs.add(def);
        }

        if (def == null) return false;

        def.id = id;
        def.type = dbType;
        def.name = parts.getAt(0);
        def.mode = 0;
        String scheme = parts.getAt(1);
        int eqPos = StringUtil.indexOfChar(scheme, '=');
        if (eqPos >= 0) {
            String value = StringUtil.substringFrom(scheme, eqPos+1);
            def.option = value;
            scheme = scheme.substring(0, eqPos);
        }
        if (dbType == 12) {
            String connPrefix = "";
            int ip = 2;
            while (ip < parts.size()) {
                // Only the first 11 characters are compared, case-insensitively.
                if (!StringUtil.regionNotEqualsIgnoreCase(parts.getAt(ip   ), "Data Source", 11)) {
                    String src = parts.getAt(ip);
                    eqPos = StringUtil.indexOfChar(src, '=');
                    if (eqPos >= 1) {
                        src = StringUtil.substringFrom(src, eqPos+1);
                        src = StringUtil.trimLeadingWhitespace(src);
                        src = CProfile.SetPath(src);
                        // the data source file has to exist
                        if (enabled && CIO.FileExist(src) == 0) {
                            // The def is reset before returning so it does not keep a missing file
                            // as its target.
                            def.type = 0;
                            def.target = "";
                            TextHelper.showMessage(null, 5153, 5123, src);
                            return false;
                        }
                        // Rebuilt as "Data Source=<path>", without the whitespace that followed
                        // the "=".
                        src = StringUtil.insertChar(src, 0, '=');
                        src = StringUtil.insertString(src, 0, "Data Source");
                        connPrefix = src;
                        // Parts after the Data Source part are not examined, so a Type part only
                        // takes effect if it comes first.
                        break;
                    }
                }
                else if (!StringUtil.regionNotEqualsIgnoreCase(parts.getAt(ip   ), "Type", 4)) {
                    String src = parts.getAt(ip);
                    eqPos = StringUtil.indexOfChar(src, '=');
                    if (eqPos >= 1) {
                        src = StringUtil.substringFrom(src, eqPos+1);
                        src = StringUtil.trimLeadingWhitespace(src);
                        if (StringUtil.compareIgnoreCase(src, "UTF8") == 0
                            || StringUtil.compareIgnoreCase(src, "UTF-8") == 0) {
                            def.format = 4; // UTF-8
                        }
                    }
                }
                ip++;
            }
            def.target = connPrefix;
            def.mode = 3;
        }
        else if (StringUtil.compareIgnoreCase(scheme, "HTTP") == 0) {
            def.mode = 2;
            def.verb = 3;
            def.format = 0;
            def.encoding = 0;
            for (int k = 2; k < parts.size(); k++) {
                String src = parts.getAt(k);
                int sepPos = TextUtils2.indexOfChar(src, '=');
                // A part without "=" sets the target. Later bare parts or URL= parts overwrite it,
                // so the last one wins.
                if (sepPos < 0) {
                    def.target = src;
                    continue;
                }
                String key = StringUtil.left(src, sepPos);
                src = StringUtil.substringFrom(src, sepPos+1);
                if (StringUtil.compareIgnoreCase(key, "VERB") == 0) {
                    if (StringUtil.compareIgnoreCase(src, "GET") == 0) {
                        def.verb = 4; // GET
                    }
                    else if (StringUtil.compareIgnoreCase(src, "SOAP") == 0) {
                        def.verb = 1; // SOAP
                    }
                    else if (StringUtil.compareIgnoreCase(src, "FILE") == 0) {
                        def.verb = 5; // FILE
                    }
                }
                else if (StringUtil.compareIgnoreCase(key, "Type") == 0) {
                    if (StringUtil.compareIgnoreCase(src, "TSV") == 0) {
                        def.format = 1; // TSV
                    }
                    else if (StringUtil.compareIgnoreCase(src, "CSV") == 0) {
                        def.format = 2; // CSV
                    }
                    else if (StringUtil.compareIgnoreCase(src, "XML") == 0) {
                        def.format = 3; // XML
                    }
                    else if (StringUtil.compareIgnoreCase(src, "UTF8") == 0
                        || StringUtil.compareIgnoreCase(src, "UTF-8") == 0) {
                        def.format = 4; // UTF-8
                    }
                }
                else if (StringUtil.compareIgnoreCase(key, "Encode") == 0) {
                    def.encoding = StringUtil.parseIntValue(src);
                }
                else if (StringUtil.compareIgnoreCase(key, "URL") == 0) {
                    def.target = src;
                }
            }
            // A SOAP source given no Type defaults to TSV. Other verbs keep format 0.
            if (def.format == 0) {
                if (def.verb == 1) { // SOAP
                    def.format = 1; // TSV
                }
            }
        }

        if (activeColumn < 0) {
            activeColumn = 0;
        }

        // When disabled, the file check above is skipped and only type 12 sources are opened.
        if (!enabled && def.type != 12) {
            return true;
        }
        return openDb(id);
    }

    /**
     * Writes rows as XML elements named tableName, with one child element per column.
     * Flag 0x1000 writes only the status and the fields of the first row, without a wrapping element.
     * Flag 0x800 adds a _status_ element and skips rows without a marker; 0x100000 adds it to every row.
     * Only rows whose getRowOrder is negative are written; flag 2 keeps only rows where
     * isEditable holds, flag 0x400 skips rows where isVisible holds.
     */
    public boolean writeXml(ActionContext ctx, int wFlags, String tableName, CEditWnd wnd) {
        // Despite its name, this is the 0x800 status flag.
        boolean xmlDecl = (wFlags & 0x800) != 0;
        boolean withStatus = (wFlags & 0x100000) != 0;
        if ((wFlags & 0x1000) != 0) {
            // getCurrentRow reads currentRow, so it is set to row 0 first.
            this.currentRow = 0;

            VArray row = getCurrentRow();
            String stateText = getMarker(this.currentRow);
            CIO.WriteBuffer(ctx, String.format("    <_status_>%s</_status_>\r\n", stateText));

            for (int col = 0; col < this.columnCount; col++) {
                ObjectName item = getItem(col);
                if (TextHelper.indexOf(excludedColumns, item.name) >= 0) {
                    continue;
                }
                String cellVal = row.getString(col);
                // Flag 0x80000 writes "0" for empty cells in columns with a nonzero array depth.
                if ((wFlags & 0x80000) != 0 && StringUtil.isEmptyString(cellVal)
                    && item.getArrayDepth() != 0) {
                    cellVal = "0";
                }
                // Columns listed in columnNames write an empty date as an empty element.
                if (TextHelper.indexOf(columnNames, item.name) >= 0
                    && TextUtils2.isEmptyDate(cellVal)) {
                    cellVal = "";
                }
                if (!StringUtil.isEmptyString(cellVal)) {
                    cellVal = HtmlEscaper.escapeHtml(cellVal, false, false, true);
                }
                String colName = item.name;
                CIO.WriteBuffer(ctx,
                    String.format("    <%s>%s</%s>\r\n", colName, cellVal, colName));
            }
            return true;
        }
        boolean notified = false;
        // Progress is reported unless flag 0x8000 is set. Its range is rowCount, with one step per
        // row scanned, including skipped rows.
        if (wnd != null && (wFlags & 0x8000) == 0) {
            wnd.Notify(0x40);
            wnd.Process(-1, this.rowCount);
            notified = true;
        }

        // getCurrentRow depends on currentRow, so the caller's row is saved and restored after the
        // loop.
        int savedRow = this.currentRow;
        this.currentRow = 0;
        while (this.currentRow < this.rowCount) {
            if (notified) wnd.Process();
            boolean skip = false;
            if (((wFlags & 2) != 0) && !isEditable(this.currentRow)) skip = true;
            else if (((wFlags & 0x400) != 0) && isVisible(this.currentRow)) skip = true;
            else if (getRowOrder(this.currentRow) >= 0) skip = true;
            if (!skip) {
                boolean emitStatus = xmlDecl || withStatus;
                String stateStr = "";
                if (emitStatus) {
                    stateStr = getMarker(this.currentRow);
                    // With 0x800 alone, rows with an empty marker are skipped. With 0x100000, they
                    // are written anyway.
                    if (!withStatus && StringUtil.isEmptyString(stateStr)) {
                        skip = true;
                    }
                }
                if (!skip) {
                    CIO.WriteBuffer(ctx, String.format("  <%s>\r\n", tableName));
                    if (emitStatus) {
                        CIO.WriteBuffer(ctx,
                            String.format("    <_status_>%s</_status_>\r\n", stateStr));
                    }
                    VArray row = getCurrentRow();
                    for (int col = 0; col < this.columnCount; col++) {
                        ObjectName item = getItem(col);
                        if (TextHelper.indexOf(excludedColumns, item.name) >= 0) {
                            continue;
                        }
                        String cellVal = row.getString(col);
                        if ((wFlags & 0x80000) != 0 && StringUtil.isEmptyString(cellVal)
                            && item.getArrayDepth() != 0) {
                            cellVal = "0";
                        }
                        if (TextHelper.indexOf(columnNames, item.name) >= 0
                            && TextUtils2.isEmptyDate(cellVal)) {
                            cellVal = "";
                        }
                        if (!StringUtil.isEmptyString(cellVal)) {
                            cellVal = HtmlEscaper.escapeHtml(cellVal, false, false, true);
                        }
                        String colName = item.name;
                        CIO.WriteBuffer(ctx,
                            String.format("    <%s>%s</%s>\r\n", colName, cellVal, colName));
                    }
                    CIO.WriteBuffer(ctx, String.format("  </%s>\r\n", tableName));
                }
            }
            this.currentRow++;
        }
        this.currentRow = savedRow;
        if (notified) {
            wnd.Notify(0);
        }
        return true;
    }

    /**
     * A rowIndex at or past rowCount gives an empty VData. A negative rowIndex reads the current
     * row.
     */
    public VData getValueAt(String colName, int rowIndex) {
        if (rowIndex >= this.rowCount) {
            return new VData();
        }
        int savedRow = this.currentRow;
        if (rowIndex >= 0) {
            this.currentRow = rowIndex;
        }
        VArray row = getCurrentRow();
        // currentRow is restored right after the read, so callers never see it moved.
        this.currentRow = savedRow;
        int colIdx = indexOfColumn(colName);
        if (colIdx >= 0 && colIdx < row.size()) {
            VData val = row.getAt(colIdx);
            ObjectName item = getItem(colIdx);
            // Values in columns with a nonzero array depth are converted to numbers, except null
            // values in volatile columns.
            if (item != null && item.getArrayDepth() != 0
                && (!val.IsNull() || !item.isVolatile())) {
                val.ToNumber();
            }
            return val;
        }
        return new VData();
    }

    public boolean runQuery(CEditWnd wnd) {
        return fetchRecords(wnd, false);
    }

    public static boolean rewriteOuterJoins(int sourceId, CStringArray tokens) {
        int type = getFieldType(sourceId);
        // Field type 2 with precision 4 or more is never rewritten.
        if (type == 2 && getPrecision(sourceId) >= 4) {
            return false;
        }
        if (tokens.size()  < 2) {
            return false;
        }
        int i = 0;
        // For URL or Agent statements, the query text begins after the first comma. Nothing after
        // that comma, or NoSql there, means no rewrite.
        if (StringUtil.compareIgnoreCase(tokens.getAt(0), "URL") == 0
            || StringUtil.compareIgnoreCase(tokens.getAt(0), "Agent") == 0) {
            i = 1;
            while (i < tokens.size() && !tokens.get(i   ).equals(",")) {
                i++;
            }
            i++;
            if (i >= tokens.size()) {
                return false;
            }
            if (StringUtil.compareIgnoreCase(tokens.getAt(i   ), "NoSql") == 0) {
                return false;
            }
        }
        int dbType = getDbType(sourceId);
        boolean changed = false;
        // Only replacements registered under this source's db type apply, because replaceIds is
        // compared with getDbType(sourceId). Matching starts after any URL/Agent prefix.
        for (int k = 0; k < replaceIds.size(); k++) {
            int op = replaceIds.getIntAt(k);
            if (op != dbType) {
                continue;
            }
            String op_name = replacePatterns.getAt(k);
            int tok_start = i;
            while (tok_start < tokens.size()) {
                if (StringUtil.compareIgnoreCase(op_name, tokens.getAt(tok_start   ))
                    == 0) {
                    // a word-like pattern is only replaced when used as a function call
                    if (CharClass.isLetterRange(op_name.charAt(0))) {
                        // A word pattern that is the last token is also replaced, even though no
                        // "(" follows it.
                        int next = tok_start + 1;
                        if (next >= tokens.size() || tokens.get(next).equals("(")) {
                            tokens.set(tok_start, replaceValues.get(k));
                            changed = true;
                        }
                    }
                    else {
                        tokens.set(tok_start, replaceValues.get(k));
                        changed = true;
                    }
                }
                tok_start++;
            }
        }
        if (dbType == 2) {
            // old-style outer joins "=*" and "*=" become "(+)" joins
            int t = 0;
            while (t < tokens.size()) {
                // Example: a, =*, b becomes a, (+), =, b. The extra t++ steps past the "=" so the
                // loop does not examine it again.
                if (StringUtil.compareStrings(tokens.getAt(t), "=*") == 0) {
                    tokens.set(t, "=");
                    tokens.insertAt(t, "(+)");
                    changed = true;
                    t++;
                }
                else if (t < tokens.size() - 1
                    && StringUtil.compareStrings(tokens.getAt(t), "*=") == 0) {
                    tokens.set(t, "=");
                    tokens.insertAt(t + 2, "(+)");
                    changed = true;
                }
                t++;
            }
        }
        return changed;
    }

    public int addRow() {
        VArray row = new VArray();
        row.setSize(this.columnCount);
        TextStyle rec = new TextStyle();
        rec.primaryList = row;
        this.records.add(rec);
        // When a grouped view exists, the new row is appended to it too, so it stays visible
        // there.
        if (this.groups.size() > 0) {
            this.groups.add(rec);
        }
        // Returns the index of the new row.
        return this.rowCount++;
    }

    public VData getFormattedValue(String colName, boolean flag) {
        int colIdx = indexOfColumn(colName);
        return selectExtreme(colIdx, flag);
    }

    public int parseColumns(CStringArray tokens) {
        this.columnCount = 0;
        boolean isFrom = false;
        // Appends "from" as a sentinel so the column scan always ends on a "from" token. It is
        // removed again before returning.
        if (TextHelper.indexOf(tokens, "from") < 0) {
            tokens.add("from");
            isFrom = true;
        }

        // TOP is recognised only when getDbType(sourceId) is 1.
        boolean topAllowed = getDbType(this.sourceId) == 1;

        int j = 1;
        ObjectName item = null;
        for (int i = 1; i < tokens.size(); i++) {
            String token = tokens.getAt(i);
            if (token.equals("(")) {
                i = SqlFormatter.skipParens(tokens, i);
                continue;
            }
            if (StringUtil.compareRegion(token, "/*", 2) == 0) {
                // skip to the end of the comment
                do {
                    i++;
                    if (i >= tokens.size()) break;
                    token = tokens.getAt(i);
                } while (token.length() < 2 || !StringUtil.rightSubstring(token, 2).equals("*/"));
            }
            else if (topAllowed && StringUtil.compareIgnoreCase(token, "top") == 0) {
                // skip the TOP clause and its argument
                i++;
                if (tokens.get(i     ).equals("(")) {
                    i = SqlFormatter.skipParens(tokens, i);
                }
            }
            else {
                int prev = i-1;
                int mod = 0;
                // Keyword flags are taken only when the previous token is a name.
                if (SqlFormatter.isName(tokens.getAt(prev))) {
                    mod = SqlFormatter.keywordFlags(token);
                }
                boolean t_from = false;
                if (StringUtil.compareIgnoreCase(token,"from") == 0) {
                    t_from = true;
                }
                boolean t_comma = token.equals(",");

                // A keyword, "from" or comma closes the column expression that started at token j.
                // An item is created only if none is open, so one expression yields one column.
                if (mod > 0 || t_from || t_comma) {
                    if (item == null) {
                        item = new ObjectName(SqlFormatter.resolveNameFrom(tokens, prev,
                                                                    j));
                        this.columns.add(item);
                        this.values.add(new VData());
                        this.rowFlags.add(new VData());
                        this.columnCount++;
                    }

                    // Keyword flags accumulate on the open item until the next comma.
                    item.flags |= mod;

                    if (t_from) {
                        break;
                    }
                    if (!t_comma) {
                        continue;
                    }
                    // The next column expression starts right after the comma.
                    j = i + 1;
                }
                else {
                    StringBuffer qualifier = new StringBuffer();
                    StringBuffer column = new StringBuffer();
                    TextUtils2.splitQualifierWith(token, qualifier, column, true);
                    // a "*" or "table.*" column expands to the table's columns
                    if (column.toString().equals("*")
                        && (i <= j || SqlFormatter.isListStart(tokens.getAt(prev)))) {
                        CStringArray cols = new CStringArray();
                        CStringArray aliases = new CStringArray();
                        parseSelectList(tokens, cols, aliases, this.sourceId);
                        if (cols.size() >= 1) {
                            // The qualifier is looked up among the aliases first, then the table
                            // names. With no match, the first table is used.
                            int idx = TextHelper.findNoCase(aliases, qualifier.toString());
                            if (idx < 0) {
                                idx = TextHelper.findNoCase(cols, qualifier.toString());
                            }
                            if (idx < 0) {
                                idx = 0;
                            }
                            TableCache ti = TableCache.findEntry(
                                    cols.getAt(idx), this.sourceId, true);

                            // Without a cache entry, the star is kept as a single literal column.
                            if (ti == null) {
                                item = new ObjectName(token);
                                this.columns.add(item);
                                this.values.add(new VData());
                                this.rowFlags.add(new VData());
                                this.columnCount++;
                                continue;
                            }
                            CObArray tableColumns = ti.getColumns();
                            item = null;
                            for (idx = 0; idx < tableColumns.size(); idx++) {
                                CellRef ir = (CellRef) tableColumns.get(idx);
                                item = new ObjectName(ir.title);
                                if (ir.isLinked() != 0) {
                                    item.flags = 4;
                                }
                                this.columns.add(item);
                                this.values.add(new VData());
                                this.rowFlags.add(new VData());
                                this.columnCount++;
                                String owner;
                                // The owner prefix is added only when the list has more than one
                                // table. It comes from the first entry's alias, or from its name
                                // when the alias is empty.
                                if (cols.size() > 1) {
                                    owner = aliases.getAt(0);
                                    if (StringUtil.isEmptyString(owner)) {
                                        owner = cols.getAt(0);
                                    }
                                    owner = owner + ".";
                                }
                                else {
                                    owner = "";
                                }
                                String newName = owner + ir.title;
                                // The first cached column replaces the star token, and the rest
                                // are inserted as ", name" pairs. Example: select * from t with
                                // columns a and b becomes select a , b from t.
                                if (idx == 0) {
                                    tokens.set(i, newName);
                                }
                                else {
                                    tokens.insertAt(i + 1, ",");
                                    // Moves i past the inserted comma so the new names are not
                                    // scanned again.
                                    i += 2;
                                    tokens.insertAt(i, newName);
                                }
                            }
                            continue;
                        }
                    }
                }
                item = null;
                continue;
            }
            // After a comment or TOP clause, the next column expression starts past it.
            j = i + 1;
        }

        // Splits a qualified name at the last dot. Example: "t.a" gets label "t" and name "a".
        for (int i = 0; i < this.columnCount; i++) {
			try {
				ObjectName column = (ObjectName) this.columns.get(i);
				int dot = TextUtils2.lastIndexOfChar(column.name, '.');
				if (dot >= 0) {
					column.label = StringUtil.left(column.name, dot);
					column.name = StringUtil.substringFrom(column.name, dot+1);
				}
			}
			catch (Exception e){
				D.err(e);
			}
        }
        rebuildRows();
        // Drops the sentinel. It is still the last token because every insertion happens before
        // the "from".
        if (isFrom) {
            tokens.setSize(tokens.getLastIndex());
        }
        return this.columnCount;
    }


    public boolean handleListParam(CEditWnd wnd, ControlBase control, String atom) {
        if (control != null && control.getTypeCode() == 75) {
            CStringArray names = new CStringArray();
            MacroScript.tokenize(atom, names, false);

            CWordArray colIdxs = new CWordArray();
            for (int i = 0; i < names.size(); i++) {
                int colIdx = indexOfColumn(names.getAt(i));
                if (colIdx >= 0) {
                    colIdxs.add((long) colIdx);
                }
                else {
                    // Unknown names are removed so that names and colIdxs stay parallel. The i--
                    // revisits the shifted slot.
                    names.removeAt(i);
                    i--;
                }
            }
            ((GridView) control).addEntries(names, colIdxs);
            return true;
        }
        return false;
    }
    public static void resetTableState(int tableIdx) {
        int vtype = validateId(tableIdx);
        if (isTemporalType(vtype)) {
            return;
        }
        if (busy && activeIndex >= 0) {
            isCaseSensitive();
        }
        // The state is reset only when another table was active. activeIndex and both busy flags
        // are cleared in either case.
        if (activeIndex != vtype) {
            resetState();
        }
        activeIndex = -1;
        busy = false;
        readyWhileBusy = false;
    }

    public VData getValue(int row, int col) {
        if (row < 0 || row >= rowCount) return VData.Empty();
        if (col < 0 || col >= columnCount) return VData.Empty();
        return getRowArray(row).getAt(col);
    }

    public int getRowCount() {
        return getRowCount(false);
    }

    public int getRowCount(boolean filterMode) {
        // In filter mode a non-empty group list gives the visible count.
        if (filterMode && groups.size() > 0) {
            return groups.size();
        }
        return rowCount;
    }
    public static int lastIndex = -1;

    // Merges the rows of a query into this table, matching rows on the "key" columns.
    public boolean applyCommand(CEditWnd application, ControlBase drawer, String cmdText) {
        CStringArray tokens = new CStringArray();
        CStringArray whichTokens = new CStringArray();
        TextHelper.tokenize(cmdText, tokens);
        // Tokens after "which" become the row filter, and those before it hold the options and
        // query. A "which" in the first position is not treated this way.
        int whichLoc = TextHelper.indexOf(tokens, "which");
        if (whichLoc > 0) {
            whichTokens.assignFrom(tokens);
            tokens.truncate(whichLoc);
            whichTokens.deleteRange(0, whichLoc + 1);
        }

        VArray expr = new VArray();
        // With no "which" clause the expression is empty, and every table row passes the
        // `expr.getCount()` checks below.
        expr.parseTokens(application, whichTokens, 0);
        CStringArray keyNames = new CStringArray();

        int i = 0;
        int multiMode = 0;
        int deleteMode = 0;
        int insertMode = 0;
        int insertCopyMode = 0;
        int columnMode = 0;
        int xorMode = 0;
        int statusMode = 0;
        int matchOnlyMode = 0;
        int orMode = 0;
        int matchMode = 0;
        int andMode = 0;

        // Option scanning stops at the first quoted token, which starts the query text.
        while (i < tokens.getCount() && !isQuoted(tokens.getAt(i))) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0) {
                // "key" skips itself and the token after it, then collects column names up to the
                // next comma.
                i += 2;
                while (i < tokens.getCount() && !tokens.getAt(i).equals(",")) {
                    keyNames.appendElement(tokens.getAt(i));
                    i++;
                }
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "matchOnly") == 0) {
                matchOnlyMode = 1;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "match") == 0) {
                matchMode = 1;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "and") == 0) {
                andMode = 1;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "or") == 0) {
                orMode = 1;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "multi") == 0) {
                multiMode = 1;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "column") == 0) {
                columnMode = 1;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "insert") == 0) {
                insertMode = 1;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "insertcopy") == 0) {
                insertCopyMode = 1;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "delete") == 0) {
                deleteMode = 1;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "xor") == 0) {
                xorMode = 1;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "status") == 0
                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "RowStatus") == 0) {
                statusMode = 1;
            }
            i++;
        }

        // These modes locate rows by key, so they fail when no "key" list was given.
        if (keyNames.getCount() < 1 && (multiMode != 0 || andMode != 0 || insertMode != 0 || insertCopyMode != 0
                || deleteMode != 0 || xorMode != 0)) {
            return false;
        }

        boolean hasOrder = false;
        StringBuffer query = new StringBuffer();
        // With no quoted token the query text stays empty. A leading "query" word is dropped, and
        // "order" anywhere after the first token turns off the key ordering applied below.
        if (i < tokens.getCount() && isQuoted(tokens.getAt(i))) {
            tokens.deleteRange(0, i);
            hasOrder = TextHelper.indexOf(tokens, "order") > 0;
            if (StringUtil.compareIgnoreCase(tokens.getAt(0), "query") == 0) {
                tokens.removeAt(0);
            }
            query = new StringBuffer(SqlFormatter.formatSql(tokens));
        }

        int dbId = extractDbId(application, query, this.sourceId);
        SelectQuery theQuery = new SelectQuery(dbId);
        theQuery.runBuffer(application, query, 0x11);

        CWordArray runKeyMap = new CWordArray();
        CWordArray qKeyMap = new CWordArray();
        CWordArray updateCols = new CWordArray();
        CWordArray source = new CWordArray();

        // Each key must exist both in this table and in the query result. Both failures return
        // before any column is added. runKeyMap[n] and qKeyMap[n] name the same key on the two
        // sides.
        for (int iKey = 0; iKey < keyNames.getCount(); iKey++) {
            int runIdx = this.indexOfColumn(keyNames.getAt(iKey));
            if (runIdx < 0) {
                return false;
            }
            runKeyMap.appendLong(runIdx);

            int queryIdx = theQuery.indexOfColumn(keyNames.getAt(iKey));
            if (queryIdx < 0) {
                return false;
            }
            qKeyMap.appendLong(queryIdx);
        }

        // Every non-key query column is mapped to a table column, and missing ones are created.
        // updateCols[n] and source[n] are a pair: table column, then query column.
        for (int iIt = 0; iIt < theQuery.columnCount; iIt++) {
            ObjectName item = theQuery.getItem(iIt);
            if (TextHelper.indexOf(keyNames, item.name) < 0) {
                int runIdx = this.indexOfColumn(item.name);
                if (runIdx < 0) {
                    // The index is taken before addColumn, so it names the new column only if
                    // addColumn appends at position columnCount.
                    runIdx = this.columnCount;
                    this.appendColumn(item);
                }
                updateCols.appendLong(runIdx);
                source.appendLong(iIt);
            }
        }

        // The default merge path below only finds a match by walking the query rows from the front
        // and stopping at the first one that is not lower than the table row. That works only when
        // the query rows ascend by key. So when there is no explicit "order" and the mode is a
        // plain merge, the key list ("k1, k2") is passed to the query here.
        if (!hasOrder && multiMode == 0 && insertMode == 0 && insertCopyMode == 0 && deleteMode == 0 && xorMode == 0) {
            String keyList = "";
            for (int iKey = 0; iKey < keyNames.getCount(); iKey++) {
                if (iKey > 0) {
                    keyList += ", ";
                }

                keyList += keyNames.getAt(iKey);
            }

            if (!StringUtil.isEmptyString(keyList)) {
                theQuery.sortBy(drawer, keyList);
            }
        }

        if (insertMode == 0 && insertCopyMode == 0) {
            if (deleteMode != 0) {
                this.currentRow = this.rowCount - 1;
                // The walk runs backward so that removing a row does not shift rows still to be
                // checked. A row is deleted when it passes the filter and its key matches any
                // query row.
                while (this.currentRow >= 0) {
                    VArray temp = this.getRowArray(this.currentRow);
                    if (expr.getCount() > 0 && !this.evaluateRow(application, expr, this.currentRow).IsTrue()) {
                    } else {
                        for (int qRow = 0; qRow < theQuery.rowCount; qRow++) {
                            if (this.compareRows(temp, theQuery.getRowArray(qRow), runKeyMap, qKeyMap) == 0) {
                                this.removeRow(this.currentRow);
                                break;
                            }
                        }
                    }

                    this.currentRow--;
                }

                this.currentRow = 0;
                return true;
            }

            i = 0;
            if (xorMode != 0) {
                // The search bound is fixed at the row count before appending. Rows added in this
                // loop are never matched against, so two query rows with a key missing from the
                // table are both appended.
                int runIdx = this.rowCount;

                for (int qRow = 0; qRow < theQuery.rowCount; qRow++) {
                    VArray temp = theQuery.getRowArray(qRow);
                    if (temp != null) {
                        this.currentRow = i;
                        while (this.currentRow < runIdx) {
                            VArray tableRowValues = this.getRowArray(this.currentRow);
                            if ((expr.getCount() <= 0 || this.evaluateRow(application, expr, this.currentRow).IsTrue())
                                    && this.compareRows(tableRowValues, temp, runKeyMap, qKeyMap) == 0) {
                                break;
                            }

                            this.currentRow++;
                        }

                        if (this.currentRow >= runIdx) {
                            VArray run = new VArray();
                            run.setSize(this.columnCount);

                            for (int iKey = 0; iKey < runKeyMap.getCount(); iKey++) {
                                run.setAt(runKeyMap.getIntAt(iKey), temp.getAt(qKeyMap.getIntAt(iKey)));
                            }

                            for (int iKey = 0; iKey < source.getCount(); iKey++) {
                                run.setAt(updateCols.getIntAt(iKey), temp.getAt(source.getIntAt(iKey)));
                            }

                            this.addRecord(this.rowCount, run, 0, false, statusMode != 0);
                        }
                    }
                }

                this.currentRow = 0;
                return true;
            }

            if (columnMode != 0) {
                // With "column", keys are ignored and rows pair by position. Table row n takes the
                // values of query row n, and the query is consumed from the front. It stops when
                // the query runs out, and surplus query rows fall through to the append step
                // below.
                for (this.currentRow = i; this.currentRow < this.rowCount; this.currentRow++) {
                    VArray temp = this.getRowArray(this.currentRow);
                    if (theQuery.rowCount < 1) {
                        break;
                    }

                    VArray firstRow = theQuery.getRowArray(0);

                    for (int k = 0; k < source.getCount(); k++) {
                        temp.setAt(updateCols.getIntAt(k), firstRow.getAt(source.getIntAt(k)));
                    }

                    theQuery.removeRow(0);
                }
            } else {
                int queryQuantity = 0;

                for (this.currentRow = queryQuantity; this.currentRow < this.rowCount; this.currentRow++) {
                    // With "and", the loop keeps going after the query is used up, so every
                    // remaining table row counts as unmatched and is removed.
                    if (andMode == 0 && theQuery.rowCount < 1) {
                        break;
                    }

                    VArray temp = this.getRowArray(this.currentRow);
                    int queryRow;
                    if (matchMode != 0) {
                        if (expr.getCount() > 0 && !this.evaluateRow(application, expr, this.currentRow).IsTrue()) {
                            continue;
                        }

                        boolean setCopyFlag = false;

                        for (queryRow = 0; queryRow < theQuery.rowCount; queryRow++) {
                            VArray run = theQuery.getRowArray(queryRow);
                            if (this.compareRows(temp, run, runKeyMap, qKeyMap) == 0) {
                                // With "match", the first matching query row updates the table row
                                // in place. Each later match inserts a copy of it just below, and
                                // that copy takes the new values. For example, a row with key A
                                // and query rows A(x=1) and A(x=2) end up as two A rows, x=1 then
                                // x=2. Advancing currentRow makes the outer loop skip the inserted
                                // copies.
                                if (setCopyFlag) {
                                    VArray copy = new VArray();
                                    copy.assignFrom(temp);
                                    this.addRecord(++this.currentRow, copy, 0, false, statusMode != 0);
                                    // The row is fetched again so the writes below go to the
                                    // inserted row.
                                    temp = this.getRowArray(this.currentRow);
                                }

                                for (int k = 0; k < source.getCount(); k++) {
                                    temp.setAt(updateCols.getIntAt(k), run.getAt(source.getIntAt(k)));
                                }

                                setCopyFlag = true;
                            }
                        }
                    } else if (multiMode != 0) {
                        if (expr.getCount() > 0 && !this.evaluateRow(application, expr, this.currentRow).IsTrue()) {
                            continue;
                        }

                        for (queryRow = 0; queryRow < theQuery.rowCount; queryRow++) {
                            VArray row = theQuery.getRowArray(queryRow);
                            if (this.compareRows(temp, row, runKeyMap, qKeyMap) == 0) {
                                for (int ix = 0; ix < source.getCount(); ix++) {
                                    temp.setAt(updateCols.getIntAt(ix), row.getAt(source.getIntAt(ix)));
                                }
                                break;
                            }
                        }
                    } else {
                        int queryPtr = 0;
                        boolean runPtr = false;
                        if (keyNames.getCount() > 0) {
                            for (; queryPtr < theQuery.rowCount; queryPtr++) {
                                int cmp = this.compareRows(temp, theQuery.getRowArray(queryPtr), runKeyMap, qKeyMap);
                                if (cmp == 0) {
                                    runPtr = true;
                                }

                                // In the merge walk, query rows that compare lower than the table
                                // row are stepped over but not removed. They survive to be
                                // appended as new rows at the end.
                                if (cmp <= 0) {
                                    break;
                                }
                            }
                        }

                        if (runPtr && queryPtr < theQuery.rowCount) {
                            VArray run = theQuery.getRowArray(queryPtr);
                            if (expr.getCount() <= 0 || this.evaluateRow(application, expr, this.currentRow).IsTrue()) {
                                for (int k = 0; k < source.getCount(); k++) {
                                    temp.setAt(updateCols.getIntAt(k), run.getAt(source.getIntAt(k)));
                                }
                            }

                            // The matched query row is removed even when the "which" filter
                            // rejected the table row. The row is consumed either way and is never
                            // appended later.
                            theQuery.removeRow(queryPtr);
                            // Without "or", further query rows with the same key are dropped as
                            // well, so only the first one is used. With "or", those duplicates
                            // stay and get appended as new rows.
                            if (orMode == 0) {
                                for (; queryPtr < theQuery.rowCount; queryPtr++) {
                                    int cmp = this.compareRows(temp, theQuery.getRowArray(queryPtr), runKeyMap, qKeyMap);
                                    if (cmp < 0) {
                                        break;
                                    }

                                    if (cmp == 0) {
                                        theQuery.removeRow(queryPtr);
                                        queryPtr--;
                                    }
                                }
                            }
                        } else if (andMode != 0) {
                            // With "and", a table row that has no matching query row is removed.
                            // The post-decrement makes the loop's increment revisit the row that
                            // shifted into this slot.
                            this.removeRow(this.currentRow--);
                        }
                    }
                }
            }

            // Query rows still left are appended only for the default and "column" paths, and not
            // with "matchOnly". When no key columns were given, nothing matched above, so every
            // query row is appended here.
            if (matchMode == 0 && matchOnlyMode == 0 && andMode == 0 && multiMode == 0 && theQuery.rowCount > 0) {
                for (int iQRow = 0; iQRow < theQuery.rowCount; iQRow++) {
                    VArray queryRowValues = theQuery.getRowArray(iQRow);
                    if (queryRowValues != null) {
                        VArray rec = new VArray();
                        // The record is sized to the full column count. Only key and query columns
                        // get values.
                        rec.setSize(this.columnCount);

                        int ix;
                        for (ix = 0; ix < runKeyMap.getCount(); ix++) {
                            rec.setAt(runKeyMap.getIntAt(ix), queryRowValues.getAt(qKeyMap.getIntAt(ix)));
                        }

                        for (ix = 0; ix < source.getCount(); ix++) {
                            rec.setAt(updateCols.getIntAt(ix), queryRowValues.getAt(source.getIntAt(ix)));
                        }

                        this.addRecord(this.rowCount, rec, 0, false, statusMode != 0);
                    }
                }
            }

            this.currentRow = 0;
            return true;
        } else {
            // The table is walked backward, so rows inserted below the current row are never
            // visited again as table rows.
            for (this.currentRow = this.rowCount - 1; this.currentRow >= 0; this.currentRow--) {
                VArray temp = this.getRowArray(this.currentRow);
                if (expr.getCount() <= 0 || this.evaluateRow(application, expr, this.currentRow).IsTrue()) {
                    // "insertcopy" starts each inserted row as a full copy of the table row.
                    // "insert" starts it blank except for the key columns.
                    int iIns = this.currentRow + 1;

                    for (int iQRow = 0; iQRow < theQuery.rowCount; iQRow++) {
                        VArray queryRowValues = theQuery.getRowArray(iQRow);
                        if (this.compareRows(temp, queryRowValues, runKeyMap, qKeyMap) == 0) {
                            VArray ins = new VArray();
                            if (insertCopyMode != 0) {
                                ins.assignFrom(temp);
                            } else {
                                ins.setSize(this.columnCount);

                                for (int iKey = 0; iKey < keyNames.getCount(); iKey++) {
                                    ins.setAt(runKeyMap.getIntAt(iKey), queryRowValues.getAt(qKeyMap.getIntAt(iKey)));
                                }
                            }

                            for (int iKey = 0; iKey < source.getCount(); iKey++) {
                                ins.setAt(updateCols.getIntAt(iKey), queryRowValues.getAt(source.getIntAt(iKey)));
                            }

                            // The position returned by addRecord becomes the insert point for the
                            // next match of the same table row.
                            iIns = this.addRecord(iIns, ins, 0, false, statusMode != 0);
                        }
                    }
                }
            }

            this.currentRow = 0;
            return true;
        }
    }

    /**
     * Sets the ordered flag.
     * @param value new value
     */
    public void setOrdered(boolean value) {
        this.sorted = value;
    }

    /**
     * Builds an "insert into ... select ..." statement from an update-style command.
     *
     * @param nMode mode
     * @param Command command tokens
     * @return the statement, or an empty string when the command cannot be converted
     */
    public static String buildInsertSql(int nMode, CStringArray Command) {
        int i = Command.getCount();
        String strNames = "";
        String strValues = "";
        if (i < 2) return "";

        i = 1;
        String strTable = Command.getAt(i);

        CStringArray names = new CStringArray();
        CStringArray values = new CStringArray();
        if (!TableCache.fillNames(strTable, names, nMode))
            return "";

        // Every value starts as its own column name, so unassigned columns copy their current
        // value. For example, columns a, b, c with "b = expr" give "insert into T ( a, b, c )
        // select a, <expr>, c from T ...".
        values.assignFrom(names);
        // The first three tokens are dropped, including the table name at index 1. What follows is
        // parsed as "name = expression" pairs separated by commas, ending at "where". The caller's
        // array is consumed in place.
        Command.deleteRange(0, 3);

        while (Command.getCount() > 0) {
            if (StringUtil.compareIgnoreCase(Command.getAt(0), "where") == 0)
            {
                break;
            }
            String name = Command.getAt(0);
            String strData = "";
            if (!Command.getAt(1).equals("=")) return "";
            int nCol = TextHelper.indexOf(names, name);
            if (nCol < 0)
                return "";
            CStringArray valueTokens = new CStringArray();
            for (i = 2; i < Command.getCount(); i++) {
                if (Command.getAt(i).equals(",") || (StringUtil.compareIgnoreCase(Command.getAt(i), "where") == 0))
                    break;
                valueTokens.appendElement(Command.getAt(i));
            }
            if (valueTokens.getCount() < 1) return "";

            VData data = VData.MakeData(null, valueTokens, 0);
            strData = data.getM_str();
            // The value is single-quoted only when needsQuoting returns false.
            if (!TableCache.hasAttributeIn(strTable, name, nMode))
                strData = TextUtils2.quoteSingle(strData);
            values.setAt(nCol, strData);

            // This removes the pair just parsed through its comma. A "where" is left in place as
            // the start of the trailing clause.
            while (Command.getCount() > 0) {
                if (StringUtil.compareIgnoreCase(Command.getAt(0), "where") == 0) break;
                boolean bComma = Command.getAt(0).equals(",");
                Command.removeAt(0);
                if (bComma)
                    break;
            }
        }

        for (i = 0; i < names.getCount(); i++) {
            if (i > 0) strNames += ", ";
            strNames += names.getAt(i);
        }
        for (i = 0; i < values.getCount(); i++) {
            if (i > 0) strValues += ", ";
            strValues += values.getAt(i);
        }
        // Only the trailing clause, from "where" on, or nothing, remains to be appended.
        rewriteOuterJoins(nMode, Command);
        return String.format("insert into %s ( %s ) select %s from %s %s", strTable, strNames, strValues, strTable,
                SqlFormatter.formatSql(Command));
    }

    public VData getValueList(String name, int nFlags) {
        int nCol = indexOfColumn(name);
        // An unknown column gives an empty string, not an error.
        if (nCol < 0) return new VData("");
        String strResult = "";

        VArray list = new VArray();
        CObArray records;
        // Bit 2 reads group records instead of rows, but only when groups exist.
        if (groups.getCount() <= 0 || (nFlags & 2) == 0)
            records = this.records;
        else
            records = groups;
        TextStyle field;
        for (int i = 0; i < records.getCount(); i++) {
            field = (TextStyle) records.getAt(i);
            if (field == null) continue;
            VArray values = field.primaryList;
            if (values == null || nCol >= values.getCount()) continue;
            // Bit 1 keeps only records that have a 0x81 flag bit. 0x20 skips records with bit 1
            // set, 8 skips empty values, and 4 keeps the first of equal values.
            if ((nFlags & 1) != 0 && (field.flags & 0x81) == 0)
                continue;
            if ((nFlags & 0x20) != 0 && field.isSummaryRow())
                continue;
            VData elem = values.getAt(nCol);
            if ((nFlags & 0x10) != 0)
                elem.ToNumber();
            if ((nFlags & 8) != 0 && elem.IsEmpty())
                continue;
            if ((nFlags & 4) != 0) {
                int j;
                for (j = 0; j < list.getCount(); j++) {
                    if (list.getAt(j).equals(elem))
                        break;
                }
                if (j < list.getCount())
                    continue;
            }
            list.pushData(elem);
        }
        list.normalize();

        // Bit 0x80 returns the collected values as an array instead of text.
        if ((nFlags & 0x80) != 0) {
            VData result = new VData();
            result.SetArray(list, true);
            return result;
        }
        for (int i = 0; i < list.getCount(); i++) {
            if (!StringUtil.isEmptyString(strResult)) strResult += ", ";
            String strTemp = list.getString2(i);
            // Values are escaped and single-quoted unless bit 0x10 or 0x40 is set. The list is
            // joined with ", ".
            if ((nFlags & 0x50) == 0)
            {
                strTemp = TextUtils2.escapeQuotes(strTemp);
                strTemp = TextUtils2.quoteSingle(strTemp);
            }
            strResult += strTemp;
        }
        return new VData(strResult);
    }

    public boolean rowHasColumn(int nRow, String strCol) {
        if (!filtered)
            return true;
        int i = nRow;
        // A negative row means the current row. An unfiltered table reports true for every row.
        if (i < 0) i = currentRow;
        if (i < 0 || i >= rowCount) return false;
        if (currentRow >= records.getLastIndex())
            return true;
        CStringArray Array = new CStringArray();
        MacroScript.tokenize(strCol, Array, false);
        int j;
        for (j = 0; j < Array.getCount(); j++) {
            int nTop = indexOfColumn(Array.getAt(j));
            if (nTop < 0)
                return false;
            if (isRowBoundary(i, nTop))
                break;
        }
        if (j < Array.getCount())
            return true;
        return false;
    }

    public void clearFlags(boolean nFlag) {
        TextStyle field;
        int mask;
        int i = 0;

        if (nFlag)
            mask = 0x81;
        else
            mask = 1;

        while (i < rowCount) {
            field = getField(i);
            if (field != null && field.maxValue >= 0x7FFF) {
                field.flags &= ~mask;
            }
            i++;
        }
    }

    public boolean setSql(String strSQL, String parsedSql) {
        // A null or empty statement reuses the tokens held from the previous call.
        if (strSQL != null && !StringUtil.isEmptyString(strSQL)) {
            TextHelper.tokenize(strSQL, sqlTokens);
            stripFixWhere(sqlTokens);
            if (!isCollection())
                rewriteOuterJoins(sourceId, sqlTokens);
        }

        if (sqlTokens.getCount() < 1) return false;
        sqlText = SqlFormatter.formatSql(sqlTokens);
        // Columns are reparsed only when the formatted text differs from parsedSql. Only "select"
        // statements are parsed, and one yielding no columns fails.
        if (parsedSql == null || StringUtil.isEmptyString(parsedSql) || !sqlText.equals(parsedSql)) {
            clearRows();
            clearNameIndex();
            if (StringUtil.compareIgnoreCase(sqlTokens.getAt(0), "select") == 0) {
                if (parseColumns(sqlTokens) < 1)
                    return false;
            }
        }

        return true;
    }

    public int countRecords(boolean nIncludeGrouped) {
        TextStyle field;
        CObArray records;
        if (!nIncludeGrouped || groups.getCount() <= 0)
            records = this.records;
        else
            records = groups;

        int nCount = 0;
        for (int i = 0; i < records.getCount(); i++) {
            field = (TextStyle) records.getAt(i);
            if (field == null)
                continue;
            if (field.isSummaryRow())
                continue;
            if (field.hasBit6())
                continue;
            // Records below 0x7fff are not counted. clearFlags uses the same threshold.
            if (field.maxValue < 0x7fff)
                continue;
            nCount++;
        }

        return nCount;
    }

    public boolean anyColumnActive(CStringArray Array) {
        int nTop;

        // Row 0, or no current row, always counts as active. An unknown column name returns false
        // at once.
        if (currentRow < 1) return true;
        for (int i = 0; i < Array.getCount(); i++) {
            nTop = indexOfColumn(Array.getAt(i));
            if (nTop < 0)
                return false;
            if (isDirty(nTop))
                return true;
        }
        return false;
    }

    public boolean runQueryWithRetry(CEditWnd application, String strsql, int nOpenFlag) {
        boolean result = false;
        int nFlags = nOpenFlag;

        if (application != null)
            CEditWnd.activeEditWnd = application;
        touchRecord(this.sourceId);
        if (openIfPooled(this.sourceId)) {
            nFlags |= 1;
        }
        AppSession.clearLastData();
        resetRequestErrorMode();
        clearFocus();
        if (isMatched()) return false;
        try {
            // Exceptions from this attempt are logged and count as a failure, which can trigger
            // the retry.
            result = runQuery(application, strsql, nFlags);
        } catch (Exception E) {
            D.err(E);
        }
        if (isMatched()) return false;
        // A failed run is retried once, after reopening, and only when currentIndex equals sourceId
        // and the connection is available.
        if (!result && currentIndex == this.sourceId && isAvailable(this.sourceId)) {
            // retry once after reopening the connection
            openIfPooled(this.sourceId);
            if (isMatched()) return false;
            result = runQuery(application, strsql, nFlags);
            if (isMatched()) return false;
        }
        orderBy = "";
        // The result code is 6 on failure and 0 on success. A run that succeeds with no rows still
        // returns false below.
        AppSession.setResultCode(!result ? 6 : 0);
        closeConnection(this.sourceId);
        if (!result || rowCount <= 0) return false;

        return true;
    }

    public void maybeRefresh(boolean bPreserveScreen) {
        if (bPreserveScreen)
            clearAll();
    }

    public int resolveColumn(int nRow, String strCol) {
        return getIntValue(nRow, indexOfColumn(strCol));
    }

    public boolean appendRowsFrom(RunTable DRT)
    {
        // A null or empty source returns false with this table unchanged.
        if (DRT == null || DRT.getRowCount() < 1) return false;

        int i, j, k, flags;
        ObjectName field;
        VArray values;
        for (i = 0; i < DRT.getColumnCount(); i++) {
            field = DRT.getItem(i);
            if (field == null)
                continue;
            if (indexOfColumn(field.name) < 0)
                appendColumn(field);
        }

        DRT.finishLoad();
        // getCurrentRow reads DRT.currentRow, so it is moved per row and restored afterwards.
        int savedRow = DRT.currentRow;
        for (i = 0; i < DRT.rowCount; i++) {
            DRT.currentRow = i;
            VArray aField = DRT.getCurrentRow();
            if (DRT.filtered || DRT.records.getCount() >= 1)
                flags = DRT.getFlags(i);
            else
                flags = DRT.defaultFlags;

            // Only flag bits 0x02, 0x10, 0x20 and 0x40 are carried over; all others are dropped.
            flags = flags & (0x10 | 0x20 | 0x2 | 0x40);

            values = new VArray();
            values.setSize(columnCount);

            // Values are matched by column name. Columns were added above, so none are skipped.
            for (j = 0; j < DRT.getColumnCount(); j++) {
                field = DRT.getItem(j);
                if (field == null)
                    continue;
                k = indexOfColumn(field.name);
                if (k < 0)
                    continue;
                values.setAt(k, aField.getAt(j));
            }
            TextStyle newRecord = new TextStyle();
            newRecord.primaryList = values;
            newRecord.flags = flags;
            // startValue is the new record's 1-based position.
            newRecord.startValue = rowCount + 1;
            records.appendElement(newRecord);
            rowCount++;
        }
        DRT.currentRow = savedRow;

        this.filtered = true;
        this.dirty = true;
        this.locked = false;
        return true;
    }

    public static boolean releaseObject(int nDlg, String strClause, CEditWnd app) {
        if (!isBooleanType(nDlg)) return false;

        ControlBase DRC = app.FindObj(strClause);
        // Only controls of type 79 are refreshed. The table of the same name is cleared, and true
        // is returned even when neither is found.
        if (DRC != null && DRC.getTypeCode() == 79) {
            RunTable DRT = DRC.getDrawBase();
            if (DRT != null)
                DRT.refresh();
        }

        TextDb TDB = TextDb.getTable(strClause, false);
        if (TDB != null)
            TDB.clear();

        return true;
    }
   public static boolean globalChanged;
   public static boolean globalBusy = false;
   public static CStringArray tableNames = new CStringArray();
   public static CStringArray keyNames = new CStringArray();

   String typeName = "CRunRec";
   public boolean modified;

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
            if (thisRec != null && !thisRec.isSummaryRow() && !thisRec.hasBit6()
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
            if (thisRec != null && !thisRec.isSummaryRow() && !thisRec.hasBit6()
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
                  && (!thisRec.isSummaryRow() || thisRec.stepSize > level))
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
               && (!thisRec.isSummaryRow() || thisRec.stepSize > level)) {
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
                  && (!thisRec.isSummaryRow() || thisRec.stepSize > level)) {
               boolean deleted = (thisRec.flags != 0);
               if (deleted) {
                  int stop = thisRec.maxValue;
                  int k = i + 1;
                  while (k < records.getCount()) {
                     TextStyle child = (TextStyle) records.getAt(k);
                     if (child.maxValue <= stop
                           || (child.isSummaryRow() && child.stepSize <= stop))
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

   // FitColumn: each item of a grid control (type 75) that shows a column gets the width of the
   // column's widest text (measureMaxWidth on the window's canvas); false for other controls and
   // before the window has painted.
   public boolean fitColumns(ControlBase control) {
      if (control == null || control.getTypeCode() != 75)
         return false;
      GridView grid = (GridView) control;
      CEditWnd wnd = grid.getWindow();
      if (wnd == null || wnd.memCanvas == null)
         return false;
      for (int i = 0; i < columnCount; i++) {
         Cell cell = grid.getCellByName(getItemName(i));
         int w = measureMaxWidth(wnd.memCanvas, getItemName(i), false, 0, false);
         if (cell == null || w <= 0)
            continue;
         RectBox r = cell.getBounds();
         r.setWidth(w);
         cell.setBounds(r);
      }
      grid.invalidate();
      return true;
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
      if (StringUtil.compareIgnoreCase(keyword, "set") == 0)
         return applySetClause(wnd, text.substring(3));
      if (StringUtil.compareIgnoreCase(keyword, "SetExt") == 0)
         return assignValues(wnd, text.substring(6));
      if (StringUtil.compareIgnoreCase(keyword, "Value") == 0)
         return queryOrFind(wnd, text.substring(5));
      if (StringUtil.compareIgnoreCase(keyword, "Range") == 0)
         return updateMatching(wnd, text.substring(5));
      if (StringUtil.compareIgnoreCase(keyword, "RowSize") == 0)
         return resizeRows(wnd, text.substring(7));
      if (StringUtil.compareIgnoreCase(keyword, "delete") == 0)
         return applyWhere(wnd, control, text.substring(6));
      if (StringUtil.compareIgnoreCase(keyword, "insert") == 0)
         return iterate(wnd, text.substring(6));
      if (StringUtil.compareIgnoreCase(keyword, "Append") == 0)
         return loadText(wnd, text.substring(6));
      if (StringUtil.compareIgnoreCase(keyword, "Accumulate") == 0)
         return computeFormula(wnd, text.substring(10));
      if (StringUtil.compareIgnoreCase(keyword, "RemoveColumn") == 0)
         return deleteRows(wnd, text.substring(12));
      if (StringUtil.compareIgnoreCase(keyword, "RemoveZero") == 0)
         return removeEmptyRows(wnd, text.substring(10));
      if (StringUtil.compareIgnoreCase(keyword, "RemoveSum") == 0)
         return removeDeleted();
      if (StringUtil.compareIgnoreCase(keyword, "RemoveRow") == 0)
         return removeEdgeRows(wnd, text.substring(9));
      if (StringUtil.compareIgnoreCase(keyword, "ToNumber") == 0)
         return setIgnoreFormat(wnd, text.substring(8));
      if (StringUtil.compareIgnoreCase(keyword, "ToString") == 0)
         return clearIgnoreFormat(wnd, text.substring(8));
      if (StringUtil.compareIgnoreCase(keyword, "SetColumn") == 0)
         return computeColumns(wnd, text.substring(9));
      if (StringUtil.compareIgnoreCase(keyword, "SumColumn") == 0)
         return removeDuplicateRows(wnd, text.substring(9));
      if (StringUtil.compareIgnoreCase(keyword, "FitColumn") == 0)
         return fitColumns(control);
      if (StringUtil.compareIgnoreCase(keyword, "RenameColumn") == 0)
         return setValues(wnd, text.substring(12));
      if (StringUtil.compareIgnoreCase(keyword, "RowToCol") == 0)
         return runRowToCol(wnd, text.substring(8));
      if (StringUtil.compareIgnoreCase(keyword, "Row2Col") == 0)
         return runRowToCol(wnd, text.substring(7));
      if (StringUtil.compareIgnoreCase(keyword, "ColToRow") == 0)
         return expandGroups(wnd, text.substring(8));
      if (StringUtil.compareIgnoreCase(keyword, "Col2Row") == 0)
         return expandGroups(wnd, text.substring(7));
      if (StringUtil.compareIgnoreCase(keyword, "CrossTab") == 0)
         return parseColumnSpec(wnd, control, text.substring(8));
      if (StringUtil.compareIgnoreCase(keyword, "Merge") == 0)
         return applyCommand(wnd, control, text.substring(5));
      if (StringUtil.compareIgnoreCase(keyword, "Group") == 0)
         return groupRows(wnd, text.substring(5));
      if (StringUtil.compareIgnoreCase(keyword, "SetGroup") == 0)
         return runSetGroup(wnd, text.substring(8));
      if (StringUtil.compareIgnoreCase(keyword, "Split") == 0)
         return wrapColumnText(wnd, control, text.substring(5));
      if (StringUtil.compareIgnoreCase(keyword, "Ratio") == 0)
         return applyCalcMacro(wnd, text.substring(5), true);
      if (StringUtil.compareIgnoreCase(keyword, "SetRatio") == 0)
         return applyCalcMacro(wnd, text.substring(8), false);
      if (StringUtil.compareIgnoreCase(keyword, "Rank") == 0)
         return sortBy(wnd, text.substring(4), true);
      if (StringUtil.compareIgnoreCase(keyword, "SetRank") == 0)
         return sortBy(wnd, text.substring(7), false);
      if (StringUtil.compareIgnoreCase(keyword, "Save") == 0)
         return insertRows(wnd, text.substring(4));
      if (StringUtil.compareIgnoreCase(keyword, "exec") == 0)
         return runExpression(wnd, text.substring(4));
      if (StringUtil.compareIgnoreCase(keyword, "Call") == 0)
         return runFunction(wnd, text.substring(4));
      if (StringUtil.compareIgnoreCase(keyword, "RunFunc") == 0)
         return runFunction(wnd, text.substring(7));
      if (StringUtil.compareIgnoreCase(keyword, "PlugIn") == 0)
         return runPlugIn(wnd, text.substring(6));
      if (StringUtil.compareIgnoreCase(keyword, "SetSelect") == 0)
         return toggleRowState(wnd, text.substring(9));
      if (StringUtil.compareIgnoreCase(keyword, "SetRowStatus") == 0)
         return applyUpdateMode(wnd, text.substring(12));
      if (StringUtil.compareIgnoreCase(keyword, "RowNo") == 0)
         return numberGroups(wnd, text.substring(5));
      if (StringUtil.compareIgnoreCase(keyword, "ReNumber") == 0)
         return fillSequence(wnd, text.substring(8));
      if (StringUtil.compareIgnoreCase(keyword, "Serialize") == 0)
         return addSeries(wnd, text.substring(9));
      if (StringUtil.compareIgnoreCase(keyword, "TitleRow") == 0)
         return runQueryBatch(wnd, control, text.substring(8));
      if (StringUtil.compareIgnoreCase(keyword, "SetTree") == 0)
         return addNames(wnd, control, text.substring(7));
      if (StringUtil.compareIgnoreCase(keyword, "SetTreeLevel") == 0)
         return setRowLevel(wnd, text.substring(12));
      if (StringUtil.compareIgnoreCase(keyword, "SetLevelField") == 0)
         return applyStartOffset(wnd, control, text.substring(13));
      if (StringUtil.compareIgnoreCase(keyword, "SetLevelNo") == 0)
         return appendToColumn(wnd, control, text.substring(10));
      if (StringUtil.compareIgnoreCase(keyword, "SetExpand") == 0)
         return handleListParam(wnd, control, text.substring(9));
      if (StringUtil.compareIgnoreCase(keyword, "ReverseRow") == 0)
         return reverseRows();
      if (StringUtil.compareIgnoreCase(keyword, "SetSumFlag") == 0)
         return runSetSumFlag(wnd, text.substring(10));
      if (StringUtil.compareIgnoreCase(keyword, "ClearSumFlag") == 0)
         return applyWhere(wnd, text.substring(12));
      if (StringUtil.compareIgnoreCase(keyword, "SetEditBuffer") == 0)
         return refreshAll();
      if (StringUtil.compareIgnoreCase(keyword, "SetNullable") == 0)
         return applyColumnFlags(wnd, control, text.substring(11));
      if (StringUtil.compareIgnoreCase(keyword, "RestoreHidden") == 0)
         return locate() != 0;
      if (StringUtil.compareIgnoreCase(keyword, "Sort") == 0) {
         if (!sortBy(control, text.substring(4)))
            return false;
         // Control type 75 is handled as a GridView. Its own auto sort is switched off and it
         // takes the same sort text, so the grid's order matches the rows just sorted.
         if (control != null && control.getTypeCode() == 75) {
            GridView grid = (GridView) control;
            grid.setAutoSort(false);
            grid.setSortOrder(SortKeys.fromText(text.substring(4)));
         }
         return true;
      }
      // Any keyword not matched above falls through to runSum with the whole text. "sum" and "tot"
      // are stripped first, and only "tot" sets total.
      if (StringUtil.compareIgnoreCase(keyword, "sum") == 0) {
         text = text.substring(3);
      } else if (StringUtil.compareIgnoreCase(keyword, "tot") == 0) {
         text = text.substring(3);
         total = true;
      }
      return applyQuery(wnd, control, text, total);
   }

   /**
    * Returns the standard deviation of the column over counted rows, using the same row test as
    * getColumnSum. Null values are skipped, and zeros are skipped unless includeZeros is set. Returns
    * Empty when nothing is visible.
    */
   public VData collectValues(int field, boolean includeZeros) {
      if (countVisible() < 1)
         return VData.Empty();
      if (field < 0 || field >= columnCount)
         return VData.Empty();
      if (!sorted) {
         finishLoad();
      }

      VArray result = new VArray();

      for (int i = 0; i < rowCount; i++) {
         TextStyle thisRec = (TextStyle) records.getAt(i);
         if (!thisRec.isSummaryRow() && !thisRec.hasBit6()
               && thisRec.maxValue >= 0x7FFF) {
            VData data = thisRec.primaryList.getValue(field);
            if (!data.IsNull() && (includeZeros || data.getDouble() != 0))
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
       return this.runQueryWithRetry(wnd,  sql,   flags);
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
         if (thisRec != null && !thisRec.isSummaryRow()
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
      sourceId = other.sourceId;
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
      rowsLoaded = true;
      // Clearing sorted makes the next method that checks it call finishLoad before reading rows.
      sorted = false;
      currentRow = 0;
   }

   /**
    * Needs group records and returns false without them. groups is swapped in temporarily so rows
    * are evaluated against the full list, then the shown rows are put back before expandGroup,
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
               int rowLevel = rec.index;
               if (rowLevel < level) {
                  array.appendElement(rec);
                  level = rowLevel;
               }
            }
         }
      }

      records.assignFrom(savedRecords);
      rowCount = records.getCount();
      boolean changesDone = false;
      if (array.getCount() > 0) {
        
         // Only shown rows that were collected and have expand state 0 are passed to expandGroup.
         for (int i = 0; i < rowCount; i++) {
            if (TextHelper.indexOf(array,getField(i)) < 0
                  || this.getExpandState(i) != 0)
               continue;
            if (expandGroup(i,   wnd)) {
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
	public static int activeId = -1;

	public boolean runQuery(CEditWnd wnd, String sql, int mode) {
		int msgQty = getLockCount();
		if (msgQty != 0) {
			AppSession.setLastData("END OF SESSION");
			return false;
		}

		if (busy && activeId == sourceId)
			mode |= 1;
		if (autoSum)
			mode |= 1;
		this.filtered = (mode & 0x201) != 0;
		this.changed3 = (mode & 4) != 0;
		this.rowsLoaded = true;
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

		this.filterHolders.reset();
		String cname;
		// import statement: load the named file
		if (this.sqlTokens.getCount() > 1 && StringUtil.compareIgnoreCase(this.sqlTokens.getAt(0), "import") == 0) {
			int col = 0;
			int index = 1;
			int format = 0;
			boolean tsv = false;
			boolean useHeaderRow = true;
			int z = 2;
			while (z < this.sqlTokens.getCount()) {
				cname = this.sqlTokens.getAt(z);
				if (cname.equals(","))
					;
				else if (StringUtil.compareIgnoreCase(this.sqlTokens.getAt(z), "dataOnly") == 0)
					useHeaderRow = false;
				else if (StringUtil.compareIgnoreCase(this.sqlTokens.getAt(z), "TSV") == 0)
					tsv = true;
				else if (StringUtil.compareIgnoreCase(this.sqlTokens.getAt(z), "UTF8") == 0)
					format = 4;
				else if (StringUtil.compareIgnoreCase(this.sqlTokens.getAt(z), "auto") == 0)
					format = 8;
				else if (this.sqlTokens.getCount() > z + 2 && StringUtil.compareIgnoreCase(cname, "column") == 0 
						&& this.sqlTokens.getAt(z + 1).equals("=")) {
					col = StringUtil.parseIntValue(this.sqlTokens.getAt(z + 2));
					if (col < 0)
						col = 0;
					z += 2;
				}
				else if (this.sqlTokens.getCount() <= z + 2 || StringUtil.compareIgnoreCase(cname, "sheet") != 0 
						|| !this.sqlTokens.getAt(z + 1).equals("="))
					;
				else {
					index = StringUtil.parseIntValue(this.sqlTokens.getAt(z + 2));
					if (index < 1)
						index = 1;
					z += 2;
				}
				
				z++;
			}
			String name = TextUtils2.unquote(this.sqlTokens.getAt(1));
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
				CStringArray aliasArray = new CStringArray();
				parseSelectList(this.sqlTokens, namesArray, aliasArray, this.sourceId);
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
					TextHelper.split(data, tabList, '\t', true);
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
		if (isDatabaseType(this.sourceId)) {
			FieldDef colInfo = findField(this.sourceId);
			if (colInfo == null || colInfo.connection == null) {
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
			if (!colInfo.connection.Query(sqlQuery, this.columns, this.records))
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
		if ((qualifySort = getFieldType(this.sourceId) > 1) == false && this.sqlTokens.getCount() > 0 && StringUtil.compareIgnoreCase(this.sqlTokens.getAt(0), "URL") == 0) {
			qualifySort = true;
		}
		if (!qualifySort && this.sqlTokens.getCount() > 0 && StringUtil.compareIgnoreCase(this.sqlTokens.getAt(0), "select") != 0) {
			mode |= 1;
		}
		if ((mode & 1) != 0) {
			mode &= ~0x100;
			this.dirty = true;
		}
		if (dbspec ||  qualifySort) {
			String sqlQuery = this.sqlText;
			if (!StringUtil.isEmptyString(this.orderBy) && 
					(dbspec || (getFieldType(this.sourceId) == 2 && getPrecision(this.sourceId) < 4))) {
				sqlQuery += " order by ";
				sqlQuery += this.orderBy;
			}
			this.currentRow = 0;
			if (qualifySort) {
				int fetchMode = (mode & 1) != 0 ? mode & ~0x80 : mode;
				sqlQuery = upperCaseKeywords(sqlQuery);
				CObArray objArray = new CObArray();
				int byteLimit = (fetchMode & 0x181) != 0 ? -1 : 0;
				StringBuffer msg = new StringBuffer();
				int stat = ServerRequest.fetchData(wnd, this.sourceId, sqlQuery, this.columns, objArray, byteLimit, msg);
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

					CObArray srows = TextDb.query(sqlQuery, this.columns, this.sourceId);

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
			for (int i = 1; i < this.sqlTokens.getCount(); i++) {
				cname = this.sqlTokens.getAt(i);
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
		TextHelper.tokenize(command, csharr);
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

	public boolean runBuffer(CEditWnd wnd, StringBuffer sql, int mode) {
		return runQueryWithRetry(wnd, sql.toString(), mode);
	}

	public boolean runWithParams(CEditWnd wnd, String sql, int mode, int type, CStringArray args) {
		return runCopy(wnd, sql, mode, type, args, -1);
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
			if (	destCtrl.getTypeCode() != 75 && destCtrl.getTypeCode() != 45 && destCtrl.getTypeCode() != 79 && destCtrl.getTypeCode() != 52) 
				return false;
			RunTable destDraw = destCtrl.getDrawBase();
			int insertPos = -1;
			if (this.equals(destDraw)) {
				boolean destGroups = this.groups.getCount() > 0;
				insertPos = this.restoreGroups(where, destGroups);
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
							if (insertPos > 0 && insertPos > startRow - 1) 
								insertPos--;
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
				if (insertPos >= this.rowCount)
					insertPos = -1;
				for (int startRow = 0; startRow < destRowList.getCount(); startRow++) {
					TextStyle destRowData = (TextStyle)destRowList.getAt(startRow);
					destRowData.setFrameFlag(1);
					if (insertPos >= 0) {
						this.records.insertAt(insertPos, destRowData);
						insertPos++;
					}
					else 
						this.records.appendElement(destRowData);
					this.rowCount++;
				}
				this.filtered = true;
				this.dirty = true;
				if (destGroups)
					this.commitPending();
				destCtrl.invalidate();
				return true;
			}
			else {
				// destination has no query yet: attach a new one
				if (destDraw == null) {
					SelectQuery otherSelect = wnd.GetRunSql(9);
					if (otherSelect == null)
						return false;
					destCtrl.setSelectQuery(otherSelect);

					otherSelect.values.assignFrom(this.values);
					otherSelect.rowFlags.assignFrom(this.rowFlags);
					otherSelect.sourceId = 9;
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
					insertPos = where;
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
				this.restoreGroups(0, n1Groups);
				insertPos = destDraw.restoreGroups(insertPos, n1DestGroups);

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
						newCrec.setFrameFlag(1);
					if ((mode & 0x80) != 0)
						newCrec.flags |= 0x20;
					if (insertPos >= 0) {
						destDraw.records.insertAt(insertPos, newCrec);
						++insertPos;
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
			if (destCtrl.getTypeCode() == 79) {

				TextDb newData = TextDb.getTable(sql, false);
				if (newData != null)
					newData.fillFrom(destDraw, 24576);
			}
			else
				destCtrl.invalidate();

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

	// applyFilter under the name PivotView calls it by
	public void applyFilters(CEditWnd wnd, CStringArray exprs) {
		applyFilter(wnd, exprs);
	}

	// Clears the 0x800 mark that applyFilter sets on the matching records.
	public void clearFilters() {
		for (int i = 0; i < this.records.getCount(); i++)
			((TextStyle)this.records.getAt(i)).flags &= ~0x800;
	}

	// The item counts of ControlBase.getItemCount(first, visible), as ArrayBoundObject answers them.
	public int firstRow(boolean visible) {
		return countRecords(visible);
	}

	public int lastRow(boolean visible) {
		return getRowCount(visible);
	}

	public int countRows(boolean visible) {
		return countRecords(visible);
	}

	public int countColumns(boolean visible) {
		return getRowCount(visible);
	}

	public int getFirstIndex(boolean visible) {
		return countRecords(visible);
	}

	public int getLastIndex(boolean visible) {
		return getRowCount(visible);
	}

	// Puts the cursor back on the first row.
	public void resetCursor() {
		this.currentRow = 0;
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
		String sqlFields = "";
		if (filterTokens != null && filterTokens.getCount() > 0) {
			for (int i = 0; i < filterTokens.getCount(); i++) {
				boolean isNum = false;
				String fname = filterTokens.getAt(i);
				if (fname.length() > 0 && fname.charAt(fname.length() - 1) == '#') {
					isNum = true;
					fname = fname.substring(0, fname.length() - 1);
				}
				// keep only valid identifiers
				if (SqlFormatter.isIdentifier(fname)) {
					fieldNames.appendElement(fname);
					fieldIsNum.appendLong(isNum ? 1 : 0);
					if (!StringUtil.isEmptyString(sqlFields))
						sqlFields += ", ";
					sqlFields += fname;
				}
			}
		}
		else
			sqlFields = "";
		if (fieldNames.getCount() < 1) {
			// no field list given: use the columns known to the target table

			TableCache destTable = TableCache.findEntry(sql, extData, true);

			if (destTable != null) {
				for (int i = 0; i < this.columnCount; i++) {
					CellRef rec = destTable.findAttribute(this.getItem(i).name);
					if (rec == null)
						continue;
					if (!StringUtil.isEmptyString(sqlFields))
						sqlFields += ", ";
					sqlFields += rec.title;
					fieldNames.appendElement(rec.title);
					fieldIsNum.appendLong(rec.isLinked());
				}
			}
			if (fieldNames.getCount() < 1) 
				return false;
		}
		String.format("CopyData(%s)...", sql);

		FieldDef destField = findField(extData);

		int use = 0;
		if (destField != null && destField.type == 12 && this.rowCount > 10 &&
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
		String statement = String.format("insert into %s ( %s ) values ( %s )", sql, sqlFields, sqlValues); 
		if (use != 0) {
			CSQLite3DB destDb = destField.connection;
			if (destDb != null)
				return destDb.ExecuteTran(sql, statement, mode, fieldNames, this.columns, this.records);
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
				VData data = this.valueAt(i, fieldNames.getAt(j));
				if (!StringUtil.isEmptyString(sqlValues))
					sqlValues += ", ";
				if (fieldIsNum.getIntAt(j) != 0)
					sqlValues = sqlValues + (data.IsEmpty() ? "0" : numericLiteral(data.getM_str())); 
				else
					sqlValues = sqlValues + TextUtils2.quoteString(TextUtils2.escapeQuotes(data.getM_str())); 
			}
			sqlValues = String.format("insert into %s ( %s ) values ( %s )", sql, sqlFields, sqlValues);
			if (!executeCommand(null, extData, sqlValues, 12))
				return false;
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
				return TextUtils2.quoteString(TextUtils2.escapeQuotes(value));
			}
		}
		return value;
	}
  public static boolean needsRefresh = false;

  public boolean applyCalcMacro(CEditWnd win, String s, boolean useTotal)
  {
    if (rowCount < 1) return false;
    CStringArray strings = new CStringArray();
    MacroScript.tokenize(s, strings, false);
    if (strings.size() < 2) return false;
    int cmp = StringUtil.compareIgnoreCase(strings.getAt(0), "CrossTab");
    if (cmp == 0)
    {
      String crossTab = strings.getAt(1);
      int baseCol = indexOfColumn(crossTab);
      if (baseCol < 0) return false;
      int mode = 0;
      if (strings.size() > 2)
      {
        if (StringUtil.compareIgnoreCase(strings.getAt(2), "row") == 0) mode = 1; // row
        else if (StringUtil.compareIgnoreCase(strings.getAt(2), "column") == 0) mode = 2; // column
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
        if (!StringUtil.regionNotEqualsIgnoreCase(field.name, crossTab, prefixLen))
        {
          String name = StringUtil.substringFrom(field.name, prefixLen);
          if (!StringUtil.isEmptyString(name) && TextUtils2.isDigits(name)) sourceRows.add(col);
          continue;
        }
        if (StringUtil.regionNotEqualsIgnoreCase(field.name, "sum_field_", 10)) continue;
        String suffix = StringUtil.substringFrom(field.name, 10);
        if (!StringUtil.regionNotEqualsIgnoreCase(suffix, crossTab, prefixLen))
        {
          suffix = StringUtil.removeRange(suffix, 0, prefixLen);
          if (StringUtil.isEmptyString(suffix) || (suffix.charAt(0) != '_')) continue;
          crossTabRows.add(col);
        }
      }
      switch (mode)
      {
      // Row mode turns each column into percent of that column's total. Only rows where checkAll()
      // is false and getRowOrder is negative count toward the total.
      case 1: // row
        sourceRows.appendAll(crossTabRows);
        for (col = 0; col < sourceRows.size(); col++)
        {
          int idx = sourceRows.getIntAt(col);
          double sum = 0;
          for (currentRow = 0; currentRow < rowCount; currentRow++)
          {
            VArray valArray = getRowArray(currentRow);
            if (!checkAll() && getRowOrder(currentRow) < 0) sum += valArray.getAt(idx).getDouble();
          }
          // for rows
          for (currentRow = 0; currentRow < rowCount; currentRow++)
          {
            VArray valArray = getRowArray(currentRow);
            valArray.setDouble(idx, valArray.getAt(idx).getDouble() / sum * 100.0);
          }
        }
        break;
      case 2: // column
        // crossTabRows now holds every column, base and sum columns alike, so each row's total is
        // taken from the source columns before any value in that row is rewritten. Example: source
        // values 2 and 3 give a total of 5, so they become 40 and 60.
        crossTabRows.appendAll(sourceRows);
        for (currentRow = 0; currentRow < rowCount; currentRow++)
        {
          VArray valArray = getRowArray(currentRow);
          double sum = 0;
          for (col = 0; col < sourceRows.size(); col++)
            sum += valArray.getAt(sourceRows.getIntAt(col)).getDouble();
          for (col = 0; col < crossTabRows.size(); col++)
          {
            int idx = crossTabRows.getIntAt(col);
            valArray.setDouble(idx, valArray.getAt(idx).getDouble() / sum * 100.0);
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
            d += valArray.getAt(sourceRows.getIntAt(col)).getDouble();
        }
        // for rows
        for (currentRow = 0; currentRow < rowCount; currentRow++)
        {
          VArray valArray = getRowArray(currentRow);
          for (col = 0; col < sourceRows.size(); col++)
          {
            int idx = sourceRows.getIntAt(col);
            valArray.setDouble(idx, valArray.getAt(idx).getDouble() / d * 100.0);
          }
          for (col = 0; col < crossTabRows.size(); col++)
          {
            int idx = crossTabRows.getIntAt(col);
            valArray.setDouble(idx, valArray.getAt(idx).getDouble() / d * 100.0);
          }
        }
      }
      currentRow = 0;
    } // if mode = CrossTab
    else
    {
      CWordArray sourceRows = new CWordArray();
      CWordArray destRows = new CWordArray();
      findRows(win, strings.getAt(0), sourceRows);
      if (sourceRows.size() < 1) return false;
      QualifiedRange recArray = new QualifiedRange(strings.getAt(0));
      String tabNo = strings.getAt(1);
      for (int i = 0; i < sourceRows.size(); i++)
      {
        ObjectName destColumn = getItem(sourceRows.getIntAt(i));
        if (destColumn == null) return false;
        // The destination name is tabNo plus the part of the source name after recArray.simpleName. A
        // missing column is appended, and its index is the old columnCount.
        String destName = tabNo + StringUtil.substringFrom(destColumn.name, recArray.simpleName.length());
        int destIdx = indexOfColumn(destName);
        if (destIdx < 0)
        {
          destIdx = columnCount;
          addColumnWithFlags(destName, 4);
        }
        destRows.add(destIdx);
      }
      strings.deleteRange(0, 2);
      double sum;
      if (strings.size() > 0 && StringUtil.compareIgnoreCase(strings.getAt(0), "group") != 0)
      {
        sum = VData.MakeData(win, strings.getAt(0)).getDouble();
        // A given total of exactly 1 is treated as 0, which leaves share as a plain fraction with
        // no scaling.
        if (sum == 1.0) sum = 0.0;
        strings.removeAt(0);
      }
      else sum = 0.0;
      CStringArray groupCols = new CStringArray();
      if (strings.size() > 2)
      {
        if (StringUtil.compareIgnoreCase(strings.getAt(0), "group") == 0 && strings.getAt(1).equals("="))
        {
          strings.deleteRange(0, 2);
          groupCols.appendAll(strings);
        }
      }
      double totalValueD = useTotal ? sum : 100.0;
      CWordArray groupIndices = new CWordArray();
      for (int k = 0; k < groupCols.size(); k++)
      {
        int idx = indexOfColumn(groupCols.getAt(k));
        if (idx >= 0) groupIndices.add(idx);
      }

      // Each source column fills its paired destination column. Rows are summed into a group until
      // hasChanged reports a change in any group column, or until the last row. The group's share
      // is then written back into every row from start up to the current row. Example: values 2, 3
      // and 5 with a total of 100 become 20, 30 and 50.
      for (int i = 0; i < sourceRows.size(); i++)
      {
        // for rows in dest.col
        int srcCol = sourceRows.getIntAt(i);
        int destCol = destRows.getIntAt(i);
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
          double value = row.getAt(srcCol).getDouble();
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
            if (hasChanged(groupIndices.getIntAt(k)))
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
                double share = groupRow.getAt(srcCol).getDouble() / subTotal;
                // When totalValueD is 0 the result stays a fraction of the group total. Otherwise
                // it is scaled to totalValueD, which is 100 unless useTotal is set.
                if (totalValueD != 0.0) share *= totalValueD;
                // add column value
                groupRow.set(destCol, share);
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
    releaseAll(rows);
    for (int i = 0; i < source.size(); i++)
    {
      ObjectName field = (ObjectName) source.get(i);
      rows.add(new ObjectName(field));
    }
  }

  static void closeDb(FieldDef db)
  {
    CSQLite3DB conn = db.connection;
    if (conn != null)
    {
      conn.CloseDB();
      // The field is cleared so that a second call does nothing.
      db.connection = null;
    }
  }

  public boolean buildGroups(int groupLevel, int topLevel)
  {
    if (records.size() < 1) return false;
    // groups is the full row list and is copied from records only once. records is rebuilt from it
    // as the visible list.
    if (groups.size() < 1) groups.assignFrom(records);
    records.clear();
    int i;
    for (i = topLevel; i < groups.size(); i++)
    {
      ((TextStyle) groups.get(i)).flags &= ~0x208;
    }
    for (i = topLevel; i < groups.size() - 1; i++)
    {
      TextStyle row = (TextStyle) groups.get(i);
      TextStyle nextRow = (TextStyle) groups.get(i + 1);
      if (row == null || nextRow == null) continue;
      // A row followed by a deeper index is a group header. It is marked closed (0x200) when
      // groupLevel is non-negative and its index is at least groupLevel, and open (8) otherwise.
      if (row.index < nextRow.index) row.flags = groupLevel >= 0 && row.index >= groupLevel ? row.flags | 0x200 : row.flags | 8;
    }
    for (i = 0; i < groups.size(); i++)
    {
      TextStyle row = (TextStyle) groups.get(i);
      if (row == null) continue;
      records.add(row);
      // For a closed header, all following deeper rows are skipped, so only the header goes into
      // records.
      if ((row.flags & 0x200) != 0)
        for (int next = i + 1; next < groups.size(); next++)
        {
          TextStyle nextRow = (TextStyle) groups.get(next);
          if (nextRow == null || nextRow.index <= row.index) break;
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
      groups.assignFrom(records);
    }
    TextStyle header = getField(groupLevel);
    if (header == null) return false;
    int groupFlags = getFlags(groupLevel);
    if ((groupFlags & 8) != 0) // group, close group
    {
      // Closing a group removes the rows directly after it in records while their level is deeper
      // than the header's index.
      header.flags = header.flags & ~8 | 0x200;
      int groupIndex = header.index;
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
      header.flags = (header.flags | 8) & ~0x200;
      int groupPos;
      for (groupPos = 0; groupPos < groups.size() && groups.get(groupPos) != header; groupPos++) {}
      int recordPos = groupLevel + 1; // recordPos: records, groupPos: item in groups
      for (groupPos++; groupPos < groups.size(); groupPos++)
      {
        TextStyle child = (TextStyle) groups.get(groupPos);
        if (child == null || child.index <= header.index) break;
        records.insertAt(recordPos++, child);
        if ((child.flags & 8) != 0) child.flags = (child.flags | 0x200) & ~8;
        if ((child.flags & 0x200) != 0)
          for (int next = groupPos + 1; next < groups.size(); next++)
          {
            TextStyle grandchild = (TextStyle) groups.get(next);
            if (grandchild == null || grandchild.index <= child.index) break;
            groupPos = next;
          }
        flag = true;
      }
    }
    else if (sql != null && !StringUtil.isEmptyString(sql))
    {
      // group level < record count, open new level
      header.flags |= 8;
      StringBuffer buffer = new StringBuffer(sql);
      SelectQuery query = new SelectQuery(extractDbId(win, buffer, sourceId));
      query.runBuffer(win, buffer, 17);
      if (query.getRowCount() < 1)
      {
        return false;
      }
      int level = getGroupLevel(groupLevel) + 1;
      boolean addColor = needsSwapGroup && (header.flags & 1) != 0;
      CWordArray columns = new CWordArray();
      for (int rowIdx = 0; rowIdx < query.columnCount; rowIdx++)
      {
        ObjectName field = query.getItem(rowIdx);
        int colIdx = indexOfColumn(field.name);
        if (colIdx < 0)
        {
          colIdx = columnCount;
          appendColumn(field);
        }
        columns.appendLong(colIdx);
      }
      VArray headerValues = getRowArray(groupLevel);
      int insertPos = groupLevel + 1;
      for (int r = 0; r < query.rowCount; r++, flag = true)
      {
        VArray newValues = new VArray();
        newValues.assign(headerValues);
        for (int c = 0; c < query.columnCount; c++) newValues.setData(columns.getIntAt(c), query.getValue(r, c));
        insertPos = addRecord(insertPos, newValues, level, addColor, false);
      }
    }
    rowCount = records.size();
    return flag;
  }

  public boolean groupBy(int groupLevel, CWordArray array, int lastKeyIndex)
  {
    if ((groupLevel < 0) || (groupLevel >= records.size())) return false;
    if (groups.size() < 1)
    {
      finishLoad();
      groups.assignFrom(records);
    }
    TextStyle header = getField(groupLevel);
    if (header == null) return false;
    // A negative check leaves everything as it is. A check of 1 collapses, and any other value
    // expands.
    int check = groupBoundaryCheck(groupLevel, array, lastKeyIndex);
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
        // Key columns array[0] to array[lastKeyIndex], inclusive, must all match the group row for a
        // record to belong to the group.
        for (k = 0; k <= lastKeyIndex; k++)
        {
          int idx = array.getIntAt(k);
          if (!groupVals.get(idx).equals(recVals.get(idx))) break;
        }
        if (k <= lastKeyIndex) break;
        records.removeAt(next);
        flag = true;
      }
    }
    else
    {
      int pos;
      for (pos = 0; pos < groups.size() && groups.get(pos) != header; pos++) {}
      int insertPos = groupLevel + 1; // records: start at next line
      VArray headerValues = header.primaryList;
      // Expansion copies the entries that follow the header in groups until the first one whose
      // key values differ.
      for (pos++; pos < groups.size(); pos++)
      {
        TextStyle entry = (TextStyle) groups.get(pos);
        if (entry == null) break;
        VArray entryValues = entry.primaryList;
        int k;
        for (k = 0; k <= lastKeyIndex; k++)
        {
          int idx = array.getIntAt(k);
          if (!headerValues.get(idx).equals(entryValues.get(idx))) break;
        }
        if (k <= lastKeyIndex) break;
        records.insertAt(insertPos++, entry);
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
      if ((actionName != null) && (StringUtil.compareIgnoreCase(actionName, ".xml") == 0))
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
        int format = (actionName != null) && (StringUtil.compareIgnoreCase(actionName, ".csv") == 0) ? 2 : (actionName != null) && (StringUtil.compareIgnoreCase(actionName, ".msv") == 0) ? 5 : 1;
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
        if (((options & 0x80000) != 0) && (StringUtil.isEmptyString(val) && (field.getArrayDepth() != 0))) val = "0";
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
        if ((writeMarker || !StringUtil.isEmptyString(marker)))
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
        if (((options & 0x80000) != 0) && StringUtil.isEmptyString(val) && (field.getArrayDepth() != 0)) val = "0";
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
    return ((row != null) && (row.getTypeCode() == 75)) ? (((GridView) row).isTableLayout()) : false;
  }

  public VData valueAt(int row, String columnName)
  {
    return getValue(row, indexOfColumn(columnName));
  }

   public void findRows(CEditWnd wnd, String sym, CWordArray result) {
      QualifiedRange range = new QualifiedRange(MacroScript.loadDefaultScript(wnd, sym));
      int i;
      int j;

      if (range.kind == 1) {
         if ((i = indexOfColumn(range.simpleName)) >= 0) {
            result.appendLong(i);
         }
      } else if (range.kind == 2) {
         int len = range.simpleName.length();

         for (i = 0; i < columnCount; i++) {
            ObjectName item = getItem(i);

            if (!StringUtil.regionNotEqualsIgnoreCase(range.simpleName, item.name, len)) {
               if (TextUtils2.isDigits(StringUtil.substringFrom(item.name, len))) {
                  result.appendLong(i);
               }
            }
         }
      } else if (range.kind == 3) {
         // A formatted name is tried for each number from digits through rangeStart inclusive, and
         // names with no column are skipped.
         for (i = range.digits; i <= range.rangeStart; i++) {
            if ((j = indexOfColumn(String.format(range.format,
                  range.simpleName, i))) >= 0) {
               result.appendLong(j);
            }
         }
      }
      // Sort the found indexes in ascending order
      for (i = 0; i < result.getLastIndex(); i++) {
         for (j = i + 1; j < result.getCount(); j++) {
            if (result.getIntAt(i) > result.getIntAt(j)) {
               int tmp = result.getIntAt(i);

               result.setInt(i, result.getIntAt(j));
               result.setInt(j, tmp);
            }
         }
      }
   }

   public static int extractDbId(CEditWnd wnd, StringBuffer value) {
      return extractDbId(wnd, value, 0);
   }

   public static int extractDbId(CEditWnd view, StringBuffer value, int dataType) {
      String text = value.toString();
      int i;

      // The scan starts six from the end because a match needs a separator, the four letters DBID
      // and one more character at i+5. Index 0 is never tested, so text under seven characters
      // comes back unchanged with the given dataType. Example: "name DBID=12" matches at the
      // space, returns 12 and leaves "name" in value.
      for (i = text.length() - 6; i > 0; i--) {
         if (!CharClass.isIdentPart(text.charAt(i))) {
            if (!StringUtil.regionNotEqualsIgnoreCase(text.substring(i + 1), "DBID", 4)) {
               if (text.charAt(i + 5) == '=' || StringUtil.isSpaceChar(text.charAt(i + 5))) {
                  CStringArray list = new CStringArray();

                  TextHelper.split(text.substring(i + 1), list, '=');
                  text = StringUtil.trimTrailingWhitespace(text.substring(0, i + 1));
                  // Without an '=' the caller's dataType is kept, yet the DBID part is still cut
                  // from the text.
                  if (list.getCount() > 1) {
                     String tmp = list.getAt(1);

                     if (TextUtils2.isDigits(tmp)) {
                        dataType = StringUtil.parseIntValue(tmp);
                     } else {
                        // A type name that parses as temporal ends the search at once. Otherwise
                        // the text is evaluated in the view and tried again as a type name, then
                        // as a number.
                        dataType = parseDbType(tmp);
                        if (isTemporalType(dataType)) {
                           break;
                        }
                        tmp = VData.MakeData(view, tmp).getM_str();
                        dataType = parseDbType(tmp);
                        if (isTemporalType(dataType)) {
                           break;
                        }
                        dataType = StringUtil.parseIntValue(tmp);
                     }
                  }
                  break;
               }
            }
         }
      }
      value.setLength(0);
      value.append(text);
      return dataType;
   }

   public int countDistinct(String colName, boolean allowEmpty) {
      return countDistinct(colName, allowEmpty, false);
   }

   public int countDistinct(String colName, boolean allowEmpty, boolean selected) {
      int index = indexOfColumn(colName);

      if (index < 0 || index >= columnCount) {
         return 0;
      }
      // The groups list replaces records only when a selection is asked for and groups is not
      // empty.
      CObArray rows = selected && groups.getCount() > 0 ? groups : records;
      VArray value = new VArray();

      for (int i = 0; i < rows.getCount(); i++) {
         TextStyle rec = (TextStyle) rows.getAt(i);

         // Null records, bit-1 and bit-6 records, and records with maxValue below 32767 are left
         // out. findMatchingValue and selectExtreme use the same test.
         if (rec == null || rec.isSummaryRow() || rec.hasBit6() || rec.maxValue < 32767) {
            continue;
         }
         VData cell = rec.primaryList.getAt(index);

         if (allowEmpty || !StringUtil.isEmptyData(cell)) {
            value.pushData(cell);
         }
      }
      value.normalize();
      int count = 0;

      // Counting changes between neighbours gives the number of distinct values only when
      // normalize leaves equal values next to each other. For example a, a, b counts 2, and no
      // values counts 0.
      for (int i = 0; i < value.getCount(); i++) {
         if (i == 0 || !value.getAt(i).equals(value.getAt(i - 1))) {
            count++;
         }
      }
      return count;
   }

   public void copyFieldNames(CStringArray out) {
      // out is cleared first, then filled in column order.
      out.reset();
      for (int i = 0; i < columnCount; i++) {
         out.appendElement(getItem(i).name);
      }
   }

   /**
    * When names repeat, the first case-insensitive match wins, and -1 means none.
    */
   public static int indexOfColumn(CObArray list, String name) {
      for (int i = 0; i < list.getCount(); i++) {
         if (StringUtil.compareIgnoreCase(((ObjectName) list.getAt(i)).name, name) == 0) {
            return i;
         }
      }
      return -1;
   }

   public VData evaluate(int keyword, QualifiedRange range) {
      return evaluate(keyword, range, -1);
   }

   // Aggregates the values of the columns that the range names
   public VData evaluate(int keyword, QualifiedRange range, int index) {
      if (range.kind == 1) {
         if (keyword == 49) {
            if (range.forceFlag == 0 || StringUtil.isEmptyString(range.simpleName)) {
               return new VData(rowCount);
            }
            return new VData(getColumnIndex(range.simpleName));
         }

         if (keyword == 56) {
            if (range.forceFlag == 0 || StringUtil.isEmptyString(range.simpleName)) {
               return new VData(countMissing(range.simpleName));
            }
            return new VData(countDistinct(range.simpleName, false));
         }

         if (keyword == 50 || keyword == 54) {
            return new VData(evalNumber(range.simpleName, range.forceFlag));
         }

         if (keyword == 51) {
            if (range.forceFlag == 0 || StringUtil.isEmptyString(range.simpleName)) {
               int total = countRows();

               // A zero divisor yields an empty VData instead of a division.
               if (total > 0) {
                  return new VData(getNumber(range.simpleName) / total);
               }
            } else {
               int total = getColumnIndex(range.simpleName);

               if (total > 0) {
                  return new VData(evalNumber(range.simpleName, range.forceFlag) / total);
               }
            }
            return new VData();
         }

         if (keyword == 57) {
            if (range.forceFlag == 0 || StringUtil.isEmptyString(range.simpleName)) {
               int count = countMissing(range.simpleName);

               if (count > 0) {
                  return new VData(getNumber(range.simpleName) / count);
               }
            } else {
               int distinct = countDistinct(range.simpleName, false);

               if (distinct > 0) {
                  return new VData(evalNumber(range.simpleName, range.forceFlag) / distinct);
               }
            }
            return new VData();
         }

         if (keyword == 52) {
            return getValueOrDefault(range.simpleName);
         }

         if (keyword == 55) {
            return getFormattedValue(range.simpleName, false);
         }

         if (keyword == 53) {
            return getValue(range.simpleName);
         }

         if (keyword == 58) {
            return getData(range.simpleName, true);
         }

         if (keyword == 59) {
            return getData(range.simpleName, false);
         }
      } else if (range.kind == 2) {
         VData value = new VData();
         VArray cells = new VArray();
         int len = range.simpleName.length();
         int countCol = 0;
         int countRow = 0;

         for (int i = 0; i < columnCount; i++) {
            ObjectName item = getItem(i);

            if (!StringUtil.regionNotEqualsIgnoreCase(item.name, range.simpleName, len)) {
               if (TextUtils2.isDigits(StringUtil.substringFrom(item.name, len))) {
                  countRow++;
                  if (keyword != 49) {
                     VData cell;

                     // An index outside 0..rowCount-1 reads from values instead of a stored row.
                     // The range branch below and evaluateList follow the same rule.
                     if (index < 0 || index >= rowCount) {
                        cell = values.getAt(i);
                     } else {
                        cell = getRowArray(index).getAt(i);
                     }
                     if (!StringUtil.isEmptyData(cell)) {
                        countCol++;
                     }

                     if (keyword != 56) {
                        // 50 and 54 keep a running sum, which 51 divides by all matched columns
                        // and 57 by the non-empty ones. 52 keeps the smallest cell, 53 the largest
                        // and 55 the smallest non-empty one, and the first matched column seeds
                        // all three. 58 collects every cell and 59 only non-empty ones for the
                        // standard deviation.
                        if (keyword == 50
                              || keyword == 54
                              || keyword == 51
                              || keyword == 57) {
                           value.operatorInc(cell.getDouble());
                        } else if ((countRow == 1 && (keyword == 52 || keyword == 53 || keyword == 55))
                              || (keyword == 52 && cell.operatorSmaller(value))
                              || (keyword == 53 && cell.operatorBigger(value))
                              || (keyword == 55 && !StringUtil.isEmptyData(cell)
                                       && (StringUtil.isEmptyData(value) || cell.operatorSmaller(value)))) {
                           value = cell;
                        } else if (keyword == 58 || (keyword == 59 && !StringUtil.isEmptyData(cell))) {
                           cells.pushData(cell);
                        }
                     }
                  }
               }
            }
         }
         if (keyword == 49) {
            return new VData(countRow);
         }
         if (keyword == 56) {
            return new VData(countCol);
         }
         // Here an average over no columns gives 0.0, while the kind 1 branch returns an empty
         // VData when its divisor is zero.
         if (keyword == 51) {
            return new VData(countRow > 0 ? value.getDouble() / countRow : 0.0);
         }
         if (keyword == 57) {
            return new VData(countCol > 0 ? value.getDouble() / countCol : 0.0);
         }
         if (keyword == 58 || keyword == 59) {
            return cells.stdDev();
         }
         return value;
      } else if (range.kind == 3) {
         VData value = new VData();
         VArray cells = new VArray();
         int countRow = 0;
         int countCol = 0;

         for (int i = range.digits; i <= range.rangeStart; i++) {
            int column;

            if ((column = indexOfColumn(String.format(range.format, range.simpleName, i))) >= 0) {
               countRow++;
               if (keyword != 49) {
                  VData cell;

                  if (index < 0 || index >= rowCount) {
                     cell = values.getAt(column);
                  } else {
                     cell = getRowArray(index).getAt(column);
                  }
                  if (!StringUtil.isEmptyData(cell)) {
                     countCol++;
                  }

                  if (keyword != 56) {
                     if (keyword == 50
                           || keyword == 54
                           || keyword == 51
                           || keyword == 57) {
                        value.operatorInc(cell.getDouble());
                     } else if ((countRow == 1 && (keyword == 52 || keyword == 53 || keyword == 55))
                           || (keyword == 52 && cell.operatorSmaller(value))
                           || (keyword == 53 && cell.operatorBigger(value))
                           || (keyword == 55
                                    && !StringUtil.isEmptyData(cell)
                                    && (StringUtil.isEmptyData(value) || cell.operatorSmaller(value)))) {
                        value = cell;
                     } else if (keyword == 58 || (keyword == 59 && !StringUtil.isEmptyData(cell))) {
                        cells.pushData(cell);
                     }
                  }
               }
            }
         }
         if (keyword == 49) {
            return new VData(countRow);
         }
         if (keyword == 56) {
            return new VData(countCol);
         }
         if (keyword == 51) {
            return new VData(countRow > 0 ? value.getDouble() / countRow : 0.0);
         }
         if (keyword == 57) {
            return new VData(countCol > 0 ? value.getDouble() / countCol : 0.0);
         }
         if (keyword == 58 || keyword == 59) {
            return cells.stdDev();
         }
         return value;
      }
      return new VData();
   }

   public VData evaluateList(CEditWnd wnd, int keyword, VArray refs, int index) {
      int countCol = 0;
      int countRow = 0;
      VData value;
      VData result = new VData();
      VArray matches = new VArray();
      boolean distinct;

      // A leading "distinct" token is removed from the caller's refs, and it sets the distinct
      // flag on every range built from the rest.
      if (refs.getCount() > 0 && StringUtil.compareIgnoreCase(refs.getString2(0), "distinct") == 0) {
         refs.removeAt(0);
         distinct = true;
      } else {
         distinct = false;
      }
      // No refs give rowCount for 49 and an empty value otherwise. A single ref is handed to
      // evaluate whole.
      if (refs.getCount() < 1) {
         return keyword == 49 ? new VData(rowCount) : new VData();
      } else if (refs.getCount() == 1) {
         return evaluate(keyword, new QualifiedRange(refs.getString2(0), distinct), index);
      }
      for (int i = 0; i < refs.getCount(); i++) {
         String name = refs.getString2(i);

         value = new VData();
         // A name containing ".." is evaluated as a range. Its counts come from keywords 49 and 56
         // and its sum from 50, and each is added in.
         if (StringUtil.indexOfNullSafe(name, "..") >= 0) {
            QualifiedRange range = new QualifiedRange(name, distinct);

            if (keyword == 49 || keyword == 51) {
               countCol += evaluate(49, range, index).getM_int();
            }
            if (keyword == 56 || keyword == 57) {
               countRow += evaluate(56, range, index).getM_int();
            }
            if (keyword == 50
                  || keyword == 54
                  || keyword == 51
                  || keyword == 57) {
               result.operatorInc(evaluate(50, range, index).getDouble());
            }
            if (keyword == 52 || keyword == 55 || keyword == 53) {
               value = evaluate(keyword, range, index);
            }
            if (keyword == 58 || keyword == 59) {
               collectMatches(keyword, range, matches, index);
            }
         } else {
            // Each plain ref counts once toward 49, even when it names no column. A name that is
            // not a column is evaluated as an expression in wnd.
            countCol++;
            if (keyword != 49) {
               int column = indexOfColumn(name);

               if (column >= 0) {
                  VArray row;

                  if (index < 0 || index >= rowCount) {
                     row = values;
                  } else {
                     row = getRowArray(index);
                  }
                  value = row.getAt(column);
               } else {
                  value = VData.MakeData(wnd, name);
               }
               if (!StringUtil.isEmptyData(value)) {
                  countRow++;
               }
               if (keyword == 50
                     || keyword == 54
                     || keyword == 51
                     || keyword == 57) {
                  result.operatorInc(value.getDouble());
               }
               if (keyword == 58
                     || (keyword == 59 && !StringUtil.isEmptyData(value))) {
                  matches.pushData(value);
               }
            }
         }
         // result holds the running sum for 50, 54, 51 and 57 and the running extreme for 52, 53
         // and 55. The first ref seeds the extreme even when it is empty.
         if ((i == 0 && (keyword == 52 || keyword == 53 || keyword == 55))
               || (keyword == 52 && value.operatorSmaller(result))
               || (keyword == 53 && value.operatorBigger(result))
               || (keyword == 55
                        && !StringUtil.isEmptyData(value)
                        && (StringUtil.isEmptyData(result) || value.operatorSmaller(result)))) {
            result = value;
         }
      }
      if (keyword == 49) {
         return new VData(countCol);
      }
      if (keyword == 56) {
         return new VData(countRow);
      }
      // 51 divides by every column or ref counted and 57 only by the non-empty ones. With nothing
      // counted the result is 0.0.
      if (keyword == 51) {
         return new VData(countCol > 0 ? result.getDouble() / countCol : 0.0);
      }
      if (keyword == 57) {
         return new VData(countRow > 0 ? result.getDouble() / countRow : 0.0);
      }
      if (keyword == 58 || keyword == 59) {
         return matches.stdDev();
      }
      return result;
   }

   public VData findMatchingValue(String name, String lowerBound, int index) {
      int column = indexOfColumn(name);

      if (countVisible() < 1 || records.getCount() < 1) {
         return VData.Empty();
      } else if (column < 0 || column >= columnCount) {
         return VData.Empty();
      }
      if (!sorted) {
         finishLoad();
      }
      boolean firstRow = true;
      int len = lowerBound.length();
      VData value = new VData();

      for (int i = 0; i < rowCount; i++) {
         if (i != index) {
            TextStyle record = (TextStyle) records.getAt(i);

            // Row index is skipped, and a null record ends the search with an empty value.
            if (record == null) {
               return VData.Empty();
            } else if (!record.isSummaryRow() && !record.hasBit6() && record.maxValue >= 32767) {
               VData item = record.primaryList.getAt(column);

               // Only rows whose text starts with lowerBound, case ignored, are compared, and an
               // empty lowerBound admits every row.
               if (len > 0 && StringUtil.regionNotEqualsIgnoreCase(item.getM_str(), lowerBound, len)) {
                  continue;
               } else if (firstRow || item.operatorBigger(value)) {
                  firstRow = false;
                  value = item;
               }
            }
         }
      }
      return value;
   }

   public int measureMaxWidth(CanvasDrawer sized, String name, boolean formatted, int extra, boolean includeHidden) {
      int maxWidth = 0;
      int total = 0;

      // Nothing is measured unless filtered is set, which loadFile does.
      if (!filtered) {
         return 0;
      }

      int column = indexOfColumn(name);
      if (column < 0) {
         return 0;
      }

      if (extra > 0) {
         Size byteSize = new Size();

         sized.getMetrics(byteSize);
         total = StringUtil.maxInt((int) byteSize.sizeD, 1);
         // Example: a total of 4 turns an extra of 40 into 40 / (4 * 2) = 5, so cells under five
         // characters are not measured below.
         extra /= total * 2;
      }

      for (int i = 0; i < records.getCount(); i++) {
         TextStyle record = (TextStyle) records.getAt(i);

         // Bit-1 rows count only with includeHidden, and rows shorter than the column are skipped.
         if (record != null && (includeHidden || !record.isSummaryRow())) {
            VArray row = record.primaryList;

            if (row != null && column < row.getCount()) {
               String text = row.getString2(column);

               if (text.length() >= extra) {
                  Point2 size = sized.measureText(text);

                  if (formatted) {
                     // Formatted text is widened by total for every three characters. For example,
                     // seven characters with total 4 add 8.
                     size.posX += total * (text.length() / 3);
                  }
                  if (size.posX > maxWidth) {
                     maxWidth = size.posX;
                  }
               }
            }
         }
      }
      return maxWidth;
   }

   public VData selectExtreme(int column, boolean findMin) {
      if (countVisible() < 1) {
         return VData.Empty();
      } else if (column < 0 || column >= columnCount) {
         return VData.Empty();
      }
      if (!sorted) {
         finishLoad();
      }
      boolean firstRow = true;
      VData value = new VData();

      for (int i = 0; i < rowCount; i++) {
         TextStyle record = (TextStyle) records.getAt(i);

         if (!record.isSummaryRow() && !record.hasBit6() && record.maxValue >= 32767) {
            VData item = record.primaryList.getAt(column);

            // The first eligible row seeds the result, and later rows replace it only under the
            // test below, so ties keep the earlier row. With findMin a row replaces it only when
            // its number is smaller.
            if (firstRow) {
               firstRow = false;
            } else if (findMin ? !(value.getDouble() > item.getDouble())
                  : StringUtil.isEmptyData(item) || !StringUtil.isEmptyData(value) && !(value.getDouble() > item.getDouble())) {
               continue;
            }
            value = item;
         }
      }
      return value;
   }

   public static void parseSelectList(CStringArray refs, CStringArray names, CStringArray alias, int keyword) {
      names.reset();
      alias.reset();
      CStringArray tokens = new CStringArray();

      // Collect the tokens behind 'from'
      for (int i = 0; i < refs.getCount(); i++) {
         // Parenthesised groups before "from" are skipped whole, so a "from" inside them is not
         // taken as the start of the table list.
         if (refs.getAt(i).equals("(" /* ASCII 40 */)) {
            i = SqlFormatter.skipParens(refs, i);
         } else if (StringUtil.compareIgnoreCase(refs.getAt(i), "from") == 0) {
            // For a temporal keyword only the single token after "from" is taken, with an empty
            // alias. Nothing is added when "from" is the last token.
            if (isTemporalType(keyword)) {
               if (i + 1 < refs.getCount()) {
                  names.appendElement(TextUtils2.unquote(refs.getAt(i + 1)));
                  alias.appendElement("");
               }
               return;
            }
            // Behind "from", a parenthesised group becomes one token of its inner words joined by
            // single spaces. Nested parentheses are counted, so only the outermost pair is
            // dropped. A join keyword ends the list.
            for (i++; i < refs.getCount(); i++) {
               if (refs.getAt(i).equals("(" /* ASCII 40 */)) {
                  int _c = 1;
                  String text = "";

                  for (i++; i < refs.getCount(); i++) {
                     if (refs.getAt(i).equals("(" /* ASCII 40 */)) {
                        _c++;
                     } else if (refs.getAt(i).equals(")" /* ASCII 41 */)) {
                        _c--;
                     }
                     if (_c < 1) {
                        break;
                     }
                     if (!StringUtil.isEmptyString(text)) {
                        text = text + " ";
                     }
                     text = text + refs.getAt(i);
                  }
                  if (!StringUtil.isEmptyString(text)) {
                     tokens.appendElement(text);
                  }
               } else {
                  if (SqlFormatter.isJoinKeyword(refs.getAt(i))) {
                     break;
                  }
                  tokens.appendElement(refs.getAt(i));
               }
            }
            break;
         }
      }
      // Split the tokens into names and aliases, skipping the separators
      int j;

      // Each name may be followed by one alias token. A "," or ";" after it gives an empty alias
      // instead, so names and alias always grow together. Example: tokens a, x, ",", b give names
      // a and b with aliases x and "".
      for (int i = 0; i < tokens.getCount(); i = j + 1) {
         j = i + 1;
         names.appendElement(TextUtils2.unquote(tokens.getAt(i)));
         if (j < tokens.getCount() && !tokens.getAt(j).equals(",") && !tokens.getAt(j).equals(";")) {
            i += 2;
            alias.appendElement(tokens.getAt(j));
            j = i;
         } else {
            alias.appendElement("");
         }
      }
   }

   public boolean containsValue(String name, VData target, int index) {
      int column = indexOfColumn(name);

      if (column < 0) {
         return false;
      }
      // Without filtered only the current row is compared. Otherwise every row but index is
      // searched, and a negative index searches them all.
      if (!filtered) {
         return target.equals(getCurrentRow().getAt(column));
      }
      finishLoad();
      for (int i = 0; i < rowCount; i++) {
         if (index < 0 || i != index) {
            TextStyle record = (TextStyle) records.getAt(i);

            if (target.equals(record.primaryList.getAt(column))) {
               return true;
            }
         }
      }
      return false;
   }

   public boolean loadFile(String fileNameA, int options, int jmax, int mode, boolean keep, boolean extended) {
      String fileName;
      CObArray mapping = new CObArray();
      String ext;
      int loaded;

      // These fields are set before any early return, so a failed load still leaves them changed.
      filtered = true;
      changed3 = false;
      sourceId = 9;
      resetAll();
      if (CIO.IsRemote(fileNameA)) {
         String remoteName = TextUtils2.replaceLiteral(fileNameA, "\\", "/");
         int pos = StringUtil.lastIndexOfChar(remoteName, '/');
         if (pos >= 0) {
            fileName = CProfile.GetWorkPath(StringUtil.substringFrom(remoteName, pos + 1));
         } else {
            fileName = CProfile.GetWorkPath(remoteName);
         }
         if (!CIO.Copy(remoteName, fileName)) {
            return false;
         }
      } else {
         fileName = TextUtils2.replaceChar(fileNameA, "/", File.separatorChar);
         fileName = CProfile.SetPath(fileName);
         fileName = CProfile.SetWorkPath(fileName, false);
      }
      if (CIO.FileExist(fileName) == 0) {
         return false;
      }
      currentRow = 0;
      columnCount = 0;
      ext = CIO.GetFileExt(fileName);
      // .xl* files are not read here
      if (!StringUtil.regionNotEqualsIgnoreCase(ext, ".xl", 3)) {
         loaded = 0;
      } else if (StringUtil.compareIgnoreCase(ext, ".xml") == 0) {
         XmlDocument.unloadDocuments(CIO.GetFileName(fileName));
         loaded = XmlDocument.queryFile(fileName, this.columns, mapping);
      } else {
         loaded = TextDb.loadFileWithOptions(fileName, this.columns, mapping, options, 0, false, keep, extended);
      }
      // The local copy of a remote file is removed once a loader has run, whether or not it read
      // anything.
      if (CIO.IsRemote(fileNameA)) {
         CIO.Remove(fileName);
      }
      if (loaded == 0) {
         return false;
      }
      columnCount = this.columns.getCount();
      rowCount = mapping.getCount();
      values.truncate(columnCount);
      rowFlags.truncate(columnCount);
      rebuildRows();
      // A file with columns but no rows returns false, yet columnCount and the columns stay set.
      if (rowCount < 1) {
         return false;
      }
      for (int i = 0; i < rowCount; i++) {
         VArray list = (VArray) mapping.getAt(i);
         TextStyle record = new TextStyle();

         record.primaryList = list;
         // startValue numbers the records from 1 in file order.
         record.startValue = i + 1;
         records.appendElement(record);
      }
      // The row arrays now belong to the records, and only the loader's list is cleared.
      mapping.reset();
      dirty = true;
      return true;
   }

   public int countMatches(int keyword, VArray params) {
      return addRecord(keyword, params, 0, false, false);
   }

   public int countMatches(int keyword, VArray params, int mode, boolean casesens) {
      return addRecord(keyword, params, mode, casesens, false);
   }

   /**
    * Any nonzero last argument is passed on as true.
    */
   public int countMatches(int keyword, VArray params, int mode, boolean casesens, int unused) {
      return addRecord(keyword, params, mode, casesens, unused != 0);
   } 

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
      CObArray metaData = new CObArray();
      CObArray fetchedRows = new CObArray();
      StringBuffer errors = new StringBuffer();
      int code = ServerRequest.fetchData(section, sourceId, sql, metaData, fetchedRows, rowCount, errors);
      releaseAll (metaData);
      if (code<2)
        {
        // dirty is false here because of the check above. With code below 2 the table is marked
        // dirty only when no error text came back, so later calls fetch nothing. Code 0 then stops
        // without appending, while code 1 still appends what arrived.
        if (dirty || errors.length()<=0) dirty=true;
        if (code<1) break;
        }
      else dirty = false;
      for (int i=0; i<fetchedRows.getCount(); i++)
        {
        VArray rowValues= (VArray)fetchedRows.getAt(i);
        rowValues.resize(columns.getCount());
        TextStyle rec = new TextStyle();
        rec.primaryList= rowValues;
        // New rows number on from the existing ones: with 10 rows held, three fetched rows get
        // startValue 11, 12 and 13.
        rec.startValue= rowCount+i+1;
        records.appendElement(rec);
        if(groups.getCount()>0) groups.appendElement(rec);
        }
        rowCount= records.getCount();
        fetchedRows.reset();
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
    boolean noCommand = StringUtil.isEmptyString(command);
    String tableName = "" ;
    if (noCommand)
      {
      CStringArray tokens= new  CStringArray() ;
      TextHelper.tokenize(sql, tokens) ;
      if (tokens.getCount()<1) return ;
      int pos= 0, verbPos = pos;
      String word = tokens.getAt(verbPos);
      if((StringUtil.compareIgnoreCase(word, "URL")==0)
      || (StringUtil.compareIgnoreCase(word, "Agent") == 0))
        {
        String token = "";
        // For URL or Agent commands the verb is the token after the first comma. With no comma the
        // loop ends past the last token and nothing is logged.
        for (pos=1; pos<tokens.getCount(); pos++)
          {
          token = tokens.getAt(pos);
          if ((token).equals(",")) break;
          }
        verbPos = pos + 1;
        if (verbPos >= tokens.getCount()) return;
        word = tokens.getAt(verbPos);
        }
      if (StringUtil.compareIgnoreCase(word, "insert") != 0 
      && StringUtil.compareIgnoreCase(word, "update") != 0 
      && StringUtil.compareIgnoreCase(word, "delete") != 0 
      && StringUtil.compareIgnoreCase(word, "create") != 0 
      && StringUtil.compareIgnoreCase(word, "drop") != 0 
      && StringUtil.compareIgnoreCase(word, "truncate") != 0 
      && StringUtil.compareIgnoreCase(word, "alter") != 0)
        command = "execute";
      else
        {
        command = word;
        pos= verbPos + 1;
        if (pos>= tokens.getCount()) return;
        word = tokens.getAt(pos);
        // One into, from or table word is skipped, so "insert into T" and "drop table T" both log
        // table T, while "create index X" logs index. Other verbs are logged as execute with no
        // table name.
        if (StringUtil.compareIgnoreCase(word, "into")==0
        || StringUtil.compareIgnoreCase(word, "from")==0
        || StringUtil.compareIgnoreCase(word, "table")==0) 
          {
          pos += 1;
          if (pos>= tokens.getCount()) return;
          word = tokens.getAt(pos);
          }
        tableName = word;
        }
      }
    section.AddItemData ("_LOGCMD_", new VData(command));
    section.AddItemData ("_LOGDBID_", new VData(dbConnection));
    section.AddItemData("_LOGTABLE_", new VData(tableName));
    section.AddItemData("_LOGSQL_", new VData(sql));
    section.Log ("execute", mode);
    }

  public VData evaluate (CEditWnd section, VArray sourceExpr)
    {
    return evaluateRow (section, sourceExpr, -1);
    }

  public VData evaluateRow (CEditWnd section, VArray sourceExpr, int row)
    {
    VArray expr = new VArray();
    // The caller's expression is left unchanged; substitutions happen on the copy.
    expr.assignFrom (sourceExpr); // copy
    // A row out of range becomes -1, which makes column names read from values instead of a table
    // row.
    if (row>=rowCount) row = -1;
    int i= 0, bracketPos, tokenSpan;
    for (;i<expr.getCount(); i++)
      {
      int token_i = expr.getTokenType (i);
      tokenSpan= 2;
      // functions on a column of the given, previous, next, first or last row; 16 and 17 open and close a bracket
      if (token_i==337 || token_i==338 ||
          token_i==330 || token_i==331 || 
          token_i==332 || token_i==333)
        {
        bracketPos = i + 1;
        if ((bracketPos<expr.getCount()) && (expr.getTokenType(bracketPos)==16))
          {
          VData val = new VData();
          String cachedToken = "";
          int level= 1;
          int closePos = i + 2;
          for (; closePos<expr.getCount(); closePos++)
            {
            int token_j = expr.getTokenType(closePos);
            if (token_j==16) level++;
            else if (token_j==17) level--;
            if (level < 1) break;
            if (token_j==2) 
              {
              if (!StringUtil.isEmptyString(cachedToken)) cachedToken += " ";
              cachedToken += expr.getAt(closePos).getM_str();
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
          // The span count, closePos-i, runs from the opening bracket through its closing bracket.
          expr.setSpanAt (i+1, closePos-i);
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
        bracketPos = i + 1;
        if ((bracketPos<expr.getCount()) && (expr.getTokenType(bracketPos)==16)) 
          {
          VArray listArgs = new VArray();
          int closePos = i + 2;
          int level= 1;
          for (; closePos<expr.getCount(); closePos++)
            {
            int token_j = expr.getTokenType(closePos);
            if (token_j==16) level++;
            else if (token_j==17) level--;
            if (level < 1) break;
            // Plain and name tokens inside nested brackets are collected too, flattened into one
            // list for evaluateList.
            if (token_j==1 || token_j==2) listArgs.pushData(expr.getAt(closePos));
            }
          VData val = evaluateList (section, token_i, listArgs, row);
          expr.setAt (i, val);
          expr.setSpanAt (i+1, closePos-i);
          }
        continue;
        }
      else if (token_i==324) expr.setIntAt(i, row);
      else if (token_i==325)
        {
        bracketPos= i + 5;
        if (bracketPos < expr.getCount())
          {
          int openPos = i + 1;
          // Expects a name, a separator and a row expression between the brackets. The row
          // expression is evaluated on its own, and a row out of range gives an empty value.
          if ((expr.getTokenType(openPos)==16) && (expr.getTokenType(i+3)==18) && (expr.getTokenType(bracketPos)==17))
            {
            String columnName = expr.getAt(i+2).getM_str();
            VData val = new VData();
            int rowIndex = evaluate(section, expr.getAt(i+4).getM_str()).getM_int();
            if ((rowIndex >= 0) && (rowIndex<rowCount))
              val = getValueAt (columnName, rowIndex);
            expr.setAt (i, val);
            expr.setSpanAt (i + 1, 5);
            continue;
            }
          }
        continue;
        }
      else if (token_i==320)
        {
        expr.setBoolAt (i, isEditable (row));
        }
      else if (token_i==321)
        expr.setIntAt (i, getNodeKind (row));
      else if (token_i==326)
        expr.setStringAt (i, getMarker(row));
      else if (token_i==329)
        {
        expr.setBoolAt (i, isVisible (row));
        }
      else if (token_i==348)
        {
        bracketPos = i + 3;
        if (bracketPos < expr.getCount() )
          {
          int openPos = i + 1;
          if ((expr.getTokenType(openPos)==16) && (expr.getTokenType(bracketPos)==17))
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
        int column = indexOfColumn(expr.getAt(i).getM_str());
        if (column>=0)
          {
          VData val = new VData();
          if (row>=0)
            {
            VArray rows = getRowArray(row);
            if (rows!=null)
              if (column<rows.getCount()) val = rows.getAt(column);
            }
          else val = values.getAt(column);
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
      int nextPart= (result % base) + 1;
      if (nextPart > parts) unit++;
      else part= nextPart;
      return unit * base + part;
      }
    else if (type == 7) 
      {
      // Type 7 carries the last two digits into the rest at 60: 1250 plus 15 becomes 1305.
      int hours= (int)date / 100;
      int minutes= ((int)date % 100) + offset;
      if (minutes >= 60) 
        {
        while (minutes >= 60) 
          {
          hours++;
          minutes -= 60;
          }
        }
      result= hours*100+minutes;
      }
    else if (type == 8) 
      {
      int day= (int)(date / 10000);
      int hours= (int)(date % 10000) / 100;
      int minutes= (int)(date % 10000) % 100 + offset;
      if (minutes >= 60) 
        {
        while (minutes >= 60) 
          {
          hours++;
          minutes -= 60;
          }
        }
      // Type 8 also carries hours past 24 into the leading part through addDays: a time part of
      // 2359 plus 2 becomes 0001 and the leading part moves on one day.
      if (hours >= 24)
        {
        while (hours >= 24)
          {
          day= HolidayCalendar.addDays (day, 1);
          hours -= 24;
          }
        }
      return (long)day*10000+hours*100+minutes;
      }
    else result += offset;
    return result;
    }

  public boolean applyOrder (ControlBase grid, CStringArray sortNames, boolean dbSort, boolean countCats, String MinorBy)
    {
    CWordArray indexes = new CWordArray();
    CWordArray modes = new CWordArray();
    for (int i=0; i<sortNames.getCount(); i++)
      {
      int j= indexOfColumn (sortNames.getAt(i));
      if (j>=0) 
        {
        indexes.appendLong(j);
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
    columnIndexes.assignFrom(indexes);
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
          // without flag 0x400 are shown again. groups itself is cleared when filterHolders is
          // empty.
          if (!record.isSummaryRow() && record.maxValue >= 32767)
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
        if (filterHolders.getCount() < 1) groups.reset();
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
      if (record.isSummaryRow() || record.maxValue < 32767) groups.removeAt(i);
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

    StringUtil.sortGroupedRows(groups, sortColumns, recodeIds, sortFlags, RunTable.sortMode);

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
        if (rec.isSummaryRow() || rec.maxValue >= 32767) continue; 
        int key = rec.maxValue;
        next = currentRow+1;
        int count= 0;
        for (; next<records.getCount(); next++)
          {
          TextStyle child = (TextStyle)records.getAt(next);
          // Counting stops at the next row of the same or an outer level. An outer header over two
          // inner headers holding 2 and 1 data rows gets 3, and the inner ones get 2 and 1.
          if (child.maxValue<=key) break;
          if (!child.isSummaryRow() && child.maxValue>=32767) count++;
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

  public boolean selectMatching (CEditWnd wnd, CWordArray keyColumns, VArray data)
    {
    if (groups.getCount() < 1) return false;
    if (keyColumns.getCount() < 1) return false;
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
      for (; k < keyColumns.getCount(); k++) 
        {
        int j= keyColumns.getIntAt(k);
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
    CObArray matchedRows= new CObArray();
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
        matchedRows.appendElement(getField(row));
        // Climbs to each earlier entry whose shared-prefix count is below the current level,
        // collecting the chain of enclosing group rows.
        for (j=row-1; level>0 && j>=0; j--)
          {
          TextStyle rec = getField(j);
          i = rec.index;
          if (i >= level) continue;
          matchedRows.appendElement(rec);
          level= i;
          } // for j
        } // if match
      } // for row
    // records must be restored before the loop below, which walks the restored rows by position.
    records.assignFrom(saved);
    rowCount= records.getCount();
    if (matchedRows.getCount() > 0)
      for (int k = 0; k < rowCount; k++)
        {
        TextStyle rec= getField(k);
        if (TextHelper.indexOf(matchedRows, rec) < 0) continue;
        i = rec.index;
        if (i >= keyColumns.getCount()) i = keyColumns.getLastIndex();
        int n = groupBoundaryCheck (k, keyColumns, i);
        if (n != 0) continue;
        if (!groupBy(k, keyColumns, i)) continue;
        result = true;
        }
    for (int k= 0; k<groups.getCount(); k++)
      {
      TextStyle rec= (TextStyle)groups.getAt(k); 
      rec.index = 0;
      }
    return result;
    }

   public boolean selectRange(int start, CStringArray holders, int mode) {
      boolean anyChanged = false;

      int order;
      int i;
      if (start >= 0) {
         order = this.getRowOrder(start);
         int currentLevel = mode;
         // A negative mode selects the deepest level, which is the number of holders.
         if (mode < 0) {
            currentLevel = holders.getCount();
         }

         // a positive level counts relative to the start row's order
         if (currentLevel > 0) {
            currentLevel += order;
         }

         // The level never exceeds the number of holders. For example, start order 2 and mode 1
         // give level 3, which is cut to 2 when there are two holders.
         if (currentLevel > holders.getCount()) {
            currentLevel = holders.getCount();
         }

         // Finds the end of the start row's block, which is the first later row whose order is not
         // deeper than the start row. Rows with a negative order never end the block.
         for(i = start; i < this.rowCount; ++i) {
            int rowOrder = this.getRowOrder(i);
            if (i > start && rowOrder >= 0 && rowOrder <= order) {
               break;
            }
         }

         // Walks the block backwards from its last row, toggling simple rows at or below the
         // level. A level of 0 toggles every simple row with an order.
         for(--i; i >= start; --i) {
            if (this.isSimple(i)) {
               int rowOrder = this.getRowOrder(i);
               if (rowOrder >= 0 && (currentLevel <= 0 || rowOrder >= currentLevel) && this.toggleGroupRows(i, holders)) {
                  anyChanged = true;
               }
            }
         }

         // At level 0 only simple rows are toggled. Otherwise the non-simple rows above the level
         // are toggled as well.
         if (currentLevel == 0) {
            return anyChanged;
         } else {
            for(i = start; i < this.rowCount; ++i) {
               int rowOrder = this.getRowOrder(i);
               if (i > start && rowOrder >= 0 && rowOrder <= order) {
                  break;
               }

               if (rowOrder >= 0 && rowOrder < currentLevel && !this.isSimple(i) && this.toggleGroupRows(i, holders)) {
                  anyChanged = true;
               }
            }

            return anyChanged;
         }
      } else {
         // A negative start covers the whole table, and the level is absolute here rather than
         // relative to a row.
         order = mode;
         if (mode < 0) {
            order = holders.getCount();
         }

         if (order > holders.getCount()) {
            order = holders.getCount();
         }

         for(i = this.rowCount - 1; i >= 0; --i) {
            if (this.isSimple(i)) {
               int rowOrder = this.getRowOrder(i);
               if (rowOrder >= 0 && (order <= 0 || rowOrder >= order) && this.toggleGroupRows(i, holders)) {
                  anyChanged = true;
               }
            }
         }

         if (order == 0) {
            return anyChanged;
         } else {
            for(i = 0; i < this.rowCount; ++i) {
               int rowLevel = this.getRowOrder(i);
               if (rowLevel >= 0 && rowLevel < order && !this.isSimple(i) && this.toggleGroupRows(i, holders)) {
                  anyChanged = true;
               }
            }

            return anyChanged;
         }
      }
   }

   public boolean applyFilter(CEditWnd wnd, CStringArray holders, VArray values) {
      boolean anyChanged = false;
      if (this.groups.getCount() < 1) {
         return false;
      } else {
         CObArray savedRecords = new CObArray();
         CObArray matched = new CObArray();
         // The group list temporarily stands in for the records, so getRowOrder and evaluateRow
         // read it. The records are put back before any matching is applied.
         savedRecords.assignFrom(this.records);
         this.records.assignFrom(this.groups);
         this.rowCount = this.records.getCount();

         // collect matching rows together with their parent rows
         for(int i = this.rowCount - 1; i >= 0; --i) {
            int order = this.getRowOrder(i);
            if (order >= 0 && !this.isSimple(i)) {
               VData result = this.evaluateRow(wnd, values, i);
               if (result.IsTrue()) {
                  matched.appendElement(this.getField(i));

                  // Climbs back through the earlier rows and keeps each one with a smaller order
                  // as the next parent. The climb ends once order reaches 0. A shared parent may
                  // be appended more than once, which is harmless because matched is only
                  // searched.
                  for(int j = i - 1; order > 0 && j >= 0; --j) {
                     int previousOrder = this.getRowOrder(j);
                     if (previousOrder >= 0 && previousOrder < order) {
                        if (!this.isSimple(j)) {
                           matched.appendElement(this.getField(j));
                        }

                        order = previousOrder;
                     }
                  }
               }
            }
         }

         this.records.assignFrom(savedRecords);
         this.rowCount = this.records.getCount();
         if (matched.getCount() < 1) {
            return false;
         } else {
            for(int i = 0; i < this.rowCount; ++i) {
               // Toggles the rows of the restored list whose field was matched.
               if (this.getRowOrder(i) >= 0 && !this.isSimple(i) && TextHelper.indexOf(matched, this.getField(i)) >= 0 && this.toggleGroupRows(i, holders)) {
                  anyChanged = true;
               }
            }

            return anyChanged;
         }
      }
   }

   public boolean filterRows(CEditWnd wnd, CStringArray holders) {
      int i;
      // This loop and the next act as a set comparison, ignoring order and duplicates. i reaches
      // the end only if every holder is already in filterHolders, and j only if every entry of
      // filterHolders is among the holders.
      for(i = 0; i < holders.getCount() && TextHelper.findNoCase(this.filterHolders, holders.getAt(i)) >= 0; ++i) {
      }

      int j;
      for(j = 0; j < this.filterHolders.getCount() && TextHelper.findNoCase(holders, this.filterHolders.getAt(j)) >= 0; ++j) {
      }

      // nothing to do when the filter is unchanged
      if (i >= holders.getCount() && j >= this.filterHolders.getCount()) {
         return true;
      } else if (holders.getCount() < 1) {
         if (this.groups.getCount() > 0) {
            this.records.reset();

            for(i = 0; i < this.groups.getCount(); ++i) {
               TextStyle field = (TextStyle)this.groups.getAt(i);
               field.flags &= -1025;
               this.records.appendElement(field);
            }

            this.rowCount = this.records.getCount();
            if (this.columnIndexes.getCount() < 1) {
               this.groups.reset();
            }
         }

         this.filterHolders.reset();
         return true;
      } else {
         TextStyle field;
         this.filterHolders.assignFrom(holders);
         // The first filter saves the full record list into groups. Later filters start from that
         // list, not from the already filtered records.
         if (this.groups.getCount() < 1) {
            this.finishLoad();

            for(i = 0; i < this.records.getCount(); ++i) {
               field = (TextStyle)this.records.getAt(i);
               this.groups.appendElement(field);
            }
         }

         for(i = this.groups.getLastIndex(); i >= 0; --i) {
            field = (TextStyle)this.groups.getAt(i);
            // Entries with bit 1 or with maxValue below 32767 are dropped from the saved list for
            // good.
            if (field.isSummaryRow() || field.maxValue < 32767) {
               this.groups.removeAt(i);
            }
         }

         this.records.reset();

         for(i = 0; i < this.groups.getCount(); ++i) {
            field = (TextStyle)this.groups.getAt(i);
            field.flags &= -1025;
            this.records.appendElement(field);
         }

         this.rowCount = this.records.getCount();

         // flag 0x400 marks records dropped by the filter
         for(i = 0; i < holders.getCount(); ++i) {
            VArray parseValue = new VArray();
            parseValue.pushParsed(wnd, holders.getAt(i));

            for(j = 0; j < this.records.getCount(); ++j) {
               VData evaluateResult = this.evaluateRow(wnd, parseValue, j);
               if (!evaluateResult.IsTrue()) {
                  field = (TextStyle)this.records.getAt(j);
                  field.flags |= 1024;
                  // Stepping j back keeps the element that moves into slot j from being skipped.
                  // Each holder narrows the rows left by the previous one.
                  this.records.removeAt(j);
                  --j;
               }
            }
         }

         this.rowCount = this.records.getCount();
         return true;
      }
   }

   public static void releaseAll(CObArray records) {
      for(int i = 0; i < records.getCount(); ++i) {
         ObjectName item = (ObjectName)records.getAt(i);
      }

      records.reset();
   }

   public boolean addItems(CEditWnd wnd, HashMap map) {
      if (wnd == null) {
         return false;
      } else {
         try {
            Iterator<Map.Entry> entrySet = map.entrySet().iterator();

            while(entrySet.hasNext()) {
               Map.Entry entry = entrySet.next();
               // A key that is not a String or a value that is not VData throws and makes the
               // method return false. Items added before the failure stay added.
               wnd.AddItemData((String)entry.getKey(), (VData)entry.getValue());
            }

            return true;
         } catch (Exception e) {
            return false;
         }
      }
   }

   public void markChildren(TextStyle parent, int level, CObArray results) {
      int index = parent.index;
      int i;
      if ((i = TextHelper.indexOf(this.groups, parent)) >= 0) {
         // walk the following entries until one is no deeper than the parent
         for(++i; i < this.groups.getCount(); ++i) {
            TextStyle field = (TextStyle)this.groups.getAt(i);
            // Null entries and entries with maxValue below 32767 are passed over without ending
            // the walk.
            if (field != null && !(field.maxValue < 32767)) {
               if (field.index <= index) {
                  break;
               }

               field.setFrameFlag(level);
               // Every following child gets setFrameFlag, but only level 1 collects them into results.
               if (level == 1) {
                  results.appendElement(field);
               }
            }
         }

      }
   }

   public int fillSeries(int start, int end, int importFlags, long interval, long targetSize, int desc, int customStart, CWordArray customEnd) {
      return this.fillSeriesWith(start, end, importFlags, interval, targetSize, desc, customStart, customEnd, (VArray)null);
   }

   public int fillSeriesWith(int start, int end, int importFlags, long interval, long targetSize, int desc, int customStart, CWordArray customEnd, VArray startDate) {
      int addedCount = 0;
      // A negative interval takes its starting value from the start row, and a negative targetSize
      // takes it from row end-1. An out-of-range row makes the method add nothing.
      if (interval < 0L) {
         if (start < 0 || start >= this.rowCount) {
            return 0;
         }

         interval = (long)this.getRowArray(start).getData(importFlags).getDouble();
      }

      if (targetSize < 0L) {
         int i = end - 1;
         if (i < 0 || i >= this.rowCount) {
            return 0;
         }

         targetSize = this.getRowArray(i).getData(importFlags).getCOLORREF();
      }

      if (interval > targetSize) {
         return 0;
      } else {
         // insert rows for the missing steps between existing rows
         while(start < end) {
            long colorref = this.getRowArray(start).getData(importFlags).getCOLORREF();
            // An existing row whose value is past the expected one gets a new row inserted in
            // front of it, which shifts both start and end by one. For example, with values 1 and
            // 3 and a step of 1, a row for 2 is inserted at index 1.
            if (colorref > interval) {
               VArray variant = new VArray();
               variant.resize(this.columnCount);
               variant.setDoubleAt(importFlags, interval);

               // The columns listed in customEnd are copied from startDate only when startDate is
               // given. fillSeries never gives it.
               for(int j = 0; startDate != null && j < customEnd.getCount(); ++j) {
                  int columnIndex = customEnd.getIntAt(j);
                  variant.setAt(columnIndex, startDate.getData(columnIndex));
               }

               this.countMatches(start, variant);
               ++addedCount;
               ++start;
               ++end;
               interval = this.addDateOffset(desc, interval, customStart);
            } else {
               // Rows at or below the expected value are kept, and the next expected value follows
               // from the row's own value.
               interval = this.addDateOffset(desc, colorref, customStart);
               ++start;
            }
         }

         // append rows up to the end value
         while(interval <= targetSize) {
            VArray values = new VArray();
            values.resize(this.columnCount);
            values.setDoubleAt(importFlags, interval);

            for(int j = 0; startDate != null && j < customEnd.getCount(); ++j) {
               int columnIndex = customEnd.getIntAt(j);
               values.setAt(columnIndex, startDate.getData(columnIndex));
            }

            this.countMatches(end++, values);
            ++addedCount;
            interval = this.addDateOffset(desc, interval, customStart);
         }

         return addedCount;
      }
   }

   public boolean setCell(int row, int col, String text) {
      if (row >= 0 && row < this.rowCount && col >= 0 && col < this.columnCount) {
         this.getRowArray(row).setStringAt(col, text);
         return true;
      } else {
         return false;
      }
   }

   public void setCursor(long position) {
      // The position is 1-based, and values outside 1..rowCount leave the cursor unchanged.
      if (position >= 1L && position <= this.rowCount) {
         this.currentRow = (int)(position - 1L);
      }
   }

   public static void endSession(boolean browser, boolean show) {
      if (!browser) {
         activeCount = 0;
         showEndMessage = true;
      } else {
         // runs only once until the state is reset
         if (activeCount != 0) {
            return;
         }

         AppSession.setLastData("END OF SESSION");
         // activeCount is 1 when the session ended without an EndSession control and 2 when one
         // was found. A non-browser call puts it back to 0.
         activeCount = 1;
         showEndMessage = show;
         String url = CProfile.GetControl("EndSession");
         if (!StringUtil.isEmptyString(url)) {
            if (showEndMessage) {
               TextHelper.showMessage((Context2)null, url, 5121);
            }

            activeCount = 2;
         }
      }

   }

   public boolean setValue(String key, VData value, int row, ControlBase item) {
      return this.setValueAt(key, value, row, item, 0);
   }

   public boolean setValueAt(String key, VData value, int row, ControlBase item, int importFlags) {
      if (row >= this.rowCount) {
         return false;
      } else {
         int oldRow = this.currentRow;
         // A negative row keeps the current row.
         if (row >= 0) {
            this.currentRow = row;
         }

         VArray current = this.getCurrentRow();
         TextStyle textStyle;
         // keep a copy of the original row before the first change
         if (item != null && item.getTypeCode() == 75 && this.currentRow >= 0 && this.currentRow < this.records.getCount()) {
            textStyle = this.getField(this.currentRow);
            if (textStyle != null && textStyle.secondaryList == null) {
               VArray list = new VArray();
               list.assignFrom(current);
               textStyle.secondaryList = list;
            }
         }

         int columnIndex = this.indexOfColumn(key);
         if (columnIndex >= 0 && columnIndex < current.getCount()) {
            // Flag 256 keeps a non-empty cell unchanged and still reports success.
            if ((importFlags & 256) != 0 && !StringUtil.isEmptyData(current.getData(columnIndex))) {
               return true;
            } else {
               current.setAt(columnIndex, value);
               if (item != null && item.getTypeCode() == 75 && CProfile.IsUpdateStatus()) {
                  this.updateChangedFlag(this.currentRow);
               }

               // currentRow was moved only to address the target row.
               this.currentRow = oldRow;
               return true;
            }
         } else {
            this.currentRow = oldRow;
            return false;
         }
      }
   }

   public boolean sortBy(CEditWnd wnd, String sortKey, boolean desc) {
      if (this.rowCount < 1) {
         return false;
      } else {
         CStringArray parts = new CStringArray();
         MacroScript.tokenize(sortKey, parts, false);
         if (parts.getCount() < 2) {
            return false;
         } else {
            CWordArray sourceIds = new CWordArray();
            CWordArray targetIds = new CWordArray();
            this.findRows(wnd, parts.getAt(0), sourceIds);
            if (sourceIds.getCount() < 1) {
               return false;
            } else {
               // The target column name is the second token followed by whatever remains of the
               // source item's name after the length of prefix. For example, with prefix "val",
               // item "val1" and token "rank", the column is "rank1". A missing column is added
               // with flag 4.
               QualifiedRange qualifiedRange = new QualifiedRange(parts.getAt(0));
               String prefix = qualifiedRange.simpleName;
               String suffix = parts.getAt(1);

               for(int i = 0; i < sourceIds.getCount(); ++i) {
                  ObjectName sourceItem = this.getItem(sourceIds.getIntAt(i));
                  if (sourceItem == null) {
                     return false;
                  }

                  String targetKey = suffix + StringUtil.substringFrom(sourceItem.name, prefix.length());
                  int targetIndex = this.indexOfColumn(targetKey);
                  if (targetIndex < 0) {
                     targetIndex = this.columnCount;
                     this.addColumnWithFlags(targetKey, 4);
                  }

                  targetIds.appendLong(targetIndex);
               }

               parts.deleteRange(0, 2);
               boolean direction = false;
               // The sort key reads "source target [desc] [group = col ...]". The group clause
               // needs at least one column after "=", and unknown group columns are ignored.
               if (parts.getCount() > 0 && StringUtil.compareIgnoreCase(parts.getAt(0), "desc") == 0) {
                  direction = true;
                  parts.removeAt(0);
               }

               CStringArray grouping = new CStringArray();
               if (parts.getCount() > 2 && StringUtil.compareIgnoreCase(parts.getAt(0), "group") == 0 && parts.getAt(1).equals("=")) {
                  parts.deleteRange(0, 2);
                  grouping.assignFrom(parts);
               }

               CWordArray anotherArray = new CWordArray();

               for(int i = 0; i < grouping.getCount(); ++i) {
                  int columnIndex = this.indexOfColumn(grouping.getAt(i));
                  if (columnIndex >= 0) {
                     anotherArray.appendLong(columnIndex);
                  }
               }

               int arraySize = 0;
               double[] values = new double[this.rowCount];
               int[] indices = new int[this.rowCount];

               int mark;
               for(mark = 0; mark < sourceIds.getCount(); ++mark) {
                  int importFlags = sourceIds.getIntAt(mark);
                  int columnIndex = targetIds.getIntAt(mark);

                  // This loop moves currentRow itself, and it is left at 0 afterwards rather than
                  // restored.
                  for(this.currentRow = 0; this.currentRow < this.rowCount; ++this.currentRow) {
                     VArray current = this.getRowArray(this.currentRow);
                     if (current.getCount() < this.columnCount) {
                        current.resize(this.columnCount);
                     }

                     // The desc parameter only decides which rows take part. The "desc" token
                     // decides the sort order.
                     if (desc || !this.checkAll()) {
                        values[arraySize] = current.getData(importFlags).getDouble();
                        indices[arraySize++] = this.currentRow;
                     }

                     // ranks are written when a group column changes or at the last row
                     boolean isEnd = this.currentRow >= this.rowCount - 1;
                     int j = 0;

                     while(true) {
                        if (j < anotherArray.getCount()) {
                           if (!this.hasChanged(anotherArray.getIntAt(j))) {
                              ++j;
                              continue;
                           }
                        } else if (!isEnd) {
                           break;
                        }

                        // This exchange sort is quadratic and not stable, so rows with equal
                        // values keep no particular order among themselves.
                        for(int i = 0; i < arraySize - 1; ++i) {
                           for(int other = i + 1; other < arraySize; ++other) {
                              if (!direction && values[i] > values[other] || direction && values[i] < values[other]) {
                                 double tempDouble = values[i];
                                 values[i] = values[other];
                                 values[other] = tempDouble;
                                 int tempInt = indices[i];
                                 indices[i] = indices[other];
                                 indices[other] = tempInt;
                              }
                           }
                        }

                        double lastValue = 0.0;
                        int lastSequenceNumber = 0;

                        // equal values share the same rank
                        for(int i = 0; i < arraySize; ++i) {
                           if (i == 0 || values[i] != lastValue) {
                              lastSequenceNumber = i + 1;
                              lastValue = values[i];
                           }

                           this.getRowArray(indices[i]).setIntAt(columnIndex, lastSequenceNumber);
                        }

                        // Clearing the buffer starts a new ranking for the next group.
                        arraySize = 0;
                        break;
                     }
                  }
               }

               this.currentRow = 0;
               return true;
            }
         }
      }
   }

   public void fillColumn(CEditWnd wnd, int col, VArray filter) {
      if (col >= 0) {
         int n = 1;

         for(int i = 0; i < this.rowCount; ++i) {
            // An empty filter numbers every row. Matching rows are numbered 1, 2, 3 and so on with
            // no gaps.
            if (filter.getCount() <= 0 || this.evaluateRow(wnd, filter, i).IsTrue()) {
               VArray record = this.getRowArray(i);
               if (record != null) {
                  record.setIntAt(col, n++);
               }
            }
         }

      }
   }

   public void setFlags(int row, int importFlags, boolean onlyIfUnfiltered) {
      // An empty record list clears the filtered state when asked to.
      if (onlyIfUnfiltered && this.filtered && this.records.getCount() < 1) {
         this.filtered = false;
      }

      // With no records and no filter, the flags go to defaultFlags instead of a row.
      if (!this.filtered && this.records.getCount() < 1) {
         if (importFlags != 0) {
            this.defaultFlags |= importFlags;
         } else {
            // A zero importFlags clears bits 0x10, 0x20 and 0x40 (-113 is ~0x70).
            this.defaultFlags &= -113;
         }

      } else if (row >= 0 && row < this.rowCount) {
         TextStyle field = this.getField(row);
         if (field == null) {
            return;
         }

         if (importFlags != 0) {
            field.flags |= importFlags;
         } else {
            field.flags &= -113;
         }

      }
   }

   public boolean applyQuery(CEditWnd wnd, ControlBase item, String condition, boolean replace) {
      return this.applyQuerySpec(wnd, item, condition, replace, false, false);
   }

   public boolean applyQueryEx(CEditWnd wnd, ControlBase item, String condition, boolean replace, boolean suppressMessages) {
      return this.applyQuerySpec(wnd, item, condition, replace, suppressMessages, false);
   }

    public boolean splitInto(String str, String delim, boolean toLowerCase)
    {
        // Null or empty input returns false before resetAll, leaving the table as it was.
        if(str == null || StringUtil.isEmptyString(str) || delim == null || StringUtil.isEmptyString(delim))
            return false;
        resetAll();
        addColumn("value");
        rebuildRows();
        values.setSize(1);
        rowFlags.setSize(1);
        int delim_len = StringUtil.length(delim);
        // Runs at most once per character of the original text. Each pass takes the text before
        // the first delimiter as a row and drops it with the delimiter; a pass finding none takes
        // the rest and stops. "a,b" with "," gives "a" and "b".
        for(char ch : str.toCharArray())
        {
            int index = TextUtils2.indexOf(str, delim);
            String piece = str.substring(0, index < 0 ? StringUtil.length(str) : index);
            // The flag only trims each piece.
            if(toLowerCase)
                piece = piece.trim();
            VArray row = new VArray();
            row.pushString(piece);
            TextStyle item = new TextStyle();
            item.primaryList = row;
            records.appendElement(item);
            if(index < 0)
                break;
            str = str.substring(index + delim_len);
        }

        currentRow = -1;
        // rowCount must follow records, since other methods loop up to rowCount.
        rowCount = records.getCount();
        lastTime = 0L;
        filtered = true;
        dirty = true;
        rowsLoaded = true;
        return true;
    }

    public int populateRows(CEditWnd wnd, ControlBase control, int rowIndex, CStringArray columnNames, CStringArray srcColumnNames, 
            CWordArray operations, int rowStep, int startRow, CStringArray values, CObArray rows, 
            CObArray sourceRows, CWordArray counts, int itemCount, boolean replaceValues, 
            int recurseDepth, boolean replaceExisting, boolean sortRows)
    {
        // A count below 1 does nothing and returns 0.
        if(itemCount < 1)
            return 0;
        if(sortRows)
        {
            // Ascending exchange sort ignoring case; each swap moves the same two indices in
            // values, rows, sourceRows and counts, keeping them parallel.
            for(int a = 0; a < values.getLastIndex(); a++)
            {
                for(int b = a + 1; b < values.getCount(); b++)
                    if(StringUtil.compareIgnoreCase(values.getAt(a), values.getAt(b)) > 0)
                    {
                        String tmp = values.getAt(a);
                        values.setAt(a, values.getAt(b));
                        values.setAt(b, tmp);
                        VArray vtmp = (VArray)rows.getAt(a);
                        rows.setAt(a, (VArray)rows.getAt(b));
                        rows.setAt(b, vtmp);
                        vtmp = (VArray)sourceRows.getAt(a);
                        sourceRows.setAt(a, (VArray)sourceRows.getAt(b));
                        sourceRows.setAt(b, vtmp);
                        int itmp = counts.getIntAt(a);
                        counts.setInt(a, counts.getIntAt(b));
                        counts.setInt(b, itmp);
                    }

            }

        }
        // Operations write into a new VArray filled from rows[i], so the rows array keeps its own
        // VArray objects.
        CObArray rowCopies = new CObArray();
        for(int i = 0; i < values.getCount(); i++)
        {
            VArray copy = new VArray();
            copy.assignFrom((VArray)rows.getAt(i));
            rowCopies.appendElement((Object)copy);
            VArray orig = (VArray)sourceRows.getAt(i);
            // From startRow 0 upward the count comes per row from counts; otherwise itemCount
            // applies to all rows.
            if(startRow >= 0)
                itemCount = counts.getIntAt(i);
            // Per column j: 2 stores the count; 3 divides by the count when above 1; 8 divides by
            // the source row's value when its integer part is above 1; 7 restores the source row's
            // value. 3 and 8 apply only to token 4 or below. 30 with count 4 becomes 7.5 under 3.
            for(int j = 0; j < operations.getCount(); j++)
                switch(operations.getIntAt(j))
                {
                case 2: // '\002'
                    copy.setIntAt(j, itemCount);
                    break;

                case 3: // '\003'
                    if(copy.getAt(j).token <= 4 && itemCount > 1)
                        copy.setDoubleAt(j, copy.getAt(j).getDouble() / (double)itemCount);
                    break;

                case 8: // '\b'
                    if(copy.getAt(j).token <= 4 && (int)orig.getAt(j).getDouble() > 1)
                        copy.setDoubleAt(j, copy.getAt(j).getDouble() / orig.getAt(j).getDouble());
                    break;

                case 7: // '\007'
                    copy.setAt(j, orig.getAt(j));
                    break;
                }

        }

        int indexCounter = 0;
        for(int i = 0; i < values.getCount(); i++)
        {
            String val = values.getAt(i);
            if(replaceValues && TextUtils2.isEmptyDate(val))
                continue;
            VArray copy = (VArray)rowCopies.getAt(i);
            VArray row = null;
            // Without replaceExisting an in-range rowIndex names a row updated in place; rowIndex
            // is not advanced then, so every value writes into that row.
            if(!replaceExisting && rowIndex >= 0 && rowIndex < rowCount)
                row = getRowArray(rowIndex);
            if(row == null)
            {
                row = new VArray();
                row.setSize(columnCount);
                if(startRow >= 0 && !StringUtil.isEmptyString(val))
                    row.setStringAt(startRow, val);
            }
            for(int j = 0; j < columnNames.getCount(); j++)
            {
                String fieldName = columnNames.getAt(j);
                String fieldValue = srcColumnNames.getAt(j);
                VData fieldValueData = copy.getAt(j);
                // When replacing, a field with neither source text nor a computed value is not
                // written.
                if(replaceExisting && StringUtil.isEmptyString(fieldValue) && fieldValueData.IsNull())
                    continue;
                int index = indexOfColumn(fieldName);
                if(index < 0)
                    continue;
                if(!StringUtil.isEmptyString(fieldValue))
                {
                    // A leading '=' makes the rest an expression for this row; its result replaces
                    // the text, and a leading '>' in it becomes '\177'.
                    if(fieldValue.charAt(0) == '=')
                    {
                        VArray codeList = new VArray();
                        codeList.pushParsed(wnd, StringUtil.substringFrom(fieldValue, 1));
                        fieldValue = evaluateRow(wnd, codeList, recurseDepth).getM_str();
                        if(!StringUtil.isEmptyString(fieldValue) && fieldValue.charAt(0) == '>')
                            fieldValue = StringUtil.setCharAt(fieldValue, 0, '\177');
                    }
                    // replace every {=n} with the evaluated text of field n
                    do
                    {
                        // Each pass takes the first "{=n}" left, so inserted text containing "{="
                        // is expanded too. n must be a plain integer, or Integer.parseInt throws
                        // NumberFormatException. "Total {=3} kg" with field 3 giving "12" becomes
                        // "Total 12 kg".
                        int pos = StringUtil.indexOfNullSafe(fieldValue, "{=");
                        if(pos < 0)
                            break;
                        int endPos = StringUtil.indexOfFrom(fieldValue, "}", pos);
                        // Without a closing brace the loop ends and the rest of the text stays as
                        // it is.
                        if(endPos <= pos)
                            break;
                        String expr = StringUtil.substringRange(fieldValue, pos + 2, endPos - pos - 2);
                        int colnum = Integer.parseInt(expr);
                        String value = evaluateText(wnd, "" + colnum, recurseDepth).getM_str();
                        // For control type 75 the value is stored in the grid cell with id n, and
                        // that cell's display text is used instead.
                        if(wnd != null && control != null && control.getTypeCode() == 75)
                        {
                            GridView grid = (GridView)control;
                            Cell cell = grid.findCellById(colnum, true);
                            if(cell != null)
                            {
                                cell.setValue(value, false);
                                value = cell.getDisplayText();
                            }
                        }
                        fieldValue = StringUtil.removeRange(fieldValue, pos, endPos + 1 - pos);
                        // An empty result just removes the placeholder.
                        if(!StringUtil.isEmptyString(value))
                            fieldValue = StringUtil.insertString(fieldValue, pos, value);
                    } while(true);
                    // a trailing '\b' marks a sum-row title
                    int tail = fieldValue.length() - 1;
                    boolean sumTitle = false;
                    // tail is -1 for empty text, so empty text is never a sum title.
                    if(tail >= 0 && fieldValue.charAt(tail) == '\b')
                    {
                        fieldValue = fieldValue.substring(0, tail);
                        sumTitle = true;
                    }
                    fieldValueData = new VData();
                    if(sumTitle)
                        fieldValueData.SetSumTitle(fieldValue);
                    else
                    if(TextUtils2.isNumericText(fieldValue))
                        fieldValueData = new VData(StringUtil.parseLeadingDouble(fieldValue));
                    else
                        fieldValueData = new VData(fieldValue);
                }
                // With no source text, the value from the operations step is stored unchanged.
                row.setAt(index, fieldValueData);
            }

            if(replaceExisting)
            {
                TextStyle item = new TextStyle();
                item.primaryList = row;
                item.flags = 2;
                item.stepSize = rowStep;
                // The record goes in at rowIndex and rowIndex moves past it, keeping later inserts
                // in order; only these inserts are counted in the result.
                int idx = item.startValue = rowIndex + 1;
                insertRecord(rowIndex, item);
                rowIndex = idx;
                indexCounter++;
            }
        }

        for(int i = 0; i < rowCopies.getCount(); i++)
        {
            VArray copy = (VArray)rowCopies.getAt(i);
        }

        return indexCounter;
    }

    /**
     * For each field j with a non-negative source column numericFlags[j], adds that column of
     * sourceRow into one column of targetRow. That column is the first whose name starts with
     * fields[j], ignoring case, and whose value equals sourceRow[colIndex]; failing that, the last
     * one holding "{{*}}". Columns with empty values never match. Always returns true.
     */
    public boolean accumulateTotals(VArray sourceRow, VArray targetRow, int colIndex, CStringArray fields, CWordArray numericFlags)
    {
        VData val = sourceRow.getAt(colIndex);
        for(int j = 0; j < fields.getCount(); j++)
        {
            if(numericFlags.getIntAt(j) < 0)
                continue;
            String prefix = fields.getAt(j);
            int prefixLen = prefix.length();
            int target = -1;
            int i;
            for(i = 0; i < columnCount; i++)
            {
                ObjectName field = getItem(i);
                if(StringUtil.isEmptyData(field.value))
                    continue;
                if(StringUtil.regionNotEqualsIgnoreCase(field.name, prefix, prefixLen))
                    continue;
                if(StringUtil.compareDataToString(field.value, "{{*}}") == 0)
                {
                    target = i;
                    continue;
                }
                if(val.equals(field.value))
                    break;
            }

            // i below columnCount means the loop broke on an exact match, which beats any "{{*}}"
            // column.
            if(i < columnCount)
                target = i;
            if(target < 0 || target >= columnCount)
                continue;
            // Adding a column of a row into itself would double it, so that case is skipped.
            if(sourceRow.equals(targetRow) && target == numericFlags.getIntAt(j))
                continue;
            targetRow.setDoubleAt(target, sourceRow.getAt(numericFlags.getIntAt(j)).getDouble() + targetRow.getAt(target).getDouble());
            // On the same row the amount moves: source 10 and target 3 give target 13 and source
            // 0.
            if(sourceRow.equals(targetRow))
                sourceRow.setDoubleAt(numericFlags.getIntAt(j), 0.0D);
        }

        return true;
    }

    /**
     * True when the type gives field type 2, or 1 or below with "URL" as first token. defaultType
     * is a local copy, so the caller's value never changes.
     */
    public static boolean isUrlExpression(String sql_str, int defaultType, CEditWnd wnd)
    {
        CStringArray things = new CStringArray();
        // look for a trailing "DBID=<type>" clause
        for(int i = sql_str.length() - 6; i > 0; i--)
        {
            // The scan starts six characters from the end so index i + 5 stays inside the string.
            // A match needs a non-identifier character at i, then "DBID" in any case, then '=' or
            // a space. "URL abc DBID=9" leaves "URL abc" with type 9.
            if(CharClass.isIdentPart(sql_str.charAt(i)) || StringUtil.regionNotEqualsIgnoreCase(sql_str.substring(i + 1), "DBID", 4) || sql_str.charAt(i + 5) != '=' && !StringUtil.isSpaceChar(sql_str.charAt(i + 5)))
                continue;
            TextHelper.split(sql_str.substring(i + 1), things, '=');
            // The clause is cut off the statement, so the "URL" token test below sees only the
            // text before it.
            sql_str = StringUtil.trimTrailingWhitespace(sql_str.substring(0, i + 1));
            if(things.getCount() > 1)
            {
                String url_str = things.getAt(1);
                // A non-numeric value is tried as a type name, then again after evaluating it as
                // data; only a temporal result stops early, otherwise its integer value is used.
                if(!TextUtils2.isDigits(url_str))
                {
                    defaultType = parseDbType(url_str);
                    if(isTemporalType(defaultType))
                        break;
                    url_str = VData.MakeData(wnd, url_str).getM_str();
                    defaultType = parseDbType(url_str);
                    if(isTemporalType(defaultType))
                        break;
                }
                defaultType = StringUtil.parseIntValue(url_str);
            }
            break;
        }

        if(getFieldType(defaultType) == 2)
            return true;
        CStringArray tokens = new CStringArray();
        TextHelper.tokenize(sql_str.toString(), tokens);
        return getFieldType(defaultType) <= 1 && tokens.getCount() > 0 && StringUtil.compareIgnoreCase(tokens.getAt(0), "URL") == 0;
    }

    public static boolean isTemporalType(int t)
    {
        return t == 9 || t == 10 || t == 11;
    }

    public static boolean isBooleanType(int t)
    {
        return t == 9;
    }

    public static boolean isCaseSensitive()
    {
        return false;
    }

    /**
     * Lists are cleared first so repeated calls start over. Each block runs only when hasField
     * accepts its number and maps a function spelling to the one used there; under 2, "len"
     * becomes "length".
     */
    public static void initFunctionMap()
    {
        dataIds.reset();
        pendingNames.reset();
        sharedNames.reset();
        if(hasField(1))
        {
            addParamReplacement(1, "||", "+");
            addParamReplacement(1, "length", "len");
            addParamReplacement(1, "substr", "substring");
            addParamReplacement(1, "mid", "substring");
            addParamReplacement(1, "nvl", "isnull");
        }
        if(hasField(2))
        {
            addParamReplacement(2, "len", "length");
            addParamReplacement(2, "substring", "substr");
            addParamReplacement(2, "mid", "substr");
            addParamReplacement(2, "isnull", "nvl");
        }
        if(hasField(3))
        {
            addParamReplacement(3, "||", "+");
            addParamReplacement(3, "length", "char_length");
            addParamReplacement(3, "len", "char_length");
            addParamReplacement(3, "substr", "substring");
            addParamReplacement(3, "mid", "substring");
            addParamReplacement(3, "nvl", "isnull");
        }
        if(hasField(4))
        {
            addParamReplacement(4, "||", "+");
            addParamReplacement(4, "length", "char_length");
            addParamReplacement(4, "len", "char_length");
            addParamReplacement(4, "substring", "substr");
            addParamReplacement(4, "mid", "substr");
            addParamReplacement(4, "nvl", "isnull");
        }
        if(hasField(5))
        {
            addParamReplacement(5, "len", "length");
            addParamReplacement(5, "substring", "substr");
            addParamReplacement(5, "mid", "substr");
            addParamReplacement(5, "isnull", "value");
            addParamReplacement(5, "nvl", "value");
        }
        if(hasField(8))
        {
            addParamReplacement(8, "||", "+");
            addParamReplacement(8, "length", "len");
            addParamReplacement(8, "substr", "mid");
            addParamReplacement(8, "substring", "mid");
            addParamReplacement(8, "nvl", "isnull");
            addParamReplacement(8, "upper", "ucase");
            addParamReplacement(8, "lower", "lcase");
        }
    }

    public boolean refreshAll()
    {
        // Backups are taken after finishLoad, so they hold the loaded state.
        finishLoad();
        for(int i = 0; i < records.getCount(); i++)
            backupRow(i);

        return true;
    }

    public boolean markSelectColumn()
    {
        int selectCol = indexOfColumn("_SELECT_");
        if(selectCol < 0)
        {
            addColumnWithFlags("_SELECT_", 4);
            selectCol = indexOfColumn("_SELECT_");
            if(selectCol < 0)
                return false;
        }
        for(int i = 0; i < rowCount; i++)
        {
            int canSelect = isEditable(i) ? 1 : 0;
            VArray row = getRowArray(i);
            if(row != null)
                row.setIntAt(selectCol, canSelect);
        }

        return true;
    }

    public boolean markSumRow()
    {
        int sumrowCol = indexOfColumn("_SUMROW_");
        if(sumrowCol < 0)
        {
            addColumnWithFlags("_SUMROW_", 4);
            sumrowCol = indexOfColumn("_SUMROW_");
            if(sumrowCol < 0)
                return false;
        }
        for(int i = 0; i < rowCount; i++)
        {
            TextStyle item = getField(i);
            if(item == null)
                continue;
            // Only items whose isSummaryRow is true get stepSize + 1, so stepSize 0 still gives 1;
            // other rows keep what the column held.
            if(item.isSummaryRow())
            {
                VArray row = getRowArray(i);
                if(row != null)
                    row.setIntAt(sumrowCol, item.stepSize + 1);
            }
        }

        return true;
    }


  public boolean checkAll() {
    return (this.isFrameVisibleIn(-1, -1));
  }

    // Merges runs of neighbouring rows with equal key columns into their first row and
    // writes the requested aggregates there.
    public boolean mergeRows(CEditWnd window, String command)
    {
        // At least two rows are needed for anything to merge.
        if (rowCount < 2)
            return false;

        CStringArray tokens = new CStringArray();
        CStringArray filterTokens = new CStringArray();
        TextHelper.tokenize(command, tokens);
        int filterPos = TextHelper.indexOf(tokens, "which");
        if (filterPos < 0)
            filterPos = TextHelper.indexOf(tokens, "where");
        // The filter keyword must come after the first token. The tokens after it form the filter
        // and the tokens before it form the aggregate specification.
        if (filterPos > 0) {
            filterTokens.assignFrom(tokens);
            tokens.truncate(filterPos);
            filterTokens.deleteRange(0, filterPos + 1);
        }
        VArray filterValues = new VArray();
        filterValues.parseTokens(window, filterTokens, 0);

        CStringArray keyNames = new CStringArray();
        CStringArray aggregateNames = new CStringArray();
        CWordArray aggregateOps = new CWordArray();
        String separator = " ";

        for (int i = 0; i < tokens.getCount(); i++) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0) {
                // This skips the keyword and the token after it. Names up to the next comma are
                // key columns, and the loop's own increment steps over that comma.
                for (i += 2; i < tokens.getCount() && !tokens.getAt(i).equals(","); i++)
                    keyNames.appendElement(tokens.getAt(i));
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "pad") == 0) {
                if (i + 2 < tokens.getCount())
                    separator = VData.MakeData(window, tokens.getAt(i + 2)).getM_str();
                // Together with the loop increment, this skips four tokens: the keyword, the token
                // after it, the separator value and the one that follows.
                i += 3;
            } else {
                // operation code is the aggregate index plus one; 11 joins texts
                int aggOp = SqlFormatter.aggregateIndex(tokens.getAt(i)) + 1;
                // An unknown aggregate name gives index -1 and so an op of 0, which leaves room
                // for the "cat" check.
                if (aggOp == 0 && StringUtil.compareIgnoreCase(tokens.getAt(i), "cat") == 0)
                    aggOp = 11;
                if (aggOp > 0) {
                    for (i += 2; i < tokens.getCount() && !tokens.getAt(i).equals(","); i++) {
                        QualifiedRange qualifiedRange = new QualifiedRange(tokens.getAt(i));
                        if (qualifiedRange.kind == 1) {
                            aggregateNames.appendElement(qualifiedRange.simpleName);
                            aggregateOps.appendLong(aggOp);
                        } else if (qualifiedRange.kind == 2) {
                            // This matches columns named as the prefix followed only by digits.
                            // For example, "amt" selects "amt1" and "amt12".
                            int prefixLen = qualifiedRange.simpleName.length();
                            for (int c = 0; c < columnCount; c++) {
                                ObjectName item = getItem(c);
                                if (!StringUtil.regionNotEqualsIgnoreCase(qualifiedRange.simpleName, item.name, prefixLen) &&
                                    TextUtils2.isDigits(StringUtil.substringFrom(item.name, prefixLen))) {
                                    aggregateNames.appendElement(item.name);
                                    aggregateOps.appendLong(aggOp);
                                }
                            }
                        } else if (qualifiedRange.kind == 3) {
                            // Generates one name per number from digits up to rangeStart
                            // inclusive, each built from format and simpleName.
                            for (int v = qualifiedRange.digits; v <= qualifiedRange.rangeStart; v++) {
                                aggregateNames.appendElement(String.format(qualifiedRange.format, qualifiedRange.simpleName, v));
                                aggregateOps.appendLong(aggOp);
                            }
                        }
                    }
                }
            }
        }

        CWordArray keyIndexes = new CWordArray();
        CWordArray aggregateIndexes = new CWordArray();
        for (int i = 0; i < keyNames.getCount(); i++)
            keyIndexes.appendLong(indexOfColumn(keyNames.getAt(i)));
        for (int i = 0; i < aggregateNames.getCount(); i++) {
            int columnIndex = indexOfColumn(aggregateNames.getAt(i));
            // Only the count operations (2 and 7) create a missing column. The new column's index
            // is columnCount before the add. Other operations on unknown columns keep -1 and are
            // skipped below.
            if (columnIndex < 0 && (aggregateOps.getIntAt(i) == 2 || aggregateOps.getIntAt(i) == 7)) {
                columnIndex = columnCount;
                addColumnWithFlags(aggregateNames.getAt(i), 4);
            }
            aggregateIndexes.appendLong(columnIndex);
        }

        currentRow = 0;
        // A group is a run of neighbouring rows that all pass the filter and equal the first row
        // on the key columns. With no key names, every consecutive passing row joins the group. A
        // failing row ends it.
        while (currentRow < rowCount) {
            VArray groupRow = getRowArray(currentRow);
            if (filterValues.getCount() <= 0 || evaluateRow(window, filterValues, currentRow).IsTrue()) {
                int endRow = currentRow + 1;
                while (endRow < rowCount && (filterValues.getCount() <= 0 || evaluateRow(window, filterValues, endRow).IsTrue())) {
                    VArray row = getRowArray(endRow);
                    if (row == null || (keyNames.getCount() > 0 && compareRows(groupRow, row, keyIndexes, keyIndexes) != 0))
                        break;
                    endRow++;
                }

                for (int i = 0; i < aggregateIndexes.getCount(); i++) {
                    int columnIndex = aggregateIndexes.getIntAt(i);
                    if (columnIndex < 0)
                        continue;
                    int op = aggregateOps.getIntAt(i);
                    if (op == 1 || op == 3) {
                        double sum = 0.0;
                        for (int r = currentRow; r < endRow; r++)
                            sum += getValue(r, columnIndex).getDouble();
                        // The group holds at least one row, so the division never divides by zero.
                        if (op == 3)
                            sum /= endRow - currentRow;
                        groupRow.setAt(columnIndex, sum);
                    } else if (op == 2) {
                        groupRow.setIntAt(columnIndex, endRow - currentRow);
                    } else if (op == 7) {
                        int count = 0;
                        for (int r = currentRow; r < endRow; r++)
                            if (!StringUtil.isEmptyData(getValue(r, columnIndex)))
                                count++;
                        groupRow.setIntAt(columnIndex, count);
                    } else if (op == 4) {
                        VData min = getValue(currentRow, columnIndex);
                        for (int r = currentRow + 1; r < endRow; r++) {
                            VData value = getValue(r, columnIndex);
                            if (value.operatorSmaller(min))
                                min = value;
                        }
                        groupRow.setAt(columnIndex, min);
                    } else if (op == 5) {
                        VData max = getValue(currentRow, columnIndex);
                        for (int r = currentRow + 1; r < endRow; r++) {
                            VData value = getValue(r, columnIndex);
                            if (value.operatorBigger(max))
                                max = value;
                        }
                        groupRow.setAt(columnIndex, max);
                    } else if (op == 6) {
                        VData earliest = getValue(currentRow, columnIndex);
                        for (int r = currentRow + 1; r < endRow; r++) {
                            VData value = getValue(r, columnIndex);
                            // Empty dates are skipped. An empty starting value is replaced by the
                            // first non-empty one.
                            if (!TextUtils2.isEmptyDate(value.getM_str()) && (StringUtil.isEmptyData(earliest) || value.operatorSmaller(earliest)))
                                earliest = value;
                        }
                        groupRow.setAt(columnIndex, earliest);
                    } else if (op == 8) {
                        // average of the non-empty values
                        double sum = 0.0;
                        int count = 0;
                        for (int r = currentRow; r < endRow; r++) {
                            VData value = getValue(r, columnIndex);
                            if (!StringUtil.isEmptyData(value)) {
                                sum += value.getDouble();
                                count++;
                            }
                        }
                        groupRow.setAt(columnIndex, count > 0 ? sum / count : 0.0);
                    } else if (op == 9 || op == 10) {
                        // standard deviation; 10 leaves out zero values
                        double sum = 0.0;
                        double sumSquares = 0.0;
                        int count = 0;
                        for (int r = currentRow; r < endRow; r++) {
                            double value = getValue(r, columnIndex).getDouble();
                            if (op == 9 || value != 0.0) {
                                sumSquares += value * value;
                                sum += value;
                                count++;
                            }
                        }
                        // This is the population standard deviation, sqrt(sumSquares / count -
                        // mean²). For the values 2 and 4: sum 6, squares 20, count 2, mean 3, 20 /
                        // 2 - 9 = 1, so the result is 1. With fewer than two counted values the
                        // result is 0.
                        double average = count > 1 ? sum / count : 0.0;
                        if (count > 1)
                            average = Math.sqrt(sumSquares / count - average * average);
                        groupRow.setAt(columnIndex, average);
                    } else if (op == 11) {
                        String result = "";
                        for (int r = currentRow; r < endRow; r++) {
                            String value = getValue(r, columnIndex).getM_str();
                            if (!StringUtil.isEmptyString(value)) {
                                if (!StringUtil.isEmptyString(result))
                                    result += separator;
                                result += value;
                            }
                        }
                        // Only non-empty texts are joined, with separator between them. For
                        // example, "a", "" and "b" with the default separator give "a b".
                        groupRow.setAt(columnIndex, result);
                    }
                }
                // Rows are removed from the end of the group back towards its first row, so the
                // indexes still to be removed stay valid. The whole group collapses into
                // currentRow, so the increment at the bottom moves on to the next group.
                for (int r = endRow - 1; r > currentRow; r--)
                    removeRow(r);
            } else {
                // A row failing the filter stays as it is. Its count columns still get a value: 1
                // for op 2, and 1 or 0 for op 7 depending on whether the cell is empty.
                for (int i = 0; i < aggregateIndexes.getCount(); i++) {
                    int columnIndex = aggregateIndexes.getIntAt(i);
                    if (columnIndex < 0)
                        continue;
                    if (aggregateOps.getIntAt(i) == 2) {
                        groupRow.setIntAt(columnIndex, 1);
                    } else if (aggregateOps.getIntAt(i) == 7) {
                        groupRow.setIntAt(columnIndex, !StringUtil.isEmptyData(groupRow.getAt(columnIndex)) ? 1 : 0);
                    }
                }
            }
            currentRow++;
        }
        currentRow = 0;
        return true;
    }

    /**
     * These sort arrays are static, so every instance shares them and each sortRuns call
     * overwrites them.
     */
    static CWordArray runSortColumns = new CWordArray();
    static CWordArray runRecodeIds = new CWordArray();
    static CWordArray runSortFlags = new CWordArray();
    static int runSortMode = 0;
    
    public boolean applyQuerySpec(CEditWnd request, ControlBase ctrl, String sortstr, boolean extend_flag, boolean decend_flag, boolean sub_flag) {

        QualifiedRange range;

        if (sortstr == null || StringUtil.isEmptyString(sortstr)) {
            return false;
        }

        CStringArray clauseTokens = new CStringArray();
        CStringArray whereTokens = new CStringArray();
        TextHelper.tokenize(sortstr, clauseTokens);

        // The filter clause starts at the first "which", or at "where" if there is no "which". The
        // split only happens when the keyword is not the first token. For example, tokens "key = a
        // which x > 1" give clauseTokens [key, =, a] and whereTokens [x, >, 1].
        int p2 = TextHelper.indexOf(clauseTokens, "which");
        if (p2 < 0) {
            p2 = TextHelper.indexOf(clauseTokens, "where");
        }

        if (p2 > 0) {
            whereTokens.assignFrom(clauseTokens);
            clauseTokens.truncate(p2);
            whereTokens.deleteRange(0, p2 + 1);
        }

        VArray where = new VArray();
        where.parseTokens(request, whereTokens, 0);

        CStringArray keyNames = new CStringArray();
        CStringArray keyValues = new CStringArray();
        CStringArray rowKeyValues = new CStringArray();

        CStringArray groupNames = new CStringArray();
        CStringArray groupValues = new CStringArray();
        CStringArray rowGroupValues = new CStringArray();

        CStringArray colNames = new CStringArray();
        CStringArray colValues = new CStringArray();
        CWordArray colTypes = new CWordArray();
        CStringArray subkeyTypes = new CStringArray();

        int pos;

        boolean bAll = false;

        int nfields = 0;
        int mode = 0;
        boolean bTop = false;
        boolean bCountOne = false;
        boolean bIncludeSums = false;
        boolean bRemoveDetails = false;
        boolean bIgnoreBlank = false;
        boolean bSort = true;

        int subkeyidx = -1;

        String str;
        boolean gotvalue;

        CWordArray rowList;
        String colValue;
        CWordArray keyIndexes = new CWordArray();
        CWordArray groupIndexes = new CWordArray();
        CWordArray orderIndexes = new CWordArray();
        int totalType;
        int prevIndex;
        boolean ordering = false;

        int aggregatedRows;
        int subAggregated;
        int matchedRows;
        VArray aggregateValues;
        VArray aggregateCounts;
        int aggPos;
        VData total;
        VData value;
        TextStyle rec;
        VArray rowVal;
        int n;
        boolean keyTest;
        boolean groupTest;

        GridView lvout;

        for (pos = 0; pos < clauseTokens.getCount(); pos++) {

            str = clauseTokens.getAt(pos);

            // A "name = ..." clause needs at least one token after "=". Any other token, including
            // a trailing "name =", is treated as a column pattern and resolved through findRows.
            if (pos < (clauseTokens.getCount() - 2) && clauseTokens.getAt(pos + 1).equals("=")) {

                gotvalue = false;

                if (StringUtil.compareIgnoreCase(str, "key") == 0) {

                    for (pos += 2; pos < clauseTokens.getCount() && !clauseTokens.getAt(pos).equals(","); pos++) {
                        keyNames.appendElement(clauseTokens.getAt(pos));
                    }

                    keyValues.truncate(keyNames.getCount());
                    rowKeyValues.truncate(keyNames.getCount());

                    // Key columns are inserted at the front, so positions 0 to
                    // keyNames.getCount()-1 of colNames, colValues and colTypes are always keys.
                    // The later loops that start at keyNames.getCount(), and the copy of new key
                    // values into colValues, depend on this.
                    colNames.insertAll(0, keyNames.toArray());
                    colValues.insertAll(0, keyValues.toArray());
                    colTypes.insertRepeatedInt(0, 0, keyNames.getCount());

                    // Only for a type-75 grid: mode becomes the highest 1-based grid column index
                    // among the key names. An unknown name gives 0 and leaves mode unchanged.
                    if (ctrl != null && ctrl.getTypeCode() == 75) {
                        lvout = (GridView) ctrl;
                        for (int i = 0; i < keyNames.getCount(); i++) {
                            nfields = lvout.getColumnIndex(keyNames.getAt(i)) + 1;
                            if (nfields > mode) {
                                mode = nfields;
                            }
                        }
                    }

                } else if (StringUtil.compareIgnoreCase(str, "group") == 0) {

                    for (pos += 2; pos < clauseTokens.getCount() && !clauseTokens.getAt(pos).equals(","); pos++) {
                        groupNames.appendElement(clauseTokens.getAt(pos));
                    }

                    // Only group names that are already key names are kept, so a group clause must
                    // follow the key clause. The loop runs backwards so that removeAt does not
                    // skip entries.
                    for (int i = groupNames.getLastIndex(); i >= 0; i--) {
                        if (TextHelper.indexOf(keyNames, groupNames.getAt(i)) < 0) {
                            groupNames.removeAt(i);
                        }
                    }

                    groupValues.truncate(groupNames.getCount());
                    rowGroupValues.truncate(groupNames.getCount());

                } else if (StringUtil.compareIgnoreCase(str, "subkey") == 0) {

                    subkeyidx = indexOfColumn(clauseTokens.getAt(pos + 2));

                    if (subkeyidx < 0) {
                        return false;
                    }

                    // Tokens after the subkey column, up to the next comma, are options. "all"
                    // collects every distinct subkey value, "NoSort" turns off bSort, and anything
                    // else is evaluated and kept as a preset slot value if it is non-empty.
                    for (pos += 3; pos < clauseTokens.getCount() && !clauseTokens.getAt(pos).equals(","); pos++) {

                        if (StringUtil.compareIgnoreCase(clauseTokens.getAt(pos), "all") == 0) {

                            bAll = true;

                        } else if (StringUtil.compareIgnoreCase(clauseTokens.getAt(pos), "NoSort") == 0) {

                            bSort = false;

                        } else {

                            str = VData.MakeData(request, clauseTokens.getAt(pos)).getM_str();
                            if (!StringUtil.isEmptyString(str)) {
                                subkeyTypes.appendElement(str);
                            }
                        }
                    }

                } else if (StringUtil.compareIgnoreCase(str, "mode") == 0) {

                    for (pos += 2; pos < clauseTokens.getCount() && !clauseTokens.getAt(pos).equals(","); pos++) {

                        if (StringUtil.compareIgnoreCase(clauseTokens.getAt(pos), "moreThanOne") == 0) {

                            bCountOne = true;

                        } else if (StringUtil.compareIgnoreCase(clauseTokens.getAt(pos), "top") == 0) {

                            bTop = true;

                        } else if (StringUtil.compareIgnoreCase(clauseTokens.getAt(pos), "includeSum") == 0) {

                            bIncludeSums = true;

                        } else if (!decend_flag) {

                            if (StringUtil.compareIgnoreCase(clauseTokens.getAt(pos), "removedetail") == 0) {

                                bRemoveDetails = true;

                            }else  if (StringUtil.compareIgnoreCase(clauseTokens.getAt(pos), "ignoreblank") == 0) {

                                bIgnoreBlank = true;

                            }
                        }
                    }

                    if (decend_flag && bTop) {
                        bCountOne = false;
                    }

                } else {

                    nfields = SqlFormatter.aggregateIndex(str) + 1;

                    if (nfields == 0 && StringUtil.compareIgnoreCase(str, "tot") == 0) {
                        nfields = 20;
                    }

                    if (nfields > 0) {

                        for (pos += 2; pos < clauseTokens.getCount() && !clauseTokens.getAt(pos).equals(","); pos++) {

                            // Type 1 adds the name as given. Type 2 adds every column whose name
                            // starts with the prefix (ignoring case) followed only by digits, so
                            // "q" matches "q1" and "q12". Type 3 adds the formatted names for
                            // from..to inclusive.
                            range = new QualifiedRange(clauseTokens.getAt(pos));

                            if (range.kind == 1) {

                                colNames.appendElement(range.simpleName);
                                colValues.appendElement("");
                                colTypes.appendLong(nfields);

                            } else if (range.kind == 2) {

                                p2 = range.simpleName.length();
                                for (int i = 0; i < columnCount; i++) {
                                    ObjectName itm = getItem(i);
                                    if (!StringUtil.regionNotEqualsIgnoreCase(range.simpleName, itm.name, p2) && TextUtils2.isDigits(StringUtil.substringFrom(itm.name, p2))) {
                                        colNames.appendElement(itm.name);
                                        colValues.appendElement("");
                                        colTypes.appendLong(nfields);
                                    }
                                }

                            } else if (range.kind == 3) {

                                for (int i = range.digits; i <= range.rangeStart; i++) {
                                    colNames.appendElement(String.format(range.format, range.simpleName, i));
                                    colValues.appendElement("");
                                    colTypes.appendLong(nfields);
                                }
                            }
                        }

                        gotvalue = true;
                    }

                    if (!gotvalue) {

                        int level = 0;
                        colValue = "";

                        // Tokens are collected up to the first comma outside parentheses, so "x =
                        // f ( a , b ) , y" gives "=f ( a , b )". The leading '=' marks the value
                        // as an expression.
                        for (pos += 2; pos < clauseTokens.getCount(); pos++) {

                            if (clauseTokens.getAt(pos).equals("(")) {
                                level++;
                            }

                            if (clauseTokens.getAt(pos).equals(")")) {
                                level--;
                            }

                            if (level < 1 && clauseTokens.getAt(pos).equals(",")) {
                                break;
                            }

                            if (!StringUtil.isEmptyString(colValue)) {
                                colValue += " ";
                            }

                            colValue += clauseTokens.getAt(pos);
                        }

                        if (!StringUtil.isEmptyString(colValue)) {
                            colValue = StringUtil.insertChar(colValue, 0, '=');
                        }

                        colNames.appendElement(str);
                        colValues.appendElement(colValue);
                        colTypes.appendLong(0);
                    }
                }

            } else {

                rowList = new CWordArray();
                findRows(request, str, rowList);

                for (int i = 0; i < rowList.getCount(); i++) {

                    int row = rowList.getIntAt(i);

                    if (row >= 0) {

                        ObjectName itm = getItem(row);

                        if (itm != null) {
                            colNames.appendElement(itm.name);
                            colValues.appendElement("");
                            colTypes.appendLong(1);
                        }
                    }
                }
            }
        }

        // Key and group names that do not resolve to a column are dropped here, so the index
        // arrays can be shorter than the name lists.
        for (int i = 0; i < keyNames.getCount(); i++) {

            pos = indexOfColumn(keyNames.getAt(i));
            if (pos >= 0) {
                keyIndexes.appendLong(pos);
            }
        }

        for (int i = 0; i < groupNames.getCount(); i++) {

            pos = indexOfColumn(groupNames.getAt(i));
            if (pos >= 0) {
                groupIndexes.appendLong(pos);
            }
        }

        orderIndexes.resize(colNames.getCount());

        pos = keyNames.getCount();

        for (; pos < colNames.getCount(); pos++) {

            nfields = indexOfColumn(colNames.getAt(pos));

            if (StringUtil.isEmptyString(colValues.getAt(pos))) {

                if (nfields >= 0) {
                    orderIndexes.setInt(pos, nfields + 1);
                    if (sub_flag == false && (colTypes.getIntAt(pos) == 9 || colTypes.getIntAt(pos) == 10)) {
                        ordering = true;
                    }
                }

            } else if (nfields < 0) {

                // Expression columns that do not exist yet are added before the row-count check,
                // so they are created even when there are no rows.
                addColumn(colNames.getAt(pos));
            }
        }

        if (rowCount < 1) {
            return false;
        }

        CStringArray valueGroups = new CStringArray();
        CObArray record2Arr = new CObArray();
        CObArray group2Arr = new CObArray();
        CWordArray rowCounts = new CWordArray();

        if (subkeyidx < 0) {

            valueGroups.appendElement("");
            rowCounts.appendLong(0);

            rowVal = new VArray();
            rowVal.setLength(colNames.getCount());
            rowVal.clearEmpties(colTypes, sub_flag);
            record2Arr.appendElement(rowVal);

            rowVal = new VArray();
            rowVal.setLength(colNames.getCount());
            group2Arr.appendElement(rowVal);

        } else if (bAll) {

            // With "all", every distinct subkey value is appended after any explicitly listed
            // values, in record order.
            for (int i = 0; i < rowCount; i++) {

                rec = (TextStyle) records.getAt(i);
                str = rec.primaryList.getData(subkeyidx).getM_str();

                if (TextHelper.indexOf(subkeyTypes, str) < 0) {
                    subkeyTypes.appendElement(str);
                }
            }
        }

        aggregatedRows = 0;
        subAggregated = 0;
        prevIndex = 0;
        matchedRows = 0;
        // Records are scanned in their stored order, and a new key group starts whenever any key
        // value differs (ignoring case) from the previous row. Rows with equal keys must therefore
        // be adjacent, or they are aggregated as separate groups.
        for (n = 0; n < rowCount; n++) {

            rec = (TextStyle) records.getAt(n);
            // Summary rows are skipped unless includeSum was given.
            if (rec == null || (!bIncludeSums && rec.isSummaryRow())) {
                continue;
            }
            if (decend_flag && bTop && keyNames.getCount() > 0 && rec.maxValue < keyNames.getCount() - 1) {
                continue;
            }

            rowVal = rec.primaryList;
            if (rowVal == null) {
                continue;
            }

            if (keyNames.getCount() > 0) {

                keyTest = false;
                groupTest = false;

                for (int i = 0; i < keyIndexes.getCount(); i++) {
                    str = rowVal.getData(keyIndexes.getIntOrZero(i)).getM_str();
                    rowKeyValues.setAt(i, str);
                    if (StringUtil.compareIgnoreCase(str, keyValues.getAt(i)) != 0) {
                        keyTest = true;
                    }
                }

                if (extend_flag) {
                    for (int i = 0; i < groupIndexes.getCount(); i++) {
                        str = rowVal.getData(groupIndexes.getIntAt(i)).getM_str();
                        rowGroupValues.setAt(i, str);
                        if (StringUtil.compareIgnoreCase(str, groupValues.getAt(i)) != 0) {
                            groupTest = true;
                        }
                    }
                }

                if (keyTest) {

                    // && binds tighter than ||, so the previous group is flushed when it matched
                    // rows and one of three things holds: moreThanOne is off, more than one row
                    // was aggregated with no subkey, or more than one subkey slot exists.
                    if (matchedRows > 0 && (!bCountOne || (aggregatedRows > 1 || subAggregated > 1) && subkeyidx < 0 || valueGroups.getCount() > 1)) {

                        if (!bTop) {
                            prevIndex = n;
                        }

                        // In top mode prevIndex still points at the first row of the finished
                        // group. Otherwise it is the row that starts the new group. The returned
                        // count is added to n.
                        n += populateRows(request, ctrl, prevIndex, colNames, colValues, colTypes, mode, subkeyidx, valueGroups, record2Arr, group2Arr, rowCounts, extend_flag ? subAggregated : aggregatedRows, bIgnoreBlank, bTop ? prevIndex : n - 1, !decend_flag || !bTop, bSort);
                    }

                    for (int i = 0; i < rowKeyValues.getCount(); i++) {
                        keyValues.setAt(i, rowKeyValues.getAt(i));
                        colValues.setAt(i, rowKeyValues.getAt(i));
                    }

                    // groupTest can only be set when extend_flag is on. A group change clears
                    // every slot's totals and counts, plus the extend-mode row counter.
                    if (groupTest) {

                        groupValues.assignFrom(rowGroupValues);

                        for (int i = 0; i < record2Arr.getCount(); i++) {

                            aggregateValues = (VArray) record2Arr.getAt(i);
                            aggregateCounts = (VArray) group2Arr.getAt(i);

                            for (int j = 0; j < colNames.getCount(); j++) {
                                aggregateValues.setEmpty(j, 1);
                                aggregateCounts.setEmpty(j, 1);
                            }

                            rowCounts.setInt(i, 0);
                        }

                        subAggregated = 0;
                    }

                    if (!extend_flag) {

                        if (subkeyidx < 0) {

                            aggregateValues = (VArray) record2Arr.getAt(0);
                            aggregateCounts = (VArray) group2Arr.getAt(0);

                            for (int j = 0; j < colNames.getCount(); j++) {
                                // With no subkey, "tot" columns (type 20) are not cleared on a key
                                // change, so they keep accumulating across all keys.
                                if (colTypes.getIntAt(j) != 20) {
                                    aggregateValues.setEmpty(j, 1);
                                    aggregateCounts.setEmpty(j, 1);
                                }
                            }

                        } else {

                            // With a subkey, every slot is dropped on a key change. Slots are
                            // recreated when the next aggregated row arrives, including the preset
                            // subkeyTypes slots.
                            valueGroups.reset();
                            record2Arr.reset();
                            group2Arr.reset();
                            rowCounts.reset();
                        }
                    }

                    prevIndex = n;
                    aggregatedRows = 0;

                }
            }

            // Only rows at or above this threshold are filtered and aggregated. Other rows still
            // take part in the key-change test above.
            if (rec.maxValue >= 32767) {

                if (where.getCount() > 0 && !evaluateRow(request, where, n).IsTrue()) {
                    continue;
                }

                // find or insert key item...
                if (subkeyidx < 0) {

                    aggregateValues = (VArray) record2Arr.getAt(0);
                    aggregateCounts = (VArray) group2Arr.getAt(0);

                } else {

                    aggregateValues = null;
                    aggregateCounts = null;

                    // Preset subkey slots are created together on the first aggregated row after a
                    // reset, so they appear in the listed order even if some never match a row.
                    if (subkeyTypes.getCount() > 0 && valueGroups.getCount() < 1) {

                        for (int i = 0; i < subkeyTypes.getCount(); i++) {
                            valueGroups.appendElement(subkeyTypes.getAt(i));
                            rowCounts.appendLong(0);

                            aggregateValues = new VArray();
                            aggregateValues.setLength(colNames.getCount());
                            aggregateValues.clearEmpties(colTypes, sub_flag);
                            record2Arr.appendElement(aggregateValues);

                            aggregateCounts = new VArray();
                            aggregateCounts.setLength(colNames.getCount());
                            group2Arr.appendElement(aggregateCounts);
                        }
                    }

                    str = rowVal.getData(subkeyidx).getM_str();

                    // With ignoreblank, a row whose subkey value counts as empty gets no slot.
                    // aggregateValues stays null, so nothing is accumulated, but the row counters
                    // below still increase.
                    if (!bIgnoreBlank || !TextUtils2.isEmptyDate(str)) {

                        nfields = TextHelper.indexOf(valueGroups, str);

                        if (nfields >= 0) {

                            aggregateValues = (VArray) record2Arr.getAt(nfields);
                            aggregateCounts = (VArray) group2Arr.getAt(nfields);
                            rowCounts.setInt(nfields, rowCounts.getIntAt(nfields) + 1);

                        } else {

                            valueGroups.appendElement(str);
                            rowCounts.appendLong(1);

                            aggregateValues = new VArray();
                            aggregateValues.setLength(colNames.getCount());
                            aggregateValues.clearEmpties(colTypes, sub_flag);
                            record2Arr.appendElement(aggregateValues);

                            aggregateCounts = new VArray();
                            aggregateCounts.setLength(colNames.getCount());
                            group2Arr.appendElement(aggregateCounts);
                        }
                    }
                }

                // update item fields...
                if (aggregateValues != null) {

                    for (int i = keyNames.getCount(); i < orderIndexes.getCount(); i++) {

                        // orderIndexes holds 1-based source columns, and 0 means the column has
                        // nothing to aggregate. For example, a source column at index 4 is stored
                        // as 5.
                        aggPos = orderIndexes.getIntOrZero(i) - 1;
                        if (aggPos < 0) {
                            continue;
                        }

                        value = rowVal.getData(aggPos);
                        // With sub_flag on, null values leave the total untouched.
                        if (sub_flag && value.IsNull()) {
                            continue;
                        }

                        total = aggregateValues.getData(i);
                        totalType = colTypes.getIntAt(i);

                        // Column types come from the aggregate index plus one, with 20 for "tot"
                        // and 1 for bare column names. Types 1, 3, 9, 10 and 20 add the value, and
                        // 4 keeps the smallest value (an empty total takes the first one). Type 5
                        // keeps the larger value, and 6 keeps the smallest non-empty value. Type 7
                        // counts non-empty values in aggregateCounts, and type 8 both adds and
                        // counts.
                        switch (totalType) {
                            case 1:
                            case 3:
                            case 9:
                            case 10:
                            case 20:
                                total.operatorInc(value);
                                break;
                            case 4:
                                if (total.IsNull() || value.operatorSmaller(total)) {
                                    aggregateValues.setAt(i, value);
                                }
                                break;
                            case 5:
                                if (value.operatorBigger(total)) {
                                    aggregateValues.setAt(i, value);
                                }
                                break;
                            case 6:
                                if (!StringUtil.isEmptyData(value) && (StringUtil.isEmptyData(total) || value.operatorSmaller(total))) {
                                    aggregateValues.setAt(i, value);
                                }
                                break;
                            case 8:
                                total.operatorInc(value);
                                // also counted as in case 7
                            case 7:
                                if (!StringUtil.isEmptyData(value)) {
                                    aggregateCounts.setIntAt(i, aggregateCounts.getData(i).getM_int() + 1);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                aggregatedRows++;

                if (extend_flag) {
                    subAggregated++;
                }

                matchedRows++;
            }
        }

        // This is the final flush for the last group, using the same condition as inside the loop.
        // Here n equals rowCount, so n - 1 is the last row.
        if (matchedRows > 0 && (!bCountOne || (aggregatedRows > 1 || subAggregated > 1) && subkeyidx < 0 || valueGroups.getCount() > 1)) {

            if (!bTop) {
                prevIndex = n;
            }

            populateRows(request, ctrl, prevIndex, colNames, colValues, colTypes, mode, subkeyidx, valueGroups, record2Arr, group2Arr, rowCounts, extend_flag ? subAggregated : aggregatedRows, bIgnoreBlank, bTop ? prevIndex : n - 1, !decend_flag || !bTop, bSort);
        }

        valueGroups.reset();
        record2Arr.reset();
        group2Arr.reset();
        rowCounts.reset();

        if (bRemoveDetails) {

            // Only summary rows are kept, and their flags are cleared. i-- compensates for
            // removeRow shifting the later rows down.
            for (int i = 0; i < rowCount; i++) {
                rec = getField(i);
                if (rec != null && rec.isSummaryRow()) {
                    rec.flags = 0;
                } else {
                    removeRow(i);
                    i--;
                }
            }
        }

        // Set when a type 9 or 10 column was aggregated without sub_flag.
        if (ordering) {
            for (int i = 0; i < rowCount; i++) {
                rec = (TextStyle) records.getAt(i);
                if (rec != null) {
                    rec.primaryList.resetTokens();
                }
            }
        }

        if (decend_flag && bTop) {
            if (ctrl != null && ctrl.getTypeCode() == 75) {
                ((GridView) ctrl).addPendingNames(colNames);
            }
        }

        return true;
    }

    public boolean sortBy(ControlBase list, String sortstr) {
        return sortRuns(list, sortstr, false, false);
    }

    /**
     * Returns false when the data is not filtered, has no rows, or yields no sort key. Otherwise
     * it returns true, even when fewer than two rows leave nothing to sort.
     */
    public boolean sortRuns(ControlBase list, String sortstr, boolean removeEmptyGroups, boolean resort) {

        TextStyle rec;
        ObjectName itm;
        Cell cell;
        String str;
        boolean decend_flag;
        int nfields;
        int keyDepth;
        int pos;

        if (!filtered) {
            return false;
        }

        // In re-sort mode, records are rebuilt from groups, skipping entries with flag 0x400, and
        // rowCount is updated to match. groups is cleared afterwards when filterHolders is empty.
        if (resort && groups.getCount() > 0) { // re-sort

            records.reset();

            for (int i = 0; i < groups.getCount(); i++) {
                rec = (TextStyle) groups.getAt(i);
                if ((rec.flags & 0x400) != 0) {
                    continue;
                }
                records.appendElement(rec);
            }

            rowCount = records.getCount();

            if (filterHolders.getCount() < 1) {
                groups.reset();
            }
        }

        if (!sorted) {
            finishLoad();
        }

        if (rowCount < 1) {
            return false;
        }

        // The existing sort columns come first, and their count is passed to sortWithKeys. Keys
        // taken from sortstr are appended after them.
        runSortMode = columnIndexes.getCount();

        runSortColumns.assignFrom(columnIndexes);
        runRecodeIds.resize(runSortMode);
        runSortFlags.assignFrom(sortIndexes);

        for (int i = 0; i < runSortMode; i++)
        {

            itm = getItem(runSortColumns.getIntAt(i));

            //depth by position...
            runRecodeIds.setInt(i, (TextHelper.indexOf(addedNames, itm.name) >= 0) ? 2 : itm.getArrayDepth());
        }

        CStringArray items = new CStringArray();
        TextHelper.split(sortstr, items, ',');

        for (int i = 0; i < items.getCount(); i++) {

            str = items.getAt(i);

            StringBuffer sb = new StringBuffer(str);
            decend_flag = TextUtils2.extractDescending(sb);
            str = sb.toString();

            // A leading digit means a 1-based column number, so "3" selects column index 2.
            // Out-of-range or unknown items are skipped.
            if (str.length() > 0 && StringUtil.isDigitChar(str.charAt(0))) {
                nfields = StringUtil.parseIntValue(str);
                nfields--;
            } else {
                nfields = indexOfColumn(str);
            }

            if (nfields < 0 || nfields >= this.columnCount) {
                continue;
            }

            itm = getItem(nfields);

            if (itm != null) {

                keyDepth = TextHelper.indexOf(addedNames, itm.name);

                keyDepth = (keyDepth >= 0 ? 2 : itm.getArrayDepth());

                // Depth 0 becomes 1 for a grid cell marked as a sort cell, but only when the
                // profile enables sorting by cell type.
                if (keyDepth == 0 && list != null && list.getTypeCode() == 75 && CProfile.IsSortByCellType()) {
                    cell = ((GridView) list).getCellByName(itm.name);

                    if (cell != null && cell.isSortCell()) {
                        keyDepth = 1;
                    }
                }

                for (pos = 0; pos < runSortColumns.getCount(); pos++) {
                    if (runSortColumns.getIntAt(pos) == nfields) {
                        break;
                    }
                }

                // An existing sort column is updated in place, and its direction is also written
                // back to sortIndexes so later calls start from it. A new column is only appended
                // to the static arrays.
                if (pos < runSortColumns.getCount()) {

                    runRecodeIds.setInt(pos, keyDepth);
                    runSortFlags.setInt(pos, decend_flag ? 1 : 0);

                    for (int j = 0; j < columnIndexes.getCount(); j++) {
                        if (columnIndexes.getIntAt(j) != nfields) {
                            continue;
                        }

                        sortIndexes.setInt(j, decend_flag ? 1 : 0);
                        break;
                    }

                } else {

                    runSortColumns.appendLong(nfields);
                    runRecodeIds.appendLong(keyDepth);
                    runSortFlags.appendLong(decend_flag ? 1 : 0);
                }
            }
        }

        // _CATSORT_ is always added as the last key, ascending, at depth 1.
        if ((nfields = indexOfColumn("_CATSORT_")) >= 0) {
            runSortColumns.appendLong(nfields);
            runRecodeIds.appendLong(1);
            runSortFlags.appendLong(0);
        }

        if (runSortColumns.getCount() < 1) {
            return false;
        }

        pos = rowCount;

        if (removeEmptyGroups) {

            for (int i = pos - 1; i >= 0; i--) {

                rec = getField(i);

                // Summary rows with a positive stepSize are removed. The loop runs backwards so
                // that removal does not shift rows not yet visited.
                if (rec == null || !rec.isSummaryRow() || rec.stepSize <= 0) {
                    continue;
                }

                removeRow(i);
            }

            pos = rowCount;
            if (pos < 2) {
                return true;
            }

            // A trailing row with flag 2 is not counted toward the two-row minimum.
            if ((getFlags(pos - 1) & 2) != 0) {
                pos--;
            }
        }

        if (pos < 2) {
            return true;
        }

        StringUtil.sortGroupedRows(records, runSortColumns, runRecodeIds, runSortFlags, runSortMode);

        if (groups.getCount() < 2) {
            return true;
        }

        // Groups are re-sorted when empty groups were removed, when there is one group per row, or
        // when any group has index > 0. Otherwise they keep their order.
        if (!removeEmptyGroups && groups.getCount() == pos) {
            removeEmptyGroups = true;
        }

        for (pos = 0; !removeEmptyGroups && pos < groups.getCount(); pos++) {

            rec = (TextStyle) groups.getAt(pos);

            if (rec != null && rec.index > 0) {
                break;
            }

        }

        if (!removeEmptyGroups && pos < groups.getCount()) {
            StringUtil.sortGroupedRows(groups, runSortColumns, runRecodeIds, runSortFlags, runSortMode);
            return true;
        }

        if (!removeEmptyGroups) {
            return true;
        }

        StringUtil.sortGroupedRows(groups, runSortColumns, runRecodeIds, runSortFlags, runSortMode);   //re-sort...
        return true;
    }

  /** Keeps the rows that meet clause (a where condition without the keyword), as applyWhere. */
  public boolean addCondition(CEditWnd wnd, String clause) {
    return applyWhere(wnd, "where " + clause);
  }

  /** Gives query a copy of this table's columns and rows (the run set a pivot view reads from its grid). */
  public void setRunSql(SelectQuery query) {
    query.copyFrom(this);
  }

  /** Makes the first row whose first column holds name the current row; false when no row does. */
  public boolean open(CEditWnd wnd, String name) {
    for (int i = 0; i < this.rowCount; i++) {
      VArray row = this.getRowArray(i);
      if (row != null && row.getCount() > 0 && StringUtil.compareIgnoreCase(row.getAt(0).getM_str(), name) == 0) {
        this.currentRow = i;
        return true;
      }
    }
    return false;
  }
}
