package app.query;

import app.common.TextStyle;
import app.common.Timestamp;
import app.format.SqlFormatter;
import app.geom.ConfigOptions;
import app.grid.ControlBase;
import app.grid.GridView;
import app.names.TextUtils2;
import app.session.AppSession;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.ChartView;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.mfc.CByteArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import java.util.HashMap;
import app.tabs.AggregateGroup;

/**
 * Pivots rows into grouped records, runs multi-table deletes and reads cells by row and column.
 * The grouping code passes this object to AggregateGroup and keeps numbering in its static fields,
 * so calls on two tables must not overlap.
 */
public class RunTable implements RunDefs, RunMacro {

    // ========== Fields ==========

    public static CObArray fieldDefs = new CObArray();

    public static int  lastRow = -1;
    public static boolean busy = false;
    public static boolean busy2 = false;
    public static CStringArray pendingNames = new CStringArray();

    String recordType       = "CRunRec";
    public VArray    values         = new VArray();
    public VArray    rowFlags       = new VArray();
    public String    orderBy        = "";

    public CObArray     columns        = new CObArray();
    HashMap nameIndex      = new HashMap<>();
    public CObArray     records        = new CObArray();
    public CStringArray columnNames4   = new CStringArray();
    public int          columnCount     = 0;
    public int          rowCount        = 0;
    public boolean dirty          = false;
    public boolean enabled2       = true;
    public boolean filtered;
    /** Row currently handled by the grouping loops. */
    public int     currentRow;

    public boolean changed;

    // ========== Methods ==========

