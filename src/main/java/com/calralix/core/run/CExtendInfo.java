/*
 * Keeps an ordered list of named item lists. findEntry looks one up by name, ignoring case, and
 * addEntry appends a new one filled with the items moved out of a caller's array.
 */
package com.calralix.core.run;

import com.calralix.core.util.CObArray;

import app.query.NamedList;

import app.text2.StringUtil;

public class CExtendInfo extends CObArray {
   /**
    * Scans in insertion order and returns the first match or null, so a later entry added under an
    * already used name is never found.
    */
   public NamedList findEntry(String name) {
      NamedList result = null;

      for(int i = 0; i < this.getCount(); ++i) {
         NamedList one = (NamedList)this.getAt(i);
         if (one != null && StringUtil.compareIgnoreCase(one.name, name) == 0) {
            result = one;
            break;
         }
      }

      return result;
   }

   // Takes over the items of arg and clears arg
   public NamedList addEntry(String name, CObArray arg) {
      NamedList one = new NamedList();
      one.name = name;
      one.items.assignFrom(arg);
      arg.reset();
      super.appendElement(one);
      return one;
   }

   @Override
   public void reset() {
      for(int i = 0; i < this.getCount(); ++i) {
         NamedList item = (NamedList)this.getAt(i);
      }

      super.reset();
   }
}
