/*
 * Builds a tree of groups from result rows, where each depth is keyed by a row column chosen by
 * one ConfigOptions entry, then walks that tree to number groups, assign slots in shared value
 * arrays, declare subtotal fields, build aggregate expressions and roll child values up into
 * parent totals. findOrCreateGroup is called per row to grow the tree, and assignLevel then sets
 * level, which most later walks test. advanceCounter and declareFields visit leaves in place,
 * hidden groups before their children and visible groups after them, so offsets and declared
 * fields come out in the same order. The static counters groupCounter, rowCounter and skipFlag are
 * shared across all instances and recursive calls, and groupCounter and rowCounter are only ever
 * increased here.
 */
package app.tabs;

import app.geom.ConfigOptions;
import app.names.TextUtils2;
import app.query.ObjectName;
import app.query.RunTable;
import app.text2.StringUtil;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.mfc.CByteArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

/**
 * Tree node for managing grouped aggregation results.
 * <p>
 * Works together with {@link RunTable}, {@link ConfigOptions},
 * and intermediate result arrays.
 */
public class AggregateGroup {

    // ------------------------------------------------------------
    // Instance fields
    // ------------------------------------------------------------

    /** Key value for this group */
    public VData keyData = new VData();

    /** Optional sort key */
    public VData sortData = new VData();

    /** Label text for display */
    public String label = "";

    /** Configuration reference */
    public ConfigOptions spec = new ConfigOptions();

    /** Child groups */
    public CObArray children = new CObArray();

    /** Name list */
    public CStringArray names = new CStringArray();

    /** Offset into result arrays */
    public int valueOffset;

    /** Group number assigned by {@link #assignLevel}, 0 if none */
    public int level;

    // ------------------------------------------------------------
    // Static state
    // ------------------------------------------------------------

    /** Counter for assigning group numbers */
    public static int groupCounter = 0;

    /** Counter for assigning value offsets */
    public static int rowCounter = 0;

    /**
     * When nonzero, one row will be skipped on the next
     * {@link #declareFields} or {@link #advanceCounter} call.
     */
    public static int skipFlag = 0;

    // ------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------

    /** Default constructor */
    public AggregateGroup() {
        // A null spec and a valueOffset of -1 mark a group with no configuration and no slot yet;
        // the methods below test spec != null and valueOffset < 0 for exactly this.
        spec = null;
        valueOffset = -1;
        level = 0;
    }

    /** Constructor with key data */
    public AggregateGroup(VData vData) {
        // The passed VData reference is stored as this group's key, replacing the one created by
        // the field initializer.
        keyData = vData;
        spec = null;
        valueOffset = -1;
        level = 0;
    }

    // ------------------------------------------------------------
    // Tree operations
    // ------------------------------------------------------------

    /**
     * Finds or creates a matching subgroup for this group.
     *
     * @param doc      the CEditWnd
     * @param rowSet   the current result row set
     * @param aspec    sequence of ConfigOptions to apply
     * @param aspecMax index of the current entry in aspec
     * @return         the matching or newly created AggregateGroup
     */
    public AggregateGroup findOrCreateGroup(CEditWnd doc, RunTable rowSet,
            CObArray aspec, int aspecMax) {

        // Each call stores the entry at aspecMax as this node's spec, so a node at depth d ends up
        // holding entry d of aspec.
        this.spec = (ConfigOptions) aspec.get(aspecMax);
        // spec.priority is used as a column index into the current row; its value becomes the key
        // of any child created below.
        VData key = rowSet.getValue(this.spec.priority);
        int matchIndex = 0;

        // Find matching group among children
        while (matchIndex < this.children.getCount()) {
            AggregateGroup group = (AggregateGroup) this.children.getAt(matchIndex);

            // When spec.version is a column index (>= 0), children are matched on that column
            // against their sortData instead of on the key column against keyData.
            int cmp = (this.spec.version >= 0
                    ? rowSet.getValue(this.spec.version).CompareCase(group.sortData)
                    : key.CompareCase(group.keyData));

            if (cmp == 0) {
                // With three entries (indexes 0..2), the root handles 0, its child 1 and the
                // grandchild 2, and the call at 2 returns a great-grandchild leaf whose spec stays
                // null, so the tree is one level deeper than aspec has entries.
                if (aspecMax >= aspec.getLastIndex()) {
                    return group; // exact match at deepest level
                }
                return group.findOrCreateGroup(doc, rowSet, aspec, aspecMax + 1); // match found, recurse into it
            }

            // Stop at the insert position for ordering modes 1 and 2
            if ((this.spec.retryCount == 1 && cmp < 0)
                    || (this.spec.retryCount == 2 && cmp > 0)) {
                // retryCount 1 keeps children ascending by stopping at the first child greater
                // than the row value, and 2 keeps them descending; any other value scans every
                // child and appends new groups in arrival order.
                break; // create new group
            }

            matchIndex++;
        }

        // No matching subgroup found, create a new one
        AggregateGroup group = new AggregateGroup(key);

        // matchIndex is either the break position or the child count, so the new group lands at
        // its ordered place or at the end.
        this.children.insertAt(matchIndex, group);

        // sortData is set only in the same case that compares against it above.
        if (this.spec.version >= 0) {
            group.sortData = rowSet.getValue(this.spec.version);
        }

        if (!StringUtil.isEmptyString(this.spec.label)) {
            // The row set is written into doc before MakeData evaluates spec.label against doc.
            rowSet.populateWindow(doc);
            group.label = VData.MakeData(doc, this.spec.label).getM_str();
        }

        // A new group has no children yet, so the recursion below creates the rest of the chain
        // down to the last aspec entry.
        if (aspecMax >= aspec.getLastIndex()) {
            return group; // reached deepest level
        }

        return group.findOrCreateGroup(doc, rowSet, aspec, aspecMax + 1);
    }

