/*
 * Holds named variable slots in one array, with two lists of start indices that mark where each
 * open scope and each barrier begins. Lookups walk back from the newest slot and stop at the
 * latest scope start or, when asked, at the latest barrier start, so newer slots hide older ones
 * with the same name. New slots go on the end through findOrAdd, and removeAt keeps both start
 * lists pointing at the same slots. Scope and barrier calls must be paired, and popBarrier also
 * removes the slots added since its push. The collect and aggregate methods select slots whose
 * names are a prefix followed by digits, or that are generated from a format over a number range.
 */
package com.calralix.core.run;

import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.D;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CUIntArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

import app.names.TextUtils2;

import app.query.VariableSlot;
import app.query.QualifiedRange;

import app.text2.TextHelper;
import app.text2.StringUtil;

public class CRunStack extends CObArray implements RunMacro {
   // Start indices of the open scopes
   public CUIntArray scopeStarts = new CUIntArray();
   // Start indices of the open barriers
   public CUIntArray barrierStarts = new CUIntArray();

   /**
    * Returns 0 when no scope is open, so the whole stack is searched; if reading the last start
    * throws, the error goes to D.err and 0 is returned as well.
    */
   public int currentScopeStart() {
      try {
         if (this.scopeStarts.getCount() > 0) {
            return this.scopeStarts.getIntAt(this.scopeStarts.getLastIndex());
         }
      } catch (Exception e) {
         D.err(e);
      }

      return 0;
   }

   // Searches backwards from the last slot; with barrier set, the search stops at the latest barrier
   private VariableSlot lookup(String name, boolean barrier) {
      int start = this.currentScopeStart();
      // The barrier start replaces the scope start even when it is lower, so a barrier search can
      // reach slots below the current scope.
      if (barrier && this.barrierStarts.getCount() > 0) {
         int barrierStart = this.barrierStarts.getIntAt(this.barrierStarts.getLastIndex());
         start = barrierStart;
      }

      for(int i = this.getLastIndex(); i >= start; --i) {
         VariableSlot one = (VariableSlot)this.getAt(i);
         if (one != null && StringUtil.compareIgnoreCase(name, one.key) == 0) {
            return one;
         }
      }

      return null;
   }

   /**
    * Records the current count, so the next appended slot is the first one in the new scope.
    */
   public void pushScope() {
      this.scopeStarts.appendLong((long)this.getCount());
   }

   /**
    * Only drops the marker; slots added in the scope stay on the stack and are found again by
    * later lookups.
    */
   public void popScope() {
      int last = this.scopeStarts.getLastIndex();
      if (last >= 0) {
         this.scopeStarts.resize(last);
      }

   }

   /**
    * Like pushScope, the recorded count is the index that popBarrier later truncates to.
    */
   public void pushBarrier() {
      this.barrierStarts.appendLong((long)this.getCount());
   }

   // Drops the latest barrier and every slot added after it
   public void popBarrier() {
      if (this.barrierStarts.getCount() < 1) {
         ;
      } else {
         int last = this.barrierStarts.getIntAt(this.barrierStarts.getLastIndex());
         this.barrierStarts.resize(this.barrierStarts.getLastIndex());
         // A barrier start at or past the end means no slots were added since its push, so nothing
         // is cut.
         if (last >= this.getCount()) {
            ;
         } else {
            for(int i = last; i < this.getCount(); ++i) {
               VariableSlot one = (VariableSlot)this.getAt(i);
            }

            this.truncate(last);
         }
      }
   }

   /**
    * Unlike lookup, this ignores barriers and searches only down to the current scope start.
    */
   public VariableSlot findInScope(String name) {
      int start = this.currentScopeStart();

      for(int i = this.getLastIndex(); i >= start; --i) {
         VariableSlot one = (VariableSlot)this.getAt(i);
         if (one != null && StringUtil.compareIgnoreCase(name, one.key) == 0) {
            return one;
         }
      }

      return null;
   }

   /**
    * The new slot goes on the end, inside the current scope, so the next lookup of the same name
    * finds it first.
    */
   public VariableSlot findOrAdd(String name) {
      VariableSlot result = this.lookup(name, true);
      if (result != null) {
         return result;
      } else {
         result = new VariableSlot();
         result.key = name;
         super.appendElement(result);
         return result;
      }
   }

   /**
    * Builds a new VariableSlot from each source slot and copies both start lists, so scopes and
    * barriers line up with the same indices.
    */
   public CRunStack(CRunStack other) {
      for(int i = 0; i < other.getCount(); ++i) {
         VariableSlot src = (VariableSlot)other.get(i);
         VariableSlot dup = new VariableSlot(src);
         super.appendElement(dup);
      }

      this.scopeStarts.assignFrom(other.scopeStarts);
      this.barrierStarts.assignFrom(other.barrierStarts);
   }

   public CRunStack() {
   }

   @Override
   public void reset() {
      for(int i = 0; i < this.getCount(); ++i) {
         VariableSlot one = (VariableSlot)this.getAt(i);
      }

      super.reset();
   }

   public boolean contains(String name) {
      return this.lookup(name, false) != null;
   }

