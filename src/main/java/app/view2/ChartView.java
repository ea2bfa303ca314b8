/*
 * Hosts a chart inside an Android web view that floats over the document canvas, filling it from
 * the control's query and macro script. A query and a script feed the page: pumpData,
 * reloadFromSql and setValueText load and run query commands. buildRMateChart (or buildGoogleChart
 * for the second chart type) then turns the current rows, series titles and layout text into an
 * HTML page. The page is made from a template in the data folder and saved under the work folder,
 * where url points to it. createWebView adds the web view and a thin progress bar to the host
 * layout once, and OnUpdateView repositions them from the control bounds and the editor scroll
 * offsets. Series metadata is read by loadColumns and checkChanged into fields, titles and
 * seriesList, which the page builders then expand per series.
 */
package app.view2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.dalvevan.comm.CGlobalCookie;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

import app.dialog2.MessageUtil;
import app.draw.ActionContext;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.drawable.ShapeDrawables;
import app.geom.Point2;
import app.grid.ControlBase;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.FontAttr;
import app.query.FontRegistry;
import app.query.MacroScript;
import app.query.ObjectName;
import app.query.QualifiedRange;
import app.query.RunTable;
import app.record.FileRecord;
import app.record.TextPair;
import app.text.NoOpHooks;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view.PageWebView;

import java.lang.reflect.Method;

////////////////////////////////////////////////////////////////////////////////////////////////////

public class ChartView extends ControlBase implements RunDefs {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Fields

    private ProgressBar progressBar;
    /**
     * Layout width and height that the last buildRMateChart call used, so refreshAfterChange can
     * skip a rebuild when the size is unchanged.
     */
    private Point2 layoutHelper = new Point2();

    /**
     * Persisted chart settings: label is the query name and page file name, path is the script,
     * note holds the layout or options text, and extra holds the chart kind.
     */
    public FileRecord chartState = new FileRecord();
    public MacroScript chartBridge = new MacroScript();

    /**
     * Set only at the end of createWebView's full setup; until then OnUpdateView and
     * refreshAfterChange do nothing.
     */
    boolean loaded = false;
    /**
     * View ids from ShapeDrawables.nextViewId, assigned in createWebView; drawIfVisible and
     * OnUpdateView look the views up in the host layout by these ids.
     */
    int webViewId = 0;
    int progressBarId = 0;

    public FontAttr dataState = new FontAttr();

    /**
     * One TextPair per series index, created on demand by getSeriesItem; checkChanged fills key
     * and value, and the page builders read value as the series title.
     */
    public CObArray seriesList = new CObArray();
    public CStringArray keys = new CStringArray();
    /**
     * Series column names from loadColumns; each page builder emits one series per entry, in this
     * order.
     */
    public CStringArray fields = new CStringArray();
    public CStringArray titles = new CStringArray();
    public String titleKey = "";
    /**
     * Template file name in the data folder; when empty the builders fall back to their default
     * template. Set and read through property code 522.
     */
    String resourceFile = "";

    String url;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Non-Persisted Fields

    public SelectQuery runSql = null;

    public PageWebView webView;
    /**
     * Orientation seen when the page was last built; createWebView rebuilds when
     * CEditWnd.lastOrientation differs.
     */
    int mode;
    public int flags = 0;

    public boolean wasVisible = false;      // State When Hidden

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public ChartView(ChartView source) {
        // Create Copy
        super((ControlBase) source);

        this.chartState.copyFrom(source.chartState); // its own record, as a copied gauge has
        // The data state, script and query are shared by reference with the source, while
        // chartState gets its own copy and the web view is new.
        this.dataState = source.dataState;
        this.chartBridge = source.chartBridge;
        this.runSql = source.runSql;

        this.webView = new PageWebView(getEditWnd().getJContext().getActivity(), this);
        this.flags = source.flags;
        this.resourceFile = source.resourceFile;
        this.wasVisible = false;
    }

    @Override
    public void fillValues(int nCommand, QualifiedRange rect, VArray sheetObs) {
        // Forwards to the query only when one is attached; otherwise the values are dropped.
        if (runSql != null) runSql.addRecord(nCommand, rect, sheetObs);
    }

    @Override
    public boolean onAction(ActionContext pc, int nCommand, String pLabel) {
        SelectQuery runSql = this.runSql;
        if (runSql == null) return false;

        // Returns false when there is no query, so callers can fall back to other handling.
        return runSql.writeXml(pc, nCommand, pLabel, getEditWnd()) ? true : false;
    }

    @Override
    public String getDisplayText(String str) {
        return chartState.path;
    }

    @Override
    public boolean setValueText(String mySQLCommand) {
        if (mySQLCommand == null) return false;

        if (runSql == null) {
            // The query object is created lazily from the edit window the first time a command
            // text arrives.
            runSql = getEditWnd().GetRunSql(9);
            if (runSql == null) return false;
        }

        if (!runSql.load(mySQLCommand)) return false;

        // After loading the command, pumps the document values, runs script block 26, then
        // rebuilds and reloads the page; a failed load stops before any of this.
        pumpData(60);

        MacroScript script = this.chartBridge;
        if (script != null) script.runBlockFor(this, 26, false);

        return reloadPage();
    }

    @Override
    public void refreshAfterChange(boolean isSave) {
        if (this.webView == null || !loaded) return;
        // layoutHelper is written by buildRMateChart, so a refresh at the same layout size keeps
        // the current page.
        if (layoutHelper.equalsPosition(new Point2(getLayoutWidth(), getLayoutHeight()))) return;

        this.buildRMateChart();
        if (this.webView != null) this.webView.loadUrl(url);
        this.OnUpdateView();
    }

    @Override
    public boolean setText(String label) {
        if (runSql == null) return false;

        // Whitespace-only or empty labels are rejected before the query's load is finished.
        String newLabel = TextUtils2.trimDefault(label);
        if (StringUtil.isEmptyString(newLabel)) return false;

        runSql.finishLoad();
        return runSql.runCommand(getEditWnd(), this, newLabel) ? true : false;
    }

