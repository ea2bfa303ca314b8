/*
 * Named word array with a count; the constructor fills its own CWordArray from values through
 * assignFrom.
 */
package app.geom;

import com.calralix.core.util.CWordArray;

public class WordList
{
    public String name = "";
    public CWordArray words = new CWordArray();
    public int count;

    public WordList(String packageName, CWordArray values, int size)
    {
        name = packageName;
        count = size;
        words.assignFrom(values);
    }

}
