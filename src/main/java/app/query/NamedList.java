/*
 * Pairs a name with an object list; it has no behaviour.
 */
package app.query;

import com.calralix.core.util.CObArray;

public class NamedList {
   public String name = "";
   public CObArray items = new CObArray();
}
