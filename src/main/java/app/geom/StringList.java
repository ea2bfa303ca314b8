/*
 * A name, a fresh CStringArray and a separate count that starts at zero.
 */
package app.geom;

import com.calralix.core.util.CStringArray;

public class StringList
{
    public String name = "";
    public CStringArray items = new CStringArray();
    public int count = 0;

    public StringList()
    {
    }

}