    /**
     * Collects group values for a given column index.
     */
    public void collectValues(int columnIndex, CObArray fields, CStringArray fieldNames,
            CStringArray values) {

        int count;
        // Only leaves contribute a value: a leaf without a slot uses the plain column name,
        // otherwise the field declared at its valueOffset plus the column, so values come back in
        // left-to-right leaf order.
        if ((count = this.children.getCount()) < 1) {
            String name = (this.valueOffset < 0
                    ? fieldNames.getAt(columnIndex)
                    : ((ObjectName) fields.get(this.valueOffset + columnIndex)).name);
            values.appendElement(name);
            return;
        }

        for (int gi = 0; gi < count; gi++) {
            AggregateGroup group = (AggregateGroup) this.children.getAt(gi);
            group.collectValues(columnIndex, fields, fieldNames, values);
        }
    }

    /**
     * Appends aggregate expressions for this group.
     */
    public void appendAggregates(CObArray fields, CStringArray fieldNames,
            CByteArray types, CStringArray expressions) {

        // Only numbered groups with a spec and children emit expressions.
        if (this.level < 1 || this.spec == null || this.children.getCount() < 1) {
            return;
        }

        for (int ci = 0; ci < fieldNames.getCount(); ci++) {

            // Types 6, 11, 12 and 13 produce no expression for that column.
            byte typeCode = types.getByte(ci);
            switch (typeCode) {
                case 6:
                    continue; // no aggregate expression to emit

                case 11:
                case 12:
                case 13:
                    continue;

                default:
                    break;
            }

            // The target field is this group's own subtotal slot, set by advanceCounter and
            // declared by declareFields.
            ObjectName field = (ObjectName) fields.get(this.valueOffset + ci);
            if (field == null) {
                continue;
            }

            // With leaf values x1, x2 and x3, type 7 gives "name = min(x1 , x2 , x3)", an unlisted
            // type gives "name = x1 + x2 + x3", and a single value gives "name = x1".
            String expr = String.format("%s = ", field.name);
            CStringArray values = new CStringArray();

            // Collect child values
            for (int ai = 0; ai < this.children.getCount(); ai++) {
                ((AggregateGroup) this.children.getAt(ai)).collectValues(ci, fields, fieldNames, values);
            }

            if (values.getCount() < 1) {
                continue;
            }

            if (values.getCount() < 2) {
                expr += values.getAt(0);
            } else {
                String fname;
                switch (types.getByte(ci)) {
                    case 7:
                        fname = "min";
                        break;
                    case 8:
                        fname = "max";
                        break;
                    case 9:
                        fname = "min0";
                        break;
                    default:
                        fname = "";
                        break;
                }
                expr += fname;
                if (!StringUtil.isEmptyString(fname)) {
                    expr += "(";
                }
                for (int vi = 0; vi < values.getCount(); vi++) {
                    if (vi > 0) {
                        expr += (StringUtil.isEmptyString(fname) ? " + " : " , ");
                    }
                    expr += values.getAt(vi);
                }
                if (!StringUtil.isEmptyString(fname)) {
                    expr += ")";
                }
            }
            expressions.appendElement(expr);
        }

        // Descendants are visited after this group's expressions, so an outer group's expressions
        // precede those of groups nested in it.
        for (int gi = 0; gi < this.children.getCount(); gi++) {
            ((AggregateGroup) this.children.getAt(gi)).appendAggregates(fields, fieldNames, types, expressions);
        }
    }

