package app.query;

import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import app.common.TextStyle;
import app.format.SqlFormatter;
import app.format.TextDb;
import app.grid.ControlBase;
import app.names.TextUtils2;
import app.session.AppSession;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.SelectQuery;

public class RunTable implements RunDefs, RunMacro {

    static int sortMode = 0;
    static int currentIndex = -1;
    public static int activeColumn = -1;
    public static int defaultMode = 1;
    public static CObArray fieldDefs = new CObArray();
    public static int lastIndex = -1;
    public static boolean busy = false;
    public static boolean busy2 = false;
    public static boolean enabled = true;
    public static CStringArray pendingNames = new CStringArray();
    static String[] sqlKeywords = new String[] {
            "select", "distinct", "group", "union", "join", "case", "decode", "top"
    };
    String recordType = "CRunRec";
    public VArray values = new VArray();
    public String sqlText = "";
    protected CStringArray columnNames2 = new CStringArray();
    public String orderBy = "";
    public CObArray columns = new CObArray();
    public CObArray records = new CObArray();
    public CObArray groups = new CObArray();
    public CWordArray sortIndexes = new CWordArray();
    public CStringArray columnNames4 = new CStringArray();
    public int columnCount = 0;
    public int rowCount = 0;
    public boolean dirty = false;
    public boolean sorted = false;
    public boolean locked = false;
    public int maxRows;
    public boolean filtered;
    public boolean changed3;
    public int currentRow;
    public int defaultFlags;

