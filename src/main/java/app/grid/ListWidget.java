/*
 * Control that reads its base settings, then a flag word and an item count, and reads three values
 * per item into a discarded Point2, keeping none of the list.
 */
package app.grid;

import app.geom.Point2;
import app.draw.Context2;
import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class ListWidget extends ControlBase
{

	public ListWidget(Context2 context)
	{
		super(context);
	}

	public ListWidget(ListWidget c)
	{
		super(c);
	}

	@Override
	public void readFrom(BinaryReader buf)
	{
		super.readFrom(buf);
		buf.readShort();
		int itemCount = buf.readShort();
		short i;
		for (i = 0; i < itemCount; ++i)
		{
			Point2 pt = new Point2();
			CIO.Serialize(buf, pt);
			CIO.Serialize(buf, pt);
			CIO.Serialize(buf, pt);
		}
	}
}
