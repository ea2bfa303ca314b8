/*
 * Wraps a raw Vector with array-style index calls. Appends report the new index, getAt turns an
 * out-of-range index into null, and truncate and deleteRange trim the tail or a span. Subclasses
 * override parts of this contract, for example CPtrArray.getAt throws instead of returning null,
 * so callers should not assume every array type behaves the same way.
 */
package com.calralix.core.util;

import com.calralix.core.jcore.D;

import java.util.Iterator;
import java.util.Vector;

public class CObArray extends Vector {
    public CObArray() {
    }

    public CObArray(Vector v) {
        super(v);
    }

    /**
     * Returns the index the element landed at, which is the last index after the add.
     */
    public int appendElement(Object arg) {
        this.addElement(arg);
        return this.size() - 1;
    }

    /**
     * Clears this array first and then copies f's elements in iteration order, so the result holds
     * f's contents.
     */
    public void assignFrom(CObArray f) {
        this.removeAllElements();
        Iterator it = f.iterator();
        while (it.hasNext()) {
            this.addElement(it.next());
        }
    }

    /**
     * Gives -1 for an empty array, otherwise size minus one.
     */
    public int getLastIndex() {
        if (this.size() == 0)
            return -1;
        return this.size() - 1;
    }

    public void reset() {
        this.setSize(0);
    }

    public void appendAll(CObArray p) {
        this.addAll(p);
    }

    public String getString(int i) {
        return this.elementAt(i).toString();
    }

    public void removeAt(int i) {
        Object o = this.elementAt(i);

        this.remove(i);
    }

    /**
     * Removes elements from the end down to index size, then setSize pads with nulls if size
     * exceeds the count. For example, 5 elements truncated to 2 drop indexes 4, 3 and 2, while
     * truncate(8) adds three null slots. Exceptions in the loop are logged through D.err.
     */
    public void truncate(int size) {
        try {
            for (int i = this.size() - 1; size <= i; i--) {
                Object o = this.elementAt(i);
                this.remove(i);
            }
        } catch (Exception ex) {
            D.err(ex);
        }
        super.setSize(size);
    }

    /**
     * Any exception from elementAt, such as an out-of-range index, yields null, so a stored null
     * and a bad index look the same.
     */
    public Object getAt(int index) {
        try {
            return super.elementAt(index);
        } catch (Exception ex) {
            return null;
        }
    }

    public int getCount() {
        return this.elementCount;
    }

    public Object[] toObjectArray() {
        return this.toArray();
    }

    public void setAt(int index, Object value) {
        this.setElementAt(value, index);
    }

    public void insertAt(int index, Object value) {
        this.insertElementAt(value, index);
    }

    /**
     * Copies go at index, index+1 and so on, so they end up contiguous, ahead of the element that
     * was at index.
     */
    public void insertRepeated(int index, Object value, int count) {
        for (int i = 0; i < count; i++) {
            this.insertElementAt(value, index + i);
        }
    }

    public void insertAll(int index, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            this.insertElementAt(values[i], index + i);
        }
    }

    /**
     * Removes the half-open span [start, start+count); any exception from removeRange is
     * swallowed.
     */
    public void deleteRange(int start, int count) {
        int end = start + count;
        try {
            this.removeRange(start, end);
        } catch (Exception ex) {

        }
    }
}