    /**
     * Collects row keys and labels into keyList and labelList.
     */
    public void collectRows(CEditWnd doc, int level, CStringArray keyList,
            CStringArray labelList) {

        // The root starts at currentLevel -1, so its children are at depth 0.
        collectRowsWithKeys(doc, level, keyList, labelList, -1, null, null);
    }

    /**
     * Core implementation for row collection with hierarchical group logic.
     * @see #collectRows(CEditWnd, int, CStringArray, CStringArray)
     */
    public void collectRowsWithKeys(CEditWnd doc, int level,
            CStringArray keyList, CStringArray labelList,
            int currentLevel, String parentKey, String parentLabel) {

        // level is the target depth and currentLevel the current one, starting at -1 for the root. At
        // the target depth the key and label come from this group; every other depth uses the
        // values passed down.
        String key = (level == currentLevel) ? this.keyData.getM_str() : parentKey;

        // At the target depth an empty label falls back to the key string.
        String text = (level == currentLevel)
                ? (StringUtil.isEmptyString(this.label) ? this.keyData.getM_str() : this.label)
                : parentLabel;

        // Each leaf adds one row carrying the key and text taken from its ancestor at the target
        // depth, or its own when it is at that depth.
        if (this.children.getCount() < 1) {
            keyList.appendElement(key);
            labelList.appendElement(text);
            return;
        }

        // Replace {=key} in label text with actual key
        if (this.level > 0 && this.spec != null && level >= currentLevel + 1) {
            // If the unquoted description is "Total {=key}" and the key is "East", the row text
            // becomes "Total East"; an empty description keeps the text as is.
            String s = TextUtils2.unquote(this.spec.description);
            if (!s.isEmpty()) {
                text = StringUtil.replaceLiteral(s, "{=key}", this.keyData.getM_str());
            }
        }

        // Hidden group: add row before children
        if (this.level > 0 && this.spec != null && this.spec.hidden) {
            // A hidden group's subtotal row comes before its children's rows; its key is blank
            // when the target depth is at or below the children, so subtotal rows carry no key
            // there.
            keyList.appendElement(level >= currentLevel + 1 ? "" : key);
            labelList.appendElement(text);
        }

        for (int gi = 0; gi < this.children.getCount(); gi++) {
            ((AggregateGroup) this.children.getAt(gi)).collectRowsWithKeys(
                    doc, level, keyList, labelList, currentLevel + 1, key, text);
        }

        // Visible group: add row after children
        if (this.level > 0 && this.spec != null && !this.spec.hidden) {
            // A visible group's subtotal row follows its children's rows, with the same blank-key
            // rule.
            keyList.appendElement(level >= currentLevel + 1 ? "" : key);
            labelList.appendElement(text);
        }
    }

    /**
     * Converts aggregate type code into string label.
     */
    String aggregateLabel(String fieldName, byte aggType) {
        // For example ("x3", 7) gives "min=x3", while an unlisted code returns the field name
        // alone.
        String prefix;
        switch (aggType) {
            case 5:
                prefix = "count";
                break;
            case 6:
                prefix = "avg";
                break;
            case 7:
                prefix = "min";
                break;
            case 8:
                prefix = "max";
                break;
            case 9:
                prefix = "min0";
                break;
            case 10:
                prefix = "count0";
                break;
            case 11:
                prefix = "avg0";
                break;
            case 12:
                prefix = "stddev";
                break;
            case 13:
                prefix = "stddev0";
                break;
            default:
                prefix = "";
                break;
        }
        return (StringUtil.isEmptyString(prefix) ? prefix : (prefix + "=")) + fieldName;
    }

