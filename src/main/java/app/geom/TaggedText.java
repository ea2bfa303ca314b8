/*
 * Integer code paired with text; the int constructor stores the decimal form, so (5, 42) gives
 * text "42".
 */
package app.geom;

public class TaggedText
{
    public int code;
    public String text = "";

    public TaggedText(int code, int value)
    {
        this.code = code;
        text = value + "";
    }

    public TaggedText(int code, String value)
    {
        this.code = code;
        text = value;
    }

    public TaggedText(TaggedText other)
    {
        code = other.code;
        text = other.text;
    }

}
