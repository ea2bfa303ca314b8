package app.query;

import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import app.format.SqlFormatter;
import app.names.TextUtils2;
import app.text.CharClass;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.SelectQuery;
import app.draw.Context2;
import java.util.HashMap;

public class RunTable implements RunDefs, RunMacro {
    String recordType="CRunRec";
    public VArray values=new VArray();
    protected CStringArray columnNames2=new CStringArray();
    public String orderBy="";
    public CObArray columns=new CObArray();

    /**
     * Maps a lowercased column name to its Integer column index.
     */
    HashMap nameIndex = new HashMap();

    public CWordArray columnIndexes=new CWordArray();
    public CStringArray columnNames4 =new CStringArray();
    public  int columnCount=0;

    public int rowCount=0;
    public boolean dirty=false;
    public boolean enabled=false;
    public boolean enabled2=true;
    public boolean sorted=false;
    public int maxRows;
    /**
     * Row cursor shared by the commands. aggregate, queryOrFind and updateMatching set it back to
     * 0 when their row loops finish.
     */
    public int currentRow;


    public boolean aggregate(CEditWnd view, String s)
    {
        if (rowCount < 1)
            return false;

        boolean return_val = true;
        CStringArray tokens = new CStringArray();
        CStringArray toks = new CStringArray();
        TextHelper.tokenizeInto(s, tokens);
        {
            int idx = TextHelper.indexOf(tokens, "which");
            if (idx < 0)
                idx = TextHelper.indexOf(tokens, "where");

            // Only a which/where after the first token splits off a row condition. At position 0
            // it stays among the command tokens.
            if (idx > 0) {
                toks.assignFrom(tokens);
                tokens.truncate(idx);
                toks.deleteRange(0, idx + 1);
            }
        }

        VArray toks2 = new VArray();
        toks2.parseTokens(view, toks, 0);

        int i = 0;
        CStringArray word = new CStringArray();
        int target_col = -1;
        int idx2 = 0;
        int mode = 0;
        while (i < tokens.getCount()) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0) {
                // Skips the keyword and the token after it, then collects column names up to the
                // next comma. The outer i++ then steps over the comma.
                i += 2;
                while (i < tokens.getCount()
                        && !tokens.getAt(i).equals(","))
                    word.appendElement(tokens.getAt(i++));
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "mode") == 0) {
                i += 2;
                while (i < tokens.getCount()
                        && !tokens.getAt(i).equals(","))
                {
                    if (StringUtil.compareIgnoreCase(tokens.getAt(i), "top") == 0) {
                        idx2 = 1;
                    } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "bottom") == 0) {
                        idx2 = 2;
                    } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "each") == 0) {
                        idx2 = 3;
                    } else
                        mode = SqlFormatter.aggregateIndex(tokens.getAt(i)) + 1;

                    i++;
                }
            } else {
                // Any other token starts "target = expression". The target must begin like an
                // identifier, and at least one token must follow "=". Everything after "=" is the
                // expression, so key and mode clauses must come before it.
                if (i + 2 >= tokens.getCount())
                    return false;

                if (!tokens.getAt(i + 1).equals("="))
                    return false;

                //target expression
                String target = tokens.getAt(i);
                if (StringUtil.isEmptyString(target)
                        || !CharClass.isIdentStart(target.charAt(0)))
                    return false;

                target_col = indexOfColumn(target);
                if (target_col < 0) {
                    // The new column is taken to be at index columnCount.
                    target_col = columnCount;
                    addColumn(target);
                }

                tokens.deleteRange(0, i + 2);
                break;
            }

            i++;
        }

        if (target_col < 0 || tokens.getCount() < 1)
            return false;

        // Mode is the aggregate index plus one, or 0 when no aggregate word was given. Zero or
        // anything outside 1..10 becomes 1.
        if (mode < 1 || mode > 10)
            mode = 1;

        // Modes 4 to 6 leave the target column's flags unchanged; every other mode sets bit 4.
        if (mode < 4 || mode > 6) {
            ObjectName def = getItem(target_col);
            def.flags |= 4;
        }

        VArray toks0 = new VArray();
        toks0.parseTokens(view, tokens, 0);

        CWordArray key0 = new CWordArray();
        for (i = 0; i < word.getCount(); i++) {
            int colnr = indexOfColumn(word.getAt(i));
            key0.appendLong(colnr);
        }

        int begin_row = -1;
        VData tot = new VData();
        int match_count = 0;
        CWordArray match_list = new CWordArray();

        double tot2 = 0.0;
        currentRow = 0;
        while (currentRow < rowCount) {
            boolean match = true;
            VArray row = getRowArray(currentRow);
            if (toks2.getCount() > 0
                    && !evaluateRow(view, toks2, currentRow).IsTrue())
                match = false;

            VData sm;
            if (begin_row < 0) {
                begin_row = currentRow;
                match_list.reset();
            }

            //use row
            if (match) {
                if (idx2 == 3)
                    match_list.appendLong(currentRow);

                sm = evaluateRow(view, toks0, currentRow);
                // In modes 7, 8 and 10 a null value is not counted, so it changes neither a count
                // nor the divisor of an average or deviation. Mode 9 counts it.
                if (mode >= 7 && mode != 9 && TextUtils2.isNullValue(sm))
                    ;//null values ignored
                else
                    match_count++;

                //count modes only use match_count
                if (mode != 2 && mode != 7) {
                    // The first counted value seeds the total; later values are merged according
                    // to the mode.
                    if (match_count == 1) {
                        tot = sm;
                        if (mode == 9
                                || mode == 10)
                            tot2 = sm.getDouble() * sm.getDouble();
                    } else
                        switch (mode) {
                            default:
                                break;
                            case 9:
                            case 10:
                                tot.operatorInc(sm);
                                tot2 += sm.getDouble() * sm.getDouble();
                                break;
                            case 1:
                            case 3:
                            case 8:
                                tot.operatorInc(sm);
                                break;
                            case 4:
                            case 5:
                            case 6:
                                if (mode == 4) {
                                    if (sm.operatorSmaller(tot))
                                        tot = sm;
                                } else if (mode == 5) {
                                    if (sm.operatorBigger(tot))
                                        tot = sm;
                                } else if (!TextUtils2.isNullValue(sm)
                                        && (TextUtils2.isNullValue(tot)
                                        || sm.operatorSmaller(tot)))
                                    tot = sm;

                                break;
                        }
                }
            }

            // A group ends at the last row or where the next row's key columns differ. Groups are
            // therefore runs of adjacent rows, and equal keys that are not adjacent form separate
            // groups. Without key columns the whole table is one group.
            VArray row2;
            if (currentRow + 1 < rowCount) {
                row2 = getRowArray(currentRow + 1);
            } else
                row2 = null;

            //different keys start.
            if (row2 == null
                    || word.getCount() > 0
                    && compareRows(row, row2, key0, key0) != 0) {
                //finish old group
                switch (mode) {
                    case 9:
                    case 10:
                        double symbol = tot.getDouble();
                        sm = new VData(0.0);
                        if (match_count > 1) {
                            double avg;
                            avg = symbol / (double) match_count;
                            tot2 /= (double) match_count;
                            // Population standard deviation from running sums: the square root of
                            // the mean of squares minus the square of the mean. Values 2 and 4
                            // give a sum of 6 and squares of 20, so avg is 3, tot2 is 10 and the
                            // result is sqrt(10 - 9) = 1. A group with one or no counted value
                            // yields 0.
                            sm = new VData(Math.sqrt(tot2 - avg * avg));
                        }

                        tot = sm;
                        break;
                    case 3:
                    case 8:
                        if (match_count > 0)
                            tot = new VData((tot.getDouble()) / (double) match_count);
                        else
                            tot = new VData(0);

                        break;
                    case 2:
                    case 7://count
                        tot = new VData(match_count);
                        break;
                }

                // Placement of the group result: top writes the first row of the group, bottom the
                // last row, each only the rows that matched the condition, and no placement word
                // writes every row of the group.
                if (idx2 == 1) {//'top' selected
                    if (begin_row >= 0) {
                        VArray group_row = getRowArray(begin_row);
                        if (group_row != null)
                            group_row.setAt(target_col, tot);
                    }
                } else if (idx2 == 2)//'bottom' selected
                    row.setAt(target_col, tot);
                else if (idx2 == 3)//each selected
                {
                    for (int crinx = 0; crinx < match_list.getCount(); crinx++) {
                        int cri = match_list.getIntAt(crinx);
                        if (cri >= 0 && cri <= currentRow) {
                            VArray group_row = getRowArray(cri);
                            if (group_row != null)
                                group_row.setAt(target_col, tot);
                        }
                    }
                } else//fill from the first row of the group
                    if (begin_row >= 0 && begin_row <= currentRow)
                        for (int cri = begin_row; cri <= currentRow; cri++) {
                            VArray group_row = getRowArray(cri);
                            if (group_row != null)
                                group_row.setAt(target_col, tot);
                        }

                // Reset so the next row opens a new group and clears match_list.
                begin_row = -1;
                match_count = 0;
                tot = new VData();//empty
            }

            currentRow++;
        }

        currentRow = 0;
        return return_val;
    }

    /**
     * "target [=] expression" stores the expression evaluated with no row (-1). "target [=] Find
     * [where] condition" stores the index of the first row where the condition holds, or stores -1
     * and returns false when none does. A quoted first token runs a database query instead.
     */
    public boolean queryOrFind(CEditWnd view, String s)
    {
        boolean return_val = false;
        if (view == null)
            return return_val;

        CStringArray tokens = new CStringArray();
        TextHelper.tokenizeInto(s, tokens);
        String target = tokens.getAt(0);
        tokens.removeAt(0);
        if (tokens.getCount() > 0
                && tokens.getAt(0).equals("="))
            tokens.removeAt(0);

        if (tokens.getCount() < 1)
            return return_val;

        //select records?
        if (isQuoted(tokens.getAt(0))) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(0), "query") == 0)
                tokens.removeAt(0);

            StringBuffer tmpstr2 = new StringBuffer(SqlFormatter.formatSql(tokens));
            int database_id = extractDbId(view, tmpstr2, maxRows);
            // The target is cleared before the query, so a failed query leaves it empty. The
            // method still returns true.
            view.SetData(target, new VData());
            SelectQuery tab_sdb = new SelectQuery(database_id);
            if (tab_sdb.execute(view, tmpstr2, 0x10)) {
                for (int i = 0; i < tab_sdb.rowCount; i++) {
                    // The first result value goes into target; later ones go into variables named
                    // by the result's own objects.
                    if (i > 0) {
                        target = tab_sdb.getObject(i).name;
                    }
                    view.SetData(target, tab_sdb.getValue(i));
                }
            }

            return true;
        }

        boolean find = false;
        if (StringUtil.compareIgnoreCase(tokens.getAt(0), "Find") == 0) {
            tokens.removeAt(0);//'find'
            if (tokens.getCount() < 1)
                return false;

            if (StringUtil.compareIgnoreCase(tokens.getAt(0), "where") == 0)
                tokens.removeAt(0);

            if (tokens.getCount() < 1)
                return false;

            find = true;
        }

        VArray toks = new VArray();
        toks.parseTokens(view, tokens, 0);

        if (!find) {
            VData sm = evaluateRow(view, toks, -1);
            view.SetData(target, sm);
            return true;
        }

        //search records
        currentRow = 0;
        while (currentRow < rowCount) {
            VArray row = getRowArray(currentRow);
            if (row == null) {
                currentRow++;
                continue;
            }

            if (evaluateRow(view, toks, currentRow).IsTrue()) {
                view.SetData(target, currentRow);
                currentRow = 0;
                return true;
            }

            currentRow++;
        }

        view.SetData(target, -1);
        currentRow = 0;
        return false;
    }

    /**
     * Band lookup of the form "target = v1 op b1, v2 op b2, ..., vN" with optional "key = column"
     * and "which condition". Each row's key column (target itself when no key is given) is tested
     * against the bounds in order. The first bound it is smaller than picks that band's value. A
     * trailing value without a bound is the fallback. The token between value and bound is never
     * checked. With "grade = 'low' < 10, 'mid' < 20, 'high'", 5 gives low, 15 gives mid and 25
     * gives high.
     */
    public boolean updateMatching(CEditWnd view, String s) {
        CStringArray tokens = new CStringArray();
        CStringArray toks = new CStringArray();
        TextHelper.tokenizeInto(s, tokens);

        int idx = TextHelper.indexOf(tokens, "which");
        if (idx < 0)
            idx = TextHelper.indexOf(tokens, "where");

        if (idx > 0) {
            toks.assignFrom(tokens);
            tokens.truncate(idx);
            toks.deleteRange(0, idx + 1);
        }

        if (tokens.getCount() < 1)
            return false;

        VArray toks2 = new VArray();
        toks2.parseTokens(view, toks, 0);
        VArray tmpv3 = new VArray();
        VArray tmpv4 = new VArray();
        int target_col = indexOfColumn(tokens.getAt(0));
        if (target_col < 0) {
            target_col = columnCount;
            addColumn(tokens.getAt(0));
        }

        // Drops the target name and the token after it.
        tokens.deleteRange(0, 2);
        if (tokens.getCount() < 1)
            return false;

        ObjectName def3 = getItem(target_col);
        int idx_col = target_col;
        int i;
        for (i = 0; i < tokens.getCount(); i++) {
            if (tokens.getAt(i).equals("," ))
                continue;

            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0) {
                if (i + 2 >= tokens.getCount())
                    return false;

                if (!tokens.getAt(i + 1).equals("="))
                    return false;

                idx_col = indexOfColumn(tokens.getAt(i + 2));
                if (idx_col < 0)
                    return false;

                def3 = getItem(idx_col);
                // Together with the loop's i++ this skips key, "=", the column and the following
                // comma.
                i += 3;
                continue;
            }

            if (i >= tokens.getCount())
                break;

            tmpv3.add(TextUtils2.unquote(tokens.getAt(i)));
            if (i + 2 >= tokens.getCount())
                break;

            String pair = TextUtils2.unquote(tokens.getAt(i + 2));
            // Same stepping for a band: value, operator, bound and the comma.
            i += 3;
            // Bounds are parsed as numbers when the key column is numeric, or the target when no
            // key came first. A key clause therefore only affects the bounds that follow it.
            if (def3.numericType() != 0)
                tmpv4.add(StringUtil.parseLeadingDouble(pair));
            else
                tmpv4.add(pair);
        }

        if (tmpv3.getCount() < 1)
            return false;

        currentRow = 0;
        while (currentRow < rowCount) {
            VArray row = getRowArray(currentRow);
            if (row == null) {
                currentRow++;
                continue;
            }

            if (toks2.getCount() > 0
                    && !evaluateRow(view, toks2, currentRow).IsTrue()
            ) {
                currentRow++;
                continue;
            }

            VData tmpv = row.getAt(idx_col);
            for (i = 0; i < tmpv4.getCount(); i++)
                if (tmpv.operatorSmallerThen(tmpv4.getAt(i))) {
                    tmpv = tmpv3.getAt(i);
                    row.setAt(target_col, tmpv);
                    break;
                }

            // Reached only when no bound matched and a fallback value exists. A row that matches
            // nothing with no fallback keeps its old value.
            if (i >= tmpv4.getCount() && i < tmpv3.getCount()) {
                tmpv = tmpv3.getAt(i);
                row.setAt(target_col, tmpv);
            }

            currentRow++;
        }

        currentRow = 0;
        return true;
    }

    /**
     * Numbers rows into target, with optional key, group, start and step clauses and a which/where
     * condition. A bare target with no clauses goes straight to fillColumn.
     */
    public boolean numberGroups(CEditWnd view, String s)
    {
        if (rowCount < 1)
            return false;

        CStringArray tokens = new CStringArray();
        CStringArray toks = new CStringArray();
        CommandTokenizer.splitCommands(s, tokens);
        {
            int idx = TextHelper.indexOf(tokens, "which");
            if (idx < 0)
                idx = TextHelper.indexOf(tokens, "where");

            if (idx > 0) {
                toks.assignFrom(tokens);
                tokens.truncate(idx);
                toks.deleteRange(0, idx + 1);
            }
        }

        if (tokens.getCount() < 1)
            return false;

        VArray toks2 = new VArray();
        toks2.parseTokens(view, toks, 0);
        int target_col = indexOfColumn(tokens.getAt(0));
        if (target_col < 0) {
            target_col = columnCount;
            addColumnWithFlags(tokens.getAt(0), 4);
        }

        tokens.removeAt(0);
        if (tokens.getCount() < 1)//no key, no group
        {
            fillColumn(view, target_col, toks2);
            return true;
        }

        CWordArray key1 =new CWordArray();
        CWordArray key0 =new CWordArray();
        boolean group = false;
        boolean extra_group = false;
        int start_var = 1;
        int step_var = 1;
        for (int i = 0; i < tokens.getCount(); i++) {
            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0) {
                if (i + 2 < tokens.getCount()) {
                    if (tokens.getAt(++i).equals("=")) {
                        for (i++; i < tokens.getCount()
                                && !tokens.getAt(i).equals(","); i++)
                            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "group") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "start") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "step") == 0) {
                                extra_group = true;
                                break;
                            } else {
                                int colnr = indexOfColumn(tokens.getAt(i));
                                // Unknown column names are dropped from the list.
                                if (colnr >= 0)
                                    key1.appendLong(colnr);
                            }

                        extra_group = true;
                        // Backing up one lets the outer i++ land on the keyword that ended the
                        // list, or step past the comma.
                        i--;
                        continue;
                    }
                }
                // A keyword without "=" and at least one following token ends option parsing.
                break;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "group") == 0) {
                if (i + 2 < tokens.getCount()) {
                    if (tokens.getAt(++i).equals("=")) {
                        for (i++; i < tokens.getCount()
                                && !tokens.getAt(i).equals(","); i++)
                            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "start") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "step") == 0) {
                                group = true;
                                break;
                            } else {
                                int colnr = indexOfColumn(tokens.getAt(i));
                                if (colnr >= 0)
                                    key0.appendLong(colnr);
                            }

                        group = true;
                        i--;
                        continue;
                    }
                }
                break;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "start") == 0) {
                if (i + 2 < tokens.getCount()) {
                    if (tokens.getAt(++i).equals("=")) {
                        String calc = "";
                        for (i++; i < tokens.getCount()
                                && !tokens.getAt(i).equals(","); i++) {
                            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "group") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "step") == 0) {
                                // Backs up so that, after continue, the outer i++ lands on the
                                // keyword.
                                i--;
                                break;
                            }
                            calc += (!StringUtil.isEmptyString(calc) ? " " : "")
                                    + tokens.getAt(i);
                        }

                        // The expression is rebuilt from its tokens joined by single spaces and
                        // evaluated once.
                        start_var = evaluate(view, calc).getM_int();
                        continue;
                    }
                }
                break;
            } else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "step") == 0) {
                if (i + 2 < tokens.getCount()) {
                    if (tokens.getAt(++i).equals("=")) {
                        String calc = "";
                        for (i++; i < tokens.getCount()
                                && !tokens.getAt(i).equals(","); i++) {
                            if (StringUtil.compareIgnoreCase(tokens.getAt(i), "key") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "group") == 0
                                    || StringUtil.compareIgnoreCase(tokens.getAt(i), "start") == 0) {
                                i--;
                                break;
                            }
                            calc += (!StringUtil.isEmptyString(calc) ? " " : "")
                                    + tokens.getAt(i);
                        }

                        step_var = evaluate(view, calc).getM_int();
                        continue;
                    }
                }
                break;
            }
        }

        // Default start and step with no usable key or group columns leave the work to fillColumn.
        if (start_var == 1 && step_var == 1
                && (!group && !extra_group
                || key0.getCount() < 1
                && key1.getCount() < 1)
        ) {
            fillColumn(view, target_col, toks2);
            return true;
        }

        // The first numbered row gets start_var. With neither key nor group each later row adds
        // step_var, so start 10 and step 5 give 10, 15, 20.
        VArray row2 = null;
        int group_start = start_var;
        // Rows failing the condition are skipped without advancing the number and are not used for
        // comparison. A null row ends the numbering.
        for (int cri = 0; cri < rowCount; cri++) {
            if (toks2.getCount() > 0
                    && !evaluateRow(view, toks2, cri).IsTrue()
            )
                continue;

            VArray row = getRowArray(cri);
            if (row == null)
                break;

            if (row2 != null)
            {
                boolean key_changed = false;
                if (extra_group)
                    for (int i = 0; i < key1.getCount(); i++) {
                        int colnr = key1.getIntAt(i);
                        // A key column past either row's length stops the comparison, so that key
                        // counts as unchanged.
                        if (colnr >= row2.getCount())
                            break;

                        if (colnr >= row.getCount())
                            break;

                        if (!row2.getAt(colnr).equals(row.getAt(colnr))) {
                            key_changed = true;
                            break;
                        }
                    }

                boolean new_group = false;
                if (group)
                    for (int i = 0; i < key0.getCount(); i++) {
                        int colnr = key0.getIntAt(i);
                        if (colnr >= row2.getCount())
                            break;

                        if (colnr >= row.getCount())
                            break;

                        if (!row2.getAt(colnr).equals(row.getAt(colnr))) {
                            new_group = true;
                            break;
                        }
                    }

                // When key columns are given, a change in the group columns restarts at start_var.
                // Otherwise a change in the key columns advances by step_var, and equal keys share
                // a number. With group=dept, key=team, start 1 and step 1, rows
                // (A,x),(A,x),(A,y),(B,z) get 1,1,2,1. With group only, every row advances and a
                // new group restarts, so (A),(A),(B) get 1,2,1.
                if (extra_group) {
                    if (!new_group) {
                        if (key_changed)
                            group_start += step_var;
                    } else
                        group_start = start_var;
                } else if (!group)//no key and no group: number by order
                    group_start += step_var;
                else {
                    group_start += step_var;
                    if (new_group)
                        group_start = start_var;
                }
            }

            row.setIntAt(target_col, group_start);
            row2 = row;
        }

        return true;
    }

    public void addColumnWithFlags(String name, int flags)
    {
        ObjectName def = new ObjectName(name);
        // Only bit 4 of flags is kept.
        def.flags = flags & 4;
        addItem(def);
    }

    public boolean addColumnDef(String s)
    {
        return setSql(s, (String) null);
    }

    public int indexOfColumn(String s) {
        // Lookup lowercases the name, so nameIndex has to be keyed by lowercase names. A null name
        // throws.
        Integer I= (Integer) nameIndex.get(s.toLowerCase());
        if(I==null) return -1;
        return I.intValue();
    }

    public boolean addColumnWithType(String s)
    {
        return insertRows(s, 0, 9, null);
    }


    //Value of the named column
    public VData getColumnValue(String name)
    {
        // A blank name returns empty silently, while an unknown name shows a message first. The
        // name is trimmed before lookup.
        if(name.trim().isEmpty())return VData.Empty();

        int column = indexOfColumn(name.trim());
        if(column<0){
            TextHelper.showMessage((Context2) null, "Find column " + name + " not found", 5123);
            return VData.Empty();
        }

        return getValue(column);
    }

}
