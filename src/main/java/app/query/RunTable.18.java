package app.query;

import app.common.TextStyle;
import app.grid.ControlBase;
import app.grid.GridView;
import app.names.TextUtils2;
import app.tabs.Cell;
import app.text.CharClass;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

public class RunTable implements RunDefs, RunMacro
{

    public RunTable()
    {
        typeName = "CRunRec";
        values = new VArray();
        rowFlags = new VArray();
        columns = new CObArray();
        records = new CObArray();
        columnNames3 = new CStringArray();
        columnNames4 = new CStringArray();
        columnCount = 0;
        rowCount = 0;
        dirty = false;
        enabled2 = true;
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
        enabled2 = true;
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
                        VData val1 = evaluateRow(wnd, codeList, recurseDepth);
                        fieldValue = val1.getM_str();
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
                        int pos = StringUtil.indexOf2(fieldValue, "{=");
                        if(pos < 0)
                            break;
                        int pos2 = StringUtil.indexOfFrom(fieldValue, "}", pos);
                        // Without a closing brace the loop ends and the rest of the text stays as
                        // it is.
                        if(pos2 <= pos)
                            break;
                        String expr = StringUtil.substringRange(fieldValue, pos + 2, pos2 - pos - 2);
                        int colnum = Integer.parseInt(expr);
                        String value = evaluateText(wnd, "" + colnum, recurseDepth).getM_str();
                        // For control type 75 the value is stored in the grid cell with id n, and
                        // that cell's display text is used instead.
                        if(wnd != null && control != null && control.getType3() == 75)
                        {
                            GridView grid = (GridView)control;
                            Cell cell = grid.findCellById(colnum, true);
                            if(cell != null)
                            {
                                cell.setValue(value);
                                value = cell.getDisplayText();
                            }
                        }
                        fieldValue = StringUtil.removeRange(fieldValue, pos, pos2 + 1 - pos);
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
            String group1 = fields.getAt(j);
            int lenGroup1 = group1.length();
            int target = -1;
            int i;
            for(i = 0; i < columnCount; i++)
            {
                ObjectName field = getItem(i);
                if(StringUtil.isEmptyData(field.value))
                    continue;
                if(StringUtil.regionNotEqualsIgnoreCase(field.name, group1, lenGroup1))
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
        for(int i2 = sql_str.length() - 6; i2 > 0; i2--)
        {
            // The scan starts six characters from the end so index i2 + 5 stays inside the string.
            // A match needs a non-identifier character at i2, then "DBID" in any case, then '=' or
            // a space. "URL abc DBID=9" leaves "URL abc" with type 9.
            if(CharClass.isIdentPart(sql_str.charAt(i2)) || StringUtil.regionNotEqualsIgnoreCase(sql_str.substring(i2 + 1), "DBID", 4) || sql_str.charAt(i2 + 5) != '=' && !StringUtil.isSpaceChar(sql_str.charAt(i2 + 5)))
                continue;
            TextHelper.splitByChar(sql_str.substring(i2 + 1), things, '=');
            // The clause is cut off the statement, so the "URL" token test below sees only the
            // text before it.
            sql_str = StringUtil.trimTrailingWhitespace(sql_str.substring(0, i2 + 1));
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
        TextHelper.tokenizeInto(sql_str.toString(), tokens);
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
        dataIds.removeAll();
        pendingNames.removeAll();
        sharedNames.removeAll();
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
            // Only items whose hasBit1 is true get stepSize + 1, so stepSize 0 still gives 1;
            // other rows keep what the column held.
            if(item.hasBit1())
            {
                VArray row = getRowArray(i);
                if(row != null)
                    row.setIntAt(sumrowCol, item.stepSize + 1);
            }
        }

        return true;
    }

    static int dialect = 0;
    public static int defaultMode = 1;
    public static boolean busy = false;
    public static boolean busy3 = false;
    public static CStringArray commitStatements = new CStringArray();
    public static boolean enabled = true;
    public static CWordArray dataIds = new CWordArray();
    public static CStringArray pendingNames = new CStringArray();
    public static CStringArray sharedNames = new CStringArray();
    static String sqlKeywords[] = {
        "select", "distinct", "group", "union", "join", "case", "decode", "top"
    };
    String typeName;
    public VArray values;
    public VArray rowFlags;
    public CObArray columns;
    public CObArray records;
    public CStringArray columnNames3;
    public CStringArray columnNames4;
    public int columnCount;
    public int rowCount;
    public boolean dirty;
    public boolean enabled2;
    public boolean filtered;
    public int currentRow;
    public long lastTime;
    public int defaultFlags;

}
