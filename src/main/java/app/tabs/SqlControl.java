/*
 * A form control that fills the TextDb table named by config.name from a SelectQuery held in
 * resultSet. The result set is filled by running a query, loading data text, splitting text or
 * merging other controls' results. The script source in config.value is parsed into binder only
 * when first needed. Block 1 supplies the query unless setSql stored commandText, and block 60
 * supplies commands applied to each new result. Row navigation, property reads and writes and
 * searches all work through resultSet.currentRow, so they act on whichever row a previous call
 * left current.
 */
package app.tabs;

import app.draw.ActionContext;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.format.TextDb;
import app.geom.ItemMeta;
import app.geom.Point2;
import app.grid.ControlBase;
import app.grid.ItemList;
import app.grid.PageGroup;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.MacroScript;
import app.query.QualifiedRange;
import app.query.RunTable;
import app.query.TextPosition;
import app.session.AppSession;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.ReloadRegistry;
import app.view2.SelectQuery;
import com.calralix.core.object.CObjList;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

public class SqlControl extends ControlBase {
    /**
     * The name field names the target table, value holds the script source, and width is the run
     * type importData requests and the value handed to extractDbId.
     */
    public ItemMeta config = new ItemMeta();
    /**
     * Parsed from config.value on demand by importData, resetPaging, onStringEvent and
     * getEventScript; it stays null while the source is empty, and append sets it back to null.
     */
    public MacroScript binder;
    // Set on a script object the run list creates for itself.
    public boolean temporary = false;
    /**
     * Null until a load or run obtains one through GetRunSql; notifyInit hands it back to the edit
     * window and clears it, so the next run creates a new one.
     */
    public SelectQuery resultSet;
    // The query text a script command or the window set; when empty, the binder's block 1 is the query.
    private String commandText = "";

    public SqlControl(Context2 parent) {
        super(parent);
        this.binder = null;
        this.resultSet = null;
    }

    public SqlControl(SqlControl other) {
        super(other);
        this.config = new ItemMeta(other.config);
        this.binder = other.binder;
        this.resultSet = other.resultSet;
    }

    /**
     * Adds nothing when no result set exists yet.
     */
    @Override
    public void fillValues(int index, QualifiedRange range, VArray values) {
        if (this.resultSet != null) {
            this.resultSet.addRecord(index, range, values);
        }
    }

    /**
     * Writes XML through the result set, first running the query when none exists.
     */
    @Override
    public boolean onAction(ActionContext context, int flags, String target) {
        // refresh returns true only after resetPaging has assigned resultSet, so the dereference
        // below cannot see null.
        if (this.resultSet == null && !this.refresh()) {
            return false;
        } else {
            return this.resultSet.writeXml(context, flags, target, this.getEditWnd());
        }
    }

