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

    public ListItem(ListItem other) {
        this.name = other.name;
        this.value = other.value;
        this.enabled = other.enabled;
    }

    public ListItem() {
    }

    /**
     * dest is cleared first and gets new ListItem copies, so the two lists never share items.
     */
    public static void copyList(CObArray list, CObArray dest) {
        clearList(dest);
        for (int i1 = 0; i1 < list.getCount(); i1++) {
            ListItem item = (ListItem)list.get(i1);
            dest.appendElement(new ListItem(item));
        }
    }

    public static void setAllEnabled(CObArray list, boolean v) {
        for (int i1 = 0; i1 < list.getCount(); i1++) {
            ListItem item = (ListItem)list.getAt(i1);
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
        for (int i1 = 0; i1 < items.getCount(); i1++) {
            ListItem record;
            String line = items.getAt(i1);
            // Placeholders are replaced after splitting on ';', so a value cannot contain ';'.
            String replaced1 = TextUtils2.replaceLiteral(line, "{+}", "\r\n");
            String replaced2 = TextUtils2.replaceLiteral(replaced1, "{|}", "\t");
            posEq = StringUtil.indexOfChar(replaced2, '=');
            // Skips parts without '=' and parts with an empty name such as "=x".
            if (posEq < 1) continue;
            record = new ListItem();
            record.name = StringUtil.left(replaced2, posEq);
            // Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c".
            record.value = StringUtil.substringFrom(replaced2, posEq+1);
            record.enabled = true;
            out.appendElement(record);
        }
    }

}
