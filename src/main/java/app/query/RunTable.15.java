package app.query;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

import app.common.TextStyle;
import app.draw.CanvasDrawer;
import app.format.TextDb;
import app.format.TextFileLoader;
import app.geom.Point2;
import app.geom.Size;
import app.names.TextUtils2;
import app.text.CharClass;
import app.text2.StringUtil;
import app.text2.TextHelper;

import java.io.File;
import java.util.HashMap;

public class RunTable implements RunDefs, RunMacro {

   public static int defaultMode = 1;
   public static boolean busy = false;
   public static CStringArray commitStatements = new CStringArray();

   String recordType = "CRunRec";
   public VArray values = new VArray();
   public VArray rowFlags = new VArray();
   protected CStringArray columnNames2 = new CStringArray();
   public String orderBy = "";
   public CObArray columns = new CObArray();
   HashMap nameIndex = new HashMap();
   public CObArray records = new CObArray();
   public CObArray groups = new CObArray();
   public CStringArray columnNames3 = new CStringArray();
   public CStringArray columnNames4 = new CStringArray();
   public int columnCount = 0;
   public int rowCount = 0;
   public boolean dirty = false;
   public boolean sorted = false;
   public int maxRows;
   public boolean filtered;
   public boolean changed3;
   public int currentRow;

   public void findRows(CEditWnd wnd, String sym, CWordArray result) {
      QualifiedRange range = new QualifiedRange(MacroScript.loadDefaultScript(wnd, sym));
      int i;
      int j;

      if (range.kind == 1) {
         if ((i = indexOfColumn(range.simpleName)) >= 0) {
            result.appendLong(i);
         }
      } else if (range.kind == 2) {
         int len = range.simpleName.length();

         for (i = 0; i < columnCount; i++) {
            ObjectName item = getItem(i);

            if (!StringUtil.regionNotEqualsIgnoreCase(range.simpleName, item.name, len)) {
               if (!TextUtils2.isDigits(StringUtil.substringFrom(item.name, len))) {
                  result.appendLong(i);
               }
            }
         }
      } else if (range.kind == 3) {
         // A formatted name is tried for each number from digits through rangeStart inclusive, and
         // names with no column are skipped.
         for (i = range.digits; i <= range.rangeStart; i++) {
            if ((j = indexOfColumn(String.format(range.format,
                  range.simpleName, i))) >= 0) {
               result.appendLong(j);
            }
         }
      }
      // Sort the found indexes in ascending order
      for (i = 0; i < result.getLastIndex(); i++) {
         for (j = i + 1; j < result.getCount(); j++) {
            if (result.getIntAt(i) > result.getIntAt(j)) {
               int tmp = result.getIntAt(i);

               result.setInt(i, result.getIntAt(j));
               result.setInt(j, tmp);
            }
         }
      }
   }

   public static int extractDbId(CEditWnd wnd, StringBuffer value) {
      return extractDbId(wnd, value, 0);
   }

   public static int extractDbId(CEditWnd view, StringBuffer value, int dataType) {
      String text = value.toString();
      int i;

      // The scan starts six from the end because a match needs a separator, the four letters DBID
      // and one more character at i+5. Index 0 is never tested, so text under seven characters
      // comes back unchanged with the given dataType. Example: "name DBID=12" matches at the
      // space, returns 12 and leaves "name" in value.
      for (i = text.length() - 6; i > 0; i--) {
         if (!CharClass.isIdentPart(text.charAt(i))) {
            if (!StringUtil.regionNotEqualsIgnoreCase(text.substring(i + 1), "DBID", 4)) {
               if (text.charAt(i + 5) == '=' || StringUtil.isSpaceChar(text.charAt(i + 5))) {
                  CStringArray list = new CStringArray();

                  TextHelper.splitByChar(text.substring(i + 1), list, '=');
                  text = StringUtil.trimTrailingWhitespace(text.substring(0, i + 1));
                  // Without an '=' the caller's dataType is kept, yet the DBID part is still cut
                  // from the text.
                  if (list.getCount() > 1) {
                     String tmp = list.getAt(1);

                     if (TextUtils2.isDigits(tmp)) {
                        dataType = StringUtil.parseIntValue(tmp);
                     } else {
                        // A type name that parses as temporal ends the search at once. Otherwise
                        // the text is evaluated in the view and tried again as a type name, then
                        // as a number.
                        dataType = parseDbType(tmp);
                        if (isTemporalType(dataType)) {
                           break;
                        }
                        tmp = VData.MakeData(view, tmp).getM_str();
                        dataType = parseDbType(tmp);
                        if (isTemporalType(dataType)) {
                           break;
                        }
                        dataType = StringUtil.parseIntValue(tmp);
                     }
                  }
                  break;
               }
            }
         }
      }
      value.setLength(0);
      value.append(text);
      return dataType;
   }