    /**
     * Loads data text into the result set, creating one with config.width as the run type if
     * needed, then applies the block 60 commands and copies the rows into the table. Event 26
     * fires only after the copy succeeds. A null text, a failed result set, a failed load or a
     * missing table each return false.
     */
    @Override
    public boolean importData(String data) {
        if (data == null) {
            return false;
        }
        // Loads the script on first use; when config.value is empty, binder stays null and the
        // bindings and event steps are skipped.
        if (this.binder == null && !StringUtil.isEmptyString(this.config.value)) {
            this.binder = MacroScript.loadFormScript(this, this.config.value);
        }

        if (this.resultSet == null) {
            this.resultSet = this.getEditWnd().GetRunSql(this.config.width);
            if (this.resultSet == null) {
                return false;
            }
        }

        if (!this.resultSet.load(data)) {
            return false;
        } else {
            this.applyBindings();
            TextDb table = TextDb.getTable(this.config.name, false);
            if (table != null) {
                table.fillFrom(this.resultSet, 0x6000);
                if (this.binder != null) {
                    this.binder.runEvent(this, 26, false);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Re-reads rows only when the result set already holds some, then recopies into the table; it
     * returns true even with no result set or no table.
     */
    @Override
    public boolean refreshTable(String text) {
        if (this.resultSet != null) {
            if (this.resultSet.hasRows()) {
                this.resultSet.refresh();
            }
            TextDb table = TextDb.getTable(this.config.name, false);
            if (table != null) {
                table.fillFrom(this.resultSet, 0x6000);
            }
        }
        return true;
    }

    /**
     * Runs the binder's block 1 as the query and copies its rows into the table named config.name.
     * A query text set through setSql runs in place of block 1.
     * It fails when the name, the script or the query text is empty.
     */
    @Override
    public boolean resetPaging(String text, int mode) {
        if (StringUtil.isEmptyString(this.config.name)) {
            return false;
        }
        if (this.binder == null && !StringUtil.isEmptyString(this.config.value)) {
            this.binder = MacroScript.loadFormScript(this, this.config.value);
        }
        if (this.binder == null) {
            return false;
        }
        // A non-empty commandText wins, so block 1 is read only when commandText is empty; setSql
        // with an empty text therefore returns to block 1.
        StringBuffer buffer = new StringBuffer(this.commandText);
        if (buffer.length() == 0 && !this.binder.readBlock(this, 1, buffer)) {
            return false;
        }
        if (StringUtil.isEmptyBuffer(buffer)) {
            return false;
        }
        // events 25 and 26 surround the query run
        this.binder.runEvent(this, 25, false);
        int runType = RunTable.extractDbId(this.getEditWnd(), buffer, this.config.width);
        // A result set created for another run type is released here, so that the null check below
        // obtains a new one of runType.
        if (this.resultSet != null && this.resultSet.getType() != runType) {
            this.notifyInit();
        }
        if (this.resultSet == null) {
            this.resultSet = this.getEditWnd().GetRunSql(runType);
            if (this.resultSet == null) {
                return false;
            }
        }
        this.resultSet.runQuery(this.getEditWnd(), buffer.toString(), 17);
        // The block 60 commands run before the copy, so the table receives rows already changed by
        // them.
        this.applyBindings();
        TextDb table = TextDb.getTable(this.config.name, false);
        // Event 25 has already fired; when no table is found the method returns false and event 26
        // never fires.
        if (table == null) {
            return false;
        }
        table.fillFrom(this.resultSet, 0x6000);
        this.binder.runEvent(this, 26, false);
        return true;
    }

    @Override
    public void draw(CanvasDrawer drawer) {
        this.drawTo(drawer, (RectBox)null);
    }

    /**
     * An empty name runs against config.name, but the release call on the no-rows path receives
     * the name argument as given.
     */
    @Override
    public boolean queryList(String name, int first, int second, CStringArray args) {
        String tableName = StringUtil.isEmptyString(name) ? this.config.name : name;
        if (this.resultSet != null && this.resultSet.hasRows()) {
            return this.resultSet.runWithParams(this.getEditWnd(), tableName, first, second, args);
        } else {
            RunTable.releaseObject(second, name, this.getEditWnd());
            return false;
        }
    }

    /**
     * The base class gets the first chance; only names starting with '@' whose code is the
     * current-row code are handled here. setRowIndex ignores rows that are out of range, yet this
     * still returns true.
     */
    @Override
    public boolean setProperty(String name, VData data) {
        if (super.setProperty(name, data)) {
            return true;
        } else if (name != null && name.charAt(0) == '@') {
            int code = MacroScript.propertyCode(name.substring(1));
            // property code 352 is the current row
            if (code == 352) {
                this.setRowIndex(data.getM_int());
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns false with no result set; otherwise the result set writes the file.
     */
    @Override
    public boolean onActionEnd(ActionContext context, int flags, String target) {
        return this.resultSet == null ? false : this.resultSet.writeFile(context, flags, target, this.getEditWnd());
    }

    /**
     * Searches the result set for a row that passes conditions when any are given, or matches the
     * columns to the values otherwise, wrapping around the ends. A match leaves currentRow on that
     * row and sets result code 0; otherwise currentRow becomes -1 and the code stays 2. Direction
     * -1 moves backward from currentRow, direction 0 scans from row 0, and any other direction
     * moves forward from currentRow.
     */
    @Override
    public boolean updateRecords(int direction, VArray conditions, CStringArray columns, CStringArray values, boolean flag) {
        AppSession.setResultCode(2);
        if (this.resultSet != null && this.resultSet.hasRows()) {
            int count = this.resultSet.countVisible();
            if (count < 1) {
                return false;
            }
            this.resultSet.finishLoad();
            int start = this.resultSet.currentRow;

            int row;
            boolean found;
            if (direction == -1) {
                // Backward: with no current row the start is count, so the first decrement reaches
                // the last row. Example with count 5: start -1 tests 4,3,2,1,0; start 2 tests
                // 1,0,4,3,2, so the current row is tested last.
                row = start < 0 ? count : start;

                while(true) {
                    --row;
                    if (row < 0) {
                        row = count - 1;
                    }

                    // currentRow is set before each test because matchFields takes no row
                    // index and so must test the current one.
                    this.resultSet.currentRow = row;
                    if (conditions.getCount() > 0) {
                        found = this.resultSet.evaluateRow(this.getEditWnd(), conditions, row).getM_b();
                    } else {
                        found = this.resultSet.matchFields(columns, values);
                    }

                    if (found) {
                        AppSession.setResultCode(0);
                        return true;
                    }

                    // Stops after testing the start row itself, or row 0 when the scan began with
                    // no current row.
                    if (row == start || start < 0 && row == 0) {
                        break;
                    }
                }
            } else {
                // Forward from currentRow, or from row 0 when no row is current or direction is 0,
                // because row is incremented before the first test.
                if (start >= 0 && direction != 0) {
                    row = start;
                } else {
                    row = -1;
                }

                while(true) {
                    ++row;
                    if (row >= count) {
                        row = 0;
                    }

                    this.resultSet.currentRow = row;
                    if (conditions.getCount() > 0) {
                        found = this.resultSet.evaluateRow(this.getEditWnd(), conditions, row).getM_b();
                    } else {
                        found = this.resultSet.matchFields(columns, values);
                    }

                    if (found) {
                        AppSession.setResultCode(0);
                        return true;
                    }

                    // Reads as (direction == 0 || start < 0) ? row == count - 1 : row == start.
                    // Example with count 5: direction 1 and start 2 tests 3,4,0,1,2; direction 0
                    // tests 0 through 4.
                    if (direction == 0 || start < 0 ? row == count - 1 : row == start) {
                        break;
                    }
                }
            }

            // No row matched, so the search leaves no current row.
            this.resultSet.currentRow = -1;
        }

        return false;
    }

    /**
     * Names starting with '@' go first to getPropertyInto; any it does not recognise fall through
     * to the column lookup below.
     */
    @Override
    public VData getProperty(String name, int row) {
        VData data;
        if (name != null && !name.isEmpty() && name.charAt(0) == '@') {
            data = new VData();
            if (this.getPropertyInto(name, data)) {
                return data;
            }
        }

        // A row of 0 or more reads that row directly; a negative row uses the current position,
        // where "row" in any case gives the current row index.
        if (row >= 0) {
            return this.resultSet != null ? this.resultSet.getValueAt(name, row) : new VData();
        } else {
            if (this.resultSet != null && name != null && !StringUtil.isEmptyString(name)) {
                if (StringUtil.compareIgnoreCase(name, "row") == 0) {
                    data = new VData(this.getRowIndex());
                } else {
                    data = this.resultSet.getColumnValue(name);
                }
            } else {
                data = VData.Empty();
            }

            return data;
        }
    }

    @Override
    public VData getDefaultValue(int index, QualifiedRange range) {
        if (this.resultSet == null) {
            return new VData();
        } else {
            return this.resultSet.evaluate(index, range);
        }
    }

    /**
     * Handles the same current-row code as setProperty, writing the index into data; with no
     * result set that index is -1.
     */
    @Override
    public boolean getPropertyInto(String name, VData data) {
        if (super.getPropertyInto(name, data)) {
            return true;
        } else if (name != null && name.charAt(0) == '@') {
            int code = MacroScript.propertyCode(name.substring(1));
            // property code 352 is the current row
            if (code == 352) {
                data.operatorSet(this.getRowIndex());
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Zero without a result set; records picks countRecords over getRowCount.
     */
    @Override
    public int getItemCount(boolean records, boolean option) {
        return this.resultSet == null ? 0 : (records ? this.resultSet.countRecords(option) : this.resultSet.getRowCount(option));
    }

    @Override
    public void moveBy(Point2 point) {
        super.moveBy(point);
    }

    /**
     * Runs the numbered event through the script, loading it first; false when no script exists.
     */
    @Override
    public boolean onStringEvent(int event, String text) {
        if (this.binder == null && !StringUtil.isEmptyString(this.config.value)) {
            this.binder = MacroScript.loadFormScript(this, this.config.value);
        }

        if (this.binder == null) {
            return false;
        } else {
            return this.binder.runEvent(this, event, false);
        }
    }

    /**
     * Config fields follow the base fields in the stream, so this order must match the writer.
     */
    @Override
    public void readFrom(BinaryReader reader) {
        super.readFrom(reader);
        this.config.readFields(reader);
    }

    @Override
    public boolean setBorder(TextPosition position, int flags) {
        return false;
    }

    @Override
    public void setSelectQuery(SelectQuery query) {
        this.resultSet = query;
    }

    /**
     * Names starting with '@' are routed to setProperty. "row" in any case moves the current row,
     * and any other name sets a column value in the result set.
     */
    @Override
    public boolean setPropertyValue(String name, VData data, int row) {
        if (name != null && name.charAt(0) == '@') {
            return this.setProperty(name, data);
        } else if (this.resultSet != null && name != null && !StringUtil.isEmptyString(name)) {
            if (StringUtil.compareIgnoreCase(name, "row") == 0) {
                this.setRowIndex(data.getM_int());
                return true;
            } else {
                return this.resultSet.setValue(name, data);
            }
        } else {
            return false;
        }
    }

    /**
     * Replaces the script source and reparses it immediately; returns true even when parsing
     * yields a null script.
     */
    @Override
    public boolean onStringFlag(String name, String script, boolean flag) {
        this.config.value = script;
        this.binder = MacroScript.loadFormScript(this, script);
        return true;
    }

    @Override
    public String getQueryText() {
        return this.config.name;
    }

    /**
     * Shared by onAction, runCommand and reload, so all of them fail in the same cases as
     * resetPaging.
     */
    @Override
    public boolean refresh() {
        return this.resetPaging((String)null, 0);
    }

    /** Sets the query text the next run uses (name: the item part, unused; one query per control). */
    @Override
    public boolean setSql(String name, String text) {
        this.commandText = text;
        return true;
    }

    /** Adds text to the control's script source; the binder is loaded again from it. */
    public void append(String text) {
        // The new script is not parsed here; getScript returns null until a lazy loader such as
        // getEventScript runs.
        this.config.value = this.config.value + text;
        this.binder = null;
    }

    /**
     * Unlike getEventScript, this never loads the script.
     */
    @Override
    public MacroScript getScript() {
        return this.binder;
    }

    @Override
    public MacroScript getEventScript() {
        if (this.binder == null && !StringUtil.isEmptyString(this.config.value)) {
            this.binder = MacroScript.loadFormScript(this, this.config.value);
        }

        return this.binder;
    }

    /**
     * The table is closed unless ReloadRegistry reports this control as on view.
     */
    @Override
    public void saveState() {
        if (!ReloadRegistry.onView(this)) {
            TextDb.closeTable(this.config.name, true);
        }
    }

    /**
     * Forces a save of the table by marking it dirty; the result tells only whether the table
     * exists.
     */
    @Override
    public boolean isSizeable() {
        TextDb table = TextDb.getTable(this.config.name, false);
        if (table == null) {
            return false;
        } else {
            table.dirty = true;
            table.save();
            return true;
        }
    }

    @Override
    public int getTypeCode() {
        return 79;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * -1 when no result set exists, the same value a failed search leaves.
     */
    public int getRowIndex() {
        return this.resultSet == null ? -1 : this.resultSet.currentRow;
    }

    @Override
    public boolean isEnabledBase() {
        return false;
    }

    /**
     * Runs each non-empty value of block 60 as a command on the result set, reading values at
     * index 0, 1, 2 and on until readValueAt returns false. Returns true whenever both the script
     * and the result set exist, even without block 60; false otherwise.
     */
    public boolean applyBindings() {
        if (this.binder != null && this.resultSet != null) {
            if (this.binder.hasBlock(60)) {
                StringBuffer buffer = new StringBuffer();

                for(int i = 0; this.binder.readValueAt(this, 60, buffer, i); ++i) {
                    if (!StringUtil.isEmptyBuffer(buffer)) {
                        this.resultSet.runCommand(this.getEditWnd(), this, buffer.toString());
                    }
                }

                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean scaleTo(app.common.Point2 event, double x, double y) {
        return true;
    }

    @Override
    public String getDisplayText(String name) {
        return this.config.value;
    }

    @Override
    public void drawTo(CanvasDrawer drawer, RectBox box) {
    }

    /**
     * Runs one trimmed command on the result set and recopies the rows into the table when it
     * succeeds.
     */
    @Override
    public boolean execute(String command) {
        if (this.resultSet == null) {
            return false;
        } else {
            String trimmed = TextUtils2.trimDefault(command);
            if (StringUtil.isEmptyString(trimmed)) {
                return false;
            } else {
                int row = this.resultSet.currentRow;
                this.resultSet.finishLoad();
                boolean done = this.resultSet.runCommand(this.getEditWnd(), this, trimmed);
                // The saved row is restored only while it still exists; for example, a saved row 7
                // after a command leaves 5 rows is not restored, and currentRow stays where the
                // command left it.
                if (row < this.resultSet.rowCount) {
                    this.resultSet.currentRow = row;
                }

                if (!done) {
                    return false;
                } else {
                    TextDb table = TextDb.getTable(this.config.name, false);
                    return table == null ? false : table.fillFrom(this.resultSet, 0x6000);
                }
            }
        }
    }

    @Override
    public boolean reload(int mode) {
        return this.refresh();
    }

    /**
     * Re-reads rows when any exist before handing the result set back to the edit window; clearing
     * the field makes the next run obtain a new one.
     */
    @Override
    public void notifyInit() {
        if (this.resultSet == null) {
            return;
        }
        if (this.resultSet.hasRows()) {
            this.resultSet.refresh();
        }

        this.getEditWnd().RemoveRunSql(this.resultSet);
        this.resultSet = null;
    }

    @Override
    public void setObjectName(String name) {
        this.config.name = name;
    }

    /**
     * Rows outside 0 to countVisible - 1 are ignored; with 3 visible rows, row 3 leaves currentRow
     * unchanged.
     */
    @Override
    public void setRowIndex(int row) {
        if (this.resultSet == null) {
            return;
        }
        if (row >= 0 && row < this.resultSet.countVisible()) {
            this.resultSet.currentRow = row;
        }
    }

    /**
     * Expands the command with VData.Expand, splits it into parts and dispatches on the first
     * part, compared ignoring case. An empty split returns false.
     */
    public boolean runCommand(String command) {
        String expanded = VData.Expand(this.getEditWnd(), command);
        CStringArray parts = new CStringArray();
        MacroScript.splitCommands(expanded, parts);
        if (parts.getCount() < 1) {
            return false;
        } else {
            String keyword = parts.getAt(0);
            boolean trim;
            String value;
            TextDb table;
            // Query keywords store the whole expanded text as the query and rerun it; the result
            // is true whatever the rerun returns.
            if (StringUtil.compareIgnoreCase(keyword, "select") == 0 || StringUtil.compareIgnoreCase(keyword, "query") == 0 || StringUtil.compareIgnoreCase(keyword, "URL") == 0 || StringUtil.compareIgnoreCase(keyword, "Agent") == 0 || StringUtil.compareIgnoreCase(keyword, "import") == 0) {
                this.setSql(null, expanded);
                this.refresh();
                return true;
            } else {
                // Splits text on a separator: the default is a single space, and a leading
                // "divider = X" form evaluates X, uses it when non-empty and drops those three
                // parts. A following "trim" part sets trimming, and the remaining parts are
                // combined by MakeData into the text to split.
                if (StringUtil.compareIgnoreCase(keyword, "divider") == 0) {
                    value = " ";
                    trim = false;
                    int count = parts.getCount();
                    if (count > 2 && StringUtil.compareIgnoreCase(parts.getAt(0), "divider") == 0 && parts.getAt(1).equals("=")) {
                        VData dividerData = VData.MakeData(this.getEditWnd(), parts.getAt(2));
                        String dividerText = dividerData.getM_str();
                        if (!StringUtil.isEmptyString(dividerText)) {
                            value = dividerText;
                        }

                        parts.deleteRange(0, 3);
                    }

                    if (parts.getCount() > 0 && StringUtil.compareIgnoreCase(parts.getAt(0), "trim") == 0) {
                        trim = true;
                        parts.removeAt(0);
                    }

                    VData textData = VData.MakeData(this.getEditWnd(), parts, 0);
                    expanded = textData.getM_str();
                    if (this.resultSet == null) {
                        // Divider, data and merge all create a missing result set with run type 9.
                        this.resultSet = this.getEditWnd().GetRunSql(9);
                        if (this.resultSet == null) {
                            return false;
                        }
                    }

                    // The rows are copied to the table before the split result is returned; a
                    // missing table gives false even after a successful split.
                    boolean split = this.resultSet.splitInto(expanded, value, trim);
                    table = TextDb.getTable(this.config.name, false);
                    if (table == null) {
                        return false;
                    }
                    table.fillFrom(this.resultSet, 0x6000);
                    return split;
                } else {
                    boolean loaded;
                    // Loads the value of "data = X", or an empty text when that form is absent,
                    // with char code 65279 inserted at position 0 before loading.
                    if (StringUtil.compareIgnoreCase(keyword, "data") == 0) {
                        value = "";
                        if (parts.getCount() > 2 && parts.getAt(1).equals("=")) {
                            value = VData.MakeData(this.getEditWnd(), parts.getAt(2)).getM_str();
                        }

                        if (this.resultSet == null) {
                            this.resultSet = this.getEditWnd().GetRunSql(9);
                            if (this.resultSet == null) {
                                return false;
                            }
                        }

                        String marked = StringUtil.insertCharCode(value, 0, 65279);
                        loaded = this.resultSet.load(marked);
                        table = TextDb.getTable(this.config.name, false);
                        if (table == null) {
                            return false;
                        }
                        table.fillFrom(this.resultSet, 0x6000);
                        return loaded;
                    } else if (StringUtil.compareIgnoreCase(keyword, "data") == 0) {
                        value = "";
                        if (parts.getCount() > 2 && parts.getAt(1).equalsIgnoreCase("=")) {
                            value = VData.MakeData(this.getEditWnd(), parts.getAt(2)).getM_str();
                        }

                        if (this.resultSet == null) {
                            this.resultSet = this.getEditWnd().GetRunSql(9);
                            if (this.resultSet == null) {
                                return false;
                            }
                        }

                        loaded = this.resultSet.load(value);
                        table = TextDb.getTable(this.config.name, false);
                        if (table == null) {
                            return false;
                        }
                        table.fillFrom(this.resultSet, 0x6000);
                        return loaded;
                    } else {
                        // merge the results of the controls named by the arguments
                        CObArray controls = new CObArray();
                        ItemList pages = this.getEditWnd().GetPageList();

                        CObjList list;
                        int i;
                        for(i = 0; pages != null && i < pages.getCount(); ++i) {
                            PageGroup page = pages.getItem(i);
                            if (page != null) {
                                list = page.getChildren();
                                if (list != null) {
                                    controls.appendElement(list);
                                }
                            }
                        }

                        list = this.getEditWnd().GetRunList();
                        if (list != null) {
                            controls.appendElement(list);
                        }

                        CObArray matched = new CObArray();

                        String target;
                        // Each argument is resolved through loadDefaultScript into a pattern
                        // parsed by QualifiedRange; empty results are skipped. In every kind, this
                        // control and controls already matched are excluded, so matched keeps
                        // first-match order without duplicates.
                        for(i = 0; i < parts.getCount(); ++i) {
                            target = MacroScript.loadDefaultScript(this.getEditWnd(), parts.getAt(i));
                            if (!StringUtil.isEmptyString(target)) {
                                QualifiedRange range = new QualifiedRange(target);
                                int kind = range.kind;
                                int j;
                                int n;
                                // Kind 1 matches the query text to simpleName exactly, ignoring
                                // case.
                                if (kind == 1) {
                                    for(j = 0; j < controls.getCount(); ++j) {
                                        ControlBase control = (ControlBase)controls.get(j);
                                        if (!this.equals(control) && StringUtil.compareIgnoreCase(control.getQueryText(), range.simpleName) == 0 && TextHelper.indexOf(matched, control) < 0) {
                                            matched.appendElement(control);
                                        }
                                    }
                                } else if (kind == 2) {
                                    // Kind 2 matches names that begin with simpleName, ignoring
                                    // case, followed only by digits; with simpleName "Q", names
                                    // "Q1" and "Q12" match and "QA" does not.
                                    n = range.simpleName.length();

                                    for(j = 0; j < controls.getCount(); ++j) {
                                        ControlBase control = (ControlBase)controls.get(j);
                                        if (!this.equals(control) && TextHelper.indexOf(matched, control) < 0) {
                                            String controlName = control.getQueryText();
                                            if (!StringUtil.isEmptyString(controlName) && !StringUtil.regionNotEqualsIgnoreCase(controlName, range.simpleName, n) && TextUtils2.isDigits(StringUtil.substringFrom(controlName, n))) {
                                                matched.appendElement(control);
                                            }
                                        }
                                    }
                                } else if (kind == 3) {
                                    // Kind 3 builds one name for each number from range.digits up
                                    // to and including range.rangeStart through range.format and
                                    // simpleName, then matches each name exactly.
                                    for(n = range.digits; n <= range.rangeStart; ++n) {
                                        target = String.format(range.format, range.simpleName, n);

                                        for(j = 0; j < controls.getCount(); ++j) {
                                            ControlBase control = (ControlBase)controls.get(j);
                                            if (!this.equals(control) && StringUtil.compareIgnoreCase(control.getQueryText(), target) == 0 && TextHelper.indexOf(matched, control) < 0) {
                                                matched.appendElement(control);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // With no matches, the result set is left untouched.
                        if (matched.getCount() < 1) {
                            return false;
                        } else {
                            if (this.resultSet == null) {
                                this.resultSet = this.getEditWnd().GetRunSql(9);
                                if (this.resultSet == null) {
                                    return false;
                                }
                            }

                            // Cleared before merging, so the result holds only the matched
                            // controls' rows, appended in match order; controls without a result
                            // set add nothing.
                            this.resultSet.resetAll();

                            for(i = 0; i < matched.getCount(); ++i) {
                                ControlBase control = (ControlBase)matched.get(i);
                                SelectQuery query = control.getDrawBase();
                                if (query != null) {
                                    this.resultSet.appendRowsFrom(query);
                                }
                            }

                            TextDb mergedTable = TextDb.getTable(this.config.name, false);
                            if (mergedTable == null) {
                                return false;
                            }
                            mergedTable.fillFrom(this.resultSet, 0x6000);
                            return true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Merging in runCommand reads other controls' results through this method.
     */
    @Override
    public SelectQuery getDrawBase() {
        return this.resultSet;
    }

    /**
     * The same config.width that importData uses as its run type.
     */
    @Override
    public int getCommandId() {
        return this.config.width;
    }
}
