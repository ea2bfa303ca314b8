package app.grid;

import app.draw.Context2;
import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

/**
 * Control whose stored data carries optional entries selected by a flag word.
 *
 */
public class FlagView extends ControlBase
{
	public FlagView(FlagView v)
	{
		super(v);
	}

	public FlagView(Context2 e)
	{
		super(e);
	}

	@Override
	public void readFrom(BinaryReader bb)
	{
		super.readFrom(bb);

		// Bit 1 means a serialized entry follows, and bit 4 means a short follows. Both are read
		// in that order and dropped.
		int flags = bb.readShort();

		if ((flags & 1) != 0)
			CIO.Serialize(bb);

		if ((flags & 4) != 0)
			bb.readShort();
	}
}
