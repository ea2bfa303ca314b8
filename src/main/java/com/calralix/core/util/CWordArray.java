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

    public int getIntOrZero(int a) {
        if (this.elementAt(a) == null)
            return 0;
        return Integer.parseInt(this.elementAt(a).toString());
    }

    public long getLong(int a) {
        return Long.parseLong(this.elementAt(a).toString());
    }

    public void appendAll(CWordArray p) {
        this.addAll(p);
    }

    public char getChar(int i) {
        return ((char) Integer.parseInt(this.elementAt(i).toString()));
    }

    public void reset() {
        for (Object o : this) {
        }
        this.removeAllElements();
    }

    public void truncate(int a, int b) {
        this.setSize(a);
    }

    public int getIntAt(int a) {
        return Integer.parseInt(this.elementAt(a).toString());
    }

    public int getLastIndex() {
        if (this.size() == 0)
            return -1;
        return this.size() - 1;
    }

    public void setInt(int a, int b) {
        if (this.size() > a) {
            this.set(a, b + "");
        } else {
            this.add(b + "");
        }
    }

    public int getCount() {
        return this.elementCount;
    }

    public void deleteRange(int b, int a) {
        this.removeRange(b, a + b);
    }

    public void insertInt(int a, int k) {
        this.insertRepeatedInt(a, k, 1);
    }

    public void insertRepeatedInt(int a, int k, int y) {
        for (int i = a; i < a + y; i++)
            this.insertElementAt(k, a);
    }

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
