package app.query;

import app.common.TextStyle;
import app.format.SqlFormatter;
import app.names.TextUtils2;
import app.text.CharClass;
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

public class RunTable implements RunDefs, RunMacro
{
    public static CStringArray sharedNames = new CStringArray();

    String m_recordClassName = "CRunRec";

    public VArray values = new VArray();
    protected CStringArray columnNames2 = new CStringArray();

    public String orderBy = "";
    public CObArray columns = new CObArray();
    HashMap nameIndex = new HashMap();

    public CObArray records = new CObArray();
    public CWordArray sortIndexes = new CWordArray();
    public CStringArray columnNames4 = new CStringArray();

    public int columnCount = 0;
    public int rowCount = 0;

    public boolean dirty = false;
    public int maxRows;
    public boolean filtered;
    public int currentRow;

    // Merges runs of neighbouring rows with equal key columns into their first row and
    // writes the requested aggregates there.
    public boolean aggregate(CEditWnd window, String command)
    {
        // At least two rows are needed for anything to merge.
        if (rowCount < 2)
            return false;

        CStringArray tokens = new CStringArray();
        CStringArray filterTokens = new CStringArray();
        TextHelper.tokenizeInto(command, tokens);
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
                                ArgItem item = getItem(c);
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
                            sum += getCellValue(r, columnIndex).getDouble();
                        // The group holds at least one row, so the division never divides by zero.
                        if (op == 3)
                            sum /= endRow - currentRow;
                        groupRow.setAt(columnIndex, sum);
                    } else if (op == 2) {
                        groupRow.setIntAt(columnIndex, endRow - currentRow);
                    } else if (op == 7) {
                        int count = 0;
                        for (int r = currentRow; r < endRow; r++)
                            if (!TextUtils2.isEmptyData(getCellValue(r, columnIndex)))
                                count++;
                        groupRow.setIntAt(columnIndex, count);
                    } else if (op == 4) {
                        VData min = getCellValue(currentRow, columnIndex);
                        for (int r = currentRow + 1; r < endRow; r++) {
                            VData value = getCellValue(r, columnIndex);
                            if (value.operatorSmaller(min))
                                min = value;
                        }
                        groupRow.setAt(columnIndex, min);
                    } else if (op == 5) {
                        VData max = getCellValue(currentRow, columnIndex);
                        for (int r = currentRow + 1; r < endRow; r++) {
                            VData value = getCellValue(r, columnIndex);
                            if (value.operatorBigger(max))
                                max = value;
                        }
                        groupRow.setAt(columnIndex, max);
                    } else if (op == 6) {
                        VData earliest = getCellValue(currentRow, columnIndex);
                        for (int r = currentRow + 1; r < endRow; r++) {
                            VData value = getCellValue(r, columnIndex);
                            // Empty dates are skipped. An empty starting value is replaced by the
                            // first non-empty one.
                            if (!TextUtils2.isEmptyDate(value.getM_str()) && (TextUtils2.isEmptyData(earliest) || value.operatorSmaller(earliest)))
                                earliest = value;
                        }
                        groupRow.setAt(columnIndex, earliest);
                    } else if (op == 8) {
                        // average of the non-empty values
                        double sum = 0.0;
                        int count = 0;
                        for (int r = currentRow; r < endRow; r++) {
                            VData value = getCellValue(r, columnIndex);
                            if (!TextUtils2.isEmptyData(value)) {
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
                            double value = getCellValue(r, columnIndex).getDouble();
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
                            String value = getCellValue(r, columnIndex).getM_str();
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
                        groupRow.setIntAt(columnIndex, !TextUtils2.isEmptyData(groupRow.getAt(columnIndex)) ? 1 : 0);
                    }
                }
            }
            currentRow++;
        }
        currentRow = 0;
        return true;
    }

    // Evaluates column assignments or a query for each matching row and inserts the results;
    // "first" and "last" insert them once at the start or the end of the table.
    public boolean iterate(CEditWnd window, String command)
    {
        // Clears the field before the local values array below shadows it.
        for (int i = 0; i < values.getCount(); i++)
            values.setAt(i, new VData());

        CStringArray tokens = new CStringArray();
        CStringArray filterTokens = new CStringArray();
        TextHelper.tokenizeInto(command, tokens);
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
        int queryId = extractDbId(window, queryBuffer, maxRows);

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
                addRecord(insertIndex, values, 0, false, withStatus);
                if (currentRow < 0)
                    currentRow = 0;
            } else {
                SelectQuery queryObject = new SelectQuery(queryId);
                queryObject.execute(window, queryBuffer, 17);
                while (!queryObject.isEof()) {
                    for (i = 0; i < queryObject.columnCount; i++) {
                        ArgItem argItem = queryObject.getItem(i);
                        int columnIndex = indexOfColumn(argItem.name);
                        if (columnIndex < 0) {
                            columnIndex = columnCount;
                            addColumn(argItem);
                            values.setSize(columnCount);
                        }
                        values.setAt(columnIndex, queryObject.getColumnValue(i));
                    }
                    // Each query result row is inserted at the index addRecord returns, so the
                    // rows keep the query's order. Columns the query does not return keep their
                    // previous values.
                    insertIndex = addRecord(insertIndex, values, 0, false, withStatus);
                    queryObject.moveNext();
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
                    addRecord(currentRow, this.values, 0, false, withStatus);
                    if (position == 3)
                        currentRow++;
                } else {
                    populateWindow(window);
                    SelectQuery queryObject = new SelectQuery(queryId);
                    queryObject.execute(window, queryBuffer, 17);
                    // A row whose query yields nothing is a leaf of the recursion. It is marked
                    // with _END_ = 1 and gets no children, which is what ends the descent.
                    if (position == 4 && queryObject.isEof()) {
                        row.setIntAt(endColumn, 1);
                        currentRow++;
                        continue;
                    }
                    int savedRow = currentRow;
                    if (position == 4)
                        this.values.setIntAt(levelColumn, row.getAt(levelColumn).getM_int() + 1);
                    while (!queryObject.isEof()) {
                        for (i = 0; i < queryObject.columnCount; i++) {
                            ArgItem argItem = queryObject.getItem(i);
                            int columnIndex = indexOfColumn(argItem.name);
                            if (columnIndex < 0) {
                                columnIndex = columnCount;
                                addColumn(argItem);
                                values.setSize(columnCount);
                            }
                            this.values.setAt(columnIndex, queryObject.getColumnValue(i));
                        }
                        if (position != 3)
                            currentRow++;
                        addRecord(currentRow, this.values, 0, false, withStatus);
                        if (position == 3)
                            currentRow++;
                        queryObject.moveNext();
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
        functionName = TextUtils2.normalize(functionName);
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
        CommandTokenizer.tokenize(command, tokens);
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

        ArgItem argItem = getItem(columnIndex);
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
        CommandTokenizer.tokenize(command, tokens);
        if (tokens.getCount() < 1)
            return false;

        for (int i = 0; i < tokens.getCount(); i++) {
            CWordArray rowIndexes = new CWordArray();
            findRows(window, tokens.getAt(i), rowIndexes);
            // Found indexes are removed from the last to the first, and negative indexes are
            // skipped.
            for (int j = rowIndexes.getUpperBound(); j >= 0; j--) {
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
        CommandTokenizer.tokenize(command, tokens);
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
        CommandTokenizer.tokenize(command, tokens);
        if (tokens.getCount() < 1) {
            for (int columnIndex = columnCount - 1; columnIndex >= 0; columnIndex--) {
                int rowIndex;
                for (rowIndex = 0; rowIndex < rowCount; rowIndex++)
                    if (!(TextUtils2.isEmptyData(getRowArray(rowIndex).getAt(columnIndex))))
                        break;
                if (rowIndex >= rowCount)
                    removeRecord(columnIndex);
            }
            return true;
        }

        for (int i = 0; i < tokens.getCount(); i++) {
            CWordArray rowIndexes = new CWordArray();
            findRows(window, tokens.getAt(i), rowIndexes);
            for (int j = rowIndexes.getUpperBound(); j >= 0; j--) {
                int columnIndex = rowIndexes.getIntAt(j);
                int rowIndex;
                for (rowIndex = 0; rowIndex < rowCount; rowIndex++)
                    if (!(TextUtils2.isEmptyData(getRowArray(rowIndex).getAt(columnIndex))))
                        break;
                if (rowIndex >= rowCount)
                    removeRecord(columnIndex);
            }
        }
        return true;
    }

}
