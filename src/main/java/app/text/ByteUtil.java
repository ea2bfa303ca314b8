package app.text;

// Packed three-byte helpers.
public abstract class ByteUtil {

    /** Unpack the high byte of a 3-byte packed long. */
    public static int highByte(long packed) { return (int)(packed >> 16) & 0xFF; }

    /** Unpack the middle byte of a 3-byte packed long. */
    public static int midByte(long packed)  { return (int)(packed >> 8)  & 0xFF; }

    /** Unpack the low byte. */
    public static int lowByte(long packed)  { return (int) packed        & 0xFF; }

    /** Pack three bytes, lowest first; the packing is done in int arithmetic. */
    public static long packRgb(int r, int g, int b) { return r | g << 8 | b << 16; }

}
