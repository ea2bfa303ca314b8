package app.query;

import app.common.TextStyle;
import app.format.SqlFormatter;
import app.format.TextDb;
import app.geom.Point2;
import app.grid.ControlBase;
import app.grid.GridView;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.session.AppSession;
import app.tabs.Cell;
import app.text.TwipConverter;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.ServerRequest;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.sqllite.CSQLite3DB;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CUIntArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import java.util.HashMap;

/**
 * The methods that take a spec read options from its tokens and return false when it cannot be
 * applied. They change this table's rows and columns in place.
 */
public class RunTable implements RunDefs, RunMacro {

    static int sortMode = 0;
    static int currentIndex = -1;
    public static boolean locked = false;
    public static int currentId = -1;
    public static boolean busy3 = false;
    public static CStringArray commitStatements = new CStringArray();
    public static boolean enabled = true;
    public static CStringArray pendingNames = new CStringArray();

    String recordType = "CRunRec";
    public VArray values = new VArray();
    protected CStringArray columnNames2 = new CStringArray();
    public String orderBy = "";
    public CObArray entries = new CObArray();
    HashMap nameIndex = new HashMap<>();
    public CObArray records = new CObArray();
    public CObArray groups = new CObArray();
    public CStringArray columnNames = new CStringArray();
    public int columnCount = 0;
    public int rowCount = 0;
    public boolean locked2 = false;
    public int currentRow;
    public int defaultFlags;

    public boolean appendToColumn(CEditWnd sgrWnd, ControlBase target, String spec) {
        CStringArray tokens = new CStringArray();
        ExprTokenizer.tokenize(spec, tokens);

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
        ExprTokenizer.tokenize(spec, tokens);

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
            if (target == null || target.getType3() != 75) {
                return false;
            }
            ((GridView) target).collectCellNames(currencyCols, wrapCols, mergeCols);
        }

        for (int i = 0; i < indices.getCount(); i++) {
            int colIndex = indices.getIntOrZero(i);
            if (colIndex < 0) {
                continue;
            }

            ArgItem item = getItem(colIndex);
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
        ExprTokenizer.tokenize(spec, tokens);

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

        locked2 = true;

        if (target.getType3() == 75) {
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

        TextHelper.tokenizeInto(spec, tokens);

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
                        if (ctrl != null && ctrl.getType3() == 75) {
                            sizeCell = ctrl.getCellByName(sb.toString());
                        }
                        if (sizeCell == null) {
                            return false;
                        }
                    } else if (target != null && target.getType3() == 75) {
                        GridView grid = (GridView) target;
                        if (grid.getType3() == 75) {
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

        TextLayout layout;
        if (sizeCell != null) {
            layout = sizeCell.layout();
            if (layout == null) {
                return false;
            }
            RectBox bounds = sizeCell.getBounds();
            Point2 padding = sizeCell.getPadding();
            // The width is the cell width less the padding on both sides and a two-twip margin in
            // pixels. A 200-pixel cell with padding 4 leaves 192 minus that margin.
            bodySize = bounds.width() - padding.x * 2 - TwipConverter.toPixels(2);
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
                            if (layout.measure(text, cutLen + 1).width > bodySize) {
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

        if (target.getType3() != 75) {
            return false;
        }

        GridView grid = (GridView) target;
        CStringArray tokens = new CStringArray();
        ExprTokenizer.tokenize(spec, tokens);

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
        // applyFilter2 afterwards.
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
            grid.applyFilter2(tokens);
        }

        if (joinTitleRow) {
            grid.applyFlagMerges(true, 2);
        }

        return true;
    }

    public static boolean executeSql(CEditWnd sgrWnd, int index, String sql, int flags) {
        int id = validateId(index);

        boolean isUrl = StringUtil.compareIgnoreCase(
                TextHelper.tokenAt(sql, 0), "URL") == 0;

        AppSession.setResultCode(0);

        // The order matters. A kind-12 record runs on its own database (code 7 if none), mode
        // above 2 fails with code 3, and non-URL boolean or temporal ids are handled before any
        // rewrite. Any other request that fails ends with code 7.
        Control run = findField(id);

        if (run != null && run.kind == 12) {
            CSQLite3DB db = run.db;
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
            TextHelper.tokenizeInto(sql, tokens);

            if (rewriteOuterJoins(id, tokens)) {
                sql = upperCaseKeywords(SqlFormatter.formatSql(tokens));
            }
        }

        sql = StringUtil.replaceLiteral(sql, "/*++ ", "/*");
        sql = StringUtil.replaceLiteral(sql, " ++*/", "*/");

        // Statements for this connection are queued instead of run
        if (busy3 && id == currentId) {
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

    public void addRecord(int index, ChartComponent chart, VArray array) {
        collectMatches(index, chart, array, -1);
    }
}
