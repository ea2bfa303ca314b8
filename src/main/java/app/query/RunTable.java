package app.query;

import app.common.TextStyle;
import app.format.TextDb;
import app.names.TextUtils2;
import app.session.AppSession;
import app.text2.StringUtil;
import app.text2.TextHelper;
import ui.MessageWindow;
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
    public static boolean busy2 = false;
    public static int currentId = -1;
    public static boolean busy3 = false;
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

    public CStringArray columnNames = new CStringArray();
    public CWordArray columnIndexes = new CWordArray();
    public CWordArray sortIndexes = new CWordArray();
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
    public long lastTime;
    public int defaultFlags;
    public boolean changed;

    public RunTable()
    {
        this(0);
    }

    public RunTable(int id)
    {
        maxRows = validateId(id);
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
        String s = getDbName(dbType);
        String s1 = "";
        String s2 = "";
        for(int i = 0; i < commitStatements.getCount(); i++)
        {
            StringBuffer sb = new StringBuffer(commitStatements.getAt(i));
            StringBuffer sb1 = new StringBuffer(s);
            String s3 = "";
            // parseUrlLine rewrites both buffers in place. A true result stops the whole commit,
            // not just this statement.
            if(ServerRequest.parseUrlLine(sb, sb1))
            {
                s3 = "Commit: NoSql not supported";
                AppSession.setResultText(s3);
                return "";
            }
            // The first statement's agent becomes the reference that every later one must match,
            // ignoring case. For this entry only, sb is reset to the raw statement, so it is
            // joined unparsed, while later entries are joined as parseUrlLine left them.
            if(i == 0)
            {
                s2 = sb1.toString();
                sb = new StringBuffer(commitStatements.getAt(i));
            } else
            if(StringUtil.compareBufferIgnoreCase(sb1, s2) != 0)
            {
                s3 = "Commit: Not unique agent";
                AppSession.setResultText(s3);
                return "";
            }
            if(StringUtil.isEmptyBuffer(sb))
                continue;
            // The separator goes only between non-empty parts, so "a", "", "b" gives "a{{{+}}}b".
            if(!StringUtil.isEmptyString(s1))
                s1 = s1 + "{{{+}}}";
            s1 = s1 + sb;
        }

        return s1;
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
        for(int i2 = 0; i2 < 100; i2++)
        { if(isTemporalType(i2))
              continue;
          int keyIndex = TextHelper.indexOf(keyArray, String.format("%d", new Object[] { Integer.valueOf(i2) }));
          if(keyIndex >= 0 && !StringUtil.isEmptyString(valueArray.getAt(keyIndex)))
              parseDataSource(i2, valueArray.getAt(keyIndex));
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
            TextHelper.splitByChar(s, sa, ',');
            for(int j3 = 0; j3 < sa.getCount(); j3++)
            {
                String s2 = sa.getAt(j3);
                int val = StringUtil.indexOfChar(s2, '=');
                // An entry that starts with '=' has no name and is dropped.
                if(val == 0)
                    continue;
                
                String val1;
                if(val > 0)
                {
                    // Name and value are trimmed only when '=' is present, so " a = b " gives "a"
                    // and "b".
                    val1 = StringUtil.substringFrom(s2, val + 1).trim();
                    s2 = s2.substring(0, val).trim();
                } else
                {
                    val1 = s2;
                }
                ServerRequest.extraFieldNames.appendElement(s2);
                ServerRequest.extraFieldValues.appendElement(val1);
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
        return (field != null) && (field.order == 1);
     
    }

    public static boolean isKeyed(int id)
    { FieldDef field = findField(id);
      return ((field != null) && field.order != 0);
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
          { boolean flag = field.size == 4;
            // With a timeout of 0 no open is tried, and the method returns false.
            if(activeColumn != 0)
                field.connection = CSQLite3DB.OpenDB(field.dbName, StringUtil.maxInt(activeColumn, 300), flag);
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
    
    public static boolean openIfPooled(int id)
    { 
    	if(enabled)
            return false;
    	
        FieldDef field = findField(id);
        if(field == null)
            return false;
        
        if(field.kind == 1)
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
        if(constFld != null && (constFld.kind == 1))
        {
            closeDb(constFld);
            return true;
        }
        if((constFld != null) && (constFld.kind == 12))
        {
            closeDb(constFld);
            return true;
        } else
        {
            return false;
        }
    }

    public static void resetDefaultMode()
    {
        setDefaultMode(0);
    }

    public static void setDefaultMode(int mode)
    {
        defaultMode2 = mode;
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
        for(int i2 = 0; i2 < fieldDefs.getCount(); i2++)
        { FieldDef constFld = (FieldDef)fieldDefs.getAt(i2);
          if(constFld.id == id)
          { closeDb(constFld);
            fieldDefs.removeAt(i2);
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
        return (field == null) ? TextUtils2.emptyString() : field.dbName;
    }

    public static FieldDef findField(int id)
    { for(int i2 = 0; i2 < fieldDefs.getCount(); i2++)
        { FieldDef constFld = (FieldDef)fieldDefs.getAt(i2);
          if(constFld != null && constFld.id == id)
              return constFld;
        }
      return null;
    }

    public static int getFieldType(int id)
    { loadProfile(id);
      FieldDef field = findField(id);
      return field == null ? 0 : field.kind;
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

    public static int getSize(int id)
    { FieldDef field = findField(id);
      return field == null ? 0 : field.size;
    }

    /**
     * Fields whose type is not 2 always report 3, whatever precision is stored.
     */
    public static int getPrecision(int id)
    {
        FieldDef constFld = findField(id);
        if(getFieldType(id) != 2)
            return 3;
        else
            return constFld != null ? constFld.precision : 0;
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
    { int n2;
      if(!filtered && records.getCount() < 1)
      { n2 = defaultFlags;
        return ((n2 & mask) == 0) ? 0 : ((mask == 16) && ((n2 & 0x20) != 0)) ? 0 : 1;
      }
      n2 = 0;
      for(int i2 = 0; i2 < rowCount; i2++)
      { int flags = getFlags(i2);
        if((flags & mask) != 0)
            if((mask != 16) || ((flags & 0x20) == 0))
                n2++;
      }
      return n2;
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
            // A braced value in an "expand" column makes the state -1, whatever bit 8 holds.
            if(nc >= 0 && TextUtils2.extractBraced(getCellValue(index, nc)))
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
        return isFrameVisible(index, -1);
    }

    // Fills a column row by row: "<column> group=<columns>, init=<expr>, add=<expr>, sub=<expr>".
    // The value restarts from init on the first row and wherever a group column changes.
    public boolean computeFormula(CEditWnd editWnd, String s)
    { if(rowCount < 1)
          return false;
      CStringArray sa = new CStringArray();
      ExprTokenizer.tokenize(s, sa, false);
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
          String s2 = "";
          // Expression tokens are joined again with single spaces. The outer i++ then steps past
          // the closing ",".
          for(; i < sa.getCount() && !sa.getAt(i).equals(","); i++)
          { if(!StringUtil.isEmptyString(s2))
                s2 = s2 + " ";
            s2 = s2 + sa.getAt(i);
          }
          if(!StringUtil.isEmptyString(s2))
              if(StringUtil.compareIgnoreCase(str, "init") == 0)
                  init = s2;
              else
              if(StringUtil.compareIgnoreCase(str, "add") == 0)
                  add = s2;
              else
              if(StringUtil.compareIgnoreCase(str, "sub") == 0)
                  sub = s2;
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
        CObArray coba = null;
        
        if(groups.getCount() > 0)
            coba = groups;
        else
            coba = records;
        
        for(int i2 = 0; i2 < coba.getCount(); i2++)
        { 
        	TextStyle rec = (TextStyle)coba.getAt(i2);
            CObArray coba2 = rec.primaryList;
            if(coba2 != null && coba2.getCount() > index)
                rec.primaryList.removeAt(index);
            
            CObArray coba3 = rec.secondaryList;
            if(coba3 != null && coba3.getCount() > index)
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
    		TextStyle rec1 = getField(index);
    		
            if((rec1.flags & 0x200) != 0)
                return true;
            
            int nextIndex = index + 1;
            if(nextIndex >= rowCount)
                return false;
            
            TextStyle rec2 = getField(nextIndex);
            return rec1.index < rec2.index ? true : false;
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
    	clearCache();
    	
        for(int i2 = 0; i2 < columnCount; i2++)
            indexColumn(getItem(i2), i2);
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
        
        TextHelper.showMessage((MessageWindow)null, "Recode count -- index = -1", 5123);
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
     * set, or with maxValue of 32767 or more, are not counted. A null record makes the whole
     * result Empty.
     */
    public VData computeTotal(int index)
    { 
    	if(countVisible() < 1 || records.getCount() < 1)
            return VData.Empty();
    	
        if(index < 0 || index >= getRowCount())
            return VData.Empty();
        
        if(!sorted)
            finishLoad();
        
        VData g1 = new VData();
        boolean flag = true;
        
        for(int i2 = 0; i2 < rowCount; i2++)
        { TextStyle rec = (TextStyle)records.getAt(i2);
          if(rec == null)
              return VData.Empty();
          
          if(rec.hasBit1() || rec.hasBit6() || rec.maxValue >= 32767)
              continue;
          
          VArray va = rec.primaryList;
          VData g2 = va.getAt(index);
          if(flag || g2.operatorBigger(g1))
              g1 = g2;
          
          flag = false;
        }

        return g1;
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

    public static void resetAll2()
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
        busy3 = false;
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
        for(int i2 = 0; i2 < fieldDefs.getCount(); i2++)
            closeDb((FieldDef)fieldDefs.getAt(i2));

        fieldDefs.reset();
        activeColumn = -1;
    }

    public static int checkAll()
    {
        return RunTable.defaultMode2;
    }

    public static String getCommitSql()
    {
        return buildCommitSql(-1);
    }
    public static int activeCount;
    public static boolean changed2;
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
    static int defaultMode2 = 0;
}