    // Merges the rows of a query into this table, matching rows on the "key" columns.
    public boolean applyCommand(CEditWnd application, ControlBase drawer, String cmdText) {
        CStringArray textStyle = new CStringArray();
        CStringArray array2 = new CStringArray();
        TextHelper.tokenizeInto(cmdText, textStyle);
        // Tokens after "which" become the row filter, and those before it hold the options and
        // query. A "which" in the first position is not treated this way.
        int whichLoc = TextHelper.indexOf(textStyle, "which");
        if (whichLoc > 0) {
            array2.assignFrom(textStyle);
            textStyle.truncate(whichLoc);
            array2.deleteRange(0, whichLoc + 1);
        }

        VArray expr = new VArray();
        // With no "which" clause the expression is empty, and every table row passes the
        // `expr.getCount()` checks below.
        expr.parseTokens(application, array2, 0);
        CStringArray array3 = new CStringArray();

        int i = 0;
        int context = 0;
        int reload = 0;
        int toDelete = 0;
        int tmpDelete = 0;
        int count = 0;
        int valsFirst = 0;
        int tmpCopyFlag = 0;
        int gotMatch = 0;
        int valsOnly = 0;
        int valMode = 0;
        int tFlag = 0;

        // Option scanning stops at the first quoted token, which starts the query text.
        while (i < textStyle.getCount() && !isQuoted(textStyle.getAt(i))) {
            if (StringUtil.compareIgnoreCase(textStyle.getAt(i), "key") == 0) {
                // "key" skips itself and the token after it, then collects column names up to the
                // next comma.
                i += 2;
                while (i < textStyle.getCount() && !textStyle.getAt(i).equals(",")) {
                    array3.appendElement(textStyle.getAt(i));
                    i++;
                }
            } else if (StringUtil.compareIgnoreCase(textStyle.getAt(i), "matchOnly") == 0) {
                gotMatch = 1;
            } else if (StringUtil.compareIgnoreCase(textStyle.getAt(i), "match") == 0) {
                valMode = 1;
            } else if (StringUtil.compareIgnoreCase(textStyle.getAt(i), "and") == 0) {
                tFlag = 1;
            } else if (StringUtil.compareIgnoreCase(textStyle.getAt(i), "or") == 0) {
                valsOnly = 1;
            } else if (StringUtil.compareIgnoreCase(textStyle.getAt(i), "multi") == 0) {
                context = 1;
            } else if (StringUtil.compareIgnoreCase(textStyle.getAt(i), "column") == 0) {
                count = 1;
            } else if (StringUtil.compareIgnoreCase(textStyle.getAt(i), "insert") == 0) {
                toDelete = 1;
            } else if (StringUtil.compareIgnoreCase(textStyle.getAt(i), "insertcopy") == 0) {
                tmpDelete = 1;
            } else if (StringUtil.compareIgnoreCase(textStyle.getAt(i), "delete") == 0) {
                reload = 1;
            } else if (StringUtil.compareIgnoreCase(textStyle.getAt(i), "xor") == 0) {
                valsFirst = 1;
            } else if (StringUtil.compareIgnoreCase(textStyle.getAt(i), "status") == 0
                    || StringUtil.compareIgnoreCase(textStyle.getAt(i), "RowStatus") == 0) {
                tmpCopyFlag = 1;
            }
            i++;
        }

        // These modes locate rows by key, so they fail when no "key" list was given.
        if (array3.getCount() < 1 && (context != 0 || tFlag != 0 || toDelete != 0 || tmpDelete != 0
                || reload != 0 || valsFirst != 0)) {
            return false;
        }

        boolean orderByLoc = false;
        StringBuffer query = new StringBuffer();
        // With no quoted token the query text stays empty. A leading "query" word is dropped, and
        // "order" anywhere after the first token turns off the key ordering applied below.
        if (i < textStyle.getCount() && isQuoted(textStyle.getAt(i))) {
            textStyle.deleteRange(0, i);
            orderByLoc = TextHelper.indexOf(textStyle, "order") > 0;
            if (StringUtil.compareIgnoreCase(textStyle.getAt(0), "query") == 0) {
                textStyle.removeAt(0);
            }
            query = new StringBuffer(SqlFormatter.formatSql(textStyle));
        }

        String dbId = extractDbId(application, query, this.maxRows);
        SelectQuery theQuery = new SelectQuery(dbId);
        theQuery.loadWith(application, query, 0x11);

        CWordArray keyMape = new CWordArray();
        CWordArray qKeyMap = new CWordArray();
        CWordArray updateCols = new CWordArray();
        CWordArray source = new CWordArray();

        // Each key must exist both in this table and in the query result. Both failures return
        // before any column is added. keyMape[n] and qKeyMap[n] name the same key on the two
        // sides.
        for (int iKey = 0; iKey < array3.getCount(); iKey++) {
            int runIdx = this.indexOfColumn(array3.getAt(iKey));
            if (runIdx < 0) {
                return false;
            }
            keyMape.appendLong(runIdx);

            int queryIdx = theQuery.indexOfName(array3.getAt(iKey));
            if (queryIdx < 0) {
                return false;
            }
            qKeyMap.appendLong(queryIdx);
        }

        // Every non-key query column is mapped to a table column, and missing ones are created.
        // updateCols[n] and source[n] are a pair: table column, then query column.
        for (int iIt = 0; iIt < theQuery.columnCount; iIt++) {
            ArgItem item = theQuery.getArg(iIt);
            if (TextHelper.indexOf(array3, item.name) < 0) {
                int runIdx = this.indexOfColumn(item.name);
                if (runIdx < 0) {
                    // The index is taken before addColumn, so it names the new column only if
                    // addColumn appends at position columnCount.
                    runIdx = this.columnCount;
                    this.addColumn(item);
                }
                updateCols.appendLong(runIdx);
                source.appendLong(iIt);
            }
        }

        // The default merge path below only finds a match by walking the query rows from the front
        // and stopping at the first one that is not lower than the table row. That works only when
        // the query rows ascend by key. So when there is no explicit "order" and the mode is a
        // plain merge, the key list ("k1, k2") is passed to the query here.
        if (!orderByLoc && context == 0 && toDelete == 0 && tmpDelete == 0 && reload == 0 && valsFirst == 0) {
            String whereToInsert = "";
            for (int iKey = 0; iKey < array3.getCount(); iKey++) {
                if (iKey > 0) {
                    whereToInsert += ", ";
                }

                whereToInsert += array3.getAt(iKey);
            }

            if (!StringUtil.isEmptyString(whereToInsert)) {
                theQuery.applyFilter(drawer, whereToInsert);
            }
        }

        if (toDelete == 0 && tmpDelete == 0) {
            if (reload != 0) {
                this.currentRow = this.rowCount - 1;
                // The walk runs backward so that removing a row does not shift rows still to be
                // checked. A row is deleted when it passes the filter and its key matches any
                // query row.
                while (this.currentRow >= 0) {
                    VArray temp = this.getRowArray(this.currentRow);
                    if (expr.getCount() > 0 && !this.evaluateRow(application, expr, this.currentRow).IsTrue()) {
                    } else {
                        for (int i1 = 0; i1 < theQuery.rowCount; i1++) {
                            if (this.compareRows(temp, theQuery.getRowValues(i1), keyMape, qKeyMap) == 0) {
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
            if (valsFirst != 0) {
                // The search bound is fixed at the row count before appending. Rows added in this
                // loop are never matched against, so two query rows with a key missing from the
                // table are both appended.
                int runIdx = this.rowCount;

                for (int i11 = 0; i11 < theQuery.rowCount; i11++) {
                    VArray temp = theQuery.getRowValues(i11);
                    if (temp != null) {
                        this.currentRow = i;
                        while (this.currentRow < runIdx) {
                            VArray temp2 = this.getRowArray(this.currentRow);
                            if ((expr.getCount() <= 0 || this.evaluateRow(application, expr, this.currentRow).IsTrue())
                                    && this.compareRows(temp2, temp, keyMape, qKeyMap) == 0) {
                                break;
                            }

                            this.currentRow++;
                        }

                        if (this.currentRow >= runIdx) {
                            VArray run = new VArray();
                            run.setSize(this.columnCount);

                            for (int iKey = 0; iKey < keyMape.getCount(); iKey++) {
                                run.setAt(keyMape.getIntAt(iKey), temp.getAt(qKeyMap.getIntAt(iKey)));
                            }

                            for (int iKey = 0; iKey < source.getCount(); iKey++) {
                                run.setAt(updateCols.getIntAt(iKey), temp.getAt(source.getIntAt(iKey)));
                            }

                            this.addRecord(this.rowCount, run, 0, false, tmpCopyFlag != 0);
                        }
                    }
                }

                this.currentRow = 0;
                return true;
            }

            if (count != 0) {
                // With "column", keys are ignored and rows pair by position. Table row n takes the
                // values of query row n, and the query is consumed from the front. It stops when
                // the query runs out, and surplus query rows fall through to the append step
                // below.
                for (this.currentRow = i; this.currentRow < this.rowCount; this.currentRow++) {
                    VArray temp = this.getRowArray(this.currentRow);
                    if (theQuery.rowCount < 1) {
                        break;
                    }

                    VArray iRemove = theQuery.getRowValues(0);

                    for (int i1 = 0; i1 < source.getCount(); i1++) {
                        temp.setAt(updateCols.getIntAt(i1), iRemove.getAt(source.getIntAt(i1)));
                    }

                    theQuery.removeRowAt(0);
                }
            } else {
                int queryQuantity = 0;

                for (this.currentRow = queryQuantity; this.currentRow < this.rowCount; this.currentRow++) {
                    // With "and", the loop keeps going after the query is used up, so every
                    // remaining table row counts as unmatched and is removed.
                    if (tFlag == 0 && theQuery.rowCount < 1) {
                        break;
                    }

                    VArray temp = this.getRowArray(this.currentRow);
                    int i14;
                    if (valMode != 0) {
                        if (expr.getCount() > 0 && !this.evaluateRow(application, expr, this.currentRow).IsTrue()) {
                            continue;
                        }

                        boolean setCopyFlag = false;

                        for (i14 = 0; i14 < theQuery.rowCount; i14++) {
                            VArray run = theQuery.getRowValues(i14);
                            if (this.compareRows(temp, run, keyMape, qKeyMap) == 0) {
                                // With "match", the first matching query row updates the table row
                                // in place. Each later match inserts a copy of it just below, and
                                // that copy takes the new values. For example, a row with key A
                                // and query rows A(x=1) and A(x=2) end up as two A rows, x=1 then
                                // x=2. Advancing currentRow makes the outer loop skip the inserted
                                // copies.
                                if (setCopyFlag) {
                                    VArray copy = new VArray();
                                    copy.assignFrom(temp);
                                    this.addRecord(++this.currentRow, copy, 0, false, tmpCopyFlag != 0);
                                    // The row is fetched again so the writes below go to the
                                    // inserted row.
                                    temp = this.getRowArray(this.currentRow);
                                }

                                for (int i1 = 0; i1 < source.getCount(); i1++) {
                                    temp.setAt(updateCols.getIntAt(i1), run.getAt(source.getIntAt(i1)));
                                }

                                setCopyFlag = true;
                            }
                        }
                    } else if (context != 0) {
                        if (expr.getCount() > 0 && !this.evaluateRow(application, expr, this.currentRow).IsTrue()) {
                            continue;
                        }

                        for (i14 = 0; i14 < theQuery.rowCount; i14++) {
                            VArray row = theQuery.getRowValues(i14);
                            if (this.compareRows(temp, row, keyMape, qKeyMap) == 0) {
                                for (int ix = 0; ix < source.getCount(); ix++) {
                                    temp.setAt(updateCols.getIntAt(ix), row.getAt(source.getIntAt(ix)));
                                }
                                break;
                            }
                        }
                    } else {
                        int queryPtr = 0;
                        boolean runPtr = false;
                        if (array3.getCount() > 0) {
                            for (; queryPtr < theQuery.rowCount; queryPtr++) {
                                int cmp = this.compareRows(temp, theQuery.getRowValues(queryPtr), keyMape, qKeyMap);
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
                            VArray run = theQuery.getRowValues(queryPtr);
                            if (expr.getCount() <= 0 || this.evaluateRow(application, expr, this.currentRow).IsTrue()) {
                                for (int i1 = 0; i1 < source.getCount(); i1++) {
                                    temp.setAt(updateCols.getIntAt(i1), run.getAt(source.getIntAt(i1)));
                                }
                            }

                            // The matched query row is removed even when the "which" filter
                            // rejected the table row. The row is consumed either way and is never
                            // appended later.
                            theQuery.removeRowAt(queryPtr);
                            // Without "or", further query rows with the same key are dropped as
                            // well, so only the first one is used. With "or", those duplicates
                            // stay and get appended as new rows.
                            if (valsOnly == 0) {
                                for (; queryPtr < theQuery.rowCount; queryPtr++) {
                                    int cmp = this.compareRows(temp, theQuery.getRowValues(queryPtr), keyMape, qKeyMap);
                                    if (cmp < 0) {
                                        break;
                                    }

                                    if (cmp == 0) {
                                        theQuery.removeRowAt(queryPtr);
                                        queryPtr--;
                                    }
                                }
                            }
                        } else if (tFlag != 0) {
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
            if (valMode == 0 && gotMatch == 0 && tFlag == 0 && context == 0 && theQuery.rowCount > 0) {
                for (int iQRow = 0; iQRow < theQuery.rowCount; iQRow++) {
                    VArray temp2 = theQuery.getRowValues(iQRow);
                    if (temp2 != null) {
                        VArray rec = new VArray();
                        // The record is sized to the full column count. Only key and query columns
                        // get values.
                        rec.setSize(this.columnCount);

                        int ix;
                        for (ix = 0; ix < keyMape.getCount(); ix++) {
                            rec.setAt(keyMape.getIntAt(ix), temp2.getAt(qKeyMap.getIntAt(ix)));
                        }

                        for (ix = 0; ix < source.getCount(); ix++) {
                            rec.setAt(updateCols.getIntAt(ix), temp2.getAt(source.getIntAt(ix)));
                        }

                        this.addRecord(this.rowCount, rec, 0, false, tmpCopyFlag != 0);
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
                        VArray iQRow2 = theQuery.getRowValues(iQRow);
                        if (this.compareRows(temp, iQRow2, keyMape, qKeyMap) == 0) {
                            VArray ins = new VArray();
                            if (tmpDelete != 0) {
                                ins.assignFrom(temp);
                            } else {
                                ins.setSize(this.columnCount);

                                for (int iKey = 0; iKey < array3.getCount(); iKey++) {
                                    ins.setAt(keyMape.getIntAt(iKey), iQRow2.getAt(qKeyMap.getIntAt(iKey)));
                                }
                            }

                            for (int iKey = 0; iKey < source.getCount(); iKey++) {
                                ins.setAt(updateCols.getIntAt(iKey), iQRow2.getAt(source.getIntAt(iKey)));
                            }

                            // The position returned by addRecord becomes the insert point for the
                            // next match of the same table row.
                            iIns = this.addRecord(iIns, ins, 0, false, tmpCopyFlag != 0);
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
        if (!CellItem.parseColumnList(strTable, names, nMode))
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
            CStringArray Command2 = new CStringArray();
            for (i = 2; i < Command.getCount(); i++) {
                if (Command.getAt(i).equals(",") || (StringUtil.compareIgnoreCase(Command.getAt(i), "where") == 0))
                    break;
                Command2.appendElement(Command.getAt(i));
            }
            if (Command2.getCount() < 1) return "";

            VData data = VData.MakeData(null, Command2, 0);
            strData = data.getM_str();
            // The value is single-quoted only when needsQuoting returns false.
            if (!CellItem.needsQuoting(strTable, name, nMode))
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
            if ((nFlags & 0x20) != 0 && field.hasBit1())
                continue;
            VData elem = values.getAt(nCol);
            if ((nFlags & 0x10) != 0)
                elem.ToNumber();
            if ((nFlags & 8) != 0 && elem.IsEmpty())
                continue;
            if ((nFlags & 4) != 0) {
                int i1;
                for (i1 = 0; i1 < list.getCount(); i1++) {
                    if (list.getAt(i1).equals(elem))
                        break;
                }
                if (i1 < list.getCount())
                    continue;
            }
            list.pushData(elem);
        }
        list.normalize();

        // Bit 0x80 returns the collected values as an array instead of text.
        if ((nFlags & 0x80) != 0) {
            VData s2 = new VData();
            s2.SetArray(list, true);
            return s2;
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
        int nFlags2;
        int i = 0;

        if (nFlag)
            nFlags2 = 0x81;
        else
            nFlags2 = 1;

        while (i < rowCount) {
            field = getField(i);
            if (field != null && field.maxValue >= 0x7FFF) {
                field.flags &= ~nFlags2;
            }
            i++;
        }
    }

    public boolean setSql(String strSQL, String strSQL2) {
        // A null or empty statement reuses the tokens held from the previous call.
        if (strSQL != null && !StringUtil.isEmptyString(strSQL)) {
            TextHelper.tokenizeInto(strSQL, columnNames2);
            stripFixWhere(columnNames2);
            if (!isCollection())
                rewriteOuterJoins(maxRows, columnNames2);
        }

        if (columnNames2.getCount() < 1) return false;
        sqlText = SqlFormatter.formatSql(columnNames2);
        // Columns are reparsed only when the formatted text differs from strSQL2. Only "select"
        // statements are parsed, and one yielding no columns fails.
        if (strSQL2 == null || StringUtil.isEmptyString(strSQL2) || !sqlText.equals(strSQL2)) {
            resetParse();
            clearCache();
            if (StringUtil.compareIgnoreCase(columnNames2.getAt(0), "select") == 0) {
                if (parseColumns(columnNames2) < 1)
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
            if (field.hasBit1())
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

    public boolean runQuery2(CEditWnd application, String strsql, int nOpenFlag) {
        boolean result = false;
        int nFlags = nOpenFlag;

        if (application != null)
            CEditWnd.activeEditWnd = application;
        touchRecord(this.maxRows);
        if (openIfPooled(this.maxRows)) {
            nFlags |= 1;
        }
        AppSession.clearLastData();
        resetDefaultMode();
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
        // A failed run is retried once, after reopening, and only when currentIndex equals maxRows
        // and the connection is available.
        if (!result && currentIndex == this.maxRows && isAvailable(this.maxRows)) {
            // retry once after reopening the connection
            openIfPooled(this.maxRows);
            if (isMatched()) return false;
            result = runQuery(application, strsql, nFlags);
            if (isMatched()) return false;
        }
        orderBy = "";
        // The result code is 6 on failure and 0 on success. A run that succeeds with no rows still
        // returns false below.
        AppSession.setResultCode(!result ? 6 : 0);
        closeConnection(this.maxRows);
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

    public boolean copyFrom2(RunTable DRT)
    {
        // A null or empty source returns false with this table unchanged.
        if (DRT == null || DRT.getRowCount() < 1) return false;

        int i, j, k, flags;
        ArgItem field;
        VArray values;
        for (i = 0; i < DRT.getRowCount(); i++) {
            field = DRT.getItem(i);
            if (field == null)
                continue;
            if (indexOfColumn(field.name) < 0)
                addColumn(field);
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
            for (j = 0; j < DRT.getRowCount(); j++) {
                field = DRT.getItem(j);
                if (field == null)
                    continue;
                k = indexOfColumn(field.name);
                if (k < 0)
                    continue;
                values.setAt(k, aField.getAt(j));
            }
            TextStyle field2 = new TextStyle();
            field2.primaryList = values;
            field2.flags = flags;
            // startValue is the new record's 1-based position.
            field2.startValue = rowCount + 1;
            records.appendElement(field2);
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
        if (DRC != null && DRC.getType3() == 79) {
            RunTable DRT = DRC.getDrawBase();
            if (DRT != null)
                DRT.refresh();
        }

        TextDb TDB = TextDb.getTable(strClause, false);
        if (TDB != null)
            TDB.clear();

        return true;
    }
}
