/*
 * A Vector holding numbers as Longs, Integers or decimal strings. The getters parse each element's
 * toString, so any stored form with numeric text reads back. setInt writes strings, while
 * appendLong and the int inserts store boxed values, and the growing calls pad with nulls.
 */
package com.calralix.core.util;

import java.util.Iterator;
import java.util.Vector;

public class CWordArray extends Vector {
    public void appendLong(long i) {
        this.addElement(i);
    }

    public void assignFrom(CWordArray f) {
        this.removeAllElements();
        Iterator it = f.iterator();
        while (it.hasNext()) {
            this.addElement(it.next());
        }
    }

    /**
     * A null element reads as 0; non-numeric text throws NumberFormatException from parseInt.
     */
    public int getIntOrZero(int index) {
        if (this.elementAt(index) == null)
            return 0;
        return Integer.parseInt(this.elementAt(index).toString());
    }

    public long getLong(int index) {
        return Long.parseLong(this.elementAt(index).toString());
    }

    public void appendAll(CWordArray p) {
        this.addAll(p);
    }

    /**
     * The parsed int is narrowed to a char, so "65" yields 'A'.
     */
    public char getChar(int i) {
        return ((char) Integer.parseInt(this.elementAt(i).toString()));
    }

    public void reset() {
        for (Object o : this) {
        }
        this.removeAllElements();
    }

    /**
     * Only a is used: setSize drops the tail or pads with nulls up to a.
     */
    public void truncate(int a, int b) {
        this.setSize(a);
    }

    public int getIntAt(int index) {
        return Integer.parseInt(this.elementAt(index).toString());
    }

    public int getLastIndex() {
        if (this.size() == 0)
            return -1;
        return this.size() - 1;
    }

    /**
     * An index at or past the size appends instead. For example, with three elements, setInt(7, 9)
     * stores "9" at index 3.
     */
    public void setInt(int index, int value) {
        if (this.size() > index) {
            this.set(index, value + "");
        } else {
            this.add(value + "");
        }
    }

    public int getCount() {
        return this.elementCount;
    }

    public void deleteRange(int start, int count) {
        this.removeRange(start, count + start);
    }

    public void insertInt(int index, int value) {
        this.insertRepeatedInt(index, value, 1);
    }

    /**
     * Each of the count equal copies is inserted at index, so they sit together ahead of the
     * element that was there.
     */
    public void insertRepeatedInt(int index, int value, int count) {
        for (int i = index; i < index + count; i++)
            this.insertElementAt(value, index);
    }

    /**
     * Grows to at least a plus p's size, then copies p over starting at a. With size 2, a=3 and
     * two items, index 2 stays null while 3 and 4 receive p.
     */
    public void overwriteFrom(int a, CWordArray p) {
        this.resize(Math.max(this.size(), a + p.size()));
        for (int i = a, j = 0; i < a + p.size(); i++, j++) {
            this.set(i, p.elementAt(j));
        }
    }

    public void insertAll(int a, Object[] o) {
        for (int i = 0; i < o.length; i++) {
            this.insertElementAt(o[i], a + i);
        }
    }

    public void removeAt(int i) {
        Object o = this.elementAt(i);

        super.remove(i);
    }

    public void resize(int a) {
        this.setSize(a);
    }
}
