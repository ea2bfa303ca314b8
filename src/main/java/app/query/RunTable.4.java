package app.query;

import app.common.TextStyle;
import app.format.QueryBuilder;
import app.format.TextDb;
import app.names.TextUtils2;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.SelectQuery;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import java.util.HashMap;

public class RunTable implements RunDefs, RunMacro {

    
    public int getColumnIndex(String name) {
        return countDistinct(name, true, false);
    }
    
    public int countMissing(String columnName) {
        int index = indexOfColumn(columnName);
        if (index >= 0 && index < columnCount) {
            int count = 0;
            for (int i = 0; i < rowCount; i++) {
                TextStyle rec = (TextStyle) records.a(i);
                if (rec != null && !rec.isDeleted() && !rec.isHidden() && rec.state >= 32767
                        && !TextUtils2.isBlank(rec.data.a(index))) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }
    
    public ArgItem getColumn(String name) {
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
        return findValue(name, true);
    }
    
    public VData getFormatted(String name) {
        return getFormattedValue(name, true);
    }
    
    public boolean load(String xmlData) {
        boolean isXml = true;
        int len = 0;
        this.filtered = true;
        this.changed3 = false;
        this.maxRows = 9;
        resetAll();
        this.currentRow = 0;
        this.columnCount = 0;
        int rowCount = 0;
        // skip leading blanks and control characters
        while (rowCount < xmlData.length() && xmlData.charAt(rowCount) != 0
                && (byte) xmlData.charAt(rowCount) <= 32) {
            rowCount++;
        }
        if (!StringUtil.prefixDiffers(xmlData.substring(rowCount), "<xml", 4)
                || !StringUtil.prefixDiffers(xmlData.substring(rowCount), "<?xml", 5)) {
            isXml = false;
        }
        CObArray cObArray = new CObArray();
        int loadCells = 0;
        if (!isXml) {
            loadCells = Cell.loadCells(null, this.columns, cObArray, false, xmlData);
        } else {
            loadCells = TextDb.loadInto(xmlData, this.columns, cObArray);
        }

        if (loadCells == 0) {
            return false;
        }
        this.columnCount = this.columns.b();
        this.rowCount = cObArray.b();
        this.values.d(this.columnCount);

        this.rowFlags.d(this.columnCount);
        rebuildRows();
        if (this.rowCount < 1) {
            return false;
        }
        while (len < this.rowCount) {
            VArray vArray = (VArray) cObArray.a(len);
            TextStyle cRunRec = new TextStyle();
            cRunRec.data = vArray;
            int i = len + 1;
            cRunRec.number = i;
            this.records.a(cRunRec);
            len = i;
        }
        cObArray.d();
        this.dirty = true;
        return true;
    }
    
    public boolean insertRows(CEditWnd wnd, String args) {
        if (this.rowCount < 1) {
            return false;
        }
        int tableId = 0;
        CStringArray argParts = new CStringArray();
        ExprTokenizer.tokenize(args, argParts);
        if (argParts.b() < 1) {
            return false;
        }
        String argName = argParts.a(0);
        if (argParts.b() > 1) {
            tableId = StringUtil.compareNoCase(argParts.a(1), "TEXT") == 0 ? 9 : StringUtil.toInt(argParts.a(1));
        }
        if (isBooleanType(tableId)) {
            return addColumnWithType(argName);
        }
        if (isTemporalType(tableId)) {
            return false;
        }
        CellItem tableDef = CellItem.open(argName, tableId, true);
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
            for (int i = 0; i < fixedFields.b(); i++) {
                if (i > 0) {
                    fieldList = fieldList + ", ";
                    valueList = valueList + ", ";
                }

                fieldList = fieldList + fixedFields.a(i);
                valueList = valueList + fixedValues.a(i);
            }
            CObArray columnList = tableDef.getColumns();
            for (int j = 0; j < columnList.b(); j++) {
                BaseEditor column = (BaseEditor) columnList.a(j);
                VData value = (indexOfColumn(column.title) >= 0) ? rowArray.a(indexOfColumn(column.title))
                        : (wnd != null ? wnd.GetItemData(column.title) : VData.Empty());
                String valueText = tableDef.isNumericField(column.title) ? TextUtils2.formatNumber(value.getDouble())
                        : TextUtils2.quote(TextUtils2.escape(value.getM_str()));
                if (!StringUtil.isEmpty(fieldList)) {
                    fieldList = fieldList + ", ";
                }
                if (!StringUtil.isEmpty(valueList)) {
                    valueList = valueList + ", ";
                }

                fieldList = fieldList + column.title;
                valueList = valueList + valueText;
            }
            if (StringUtil.isEmpty(valueList) || !executeCommand(wnd, tableId,
                    String.format("insert into %s (%s) values (%s)", argName, fieldList, valueList),
                    7)) {
                break;
            }
            this.currentRow++;
        }
        return false;
    }

    public boolean groupRows2(CEditWnd wnd, String args) {
        CStringArray lineParts = new CStringArray();
        TextHelper.splitByChar(args, lineParts, ',');
        if (lineParts.b() < 1) {
            return false;
        }

        CStringArray headParts = new CStringArray();
        ExprTokenizer.tokenize(lineParts.a(0), headParts);
        if (headParts.b() < 1) {
            return false;
        }
        long minValue = -1;
        long maxValue = -1;
        if (headParts.b() > 1) {
            minValue = (long) VData.MakeData(wnd, headParts.a(1)).getDouble();
        }
        if (headParts.b() > 2) {
            maxValue = (long) VData.MakeData(wnd, headParts.a(2)).getDouble();
        }
        int indexOfCol = indexOfColumn(headParts.a(0));
        if (indexOfCol < 0) {
            return false;
        }
        CWordArray groupColumns = new CWordArray();
        int n = 0;
        int maxStep = 1;
        for (int i = 1; i < lineParts.b(); i++) {
            CStringArray optionParts = new CStringArray();
            ExprTokenizer.tokenize(lineParts.a(i), optionParts);
            if (optionParts.b() >= 1) {
                String optionName = TextUtils2.trimmed(optionParts.a(0));
                if (StringUtil.compareNoCase(optionName, "YMD") == 0) {
                    n = 1;
                } else if (StringUtil.compareNoCase(optionName, "YM") == 0) {
                    n = 2;
                } else if (StringUtil.compareNoCase(optionName, "YQ") == 0) {
                    n = 3;
                } else if (StringUtil.compareNoCase(optionName, "YH") == 0) {
                    n = 4;
                } else if (StringUtil.compareNoCase(optionName, "YQ2") == 0) {
                    n = 5;
                } else if (StringUtil.compareNoCase(optionName, "YH2") == 0) {
                    n = 6;
                } else if (StringUtil.compareNoCase(optionName, "HM") == 0) {
                    n = 7;
                } else if (StringUtil.compareNoCase(optionName, "YMDHM") == 0) {
                    n = 8;
                } else if (StringUtil.compareNoCase(optionName, "fill") == 0) {
                    n = 9;
                } else if (StringUtil.compareNoCase(optionName, "group") == 0) {
                    if (optionParts.b() >= 3 && optionParts.a(1).equals("=")) {
                        for (int j = 2; j < optionParts.b(); j++) {
                            int groupIndex = indexOfColumn(optionParts.a(j));
                            if (groupIndex >= 0) {
                                groupColumns.a(groupIndex);
                            }
                        }
                    }
                } else if (StringUtil.compareNoCase(optionName, "step") == 0 && optionParts.b() >= 3
                        && optionParts.a(1).equals("=")) {
                    // drop "step" and "=" and evaluate the rest
                    optionParts.a(0, 2);
                    maxStep = VData.MakeData(wnd, optionParts, 0).getM_int();
                    if (maxStep < 1) {
                        maxStep = 1;
                    }
                }
            }
        }
        int groupCount = groupColumns.a();
        if (n == 9) {
            if (groupCount < 1) {
                return false;
            }
            VArray distinctValues = new VArray();
            for (int row = 0; row < this.rowCount; row++) {
                VData value = getCell(row, indexOfCol);
                if (!StringUtil.isEmpty(value.getM_str())) {
                    int k = 0;
                    while (k < distinctValues.b() && !value.equals(distinctValues.a(k))) {
                        k++;
                    }
                    if (k >= distinctValues.b()) {
                        distinctValues.a(value);
                    }
                }
            }
            VArray missingValues = new VArray();
            missingValues.a(distinctValues);
            for (int row = 0; row < this.rowCount; row++) {
                VArray rowArray = getRowArray(row);
                if (rowArray != null) {
                    VData rowValue = getCell(row, indexOfCol);
                    for (int k = 0; k < missingValues.b(); k++) {
                        if (rowValue.equals(missingValues.a(k))) {
                            missingValues.c(k);
                            break;
                        }
                    }
                    int next = row + 1;
                    if (next < this.rowCount) {
                        VArray nextRow = getRowArray(next);
                        int k = 0;
                        while (k < groupColumns.a() && nextRow != null) {
                            int col = groupColumns.a(k);
                            if (col >= rowArray.b() || col >= nextRow.b()
                                    || !rowArray.a(col).equals(nextRow.a(col))) {
                                break;
                            }
                            k++;
                        }
                        // the next row still belongs to the same group
                        if (k >= groupColumns.a()) {
                            continue;
                        }
                    }

                    if (missingValues.b() > 0) {
                        for (int k = 0; k < missingValues.b(); k++) {
                            VArray newRow = new VArray();
                            newRow.d(this.columnCount);
                            newRow.a(indexOfCol, missingValues.a(k));
                            for (int m = 0; m < groupColumns.a(); m++) {
                                int col = groupColumns.a(m);
                                newRow.a(col, rowArray.a(col));
                            }
                            row++;
                            addRecord(row, newRow);
                        }
                    }
                    missingValues.a(distinctValues);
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
                while (k < groupColumns.a()) {
                    int col = groupColumns.a(k);
                    if (col >= groupRow.b() || col >= rowArray.b()
                            || !groupRow.a(col).equals(rowArray.a(col))) {
                        break;
                    }
                    k++;
                }
                if (k >= groupColumns.a()) {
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
        TextHelper.splitByChar(str, split, ',');
        int partCount = split.b();
        boolean addItemData = false;
        if (partCount < 1) {
            return false;
        }
        VData vData;
        if (TextUtils2.indexOfChar(split.a(0), '=') > 0) {
            for (int i = 0; i < split.b(); i++) {
                CStringArray pair = new CStringArray();
                TextHelper.splitByChar(split.a(i), pair, '=');
                if (pair.b() >= 2) {
                    int columnIndex = indexOfColumn(pair.a(0));
                    if (columnIndex < 0) {
                        int newIndex = this.columnCount;
                        addColumn(pair.a(0));
                        columnIndex = newIndex;
                    }
                    if (columnIndex >= 0 && columnIndex < this.columnCount) {
                        ArgItem item = getItem(columnIndex);
                        if (item != null) {
                            item.value = VData.MakeData(wnd, pair.a(1));
                        }
                    }
                }
            }
            return true;
        }
        CStringArray names = new CStringArray();
        CWordArray types = new CWordArray();
        TextHelper.splitBySpace(split.a(0), names);
        if (names.b() < 1) {
            return false;
        }
        split.c(0);
        for (int i = 0; i < names.b(); i++) {
            ArgItem column = getColumn(names.a(i));
            int type;
            if (column != null) {
                type = column.type;
            } else {
                addColumn(names.a(i));
                type = 0;
            }
            types.a(type);
        }
        if (StringUtil.compareNoCase(split.a(0), "etc") == 0) {
            split.c(0);
            addItemData = true;
        }
        if (!StringUtil.prefixDiffers(split.a(0), "count", 5)) {
            int count = 0;
            int keyStep = 0;
            vData = new VData();
            for (int i = 0; i < split.b(); i++) {
                CStringArray option = new CStringArray();
                TextHelper.splitByChar(split.a(i), option, '=');
                if (option.b() >= 2) {
                    if (StringUtil.compareNoCase(option.a(0), "count") == 0) {
                        count = VData.MakeData(wnd, option.a(1)).getM_int();
                    } else if (StringUtil.compareNoCase(option.a(0), "key") == 0) {
                        CStringArray keyParts = new CStringArray();
                        TextHelper.splitBySpace(option.a(1), keyParts);
                        vData = VData.MakeData(wnd, keyParts.a(0));
                        if (keyParts.b() > 1) {
                            String p = TextUtils2.trimmed(keyParts.a(1));
                            if (StringUtil.compareNoCase(p, "YMD") == 0) {
                                keyStep = 1;
                            } else {
                                if (StringUtil.compareNoCase(p, "YM") == 0) {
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
                for (int j = 0; j < names.b(); j++) {
                    names.b(j, ExprTokenizer.normalizeName(names.a(j)));
                    int columnIndex = indexOfColumn(names.a(j));
                    if (columnIndex < 0) {
                        int newIndex = this.columnCount;
                        addColumnWithFlags(names.a(j), types.a(j));
                        columnIndex = newIndex;
                    }
                    if (columnIndex >= 0 && columnIndex < this.columnCount) {
                        getItem(columnIndex).value = vData;
                    }
                }
                // advance the key: as text, by one day or by one month
                if (keyStep == 0) {
                    vData = new VData(ExprTokenizer.toText(vData));
                } else {
                    int m_int = vData.getM_int();
                    if (keyStep == 1) {
                        m_int = DateUtils.addDays(m_int, 1);
                    } else {
                        if (keyStep == 2) {
                            m_int = DateUtils.addMonthsClamped(m_int * 100, 1, true) / 100;
                        }
                    }
                    vData = new VData(m_int);
                }
            }
        } else {
            if (!isReadQuery(split.a(0), true)) {
                return false;
            }
            StringBuffer stringBuffer = new StringBuffer(TextHelper.join(split, ", "));
            if (!StringUtil.bufferPrefixDiffers(stringBuffer, "query", 5)) {
                stringBuffer = new StringBuffer(StringUtil.removeRange(stringBuffer.toString(), 0, 5));
                stringBuffer = new StringBuffer(StringUtil.trimText(stringBuffer.toString()));
            }
            SelectQuery query = new SelectQuery(extractDbId(wnd, stringBuffer, this.maxRows));
            if (!query.runQueryWithCode(wnd, stringBuffer, 17)) {
                return false;
            }
            while (!query.isAtEnd()) {
                vData = query.fetchValue();
                for (int i = 0; i < names.b(); i++) {
                    names.b(i, ExprTokenizer.normalizeName(names.a(i)));
                    int columnIndex = indexOfColumn(names.a(i));
                    if (columnIndex < 0) {
                        int newIndex = this.columnCount;
                        addColumnWithFlags(names.a(i), types.a(i));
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
            for (int i = 0; i < names.b(); i++) {
                names.b(i, ExprTokenizer.normalizeName(names.a(i)));
                int columnIndex = indexOfColumn(names.a(i));
                if (columnIndex < 0) {
                    int newIndex = this.columnCount;
                    addColumnWithFlags(names.a(i), types.a(i));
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
        TextHelper.tokenizeInto(args, tokens);
        boolean hasSelect = TextHelper.indexOf(tokens, "select") >= 0;
        int whichIndex = TextHelper.indexOf(tokens, "which");
        if (whichIndex < 0 && !hasSelect) {
            whichIndex = TextHelper.indexOf(tokens, "where");
        }
        if (whichIndex > 0) {
            conditionTokens.a(tokens);
            tokens.d(whichIndex);
            conditionTokens.a(0, whichIndex + 1);
        }
        
        if (tokens.b() < 2) {
            return false;
        }
        String targetExpr = "";
        if (!isQuoted(tokens.a(0))) {
            targetExpr = tokens.a(0);
            tokens.c(0);
            if (tokens.b() > 0 && tokens.a(0).equals("=")) {
                tokens.c(0);
            }
        }
        if (tokens.b() < 1) {
            return false;
        }
        
        VArray conditions = new VArray();
        conditions.a(wnd, conditionTokens, 0);
        
        boolean hasRange = false;
        for (int i = 0; i < conditions.b(); i++) {
            if (conditions.h(i) == 2) {
                String condStr = conditions.a(i).getM_str();
                if (StringUtil.indexOf(condStr, "..") >= 0) {
                    hasRange = true;
                    break;
                }
            }
        }
        
        if (isQuoted(tokens.a(0))) {
            if (StringUtil.compareNoCase(tokens.a(0), "query") == 0) {
                tokens.c(0);
            }
            StringBuffer runQuery = new StringBuffer(QueryBuilder.fromTokens(tokens));
            int dbId = extractDbId(wnd, runQuery, this.maxRows);
            for (this.currentRow = 0; this.currentRow < this.rowCount; this.currentRow++) {
                VArray row = getRowArray(this.currentRow);
                if (row != null && (conditions.b() <= 0 || evaluateRow(wnd, conditions, this.currentRow).IsTrue())) {
                    for (int i = row.c(); i >= 0; i--) {
                        ArgItem item = getItem(i);
                        if (wnd != null) {
                            wnd.AddItemData(item.name, row.a(i));
                        }
                    }
                    SelectQuery run = new SelectQuery(dbId);
                    if (run.runQueryWithCode(wnd, runQuery, 16)) {
                        for (int i = 0; i < run.itemCount; i++) {
                            ArgItem item = run.getItem(i);
                            String colName = item.name;
                            if (i == 0 && !StringUtil.isEmpty(targetExpr)) {
                                colName = targetExpr;
                            }
                            int colIndex = indexOfColumn(colName);
                            if (colIndex < 0) {
                                colIndex = this.columnCount;
                                addColumnWithFlags(colName, item.type);
                            }
                            row.a(colIndex, run.getValue(i));
                        }
                    }
                }
            }
        } else {
            VArray exprValues = new VArray();
            exprValues.a(wnd, tokens, 0);
            ChartComponent chart = new ChartComponent(targetExpr);
            CStringArray colRange = new CStringArray();
            CWordArray targetColumns = new CWordArray();
            if (chart.mode == 1) {
                colRange.a(chart.prefix);
            } else if (chart.mode == 2) {
                int len = chart.prefix.length();
                for (int k = 0; k < this.columnCount; k++) {
                    ArgItem col = getItem(k);
                    if (!StringUtil.prefixDiffers(chart.prefix, col.name, len)
                            && TextUtils2.isNumeric(StringUtil.substringFrom(col.name, len))) {
                        colRange.a(col.name);
                    }
                }
            } else if (chart.mode == 3) {
                for (int k = chart.rangeStart; k <= chart.rangeEnd; k++) {
                    colRange.a(String.format(chart.format, chart.prefix, k));
                }
            }
            for (int i = 0; i < colRange.b(); i++) {
                int columnIndex = indexOfColumn(colRange.a(i));
                if (columnIndex < 0) {
                    columnIndex = this.columnCount;
                    addColumn(colRange.a(i));
                }
                targetColumns.a(columnIndex);
            }
            if (targetColumns.a() < 1) {
                return false;
            }
            if (this.rowCount < 1) {
                return false;
            }
            
            for (this.currentRow = 0; this.currentRow < this.rowCount; this.currentRow++) {
                VArray rowArray = getRowArray(this.currentRow);
                if (rowArray != null) {
                    if (chart.mode == 1) {
                        if (conditions.b() <= 0 || evaluateRow(wnd, conditions, this.currentRow).IsTrue()) {
                            rowArray.a(targetColumns.a(0), evaluateRow(wnd, exprValues, this.currentRow));
                        }
                    } else if (hasRange || conditions.b() <= 0 || evaluateRow(wnd, conditions, this.currentRow).IsTrue()) {
                        VArray rowConditions = new VArray();
                        VArray rowExpr = new VArray();
                        if (hasRange) {
                            rowConditions.a(conditions);
                        }
                        rowExpr.a(exprValues);
                        for (int k = 0; k < colRange.b(); k++) {
                            if (hasRange) {
                                // replace "name.." with the name carrying this column's suffix
                                for (int m = 0; m < conditions.b(); m++) {
                                    if (conditions.h(m) == 2) {
                                        String condVal = conditions.a(m).getM_str();
                                        int dotPos = StringUtil.indexOf(condVal, "..");
                                        if (dotPos > 0) {
                                            condVal = condVal.substring(0, dotPos) + StringUtil.substringFrom(colRange.a(k), chart.prefix.length());
                                        }
                                        if (indexOfColumn(condVal) >= 0) {
                                            rowConditions.a(m, condVal);
                                            rowConditions.d(m, 2);
                                        }
                                    }
                                }
                                if (!evaluateRow(wnd, rowConditions, this.currentRow).IsTrue()) {
                                    continue;
                                }
                            }
                            for (int m = 0; m < rowExpr.b(); m++) {
                                if (rowExpr.h(m) == 2) {
                                    String targetColName = exprValues.a(m).getM_str();
                                    int dotPos = StringUtil.indexOf(targetColName, "..");
                                    String colName;
                                    if (dotPos > 0) {
                                        colName = targetColName.substring(0, dotPos) + StringUtil.substringFrom(colRange.a(k), chart.prefix.length());
                                    } else {
                                        colName = ExprTokenizer.toText(rowExpr.a(m));
                                    }
                                    if (indexOfColumn(colName) >= 0) {
                                        rowExpr.a(m, colName);
                                        rowExpr.d(m, 2);
                                    }
                                }
                            }
                            rowArray.a(targetColumns.a(k), evaluateRow(wnd, rowExpr, this.currentRow));
                        }
                    }
                }
            }
        }
        
        this.currentRow = 0;
        return true;
    }

    public VArray values = new VArray();

    public VArray rowFlags = new VArray();

    protected CStringArray columnNames2 = new CStringArray();

    public String orderBy = "";

    public CObArray columns = new CObArray();

    HashMap nameIndex = new HashMap<>();

    public CObArray records = new CObArray();

    public CObArray groups = new CObArray();

    public CStringArray columnNames3 = new CStringArray();

    public CWordArray columnIndexes = new CWordArray();

    public CWordArray sortIndexes = new CWordArray();

    public CStringArray columnNames4 = new CStringArray();

    public int rowCount = 0;

    public int columnCount = 0;

    public int currentRow;

    public boolean dirty = false;

    public int maxRows;

    public boolean filtered;

    public boolean changed3;

    public static boolean busy = false;

    public static boolean enabled = true;

    public static CStringArray commitStatements = new CStringArray();

    String recordType = "CRunRec";
}
