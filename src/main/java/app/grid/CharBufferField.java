/*
 * Restores a control from a binary stream: the base control state first, then an int-prefixed run
 * of chars that is read in chunks and discarded.
 */
package app.grid;

import app.draw.Context2;
import app.text2.BinaryReader;

public class CharBufferField extends ControlBase {

    public CharBufferField(CharBufferField other) {
        super(other);
    }

    public CharBufferField(Context2 context) {
        super(context);
    }

    @Override
    public void readFrom(BinaryReader stream) {
        super.readFrom(stream);
        int n = stream.readInt();
        if (n > 0) {
            // The buffer is capped at 4096 chars, so n = 10000 is read as 4096, 4096, then 1808.
            char[] value = new char[Math.min(n, 4096)];
            int remaining = n;
            while (remaining > 0) {
                int count = Math.min(remaining, value.length);
                stream.readChars(value, count);
                remaining -= count;
            }
        }
    }
}
