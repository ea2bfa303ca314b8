package app.grid;

import app.draw.Context2;

/**
 * The grid form control (type 75; stream type 76 loads as one too): rows of records shown in
 * cells.
 */
public class GridView extends ControlBase
{
	public GridView(Context2 context)
	{
		super(context);
	}

	public GridView(GridView other)
	{
		super(other);
	}

	@Override
	public int getType3()
	{
		return 75;
	}
}
