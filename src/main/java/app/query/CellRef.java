/*
 * Holds the text and layout values of one column or cell reference and derives a short display
 * name from them. getDisplayName prefers expression; otherwise it takes formula, drops a leading
 * parenthesised prefix and cuts the text at the first separator or operator character.
 */
package app.query;

import app.names.TextUtils2;
import app.text2.StringUtil;

public class CellRef {
   public String title = "";
   public String comment = "";
   public String formula = "";
   public String expression = "";
   public short kind = 51;
   public int width = 0;
   public short align = 0;
   public char fill = 1;

   public int isLinked() {
      // Kind values below 50 count as linked; the default of 51 does not.
      return this.kind < 50 ? 1 : 0;
   }

   public String getDisplayName() {
      if (!StringUtil.isEmptyString(this.expression)) {
         return this.expression;
      } else {
         String text = this.formula;
         // skip a leading parenthesised prefix
         if (!StringUtil.isEmptyString(text) && text.charAt(0) == '(') {
            String rest = StringUtil.substringFrom(text, 1);
            int close = TextUtils2.indexOfChar(rest, ')');
            if (close >= 0) {
               rest = StringUtil.substringFrom(rest, close + 1);
            }

            text = StringUtil.trimLeadingWhitespace(rest);
         }

         // Example: formula "(sum) total+tax" becomes "total+tax" after the prefix is removed, and
         // is cut at '+' to "total"; text that starts with one of these characters is returned
         // whole.
         int end = TextUtils2.indexOfAnyChar(text, ",;:(+-=/\\");
         return end > 0 ? text.substring(0, end) : text;
      }
   }
}
