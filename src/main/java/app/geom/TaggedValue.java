/*
 * Major and minor codes with a label and a byte kind.
 */
package app.geom;

public class TaggedValue
{
    public int major;
    public int minor;
    public String label;
    public byte kind;

    public TaggedValue(int majorCode, int minorCode, String labelText, byte typeCode)
    {
        major = majorCode;
        minor = minorCode;
        label = labelText;
        kind = typeCode;
    }

    /**
     * The int kind is narrowed to a byte and keeps its low 8 bits, so 300 becomes 44.
     */
    public TaggedValue(int majorCode, int minorCode, String labelText, int typeCode)
    {
        this(majorCode, minorCode, labelText, (byte)typeCode);
    }

}