   public int countDistinct(String colName, boolean allowEmpty) {
      return countDistinct(colName, allowEmpty, false);
   }

   public int countDistinct(String colName, boolean allowEmpty, boolean selected) {
      int index = indexOfColumn(colName);

      if (index < 0 || index >= columnCount) {
         return 0;
      }
      // The groups list replaces records only when a selection is asked for and groups is not
      // empty.
      CObArray rows = selected && groups.getCount() > 0 ? groups : records;
      VArray value = new VArray();

      for (int i = 0; i < rows.getCount(); i++) {
         TextStyle rec = (TextStyle) rows.getAt(i);

         // Null records, bit-1 and bit-6 records, and records with maxValue below 32767 are left
         // out. findMatchingValue and selectExtreme use the same test.
         if (rec == null || rec.hasBit1() || rec.hasBit6() || rec.maxValue < 32767) {
            continue;
         }
         VData cell = rec.primaryList.getAt(index);

         if (allowEmpty || !TextUtils2.isEmptyValue(cell)) {
            value.pushData(cell);
         }
      }
      value.normalize();
      int count = 0;

      // Counting changes between neighbours gives the number of distinct values only when
      // normalize leaves equal values next to each other. For example a, a, b counts 2, and no
      // values counts 0.
      for (int i = 0; i < value.getCount(); i++) {
         if (i == 0 || !value.getAt(i).equals(value.getAt(i - 1))) {
            count++;
         }
      }
      return count;
   }

   public void copyFieldNames(CStringArray out) {
      // out is cleared first, then filled in column order.
      out.reset();
      for (int i = 0; i < columnCount; i++) {
         out.appendElement(getItem(i).name);
      }
   }

   /**
    * When names repeat, the first case-insensitive match wins, and -1 means none.
    */
   public static int indexOfColumn(CObArray list, String name) {
      for (int i = 0; i < list.getCount(); i++) {
         if (StringUtil.compareIgnoreCase(((ObjectName) list.getAt(i)).name, name) == 0) {
            return i;
         }
      }
      return -1;
   }

   public VData evaluate(int keyword, QualifiedRange range) {
      return evaluate(keyword, range, -1);
   }

