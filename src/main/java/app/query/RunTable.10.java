package app.query;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.Common;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import app.common.TextStyle;
import app.format.SqlFormatter;
import app.grid.ControlBase;
import app.grid.GridView;
import app.draw.ActionContext;
import java.util.HashMap;
import app.names.TextUtils2;
import app.text.CharClass;
import app.text2.StringUtil;
import app.text2.TextHelper;

/**
 * The static fields are shared by every instance.
 */
public class RunTable implements RunDefs, RunMacro {
    static int sortMode = 0;
    public static CStringArray columnNames = new CStringArray();
    public static CStringArray excludedColumns = new CStringArray();
    public static int activeColumn = -1;
    public static CObArray fieldDefs = new CObArray();
    public static int activeIndex = -1;
    public static boolean busy = false;
    public static boolean busy2 = false;
    public static boolean suspended = false;
    public static CStringArray extraNames = new CStringArray();
    public static boolean enabled = true;
    /**
     * These three arrays are parallel, and index k in each describes one replacement.
     */
    public static CWordArray replaceIds = new CWordArray();
    public static CStringArray replacePatterns = new CStringArray();
    public static CStringArray replaceValues = new CStringArray();
    static String[] sqlKeywords = {"select", "distinct", "group", "union", "join", "case", "decode", "top"};
    String className = "CRunRec";
    public VArray values = new VArray();
    public VArray rowFlags = new VArray();
    public CObArray columns = new CObArray();
    HashMap nameIndex = new HashMap<>();
    public CObArray records = new CObArray();
    public CObArray groups = new CObArray();
    public CWordArray columnIndexes = new CWordArray();
    public CStringArray columnNames4 = new CStringArray();
    public int columnCount = 0;
    public int rowCount = 0;
    public boolean dirty = false;
    public int maxRows;
    public boolean filtered;
    public int currentRow;
    public boolean changed;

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
        ExprTokenizer.tokenize(expression, cols);
        for (int i = 0; i < cols.size(); i++) {
            String colName = cols.get(i);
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
        if (idx >= 0 && StringUtil.compareIgnoreCase(tokens.get(idx   ), "fix") == 0
            && StringUtil.compareIgnoreCase(tokens.get(idx +1), "where") == 0) {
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
            if (replaceIds.elementAt(i) == sourceId
                && StringUtil.compareIgnoreCase(replacePatterns.get(i), pattern) == 0) {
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
        TextHelper.splitByChar(connectionString, parts, ';');

        int partCount = parts.size();
        if (partCount < 2) return false;

        int dbType = parseDbType(parts.get(0));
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
        def.name = parts.get(0);
        def.mode = 0;
        String scheme = parts.get(1);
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
                if (!StringUtil.regionNotEqualsIgnoreCase(parts.get(ip   ), "Data Source", 11)) {
                    String src = parts.get(ip);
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
                else if (!StringUtil.regionNotEqualsIgnoreCase(parts.get(ip   ), "Type", 4)) {
                    String src = parts.get(ip);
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
            for (int i2 = 2; i2 < parts.size(); i2++) {
                String src = parts.get(i2);
                int eq2 = TextUtils2.indexOfChar(src, '=');
                // A part without "=" sets the target. Later bare parts or URL= parts overwrite it,
                // so the last one wins.
                if (eq2 < 0) {
                    def.target = src;
                    continue;
                }
                String key = StringUtil.left(src, eq2);
                int keyLen = eq2+1;
                src = StringUtil.substringFrom(src, keyLen);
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
            VData val = row.get(colIdx);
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
        if (StringUtil.compareIgnoreCase(tokens.get(0), "URL") == 0
            || StringUtil.compareIgnoreCase(tokens.get(0), "Agent") == 0) {
            i = 1;
            while (i < tokens.size() && !tokens.get(i   ).equals(",")) {
                i++;
            }
            i++;
            if (i >= tokens.size()) {
                return false;
            }
            if (StringUtil.compareIgnoreCase(tokens.get(i   ), "NoSql") == 0) {
                return false;
            }
        }
        int type2 = getDbType(sourceId);
        boolean changed = false;
        // Only replacements registered under this source's db type apply, because replaceIds is
        // compared with getDbType(sourceId). Matching starts after any URL/Agent prefix.
        for (int k = 0; k < replaceIds.size(); k++) {
            int op = replaceIds.get(k);
            if (op != type2) {
                continue;
            }
            String op_name = replacePatterns.get(k);
            int tok_start = i;
            while (tok_start < tokens.size()) {
                if (StringUtil.compareIgnoreCase(op_name, tokens.get(tok_start   ))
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
        if (type2 == 2) {
            // old-style outer joins "=*" and "*=" become "(+)" joins
            int t = 0;
            while (t < tokens.size()) {
                // Example: a, =*, b becomes a, (+), =, b. The extra t++ steps past the "=" so the
                // loop does not examine it again.
                if (StringUtil.compareStrings(tokens.get(t), "=*") == 0) {
                    tokens.set(t, "=");
                    tokens.insertAt(t, "(+)");
                    changed = true;
                    t++;
                }
                else if (t < tokens.size() - 1
                    && StringUtil.compareStrings(tokens.get(t), "*=") == 0) {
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
        rec.row = row;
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

        // TOP is recognised only when getDbType(maxRows) is 1.
        boolean topAllowed = getDbType(this.maxRows) == 1;

        int j = 1;
        ObjectName item = null;
        for (int i = 1; i < tokens.size(); i++) {
            String token = tokens.get(i);
            if (token.equals("(")) {
                i = SqlFormatter.skipParens(tokens, i);
                continue;
            }
            if (StringUtil.compareRegion(token, "/*", 2) == 0) {
                // skip to the end of the comment
                do {
                    i++;
                    if (i >= tokens.size()) break;
                    token = tokens.get(i);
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
                if (SqlFormatter.isName(tokens.get(prev))) {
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
                    StringBuffer sb3 = new StringBuffer();
                    StringBuffer sb2 = new StringBuffer();
                    TextUtils2.splitQualifier(token, sb3, sb2, true);
                    // a "*" or "table.*" column expands to the table's columns
                    if (sb2.toString().equals("*")
                        && (i <= j || SqlFormatter.isListStart(tokens.get(prev)))) {
                        CStringArray cols = new CStringArray();
                        CStringArray aliases = new CStringArray();
                        parseSelectList(tokens, cols, aliases, this.maxRows);
                        if (cols.size() >= 1) {
                            // The qualifier is looked up among the aliases first, then the table
                            // names. With no match, the first table is used.
                            int idx = TextHelper.indexOfText(aliases, sb3);
                            if (idx < 0) {
                                idx = TextHelper.indexOfText(cols, sb3);
                            }
                            if (idx < 0) {
                                idx = 0;
                            }
                            TableCache ti = TableCache.findEntry(
                                    cols.get(idx), this.maxRows, true);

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
                                item = new ObjectName(ir.name);
                                if (ir.getNumericFlag() != 0) {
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
                                    owner = aliases.get(0);
                                    if (StringUtil.isEmptyString(owner)) {
                                        owner = cols.get(0);
                                    }
                                    owner = owner + ".";
                                }
                                else {
                                    owner = "";
                                }
                                String newName = owner + ir.name;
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
				Common.err(e);
			}
        }
        rebuildRows();
        // Drops the sentinel. It is still the last token because every insertion happens before
        // the "from".
        if (isFrom) {
            tokens.setSize(tokens.getUpperBound());
        }
        return this.columnCount;
    }


    public boolean handleListParam(CEditWnd wnd, ControlBase control, String atom) {
        if (control != null && control.getControlType() == 75) {
            CStringArray names = new CStringArray();
            ExprTokenizer.tokenize(atom, names);

            CWordArray colIdxs = new CWordArray();
            for (int i = 0; i < names.size(); i++) {
                int colIdx = indexOfColumn(names.get(i));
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
        busy2 = false;
    }

    public VData getValue(int row, int col) {
        if (row < 0 || row >= rowCount) return VData.Empty();
        if (col < 0 || col >= columnCount) return VData.Empty();
        VArray row2 = getRowArray(row);
        return row2.get(col);
    }

    public int getRowCount(boolean filterMode) {
        // In filter mode a non-empty group list gives the visible count.
        if (filterMode && groups.size() > 0) {
            return groups.size();
        }
        return rowCount;
    }
}