    /**
     * Accumulate aggregate values from source to target.
     */
    public void accumulate(VArray target, VArray source, CWordArray columns, int params) {

        // Without a slot, target and source share the column index; with one, results go to a
        // contiguous block from valueOffset. If params is 0 and the target already holds a value,
        // the source is added, otherwise it overwrites, so any nonzero params always replaces.
        if (this.valueOffset < 0) {
            for (int ci = 0; ci < columns.getCount(); ci++) {
                int cldIndex = columns.getIntAt(ci);
                VData dst = (VData) target.get(cldIndex);
                if (params == 0 && !dst.IsNull()) {
                    dst.operatorInc(source.getData(cldIndex));
                } else {
                    dst.operatorSet(source.getData(cldIndex));
                }
            }
        } else {
            for (int ci = 0; ci < columns.getCount(); ci++) {
                int dstIndex = this.valueOffset + ci;
                int srcIndex = columns.getIntAt(ci);
                VData dst = (VData) target.get(dstIndex);
                if (params == 0 && !dst.IsNull()) {
                    dst.operatorInc(source.getData(srcIndex));
                } else {
                    dst.operatorSet(source.getData(srcIndex));
                }
            }
        }
    }

    /**
     * Declares field names for the aggregate result set.
     */
    public void declareFields(CObArray fieldList, CObArray getList) {
        // A set skipFlag consumes exactly one leaf, which then declares nothing and is not
        // counted.
        if (this.children.getCount() < 1) {
            if (skipFlag != 0) {
                skipFlag = 0;
                return;
            }
            // rowCounter is raised before formatting, so with getList names a and b the first two
            // leaves declare a1, b1, a2, b2.
            rowCounter++;
            for (int ci = 0; ci < getList.getCount(); ci++) {
                ObjectName name = (ObjectName) getList.get(ci);
                String buffer = String.format("%s%d", name.name, rowCounter);
                ObjectName field = new ObjectName(buffer);
                // Only bit 4 of the source flags is kept, and 0x20 is always added.
                field.flags = (name.flags & 4) | 0x20;
                fieldList.appendElement(field);
            }
            return;
        }

        // Hidden groups declare their subtotal fields before their children's fields, named with
        // the group number, such as sum_field_a_2.
        if (this.level > 0 && this.spec != null && this.spec.hidden) {
            for (int ci = 0; ci < getList.getCount(); ci++) {
                ObjectName name = (ObjectName) getList.get(ci);
                String buffer = String.format("sum_field_%s_%d", name.name, this.level);
                ObjectName field = new ObjectName(buffer);
                field.flags = (name.flags & 4) | 0x20;
                fieldList.appendElement(field);
            }
        }

        for (int gi = 0; gi < this.children.getCount(); gi++) {
            ((AggregateGroup) this.children.getAt(gi)).declareFields(fieldList, getList);
        }

        // Visible groups declare after their children, matching the order used by advanceCounter.
        if (this.level > 0 && this.spec != null && !this.spec.hidden) {
            for (int ci = 0; ci < getList.getCount(); ci++) {
                ObjectName name = (ObjectName) getList.get(ci);
                String buffer = String.format("sum_field_%s_%d", name.name, this.level);
                ObjectName field = new ObjectName(buffer);
                field.flags = (name.flags & 4) | 0x20;
                fieldList.appendElement(field);
            }
        }
    }

    /**
     * Advances row counters for aggregation.
     */
    public void advanceCounter(int step) {

        // Leaves take the current counter as their offset. With step 2 from 0, two leaves get 0
        // and 2 and a visible parent gets 4. declareFields adds one per leaf to the same counter,
        // so a value left by one walk carries into the other.
        if (this.children.getCount() < 1) {
            if (skipFlag != 0) {
                skipFlag = 0;
                return;
            }
            this.valueOffset = rowCounter;
            rowCounter += step;
            return;
        }

        if (this.level > 0 && this.spec != null && this.spec.hidden) {
            this.valueOffset = rowCounter;
            rowCounter += step;
        }

        for (int gi = 0; gi < this.children.getCount(); gi++) {
            ((AggregateGroup) this.children.getAt(gi)).advanceCounter(step);
        }

        if (this.level > 0 && this.spec != null && !this.spec.hidden) {
            this.valueOffset = rowCounter;
            rowCounter += step;
        }
    }

    /**
     * Assigns group numbers to this node and its children.
     */
    public void assignLevel() {
        // Leaves are never numbered and keep level 0.
        if (this.children.getCount() < 1) {
            return;
        }

        // A group is numbered only with a non-empty description and either spec.enabled false or
        // more than one child; numbers are given in pre-order starting after the current
        // groupCounter.
        if (this.spec != null && !StringUtil.isEmptyString(this.spec.description)
                && (!this.spec.enabled || this.children.getCount() > 1)) {
            this.level = ++groupCounter;
        }

        for (int gi = 0; gi < this.children.getCount(); gi++) {
            ((AggregateGroup) this.children.getAt(gi)).assignLevel();
        }
    }

