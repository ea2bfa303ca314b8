/*
 * Binds a control to a SelectQuery and exposes its rows through a cursor index. Until bindArray
 * receives a non-null source, array stays null and lookups return an empty value, zero or false.
 * Names with a leading '@' go to getPropertyInto or setProperty, which act on the row at
 * cursorIndex. Other names are field names, optionally suffixed with '.@property', and are
 * resolved against the query at the given row or at the cursor. isOutOfRange and advanceIndex let
 * callers step the cursor through the visible rows.
 */
package app.query;

import app.draw.Context2;
import app.grid.ControlBase;
import app.text2.StringUtil;
import app.view2.SelectQuery;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

public class ArrayBoundObject extends ControlBase {
   /**
    * Query that supplies the rows; null until bindArray is given a source.
    */
   public SelectQuery array = null;
   public ControlBase parent = null;
   /**
    * -1 while unbound and 0 right after binding; advanceIndex and the '@' property with code 352
    * move it.
    */
   public int cursorIndex = -1;

   public ArrayBoundObject(Context2 owner) {
      super(owner);
   }

   @Override
   public void fillValues(int event, QualifiedRange range, VArray args) {
      // With no bound query the call is dropped.
      if (this.array != null) {
         this.array.addRecord(event, range, args);
      }

   }

   @Override
   public int getItemCount(boolean onlyActive, boolean depth) {
      // onlyActive chooses countRecords over getRowCount, and depth is passed to either one.
      return this.array == null ? 0 : (onlyActive ? this.array.countRecords(depth) : this.array.getRowCount(depth));
   }

   public void bindArray(ControlBase parent, SelectQuery source) {
      this.parent = parent;
      // The reset comes first, so a null source leaves the object unbound with cursor -1 even if
      // it was bound before.
      this.array = null;
      this.cursorIndex = -1;
      if (source != null) {
         // finishLoad is called on the source before it becomes the bound array and the cursor is
         // placed on row 0.
         source.finishLoad();
         this.array = source;
         this.cursorIndex = 0;
      }

   }

   @Override
   public VData getDefaultValue(int index, QualifiedRange range) {
      return this.array == null ? new VData() : this.array.evaluate(index, range);
   }

   /**
    * Names starting with '@' go to getPropertyInto first, and fall through to field lookup when it
    * does not handle them.
    */
   @Override
   public VData getProperty(String name, int index) {
      if (name != null && !name.isEmpty() && name.charAt(0) == '@') {
         VData result = new VData();
         if (this.getPropertyInto(name, result)) {
            return result;
         }
      }

      // No bound array, or a null or empty name, gives an empty value.
      if (this.array != null && name != null && !StringUtil.isEmptyString(name)) {
         // "field.@property" addresses a property of a field relative to the cursor
         int separator = StringUtil.indexOfNullSafe(name, ".@");
         // separator > 0 needs at least one character of field name before '.@'; a name that
         // begins with '.@' falls through to the plain-field branch below.
         if (separator > 0) {
            int code = MacroScript.propertyCode(name.substring(separator + 2));
            // An unknown property code (0), or a query with no visible rows, gives an empty value.
            if (code != 0 && this.array.countVisible() > 0) {
               String field = name.substring(0, separator);
               // A negative index means the cursor row.
               if (index < 0) {
                  index = this.cursorIndex;
               }

               int count = this.array.countVisible();
               // Example: with index 3 and 10 visible rows, code 391 reads row 2 and code 392
               // reads row 4; at index 0 (for 391) or 9 (for 392) there is no neighbour and an
               // empty value comes back.
               if (code == 391) {
                  return index > 0 ? this.array.getValueAt(field, index - 1) : VData.Empty();
               } else if (code == 392) {
                  return index < count - 1 ? this.array.getValueAt(field, index + 1) : VData.Empty();
               } else if (code == 409) {
                  return this.array.getValue(field, index);
               } else {
                  // Codes 385 and 386 read the first and last visible rows whatever the index is;
                  // 387 and 388 do not use the index at all.
                  switch(code) {
                  case 385:
                     return this.array.getValueAt(field, 0);
                  case 386:
                     return this.array.getValueAt(field, count - 1);
                  case 387:
                     return this.array.getValueOrDefault(field);
                  case 388:
                     return this.array.getColumnValue(field);
                  default:
                     return VData.Empty();
                  }
               }
            } else {
               return VData.Empty();
            }
         } else {
            // Plain field name: read at the given row, or at the cursor when index is negative.
            if (index < 0) {
               index = this.cursorIndex;
            }

            return this.array.getValueAt(name, index);
         }
      } else {
         return VData.Empty();
      }
   }

