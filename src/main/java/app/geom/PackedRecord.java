/*
 * Field-only holder of five long offsets, three chars and four bytes, all zero until assigned.
 */
package app.geom;

public class PackedRecord
{
    public long offsetA;
    public long offsetB;
    public long offsetC;
    public long offsetD;
    public long offsetE;
    public char charA;
    public char charB;
    public char charC;
    public byte byteA;
    public byte byteB;
    public byte byteC;
    public byte byteD;

}
