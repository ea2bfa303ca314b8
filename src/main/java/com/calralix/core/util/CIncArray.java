/*
 * An object array whose reset casts each element to WordList, so every element must be a WordList
 * or null, before it clears the array.
 */
package com.calralix.core.util;

import app.geom.WordList;

public class CIncArray extends CObArray {
    @Override
    public void reset() {
        for (int i = 0; i < this.getCount(); i++) {
            WordList card = (WordList) this.getAt(i);
        }
        super.reset();
    }
}