   // Aggregates the values of the columns that the range names
   public VData evaluate(int keyword, QualifiedRange range, int index) {
      if (range.kind == 1) {
         if (keyword == 49) {
            if (range.forceFlag == 0 || StringUtil.isEmptyString(range.simpleName)) {
               return new VData(rowCount);
            }
            return new VData(getColumnIndex(range.simpleName));
         }

         if (keyword == 56) {
            if (range.forceFlag == 0 || StringUtil.isEmptyString(range.simpleName)) {
               return new VData(countMissing(range.simpleName));
            }
            return new VData(countDistinct(range.simpleName, false));
         }

         if (keyword == 50 || keyword == 54) {
            return new VData(evalNumber(range.simpleName, range.forceFlag));
         }

         if (keyword == 51) {
            if (range.forceFlag == 0 || StringUtil.isEmptyString(range.simpleName)) {
               int total = countRows();

               // A zero divisor yields an empty VData instead of a division.
               if (total > 0) {
                  return new VData(getNumber(range.simpleName) / total);
               }
            } else {
               int total = getColumnIndex(range.simpleName);

               if (total > 0) {
                  return new VData(evalNumber(range.simpleName, range.forceFlag) / total);
               }
            }
            return new VData();
         }

         if (keyword == 57) {
            if (range.forceFlag == 0 || StringUtil.isEmptyString(range.simpleName)) {
               int count = countMissing(range.simpleName);

               if (count > 0) {
                  return new VData(getNumber(range.simpleName) / count);
               }
            } else {
               int distinct = countDistinct(range.simpleName, false);

               if (distinct > 0) {
                  return new VData(evalNumber(range.simpleName, range.forceFlag) / distinct);
               }
            }
            return new VData();
         }

         if (keyword == 52) {
            return getValueOrDefault(range.simpleName);
         }

         if (keyword == 55) {
            return getFormattedValue(range.simpleName, false);
         }

         if (keyword == 53) {
            return getValueAt(range.simpleName);
         }

         if (keyword == 58) {
            return getFormatted(range.simpleName);
         }

         if (keyword == 59) {
            return getData(range.simpleName, false);
         }
      } else if (range.kind == 2) {
         VData value = new VData();
         VArray value2 = new VArray();
         int len = range.simpleName.length();
         int countCol = 0;
         int countRow = 0;

         for (int i = 0; i < columnCount; i++) {
            ObjectName item = getItem(i);

            if (!StringUtil.regionNotEqualsIgnoreCase(item.name, range.simpleName, len)) {
               if (TextUtils2.isDigits(StringUtil.substringFrom(item.name, len))) {
                  countRow++;
                  if (keyword != 49) {
                     VData cell;

                     // An index outside 0..rowCount-1 reads from values instead of a stored row.
                     // The range branch below and evaluateList follow the same rule.
                     if (index < 0 || index >= rowCount) {
                        cell = values.getAt(i);
                     } else {
                        cell = getRowArray(index).getAt(i);
                     }
                     if (!TextUtils2.isEmptyValue(cell)) {
                        countCol++;
                     }

                     if (keyword != 56) {
                        // 50 and 54 keep a running sum, which 51 divides by all matched columns
                        // and 57 by the non-empty ones. 52 keeps the smallest cell, 53 the largest
                        // and 55 the smallest non-empty one, and the first matched column seeds
                        // all three. 58 collects every cell and 59 only non-empty ones for the
                        // standard deviation.
                        if (keyword == 50
                              || keyword == 54
                              || keyword == 51
                              || keyword == 57) {
                           value.operatorInc(cell.getDouble());
                        } else if ((countRow == 1 && (keyword == 52 || keyword == 53 || keyword == 55))
                              || (keyword == 52 && cell.operatorSmaller(value))
                              || (keyword == 53 && cell.operatorBigger(value))
                              || (keyword == 55 && !TextUtils2.isEmptyValue(cell)
                                       && (TextUtils2.isEmptyValue(value) || cell.operatorSmaller(value)))) {
                           value = cell;
                        } else if (keyword == 58 || (keyword == 59 && !TextUtils2.isEmptyValue(cell))) {
                           value2.pushData(cell);
                        }
                     }
                  }
               }
            }
         }
         if (keyword == 49) {
            return new VData(countRow);
         }
         if (keyword == 56) {
            return new VData(countCol);
         }
         // Here an average over no columns gives 0.0, while the kind 1 branch returns an empty
         // VData when its divisor is zero.
         if (keyword == 51) {
            return new VData(countRow > 0 ? value.getDouble() / countRow : 0.0);
         }
         if (keyword == 57) {
            return new VData(countCol > 0 ? value.getDouble() / countCol : 0.0);
         }
         if (keyword == 58 || keyword == 59) {
            return value2.stdDev();
         }
         return value;
      } else if (range.kind == 3) {
         VData value = new VData();
         VArray value2 = new VArray();
         int countRow = 0;
         int countCol = 0;

         for (int i = range.digits; i <= range.rangeStart; i++) {
            int column;

            if ((column = indexOfColumn(String.format(range.format, range.simpleName, i))) >= 0) {
               countRow++;
               if (keyword != 49) {
                  VData cell;

                  if (index < 0 || index >= rowCount) {
                     cell = values.getAt(column);
                  } else {
                     cell = getRowArray(index).getAt(column);
                  }
                  if (!TextUtils2.isEmptyValue(cell)) {
                     countCol++;
                  }

                  if (keyword != 56) {
                     if (keyword == 50
                           || keyword == 54
                           || keyword == 51
                           || keyword == 57) {
                        value.operatorInc(cell.getDouble());
                     } else if ((countRow == 1 && (keyword == 52 || keyword == 53 || keyword == 55))
                           || (keyword == 52 && cell.operatorSmaller(value))
                           || (keyword == 53 && cell.operatorBigger(value))
                           || (keyword == 55
                                    && !TextUtils2.isEmptyValue(cell)
                                    && (TextUtils2.isEmptyValue(value) || cell.operatorSmaller(value)))) {
                        value = cell;
                     } else if (keyword == 58 || (keyword == 59 && !TextUtils2.isEmptyValue(cell))) {
                        value2.pushData(cell);
                     }
                  }
               }
            }
         }
         if (keyword == 49) {
            return new VData(countRow);
         }
         if (keyword == 56) {
            return new VData(countCol);
         }
         if (keyword == 51) {
            return new VData(countRow > 0 ? value.getDouble() / countRow : 0.0);
         }
         if (keyword == 57) {
            return new VData(countCol > 0 ? value.getDouble() / countCol : 0.0);
         }
         if (keyword == 58 || keyword == 59) {
            return value2.stdDev();
         }
         return value;
      }
      return new VData();
   }

