/*
 * An object array for string content whose getAt returns each element as text, and null for
 * missing or null elements.
 */
package com.calralix.core.util;

public class CStringArray extends CObArray {
    public CStringArray() {
    }

    public CStringArray(String[] arr) {
        for (String str : arr)
            super.addElement(str);
    }

    @Override
    public int appendElement(Object arg) {
        this.addElement(arg);
        return this.size() - 1;
    }

    @Override
    public int getLastIndex() {
        if (this.size() == 0)
            return -1;
        return this.size() - 1;
    }

    @Override
    public void reset() {
        super.reset();
    }

    public void assignFrom(CStringArray f) {
        super.assignFrom(f);
    }

    @Override
    public void removeAt(int i) {
        super.removeAt(i);
    }

    @Override
    public void truncate(int a) {
        super.truncate(a);
    }

    @Override
    public void deleteRange(int s, int l) {
        int ecount = this.size();
        // Always removes at s, so later elements shift down. The count is capped at size minus s:
        // for example, size 5, s=3 and l=4 removes two elements.
        for (int i = s; i < ecount && i < s + l; i++) {
            removeAt(s);
        }
    }

    @Override
    public int getCount() {
        return this.elementCount;
    }

    @Override
    public String getAt(int a) {
        // elementCount is the live size, so any index at or past it gives null.
        if (this.elementCount <= a) return null;
        if (this.elementAt(a) == null)
            return null;
        return this.elementAt(a).toString();
    }
}