    /**
     * Parses row, column, mode and aggregate specifications, regroups the rows
     * into a pivot table and publishes the result to the target control.
     */
    public boolean parseColumnSpec(CEditWnd conn, ControlBase target, String spec) {
        GridView view;
        // Sort keys and directions of a grid target are cleared before the row check, so they are
        // emptied even when the call returns false for an empty table.
        if (target != null && target.getType3() == 0x4B /* grid type */) {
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
        int             hasRows2      = 0;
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
                    ConfigOptions spec2 = new ConfigOptions();
                    spec2.path     = tokens.getAt(i + 2);
                    spec2.priority     = colIndex;
                    // Column items default to retryCount 1 and row items to 0. The words that
                    // follow may override this.
                    if (!isRows) spec2.retryCount = 1;
                    for (i = i + 3; i < tokens.getCount() && !tokens.getAt(i).equals(","); i++) {
                        if (StringUtil.compareIgnoreCase(tokens.getAt(i), "asc") == 0)
                            spec2.retryCount = 1;
                        else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "desc") == 0)
                            spec2.retryCount = 2;
                        else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "None") == 0)
                            spec2.retryCount = 0;
                        else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "moreThanOne") == 0)
                            spec2.enabled = true;
                        else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "top") == 0
                                 || StringUtil.compareIgnoreCase(tokens.getAt(i), "left") == 0)
                            spec2.hidden = true;
                        else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "expand") == 0)
                            spec2.cached = true;
                        else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "Sort") == 0
                                 && i + 2 < tokens.getCount()
                                 && tokens.getAt(i + 1).equals("=")) {
                            spec2.version = indexOfColumn(tokens.getAt(i + 2));
                            // A Sort reference to a known column raises retryCount to at least 1.
                            if (spec2.version >= 0 && spec2.retryCount < 1)
                                spec2.retryCount = 1;
                            // Skips the "=" and the referenced column name.
                            i += 2;
                        } else {
                            // Any other word becomes the description. Only on a column item does
                            // it mark the result for the later level and aggregate passes.
                            spec2.description = tokens.getAt(i);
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
                            if (!StringUtil.isEmptyString(spec2.label))
                                spec2.label += " ";
                            spec2.label += tokens.getAt(i);
                        }
                    }
                    // A "row" item is stored in columnSpecs and a "column" item in rowSpecs. All
                    // code below uses these lists by those names.
                    if (isRows) {
                        columnSpecs.appendElement(spec2);
                    } else {
                        rowSpecs.appendElement(spec2);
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
        clearSnapshots();
        // Each non-zero field mode is written into that column's token in every row. hasRows2
        // records this so the tokens are reset after the rebuild.
        for (i = 0; i < fieldIndexes.getCount(); i++) {
            if (fieldModes.getByte(i) != 0) {
                for (int r = 0; r < rowCount; r++) {
                    VArray val = getRowArray(r);
                    if (val != null)
                        val.setTokenAt(fieldIndexes.getIntAt(i), fieldModes.getByte(i));
                }
                hasRows2 = 1;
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
        AggregateGroup groups2 = new AggregateGroup();
        CObArray   styles    = new CObArray();
        CObArray   styles2   = new CObArray();
        styles.truncate(rowCount);
        styles2.truncate(rowCount);
        // findOrCreateGroup receives this object, and currentRow is the documented row the
        // grouping loops handle, so it must point at the row being grouped.
        currentRow = 0;
        while (currentRow < rowCount) {
            AggregateGroup fg2;
            if (columnSpecs.getCount() > 0) {
                fg2 = groups.findOrCreateGroup(conn, this, columnSpecs, 0);
                styles.setAt(currentRow, fg2);
            }
            if (rowSpecs.getCount() > 0) {
                fg2 = groups2.findOrCreateGroup(conn, this, rowSpecs, 0);
                styles2.setAt(currentRow, fg2);
            }
            currentRow++;
        }
        if (sorted != 0) {
            AggregateGroup.groupCounter = 0;
            groups2.assignLevel();
        }
        // The order of these steps matters because nextSlot and slotMode are static. Value columns
        // are numbered starting after the existing columns, so totalColumns = columnCount + the
        // slots groups2 hands out.
        AggregateGroup.nextSlot = columnCount;
        AggregateGroup.slotMode = 1;
        groups2.advanceCounter(fieldNames.getCount());
        int totalColumns = AggregateGroup.nextSlot;
        // The groups of row items are then numbered from 0. That count is the number of output
        // records.
        AggregateGroup.nextSlot = 0;
        AggregateGroup.slotMode = 0;
        groups.advanceCounter(1);
        int colCount = AggregateGroup.nextSlot;
        CObArray    colDefs      = new CObArray();
        copyRecords(colDefs, columns);
        AggregateGroup.nextSlot = 0;
        AggregateGroup.slotMode = 1;
        groups2.declareFields(colDefs, fieldItems);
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
                for (i = 0; i < fieldIndexes.getCount(); i++) {
                    dstStyle.primaryList.setEmpty(fieldIndexes.getIntAt(i), fieldModes.getByte(i));
                }
                dstStyle.primaryList.truncate(totalColumns);
                // startValue is 1-based: slot 0 gets 1.
                dstStyle.startValue = colOffset + 1;
                grouped.setAt(colOffset, dstStyle);
            }
            AggregateGroup fg2 = (AggregateGroup) styles2.get(currentRow);
            fg2.accumulate(dstStyle.primaryList, itemStyle.primaryList, fieldIndexes, setMode);
            currentRow++;
        }
        // This second pass over each record runs only when a column item carried a description.
        if (sorted != 0) {
            VArray buf = new VArray();
            for (i = 0; i < colCount; i++) {
                TextStyle mr = (TextStyle) grouped.get(i);
                if (mr != null) {
                    groups2.aggregate(mr.primaryList, buf, fieldIndexes, fieldModes);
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
        enabled2 = true;
        currentRow = 0;
        rowCount     = records.getCount();
        if (hasRows2 != 0) {
            for (i = 0; i < fieldModes.getCount(); i++) {
                // Modes 5 and 10 are reset to 0 before the aggregate names are built.
                if (fieldModes.getByte(i) == 5 || fieldModes.getByte(i) == 10)
                    fieldModes.setByte(i, 0);
            }
        }
        CStringArray aggregateNames = new CStringArray();
        groups2.appendAggregateNames(columns, fieldNames, fieldModes, aggregateNames);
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
                applySort(conn, target, s, false, false, true);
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
                s += fd.enabled ? ("mode = morethanone.getTop(), ") : ("mode =.getTop(), ");
                s += fd.path;
                s += " = ";
                s += fd.description;
                if (hasEdit == true) s += " '\b'";
                s += String.format(", _RowID_ = %d, ", (i + 1));
                s += TextHelper.join(aggregateNames, ", ");
                applySort(conn, target, s, false, false, true);
                if (view != null)
                    view.getSortDirections().appendElement(s);
            }
        }
        if (hasRows2 != 0) {
            for (i = 0; i < rowCount; i++) {
                TextStyle mr = (TextStyle) records.get(i);
                if (mr != null)
                    mr.primaryList.resetTokens();
            }
        }
        if (view != null && view.getLineHeight2() > 0) {
            CStringArray aggregates = new CStringArray();
            groups2.appendAggregates(columns, fieldNames, fieldModes, aggregates);
            TextHelper.removeCommas2(aggregates);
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
            groups2.appendAggregateNames(columns, fieldNames, fieldModes, aggregateNames);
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
                groups2.collectRows(conn, i, rowData, rowTitles);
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
                    view.syncFromParent2();
            } else if (target.getType3() == 0x2D) {
                ((ChartView) target).loadColumns();
            }
            conn.SetPaint(true);
            conn.Invalidate();
        }
        CStringArray expandKeys = new CStringArray();
        CStringArray expandTitles = new CStringArray();
        CWordArray expandIndexes = new CWordArray();
        for (i = 0; i < columnSpecs.getCount(); i++) {
            ConfigOptions fd2 = (ConfigOptions) columnSpecs.get(i);
            // The expand flag on the last item of each list is ignored.
            if (fd2.cached && i < columnSpecs.getLastIndex()) {
                int x = indexOfColumn(fd2.path);
                if (x >= 0) {
                    expandKeys.appendElement(fd2.path);
                    expandIndexes.appendLong(x);
                }
            }
        }
        for (i = 0; i < rowSpecs.getCount(); i++) {
            ConfigOptions fd2 = (ConfigOptions) rowSpecs.get(i);
            if (fd2.cached && i < rowSpecs.getLastIndex() && indexOfColumn(fd2.path) >= 0)
                expandTitles.appendElement(fd2.path);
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
            if (TextHelper.indexOf(columnNames4, cmds.getAt(i)) < 0)
                columnNames4.appendElement(cmds.getAt(i));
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
        String  action    = TextHelper.tokenAt(sql, 0);
        boolean isDeleteMulti = StringUtil.compareIgnoreCase(action, "delete") == 0
                             && StringUtil.compareIgnoreCase(TextHelper.tokenAt(sql, 1), "multi") == 0;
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
        String tables = StringUtil.trim(StringUtil.removeRange(StringUtil.trim(StringUtil.removeRange(cmd, 0, 7)), 0, 5));
        if (!StringUtil.regionNotEqualsIgnoreCase(tables, "from ", 5))
            tables = StringUtil.trim(StringUtil.removeRange(tables, 0, 5));
        CStringArray tableNames = new CStringArray();
        // Table names are split on commas. With an empty list nothing runs and the result is true.
        TextHelper.splitByChar(tables, tableNames, ',');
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
        VArray values2 = values;
        // A valid row index reads that row. Any other value reads the current values.
        if (parentDepth >= 0 && parentDepth < rowCount)
            values2 = getRowArray(parentDepth);
        int kind = fi.kind;
        if (kind == 2) {
            int len = fi.simpleName.length();
            for (int i = 0; i < columnCount; i++) {
                ObjectName fd = getItem(i);
                // The name must start with the prefix, case ignored, and the rest must be all
                // digits. Prefix Q matches Q1 and Q12 but not QA.
                if (!StringUtil.regionNotEqualsIgnoreCase(fd.name, fi.simpleName, len)
                        && TextUtils2.isDigits(StringUtil.substringFrom(fd.name, len))) {
                    VData val = values2.getData(i);
                    // Parsed as op 58, or op 59 with a non-empty value.
                    if (op == 58 || op == 59 && !TextUtils2.isEmptyValue(val))
                        valueList.pushData(val);
                }
            }
        } else if (kind == 3) {
            // Both bounds are inclusive. The range is empty when digits exceeds rangeStart.
            for (int i = fi.digits; i <= fi.rangeStart; i++) {
                int j = indexOfColumn(String.format(fi.format, fi.simpleName, Integer.valueOf(i)));
                if (j >= 0) {
                    VData val = values2.getData(j);
                    if (op == 58 || op == 59 && !TextUtils2.isEmptyValue(val))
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

}