   public VData evaluateList(CEditWnd wnd, int keyword, VArray refs, int index) {
      int countCol = 0;
      int countRow = 0;
      VData value;
      VData value2 = new VData();
      VArray matches = new VArray();
      boolean distinct;

      // A leading "distinct" token is removed from the caller's refs, and it sets the distinct
      // flag on every range built from the rest.
      if (refs.getCount() > 0 && StringUtil.compareIgnoreCase(refs.getString2(0), "distinct") == 0) {
         refs.removeAt(0);
         distinct = true;
      } else {
         distinct = false;
      }
      // No refs give rowCount for 49 and an empty value otherwise. A single ref is handed to
      // evaluate whole.
      if (refs.getCount() < 1) {
         return keyword == 49 ? new VData(rowCount) : new VData();
      } else if (refs.getCount() == 1) {
         return evaluate(keyword, new QualifiedRange(refs.getString2(0), distinct), index);
      }
      for (int i = 0; i < refs.getCount(); i++) {
         String name = refs.getString2(i);

         value = new VData();
         // A name containing ".." is evaluated as a range. Its counts come from keywords 49 and 56
         // and its sum from 50, and each is added in.
         if (StringUtil.indexOf2(name, "..") >= 0) {
            QualifiedRange range = new QualifiedRange(name, distinct);

            if (keyword == 49 || keyword == 51) {
               countCol += evaluate(49, range, index).getM_int();
            }
            if (keyword == 56 || keyword == 57) {
               countRow += evaluate(56, range, index).getM_int();
            }
            if (keyword == 50
                  || keyword == 54
                  || keyword == 51
                  || keyword == 57) {
               value2.operatorInc(evaluate(50, range, index).getDouble());
            }
            if (keyword == 52 || keyword == 55 || keyword == 53) {
               value = evaluate(keyword, range, index);
            }
            if (keyword == 58 || keyword == 59) {
               collectMatches(keyword, range, matches, index);
            }
         } else {
            // Each plain ref counts once toward 49, even when it names no column. A name that is
            // not a column is evaluated as an expression in wnd.
            countCol++;
            if (keyword != 49) {
               int column = indexOfColumn(name);

               if (column >= 0) {
                  VArray row;

                  if (index < 0 || index >= rowCount) {
                     row = values;
                  } else {
                     row = getRowArray(index);
                  }
                  value = row.getAt(column);
               } else {
                  value = VData.MakeData(wnd, name);
               }
               if (!TextUtils2.isEmptyValue(value)) {
                  countRow++;
               }
               if (keyword == 50
                     || keyword == 54
                     || keyword == 51
                     || keyword == 57) {
                  value2.operatorInc(value.getDouble());
               }
               if (keyword == 58
                     || (keyword == 59 && !TextUtils2.isEmptyValue(value))) {
                  matches.pushData(value);
               }
            }
         }
         // value2 holds the running sum for 50, 54, 51 and 57 and the running extreme for 52, 53
         // and 55. The first ref seeds the extreme even when it is empty.
         if ((i == 0 && (keyword == 52 || keyword == 53 || keyword == 55))
               || (keyword == 52 && value.operatorSmaller(value2))
               || (keyword == 53 && value.operatorBigger(value2))
               || (keyword == 55
                        && !TextUtils2.isEmptyValue(value)
                        && (TextUtils2.isEmptyValue(value2) || value.operatorSmaller(value2)))) {
            value2 = value;
         }
      }
      if (keyword == 49) {
         return new VData(countCol);
      }
      if (keyword == 56) {
         return new VData(countRow);
      }
      // 51 divides by every column or ref counted and 57 only by the non-empty ones. With nothing
      // counted the result is 0.0.
      if (keyword == 51) {
         return new VData(countCol > 0 ? value2.getDouble() / countCol : 0.0);
      }
      if (keyword == 57) {
         return new VData(countRow > 0 ? value2.getDouble() / countRow : 0.0);
      }
      if (keyword == 58 || keyword == 59) {
         return matches.stdDev();
      }
      return value2;
   }

