/*
 * Holds one macro-script statement as a tree node: load fills its fields from a binary stream and
 * recursively builds child statements for the then and else lists, and run then executes it
 * against a window, form and control. Block, loop, switch and if/else commands call run on each
 * child and pass the codes 166, 167 and 168 upward. For other commands, run first publishes _ME_
 * and this into the window and treats non-empty conds as a guard. It then maps the command number
 * onto calls on the window, the form, named objects or static helpers. Most branches return 1, and
 * some failure paths return 0.
 */
package macro;

import app.dialog2.MessageUtil;
import app.draw.Context2;
import app.format.TextDb;
import app.grid.ControlBase;
import app.grid.GridView;
import app.grid.PivotView;
import app.names.TextUtils2;
import app.query.ArrayBoundObject;
import app.query.FontAttr;
import app.query.FontRegistry;
import app.query.MacroRunner;
import app.query.MacroScript;
import app.query.RunTable;
import app.query.TableCache;
import app.session.AppSession;
import app.tabs.Cell;
import app.tabs.ColorPalette;
import app.tabs.DocumentHost;
import app.tabs.FieldEditBox;
import app.tabs.SqlControl;
import app.tabs.StayButton;
import app.tabs.TreeView;
import app.text.NoOpHooks;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.SelectQuery;
import app.view2.ServerRequest;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.jcore.util.BitmapCache;
import com.calralix.core.jcore.util.FileDownloader;
import com.calralix.core.jcore.util.PackageUtil;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import common.Ui;

/**
 * Every field except owner is filled by load, and each entry of thenItems and elseItems is itself
 * a MacroItem built with the same owner.
 */
public class MacroItem implements RunMacro, RunDefs {
    /**
     * Statement text. Many commands pass it to VData.MakeData as an expression, command 1 uses it
     * as a query or an '@'-prefixed pipe path, and a switch case marker (command 173) holds its
     * case values here.
     */
    protected String    text        = "";
    /**
     * Selects the branch taken in run; children built in load start with 0 here and get their real
     * number from the stream.
     */
    int                 command;
    /**
     * Mode, style or flag value read from the stream; commands 96, 97, 103, 104, 111, 127 and 191
     * overwrite it from their arguments during run, so the new value remains for later runs of
     * this item.
     */
    int                 arg;
    /**
     * Target object names; most commands expand them with MacroScript.expandName before looking
     * them up, and many do nothing when the list is empty.
     */
    CStringArray        objNames    = new CStringArray();
    /**
     * Argument tokens whose meaning depends on the command, for example the four parts of a
     * counter loop or the option words of upload and download.
     */
    CStringArray        args        = new CStringArray();
    String              label       = "";
    /**
     * Condition tokens; they are parsed afresh with VArray.parseTokens every time they are tested,
     * so values changed by earlier statements are seen.
     */
    CStringArray        conds       = new CStringArray();
    /**
     * Children of blocks, loops, switch and the true branch of if; a switch keeps its case markers
     * (command 173) in this same list between the statements.
     */
    CObArray            thenItems   = new CObArray();
    /**
     * Children run by command 160 when its condition is false; nothing else in run reads this
     * list.
     */
    CObArray            elseItems   = new CObArray();
    /**
     * Owning script; load hands it to every child, and run passes it on to message dialogs and
     * downloads.
     */
    MacroScript         owner;

    /**
     * Takes the owner and a command number; load overwrites the command, so the children it
     * creates with 0 get their real number from their own load.
     */
    public MacroItem(MacroScript owner, int cmd) {
        this.owner = owner;
        command = cmd;
    }

