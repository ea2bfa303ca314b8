/*
 * Holds a table of records and columns, and builds summary rows from it or sorts it.
 * applyQuerySpec splits a spec string into a clause list and an optional row condition. It
 * resolves the named columns and walks the records in order, accumulating aggregates into
 * per-subkey slots. Each time the key columns change, it hands the finished run to populateRows.
 * sortRuns fills the shared static sort descriptors from columnIndexes and sortIndexes, merges the
 * caller's sort string into them, and sorts records and, where needed, groups. Both methods read
 * and change the instance fields records, rowCount and the column list.
 */
package app.query;

import app.common.TextStyle;
import app.format.SqlFormatter;
import app.grid.ControlBase;
import app.grid.GridView;
import app.names.TextUtils2;
import app.tabs.Cell;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

public class CacheOwner implements RunDefs, RunMacro {

    /**
     * The four static sort fields are shared by every instance and are rebuilt on each sortRuns
     * call before being passed to StringUtil.sortGroupedRows.
     */
    static CWordArray runSortColumns = new CWordArray();
    static CWordArray runRecodeIds = new CWordArray();
    static CWordArray runSortFlags = new CWordArray();
    /**
     * Set to the number of persistent sort columns copied from columnIndexes; keys appended after
     * that prefix come only from the current sort string.
     */
    static int runSortMode = 0;
    
    String recordType = "CRunRec";
    public VArray values = new VArray();
    public CObArray records = new CObArray();
    public CObArray groups = new CObArray();
    public CStringArray filterHolders = new CStringArray();
    public CWordArray columnIndexes = new CWordArray();
    public CWordArray sortIndexes = new CWordArray();
    public CStringArray addedNames = new CStringArray();
    public int columnCount = 0;
    public int rowCount = 0;
    public boolean sorted = false;
    public boolean filtered;
    public boolean changed3;
    public int defaultFlags;
    public static int defaultMode = 1;
    
