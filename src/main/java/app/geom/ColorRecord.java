/*
 * A colour valid between two times; alpha defaults to 255, the other channels to 0, formatted by
 * StringUtil.toHexAbgr.
 */
package app.geom;

import app.text2.StringUtil;

public class ColorRecord
{
    public long startTime = 0;
    public long endTime = 0;
    public int red = 0;
    public int green = 0;
    public int blue = 0;
    public int alpha = 255;

    public String toColorString()
    {
        return StringUtil.toHexAbgr(red, green, blue, alpha);
    }

}