    /**
     * Executes this item against the window, form and control it was fired for. Loops treat a
     * child result of 166 as leaving everything, and return it. 168 leaves only the loop itself,
     * which then returns 1. 167 ends only the current pass. Every loop also stops once
     * MacroScript.getBreakLevel() rises above 1. Most commands that need a window do nothing and return
     * 1 when pWnd is null.
     */
    public int run(MacroScript vSrc, CEditWnd pWnd, ControlBase pForm, Cell pCtl, boolean batch)
    {
        // The three flow codes are handled before anything else, so they never set _ME_ or test
        // the guard below; 166 also stores the text evaluated in pWnd as vSrc.result when a window
        // exists.
        switch (command) {
            case 166:
                if (pWnd != null) {
                    vSrc.result = VData.MakeData(pWnd, text);
                }
                return 166;
            case 167:
                return 167;
            case 168:
                return 168;
        }
        // block
        if (command == 169) {
            // A block brackets its children with PushBlock and PopBlock on the window; each pop
            // also needs a non-zero window handle accepted by NoOpHooks.acceptAny, so a window
            // whose handle is gone is not popped.
            if (pWnd != null)
                pWnd.PushBlock();
            // The break level is read again before each child, so a child that raises it above 1
            // stops the block without returning any flow code.
            for (int i = 0; i < thenItems.getCount() && MacroScript.getBreakLevel() <= 1; i++) {
                MacroItem pItem = (MacroItem) thenItems.get(i);
                int rtn = pItem.run(vSrc, pWnd, pForm, pCtl, batch);
                // Unlike the loops, a block hands all three flow codes up unchanged, so the
                // enclosing loop, switch or caller decides what 167 and 168 mean.
                if (rtn == 166 || rtn == 168 || rtn == 167) {
                    if (pWnd != null && pWnd.GetSafeHwnd() != 0L && NoOpHooks.acceptAny(pWnd.GetSafeHwnd()))
                        pWnd.PopBlock();
                    return rtn;
                }
            }
            if (pWnd != null && pWnd.GetSafeHwnd() != 0L && NoOpHooks.acceptAny(pWnd.GetSafeHwnd()))
                pWnd.PopBlock();
            return 1;
        }
        // for each record / for with condition / counter loop
        if (command == 161) {
            // Command 161 has three forms chosen by args: 'each' walks the rows of an object, a
            // four-argument form starting with '2010' runs init, condition and step parts, and any
            // other four-argument form counts a variable from a start to an end value. Without a
            // window none of them runs and 1 is returned.
            if (pWnd == null) return 1;
            // The 'each' form reads args as each, variable, object; setSize(3) sizes args to three
            // entries before indexes 1 and 2 are read. An object that cannot be found ends the
            // command with 1.
            if (args.getCount() > 0 && StringUtil.compareIgnoreCase(args.getAt(0), "each") == 0) {
                args.setSize(3);
                String sVarName = MacroScript.expandName(pWnd, args.getAt(1));
                ControlBase pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, args.getAt(2)));
                if (pObj == null) return 1;
                // The bound object carries the loop variable's name and sits in the window's run
                // list while the body runs; advanceIndex steps it to the next row until
                // isOutOfRange reports the end.
                ArrayBoundObject vStmt = new ArrayBoundObject(pWnd);
                vStmt.setObjectName(sVarName);
                vStmt.bindArray(pObj, pObj.getDrawBase());
                CObArray vStmtList = pWnd.GetRunList();
                vStmtList.appendElement(vStmt);
                // rtn stays 0 while the loop should go on: 166 sets it to 166 and 168 to 1, both
                // ending the row loop, while 167 only leaves the inner for, so the row still
                // advances and the next row runs.
                int rtn = 0;
                while (!vStmt.isOutOfRange() && MacroScript.getBreakLevel() <= 1) {
                    for (int i = 0; i < thenItems.getCount() && MacroScript.getBreakLevel() <= 1; i++) {
                        MacroItem pItem = (MacroItem) thenItems.get(i);
                        int r = pItem.run(vSrc, pWnd, pForm, pCtl, false);
                        if (r == 166) {
                            rtn = 166;
                            break;
                        }
                        if (r == 168) {
                            rtn = 1;
                            break;
                        }
                        if (r == 167)
                            break;
                    }
                    if (rtn != 0) break;
                    vStmt.advanceIndex();
                }
                // The bound object is taken back out of the run list by finding the first entry
                // equal to it; this happens whether the loop ended by running out of rows, by the
                // break level or by a flow code.
                for (int i = 0; i < vStmtList.getCount(); i++) {
                    if (((ControlBase) vStmtList.getAt(i)).equals(vStmt)) {
                        vStmtList.removeAt(i);
                        break;
                    }
                }
                if (rtn == 166)
                    return 166;
                return 1;
            }
            // In this form args[1] is the init statement, args[2] the condition and args[3] the
            // step; an empty init or step is skipped, and both are evaluated with flag 6. With an
            // empty condition only a flow code or the break level ends the loop.
            if (args.getCount() == 4 && StringUtil.compareIgnoreCase(args.getAt(0), "2010") == 0) {
                pWnd.PushBlock();
                if (!StringUtil.isEmptyString(args.getAt(1)))
                    VData.MakeData(pWnd, args.getAt(1), 6);
                // The condition is parsed once before the loop; each pass evaluates a fresh copy
                // made with assign, so nxtValue itself keeps the parsed tokens.
                VArray nxtValue = new VArray();
                nxtValue.parseText(pWnd, args.getAt(2));
                while (MacroScript.getBreakLevel() <= 1) {
                    if (nxtValue.getCount() > 0) {
                        VArray nxtVArr = new VArray();
                        nxtVArr.assign(nxtValue);
                        if (!nxtVArr.evaluate(pWnd, 4).IsTrue()) break;
                    }
                    for (int i = 0; i < thenItems.getCount() && MacroScript.getBreakLevel() <= 1; i++) {
                        MacroItem pItem = (MacroItem) thenItems.get(i);
                        int rtn = pItem.run(vSrc, pWnd, pForm, pCtl, false);
                        // 166 and 168 pop the block before leaving, 166 being passed on and 168
                        // becoming 1, while 167 only cuts the pass short so the step part still
                        // runs.
                        if (rtn == 166 || rtn == 168) {
                            if (pWnd.GetSafeHwnd() != 0L && NoOpHooks.acceptAny(pWnd.GetSafeHwnd()))
                                pWnd.PopBlock();
                            if (rtn == 166) return 166;
                            return 1;
                        }
                        if (rtn == 167)
                            break;
                    }
                    if (!StringUtil.isEmptyString(args.getAt(3)))
                        VData.MakeData(pWnd, args.getAt(3), 6);
                }
                if (pWnd.GetSafeHwnd() != 0L && NoOpHooks.acceptAny(pWnd.GetSafeHwnd()))
                    pWnd.PopBlock();
                return 1;
            }
            // Any other argument count returns 0; the plain counter form needs exactly variable,
            // start, end and step.
            if (args.getCount() != 4) {
                return 0;
            }
            String sVarName = MacroScript.expandName(pWnd, args.getAt(0));
            // The start value is evaluated once and stored under the variable; end and step are
            // evaluated again on every pass. Example: start 1, end 3, step 1 runs the body with 1,
            // 2 and 3, then c2 becomes 4, the test 4 > 3 ends the loop and the variable is left at
            // 4. A step of 0 matches neither test, so only a flow code or the break level ends it.
            int c1 = VData.MakeData(pWnd, args.getAt(1)).getM_int();
            pWnd.AddItemData(sVarName, new VData(c1));
            int c2 = c1;
            while (MacroScript.getBreakLevel() <= 1) {
                int c4 = VData.MakeData(pWnd, args.getAt(2)).getM_int();
                int step = VData.MakeData(pWnd, args.getAt(3)).getM_int();
                if ((step > 0 && c2 > c4) || (step < 0 && c2 < c4)) break;

                for (int i = 0; i < thenItems.getCount() && MacroScript.getBreakLevel() <= 1; i++) {
                    MacroItem pItem = (MacroItem) thenItems.get(i);
                    int rtn = pItem.run(vSrc, pWnd, pForm, pCtl, false);
                    if (rtn == 166) {
                        return 166;
                    } else if (rtn == 168) {
                        return 1;
                    } else if (rtn == 167)
                        break;
                }
                // The count lives in the local c2 and is copied into the window after each pass,
                // so a body that assigns the variable does not change the next value.
                c2 += step;
                pWnd.AddItemData(sVarName, new VData(c2));
            }
            return 1;
        }
        // while
        if (command == 163) {
            // While: the condition is parsed and evaluated before every pass and a false result
            // ends the loop with 1; with an empty conds list only a flow code or the break level
            // stops it.
            while (MacroScript.getBreakLevel() <= 1) {
                if (conds.getCount() > 0) {
                    VArray conArr = new VArray();
                    conArr.parseTokens(pWnd, conds, 0);
                    if (!conArr.evaluate(pWnd, 4).IsTrue()) return 1;
                }
                for (int i = 0; i < thenItems.getCount() && MacroScript.getBreakLevel() <= 1; i++) {
                    MacroItem pItem = (MacroItem) thenItems.get(i);
                    int rtn = pItem.run(vSrc, pWnd, pForm, pCtl, false);
                    if (rtn == 166) {
                        return 166;
                    } else if (rtn == 168) {
                        return 1;
                    } else if (rtn == 167)
                        break;
                }
            }
            return 1;
        }
        // do ... while
        if (command == 164) {
            // Do-while: the body runs before the first test; the break level is checked again
            // before the condition, so a raised level ends the loop even when the condition is
            // still true.
            while (MacroScript.getBreakLevel() <= 1) {
                for (int i = 0; i < thenItems.getCount() && MacroScript.getBreakLevel() <= 1; i++) {
                    MacroItem pItem = (MacroItem) thenItems.get(i);
                    int rtn = pItem.run(vSrc, pWnd, pForm, pCtl, false);
                    if (rtn == 166) {
                        return 166;
                    } else if (rtn == 168) {
                        return 1;
                    } else if (rtn == 167)
                        break;
                }
                if (conds.getCount() > 0) {
                    if (MacroScript.getBreakLevel() > 1) return 1;
                    VArray conArr = new VArray();
                    conArr.parseTokens(pWnd, conds, 0);
                    if (!conArr.evaluate(pWnd, 4).IsTrue()) return 1;
                }
            }
            return 1;
        }
        // switch ... case
        if (command == 165) {
            // Switch: conds is evaluated once, then each case marker (command 173) in thenItems
            // has its text expanded and split into values. Each value is evaluated and compared
            // with equals against the switch value, and the first marker with a match stops the
            // scan with i on that marker.
            VArray conArr = new VArray();
            conArr.parseTokens(pWnd, conds, 0);
            VData vData = conArr.evaluate(pWnd, 4);
            int i;
            for (i = 0; i < thenItems.getCount(); i++) {
                MacroItem pItem = (MacroItem) thenItems.get(i);
                if (pItem.command == 173) {
                    String sTest = MacroScript.expandName(pWnd, pItem.text);
                    CStringArray caseArr = new CStringArray();
                    MacroScript.split(sTest, caseArr);
                    if (caseArr.getCount() >= 1) {
                        int j;
                        for (j = 0; j < caseArr.getCount() && !VData.MakeData(pWnd, caseArr.getAt(j)).equals(vData); j++) {
                        }
                        if (j < caseArr.getCount()) break;
                    }
                }
            }
            // With no match, i moves to the first marker whose text is 'default', ignoring case;
            // when there is none, i ends at the list size and no child runs.
            if (i >= thenItems.getCount()) {
                for (i = 0; i < thenItems.getCount(); i++) {
                    MacroItem pItem = (MacroItem) thenItems.get(i);
                    if (pItem.command == 173 && StringUtil.compareIgnoreCase(pItem.text, "default") == 0)
                        break;
                }
            }
            // Every non-marker item after the chosen marker runs, including those under later
            // markers, so cases fall through until a flow code; 166 and 167 are passed up and 168
            // ends the switch with 1.
            for (int j = i + 1; j < thenItems.getCount() && MacroScript.getBreakLevel() <= 1; j++) {
                MacroItem pItem = (MacroItem) thenItems.get(j);
                if (pItem.command != 173) {
                    int rtn = pItem.run(vSrc, pWnd, pForm, pCtl, batch);
                    if (rtn == 166 || rtn == 167)
                        return rtn;
                    if (rtn == 168)
                        return 1;
                }
            }
            return 1;
        }
        // Before an ordinary command the window gets _ME_, the form's query text joined to the
        // control name with a dot, and this, the control's value; for example query text Orders
        // and control Qty give Orders.Qty. A record form also re-initialises its record for that
        // control.
        if (pCtl != null && pWnd != null) {
            GridView pForm1 = pCtl.getForm();
            String sKey = pForm1.getQueryText() + "." + pCtl.getName();
            pWnd.AddItemData("_ME_", new VData(sKey));
            pWnd.AddItemData("this", pCtl.getValue());
            if (pForm1.isRecordForm()) // init this RECORD
                pForm1.initRecord(pCtl);
        }
        else if (pForm != null && pWnd != null) {
            // With a form but no control, _ME_ holds just the form's query text.
            pWnd.AddItemData("_ME_", new VData(pForm.getQueryText()));
        }
        // if / if-else
        if (conds.getCount() > 0) {
            // Non-empty conds are evaluated here. Command 160 uses the result to pick thenItems or
            // elseItems and returns any flow code from them unchanged; any other command treats a
            // false result as a guard and skips itself with 1. A command 160 with empty conds
            // reaches the default branch below.
            VArray conArr = new VArray();
            conArr.parseTokens(pWnd, conds, 0);
            boolean bIf = conArr.evaluate(pWnd, 4).IsTrue();
            if (command == 160) {
                CObArray matrix = bIf ? thenItems : elseItems;
                for (int i = 0; i < matrix.getCount() && MacroScript.getBreakLevel() <= 1; i++) {
                    MacroItem pItem = (MacroItem) matrix.get(i);
                    int rtn = pItem.run(vSrc, pWnd, pForm, pCtl, batch);
                    if (rtn == 166) {
                        return 166;
                    } else if (rtn == 168) {
                        return 168;
                    } else if (rtn == 167)
                        return 167;
                }
                return 1;
            }
            if (!bIf)
                return 1;
        }

        // Scratch value shared by the cases below; several pass it as a default target or set it
        // to a failure message, and it stays empty unless a case fills it.
        String sKey = "";
        switch (command) {
            case 1:
                // A text starting with '@' sends the current control's value through a pipe. The
                // text is split at its first space into the pipe path, which keeps the '@', and a
                // key, so '@p1 abc' gives path '@p1' and key 'abc'. This needs a form of type 75
                // and a control, and a pipe that cannot be found is ignored.
                if (text.charAt(0) == '@') { // command pipe
                    if (pForm == null || pForm.getTypeCode() != 75 || pCtl == null)
                        return 1;
                    String sCmd = pCtl.getValue().getM_str();
                    int i = StringUtil.indexOfChar(text, ' ');
                    String csPath = text;
                    if (i > 0)
                        csPath = StringUtil.left(csPath, i);
                    if (i > 0)
                        sKey = StringUtil.substringFrom(text, i + 1);
                    Pipe oPipe = Pipe.find(pWnd, csPath);
                    if (oPipe != null)
                        oPipe.send((GridView) pForm, sCmd, sKey);
                } else {
                    // Otherwise the text is a query. RunTable.extractDbId picks its database, with
                    // 0 as the default when there is a control and otherwise the grid's or
                    // window's id; runForCell is used with a control and runBuffer with flag 272
                    // without one.
                    GridView vStmt = null;
                    int nDBID = pWnd.GetDBID();
                    if (pForm != null && pForm.getTypeCode() == 75) {
                        vStmt = (GridView) pForm;
                        nDBID = vStmt.getDbId();
                    }
                    StringBuffer sNewStmt = new StringBuffer(text);
                    int dbId = RunTable.extractDbId(pWnd, sNewStmt, pCtl != null ? 0 : nDBID);
                    SelectQuery oDB = new SelectQuery(dbId);
                    boolean bInitData = pCtl != null ? oDB.runForCell(pCtl, sNewStmt) : oDB.runBuffer(pWnd, sNewStmt, 272);
                    // Outside batch mode, or without a grid form, every result field is copied
                    // into the window's bindings and the command ends.
                    if (vStmt == null || !batch) {
                        oDB.populateWindow(pWnd); // all fields into BINDINGS
                        return 1;
                    }
                    // In batch mode each column goes into the window and also into the grid
                    // through setField with flag 4; when the query did not report init data, a
                    // column whose control is not found or not bound is stored in the window only.
                    for (int i = 0; i < oDB.getColumnCount(); i++) {
                        String sField = oDB.getItemName(i);
                        if (!bInitData) {
                            Cell pCtl2 = vStmt.findControl(sField);
                            if (pCtl2 == null || !pCtl2.isBound()) {
                                pWnd.AddItemData(sField, oDB.getValue(i));
                                continue;
                            }
                        }
                        vStmt.setField(sField, oDB.getValue(i), 4);
                        pWnd.AddItemData(sField, oDB.getValue(i));
                    }
                }
                return 1;

            case 2:
            case 3:
            case 4:
            case 16:
                // Commands 2, 3, 4 and 16 run the text through SelectQuery.runQuery on the form's
                // database, or the window's when there is no form; command 4 with the text
                // 'delete' does nothing.
                if (pWnd != null && (command != 4 || StringUtil.compareIgnoreCase(text, "delete") != 0)) {
                    int nDBID = pWnd.GetDBID();
                    int dbId = pForm != null ? pForm.getDbId() : nDBID;
                    StringBuffer sNewStmt = new StringBuffer(text);
                    int resolved = RunTable.extractDbId(pWnd, sNewStmt, pCtl != null ? 0 : dbId);
                    new SelectQuery(resolved).runQuery(pForm, pWnd, sNewStmt.toString());
                }
                return 1;

            // Resolves the database as commands 2 to 16 do, with 0 as the default when a control
            // is present, and hands the text to executeQueryAuto instead of runQuery.
            case 5: // update database
                if (pWnd != null) {
                    int nDBID = pWnd.GetDBID(); // default database
                    int dbId = pForm != null ? pForm.getDbId() : nDBID;
                    StringBuffer sNewStmt = new StringBuffer(text);
                    int resolved = RunTable.extractDbId(pWnd, sNewStmt, pCtl != null ? 0 : dbId);
                    new SelectQuery(resolved).executeQueryAuto(pForm, pWnd, sNewStmt.toString());
                }
                return 1;

            // Tests whether the target grid, named in objNames or else the current form, has data:
            // hasRecord for a record form, hasRows for a list form, hasData for a table form. It
            // returns 1 when data exists and 0 otherwise, including for a target that is not found
            // or not a grid, but 1 when there is no window.
            case 17:
                if (pWnd != null) {
                    ControlBase pObj;
                    if (objNames.getCount() > 0)
                        pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    else
                        pObj = pForm;
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        GridView pTree = (GridView) pObj;
                        boolean bHasNext;
                        if (pTree.isRecordForm())
                            bHasNext = pTree.hasRecord();
                        else if (pTree.isListForm())
                            bHasNext = pTree.hasRows();
                        else {
                            if (!pTree.isTableForm())
                                return 0;
                            bHasNext = pTree.hasData();
                        }
                        if (bHasNext)
                            return 1;
                    }
                    return 0;
                }
                return 1;

            // Commands 18, 24 and 25 clear the result text and evaluate the file name against
            // CEditWnd.thisWnd rather than pWnd. When checkFiles is set and the full path does not
            // exist, a localized notice naming the file is shown and 0 is returned; otherwise
            // RunFile gets the raw text, not the evaluated name.
            case 18:
            case 24:
            case 25: {
                AppSession.setResultText("");
                String sFileName = VData.MakeData(CEditWnd.thisWnd, text).getM_str();
                if (CEditWnd.checkFiles && CIO.FileExist(CIO.GetFullPath(sFileName)) == 0) {
                    MessageUtil.showNotice(String.format(MessageUtil.getLocalizedString(5154), sFileName), 1);
                    return 0;
                }
                if (pWnd != null && !StringUtil.isEmptyString(text))
                    pWnd.RunFile(text);
                return 1;
            }

            // Runs the page whose number the text evaluates to; a failed RunPage returns 0, and on
            // success a control, if any, is redrawn.
            case 19:
                if (pWnd != null) {
                    if (!pWnd.RunPage(VData.MakeData(pWnd, text).getM_int(), true))
                        return 0;
                    if (pCtl != null) {
                        pCtl.redraw();
                        return 1;
                    }
                }
                return 1;

            // Shows the named object using arg as the show mode. A form of type 78 whose query
            // text equals the name gets a message and nothing is shown; when arg is non-zero and
            // the target is not the calling form, a table grid is switched to run mode 1 first.
            case 20:
                if (pWnd != null && objNames.getCount() > 0) {
                    String sName = MacroScript.expandName(pWnd, objNames.getAt(0));
                    if (pForm != null && pForm.getTypeCode() == 78 && StringUtil.compareIgnoreCase(pForm.getQueryText(), sName) == 0) {
                        TextHelper.showMessage(pWnd, "Tree can't RUNFORM itself.", 5121);
                        return 1;
                    }
                    ControlBase pObj = MacroRunner.findObject(pWnd, sName);
                    if (pObj == null) return 1;
                    if (arg != 0 && pObj != pForm) {
                        GridView pForm1 = (GridView) pObj;
                        if (pForm1.getTypeCode() == 75 && pForm1.isTableForm())
                            pForm1.setRunMode(1);
                    }
                    pObj.show(arg);
                }
                return 1;

            case 23:
                if (pWnd != null)
                    pWnd.RunFunc(text);
                return 1;

            // Hands the text to MacroScript.runScript; pWnd is not checked here, so it is passed
            // on even when null.
            case 26:
                MacroScript.runScript(pWnd, text);
                return 1;

            // With both args and objNames, the named object, looked up without name expansion,
            // executes the text. Otherwise args hold an optional 'Post' word and a command, mapped
            // by MacroScript.commandId or parsed as a number when that gives less than 1; for
            // example 'Post', 'Save' posts commandId('Save') to the parent. The form saves its
            // state first unless the id is 2.
            case 28:
                if (pWnd != null && args.getCount() > 0 && objNames.getCount() > 0) {
                    ControlBase pObj = MacroRunner.findObject(pWnd, objNames.getAt(0));
                    if (pObj != null)
                        pObj.execute(text);
                    return 1;
                }
                if (pWnd != null && args.getCount() > 0) {
                    int first;
                    boolean post = false;
                    if (args.getCount() > 0 && StringUtil.compareIgnoreCase(args.getAt(0), "Post") == 0) {
                        first = 1;
                        post = true;
                    } else {
                        first = 0;
                    }
                    if (args.getCount() <= first)
                        return 1;
                    int cmdId = MacroScript.commandId(args.getAt(first));
                    if (cmdId < 1)
                        cmdId = StringUtil.parseIntValue(args.getAt(first));
                    if (pForm != null && cmdId != 2)
                        pForm.saveState();
                    pWnd.CommandToParent(cmdId, post);
                }
                return 1;

            case 29:
                if (pWnd != null)
                    pWnd.EndRun(2);
                return 1;

            // Collects options from a copy of args: each 'Node = key' triple is removed and its
            // expanded key goes to sKey, and each 'selectOnly' word is removed and sets the flag.
            // For example Node, =, n1, selectOnly leaves no arguments and sKey n1. A tree of type
            // 78 with a key selects that node; otherwise the remaining tokens are evaluated as a
            // row number, or -1 when none remain.
            case 30:
                if (pWnd != null && objNames.getCount() > 0) {
                    ControlBase pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null) {
                        CStringArray sArgs = new CStringArray();
                        sArgs.assignFrom(args);
                        boolean selectOnly = false;
                        int i = 0;
                        while (i < sArgs.getCount()) {
                            if (i + 2 < sArgs.getCount()
                                    && StringUtil.compareIgnoreCase(sArgs.getAt(i), "Node") == 0
                                    && sArgs.getAt(i + 1).equals("=")) {
                                sKey = MacroScript.expandName(pWnd, sArgs.getAt(i + 2));
                                sArgs.deleteRange(i, 3);
                                continue;
                            }
                            if (StringUtil.compareIgnoreCase(sArgs.getAt(i), "selectOnly") == 0) {
                                sArgs.removeAt(i);
                                selectOnly = true;
                                continue;
                            }
                            i++;
                        }
                        if (!StringUtil.isEmptyString(sKey) && pObj.getTypeCode() == 78) {
                            ((TreeView) pObj).selectNode(sKey, selectOnly);
                            return 1;
                        }
                        pObj.selectRow(sArgs.getCount() > 0 ? VData.MakeData(pWnd, sArgs, 0).getM_int() : -1, selectOnly);
                        return 1;
                    }
                }
                return 1;

            // The result text is set to empty after a successful export and to 'EXPORT FAILED'
            // after a failed one.
            case 31:
                if (pWnd != null) {
                    if (!pWnd.Export(null, text))
                        sKey = "EXPORT FAILED";
                    AppSession.setResultText(sKey);
                    return 1;
                }
                return 1;

            // Evaluates all args as one expression and sets it as the value of the named grid; a
            // target not of type 75 is ignored.
            case 34:
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 0) {
                    GridView pObj = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        pObj.setValue(VData.MakeData(pWnd, args, 0));
                        return 1;
                    }
                    return 1;
                }
                return 1;

            // assign data
            case 32:
            case 33:
            case 58:
            case 244:
            case 256: {
                // The mode comes from arg: 133 stores literal text, 1 runs a query and assigns its
                // first value, anything else evaluates an expression. The command picks the store:
                // 58 PutData, 244 SetExtData, 256 AddItemData with flag 512 in query mode, and
                // SetData for the rest, where 33 uses flags 260 and skips a control whose value is
                // unchanged.
                int mode = arg;
                // Literal mode: args[0] is the target name and args[1] the text; an empty name
                // writes the text into the current control, if any.
                if (mode == 133) {
                    if (StringUtil.isEmptyString(args.getAt(0))) {
                        if (pCtl != null)
                            pCtl.setText(args.getAt(1));
                        return 1;
                    }
                    pWnd.SetData(args.getAt(0), args.getAt(1));
                } else if (mode == 1) {
                    VData data = new VData();
                    StringBuffer sSql = new StringBuffer(args.getAt(1));
                    // A leading 'query ' is stripped ignoring case: the first five characters are
                    // removed and the rest, here ' select x' for 'query select x', is passed
                    // through trimDefault.
                    if (!StringUtil.regionNotEqualsIgnoreCase(sSql.toString(), "query ", 6)) {
                        StringBuffer sTrimmed = new StringBuffer(StringUtil.removeRange(sSql.toString(), 0, 5));
                        sSql = new StringBuffer(TextUtils2.trimDefault(sTrimmed.toString()));
                    }
                    SelectQuery oDB = new SelectQuery(RunTable.extractDbId(pWnd, sSql, pWnd.GetDBID()));
                    // runBuffer uses flag 256; when it fails, data stays an empty VData and is
                    // still assigned below.
                    if (oDB.runBuffer(pWnd, sSql, 256))
                        data = oDB.getFirstValue();
                    // A break level set during the query cancels the assignment and returns 0.
                    if (MacroScript.getBreakLevel() != 0)
                        return 0;
                    // An empty target name writes into the current control with flag 4; without a
                    // control nothing is stored.
                    if (StringUtil.isEmptyString(args.getAt(0))) {
                        if (pCtl == null)
                            return 1;
                        if (command == 33 && data.equals(pCtl.getValue()))
                            return 1;
                        pCtl.setValue(data, 4);
                        return 1;
                    }
                    int flags = command == 33 ? 260 : 4;
                    if (command == 58)
                        pWnd.PutData(args.getAt(0), data);
                    else if (command == 256)
                        pWnd.AddItemData(args.getAt(0), data, 512);
                    else if (command == 244)
                        pWnd.SetExtData(args.getAt(0), data);
                    else
                        pWnd.SetData(args.getAt(0), data, flags);
                } else {
                    // Expression mode tokenizes the text and looks, from the second token on, for
                    // the first token that either has a non-zero MacroScript.tokenType or is
                    // non-empty and does not start with '['. Empty and '['-prefixed tokens of type
                    // 0 are skipped. The type of the token where the scan stops decides how the
                    // rest is handled.
                    CStringArray tokens = new CStringArray();
                    TextHelper.tokenize(text, tokens);
                    int type;
                    if (tokens.getCount() > 1) {
                        type = 0;
                        for (int i = 1; i < tokens.getCount(); i++) {
                            String sToken = tokens.getAt(i);
                            type = MacroScript.tokenType(sToken);
                            if (type != 0 || !StringUtil.isEmptyString(sToken) && sToken.charAt(0) != '[')
                                break;
                        }
                        // For commands 32, 33 and 244 a typed token makes MakeData evaluate the
                        // whole token list with flags: type 26 gives 22 for command 33 and 6
                        // otherwise, plus 0x20 for 244, so 244 ends with 6 | 0x20 = 38; any other
                        // type gives 6. The evaluation performs the assignment and the item
                        // returns 1.
                        if (type != 0) {
                            if (command == 32 || command == 33 || command == 244) {
                                int flags;
                                if (type == 26) {
                                    if (command == 33)
                                        flags = 22;
                                    else
                                        flags = 6;
                                    if (command == 244)
                                        flags |= 0x20;
                                } else {
                                    flags = 6;
                                }
                                VData.MakeData(pWnd, tokens, flags);
                                return 1;
                            }
                        }
                        // For commands 58 and 256 any non-zero type is treated as 26; below only
                        // whether it is zero matters.
                        if (type != 0 && type != 26)
                            type = 26;
                    } else {
                        type = 0;
                    }
                    // With a typed token, the first token is expanded as the target name and the
                    // first two tokens are dropped, so the rest is the value; tokens x, =, a, +, 1
                    // give target x and value tokens a, +, 1.
                    if (type != 0) {
                        sKey = MacroScript.expandName(pWnd, tokens.getAt(0));
                        tokens.deleteRange(0, 2);
                    }
                    // Without a target name and without a control, the statement needs a first
                    // token of kind 512 to go on. With command 58 and a control, the control's
                    // name becomes the target, and a control with an empty name ends the command.
                    if (StringUtil.isEmptyString(sKey)) {
                        if (pCtl == null) {
                            if (tokens.getCount() < 1)
                                return 1;
                            if (MacroScript.tokenKind(tokens.getAt(0)) != 512)
                                return 1;
                        }
                        if (command == 58 && pCtl != null) {
                            sKey = pCtl.getName();
                            if (StringUtil.isEmptyString(sKey))
                                return 1;
                        }
                    }
                    // The value is evaluated with flag 4; a break level set during evaluation
                    // returns 0 without storing anything.
                    VData data = VData.MakeData(pWnd, tokens, 4);
                    if (MacroScript.getBreakLevel() != 0)
                        return 0;
                    if (StringUtil.isEmptyString(sKey)) {
                        if (pCtl == null)
                            return 1;
                        if (command == 33 && data.equals(pCtl.getValue()))
                            return 1;
                        pCtl.setValue(data, 4);
                    } else {
                        // Stores under the name: 58 with PutData, 244 with SetExtData, and 32, 33
                        // and 256 with SetData, using flags 260 for 33 and 4 for the others.
                        int flags = command == 33 ? 260 : 4;
                        if (command == 58)
                            pWnd.PutData(sKey, data);
                        else if (command == 244)
                            pWnd.SetExtData(sKey, data);
                        else
                            pWnd.SetData(sKey, data, flags);
                    }
                }
                return 1;
            }

            // commands applied to each named object
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 60:
            case 61:
            case 67:
            case 69:
            case 70:
            case 74:
            case 76:
            case 83:
            case 84:
            case 150:
            case 239:
            case 279:
                // Each name in objNames is expanded and handed to the window method matching the
                // command, for example 38 and 39 call SetEnable with true and false, and 44 and 45
                // call SetShow with true and false; with no names nothing happens.
                if (pWnd != null && objNames.getCount() > 0) {
                    for (int i = 0; i < objNames.getCount(); i++) {
                        String sName = MacroScript.expandName(pWnd, objNames.getAt(i));
                        switch (command) {
                            case 60: pWnd.SyncData(sName); break;
                            case 61: pWnd.SyncSum(sName); break;
                            case 69: pWnd.Clear(sName); break;
                            case 70: pWnd.SaveData(sName); break;
                            case 83: pWnd.SetTitle(sName); break;
                            case 84: pWnd.SetColumn(sName); break;
                            case 38: pWnd.SetEnable(sName, true); break;
                            case 39: pWnd.SetEnable(sName, false); break;
                            case 40: pWnd.SetNeedData(sName, true); break;
                            case 41: pWnd.SetNeedData(sName, false); break;
                            case 42: pWnd.SetBWZ(sName, false); break;
                            case 43: pWnd.SetBWZ(sName, true); break;
                            case 44: pWnd.SetShow(sName, true); break;
                            case 45: pWnd.SetShow(sName, false); break;
                            case 67: pWnd.RefreshRow(sName); break;
                            case 74: pWnd.SetInit(sName); break;
                            case 76: pWnd.Close(sName); break;
                            case 150: pWnd.RefreshSum(sName); break;
                            case 239: pWnd.Initialize(sName); break;
                            case 279: pWnd.ClearCache(sName); break;
                            default: break;
                        }
                    }
                }
                return 1;

            // Evaluates the text for its side effects and discards the result; pWnd is passed even
            // when null.
            case 131:
            case 512:
                VData.MakeData(pWnd, text);
                return 1;

            // message
            case 132:
                // Message output driven by arg: 2 calls Notify(0) and Invalidate and stops.
                // Otherwise a copy of args is scanned for an optional delay, STAY word and title
                // before the rest is evaluated as the message.
                if (pWnd != null) {
                    if (arg == 2) {
                        pWnd.Notify(0);
                        pWnd.Invalidate();
                        return 1;
                    }
                    CStringArray tokens = new CStringArray();
                    tokens.assignFrom(args);
                    int delay;
                    // When arg is 1 and the first token is '=', the tokens up to the next comma
                    // are evaluated as seconds and turned into milliseconds; =, 2.5, ',' gives a
                    // delay of 2500. In every other case the delay is 0.
                    if (arg == 1 && tokens.getCount() > 0 && tokens.getAt(0).equals("=")) {
                        tokens.removeAt(0);
                        CStringArray part = new CStringArray();
                        while (tokens.getCount() > 0) {
                            String sToken = tokens.getAt(0);
                            tokens.removeAt(0);
                            if (sToken.equals(","))
                                break;
                            part.appendElement(sToken);
                        }
                        delay = (int) (VData.MakeData(pWnd, part, 0).getDouble() * 1000.0);
                    } else {
                        delay = 0;
                    }
                    boolean stay;
                    // A leading STAY removes itself and the token after it, and is only recognised
                    // when at least one more token follows.
                    if (tokens.getCount() > 2 && StringUtil.compareIgnoreCase(tokens.getAt(0), "STAY") == 0) {
                        tokens.deleteRange(0, 2);
                        stay = true;
                    } else {
                        stay = false;
                    }
                    String sTitle;
                    // A leading 'title =' takes the tokens up to the next comma as the dialog
                    // title; without it the title is 'Message'.
                    if (tokens.getCount() > 2 && StringUtil.compareIgnoreCase(tokens.getAt(0), "title") == 0
                            && tokens.getAt(1).equals("=")) {
                        tokens.deleteRange(0, 2);
                        CStringArray part = new CStringArray();
                        while (tokens.getCount() > 0) {
                            String sToken = tokens.getAt(0);
                            tokens.removeAt(0);
                            if (sToken.equals(","))
                                break;
                            part.appendElement(sToken);
                        }
                        sTitle = VData.MakeData(pWnd, part, 0).getM_str();
                    } else {
                        sTitle = "Message";
                    }
                    VData data = VData.MakeData(pWnd, tokens, 0);
                    int style = arg;
                    // Style 5127 goes to Notify with 2048. Styles below 2 go to Notify with 16 for
                    // a non-zero style and 1 for 0, along with the delay. Higher styles open a
                    // dialog through TextHelper.showMessage, with each literal backslash-n pair
                    // turned into a line break.
                    if (style == 5127) {
                        pWnd.Notify(2048, data.getM_str());
                        return 1;
                    }
                    if (style < 2) {
                        pWnd.Notify(style != 0 ? 16 : 1, data.getM_str(), delay);
                        return 1;
                    }
                    TextHelper.showMessage(pWnd, TextUtils2.replaceLiteral(data.getM_str(), "\\n", "\n"), arg, sTitle, owner, stay);
                }
                return 1;

            // Starts a timer: args[0] is in seconds, so 0.5 gives 500 ms, and args[1], if present,
            // is the timer id, otherwise 0.
            case 143:
                if (pWnd != null && args.getCount() > 0) {
                    int ms = (int) (VData.MakeData(pWnd, args.getAt(0)).getDouble() * 1000.0);
                    pWnd.SetTimerEx(args.getCount() > 1 ? VData.MakeData(pWnd, args.getAt(1)).getM_int() : 0, ms);
                }
                return 1;

            // Puts the current record grid into editing and sets window mode 4; nothing happens
            // when the window is already in mode 4.
            case 144:
                if (pWnd != null && pWnd.GetMode() != 4) {
                    GridView pCur = (GridView) pWnd.GetCurObj();
                    if (pCur != null && pCur.getTypeCode() == 75 && pCur.isRecordForm()) {
                        pCur.startEdit();
                        if (pWnd.GetMode() != 4)
                            pWnd.SetMode(4);
                        return 1;
                    }
                }
                return 1;

            case 155:
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 1) {
                    pWnd.SetPos(MacroScript.expandName(pWnd, objNames.getAt(0)),
                            VData.MakeData(pWnd, args.getAt(0)).getM_int(),
                            VData.MakeData(pWnd, args.getAt(1)).getM_int());
                }
                return 1;

            case 156:
                if (pWnd != null && objNames.getCount() > 0) {
                    ControlBase pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null) {
                        pObj.setArguments(args);
                        return 1;
                    }
                }
                return 1;

            case 48:
                if (pWnd != null)
                    pWnd.SetAccYear(VData.MakeData(pWnd, text).getM_int());
                return 1;

            case 56:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.SetItemLength(MacroScript.expandName(pWnd, objNames.getAt(0)),
                            VData.MakeData(pWnd, text).getM_int());
                return 1;

            // Marks each named object as modified; with no names it redraws the current control,
            // or failing that calls refreshRows(null, true) on a grid form.
            case 92:
                if (pWnd != null && objNames.getCount() > 0) {
                    for (int i = 0; i < objNames.getCount(); i++)
                        pWnd.SetModified(MacroScript.expandName(pWnd, objNames.getAt(i)));
                    return 1;
                }
                if (pCtl != null) {
                    pCtl.redraw();
                    return 1;
                }
                if (pForm != null && pForm.getTypeCode() == 75) {
                    ((GridView) pForm).refreshRows(null, true);
                    return 1;
                }
                return 1;

            // Invalidates each named object, or calls the no-argument InvalidateObj when no names
            // are given.
            case 93:
                if (pWnd != null && objNames.getCount() > 0) {
                    for (int i = 0; i < objNames.getCount(); i++)
                        pWnd.InvalidateObj(MacroScript.expandName(pWnd, objNames.getAt(i)));
                    return 1;
                }
                if (pWnd != null)
                    pWnd.InvalidateObj();
                return 1;

            // Moves a record grid to the row that args[0] evaluates to; a negative row does
            // nothing.
            case 94:
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 0) {
                    int row = VData.MakeData(pWnd, args.getAt(0)).getM_int();
                    if (row >= 0) {
                        GridView pObj = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                        if (pObj != null && pObj.getTypeCode() == 75 && pObj.isRecordForm())
                            pObj.gotoRow(row);
                        return 1;
                    }
                }
                return 1;

            // Sets the raw, unevaluated text as the filter of the named object.
            case 95:
                if (pWnd != null && objNames.getCount() > 0) {
                    ControlBase pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj == null)
                        return 1;
                    pObj.setFilter(text);
                }
                return 1;

            // font face
            case 99:
                // Font face: the evaluated args[0] is looked up in FontRegistry to get a font id,
                // applied with mask 1 to the named object or the current form. With no name and
                // one argument the current control gets it; with one argument otherwise the whole
                // object does; with more, each later argument is a findControls pattern, and a
                // pattern matching nothing is used as a literal name.
                if (pWnd != null && args.getCount() > 0) {
                    ControlBase pObj;
                    if (objNames.getCount() > 0)
                        pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    else
                        pObj = pForm;
                    if (pObj == null)
                        return 1;
                    FontAttr font = new FontAttr();
                    font.setFontId(FontRegistry.indexOfName(VData.MakeData(pWnd, args.getAt(0)).getM_str()));
                    if (pCtl != null && objNames.getCount() < 1 && args.getCount() < 2) {
                        pCtl.applyFont(font, 1, true);
                        return 1;
                    }
                    if (args.getCount() < 2) {
                        pObj.setFontAttr(null, font, 1, true);
                        return 1;
                    }
                    for (int i = 1; i < args.getCount(); i++) {
                        CStringArray names = new CStringArray();
                        pObj.findControls(args.getAt(i), names);
                        if (names.getCount() < 1)
                            names.appendElement(args.getAt(i));
                        for (int j = 0; j < names.getCount(); j++)
                            pObj.setFontAttr(names.getAt(j), font, 1, true);
                    }
                }
                return 1;

            // font size
            case 100:
                // Font size follows the same target rules as the font face, with the evaluated
                // args[0] as the size and mask 4.
                if (pWnd != null && args.getCount() > 0) {
                    ControlBase pObj;
                    if (objNames.getCount() > 0)
                        pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    else
                        pObj = pForm;
                    if (pObj == null)
                        return 1;
                    FontAttr font = new FontAttr();
                    font.fontSize = VData.MakeData(pWnd, args.getAt(0)).getM_int();
                    if (pCtl != null && objNames.getCount() < 1 && args.getCount() < 2) {
                        pCtl.applyFont(font, 4, true);
                        return 1;
                    }
                    if (args.getCount() < 2) {
                        pObj.setFontAttr(null, font, 4, true);
                        return 1;
                    }
                    for (int i = 1; i < args.getCount(); i++) {
                        CStringArray names = new CStringArray();
                        pObj.findControls(args.getAt(i), names);
                        if (names.getCount() < 1)
                            names.appendElement(args.getAt(i));
                        for (int j = 0; j < names.getCount(); j++)
                            pObj.setFontAttr(names.getAt(j), font, 4, true);
                    }
                }
                return 1;

            // font style
            case 101:
                // Font style takes its flags from arg with mask 16; since no value argument is
                // needed, every argument from index 0 names target controls, and with none the
                // current control or the whole object is styled.
                if (pWnd != null) {
                    ControlBase pObj;
                    if (objNames.getCount() > 0)
                        pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    else
                        pObj = pForm;
                    if (pObj == null)
                        return 1;
                    FontAttr font = new FontAttr();
                    font.styleFlags = arg;
                    if (pCtl != null && objNames.getCount() < 1 && args.getCount() < 1) {
                        pCtl.applyFont(font, 16, true);
                        return 1;
                    }
                    if (args.getCount() < 1) {
                        pObj.setFontAttr(null, font, 16, true);
                        return 1;
                    }
                    for (int i = 0; i < args.getCount(); i++) {
                        CStringArray names = new CStringArray();
                        pObj.findControls(args.getAt(i), names);
                        if (names.getCount() < 1)
                            names.appendElement(args.getAt(i));
                        for (int j = 0; j < names.getCount(); j++)
                            pObj.setFontAttr(names.getAt(j), font, 16, true);
                    }
                }
                return 1;

            // Style commands 102, 103 and 104 set font id, size or colour on a grid. With
            // arguments, 104 parses args[0] as a colour and 103 converts args[0] from dip with
            // dipToPxText, keeping 1 for sizes of 0.1 or less; 102 keeps arg as read. A size of 12
            // becomes dipToPxText(12), while 0.05 leaves 1.
            case 102:
            case 103:
            case 104:
                if (pWnd != null) {
                    int next;
                    if (args.getCount() > 0 && command == 104) {
                        arg = (int) ColorPalette.parseColor(pWnd, args.getAt(0));
                        next = 1;
                    } else if (args.getCount() <= 0 || command != 103) {
                        next = 0;
                    } else {
                        arg = 1;
                        double size = VData.MakeData(pWnd, args.getAt(0)).getDouble();
                        if (size > 0.1)
                            arg = MyBuilderCoreView.dipToPxText((float) size);
                        next = 1;
                    }
                    ControlBase pObj;
                    if (objNames.getCount() > 0)
                        pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    else
                        pObj = pForm;
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        GridView pForm1 = (GridView) pObj;
                        int mask;
                        // An optional mask follows the value: a non-zero Ui.parseFlags result is
                        // used and consumed, otherwise the mask is 15.
                        if (args.getCount() > next && (mask = Ui.parseFlags(args.getAt(next))) != 0)
                            next++;
                        else
                            mask = 15;
                        FontAttr style = new FontAttr();
                        int which;
                        if (command == 102) {
                            style.fontId = arg;
                            which = 1;
                        } else if (command == 103) {
                            style.fontSize = arg;
                            which = 2;
                        } else if (command == 104) {
                            style.colorValue = arg;
                            which = 4;
                        } else {
                            which = 0;
                        }
                        // The current control is styled when there are no names and no target
                        // arguments, and the whole grid when there are no target arguments.
                        // Otherwise '_ME_' is passed through as a name and any other argument is
                        // matched with findControls without a literal fallback, so a pattern
                        // matching nothing styles nothing.
                        if (pCtl != null && objNames.getCount() < 1 && args.getCount() <= next) {
                            pCtl.applyStyle(style, which, mask);
                            return 1;
                        }
                        if (args.getCount() <= next) {
                            pForm1.applyStyle(null, style, which, mask);
                            return 1;
                        }
                        for (; next < args.getCount(); next++) {
                            if (StringUtil.compareIgnoreCase(args.getAt(next), "_ME_") == 0) {
                                pForm1.applyStyle(args.getAt(next), style, which, mask);
                            } else {
                                CStringArray names = new CStringArray();
                                pObj.findControls(args.getAt(next), names);
                                for (int j = 0; j < names.getCount(); j++)
                                    pForm1.applyStyle(names.getAt(j), style, which, mask);
                            }
                        }
                        return 1;
                    }
                    return 1;
                }
                return 1;

            case 106:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.SetFormat(MacroScript.expandName(pWnd, objNames.getAt(0)),
                            VData.MakeData(pWnd, text).getM_str());
                return 1;

            // Text-like properties: args[0] is evaluated once as the value for text (107), hint
            // (123), item text 1 (124), caption or label (109), tip (110), icon (257) or image
            // (258). The target grid is the form or the named object; the current control is used
            // when there is no name, the whole grid when there is one argument, and otherwise each
            // later argument is a findControls pattern with no literal fallback.
            case 107:
            case 109:
            case 110:
            case 123:
            case 124:
            case 257:
            case 258:
                if (pWnd != null && args.getCount() > 0) {
                    VData data = VData.MakeData(pWnd, args.getAt(0));
                    GridView pForm1 = (GridView) pForm;
                    if (objNames.getCount() > 0)
                        pForm1 = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pForm1 != null && pForm1.getTypeCode() == 75) {
                        if (pCtl != null && objNames.getCount() < 1) {
                            switch (command) {
                                case 107: pCtl.setText(data.getM_str()); break;
                                case 123: pCtl.setHint(data); break;
                                case 124: pCtl.setItemText(1, data); break;
                                case 109: pCtl.setCaption(data.getM_str(), true); break;
                                case 110: pCtl.setTip(data); break;
                                case 257: pCtl.setIcon(data); break;
                                case 258: pCtl.setImage(data); break;
                                default: break;
                            }
                            return 1;
                        }
                        if (args.getCount() < 2) {
                            switch (command) {
                                case 107: pForm1.setText(null, data); break;
                                case 123: pForm1.setHint(null, data); break;
                                case 124: pForm1.setItemText(1, null, data); break;
                                case 109: pForm1.setLabel(null, data); break;
                                case 110: pForm1.setTip(null, data); break;
                                case 257: pForm1.setIcon(null, data); break;
                                case 258: pForm1.setImage(null, data); break;
                                default: break;
                            }
                            return 1;
                        }
                        for (int i = 1; i < args.getCount(); i++) {
                            CStringArray names = new CStringArray();
                            pForm1.findControls(args.getAt(i), names);
                            for (int j = 0; j < names.getCount(); j++) {
                                String sName = names.getAt(j);
                                switch (command) {
                                    case 107: pForm1.setText(sName, data); break;
                                    case 123: pForm1.setHint(sName, data); break;
                                    case 124: pForm1.setItemText(1, sName, data); break;
                                    case 109: pForm1.setLabel(sName, data); break;
                                    case 110: pForm1.setTip(sName, data); break;
                                    case 257: pForm1.setIcon(sName, data); break;
                                    case 258: pForm1.setImage(sName, data); break;
                                    default: break;
                                }
                            }
                        }
                        return 1;
                    }
                    return 1;
                }
                return 1;

            case 118:
                if (pWnd != null) {
                    ControlBase pObj;
                    if (objNames.getCount() > 0)
                        pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    else
                        pObj = pForm;
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        GridView pForm1 = (GridView) pObj;
                        // With 'column' first, the remaining expanded args replace the grid's
                        // columns; otherwise exactly three expanded args go to setColumnProperty
                        // and any other count is ignored.
                        if (args.getCount() > 0 && StringUtil.compareIgnoreCase(args.getAt(0), "column") == 0) {
                            CStringArray columns = new CStringArray();
                            for (int i = 1; i < args.getCount(); i++)
                                columns.appendElement(MacroScript.expandName(pWnd, args.getAt(i)));
                            pForm1.setColumns(columns);
                            return 1;
                        }
                        if (args.getCount() != 3)
                            return 1;
                        pForm1.setColumnProperty(MacroScript.expandName(pWnd, args.getAt(0)),
                                MacroScript.expandName(pWnd, args.getAt(1)),
                                MacroScript.expandName(pWnd, args.getAt(2)));
                        return 1;
                    }
                    return 1;
                }
                return 1;

            case 120:
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 0) {
                    ControlBase pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null) {
                        // Uses VData.Expand rather than MakeData for the caption text.
                        pObj.setCaption(VData.Expand(pWnd, args.getAt(0)));
                        return 1;
                    }
                }
                return 1;

            case 121:
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 0) {
                    ControlBase pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null) {
                        pObj.setIndex(VData.MakeData(pWnd, args.getAt(0)).getM_int());
                        return 1;
                    }
                }
                return 1;

            case 122:
                if (pWnd != null && objNames.getCount() > 0) {
                    for (int i = 0; i < objNames.getCount(); i++) {
                        GridView pObj = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(i)));
                        if (pObj != null && pObj.getTypeCode() == 75)
                            pObj.resetData();
                    }
                }
                return 1;

            // Applies the expanded args[0] as a layout spec when the named object is a pivot view
            // of type 52.
            case 158:
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 0) {
                    PivotView pView = (PivotView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pView != null && pView.getTypeCode() == 52) {
                        pView.applyLayoutSpec(MacroScript.expandName(pWnd, args.getAt(0)));
                        return 1;
                    }
                }
                return 1;

            case 170:
                AppSession.setResultText(VData.MakeData(pWnd, text).getM_str());
                return 1;

            case 172:
                if (pWnd != null)
                    pWnd.SetShowQueryError(VData.MakeData(pWnd, args, 0).getM_b());
                return 1;

            // open file or scheme
            case 182:
                // A leading 'Hide' and a following comma are removed. 'scheme' and 'callscheme'
                // take their operand from the second token when there are exactly two and from the
                // third when there are more, so scheme, ',', s uses s. 'schemeResult' evaluates
                // everything after the first comma in the text. Anything else is evaluated as a
                // path and opened with MessageUtil.openFile, and with Hide the activity's task is
                // then moved to the back.
                if (pWnd != null && !StringUtil.isEmptyString(text)) {
                    CStringArray tokens = new CStringArray();
                    TextHelper.tokenize(text, tokens);
                    if (tokens.getCount() < 1)
                        return 1;
                    boolean hide;
                    if (StringUtil.compareIgnoreCase(tokens.getAt(0), "Hide") == 0) {
                        tokens.removeAt(0);
                        hide = true;
                    } else {
                        hide = false;
                    }
                    if (tokens.getCount() > 0 && tokens.getAt(0).equals(","))
                        tokens.removeAt(0);
                    if (tokens.getCount() > 0 && tokens.getAt(0).equalsIgnoreCase("scheme")) {
                        if (tokens.getCount() == 2)
                            sKey = tokens.getAt(1);
                        else if (tokens.getCount() > 2)
                            sKey = tokens.getAt(2);
                        String sScheme = VData.MakeData(pWnd, sKey).getM_str();
                        PackageUtil.openScheme(pWnd.getContext(), sScheme, hide);
                        return 1;
                    }
                    if (tokens.getCount() > 0 && tokens.getAt(0).equalsIgnoreCase("callscheme")) {
                        if (tokens.getCount() == 2)
                            sKey = tokens.getAt(1);
                        else if (tokens.getCount() > 2)
                            sKey = tokens.getAt(2);
                        String sScheme = VData.MakeData(pWnd, sKey).getM_str();
                        PackageUtil.callScheme(pWnd.getContext(), sScheme);
                        return 1;
                    }
                    if (tokens.getCount() > 0 && tokens.getAt(0).equalsIgnoreCase("schemeResult")) {
                        TextHelper.tokenize(text.substring(text.indexOf(',') + 1), tokens);
                        VData data = VData.MakeData(pWnd, tokens, 0);
                        PackageUtil.setSchemeResult(pWnd.getContext(), data.getM_str());
                        return 1;
                    }
                    MessageUtil.openFile(pWnd, CProfile.SetPath(VData.MakeData(pWnd, tokens, 0).getM_str()));
                    if (hide)
                        pWnd.getJContext().getActivity().moveTaskToBack(true);
                }
                return 1;

            // Repaints when the text is non-empty and evaluates to true; the progress display is
            // set to 0 in every case, even without a window.
            case 222:
                if (pWnd != null && !StringUtil.isEmptyString(text) && VData.MakeData(pWnd, text).IsTrue())
                    pWnd.Invalidate();
                Ui.setProgress(0);
                return 1;

            // Each evaluated name is evicted from the bitmap cache, the text table store and, with
            // 9, the table cache.
            case 226:
                if (pWnd != null) {
                    for (int i = 0; i < args.getCount(); i++) {
                        String sName = VData.MakeData(pWnd, args.getAt(i)).getM_str();
                        BitmapCache.evictKey(sName);
                        TextDb.forgetTable(sName);
                        TableCache.pruneEntries(sName, 9);
                    }
                }
                return 1;

            // sleep, seconds
            case 227:
                // Sleeps the calling thread for args evaluated as seconds: 1.5 gives 1500 ms, and
                // values that truncate to 0 or below do not sleep. An interruption is swallowed
                // and the item still returns 1.
                if (args.getCount() > 0) {
                    int ms = (int) (VData.MakeData(pWnd, args, 0).getDouble() * 1000.0);
                    if (ms > 0) {
                        try {
                            Thread.sleep(ms);
                            return 1;
                        } catch (Exception e) {
                            return 1;
                        }
                    }
                }
                return 1;

            // Appends the text to the SQL control of type 79 in the run list whose query text
            // matches the expanded name, ignoring case; when none exists a temporary one is
            // created, named and added, so later runs add to the same control.
            case 230:
                if (pWnd != null && objNames.getCount() > 0 && !StringUtil.isEmptyString(text)) {
                    String sName = MacroScript.expandName(pWnd, objNames.getAt(0));
                    CObArray runList = pWnd.GetRunList();
                    SqlControl vScript = null;
                    for (int i = 0; i < runList.getCount(); i++) {
                        ControlBase vRunStmt = (ControlBase) runList.getAt(i);
                        if (vRunStmt != null && vRunStmt.getTypeCode() == 79
                                && StringUtil.compareIgnoreCase(vRunStmt.getQueryText(), sName) == 0) {
                            vScript = (SqlControl) vRunStmt;
                            break;
                        }
                    }
                    if (vScript == null) {
                        vScript = new SqlControl(pWnd);
                        vScript.setObjectName(sName);
                        vScript.temporary = true;
                        runList.appendElement(vScript);
                    }
                    vScript.append(text);
                    return 1;
                }
                return 1;

            case 231:
                if (pWnd != null && objNames.getCount() > 0) {
                    GridView pObj = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        pObj.setTemplate(text);
                        return 1;
                    }
                }
                return 1;

            case 232:
                if (pWnd != null)
                    pWnd.SendData(text);
                return 1;

            // Defines the data source of a database id from 0 to 99 that is not yet open, using
            // the remaining args evaluated as one string; open or out-of-range ids are ignored.
            case 235:
                if (pWnd != null && args.getCount() > 1) {
                    int dbId = VData.MakeData(pWnd, args.getAt(0)).getM_int();
                    if (dbId >= 0 && dbId <= 99 && !RunTable.isOpen(dbId)) {
                        CStringArray rest = new CStringArray();
                        rest.assignFrom(args);
                        rest.removeAt(0);
                        RunTable.parseDataSource(dbId, VData.MakeData(pWnd, rest, 0).getM_str());
                        return 1;
                    }
                }
                return 1;

            // File commands 241, 242 and 254 pass their own command number and the raw args to
            // CIO.FileIO.
            case 241:
            case 242:
            case 254:
                if (pWnd != null && args.getCount() > 0)
                    CIO.FileIO(pWnd, command, args);
                return 1;

            case 243:
                if (pWnd != null && objNames.getCount() > 0) {
                    PivotView pView = (PivotView) pWnd.FindObj(MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pView != null && pView.getTypeCode() == 52) {
                        pView.checkCommand();
                        return 1;
                    }
                }
                return 1;

            case 245:
                SystemUtil.CopyClipBoard(pWnd.activity, VData.MakeData(pWnd, args.getAt(0)).getM_str());
                return 1;

            // Loads the file named by args[0] into the expanded target in args[1], or an empty
            // target; an empty file name returns 0, and an exception goes to D.err while the item
            // still returns 1.
            case 247:
                if (pWnd != null && args.getCount() > 0) {
                    String sFile = VData.MakeData(pWnd, args.getAt(0)).getM_str();
                    if (StringUtil.isEmptyString(sFile))
                        return 0;
                    String sTarget = args.getCount() > 1 ? MacroScript.expandName(pWnd, args.getAt(1)) : sKey;
                    try {
                        pWnd.LoadFile(sFile, sTarget);
                        return 1;
                    } catch (Exception e) {
                        D.err(e);
                        return 1;
                    }
                }
                return 1;

            // Imports like the load command above, with args[1] as an integer option, 0 by
            // default, and args[2] as the target.
            case 248:
                if (pWnd != null && args.getCount() > 0) {
                    String sFile = VData.MakeData(pWnd, args.getAt(0)).getM_str();
                    if (StringUtil.isEmptyString(sFile))
                        return 0;
                    int option = args.getCount() > 1 ? VData.MakeData(pWnd, args.getAt(1)).getM_int() : 0;
                    String sTarget = args.getCount() > 2 ? MacroScript.expandName(pWnd, args.getAt(2)) : sKey;
                    try {
                        pWnd.ImportFile(sFile, option, sTarget);
                        return 1;
                    } catch (Exception e) {
                        D.err(e);
                        return 1;
                    }
                }
                return 1;

            // Moves the current row of a record grid: top 16, bottom 32, up 4 and down 8, the same
            // values the add-row command uses for top, bottom, prev and next; any other word does
            // nothing.
            case 251:
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 0) {
                    GridView pObj = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null && pObj.getTypeCode() == 75 && pObj.isRecordForm()) {
                        int direction;
                        if (StringUtil.compareIgnoreCase(args.getAt(0), "top") == 0)
                            direction = 16;
                        else if (StringUtil.compareIgnoreCase(args.getAt(0), "bottom") == 0)
                            direction = 32;
                        else if (StringUtil.compareIgnoreCase(args.getAt(0), "up") == 0)
                            direction = 4;
                        else if (StringUtil.compareIgnoreCase(args.getAt(0), "down") == 0)
                            direction = 8;
                        else
                            direction = 0;
                        if (direction != 0)
                            pObj.moveRow(direction);
                        return 1;
                    }
                }
                return 1;

            case 253:
                if (pWnd != null)
                    pWnd.Layout(text);
                return 1;

            // Appends a tab to the named object with the evaluated caption from args[0] and the
            // expanded args[1], using empty strings when they are absent.
            case 259:
                if (pWnd != null && objNames.getCount() > 0) {
                    String sName = MacroScript.expandName(pWnd, objNames.getAt(0));
                    String sCaption = args.getCount() > 0 ? VData.MakeData(pWnd, args.getAt(0)).getM_str() : "";
                    pWnd.AppendTab(sName, args.getCount() > 1 ? MacroScript.expandName(pWnd, args.getAt(1)) : sKey, sCaption);
                }
                return 1;

            case 260:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.RemoveTab(MacroScript.expandName(pWnd, objNames.getAt(0)), args);
                return 1;

            case 261:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.CopyObject(MacroScript.expandName(pWnd, objNames.getAt(0)), args);
                return 1;

            // Removes each named object; with no names RemoveObject gets an empty name.
            case 262:
                if (pWnd != null) {
                    if (objNames.getCount() > 0) {
                        for (int i = 0; i < objNames.getCount(); i++)
                            pWnd.RemoveObject(MacroScript.expandName(pWnd, objNames.getAt(i)));
                        return 1;
                    }
                    pWnd.RemoveObject("");
                }
                return 1;

            case 264:
                if (pWnd != null) {
                    if (StringUtil.isEmptyString(text))
                        return 0;
                    pWnd.SetLockUI(VData.MakeData(pWnd, text));
                }
                return 1;

            // The no-argument SetLockObject is called before the named objects are locked, so it
            // runs even when objNames is empty.
            case 265:
                if (pWnd != null) {
                    pWnd.SetLockObject();
                    for (int i = 0; i < objNames.getCount(); i++)
                        pWnd.SetLockObject(MacroScript.expandName(pWnd, objNames.getAt(i)));
                }
                return 1;

            case 268:
                if (pWnd != null && args.getCount() > 0)
                    pWnd.SetArraySize(args);
                return 1;

            case 269:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.DisableListItem(MacroScript.expandName(pWnd, objNames.getAt(0)), text);
                return 1;

            case 270:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.SetListFilter(MacroScript.expandName(pWnd, objNames.getAt(0)), text);
                return 1;

            // Stores the text parsed as an integer in the static RunTable.activeColumn, so the
            // value is seen across windows.
            case 281:
                RunTable.activeColumn = StringUtil.parseIntValue(text);
                return 1;

            // Reloads the named control by kind, each after reset(0): type 9 reloads its items,
            // type 17 reloads its form and rebuilds its choices, and a list box, combo box or grid
            // is rebuilt unless it is both the window's current control and focused.
            case 284:
                if (pWnd != null && objNames.getCount() > 0) {
                    Cell pTarget = pWnd.FindCtl(MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pTarget != null && pTarget.getType() == 9) {
                        pTarget.reset(0);
                        ((StayButton) pTarget).reloadItems();
                        return 1;
                    }
                    if (pTarget != null && pTarget.getType() == 17) {
                        pTarget.reset(0);
                        pTarget.getForm().reload();
                        ((FieldEditBox) pTarget).rebuildChoices();
                        return 1;
                    }
                    if (pTarget != null
                            && (pTarget.isListBox() || pTarget.isComboBox() || pTarget.isGrid())
                            && (!pTarget.equals(pWnd.GetCurCtl()) || !pTarget.hasFocus())) {
                        pTarget.reset(0);
                        ((DocumentHost) pTarget).rebuildChoices();
                        return 1;
                    }
                }
                return 1;

            // Both args are evaluated before the window check, and InitLogin is called only when a
            // window exists.
            case 513:
                if (args.size() > 1) {
                    String sFirst = VData.MakeData(pWnd, args.getAt(0)).getM_str();
                    String sSecond = VData.MakeData(pWnd, args.getAt(1)).getM_str();
                    if (pWnd != null) {
                        pWnd.InitLogin(sFirst, sSecond);
                        return 1;
                    }
                }
                return 1;

            case 515:
                if (pWnd != null)
                    pWnd.UpdateApp();
                return 1;

            case 516:
                if (args.size() > 3) {
                    String s1 = VData.MakeData(pWnd, args.getAt(0)).getM_str();
                    String s2 = VData.MakeData(pWnd, args.getAt(1)).getM_str();
                    String s3 = VData.MakeData(pWnd, args.getAt(2)).getM_str();
                    String s4 = VData.MakeData(pWnd, args.getAt(3)).getM_str();
                    if (pWnd != null) {
                        pWnd.SetDeviceInfo(s1, s2, s3, s4);
                        return 1;
                    }
                }
                return 1;

            // Starts the object named by the raw args[0] when it has type 81.
            case 517:
                if (args.getCount() > 0) {
                    ControlBase pObj = pWnd.FindObj(args.getAt(0));
                    if (pObj != null && pObj.getTypeCode() == 81) {
                        pObj.start();
                        return 1;
                    }
                }
                return 1;

            case 518:
                CProfile.SaveCache();
                return 1;

            // Speaks the raw, unevaluated args[0] through SystemUtil.RunTTS.
            case 769:
                if (args.getCount() > 0)
                    SystemUtil.RunTTS(pWnd.activity, args.getAt(0));
                return 1;

            // A non-empty evaluated args[0] is converted to an integer and set as the session
            // time; otherwise the no-argument SetSessionTime is called.
            case 775:
                if (args.getCount() > 0 && !VData.MakeData(pWnd, args.getAt(0)).getM_str().isEmpty()) {
                    pWnd.SetSessionTime(VData.MakeData(pWnd, args.getAt(0)).getM_int());
                    return 1;
                }
                pWnd.SetSessionTime();
                return 1;

            // Passes the evaluated text, after a fixed prefix, to D.w.
            case 39316:
                D.w("----- Debug ---- " + VData.MakeData(pWnd, text).getM_str());
                return 1;

            case 39317:
                if (args.size() > 0)
                    pWnd.SetOrientation(VData.MakeData(pWnd, args.getAt(0)).getM_str());
                return 1;

            case 39318:
                if (args.size() > 0)
                    MinkConnect.setHttpHeader(VData.MakeData(pWnd, args.getAt(0)).getM_str());
                return 1;

            // Evaluates the text with flag 6, the same flag used for the init and step parts of
            // the '2010' loop.
            case 39321:
                if (pWnd != null)
                    VData.MakeData(pWnd, text, 6);
                return 1;

            case 136:
                if (pWnd != null) {
                    // An empty text returns 0 when a window exists.
                    if (StringUtil.isEmptyString(text))
                        return 0;
                    pWnd.SetFileTitle(VData.MakeData(pWnd, text));
                }
                return 1;

            case 137:
                if (pWnd != null) {
                    if (StringUtil.isEmptyString(text))
                        return 0;
                    pWnd.SetPermission(VData.MakeData(pWnd, text).getM_int());
                }
                return 1;

            // upload
            case 138:
                // Upload: args[0] is the local file and args[1] the remote path. From index 2,
                // UTF8, NoDlg, CanEmpty and NoEncode set options, base64 and MultiPart change
                // nothing, and the first other argument is evaluated as the field name. Both paths
                // pass through CProfile.SetPath, and the result text is empty on success or
                // 'UPLOAD FAILED'.
                if (pWnd != null && args.getCount() > 0) {
                    String sLocal = VData.MakeData(pWnd, args.getAt(0)).getM_str();
                    String sRemote = args.getCount() > 1 ? VData.MakeData(pWnd, args.getAt(1)).getM_str() : "";
                    String sField = "";
                    boolean showDialog = true;
                    boolean encode = true;
                    boolean utf8 = false;
                    boolean canEmpty = false;
                    for (int i = 2; i < args.getCount(); i++) {
                        if (StringUtil.compareIgnoreCase(args.getAt(i), "base64") != 0) {
                            if (StringUtil.compareIgnoreCase(args.getAt(i), "UTF8") == 0)
                                utf8 = true;
                            else if (StringUtil.compareIgnoreCase(args.getAt(i), "NoDlg") == 0)
                                showDialog = false;
                            else if (StringUtil.compareIgnoreCase(args.getAt(i), "CanEmpty") == 0)
                                canEmpty = true;
                            else if (StringUtil.compareIgnoreCase(args.getAt(i), "NoEncode") == 0)
                                encode = false;
                            else if (StringUtil.compareIgnoreCase(args.getAt(i), "MultiPart") != 0 && StringUtil.isEmptyString(sField))
                                sField = VData.MakeData(pWnd, args.getAt(i)).getM_str();
                        }
                    }
                    if (!ServerRequest.uploadFiles(pWnd, CProfile.SetPath(sLocal), sField, CProfile.SetPath(sRemote),
                            utf8, showDialog, canEmpty, encode))
                        sKey = "UPLOAD FAILED";
                    AppSession.setResultText(sKey);
                    return 1;
                }
                return 1;

            // download
            case 139:
                // Download: args[0] is the URL. From index 1 the words open, Agent, UTF8, Get and
                // NoEncode are skipped, gallery, stay and NoDialog set flags, and the first other
                // argument is evaluated as the target file.
                if (pWnd != null && args.getCount() > 0) {
                    String sUrl = VData.MakeData(pWnd, args.getAt(0)).getM_str();
                    String sFile = "";
                    boolean stay = false;
                    boolean gallery = false;
                    boolean noDialog = false;
                    for (int i = 1; i < args.getCount(); i++) {
                        if (StringUtil.compareIgnoreCase(args.getAt(i), "open") != 0
                                && StringUtil.compareIgnoreCase(args.getAt(i), "Agent") != 0
                                && StringUtil.compareIgnoreCase(args.getAt(i), "UTF8") != 0
                                && StringUtil.compareIgnoreCase(args.getAt(i), "Get") != 0
                                && StringUtil.compareIgnoreCase(args.getAt(i), "NoEncode") != 0) {
                            if (StringUtil.compareIgnoreCase(args.getAt(i), "gallery") == 0)
                                gallery = true;
                            else if (StringUtil.compareIgnoreCase(args.getAt(i), "stay") == 0)
                                stay = true;
                            else if (StringUtil.compareIgnoreCase(args.getAt(i), "NoDialog") == 0)
                                noDialog = true;
                            else if (StringUtil.isEmptyString(sFile))
                                sFile = VData.MakeData(pWnd, args.getAt(i)).getM_str();
                        }
                    }
                    String sPath = CProfile.SetPath(sUrl);
                    String sTarget = CProfile.SetWorkPath(CProfile.SetPath(sFile), true);
                    if (sPath.length() < 3) {
                        AppSession.setResultText("INVALID URL");
                        return 1;
                    }
                    String sFullUrl = !CIO.HasDrive(sPath) && !CIO.IsRemote(sPath)
                            ? StringUtil.insertString(sPath, 0, "http://") : sPath;
                    // _DOWNLOADPATH_ is cleared before starting, and the download starts only when
                    // there is more than one argument, so a URL alone only clears it; the raw
                    // args[2] and args[3] can also switch on the gallery and stay flags.
                    pWnd.AddItemData("_DOWNLOADPATH_", new VData(""));
                    boolean toGallery = args.getCount() > 2 && args.getAt(2).indexOf("gallery") > 0 ? true : gallery;
                    boolean stayOn = args.getCount() > 3 && args.getAt(3).equalsIgnoreCase("stay") ? true : stay;
                    if (args.getCount() > 1) {
                        FileDownloader.downloadWithProgress(pWnd, owner, sFullUrl, sTarget, toGallery, stayOn, noDialog);
                        return 1;
                    }
                }
                return 1;

            case 140:
                if (pWnd != null) {
                    if (!pWnd.SaveText(text))
                        sKey = "SAVE FAILED";
                    AppSession.setResultText(sKey);
                    return 1;
                }
                return 1;

            // Saves to the expanded, path-resolved args[0] the text that the remaining args
            // evaluate to as one expression.
            case 141:
                if (pWnd != null && args.getCount() > 1) {
                    String sFile = CProfile.SetPath(MacroScript.expandName(pWnd, args.getAt(0)));
                    CStringArray parts = new CStringArray();
                    for (int i = 1; i < args.getCount(); i++)
                        parts.appendElement(args.getAt(i));
                    CIO.SaveFile(sFile, VData.MakeData(pWnd, parts, 0).getM_str(), 0);
                }
                return 1;

            case 147:
                if (pWnd != null) {
                    GridView pCur = (GridView) pWnd.GetCurObj();
                    if (pCur != null && pCur.getTypeCode() == 75) {
                        pCur.refreshRows(null, true);
                        return 1;
                    }
                }
                return 1;

            case 176:
                if (pWnd != null) {
                    CStringArray tokens = new CStringArray();
                    MacroScript.tokenize(text, tokens, false);
                    int i;
                    // Tokens before the first comma are each evaluated and joined into a
                    // Notify(16) message; when a comma follows, the tokens after it are evaluated
                    // as an integer for Process(-1, n), so tokens a, ',', 5 notify the value of a
                    // and call Process(-1, 5).
                    for (i = 0; i < tokens.getCount() && !tokens.getAt(i).equals(","); i++)
                        sKey = sKey + VData.MakeData(pWnd, tokens.getAt(i)).getM_str();
                    pWnd.Notify(16, sKey);
                    if (i < tokens.getCount()) {
                        tokens.deleteRange(0, i + 1);
                        if (tokens.getCount() > 0)
                            pWnd.Process(-1, VData.MakeData(pWnd, tokens, 0).getM_int());
                        return 1;
                    }
                }
                return 1;

            // An empty text calls the no-argument Process, a numeric result calls it with the
            // integer, and anything else with the string.
            case 177:
                if (pWnd != null) {
                    if (StringUtil.isEmptyString(text)) {
                        pWnd.Process();
                        return 1;
                    }
                    VData data = VData.MakeData(pWnd, text);
                    if (data.IsNumber()) {
                        pWnd.Process(data.getM_int());
                        return 1;
                    }
                    pWnd.Process(data.getM_str());
                }
                return 1;

            case 178:
                if (pWnd != null)
                    pWnd.Notify(0);
                return 1;

            case 184:
                // Stores the evaluated text as the group key named _IME_.
                pWnd.SetGroupKey("_IME_", VData.MakeData(pWnd, text).getM_str());
                return 1;

            // Sets the fixed count of a grid from args, clamping negatives so -3 becomes 0; with
            // no args the count is 0.
            case 185:
                if (pWnd != null && objNames.getCount() > 0) {
                    GridView pObj = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        int count;
                        if (args.getCount() > 0)
                            count = VData.MakeData(pWnd, args, 0).getM_int();
                        else
                            count = 0;
                        pObj.setFixedCount(count < 0 ? 0 : count);
                        return 1;
                    }
                }
                return 1;

            // Applies the raw args[0] formula to each named column from args[1] on, skipping names
            // that expand to empty; with only the formula, setFormula gets a null name.
            case 186:
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 0) {
                    GridView pObj = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        if (args.getCount() > 1) {
                            for (int i = 1; i < args.getCount(); i++) {
                                String sName = MacroScript.expandName(pWnd, args.getAt(i));
                                if (!StringUtil.isEmptyString(sName))
                                    pObj.setFormula(sName, args.getAt(0));
                            }
                            return 1;
                        }
                        pObj.setFormula(null, args.getAt(0));
                        return 1;
                    }
                }
                return 1;

            // Sets the SQL of the named object from the evaluated text; the final flag is true for
            // 187 and false for 188.
            case 187:
            case 188:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.SetSql(MacroScript.expandName(pWnd, objNames.getAt(0)),
                            VData.MakeData(pWnd, text).getM_str(), command == 187);
                return 1;

            // Closes every database RunTable holds, with or without a window.
            case 189:
                RunTable.closeAll();
                return 1;

            case 190:
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 0) {
                    GridView pObj = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        pObj.setOrder(VData.Expand(pWnd, args.getAt(0)));
                        return 1;
                    }
                }
                return 1;

            case 192:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.SetMaxSelect(MacroScript.expandName(pWnd, objNames.getAt(0)),
                            VData.MakeData(pWnd, text).getM_int());
                return 1;

            case 193:
                if (pWnd != null) {
                    String sLanguage = VData.MakeData(pWnd, text).getM_str();
                    if (!StringUtil.isEmptyString(sLanguage)) {
                        CProfile.SetLanguage(sLanguage);
                        return 1;
                    }
                }
                return 1;

            // send a key to the current control
            case 194:
                // Sends key code arg to this control when it is the form's current control, is
                // enabled and arg is positive. When bit 0x80 of NoOpHooks.defaultValue(1) is set
                // the key is posted to the window; otherwise onKey runs, and again after
                // extendSelection when bit 0x80 of defaultValue(16) is set. Controls of type 14
                // and 2 then record whether the key code was 35.
                if (pWnd != null && pForm != null && pCtl != null && arg > 0
                        && ((GridView) pForm).getCurrentControl().equals(pCtl) && pCtl.isEnabled()) {
                    if ((NoOpHooks.defaultValue(1) & 0x80) != 0) {
                        pWnd.PostMessage(256, arg);
                    } else {
                        pCtl.onKey(arg);
                        if ((NoOpHooks.defaultValue(16) & 0x80) != 0) {
                            pCtl.extendSelection();
                            pCtl.onKey(arg);
                        }
                    }
                    if (pCtl.getType() == 14)
                        pCtl.setAtEnd(arg == 35);
                    if (pCtl.getType() == 2) {
                        pCtl.setAtEnd(arg == 35);
                        return 1;
                    }
                }
                return 1;

            case 195:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.SetGroupKey(MacroScript.expandName(pWnd, objNames.getAt(0)),
                            args.getCount() > 0 ? MacroScript.expandName(pWnd, args.getAt(0)) : sKey);
                return 1;

            // A non-zero evaluated text selects run mode 2 and zero selects 1.
            case 196:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.SetRunMode(MacroScript.expandName(pWnd, objNames.getAt(0)),
                            VData.MakeData(pWnd, text).getM_int() != 0 ? 2 : 1);
                return 1;

            // Without names, a grid form is flagged as modified; with a name, that grid gets the
            // raw text through setModifiedText.
            case 197:
                if (pWnd != null) {
                    if (objNames.getCount() < 1) {
                        if (pForm != null && pForm.getTypeCode() == 75)
                            ((GridView) pForm).setModifiedFlag(true);
                        return 1;
                    }
                    GridView pObj = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        pObj.setModifiedText(text);
                        return 1;
                    }
                }
                return 1;

            case 198:
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 1)
                    pWnd.SetSize(MacroScript.expandName(pWnd, objNames.getAt(0)),
                            VData.MakeData(pWnd, args.getAt(0)).getM_int(),
                            VData.MakeData(pWnd, args.getAt(1)).getM_int());
                return 1;

            // Adds a row to a record grid. The first argument may be a position word, last 0, top
            // 16, bottom 32, prev 4 or next 8; 'except' anywhere sets the except flag, and every
            // other expanded argument is a value. For example top, a, except gives position 16,
            // values [a] and except true.
            case 199:
                if (pWnd != null) {
                    ControlBase pObj;
                    if (objNames.getCount() > 0)
                        pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    else
                        pObj = pForm;
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        GridView pForm1 = (GridView) pObj;
                        if (!pForm1.isRecordForm())
                            return 1;
                        CStringArray values = new CStringArray();
                        int where = 0;
                        boolean except = false;
                        for (int i = 0; i < args.getCount(); i++) {
                            String sArg = MacroScript.expandName(pWnd, args.getAt(i));
                            if (i == 0) {
                                if (StringUtil.compareIgnoreCase(sArg, "last") == 0) {
                                    where = 0;
                                    continue;
                                }
                                if (StringUtil.compareIgnoreCase(sArg, "top") == 0) {
                                    where = 16;
                                    continue;
                                }
                                if (StringUtil.compareIgnoreCase(sArg, "bottom") == 0) {
                                    where = 32;
                                    continue;
                                }
                                if (StringUtil.compareIgnoreCase(sArg, "prev") == 0) {
                                    where = 4;
                                    continue;
                                }
                                if (StringUtil.compareIgnoreCase(sArg, "next") == 0) {
                                    where = 8;
                                    continue;
                                }
                            }
                            if (StringUtil.compareIgnoreCase(sArg, "except") == 0)
                                except = true;
                            else
                                values.appendElement(sArg);
                        }
                        pForm1.addRow(where, values, except);
                        return 1;
                    }
                    return 1;
                }
                return 1;

            case 209:
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 0)
                    pWnd.SaveRowData(MacroScript.expandName(pWnd, objNames.getAt(0)),
                            VData.MakeData(pWnd, args.getAt(0)).getM_int(),
                            args.getCount() > 1 ? VData.MakeData(pWnd, args.getAt(1)).getM_str() : sKey);
                return 1;

            // play media
            case 210:
                // 'stop' calls playMedia with flag 64. Otherwise a path without a drive is first
                // looked up under the profile's Media path and, when not found there, built from
                // the module path, '\\Media\\' and the file name; playMedia gets flag 3 only when
                // the file exists.
                if (pWnd != null) {
                    if (StringUtil.compareIgnoreCase(text, "stop") == 0) {
                        playMedia(null, null, 64);
                        return 1;
                    }
                    String sFile = CProfile.SetPath(VData.MakeData(pWnd, args, 0).getM_str());
                    if (!CIO.HasDrive(sFile)) {
                        String sMedia = CProfile.GetPath("Media", sFile);
                        if (CIO.FileExist(sMedia) == 0) {
                            StringBuffer sHome = new StringBuffer();
                            sHome.append(CIO.GetModulePath());
                            sFile = String.format("%s\\Media\\%s", sHome, sFile);
                        } else {
                            sFile = sMedia;
                        }
                    }
                    if (CIO.FileExist(sFile) != 0) {
                        playMedia(sFile, null, 3);
                        return 1;
                    }
                }
                return 1;

            case 216:
                if (pWnd != null)
                    pWnd.UnloadFile(args.getCount() > 0 ? VData.MakeData(pWnd, args, 0).getM_str() : sKey);
                return 1;

            case 217:
                if (pWnd != null && objNames.getCount() > 0) {
                    String sName = MacroScript.expandName(pWnd, objNames.getAt(0));
                    int value = VData.MakeData(pWnd, text).getM_int();
                    GridView pObj = (GridView) MacroRunner.findObject(pWnd, sName);
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        pObj.setEditable(value != 0);
                        return 1;
                    }
                }
                return 1;

            // run event, "object.event"
            case 218:
                // Runs an event written as 'object.event': a non-empty expanded object part
                // replaces the name from objNames, and the part after the dot names the event, so
                // grid1.click targets grid1 with the id of click. An event id of 0 does nothing.
                if (pWnd != null && !StringUtil.isEmptyString(text)) {
                    if (objNames.getCount() > 0)
                        sKey = MacroScript.expandName(pWnd, objNames.getAt(0));
                    String sEvent = text;
                    int pos = StringUtil.indexOfChar(sEvent, '.');
                    if (pos >= 0) {
                        String sObj = MacroScript.expandName(pWnd, StringUtil.left(sEvent, pos));
                        if (!StringUtil.isEmptyString(sObj))
                            sKey = sObj;
                        sEvent = StringUtil.removeRange(sEvent, 0, pos + 1);
                    }
                    int eventId = MacroScript.eventId(sEvent);
                    if (eventId != 0) {
                        pWnd.RunEvent(sKey, eventId);
                        return 1;
                    }
                }
                return 1;

            case 219:
            case 266:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.AddListItem(MacroScript.expandName(pWnd, objNames.getAt(0)), text, command == 219);
                return 1;

            case 220:
            case 267:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.RemoveListItem(MacroScript.expandName(pWnd, objNames.getAt(0)), text, command == 220);
                return 1;

            // Expands (51) or collapses (52) each named tree; the first name that is not a tree of
            // type 78 ends the command with later names untouched.
            case 51:
            case 52:
                if (pWnd != null && objNames.getCount() > 0) {
                    for (int i = 0; i < objNames.getCount(); i++) {
                        TreeView pTree = (TreeView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(i)));
                        if (pTree == null || pTree.getTypeCode() != 78)
                            return 1;
                        if (command == 51)
                            pTree.expandAll();
                        else if (command == 52)
                            pTree.setAllExpanded(false);
                    }
                }
                return 1;

            case 53:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.SetCell(MacroScript.expandName(pWnd, objNames.getAt(0)), text);
                return 1;

            case 59:
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 1)
                    pWnd.SetRowText(MacroScript.expandName(pWnd, objNames.getAt(0)),
                            VData.MakeData(pWnd, args.getAt(0)).getM_int(),
                            VData.MakeData(pWnd, args.getAt(1)));
                return 1;

            // refresh
            case 65:
            case 66:
            case 68:
            case 234:
                // Refreshes each named object. Inside a tree form of type 78, a name whose part
                // before any dot equals the tree's query text shows a message and ends the
                // command, so t1.col is checked as t1. The mode is 2 for 65, 0 for 66 and 1 for
                // 68; 234 runs the self-check but never calls Refresh.
                if (pWnd != null && objNames.getCount() > 0) {
                    for (int i = 0; i < objNames.getCount(); i++) {
                        if (pForm != null && pForm.getTypeCode() == 78) {
                            String sName = MacroScript.expandName(pWnd, objNames.getAt(i));
                            int dot = StringUtil.indexOfChar(sName, '.');
                            if (dot >= 0)
                                sName = sName.substring(0, dot);
                            if (StringUtil.compareIgnoreCase(pForm.getQueryText(), sName) == 0) {
                                TextHelper.showMessage(pWnd, "Tree can't REFRESH itself.", 5121);
                                return 1;
                            }
                        }
                        String sName = MacroScript.expandName(pWnd, objNames.getAt(i));
                        if (command != 234) {
                            int mode = command == 65 ? 2 : 0;
                            if (command == 68)
                                mode |= 1;
                            pWnd.Refresh(sName, mode);
                        }
                    }
                }
                return 1;

            // copy data
            case 71:
            case 72:
                // Copies data from objNames[0] to the expanded args[0]. From args[1], 'excludeSum'
                // adds 0x100, 'column =' and 'DBID =' switch what the next tokens mean, and
                // 'status' outside those modes adds 0x80; command 72 starts with 1024 and dbId
                // defaults to 9.
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 0) {
                    String sFrom = MacroScript.expandName(pWnd, objNames.getAt(0));
                    String sTo = MacroScript.expandName(pWnd, args.getAt(0));
                    int flags = command == 72 ? 1024 : 0;
                    CStringArray columns = new CStringArray();
                    boolean inDbId = false;
                    int dbId = 9;
                    boolean inColumn = false;
                    for (int i = 1; i < args.getCount(); i++) {
                        String sArg = args.getAt(i);
                        if (StringUtil.compareIgnoreCase(sArg, "excludeSum") == 0) {
                            flags |= 0x100;
                        } else if (i + 1 < args.getCount() && args.getAt(i + 1).equals("=")) {
                            if (StringUtil.compareIgnoreCase(sArg, "column") == 0) {
                                inColumn = true;
                                inDbId = false;
                            } else if (StringUtil.compareIgnoreCase(sArg, "DBID") == 0) {
                                inDbId = true;
                                inColumn = false;
                            }
                            i = i + 1;
                        } else {
                            if (inColumn) {
                                CStringArray parts = new CStringArray();
                                MacroScript.split(MacroScript.expandName(pWnd, sArg), parts);
                                columns.appendAll(parts);
                            } else if (inDbId) {
                                dbId = RunTable.findDatabase(sArg);
                                if (!RunTable.isOpen(dbId))
                                    dbId = StringUtil.parseIntValue(sArg);
                            } else if (StringUtil.compareIgnoreCase(sArg, "status") == 0) {
                                flags |= 0x80;
                                continue;
                            }
                            // A DBID value takes one token because inDbId is cleared after any
                            // plain token, while column mode stays on until another key; DBID, =,
                            // 3 tries findDatabase('3') and falls back to the number 3 when that
                            // database is not open.
                            inDbId = false;
                        }
                    }
                    pWnd.CopyData(sFrom, sTo, flags, dbId, columns);
                }
                return 1;

            // export
            case 73:
                // Exports a grid to the expanded args[0]. all, select and CrossTab set mode 1, 2
                // and 3; excludeSum drops sums; 'title = n' sets the title rows, a negative n
                // giving 1; 'pad = s' sets padding; 'column =' takes every remaining argument as a
                // column. Other words are ignored.
                if (pWnd != null && objNames.getCount() > 0 && args.getCount() > 0) {
                    GridView pObj = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        String sFile = MacroScript.expandName(pWnd, args.getAt(0));
                        CStringArray columns = new CStringArray();
                        String sPad = "";
                        boolean withSum = true;
                        int titleRows = 1;
                        int mode = 0;
                        for (int i = 1; i < args.getCount(); i++) {
                            if (StringUtil.compareIgnoreCase(args.getAt(i), "all") == 0) {
                                mode = 1;
                            } else if (StringUtil.compareIgnoreCase(args.getAt(i), "select") == 0) {
                                mode = 2;
                            } else if (StringUtil.compareIgnoreCase(args.getAt(i), "CrossTab") == 0) {
                                mode = 3;
                            } else if (StringUtil.compareIgnoreCase(args.getAt(i), "excludeSum") == 0) {
                                withSum = false;
                            } else {
                                int valueIdx = i + 2;
                                if (valueIdx < args.getCount()
                                        && StringUtil.compareIgnoreCase(args.getAt(i), "title") == 0
                                        && args.getAt(i + 1).equals("=")) {
                                    int rows = VData.MakeData(pWnd, args.getAt(valueIdx)).getM_int();
                                    if (rows < 0)
                                        rows = 1;
                                    titleRows = rows;
                                    i = valueIdx;
                                } else if (valueIdx < args.getCount()
                                        && StringUtil.compareIgnoreCase(args.getAt(i), "pad") == 0
                                        && args.getAt(i + 1).equals("=")) {
                                    sPad = VData.MakeData(pWnd, args.getAt(valueIdx)).getM_str();
                                    i = valueIdx;
                                } else if (valueIdx < args.getCount()
                                        && StringUtil.compareIgnoreCase(args.getAt(i), "column") == 0
                                        && args.getAt(i + 1).equals("=")) {
                                    for (i = valueIdx; i < args.getCount(); i++)
                                        columns.appendElement(args.getAt(i));
                                }
                            }
                        }
                        pObj.export(sFile, mode, withSum, titleRows, sPad, columns);
                        return 1;
                    }
                }
                return 1;

            case 78:
                if (pWnd != null)
                    pWnd.OnModify();
                return 1;

            // Opens the database whose id the text evaluates to, or 0 for an empty text, when it
            // is non-negative and not open yet.
            case 79:
                if (pWnd != null) {
                    int dbId;
                    if (!StringUtil.isEmptyString(text))
                        dbId = VData.MakeData(pWnd, text).getM_int();
                    else
                        dbId = 0;
                    if (dbId >= 0 && !RunTable.isOpen(dbId)) {
                        RunTable.openDb(dbId);
                        return 1;
                    }
                }
                return 1;

            // Find needs both a name and an argument and returns 0 without them; without a window
            // it returns 1.
            case 80:
                if (pWnd != null) {
                    if (objNames.getCount() >= 1 && args.getCount() >= 1) {
                        pWnd.Find(MacroScript.expandName(pWnd, objNames.getAt(0)), VData.Expand(pWnd, args.getAt(0)));
                        return 1;
                    }
                    return 0;
                }
                return 1;

            // Same rules as the find command, calling Search instead.
            case 81:
                if (pWnd != null) {
                    if (objNames.getCount() >= 1 && args.getCount() >= 1) {
                        pWnd.Search(MacroScript.expandName(pWnd, objNames.getAt(0)), VData.Expand(pWnd, args.getAt(0)));
                        return 1;
                    }
                    return 0;
                }
                return 1;

            // Sets filter text on the grid form, or on a named grid instead; self is true only
            // when no name was given.
            case 82:
                if (pWnd != null && !StringUtil.isEmptyString(text)) {
                    GridView pObj = null;
                    if (pForm != null && pForm.getTypeCode() == 75)
                        pObj = (GridView) pForm;
                    boolean self;
                    if (objNames.getCount() > 0) {
                        pObj = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                        self = false;
                    } else {
                        self = true;
                    }
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        pObj.setFilterText(VData.Expand(pWnd, text), self);
                        return 1;
                    }
                    return 1;
                }
                return 1;

            // With no names, the window is given focus when it lacks it and still has a handle. A
            // first name of 'MDI' does nothing; otherwise each named object is offered focus, and
            // any success sets the static focus-changed flag.
            case 85:
                if (pWnd != null) {
                    if (objNames.getCount() < 1) {
                        if (!Context2.GetFocus(pWnd) && pWnd.GetSafeHwnd() != 0L && NoOpHooks.acceptAny(pWnd.GetSafeHwnd()))
                            pWnd.SetFocus(false);
                        return 1;
                    }
                    if (objNames.getCount() > 0 && StringUtil.compareIgnoreCase(objNames.getAt(0), "MDI") == 0)
                        return 1;
                    for (int i = 0; i < objNames.getCount(); i++) {
                        if (pWnd.OnFocus(MacroScript.expandName(pWnd, objNames.getAt(i))))
                            MacroScript.setFocusChanged(true);
                    }
                }
                return 1;

            case 86:
            case 87:
                if (pWnd != null && objNames.getCount() > 0)
                    pWnd.SetList(MacroScript.expandName(pWnd, objNames.getAt(0)), text, command == 86);
                return 1;

            case 88:
                if (pWnd != null)
                    pWnd.RemoveCache(args);
                return 1;

            case 89:
                AppFlags.set(true);
                return 1;

            // Resets each page number given in args, or calls the no-argument ResetPage when there
            // are none.
            case 90:
                if (pWnd != null) {
                    if (args.getCount() > 0) {
                        for (int i = 0; i < args.getCount(); i++)
                            pWnd.ResetPage(VData.MakeData(pWnd, args.getAt(i)).getM_int());
                        return 1;
                    }
                    pWnd.ResetPage();
                }
                return 1;

            // colors, border and precision
            case 96:
            case 97:
            case 98:
            case 105:
            case 111:
            case 127:
            case 191:
                // With arguments, 96, 97 and 111 parse args[0] as a colour, 127 takes it as an
                // integer clamped to 0 or more, and 191 sets arg to minus one less than its digit
                // count; 98 and 105 keep arg. For 191, 1000 steps to 100, 10 and 1 while arg goes
                // -1, -2, -3, so arg is -3, and any value below 10 gives 0.
                if (pWnd != null) {
                    int next;
                    if (args.getCount() > 0) {
                        if (command == 96 || command == 97 || command == 111) {
                            arg = (int) ColorPalette.parseColor(pWnd, args.getAt(0));
                            next = 1;
                        } else if (command == 127) {
                            if ((arg = VData.MakeData(pWnd, args.getAt(0)).getM_int()) < 0)
                                arg = 0;
                            next = 1;
                        } else if (command == 191) {
                            int value = VData.MakeData(pWnd, args.getAt(0)).getM_int();
                            arg = 0;
                            for (; value >= 10; value /= 10)
                                arg--;
                            next = 1;
                        } else {
                            next = 0;
                        }
                    } else {
                        next = 0;
                    }
                    ControlBase pObj;
                    if (objNames.getCount() > 0)
                        pObj = MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    else
                        pObj = pForm;
                    if (pObj == null)
                        return 1;
                    // Targets follow the font commands: the current control, then the whole object
                    // with a null name, then each pattern with literal fallback; 105 has no
                    // whole-object call, so at that level it does nothing.
                    if (pCtl != null && objNames.getCount() < 1 && args.getCount() <= next) {
                        switch (command) {
                            case 105: pCtl.setHighlighted(true); break;
                            case 111: pCtl.setBorderColor(arg); break;
                            case 127:
                            case 191: pCtl.setPrecision(arg); break;
                            case 96: pCtl.setColor(arg); break;
                            case 97: pCtl.setBackColor(arg); break;
                            case 98: pCtl.setBorder(arg); break;
                            default: break;
                        }
                        return 1;
                    }
                    if (args.getCount() <= next) {
                        switch (command) {
                            case 111: pObj.setBorderColor(null, arg); break;
                            case 127:
                            case 191: pObj.setPrecision(null, arg); break;
                            case 96: pObj.setTextColor(null, arg); break;
                            case 97: pObj.setBackground(null, arg); break;
                            case 98: pObj.setBorder((String) null, arg); break;
                            default: break;
                        }
                        return 1;
                    }
                    for (; next < args.getCount(); next++) {
                        CStringArray names = new CStringArray();
                        pObj.findControls(args.getAt(next), names);
                        if (names.getCount() < 1)
                            names.appendElement(args.getAt(next));
                        for (int j = 0; j < names.getCount(); j++) {
                            String sName = names.getAt(j);
                            switch (command) {
                                case 105: pObj.setHighlight(sName); break;
                                case 111: pObj.setBorderColor(sName, arg); break;
                                case 127:
                                case 191: pObj.setPrecision(sName, arg); break;
                                case 96: pObj.setTextColor(sName, arg); break;
                                case 97: pObj.setBackground(sName, arg); break;
                                case 98: pObj.setBorder(sName, arg); break;
                                default: break;
                            }
                        }
                    }
                }
                return 1;

            // column lists
            case 108:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 119:
            case 125:
            case 126:
            case 148:
            case 149:
            case 151:
            case 152:
            case 215:
            case 228:
            case 229:
                // Column-list commands target the grid form or a named grid; every argument is
                // expanded and split, and the parts are joined into one column list passed to the
                // setter matching the command, with 125 and 126 calling showColumns with 1 and 0.
                if (pWnd != null) {
                    GridView pObj = null;
                    if (pForm != null && pForm.getTypeCode() == 75)
                        pObj = (GridView) pForm;
                    if (objNames.getCount() > 0)
                        pObj = (GridView) MacroRunner.findObject(pWnd, MacroScript.expandName(pWnd, objNames.getAt(0)));
                    if (pObj != null && pObj.getTypeCode() == 75) {
                        CStringArray columns = new CStringArray();
                        for (int i = 0; i < args.getCount(); i++) {
                            String sArg = MacroScript.expandName(pWnd, args.getAt(i));
                            CStringArray parts = new CStringArray();
                            MacroScript.split(sArg, parts);
                            columns.appendAll(parts);
                        }
                        int pos;
                        // Insert columns (215) needs at least two values: the first is evaluated
                        // as the position and removed, and a negative position does nothing.
                        if (command == 215) {
                            if (columns.getCount() < 2)
                                return 1;
                            pos = VData.MakeData(pWnd, columns.getAt(0)).getM_int();
                            if (pos < 0)
                                return 1;
                            columns.removeAt(0);
                        } else {
                            pos = 0;
                        }
                        switch (command) {
                            case 108: pObj.setSortColumns(columns); return 1;
                            case 119: pObj.setGroupColumns(columns); return 1;
                            case 148: pObj.setHiddenColumns(columns); return 1;
                            case 215: pObj.insertColumns(columns, pos); return 1;
                            case 125: pObj.showColumns(columns, 1); return 1;
                            case 126: pObj.showColumns(columns, 0); return 1;
                            case 228: pObj.setSumColumns(columns); return 1;
                            case 229: pObj.setKeyColumns(columns); return 1;
                            case 112: pObj.setReadOnlyColumns(columns); return 1;
                            case 113: pObj.setRequiredColumns(columns); return 1;
                            case 114: pObj.setEditColumns(columns); return 1;
                            case 115: pObj.setAlignColumns(columns); return 1;
                            case 116: pObj.setTitleColumns(columns); return 1;
                            case 117: pObj.setWidthColumns(columns); return 1;
                            default: return 1;
                        }
                    }
                    return 1;
                }
                return 1;

            // name = value lists for requests
            case 208:
            case 225:
            case 275:
                // Rebuilds one static name and value list in ServerRequest: 275 headers, 208 extra
                // parameters, 225 upload fields. Both lists are cleared and the text is read as
                // 'name = value, ...'; a = 1, b = x y gives names a and b with values evaluated
                // from 1 and 'x y'.
                if (pWnd != null) {
                    CStringArray tokens = new CStringArray();
                    MacroScript.tokenize(text, tokens, false);
                    CStringArray names;
                    if (command == 275)
                        names = ServerRequest.headerNames;
                    else if (command == 208)
                        names = ServerRequest.extraParamNames;
                    else
                        names = ServerRequest.uploadFieldNames;
                    CStringArray values;
                    if (command == 275)
                        values = ServerRequest.headerValues;
                    else if (command == 208)
                        values = ServerRequest.extraParamValues;
                    else
                        values = ServerRequest.uploadFieldValues;
                    names.reset();
                    values.reset();
                    String sName = "";
                    String sValue = "";
                    boolean inValue = false;
                    // A name without '=' is stored with an empty value, and an empty name is not
                    // stored.
                    for (int i = 0; i < tokens.getCount(); i++) {
                        String sToken = tokens.getAt(i);
                        if (sToken.equals("=")) {
                            inValue = true;
                        } else if (sToken.equals(",")) {
                            if (!StringUtil.isEmptyString(sName)) {
                                names.appendElement(sName);
                                values.appendElement(sValue);
                            }
                            sName = "";
                            sValue = "";
                            inValue = false;
                        } else {
                            // The value gathers tokens up to the next comma joined with spaces; i
                            // is stepped back so the outer loop's increment lands on that comma,
                            // which stores the pair.
                            if (inValue) {
                                while (true) {
                                    i++;
                                    if (i >= tokens.getCount() || tokens.getAt(i).equals(","))
                                        break;
                                    if (!StringUtil.isEmptyString(sToken))
                                        sToken = sToken + " ";
                                    sToken = sToken + tokens.getAt(i);
                                }
                                i--;
                                sValue = VData.MakeData(pWnd, sToken).getM_str();
                                continue;
                            }
                            sName = MacroScript.expandName(pWnd, sToken);
                        }
                    }
                    // The last pair has no closing comma, so it is stored here.
                    if (!StringUtil.isEmptyString(sName)) {
                        names.appendElement(sName);
                        values.appendElement(sValue);
                        return 1;
                    }
                }
                return 1;

            // Commands without a case, including case markers reached outside a switch, return 1.
            default:
                return 1;
        }
    }

    /**
     * Reads the statement in a fixed order: command, arg, text, objNames, args, label and conds,
     * then the then and else child counts, then that many children, each read by a recursive load
     * from the same oIOBuf with this item's owner. The stream has to be written in the same order,
     * since each child is read where the previous one ended.
     */
    public void load(BinaryReader oIOBuf)
    {
        CIO reader = new CIO(oIOBuf);
        command = reader.GetInt();
        arg = reader.GetInt();
        text = reader.Get();
        reader.Get(objNames);
        reader.Get(args);
        label = reader.Get();
        reader.Get(conds);
        // Both counts come before any child, so the layout is header, two counts, then-children,
        // else-children, with each child laid out the same way depth-first.
        int thenCount = reader.GetInt();
        int elseCount = reader.GetInt();
        for (int i = 0; i < thenCount; i++) {
            MacroItem item = new MacroItem(owner, 0);
            item.load(oIOBuf);
            thenItems.appendElement(item);
        }

        for (int i = 0; i < elseCount; i++) {
            MacroItem item = new MacroItem(owner, 0);
            item.load(oIOBuf);
            elseItems.appendElement(item);
        }
    }

    /**
     * Returns true for command 160, whose conds pick a branch rather than guard it, for an empty
     * conds list, and when the window exists but is not running; otherwise conds are parsed and
     * evaluated as the guard in run does, and a null window is passed on.
     */
    public boolean isConditionTrue(CEditWnd wnd) {
        if (command == 160) return true;
        if (conds.getCount() < 1) return true;
        if (wnd != null && !wnd.IsRunning()) return true;
        VArray conArr = new VArray();
        conArr.parseTokens(wnd, conds, 0);
        return conArr.evaluate(wnd, 4).IsTrue();
    }

    public void playMedia(String sFile, String sDevice, int nFlags) {}
}
