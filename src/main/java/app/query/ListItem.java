/*
 * Holds name/value pairs with an enabled flag and manages CObArray lists of them. parseList fills
 * a list from a delimited string, copyList replaces a destination with copies of each item, and
 * setAllEnabled sets the flag on every non-null item. parseList and copyList both empty their
 * target through clearList before appending.
 */
package app.query;

import app.names.TextUtils2;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.RunDefs;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;

public class ListItem implements RunDefs {
    public String name = "";
    public String value = "";
    public boolean enabled = false;

    /**
     * Copies field by field. The strings become shared references, which is harmless because
     * String is immutable.
     */
    public ListItem(ListItem other) {
        this.name = other.name;
        this.value = other.value;
        this.enabled = other.enabled;
    }

    public ListItem() {
    }

    public static void copyList(CObArray list, CObArray dest) {
        clearList(dest);
        for (int i = 0; i < list.getCount(); i++) {
            ListItem item = (ListItem)list.get(i);
            // Each item is copied, so later edits to dest items leave the source list untouched.
            dest.appendElement(new ListItem(item));
        }
    }

    public static void setAllEnabled(CObArray list, boolean v) {
        for (int i = 0; i < list.getCount(); i++) {
            ListItem item = (ListItem)list.getAt(i);
            if (item == null) {
                continue;
            }
            item.enabled = v;
        }
    }

    public static void clearList(CObArray lst) {
        for (int i = 0; i < lst.getCount(); i++) {
            ListItem item = (ListItem)lst.getAt(i);
        }
        lst.reset();
    }

    // Parses "name=value;..." where {+} stands for a line break and {|} for a tab
    public static void parseList(String in, CObArray out) {
        int posEq;
        clearList(out);
        CStringArray items = new CStringArray();
        TextHelper.split(in, items, ';');
        for (int i = 0; i < items.getCount(); i++) {
            ListItem record;
            String line = items.getAt(i);
            String withBreaks = TextUtils2.replaceLiteral(line, "{+}", "\r\n");
            // Both replacements run before the '=' search, so they apply to the name as well as
            // the value.
            String text = TextUtils2.replaceLiteral(withBreaks, "{|}", "\t");
            posEq = StringUtil.indexOfChar(text, '=');
            // A posEq below 1 skips pieces with no '=' (-1) or with an empty name ('=' first, 0).
            // For example "a=b{+}c" yields name "a" and value "b\r\nc".
            if (posEq < 1) continue;
            record = new ListItem();
            record.name = StringUtil.left(text, posEq);
            record.value = StringUtil.substringFrom(text, posEq+1);
            // Parsed items always start enabled.
            record.enabled = true;
            out.appendElement(record);
        }
    }

}