   public VData findMatchingValue(String name, String lowerBound, int index) {
      int column = indexOfColumn(name);

      if (countVisible() < 1 || records.getCount() < 1) {
         return VData.Empty();
      } else if (column < 0 || column >= getRowCount()) {
         return VData.Empty();
      }
      if (!sorted) {
         finishLoad();
      }
      boolean firstRow = true;
      int len = lowerBound.length();
      VData value = new VData();

      for (int i = 0; i < rowCount; i++) {
         if (i != index) {
            TextStyle record = (TextStyle) records.getAt(i);

            // Row index is skipped, and a null record ends the search with an empty value.
            if (record == null) {
               return VData.Empty();
            } else if (!record.hasBit1() && !record.hasBit6() && record.maxValue >= 32767) {
               VData item = record.primaryList.getAt(column);

               // Only rows whose text starts with lowerBound, case ignored, are compared, and an
               // empty lowerBound admits every row.
               if (len > 0 && StringUtil.regionNotEqualsIgnoreCase(item.getM_str(), lowerBound, len)) {
                  continue;
               } else if (firstRow || item.operatorBigger(value)) {
                  firstRow = false;
                  value = item;
               }
            }
         }
      }
      return value;
   }

   public int measureMaxWidth(CanvasDrawer sized, String name, boolean formatted, int extra, boolean includeHidden) {
      int maxWidth = 0;
      int total = 0;

      // Nothing is measured unless filtered is set, which loadFile does.
      if (!filtered) {
         return 0;
      }

      int column = indexOfColumn(name);
      if (column < 0) {
         return 0;
      }

      if (extra > 0) {
         Size byteSize = new Size();

         sized.getMetrics(byteSize);
         total = StringUtil.formatInt((int) byteSize.sizeD, 1);
         // Example: a total of 4 turns an extra of 40 into 40 / (4 * 2) = 5, so cells under five
         // characters are not measured below.
         extra /= total * 2;
      }

      for (int i = 0; i < records.getCount(); i++) {
         TextStyle record = (TextStyle) records.getAt(i);

         // Bit-1 rows count only with includeHidden, and rows shorter than the column are skipped.
         if (record != null && (includeHidden || !record.hasBit1())) {
            VArray row = record.primaryList;

            if (row != null && column < row.getCount()) {
               String text = row.getString2(column);

               if (text.length() >= extra) {
                  Point2 size = sized.measureText(text);

                  if (formatted) {
                     // Formatted text is widened by total for every three characters. For example,
                     // seven characters with total 4 add 8.
                     size.posX += total * (text.length() / 3);
                  }
                  if (size.posX > maxWidth) {
                     maxWidth = size.posX;
                  }
               }
            }
         }
      }
      return maxWidth;
   }

