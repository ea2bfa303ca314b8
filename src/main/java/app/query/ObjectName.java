/*
 * Parses a raw identifier into a usable name and carries a label, caption, value and flag bits
 * alongside it. The main constructor strips a trailing '#' and sets flag 4, then removes matching
 * surrounding quotes. When sanitising, it replaces every character that is not a letter, digit,
 * high character, '.', '_' or '$' with '_'. Each flag accessor tests a single bit.
 */
package app.query;

import app.text.CharClass;
import app.text2.StringUtil;
import com.calralix.core.util.VData;

public class ObjectName {
   public String name = "";
   public String label = "";
   public String caption = "";
   public VData value = new VData();
   public int flags;

   public ObjectName() {
      this.flags = 0;
   }

   public ObjectName(String name) {
      this(name, false);
   }

   public ObjectName(String name, int sanitize) {
      this(name, sanitize != 0);
   }

   public ObjectName(ObjectName other) {
      this.name = other.name;
      this.label = other.label;
      this.caption = other.caption;
      // value is assigned by reference, so both objects hold the same VData.
      this.value = other.value;
      this.flags = other.flags;
   }

   public ObjectName(String name, boolean sanitize) {
      this.name = name;
      this.flags = 0;
      // name must not be null, since length() is called on it directly.
      int length = name.length();
      // a trailing '#' marks an array name
      if (length > 0 && this.name.charAt(length - 1) == '#') {
         --length;
         this.name = this.name.substring(0, length);
         this.flags = 4;
      }

      // a quoted name is unquoted and always sanitized
      if (length > 0 && CharClass.isQuote(this.name.charAt(0))) {
         int last = length - 1;
         if (this.name.charAt(last) == this.name.charAt(0)) {
            this.name = StringUtil.removeCharAt(this.name, last);
            this.name = StringUtil.removeCharAt(this.name, 0);
            length = this.name.length();
            sanitize = true;
         }
      }

      if (sanitize) {
         for(int i = 0; i < length; ++i) {
            if (!CharClass.isHighChar(this.name.charAt(i)) && !CharClass.isLetterOrDigit(this.name.charAt(i)) && this.name.charAt(i) != '.' && this.name.charAt(i) != '_' && this.name.charAt(i) != '$') {
               this.name = StringUtil.setCharAt(this.name, i, '_');
            }
         }

         // An empty result becomes "_", and a leading digit is replaced, so "1st" becomes "_st".
         if (StringUtil.isEmptyString(this.name)) {
            this.name = "_";
         } else {
            if (!StringUtil.isDigitChar(this.name.charAt(0))) {
               return;
            }

            this.name = StringUtil.setCharAt(this.name, 0, '_');
         }

      }
   }

   public boolean isFixed() {
      return (this.flags & 1) != 0;
   }

   public boolean isPinned() {
      return (this.flags & 2) != 0;
   }

   public boolean isVolatile() {
      return (this.flags & 64) != 0;
   }

   public int getArrayDepth() {
      return (this.flags & 4) != 0 ? 1 : 0;
   }

   /**
    * A text column: one without the numeric '#' mark (flag 4).
    */
   public boolean isString() {
      return (this.flags & 4) == 0;
   }
}