    public ChartView(Context2 handle) {
        super(handle);
        this.chartBridge = null;
        this.runSql = null;
        this.webView = new PageWebView(getEditWnd().getJContext().getActivity(), this);
        this.flags = 0;
        this.wasVisible = false;
    }


    @Override
    public boolean setFormat(String action) {
        // setBusy writes chartState's visible flag, which isPrimary reads, so this turns the
        // primary state off.
        setBusy(false);
        return true;
    }

    @Override
    public boolean checkCommand(String action, int cmdId) {
        D.w("============ Refresh");
        // Marks the chart primary, re-runs the query from the script, then rebuilds series titles
        // and the page through checkChanged.
        setBusy(true);
        reloadFromSql();

        return checkChanged();
    }

    @Override
    public boolean setEnabledFlag(String fileName, boolean showReadOnly) {
        super.setEnabledFlag(fileName, showReadOnly);
        return true;
    }

    @Override
    public void drawIfVisible(CanvasDrawer parent, RectBox rectObj) {
        super.drawIfVisible(parent, rectObj);
        ViewGroup host = this.getHostLayout();
        // The web view is created on the first draw, or again when it is no longer attached to the
        // host layout.
        View myVIew = host.findViewById(webViewId);
        if (myVIew == null) {
            createWebView();
        }
    }

    @Override
    public boolean beginEdit(int what) {
        if (!super.beginEdit(what)) return false;

        // The script is reloaded from path on every edit start, replacing any script loaded
        // earlier.
        this.chartBridge = MacroScript.loadScript(this, this.chartState.path);

        // A font id equal to the registry count lies one past the last index; it is replaced by
        // the index of the empty font name.
        int fontId = FontRegistry.indexOfName(FontRegistry.emptyName(false));
        if (this.dataState.fontId == FontRegistry.getFontCount())
            this.dataState.fontId = fontId;

        // Non-primary charts stop here, after the script and font setup but before executeAction
        // and block 39.
        if (!isPrimary()) return false;

        if (!executeAction()) return false;

        MacroScript script = this.chartBridge;
        if (script != null) script.runBlockFor(this, 39, false);
        return true;
    }

    @Override
    public void setDefault(boolean showHiddenState) {
        Context2 handle = getHostWindow();
        if (handle == null) return;
        if (handle.GetSafeHwnd() == 0) return;

        // Gives up for a window without a handle or one the hook does not accept; the visible
        // state is recorded only when showHiddenState is false.
        if (!NoOpHooks.acceptAny(Long.valueOf(handle.GetSafeHwnd()))) return;

        // Save Hidden State
        if (showHiddenState) return;

        this.wasVisible = handle.IsWindowVisible() ? true : false;
    }

    /**
     * Runs every value line of script block nCommand through the query; returns false without a
     * script or query, and true when the block does not exist.
     */
    public boolean pumpData(int nCommand) {
        if ((this.chartBridge == null) && !StringUtil.isEmptyString(this.chartState.path))
            this.chartBridge = MacroScript.loadScript(this, this.chartState.path);

        MacroScript script = this.chartBridge;
        if ((script == null) || (getDrawBase() == null))
            return false;

        if (!script.hasBlock(nCommand)) return true;

        StringBuffer mBuf = new StringBuffer();

        // recNo rises by one per call, and the loop ends at the first index for which readValueAt
        // returns false; empty buffers are skipped rather than ending the loop.
        int recNo = 0;

        // Retrieve Document Values
        while (script.readValueAt(this, nCommand, mBuf, recNo++)) {
            if (StringUtil.isEmptyBuffer(mBuf)) continue;

            getDrawBase().runBufferedCommand(getEditWnd(), this, mBuf);
        }

        return true;
    }

    @Override
    public boolean queryList(String sql, int type, int flags, CStringArray params) {
        // An empty statement falls back to the chart label, but the release call below still
        // receives the original sql.
        String runText = sql;
        if (StringUtil.isEmptyString(sql))
            runText = this.chartState.label;

        SelectQuery control = getDrawBase();
        // Clearing 0x600 drops bits 0x200 and 0x400 from type, so a type of 0x601 reaches the
        // query as 0x001.
        if ((control != null) && control.hasRows())
            return control.runWithParams(getEditWnd(), runText, type & ~0x600, flags, params) ? true : false;

        RunTable.releaseObject(flags, sql, getEditWnd());
        return false;
    }

