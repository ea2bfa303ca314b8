/*
 * Keeps an ordered array of PageGroup objects tied to one window, and holds at least one group
 * after construction, removal and reading; clear and clearAll leave it empty. Many methods walk
 * the groups and forward one call (state, enabled flag, variables, resume, hidden reset, change
 * check) to each group, or to each group's child controls for close and run reset. insertItems
 * gives new groups a neighbour's state, and copyFrom merges child controls group by group from
 * another list. The Context2 given to the constructors is cast to CEditWnd.
 */
package app.grid;

import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.object.CObjList;
import com.calralix.core.util.CObArray;

import app.query.Layout2;
import app.query.ObjectDef;
import app.query.VariableStore;
import app.text2.BinaryReader;
import app.draw.Context2;

public class ItemList
{
    /**
     * Set from the constructor's cast context and replaced by setWindow; each PageGroup this class
     * creates receives it.
     */
    private CEditWnd window;
    private CObArray items;
    
    /**
     * Starts with a single fresh group.
     */
    public ItemList(final Context2 ctx) {
        this(ctx, null);
    }
    
    /**
     * Inserts one group at the end with the last group's state and returns 1.
     */
    public int appendItem() {
        return this.insertItems(-1, 1);
    }
    
    public int getCount() {
        return this.items.getCount();
    }
    
    /**
     * With a non-empty source, each of its groups is rebuilt through PageGroup's copy constructor
     * and bound to this window; otherwise one fresh group is added.
     */
    public ItemList(final Context2 ctx, final ItemList itemList) {
        this.items = new CObArray();
        this.window = (CEditWnd)ctx;
        if (itemList != null && itemList.getCount() > 0) {
            for (int i = 0; i < itemList.getCount(); ++i) {
                final PageGroup pageGroup = new PageGroup(itemList.getItem(i));
                pageGroup.setWindow(this.window);
                this.items.appendElement(pageGroup);
            }
        }
        else {
            this.items.appendElement(new PageGroup(this.window));
        }
    }
    
    /**
     * Inserts n2 groups after index n, each given the state of group n, and returns how many were
     * inserted (0 when n2 is not positive). Example: with groups 0 to 2 and n 1, n3 is 2 and every
     * new group goes to index 2, so later ones land before earlier ones, all after group 1; n 2 or
     * a negative n appends instead.
     */
    public int insertItems(final int n, final int n2) {
        Layout2 state = new Layout2();
        int count = n;
        // An out-of-range n takes its state from the last group; on an empty list the fresh
        // Layout2 stays.
        if (count < 0 || count >= this.items.getCount()) {
            count = this.items.getCount() - 1;
        }
        if (count >= 0 && count < this.items.getCount()) {
            state = ((PageGroup)this.items.get(count)).getState();
        }
        int n3 = n;
        if (n3 >= 0) {
            ++n3;
        }
        // A position at or past the end becomes an append.
        if (n3 >= this.items.getCount()) {
            n3 = -1;
        }
        int i = 0;
        while (i < n2) {
            final PageGroup pageGroup = new PageGroup(this.window);
            pageGroup.setState(state);
            final CObArray items = this.items;
            if (n3 < 0) {
                items.appendElement(pageGroup);
            }
            else {
                items.insertAt(n3, pageGroup);
            }
            ++i;
        }
        return i;
    }
    
    public void setState(final int state) {
        for (int i = 0; i < this.items.getCount(); ++i) {
            final PageGroup pageGroup = (PageGroup)this.items.getAt(i);
            if (pageGroup != null) {
                pageGroup.restoreState(state);
            }
        }
    }
    
    public int add(final PageGroup pageGroup) {
        return this.add(pageGroup, false);
    }
    
    public int removeItems(final int start, final int count) {
        int removed = 0;
        // Removes up to count groups starting at start. The returned count excludes the fresh group added
        // when the list empties.
        if (start < 0) {
            return 0;
        }
        // Stops when no group remains at start, so an oversized count removes through the end:
        // with 3 groups, removeItems(1, 5) removes 2 and returns 2.
        while (removed < count && this.items.getCount() > start) {
            this.items.get(start);
            this.items.removeAt(start);
            ++removed;
        }
        // The refill goes through appendItem, so the new group gets a fresh Layout2.
        if (this.items.getCount() < 1) {
            this.appendItem();
        }
        return removed;
    }
    
