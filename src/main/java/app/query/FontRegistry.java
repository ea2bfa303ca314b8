/*
 * Lists the .ttf files in the system font directory and answers font queries from that list.
 * scanSystemFonts fills the shared static arrays, and every public query calls it first, so
 * callers need no set-up call. Lookups by name or by out-of-range index fall back to fontCount,
 * which no code here changes from its initial 0.
 */
package app.query;

import app.view.FontHolder;
import com.calralix.core.def.CProfile;
import com.calralix.core.util.CPtrArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;

import java.io.File;
import java.util.ArrayList;

public class FontRegistry {
   static short[] fontSizes = new short[]{8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};
   static CStringArray fontNames = new CStringArray();
   static CStringArray sizeNames = new CStringArray();
   static CStringArray styleNames = new CStringArray();
   private static CPtrArray fonts = new CPtrArray();
   private static int fontCount = 0;

   public static boolean scanSystemFonts() {
      // Once any holder has been appended, later calls return at once. While no .ttf has been
      // found, each call scans the directory again.
      if (fonts.getCount() > 0) {
         return true;
      } else {
         if(fonts.size() < 1){
            new ArrayList<>();
            // This local File shadows the static fonts field, which is why the append below
            // qualifies the field with the class name.
            File fonts = new File("/system/fonts/");

            File[] fontList = fonts.listFiles();
            if (fontList != null) {
               for (File fontFile : fontList) {
                  String fontName = fontFile.getName();
                  if (fontName.endsWith(".ttf")) {
                     // Keeps the name without its extension, so Serif-Bold.ttf gives Serif-Bold.
                     // Each name entry is paired with one appended holder, and every holder is the
                     // same shared instance.
                     fontNames.add(fontName.subSequence(0,fontName.lastIndexOf(".ttf")).toString());
                     FontRegistry.fonts.appendElement(FontHolder.getInstance());
                  }
               }
            }

         }
         return true;
      }
   }

   public static int getFontCount() {
      scanSystemFonts();
      return fontCount;
   }

   public static int indexOfName(String name) {
      return indexOfNameScan(name, true);
   }

   public static int indexOfData(VData text) {
      return indexOfNameScan(text.getM_str(), true);
   }

   /**
    * The name is not consulted: after the optional scan the result is fontCount, whatever name is
    * passed.
    */
   public static int indexOfNameScan(String name, boolean scanFirst) {
      if(scanFirst){
         scanSystemFonts();
      }
      return fontCount;
   }

   public static String getFontName(int index) {
      return fontAt(index).name;
   }

   /**
    * An index outside the loaded list falls back to fontCount; with no font found, to the shared holder.
    */
   public static FontHolder fontAt(int index) {
      scanSystemFonts();
      // Example: with 3 fonts loaded, index 7 becomes fontCount (0) and returns the first holder.
      // With none loaded, index 0 is not below getCount(), so the shared instance is returned.
      if (index < 0 || index >= fonts.getCount()) {
         index = fontCount;
      }

      return index < 0 ? null : index < fonts.getCount() ? (FontHolder)fonts.get(index) : FontHolder.getInstance();
   }

   // The face id of the profile's font name, as FontAttr() takes it.
   public static int defaultFace() {
      return indexOfName(CProfile.GetFontName());
   }

   public static String emptyName(boolean ignored) {
    return "";
   }

   public FontRegistry() {
      scanSystemFonts();
   }
}
