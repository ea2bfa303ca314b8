/*
 * A pointer array pre-sized to 8193 slots whose getText turns an entry into text through
 * StringSupport, giving the empty string for out-of-range indexes.
 */
package com.calralix.core.util;

import app.query.VariableStore;

import app.view2.StringSupport;

public class CStringPool extends CPtrArray {
    VariableStore firstPool = new VariableStore();
    VariableStore secondPool = new VariableStore();
    VariableStore thirdPool = new VariableStore();
    int capacity = 4096 + 1;
    static String EMPTY = "";

    public CStringPool() {
        // On an empty array the removal loop does nothing, so setSize fills all 8193 slots with
        // null.
        truncate(8193);
    }

    @Override
    public void reset()
    {
        super.reset();
    }

    public String getText(int index) {
        if (index < 0 || index >= getCount()) {
            return EMPTY;
        }

        Object var = (Object) getAt(index);
        return StringSupport.toText(var);
    }
}