   @Override
   public boolean setPropertyValue(String name, VData value, int mode) {
      // '@' names change cursor or row state through setProperty. Other names are written at
      // cursorIndex through the query, with parent and mode passed along; with no array or an
      // empty name the result is false.
      if (name != null && !name.isEmpty() && name.charAt(0) == '@') {
         return this.setProperty(name, value);
      } else {
         return this.array != null && name != null && !StringUtil.isEmptyString(name) ? this.array.setValueAt(name, value, this.cursorIndex, this.parent, mode) : false;
      }
   }

   @Override
   public int getTypeCode() {
      return 7;
   }

   /**
    * True when unbound, when the cursor is negative, or when it is past the last visible row; with
    * 5 visible rows, cursor values 0 to 4 are in range.
    */
   public boolean isOutOfRange() {
      if (this.array == null) {
         return true;
      } else {
         return this.cursorIndex < 0 ? true : this.cursorIndex >= this.array.countVisible();
      }
   }

   public void advanceIndex() {
      // The cursor stops one past the last visible row, because from there isOutOfRange is true;
      // with 5 rows, repeated calls take it from 4 to 5 and then leave it at 5.
      if (!this.isOutOfRange()) {
         ++this.cursorIndex;
      }

   }

   @Override
   public boolean getPropertyInto(String name, VData value) {
      // The base class gets the first chance at every name.
      if (super.getPropertyInto(name, value)) {
         return true;
      } else if (name != null && name.charAt(0) == '@') {
         // When out of range, every '@' name counts as handled and value is left untouched, so
         // getProperty returns the empty VData it created.
         if (this.isOutOfRange()) {
            return true;
         } else {
            int code = MacroScript.propertyCode(name.substring(1));
            switch(code) {
            // 352 reports the cursor itself; the other cases read per-row state of the query at
            // the cursor.
            case 352:
               value.operatorSet(this.cursorIndex);
               return true;
            case 353:
               if (!this.isOutOfRange()) {
                  value.operatorSet(this.array.isEditable(this.cursorIndex));
               }

               return true;
            case 354:
               if (!this.isOutOfRange()) {
                  value.operatorSet(this.array.getNodeKind(this.cursorIndex));
               }

               return true;
            case 355:
               if (!this.isOutOfRange()) {
                  // The row order is reported one-based.
                  value.operatorSet(this.array.getRowOrder(this.cursorIndex) + 1);
               }

               return true;
            case 356:
               if (!this.isOutOfRange()) {
                  value.operatorSet(this.array.getGroupLevel(this.cursorIndex));
               }

               return true;
            case 357:
               if (!this.isOutOfRange()) {
                  value.operatorSet(this.array.getMarker(this.cursorIndex));
               }

               return true;
            case 358:
               if (!this.isOutOfRange()) {
                  value.operatorSet(this.array.isVisible(this.cursorIndex));
               }

               return true;
            case 516:
               if (!this.isOutOfRange()) {
                  value.operatorSet(this.array.getExpandState(this.cursorIndex));
               }

               return true;
            case 517:
               if (!this.isOutOfRange()) {
                  // True only when the expand state is 0 and the row ends a group.
                  value.operatorSet(this.array.getExpandState(this.cursorIndex) == 0 && this.array.isGroupEnd(this.cursorIndex));
               }

               return true;
            default:
               // Unknown codes return false, so getProperty falls back to field lookup.
               return false;
            }
         }
      } else {
         return false;
      }
   }

   @Override
   public boolean setProperty(String name, VData value) {
      // The base class is tried first, then the '@' codes below.
      if (super.setProperty(name, value)) {
         return true;
      } else if (name != null && name.charAt(0) == '@') {
         switch(MacroScript.propertyCode(name.substring(1))) {
         case 352:
            // The cursor is set with no range check, so an out-of-range value turns the other
            // setters below into no-ops.
            this.cursorIndex = value.getM_int();
            return true;
         case 353:
            if (!this.isOutOfRange()) {
               this.array.setFrameMode(this.cursorIndex, value.getM_int());
            }

            return true;
         case 354:
            if (!this.isOutOfRange()) {
               this.array.setFrameFlag(this.cursorIndex, value.getM_int());
            }

            return true;
         case 357:
            if (!this.isOutOfRange()) {
               this.array.setSortMode(this.cursorIndex, value.getM_str());
            }

            return true;
         default:
         }
      }

      // Unrecognised codes fall out of the switch and end here.
      return false;
   }
}
