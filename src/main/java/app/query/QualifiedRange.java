/*
 * Parses text of the form pkg.name..start into its parts. kind records the form: 0 for null or
 * empty text, 1 with no '..', 2 when '..' ends the text, and 3 when something follows it. Only
 * kind 3 splits trailing digits off the name into digits and builds format, a printf pattern that
 * keeps the same zero padding. forceFlag only records the constructor argument.
 */
package app.query;

import app.names.TextUtils2;
import app.text2.StringUtil;

public class QualifiedRange {
   public String pkg;
   public String simpleName;
   public String format;
   public int forceFlag;
   public int rangeStart;
   public int digits;
   public int kind;

   public QualifiedRange(String text) {
      this(text, false);
   }

   public QualifiedRange(String text, boolean force) {
      pkg = "";
      simpleName = "";
      format = "";
      forceFlag = force ? 1 : 0;
      rangeStart = 0;
      digits = 0;
      kind = 0;
      if (text != null && !StringUtil.isEmptyString(text)) {
         String rangePart = "";
         kind = 1;
         int pos = TextUtils2.indexOf(text, "..");
         if (pos >= 0) {
            rangePart = StringUtil.substringFrom(text, pos + 2);
            text = StringUtil.left(text, pos);
            kind = StringUtil.isEmptyString(rangePart) ? 2 : 3;
         }

         // Only the first '.' splits off pkg, so any later dots stay in the name.
         pos = TextUtils2.indexOfChar(text, '.');
         if (pos >= 0) {
            pkg = StringUtil.left(text, pos);
            text = StringUtil.substringFrom(text, pos + 1);
         }

         if (kind < 3) {
            simpleName = text;
         } else {
            // split trailing digits off the name
            int end = text.length();
            int digitCount = 0;

            while(end > 0 && StringUtil.isDigitChar(text.charAt(end - 1))) {
               --end;
               ++digitCount;
            }

            if (digitCount > 0) {
               digits = StringUtil.parseIntValue(StringUtil.rightSubstring(text, digitCount));
               text = StringUtil.left(text, text.length() - digitCount);
            }

            rangeStart = StringUtil.parseIntValue(rangePart);
            simpleName = text;
            format = digitCount > 1 ? String.format("%%s%%0%dd", digitCount) : "%s%d";
         }
      }
   }
}