    /**
     * Returns false for an empty spec, an unknown subkey column or an empty table, and true
     * otherwise. A false return after the clause pass can still leave columns added by addColumn.
     */
    public boolean applyQuerySpec(CEditWnd request, ControlBase ctrl, String sortstr, boolean extend_flag, boolean decend_flag, boolean sub_flag) {

        QualifiedRange range;

        if (sortstr == null || StringUtil.isEmptyString(sortstr)) {
            return false;
        }

        CStringArray list2 = new CStringArray();
        CStringArray list3 = new CStringArray();
        TextHelper.tokenize(sortstr, list2);

        // The spec is cut at the first "which", or else the first "where". For example, "key = a ,
        // sum = b where x > 1" leaves "key = a , sum = b" as clauses and "x > 1" as the condition.
        // A keyword at position 0 is not split off.
        int p2 = TextHelper.indexOf(list2, "which");
        if (p2 < 0) {
            p2 = TextHelper.indexOf(list2, "where");
        }

        if (p2 > 0) {
            list3.assignFrom(list2);
            list2.truncate(p2);
            list3.deleteRange(0, p2 + 1);
        }

        // An empty condition list leaves where with no entries, and the row filter further down is
        // then skipped.
        VArray where = new VArray();
        where.parseTokens(request, list3, 0);

        CStringArray keyNames = new CStringArray();
        CStringArray keyValues = new CStringArray();
        CStringArray keyValues2 = new CStringArray();

        CStringArray groupNames = new CStringArray();
        CStringArray groupValues = new CStringArray();
        CStringArray groupValues2 = new CStringArray();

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

        // Each token either starts a "name = ..." clause or is a bare lookup. A clause loop stops
        // on its comma, and the for-step then moves past that comma.
        for (pos = 0; pos < list2.getCount(); pos++) {

            str = list2.getAt(pos);

            // The bound requires at least one token after the "=", so a trailing "name =" is
            // treated as a bare lookup.
            if (pos < (list2.getCount() - 2) && list2.getAt(pos + 1).equals("=")) {

                gotvalue = false;

                if (StringUtil.compareIgnoreCase(str, "key") == 0) {

                    for (pos += 2; pos < list2.getCount() && !list2.getAt(pos).equals(","); pos++) {
                        keyNames.appendElement(list2.getAt(pos));
                    }

                    // Key columns are inserted at the front with type 0, so positions 0 to
                    // keyCount-1 of colNames and colValues always hold the keys, even if other
                    // clauses come first. Later loops start at keyNames.getCount() for this
                    // reason.
                    keyValues.truncate(keyNames.getCount());
                    keyValues2.truncate(keyNames.getCount());

                    colNames.insertAll(0, keyNames.toArray());
                    colValues.insertAll(0, keyValues.toArray());
                    colTypes.insertRepeatedInt(0, 0, keyNames.getCount());

                    // For a control with type code 75, mode becomes the largest 1-based grid
                    // position among the key columns. Keys at grid columns 2 and 5 give mode 6,
                    // and a -1 lookup adds up to 0, which leaves mode unchanged.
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

                    for (pos += 2; pos < list2.getCount() && !list2.getAt(pos).equals(","); pos++) {
                        groupNames.appendElement(list2.getAt(pos));
                    }

                    // Group names that are not also key names are dropped. The loop runs backwards
                    // so that removeAt does not shift entries still to be checked.
                    for (int i = groupNames.getLastIndex(); i >= 0; i--) {
                        if (TextHelper.indexOf(keyNames, groupNames.getAt(i)) < 0) {
                            groupNames.removeAt(i);
                        }
                    }

                    groupValues.truncate(groupNames.getCount());
                    groupValues2.truncate(groupNames.getCount());

                } else if (StringUtil.compareIgnoreCase(str, "subkey") == 0) {

                    // The column named right after "=" must exist, otherwise the whole call fails
                    // before any state is changed. The pos += 3 below skips the name, the "=" and
                    // this column.
                    subkeyidx = indexOfColumn(list2.getAt(pos + 2));

                    if (subkeyidx < 0) {
                        return false;
                    }

                    for (pos += 3; pos < list2.getCount() && !list2.getAt(pos).equals(","); pos++) {

                        if (StringUtil.compareIgnoreCase(list2.getAt(pos), "all") == 0) {

                            bAll = true;

                        } else if (StringUtil.compareIgnoreCase(list2.getAt(pos), "NoSort") == 0) {

                            bSort = false;

                        } else {

                            // Other subkey tokens are evaluated as values, and each non-empty
                            // result becomes a preset subkey value that gets its own slot in that
                            // order.
                            str = VData.MakeData(request, list2.getAt(pos)).getM_str();
                            if (!StringUtil.isEmptyString(str)) {
                                subkeyTypes.appendElement(str);
                            }
                        }
                    }

                } else if (StringUtil.compareIgnoreCase(str, "mode") == 0) {

                    for (pos += 2; pos < list2.getCount() && !list2.getAt(pos).equals(","); pos++) {

                        if (StringUtil.compareIgnoreCase(list2.getAt(pos), "moreThanOne") == 0) {

                            bCountOne = true;

                        } else if (StringUtil.compareIgnoreCase(list2.getAt(pos), "top") == 0) {

                            bTop = true;

                        } else if (StringUtil.compareIgnoreCase(list2.getAt(pos), "includeSum") == 0) {

                            bIncludeSums = true;

                        } else if (!decend_flag) {

                            if (StringUtil.compareIgnoreCase(list2.getAt(pos), "removedetail") == 0) {

                                bRemoveDetails = true;

                            }else  if (StringUtil.compareIgnoreCase(list2.getAt(pos), "ignoreblank") == 0) {

                                bIgnoreBlank = true;

                            }
                        }
                    }

                    // When descending and top are both set, moreThanOne is cancelled.
                    if (decend_flag && bTop) {
                        bCountOne = false;
                    }

                } else {

                    // A clause name known to SqlFormatter.aggregateIndex gets that index plus one
                    // as its column type, and "tot" gets type 20. The type chooses the
                    // accumulation case in the switch further down.
                    nfields = SqlFormatter.aggregateIndex(str) + 1;

                    if (nfields == 0 && StringUtil.compareIgnoreCase(str, "tot") == 0) {
                        nfields = 20;
                    }

                    if (nfields > 0) {

                        for (pos += 2; pos < list2.getCount() && !list2.getAt(pos).equals(","); pos++) {

                            range = new QualifiedRange(list2.getAt(pos));

                            if (range.kind == 1) {

                                colNames.appendElement(range.simpleName);
                                colValues.appendElement("");
                                colTypes.appendLong(nfields);

                            } else if (range.kind == 2) {

                                // Kind 2 matches every existing column whose name starts with
                                // simpleName, ignoring case, and continues with digits only. For
                                // example, "q" matches "q1" and "q12" but not "qa".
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

                                // Kind 3 generates names through range.format, with numbers from
                                // range.digits up to range.rangeStart inclusive.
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

                        // A non-aggregate clause gathers its tokens, joined by spaces, up to a
                        // comma outside parentheses. The result is prefixed with '=' to form an
                        // expression, so "x = f ( a , b )" yields "=f ( a , b )" with type 0.
                        int level = 0;
                        colValue = "";

                        for (pos += 2; pos < list2.getCount(); pos++) {

                            if (list2.getAt(pos).equals("(")) {
                                level++;
                            }

                            if (list2.getAt(pos).equals(")")) {
                                level--;
                            }

                            if (level < 1 && list2.getAt(pos).equals(",")) {
                                break;
                            }

                            if (!StringUtil.isEmptyString(colValue)) {
                                colValue += " ";
                            }

                            colValue += list2.getAt(pos);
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

                // A bare token adds one type-1 column for each non-negative index that findRows
                // returns and that getItem resolves.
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

        // Key and group names that do not resolve to a column are skipped.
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

        // Each non-key output column receives its source column as a 1-based index, and 0 means it
        // has no source and is skipped while folding.
        orderIndexes.resize(colNames.getCount());

        pos = keyNames.getCount();

        for (; pos < colNames.getCount(); pos++) {

            nfields = indexOfColumn(colNames.getAt(pos));

            if (StringUtil.isEmptyString(colValues.getAt(pos))) {

                if (nfields >= 0) {
                    orderIndexes.setInt(pos, nfields + 1);
                    // Type 9 or 10 with sub_flag false makes the method call resetTokens on every
                    // record at the end.
                    if (sub_flag == false && (colTypes.getIntAt(pos) == 9 || colTypes.getIntAt(pos) == 10)) {
                        ordering = true;
                    }
                }

            } else if (nfields < 0) {

                // A computed column whose name does not exist yet is created here, before the
                // empty-table check.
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

        // Without a subkey there is one slot, index 0, with an empty label. record2Arr holds the
        // running values and group2Arr the per-column counts at the same positions.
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

            // With "all", every distinct subkey value in the table is appended in order of first
            // appearance, so each one gets a preset slot.
            for (int i = 0; i < rowCount; i++) {

                rec = (TextStyle) records.getAt(i);
                str = rec.primaryList.getData(subkeyidx).getM_str();

                if (TextHelper.indexOf(subkeyTypes, str) < 0) {
                    subkeyTypes.appendElement(str);
                }
            }
        }

        // aggregatedRows counts rows folded since the last key change, and subAggregated counts
        // rows since the last group change (extend_flag only). matchedRows counts every folded
        // row, and prevIndex marks where the current run started.
        aggregatedRows = 0;
        subAggregated = 0;
        prevIndex = 0;
        matchedRows = 0;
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

                // keyValues2 receives the current row's keys. keyTest becomes true if any of them
                // differs, ignoring case, from the stored keys of the current run.
                for (int i = 0; i < keyIndexes.getCount(); i++) {
                    str = rowVal.getData(keyIndexes.getIntOrZero(i)).getM_str();
                    keyValues2.setAt(i, str);
                    if (StringUtil.compareIgnoreCase(str, keyValues.getAt(i)) != 0) {
                        keyTest = true;
                    }
                }

                if (extend_flag) {
                    for (int i = 0; i < groupIndexes.getCount(); i++) {
                        str = rowVal.getData(groupIndexes.getIntAt(i)).getM_str();
                        groupValues2.setAt(i, str);
                        if (StringUtil.compareIgnoreCase(str, groupValues.getAt(i)) != 0) {
                            groupTest = true;
                        }
                    }
                }

                if (keyTest) {

                    // A run is flushed if it folded at least one row and moreThanOne is off, or it
                    // folded more than one row without a subkey, or it produced more than one
                    // subkey slot. For example, with moreThanOne set, no subkey and a single-row
                    // run, nothing is emitted.
                    if (matchedRows > 0 && (!bCountOne || (aggregatedRows > 1 || subAggregated > 1) && subkeyidx < 0 || valueGroups.getCount() > 1)) {

                        // Without top, output is placed at the row that starts the new key; with
                        // top, it goes at the first row of the finished run. The value returned by
                        // populateRows advances n.
                        if (!bTop) {
                            prevIndex = n;
                        }

                        n += populateRows(request, ctrl, prevIndex, colNames, colValues, colTypes, mode, subkeyidx, valueGroups, record2Arr, group2Arr, rowCounts, extend_flag ? subAggregated : aggregatedRows, bIgnoreBlank, bTop ? prevIndex : n - 1, !decend_flag || !bTop, bSort);
                    }

                    // Writing the new keys into the first colValues positions makes the next
                    // emitted rows carry them.
                    for (int i = 0; i < keyValues2.getCount(); i++) {
                        keyValues.setAt(i, keyValues2.getAt(i));
                        colValues.setAt(i, keyValues2.getAt(i));
                    }

                    // A group change clears the values and counts in every slot and sets each
                    // slot's row count to 0.
                    if (groupTest) {

                        groupValues.assignFrom(groupValues2);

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

                        // Without extend_flag, a key change clears slot 0 except type-20 columns,
                        // which keep accumulating across keys. With a subkey, all slots are
                        // dropped and rebuilt as rows arrive.
                        if (subkeyidx < 0) {

                            aggregateValues = (VArray) record2Arr.getAt(0);
                            aggregateCounts = (VArray) group2Arr.getAt(0);

                            for (int j = 0; j < colNames.getCount(); j++) {
                                if (colTypes.getIntAt(j) != 20) {
                                    aggregateValues.setEmpty(j, 1);
                                    aggregateCounts.setEmpty(j, 1);
                                }
                            }

                        } else {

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

            // Only records with maxValue of at least 32767 are folded, and the where condition is
            // evaluated for row n.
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

                    // Preset subkey slots are created once, while no slot exists yet, so their
                    // order follows subkeyTypes.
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

                    // With ignoreblank, a subkey value that TextUtils2.isEmptyDate accepts is not
                    // given a slot.
                    if (!bIgnoreBlank || !TextUtils2.isEmptyDate(str)) {

                        // An existing slot for the value gets its row count raised. An unseen
                        // value gets a new slot appended with count 1.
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

                    // Only non-key columns are folded, using each column's 1-based source index.
                    for (int i = keyNames.getCount(); i < orderIndexes.getCount(); i++) {

                        aggPos = orderIndexes.getIntOrZero(i) - 1;
                        if (aggPos < 0) {
                            continue;
                        }

                        value = rowVal.getData(aggPos);
                        if (sub_flag && value.IsNull()) {
                            continue;
                        }

                        total = aggregateValues.getData(i);
                        totalType = colTypes.getIntAt(i);

                        // Types 1, 3, 9, 10 and 20 accumulate through operatorInc. Type 4 keeps
                        // the smallest value, type 5 the largest, and type 6 the smallest
                        // non-empty value. Type 8 accumulates and also counts, while type 7 only
                        // counts non-empty values in group2Arr. For values 3, 7 and 5, type 4
                        // gives 3, type 5 gives 7 and type 7 gives a count of 3. Any other type,
                        // including 0, is ignored.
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

                // The counters also grow for rows that got no slot, which affects the flush test.
                aggregatedRows++;

                if (extend_flag) {
                    subAggregated++;
                }

                matchedRows++;
            }
        }

        // The last run is flushed with the same test. n equals rowCount here, so without top the
        // output goes after the last row.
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

            // With removedetail, only summary rows stay, and their flags are cleared. After each
            // removal, i is moved back to recheck the shifted row, and rowCount is re-read on each
            // pass.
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

        if (ordering) {
            for (int i = 0; i < rowCount; i++) {
                rec = (TextStyle) records.getAt(i);
                if (rec != null) {
                    rec.primaryList.resetTokens();
                }
            }
        }

        // For a grid with descending and top set, the output column names are passed to the grid
        // as pending names.
        if (decend_flag && bTop) {
            if (ctrl != null && ctrl.getTypeCode() == 75) {
                ((GridView) ctrl).addPendingNames(colNames);
            }
        }

        return true;
    }

    /**
     * Sorts by the given string without removing empty groups and without rebuilding records from
     * groups.
     */
    public boolean sortBy(ControlBase list, String sortstr) {
        return sortRuns(list, sortstr, false, false);
    }

    /**
     * Returns false if the table is not filtered, is empty, or has no sort key. All other paths
     * return true.
     */
    public boolean sortRuns(ControlBase list, String sortstr, boolean removeEmptyGroups, boolean allow_dupfile) {

        TextStyle rec;
        ObjectName itm;
        Cell cell;
        String str;
        boolean decend_flag;
        int nfields;
        int p2;
        int p3;

        if (!filtered) {
            return false;
        }

        // In re-sort mode, records are rebuilt from groups, skipping entries with flag 0x400, and
        // rowCount is updated to match. groups is cleared afterwards when filterHolders is empty.
        if (allow_dupfile && groups.getCount() > 0) { // re-sort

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

        // finishLoad runs first whenever the table is not yet marked sorted.
        if (!sorted) {
            finishLoad();
        }

        if (rowCount < 1) {
            return false;
        }

        // The persistent sort columns and directions are copied into the static arrays. Each
        // recode id is 2 for names in addedNames, otherwise the item's array depth.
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
            // extractDescending removes a descending marker from the item and reports it. A
            // leading digit is read as a 1-based column number, so "3" selects index 2, while
            // other items are looked up by name.
            decend_flag = TextUtils2.extractDescending(sb);
            str = sb.toString();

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

                p2 = TextHelper.indexOf(addedNames, itm.name);

                p2 = (p2 >= 0 ? 2 : itm.getArrayDepth());

                // A depth-0 column in a type-75 grid becomes recode 1 when the profile sorts by
                // cell type and the grid cell is a sort cell.
                if (p2 == 0 && list != null && list.getTypeCode() == 75 && CProfile.IsSortByCellType()) {
                    cell = ((GridView) list).getCellByName(itm.name);

                    if (cell != null && cell.isSortCell()) {
                        p2 = 1;
                    }
                }

                for (p3 = 0; p3 < runSortColumns.getCount(); p3++) {
                    if (runSortColumns.getIntAt(p3) == nfields) {
                        break;
                    }
                }

                // A column that is already a sort key gets its recode and direction updated, and
                // the direction is also stored in sortIndexes so later sorts keep it. Any other
                // column is appended for this sort only.
                if (p3 < runSortColumns.getCount()) {

                    runRecodeIds.setInt(p3, p2);
                    runSortFlags.setInt(p3, decend_flag ? 1 : 0);

                    for (int j = 0; j < columnIndexes.getCount(); j++) {
                        if (columnIndexes.getIntAt(j) != nfields) {
                            continue;
                        }

                        sortIndexes.setInt(j, decend_flag ? 1 : 0);
                        break;
                    }

                } else {

                    runSortColumns.appendLong(nfields);
                    runRecodeIds.appendLong(p2);
                    runSortFlags.appendLong(decend_flag ? 1 : 0);
                }
            }
        }

        // A "_CATSORT_" column, if present, is always added last as an ascending key with recode
        // 1.
        if ((nfields = indexOfColumn("_CATSORT_")) >= 0) {
            runSortColumns.appendLong(nfields);
            runRecodeIds.appendLong(1);
            runSortFlags.appendLong(0);
        }

        if (runSortColumns.getCount() < 1) {
            return false;
        }

        p3 = rowCount;

        // Summary rows with a positive stepSize are removed from back to front. A last row with
        // flag bit 2 is left out of p3, which only affects the fewer-than-two early return.
        if (removeEmptyGroups) {

            for (int i = p3 - 1; i >= 0; i--) {

                rec = getField(i);

                if (rec == null || !rec.isSummaryRow() || rec.stepSize <= 0) {
                    continue;
                }

                removeRow(i);
            }

            p3 = rowCount;
            if (p3 < 2) {
                return true;
            }

            if ((getRowFlags(p3 - 1) & 2) != 0) {
                p3--;
            }
        }

        if (p3 < 2) {
            return true;
        }

        StringUtil.sortGroupedRows(records, runSortColumns, runRecodeIds, runSortFlags, runSortMode);

        if (groups.getCount() < 2) {
            return true;
        }

        // When the group count equals the row count, the groups are always re-sorted below.
        if (!removeEmptyGroups && groups.getCount() == p3) {
            removeEmptyGroups = true;
        }

        // Otherwise the groups are sorted only if at least one has an index above 0. If none does,
        // only records are sorted.
        for (p3 = 0; !removeEmptyGroups && p3 < groups.getCount(); p3++) {

            rec = (TextStyle) groups.getAt(p3);

            if (rec != null && rec.index > 0) {
                break;
            }

        }

        if (!removeEmptyGroups && p3 < groups.getCount()) {
            StringUtil.sortGroupedRows(groups, runSortColumns, runRecodeIds, runSortFlags, runSortMode);
            return true;
        }

        if (!removeEmptyGroups) {
            return true;
        }

        StringUtil.sortGroupedRows(groups, runSortColumns, runRecodeIds, runSortFlags, runSortMode);   //re-sort...
        return true;
    }
}
