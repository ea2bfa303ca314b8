/*
 * Reads a count followed by that many records, each a short key and an encoded name. It stores the
 * keys, and the FontRegistry ids resolved from the names, in two parallel arrays: a static pair
 * filled by fill and a per-instance pair filled by load.
 */
package app.query;

import app.text2.BinaryReader;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.util.CWordArray;

public class TokenIndex {
   public CWordArray keys = new CWordArray();
   public CWordArray hashes = new CWordArray();
   public static CWordArray keys2 = new CWordArray();
   public static CWordArray hashes2 = new CWordArray();

   public static void clear() {
      keys2.reset();
      hashes2.reset();
   }

   public static void fill(BinaryReader br) {
      int count = 0;
      keys2.reset();
      hashes2.reset();

      // If the count cannot be read, the error is logged, count stays 0 and the arrays stay empty
      // after the resets above.
      try {
         count = CIO.SerializeCount(br);
      } catch (Exception e) {
         D.err(e);
      }

      for(int i = 0; i < count; ++i) {
         int key = br.readShort();
         String name = CIO.Encode(br);
         // Key and id are appended together, so entry i of both arrays describes the same record.
         keys2.appendLong(key);
         int nameid = FontRegistry.indexOfName(name);
         hashes2.appendLong(nameid);
      }

   }

   public static int identity(int value) {
      return value;
   }

   public void load(BinaryReader br) {
      int count = 0;
      keys.reset();
      hashes.reset();

      try {
         count = CIO.SerializeCount(br);
      } catch (Exception e) {
         D.err(e);
      }

      for(int i = 0; i < count; ++i) {
         int key = br.readShort();
         String name = CIO.Encode(br);
         keys.appendLong(key);
         int nameid = FontRegistry.indexOfName(name);
         hashes.appendLong(nameid);
      }

   }
}
