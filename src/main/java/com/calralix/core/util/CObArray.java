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

    public int appendElement(Object arg) {
        this.addElement(arg);
        return this.size() - 1;
    }

    public void assignFrom(CObArray f) {
        this.removeAllElements();
        Iterator it = f.iterator();
        while (it.hasNext()) {
            this.addElement(it.next());
        }
    }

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

    public void truncate(int a) {
        try {
            for (int i = this.size() - 1; a <= i; i--) {
                Object o = this.elementAt(i);
                this.remove(i);
            }
        } catch (Exception ex) {
            D.err(ex);
        }
        super.setSize(a);
    }

    public Object getAt(int a) {
        try {
            return (Object) super.elementAt(a);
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

    public void setAt(int a, Object b) {
        this.setElementAt(b, a);
    }

    public void insertAt(int a, Object b) {
        this.insertElementAt(b, a);
    }

    public void insertRepeated(int a, Object b, int k) {
        for (int i = 0; i < k; i++) {
            this.insertElementAt(b, a + i);
        }
    }

    public void insertAll(int a, Object[] o) {
        for (int i = 0; i < o.length; i++) {
            this.insertElementAt(o[i], a + i);
        }
    }

    public void deleteRange(int s, int l) {
        int e = s + l;
        try {
            this.removeRange(s, e);
        } catch (Exception ex) {

        }
    }
}
