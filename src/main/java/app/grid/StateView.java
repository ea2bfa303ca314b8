package app.grid;

import app.draw.Context2;
import app.geom.Point2;
import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

/**
 * Control that skips a stored value and two points after its base data.
 *
 */
public class StateView extends ControlBase
{
	public StateView(StateView v)
	{
		super(v);
	}

	public StateView(Context2 c)
	{
		super(c);
	}

	/**
	 * A short and two points are read into one scratch object and dropped, keeping the stream
	 * aligned.
	 */
	@Override
	public void readFrom(BinaryReader bb)
	{
		super.readFrom(bb);

		bb.readShort();
		Point2 size = new Point2();
		CIO.Serialize(bb, size);
		CIO.Serialize(bb, size);
	}
}
