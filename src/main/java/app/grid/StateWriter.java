/*
 * Reads a short flag word and, for bits 1, 4 and 2 in that order, reads one CIO.Encode value each,
 * keeping none.
 */
package app.grid;

import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class StateWriter
{
	public void writeState(BinaryReader stream) {
		int flags = stream.readShort();

		if ((flags & 1) != 0) {
			CIO.Encode(stream);
		}

		if ((flags & 4) != 0) {
			CIO.Encode(stream);
		}

		if ((flags & 2) != 0) {
			CIO.Encode(stream);
		}

	}
}