    /**
     * Recursively aggregates child row values into parent values.
     */
    public void aggregate(VArray get, VArray set, CWordArray aggrType, CByteArray isInteger) {

        // A leaf adds its values into the caller's buffer, reading from its slot or, without one,
        // from the column index held in aggrType; an empty buffer means nothing is collected
        // above.
        if (this.children.getCount() < 1) {
            if (set.getCount() < 1) {
                return;
            }
            for (int ci = 0; ci < aggrType.getCount(); ci++) {
                // The first value into an empty slot is set and later ones are added.
                int cldIndex = (this.valueOffset >= 0 ? (this.valueOffset + ci) : aggrType.getIntAt(ci));
                VData dst = (VData) set.get(ci);
                if (dst.IsNull()) {
                    dst.operatorSet(get.getData(cldIndex));
                } else {
                    dst.operatorInc(get.getData(cldIndex));
                }
            }
            return;
        }

        // The buffer is sized only when this group is numbered or its parent collects; otherwise
        // it stays empty and leaves beneath return at once.
        VArray buf = new VArray();
        if (this.level > 0 || set.getCount() > 0) {
            buf.setLength(aggrType.getCount());
            for (int ci = 0; ci < aggrType.getCount(); ci++) {
                if (isInteger.getByte(ci) != 0) {
                    // Nonzero isInteger entries pre-set their buffer slot through setEmpty.
                    buf.setEmpty(ci, isInteger.getByte(ci));
                }
            }
        }

        for (int gi = 0; gi < this.children.getCount(); gi++) {
            ((AggregateGroup) this.children.getAt(gi)).aggregate(get, buf, aggrType, isInteger);
        }

        // get is both the source of leaf values and the destination of subtotals, so a numbered
        // group writes its rolled-up totals back at its own slot.
        if (this.level > 0) {
            for (int ci = 0; ci < aggrType.getCount(); ci++) {
                get.getData(this.valueOffset + ci).operatorSet(buf.getData(ci));
            }
        }

        // This group's total is then merged into the parent's buffer with the same set-then-add
        // rule.
        if (set.getCount() > 0) {
            for (int ci = 0; ci < aggrType.getCount(); ci++) {
                VData dst = (VData) set.get(ci);
                if (dst.IsNull()) {
                    dst.operatorSet(buf.getData(ci));
                } else {
                    dst.operatorInc(buf.getData(ci));
                }
            }
        }
    }

    /**
     * Appends generated aggregate names recursively.
     */
    public void appendAggregateNames(CObArray fieldList, CStringArray getList,
            CByteArray aggrType, CStringArray names) {

        // A leaf without a slot labels the plain column names; one with a slot labels its declared
        // fields.
        if (this.children.getCount() < 1) {
            if (this.valueOffset < 0) {
                for (int ci = 0; ci < getList.getCount(); ci++) {
                    names.appendElement(aggregateLabel(getList.getAt(ci), aggrType.getByte(ci)));
                }
                return;
            }
            for (int ci = 0; ci < getList.getCount(); ci++) {
                ObjectName field = (ObjectName) fieldList.get(this.valueOffset + ci);
                names.appendElement(aggregateLabel(field.name, aggrType.getByte(ci)));
            }
            return;
        }

        // Hidden groups name their subtotal columns before their children and visible groups after
        // them, matching declareFields.
        if (this.level > 0 && this.spec != null && this.spec.hidden) {
            for (int ci = 0; ci < getList.getCount(); ci++) {
                ObjectName field = (ObjectName) fieldList.get(this.valueOffset + ci);
                names.appendElement(aggregateLabel(field.name, aggrType.getByte(ci)));
            }
        }

        for (int gi = 0; gi < this.children.getCount(); gi++) {
            ((AggregateGroup) this.children.getAt(gi)).appendAggregateNames(fieldList, getList, aggrType, names);
        }

        if (this.level > 0 && this.spec != null && !this.spec.hidden) {
            for (int ci = 0; ci < getList.getCount(); ci++) {
                ObjectName field = (ObjectName) fieldList.get(this.valueOffset + ci);
                names.appendElement(aggregateLabel(field.name, aggrType.getByte(ci)));
            }
        }
    }
}