    /**
     * Returns the index of the last group, which is the given one unless nonEmptyOnly dropped it;
     * a dropped group on an empty list returns -1.
     */
    public int add(final PageGroup pageGroup, final boolean nonEmptyOnly) {
        if (nonEmptyOnly) {
            // With nonEmptyOnly, only groups that have children are added, and each replaces a trailing empty
            // group.
            if (pageGroup.getChildren().getCount() >= 1) {
                final int count = this.items.getCount();
                // Only the last group is checked, so at most one empty group is replaced per call.
                if (count > 0 && ((PageGroup)this.items.get(count - 1)).getChildren().getCount() < 1) {
                    this.items.removeAt(count - 1);
                }
                this.items.appendElement(pageGroup);
            }
        }
        else {
            this.items.appendElement(pageGroup);
        }
        return this.items.getCount() - 1;
    }
    
    /**
     * Unlike removeItems, no fresh group is appended afterwards.
     */
    public void clear(final boolean b) {
        if (b) {
            for (int i = 0; i < this.items.getCount(); ++i) {
                final PageGroup pageGroup = (PageGroup)this.items.getAt(i);
            }
        }
        this.items.reset();
    }
    
    /**
     * Any out-of-range index falls back to group 0.
     */
    public PageGroup getItem(int index) {
        if (index < 0 || index >= this.items.getCount()) {
            index = 0;
        }
        return (PageGroup)this.items.getAt(index);
    }
    
    /**
     * Example: source groups with 2, 0 and 1 children merged into a one-group list go into group
     * 0, skip index 1, then two groups are appended so index 2 exists, leaving group 1 empty.
     */
    public void copyFrom(final ItemList list, final boolean append, final boolean move) {
        for (int i = 0; i < list.items.getCount(); ++i) {
            final PageGroup source = (PageGroup)list.items.get(i);
            if (source != null && source.children.getCount() >= 1) {
                while (i >= this.items.getCount()) {
                    this.items.appendElement(new PageGroup(this.window));
                }
                final PageGroup target = (PageGroup)this.items.get(i);
                // Without append, source children go in front of a non-empty target's children.
                // Otherwise they are appended.
                if (!append && target.children.getCount() >= 1) {
                    // Source children keep their order at the front.
                    target.children.insertAll(0, source.children.toArray());
                }
                else {
                    target.children.appendAll(source.children);
                }
                // With move, the move empties each source group and then leaves the source list with
                // no groups.
                if (move) {
                    source.children.truncate(0);
                }
            }
        }
        if (move) {
            list.clearAll();
        }
    }
    
    public void setAllFlags(final boolean enabled) {
        for (int i = 0; i < this.items.getCount(); ++i) {
            final PageGroup pageGroup = (PageGroup)this.items.getAt(i);
            if (pageGroup != null) {
                pageGroup.setEnabled(enabled);
            }
        }
    }
    
    /**
     * Replaces the first occurrence of original in each group; a null argument does nothing.
     */
    public void replaceItem(final ControlBase original, final ControlBase replacement) {
        if (original != null && replacement != null) {
            for (int i = 0; i < this.items.getCount(); ++i) {
                final PageGroup pageGroup = (PageGroup)this.items.get(i);
                if (pageGroup != null) {
                    final CObjList children = pageGroup.getChildren();
                    if (children != null) {
                        final int indexOfObject = children.indexOfObject(original);
                        if (indexOfObject >= 0) {
                            children.setAt(indexOfObject, replacement);
                        }
                    }
                }
            }
        }
    }
    
    public void applyStyle(final VariableStore variableStore) {
        for (int i = 0; i < this.items.getCount(); ++i) {
            final PageGroup pageGroup = (PageGroup)this.items.getAt(i);
            if (pageGroup != null) {
                pageGroup.applyVariables(variableStore);
            }
        }
    }
    
