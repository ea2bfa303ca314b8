package app.query;

import app.common.TextStyle;
import app.format.SqlFormatter;
import app.grid.ControlBase;
import app.grid.GridView;
import app.names.TextUtils2;
import app.session.AppSession;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.common.Timestamp;
import app.view2.ServerRequest;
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
    static CWordArray sortFlags=new CWordArray();
    static int currentIndex=-1;
    public static int defaultMode=1;

    public static CObArray fieldDefs = new CObArray();
    public static int currentId = -1;
    public static boolean inTransaction=false;
    public static CStringArray commitStatements=new CStringArray();
    static int defaultLevel=0;
    String recordType="CRunRec";
    public VArray values=new VArray();
    public VArray rowFlags=new VArray();
    protected CStringArray headers=new CStringArray();
    public String orderBy="";
    public CObArray columns=new CObArray();
    HashMap nameIndex=new HashMap();
    public CObArray records=new CObArray();
    public CObArray groups=new CObArray();
    public CStringArray fieldNames=new CStringArray();
    public CWordArray columnIndexes=new CWordArray();
    public CWordArray sortIndexes=new CWordArray();
    public CStringArray aliases=new CStringArray();
    public int columnCount=0;
    public int rowCount=0;
    
    public boolean dirty=false;
    public boolean locked=false;

    public int maxRows;
    public boolean filtered;
    public boolean changed;
    public int currentRow;
    public int defaultFlags;

    public boolean setValues(CEditWnd pEditWnd, String value)
    {
            CStringArray tokens = new CStringArray();
            TextHelper.tokenizeInto(value, tokens);
            int a=0, b;
            String fld;

            if (tokens.getCount() < 1) return false;

            // An "=" anywhere switches to field=value pairs. Each pair renames the column named on
            // the left to the value on the right.
            if (TextHelper.indexOf(tokens, "=") >= 0) {
                    /* field=value ... */
                    for (; a < tokens.getCount(); a++) {
                            if (tokens.getAt(a).equals(",")) continue;
                            b = a + 2;
                            if (b < tokens.getCount() && tokens.getAt(a + 1).equals("=")) {
                                    fld = tokens.getAt(a);
                                    value = tokens.getAt(b);

                                    ObjectName pCol=getColumn(fld);
                                    if (pCol != null)  pCol.name = value;

                                    a = b;
                            }
                    }
                    rebuildRows();
                    return true;
            }

            /* serialField first [last] */
            int last;

            fld = tokens.getAt(0);
            a = 0;
            last = columnCount;
            if (tokens.getCount() > 1)
                    a = VData.MakeData(pEditWnd, tokens.getAt(1)).getM_int();
            if (tokens.getCount() > 2)
                    last = VData.MakeData(pEditWnd, tokens.getAt(2)).getM_int();

            // Names are assigned from column first through last inclusive, stopping at the last
            // column. A negative first assigns nothing. Each column gets the next serial of the
            // previous name.
            for (; a<=last && a >= 0 && a < columnCount; a++) {
                ObjectName pCol = getItem(a);
                    if (pCol != null) pCol.name = fld;
                    fld = ExprTokenizer.nextSerial(fld);
            }
            rebuildRows();
            return true;
    }

    /* 
     * adds serial fields in specified block size from next record.
     */
    public boolean addSeries(CEditWnd pEditWnd, String value)
    {
        CStringArray tokens=new CStringArray();
        TextHelper.splitByChar(value, tokens, ',');

        CStringArray keys = new CStringArray();
        CStringArray fields = new CStringArray();

        int series_col=-1;
        int add_subtotals=1;
        int block_size=0;
        int count=1;
        int col_pos=-1;

        for(int a=0;a<tokens.getCount();a++) {

            CStringArray vals=new CStringArray();
            TextHelper.splitByChar(tokens.getAt(a),vals,'=');

            String token=vals.getAt(0);

            if (vals.getCount()>1)
                value=vals.getAt(1);
            else
                value="";

            if (StringUtil.compareIgnoreCase(token,"key")==0)
                TextHelper.splitBySpace(value, keys);
            else
            if (StringUtil.compareIgnoreCase(token,"count")==0) {
                count=VData.MakeData(pEditWnd, value).getM_int();
                // Counts below 1 are raised to 1. A row size below 1 means no block mode.
                if (count<1) count=1;

            } else
            if (StringUtil.compareIgnoreCase(token,"row")==0) {
                block_size=VData.MakeData(pEditWnd, value).getM_int();
                if (block_size<1) block_size=0;
            } else
            if (StringUtil.compareIgnoreCase(token,"excludesum")==0) {
                add_subtotals=0;
            } else
            if (StringUtil.compareIgnoreCase(token,"column")==0) {
                if (!StringUtil.isEmptyString(value))
                    col_pos=indexOfColumn(value);
            } else
                fields.appendElement(token);
        }

        if (fields.getCount()<1) return false;

        CWordArray key_fields=new CWordArray();
        CWordArray series_fields=new CWordArray();

        for(int a=0;a<keys.getCount();a++) {
            int b=indexOfColumn(keys.getAt(a));
            if (b>=0) key_fields.appendLong(b);
        }

        for(int a=0;a<fields.getCount();a++) {
            // An unknown field stays as -1 here, and its series values are filled with empty data.
            int b=indexOfColumn(fields.getAt(a));
            series_fields.appendLong(b);
        }

        // A split column is used only without a block size. In that case no numbered columns are
        // added (count=0), because values go into existing columns that carry a keyValue.
        if (block_size<=0) series_col=col_pos;
        if (series_col>=0) count=0;

        if (count<1 && series_col<0) return false;

        /* add the series columns that don't exist yet */

        for(int a=0;a<count;a++) {
            for(int b=0;b<fields.getCount();b++) {
                // Series columns are numbered from 1. For example, field amt with count=3 adds
                // amt1, amt2 and amt3, skipping any that already exist.
                String field=String.format("%s%d",fields.getAt(b),a+1);
                if (indexOfColumn(field) >= 0) continue;
                int col=series_fields.getIntAt(b);

                int grid=0;
                ObjectName pColDef;

                /* a series of a numeric column is numeric too */

                if (col>=0) {
                    pColDef=getItem(col);
                    // A series built from a numeric column is given type 4.
                    if (pColDef!=null && pColDef.numericKind()!=0)
                        grid=4;
                }
                pColDef=new ObjectName(field);
                pColDef.type=grid;
                columns.appendElement(pColDef);
                indexColumn(pColDef, columnCount++);
            }
        }

        // Resized to the new column count so they line up with the added columns.
        values.truncate(columnCount);
        rowFlags.truncate(columnCount);

        // Without rows only the columns are added.
        if (rowCount<1) return true; /* no records */

        boolean yes_col=false;

        if (block_size>0) {
            for(int a=0;a<rowCount;a++) {
                if (add_subtotals==0 && (getFlags(a)&2)!=0) continue;
                VArray pRec=getRowArray(a);
                if (pRec==null) continue;

                int num_found =0;
                int b=a+1;

                //  find matching block
                for(;b<rowCount;b++) {
                    if (add_subtotals==0 && (getFlags(b)&2)!=0) break;
                    VArray tRec=getRowArray(b);
                    if (tRec==null) break;
                    if (key_fields.getCount()>0) {
                        boolean no_key=false;

                        for(int k=0;k<key_fields.getCount();k++) {
                            int x=key_fields.getIntAt(k);
                            if (!pRec.getAt(x).equals(tRec.getAt(x))) {
                                no_key=true;
                                break;
                            }
                        }
                        if (no_key) break;
                    }
                    num_found++;
                    // Scanning stops after (count+1)*block_size rows. For example, with
                    // block_size=2 and count=1 that is 4 rows: one block plus one block of series
                    // values.
                    if (num_found>=(count+1)*block_size) break; /* got enough */
                }
                // span is the number of rows counted from a that share the key. A run shorter than
                // one block is skipped whole, since the loop's a++ then lands on a+span.
                int span=b-a;
                // check block was long enough
                if (span<block_size) { /* no */
                    a+=span-1;
                    continue;
                }

                // Each pass appends the row just after the block to block rows 0..block_size-1 in
                // turn, removing it each time. For example, with block_size=2 and rows A B C D
                // sharing a key, A gets C's values and B gets D's.
                while(true) {

                    // the row after the block goes into the series columns and is removed
                    for(int c=0;c<block_size;c++) {
                        if (a+block_size>=rowCount) break;

                        VArray sRec=getRowArray(a+c);
                        VArray tRec=getRowArray(a+block_size);

                        for(int d=0;d<fields.getCount();d++) {
                            int col=series_fields.getIntAt(d);
                            sRec.pushData(col>=0 ? tRec.getAt(col):VData.Empty());
                        }
                        removeRow(a+block_size);
                        if (--span<=block_size) break;
                    }
                    if (span>block_size && a+block_size<rowCount) continue;

                    a+=block_size-1;
                    break;
                }
            } // rows

        } else {

            for(int a=0;a<rowCount;a++) {

                if (add_subtotals==0 && (getFlags(a)&2)!=0) continue;

                VArray pRec=getRowArray(a);
                if (pRec==null) continue;

                if (series_col>=0) {
                    if (pRec.getCount()<columnCount) pRec.truncate(columnCount);
                }

                // Without a split column, a row stops absorbing later rows once it reaches
                // columnCount. With a split column, scanning starts at the row itself and goes on
                // until the key or subtotal check stops it.
                for(int b=a+(series_col>=0 ? 0:1);b<rowCount && (add_subtotals!=0 ||  (getFlags(b)&2)==0) && (series_col>=0 || pRec.getCount()<columnCount);b++) {
                    VArray tRec=getRowArray(b);
                    if (tRec==null) break;
                    if (b!=a && key_fields.getCount()>0) {
                        boolean no_key=false;

                        for(int k=0;k<key_fields.getCount();k++) {
                            int x=key_fields.getIntAt(k);
                            if (!pRec.getAt(x).equals(tRec.getAt(x))) {
                                no_key=true;
                                break;
                            }
                        }
                        if (no_key) break;
                    }
                    for(int c=0;c<fields.getCount();c++) {
                        int col=series_fields.getIntAt(c);
                        VData val = col>=0 ? tRec.getAt(col):VData.Empty();
                        //  with a split column, the value goes into the
                        //  series column whose key value matches the
                        //  row's value in that column

                        if (series_col>=0 && series_col<tRec.getCount()) {
                            VData field = tRec.getAt(series_col);
                            String base = fields.getAt(c);
                            int len = base.length();

                            for(int d=0;d<columnCount;d++) {
                                ObjectName pColDef = getItem(d);
                                if (StringUtil.isEmptyData(pColDef.keyValue)) continue;
                                // The target must be a series column built from this field: its
                                // name starts with base, is not base itself, and has a keyValue
                                // equal to the row's value in the split column.
                                if (StringUtil.compareIgnoreCase(pColDef.name,base)==0 || StringUtil.regionNotEqualsIgnoreCase(pColDef.name, base, len))
                                    continue;
                                if (!field.equals(pColDef.keyValue)) continue;
                                if (d<pRec.getCount())
                                    pRec.setAt(d, val);
                                break;
                            }
                        } else
                            pRec.pushData(val);
                    }
                    // Merged rows are removed, and b steps back so the row that moves up is not
                    // skipped.
                    if (b!=a) { removeRow(b); b--; }

                    yes_col=true;
                } // dependent rows
            } // rows
        }

        /* clear the total flags when rows were merged and pad short rows */
        for(int a=0;a<rowCount;a++) {

            // After any merge with subtotals included, flag 2 is cleared on every row.
            if (add_subtotals!=0 && yes_col) {
                TextStyle pRecord=getField(a);
                if (pRecord!=null) pRecord.flags &=~ 2;
            }

            VArray pRec=getRowArray(a);
            if (pRec==null) continue;
            /* rows without series values are padded to the full width */
            if (pRec.getCount()<columnCount) pRec.truncate(columnCount);
        }
        return true;
    }

    public boolean runFilter(CEditWnd pEditWnd, String value)
    {
        return runQuery(pEditWnd, value, 0);
    }

    public boolean runFunction(CEditWnd pEditWnd, String value)
    {
            if (pEditWnd == null) return false;

            String wn = TextUtils2.trimDefault(value);
            if (StringUtil.isEmptyString(wn)) return false;
            pEditWnd.RunFunc(wn);
            // Running a function resets the row cursor to the first row.
            currentRow = 0;
            return true;
    }

    public boolean runExpression(CEditWnd pEditWnd, String value)
    {
        ExprTokenizer pOper = ExprTokenizer.create(pEditWnd, value,"(Runtime)");
        if (pOper == null) return false;
        pOper.run(pEditWnd, 1);
        return true;
    }

    public static boolean commitChanges(CEditWnd pEditWnd)
    {
        // The transaction state is cleared before anything runs, so no failure path leaves a
        // transaction marked open.
        int recno=currentId;
        currentId=-1;
        inTransaction =false;

        AppSession.clearLastData();
        AppSession.setResultCode(0);

        if (commitStatements.getCount()<1) return true;

        Timestamp time=Timestamp.now();
        // Time packed as HHMMSS. For example, 14:05:09 becomes 140509.
        int logtime=(int)(time.hour()*10000L+time.minute()*100L+time.second());

        FieldDef pFld = findField(recno);

        if (pFld!=null && pFld.kind==2) {

            String cmd=buildCommitSql(recno);
            if (StringUtil.isEmptyString(cmd)) return false; ;

            clearFocus();

            // For kind 2 all statements go out as one command. If that fails while the same record
            // is still current and available, the code falls back to running the statements one by
            // one.
            if (ServerRequest.runExecute(pEditWnd, recno, cmd,8)) {
                logCommand(pEditWnd,recno,"trans",cmd,logtime);
                commitStatements.reset();
                return true;
            }

            if (currentIndex != recno || !isAvailable(recno)) {
                commitStatements.reset();
                AppSession.setResultCode(7);
                return false;
            }

        }

        resetTableState(recno);

        for(int a=0;a<commitStatements.getCount();a++) {
            // The first failing statement aborts the rest, and the remaining statements are
            // discarded.
            if (!executeSql(pEditWnd, recno, commitStatements.getAt(a),12)) {
                resetState();
                commitStatements.reset();
                return false;
            }
        }
        isReady();
        resetState();
        commitStatements.reset();
        return true;
    }

    public void indexColumn(ObjectName pColDef, int pos)
    {
        // Keys are stored lowercased.
        nameIndex.put(pColDef.name.toLowerCase(), pos);
    }

    public void qualifySortKeys()
    {
        if (StringUtil.isEmptyString(orderBy)) return;

        int max_rowflags = getFieldType(maxRows);
        // Type 2 with precision of at least 4 leaves the sort clause unqualified.
        if (max_rowflags==2 && getPrecision(maxRows)>=4) return;

        CStringArray tokens = new CStringArray();
        TextHelper.tokenizeInto(orderBy, tokens);

        boolean done=false;

        for(int a=0;a<tokens.getCount();a++) {

            String token=tokens.getAt(a);

            if (token.equals(",")) continue;

            // Sort directions, positional numbers and names that already contain a qualifier are
            // left unchanged.
            if (StringUtil.compareIgnoreCase(token, "desc") == 0) continue;
            if (StringUtil.compareIgnoreCase(token,"asc")==0) continue;
            if (TextUtils2.isDigits(token)) continue;
            if (TextUtils2.indexOfChar(token, '.') >0) continue;

            ObjectName pColDef = getColumn(token);

            if (pColDef != null && !StringUtil.isEmptyString(pColDef.tableName)) {
                String prefix = pColDef.tableName + ".";
                // For example, "amount desc" on a column from table t becomes "t.amount desc". The
                // clause is rebuilt only if something changed.
                tokens.setAt(a,prefix+token);
                done=true;
            }
        }
        if (done)
            orderBy= SqlFormatter.formatSql(tokens);
    }

    public double evalNumber(String value, int mode)
    {
        return getColumnSum(value, mode!=0);
    }

    public VData getValue(String value, int recno)
    {
        if (recno>=rowCount) return new VData();

        int col=indexOfColumn(value);
        if (col<0 || col>=columnCount) return new VData();

        // A negative record number means the current row.
        TextStyle pRecord= getField(recno<0 ? currentRow:recno);
        if (pRecord==null) return new VData();

        VData val=new VData();

        // Pending changes take precedence over the stored row data.
        val= (pRecord.changes!=null && pRecord.changes.size()>0 ? pRecord.changes:pRecord.data).getAt(col);
        ObjectName pColDef=getItem(col);

        // Numeric columns are converted to numbers, except for nulls in a column that allows null.
        if (pColDef!=null && pColDef.numericKind()!=0 && (!val.IsNull() || !pColDef.allowsNull()))
            val.ToNumber();


        return val;
    }

    public boolean rowChanged(int rownum,int col)
    {
        if (rownum<0 || rownum>=rowCount) return false;
        // The first row always counts as changed, since it has no previous row to compare with.
        if (rownum<1) return true;

        if (col<0 || col>=columnCount) return false;

        VArray prev= getRowArray(rownum-1);
        VArray curr= getRowArray(rownum);

        return !prev.getAt(col).equals(curr.getAt(col));
    }

    public boolean isFrameVisibleIn(int currentRecord, int flags)
    {
        if (currentRecord<0) currentRecord=currentRow;
        if (currentRecord < 0 || currentRecord >= records.getCount()) return false;
        TextStyle pRecord= getField(currentRecord);
        if (pRecord==null) return false;
        if (!pRecord.isFrame()) return false;
        // A negative flags value accepts a frame at any level; otherwise the frame's level must
        // not exceed flags.
        if (flags<0) return true;
        return pRecord.level<=flags;
    }

    public int moveFrame(int currentRecord, int op)
    {
        if (currentRecord<0 || currentRecord>=rowCount) return -1;
        if (currentRecord<1 && op==4) return -1;
        if (currentRecord>=rowCount-1 && op==8) return -1;

        int index1=getRecordIndex(currentRecord);
        finishLoad();


        if (index1<0 || index1>=rowCount) return -1;

        TextStyle pRecord1=(TextStyle)records.getAt(index1);

        records.removeAt(index1);

        // Ops: 16 to top, 32 to bottom, 4 up one, 8 down one. Any other op puts the record back at
        // its old place. The index for 32 is taken after removal, so it means the end.
        switch(op) {
            case 16:
                index1=0;
                break;
            case 32:
                index1=records.getCount();
                break;
            case 4:
                index1--;
                break;
            case 8:
                index1++;
                break;
        }

        records.insertAt(index1, pRecord1);
        currentRow = index1;

        return index1;
    }

    public void setFrameLevel(int recno, int value)
    {
        TextStyle pRecord=getField(recno);
        if (pRecord!=null)
            pRecord.frameLevel=value;
    }

    public boolean setFrameFlag(int currentRecord, int index)
    {
        if (currentRecord<0) currentRecord=currentRow;
        if (currentRecord<0 || currentRecord>=records.getCount()) return false;

        TextStyle pRecord= getField(currentRecord);
        // Only rows with groupLevel of at least 32767 (not group rows) accept frame flags.
        if (pRecord==null || pRecord.groupLevel<32767) return false;

        if (index==1)
            pRecord.flags |= 1;
        else
        if (index==2)
            pRecord.flags |= 0x80;
        else
            pRecord.flags &= ~0x81; /* clear flags */

        return true;
    }

    public boolean setFrameMode(int currentRecord, int mode2)
    {
        if (currentRecord<0) currentRecord=currentRow;
        if (currentRecord<0 || currentRecord>=records.getCount()) return false;

        TextStyle pRecord= getField(currentRecord);
        if (pRecord==null || pRecord.groupLevel<32767) return false;

        pRecord.setMode(mode2);

        return true;
    }

    public void refreshFrame(int currentRecord, int flags)
    {
        setFlags(currentRecord,flags,false);
    }

    public static boolean runAndCommit(int rowid, String query) {
        removeField(rowid);
        if (!parseDataSource(rowid, query)) return false;
        clearAll();
        return true;
    }

    public boolean populateWindow(CEditWnd pEditWnd)
    {
        if (pEditWnd == null) return false;

        VArray pRow = getCurrentRow();

        // Columns are added from last to first, and hidden columns are skipped.
        for (int b = pRow.getLastIndex(); b >= 0; b--) {
            ObjectName pColDef=getItem(b);
            if (pColDef == null || pColDef.isHidden()) continue;
            pEditWnd.AddItemData(pColDef.name,pRow.getAt(b));
        }
        return true;
    }

    public boolean copyTo(RunTable pTable)
    {
        if (pTable == null) return false;

        finishLoad();

        pTable.clearRecords();

        pTable.fieldNames.reset();
        pTable.maxRows=getType();
        pTable.columnCount=columnCount;
        copyRecords(pTable.columns,columns);
        pTable.rebuildRows();

        pTable.values.reset();
        pTable.rowFlags.reset();

        pTable.values.truncate(columnCount);
        pTable.rowFlags.truncate(columnCount);

        for(int a=0;a<rowCount;a++) {

            VArray pSrc=getRowArray(a);

            VArray pRow = new VArray();
            pRow.assignFrom(pSrc);
            TextStyle pNew = new TextStyle();
            pNew.data = pRow;
            // Copied rows get fresh ids numbered from 1.
            pNew.id = pTable.rowCount+1;
            pTable.records.appendElement(pNew);
            pTable.rowCount++;
        }
        // The target is marked filtered and dirty.
        pTable.filtered=true;
        pTable.dirty=true;
        pTable.locked = false;
        return true;
    }

    public boolean applyWhere(CEditWnd pEditWnd, ControlBase pGrid, String query)
    {
        if (rowCount<1) return false;

        CStringArray tokens = new CStringArray();
        TextHelper.tokenizeInto(query, tokens);

        boolean removed=false;
        int a;

        // An empty query removes every row.
        if (tokens.getCount()<1) {
            clearRecords();
            currentRow=0;
            dirty=true;
            return true;

        } else
        if (StringUtil.compareIgnoreCase(tokens.getAt(0),"first")==0) {
            tokens.removeAt(0);
            int count=0;

            if (tokens.getCount()>0){
                VArray oper = new VArray();
                oper.parseTokens(pEditWnd, tokens, 0);
                count = evaluate(pEditWnd, oper).getM_int();
            }
            // "first n" removes the first n rows, with at least one row removed.
            if (count<1) count=1;
            for(a=0;a<count;a++) {
                if (rowCount>0)
                    removeRow(0);
            }
            currentRow=0;

            return true;

        } else
        if (StringUtil.compareIgnoreCase(tokens.getAt(0),"where")==0) {
            tokens.removeAt(0);
        }
        if (tokens.getCount()<1) return false;

        VArray oper = new VArray();
        oper.parseTokens(pEditWnd, tokens, 0);

        currentRow=0;
        while(currentRow < rowCount) {

            VArray row = getRowArray(currentRow);
            if (row==null)  {
                currentRow++;
                continue;
            }

            boolean result = evaluateRow(pEditWnd, oper, currentRow).IsTrue();

            if (result) {
                // A row is removed when the condition is true, so the condition selects the rows
                // to drop, not the rows to keep. The cursor steps back so that the row shifting
                // into this slot is tested on the next pass.
                removeRow(currentRow);
                currentRow--;
                removed=true;
            }
            currentRow++;
        }
        currentRow=0;

        // drop group rows that are left without rows below them
        if (removed && pGrid!=null && pGrid.getControlType()==75 && ((GridView)pGrid).isDesignMode() && ((GridView)pGrid).getLastRowIndex()>=0) {

            // Removing a group row can leave its parent group empty, so the passes repeat until
            // one pass removes nothing.
            for(;;) {

                boolean yes=true;

                for(currentRow=0; currentRow<rowCount;currentRow++) {
                    TextStyle pRecord = getField(currentRow);

                    if (pRecord==null || pRecord.groupLevel>=32767) continue;

                    if (currentRow+1<rowCount) {
                        TextStyle pRec2 = getField(currentRow + 1);
                        if (pRec2==null || pRec2.groupLevel>pRecord.groupLevel) continue;
                    }
                    // A group row (groupLevel below 32767) is dropped when it is the last row, or
                    // when the next row is not at a deeper level, meaning nothing is left under
                    // it.
                    removeRow(currentRow);
                    currentRow--;
                    yes=false;
                }
                if (yes) break;
            }
            currentRow=0;
        }

        return true;
    }

    public int findNeighbor(int currentRecord, int dir)
    {
        if (currentRecord<0 || currentRecord>=rowCount) return -1;

        int direction=8;
        int recno;

        // 16 scans down from the first row, 32 up from the last, 4 and 8 step from the neighbor,
        // and anything else scans down from the current row. The current row itself is never
        // returned.
        if (dir==16) {
            recno=0;
        } else
        if (dir==32) {
            recno = rowCount - 1;
            direction=4;
        } else
        if (dir==4) {
            recno=currentRecord-1;
            direction=dir;
        } else
        if (dir==8) {
            recno=currentRecord+1;
            direction=dir;
        } else
            recno=currentRecord;


        while(recno>=0 && recno<rowCount) {

            TextStyle pRecord= getField(recno);


            if (pRecord==null) return -1;
            // Only plain data rows qualify: rows that are not frames, not hidden and not group
            // rows.
            if (recno!=currentRecord && pRecord.data!=null &&  !pRecord.isFrame() && !pRecord.isHidden()
                    && pRecord.groupLevel>=32767) break;
            recno+=direction==4 ? -1:1;
        }

        if (recno<0 || recno>=rowCount) return -1;

        return recno;
    }

    public boolean isRowBoundary(int rownum,int col)
    {
        if (rownum<0 || rownum>=rowCount) return false;
        // The last row always counts as a boundary.
        if (rownum==rowCount-1) return true;
        if (col<0 || col>=columnCount) return false;
        VArray curr= getRowArray(rownum);
        VArray next= getRowArray(rownum+1);
        return !curr.getAt(col).equals(next.getAt(col));
    }
}