    @Override
    public boolean setProperty(String str, VData vParam) {
        // Base-class properties take priority; only names starting with '@' reach the
        // chart-specific codes.
        if (super.setProperty(str, vParam)) return true;

        // Check Nested Reference
        if ((str == null) || (str.charAt(0) != '@')) return false;

        // The code is looked up without the leading '@'; codes 327 and 522 map to the note text
        // and the template file name.
        int dwCode = MacroScript.propertyCode(str.substring(1));
        switch (dwCode) {
            case 327:
                this.chartState.note = vParam.getM_str();
                return true;

            case 522:
                resourceFile = vParam.getM_str();
                return true;
            default: {
                String lpValue = str.substring(1);
                // Example: "@DisableScroll.x" has its '.' at index 14, so substring(1, 14) yields
                // "DisableScroll"; without a '.', the whole name after '@' is compared.
                int found = str.indexOf(".");
                if (found > 0) {
                    lpValue = str.substring(1, str.indexOf("."));
                }
                // The boolean value is stored on the web view's interactive field; this name has
                // no matching read in getPropertyInto.
                if (lpValue.equalsIgnoreCase("DisableScroll")) {
                    this.webView.interactive = vParam.getM_b();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onActionEnd(ActionContext pc, int nCmd, String pParam) {
        // Returns false when no query is attached; otherwise the query's writeFile result is
        // returned.
        SelectQuery control = getDrawBase();
        if (control == null) return false;

        return control.writeFile(pc, nCmd, pParam, getEditWnd()) ? true : false;
    }

    @Override
    public void moveBy(Point2 pt) {
        Point2 cuSize = getSizeValue();
        if (cuSize == pt) return;
        super.moveBy(pt);

        // After a move, a primary chart runs executeAction when it has no query yet, or rebuilds
        // and reloads the page when it has one.
        if (!isPrimary()) return;
        if (runSql == null) executeAction();
        else reloadPage();
    }

    @Override
    public void readFontAttr(FontAttr dataPtr) {
        // Merges the chart's data font settings into the caller's object rather than replacing it.
        dataPtr.mergeFrom(this.dataState);
    }

    @Override
    public VData getDefaultValue(int nCode, QualifiedRange aKey) {
        SelectQuery run = getDrawBase();
        if (run == null) return new VData();

        return run.evaluate(nCode, aKey);
    }

    @Override
    public boolean getPropertyInto(String str, VData v) {
        // Mirrors setProperty for codes 327 and 522 only; any other '@' name returns false.
        if (super.getPropertyInto(str, v)) return true;

        // Check Nested Reference
        if ((str == null) || (str.charAt(0) != '@')) return false;

        int dwCode = MacroScript.propertyCode(str.substring(1));
        switch (dwCode) {
            case 327:
                v.operatorSet(this.chartState.note);
                return true;
            case 522:
                v.operatorSet(resourceFile);
                return true;
            default: {
                return false;
            }
        }

    }

    @Override
    public int getItemCount(boolean returnCount, boolean buildList) {
        SelectQuery control = getDrawBase();
        if (control == null) return 0;

        // returnCount chooses between the query's record count and its row count; both are 0
        // without a query.
        return returnCount ? control.countRecords(buildList) : control.getRowCount(buildList);
    }

    @Override
    public void applyVisibility(boolean becameVisible) {
        if (this.webView == null) return;
        // INVISIBLE hides the page but keeps its space in the layout, unlike GONE.
        this.webView.setVisibility(becameVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean scaleTo(app.common.Point2 ptHit, double rocker, double pen) {
        if (!super.scaleTo(ptHit, rocker, pen)) return false;

        return true;
    }

    @Override
    public boolean onStringEvent(int nAction, String pName) {
        if ((this.chartBridge == null) && !StringUtil.isEmptyString(this.chartState.path))
            this.chartBridge = MacroScript.loadScript(this, this.chartState.path);

        MacroScript script = this.chartBridge;
        if (script == null) return false;

        // Loads the script from path on first use; without a path or script the event is not
        // handled.
        return script.runBlockFor(this, nAction, false) ? true : false;
    }

    @Override
    public void readFrom(BinaryReader reader) {
        // Read order must match the stream: base fields, then the chart state, then the data state
        // only when the chart state is marked.
        super.readFrom(reader);

        // Chart State
        this.chartState.readFrom(reader);

        // Source Data State
        if (this.chartState.isMarked())
            this.dataState.readFrom(reader);
    }

    @Override
    public boolean applyFontAttr(FontAttr factoryObject, int setAll) {
        // setAll is passed on to copyFields, which decides which fields of the given attributes
        // are taken.
        this.dataState.copyFields(factoryObject, setAll);
        return true;
    }

    @Override
    public void setSelectQuery(SelectQuery runSql) {
        this.runSql = runSql;
    }

    @Override
    public boolean onStringFlag(String myError, String fName, boolean inDraw) {
        // Replaces both the script path and the loaded script; the error text and draw flag are
        // not used.
        this.chartState.path = fName;
        this.chartBridge = MacroScript.loadScript(this, fName);
        return true;
    }

    private boolean buildGoogleChart() {
        // The chart kind from extra picks the loader package: nine named kinds map to their
        // lowercase name, and anything else uses "corechart"; for example, "TreeMap" gives
        // "treemap".
        String kType = TextHelper.stripComments(this.chartState.extra, false, false);
        String pkg = "corechart";

        if (StringUtil.compareIgnoreCase(kType, "AnnotationChart") == 0) pkg = kType.toLowerCase();
        else if (StringUtil.compareIgnoreCase(kType, "Calendar") == 0) pkg = kType.toLowerCase();
        else if (StringUtil.compareIgnoreCase(kType, "Gauge") == 0) pkg = kType.toLowerCase();
        else if (StringUtil.compareIgnoreCase(kType, "OrgChart") == 0) pkg = kType.toLowerCase();
        else if (StringUtil.compareIgnoreCase(kType, "Sankey") == 0) pkg = kType.toLowerCase();
        else if (StringUtil.compareIgnoreCase(kType, "Table") == 0) pkg = kType.toLowerCase();
        else if (StringUtil.compareIgnoreCase(kType, "Timeline") == 0) pkg = kType.toLowerCase();
        else if (StringUtil.compareIgnoreCase(kType, "TreeMap") == 0) pkg = kType.toLowerCase();
        else if (StringUtil.compareIgnoreCase(kType, "WordTree") == 0) pkg = kType.toLowerCase();

        // options is placed into the template unchanged apart from comment stripping, so it must
        // already be valid script text.
        String options = TextHelper.stripComments(this.chartState.note, false, false);
        String lpJson = "", lpCols = "", result = "", lpData = "";
        SelectQuery control = getDrawBase();
        if (control != null) {
            // Walks every query row from the start, publishing each row to the edit window and
            // running script block 37 before reading its values.
            control.rewind();

            int nRow = 0;
            while (!control.isAtEnd()) {
                control.populateWindow(getEditWnd());
                MacroScript script = this.chartBridge;
                if (script != null) script.runBlockFor(this, 37, false);

                lpJson = "";
                // Column names come from getItem for indexes below getRowCount, and the "_RowID_"
                // column is skipped in both the header and the data rows.
                int count = control.getRowCount();
                // Column header row only precedes the first data row
                if (nRow == 0) {
                    for (int i = 0; i < count; i++) {
                        {
                            ObjectName obName = control.getItem(i);
                            if (StringUtil.compareIgnoreCase(obName.name, "_RowID_") != 0) {
                                if (!lpJson.isEmpty())
                                    lpJson += ",";

                                lpJson += String.format("'%s'", escapeScriptString(obName.name));
                            }
                        }
                    }
                    // Only the first row carries the header; later rows use an empty header, so
                    // their text starts with ", ".
                    lpCols = lpJson;
                    lpCols = String.format("[%s]", lpCols);
                    lpJson = "";
                } else
                    lpCols = "";

                for (int i = 0; i < count; i++) {
                    ObjectName obName = control.getItem(i);
                    String myPtr = "";

                    // Array-typed columns with a value are inserted raw, and everything else is
                    // escaped and wrapped in single quotes; double quotes become single quotes
                    // first.
                    if (StringUtil.compareIgnoreCase(obName.name, "_RowID_") != 0) {
                        {
                            VData val = control.getValue(i);
                            String lpValue = val.getM_str();
                            lpValue = StringUtil.replaceLiteral(lpValue, "\"", "'"); // Replace " with '
                            if (obName.getArrayDepth() != 0 && !lpValue.isEmpty())
                                myPtr = String.format("%s", lpValue);
                            else
                                myPtr = String.format("'%s'", escapeScriptString(lpValue));
                        }

                        if (!lpJson.isEmpty())
                            lpJson += ", ";

                        lpJson += myPtr;
                    }
                }

                String tmpBuf = "[" + lpJson + "]";

                // Trace for columns A and B with rows (1,2) and (3,4): "['A','B'], ['1', '2']"
                // then ", ['3', '4']", giving "['A','B'], ['1', '2'], ['3', '4']".
                lpData = lpCols + ", " + tmpBuf;
                result += lpData;

                control.advance();
                nRow++;
            }
        }

        String fName = this.resourceFile;
        if (fName.isEmpty())
            fName = "GoogleChart.htm";

        // Returns false when the template cannot be read, leaving url as it was.
        String path = CProfile.GetDataPath(fName);

        CStringArray sp = new CStringArray();
        if (!CIO.LoadFile(path, sp)) {
            return false;
        }

        String lpFile = TextHelper.join(sp, "\r\n");

        // The size is converted from layout units to pixels, then reduced by 10 on each axis.
        String wVal = "" + (getEditWnd().getCoreView().PixelFromDP(getLayoutWidth()) - 10);
        String hVal = "" + (getEditWnd().getCoreView().PixelFromDP(getLayoutHeight()) - 10);


        // Placeholders are plain text replacements that hit every occurrence; @Data gets the row
        // list built above.
        lpFile = lpFile.replace("@Width", wVal);
        lpFile = lpFile.replace("@Height", hVal);
        lpFile = lpFile.replace("@ChartType", pkg);
        lpFile = lpFile.replace("@ChartKind", kType);
        lpFile = lpFile.replace("@Options", options);
        lpFile = lpFile.replace("@Data", result);

        // The page is saved in the work folder under the chart label, so charts with the same
        // label write the same file.
        fName = getQueryText() + ".htm";
        fName = CProfile.GetWorkPath(fName);
        CIO.SaveFile(fName, lpFile, 2);

        if (!fName.startsWith("http"))
            url = "file://" + fName;
        else
            url = fName;

        return true;
    }

    private boolean buildRMateChart() {
        // Blanking the view first means that a failed build still leaves an empty page rather than
        // the old chart.
        if (this.webView != null) {
            this.webView.clearView();
            this.webView.loadUrl("about:blank");
        }

        // Google Chart
        if (chartState.isTypeTwo())
            return buildGoogleChart();

        // For the second chart type, buildGoogleChart does all the work. Otherwise, note is a
        // layout template: it gets its comments stripped, then a trailing "; " sequence and all CR
        // LF pairs removed, and double quotes turned into single quotes.
        String lpJson = TextHelper.stripComments(chartState.note, false, false);

        lpJson = StringUtil.trimTrailingSequence(lpJson, "; ");

        lpJson = StringUtil.replaceLiteral(lpJson, "\r\n", "");
        lpJson = StringUtil.replaceLiteral(lpJson, "\"", "'");

        // Removes spaces and tabs after '>' until none remain, checking before each pass: "a>
        // \tb" becomes "a> \tb", then "a>b", then a third pass finds nothing and stops.
        while (true) {
            int nCnt = ((lpJson.indexOf("> ") != -1) ? 1 : 0)
                    + ((lpJson.indexOf(">\t") != -1) ? 1 : 0);

            lpJson = StringUtil.replaceLiteral(lpJson, "> ", ">");
            lpJson = StringUtil.replaceLiteral(lpJson, ">\t", ">");
            if (nCnt < 1)
                break;
        }

        String stmt = "";

        ////////////////////////////////////////////////////////////
        // process column values
        ////////////////////////////////////////////////////////////
        while (true) {
            // Replaces each "{:Name}" with the escaped edit-window value for Name, until no "{:"
            // is left or it has no closing brace.
            int startPos = lpJson.indexOf("{:");
            if (startPos < 0)
                break;

            int endPos = lpJson.indexOf("}", startPos);
            if (endPos < (startPos + 2))
                break;

            // Example: in "x{:Sales}y", startPos is 1 and endPos is 8, so the label starts at 3
            // with length 5 ("Sales"), and 8 characters are removed before the value is inserted.
            int fromPos = startPos;
            int nCount = (endPos - fromPos);

            fromPos += 2;
            nCount -= 2;
            String label = StringUtil.substringRange(lpJson, fromPos, nCount);
            String value = escapeScriptString(getEditWnd().GetData(label).getM_str());
            ////////////////////////////////////
            // Remove {:Column Name}
            ////////////////////////////////////
            lpJson = StringUtil.removeRange(lpJson, startPos, endPos - startPos + 1);
            ////////////////////////////////////
            // Insert the column value
            ////////////////////////////////////
            lpJson = StringUtil.insertString(lpJson, startPos, value);
        }

        // "{@Series}" takes one chunk per series from script block 99; without the script or that
        // block it becomes an empty string.
        int found = StringUtil.indexOfNullSafe(lpJson, "{@Series}");
        if (found >= 0) {
            MacroScript maBase = this.chartBridge;
            if ((maBase == null) || !maBase.hasBlock(99)) {
                stmt = "";
            } else {
                stmt = "";
                for (int index = 0; index < fields.getCount(); ++index) {
                    TextPair pItem = getSeriesItem(index);
                    if (pItem == null) continue;

                    // Series number, field name and title are published as item data before each
                    // run of block 99, and the block's output is read back from "_SERIES_".
                    getEditWnd().AddItemData("_SERIESNO_", new VData(index));
                    getEditWnd().AddItemData("_SERIESITEM_", new VData(fields.getAt(index)));
                    getEditWnd().AddItemData("_SERIESTITLE_", new VData(pItem.value));

                    this.chartBridge.runBlockFor(this, 99, false);
                    VData vData = getEditWnd().GetItemData("_SERIES_");

                    stmt += vData.getM_str();
                }
            }
            lpJson = StringUtil.replaceLiteral(lpJson, "{@Series}", StringUtil.replaceLiteral(stmt, "\"", "'"));
        } else {
            // Without "{@Series}", a "<repeat>...</repeat>" section is copied once per field; 8
            // and 9 are the lengths of "<repeat>" and "</repeat>".
            found = StringUtil.indexOfNullSafe(lpJson, "<repeat>");
            if (found >= 0) {
                int endPos = StringUtil.indexOfNullSafe(lpJson, "</repeat>");
                String prevStart = StringUtil.left(lpJson, found);
                String nextStart = StringUtil.substringFrom(lpJson, endPos + 9);
                // temp is the text between the tags, while prevStart and nextStart keep what lies
                // before and after the whole section.
                String temp = StringUtil.substringRange(lpJson, found + 8, endPos - found - 8);
                stmt = "";
                for (int index = 0; index < fields.getCount(); ++index) {
                    String lpValue = "";
                    TextPair pItem = getSeriesItem(index);
                    if (pItem != null) {
                        lpValue = pItem.value;
                        // When block 99 exists it may rewrite "_SERIESTITLE_", and the rewritten
                        // value becomes the title for this series.
                        if ((chartBridge != null) && this.chartBridge.hasBlock(99)) {
                            getEditWnd().AddItemData("_SERIESNO_", new VData(index));
                            getEditWnd().AddItemData("_SERIESITEM_", new VData(fields.getAt(index)));
                            getEditWnd().AddItemData("_SERIESTITLE_", new VData(pItem.value));

                            this.chartBridge.runBlockFor(this, 99, false);
                            VData vhString = getEditWnd().GetItemData("_SERIESTITLE_");

                            lpValue = vhString.getM_str();
                        }
                    }
                    // Example: with temp "<s f='{@Field}' t='{@Title}'/>", field "amt" and title
                    // "Amount" this adds "<s f='amt' t='Amount'/>".
                    String seriesField = StringUtil.replaceLiteral(temp, "{@Field}", fields.getAt(index));
                    if (lpValue == null) lpValue = "";
                    String seriesTitle = seriesField;
                    seriesTitle = StringUtil.replaceLiteral(seriesTitle, "{@Title}", lpValue);
                    stmt += seriesTitle;
                }

                lpJson = prevStart + StringUtil.replaceLiteral(stmt, "\"", "'") + nextStart;
            }
        }

        /////////////////////////
        // Get Data Set
        /////////////////////////
        SelectQuery qvRun = getDrawBase();
        // The data set is a comma-separated list of objects, one per query row, built after block
        // 37 runs for each row.
        stmt = "";
        if (qvRun != null) {
            qvRun.rewind();

            while (!qvRun.isAtEnd()) {
                qvRun.populateWindow(getEditWnd());
                MacroScript maBase = this.chartBridge;
                if (maBase != null) maBase.runBlockFor(this, 37, false);

                String tmpBuf = "{";
                int fldCount = qvRun.getRowCount();
                for (int index = 0; index < fldCount; ++index) {
                    String mPtr = "";
                    ObjectName obName = qvRun.getItem(index);
                    // Null items and the "_RowID_" column are left out of each row object.
                    if ((obName == null) || (StringUtil.compareIgnoreCase(obName.name, "_RowID_") == 0))
                        continue;

                    {
                        VData val = qvRun.getValue(index);
                        String lpDef = val.getM_str();
                        lpDef = StringUtil.replaceLiteral(lpDef, "\"", "'");

                        // Array-typed values are emitted raw after the quoted name, and others as
                        // escaped strings; for example column A with value 1 gives "A":"1", so the
                        // row becomes {"A":"1"}.
                        if (obName.getArrayDepth() != 0 && !StringUtil.isEmptyString(lpDef))
                            mPtr = String.format("\"%s\":%s", escapeScriptString(obName.name), lpDef);
                        else mPtr = String.format("\"%s\":\"%s\"", escapeScriptString(obName.name), escapeScriptString(lpDef));

                    }

                    if (tmpBuf.length() > 1)
                        tmpBuf += ", ";

                    tmpBuf = tmpBuf + mPtr;
                }

                tmpBuf = tmpBuf + "}";

                // The comma goes between row objects only, so one row yields a single object with
                // no separator.
                if (!StringUtil.isEmptyString(stmt)) stmt += ",";

                stmt += tmpBuf;

                qvRun.advance();
            }
        }

        // Unlike buildGoogleChart, a missing or empty template is reported with a message before
        // returning false.
        String fName = this.resourceFile;
        if (fName.isEmpty())
            fName = "rMateChart.htm";

        String path = CProfile.GetDataPath(fName);
        CStringArray sp = new CStringArray();

        if (!CIO.LoadFile(path, sp)) {
            MessageUtil.showInfo("Not Found Chart Resouce File");
            return false;
        }

        if (sp.size() == 0) {
            MessageUtil.showInfo("Not Found Chart Resouce File");
            return false;
        }

        String lpFile = TextHelper.join(sp, "\r\n");

        String wVal = "" + (getEditWnd().getCoreView().PixelFromDP(getLayoutWidth()) - 10);
        String hVal = "" + (getEditWnd().getCoreView().PixelFromDP(getLayoutHeight()) - 10);

        // Recorded before the placeholders are filled, so refreshAfterChange compares against the
        // size this page was built for.
        layoutHelper.setPosition(getLayoutWidth(), getLayoutHeight());

        // Replaces the {@Width}, {@Height}, {@Layout} and {@Data} placeholders with the sizes, the
        // expanded layout text and the row list.
        lpFile = lpFile.replace("{@Width}", "" + wVal);
        lpFile = lpFile.replace("{@Height}", "" + hVal);
        lpFile = lpFile.replace("{@Layout}", lpJson);
        lpFile = lpFile.replace("{@Data}", stmt);

        fName = getQueryText() + ".htm";
        fName = CProfile.GetWorkPath(fName);
        CIO.SaveFile(fName, lpFile, 2);
        // Returns false even after saving the page; callers such as reloadPage ignore the result
        // and load url anyway.
        if (!fName.startsWith("http"))
            url = "file://" + fName;
        else
            url = fName;

        return false;
    }

    private static String escapeScriptString(String value) {
        if (value == null) return "";
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') sb.append("\\\\");
            else if (c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029')
                sb.append(String.format("\\u%04X", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Methods

    @Override
    public String getQueryText() {
        return this.chartState.label;
    }

    @Override
    public MacroScript getScript() {
        return chartBridge;
    }

    @Override
    public MacroScript getEventScript() {
        // Loads the script on first request when a path is set; getScript returns the field
        // without loading.
        if ((this.chartBridge == null) && !StringUtil.isEmptyString(this.chartState.path))
            this.chartBridge = MacroScript.loadScript(this, this.chartState.path);

        return this.chartBridge;
    }

    @Override
    public void OnRemoveView() {
        if (this.webView == null) return;
        // Removal failures are logged instead of thrown, so teardown carries on.
        try {
            if (this.getHostLayout() != null) {
                this.getHostLayout().removeView(this.webView);
                if (this.progressBar != null)
                    this.getHostLayout().removeView(this.progressBar);
            }
        } catch (Exception ex) {
            D.err(ex);
        }

    }

    @Override
    public void OnUpdateView() {
        // Nothing is repositioned until createWebView has completed once.
        if (this.webView == null || !loaded) return;
        // Position is the control's display bounds minus the display offset, plus the editor's
        // scroll, matching the placement in createWebView.
        Rect bounds = MyBuilderCoreView.toDisplay(getBounds()).getRect();
        try {
            Point2 pt = this.getDisplaySize();
            if (webView.isEnabled() && webView.isShown()) {
                if (getHostLayout() != null)
                    this.getHostLayout().updateViewLayout(webView
                            , new AbsoluteLayout.LayoutParams(
                                    bounds.width()
                                    , bounds.height()
                                    , bounds.left - pt.posX + (int) editWnd.scrollX
                                    , bounds.top - pt.posY + (int) editWnd.scrollY));
            }

            // The progress bar is resized only while it is still attached to the host layout; it
            // is 2 pixels high across the top of the chart.
            if (progressBar != null && progressBar.isEnabled()) {
                View myVIew = this.getHostLayout().findViewById(progressBarId);
                if (myVIew != null) {
                    this.getHostLayout().updateViewLayout(progressBar
                            , new AbsoluteLayout.LayoutParams(
                                    bounds.width()
                                    , 2
                                    , bounds.left - pt.posX + (int) editWnd.scrollX
                                    , bounds.top - pt.posY + (int) editWnd.scrollY));
                }
            }

        } catch (Exception ex) {
            D.err(ex);
        }
    }


    @Override
    public String getDisplayText() {
        return getDisplayText((String) null);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Generic Field Accessors

    @Override
    public int getTypeCode() {
        return 45;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean checkChanged() {
        // Rebuilds the series list from titles, then rebuilds the page when a query is attached.
        clearSeries();

        if (this.chartBridge == null)
            this.chartBridge = MacroScript.loadScript(this, this.chartState.path);

        CStringArray mSeries = new CStringArray();
        if (this.titles.getCount() > 0)
            mSeries.assignFrom(this.titles);

        // Each title entry is "title=key"
        for (int index = 0; index < mSeries.getCount(); ++index) {
            // Example: "Revenue=rev" gives the title "Revenue" as value and "rev" as key; an entry
            // without '=' gets an empty key.
            String cmdText = mSeries.getAt(index);
            int nColon = TextUtils2.indexOfChar(cmdText, '=');

            String lpValue;
            if (nColon >= 0) {
                lpValue = StringUtil.substringFrom(cmdText, nColon + 1);
                cmdText = cmdText.substring(0, nColon);
            } else lpValue = "";

            // Pairs are reused by index, so series i always takes its title from titles entry i.
            TextPair pItem = getSeriesItem(index);

            if (pItem != null) {
                pItem.key = lpValue;
                pItem.value = cmdText;
            }
        }

        // Without a query there is no data to show, so the page is not rebuilt.
        if (runSql == null) return false;
        return reloadPage();
    }

    @Override
    public boolean isEnabledBase() {
        return true;
    }


    public boolean reloadDefault() {
        // Passing null clears the busy state and so turns off isPrimary.
        return this.setFormat(null);
    }

    /**
     * Reads the series metadata published under "<label>_TITLES_", "<label>_KEYS_" and
     * "<label>_FIELDS_", resetting all four members first so a failed read leaves them empty.
     */
    public boolean loadColumns() {
        this.titles.reset();
        this.keys.reset();
        this.fields.reset();
        this.titleKey = "";

        String lpCmd = String.format("%s_TITLES_", getQueryText());
        VData vHandle = getEditWnd().GetItemData(lpCmd);

        String list = vHandle.getM_str();
        // Only the text before the first space is kept as the title key; an empty key ends the
        // load with false.
        int index = StringUtil.indexOfNullSafe(list, " ");
        if (index >= 0)
            list = list.substring(0, index);

        this.titleKey = list;
        if (StringUtil.isEmptyString(this.titleKey)) return false;

        lpCmd = String.format("%s_KEYS_", getQueryText());
        vHandle = getEditWnd().GetItemData(lpCmd);
        String lpKeys = vHandle.getM_str();
        TextHelper.splitBySpace(lpKeys, this.keys);

        lpCmd = String.format("%s_FIELDS_", getQueryText());
        vHandle = getEditWnd().GetItemData(lpCmd);
        String lpFields = vHandle.getM_str();
        if (StringUtil.isEmptyString(lpFields)) return false;
        TextHelper.splitBySpace(lpFields, this.fields);

        // The leading field entry is read as a number, and a value above 1 turns on the prefix
        // filter below; then the leading entries are removed starting at index 0.
        boolean patternChanged = (StringUtil.parseIntValue(this.fields.getAt(0)) > 1);
        //////////////////////////////////////////////////
        // remove arrays which are not base
        this.fields.deleteRange(0, 2);
        // A trailing "_RowID_" entry is dropped so it never becomes a series.
        int nPos = this.fields.getCount() - 1;
        if (nPos >= 0) {
            if (StringUtil.compareIgnoreCase(this.fields.getAt(nPos), "_RowID_") == 0) {
                this.fields.truncate(nPos);
            }
        }
        if (patternChanged) {
            list = this.fields.getAt(0);
            // Walks from the last entry down to 1, so removeAt never shifts an entry not yet
            // checked. Any field whose start differs from the first field's full text is removed.
            for (int nContext = this.fields.getLastIndex(); nContext > 0; nContext--) {
                String lpField = this.fields.getAt(nContext);
                if (StringUtil.regionNotEqualsIgnoreCase(lpField, list, list.length()))
                    this.fields.removeAt(nContext);
            }
        }

        ////////////////////////////////

        lpCmd = String.format("%s_TITLES_%s", getQueryText(), this.titleKey);
        vHandle = getEditWnd().GetItemData(lpCmd);
        String lpTitles = vHandle.getM_str();
        // Titles are stored under "<label>_TITLES_<key>" with "{|}" separators; these become '\10'
        // (character 8) so that split can use a single character.
        lpTitles = StringUtil.replaceLiteral(lpTitles, "{|}", "\10");
        TextHelper.split(lpTitles, this.titles, '\10');

        return true;
    }


    /**
     * Drives the progress bar from page load events and keeps every navigation inside this web
     * view.
     */
    private class ChartWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // Cookies are flushed when a page finishes; a sync failure is only logged and the
                // bar is still hidden.
                CookieSyncManager.getInstance().sync();

            } catch (Exception er) {
                D.err(er);
            }

            super.onPageFinished(view, url);
            setProgressVisible(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            setProgressVisible(true);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the address here stops the system from opening an
            // external browser.
            view.loadUrl(url);
            return true;
        }
    }

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // The dialog has no cancel-by-back option, so the script's confirm call waits for Yes
            // or No; returning true tells the view the dialog is handled here.
            new AlertDialog.Builder(view.getContext()).setMessage(message)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setCancelable(false).create().show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Uses the activity as the dialog context, unlike onJsConfirm, which uses the web
            // view's context.
            new AlertDialog.Builder(getEditWnd().getJContext().getActivity()).setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false).create().show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar shows while progress is below 100 and disappears at 100.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onCloseWindow(WebView window) {
            // A script closing the window steps back in history when possible instead of removing
            // the view.
            if (window.canGoBack()) window.goBack();
        }
    };

    /**
     * Adds the web view and progress bar to the host layout and loads the page. When the view is
     * already attached and was loaded, it only reloads and repositions.
     */
    public void createWebView() {
        if (getHostLayout().findViewById(webViewId) != null) {
            // On orientation change the page is rebuilt for the new size; otherwise it is blanked
            // and then reloaded from the same url.
            if (loaded) {
                // Rebuild the page when the orientation changed
                if (mode != CEditWnd.lastOrientation) {
                    this.buildRMateChart();
                    mode = getEditWnd().lastOrientation;
                } else {
                    webView.clearView();
                    webView.loadUrl("about:blank");
                }
                webView.loadUrl(url);
                this.OnUpdateView();
                return;
            }

        } else
            this.buildRMateChart();

        // Reached when the view is not attached, after building the page, or when it is attached
        // but was never loaded.
        mode = getEditWnd().lastOrientation;
        CookieSyncManager.createInstance(this.getEditWnd().getJContext().getActivity());
        CookieManager cookieManager = CookieManager.getInstance();

        // Cookies are copied only when the core view has a remote folder.
        String tmp = this.getEditWnd().getCoreView().getRemote_dir();

        if (tmp != null && !tmp.isEmpty()) {
            // Host part of the remote address
            int http = tmp.substring(9).indexOf("/");
            // The cookie address keeps the text up to and including the first '/' found at or
            // after index 9 of the remote folder.
            String destiny = tmp.substring(0, 9 + http + 1);

            // The global cookie string is split on ';' and each part is set separately for that
            // address.
            String arrayCookies[] = CGlobalCookie.getCookie().split(";");
            for (String cookie : arrayCookies)
                cookieManager.setCookie(destiny, cookie);
            try {
                CookieSyncManager.getInstance().sync();
            } catch (Exception er) {
                D.err(er);
            }
        }

        webView.setWebChromeClient(chromeClient);

        Class cl = webView.getSettings().getClass();
        Method temp;
        try {
            // Looked up by reflection, so a settings class without this method only causes a
            // logged exception.
            temp = cl.getMethod("setAllowUniversalAccessFromFileURLs"
                    , boolean.class);
            if (temp != null)
                temp.invoke(webView.getSettings(), false);
        } catch (Exception er) {
            D.err(er);
        }

        // Scripts and file access are switched on because the page is a local file that draws with
        // scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setTag("Chart" + getQueryText());
        // A fresh id is taken on each full setup, so lookups by webViewId find only the latest
        // view.
        webViewId = ShapeDrawables.nextViewId();
        webView.setId(webViewId);
        webView.setContentDescription(getQueryText() + " " + "WebView chart");
        WebViewClient cli = new ChartWebViewClient();

        webView.setWebViewClient(cli);

        // The same bounds and scroll offsets place both views, with the bar sharing the chart's
        // top-left corner.
        Rect bounds = MyBuilderCoreView.toDisplay(getBounds()).getRect();

        int scrollX = (int) editWnd.scrollX;
        int scrollY = (int) editWnd.scrollY;

        ViewGroup parent;

        if ((parent = this.getHostLayout()) != null) {
            Point2 pt = this.getDisplaySize();
            // A new horizontal bar with maximum 100 is made on every full setup, matching the
            // 0–100 values from onProgressChanged.
            progressBar = new ProgressBar(getEditWnd().getJContext().getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progressBarId = ShapeDrawables.nextViewId();
            progressBar.setId(progressBarId);
            progressBar.setMax(100);
            try {
                // Views still attached elsewhere are detached first, because a view that already
                // has a parent cannot be added again.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                if (progressBar.getParent() != null) {
                    ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                }
            } catch (Exception ex) {
            }

            parent.addView(webView
                    , new AbsoluteLayout.LayoutParams(
                            bounds.width()
                            , bounds.height()
                            , bounds.left - pt.posX + scrollX
                            , bounds.top - pt.posY + scrollY));
            /////////////////////////////////////
            parent.addView(progressBar
                    , new AbsoluteLayout.LayoutParams(
                            bounds.width()
                            , 2
                            , bounds.left - pt.posX + (int) editWnd.scrollX
                            , bounds.top - pt.posY + (int) editWnd.scrollY));


        }
        // loaded is set even when no host layout was found and nothing was added.
        webView.loadUrl(url);
        loaded = true;
    }

    /**
     * Always returns true, whatever buildRMateChart reports.
     */
    public boolean reloadPage() {
        this.buildRMateChart();
        if (this.webView != null) this.webView.loadUrl(url);
        return true;
    }

    public void clearSeries() {
        this.seriesList.reset();
    }

    @Override
    public boolean isValidValue(String str) {
        return isPrimary();
    }

    /**
     * Primary state is the chart state's visible flag, set through setBusy.
     */
    @Override
    public boolean isPrimary() {
        return this.chartState.isVisible();
    }

    /**
     * Re-runs the data source: refreshes the query, reads script value 1 as the command, picks or
     * replaces the query object, runs the command, then pumps data and runs block 26.
     */
    public boolean reloadFromSql() {
        SelectQuery qv = getDrawBase();
        if (qv != null)
            qv.refresh();

        if ((this.chartBridge == null) && !StringUtil.isEmptyString(this.chartState.path))
            this.chartBridge = MacroScript.loadScript(this, this.chartState.path);

        // Without a script there is no command text, so nothing is run.
        if (this.chartBridge == null) return false;

        StringBuffer mBuf = new StringBuffer();
        if (!this.chartBridge.readValue(this, 1, mBuf))
            return false;

        // Ensure Buffer Exists
        if (StringUtil.isEmptyString(mBuf.toString()))
            return false;

        MacroScript maBase = this.chartBridge;
        if (maBase != null) maBase.runBlockFor(this, 25, false);

        // If the command targets a different database type than the attached query, onRefresh
        // drops that query so a matching one is fetched next.
        int objType = RunTable.extractDbId(getEditWnd(), mBuf, this.chartState.count);
        if ((this.runSql != null)
                && (this.runSql.getType() != objType))
            onRefresh();

        if ((this.runSql == null)
                && ((this.runSql = getEditWnd().GetRunSql(objType)) == null))
            return false;

        // The buffer is run with code 17, then the document values from block 60 are pumped, as in
        // setValueText.
        this.runSql.runBuffer(getEditWnd(), mBuf, 17);
        pumpData(60);

        maBase = this.chartBridge;
        if (maBase != null) maBase.runBlockFor(this, 26, false);
        return true;
    }

    @Override
    public boolean moveFocus(int what) {
        return this.executeAction();
    }

    /**
     * Clears the busy state, refreshes a query that has rows, then detaches it from the edit
     * window and forgets it.
     */
    @Override
    public void onRefresh() {
        reloadDefault();

        SelectQuery control = getDrawBase();
        if (control == null) return;
        if (control.hasRows())
            control.refresh();

        getEditWnd().RemoveRunSql(this.runSql);
        this.runSql = null;
    }

    @Override
    public void setObjectName(String scheme) {
        this.chartState.label = scheme;
    }

    /**
     * Busy and primary share one flag: setBusy(true) makes isPrimary return true.
     */
    @Override
    public void setBusy(boolean state) {
        this.chartState.setVisible(state);
    }

    /**
     * Expects createWebView to have made the bar, since it is called from page load events.
     */
    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the pair for a series index, creating it on first use so later callers edit the same
     * object.
     */
    public TextPair getSeriesItem(int seriesIndex) {
        // Increase List to Required Size
        if (seriesIndex >= this.seriesList.getCount())
            this.seriesList.truncate(seriesIndex + 1);

        // Slots added by enlarging the list start out null, and are filled here with an empty
        // pair.
        TextPair pItem = (TextPair) this.seriesList.getAt(seriesIndex);
        if (pItem == null) {
            pItem = new TextPair();
            this.seriesList.setAt(seriesIndex, pItem);
        }

        return pItem;
    }

    @Override
    public Context2 getHostWindow() {
        return null;
    }

    @Override
    public SelectQuery getDrawBase() {
        return this.runSql;
    }

    /**
     * The chart state's count; reloadFromSql also passes this count when extracting the database
     * id.
     */
    @Override
    public int getZero() {
        return this.chartState.count;
    }

}