   /**
    * Returns false when no slot in the current scope has this name; nothing is created. With flag
    * bit 256 set, a slot whose data is not empty keeps its value, but true is still returned.
    */
   public boolean setValue(String name, VData value, int flags) {
      VariableSlot exists = this.findInScope(name);
      if (exists == null) {
         return false;
      } else {
         if ((flags & 256) != 0 && !StringUtil.isEmptyData(exists.data)) {
            ;
         } else {
            exists.setValue(value);
         }

         return true;
      }
   }

   public boolean checkValue(String name, VArray values, boolean splitAssign) {
      // The first lookup checks that the name exists; findOrAdd then finds the same slot, so no
      // slot is added here.
      VariableSlot exists = this.lookup(name, true);
      if (exists == null) {
         return false;
      } else {
         VariableSlot slot = this.findOrAdd(name);
         if (slot != null && slot.setArray(values, splitAssign)) {
            return true;
         } else {
            return false;
         }
      }
   }

   @Override
   public void removeAt(int idx) {
      // Indices out of range are ignored.
      if (idx >= 0 && idx < this.getCount()) {
         super.removeAt(idx);

         // Starts above the removed index move down one so they still mark the same slot; for
         // example starts 2 and 5 become 2 and 4 after removing index 3.
         int n;
         for(n = 0; n < this.scopeStarts.getCount(); ++n) {
            int start = this.scopeStarts.getIntAt(n);
            if (start > idx) {
               this.scopeStarts.setInt(n, start - 1);
            }
         }

         for(n = 0; n < this.barrierStarts.getCount(); ++n) {
            int barrier = this.barrierStarts.getIntAt(n);
            if (barrier > idx) {
               this.barrierStarts.setInt(n, barrier - 1);
            }
         }

      }
   }

   public void removeByName(String name) {
      if (name != null && !StringUtil.isEmptyString(name)) {
         // Walking backwards means removing an element does not shift the slots still to be
         // checked, so every slot with the name is removed.
         int i = this.getLastIndex();

         while(i >= 0) {
            VariableSlot one = (VariableSlot)this.getAt(i);
            if (StringUtil.compareIgnoreCase(one.key, name) == 0) {
               this.removeAt(i);
            }

            --i;
         }

      }
   }

   public void collectVisibleNames(int type, QualifiedRange qr, CStringArray outNames, VArray outValues) {
      VariableSlot one;
      String key;

      // Kind 2 matches every slot on the stack, regardless of scope, whose key starts with
      // simpleName, ignoring case, and continues only with digits; with simpleName A, the key a12
      // matches and AB does not.
      if (qr.kind == 2) {
         int prefixLen = qr.simpleName.length();

         for(int i = 0; i < this.getCount(); ++i) {
            one = (VariableSlot)this.getAt(i);
            if (!StringUtil.regionNotEqualsIgnoreCase(one.key, qr.simpleName, prefixLen)) {
               key = StringUtil.substringFrom(one.key, prefixLen);
               if (TextUtils2.isDigits(key)) {
                  // Type 58 takes every match and type 59 only those with non-empty data; the scan
                  // runs oldest first, so the oldest slot of a repeated name is the one collected.
                  if ((type == 58 || type == 59 && !StringUtil.isEmptyData(one.data)) && TextHelper.indexOf(outNames, one.key) < 0) {
                     outNames.appendElement(one.key);
                     outValues.pushData(one.data);
                  }
               }
            }
         }
      } else if (qr.kind == 3) {
         // Kind 3 builds each name from qr.format for every number from qr.digits through
         // qr.rangeStart; with a format such as %s%d, simpleName A and the range 1 to 3, it tries
         // A1, A2 and A3.
         int i = qr.digits;

         while(i <= qr.rangeStart) {
            key = String.format(qr.format, qr.simpleName, i);
            // The search uses every slot as an array, so scopes are not applied here.
            Object member = StringUtil.findValue(this.toObjectArray(), key);
            if (member == null) {
               ++i;
            } else {
               one = (VariableSlot)member;
               if (type != 58 && (type != 59 || StringUtil.isEmptyData(one.data))) {
                  ++i;
               } else if (TextHelper.indexOf(outNames, one.key) >= 0) {
                  ++i;
               } else {
                  outNames.appendElement(one.key);
                  outValues.pushData(one.data);
                  ++i;
               }
            }
         }
      }

   }

