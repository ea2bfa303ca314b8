package app.query;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import app.common.TextStyle;
import app.draw.Context2;
import app.grid.ControlBase;
import app.names.TextUtils2;
import app.session.AppSession;
import app.text2.StringUtil;
import app.text2.TextHelper;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RunTable implements RunDefs, RunMacro {
   String recordType = "CRunRec";
   public VArray values = new VArray();
   public CObArray columns = new CObArray();
   HashMap nameIndex = new HashMap();
   public CObArray records = new CObArray();
   public CObArray groups = new CObArray();
   public CStringArray columnNames3 = new CStringArray();
   public CWordArray columnIndexes = new CWordArray();
   public CStringArray columnNames4 = new CStringArray();
   public int columnCount = 0;
   public int rowCount = 0;
   public boolean dirty = false;
   public boolean filtered;
   public int currentRow;
   public int defaultFlags;
   public static int activeCount;
   public static boolean changed2;
   public static CStringArray excludedColumns = new CStringArray();
   public static int defaultMode = 1;

   public boolean selectRange(int start, CStringArray holders, int mode) {
      boolean anyChanged = false;

      int order;
      int i;
      if (start >= 0) {
         order = this.getRowOrder(start);
         int currentLevel = mode;
         // A negative mode selects the deepest level, which is the number of holders.
         if (mode < 0) {
            currentLevel = holders.getCount();
         }

         // a positive level counts relative to the start row's order
         if (currentLevel > 0) {
            currentLevel += order;
         }

         // The level never exceeds the number of holders. For example, start order 2 and mode 1
         // give level 3, which is cut to 2 when there are two holders.
         if (currentLevel > holders.getCount()) {
            currentLevel = holders.getCount();
         }

         // Finds the end of the start row's block, which is the first later row whose order is not
         // deeper than the start row. Rows with a negative order never end the block.
         for(i = start; i < this.rowCount; ++i) {
            int rowOrder = this.getRowOrder(i);
            if (i > start && rowOrder >= 0 && rowOrder <= order) {
               break;
            }
         }

         // Walks the block backwards from its last row, toggling simple rows at or below the
         // level. A level of 0 toggles every simple row with an order.
         for(--i; i >= start; --i) {
            if (this.isSimple(i)) {
               int rowOrder = this.getRowOrder(i);
               if (rowOrder >= 0 && (currentLevel <= 0 || rowOrder >= currentLevel) && this.toggleGroupRows(i, holders)) {
                  anyChanged = true;
               }
            }
         }

         // At level 0 only simple rows are toggled. Otherwise the non-simple rows above the level
         // are toggled as well.
         if (currentLevel == 0) {
            return anyChanged;
         } else {
            for(i = start; i < this.rowCount; ++i) {
               int rowOrder = this.getRowOrder(i);
               if (i > start && rowOrder >= 0 && rowOrder <= order) {
                  break;
               }

               if (rowOrder >= 0 && rowOrder < currentLevel && !this.isSimple(i) && this.toggleGroupRows(i, holders)) {
                  anyChanged = true;
               }
            }

            return anyChanged;
         }
      } else {
         // A negative start covers the whole table, and the level is absolute here rather than
         // relative to a row.
         order = mode;
         if (mode < 0) {
            order = holders.getCount();
         }

         if (order > holders.getCount()) {
            order = holders.getCount();
         }

         for(i = this.rowCount - 1; i >= 0; --i) {
            if (this.isSimple(i)) {
               int rowOrder = this.getRowOrder(i);
               if (rowOrder >= 0 && (order <= 0 || rowOrder >= order) && this.toggleGroupRows(i, holders)) {
                  anyChanged = true;
               }
            }
         }

         if (order == 0) {
            return anyChanged;
         } else {
            for(i = 0; i < this.rowCount; ++i) {
               int rowLevel = this.getRowOrder(i);
               if (rowLevel >= 0 && rowLevel < order && !this.isSimple(i) && this.toggleGroupRows(i, holders)) {
                  anyChanged = true;
               }
            }

            return anyChanged;
         }
      }
   }

   public boolean applyFilter(CEditWnd wnd, CStringArray holders, VArray values) {
      boolean anyChanged = false;
      if (this.groups.getCount() < 1) {
         return false;
      } else {
         CObArray savedRecords = new CObArray();
         CObArray matched = new CObArray();
         // The group list temporarily stands in for the records, so getRowOrder and evaluateRow
         // read it. The records are put back before any matching is applied.
         savedRecords.assignFrom(this.records);
         this.records.assignFrom(this.groups);
         this.rowCount = this.records.getCount();

         // collect matching rows together with their parent rows
         for(int i = this.rowCount - 1; i >= 0; --i) {
            int order = this.getRowOrder(i);
            if (order >= 0 && !this.isSimple(i)) {
               VData result = this.evaluateRow(wnd, values, i);
               if (result.IsTrue()) {
                  matched.appendElement(this.getField(i));

                  // Climbs back through the earlier rows and keeps each one with a smaller order
                  // as the next parent. The climb ends once order reaches 0. A shared parent may
                  // be appended more than once, which is harmless because matched is only
                  // searched.
                  for(int j = i - 1; order > 0 && j >= 0; --j) {
                     int previousOrder = this.getRowOrder(j);
                     if (previousOrder >= 0 && previousOrder < order) {
                        if (!this.isSimple(j)) {
                           matched.appendElement(this.getField(j));
                        }

                        order = previousOrder;
                     }
                  }
               }
            }
         }

         this.records.assignFrom(savedRecords);
         this.rowCount = this.records.getCount();
         if (matched.getCount() < 1) {
            return false;
         } else {
            for(int i = 0; i < this.rowCount; ++i) {
               // Toggles the rows of the restored list whose field was matched.
               if (this.getRowOrder(i) >= 0 && !this.isSimple(i) && TextHelper.indexOf(matched, this.getField(i)) >= 0 && this.toggleGroupRows(i, holders)) {
                  anyChanged = true;
               }
            }

            return anyChanged;
         }
      }
   }

   public boolean filterRows(CEditWnd wnd, CStringArray holders) {
      int i;
      // This loop and the next act as a set comparison, ignoring order and duplicates. i reaches
      // the end only if every holder is already in columnNames3, and j only if every entry of
      // columnNames3 is among the holders.
      for(i = 0; i < holders.getCount() && TextHelper.indexOfString(this.columnNames3, holders.getAt(i)) >= 0; ++i) {
      }

      int j;
      for(j = 0; j < this.columnNames3.getCount() && TextHelper.indexOfString(holders, this.columnNames3.getAt(j)) >= 0; ++j) {
      }

      // nothing to do when the filter is unchanged
      if (i >= holders.getCount() && j >= this.columnNames3.getCount()) {
         return true;
      } else if (holders.getCount() < 1) {
         if (this.groups.getCount() > 0) {
            this.records.reset();

            for(i = 0; i < this.groups.getCount(); ++i) {
               TextStyle field = (TextStyle)this.groups.getAt(i);
               field.flags &= -1025;
               this.records.appendElement(field);
            }

            this.rowCount = this.records.getCount();
            if (this.columnIndexes.getCount() < 1) {
               this.groups.reset();
            }
         }

         this.columnNames3.reset();
         return true;
      } else {
         TextStyle field;
         this.columnNames3.assignFrom(holders);
         // The first filter saves the full record list into groups. Later filters start from that
         // list, not from the already filtered records.
         if (this.groups.getCount() < 1) {
            this.finishLoad();

            for(i = 0; i < this.records.getCount(); ++i) {
               field = (TextStyle)this.records.getAt(i);
               this.groups.appendElement(field);
            }
         }

         for(i = this.groups.getLastIndex(); i >= 0; --i) {
            field = (TextStyle)this.groups.getAt(i);
            // Entries with bit 1 or with maxValue below 32767 are dropped from the saved list for
            // good.
            if (field.hasBit1() || field.maxValue < 32767) {
               this.groups.removeAt(i);
            }
         }

         this.records.reset();

         for(i = 0; i < this.groups.getCount(); ++i) {
            field = (TextStyle)this.groups.getAt(i);
            field.flags &= -1025;
            this.records.appendElement(field);
         }

         this.rowCount = this.records.getCount();

         // flag 0x400 marks records dropped by the filter
         for(i = 0; i < holders.getCount(); ++i) {
            VArray parseValue = new VArray();
            parseValue.pushParsed(wnd, holders.getAt(i));

            for(j = 0; j < this.records.getCount(); ++j) {
               VData evaluateResult = this.evaluateRow(wnd, parseValue, j);
               if (!evaluateResult.IsTrue()) {
                  field = (TextStyle)this.records.getAt(j);
                  field.flags |= 1024;
                  // Stepping j back keeps the element that moves into slot j from being skipped.
                  // Each holder narrows the rows left by the previous one.
                  this.records.removeAt(j);
                  --j;
               }
            }
         }

         this.rowCount = this.records.getCount();
         return true;
      }
   }

   public static void releaseAll(CObArray records) {
      for(int i = 0; i < records.getCount(); ++i) {
         ObjectName item = (ObjectName)records.getAt(i);
      }

      records.reset();
   }

   public boolean addItems(CEditWnd wnd, HashMap map) {
      if (wnd == null) {
         return false;
      } else {
         try {
            Iterator<Map.Entry> entrySet = map.entrySet().iterator();

            while(entrySet.hasNext()) {
               Map.Entry entry = entrySet.next();
               // A key that is not a String or a value that is not VData throws and makes the
               // method return false. Items added before the failure stay added.
               wnd.AddItemData((String)entry.getKey(), (VData)entry.getValue());
            }

            return true;
         } catch (Exception e) {
            return false;
         }
      }
   }

   public void markChildren(TextStyle parent, int level, CObArray results) {
      int index = parent.index;
      int i;
      if ((i = TextHelper.indexOf(this.groups, parent)) >= 0) {
         // walk the following entries until one is no deeper than the parent
         for(++i; i < this.groups.getCount(); ++i) {
            TextStyle field = (TextStyle)this.groups.getAt(i);
            // Null entries and entries with maxValue below 32767 are passed over without ending
            // the walk.
            if (field != null && !(field.maxValue < 32767)) {
               if (field.index <= index) {
                  break;
               }

               field.setBit0(level);
               // Every following child gets setBit0, but only level 1 collects them into results.
               if (level == 1) {
                  results.appendElement(field);
               }
            }
         }

      }
   }

   public int fillSeries(int start, int end, int importFlags, long interval, long targetSize, int desc, int customStart, CWordArray customEnd) {
      return this.fillSeriesWith(start, end, importFlags, interval, targetSize, desc, customStart, customEnd, (VArray)null);
   }

   public int fillSeriesWith(int start, int end, int importFlags, long interval, long targetSize, int desc, int customStart, CWordArray customEnd, VArray startDate) {
      int addedCount = 0;
      // A negative interval takes its starting value from the start row, and a negative targetSize
      // takes it from row end-1. An out-of-range row makes the method add nothing.
      if (interval < 0L) {
         if (start < 0 || start >= this.rowCount) {
            return 0;
         }

         interval = (long)this.getRowArray(start).getData(importFlags).getDouble();
      }

      if (targetSize < 0L) {
         int i = end - 1;
         if (i < 0 || i >= this.rowCount) {
            return 0;
         }

         targetSize = this.getRowArray(i).getData(importFlags).getCOLORREF();
      }

      if (interval > targetSize) {
         return 0;
      } else {
         // insert rows for the missing steps between existing rows
         while(start < end) {
            long colorref = this.getRowArray(start).getData(importFlags).getCOLORREF();
            // An existing row whose value is past the expected one gets a new row inserted in
            // front of it, which shifts both start and end by one. For example, with values 1 and
            // 3 and a step of 1, a row for 2 is inserted at index 1.
            if (colorref > interval) {
               VArray variant = new VArray();
               variant.resize(this.columnCount);
               variant.setDoubleAt(importFlags, interval);

               // The columns listed in customEnd are copied from startDate only when startDate is
               // given. fillSeries never gives it.
               for(int j = 0; startDate != null && j < customEnd.getCount(); ++j) {
                  int columnIndex = customEnd.getIntAt(j);
                  variant.setAt(columnIndex, startDate.getData(columnIndex));
               }

               this.countMatches(start, variant);
               ++addedCount;
               ++start;
               ++end;
               interval = this.addDateOffset(desc, interval, customStart);
            } else {
               // Rows at or below the expected value are kept, and the next expected value follows
               // from the row's own value.
               interval = this.addDateOffset(desc, colorref, customStart);
               ++start;
            }
         }

         // append rows up to the end value
         while(interval <= targetSize) {
            VArray values = new VArray();
            values.resize(this.columnCount);
            values.setDoubleAt(importFlags, interval);

            for(int j = 0; startDate != null && j < customEnd.getCount(); ++j) {
               int columnIndex = customEnd.getIntAt(j);
               values.setAt(columnIndex, startDate.getData(columnIndex));
            }

            this.countMatches(end++, values);
            ++addedCount;
            interval = this.addDateOffset(desc, interval, customStart);
         }

         return addedCount;
      }
   }

   public boolean setCell(int row, int col, String text) {
      if (row >= 0 && row < this.rowCount && col >= 0 && col < this.columnCount) {
         this.getRowArray(row).setStringAt(col, text);
         return true;
      } else {
         return false;
      }
   }

   public void setCursor(long position) {
      // The position is 1-based, and values outside 1..rowCount leave the cursor unchanged.
      if (position >= 1L && position <= (long)this.rowCount) {
         this.currentRow = (int)(position - 1L);
      }
   }

   public static void endSession(boolean browser, boolean show) {
      if (!browser) {
         activeCount = 0;
         changed2 = true;
      } else {
         // runs only once until the state is reset
         if (activeCount != 0) {
            return;
         }

         AppSession.setLastData("END OF SESSION");
         // activeCount is 1 when the session ended without an EndSession control and 2 when one
         // was found. A non-browser call puts it back to 0.
         activeCount = 1;
         changed2 = show;
         String url = CProfile.GetControl("EndSession");
         if (!StringUtil.isEmptyString(url)) {
            if (changed2) {
               TextHelper.showMessage((Context2)null, url, 5121);
            }

            activeCount = 2;
         }
      }

   }

   public boolean setValue(String key, VData value, int row, ControlBase item) {
      return this.setValueAt(key, value, row, item, 0);
   }

   public boolean setValueAt(String key, VData value, int row, ControlBase item, int importFlags) {
      if (row >= this.rowCount) {
         return false;
      } else {
         int oldRow = this.currentRow;
         // A negative row keeps the current row.
         if (row >= 0) {
            this.currentRow = row;
         }

         VArray current = this.getCurrentRow();
         TextStyle textStyle;
         // keep a copy of the original row before the first change
         if (item != null && item.getType3() == 75 && this.currentRow >= 0 && this.currentRow < this.records.getCount()) {
            textStyle = this.getField(this.currentRow);
            if (textStyle != null && textStyle.secondaryList == null) {
               VArray list = new VArray();
               list.assignFrom(current);
               textStyle.secondaryList = list;
            }
         }

         int columnIndex = this.indexOfColumn(key);
         if (columnIndex >= 0 && columnIndex < current.getCount()) {
            // Flag 256 keeps a non-empty cell unchanged and still reports success.
            if ((importFlags & 256) != 0 && !TextUtils2.isEmptyData(current.getData(columnIndex))) {
               return true;
            } else {
               current.setAt(columnIndex, value);
               if (item != null && item.getType3() == 75 && CProfile.IsUpdateStatus()) {
                  this.updateChangedFlag(this.currentRow);
               }

               // currentRow was moved only to address the target row.
               this.currentRow = oldRow;
               return true;
            }
         } else {
            this.currentRow = oldRow;
            return false;
         }
      }
   }

   public boolean sortBy(CEditWnd wnd, String sortKey, boolean desc) {
      if (this.rowCount < 1) {
         return false;
      } else {
         CStringArray parts = new CStringArray();
         Tokenizer.split(sortKey, parts);
         if (parts.getCount() < 2) {
            return false;
         } else {
            CWordArray sourceIds = new CWordArray();
            CWordArray targetIds = new CWordArray();
            this.findRows(wnd, parts.getAt(0), sourceIds);
            if (sourceIds.getCount() < 1) {
               return false;
            } else {
               // The target column name is the second token followed by whatever remains of the
               // source item's name after the length of prefix. For example, with prefix "val",
               // item "val1" and token "rank", the column is "rank1". A missing column is added
               // with flag 4.
               QualifiedRange qualifiedRange = new QualifiedRange(parts.getAt(0));
               String prefix = qualifiedRange.simpleName;
               String suffix = parts.getAt(1);

               for(int i = 0; i < sourceIds.getCount(); ++i) {
                  ObjectName sourceItem = this.getItem(sourceIds.getIntAt(i));
                  if (sourceItem == null) {
                     return false;
                  }

                  String targetKey = suffix + StringUtil.substringFrom(sourceItem.name, prefix.length());
                  int targetIndex = this.indexOfColumn(targetKey);
                  if (targetIndex < 0) {
                     targetIndex = this.columnCount;
                     this.addColumnWithFlags(targetKey, 4);
                  }

                  targetIds.appendLong((long)targetIndex);
               }

               parts.deleteRange(0, 2);
               boolean direction = false;
               // The sort key reads "source target [desc] [group = col ...]". The group clause
               // needs at least one column after "=", and unknown group columns are ignored.
               if (parts.getCount() > 0 && StringUtil.compareIgnoreCase(parts.getAt(0), "desc") == 0) {
                  direction = true;
                  parts.removeAt(0);
               }

               CStringArray grouping = new CStringArray();
               if (parts.getCount() > 2 && StringUtil.compareIgnoreCase(parts.getAt(0), "group") == 0 && parts.getAt(1).equals("=")) {
                  parts.deleteRange(0, 2);
                  grouping.assignFrom(parts);
               }

               CWordArray anotherArray = new CWordArray();

               for(int i = 0; i < grouping.getCount(); ++i) {
                  int columnIndex = this.indexOfColumn(grouping.getAt(i));
                  if (columnIndex >= 0) {
                     anotherArray.appendLong((long)columnIndex);
                  }
               }

               int arraySize = 0;
               double[] values = new double[this.rowCount];
               int[] indices = new int[this.rowCount];

               int mark;
               for(mark = 0; mark < sourceIds.getCount(); ++mark) {
                  int importFlags = sourceIds.getIntAt(mark);
                  int columnIndex = targetIds.getIntAt(mark);

                  // This loop moves currentRow itself, and it is left at 0 afterwards rather than
                  // restored.
                  for(this.currentRow = 0; this.currentRow < this.rowCount; ++this.currentRow) {
                     VArray current = this.getRowArray(this.currentRow);
                     if (current.getCount() < this.columnCount) {
                        current.resize(this.columnCount);
                     }

                     // The desc parameter only decides which rows take part. The "desc" token
                     // decides the sort order.
                     if (desc || !this.checkAll()) {
                        values[arraySize] = current.getData(importFlags).getDouble();
                        indices[arraySize++] = this.currentRow;
                     }

                     // ranks are written when a group column changes or at the last row
                     boolean isEnd = this.currentRow >= this.rowCount - 1;
                     int j = 0;

                     while(true) {
                        if (j < anotherArray.getCount()) {
                           if (!this.hasChanged(anotherArray.getIntAt(j))) {
                              ++j;
                              continue;
                           }
                        } else if (!isEnd) {
                           break;
                        }

                        // This exchange sort is quadratic and not stable, so rows with equal
                        // values keep no particular order among themselves.
                        for(int i = 0; i < arraySize - 1; ++i) {
                           for(int other = i + 1; other < arraySize; ++other) {
                              if (!direction && values[i] > values[other] || direction && values[i] < values[other]) {
                                 double tempDouble = values[i];
                                 values[i] = values[other];
                                 values[other] = tempDouble;
                                 int tempInt = indices[i];
                                 indices[i] = indices[other];
                                 indices[other] = tempInt;
                              }
                           }
                        }

                        double lastValue = 0.0;
                        int lastSequenceNumber = 0;

                        // equal values share the same rank
                        for(int i = 0; i < arraySize; ++i) {
                           if (i == 0 || values[i] != lastValue) {
                              lastSequenceNumber = i + 1;
                              lastValue = values[i];
                           }

                           this.getRowArray(indices[i]).setIntAt(columnIndex, lastSequenceNumber);
                        }

                        // Clearing the buffer starts a new ranking for the next group.
                        arraySize = 0;
                        break;
                     }
                  }
               }

               this.currentRow = 0;
               return true;
            }
         }
      }
   }

   public void fillColumn(CEditWnd wnd, int col, VArray filter) {
      if (col >= 0) {
         int n = 1;

         for(int i = 0; i < this.rowCount; ++i) {
            // An empty filter numbers every row. Matching rows are numbered 1, 2, 3 and so on with
            // no gaps.
            if (filter.getCount() <= 0 || this.evaluateRow(wnd, filter, i).IsTrue()) {
               VArray record = this.getRowArray(i);
               if (record != null) {
                  record.setIntAt(col, n++);
               }
            }
         }

      }
   }

   public void setFlags(int row, int importFlags, boolean onlyIfUnfiltered) {
      // An empty record list clears the filtered state when asked to.
      if (onlyIfUnfiltered && this.filtered && this.records.getCount() < 1) {
         this.filtered = false;
      }

      // With no records and no filter, the flags go to defaultFlags instead of a row.
      if (!this.filtered && this.records.getCount() < 1) {
         if (importFlags != 0) {
            this.defaultFlags |= importFlags;
         } else {
            // A zero importFlags clears bits 0x10, 0x20 and 0x40 (-113 is ~0x70).
            this.defaultFlags &= -113;
         }

      } else if (row >= 0 && row < this.rowCount) {
         TextStyle field = this.getField(row);
         if (field == null) {
            return;
         }

         if (importFlags != 0) {
            field.flags |= importFlags;
         } else {
            field.flags &= -113;
         }

      }
   }

   public boolean applyQuery(CEditWnd wnd, ControlBase item, String condition, boolean replace) {
      return this.applySort(wnd, item, condition, replace, false, false);
   }

   public boolean applyQueryEx(CEditWnd wnd, ControlBase item, String condition, boolean replace, boolean suppressMessages) {
      return this.applySort(wnd, item, condition, replace, suppressMessages, false);
   }
}