   public VData selectExtreme(int column, boolean findMin) {
      if (countVisible() < 1) {
         return VData.Empty();
      } else if (column < 0 || column >= getRowCount()) {
         return VData.Empty();
      }
      if (!sorted) {
         finishLoad();
      }
      boolean firstRow = true;
      VData value = new VData();

      for (int i = 0; i < rowCount; i++) {
         TextStyle record = (TextStyle) records.getAt(i);

         if (!record.hasBit1() && !record.hasBit6() && record.maxValue >= 32767) {
            VData item = record.primaryList.getAt(column);

            // The first eligible row seeds the result, and later rows replace it only under the
            // test below, so ties keep the earlier row. With findMin a row replaces it only when
            // its number is smaller.
            if (firstRow) {
               firstRow = false;
            } else if (findMin ? !(value.getDouble() > item.getDouble())
                  : TextUtils2.isEmptyValue(item) || !TextUtils2.isEmptyValue(value) && !(value.getDouble() > item.getDouble())) {
               continue;
            }
            value = item;
         }
      }
      return value;
   }

   public static void parseSelectList(CStringArray refs, CStringArray names, CStringArray alias, int keyword) {
      names.reset();
      alias.reset();
      CStringArray tokens = new CStringArray();

      // Collect the tokens behind 'from'
      for (int i = 0; i < refs.getCount(); i++) {
         // Parenthesised groups before "from" are skipped whole, so a "from" inside them is not
         // taken as the start of the table list.
         if (refs.getAt(i).equals("(" /* ASCII 40 */)) {
            i = TextDb.skipParens(refs, i);
         } else if (StringUtil.compareIgnoreCase(refs.getAt(i), "from") == 0) {
            // For a temporal keyword only the single token after "from" is taken, with an empty
            // alias. Nothing is added when "from" is the last token.
            if (isTemporalType(keyword)) {
               if (i + 1 < refs.getCount()) {
                  names.appendElement(TextUtils2.unquote(refs.getAt(i + 1)));
                  alias.appendElement("");
               }
               return;
            }
            // Behind "from", a parenthesised group becomes one token of its inner words joined by
            // single spaces. Nested parentheses are counted, so only the outermost pair is
            // dropped. A join keyword ends the list.
            for (i++; i < refs.getCount(); i++) {
               if (refs.getAt(i).equals("(" /* ASCII 40 */)) {
                  int _c = 1;
                  String text = "";

                  for (i++; i < refs.getCount(); i++) {
                     if (refs.getAt(i).equals("(" /* ASCII 40 */)) {
                        _c++;
                     } else if (refs.getAt(i).equals(")" /* ASCII 41 */)) {
                        _c--;
                     }
                     if (_c < 1) {
                        break;
                     }
                     if (!StringUtil.isEmptyString(text)) {
                        text = text + " ";
                     }
                     text = text + refs.getAt(i);
                  }
                  if (!StringUtil.isEmptyString(text)) {
                     tokens.appendElement(text);
                  }
               } else {
                  if (TextDb.isJoinKeyword(refs.getAt(i))) {
                     break;
                  }
                  tokens.appendElement(refs.getAt(i));
               }
            }
            break;
         }
      }
      // Split the tokens into names and aliases, skipping the separators
      int j;

      // Each name may be followed by one alias token. A "," or ";" after it gives an empty alias
      // instead, so names and alias always grow together. Example: tokens a, x, ",", b give names
      // a and b with aliases x and "".
      for (int i = 0; i < tokens.getCount(); i = j + 1) {
         j = i + 1;
         names.appendElement(TextUtils2.unquote(tokens.getAt(i)));
         if (j < tokens.getCount() && !tokens.getAt(j).equals(",") && !tokens.getAt(j).equals(";")) {
            i += 2;
            alias.appendElement(tokens.getAt(j));
            j = i;
         } else {
            alias.appendElement("");
         }
      }
   }

