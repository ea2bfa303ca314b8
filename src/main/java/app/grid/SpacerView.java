package app.grid;

import app.draw.Context2;
import app.text2.BinaryReader;

/**
 * Control of type 30 without stored data of its own.
 *
 */
public class SpacerView extends ControlBase
{
	public SpacerView(SpacerView v)
	{
		super(v);
	}

	public SpacerView(Context2 c)
	{
		super(c);
	}

	@Override
	public int getTypeCode()
	{
		return 30;
	}

	/**
	 * Reads only the base data; this control stores nothing of its own.
	 */
	@Override
	public void readFrom(BinaryReader bb)
	{
		super.readFrom(bb);
	}
}
