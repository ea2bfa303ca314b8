/*
 * Index-based list wrapper: appending returns the new element's index, and writing past the end
 * first grows the list so that index exists.
 */
package com.calralix.core.util;

public class CPtrArray extends CObArray {
    @Override
    public int appendElement(Object arg) {
        this.add(arg);
        return this.size() - 1;
    }

    @Override
    public int getCount() {
        return this.elementCount;
    }

    @Override
    public Object getAt(int i) {
        return this.elementAt(i);
    }

    @Override
    public void setAt(int a, Object b) {
        if (this.size() > a) {
            this.set(a, b);
        } else {
            // Growing to a + 1 makes index a the last slot; for example, with size 2 and a = 5 the
            // size becomes 6.
            this.setSize(a + 1);
            this.set(a, b);
        }
    }
}