   public boolean containsValue(String name, VData target, int index) {
      int column = indexOfColumn(name);

      if (column < 0) {
         return false;
      }
      // Without filtered only the current row is compared. Otherwise every row but index is
      // searched, and a negative index searches them all.
      if (!filtered) {
         return target.equals(getCurrentRow().getAt(column));
      }
      finishLoad();
      for (int i = 0; i < rowCount; i++) {
         if (index < 0 || i != index) {
            TextStyle record = (TextStyle) records.getAt(i);

            if (target.equals(record.primaryList.getAt(column))) {
               return true;
            }
         }
      }
      return false;
   }

   public boolean loadFile(String fileNameA, int options, int jmax, int mode, boolean keep, boolean extended) {
      String fileName;
      CObArray mapping = new CObArray();
      String ext;
      int loaded;

      // These fields are set before any early return, so a failed load still leaves them changed.
      filtered = true;
      changed3 = false;
      maxRows = 9;
      resetAll();
      if (CIO.IsRemote(fileNameA)) {
         String remoteName = TextUtils2.replaceLiteral(fileNameA, "\\", "/");
         int pos = StringUtil.indexOfChar(remoteName, '/');
         if (pos >= 0) {
            fileName = CProfile.GetWorkPath(StringUtil.substringRange(remoteName, 0, pos + 1));
         } else {
            fileName = CProfile.GetWorkPath(remoteName);
         }
         if (!CIO.Copy(remoteName, fileName)) {
            return false;
         }
      } else {
         fileName = TextUtils2.replaceChar(fileNameA, "/", File.separatorChar);
         fileName = CProfile.SetPath(fileName);
         fileName = CProfile.SetWorkPath(fileName, false);
      }
      if (CIO.FileExist(fileName) == 0) {
         return false;
      }
      currentRow = 0;
      columnCount = 0;
      ext = CIO.GetFileExt(fileName);
      // .xl* files are not read here
      if (!StringUtil.regionNotEqualsIgnoreCase(ext, ".xl", 3)) {
         loaded = 0;
      } else if (StringUtil.compareIgnoreCase(ext, ".xml") == 0) {
         XmlDocument.unloadDocuments(CIO.GetFileName(fileName));
         loaded = XmlDocument.queryFile(fileName, this.columns, mapping);
      } else {
         loaded = TextFileLoader.loadFileWithOptions(fileName, this.columns, mapping, options, 0, false, keep, extended);
      }
      // The local copy of a remote file is removed once a loader has run, whether or not it read
      // anything.
      if (CIO.IsRemote(fileNameA)) {
         CIO.Remove(fileName);
      }
      if (loaded == 0) {
         return false;
      }
      columnCount = this.columns.getCount();
      rowCount = mapping.getCount();
      values.truncate(columnCount);
      rowFlags.truncate(columnCount);
      rebuildRows();
      // A file with columns but no rows returns false, yet columnCount and the columns stay set.
      if (rowCount < 1) {
         return false;
      }
      for (int i = 0; i < rowCount; i++) {
         VArray list = (VArray) mapping.getAt(i);
         TextStyle record = new TextStyle();

         record.primaryList = list;
         // startValue numbers the records from 1 in file order.
         record.startValue = i + 1;
         records.appendElement(record);
      }
      // The row arrays now belong to the records, and only the loader's list is cleared.
      mapping.reset();
      dirty = true;
      return true;
   }

   public int countMatches(int keyword, VArray params) {
      return addRecord(keyword, params, 0, false, false);
   }

   public int countMatches(int keyword, VArray params, int mode, boolean casesens) {
      return addRecord(keyword, params, mode, casesens, false);
   }

   /**
    * Any nonzero last argument is passed on as true.
    */
   public int countMatches(int keyword, VArray params, int mode, boolean casesens, int unused) {
      return addRecord(keyword, params, mode, casesens, unused != 0);
   }

}