    public void read(final BinaryReader binaryReader) {
        // ShapeUtil.readShapes fills items from the stream; an empty result still leaves one fresh
        // group.
        ShapeUtil.readShapes(this.window, binaryReader, this.items);
        if (this.items.getCount() < 1) {
            this.items.appendElement(new PageGroup(this.window));
        }
    }
    
    public void readWith(final BinaryReader binaryReader, final ObjectDef objectDef) {
        // Same as read, with objectDef also passed to ShapeUtil.readShapes.
        ShapeUtil.readShapes(this.window, binaryReader, this.items, objectDef);
        if (this.items.getCount() < 1) {
            this.items.appendElement(new PageGroup(this.window));
        }
    }
    
    public void setWindow(final CEditWnd cEditWnd) {
        // The new window is stored first, then passed with the groups to ShapeUtil.drawShapes.
        ShapeUtil.drawShapes(this.items, this.window = cEditWnd);
    }
    
    /**
     * Gives every group the same Layout2 through setState.
     */
    public void setPaint(final Layout2 state) {
        for (int i = 0; i < this.items.getCount(); ++i) {
            final PageGroup pageGroup = (PageGroup)this.items.get(i);
            if (pageGroup != null) {
                pageGroup.setState(state);
            }
        }
    }
    
    /**
     * Returns the internal array itself, so changes to it change this list.
     */
    public CObArray getItems() {
        return this.items;
    }
    
    public void resetAll() {
        for (int i = 0; i < this.items.getCount(); ++i) {
            final PageGroup pageGroup = (PageGroup)this.items.getAt(i);
            if (pageGroup != null) {
                pageGroup.onResume();
            }
        }
    }
    
    public void clearAll() {
        this.clear(true);
    }
    
    public void initAll() {
        for (int i = 0; i < this.items.getCount(); ++i) {
            final PageGroup pageGroup = (PageGroup)this.items.getAt(i);
            if (pageGroup != null) {
                pageGroup.clearHidden();
            }
        }
    }
    
    /** Updates every group's children (PageGroup.checkChanged); true when any changed. */
    public boolean refresh(final boolean full) {
        boolean changed = false;
        for (int i = 0; i < this.items.getCount(); ++i) {
            final PageGroup pageGroup = (PageGroup)this.items.getAt(i);
            // checkChanged runs on every group even after one reports a change, so all groups
            // update in one pass.
            if (pageGroup != null && pageGroup.checkChanged(full)) {
                changed = true;
            }
        }
        return changed;
    }
    
    public boolean refresh() {
        return this.refresh(true);
    }
    
    /**
     * Calls onClose on every child control of every group; groups and children stay in the list.
     */
    public void finishAll() {
        for (int i = 0; i < this.items.getCount(); ++i) {
            final PageGroup pageGroup = (PageGroup)this.items.getAt(i);
            if (pageGroup != null) {
                final CObArray children = pageGroup.getChildren();
                for (int j = 0; j < children.getCount(); ++j) {
                    final ControlBase controlBase = (ControlBase)children.getAt(j);
                    if (controlBase != null) {
                        controlBase.onClose();
                    }
                }
            }
        }
    }

    /** Set while the groups are refreshed for a running window. */
    private boolean runMode = false;

    /** Sets the run mode the groups are refreshed in. */
    public void setRunMode(final boolean run) {
        this.runMode = run;
    }

    /** Ends the run on every group's controls (ControlBase.resetRunObject). */
    public void resetRun() {
        for (int i = 0; i < this.items.getCount(); ++i) {
            final PageGroup pageGroup = (PageGroup)this.items.getAt(i);
            if (pageGroup != null) {
                final CObArray children = pageGroup.getChildren();
                for (int j = 0; j < children.getCount(); ++j) {
                    final ControlBase controlBase = (ControlBase)children.getAt(j);
                    if (controlBase != null) {
                        controlBase.resetRunObject();
                    }
                }
            }
        }
    }
}
