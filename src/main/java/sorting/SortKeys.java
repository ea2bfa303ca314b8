package sorting;

import app.names.TextUtils2;
import app.text2.TextHelper;
import com.calralix.core.util.CStringArray;

/**
 * The column names of a sort text ("a, b desc"), split on ',' with the " desc" marker dropped,
 * as RunTable.sortRuns reads the same text.
 */
public class SortKeys {
    public static CStringArray fromText(String text) {
        CStringArray keys = new CStringArray();
        CStringArray items = new CStringArray();
        TextHelper.split(text, items, ',');
        for (int i = 0; i < items.getCount(); i++) {
            StringBuffer sb = new StringBuffer(items.getAt(i));
            TextUtils2.extractDescending(sb);
            keys.appendElement(sb.toString());
        }
        return keys;
    }
}