   /**
    * Types 55, 56, 57 and 59 skip slots with empty data, and any other type keeps them.
    */
   public void collectMatchingNames(int type, QualifiedRange qr, CStringArray outNames, VArray outValues) {
      int i;
      VariableSlot one;
      if (qr.kind == 2) {
         int prefixLen = qr.simpleName.length();

         // The kind 2 scan runs newest first, so for a repeated name the most recent slot is
         // collected.
         for(i = this.getLastIndex(); i >= 0; --i) {
            one = (VariableSlot)this.getAt(i);
            if (!StringUtil.regionNotEqualsIgnoreCase(one.key, qr.simpleName, prefixLen)) {
               String rest = StringUtil.substringFrom(one.key, prefixLen);
               if (TextUtils2.isDigits(rest)) {
                  if (((type == 56 || type == 57 || type == 55 || type == 59) && StringUtil.isEmptyData(one.data)) || TextHelper.indexOf(outNames, one.key) >= 0) {
                     continue;
                  }

                  outNames.appendElement(one.key);
                  outValues.pushData(one.data);
               }
            }
         }
      } else if (qr.kind == 3) {
         for(i = qr.digits; i <= qr.rangeStart; ++i) {
            String name = String.format(qr.format, qr.simpleName, i);
            // Unlike collectVisibleNames, kind 3 lookups here are limited to the current scope.
            one = this.findInScope(name);
            if (one != null && !((type == 56 || type == 57 || type == 55 || type == 59) && StringUtil.isEmptyData(one.data)) && TextHelper.indexOf(outNames, one.key) < 0) {
               outNames.appendElement(one.key);
               outValues.pushData(one.data);
            }
         }
      }

   }

   /**
    * count counts distinct matching names and filledCount counts those whose data is not empty.
    * With count 3, filledCount 2 and a sum of 6, type 51 gives 2.0 and type 57 gives 3.0. Either
    * gives 0.0 when its divisor is zero.
    */
   public VData aggregate(int type, QualifiedRange qr) {
      if (qr.kind == 2) {
         CStringArray seen = new CStringArray();
         VData aggregate = new VData();
         int prefixLen = qr.simpleName.length();
         int count = 0;
         int filledCount = 0;

         for(int i = 0; i < this.getCount(); ++i) {
            VariableSlot one = (VariableSlot)this.getAt(i);
            if (!StringUtil.regionNotEqualsIgnoreCase(one.key, qr.simpleName, prefixLen)) {
               String rest = StringUtil.substringFrom(one.key, prefixLen);
               if (TextUtils2.isDigits(rest) && TextHelper.indexOf(seen, one.key) < 0) {
                  seen.appendElement(one.key);
                  ++count;
                  if (!StringUtil.isEmptyData(one.data)) {
                     ++filledCount;
                  }

                  // Types 50, 54, 51 and 57 add each slot's data into the running sum. Types 52
                  // and 53 seed with the first counted slot, then keep the smaller or the bigger
                  // value.
                  if (type != 50 && type != 54 && type != 51 && type != 57) {
                     // Type 55 keeps the smallest non-empty value: with data empty, 4 and 2, the
                     // empty first slot seeds, 4 replaces it because the aggregate is empty, and 2
                     // replaces 4 as smaller, giving 2.
                     if (count == 1 && (type == 52 || type == 53 || type == 55) || type == 52 && one.data.operatorSmaller(aggregate) || type == 53 && one.data.operatorBigger(aggregate) || type == 55 && !StringUtil.isEmptyData(one.data) && (StringUtil.isEmptyData(aggregate) || one.data.operatorSmaller(aggregate))) {
                        aggregate = one.data;
                     }
                  } else {
                     aggregate.operatorInc(one.data);
                  }
               }
            }
         }

         // Types 49 and 56 only read the counters, and a type with no branch returns the untouched
         // empty aggregate.
         if (type == 49) {
            return new VData(count);
         } else if (type == 56) {
            return new VData(filledCount);
         } else if (type == 51) {
            return new VData(count > 0 ? aggregate.getDouble() / count : 0.0D);
         } else {
            return type == 57 ? new VData(filledCount > 0 ? aggregate.getDouble() / filledCount : 0.0D) : aggregate;
         }
      } else if (qr.kind == 3) {
         CStringArray seen = new CStringArray();
         VData aggregate = new VData();
         int count = 0;
         int filledCount = 0;

         for(int i = qr.digits; i <= qr.rangeStart; ++i) {
            String name = String.format(qr.format, qr.simpleName, i);
            VariableSlot one = this.findInScope(name);
            // Deduplication here is by the generated name, and slots are found only in the current
            // scope.
            if (one != null && TextHelper.indexOf(seen, name) < 0) {
               seen.appendElement(name);
               ++count;
               if (!StringUtil.isEmptyData(one.data)) {
                  ++filledCount;
               }

               if (type != 50 && type != 54 && type != 51 && type != 57) {
                  if (count == 1 && (type == 52 || type == 53 || type == 55) || type == 52 && one.data.operatorSmaller(aggregate) || type == 53 && one.data.operatorBigger(aggregate) || type == 55 && !StringUtil.isEmptyData(one.data) && (StringUtil.isEmptyData(aggregate) || one.data.operatorSmaller(aggregate))) {
                     aggregate = one.data;
                  }
               } else {
                  aggregate.operatorInc(one.data);
               }
            }
         }

         if (type == 49) {
            return new VData(count);
         } else if (type == 56) {
            return new VData(filledCount);
         } else if (type == 51) {
            return new VData(count > 0 ? aggregate.getDouble() / count : 0.0D);
         } else {
            return type == 57 ? new VData(filledCount > 0 ? aggregate.getDouble() / filledCount : 0.0D) : aggregate;
         }
      } else {
         // Any kind other than 2 or 3 yields empty data.
         return new VData();
      }
   }
}
